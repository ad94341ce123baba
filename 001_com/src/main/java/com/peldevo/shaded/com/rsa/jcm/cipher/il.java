/*
 * Holds one Pbkdf2KeyDerivation built on the given MAC and forwards parameter setting, derivation
 * and wiping to it. The salt and iteration count given through setAlgorithmParams are the ones
 * a(...) derives with.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * PBKDF2 (PKCS #5 v2) over the given MAC, with the salt and iteration count from the parameters.
 */
public class il implements JCMCloneable, SensitiveData, Serializable {

    private static final long serialVersionUID = 1L;

    private Pbkdf2KeyDerivation a;

    public il(MAC mac) {
        a = new Pbkdf2KeyDerivation(mac);
    }

    /**
     * Takes "salt" and "iterCount".
     */
    public void setAlgorithmParams(AlgorithmParams params) {
        a.setAlgorithmParams(params);
    }

    /**
     * Derives keyBits bits from the password, which is wiped; the digest is not used.
     */
    public byte[][] a(BlockDigest digest, char[] password, int keyBits, int ivBits) {
        return a.deriveKeys(digest, password, keyBits, ivBits);
    }

    @Override
    public void clearSensitiveData() {
        a.clearSensitiveData();
    }

    @Override
    public Object clone() {
        try {
            il copy = (il) super.clone();
            // super.clone copies only the reference, so the derivation object is cloned as well.
            // Without this the copy and the original would share salt, count and MAC state, and
            // wiping one would wipe the other.
            copy.a = (Pbkdf2KeyDerivation) a.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
