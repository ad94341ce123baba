/*
 * Tracks a bit set of save-type flags plus a linearization-blocking switch and maps the
 * combination to a PDFA2SaveTypes value. A new instance starts with bits 1, 2 and 4 set (flags 7);
 * callers clear or add bits, and toSaveType reads the final state.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.services.pdfa2.PDFA2SaveTypes;

/**
 * This class is used to combine save type bits and map them to a
 * PDFA2SaveTypes value.
 */
class SaveTypeFlags {
    private int flags;
    private boolean linearizationBlocking = false;

    SaveTypeFlags() {
        this.addFlags(1);
        this.addFlags(2);
        this.addFlags(4);
    }

    public boolean hasBitOne() {
        return this.hasFlags(1);
    }

    public boolean hasBitTwo() {
        return this.hasFlags(2);
    }

    public boolean hasBitFour() {
        return this.hasFlags(4);
    }

    public boolean hasBitEight() {
        return this.hasFlags(8);
    }

    void setLinearizationBlocking(boolean lb) {
        linearizationBlocking = lb;
    }

    public void addFlags(int options) {
        this.flags |= options;
    }

    public void removeFlags(int options) {
        this.flags &= ~options;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * True only when every bit in options is set: with flags 3, hasFlags(3) is true but
     * hasFlags(5) is false.
     */
    public boolean hasFlags(int options) {
        return (flags & options) == options;
    }

    @Override
    public String toString() {
        String clazzName = this.getClass().getName();
        return clazzName.substring(clazzName.lastIndexOf('.') + 1);
    }

    /**
     * Clears the bits one, two and four.
     */
    public void clearFlags() {
        // Bit 8 survives a clear, so flags 13 become 8.
        this.removeFlags(1);
        this.removeFlags(2);
        this.removeFlags(4);
    }

    static PDFA2SaveTypes toSaveType(final SaveTypeFlags saveTypes) {
        // Decision order: all of 1, 2 and 4 gives ANYSAVE whatever bit 8 is, so 15 maps to
        // ANYSAVE. With neither 2 nor 4, bit 8 picks a partially fixable type, flags 0 gives
        // UNFIXABLE_ERRORS, and flags 1 gives null. Any other mix, such as 3 or 6, picks the full
        // or linear save type.
        if (saveTypes.hasBitTwo() && saveTypes.hasBitFour() && saveTypes.hasBitOne()) {
            return PDFA2SaveTypes.ANYSAVE;
        } else if (!saveTypes.hasBitTwo() && !saveTypes.hasBitFour()) {
            if (saveTypes.hasBitEight()) {
                if (saveTypes.linearizationBlocking) {
                    return PDFA2SaveTypes.PARTIALLYFIXABLE_BY_FULL_OR_LINEARSAVE_ONLY_LINEARIZATION_BLOCKING_INCRSAVE;
                }
                return PDFA2SaveTypes.PARTIALLYFIXABLE_BY_FULL_OR_LINEARSAVE;
            } else if (saveTypes.getFlags() == 0) {
                return PDFA2SaveTypes.UNFIXABLE_ERRORS;
            } else {
                return null;
            }
        } else {
            if (saveTypes.linearizationBlocking) {
                return PDFA2SaveTypes.FULL_OR_LINEARSAVE_ONLY_LINEARIZATION_BLOCKING_INCRSAVE;
            }
            return PDFA2SaveTypes.FULL_OR_LINEARSAVE;
        }
    }
}
