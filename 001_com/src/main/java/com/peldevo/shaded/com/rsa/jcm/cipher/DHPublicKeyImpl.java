package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Implements the Public Key.
 */
public class DHPublicKeyImpl extends AbstractCryptoService
    implements DHPublicKey {

    private BigNum publicValue; // Public Value Y
    private PQGParams params;

    /**
     * Creates a Public Key with the given value and parameters.
     * @param cCtx crypto context
     * @param pubValue the public key
     * @param pqgParams the PQGParams object associated with this key.
     */
    public DHPublicKeyImpl(final CryptoContext2 cCtx, final BigNum pubValue, final PQGParams pqgParams) {
        super(cCtx);
        // Both the value and the parameters are stored as given, without copying.
        this.publicValue = pubValue;
        this.params = pqgParams;
    }

    /**
     * Creates a Public Key with the given value and parameters.
     * @param cCtx crypto context.
     * @param pubValue the public key value.
     * @param pqgParams the params object.
     */
    public DHPublicKeyImpl(final CryptoContext2 cCtx, final byte[] pubValue, final PQGParams pqgParams) {
        // The raw bytes are wrapped in a BigNum2. clearSensitiveData() and clone() cast
        // publicValue to that type.
        this(cCtx, new BigNum2(pubValue), pqgParams);
    }

    /**
     * Gets the public value Y.
     * @return the public value.
     */
    @Override
    public BigNum getY() {
        return publicValue;
    }

    /**
     * Gets the parameters of the key.
     * @return the parameters of the key.
     */
    @Override
    public PQGParams getParams() {
        return this.params;
    }

    /**
     * Clears sensitive data.
     */
    @Override
    public void clearSensitiveData() {
        // The cast requires publicValue to be a BigNum2. After this call getParams() returns null.
        SensitiveDataClearer.clear((BigNum2) publicValue);
        params = null;
    }

    /**
     * Gets the algorithm string.
     * @return The string "DH".
     */
    @Override
    public String getAlg() {
        return "DH";
    }

    /**
     * Checks to see if this key is valid.
     * @param rand PRNG.
     * @return true if this key is valid.
     */
    @Override
    public boolean isValid(final SecureRandom rand) {
        return KeyValidator.isValidKey(this, rand);
    }

     /**
     * Clones the receiver.
     * @return a clone of the receiver.
     */
    @Override
    public Object clone() {
        final DHPublicKeyImpl copy = (DHPublicKeyImpl) super.clone();
        // Only the public value is deep-copied. The PQGParams reference is shared by the clone and
        // the original.
        copy.publicValue = (BigNum2) ArrayCopier.cloneValue((BigNum2) publicValue);
        return copy;
    }

}
