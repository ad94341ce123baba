package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.types.ASName;

/**
 * Holds a name and an index together with flags that are set while content is scanned.
 */
public class GState
{
    private ASName name;

    private int index;

    /**
     * All flags start false and change only through their setters.
     */
    private boolean visible;
    private boolean filled;
    private boolean stroked;
    private boolean clipped;

    private boolean hidden;

    private boolean overprint;
    private int overprintMode;


    GState(final ASName aName, final int anIndex)
    {
        name = aName;
        index = anIndex;
    }

    // For copying
    GState(final GState gState)
    {
        // Only the name, the index and the overprint settings are copied. The visible, filled,
        // stroked, clipped and hidden flags start false in the copy.
        name = gState.name;
        index = gState.index;
        overprint = gState.overprint;
        overprintMode = gState.overprintMode;
    }

    void setName(final ASName name)
    {
        this.name = name;
    }

    ASName getName()
    {
        return name;
    }

    void setIndex(final int index)
    {
        this.index = index;
    }

    int getIndex()
    {
        return index;
    }

    void setVisible(final boolean visible)
    {
        this.visible = visible;
    }

    void setFilled(final boolean filled)
    {
        this.filled = filled;
    }

    void setStroked(final boolean stroked)
    {
        this.stroked = stroked;
    }

    void setClipped(final boolean clipped)
    {
        this.clipped = clipped;
    }

    /**
     * This is true when visible, filled or clipped is set, or when stroked is set and ignoreStroke
     * is false. For example, a state that is only stroked gives false when ignoreStroke is true.
     */
    boolean shouldSkip(final boolean ignoreStroke)
    {
        return visible || filled || (stroked && !ignoreStroke) || clipped;
    }

    /**
     * Whether overprint is on for the painting this state applies to (OP for strokes, op
     * for fills).
     */
    void setOverprint(final boolean overprint)
    {
        this.overprint = overprint;
    }

    boolean isOverprint()
    {
        return overprint;
    }

    /**
     * The overprint mode (OPM), 0 or 1.
     */
    void setOverprintMode(final int overprintMode)
    {
        this.overprintMode = overprintMode;
    }

    int getOverprintMode()
    {
        return overprintMode;
    }

    void setHidden(final boolean hidden)
    {
        this.hidden = hidden;
    }

    boolean isHidden()
    {
        return hidden;
    }
}
