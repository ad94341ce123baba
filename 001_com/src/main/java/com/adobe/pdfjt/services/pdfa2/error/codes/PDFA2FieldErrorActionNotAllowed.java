/*
 * Reports a form field that has actions, identified only by the object and generation numbers
 * stored in inherited fields.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Form fields shall not have actions.
*/
public class PDFA2FieldErrorActionNotAllowed extends PDFA2AbstractFieldErrorCode {
    
    /**
     * Overrides Object.toString even without the annotation, so this text is what string
     * conversion shows.
     */
    public String toString() {
        return "Form Field has actions." ;                
    }  
    
    public PDFA2FieldErrorActionNotAllowed(int objectNumber,
                                                 int genNumber) {
        super();        
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }
    
}
