package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* 
* Some problem with the PDF document while checking a graphics state.
*/
public class PDFA2ExtGStateErrorPDFGeneralFailure extends
        PDFA2AbstractExtGStateErrorCode {

    @Override
    public String toString() {
        // This is the same wording as the form field general failure; only the class tells the two
        // checks apart.
        return "There is some problem with PDF document.";
    }

    public PDFA2ExtGStateErrorPDFGeneralFailure(int objectNumber,
                                                int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
