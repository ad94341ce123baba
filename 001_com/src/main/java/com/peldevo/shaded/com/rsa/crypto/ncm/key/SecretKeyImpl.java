package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEHandle;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMELibraryContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKCS11Provider;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates a secret key for a symmetric algorithm that can also be
 * used with a PKCS #11 device. Using key data and an algorithm name or
 * code creates a secret key object that may be used in a JCM algorithm.
 */
public final class SecretKeyImpl extends CCMEHandle implements DeviceSecretKey {

	/** The UTF-8 encoding. */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** No algorithm (used for unpermitted key types). */
    private static final int ALG_NONE = 0;

    /** Some unrecognized algorithm. */
    private static final int ALG_UNKNOWN = 1;

    /** The Data Encryption Standard algorithm. */
    private static final int ALG_DES = 2;

    /** The Triple DES (DESede) algorithm. */
    private static final int ALG_DESEDE = 3;

    /** The Advanced Encryption Standard algorithm. */
    private static final int ALG_AES = 4;

    /** The RC2 algorithm. */
    private static final int ALG_RC2 = 5;

    /** The RC4 algorithm. */
    private static final int ALG_RC4 = 6;

    /** Mapping of algorithm names to algorithm codes. */
    private static final Map<String, Integer> ALGORITHM_CODES = new HashMap<String, Integer>();

    static {
        ALGORITHM_CODES.put("DES", ALG_DES);
        // Stored as "DESEDE" because algorithmCode upper-cases the name before lookup. Any new
        // entry must also be upper case or it will never match.
        ALGORITHM_CODES.put("DESede".toUpperCase(), ALG_DESEDE);
        ALGORITHM_CODES.put("AES", ALG_AES);
        ALGORITHM_CODES.put("RC2", ALG_RC2);
        ALGORITHM_CODES.put("RC4", ALG_RC4);
    }

    /** The name of the algorithm associated with the key. */
    private String algName;

    /** Flag indicating if key is on a PKCS #11 device or not. */
    private boolean onDevice = false;

    /** The cryptographic module. */
    private final CryptoModuleImpl params;

    /** Flag indicating if key is in PKCS #11 context or not. */
    private final boolean pkcs11;

    /**
     * Private constructor.
     * 
     * @param params The cryptographic module.
     */
    private SecretKeyImpl(CryptoModuleImpl params) {
        // The PKCS #11 flag is fixed here once. Every other constructor chains to this one first,
        // so the flag is set before algorithmCode or getKeySize read it.
        this.params = params;
        this.pkcs11 = params.getLibraryContext().isPKCS11Context();
    }

    /**
     * Creates a symmetric secret key encapsulation.
     * 
     * @param params    The cryptographic module.
     * @param keyStr    The key material.
     * @param keyOffset The offset in the key string at which the material begins.
     * @param keyLength The length of the key material in the key string.
     */
    public SecretKeyImpl(CryptoModuleImpl params, byte[] keyStr, int keyOffset, int keyLength) {
        // Uses an empty algorithm name, so the code depends only on how algorithmCode treats a
        // name missing from the map.
        this(params, keyStr, keyOffset, keyLength, "");
    }

    /**
     * Creates a symmetric secret key encapsulation.
     * 
     * @param params     The cryptographic module.
     * @param keyStr     The key material.
     * @param keyOffset  The offset in the key string at which the material begins.
     * @param keyLength  The length of the key material in the key string.
     * @param algorithm  The name of the algorithm associated with the key.
     */
    public SecretKeyImpl(CryptoModuleImpl params, byte[] keyStr, int keyOffset, int keyLength, String algorithm) {
        this(params);

        algName = algorithm;
        // The key bytes are read from keyStr starting at keyOffset for keyLength bytes. Only those
        // bounds reach the native call.
        createObject(params.getCryptoContext().getLibraryContext(), params.getConfigBytes(), algorithmCode(pkcs11,
            algorithm), keyStr, keyOffset, keyLength);
    }

    /**
     * Creates a symmetric secret key encapsulation by finding it
     * on the PKCS #11 device using the provided key ID.
     * 
     * @param params The cryptographic module.
     * @param keyID  The key ID.
     */
    public SecretKeyImpl(CryptoModuleImpl params, byte[] keyID) {
        this(params);
        findPKCS11KeyByID(params.getLibraryContext(), keyID);

        // Set only after the lookup returns. If it throws, construction fails and no object
        // exists.
        onDevice = true;
    }

    /**
     * Creates a symmetric secret key encapsulation by finding it
     * on the PKCS #11 device using the provided key label.
     * 
     * @param params The cryptographic module.
     * @param label  The key label.
     */
    public SecretKeyImpl(CryptoModuleImpl params, String label) {
        this(params);
        findPKCS11KeyByLabel(params.getLibraryContext(), label);

        onDevice = true;
    }

