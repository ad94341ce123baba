package com.adobe.pdfjt.pdf.graphics.shading;

/**
 * The PDFShadingType class specifies the values of the ShadingType key for the
 * Shading definition dictionary.
 */
public enum PDFShadingType
{
    /**
     * Each constant carries the ShadingType number written by the shading constructors. The
     * numbers are explicit, not ordinals, so reordering the constants leaves them unchanged.
     */
    SHADING_TYPE_FUNCTION(1), // 1	Function-based shading
    SHADING_TYPE_AXIAL(2), // 2	Axial shading
    SHADING_TYPE_RADIAL(3), // 3	Radial shading
    SHADING_TYPE_FREEFORM(4), // 4	Free-form Gouraud triangle mesh
    SHADING_TYPE_LATTICE(5), // 5	Lattice-Form Gouraud triangle mesh
    SHADING_TYPE_COONS(6), // 6	Coons patch mesh
    SHADING_TYPE_TENSOR(7); // 7	Tensor product patch mesh

    /**
     * Assigned only in the constructor below.
     */
    private int mTypeNumber;

    /**
     * A class constructor for creating new PDFShadingType values associated
     * with the spec ShadingType range. Associates the <code>value</code>
     * integer with the particular enum instance. See PDF Specification for
     * details on the ShadingType key.
     *
     * @param value an int representing the ShadingType value associated with the
     * enum.
     *
     */
    PDFShadingType(int value)
    {
        mTypeNumber = value;
    }

    /**
     * Returns the int value associated with <code>this</code>
     * PDFShadingType.
     *
     * @return the int value associated with <code>this</code>
     * PDFShadingType.
     *
     *
     */
    public int getValue()
    {
        return mTypeNumber;
    }

    /**
     * Returns the PDFShadingType instance associated with the supplied
     * <code>value</code>, otherwise null if no such instance exists in this
     * enum.
     *
     * @param value an int representing the ShadingType value
     * @return the PDFShadingType value associated with the supplied
     * <code>value</code>.
     *
     */
    public static PDFShadingType getInstance(int value)
    {
        // Any value outside 1 to 7, including 0 and negatives, falls through to null, so callers
        // must check for null. Each case must match the number given to its constant above.
        switch (value)
        {
            case 1:
                return SHADING_TYPE_FUNCTION;
            case 2:
                return SHADING_TYPE_AXIAL;
            case 3:
                return SHADING_TYPE_RADIAL;
            case 4:
                return SHADING_TYPE_FREEFORM;
            case 5:
                return SHADING_TYPE_LATTICE;
            case 6:
                return SHADING_TYPE_COONS;
            case 7:
                return SHADING_TYPE_TENSOR;
        }
        return null;
    }
}
