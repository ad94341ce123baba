/*
 * Wraps one module Signature for a named signature algorithm and enforces the order of calls with
 * a small state field. getInstance takes the name directly or reads it from a BER
 * AlgorithmIdentifier. It then picks the first listed non-PKCS11 device whose module provides the
 * algorithm. signInit may move the object onto a session's module before converting the JSAFE
 * private key for it, while verifyInit converts the public key for the current module. Either init
 * sets the state that the matching update, reinit and final methods demand, and clearSensitiveData
 * returns the object to the new state.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.asn1.OIDList;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.Signature;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyEncoder;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;

import java.security.SecureRandom;

/**
 * Signs and verifies with one signature algorithm of a crypto module, named as a transformation
 * such as "SHA256/RSA/PKCS1Block01Pad" or "SHA256/ECDSA". signInit or verifyInit starts a cycle,
 * update calls feed the data and the final call ends it; signReInit and verifyReInit start a new
 * cycle with the same key.
 */
public final class JSAFE_Signature extends JSAFE_Object
{
    private static final long serialVersionUID = -1283742470385532297L;

    /**
     * Sign methods need STATE_SIGN and verify methods STATE_VERIFY; a new or cleared object
     * accepts neither, and each init switches the mode.
     */
    private static final int STATE_NEW = 0;
    private static final int STATE_SIGN = 1;
    private static final int STATE_VERIFY = 2;

    private final String algorithm;
    /**
     * Not final: useSessions replaces it, together with signature, with the session's module, and
     * later verifyInit and getDevice use that module.
     */
    private CryptoModule module;
    private Signature signature;
    private int state;

    private JSAFE_Signature(String algorithm, CryptoModule module, Signature signature)
    {
        this.algorithm = algorithm;
        this.module = module;
        this.signature = signature;
        this.state = STATE_NEW;
    }

