/*
 * Builds DER AlgorithmIdentifier encodings for the PKCS #7 code and maps digest and encryption
 * names to JSAFE signature transformation names. identifier does the encoding. digest and
 * digestEncryption find the OID through OIDList and pass it to identifier, and digestEncryption
 * uses signature to form its lookup name.
 */
package com.peldevo.shaded.com.rsa.certj.pkcs7;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDList;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;

/**
 * AlgorithmIdentifiers of the PKCS #7 messages.
 */
final class Algorithms {

    /** rsaEncryption 1.2.840.113549.1.1.1 */
    static final byte[] RSA_ENCRYPTION = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01};

    /** des-ede3-cbc 1.2.840.113549.3.7 */
    static final byte[] DES_EDE3_CBC = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x03, 0x07};

    /** aes128-CBC 2.16.840.1.101.3.4.1.2; aes192 and aes256 end in 22 and 42. */
    static final byte[] AES_CBC_PREFIX = {0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x01};

    /**
     * Static helpers only; never instantiated.
     */
    private Algorithms() {
    }

    /** SEQUENCE { oid, NULL } or SEQUENCE { oid } */
    static byte[] identifier(byte[] oid, boolean nullParameter) throws PKCS7Exception {
        // The two forms named in the doc comment are selected by nullParameter alone. An encoder
        // failure becomes a PKCS7Exception that keeps only the message.
        try {
            return ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                new OIDContainer(0, true, 0, oid, 0, oid.length),
                new EncodedContainer(0x10000, false, nullParameter ? 5 : 0, null, 0, 0), new EndContainer()});
        } catch (ASN_Exception e) {
            throw new PKCS7Exception("Could not encode AlgorithmIdentifier: " + e.getMessage());
        }
    }

    /** The digest AlgorithmIdentifier of a digest name such as "SHA256". */
    static byte[] digest(String name) throws PKCS7Exception {
        // A null name skips the lookup and ends in the same unknown-digest error as a name that
        // OIDList does not know.
        byte[] oid = name == null ? null : OIDList.getOID(name, OIDList.DIGEST);
        if (oid == null)
            throw new PKCS7Exception("Unknown digest algorithm " + name + ".");
        return identifier(oid, true);
    }

    /** The JSAFE signature transformation of a digest and an encryption algorithm. */
    static String signature(String digest, String encryption) {
        // RSA gets the explicit padding suffix, and any other encryption name is appended as is.
        // So ("SHA256", "RSA") gives "SHA256/RSA/PKCS1Block01Pad", and ("SHA256", "ECDSA") gives
        // "SHA256/ECDSA".
        if ("RSA".equalsIgnoreCase(encryption))
            return digest + "/RSA/PKCS1Block01Pad";
        return digest + "/" + encryption;
    }

    /** The digestEncryptionAlgorithm identifier for encryption ("RSA", "DSA", "ECDSA") with digest. */
    static byte[] digestEncryption(String digest, String encryption) throws PKCS7Exception {
        // For RSA the identifier is plain rsaEncryption with a NULL parameter, whatever the
        // digest. Other encryptions use the combined signature OID found under the signature name,
        // with no parameter.
        if ("RSA".equalsIgnoreCase(encryption))
            return identifier(RSA_ENCRYPTION, true);
        byte[] oid = OIDList.getOID(signature(digest, encryption), OIDList.SIGNATURE);
        if (oid == null)
            throw new PKCS7Exception("Unknown signature algorithm " + signature(digest, encryption) + ".");
        return identifier(oid, false);
    }
}
