package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.AlgorithmID;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleLocator;
import com.peldevo.shaded.com.rsa.cryptoj.core.Zeroizer;
import com.peldevo.shaded.com.rsa.cryptoj.core.BoundsChecker;
import com.peldevo.shaded.com.rsa.cryptoj.core.MacParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.SecretKeyCreator;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * This object calculates a keyed one-way hash, also known as a message authentication code (MAC), for a message. The
 * same object can be used to verify this information.
 */
public final class JSAFE_MAC extends JSAFE_Object {

	private static final long serialVersionUID = -2309372918714327602L;
	private static final String macNotInitializedMessage = "Object not Initialized for MAC";
    private static final String verifyNotInitializedMessage = "Object not Initialized for verify";

    private static final String invalidKeyMessage = "Invalid key.";

    /** Object States */
    private static final int STATE_IDLE = 1;
    private static final int STATE_MAC_READY = 2;
    private static final int STATE_VERIFIED = 3;
    private static final int STATE_VERIFY_READY = 4;

    private int state;

    private final CryptoModule cryptoModule;
    private MAC mac;
    private MacParameters macParameters;

    /**
     * state is not set here, so it stays 0, which matches no constant. Neither re-init method
     * accepts it; macInit or verifyInit must come first.
     */
    private JSAFE_MAC(CryptoModule cryptoModule, MAC mac, MacParameters macParameters) {
        this.cryptoModule = cryptoModule;
        this.macParameters = macParameters;
        this.mac = mac;
    }

