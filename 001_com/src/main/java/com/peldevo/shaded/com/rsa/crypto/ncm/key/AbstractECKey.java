/*
 * Holds the EC domain parameters next to the native key state kept by the superclass, and always
 * reports the algorithm name "EC".
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;

/**
 * Common base for native EC keys.
 */
public abstract class AbstractECKey extends CCMEAsymmetricKey {

    protected ECParams params;

    public AbstractECKey(CryptoModuleImpl cryptoContext, ECParams params) {
        super(cryptoContext);
        this.params = params;
    }

    public String getAlg() {
        return "EC";
    }

    public ECParams getParams() {
        return params;
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        // After clearing, getParams returns null, so callers cannot rely on the parameters once
        // sensitive data is cleared.
        params = null;
    }
}
