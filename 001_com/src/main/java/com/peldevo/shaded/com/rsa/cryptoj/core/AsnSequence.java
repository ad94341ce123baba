/*
 * Represents a constructed ASN.1 value and writes its content octets from DER encodings made once,
 * when it is built. The constructor encodes every present component, sorts those encodings when
 * asked, and passes their summed length to the base class. The same encodings are then reused to
 * write the content, to retag the value, and to compare and hash it. The component array, nulls
 * included, is kept only for indexed reads.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A constructed value: a SEQUENCE or SET with named components, or a SEQUENCE OF / SET OF. An
 * absent optional component is held as {@code null}. The components of a SET OF are written in
 * the ascending order of their encodings, as DER asks.
 */
public final class AsnSequence extends Asn1Value
{
    /**
     * Absent optional components stay in this array as null entries, so its length is the number
     * of declared slots, not the number of encodings.
     */
    private final Asn1Value[] components;

    /** The DER encodings of the present components, in the order they are written. */
    private final byte[][] encodings;

    /**
     * Callers pass sorted as true for a SET OF, whose encodings must be written in ascending
     * order; SEQUENCE and SET values keep their declared order.
     */
    AsnSequence(Asn1Type type, Asn1Value[] components, boolean sorted)
    {
        this(type, components, encode(components, sorted));
    }

    private AsnSequence(Asn1Type type, Asn1Value[] components, byte[][] encodings)
    {
        super(type, length(encodings), true);
        this.components = components;
        this.encodings = encodings;
    }

    /**
     * Works in two passes: it counts the non-null components to size the array, then fills it, so
     * absent components leave no gap. The sort compares encodings byte by byte as unsigned values
     * and puts a shorter encoding that is a prefix of a longer one first.
     */
    private static byte[][] encode(Asn1Value[] components, boolean sorted)
    {
        int present = 0;
        for (Asn1Value c : components) {
            if (c != null) {
                present++;
            }
        }
        byte[][] out = new byte[present][];
        int i = 0;
        for (Asn1Value c : components) {
            if (c != null) {
                out[i++] = Asn1Codec.encodeDer(c);
            }
        }
        if (sorted) {
            Arrays.sort(out, new Comparator<byte[]>() {
                @Override
                public int compare(byte[] a, byte[] b)
                {
                    int n = Math.min(a.length, b.length);
                    for (int k = 0; k < n; k++) {
                        // Masking with 0xFF keeps bytes unsigned: 0x80 is read as 128 rather than
                        // -128, so it sorts after 0x7F.
                        int d = (a[k] & 0xFF) - (b[k] & 0xFF);
                        if (d != 0) {
                            return d;
                        }
                    }
                    // Ties on the shared prefix go by length, so {0x04, 0x01} sorts before {0x04,
                    // 0x01, 0x00}.
                    return a.length - b.length;
                }
            });
        }
        return out;
    }

    /**
     * The content length is the sum of the component encodings. A long total keeps a large sum
     * from wrapping the way an int could.
     */
    private static long length(byte[][] encodings)
    {
        long len = 0;
        for (byte[] e : encodings) {
            len += e.length;
        }
        return len;
    }

    @Override
    Asn1Value retag(Asn1Type newType)
    {
        // Only the tag changes, so the existing encodings and components are shared rather than
        // encoded again.
        return new AsnSequence(newType, components, encodings);
    }

    @Override
    void writeContent(DerWriter out)
    {
        for (byte[] e : encodings) {
            out.write(e, 0, e.length);
        }
    }

    @Override
    public int size()
    {
        // Counts absent optional slots as well, so getComponent can return null for an index below
        // this size.
        return components.length;
    }

    @Override
    public Asn1Value getComponent(int index)
    {
        if (index < 0 || index >= components.length) {
            throw new Asn1DecodeException("No component at index " + index + " of " + anyType);
        }
        return components[index];
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AsnSequence)) {
            return false;
        }
        AsnSequence other = (AsnSequence) o;
        // Equality depends on the tag and the written bytes only, so two values with the same
        // present encodings are equal even if their null slots sit in different places.
        return getTag() == other.getTag() && Arrays.deepEquals(encodings, other.encodings);
    }

    @Override
    public int hashCode()
    {
        return Arrays.deepHashCode(encodings);
    }
}
