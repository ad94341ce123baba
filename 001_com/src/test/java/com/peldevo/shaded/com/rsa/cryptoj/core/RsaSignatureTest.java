/*
 * Sets PSS parameter specs on the provider's RSA-PSS signature classes, whose module and signature
 * fields are filled with dynamic proxies. Each test passes if no engineSetParameter call throws;
 * nothing else is checked. The stub helper builds the proxies, and newAlgInputParams is the only
 * method that answers with an object.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.Signature;

import java.lang.reflect.Proxy;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.junit.jupiter.api.Test;

/**
 * RSA-PSS signature objects over a stand-in module (the module here has no PSS signature).
 */
class RsaSignatureTest {

    @Test
    void sha256PssTakesItsOwnSpecAfterTheDefaultOne() throws Exception {
        // The constructor receives nulls, and module and signature are assigned directly
        // afterwards, before any parameter is set.
        RsaSignature.PssSignature pss = new RsaSignature.Sha256WithRsaPss(null, null);
        pss.module = stub(CryptoModule.class);
        pss.signature = stub(Signature.class);
        // DEFAULT uses SHA-1, MGF1 with SHA-1 and a 20-byte salt; setting a SHA-256 spec right
        // after it checks that a second, different spec is still accepted.
        pss.engineSetParameter(PSSParameterSpec.DEFAULT);
        pss.engineSetParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
    }

    @Test
    void sha224PssTakesTheStandardSha224Spec() throws Exception {
        // The digest names below are paired with these objects by index: SHA-224 for the digesting
        // class and NONE for the one without a digest.
        RsaSignature.PssSignature[] all = {new RsaSignature.Sha224WithRsaPss(null, null),
            new RsaSignature.NoDigestRsaPssSha224(null, null)};
        String[] digests = {"SHA-224", "NONE"};
        for (int i = 0; i < all.length; i++) {
            all[i].module = stub(CryptoModule.class);
            all[i].signature = stub(Signature.class);
            // A salt of 28 bytes matches the SHA-224 output length, with MGF1 over SHA-224 and
            // trailer field 1.
            all[i].engineSetParameter(new PSSParameterSpec(digests[i], "MGF1", MGF1ParameterSpec.SHA224, 28, 1));
        }
    }

    /** A stand-in whose calls do nothing, except newAlgInputParams, which gives another one. */
    private static <T> T stub(Class<T> type) {
        // Every call other than newAlgInputParams returns null; that is fine for void and object
        // results, but a method returning a primitive would throw NullPointerException when the
        // null is unboxed.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> method.getName().equals("newAlgInputParams") ? stub(AlgInputParams.class) : null));
    }
}
