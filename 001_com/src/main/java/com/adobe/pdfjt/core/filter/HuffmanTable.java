package com.adobe.pdfjt.core.filter;

class HuffmanTable
{
    /** The number of symbols in the symbol set  */
    int size;
    /** The number of codes for each bit length */
    int[] counts = new int[16];
    /** Array of symbols */
    short[] symbols;
    /** Array of code lengths  */
    byte[] data;
    /** Array of table offsets in symbols */
    int[] offsets = new int[16];

    /**
     * Both factories return a fresh table with 16-entry counts and offsets and null symbols and
     * data.
     */
    static HuffmanTable newTable()
    {
        return new HuffmanTable();
    }

    static HuffmanTable newEmptyTable()
    {
        return new HuffmanTable();
    }
}
