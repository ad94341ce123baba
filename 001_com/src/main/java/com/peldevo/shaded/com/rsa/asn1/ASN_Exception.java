/*
 * Carries a message that says why reading or writing a template failed.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * Thrown when a BER/DER encoding cannot be read against a container template, or a template
 * cannot be encoded.
 */
public class ASN_Exception extends Exception {

    public ASN_Exception(String message) {
        super(message);
    }
}
