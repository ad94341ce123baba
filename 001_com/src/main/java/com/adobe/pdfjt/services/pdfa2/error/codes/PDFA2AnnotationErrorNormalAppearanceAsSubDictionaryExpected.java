/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports a button form field without multiple appearances.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorNormalAppearanceAsSubDictionaryExpected extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Form field of type button does not have multiple appearances.";
    }

    /**
     * Fills fields inherited from the annotation error base class, so a report can name the
     * widget's subtype and locate its object by number and generation.
     */
    public PDFA2AnnotationErrorNormalAppearanceAsSubDictionaryExpected(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
