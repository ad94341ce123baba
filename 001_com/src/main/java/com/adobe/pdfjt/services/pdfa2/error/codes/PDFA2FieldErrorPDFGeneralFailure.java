package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Some problem with the PDF document while checking a form field.
*/
public class PDFA2FieldErrorPDFGeneralFailure extends PDFA2AbstractFieldErrorCode {
    
    public String toString() {
        // This is the same text as the graphics state general failure, so report the class to tell
        // which check failed.
        return "There is some problem with PDF document." ;                
    }  
    
    public PDFA2FieldErrorPDFGeneralFailure(int objectNumber,
                                                 int genNumber) {
        super();        
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }
    
}
