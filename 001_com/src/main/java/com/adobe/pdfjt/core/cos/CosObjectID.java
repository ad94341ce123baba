/*
 * Pairs an object number with a generation as a key that compares equal only when both match.
 */
package com.adobe.pdfjt.core.cos;

public final class CosObjectID
{
    private int objectNum;
    private int generation;
    
    public CosObjectID(final int num, final int gen)
    {
        this.objectNum = num;
        this.generation = gen;
    }
    
    public int getObjNum()
    {
        return this.objectNum;
    }
    
    public int getObjGen()
    {
        return this.generation;
    }
    
    @Override
    public int hashCode()
    {
        // Puts the generation in the top 8 bits above the low 24 bits of the number: number 5 with
        // generation 1 gives 0x01000005.
        return this.generation << 24 | (this.objectNum & 0xFFFFFF);
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof CosObjectID && this.objectNum == ((CosObjectID)obj).objectNum && this.generation == ((CosObjectID)obj).generation;
    }
}
