/*
 * Value holder passed as a PrivateKeyCallback: it sets the inherited key algorithm and certificate
 * chain and adds a PBKDF algorithm, passphrase, salt, IV and wrapped key bytes. Fields are set
 * only by the constructor, and no setters exist. Getters return the very arrays passed in, so a
 * change made on either side is seen by the other.
 */
package net.normelia.dsm.token;

import java.security.cert.Certificate;

import net.normelia.dsm.EncryptionAlgorithm;
import net.normelia.dsm.PBKDFAlgorithm;

public final class DerivedPrivateKeyCallback extends PrivateKeyCallback {
    private PBKDFAlgorithm pbkdfAlgorithm;
    private char[] passphrase;
    private byte[] salt, iv, wrappedKey;

    public DerivedPrivateKeyCallback(PBKDFAlgorithm pbkdfAlgorithm, char[] passphrase, byte[] salt, byte[] iv,
                                     byte[] wrappedKey, EncryptionAlgorithm privateKeyAlgorithm, Certificate[] certificateChain) {
        this.pbkdfAlgorithm = pbkdfAlgorithm;
        this.passphrase = passphrase;
        this.salt = salt;
        this.iv = iv;
        this.wrappedKey = wrappedKey;
        this.privateKeyAlgorithm = privateKeyAlgorithm;
        this.certificateChain = certificateChain;
    }

    public PBKDFAlgorithm getPbkdfAlgorithm() {
        return pbkdfAlgorithm;
    }

    public char[] getPassphrase() {
        return passphrase;
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }
}
