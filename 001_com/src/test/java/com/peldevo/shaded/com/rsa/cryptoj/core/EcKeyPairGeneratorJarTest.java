/*
 * Asks the JsafeJCE provider for an EC key pair by bit size rather than by named curve, and checks
 * which curve a size larger than every supported curve falls back to.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;

import org.junit.jupiter.api.Test;

/**
 * EC key pairs of the JsafeJCE provider, run on the packaged jar (the provider finds its crypto
 * module by the jar it is loaded from).
 */
class EcKeyPairGeneratorJarTest {

    @Test
    void sizeAboveTheLargestCurveGivesP521() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new JsafeJCE());
        // 1024 is above every curve size, so the test expects the largest curve, whose field is
        // 521 bits wide.
        generator.initialize(1024);
        ECPublicKey key = (ECPublicKey) generator.generateKeyPair().getPublic();
        assertEquals(521, key.getParams().getCurve().getField().getFieldSize());
    }
}
