/*
 * Requests a SHA-256 RSA signature with PKCS #1 block type 1 padding over the device list
 * PKCS11/Java. The instance must report Java, so the PKCS11 entry must not end the device search.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The device list "PKCS11/Java" that RSASigningUtils gives for HSM signing: the PKCS11 entry is
 * skipped (the session comes at signInit) and the signature is made on the Java device. Run on
 * the packaged jar, as the crypto module is found by it.
 */
class JSAFE_SignatureJarTest {

    @Test
    void deviceListWithPkcs11FirstFallsThroughToJava() throws Exception {
        JSAFE_Signature signature = JSAFE_Signature.getInstance("SHA256/RSA/PKCS1Block01Pad", "PKCS11/Java");
        assertEquals("Java", signature.getDevice());
    }
}
