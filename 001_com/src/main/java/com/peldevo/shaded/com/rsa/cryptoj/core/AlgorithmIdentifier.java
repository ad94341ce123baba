/*
 * Takes an AlgorithmIdentifier apart by re-encoding the given value to DER and walking the
 * encoding. The algorithm OID is decoded into an AlgorithmId, and any remaining encoding is kept
 * as raw parameter bytes. getAlgorithmName then maps the OID to a short name through two fixed
 * tables, and getParameters hands out copies of the stored bytes.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;

/**
 * An AlgorithmIdentifier value read apart:
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY DEFINED BY algorithm OPTIONAL }
 * </pre>
 */
public final class AlgorithmIdentifier
{
    /** Key algorithm identifiers and their names. */
    private static final String[][] KEY_ALGORITHMS = {
        { "1.2.840.113549.1.1.1", "RSA" }, { "1.2.840.10040.4.1", "DSA" },
        { "1.2.840.10045.2.1", "EC" }, { "1.2.840.10046.2.1", "DH" },
    };

    /** Digest algorithm identifiers and their names. */
    private static final String[][] DIGEST_ALGORITHMS = {
        { "1.3.14.3.2.26", "SHA1" }, { "2.16.840.1.101.3.4.2.4", "SHA224" },
        { "2.16.840.1.101.3.4.2.1", "SHA256" }, { "2.16.840.1.101.3.4.2.2", "SHA384" },
        { "2.16.840.1.101.3.4.2.3", "SHA512" }, { "2.16.840.1.101.3.4.2.5", "SHA512-224" },
        { "2.16.840.1.101.3.4.2.6", "SHA512-256" }, { "1.2.840.113549.2.5", "MD5" },
    };

    private final AlgorithmId algorithm;

    /**
     * Null when the SEQUENCE holds only the algorithm.
     */
    private final byte[] parameters;

    /**
     * @param value an AlgorithmIdentifier value
     * @throws Asn1DecodeException if it is not one
     */
    public AlgorithmIdentifier(Asn1Value value)
    {
        try {
            Asn1InputStream in = Asn1InputStream.open(Asn1Codec.encodeDer(value));
            // The value must be a SEQUENCE whose first element is an OBJECT IDENTIFIER; a missing
            // element or another tag throws Asn1DecodeException.
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext()
                || in.getTag() != Asn1Codec.TAG_OBJECT_IDENTIFIER) {
                throw new Asn1DecodeException("Not an AlgorithmIdentifier.");
            }
            this.algorithm = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(in);
            // Whatever follows the OID is kept as encoded bytes and is not interpreted.
            this.parameters = in.hasNext() ? in.getEncoded() : null;
        } catch (IOException e) {
            // I/O errors from the stream are wrapped, so callers see only Asn1DecodeException.
            throw new Asn1DecodeException(e);
        }
    }

    /**
     * @return the algorithm
     */
    public ControlType getAlgorithmOid()
    {
        return ControlType.of(algorithm);
    }

    /**
     * @return the name of a key algorithm ({@code "RSA"}, {@code "DSA"}, {@code "EC"},
     *         {@code "DH"}) or of a digest ({@code "SHA1"}, {@code "SHA256"}, ...), or the
     *         identifier in dotted form for other algorithms
     */
    public String getAlgorithmName()
    {
        String oid = algorithm.getOid();
        // The key table is searched first, then the digests, matching the exact dotted text:
        // 2.16.840.1.101.3.4.2.1 gives SHA256, while an unlisted 1.2.3 comes back as 1.2.3 itself.
        for (String[] row : KEY_ALGORITHMS) {
            if (row[0].equals(oid)) {
                return row[1];
            }
        }
        for (String[] row : DIGEST_ALGORITHMS) {
            if (row[0].equals(oid)) {
                return row[1];
            }
        }
        return oid;
    }

    /**
     * @return a copy of the DER encoding of the parameters, or {@code null} if there are none
     */
    public byte[] getParameters()
    {
        return parameters == null ? null : parameters.clone();
    }
}
