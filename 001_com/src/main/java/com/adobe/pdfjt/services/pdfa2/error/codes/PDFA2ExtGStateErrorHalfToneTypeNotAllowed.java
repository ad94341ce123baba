package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* 
*  For Transparency: PDF/A-2 shall not support PDF 1.4 graphics state parameter 
* dictionaries with halftone dictionaries of Type other than Type 1 or Type 5.
*/
public class PDFA2ExtGStateErrorHalfToneTypeNotAllowed extends
PDFA2AbstractExtGStateErrorCode {

    @Override
    public String toString() {
        // The message names the allowed types 1 and 5 but not the offending one; read
        // getHalfToneType for that.
        return "Halftone not of type 1 or 5.";
    }

    private int halfToneType;

    /**
     * @return the halfToneType
     */
    public int getHalfToneType() {
        return halfToneType;
    }

    /**
     * @param halfToneType the halfToneType to set
     */
    public void setHalfToneType(int halfToneType) {
        this.halfToneType = halfToneType;
    }

    /**
     * The type comes first, ahead of the object and generation numbers.
     */
    public PDFA2ExtGStateErrorHalfToneTypeNotAllowed(int halfToneType, int objectNumber,
                                                     int genNumber) {
        super();
        this.halfToneType = halfToneType;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
