/*
 * Reports an indirect object whose object and generation numbers are separated improperly,
 * carrying those two numbers as its location and a fixed syntax-problem message.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Issue - Contains incorrect space before generation number.
 */
public class PDFA2FileStructureErrorIncorrectSpaceBtwObjNumAndGenNum extends
        PDFA2AbstractFileStructureErrorCode {
            
    public String toString() {
        return "Syntax problem: Indirect object uses improper separation (object and generation number).";
    }

    public PDFA2FileStructureErrorIncorrectSpaceBtwObjNumAndGenNum(int objectNumber, int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }
            
}
