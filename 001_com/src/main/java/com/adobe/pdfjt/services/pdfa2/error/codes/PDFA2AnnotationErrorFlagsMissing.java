/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports an annotation other than Popup lacking a Flags
 * entry.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorFlagsMissing extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Annotation (other than Popup) has no Flags entry.";
    }

    /**
     * Stores whatever flags integer the caller passes, although the reported condition is that the
     * dictionary carries no Flags entry at all.
     */
    public PDFA2AnnotationErrorFlagsMissing(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
