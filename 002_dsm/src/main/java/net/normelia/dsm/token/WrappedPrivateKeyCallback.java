/*
 * Value holder passed as a PrivateKeyCallback that names the alias of the unwrapping key and the
 * wrapping algorithm, and carries IV and wrapped key bytes besides the inherited key algorithm and
 * certificate chain. Values are set only in the constructor; getters return the arrays passed in.
 */
package net.normelia.dsm.token;

import java.security.cert.Certificate;

import net.normelia.dsm.EncryptionAlgorithm;

public class WrappedPrivateKeyCallback extends PrivateKeyCallback {

    private String unwrapKeyAlias;
    private EncryptionAlgorithm wrappingAlgorithm;
    private byte[] iv;
    private byte[] wrappedKey;

    public WrappedPrivateKeyCallback(String unwrapKeyAlias, EncryptionAlgorithm wrappingAlgorithm, byte[] iv,
                                     byte[] wrappedKey, EncryptionAlgorithm privateKeyAlgorithm, Certificate[] certificateChain) {
        this.privateKeyAlgorithm = privateKeyAlgorithm;
        this.certificateChain = certificateChain;
        this.unwrapKeyAlias = unwrapKeyAlias;
        this.wrappingAlgorithm = wrappingAlgorithm;
        this.iv = iv;
        this.wrappedKey = wrappedKey;
    }

    public String getUnwrapKeyAlias() {
        return unwrapKeyAlias;
    }

    public EncryptionAlgorithm getWrappingAlgorithm() {
        return wrappingAlgorithm;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }
}
