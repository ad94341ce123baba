/*
 * Base class for native algorithm parameter generators; subclasses supply generate. It holds the
 * requested key size, a pending state flag, and the native random object that checkReady requires.
 * Subclasses are expected to call setRandom before checkReady, and to use the native createObject,
 * generateNative and verifyNative methods.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.alg.SecureRandomWrapper;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;

public abstract class ParamGeneratorImpl extends CCMECryptoObject implements
        AlgParamGenerator {
    protected final String invalidParamsMessage = "Parameters object invalid for algorithm.";

    protected int keySize;

    /**
     * Starts at STATE_UNSET; the STATE_SET value is left for subclasses to assign.
     */
    protected int pendingState = STATE_UNSET;

    protected static final int STATE_UNSET = 0;

    protected static final int STATE_SET = 1;

    protected CCMECryptoObject randomObject;

    /**
     * Keeps the current native random object when the same SecureRandom is passed again, directly
     * or through its wrapper. Otherwise it clears any wrapper this object created and either uses
     * the new source directly or wraps it.
     */
    protected void setRandom(SecureRandom random) {
        SecureRandomWrapper randomWrapper = null;

        if (randomObject != null && randomObject instanceof SecureRandomWrapper) {
            randomWrapper = (SecureRandomWrapper) randomObject;
        }

        if (random != randomObject
                && (randomWrapper == null || random != randomWrapper.getRandom())) {
            randomObject = null;
            if (randomWrapper != null)
                randomWrapper.clearSensitiveData();
            if (random instanceof CCMECryptoObject) {
                randomObject = (CCMECryptoObject) random;
            } else {
                randomObject = new SecureRandomWrapper(cryptoModule, random);
            }

        }

    }

    public ParamGeneratorImpl(CryptoModuleImpl cryptoModule, int keySize) {
        super(cryptoModule);
        this.keySize = keySize;
    }

    /**
     * Only checks the random object, so parameters still unset are not detected here.
     */
    protected void checkReady() {
        if (randomObject == null) {
            throw new IllegalStateException(
                    "Random or parameters cannot be null.");
        }
    }

    @Override
    public abstract AlgorithmParams generate();

    /**
     * Returns false unless a subclass overrides it.
     */
    @Override
    public boolean verify() {
        return false;
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        // Only a wrapper this class created is cleared; a caller's CCMECryptoObject random is left
        // untouched.
        if (randomObject instanceof SecureRandomWrapper) {
            randomObject.clearSensitiveData();
        }
    }

    protected native void createObject(CCMECryptoContext ctx, byte[] config,
            int algId);

    protected native void generateNative(DomainParams params);

    protected native boolean verifyNative(DomainParams params);

}
