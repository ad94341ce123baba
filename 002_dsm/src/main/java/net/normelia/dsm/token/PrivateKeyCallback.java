/*
 * Base type for the callback that SignatureTokenConnection.getPrivateKey accepts, holding the key
 * algorithm and certificate chain that subclasses set in their constructors.
 */
package net.normelia.dsm.token;

import java.security.cert.Certificate;

import net.normelia.dsm.EncryptionAlgorithm;

public abstract class PrivateKeyCallback {

    protected EncryptionAlgorithm privateKeyAlgorithm;
    protected Certificate[] certificateChain;

    public EncryptionAlgorithm getPrivateKeyAlgorithm() {
        return privateKeyAlgorithm;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }
}
