/*
 * Acts as a level opener whose identifier comes only from the class tag.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * Opens a tagged level in a template: the element carries the context-specific or application
 * tag given in special, and the containers up to the matching <code>EndContainer</code> are
 * written inside it.
 */
public class ChoiceContainer extends ASN1Container {

    public ChoiceContainer(int special) {
        this(special, true);
    }

    public ChoiceContainer(int special, boolean dataPresent) {
        super(special, dataPresent, -1);
    }

    @Override
    boolean opensLevel() {
        // Since isExplicit returns false, outerIdentifier yields class | 0x20 | number, so special
        // 0x800000 gives 0xA0.
        return true;
    }

    @Override
    boolean isExplicit() {
        // The tag is the only identifier of the level.
        return false;
    }
}
