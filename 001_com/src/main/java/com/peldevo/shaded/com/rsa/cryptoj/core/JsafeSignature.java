/*
 * Wraps a signature engine from the shaded crypto library behind the java.security.Signature SPI.
 * The constructor picks a CryptoModule and asks it for the inner signature: a module passed in is
 * used directly, and otherwise one is chosen from the preferred device types. Each init method
 * converts the JCA key to a library key, lets subclasses adjust it and then initializes the inner
 * signature. After that, update, sign and verify forward to the inner signature and turn its
 * SignatureException into the JCA one. engineSetParameter can swap module and signature for a
 * PKCS#11 session or close the current module, so the inner signature may be absent until such a
 * spec arrives, and init fails while it is.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11CloseSessionParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11SessionParameterSpec;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

/**
 * Instances carry mutable state in module, signature, key and random, which init and setParameter
 * calls replace; clone copies that state but gives the copy its own inner signature.
 */
public abstract class JsafeSignature extends Signature implements Serializable, Cloneable {

    private static final String NULL_KEY_MESSAGE = "Key is null.";

    private static final String DEPRECATED_MESSAGE = "JSAFE provider does not support deprecated methods.";

    /**
     * Passed to ModuleUtils when a session spec builds a module, to RandomFactory on sign init,
     * and to provider construction in PSS subclasses.
     */
    final FipsContext provider;

    final String algorithm;

    /**
     * Stays null when the constructor gets neither a module nor a device list; a
     * PKCS11SessionParameterSpec replaces it, and key conversion and operation dispatch receive
     * it.
     */
    CryptoModule module;

    /**
     * Created from module by the constructor or by a session spec; both init methods throw
     * IllegalStateException while it is null.
     */
    com.peldevo.shaded.com.rsa.crypto.Signature signature;

    /**
     * Holds the converted key only when KeyFactoryBase produced one; it is null when the caller's
     * key was already a wrapper, and it is wiped before every init and by clear.
     */
    com.peldevo.shaded.com.rsa.crypto.Key key;

    /**
     * Rebuilt on each sign init from the caller's random, which may be null, and handed to the
     * inner signature.
     */
    SecureRandom random;

    public JsafeSignature(final String algorithm, final String name, final FipsContext provider,
            final List<Device> preferredDeviceTypes, final CryptoModule cryptoModule) {
        super(name);
        this.algorithm = algorithm;
        this.provider = provider;

        // An explicit module takes priority; the device list is consulted only when no module is
        // given.
        if (null != cryptoModule) {
            module = cryptoModule;
            this.signature = module.newSignature(algorithm);

        } else if (null != preferredDeviceTypes) {
            // The one-element array lets createNativeSignature hand back the module it chose along
            // with the signature it returns.
            final CryptoModule[] moduleRef = new CryptoModule[1];
            this.signature = KeyFactoryUtils.createNativeSignature(algorithm, provider, preferredDeviceTypes, moduleRef);
            // With both arguments null neither branch runs, leaving module and signature null
            // until engineSetParameter receives a PKCS11SessionParameterSpec.
            module = moduleRef[0];
        }
    }

    /**
     * The spec type picks the action, and any spec not matched below, null included, goes to
     * applySpec, which ignores it unless a subclass overrides it.
     */
    @Override
    protected void engineSetParameter(final AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        // A CipherParamsSpec configures nothing; it runs clear, wiping the inner signature and any
        // converted key.
        if (params instanceof CipherParamsSpec) {
            clear();
        } else if (params instanceof PKCS11SessionParameterSpec) {
            module = ModuleUtils.createModule(provider, (PKCS11SessionParameterSpec) params);
            // The new signature comes from the new module and starts uninitialized, so a key set
            // up before this call is not carried over and init must run again.
            this.signature = module.newSignature(algorithm);
        } else if (params instanceof PKCS11CloseSessionParameterSpec) {
            // The module may be an AuditedCryptoModule wrapping the real one, so it is unwrapped
            // once before the CryptoModuleImpl check; other module types are not closed.
            CryptoModule temp = module;

            if (temp instanceof AuditedCryptoModule) {
                temp = ((AuditedCryptoModule) temp).getDelegate();
            }
            if (temp instanceof CryptoModuleImpl) {
                ((CryptoModuleImpl) temp).close();
            }
        } else {
            applySpec(params);
        }
    }

