/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports an annotation type not defined in ISO 32000-1.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorUnknownUsed extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Incorrect annotation type used: Not defined in PDF (ISO 32000-1).";
    }

    /**
     * Stores the unrecognised subtype string as given, so a report can quote the undefined
     * annotation type alongside its object location.
     */
    public PDFA2AnnotationErrorUnknownUsed(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
