/*
 * Stores the modulus and public exponent as ie values and returns them directly from getN and
 * getE. Validation does not inspect these values here. Instead it rebuilds the key as an
 * RSAPublicKeyImpl from their byte forms and hands that to KeyValidator.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext;
import com.peldevo.shaded.com.rsa.jcm.cipher.KeyValidator;
import com.peldevo.shaded.com.rsa.jcm.cipher.RSAPublicKeyImpl;

/**
 * An RSA public key; the modulus and exponent are held as {@link ie} values, which the raw RSA
 * engine reads.
 */
public class ee extends ck implements RSAPublicKey {

    private ie a;
    private ie b;

    public ee(kb module, byte[] modulus, byte[] publicExponent) {
        super(module);
        a = new ie(modulus);
        b = new ie(publicExponent);
    }

    @Override
    public BigNum getN() {
        return a;
    }

    @Override
    public BigNum getE() {
        return b;
    }

    @Override
    public String getAlg() {
        return "RSA";
    }

    /**
     * Checked as the module's other RSA public keys are.
     */
    @Override
    public boolean isValid(SecureRandom random) {
        // toOctetString gives the shortest big-endian bytes, so the rebuilt key carries the same n
        // and e with no padding.
        return KeyValidator.isValidKey(
            new RSAPublicKeyImpl((CryptoContext) c, a.toOctetString(), b.toOctetString()), random);
    }

    @Override
    public void clearSensitiveData() {
        TemporaryWiper.clear(a);
        TemporaryWiper.clear(b);
    }

    @Override
    public Object clone() {
        ee copy = (ee) super.clone();
        // The copy gets its own component references from CloneSupport.cloneOrNull, in place of
        // the ones super.clone() left shared.
        copy.a = (ie) CloneSupport.cloneOrNull(a);
        copy.b = (ie) CloneSupport.cloneOrNull(b);
        return copy;
    }
}
