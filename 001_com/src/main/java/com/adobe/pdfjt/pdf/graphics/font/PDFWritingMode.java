package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

/**
 * The enum values of this enumeration represent the acceptable writing mode values for a CMap dictionary.
 */
public enum PDFWritingMode
{

	/**
	 * A value of the WMode entry denoting horizontal writing mode.
	 *
	 */
    HORIZONTAL(0),
    
    /**
     * A value of the WMode entry denoting vertical writing mode.
     *
     */
    VERTICAL(1);

    /**
     * Holds the WMode integer: 0 means horizontal, 1 means vertical.
     */
    private final int mode;

    /**
     * @param intMode internal integer value of this mode.
     */
    private PDFWritingMode(int intMode)
    {
        mode = intMode;
    }

    /**
     * @return a string representation of this writing mode.
     */
    @Override
    public String toString()
    {
        String retval = null;
        // Only the values 0 and 1 exist, so a string is always returned.
        switch (mode) {
            case 0:
                retval = "horizontal writing mode";
                break;
            case 1:
                retval = "vertical writing mode";
        }
        return retval;
    }
    
    /**
     * 
     * @param intMode
     * @return PDFWritingMode the object corresponding to the integer mode passed
     * @throws PDFInvalidParameterException if the argument is not a valid mode value
     */
    public static final PDFWritingMode getWritingModeForValue(int intMode)
    throws PDFInvalidParameterException {
        
        PDFWritingMode retval = null;

        // Inverse of the constructor value. Any value outside 0..1 throws; getWModeFromCMapDict
        // turns that into a document error.
        switch (intMode) {
            case 0:
               retval = PDFWritingMode.HORIZONTAL; 
               break;
            case 1:
                retval = PDFWritingMode.VERTICAL;
                break;
            default:
                throw new PDFInvalidParameterException("illegal writing mode value");
        }
        return retval;
    }
 }
