/*
 * Marks the start of a SET in an ASN.1 template with universal tag 0x31, opening a nested level as
 * SequenceContainer does; the one-argument form counts the set as present.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * Opens a SET in a template; the following containers up to the matching
 * <code>EndContainer</code> are its elements, in the order given.
 */
public class SetContainer extends ASN1Container {

    public SetContainer(int special) {
        this(special, true, 0);
    }

    public SetContainer(int special, boolean dataPresent, int maxLen) {
        super(special, dataPresent, 0x31);
    }

    @Override
    boolean opensLevel() {
        return true;
    }
}
