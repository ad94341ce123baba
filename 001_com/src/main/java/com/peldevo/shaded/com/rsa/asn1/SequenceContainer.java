/*
 * Marks the start of a SEQUENCE in an ASN.1 template. It gives the base class the universal tag
 * 0x30 and reports through opensLevel that it begins a nested level; the one-argument form counts
 * the sequence as present.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * Opens a SEQUENCE in a template; the following containers up to the matching
 * <code>EndContainer</code> are its elements.
 */
public class SequenceContainer extends ASN1Container {

    public SequenceContainer(int special) {
        this(special, true, 0);
    }

    /**
     * @param special tagging flags
     * @param dataPresent false leaves the whole sequence out of an encoding (it must then be
     *        OPTIONAL)
     * @param maxLen not limited when 0
     */
    public SequenceContainer(int special, boolean dataPresent, int maxLen) {
        // 0x30 is the constructed SEQUENCE tag, written when encoding and expected when decoding.
        super(special, dataPresent, 0x30);
    }

    @Override
    boolean opensLevel() {
        return true;
    }
}
