/*
 * Reports a stream whose endstream keyword is not preceded by an EOL marker, with two texts: a
 * detailed one from toString and a broader one from getAcrobatComplaintMessage.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* The endstream keyword shall be preceded by an EOL marker.
 */
public class PDFA2FileStructureErrorEndstreamNotPrecededByEOL extends
        PDFA2AbstractFileStructureErrorCode {

    public String toString() {
        return "Streams - The endstream keyword is not preceded by an EOL marker.";
    }

    /**
     * Replaces the inherited complaint text so this error is described as an improperly formatted
     * stream dictionary.
     */
    @Override
    public String getAcrobatComplaintMessage() {
        return "Syntax problem: Stream dictionary improperly formatted.";
    }

    public PDFA2FileStructureErrorEndstreamNotPrecededByEOL(int objectNumber, int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
