/*
 * Maps OCTET STRING values between Java byte arrays and Asn1ByteArray values, and makes tagged
 * variants of the type through create.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * The OCTET STRING type; its values are {@link Asn1ByteArray}s. Constructed (BER segmented)
 * encodings are not read.
 */
public final class OctetStringType extends AsnBaseType
{
    /** OCTET STRING. */
    public static final OctetStringType INSTANCE = new OctetStringType(-1, Asn1Codec.TAG_OCTET_STRING, null);

    private OctetStringType(int explicitTag, int implicitTag, String elementName)
    {
        super(explicitTag, implicitTag, Asn1Codec.TAG_OCTET_STRING, elementName);
    }

    @Override
    Asn1Value fromObject(Object value)
    {
        if (value instanceof byte[]) {
            // The array is cloned, so later changes by the caller do not reach the value.
            return new Asn1ByteArray(this, ((byte[]) value).clone());
        }
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName)
    {
        return new OctetStringType(explicitTag, implicitTag, elementName);
    }

    @Override
    Asn1Value decodeContent(byte[] content)
    {
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        }
        // Null content is rejected; otherwise the decoded content is handed over without being
        // cloned here.
        return new Asn1ByteArray(this, content);
    }

    @Override
    public String toString()
    {
        return super.toString() + "OCTET STRING";
    }
}
