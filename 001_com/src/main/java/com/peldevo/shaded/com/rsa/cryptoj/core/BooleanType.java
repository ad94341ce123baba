/*
 * Defines the BOOLEAN type, which turns Java Booleans and one-octet content into Asn1Boolean
 * values and makes tagged copies of itself through create.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * The BOOLEAN type; its values are {@link Asn1Boolean}s.
 */
public final class BooleanType extends AsnBaseType
{
    /** BOOLEAN. */
    public static final BooleanType INSTANCE = new BooleanType(-1, Asn1Codec.TAG_BOOLEAN, null);

    private BooleanType(int explicitTag, int implicitTag, String elementName)
    {
        // The universal tag given to the base is always TAG_BOOLEAN, whatever explicit or implicit
        // tags are passed, so tagged variants still decode as BOOLEAN.
        super(explicitTag, implicitTag, Asn1Codec.TAG_BOOLEAN, elementName);
    }

    @Override
    Asn1Value fromObject(Object value)
    {
        if (value instanceof Boolean) {
            return new Asn1Boolean(this, ((Boolean) value).booleanValue());
        }
        // Anything other than a Boolean goes to the base conversion.
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName)
    {
        return new BooleanType(explicitTag, implicitTag, elementName);
    }

    @Override
    Asn1Value decodeContent(byte[] content)
    {
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        }
        // BOOLEAN content is exactly one octet, so empty or longer content is rejected before any
        // value is made.
        if (content.length != 1) {
            throw new Asn1DecodeException("Invalid BOOLEAN content length: " + content.length);
        }
        return new Asn1Boolean(this, content);
    }

    @Override
    public String toString()
    {
        return super.toString() + "BOOLEAN";
    }
}