    /**
     * To be overridden by instances that support AlgorithmParameters.
     * 
     * @param params alg-specific params or null
     * @throws InvalidAlgorithmParameterException if spec is not supported by instance
     */
    protected void applySpec(final AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
    }

    /**
     * @see java.security.SignatureSpi#engineInitSign(PrivateKey, java.security.SecureRandom)
     */
    @Override
    public void engineInitSign(final PrivateKey privKey, final java.security.SecureRandom rand)
            throws InvalidKeyException {
        // The null key check comes first, so a null key is reported as InvalidKeyException even
        // when no signature exists yet.
        if (privKey == null) {
            throw new InvalidKeyException(NULL_KEY_MESSAGE);
        }
        
        if (null == signature) {
            throw new IllegalStateException("setParameter(AlgorithmParameterSpec) has not been called beforehand.");
        }

        // Wipes the key converted by an earlier init before conversion overwrites the field.
        SecureArrays.INSTANCE.wipe(key);

        try {
            final com.peldevo.shaded.com.rsa.crypto.PrivateKey pk = toJsafePrivateKey(privKey);
            
            // Reports the converted key and the algorithm name to OperationDispatcher against the
            // current module before preparation and initialization; the verify path makes no such
            // calls.
            OperationDispatcher.dispatchPrivateKey(2, module, pk);
            OperationDispatcher.dispatchString(2, module, algorithm);

            // prepareKey runs after conversion and before initSign so a subclass can act on the
            // library key; in this class it does nothing.
            prepareKey(pk);
            // A fresh random is derived per sign init; engineInitSign(PrivateKey) passes null for
            // rand, leaving the choice to RandomFactory.
            this.random = RandomFactory.createRandom(rand, provider);
            signature.initSign(pk, getInputParams(), random);
        } catch (CryptoException e) {
            // Only the message of the CryptoException survives; the original is not attached as
            // the cause.
            throw new InvalidKeyException("Invalid key: " + e.getMessage());
        }
    }

    void prepareKey(final Key key) {
    }

    /**
     * @see java.security.SignatureSpi#engineInitSign(PrivateKey)
     */
    @Override
    protected void engineInitSign(final PrivateKey privKey) throws InvalidKeyException {
        engineInitSign(privKey, null);
    }

    /**
     * @see java.security.SignatureSpi#engineInitVerify(PublicKey)
     */
    @Override
    public void engineInitVerify(final PublicKey pubKey) throws InvalidKeyException {
        if (pubKey == null) {
            throw new InvalidKeyException(NULL_KEY_MESSAGE);
        }
        
        if (null == signature) {
            throw new IllegalStateException("setParameter(AlgorithmParameterSpec) has not been called beforehand.");
        }

        SecureArrays.INSTANCE.wipe(key);

        try {
            com.peldevo.shaded.com.rsa.crypto.PublicKey pk = toJsafePublicKey(pubKey);
            
            prepareKey(pk);
            // Verification takes no random; input parameters come from getInputParams, which is
            // null here and a lazily built set in PSS subclasses.
            signature.initVerify(pk, getInputParams());
        } catch (CryptoException e) {
            throw new InvalidKeyException("Invalid key: " + e.getMessage());
        }
    }

    /**
     * @return - the name of the key algorithm for which this is a Signature
     */
    abstract String getKeyAlgorithmName();
    
    /**
     * To be overridden by instances that support AlgInputParams .
     * 
     * @return real alg-specific params or null
     */
    AlgInputParams getInputParams() {
        return null;
    }

    /**
     * Converts the provided java.security.PublicKey to a com.peldevo.shaded.com.rsa.crypto.PublicKey instance.
     * 
     * @param key - a java.security.PublicKey
     * @return - the corresponding com.peldevo.shaded.com.rsa.crypto.PublicKey
     * @throws InvalidKeyException if key is unusable for this operation.  message indicates the reason.
     */
    com.peldevo.shaded.com.rsa.crypto.PublicKey toJsafePublicKey(final java.security.PublicKey key)
            throws InvalidKeyException {
        // When KeyFactoryBase returns null, the key is cast to AbstractPublicKeyWrapper and its
        // inner library key is used as is, leaving this.key null so wipe and clear never touch
        // that key.
        this.key = KeyFactoryBase.toNativePublicKey(key, getKeyAlgorithmName(), module);
        
        if (null == this.key) {
            return ((AbstractPublicKeyWrapper) key).getPublicKey();
        }
        
        return (com.peldevo.shaded.com.rsa.crypto.PublicKey) this.key;
    }

