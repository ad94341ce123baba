package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

public class DrbgFactory {
    
    /**
     * Create and return a DRBG of the given type over the given primitive.
     *
     * @return the DRBG, or null for an unknown type
     */
    static AbstractDrbg createDrbg (DrbgType drbgType, final KeyData keyData, int securityStrength, AbstractCryptoService module) {
        // An unrecognized or null type returns null. module must be a Digest for HMAC and Hash
        // DRBGs and a SymmCipher for CTR, otherwise the cast throws ClassCastException.
        AbstractDrbg drbg = null;
        if (drbgType == DrbgType.HMACDRBG) {
            drbg = new HmacDrbg(keyData, securityStrength, (Digest) module);
        } else if (drbgType == DrbgType.HASHDRBG) {
            drbg = new HashDrbg(keyData, securityStrength, (Digest) module);   
        } else if (drbgType == DrbgType.CTRDRBG) {
            drbg = new CtrDrbg(keyData, securityStrength, (SymmCipher) module); 
        }
        return drbg;
    }

    static AbstractDrbg createDrbg (DrbgType drbgType, final KeyData keyData, int securityStrength) {
        AbstractDrbg drbg = null;
        if (drbgType == DrbgType.HMACDRBG) {
            // A new digest is created for each DRBG, chosen by the requested strength.
            drbg = new HmacDrbg(keyData, securityStrength, selectHashForStrength(keyData, securityStrength));   
        } else if (drbgType == DrbgType.HASHDRBG) {
            drbg = new HashDrbg(keyData, securityStrength, selectHashForStrength(keyData, securityStrength));   
        } else if (drbgType == DrbgType.CTRDRBG) {
            // CTR DRBG is built on AES in ECB mode without padding.
            SymmCipher cipher = ModuleLocator.createCipher(new String[] {
                   "AES", "ECB", "NoPad"}, keyData);
            drbg = new CtrDrbg(keyData, securityStrength, cipher); 
        }
        return drbg;
    }
    
    
    
    /**
     * Given some DRBG security strength requirement, choose the
     * digest algorithm from SHA1, SHA224 or SHA256.
     *
     * @param securityStrength
     * @return Digest
     */
    static Digest selectHashForStrength(final KeyData keyData, int securityStrength) {
        // Strength up to 128 gives SHA1, 129 to 192 gives SHA224, and anything higher gives
        // SHA256. Zero and negative values also get SHA1.
        if (securityStrength <= 128) return new Sha1Digest(keyData);
        else if (securityStrength <= 192) return new Sha224Digest(keyData);
        else return new Sha256Digest(keyData);
    }
}
