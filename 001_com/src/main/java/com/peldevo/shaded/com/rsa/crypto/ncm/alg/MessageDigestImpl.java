/*
 * Computes message digests through a native object identified by the upper-cased algorithm name.
 * update and digest first recreate the native object when it has been released by
 * clearSensitiveData, so an instance stays usable after clearing, while reset is skipped in that
 * state because a recreated object starts fresh anyway. A creation event is reported when a crypto
 * event listener is registered.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.log.NativeCryptoObjectEvent;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;

public class MessageDigestImpl extends CCMECryptoObject implements MessageDigest {
    private final String algName;
    private final int algId;

    public MessageDigestImpl(CryptoModuleImpl cryptoModuleImpl, String algName) {
        super(cryptoModuleImpl);
        // Upper-casing makes "sha256" and "SHA256" resolve to the same identifier, and getAlg
        // reports the upper-case form.
        this.algName = algName.toUpperCase();
        this.algId = CCMEAlgorithmIdentifier.getAlgId(this.algName);
        createObject(cryptoModuleImpl.getCryptoContext(), cryptoModuleImpl.getConfigBytes(), this.algId);
        // The event is built only when a listener is registered; it reports the name as passed in,
        // not the upper-cased one.
        if (CryptoEventListenerHolder.hasListener()) {
            CryptoEventListenerHolder.getListener().objectCreated(new NativeCryptoObjectEvent("Native", "Message digest",
                algName, getImplementationName()));
        }
    }

    @Override
    public void update(byte[] input, int inputOffset, int inputLen) {
        // Recreate the native object if it was released by clearSensitiveData.
        if (isSensitiveDataCleared()) {
            createObject(this.cryptoModule.getCryptoContext(), this.cryptoModule.getConfigBytes(), this.algId);
        }
        updateNative(input, inputOffset, inputLen);
    }

    @Override
    public int digest(byte[] output, int outputOffset) {
        if (isSensitiveDataCleared()) {
            // The digest of a cleared object is that of an empty input, because the recreated
            // object has seen no data.
            createObject(this.cryptoModule.getCryptoContext(), this.cryptoModule.getConfigBytes(), this.algId);
        }
        return digestNative(output, outputOffset);
    }

    @Override
    public void reset() {
        // Resetting a released native object is skipped; the next update or digest creates a new
        // one.
        if (!isSensitiveDataCleared()) {
            resetNative();
        }
    }

    @Override
    public String getAlg() {
        return this.algName;
    }

    private native void createObject(CCMECryptoContext paramCCMECryptoContext, byte[] paramArrayOfByte, int paramInt)
        throws CCMEException;
    private native void updateNative(byte[] paramArrayOfByte, int paramInt1, int paramInt2) throws CCMEException;
    private native int digestNative(byte[] paramArrayOfByte, int paramInt) throws CCMEException;
    @Override
    public native int getDigestSize() throws CCMEException;
    private native void resetNative() throws CCMEException;
}
