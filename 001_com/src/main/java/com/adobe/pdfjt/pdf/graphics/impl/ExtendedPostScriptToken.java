/*
 * Holds a number token whose image is parsed into a Double on the first request and reused
 * afterwards; a malformed image throws NumberFormatException from getValue.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

/**
 * A NUMBER token, which gives its text as a number.
 */
public class ExtendedPostScriptToken extends Token
{
    private Double value;

    public ExtendedPostScriptToken(int kind, String image)
    {
        super(kind, image);
    }

    /**
     * The number the token's text stands for, parsed once.
     */
    public Double getValue()
    {
        if (this.value == null)
        {
            this.value = Double.valueOf(this.image);
        }
        return this.value;
    }
}
