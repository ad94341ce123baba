/*
 * Reports that the NeedAppearances flag is present with a value other than false; only the object
 * and generation numbers are kept, set once by the constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* NeedAppearances flag is present but not set to false 
*/
public class PDFA2FieldErrorNeedAppearancesSet extends PDFA2AbstractFieldErrorCode {
    
    public String toString() {
        return "NeedAppearances flag present but not set to false." ;                
    }
    
    public PDFA2FieldErrorNeedAppearancesSet(int objectNumber,
                                                 int genNumber) {
        super();        
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }
    
}
