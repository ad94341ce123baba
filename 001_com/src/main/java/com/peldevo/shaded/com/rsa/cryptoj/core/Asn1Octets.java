/*
 * Holds a BIT STRING in its encoded content form: a leading octet with the count of unused
 * trailing bits, followed by the bit octets. The public constructor validates the count and builds
 * this layout. The accessors split it back into the count and a fresh copy of the octets, and
 * toString shows only the bit octets.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * A BIT STRING value. Its content octets are the count of unused bits followed by the octets of
 * the bits.
 */
public final class Asn1Octets extends AsnBaseValue
{
    /**
     * @param type the BIT STRING type
     * @param unusedBits the number of unused bits in the last octet, 0 to 7
     * @param octets the octets of the bits; copied
     */
    public Asn1Octets(OctetsTagClass type, int unusedBits, byte[] octets)
    {
        // Validation and copying happen in content before the base constructor stores the array.
        this(type, content(unusedBits, octets));
    }

    Asn1Octets(Asn1Type type, byte[] content)
    {
        super(type, content);
    }

    private static byte[] content(int unusedBits, byte[] octets)
    {
        // The count must be between 0 and 7. An empty bit string must declare 0 unused bits,
        // because there is no last octet to leave bits unused in.
        if (unusedBits < 0 || unusedBits > 7 || (octets.length == 0 && unusedBits != 0)) {
            throw new IllegalArgumentException("Invalid number of unused bits: " + unusedBits);
        }
        // For example, unusedBits 3 with octets {0xA8} gives content {0x03, 0xA8}, which means the
        // five bits 10101.
        byte[] content = new byte[octets.length + 1];
        content[0] = (byte) unusedBits;
        System.arraycopy(octets, 0, content, 1, octets.length);
        return content;
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type)
    {
        // The converted value shares the content array, unused-bits octet included.
        return new Asn1Octets(asn1Type, this.content);
    }

    /**
     * @return the number of unused bits in the last octet
     */
    public int getUnusedBits()
    {
        // This is read straight from the leading octet. On a decoded value it is whatever was in
        // the encoding.
        return content[0];
    }

    /**
     * @return a copy of the octets of the bits, without the unused-bits count
     */
    public byte[] getOctets()
    {
        // Skips the leading count octet. For content {0x03, 0xA8}, the result is {0xA8}.
        byte[] octets = new byte[content.length - 1];
        System.arraycopy(content, 1, octets, 0, octets.length);
        return octets;
    }

    /**
     * Same as {@link #getOctets()}.
     */
    public byte[] getBytes()
    {
        return getOctets();
    }

    @Override
    public boolean equals(Object o)
    {
        // The class check keeps other value kinds with equal content octets from comparing equal.
        // The unused-bits octet takes part in the comparison, since it is part of the content.
        return o instanceof Asn1Octets && super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        // The unused-bits count is not shown, so values that differ only in that count print the
        // same.
        return ByteUtil.toHex(getOctets());
    }
}
