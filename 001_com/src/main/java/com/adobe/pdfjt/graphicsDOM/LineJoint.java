/*
 * Names the three join styles for stroke corners and carries, for each, the matching BasicStroke
 * constant that getValue returns unchanged.
 */
package com.adobe.pdfjt.graphicsDOM;

import java.awt.BasicStroke;

/**
 * The shape of the corners of stroked paths. getValue gives the java.awt.BasicStroke join, which
 * has the same number as the PDF line join style.
 */
public enum LineJoint
{
    MITER(BasicStroke.JOIN_MITER),
    ROUND(BasicStroke.JOIN_ROUND),
    BEVEL(BasicStroke.JOIN_BEVEL);

    private final int value;

    LineJoint(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }
}
