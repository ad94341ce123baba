/*
 * Base for primitive values that keep their content octets as encoded. The length given to
 * Asn1Value is the array's length, writing copies the octets out unchanged, and retagging goes
 * through the subclass's convert.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Arrays;

/**
 * A primitive value: its content octets are held as they are encoded.
 */
public abstract class AsnBaseValue extends Asn1Value
{
    /** The content octets. */
    final byte[] content;

    AsnBaseValue(Asn1Type type, byte[] content)
    {
        super(type, content.length, false);
        this.content = content;
    }

    /**
     * The same content under another type of the same kind.
     */
    abstract Asn1Value convert(Asn1Type asn1Type);

    @Override
    Asn1Value retag(Asn1Type newType)
    {
        return convert(newType);
    }

    @Override
    void writeContent(DerWriter out)
    {
        out.write(content, 0, content.length);
    }

    /**
     * @return a copy of the content octets
     */
    public byte[] getContentBytes()
    {
        // A clone is returned, so changes made by the caller do not reach this value.
        return content.clone();
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(content);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AsnBaseValue other = (AsnBaseValue) o;
        // Equal values must share class, outermost tag and bytes. hashCode uses only the bytes,
        // which stays consistent with this.
        return getTag() == other.getTag() && Arrays.equals(content, other.content);
    }
}
