/*
 * Uses Rhino to test CertificateSpecifier, the JavaScript view of a seed value certificate state.
 * Its getters return Scriptable arrays, and writes into those arrays, or a call to setSubjectDN,
 * update the state's fields. The first test shows that writing a value that is not a certificate
 * into the issuer or subject array keeps the stored DER bytes. The second traces index writes and
 * whole-array writes on the subject DN list. Each test enters a Context and exits it in finally.
 */
package com.adobe.pdfjt.services.javascript;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

class CertificateSpecifierTest
{
    @Test
    void nonCertificateWrittenToIssuerOrSubjectKeepsStoredCertificates() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Issuer");
        long now = System.currentTimeMillis();
        // A self-signed certificate (the same name as issuer and subject); its DER encoding is the
        // form the state stores.
        byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86400000L),
            new Date(now + 86400000L), name, keys.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();

        // Context.enter binds a Rhino context to the current thread, and every enter is paired
        // with the Context.exit in finally.
        Context ctx = Context.enter();
        try
        {
            ScriptableObject scope = ctx.initStandardObjects();
            // Registers Certificate as a host class in the scope that is later set as the
            // specifier's parent scope.
            ScriptableObject.defineClass(scope, Certificate.class);
            // CertificateState is an inner class, so creating one needs an enclosing
            // SeedValueState instance.
            JSStateListener.SeedValueState.CertificateState state =
                new JSStateListener.SeedValueState().new CertificateState();
            state.issuers = new byte[][] {der};
            state.subjects = new byte[][] {der};
            CertificateSpecifier specifier = new CertificateSpecifier();
            specifier.setParentScope(scope);
            specifier.setCertificateSpecifier(state);

            Scriptable issuers = (Scriptable) specifier.getIssuer();
            // Writes a plain string at index 0; the assertions below expect both state arrays to
            // still hold the one original DER entry.
            issuers.put(0, issuers, "not a certificate");
            Scriptable subjects = (Scriptable) specifier.getSubject();
            subjects.put(0, subjects, "not a certificate");

            assertEquals(1, state.issuers.length);
            assertArrayEquals(der, state.issuers[0]);
            assertEquals(1, state.subjects.length);
            assertArrayEquals(der, state.subjects[0]);
        }
        finally
        {
            Context.exit();
        }
    }

    @Test
    void subjectDNWritesReplaceStoredEntries() throws Exception
    {
        Map<String, String> a = Collections.singletonMap("cn", "A");
        Map<String, String> b = Collections.singletonMap("cn", "B");
        Map<String, String> c = Collections.singletonMap("cn", "C");
        Map<String, String> d = Collections.singletonMap("cn", "D");
        Context ctx = Context.enter();
        try
        {
            ScriptableObject scope = ctx.initStandardObjects();
            ScriptableObject.defineClass(scope, RDN.class);
            JSStateListener.SeedValueState.CertificateState state =
                new JSStateListener.SeedValueState().new CertificateState();
            // Starts as the resizable list [a, b].
            state.subjectDNs = new ArrayList<Map<String, String>>(Arrays.asList(a, b));
            CertificateSpecifier specifier = new CertificateSpecifier();
            specifier.setParentScope(scope);
            specifier.setCertificateSpecifier(state);

            Scriptable dns = (Scriptable) specifier.getSubjectDN();
            // Index 0 replaces a with c, giving [c, b]; index 2, one past the end, then appends d,
            // giving [c, b, d].
            dns.put(0, dns, rdn(c));
            dns.put(2, dns, rdn(d));
            assertEquals(Arrays.asList(c, b, d), state.subjectDNs);

            // A whole-array write replaces the list rather than merging into it: [c, b, d] becomes
            // [a].
            specifier.setSubjectDN(ctx.newArray(scope, new Object[] {rdn(a)}));
            assertEquals(Arrays.asList(a), state.subjectDNs);

            // With the stored list null, the same write still yields a one-entry list.
            state.subjectDNs = null;
            specifier.setSubjectDN(ctx.newArray(scope, new Object[] {rdn(b)}));
            assertEquals(Arrays.asList(b), state.subjectDNs);
        }
        finally
        {
            Context.exit();
        }
    }

    /**
     * Wraps a map in an RDN, the object type the subject DN array takes.
     */
    private static RDN rdn(Map<String, String> map)
    {
        RDN rdn = new RDN();
        rdn.setRdnMap(map);
        return rdn;
    }
}
