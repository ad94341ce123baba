/*
 * Reports a form field whose dictionary carries an AA entry; the error holds no data beyond the
 * object and generation numbers passed to the constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Additional actions Dictionary should not be used 
*/
public class PDFA2FieldErrorAdditionalActionsNotAllowed extends PDFA2AbstractFieldErrorCode {
    
    public String toString() {
        return "Form field has AA (additional actions) entry." ;                
    }  
    
    public PDFA2FieldErrorAdditionalActionsNotAllowed(int objectNumber,
                                                 int genNumber) {
        super();        
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }
    
}
