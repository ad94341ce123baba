/*
 * Holds a Name as the content octets of its RDNSequence, without the header. The value can carry
 * any tag, such as a context tag where a Name is implicitly tagged. getBytes always rebuilds a
 * standalone universal SEQUENCE encoding, and equality depends only on those content octets.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.ByteArrayOutputStream;

/**
 * A Name value (see {@link NameType}): the content octets of its RDNSequence.
 */
public final class Asn1Name extends Asn1Value
{
    /**
     * Only the content octets are stored. The header is rebuilt from the current type when
     * writing, or as a SEQUENCE header by getBytes.
     */
    private final byte[] content;

    Asn1Name(Asn1Type type, byte[] content)
    {
        super(type, content.length, true);
        this.content = content;
    }

    @Override
    Asn1Value retag(Asn1Type newType)
    {
        // Retagging shares the same content array under the new type.
        return new Asn1Name(newType, content);
    }

    @Override
    void writeContent(DerWriter out)
    {
        out.write(content, 0, content.length);
    }

    /**
     * @return the encoding of the Name as a universal SEQUENCE, whatever tag this value carries
     */
    public byte[] getBytes()
    {
        // For example, a Name whose content is 3 octets and that was read under context tag [3]
        // still comes back with a universal SEQUENCE header of length 3 followed by those octets.
        byte[] header = Asn1Writer.header(true, Asn1Codec.TAG_SEQUENCE, content.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream(header.length + content.length);
        out.write(header, 0, header.length);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object o)
    {
        // The tag is not compared, so a tagged Name and an untagged Name with the same RDNs are
        // equal.
        return o instanceof Asn1Name && java.util.Arrays.equals(content, ((Asn1Name) o).content);
    }

    @Override
    public int hashCode()
    {
        return java.util.Arrays.hashCode(content);
    }
}
