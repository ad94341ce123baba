/*
 * Describes the UTCTime type. Values are built from a Date through Asn1Time.of and decoded from
 * content octets through Asn1Time.parse, which checks the syntax at once; retagged copies come
 * from create.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Date;

/**
 * The UTCTime type; its values are {@link Asn1Time}s, made from a {@link Date}.
 */
public final class Asn1UtcTime extends AsnBaseType
{
    /** UTCTime. */
    public static final Asn1UtcTime TYPE = new Asn1UtcTime(-1, Asn1Codec.TAG_UTC_TIME, null);

    private Asn1UtcTime(int explicitTag, int implicitTag, String elementName)
    {
        super(explicitTag, implicitTag, Asn1Codec.TAG_UTC_TIME, elementName);
    }

    @Override
    Asn1Value fromObject(Object value)
    {
        if (value instanceof Date) {
            return Asn1Time.of(this, (Date) value);
        }
        // Anything other than a Date is left to the base type's handling.
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName)
    {
        return new Asn1UtcTime(explicitTag, implicitTag, elementName);
    }

    @Override
    Asn1Value decodeContent(byte[] content)
    {
        // A null content is rejected here instead of being passed on to Asn1Time.
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        }
        return Asn1Time.parse(this, content);
    }

    @Override
    public String toString()
    {
        return super.toString() + "UTCTime";
    }
}
