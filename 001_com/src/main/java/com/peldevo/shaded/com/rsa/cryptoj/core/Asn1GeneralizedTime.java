/*
 * Binds the universal GeneralizedTime tag to Asn1Time values. fromObject turns a java.util.Date
 * into a time value, and decodeContent parses content octets into one; both pass this type so the
 * value carries its tags. The create method lets retagging produce copies with other tags that
 * keep the universal tag number as the base tag.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Date;

/**
 * The GeneralizedTime type; its values are {@link Asn1Time}s, made from a {@link Date}.
 */
public final class Asn1GeneralizedTime extends AsnBaseType
{
    /** GeneralizedTime. */
    public static final Asn1GeneralizedTime TYPE = new Asn1GeneralizedTime(-1, Asn1Codec.TAG_GENERALIZED_TIME, null);

    private Asn1GeneralizedTime(int explicitTag, int implicitTag, String elementName)
    {
        super(explicitTag, implicitTag, Asn1Codec.TAG_GENERALIZED_TIME, elementName);
    }

    @Override
    Asn1Value fromObject(Object value)
    {
        // A Date is converted here. Every other kind of object is left to the base class.
        if (value instanceof Date) {
            return Asn1Time.of(this, (Date) value);
        }
        return super.fromObject(value);
    }

    @Override
    Asn1Type create(int explicitTag, int implicitTag, String elementName)
    {
        // Each retagged copy is a new instance, so TYPE itself is never changed.
        return new Asn1GeneralizedTime(explicitTag, implicitTag, elementName);
    }

    @Override
    Asn1Value decodeContent(byte[] content)
    {
        // A null check comes first so that Asn1Time.parse never receives null.
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        }
        return Asn1Time.parse(this, content);
    }

    @Override
    public String toString()
    {
        return super.toString() + "GeneralizedTime";
    }
}