    /**
     * @param algorithm the transformation, such as "SHA256/RSA/PKCS1Block01Pad"
     * @param device the device list
     * @return the object on the first listed device that has the algorithm
     * @throws JSAFE_UnimplementedException if no device has it
     * @throws JSAFE_InvalidParameterException if the algorithm is missing
     */
    public static JSAFE_Signature getInstance(String algorithm, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, device, GlobalFipsContext.getCurrentContext());
    }

    /**
     * As {@link #getInstance(String, String)}, on the given FIPS context.
     */
    public static JSAFE_Signature getInstance(String algorithm, String device, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(algorithm, device, context.getCryptoContext());
    }

    /**
     * @param ber a buffer holding the BER AlgorithmIdentifier of the signature algorithm
     * @param offset where it starts
     * @param device the device list
     * @return the object for that algorithm
     * @throws JSAFE_UnimplementedException if the identifier is not readable or not known
     */
    public static JSAFE_Signature getInstance(byte[] ber, int offset, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(readAlgorithm(ber, offset), device, GlobalFipsContext.getCurrentContext());
    }

    /**
     * As {@link #getInstance(byte[], int, String)}, on the given FIPS context.
     */
    public static JSAFE_Signature getInstance(byte[] ber, int offset, String device, FIPS140Context context)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        return createInstance(readAlgorithm(ber, offset), device, context.getCryptoContext());
    }

    private static String readAlgorithm(byte[] ber, int offset) throws JSAFE_UnimplementedException
    {
        try {
            // AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY }
            int[] header = new int[1];
            // This first pass reads only the outer SEQUENCE header; the code adds header[0] to
            // step past it to the first element, the algorithm OID.
            KeyEncoder.berLength(ber, offset, null, header, null);
            int oidOffset = offset + header[0];
            int[] tag = new int[1];
            int[] length = new int[1];
            KeyEncoder.berLength(ber, oidOffset, tag, header, length);
            // 0x06 is the ASN.1 OBJECT IDENTIFIER tag; any other tag means the first element is
            // not an algorithm OID.
            if (tag[0] != 0x06) {
                throw new JSAFE_UnimplementedException("Could not read BER data.");
            }
            // The OID content starts after its own header and runs for length[0] bytes. For
            // example, a 2-byte outer header at offset 0 puts the OID at 2, and a 2-byte OID
            // header puts its content at 4. That content is looked up in the signature table.
            String name = OIDList.getTrans(ber, oidOffset + header[0], length[0], OIDList.SIGNATURE);
            if (name == null) {
                throw new JSAFE_UnimplementedException("Unknown signature algorithm identifier.");
            }
            return name;
        } catch (InvalidAlgorithmParameterException e) {
            throw new JSAFE_UnimplementedException("Could not read BER data.");
        }
    }

    private static JSAFE_Signature createInstance(String algorithm, String deviceList, FipsContext context)
        throws JSAFE_UnimplementedException
    {
        checkArguments(algorithm, deviceList);
        for (Device device : parseAlgorithms(deviceList)) {
            // PKCS11 signing goes through the sessions given to signInit.
            if (device.equals(Device.PKCS11)) {
                continue;
            }
            try {
                CryptoModule module = ModuleLocator.getModule(context, device);
                // The Signature is created at once, so a module lacking the algorithm makes this
                // device fail and the next one is tried.
                return new JSAFE_Signature(algorithm, module, module.newSignature(algorithm));
            } catch (NoSuchAlgorithmException | DeviceException e) {
                // Try the next device.
            }
        }
        throw new JSAFE_UnimplementedException(algorithmNotSupportedMessage + algorithm);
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
     * @return the size in bytes of the signatures made with the current key
     */
    public int getSignatureSize()
    {
        return signature.getSignatureSize();
    }

    /**
     * Starts signing with the key.
     *
     * @param random the random source, needed by DSA and ECDSA; null for RSA
     */
    public void signInit(JSAFE_PrivateKey key, SecureRandom random)
        throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
    {
        signInit(key, null, random, null);
    }

    /**
     * Starts signing with the key on the module of the first session, if sessions are given.
     *
     * @param key the private key
     * @param params the algorithm parameters, or null
     * @param random the random source, or null
     * @param sessions the sessions, or null to sign on this object's device
     */
    public void signInit(JSAFE_PrivateKey key, AlgorithmParams params, SecureRandom random,
                         JSAFE_Session[] sessions)
        throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
    {
        if (key == null) {
            throw new JSAFE_InvalidKeyException("Key is null.");
        }
        // Sessions are applied before the key is converted, so the key is prepared for the
        // session's module rather than the original one.
        useSessions(sessions);
        PrivateKey moduleKey = key.getKeyForModule(module);
        if (moduleKey == null) {
            throw new JSAFE_InvalidKeyException("Key holds no data.");
        }
        try {
            // params and the adapted random source go straight to the module; the state changes
            // only after this call succeeds.
            signature.initSign(moduleKey, params, SecureRandomAdaptor.getCryptoRandom(random));
        } catch (InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        } catch (CryptoException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
        state = STATE_SIGN;
    }

    private void useSessions(JSAFE_Session[] sessions) throws JSAFE_InvalidUseException
    {
        if (sessions == null) {
            return;
        }
        // Null means no change; an empty array or more than one session is rejected.
        if (sessions.length != 1) {
            throw new JSAFE_InvalidUseException("Exactly one session is supported.");
        }
        try {
            CryptoModule sessionModule = sessions[0].getCryptoModule();
            // A new Signature is made on the session's module first, and module is replaced only
            // after that succeeds, so a missing algorithm leaves both fields as they were.
            signature = sessionModule.newSignature(algorithm);
            module = sessionModule;
        } catch (NoSuchAlgorithmException e) {
            throw new JSAFE_InvalidUseException(algorithmNotSupportedMessage + algorithm);
        }
    }

    /**
     * Starts a new signature with the key already set.
     */
    public void signReInit() throws JSAFE_InvalidUseException
    {
        if (state != STATE_SIGN) {
            throw new JSAFE_InvalidUseException("Object not initialized for signing.");
        }
        // Passes null to reInit and leaves the state at STATE_SIGN, so signUpdate can follow at
        // once.
        signature.reInit(null);
    }

    public void signUpdate(byte[] input, int offset, int length)
        throws JSAFE_InvalidUseException, JSAFE_InputException
    {
        if (state != STATE_SIGN) {
            throw new JSAFE_InvalidUseException("Object not initialized for signing.");
        }
        update(input, offset, length);
    }

    /**
     * @return the signature over the data given since the init
     */
    public byte[] signFinal() throws JSAFE_InvalidUseException
    {
        if (state != STATE_SIGN) {
            throw new JSAFE_InvalidUseException("Object not initialized for signing.");
        }
        try {
            // The state stays STATE_SIGN after signing, so signReInit can follow without a new
            // signInit.
            return signature.sign();
        } catch (SignatureException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
    }

    /**
     * Starts verifying with the key.
     */
    public void verifyInit(JSAFE_PublicKey key, SecureRandom random)
        throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException
    {
        if (key == null) {
            throw new JSAFE_InvalidKeyException("Key is null.");
        }
        // The key is converted for the current module, which is the session's module if an earlier
        // signInit was given sessions.
        PublicKey moduleKey = key.getKeyForModule(module);
        if (moduleKey == null) {
            throw new JSAFE_InvalidKeyException("Key holds no data.");
        }
        try {
            // Only the public key reaches the module; the state becomes STATE_VERIFY once this
            // succeeds.
            signature.initVerify(moduleKey);
        } catch (InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        } catch (CryptoException e) {
            throw new JSAFE_InvalidUseException(e.getMessage());
        }
        state = STATE_VERIFY;
    }

    public void verifyUpdate(byte[] input, int offset, int length)
        throws JSAFE_InvalidUseException, JSAFE_InputException
    {
        if (state != STATE_VERIFY) {
            throw new JSAFE_InvalidUseException("Object not initialized for verifying.");
        }
        update(input, offset, length);
    }

    /**
     * @return whether the signature matches the data given since the init
     * @throws JSAFE_PaddingException if the signature block is not well formed
     */
    public boolean verifyFinal(byte[] sig, int offset, int length)
        throws JSAFE_InvalidUseException, JSAFE_InputException, JSAFE_PaddingException
    {
        if (state != STATE_VERIFY) {
            throw new JSAFE_InvalidUseException("Object not initialized for verifying.");
        }
        // The signature range must lie inside sig; a false return means a mismatch, while a
        // malformed block raises JSAFE_PaddingException.
        if (sig == null || offset < 0 || length < 0 || offset + length > sig.length) {
            throw new JSAFE_InputException("Invalid signature buffer.");
        }
        try {
            return signature.verify(sig, offset, length);
        } catch (SignatureException e) {
            throw new JSAFE_PaddingException(e.getMessage());
        }
    }

    private void update(byte[] input, int offset, int length) throws JSAFE_InputException
    {
        // Shared by signUpdate and verifyUpdate after their state checks; for example, offset 4
        // and length 8 on a 10-byte array fail because 12 > 10.
        if (input == null || offset < 0 || length < 0 || offset + length > input.length) {
            throw new JSAFE_InputException("Invalid input buffer.");
        }
        try {
            signature.update(input, offset, length);
        } catch (SignatureException e) {
            throw new JSAFE_InputException(e.getMessage());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        JSAFE_Signature clone = (JSAFE_Signature) super.clone();
        // The module Signature is replaced by its clone; module stays shared with the original,
        // and state is copied.
        clone.signature = (Signature) signature.clone();
        return clone;
    }

    @Override
    public void clearSensitiveData()
    {
        // The state returns to STATE_NEW, so every update, final and reinit call fails until the
        // next signInit or verifyInit.
        signature.clearSensitiveData();
        state = STATE_NEW;
    }
}
