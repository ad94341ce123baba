/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports that the ToggleNoView flag is set.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorFlagToggleNoViewSet extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Annotation ToggleNoView flag set.";
    }

    /**
     * Fills inherited fields; the flags argument is stored unchanged, so the set ToggleNoView bit
     * stays visible to callers that read it.
     */
    public PDFA2AnnotationErrorFlagToggleNoViewSet(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
