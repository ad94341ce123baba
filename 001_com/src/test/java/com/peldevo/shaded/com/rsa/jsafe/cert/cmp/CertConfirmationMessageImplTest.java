/*
 * Builds a certificate confirmation from a certificate response message and checks that its
 * recipient key ID is the response's sender key ID. The response message and the single response
 * it lists are dynamic proxies built by answering, each returning fixed values by method name. The
 * certificate inside is a real self-signed EC certificate made with Bouncy Castle and converted to
 * a JDK X509Certificate.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Confirmations built from a certificate response.
 */
class CertConfirmationMessageImplTest {

    @Test
    void confirmationNamesTheServersKeyAsRecipientKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X500Name name = new X500Name("CN=Test");
        // The converter turns the Bouncy Castle holder into a JDK certificate object, which is the
        // type the response answers with.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
            name, BigInteger.ONE, new Date(), new Date(), name, keys.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
        // Only these three methods give values; any other CertResponse method returns null from
        // the proxy.
        CertResponse response = answering(CertResponse.class,
            Map.of("getStatusInfo", new StatusInfo(), "getCertificate", certificate, "getRequestID", BigInteger.ONE));
        byte[] serverKeyID = {1, 2, 3};
        // The sender of the response is the server, so its key ID is what the confirmation going
        // back to the server should name as recipient.
        CertResponseMessage message = answering(CertResponseMessage.class,
            Map.of("getCertResponseList", List.of(response), "getSenderKeyID", serverKeyID));

        // The comparison is by content, so the confirmation may return a copy of the server's key
        // ID as well as the same array.
        assertArrayEquals(serverKeyID, new CertConfirmationMessageImpl(message, new StatusInfo()).getRecipientKeyID());
    }

    /** An object of type whose methods answer by name from answers, and null for other names. */
    private static <T> T answering(Class<T> type, Map<String, Object> answers) {
        // Unlisted method names give null because Map.get returns null for them; a primitive
        // return type would then fail on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> answers.get(method.getName())));
    }
}
