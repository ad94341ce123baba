/*
 * Contract for a signing key held by a token: its certificate, its certificate chain and the key's
 * encryption algorithm.
 */
package net.normelia.dsm.token;

import java.security.cert.Certificate;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.EncryptionAlgorithm;

public interface DSMPrivateKeyEntry {

	Certificate getCertificate() throws DSMException;
    Certificate[] getCertificateChain() throws DSMException;
    public EncryptionAlgorithm getEncryptionAlgorithm() throws DSMException;
}
