/*
 * Error record for one annotation, identified by its subtype, flags value and object and
 * generation numbers, whose description concerns the N entry of its appearance dictionary.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorNormalAppearanceMissing extends PDFA2AbstractAnnotationErrorCode {
    @Override
    public String toString() {
        return "Annotations's AP (appearance) contains only N entry is not true.";
    }

    /**
     * Fills fields inherited from the annotation error base class; the text returned by toString
     * matches the one used for non-normal appearances being present.
     */
    public PDFA2AnnotationErrorNormalAppearanceMissing(String subType, int flags, int objectNumber, int genNumber) {
        this.subType = subType;
        this.flags = flags;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
