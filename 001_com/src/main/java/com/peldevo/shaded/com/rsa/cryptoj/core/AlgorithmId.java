/*
 * Represents an OBJECT IDENTIFIER by its content bytes. The public constructor parses dotted text
 * into long arcs, int arcs are widened when given, and CbcRandom.encode turns the arcs into
 * content. getArcs runs CbcRandom.decode over the whole content, and getOid joins the arcs with
 * dots. convert reuses the same content under another ASN.1 type.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * An OBJECT IDENTIFIER value.
 */
public final class AlgorithmId extends AsnBaseValue
{
    /**
     * @param oid the identifier in dotted form, such as {@code "1.2.840.113549.1.7.1"}
     * @throws Asn1DecodeException if the text is not a valid object identifier
     */
    public AlgorithmId(String oid)
    {
        this(AsnObjectIdentifierType.INSTANCE, oid);
    }

    AlgorithmId(AsnObjectIdentifierType type, String oid)
    {
        this(type, parse(oid));
    }

    AlgorithmId(AsnObjectIdentifierType type, int[] arcs)
    {
        this(type, toLongs(arcs));
    }

    AlgorithmId(AsnObjectIdentifierType type, long[] arcs)
    {
        super(type, CbcRandom.encode(arcs));
    }

    private AlgorithmId(Asn1Type type, byte[] content)
    {
        super(type, content);
    }

    private static long[] toLongs(int[] arcs)
    {
        long[] out = new long[arcs.length];
        for (int i = 0; i < arcs.length; i++) {
            out[i] = arcs[i];
        }
        return out;
    }

    private static long[] parse(String oid)
    {
        if (oid == null) {
            throw new IllegalArgumentException("The oid parameter is null.");
        }
        // The -1 limit keeps trailing empty parts, so "1.2." yields an empty last part and is
        // rejected instead of quietly becoming "1.2".
        String[] parts = oid.split("\\.", -1);
        long[] arcs = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                // A leading sign is refused because Long.parseLong would accept "+5" and "-5".
                if (parts[i].isEmpty() || parts[i].charAt(0) == '+' || parts[i].charAt(0) == '-') {
                    throw new Asn1DecodeException("Invalid Object Identifier: " + oid);
                }
                arcs[i] = Long.parseLong(parts[i]);
            }
        } catch (NumberFormatException e) {
            // An arc too large for a long, such as 99999999999999999999, or any non-digit
            // character fails parseLong and is reported the same way.
            throw new Asn1DecodeException("Invalid Object Identifier: " + oid);
        }
        return arcs;
    }

    @Override
    Asn1Value convert(Asn1Type asn1Type)
    {
        return new AlgorithmId(asn1Type, this.content);
    }

    /**
     * @return the arcs of the identifier
     */
    public long[] getArcs()
    {
        return CbcRandom.decode(content, 0, content.length);
    }

    /**
     * @return the identifier in dotted form
     */
    public String getOid()
    {
        long[] arcs = getArcs();
        StringBuilder sb = new StringBuilder();
        // Leading zeros do not survive: "01.2" parses to arcs {1, 2} and prints back as "1.2".
        for (int i = 0; i < arcs.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(arcs[i]);
        }
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return getOid();
    }
}