    /**
     * Constructs a new JSAFE_MAC object from a BER object identifier.
     *
     * @param prefix Data from which the JSAFE_MAC will be constructed.
     * @param offset The offset from which data should be read.
     * @throws JSAFE_UnimplementedException If the raw data does not represent a valid JSAFE_MAC instance
     */
    public static JSAFE_MAC getInstance(byte[] prefix, int offset, String moduleList)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return createFromData(prefix, offset, moduleList, GlobalFipsContext.getCurrentContext());
    }

    /**
     * Constructs a new JSAFE_MAC object from a BER object identifier.
     *
     * @param prefix Data from which the JSAFE_MAC will be constructed.
     * @param offset The offset from which data should be read.
     * @param fipsContext the FIPS140Context to be used during this session.
     * @throws JSAFE_UnimplementedException If the raw data does not represent a valid JSAFE_MAC instance
     */
    public static JSAFE_MAC getInstance(byte[] prefix, int offset, String moduleList, FIPS140Context fipsContext)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return createFromData(prefix, offset, moduleList, fipsContext.getCryptoContext());
    }

    private static JSAFE_MAC createFromData(byte[] prefix, int offset, String moduleList, FipsContext fipsContext)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        // Devices are tried in list order, and the BER is parsed again for each one. Only
        // NoSuchAlgorithmException and DeviceException move on; a parse failure of another kind
        // propagates.
        Device[] types = parseAlgorithms(moduleList);
        for (Device dt : types) {

            try {
                CryptoModule module = ModuleLocator.getModule(fipsContext, dt);

                MacParameters mp = MacParameters.fromBer(prefix, offset);
                MAC macInstance = module.newMAC(mp.getMacTransformation());

                return new JSAFE_MAC(module, macInstance, mp);
            } catch (NoSuchAlgorithmException | DeviceException e) {
                // Continue until no options remain.
            }
        }

        throw new JSAFE_UnimplementedException("Algorithm not supported on any devices.");

    }
    
    /**
     * Gets the offset of the next BER algorithm in a given BER buffer.
     *
     * @param data BER for which to find next BER.
     * @param startIndex The offset from which data should be read.
     * @return The offset of the next BER in the input.
     * @throws JSAFE_UnimplementedException Thrown if a BER parsing error occurs.
     */
    public static int getNextBEROffset(byte[] data, int startIndex) throws JSAFE_UnimplementedException {

        try {
            return AlgorithmID.findNextOffset(data, startIndex, -1);
        } catch (ASN_Exception e) {
            throw new JSAFE_UnimplementedException("Could not read BER data.(" + e.getMessage() + ")");
        }
    }

    /**
     * Constructs a new JSAFE_MAC object.
     *
     * @param algorithm Name of algorithm to use
     * @param device Name of device or ordered list of devices
     * @throws JSAFE_UnimplementedException Specified algorithm is not supported.
     */
    public static JSAFE_MAC getInstance(String algorithm, String device) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return createFromName(algorithm, device, GlobalFipsContext.getCurrentContext());
    }

    /**
     * Constructs a new JSAFE_MAC object.
     *
     * @param algorithm Name of algorithm to use.
     * @param device Name of device or ordered list of devices.
     * @param fipsContext the FIPS140Context to be used during this session.
     * @throws JSAFE_UnimplementedException Specified algorithm is not supported.
     */
    public static JSAFE_MAC getInstance(String algorithm, String device, FIPS140Context fipsContext)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return createFromName(algorithm, device, fipsContext.getCryptoContext());
    }

    /**
    * Create a MAC object based on the device (module) name.
    */
    private static JSAFE_MAC createFromName(String algorithm, String device, FipsContext fipsContext)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        Device[] dTypes = parseAlgorithms(device);

        for (Device d : dTypes) {
            // PKCS11 devices cannot be requested by name.
            if (d.equals(Device.PKCS11)) {
                throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: " + algorithm);
            }

            try {
                CryptoModule module = ModuleLocator.getModule(fipsContext, d);

                MacParameters mp = MacParameters.fromName(module, algorithm);
                MAC macInstance = module.newMAC(mp.getMacTransformation());

                return new JSAFE_MAC(module, macInstance, mp);
            } catch (NoSuchAlgorithmException | DeviceException e) {
                // Continue until no options remain.
            }
        }

        throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: " + algorithm);
    }

    /**
     * Constructs a new JSAFE_MAC object given a string for the algorithm to use and the module session whose module
     * is to be used.
     * 
     * @param algorithm name of algorithm to use.
     * @param session the module session to be used.
     * @throws JSAFE_UnimplementedException specified algorithm is not supported.
     */
    public static JSAFE_MAC getInstance(String algorithm, JSAFE_Session session)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return createFromSession(algorithm, session);
    }

    /**
     * Create an object based on an algorithm string for a session object.
     */
    private static JSAFE_MAC createFromSession(String algorithm, JSAFE_Session session)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        CryptoModule cryptoModule;

        // A null algorithm is reported before a null session is checked, and both raise
        // JSAFE_UnimplementedException.
        if (algorithm == null) {
            throw new JSAFE_UnimplementedException("Cannot instantiate: no transformation given.");
        }

        try {
            if (session == null) {
                throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: " + algorithm);
            }

            cryptoModule = session.getCryptoModule();
            MacParameters mp = MacParameters.fromName(cryptoModule, algorithm);
            MAC macInstance = cryptoModule.newMAC(mp.getMacTransformation());

            return new JSAFE_MAC(cryptoModule, macInstance, mp);
        } catch (NoSuchAlgorithmException | DeviceException e) {
            throw new JSAFE_UnimplementedException("Algorithm not supported on any devices: " + algorithm);
        }

    }
    
    /**
     * Get the DER encoding of the algorithm that has been set for this JSAFE_MAC object.
     * 
     * @return The DER encoding
     * @throws JSAFE_UnimplementedException
     */
    public byte[] getDERAlgorithmID() throws JSAFE_UnimplementedException {
    	return macParameters.getDerAlgorithmId();
    }

    /**
     * Get the name of the current device being used by the JSAFE_MAC object.
     *
     * @return Device name as a string.
     */
    public String getDevice() {
        return cryptoModule.getDeviceType();
    }

    /**
     * Get the name(s) of the device(s) being used by the object.
     *
     * @return The array of device names being used.
     */
    public String[] getDeviceList() {
        // Two entries, both this object's device.
        String[] result = new String[2];
        Arrays.fill(result, getDevice());
        return result;
    }

    /**
     * Gets the MAC algorithm set for this object.
     *
     * @return algorithm name.
     */
    public String getMACAlgorithm() {
        return macParameters.getMacAlgorithm();
    }

    /**
     * Get the digest algorithm set for this object.
     *
     * @return algorithm name.
     */
    public String getDigestAlgorithm() {
        return macParameters.getDigestAlgorithm();
    }

    /**
     * Get the algorithm parameters.
     *
     * @return An array of integers that represent algorithm parameters.
     */
    public int[] getAlgorithmParameters() {
        return macParameters.getAlgorithmParameters();
    }

    /**
     * Get size of MAC in bytes.
     *
     * @return Size of MAC
     */
    public int getMACSize() {
        return mac.getMacLength();
    }

    /**
     * Create a blank instance of the key appropriate for this MAC object.
     */
    public JSAFE_SecretKey getBlankKey() {
        // Any failure, including an unknown algorithm, gives null rather than an exception.
        try {
            return SecretKeyCreator.create(macParameters.getMacAlgorithm(), cryptoModule);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the current salt.
     *
     * @return The salt value.
     */
    public byte[] getSalt() {
        return macParameters.getSalt();
    }
    
    /**
     * Set the salt used for PBE.
     *
     * @param salt The salt value.
     * @param start The byte offset in salt at which the salt begins.
     * @param length The length of the salt in bytes.
     */
    public void setSalt(byte[] salt, int start, int length) {
      macParameters.setSalt(salt, start, length);
    }

    /**
     * Generate a new salt value and set it.
     *
     * @param random A SecureRandom to be used to generate the salt value. Must not be null.
     */
    public void generateSalt(SecureRandom random) throws JSAFE_InvalidUseException {
        if (random == null) {
            throw new JSAFE_InvalidUseException("Salt generation needs a random object.");
        }

        // The generated salt is always 8 bytes.
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        setSalt(salt, 0, salt.length);
    }

    /**
    * Perform internal MAC initialization.
    */
    public void macInit(JSAFE_SecretKey key, SecureRandom random) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException {	
        // random is not used; the key and stored parameters alone initialize the MAC. Calling this
        // again restarts from any state.
        if (key == null) {
        throw new JSAFE_InvalidKeyException(invalidKeyMessage);
        }
    
        mac.init(key.getCryptoKey(), macParameters.getParameters());
        state = STATE_MAC_READY;
    }

    /**
     * Re-initialize a MAC object so that additional MAC operations can be performed using the same key.
     */
    public void macReInit() throws JSAFE_InvalidUseException {
        // Accepted after macFinal (STATE_IDLE) or mid-message (STATE_MAC_READY). The initial state
        // and the verify states are rejected.
        if (state == STATE_IDLE || state == STATE_MAC_READY) {
            mac.reset(macParameters.getParameters());
            state = STATE_MAC_READY;
        } else {
            throw new JSAFE_InvalidUseException(macNotInitializedMessage);
        }
    }

    /**
     * Update the MAC for a portion of the message. More than one portion of the message can be input, as long as the
     * order of the portions is not changed. This method may be called many times to process the entire message.
     *
     * @param input Byte array containing the message.
     * @param inputOffSet Offset into byte array at which the message begins
     * @param inputLength Length of message in bytes
     */
    public void macUpdate(byte[] input, int inputOffSet, int inputLength) throws JSAFE_InvalidUseException {

        BoundsChecker.checkBounds(input, inputOffSet, inputLength);

        if (state == STATE_MAC_READY) {
            /* Pass the input to the internal MAC */
            mac.update(input, inputOffSet, inputLength);
            state = STATE_MAC_READY;
        } else
            throw new JSAFE_InvalidUseException(macNotInitializedMessage);

    }

    /**
     * Returns MAC for message. Once a MAC for a particular message has been returned, no more portions of the same
     * message can be input.
     *
     * @return The MAC.
     */
    public byte[] macFinal() throws JSAFE_InvalidUseException {

        if (state == STATE_MAC_READY) {
            // The buffer is exactly getMACSize bytes long.
            byte[] output = new byte[this.mac.getMacLength()];
            mac.mac(output, 0);
            // STATE_IDLE rejects macUpdate and macFinal until macReInit or macInit.
            state = STATE_IDLE;
            return output;
        } else
            throw new JSAFE_InvalidUseException(macNotInitializedMessage);

    }

    /**
     * Returns MAC for message. Once a MAC for a particular message has been returned, no more portions of the same
     * message can be input.
     *
     * @param output Byte array into which the MAC can be written.
     * @param outputOffset Offset into byte array at which the MAC begins
     * @return Length of the MAC that is written into the array, equal to getMACSize
     */
    public int macFinal(byte[] output, int outputOffset) throws JSAFE_InvalidUseException {

        if (state == STATE_MAC_READY) {
            BoundsChecker.checkBounds(output, outputOffset);

            mac.mac(output, outputOffset);
            // The return value is the MAC length, not the end offset in output.
            state = STATE_IDLE;
            return mac.getMacLength();
        } else
            throw new JSAFE_InvalidUseException(macNotInitializedMessage);
    }

    /**
     * random is not used. Initializing moves to STATE_VERIFY_READY from any state.
     */
    public void verifyInit(JSAFE_SecretKey key, SecureRandom random) throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException {
        if (key == null) {
            throw new JSAFE_InvalidKeyException(invalidKeyMessage);
        }
        
        mac.init(key.getCryptoKey(), macParameters.getParameters());
        state = STATE_VERIFY_READY;
    }

    public void verifyReInit() throws JSAFE_InvalidUseException {
        // Accepted only after verifyInit or verifyFinal. A MAC in progress cannot be switched to
        // verification this way.
        if (state == STATE_VERIFIED || state == STATE_VERIFY_READY) {
            mac.reset(macParameters.getParameters());
            state = STATE_VERIFY_READY;
        } else {
            throw new JSAFE_InvalidUseException(verifyNotInitializedMessage);
        }
    }

    public void verifyUpdate(byte[] input, int inputOffSet, int inputLength) throws JSAFE_InvalidUseException {
        // State stays STATE_VERIFY_READY, so updates can be repeated until verifyFinal.
        if (state != STATE_VERIFY_READY) {
            throw new JSAFE_InvalidUseException(verifyNotInitializedMessage);
        }
        mac.update(input, inputOffSet, inputLength);
    }
    
    public boolean verifyFinal(byte[] mac, int macOffSet, int macLength) throws JSAFE_InvalidUseException {

        if (state == STATE_VERIFY_READY) {
            // The parameter named mac holds the expected bytes and hides the field, so the MAC
            // object is reached through this.mac.
            boolean returnValue = this.mac.verify(mac, macOffSet, macLength);
            // Moves to STATE_VERIFIED whatever the result. verifyReInit is needed before verifying
            // another message.
            state = STATE_VERIFIED;
            return returnValue;
        } else
            throw new JSAFE_InvalidUseException(verifyNotInitializedMessage);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        JSAFE_MAC clone = (JSAFE_MAC)super.clone();
        clone.mac = (MAC)mac.clone();
        // The parameters are cloned too, so setSalt on one object does not replace the other's
        // parameters object.
        clone.macParameters = (MacParameters) this.macParameters.clone();
        return clone;
    }

    @Override
    public void clearSensitiveData() {
        // Zeroizes the MAC object only; state and macParameters are not changed here.
        Zeroizer.INSTANCE.zeroize(mac);
    }

}
