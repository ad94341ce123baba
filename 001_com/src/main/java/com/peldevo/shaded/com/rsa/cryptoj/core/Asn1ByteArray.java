/*
 * Holds an OCTET STRING as its raw content octets. The public constructor and getBytes both copy,
 * so callers never share the stored array. The package-private path used by decoding and retagging
 * takes the array as given.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * An OCTET STRING value.
 */
public final class Asn1ByteArray extends AsnBaseValue
{
    /**
     * @param value the octets; copied
     */
    public Asn1ByteArray(byte[] value)
    {
        // The clone keeps the caller from changing the stored octets later.
        this(OctetStringType.INSTANCE, value.clone());
    }

    Asn1ByteArray(Asn1Type type, byte[] value)
    {
        super(type, value);
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type)
    {
        // The content array is passed on without a copy. This is only reachable inside the
        // package.
        return new Asn1ByteArray(asn1Type, this.content);
    }

    /**
     * @return a copy of the octets
     */
    public byte[] getBytes()
    {
        return content.clone();
    }

    @Override
    public boolean equals(Object o)
    {
        // The class check keeps other value kinds that happen to have equal content octets from
        // comparing equal.
        return o instanceof Asn1ByteArray && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        return ByteUtil.toHex(content);
    }
}
