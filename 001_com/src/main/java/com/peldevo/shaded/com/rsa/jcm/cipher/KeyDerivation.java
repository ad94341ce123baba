package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * Base class for algorithms that derive keys from a password.
 */
public abstract class KeyDerivation implements JCMCloneable, SensitiveData, Serializable {
    boolean enabled = true;
    byte[] salt;
    int iterationCount;

    /**
     * Sets the salt and iteration count from the given parameters.
     *
     * @param params algorithm parameters
     * @throws InvalidAlgorithmParameterException if the parameters are not
     *                                            an AlgInputParams object.
     */
    public void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }
        AlgInputParams inputParams = (AlgInputParams) params;

        // The old salt is wiped before its reference is dropped.
        Wipe.clearBytes(salt);
        salt = AlgParamUtil.getBytesCopy(inputParams, "salt", null);

        // The salt has already been replaced at this point. If reading iterCount throws, the new
        // salt stays with the old iteration count.
        iterationCount = AlgParamUtil.requireInt(inputParams, "iterCount");
    }

    /**
     * Returns the salt and iteration count as algorithm parameters.
     *
     * @param keyData key data the parameters are created for.
     * @return the parameters.
     */
    public AlgorithmParams getParams(KeyData keyData) {
        AlgInputParams params = new AlgInputParamsImpl(keyData);
        params.set("salt", salt);
        params.set("iterCount", iterationCount);
        return params;
    }

    /**
     * Sets the enabled flag of this object.
     *
     * @param mode the new value of the flag.
     */
    public void setEnabled(boolean mode) {
        enabled = mode;
    }

    /**
     * Derives key material from a password.
     *
     * @param digest   digest used by the derivation.
     * @param password the password.
     * @return the derived keys.
     */
    public abstract byte[][] deriveKeys(BlockDigest digest, char[] password, int keylen, int requested);

    /**
     * Clears the salt and the iteration count.
     */
    @Override
    public void clearSensitiveData() {
        Wipe.clearBytes(salt);
        salt = null;
        iterationCount = 0;
    }

    protected void copyTo(Object object) {
        // object must be a KeyDerivation, otherwise this throws ClassCastException.
        KeyDerivation der = (KeyDerivation) object;

        der.enabled = enabled;
        der.iterationCount = iterationCount;
        der.salt = Cloner.copyBytes(salt);
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so copyTo then gives the clone its own salt
            // array.
            Object copy = super.clone();
            copyTo(copy);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new CryptoException(
                    "Object.clone() unexpectedly threw CloneNotSupportedException."
            );
        }
    }

    public abstract String getAlg();
}
