/*
 * Wraps a module Cipher for RSA decryption behind the JSAFE API. A getInstance overload takes the
 * transformation by name or reads it from a BER AlgorithmIdentifier. createInstance then walks the
 * device list, keeps the first module that builds the cipher, and translates the JSAFE padding
 * name into the module's spelling. The decrypting flag gates each cycle: decryptInit sets it,
 * decryptUpdate requires it, and decryptFinal always clears it. Module exceptions are mapped onto
 * the JSAFE exception types.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.cryptoj.core.ArrayUtil;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;
import com.peldevo.shaded.com.rsa.cryptoj.core.SlashListSplitter;

import java.util.Arrays;

/**
 * Decrypts with an RSA cipher of a crypto module, named as a JSAFE transformation such as
 * "RSA/PKCS1Block02Pad" (PKCS #1 v1.5 encryption padding) or "RSA/NoPad". decryptInit starts a
 * cycle, decryptUpdate collects the input and decryptFinal returns the plaintext.
 */
public final class JSAFE_AsymmetricCipher extends JSAFE_Object
{
    private static final long serialVersionUID = -2391840213394123870L;

    /** rsaEncryption, 1.2.840.113549.1.1.1. */
    private static final String RSA_ENCRYPTION_OID = "1.2.840.113549.1.1.1";

    private final String algorithm;
    private final CryptoModule module;
    private Cipher cipher;
    /**
     * True only between a successful decryptInit and the end of decryptFinal or
     * clearSensitiveData, so each message needs its own init.
     */
    private boolean decrypting;

    private JSAFE_AsymmetricCipher(String algorithm, CryptoModule module, Cipher cipher)
    {
        this.algorithm = algorithm;
        this.module = module;
        this.cipher = cipher;
    }

    public static JSAFE_AsymmetricCipher getInstance(String algorithm, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        // Uses the process-wide FIPS context; the overload below takes the context from the
        // caller's FIPS140Context instead.
        return createInstance(algorithm, device, GlobalFipsContext.getCurrentContext());
    }

