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

    private final AlgorithmId algorithm;

    private final byte[] parameters;

    /**
     * @param value an AlgorithmIdentifier value
     * @throws Asn1DecodeException if it is not one
     */
    public AlgorithmIdentifier(Asn1Value value)
    {
        try {
            Asn1InputStream in = Asn1InputStream.open(Asn1Codec.encodeDer(value));
            if (in.getTag() != Asn1Codec.TAG_SEQUENCE || !in.hasNext()
                || in.getTag() != Asn1Codec.TAG_OBJECT_IDENTIFIER) {
                throw new Asn1DecodeException("Not an AlgorithmIdentifier.");
            }
            this.algorithm = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(in);
            this.parameters = in.hasNext() ? in.getEncoded() : null;
        } catch (IOException e) {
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
     *         {@code "DH"}), or the identifier in dotted form for other algorithms
     */
    public String getAlgorithmName()
    {
        String oid = algorithm.getOid();
        for (String[] row : KEY_ALGORITHMS) {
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
