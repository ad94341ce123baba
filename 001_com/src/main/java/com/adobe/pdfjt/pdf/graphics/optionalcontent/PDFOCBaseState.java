package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.types.ASName;

/**
 * The <code>PDFOCBaseState</code> class is the base
 * on/off state of the optional content groups.
 */
public enum PDFOCBaseState {

    ON(ASName.k_ON),
    OFF(ASName.k_OFF),
    Unchanged(ASName.k_Unchanged);

    ASName mState;

    private PDFOCBaseState(ASName state)
    {
        mState = state;
    }

    /**
     * Returns an enum instance for the given ASName if it exists or null
     * otherwise
     */
    public static PDFOCBaseState getInstance(ASName name)
    {
        // Matching is by PDF name only. A null name or any name other than ON, OFF or Unchanged
        // gives null, so callers must handle a missing state.
        if (ASName.k_ON.equals(name)) {
            return ON;
        } else if (ASName.k_OFF.equals(name)) {
            return OFF;
        } else if (ASName.k_Unchanged.equals(name)) {
            return Unchanged;
        }
        return null;
    }

    /**
     * Returns the PDF name represented by this state.
     */
    ASName getState()
    {
        return mState;
    }

    /**
     * Compares this state with another PDFOCBaseState by their PDF names.
     * A null state is treated as ON.
     */
    public boolean isEqual(PDFOCBaseState that)
    {
        // A missing state counts as ON, so ON.isEqual(null) is true and OFF.isEqual(null) is
        // false.
        if (that == null)
            that = ON;
        return this.getState().equals(that.getState());
    }

    @Override
    public String toString()
    {
        // Prints the PDF name text, not the enum constant name.
        return this.mState.toString();
    }
}
