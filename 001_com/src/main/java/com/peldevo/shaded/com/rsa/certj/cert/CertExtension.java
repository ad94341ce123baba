package com.peldevo.shaded.com.rsa.certj.cert;

/**
 * The value part of a certificate extension: it is decoded from and encoded to the contents of
 * the extension's extnValue OCTET STRING.
 */
public interface CertExtension {

    /** Reads the extension value encoded at offset. */
    void decodeValue(byte[] valueBER, int offset) throws CertificateException;

    /** Prepares the encoding of the value and returns its length, 0 when it cannot be encoded. */
    int derEncodeValueInit();

    /** Writes the encoded value at offset and returns its length, 0 on failure. */
    int derEncodeValue(byte[] encoding, int offset);
}
