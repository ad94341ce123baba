/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports an annotation other than Popup not set to print.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorFlagPrintNotSet extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Annotation (other than Popup) not set to print.";
    }

    /**
     * Fills fields inherited from the annotation error base class, keeping the raw flags integer
     * so callers can inspect which bits were present.
     */
    public PDFA2AnnotationErrorFlagPrintNotSet(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
