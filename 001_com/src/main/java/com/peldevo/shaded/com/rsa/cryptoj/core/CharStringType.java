/*
 * Describes the ASN.1 character string types and moves between Java strings and their content
 * bytes. The universal tag picks the charset for encoding and the value class for decoding, and
 * that tag is kept when a type is re-tagged. The result is that an implicitly tagged
 * PrintableString or BMPString still encodes and decodes as its base type.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character string types. BMPString values are {@link BmpString}s, the others
 * {@link Asn1Utf8String}s. TeletexString is read as ISO 8859-1, and UniversalString as UTF-32.
 */
public final class CharStringType extends AsnBaseType
{
    /** UTF8String. */
    public static final CharStringType UTF8_STRING = new CharStringType(-1, Asn1Codec.TAG_UTF8_STRING, null);

    /** BMPString. */
    public static final CharStringType BMP_STRING = new CharStringType(-1, Asn1Codec.TAG_BMP_STRING, null);

    /** PrintableString. */
    public static final CharStringType PRINTABLE_STRING = new CharStringType(-1, Asn1Codec.TAG_PRINTABLE_STRING, null);

    /** IA5String. */
    public static final CharStringType IA5_STRING = new CharStringType(-1, Asn1Codec.TAG_IA5_STRING, null);

    /** TeletexString. */
    public static final CharStringType TELETEX_STRING = new CharStringType(-1, Asn1Codec.TAG_TELETEX_STRING, null);

    /** UniversalString. */
    public static final CharStringType UNIVERSAL_STRING = new CharStringType(-1, Asn1Codec.TAG_UNIVERSAL_STRING, null);

    /** VisibleString. */
    public static final CharStringType VISIBLE_STRING = new CharStringType(-1, Asn1Codec.TAG_VISIBLE_STRING, null);

    /** NumericString. */
    public static final CharStringType NUMERIC_STRING = new CharStringType(-1, Asn1Codec.TAG_NUMERIC_STRING, null);

    private CharStringType(int explicitTag, int implicitTag, String elementName)
    {
        // The shared constants are untagged, so their implicit tag is the universal tag itself and
        // is stored as both.
        this(explicitTag, implicitTag, implicitTag, elementName);
    }

    private CharStringType(int explicitTag, int implicitTag, int universalTag, String elementName)
    {
        super(explicitTag, implicitTag, universalTag, elementName);
    }

    /**
     * @return the character set of the encoding
     */
    Charset charset()
    {
        switch (getUniversalTag()) {
        case Asn1Codec.TAG_BMP_STRING:
            return StandardCharsets.UTF_16BE;
        case Asn1Codec.TAG_UTF8_STRING:
            return StandardCharsets.UTF_8;
        case Asn1Codec.TAG_TELETEX_STRING:
            return StandardCharsets.ISO_8859_1;
        case Asn1Codec.TAG_UNIVERSAL_STRING:
            return Charset.forName("UTF-32BE");
        default:
            // PrintableString, IA5String, VisibleString and NumericString all use US-ASCII.
            // String.getBytes replaces characters that US-ASCII cannot map with '?', so such
            // characters are lost rather than rejected.
            return StandardCharsets.US_ASCII;
        }
    }

    @Override
    Asn1Value fromObject(Object value)
    {
        if (value instanceof String) {
            // A string is encoded in the type's charset and then treated as decoded content, so
            // both directions build values the same way. For example, "AB" as a BMPString becomes
            // the four bytes 00 41 00 42.
            byte[] content = ((String) value).getBytes(charset());
            return decodeContent(content);
        }
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName)
    {
        // The universal tag is carried over, not taken from the new implicit tag, so a copy tagged
        // [1] still knows it is, for example, a BMPString.
        return new CharStringType(explicitTag, implicitTag, getUniversalTag(), elementName);
    }

    @Override
    Asn1Value decodeContent(byte[] content)
    {
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        }
        if (getUniversalTag() == Asn1Codec.TAG_BMP_STRING) {
            // BMPString uses two bytes per character, so odd-length content cannot be valid and is
            // rejected before a BmpString is built.
            if (content.length % 2 != 0) {
                throw new Asn1DecodeException("Odd length of BMPString content.");
            }
            return new BmpString(this, content);
        }
        return new Asn1Utf8String(this, content);
    }

    @Override
    public String toString()
    {
        return super.toString() + Asn1Codec.getUniversalTypeName(getUniversalTag());
    }
}
