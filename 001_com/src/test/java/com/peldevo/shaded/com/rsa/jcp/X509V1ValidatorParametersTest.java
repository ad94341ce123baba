/*
 * Builds validator parameters around one trust anchor and clones them. It then adds a cert store
 * to the clone only and checks that the original still has none while the clone has one. The clone
 * must therefore hold its own store list rather than share the original's.
 */
package com.peldevo.shaded.com.rsa.jcp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.TrustAnchor;
import java.util.Collections;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

class X509V1ValidatorParametersTest {

    @Test
    void storeAddedToACloneStaysOutOfTheOriginal() throws Exception {
        // Any public key will do; the anchor needs only a name and a key, and null gives it no
        // name constraints.
        PublicKey key = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
        TrustAnchor anchor = new TrustAnchor(new X500Principal("CN=Root"), key, null);
        X509V1ValidatorParameters original = new X509V1ValidatorParameters(Collections.singleton(anchor));
        X509V1ValidatorParameters copy = (X509V1ValidatorParameters) original.clone();
        // An empty Collection store is enough, since only the number of stores is compared.
        copy.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters()));

        assertEquals(0, original.getCertStores().size());
        assertEquals(1, copy.getCertStores().size());
    }
}
