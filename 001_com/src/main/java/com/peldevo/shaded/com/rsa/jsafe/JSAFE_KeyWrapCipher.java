package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;
import com.peldevo.shaded.com.rsa.cryptoj.core.ByteWiper;
import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.BoundsChecker;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyFactory2;
import com.peldevo.shaded.com.rsa.cryptoj.core.SecretKeyCreator;

/**
 * Key-wrapping front end over a module Cipher. Encryption goes STATE_NEW to STATE_ENCRYPT_READY to
 * STATE_ENCRYPTING; decryption goes to STATE_DECRYPT_READY, then STATE_DECRYPTING. The final
 * methods leave the state unchanged.
 */
public final class JSAFE_KeyWrapCipher extends JSAFE_Object {

    private static final String deviceNotSupportedMessage = "Device not supported: ";
    private static final String unwrapNotInitializedMessage = "Cannot unwrap key, object needs new initialization.";
    private static final String wrapNotInitializedMessage = "Cannot wrap key, object needs new initialization.";
    private static final String nullWrapKeyMessage = "The key to wrap is null.";
    private static final String invalidInputMessage = "The input was invalid";
    private static final String notInitializedMessage = "Object not initialized correctly.";

    private int state;
    private static final int STATE_NEW = 1;
    private static final int STATE_ENCRYPT_READY = 2;
    private static final int STATE_ENCRYPTING = 3;
    private static final int STATE_DECRYPT_READY = 4;
    private static final int STATE_DECRYPTING = 5;

    /**
     * Bytes passed to update since the last init or reInit. Zero makes the no-argument final
     * methods throw JSAFE_InputException.
     */
    private int inputSize;

    private final CryptoModule cryptoModule;
    private Cipher cipher;

    private JSAFE_KeyWrapCipher(CryptoModule module, Cipher c) {
        cryptoModule = module;
        cipher = c;
        state = STATE_NEW;
    }

    /**
     * Get an instance of the key-wrapping object.
     *
     * @param keyWrapAlgorithm the desired key wrap algorithm
     * @param device the desired device
     * @exception JSAFE_UnimplementedException thrown when the requested algorithm is not supported
     * @return the constructed object
     */
    public static JSAFE_KeyWrapCipher getInstance(String keyWrapAlgorithm, String device)
            throws JSAFE_UnimplementedException {
        return createInstance(keyWrapAlgorithm, device, GlobalFipsContext.getCurrentContext());
    }

    /**
     * @param keyWrapAlgorithm the desired key wrap algorithm
     * @param device the desired device
     * @param fipsContext the fipsContext to be used for alg/mode enforcement
     * @return the constructed object
     * @throws JSAFE_UnimplementedException thrown when the requested algorithm is not supported
     */
    public static JSAFE_KeyWrapCipher getInstance(String keyWrapAlgorithm, String device, FIPS140Context fipsContext)
            throws JSAFE_UnimplementedException {
        return createInstance(keyWrapAlgorithm, device, fipsContext.getCryptoContext());
    }

    private static JSAFE_KeyWrapCipher createInstance(String keyWrapAlgorithm, String deviceList,
            FipsContext fipsContext) throws JSAFE_UnimplementedException {

        // Devices are tried in list order; the first one that has the algorithm is used.
        // NoSuchAlgorithmException and DeviceException move on to the next entry, and any other
        // exception propagates.
        Device[] types = parseAlgorithms(deviceList);
        for (Device dt : types) {
            // Reaching PKCS11 ends the search with an exception, so devices listed after it are
            // never tried.
            if (dt.equals(Device.PKCS11)) {
                throw new JSAFE_UnimplementedException(deviceNotSupportedMessage + Device.PKCS11.toString());
            }

            try {
                CryptoModule module = ModuleLocator.getModule(fipsContext, dt);
                Cipher cipher = module.newKeyWrapCipher(keyWrapAlgorithm);
                return new JSAFE_KeyWrapCipher(module, cipher);
            } catch (NoSuchAlgorithmException | DeviceException e) {
                // Continue testing.
            }
        }

        throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: " + keyWrapAlgorithm);
    }

