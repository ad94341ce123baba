/*
 * Wraps one parsed AlgorithmIdentifier and gives its OID, raw parameters and provider name. Names
 * are found through the static NAMES table in either direction: oidOf searches by name, ignoring
 * case, and nameOf searches by exact dotted OID. Both do a linear scan and return null for
 * anything not in the table.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Reads an AlgorithmIdentifier value of a certificate request: the algorithm, its parameters
 * and, for the signature and MAC algorithms the request checks, the name under which the
 * provider finds the algorithm.
 */
public final class ValueReader
{
    /** Signature and MAC algorithm identifiers and their provider names. */
    private static final String[][] NAMES = {
        { "1.2.840.113549.1.1.4", "MD5withRSA" }, { "1.2.840.113549.1.1.5", "SHA1withRSA" },
        { "1.2.840.113549.1.1.14", "SHA224withRSA" }, { "1.2.840.113549.1.1.11", "SHA256withRSA" },
        { "1.2.840.113549.1.1.12", "SHA384withRSA" }, { "1.2.840.113549.1.1.13", "SHA512withRSA" },
        { "1.2.840.10040.4.3", "SHA1withDSA" }, { "2.16.840.1.101.3.4.3.1", "SHA224withDSA" },
        { "2.16.840.1.101.3.4.3.2", "SHA256withDSA" }, { "1.2.840.10045.4.1", "SHA1withECDSA" },
        { "1.2.840.10045.4.3.1", "SHA224withECDSA" }, { "1.2.840.10045.4.3.2", "SHA256withECDSA" },
        { "1.2.840.10045.4.3.3", "SHA384withECDSA" }, { "1.2.840.10045.4.3.4", "SHA512withECDSA" },
        { "1.2.840.113533.7.66.13", "PBMHmacSHA1" },
    };

    private final AlgorithmIdentifier algorithmIdentifier;

    /**
     * @param value an AlgorithmIdentifier value
     * @throws Asn1DecodeException if it is not one
     */
    public ValueReader(Asn1Value value)
    {
        // Parsing happens here. A value that is not an AlgorithmIdentifier fails at construction,
        // not in the getters.
        this.algorithmIdentifier = new AlgorithmIdentifier(value);
    }

    /**
     * @return the algorithm
     */
    public ControlType getAlgorithm()
    {
        return algorithmIdentifier.getAlgorithmOid();
    }

    /**
     * @return the encoding of the parameters, or {@code null} if there are none
     */
    public byte[] getEncoded()
    {
        // Passes on whatever AlgorithmIdentifier holds, null when no parameters were present.
        return algorithmIdentifier.getParameters();
    }

    /**
     * @return the provider name of the algorithm, such as {@code "SHA256withRSA"}, or
     *         {@code null} if the identifier is not one of the known signature and MAC
     *         algorithms
     */
    public String getText()
    {
        // Turns the OID into dotted text and looks it up. An OID not in NAMES gives null even if
        // the identifier is valid.
        return nameOf(getAlgorithm().toString());
    }

    /**
     * @param name a provider name such as {@code "SHA256withRSA"} (case ignored)
     * @return the identifier of the signature or MAC algorithm, or {@code null} if unknown
     */
    static String oidOf(String name)
    {
        for (String[] row : NAMES) {
            // Case is ignored, so "sha256withrsa" finds the same row as "SHA256withRSA". The first
            // matching row wins.
            if (row[1].equalsIgnoreCase(name)) {
                return row[0];
            }
        }
        return null;
    }

    /**
     * @param oid an identifier in dotted form
     * @return the provider name of the signature or MAC algorithm, or {@code null} if unknown
     */
    static String nameOf(String oid)
    {
        for (String[] row : NAMES) {
            // Exact string compare: the OID must be dotted text with nothing around it.
            if (row[0].equals(oid)) {
                return row[1];
            }
        }
        return null;
    }
}
