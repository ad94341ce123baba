/*
 * A Function whose apply hands back the very array it was given rather than a copy, so a caller
 * that changes the result also changes its own input.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import com.adobe.pdfjt.color.Function;

/**
 * The identity function: gives its input back unchanged. It belongs to no document.
 */
public class PDFFunctionIdentity implements Function
{
    public PDFFunctionIdentity()
    {
    }

    @Override
    public double[] apply(double[] input)
    {
        return input;
    }
}
