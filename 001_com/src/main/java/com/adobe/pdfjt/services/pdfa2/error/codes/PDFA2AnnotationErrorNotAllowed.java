/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports a disallowed Multimedia annotation type.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorNotAllowed extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Incorrect annotation type used: Multimedia annotation.";
    }

    /**
     * Stores the annotation's subtype string as given, which lets a report show exactly which
     * annotation type was found.
     */
    public PDFA2AnnotationErrorNotAllowed(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
