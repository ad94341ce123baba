/*
 * Describes the ASN.1 INTEGER type, plain or with other tags, and turns Java numbers and content
 * octets into AsnInteger values. Integer and Long values are widened to long, while other inputs
 * go to the base class, and decoding rejects content with no octets.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.math.BigInteger;

/**
 * The INTEGER type; its values are {@link AsnInteger}s.
 */
public final class AsnTagClass extends AsnBaseType
{
    /** INTEGER. */
    public static final AsnTagClass INSTANCE = new AsnTagClass(-1, Asn1Codec.TAG_INTEGER, null);

    /** [1] IMPLICIT INTEGER, as the subsequentMessage alternative of POPOPrivKey. */
    public static final AsnTagClass CONTEXT_CLASS = new AsnTagClass(-1, Asn1Codec.contextTag(1), null);

    private AsnTagClass(int explicitTag, int implicitTag, String elementName)
    {
        // Every variant made by create keeps the universal INTEGER tag as its underlying tag,
        // whatever explicit or implicit tag it carries.
        super(explicitTag, implicitTag, Asn1Codec.TAG_INTEGER, elementName);
    }

    @Override
    Asn1Value fromObject(Object value)
    {
        if (value instanceof BigInteger) {
            return new AsnInteger(this, (BigInteger) value);
        }
        // Only Integer and Long take this path; a Short or Byte falls through to the base class.
        if (value instanceof Long || value instanceof Integer) {
            return new AsnInteger(this, ((Number) value).longValue());
        }
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName)
    {
        return new AsnTagClass(explicitTag, implicitTag, elementName);
    }

    @Override
    Asn1Value decodeContent(byte[] content)
    {
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        }
        // An INTEGER must have at least one content octet, so zero-length content is a decoding
        // error rather than a value of zero.
        if (content.length == 0) {
            throw new Asn1DecodeException("Empty content for INTEGER.");
        }
        return new AsnInteger(this, content);
    }

    @Override
    public String toString()
    {
        return super.toString() + "INTEGER";
    }
}
