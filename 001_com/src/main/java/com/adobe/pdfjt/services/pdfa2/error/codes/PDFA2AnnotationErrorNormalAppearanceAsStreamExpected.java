/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports that the annotation has multiple appearances.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorNormalAppearanceAsStreamExpected extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Annotation has multiple appearances.";
    }

    /**
     * Fills fields inherited from the annotation error base class; nothing about the offending
     * appearance entry itself is recorded here.
     */
    public PDFA2AnnotationErrorNormalAppearanceAsStreamExpected(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