    /**
     * Converts the provided java.security.PrivateKey to a com.peldevo.shaded.com.rsa.crypto.PrivateKey instance.
     * 
     * @param key - a java.security.PrivateKey
     * @return returns the corresponding com.peldevo.shaded.com.rsa.crypto.PrivateKey
     * @throws InvalidKeyException if key is unusable for this operation.  message indicates the reason.
     */
    com.peldevo.shaded.com.rsa.crypto.PrivateKey toJsafePrivateKey(final java.security.PrivateKey key)
            throws InvalidKeyException {
        // Same pattern as the public-key path, falling back to AbstractPrivateKeyWrapper.
        this.key = KeyFactoryBase.toNativePrivateKey(key, getKeyAlgorithmName(), module);
        
        if (null == this.key) {
            return ((AbstractPrivateKeyWrapper) key).getPrivateKey();
        }
        
        return (com.peldevo.shaded.com.rsa.crypto.PrivateKey) this.key;
    }

    /**
     * @see java.security.SignatureSpi#engineUpdate(byte)
     */
    @Override
    protected void engineUpdate(final byte b) throws SignatureException {
        // A single byte goes through the array path as a one-element array with offset 0 and
        // length 1.
        engineUpdate(new byte[] { b }, 0, 1);
    }

    /**
     * @see java.security.SignatureSpi#engineUpdate(byte[], int, int)
     */
    @Override
    public void engineUpdate(final byte[] b, final int off, final int len) throws SignatureException {
        try {
            // A library SignatureException is rethrown as java.security.SignatureException
            // carrying only its message; other exceptions pass through unchanged.
            signature.update(b, off, len);
        } catch (com.peldevo.shaded.com.rsa.crypto.SignatureException e) {
            throw new java.security.SignatureException(e.getMessage());
        }
    }

    /**
     * @see java.security.SignatureSpi#engineSign()
     */
    @Override
    public byte[] engineSign() throws SignatureException {
        try {
            // Same exception translation as engineUpdate; the returned bytes come straight from
            // the inner signature.
            return signature.sign();
        } catch (com.peldevo.shaded.com.rsa.crypto.SignatureException e) {
            throw new java.security.SignatureException(e.getMessage());
        }
    }

    /**
     * @see java.security.SignatureSpi#engineVerify(byte[])
     */
    @Override
    public boolean engineVerify(final byte[] sigBytes) throws SignatureException {
        try {
            return signature.verify(sigBytes);
        } catch (com.peldevo.shaded.com.rsa.crypto.SignatureException e) {
            throw new java.security.SignatureException(e.getMessage());
        }
    }

    /**
     * @throws InvalidParameterException because JSAFE does not support deprecated methods
     * @see java.security.SignatureSpi#engineGetParameter(String)
     */
    @Override
    protected Object engineGetParameter(final String param) throws InvalidParameterException {
        // The string-keyed parameter API is rejected whatever the name.
        throw new InvalidParameterException(DEPRECATED_MESSAGE);
    }

    /**
     * @throws InvalidParameterException because JSAFE does not support deprecated methods
     * @see java.security.SignatureSpi#engineSetParameter(String, Object)
     */
    @Override
    protected void engineSetParameter(final String param, final Object value) throws InvalidParameterException {
        throw new InvalidParameterException(DEPRECATED_MESSAGE);
    }

    /**
     * @return deep-ish copy of this instance
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Object.clone copies fields shallowly, so module, key, random and provider are shared
            // between original and clone, and only the inner signature is replaced by the copy
            // from signature.clone().
            final JsafeSignature cloned = (JsafeSignature) super.clone();
            cloned.signature = (com.peldevo.shaded.com.rsa.crypto.Signature) signature.clone();
            return cloned;
        } catch (CloneNotSupportedException e) {
            /* This should never happen since we implement Cloneable */
            throw new Error("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }

    /**
     * Clears/wipes the state of this and delegate signature instances.
     */
    public void clear() {
        // Both wipes go through SecureArrays; neither field is set to null afterwards, and module
        // is left as it is.
        SecureArrays.INSTANCE.wipe(signature);
        SecureArrays.INSTANCE.wipe(key);
    }

}
