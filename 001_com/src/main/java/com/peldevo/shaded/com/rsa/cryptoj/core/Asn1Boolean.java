/*
 * Holds an ASN.1 BOOLEAN as its single content octet. A value made from a Java boolean always
 * stores 0xFF or 0x00. A decoded value keeps whatever octet it was read with, and getValue,
 * equals, hashCode and toString all read only whether that octet is zero.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * A BOOLEAN value. TRUE is written as 0xFF; any non-zero octet reads as TRUE.
 */
public final class Asn1Boolean extends AsnBaseValue
{
    /**
     * @param value the value
     */
    public Asn1Boolean(boolean value)
    {
        this(BooleanType.INSTANCE, value);
    }

    Asn1Boolean(Asn1Type type, boolean value)
    {
        // TRUE becomes 0xFF and FALSE becomes 0x00, which is the form DER requires.
        this(type, new byte[] { value ? (byte) 0xFF : 0 });
    }

    Asn1Boolean(Asn1Type type, byte[] content)
    {
        super(type, content);
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type)
    {
        // The new value shares the content array under the new type, so a retagged BOOLEAN reads
        // the same octet.
        return new Asn1Boolean(asn1Type, this.content);
    }

    /**
     * @return the value
     */
    public boolean getValue()
    {
        // Only the first octet is consulted, so 0x01 and 0xFF both read as true.
        return content[0] != 0;
    }

    @Override
    public boolean equals(Object o)
    {
        // Both the tag and the decoded truth value are compared, not the raw octets, so contents
        // 0x01 and 0xFF under the same tag are equal.
        return o instanceof Asn1Boolean && getTag() == ((Asn1Boolean) o).getTag() && getValue() == ((Asn1Boolean) o).getValue();
    }

    @Override
    public int hashCode()
    {
        // These are the same values that Boolean.hashCode gives, which keeps hashCode consistent
        // with equals.
        return getValue() ? 1231 : 1237;
    }

    @Override
    public String toString()
    {
        return getValue() ? "TRUE" : "FALSE";
    }
}
