/*
 * Holds character string content as the encoded bytes and decodes them to text on demand, using
 * the charset of the value's type. The public constructor encodes as UTF8String. `convert` keeps
 * the same bytes under another type, so the text read back depends on that type's charset.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * A character string value (UTF8String, or PrintableString, IA5String and the other string
 * types but BMPString); {@link #toString()} gives the text.
 */
public final class Asn1Utf8String extends AsnBaseValue
{
    /** UTF8String. */
    public static final CharStringType TYPE = CharStringType.UTF8_STRING;

    /** BMPString, whose values are {@link BmpString}s. */
    public static final CharStringType BMP_STRING_TYPE = CharStringType.BMP_STRING;

    /**
     * @param value the text, as a UTF8String
     */
    public Asn1Utf8String(String value)
    {
        this(TYPE, value.getBytes(TYPE.charset()));
    }

    Asn1Utf8String(Asn1Type type, byte[] content)
    {
        super(type, content);
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type)
    {
        return new Asn1Utf8String(asn1Type, this.content);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Asn1Utf8String && super.equals(o);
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
        Asn1Type type = getType();
        // A type that is not a CharStringType, such as one given through convert, falls back to
        // the UTF8String charset.
        return new String(content, type instanceof CharStringType ? ((CharStringType) type).charset()
                                                                   : TYPE.charset());
    }
}
