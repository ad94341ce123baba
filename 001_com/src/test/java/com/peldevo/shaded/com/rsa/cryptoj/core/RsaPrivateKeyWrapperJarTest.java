package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;

import org.junit.jupiter.api.Test;

/**
 * RSA private keys of the JsafeJCE provider without CRT values, run on the packaged jar (the
 * provider finds its crypto module by the jar it is loaded from).
 */
class RsaPrivateKeyWrapperJarTest {

    @Test
    void keyOfModulusAndPrivateExponentHasItsModulusAndIsReadBackFromItsEncoding() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        RSAPrivateCrtKey jdk = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA", new JsafeJCE())
            .generatePrivate(new RSAPrivateKeySpec(jdk.getModulus(), jdk.getPrivateExponent()));
        assertEquals(jdk.getModulus(), key.getModulus());
        RSAPrivateKey read = (RSAPrivateKey) KeyFactory.getInstance("RSA", "SunRsaSign")
            .generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
        assertEquals(jdk.getPrivateExponent(), read.getPrivateExponent());
    }
}
