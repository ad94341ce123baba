package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* 
*  For Transparency: 
* PDF/A-2 shall not support PDF 1.4 graphics state parameter 
* dictionaries with halftone dictionaries containing HalftoneName keys.
*/
public class PDFA2ExtGStateErrorHalfToneNameKeyPresent extends
PDFA2AbstractExtGStateErrorCode {

    /**
     * The text is fixed and carries no object data; the location is held only in objectNumber and
     * genNumber.
     */
    @Override
    public String toString() {
        return "HalftoneName key present.";
    }

    public PDFA2ExtGStateErrorHalfToneNameKeyPresent(int objectNumber,
                                                     int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    } 


}
