/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports a general problem with the PDF document.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorPDFGeneralFailure extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "There is some problem with PDF document.";
    }

    /**
     * Fills fields inherited from the annotation error base class, tying the general failure to
     * the annotation being examined when it arose.
     */
    public PDFA2AnnotationErrorPDFGeneralFailure(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
