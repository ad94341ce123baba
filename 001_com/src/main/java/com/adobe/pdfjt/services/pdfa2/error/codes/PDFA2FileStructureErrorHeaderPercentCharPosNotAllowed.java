/*
 * Reports a file whose leading % character is not at byte offset 0, with a specific toString
 * message and a general header complaint from getAcrobatComplaintMessage.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Issue: '%' char is not at position 0
*/
public class PDFA2FileStructureErrorHeaderPercentCharPosNotAllowed extends   PDFA2AbstractFileStructureErrorCode{
    
    public String toString() {
        return "File Header - % character is not present at byte offset 0.";
    }

    @Override
    public String getAcrobatComplaintMessage() {
        return "File header not compliant with PDF/A .";
    }

    public PDFA2FileStructureErrorHeaderPercentCharPosNotAllowed(int objectNumber,
                                                                 int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
