/*
 * Turns algorithm names into ControlType values that wrap a fresh AlgorithmId. find scans a fixed
 * key table and throws on a miss. lookup asks ValueReader.oidOf for the identifier and returns
 * null when it has none.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.NoSuchAlgorithmException;

/**
 * The object identifiers of the key algorithms and of the signature and MAC algorithms, looked up
 * by the names under which the provider knows them.
 */
public final class AlgorithmRegistry
{
    /** Key algorithm names (case ignored) and their identifiers. */
    private static final String[][] KEY_ALGORITHMS = {
        { "RSA", KeyEncoder.RSA_OID }, { "DSA", KeyEncoder.DSA_OID }, { "EC", KeyEncoder.EC_OID },
        { "DH", KeyEncoder.DH_OID }, { "DiffieHellman", KeyEncoder.DH_OID },
    };

    private AlgorithmRegistry()
    {
    }

    /**
     * @param keyAlgorithm a key algorithm name: RSA, DSA, EC, DH or DiffieHellman (case ignored)
     * @return the algorithm
     * @throws NoSuchAlgorithmException if the name is not one of them
     */
    public static ControlType find(String keyAlgorithm) throws NoSuchAlgorithmException
    {
        for (String[] row : KEY_ALGORITHMS) {
            // A null name never matches and ends in NoSuchAlgorithmException. DH and DiffieHellman
            // share one identifier, so both names resolve alike.
            if (row[0].equalsIgnoreCase(keyAlgorithm)) {
                return ControlType.of(new AlgorithmId(row[1]));
            }
        }
        throw new NoSuchAlgorithmException("The given key algorithm not supported, " + keyAlgorithm);
    }

    /**
     * @param algorithm a signature or MAC algorithm name such as {@code "SHA256withRSA"} (case
     *            ignored)
     * @return the algorithm, or {@code null} if the name is not known
     */
    public static ControlType lookup(String algorithm)
    {
        String oid = ValueReader.oidOf(algorithm);
        // A new AlgorithmId is parsed from the text on every call.
        return oid == null ? null : ControlType.of(new AlgorithmId(oid));
    }
}
