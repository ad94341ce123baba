/*
 * Names the three cap styles a stroke can end with and carries, for each, the matching BasicStroke
 * constant that getValue returns unchanged.
 */
package com.adobe.pdfjt.graphicsDOM;

import java.awt.BasicStroke;

/**
 * The shape of the ends of stroked open paths. getValue gives the java.awt.BasicStroke cap,
 * which has the same number as the PDF line cap style.
 */
public enum LineCap
{
    NONE(BasicStroke.CAP_BUTT),
    ROUND(BasicStroke.CAP_ROUND),
    SQUARE(BasicStroke.CAP_SQUARE);

    private final int value;

    LineCap(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }
}
