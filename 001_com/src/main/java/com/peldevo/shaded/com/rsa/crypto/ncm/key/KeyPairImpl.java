/*
 * Holds a matched private and public key for one algorithm, together with a native key-pair
 * object. The public constructor creates both keys for EC, RSA, DH or DSA and registers a native
 * object with a type code for that algorithm. KeyPairGeneratorImpl creates one of these and then
 * fills both keys through its native generation. The getters return the stored key objects
 * themselves.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;

public class KeyPairImpl extends CCMEAsymmetricKey implements KeyPair {

    private final String algorithm;

    protected PrivateKey privateKey;

    protected PublicKey publicKey;

    /**
     * Used only by clone; it creates no keys and no native key-pair object.
     */
    private KeyPairImpl(CryptoModuleImpl cryptoModule, String algorithm) {
        super(cryptoModule);
        this.algorithm = algorithm;
    }

    /**
     * EC casts the params to ECParams, while DH and DSA cast them to PQGParams; RSA ignores them.
     * The keypairType codes 1 to 4 tell the native createObject which algorithm the pair is for,
     * and any other algorithm name throws before that call.
     */
    protected KeyPairImpl(CryptoModuleImpl cryptoModule, String algorithm,
            AlgorithmParams params) {

        super(cryptoModule);
        this.algorithm = algorithm;

        int keypairType;
        if (this.algorithm.equals("EC")) {
            this.privateKey = new ECPrivateKeyImpl(cryptoModule,(ECParams) params);
            this.publicKey = new ECPublicKeyImpl(cryptoModule,(ECParams) params);
            keypairType = 2;
        } else if (this.algorithm.equals("RSA")) {
            this.privateKey = new RSAPrivateKeyImpl(cryptoModule, false);
            this.publicKey = new RSAPublicKeyImpl(cryptoModule);
            keypairType = 4;
        } else if (this.algorithm.equals("DH")) {
            this.privateKey = new DHPrivateKeyImpl(cryptoModule,(PQGParams) params);
            this.publicKey = new DHPublicKeyImpl(cryptoModule,(PQGParams) params);
            keypairType = 1;
        } else if (this.algorithm.equals("DSA")) {
            this.privateKey = new DSAPrivateKeyImpl(cryptoModule, (PQGParams) params);
            this.publicKey = new DSAPublicKeyImpl(cryptoModule, (PQGParams) params);
            keypairType = 3;
        } else {
            throw new CryptoException("No Keypair type for "+algorithm);
        }

        createObject(cryptoModule.getPKeyContext(),cryptoModule.getConfigBytes(), keypairType);
    }



    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public PrivateKey getPrivate() {
        return privateKey;
    }

    @Override
    public PublicKey getPublic() {
        return publicKey;
    }

// assuming that both the keys are initialized together.
    @Override
    public void clearSensitiveData() {

        // The private key's native handle decides for both keys. If it is null, neither key is
        // cleared.
        if (privateKey != null && !((CCMEAsymmetricKey) privateKey).isHandleNull()) {
            privateKey.clearSensitiveData();
            publicKey.clearSensitiveData();
        }
}



    /**
     * Clones each key separately into an instance made with the private constructor, so the copy
     * has no native key-pair object of its own.
     */
    @Override
    public Object clone() {
        KeyPairImpl imp = new KeyPairImpl(this.cryptoModule, this.algorithm);
        imp.privateKey = (PrivateKey) this.privateKey.clone();
        imp.publicKey = (PublicKey) this.publicKey.clone();
        return imp;
    }

    private native void createObject(CCMEPKeyContext ccmePKeyContext,
            byte[] configBytes, int keypairType);

    @Override
    public void release() {
        throw new UnsupportedOperationException();
    }

}
