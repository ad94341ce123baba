/*
 * Reports a file header line not followed by its comment line; toString gives the specific cause,
 * while getAcrobatComplaintMessage gives a general header complaint.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Issue: Comment line in header is incorrect.
*/
public class PDFA2FileStructureErrorHeaderCommentNotPresent extends
PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        return "File Header - Comment line does not follow the file header line.";
    }

    /**
     * Returns the same general text as the percent-position header error, so both header causes
     * share one complaint message.
     */
    @Override
    public String getAcrobatComplaintMessage() {
        return "File header not compliant with PDF/A .";
    }

    public PDFA2FileStructureErrorHeaderCommentNotPresent(int objectNumber,
                                                          int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
