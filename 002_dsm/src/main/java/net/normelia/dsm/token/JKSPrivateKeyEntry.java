/*
 * Adapts a KeyStore.PrivateKeyEntry to DSMPrivateKeyEntry, reading its key, certificate and chain
 * at construction and keeping the alias it was loaded under.
 */
package net.normelia.dsm.token;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.EncryptionAlgorithm;

public class JKSPrivateKeyEntry implements DSMPrivateKeyEntry {

    private final String alias;
    private final Certificate certificate;
    private final Certificate[] certificateChain;
    private final PrivateKey privateKey;

    public JKSPrivateKeyEntry(String alias, KeyStore.PrivateKeyEntry privateKeyEntry) {
        this.alias = alias;
        this.privateKey = privateKeyEntry.getPrivateKey();
        this.certificate = privateKeyEntry.getCertificate();
        this.certificateChain = privateKeyEntry.getCertificateChain();
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public Certificate getCertificate() {
        return certificate;
    }

    @Override
    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public EncryptionAlgorithm getEncryptionAlgorithm() throws DSMException
    {
        // RSA and EC key interfaces are tested first; any other key falls back to
        // EncryptionAlgorithm.forName with the JCA algorithm name, so an unknown name gets
        // whatever that method does for it.
        if (privateKey instanceof RSAPrivateKey){
            return EncryptionAlgorithm.RSA;
        }
        if (privateKey instanceof ECPrivateKey){
            return EncryptionAlgorithm.ECDSA;
        }

        return EncryptionAlgorithm.forName(privateKey.getAlgorithm());
    }
}
