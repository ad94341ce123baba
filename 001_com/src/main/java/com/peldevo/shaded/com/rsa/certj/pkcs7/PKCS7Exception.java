/*
 * Checked exception for failures in building, encoding and decoding PKCS #7 messages. It extends
 * CertJException, so catch clauses for CertJException also receive it.
 */
package com.peldevo.shaded.com.rsa.certj.pkcs7;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * Thrown when a PKCS #7 message cannot be built, encoded or decoded.
 */
public class PKCS7Exception extends CertJException {

    public PKCS7Exception(String message) {
        super(message);
    }

    public PKCS7Exception(Exception cause) {
        super(cause);
    }

    public PKCS7Exception(String message, Exception cause) {
        super(message, cause);
    }
}
