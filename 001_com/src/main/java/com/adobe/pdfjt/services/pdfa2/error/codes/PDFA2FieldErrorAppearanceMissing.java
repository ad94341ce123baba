/*
 * Reports a form field with no appearance defined, located by object and generation numbers;
 * toString yields the fixed message used for display.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* A form field has no appearance defined.
*/
public class PDFA2FieldErrorAppearanceMissing extends PDFA2AbstractFieldErrorCode {
    
    public String toString() {
        return "Form field has no appearance defined." ;                
    }
    
    public PDFA2FieldErrorAppearanceMissing(int objectNumber,
                                                 int genNumber) {
        super();        
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }
    
}
