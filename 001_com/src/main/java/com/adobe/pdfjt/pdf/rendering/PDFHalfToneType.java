/*
 * Maps each halftone kind to its HalftoneType number: the constant's name carries the number and
 * getValue returns it, so HALFTONE_TYPE10 gives 10.
 */
package com.adobe.pdfjt.pdf.rendering;

/**
 * The halftone types and their HalftoneType numbers.
 */
public enum PDFHalfToneType
{
    HALFTONE_TYPE1(1),
    HALFTONE_TYPE5(5),
    HALFTONE_TYPE6(6),
    HALFTONE_TYPE10(10),
    HALFTONE_TYPE16(16);

    private final int value;

    PDFHalfToneType(int value)
    {
        this.value = value;
    }

    /**
     * The HalftoneType number.
     */
    public int getValue()
    {
        return this.value;
    }
}