    public static JSAFE_AsymmetricCipher getInstance(String algorithm, String device, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, device, context.getCryptoContext());
    }

    /**
     * @param ber a buffer holding the BER AlgorithmIdentifier rsaEncryption
     * @return the cipher "RSA/PKCS1Block02Pad"
     */
    public static JSAFE_AsymmetricCipher getInstance(byte[] ber, int offset, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(readAlgorithm(ber, offset), device, GlobalFipsContext.getCurrentContext());
    }

    public static JSAFE_AsymmetricCipher getInstance(byte[] ber, int offset, String device, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(readAlgorithm(ber, offset), device, context.getCryptoContext());
    }

    private static String readAlgorithm(byte[] ber, int offset) throws JSAFE_UnimplementedException
    {
        try {
            // One-element arrays serve as out-parameters that berLength fills with the header
            // size, the tag and the content length.
            int[] header = new int[1];
            int[] tag = new int[1];
            int[] length = new int[1];
            // The first pass reads only the outer AlgorithmIdentifier header, so pos lands on its
            // first element, the algorithm OID.
            KeyEncoder.berLength(ber, offset, null, header, null);
            int pos = offset + header[0];
            KeyEncoder.berLength(ber, pos, tag, header, length);
            // If the OID's start lies past the buffer end, copyOfRange throws
            // ArrayIndexOutOfBoundsException, which is caught below; if only the stated length
            // runs past the end, the copy is padded with zeros.
            byte[] oid = Arrays.copyOfRange(ber, pos + header[0], pos + header[0] + length[0]);
            // 0x06 is the ASN.1 OBJECT IDENTIFIER tag. Only rsaEncryption is recognised, and
            // nothing after the OID, such as parameters, is read.
            if (tag[0] == 0x06 && Arrays.equals(oid, JSAFE_SymmetricCipher.oidContents(RSA_ENCRYPTION_OID))) {
                return "RSA/PKCS1Block02Pad";
            }
        } catch (InvalidAlgorithmParameterException | ArrayIndexOutOfBoundsException e) {
            // Malformed lengths surface as either exception, and both are reported as an
            // unimplemented algorithm rather than as a parameter error.
            throw new JSAFE_UnimplementedException("Could not read BER data.");
        }
        throw new JSAFE_UnimplementedException("Unknown cipher algorithm identifier.");
    }

    private static JSAFE_AsymmetricCipher createInstance(String algorithm, String deviceList, FipsContext context)
        throws JSAFE_UnimplementedException
    {
        checkArguments(algorithm, deviceList);
        String moduleName = moduleName(algorithm);
        // Devices are tried in list order and PKCS11 is always skipped.
        for (Device device : parseAlgorithms(deviceList)) {
            if (device.equals(Device.PKCS11)) {
                continue;
            }
            try {
                CryptoModule module = ModuleLocator.getModule(context, device);
                // A module without the algorithm, or a device that cannot be reached, only moves
                // the loop on. The exception is thrown only after every device has failed.
                return new JSAFE_AsymmetricCipher(algorithm, module, module.newAsymmetricCipher(moduleName));
            } catch (NoSuchAlgorithmException | DeviceException e) {
                // Try the next device.
            }
        }
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithm);
    }

    /**
     * The module's spelling: "PKCS1Block02Pad" is "PKCS1"; other names pass as they are.
     */
    private static String moduleName(String algorithm)
    {
        String[] parts = SlashListSplitter.split(algorithm);
        // For example, "RSA/PKCS1Block02Pad" splits into two parts and becomes "RSA/PKCS1", while
        // "RSA/NoPad" is joined back unchanged. The match ignores case, but parts[0] is kept
        // exactly as given.
        if (parts.length == 2 && parts[1].equalsIgnoreCase("PKCS1Block02Pad")) {
            return parts[0] + "/PKCS1";
        }
        return String.join("/", parts);
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public String getDevice()
    {
        return module.getDeviceType();
    }

    public void decryptInit(JSAFE_PrivateKey key) throws JSAFE_InvalidKeyException
    {
        // A null key and a key holding nothing for this module both end in the same exception.
        PrivateKey moduleKey = key == null ? null : key.getKeyForModule(module);
        if (moduleKey == null) {
            throw new JSAFE_InvalidKeyException("Key holds no data.");
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, moduleKey, null, null);
        } catch (InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        }
        // The flag is set only after the module accepts the key, so a failed init never turns it
        // on.
        decrypting = true;
    }

    public byte[] decryptUpdate(byte[] input, int offset, int length)
        throws JSAFE_InvalidUseException, JSAFE_InputException
    {
        if (!decrypting) {
            throw new JSAFE_InvalidUseException("Object not initialized for decryption.");
        }
        // Rejects ranges outside the buffer; for example, offset 10 with length 8 on a 16-byte
        // array fails because 18 > 16.
        if (input == null || offset < 0 || length < 0 || offset + length > input.length) {
            throw new JSAFE_InputException("Invalid input buffer.");
        }
        try {
            // The buffer is sized by the module's bound for this input, and truncate keeps only
            // the byte count that update reports, which may be shorter than the buffer.
            byte[] out = new byte[cipher.getOutputSize(length)];
            return ArrayUtil.truncate(cipher.update(input, offset, length, out, 0), out);
        } catch (CryptoException e) {
            throw new JSAFE_InputException(e.getMessage());
        }
    }

    /**
     * @throws JSAFE_PaddingException if the decrypted block is not padded as the algorithm says
     */
    public byte[] decryptFinal() throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
    {
        if (!decrypting) {
            throw new JSAFE_InvalidUseException("Object not initialized for decryption.");
        }
        try {
            // No new bytes come with the final call, so getOutputSize(0) sizes the buffer for the
            // input already collected.
            byte[] out = new byte[cipher.getOutputSize(0)];
            return ArrayUtil.truncate(cipher.doFinal(out, 0), out);
        } catch (BadPaddingException e) {
            throw new JSAFE_PaddingException(e.getMessage());
        } catch (CryptoException e) {
            throw new JSAFE_InputException(e.getMessage());
        } finally {
            // Cleared whatever the outcome, so a padding failure also ends the cycle and the next
            // message needs decryptInit.
            decrypting = false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        JSAFE_AsymmetricCipher clone = (JSAFE_AsymmetricCipher) super.clone();
        // super.clone would share the module cipher, so it is cloned to keep the copy's decryption
        // state apart; the module itself stays shared.
        clone.cipher = (Cipher) cipher.clone();
        return clone;
    }

    @Override
    public void clearSensitiveData()
    {
        cipher.clearSensitiveData();
        decrypting = false;
    }
}
