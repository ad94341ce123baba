package net.normelia.dsm.token;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.DigestAlgorithm;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.ToBeSigned;

/**
 * Connection to a signing token. Keys obtained from getPrivateKey are the ones to pass back to
 * sign on the same connection, and close ends their use.
 */
public interface SignatureTokenConnection {
    /**
     * This method closes the connection with the token.
     */
    void close();

    /**
     * This method returns the private key for a given alias, using a given password.
     * @param alias
     * @param password
     * @param callback
     * @return
     * @throws DSMException
     */
    DSMPrivateKeyEntry getPrivateKey(String alias, String password, PrivateKeyCallback callback) throws DSMException;

    /**
     * This method signs the given data with the given digest algorithm. The given key should be retrieved from this token and
     * must not be null.
     * @param dataToSign
     * @param digestAlgorithm
     * @param privateKey
     * @return
     * @throws DSMException
     */
    SignatureValue sign(ToBeSigned dataToSign, DigestAlgorithm digestAlgorithm, DSMPrivateKeyEntry privateKey) throws DSMException;
}
