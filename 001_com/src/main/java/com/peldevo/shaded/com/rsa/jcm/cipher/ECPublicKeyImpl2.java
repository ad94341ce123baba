/*
 * Holds an elliptic-curve public point together with its domain parameters. The point is either
 * passed in ready-made or built from x and y coordinate bytes on the curve taken from the
 * parameters. Validation, clearing and cloning all act on the point, while the parameters object
 * is shared as is.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPoint;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public class ECPublicKeyImpl2 extends AbstractCryptoService implements ECPublicKey {

    private ECPoint publicPoint;
    private final ECParams params;

    public ECPublicKeyImpl2(KeyData keyData, GroupElement q, ECParams p) {
        super(keyData);
        publicPoint = q;
        params = p;
    }

    public ECPublicKeyImpl2(KeyData keyData, byte[] qx, byte[] qy, ECParams p) {
        super(keyData);
        params = p;
        // The parameters must be an ECParamsImpl, or this cast throws ClassCastException; they
        // must be assigned before this line uses them.
        publicPoint = new GroupElement(((ECParamsImpl) params).getCurve(), new BigNumber(qx), new BigNumber(qy));
    }

    @Override
    public ECPoint getPublicPoint() {
        return publicPoint;
    }

    @Override
    public ECParams getParams() {
        return params;
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clear(publicPoint);
    }

    @Override
    public String getAlg() {
        return "EC";
    }

    @Override
    public boolean isValid(SecureRandom rand) {
        // Validation is left entirely to KeyValidator, which gets this key and the random source.
        return KeyValidator.isValidKey(this, rand);
    }

    @Override
    public Object clone() {
        ECPublicKeyImpl2 ret = (ECPublicKeyImpl2) super.clone();
        // The point is copied so that clearing one key does not wipe the other's point; the params
        // reference stays shared.
        ret.publicPoint = (GroupElement) Cloner.copy((GroupElement) publicPoint);
        return ret;
    }

}
