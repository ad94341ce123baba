/*
 * Wraps a symmetric cipher from a crypto module behind a JSAFE encrypt and decrypt API. The static
 * getInstance methods turn a transformation name into the module's spelling, or first map a BER
 * AlgorithmIdentifier to a name through BER_ALGORITHMS. They then try each listed device until one
 * module supplies the cipher. A caller sets any IV with setIV, then calls encryptInit or
 * decryptInit, any number of matching update calls, and the matching final call. The state field
 * enforces that order and drops back to new after each final call, so every message needs a fresh
 * init.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.ParamNames;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;
import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;
import com.peldevo.shaded.com.rsa.cryptoj.core.SlashListSplitter;

import java.util.Arrays;
import java.util.Locale;

/**
 * Encrypts and decrypts with a block or stream cipher of a crypto module, named as a JSAFE
 * transformation "alg/mode/padding" such as "AES128/CBC/PKCS5Padding" or "3DES_EDE/CBC/NoPad".
 * The IV is set with setIV before the init; the update and final calls return their output.
 */
public final class JSAFE_SymmetricCipher extends JSAFE_Object
{
    private static final long serialVersionUID = 5527031418270512648L;

    /**
     * The object's stage: new until an init succeeds, then encrypt or decrypt until a final call
     * or clearSensitiveData resets it; update and final calls only run in the stage they name.
     */
    private static final int STATE_NEW = 0;
    private static final int STATE_ENCRYPT = 1;
    private static final int STATE_DECRYPT = 2;

    /** AlgorithmIdentifier OIDs (dotted) of the ciphers readable from BER, and their names. */
    private static final String[][] BER_ALGORITHMS = {
        {"2.16.840.1.101.3.4.1.2", "AES128/CBC/PKCS5Padding"},
        {"2.16.840.1.101.3.4.1.22", "AES192/CBC/PKCS5Padding"},
        {"2.16.840.1.101.3.4.1.42", "AES256/CBC/PKCS5Padding"},
        {"1.2.840.113549.3.7", "3DES_EDE/CBC/PKCS5Padding"},
    };

    /**
     * The transformation as the caller or the BER table gave it, not the module's spelling;
     * getAlgorithm returns it and error messages quote it.
     */
    private final String algorithm;
    /**
     * The module that supplied the cipher, also used to build the IV parameters and to report the
     * device.
     */
    private final CryptoModule module;
    /**
     * Not final only so that clone can give the copy a cipher of its own.
     */
    private SymmCipher cipher;
    /**
     * Null until setIV is called; it is kept across inits, so each init uses the last IV set.
     */
    private byte[] iv;
    private int state;

    /**
     * Only createInstance builds objects, and only after the module has supplied the cipher.
     */
    private JSAFE_SymmetricCipher(String algorithm, CryptoModule module, SymmCipher cipher)
    {
        this.algorithm = algorithm;
        this.module = module;
        this.cipher = cipher;
        this.state = STATE_NEW;
    }

