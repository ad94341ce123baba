/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports a text annotation with the NoZoom flag set.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorFlagNoZoomNotSet extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Text Annotation NoZoom flag set.";
    }

    /**
     * Fills fields inherited from the annotation error base class; the object and generation
     * numbers together name one indirect PDF object.
     */
    public PDFA2AnnotationErrorFlagNoZoomNotSet(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