    /**
     *
     * @return the selected device
     */
    public String getDevice() {
        return cryptoModule.getDeviceType();
    }

    /**
     *
     * @return the name of the device
     */
    public String[] getDeviceList() {
        return new String[] {cryptoModule.getDeviceType()};
    }

    /**
     * Get the name of the algorithm being used for encryption or decryption.
     *
     * @return object's algorithm
     */
    public String getEncryptionAlgorithm() {
        return cipher.getAlg();
    }

    public int getOutputBufferSize(int inSize) throws JSAFE_InputException {
        if (inSize < 0) {
            throw new JSAFE_InputException("Illegal input size.");
        }

        try {
            return cipher.getOutputSize(inSize);
        } catch (CryptoException e) {
            // convert the Crypto exception into a checked JSAFE_InputException
            throw new JSAFE_InputException(e);
        }
    }

    public void encryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException {

        try {
            if (key == null) {
                throw new JSAFE_InvalidKeyException("key is null");
            }
            // Mode 1 is used for encryption here; decryptInit passes 2. inputSize and state change
            // only if init returns normally.
            cipher.init(Cipher.ENCRYPT_MODE, key.getCryptoKey(), null, null);

            inputSize = 0;
            state = STATE_ENCRYPT_READY;
        } catch (InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e);
        }
    }

    public void encryptReInit() throws JSAFE_InvalidUseException {
        // Accepted from any state but STATE_NEW, including the decrypt states. Afterwards the
        // object is ready for encryption with the cipher's current key.
        if (state == STATE_NEW) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }

        inputSize = 0;
        cipher.reInit(null);

        state = STATE_ENCRYPT_READY;
    }

    /**
     * Always returns null. A null output buffer is passed to the four-argument form.
     */
    public byte[] encryptUpdate(byte[] in, int inOffset, int inLength) throws JSAFE_InvalidUseException {
        this.encryptUpdate(in, inOffset, inLength, null, 0);
        return null;
    }

    public int encryptUpdate(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
            throws JSAFE_InvalidUseException {
        if ((state != STATE_ENCRYPT_READY) && (state != STATE_ENCRYPTING)) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }

        // Bounds are checked before the state and inputSize change, so a bad range leaves both
        // untouched.
        BoundsChecker.checkBounds(in, inOffset, inLength);
        // The first update moves to STATE_ENCRYPTING. That enables encryptFinal and blocks the
        // wrap methods, which accept only STATE_ENCRYPT_READY.
        state = STATE_ENCRYPTING;
        // inputSize is the total input since the last init or reInit. The no-argument encryptFinal
        // sizes its output from it.
        inputSize += inLength;

        int size = cipher.update(in, inOffset, inLength, out, outOffset);
        return size;
    }

    /**
     * Wrap a private key using key material from this JSAFE_KeyWrapCipher object.
     *
     * @param key the key to wrap
     * @return the wrapped key
     * @exception JSAFE_InvalidUseException if the key wrapper has not been initialized for encryption
     */
    public byte[] wrapPrivateKey(JSAFE_PrivateKey key) throws JSAFE_InvalidUseException {
        // this is a convenience entry point, since a private key is a key in the general case
        return wrapPrivateKey(key, null);
    }

    /**
     * Wrap a private key using key material from this JSAFE_KeyWrapCipher object, using the indicated format to encode
     * the key. Note that the key material must be passed to this JSAFE_KeyWrapCipher using the {@link #encryptInit}
     * method first.
     *
     * @param key The private key to be wrapped
     * @param format the BER format, supported by the key, in which the key is to be encoded. If this is null, the
     * key's wrapping format is used.
     * @return The wrapped key as a byte array.
     * @exception JSAFE_InvalidUseException
     */
    public byte[] wrapPrivateKey(JSAFE_PrivateKey key, String format) throws JSAFE_InvalidUseException {
        try {
            if (key == null) {
                throw new JSAFE_InvalidUseException(nullWrapKeyMessage);
            }
            // The format is checked only when one is given. A null format falls through to the
            // key's own wrapping format in doWrapKey.
            if (format != null && !isSupportedBerFormat(key, format)) {
                throw new JSAFE_InvalidUseException("The format, " + format + ", is not valid for this key");
            }

            return wrapKeyWithFormat(key, format);
        } catch (JSAFE_InputException e) {
            throw new JSAFE_InvalidUseException(e);
        }
    }

    // A format is accepted only if the key supports it and it is a BER format.
    private boolean isSupportedBerFormat(JSAFE_PrivateKey key, String format) {
        String[] supportedFormats = key.getSupportedGetFormats();
        for (int i = 0; i < supportedFormats.length; i++) {
            if (format.equals(supportedFormats[i]) && format.endsWith("BER")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wrap a public key using key material from this JSAFE_KeyWrapCipher object.
     *
     * @param key the key to wrap
     * @return the wrapped key
     * @exception JSAFE_InvalidUseException if the key wrapper has not been initialized for encryption
     */
    public byte[] wrapPublicKey(JSAFE_PublicKey key) throws JSAFE_InvalidUseException {
        try {
            if (key == null) {
                throw new JSAFE_InvalidUseException(nullWrapKeyMessage);
            }
            return wrapKey(key);
        } catch (JSAFE_InputException e) {
            throw new JSAFE_InvalidUseException(e);
        }
    }

    /**
     * Wrap a secret key using key material from this JSAFE_KeyWrapCipher object.
     *
     * @param key the key to wrap
     * @return the wrapped key
     * @exception JSAFE_InvalidUseException if the key wrapper has not been initialized for encryption
     */
    public byte[] wrapSecretKey(JSAFE_SecretKey key) throws JSAFE_InvalidUseException {
        try {
            if (key == null) {
                throw new JSAFE_InvalidUseException(nullWrapKeyMessage);
            }
            return wrapKey(key);
        } catch (JSAFE_InputException e) {
            throw new JSAFE_InvalidUseException(e);
        }
    }

    public byte[] encryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException {

        // Checked before the state, so with no input since init this throws JSAFE_InputException
        // even in the wrong state.
        if (inputSize == 0) {
            throw new JSAFE_InputException(invalidInputMessage);
        }

        // Sized for all input so far, then truncated to the length doFinal actually wrote.
        byte[] out = new byte[cipher.getOutputSize(inputSize)];

        int size = encryptFinal(out, 0);
        return ArrayUtil.truncate(size, out);
    }

    public int encryptFinal(byte[] out, int outOffset) throws JSAFE_InvalidUseException, JSAFE_InputException {
        if (state != STATE_ENCRYPTING) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }

        try {
            return cipher.doFinal(out, outOffset);
        } catch (Exception e) {
            throw new JSAFE_InputException(invalidInputMessage);
        }
    }

    public void decryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException {
        try {
            // A null key causes a NullPointerException here, which the catch below reports as
            // JSAFE_InvalidKeyException.
            cipher.init(Cipher.DECRYPT_MODE, key.getCryptoKey(), null, null);

            inputSize = 0;
            state = STATE_DECRYPT_READY;
        } catch (Exception e) {
            throw new JSAFE_InvalidKeyException(e);
        }
    }

    public void decryptReInit() throws JSAFE_InvalidUseException {
        if (state == STATE_NEW) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }
        inputSize = 0;
        cipher.reInit(null);

        state = STATE_DECRYPT_READY;
    }

    /**
     * Unwrap a private key using key material from this JSAFE_KeyWrapCipher object.
     *
     * @param in a byte array containing the key to be unwrapped
     * @param inOffset the offset within in at which the wrapped key begins
     * @param inLength the length of the wrapped key in bytes
     * @return The private key
     * @exception JSAFE_InvalidUseException
     */
    public JSAFE_PrivateKey unwrapPrivateKey(byte[] in, int inOffset, int inLength) throws JSAFE_InvalidUseException {
        return this.unwrapPrivateKey(in, inOffset, inLength, null);
    }

    /**
     * Unwrap a private key using key material from this JSAFE_KeyWrapCipher object, and provide guidance on formats.
     * Prior to calling this method, key material must be passed to this JSAFE_KeyWrapCipher object using the
     * {@link #decryptInit} method first.
     *
     * @param in a byte array containing the key to be unwrapped
     * @param inOffset the offset within in at which the wrapped key begins
     * @param inLength the length of the wrapped key in bytes
     * @param format the format in which the encoded key is expressed. If this is null, the key is decoded on this
     * object's device
     * @return a private key hosted on some device
     * @exception JSAFE_InvalidUseException
     */
    public JSAFE_PrivateKey unwrapPrivateKey(byte[] in, int inOffset, int inLength, String format)
            throws JSAFE_InvalidUseException {
        JSAFE_PrivateKey privateKey = null;

        try {
            // Only STATE_DECRYPT_READY is accepted, meaning no decryptUpdate since the last
            // decryptInit or decryptReInit.
            if (state != STATE_DECRYPT_READY) {
                throw new JSAFE_InvalidUseException(unwrapNotInitializedMessage);
            }

            // A null format becomes the device name, which makes unwrapPrivateKeyData decode with
            // this object's module.
            if (format == null) {
                format = getDevice();
            }

            privateKey = unwrapPrivateKeyData(in, inOffset, inLength, format);
        } catch (JSAFE_InputException ex) {
            throw new JSAFE_InvalidUseException(ex);
        }

        return privateKey;
    }

    /**
     * Unwrap a public key using key material from this JSAFE_KeyWrapCipher object.
     *
     * @param in a byte array containing the key to be unwrapped
     * @param inOffset the offset within in at which the wrapped key begins
     * @param inLength the length of the wrapped key in bytes
     * @return The public key
     * @exception JSAFE_InvalidUseException
     */
    public JSAFE_PublicKey unwrapPublicKey(byte[] in, int inOffset, int inLength) throws JSAFE_InvalidUseException {
        return this.unwrapPublicKey(in, inOffset, inLength, null);
    }

    /**
     * Unwrap a public key using key material from this JSAFE_KeyWrapCipher object, and provide guidance on formats.
     * Prior to calling this method, key material must be passed to this JSAFE_KeyWrapCipher object using the
     * {@link #decryptInit} method first.
     *
     * @param in a byte array containing the key to be unwrapped
     * @param inOffset the offset within in at which the wrapped key begins
     * @param inLength the length of the wrapped key in bytes
     * @param format the format in which the encoded key is expressed. If this is null, the key is decoded on this
     * object's device
     * @return a public key hosted on some device
     * @exception JSAFE_InvalidUseException
     */
    public JSAFE_PublicKey unwrapPublicKey(byte[] in, int inOffset, int inLength, String format)
            throws JSAFE_InvalidUseException {

        try {
            if (state != STATE_DECRYPT_READY) {
                throw new JSAFE_InvalidUseException(unwrapNotInitializedMessage);
            }

            // if a format was not passed, decode on this object's device
            if (format == null) {
                format = getDevice();
            }

            // The buffer is sized from the wrapped length. decryptUpdate moves the state to
            // STATE_DECRYPTING, and no call here moves it back, so a second unwrap on this object
            // needs decryptReInit or decryptInit first.
            byte[] clear = new byte[getOutputBufferSize(inLength)];

            int clearLength = decryptUpdate(in, inOffset, inLength, clear, 0);
            clearLength += decryptFinal(clear, clearLength);
            if (clearLength < clear.length) {
                clear = ArrayUtil.truncate(clearLength, clear);
            }

            // A format equal to the device name means decoding on this module. Any other value is
            // treated as a key format name.
            if (format.equals(getDevice())) {
                return KeyFactory2.toJsafeKey(
                        KeyEncoder.decodePublicKey(clear, 0, cryptoModule), cryptoModule);
            }

            return JSAFE_PublicKey.getInstance(clear, 0, format);
        } catch (Exception ex) {
            throw new JSAFE_InvalidUseException(ex);
        }
    }

    /**
     * Unwrap a secret (symmetric) key using key material from this JSAFE_KeyWrapCipher object, according to the
     * indicated algorithm.
     *
     * @param in a byte array containing the key to be unwrapped
     * @param inOffset the offset within in at which the wrapped key begins
     * @param inLength the length of the wrapped key in bytes
     * @param algorithm the algorithm of the secret key that is presented in the wrapped key data
     * @return the secret key object
     * @exception JSAFE_InvalidUseException if the key wrapper has not been initialized for decryption
     */
    public JSAFE_SecretKey unwrapSecretKey(byte[] in, int inOffset, int inLength, String algorithm)
            throws JSAFE_InvalidUseException {
        return this.unwrapSecretKey(in, inOffset, inLength, algorithm, null);

    }

    /**
     * Unwrap a secret key using key material from this JSAFE_KeyWrapCipher object, according to the indicated algorithm
     * and device.
     *
     * @param in a byte array containing the key to be unwrapped
     * @param inOffset the offset within in at which the wrapped key begins
     * @param inLength the length of the wrapped key in bytes
     * @param algorithm the algorithm of the key
     * @param device the device to create the object on
     * @return the key itself
     * @exception JSAFE_InvalidUseException if the key wrapper has not been initialized for decryption
     */
    public JSAFE_SecretKey unwrapSecretKey(byte[] in, int inOffset, int inLength, String algorithm, String device)
            throws JSAFE_InvalidUseException {

        byte[] clearSecretData = null;

        try {
            if (state != STATE_DECRYPT_READY) {
                throw new JSAFE_InvalidUseException(unwrapNotInitializedMessage);
            }

            if (device == null) {
                device = getDevice();
            }

            clearSecretData = new byte[getOutputBufferSize(inLength)];

            // Output from update and final are combined; clen bytes are valid, and the buffer may
            // be longer.
            int clen = decryptUpdate(in, inOffset, inLength, clearSecretData, 0);
            clen += decryptFinal(clearSecretData, clen);

            // The device string may name several devices, but only the first one is used for the
            // new key.
            Device[] deviceTypes = parseAlgorithms(device);

            // get the first device listed
            CryptoModule desiredCryptoModule = ModuleLocator.wrapForDevice(cryptoModule, deviceTypes[0]);

            JSAFE_SecretKey secretKey = SecretKeyCreator.create(algorithm, desiredCryptoModule);
            secretKey.setSecretKeyData(clearSecretData, 0, clen);
            return secretKey;
        } catch (JSAFE_Exception e) {
            throw new JSAFE_InvalidUseException(e);
        } catch (DeviceException e) {
            // The message names the device string as given, or the default device if none was
            // given.
            throw new JSAFE_InvalidUseException("Device not available: " + device);
        } finally {
            // Runs on every exit, after setSecretKeyData has been called on success.
            ByteWiper.wipe(clearSecretData);
        }
    }

    public byte[] decryptUpdate(byte[] in, int inOffset, int inLength) throws JSAFE_InvalidUseException {
        this.decryptUpdate(in, inOffset, inLength, null, 0);
        return null;
    }

    public int decryptUpdate(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
            throws JSAFE_InvalidUseException {

        if ((state != STATE_DECRYPT_READY) && (state != STATE_DECRYPTING)) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }

        BoundsChecker.checkBounds(in, inOffset, inLength);
        state = STATE_DECRYPTING;
        inputSize += inLength;

        int used = cipher.update(in, inOffset, inLength, out, outOffset);
        return used;
    }

    public byte[] decryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException {

        if (inputSize == 0) {
            throw new JSAFE_InputException(invalidInputMessage);
        }
        // The buffer is sized from the total input and copied only if doFinal wrote fewer bytes.
        byte[] out = new byte[cipher.getOutputSize(inputSize)];

        int size = decryptFinal(out, 0);

        if (size < out.length) {
            return ArrayUtil.truncate(size, out);
        } else {
            return out;
        }
    }

    public int decryptFinal(byte[] out, int outOffset) throws JSAFE_InvalidUseException, JSAFE_InputException {
        if (state != STATE_DECRYPTING) {
            throw new JSAFE_InvalidUseException(notInitializedMessage);
        }

        // Only CryptoException and ArrayIndexOutOfBoundsException are turned into
        // JSAFE_InputException; other runtime exceptions propagate.
        try {
            return cipher.doFinal(out, outOffset);
        } catch (CryptoException e) {
            throw new JSAFE_InputException(invalidInputMessage);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new JSAFE_InputException(invalidInputMessage);
        }
    }

    private JSAFE_PrivateKey unwrapPrivateKeyData(byte[] in, int inOffset, int inLength, String format)
            throws JSAFE_InvalidUseException, JSAFE_InputException {

        JSAFE_PrivateKey privateKey = null;
        byte[] clear = null;

        try {
            clear = new byte[getOutputBufferSize(inLength)];

            int size = decryptUpdate(in, inOffset, inLength, clear, 0);
            size += decryptFinal(clear, size);

            clear = ArrayUtil.truncate(size, clear);

            try {
                if (format.equals(getDevice())) {
                    privateKey = KeyFactory2.toJsafeKey(
                            KeyEncoder.decodePrivateKey(clear, 0, cryptoModule), cryptoModule);
                } else {
                    privateKey = JSAFE_PrivateKey.getInstance(clear, 0, format);
                }
            } catch (JSAFE_UnimplementedException e) {
                throw new JSAFE_InputException(e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new JSAFE_InputException(e);
            }

            return privateKey;
        } finally {
            ByteWiper.wipe(clear);
        }

    }

    private byte[] wrapKey(JSAFE_Key keyToWrap) throws JSAFE_InvalidUseException, JSAFE_InputException {
        return wrapKeyWithFormat(keyToWrap, null);
    }

    /**
     * Wraps the key given a JSAFE_Key object.
     *
     * @param keyToWrap The key to wrap.
     * @param wrappingFormat The requested wrapping format.
     * @return Returns the wrapped key.
     * @exception JSAFE_InvalidUseException Thrown if the key is not in a consistent state to be wrapped.
     * @exception JSAFE_InputException If there is a problem encoding or encrypting the key
     */
    private byte[] wrapKeyWithFormat(JSAFE_Key keyToWrap, String wrappingFormat)
            throws JSAFE_InvalidUseException, JSAFE_InputException {
        return doWrapKey(keyToWrap, wrappingFormat);
    }

    private byte[] doWrapKey(JSAFE_Key keyToWrap, String wrappingFormat)
            throws JSAFE_InvalidUseException, JSAFE_InputException {
        byte[][] keyData;
        byte[] wrappedKey;

        // Wrapping needs STATE_ENCRYPT_READY, so it fails after any encryptUpdate. A successful
        // wrap leaves the state at STATE_ENCRYPTING, so the next wrap needs encryptReInit or
        // encryptInit.
        if (state != STATE_ENCRYPT_READY) {
            throw new JSAFE_InvalidUseException(wrapNotInitializedMessage);
        }
        keyData = null;
        try {
            // A null format means the key's own wrapping format is used.
            keyData = keyToWrap.getKeyData((wrappingFormat != null) ? wrappingFormat
                    : keyToWrap.getKeyWrappingFormat(false));
            // Only the first element of keyData is encrypted; the whole array is wiped in the
            // finally block.
            wrappedKey = new byte[getOutputBufferSize(keyData[0].length)];

            int len = encryptUpdate(keyData[0], 0, keyData[0].length, wrappedKey, 0);
            len += encryptFinal(wrappedKey, len);
            return ArrayUtil.truncate(len, wrappedKey);
        } catch (JSAFE_UnimplementedException e) {
            throw new JSAFE_InvalidUseException(e);
        } finally {
            ByteWiper.wipe(keyData);
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // The cipher is cloned, so encrypting or decrypting through one object does not change the
        // cipher of the other.
        JSAFE_KeyWrapCipher newCipher = (JSAFE_KeyWrapCipher) super.clone();
        newCipher.cipher = (Cipher) cipher.clone();
        newCipher.inputSize = inputSize;
        return newCipher;
    }

    /**
     * Clear the sensitive data of this instance.
     */
    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        cipher.clearSensitiveData();
        inputSize = 0;
    }
}
