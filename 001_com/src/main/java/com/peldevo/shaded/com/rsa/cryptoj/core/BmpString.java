/*
 * Holds a BMPString as UTF-16 big-endian content bytes. Text is encoded on construction, decoded
 * in toString, and kept as raw bytes when the value is retyped.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.nio.charset.StandardCharsets;

/**
 * A BMPString value: the text in UTF-16 big-endian code units. {@link #toString()} gives the
 * text.
 */
public final class BmpString extends AsnBaseValue
{
    /**
     * @param type a BMPString type, such as {@link Asn1Utf8String#BMP_STRING_TYPE}
     * @param value the text
     */
    public BmpString(Asn1Type type, String value)
    {
        // UTF_16BE writes two bytes per char and no byte-order mark.
        this(type, value.getBytes(StandardCharsets.UTF_16BE));
    }

    BmpString(Asn1Type type, byte[] content)
    {
        super(type, content);
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type)
    {
        // Retyping reuses the same content bytes under the new type, so the text is never
        // re-encoded.
        return new BmpString(asn1Type, this.content);
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality needs the other object to be a BmpString as well as passing the base checks;
        // hashCode stays the base one, so equal values still hash alike.
        return o instanceof BmpString && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    /**
     * @return the text
     */
    @Override
    public String toString()
    {
        return new String(content, StandardCharsets.UTF_16BE);
    }
}
