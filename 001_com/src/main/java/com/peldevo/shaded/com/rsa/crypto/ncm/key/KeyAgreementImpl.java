/*
 * Performs Diffie-Hellman or elliptic-curve key agreement through a native crypto object chosen at
 * construction by a "KE_"-prefixed algorithm name. Callers construct, init with the local private
 * key, then call doPhase with the peer's public key. doPhase asks the native object for the shared
 * secret and keeps a copy of exactly the returned length, which getSecret then returns; getSecret
 * throws IllegalStateException before any phase. Only DH supports an intermediate phase, which
 * wraps the secret as a new public key with the peer's parameters via the module's KeyBuilder.
 * Native failures become InvalidKeyException, except error 10013 in doPhase, which becomes
 * IllegalStateException.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPoint;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.cryptoj.core.SensitiveArrayWiper;

/**
 * An implementation which uses the native module to execute Key Agreement.
 */
public class KeyAgreementImpl extends CCMECryptoObject implements KeyAgreement {

    private static final String notPerformedMessage = "Key agreement has not been performed.";
    
    private static final String invalidKeyMessage = "Invalid key for key agreement";
    
    private static final String multiPartyMessage = "ECDH Mutli-Party key agreement is not supported.";
    
    /**
     * Latest shared secret; null until a doPhase succeeds, and replaced by each later phase.
     */
    private byte[] secret;

    private final String algorithm;

    public KeyAgreementImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, String algType) {
        super(module);
        this.algorithm = algType;
        // The native algorithm id is looked up under the prefixed name, e.g. algType "DH" becomes
        // "KE_DH"; getAlg returns algType without the prefix.
        createObject(module.getCryptoContext(), module.getConfigBytes(), CCMEAlgorithmIdentifier.getAlgId("KE_" + algType));
    }

    @Override
    public void init(Key keyData) throws InvalidKeyException {

        // Only the key's type is checked here. Any native failure becomes InvalidKeyException with
        // a fixed message, and the native error code is dropped.
        if (!(keyData instanceof PrivateKey)) {
            throw new InvalidKeyException("Expected a PrivateKey");
        }

        try {
            this.doNativeInit(keyData);
        } catch (CCMEException ex) {
            throw new InvalidKeyException(invalidKeyMessage);
        }

    }

    @Override
    public Key doPhase(Key key, boolean lastPhase) throws InvalidKeyException {
        // Fixed 512-byte scratch buffer for the native output; this local shadows the field, and
        // only its first length bytes are kept.
        byte[] secret = new byte[512];

        if (!(key instanceof PublicKey)) {
            throw new InvalidKeyException("Expected a PublicKey");
        }

        // EC keys send the encoded public point and DH keys send Y as octets; any other public key
        // sends null.
        byte[] publicKeyBytes = encodePublicValue(key);
        int length = 0;

        try {
            // The final true tells the native side the key is public; the return value is the
            // number of secret bytes written.
            length = this.doNativePhase(key, publicKeyBytes, secret, true);
        } catch (CCMEException ex) {
            // 10013: the native object has not been initialized
            if (ex.getErrorCode() == 10013) {
                throw new IllegalStateException("Object has not been initialized");
            }
            throw new InvalidKeyException(invalidKeyMessage);
        }

        // Copies exactly length bytes, so a 32-byte result leaves a 32-byte secret.
        this.secret = new byte[length];
        System.arraycopy(secret, 0, this.secret, 0, length);

        // For an intermediate phase, a DH peer yields a new DH public key built from the secret
        // and the peer's parameters. Any other key throws IllegalStateException after the secret
        // has already been stored.
        if (!lastPhase) {
            if (key instanceof DHPublicKey) {
                return makePublicKey(this.secret, paramsOf(key));
            }
            throw new IllegalStateException(multiPartyMessage);
        }

        // The last phase returns no key; the result is read through getSecret.
        return null;
    }

    private PublicKey makePublicKey(byte[] rawKey, DomainParams params) {
        KeyBuilder nativeKeyBuilder = this.cryptoModule.getKeyBuilder();
        // For EC parameters the raw bytes are decoded as an encoded point and split into
        // coordinates. PQG parameters use the raw bytes as the DH public value, and anything else
        // is InvalidKeyException.
        if (params instanceof ECParams) {
            ECPoint point = new ECPointImpl(rawKey);
            return nativeKeyBuilder.newECPublicKey(point.getX(), point.getY(), (ECParams) params);
        } else if (params instanceof PQGParams) {
            return nativeKeyBuilder.newDHPublicKey(rawKey, (PQGParams) params);
        } else {
            throw new InvalidKeyException(invalidKeyMessage);
        }
    }
    
    private DomainParams paramsOf(Key key) {
        // Returns the domain parameters of an EC or DH key, public or private; any other key
        // raises InvalidKeyException.
        if(key instanceof PrivateKey) {
            if(key instanceof ECPrivateKey) {
                return ((ECPrivateKey) key).getParams();
            } else if (key instanceof DHPrivateKey){
                return ((DHPrivateKey) key).getParams();
            }
        }
        else if(key instanceof PublicKey) {
            if(key instanceof ECPublicKey) {
                return ((ECPublicKey) key).getParams();
            } else if (key instanceof DHPublicKey){
                return ((DHPublicKey) key).getParams();
            }
        }
        throw new InvalidKeyException(invalidKeyMessage);
    }

    private byte[] encodePublicValue(Key key) {
        if (key instanceof ECPublicKey) {
            return ((ECPublicKey) key).getPublicPoint().getEncoded();
        } else if (key instanceof DHPublicKey) {
            return ((DHPublicKey) key).getY().toOctetString();
        } 
        return null;
    }

    @Override
    public int getSecret(byte[] buf, int offset) {
        if (this.secret == null) {
            throw new IllegalStateException(notPerformedMessage);
        }

        // Copies the whole secret starting at offset, so buf needs secret.length free bytes from
        // there or arraycopy throws. Returns the number of bytes copied.
        System.arraycopy(this.secret, 0, buf, offset, this.secret.length);
        return this.secret.length;
    }

    @Override
    public byte[] getSecret() {
        if (this.secret == null) {
            throw new IllegalStateException(notPerformedMessage);
        }
        // Returns the stored array itself rather than a copy, so clearing sensitive data also
        // changes an array a caller already holds.
        return this.secret;
    }

    @Override
    public String getAlg(){
        return this.algorithm;
    }

    @Override
    public void clearSensitiveData(){
        // The field is not reset to null, so getSecret still returns an array afterwards instead
        // of throwing.
        SensitiveArrayWiper.INSTANCE.wipe(secret);
    }

    /* natives */

    private native void createObject(CCMECryptoContext context, byte[] config, int algId);

    private native int doNativePhase(Key key, byte[] inputBytes, byte[] outputBytes, boolean isPublicKey);

    private native void doNativeInit(Key key);

}
