/*
 * Maps the algorithm identifiers of an encrypted value to JCA cipher names and parameters through
 * CmsSupport. symInfo and asymParams use the same content-cipher lookup, so an OID that one of
 * them does not support is unsupported by the other as well, while asymName accepts only
 * rsaEncryption.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * Reads the algorithm identifiers of a legacy CRMF EncryptedValue (RFC 4211): the symmetric
 * algorithm that encrypted the value (symmAlg, CBC mode with the IV as parameters) and the
 * asymmetric algorithm that encrypted the symmetric key (keyAlg).
 */
public final class EncryptionParams
{
    /** rsaEncryption, PKCS #1 v1.5 key transport. */
    private static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";

    private EncryptionParams()
    {
    }

    /**
     * The cipher names of a symmetric algorithm.
     */
    public static final class SymInfo
    {
        private final String[] names;

        SymInfo(String[] names)
        {
            this.names = names;
        }

        /**
         * @return the cipher name, mode and padding
         */
        public String[] getNames()
        {
            // A copy is returned, so callers cannot change the names held here.
            return names.clone();
        }
    }

    /**
     * @param algorithm the symmetric algorithm
     * @param params the encoding of its parameters, or {@code null}
     * @return its cipher name, mode and padding, or {@code null} if it is not supported
     */
    public static SymInfo symInfo(ControlType algorithm, byte[] params)
    {
        // params is not read; the OID alone decides the result.
        String transformation = CmsSupport.contentCipherTransformation(algorithm.toString());
        // Example: a transformation of AES/CBC/PKCS5Padding splits into the three names AES, CBC
        // and PKCS5Padding.
        return transformation == null ? null : new SymInfo(transformation.split("/"));
    }

    /**
     * @param algorithm the symmetric algorithm
     * @param params the encoding of its parameters (the IV, an OCTET STRING), or {@code null}
     * @return the IV as a parameter spec for the symmetric cipher, or {@code null} if the
     *         algorithm is not supported or has no parameters
     */
    public static AlgorithmParameterSpec asymParams(ControlType algorithm, byte[] params)
    {
        // Missing parameters and an unsupported algorithm both give null rather than an exception.
        if (params == null || CmsSupport.contentCipherTransformation(algorithm.toString()) == null) {
            return null;
        }
        Asn1ByteArray iv = (Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, params);
        return new IvParameterSpec(iv.getBytes());
    }

    /**
     * @param algorithm the asymmetric algorithm that encrypted the symmetric key
     * @param params the encoding of its parameters, or {@code null}
     * @return the cipher name, or {@code null} if it is not supported
     */
    public static String asymName(ControlType algorithm, byte[] params)
    {
        // Only rsaEncryption is recognised and params is not read; every other OID gives null.
        return RSA_ENCRYPTION.equals(algorithm.toString()) ? "RSA/ECB/PKCS1Padding" : null;
    }
}
