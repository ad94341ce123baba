/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description reports that its appearance dictionary holds entries
 * besides N.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorNonNormalAppearancesPresent extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Annotations's AP (appearance) contains only N entry is not true.";
    }

    /**
     * Fills the subtype, flags and object and generation numbers in fields inherited from the
     * annotation error base class, so the annotation can be located.
     */
    public PDFA2AnnotationErrorNonNormalAppearancesPresent(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
