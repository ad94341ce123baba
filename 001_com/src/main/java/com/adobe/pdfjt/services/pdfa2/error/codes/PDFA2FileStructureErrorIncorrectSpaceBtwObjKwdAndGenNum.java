package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Improper separation between the 'obj' keyword and the generation number
 * in an indirect object.
 */
public class PDFA2FileStructureErrorIncorrectSpaceBtwObjKwdAndGenNum extends
        PDFA2AbstractFileStructureErrorCode {
            
    public String toString() {
            // This concerns the gap between the generation number and obj, as in "12 0obj"; the
            // object and generation number gap has its own code.
            return "Syntax problem: Indirect object uses improper separation ('obj' keyword and generation number).";
    }

    public PDFA2FileStructureErrorIncorrectSpaceBtwObjKwdAndGenNum(int objectNumber, int genNumber) {
            super();
            this.objectNumber = objectNumber;
            this.genNumber = genNumber;
    
    }
            
}