    /**
     * Uses the global current FIPS context; the overload below uses the crypto context of the
     * given FIPS140Context instead.
     */
    public static JSAFE_SymmetricCipher getInstance(String algorithm, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, device, GlobalFipsContext.getCurrentContext());
    }

    public static JSAFE_SymmetricCipher getInstance(String algorithm, String device, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, device, context.getCryptoContext());
    }

    /**
     * @param ber a buffer holding the BER AlgorithmIdentifier of an AES or triple DES CBC cipher,
     *        whose parameters are the IV
     * @return the cipher, its IV set
     */
    public static JSAFE_SymmetricCipher getInstance(byte[] ber, int offset, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createFromBer(ber, offset, device, GlobalFipsContext.getCurrentContext());
    }

    public static JSAFE_SymmetricCipher getInstance(byte[] ber, int offset, String device, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createFromBer(ber, offset, device, context.getCryptoContext());
    }

    /**
     * Reads a SEQUENCE holding an OID and an optional parameter. The value berLength returns is
     * used as the whole element's size, header included, and header[0] as the header's size. Read
     * errors and out-of-range indexes both become JSAFE_UnimplementedException.
     */
    private static JSAFE_SymmetricCipher createFromBer(byte[] ber, int offset, String device, FipsContext context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        byte[] oid;
        byte[] ivParam = null;
        try {
            int[] header = new int[1];
            int[] tag = new int[1];
            int[] length = new int[1];
            int seqLength = KeyEncoder.berLength(ber, offset, null, header, null);
            int pos = offset + header[0];
            int oidLength = KeyEncoder.berLength(ber, pos, tag, header, length);
            // 0x06 is the BER tag of an OBJECT IDENTIFIER; anything else first in the sequence is
            // refused.
            if (tag[0] != 0x06) {
                throw new JSAFE_UnimplementedException("Could not read BER data.");
            }
            oid = Arrays.copyOfRange(ber, pos + header[0], pos + header[0] + length[0]);
            pos += oidLength;
            // A parameter is only read when bytes remain in the sequence after the OID, and only
            // an OCTET STRING (tag 0x04) becomes the IV; otherwise the cipher is made with no IV.
            if (pos < offset + seqLength) {
                KeyEncoder.berLength(ber, pos, tag, header, length);
                if (tag[0] == 0x04) {
                    ivParam = Arrays.copyOfRange(ber, pos + header[0], pos + header[0] + length[0]);
                }
            }
        } catch (InvalidAlgorithmParameterException | ArrayIndexOutOfBoundsException e) {
            throw new JSAFE_UnimplementedException("Could not read BER data.");
        }
        // The OID's contents are compared byte for byte with each table entry's encoding, and the
        // first match names the transformation.
        for (String[] entry : BER_ALGORITHMS) {
            if (Arrays.equals(oid, oidContents(entry[0]))) {
                JSAFE_SymmetricCipher result = createInstance(entry[1], device, context);
                if (ivParam != null) {
                    try {
                        result.setIV(ivParam, 0, ivParam.length);
                    } catch (JSAFE_IVException e) {
                        // Rewrapped because the BER getInstance methods declare
                        // JSAFE_InvalidParameterException and not JSAFE_IVException.
                        throw new JSAFE_InvalidParameterException(e);
                    }
                }
                return result;
            }
        }
        throw new JSAFE_UnimplementedException("Unknown cipher algorithm identifier.");
    }

    /** The contents octets of a dotted OID. */
    static byte[] oidContents(String dotted)
    {
        String[] arcs = dotted.split("\\.");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The first two arcs share one value, first times 40 plus second, so there is one value
        // fewer than arcs; the string needs at least two arcs or this indexing fails. For
        // 1.2.840.113549.3.7 the values are 42, 840, 113549, 3 and 7.
        long[] values = new long[arcs.length - 1];
        values[0] = Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]);
        for (int i = 2; i < arcs.length; i++) {
            values[i - 1] = Long.parseLong(arcs[i]);
        }
        for (long v : values) {
            // n counts the 7-bit groups a value needs, at least one, so zero encodes as a single
            // 0x00 byte.
            int n = 1;
            while ((v >>> (7 * n)) != 0) {
                n++;
            }
            // Groups are written high first, each with bit 0x80 set except the last; 840 is 6*128
            // + 72, giving 0x86 0x48.
            for (int i = n - 1; i >= 0; i--) {
                out.write((int) ((v >>> (7 * i)) & 0x7F) | (i == 0 ? 0 : 0x80));
            }
        }
        return out.toByteArray();
    }

    /**
     * Devices are tried in list order. PKCS11 entries are skipped, and a device whose module is
     * missing or lacks the cipher falls through to the next. The first success wins, and if none
     * works the exception names the transformation as given.
     */
    private static JSAFE_SymmetricCipher createInstance(String algorithm, String deviceList, FipsContext context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        checkArguments(algorithm, deviceList);
        // Converted once before the loop, so a malformed transformation fails with
        // JSAFE_InvalidParameterException before any device is tried.
        String moduleName = moduleName(algorithm);
        for (Device device : parseAlgorithms(deviceList)) {
            if (device.equals(Device.PKCS11)) {
                continue;
            }
            try {
                CryptoModule module = ModuleLocator.getModule(context, device);
                return new JSAFE_SymmetricCipher(algorithm, module, module.newSymmetricCipher(moduleName));
            } catch (NoSuchAlgorithmException | DeviceException e) {
                // Try the next device.
            }
        }
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithm);
    }

    /**
     * The module's spelling of a JSAFE transformation: the key size leaves the AES name,
     * "3DES_EDE" is "DESede", "PKCS5Padding" is "PKCS5Pad" and "NoPadding" is "NoPad"; RC4 is
     * named alone, whatever mode and padding follow it.
     */
    static String moduleName(String algorithm) throws JSAFE_InvalidParameterException
    {
        String[] parts = SlashListSplitter.split(algorithm);
        // Only the algorithm part is upper-cased, with Locale.ROOT so matching does not depend on
        // the default locale; the mode passes through exactly as given.
        String alg = parts[0].toUpperCase(Locale.ROOT);
        if (alg.matches("AES(128|192|256)")) {
            alg = "AES";
        } else if (alg.equals("3DES_EDE") || alg.equals("3DES") || alg.equals("TRIPLEDES")) {
            alg = "DESede";
        }
        // RC4 returns before the part-count check, so "RC4" alone is accepted.
        if (alg.equals("RC4")) {
            return alg;
        }
        // Every other name needs all three parts: "aes256/CBC/NoPadding" becomes "AES/CBC/NoPad",
        // while "AES/CBC" is rejected.
        if (parts.length != 3) {
            throw new JSAFE_InvalidParameterException("Invalid transformation: " + algorithm);
        }
        String padding = parts[2];
        // Padding names other than these two pass through unchanged.
        if (padding.equalsIgnoreCase("PKCS5Padding")) {
            padding = "PKCS5Pad";
        } else if (padding.equalsIgnoreCase("NoPadding")) {
            padding = "NoPad";
        }
        return alg + "/" + parts[1] + "/" + padding;
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public String getDevice()
    {
        return module.getDeviceType();
    }

    /**
     * Sets the IV used by the next init.
     */
    public void setIV(byte[] iv, int offset, int length) throws JSAFE_IVException
    {
        // Rejects a negative offset or length and a slice running past the array; for a 20-byte
        // array, offset 4 with length 16 is accepted and offset 5 with length 16 is not.
        if (iv == null || offset < 0 || length < 0 || offset + length > iv.length) {
            throw new JSAFE_IVException("Invalid IV.");
        }
        // Takes effect only at the next encryptInit or decryptInit.
        this.iv = ArrayUtil.slice(iv, offset, length);
    }

    public void encryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_IVException
    {
        // state changes only after init returns, so a failed init leaves the previous stage in
        // place.
        init(Cipher.ENCRYPT_MODE, key);
        state = STATE_ENCRYPT;
    }

    public void decryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_IVException
    {
        init(Cipher.DECRYPT_MODE, key);
        state = STATE_DECRYPT;
    }

    private void init(int mode, JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_IVException
    {
        // Checked before the cipher is touched, so missing key data gives
        // JSAFE_InvalidKeyException and not a module error.
        if (key == null || key.getCryptoKey() == null) {
            throw new JSAFE_InvalidKeyException("Key holds no data.");
        }
        // A cipher that needs an IV fails here when setIV was never called; one that doesn't gets
        // no parameters when no IV is set.
        if (cipher.isIVRequired() && iv == null) {
            throw new JSAFE_IVException("IV needed by " + algorithm);
        }
        AlgInputParams params = null;
        if (iv != null) {
            params = module.newAlgInputParams();
            // The module receives a clone, so the parameter object does not share this object's
            // array.
            params.set(ParamNames.IV, iv.clone());
        }
        try {
            // Module exceptions are mapped to JSAFE ones: a bad key to JSAFE_InvalidKeyException,
            // bad parameters to JSAFE_IVException.
            cipher.init(mode, key.getCryptoKey(), params, null);
        } catch (InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new JSAFE_IVException(e.getMessage());
        }
    }

    public byte[] encryptUpdate(byte[] input, int offset, int length)
        throws JSAFE_InvalidUseException, JSAFE_InputException
    {
        return update(STATE_ENCRYPT, input, offset, length);
    }

    public byte[] encryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException
    {
        // Encryption has no padding to check, so a padding exception here is reported as an input
        // error, keeping to encryptFinal's declared exceptions.
        try {
            return doFinal(STATE_ENCRYPT);
        } catch (JSAFE_PaddingException e) {
            throw new JSAFE_InputException(e.getMessage());
        }
    }

    public byte[] decryptUpdate(byte[] input, int offset, int length)
        throws JSAFE_InvalidUseException, JSAFE_InputException
    {
        return update(STATE_DECRYPT, input, offset, length);
    }

    /**
     * @throws JSAFE_PaddingException if the padding of the last block is not valid
     */
    public byte[] decryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
    {
        return doFinal(STATE_DECRYPT);
    }

    private byte[] update(int expected, byte[] input, int offset, int length)
        throws JSAFE_InvalidUseException, JSAFE_InputException
    {
        // A mismatched stage is refused, such as decryptUpdate after encryptInit, or any update
        // after a final call.
        if (state != expected) {
            throw new JSAFE_InvalidUseException("Object not initialized.");
        }
        if (input == null || offset < 0 || length < 0 || offset + length > input.length) {
            throw new JSAFE_InputException("Invalid input buffer.");
        }
        try {
            // The buffer is sized by getOutputSize and trimmed to the n bytes the cipher wrote, so
            // the result can be shorter than the input, even empty, when the cipher holds input
            // back.
            byte[] out = new byte[cipher.getOutputSize(length)];
            int n = cipher.update(input, offset, length, out, 0);
            return ArrayUtil.truncate(n, out);
        } catch (CryptoException e) {
            throw new JSAFE_InputException(e.getMessage());
        }
    }

    private byte[] doFinal(int expected)
        throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
    {
        if (state != expected) {
            throw new JSAFE_InvalidUseException("Object not initialized.");
        }
        try {
            // Sized for no new input, so it covers what the cipher still holds from earlier
            // updates; the result is trimmed to the n bytes written.
            byte[] out = new byte[cipher.getOutputSize(0)];
            int n = cipher.doFinal(out, 0);
            return ArrayUtil.truncate(n, out);
        } catch (BadPaddingException e) {
            throw new JSAFE_PaddingException(e.getMessage());
        } catch (CryptoException e) {
            throw new JSAFE_InputException(e.getMessage());
        } finally {
            // Runs on success and failure alike, so after any final call the object must be inited
            // again before more updates.
            state = STATE_NEW;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The cipher and IV get copies of their own, so the two objects can work on separate
        // messages; algorithm and module stay shared.
        JSAFE_SymmetricCipher clone = (JSAFE_SymmetricCipher) super.clone();
        clone.cipher = (SymmCipher) cipher.clone();
        clone.iv = iv == null ? null : iv.clone();
        return clone;
    }

    @Override
    public void clearSensitiveData()
    {
        // Also returns to the new stage, so the cleared cipher cannot be updated or finished
        // without a new init.
        cipher.clearSensitiveData();
        state = STATE_NEW;
    }
}