    /**
     * Determine the numeric algorithm code for the specified
     * algorithm name, or {@link #ALG_NONE} if not in PKCS #11
     * context, or {@link #ALG_UNKNOWN} if algorithm name is unrecognized.
     * 
     * @param pkcs11    Flag indicating if in PKCS #11 context or not.
     * @param algName   The name of the algorithm.
     * @return The corresponding algorithm code.
     */
    private static int algorithmCode(boolean pkcs11, String algName) {
        // Outside a PKCS #11 context the name is ignored and ALG_NONE is always returned, even for
        // "AES". A null name also gives ALG_NONE.
        if (pkcs11 && algName != null) {
            Integer code = ALGORITHM_CODES.get(algName.toUpperCase());
            return code != null ? code : ALG_UNKNOWN;
        }
        return ALG_NONE;
    }

    /**
     * Return the algorithm name for the key.
     * 
     * @return The name of the algorithm with which the key can be used.
     */
    public String getAlg() {
        return algName;
    }

    /**
     * Return the key material for the key.
     * 
     * @return The key material, or an empty byte array if no key data
     *         is available.
     */
    public synchronized byte[] getKeyData() {
        if (isHandleNull()) {
            return new byte[0];
        } else {
            // Null native data is turned into an empty array, so callers never receive null.
            byte[] data = getKeyDataNative();
            return (data == null) ? new byte[0] : data;
        }
    }

    /**
     * Return the key size of the key.
     * 
     * @return The size of the key in bits, or 0 if there is no
     *         native key object.
     */
    public synchronized int getKeySize() {
        if (isHandleNull()) {
            return 0;
        } else {
            // The native length is in bytes. For example, 16 bytes gives 128 bits.
            return getKeyLength(pkcs11) * 8;
        }
    }

    /**
     * Returns the manufacturer ID from the PKCS #11 token, if applicable.
     * 
     * @return  The manufacturer ID.
     * @throws CryptoException if manufacturer ID is not available.
     */
    public byte[] getManufacturerID() throws CryptoException {
        // This check guards the cast below, which assumes the provider is a CCMEPKCS11Provider
        // whenever the context is PKCS #11.
        if (!pkcs11) {
            throw new CryptoException("Not a PKCS #11 key");
        }
        CCMEPKCS11Provider provider = (CCMEPKCS11Provider) params.getLibraryContext().getProvider();
        return provider.getManufacturerID();
    }

    /**
     * Releases this object to a PKCS#11 device.
     * 
     * @throws CryptoException if the key is already on a device.
     */
    public void release() throws CryptoException {
        // Only release refuses a key already on a device; storeToDevice itself does no such check.
        if (onDevice) {
            throw new CryptoException("The key is already on a device");
        }
        storeToDevice();
    }

    /**
     * Stores the key object on a PKCS #11 token.
     * 
     * @throws CryptoException  if the store operation fails.
     */
    public void storeToDevice() throws CryptoException {
        storeNative();
        // Set only after storeNative returns normally. If it throws, the flag keeps its old value.
        onDevice = true;
    }

    /**
     * Checks if the key is on the device.
     * 
     * @return  true if the key is on the device, otherwise false.
     */
    public boolean isOnDevice() {
        return onDevice;
    }

    /**
     * Frees the native key object associated with this key and
     * clears the algorithm name.
     */
    public synchronized void clearSensitiveData() {
        // The native object and the algorithm name are both dropped, and the key is no longer
        // treated as being on a device.
        releaseNative();
        algName = null;
        onDevice = false;
    }

    /**
     * Return a clone of this object.
     * 
     * @return A deep clone of this object.
     */
    public synchronized Object clone() {
        SecretKeyImpl dup = (SecretKeyImpl) super.clone();
        // Without this, the copy would have no native key object.
        copyHandle(dup);

        return dup;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            releaseNative();
        } finally {
            super.finalize();
        }
    }

    private void copyHandle(SecretKeyImpl dup) {
        // Requires super.clone to leave the copy without a handle. A non-null handle is then
        // duplicated natively, not shared between the two objects.
        assert dup.isHandleNull() : "dup.isHandleNull()";
        if (!isHandleNull()) {
            dupObjectNative(dup);
        }
    }

    private void releaseNative() {
        if (!isHandleNull()) {
            freeObjectNative();
        }
    }

    native private void createObject(CCMELibraryContext lc, byte[] nlcBytes,
            int algCode, byte[] keyStr, int keyOffset, int keyLength);

    native private void findPKCS11KeyByID(CCMELibraryContext lc, byte[] keyID);

    native private void findPKCS11KeyByLabel(CCMELibraryContext lc, String label);

    native private byte[] getKeyDataNative();

    native private int getKeyLength(boolean pkcs11);

	native public synchronized byte[] getKeyID() throws CryptoException;

    public String getKeyLabel() throws CryptoException {
        byte[] label = getKeyLabelNative();
        // Null means the native object has no label. Otherwise the bytes are decoded as UTF-8.
        if (label == null) {
            return null;
        }
        return new String(label, UTF8);
    }

	private native synchronized byte[] getKeyLabelNative() throws CryptoException;

	native public synchronized void setKeyID(byte[] keyID) throws CryptoException;

	native public synchronized void setKeyLabel(String label) throws CryptoException;

	native public void setPKCS11Attribute(int attrType, boolean value) throws CryptoException;

    native private void storeNative() throws CryptoException;

	native public synchronized void deleteKeyFromDevice() throws CryptoException;

	native private void dupObjectNative(SecretKeyImpl dup);

    native private void freeObjectNative();

    public CryptoModule getCryptoModule() {
        return params;
    }
}
