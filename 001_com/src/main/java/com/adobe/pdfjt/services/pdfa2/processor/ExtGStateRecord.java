/*
 * Holds the state of one ExtGState entry: an enabled status, the overprint, stroke-adjust and
 * text-knockout booleans, a count, an optional key, a set of correction flags and two names. The
 * full constructor takes every value but the key, and the copy constructor duplicates another
 * record. Every field is then read or changed through package-level or public accessors.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.types.ASName;

/**
 * State record of an ExtGState entry.
 */
class ExtGStateRecord {
    private boolean enabled;
        private boolean overprint;
        private boolean strokeAdjust;
        private boolean textKnockout;
        private int count;

    private ASName key;
    private ExtGStateOptionFlags flags;
    private ASName firstName;
    private ASName secondName;

    /**
     * ExtendGState Record.
     *
     *
     * @param enabled
     * @param overprint
     * @param strokeAdjust
     * @param textKnockout
     * @param count
     * @param flags
     * @param firstName first ExtGState name
     * @param secondName second ExtGState name
     */
    ExtGStateRecord(boolean enabled, boolean overprint, boolean strokeAdjust, boolean textKnockout,
            int count, ExtGStateOptionFlags flags, ASName firstName, ASName secondName) {
        this.enabled = enabled;
        this.overprint = overprint;
        this.strokeAdjust = strokeAdjust;
        this.textKnockout = textKnockout;

        this.count = count;
        // The key is never a constructor argument; it stays null until setKey is called.
        this.key = null;

        // The flags reference is kept as passed, so the caller and this record share one instance
        // and changes made through either are visible to both.
        this.flags = flags;
        this.setFirstName(firstName);
        this.setSecondName(secondName);
    }

    /**
     * Copies an ExtendGState Record.
     * 
     * @param egsrec
     */
    ExtGStateRecord(ExtGStateRecord egsrec) {
        enabled = egsrec.enabled;
        overprint = egsrec.overprint;
        strokeAdjust = egsrec.strokeAdjust;
        textKnockout = egsrec.textKnockout;

        count = egsrec.count;
        key = egsrec.key;

        // Flags are copied into a new ExtGStateOptionFlags so later setters on the copy leave the
        // source untouched; a source with null flags throws NullPointerException here. The two
        // names are assigned by reference.
        flags = new ExtGStateOptionFlags(egsrec.getFlags());
        this.setFirstName(egsrec.getFirstName());
        this.setSecondName(egsrec.getSecondName());
    }

    /**
     * set ExtGStateRecord enabled status.
     *
     * @param enable
     */
    void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * get ExtGStateRecord enabled status.
     */
    boolean getEnabled() {
        return enabled;
    }

    void setOverprint(boolean ov) {
        overprint = ov;
    }

    boolean getOverprint() {
        return overprint;
    }

    void setStrokeAdjust(boolean sa) {
        strokeAdjust = sa;
    }

    boolean getStrokeAdjust() {
        return strokeAdjust;
    }

    void setTextKnockout(boolean tk) {
        textKnockout = tk;
    }

    boolean getTextKnockout() {
        return textKnockout;
    }

    void setCount(int c) {
        count = c;
    }

    int getCount() {
        return count;
    }

    void setKey(ASName k) {
        key = k;
    }

    ASName getKey() {
        return key;
    }

    public ExtGStateOptionFlags getFlags() {
        return flags;
    }

    public ASName getFirstName() {
        return firstName;
    }

    public void setFirstName(ASName firstName) {
        this.firstName = firstName;
    }

    public ASName getSecondName() {
        return secondName;
    }

    public void setSecondName(ASName secondName) {
        this.secondName = secondName;
    }
}
