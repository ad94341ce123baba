/*
 * Wraps a native signature object and drives it through a fixed sequence: configureNative stores
 * the algorithm ids and creates the native handle, then initSign or initVerify checks the key,
 * sets the direction and calls setKey, then update feeds data, and sign or verify finishes. setKey
 * keeps a cloned key, recreates the native handle if it is null, and calls initNative with the
 * direction, key and random source. The fields signing, initialized, key and randomSource are the
 * state shared by these methods. PKCS11 objects are created for one direction only, so changing
 * direction frees the native object for setKey to rebuild. Native error codes are turned into
 * InvalidKeyException or SignatureException.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.Signature;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.log.NativeCryptoObjectEvent;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;

import java.util.Arrays;

public abstract class AbstractSignature extends CCMECryptoObject implements Signature {

    // Signature type: name used in getAlg(), native name, native raw name
    public enum SignatureAlgorithm {
        /**
         * The two-argument constructor reuses the native name as the raw name, so DSA, ECDSA,
         * X931RSA and RSAPSS have one native name each.
         */
        DSA("DSA", "DSA"),
        ECDSA("ECDSA", "ECDSA"),
        /**
         * RSA is the only constant whose native and raw names differ.
         */
        RSA("RSA", "RSA_PKCS1", "RSA_PKCS1_RAW"),
        X931RSA("X931RSA", "RSA_X931"),
        RSAPSS("RSAPSS", "RSA_PSS"),
        /**
         * RAWRSA has no plain native name, only a raw one.
         */
        RAWRSA("RawRSA", null, "RSA");

        /**
         * jceName feeds getAlg(), and applyParams checks it for "RSA", which matches RSA, X931RSA,
         * RSAPSS and RawRSA.
         */
        final String jceName, nativeName, nativeRawName;

        SignatureAlgorithm(String jceName, String nativeName) {
            this(jceName, nativeName, nativeName);
        }

        SignatureAlgorithm(String jceName, String nativeName, String nativeRawName) {
            this.jceName = jceName;
            this.nativeName = nativeName;
            this.nativeRawName = nativeRawName;
        }
    }

    // Constants for error messages when a method is attempted while Signature is uninitialized
    static final String verifyUninitMessage = "Signature has not been initialized for verifying";
    /**
     * sign() and sign(byte[], int) throw IllegalStateException with this message, while verify
     * throws SignatureException with verifyUninitMessage.
     */
    static final String signUninitMessage = "Signature has not been initialized for signing";
    /**
     * update reports this message for either direction, because it checks only initialized.
     */
    static final String uninitMessage = "Signature has not been initialized";

    // Base algorithm (SHA1/MD5/etc)
    final String baseAlg;
    // The type of cryptographic signature to create (RSA/DSA/ECDSA/etc.)
    final SignatureAlgorithm algorithm;

    // Whether this object is for signing (true) or verifying (false)
    boolean signing = true;

    // The asymmetric key used by native code
    CCMEAsymmetricKey key;

    // Flag used to indicate whether the initSign() or initVerify()
    // method has been called.
    // Used by sign, update and verify to determine if Signature has been initialized
    boolean initialized;
    /**
     * algId and algParam are kept so createNativeObject can rebuild the handle after freeObject.
     */
    private int algId;
    private int algParam;

    // An object that supplies random material; always accessed through native
    // code.
    private CCMECryptoObject randomSource;

    /**
     * algName is not stored, and no native object exists until configureNative is called.
     */
    AbstractSignature(CryptoModuleImpl cryptoModule, String algName, String baseAlg, SignatureAlgorithm algorithm) {
        super(cryptoModule);

        this.baseAlg = baseAlg;
        this.algorithm = algorithm;
    }

    /**
     * Must run before any init method, since setKey recreates the handle from the stored algId and
     * algParam.
     */
    void configureNative(int algId, int algParam) {
        this.algId = algId;
        this.algParam = algParam;

        createNativeObject();
    }

    private void createNativeObject() {
        // For PKCS11 objects, only the current direction (sign or verify) is enabled.
        boolean signEnabled = !isPKCS11Object() || signing;
        // Example: for a PKCS11 object with signing true, sign is enabled and verify is disabled;
        // for any other object both are true.
        boolean verifyEnabled = !isPKCS11Object() || !signing;

        // create native signature object
        createObjectNative(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), algId, algParam, signEnabled, verifyEnabled);
    }

    /**
     * Returns the base algorithm and signature type, e.g. "SHA1/RSA".
     */
    @Override
    public String getAlg() {
        // With baseAlg "SHA256", RSAPSS gives "SHA256/RSAPSS/MGF1/SHA256"; the other constants
        // give forms such as "SHA1/RSA" or "SHA1/RawRSA".
        if (algorithm == SignatureAlgorithm.RSAPSS) {
            return baseAlg + "/RSAPSS/MGF1/" + baseAlg;
        } else {
            return baseAlg + '/' + algorithm.jceName;
        }
    }

    @Override
    public int getSignatureSize() {
        // A verifying object reports 0; a signing PKCS11 object reports the fixed 1024.
        return signing ? getSignatureLength() : 0;
    }

    @Override
    public void initSign(PrivateKey key) throws InvalidKeyException {
        // This is a substring test, so a key alg of "RSA" passes for every RSA-family signature,
        // including "SHA1/X931RSA".
        if (!getAlg().contains(key.getAlg())) {
            throw new InvalidKeyException("Expected " + getAlg() + " actual " + key.getAlg());
        }
        // A PKCS11 object built for verifying cannot sign, so it is freed here and setKey creates
        // a sign-only one.
        if (!signing && isPKCS11Object()) {
            freeObject();
        }
        signing = true;
        setKey((CCMEAsymmetricKey)key);
    }

    @Override
    public final void initSign(PrivateKey key, AlgorithmParams params) throws InvalidKeyException, InvalidAlgorithmParameterException {
        initSign(key);
        // Params are applied after initSign, because the blinding check in applyParams reads the
        // key that setKey stores.
        applyParams(params);
    }

    @Override
    public final void initSign(PrivateKey key, SecureRandom random) throws InvalidKeyException {
        // The random source is set first so that initNative, called from setKey, receives it.
        setRandom(random);
        initSign(key);
    }

    @Override
    public final void initSign(PrivateKey key, AlgorithmParams params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        initSign(key, random);
        applyParams(params);
    }

    // --- Helper methods ---

    private void setRandom(final SecureRandom random) {
        // A null random, or a PKCS11 object, leaves the current randomSource unchanged.
        if (random != null && !isPKCS11Object()) {
            SecureRandomWrapper wrapper = null;
            if (randomSource != null && randomSource instanceof SecureRandomWrapper) {
                wrapper = (SecureRandomWrapper)randomSource;
            }
            // A source is replaced only when it differs from both the current object and the one
            // the current wrapper holds, so passing the same SecureRandom again is a no-op.
            if (random != randomSource && (wrapper == null || random != wrapper.random)) {
                randomSource = null;
                if (wrapper != null) {
                    // Only a wrapper created here is cleared; a caller's CCMECryptoObject is
                    // dropped without clearing.
                    wrapper.clearSensitiveData();
                }
                // A random that is already a native crypto object is passed through as is; any
                // other is wrapped.
                if (random instanceof CCMECryptoObject) {
                    randomSource = (CCMECryptoObject)random;
                } else {
                    randomSource = new SecureRandomWrapper(cryptoModule, random);
                }
            }
        }
    }

    @Override
    public void initVerify(PublicKey key) throws InvalidKeyException {
        if (!getAlg().contains(key.getAlg())) {
            throw new InvalidKeyException("Expected " + getAlg() + " actual " + key.getAlg());
        }
        // Going from signing to verifying frees a PKCS11 object, just as initSign does in the
        // other direction.
        if (signing && isPKCS11Object()) {
            freeObject();
        }
        // Leaving the signing state with a random source set also frees the native object, but
        // randomSource stays and is still passed to initNative.
        if (signing && randomSource != null) {
            freeObject();
        }
        signing = false;
        setKey((CCMEAsymmetricKey)key);
    }

    @Override
    public final void initVerify(PublicKey key, AlgorithmParams params) throws InvalidKeyException, InvalidAlgorithmParameterException {
        initVerify(key);
        applyParams(params);
    }

    public void setKey(CCMEAsymmetricKey key) throws InvalidKeyException {
        // Check if the key and this signature are for the same device
        if (key.getCryptoModule().getLibraryContext() != cryptoModule.getLibraryContext()) {
            throw new InvalidKeyException("Signature and Key are for different devices");
        }
        // releaseKey clears only the copy cloned earlier, never the caller's key.
        releaseKey();
        this.key = (CCMEAsymmetricKey)key.clone();  // Keep our own copy of the key

        // True after freeObject in initSign or initVerify, or if the handle was never created; the
        // new object uses the current signing flag.
        if (isHandleNull()) {
            createNativeObject();
        }

        // Only DSA and ECDSA pass true.
        boolean dsaStyle = algorithm == SignatureAlgorithm.DSA || algorithm == SignatureAlgorithm.ECDSA;
        try {
            initNative(signing, this.key, randomSource, dsaStyle);
        } catch (CCMEException ex) {
            // mapKeyError throws for code 10008; other codes return, and the original
            // CCMEException is rethrown.
            mapKeyError(ex);
            throw ex;
        }

        // Set only after initNative succeeds.
        initialized = true;

        if (CryptoEventListenerHolder.hasListener()) {
            CryptoEventListenerHolder.getListener()
                .objectCreated(new NativeCryptoObjectEvent("Native", "Signature", getAlg(), getImplementationName()));
        }
    }

    private void mapKeyError(final CCMEException e) {
        switch (e.getErrorCode()) {
            // Unlisted codes fall through without throwing.
            case 10008:
                throw new InvalidKeyException("Incorrect key type supplied [" + e.getMessage() + "]");
        }
    }

    private void applyParams(final AlgorithmParams params) throws InvalidAlgorithmParameterException {
        // Null params leave the native defaults in place.
        if (params == null) {
            return;
        }

        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm");
        }
        AlgInputParams algParams = (AlgInputParams)params;

        if (algorithm == SignatureAlgorithm.RSAPSS) {
            Integer tfOption = (Integer)algParams.get("tfOption");
            // For RSAPSS, tfOption may be absent or 1, and a caller-supplied salt is always
            // rejected.
            if (tfOption != null && tfOption != 1) {
                throw new InvalidAlgorithmParameterException("Invalid tfOption parameter ("
                    + tfOption + "). Native RSAPSS requires tfOption == 1");
            }

            byte[] salt = (byte[])algParams.get("salt");
            if (salt != null) {
                throw new InvalidAlgorithmParameterException("Native RSAPSS does not support user-specified salt");
            }

            Integer saltLen = (Integer)algParams.get("saltLen");
            // If saltLen was not set, leave the native default
            if (saltLen != null) {
                // If saltLen is absent, the native default salt length stays.
                setRSAPSSSaltLen(saltLen);
            }
        }

        if (algorithm.jceName.contains("RSA")) {
            Integer blincingLevel = (Integer)algParams.get("blinding");
            if (blincingLevel != null) {
                if (blincingLevel > 1) {
                    // Example: a blinding level of 3 becomes 1; levels of 1 or less pass
                    // unchanged.
                    blincingLevel = 1;  // cap at the highest supported level
                }
                // Blinding is set only for an RSA private key with CRT info, so verifying with a
                // public key ignores it.
                if (key instanceof RSAPrivateKey) {
                    if (((RSAPrivateKey)key).hasCRTInfo()) {
                        setRSABlindingLevel(blincingLevel);
                    }
                }
            }
        }
    }

    @Override
    public void reInit(final AlgorithmParams params) {
        // Throws IllegalStateException before any init call.
        if (!initialized) {
            throw new IllegalStateException("Signature has not been initialized");
        }

        // Reset the native state with the current key, then apply the new params
        boolean dsaStyle = algorithm == SignatureAlgorithm.DSA || algorithm == SignatureAlgorithm.ECDSA;
        // Resets native state with the same direction, key and random source; null params
        // therefore give only a reset.
        initNative(signing, key, randomSource, dsaStyle);
        applyParams(params);
    }

    @Override
    public final byte[] sign() throws SignatureException {
        if (initialized && signing) {
            // The buffer is sized by getSignatureLength, which is 1024 for PKCS11 objects.
            byte[] sig = new byte[getSignatureLength()];
            int sigLen = sign(sig, 0);

            if (sigLen != sig.length) {
                // Example: a 256-byte signature in a 1024-byte buffer is copied out, and the 1024
                // bytes are zeroed.
                byte[] shortenedSig = new byte[sigLen];
                System.arraycopy(sig, 0, shortenedSig, 0, sigLen);
                Arrays.fill(sig, (byte)0);
                return shortenedSig;
            } else {
                return sig;
            }
        } else {
            throw new IllegalStateException(signUninitMessage);
        }
    }

    @Override
    public final int sign(byte[] outBuf, int outBufOfs) throws SignatureException {
        if (initialized && signing) {
            try {
                // signFinal may already have turned a too-small buffer into SignatureException;
                // other native errors go through mapSignError.
                return signFinal(outBuf, outBufOfs);
            } catch (CCMEException e) {
                mapSignError(e);
                throw e;
            }
        } else {
            throw new IllegalStateException(signUninitMessage);
        }
    }

    // If BUFFER_TOO_SMALL here, transform into SignatureException
    int signFinal(byte[] outBuf, int outBufOfs) throws SignatureException {
        try {
            return signFinalNative(outBuf, outBufOfs);
        } catch (CCMEException ex) {
            // Report a too-small output buffer as a SignatureException
            if (ex.getMessage().contains("BUFFER_TOO_SMALL")) {
                throw new SignatureException(ex.getMessage());
            } else {
                throw ex;
            }
        }
    }

    @Override
    public void update(byte[] input) throws SignatureException {
        // Passes the whole array.
        update(input, 0, input.length);
    }

    @Override
    public final void update(byte[] input, int inputOffset, int inputLen) throws SignatureException {
        if (!initialized) {
            throw new IllegalStateException(uninitMessage);
        }
        // The current signing flag picks the native path, so data goes to whichever direction was
        // last initialized.
        updateData(input, inputOffset, inputLen);
    }

    /**
     * Not final, so subclasses may change how data reaches native code.
     */
    void updateData(byte[] input, int inputOffset, int inputLen) throws SignatureException {
        updateNative(signing, input, inputOffset, inputLen);
    }

    @Override
    public final boolean verify(byte[] sigBuf) throws SignatureException {
        return verify(sigBuf, 0, sigBuf.length);
    }

    @Override
    public final boolean verify(byte[] sig, int offset, int sigLen) throws SignatureException {
        // Calling verify while uninitialized or set up for signing throws SignatureException.
        if (initialized && !signing) {
            try {
                return verifyFinal(sig, offset, sigLen);
            } catch (CCMEException e) {
                mapSignError(e);
                throw e;
            }
        } else {
            throw new SignatureException(verifyUninitMessage);
        }
    }

    /**
     * Subclasses may override how the final check reaches native code.
     */
    boolean verifyFinal(byte[] sig, int offset, int sigLen) throws SignatureException {
        return verifyFinalNative(sig, offset, sigLen);
    }

    private void mapSignError(final CCMEException e) {
        // Codes 10018 and 10022 both mean bad signature data; unlisted codes return, and the
        // caller rethrows the CCMEException.
        switch (e.getErrorCode()) {
            case 10013:
                throw new SignatureException("Signature has not been initialized [" + e.getMessage() + "]");
            case 10018:
                throw new SignatureException("Bad signature data [" + e.getMessage() + "]");
            case 10023:
                throw new SignatureException("Bad signature data length [" + e.getMessage() + "]");
            case 10022:
                throw new SignatureException("Bad signature data [" + e.getMessage() + "]");
            case 10001:
                throw new SignatureException("Incorrect key type supplied [" + e.getMessage() + "]");
        }
    }

    // ---CCMECryptoObject overrides---

    @Override
    public void clearSensitiveData() {
        // initialized is cleared first, and the nested finally blocks run releaseKey and the
        // superclass cleanup even if an earlier step throws.
        initialized = false;
        try {
            releaseRandom();
        } finally {
            try {
                releaseKey();
            } finally {
                super.clearSensitiveData();
            }
        }
    }

    private void releaseRandom() {
        if (randomSource != null) {
            try {
                // Only wrappers built by this class are cleared; a caller's object is just
                // dropped.
                if (randomSource instanceof SecureRandomWrapper) {
                    randomSource.clearSensitiveData();
                }
            } finally {
                randomSource = null;
            }
        }
    }

    private void releaseKey() {
        if (key != null) {
            key.clearSensitiveData();
            key = null;
        }
    }

    @Override
    public Object clone() {
        // Cloning is never supported and always throws.
        throw new CryptoException("This functionality is not supported by the native module.");
    }

    // ---Native methods---

    // For a PKCS11 object, return a fixed size of 1024 bytes;
    // otherwise, ask native code.
    private int getSignatureLength() throws CCMEException {
        // 1024 is the buffer size used for PKCS11 objects; sign() trims its result to the length
        // actually written.
        return isPKCS11Object() ? 1024 : getSignatureLenNative();
    }

    native void createObjectNative(CCMECryptoContext ctx, byte[] config, int algId, int algParam, boolean signEnabled,
        boolean verifyEnabled) throws CCMEException;

    private native void initNative(boolean signing, CCMEAsymmetricKey key, CCMECryptoObject source, boolean dsaStyle)
        throws CCMEException;

    /**
     * for RSA Signatures
     */
    private native void setRSAPSSSaltLen(int length) throws CCMEException;

    /**
     * for RSA Signatures
     */
    private native void setRSABlindingLevel(int level) throws CCMEException;

    private native int getSignatureLenNative() throws CCMEException;

    /**
     * Update signature with given input data.
     */
    private native void updateNative(boolean signing, byte[] data, int off, int len) throws CCMEException;

    /**
     * Finishes signing and writes the signature into outBuf; returns the signature length.
     */
    private native int signFinalNative(byte[] outBuf, int outBufOfs) throws CCMEException;

    /**
     * Verifies the given signature against all data supplied so far.
     */
    private native boolean verifyFinalNative(byte[] sigBuf, int sigOfs, int sigLen) throws CCMEException;
}
