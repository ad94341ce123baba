package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.SensitiveArrayWiper;

import java.security.InvalidParameterException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SSSKeySpec class is used to specify a Shamir Secret Sharing (SSS) key in encoded format.
 */
public class SSSKeySpec implements KeySpec {
    
    /**
     * This is the minimum number of key shares required to reconstruct the secret.
     */
    private final int keyThreshold;
    
    /**
     * This is the modulus value used for the finite field calculations.
     */
    private final byte[] modulus;
    
    /**
     * This data array is the x-points of the points on the interpolated curve.
     * The size of this array has to be the same as the size of the yData array.
     */
    private final byte[][] xData;
    
    /**
     * This data array is the y-points of the points on the interpolated curve.
     * The size of this array has to be the same as the size of the xData array.
     */
    private final byte[][] yData;
    
    /**
     * We use the MessageDigest string to describe the digest algorithm.
     */
    private final String digest;
    
    /**
     * We use the MessageDigest data array to detection the secret key.
     */
    private final byte[] digestData;
    
    /**
     * Creates a key specification for SSS from the specified values.
     *
     * @param keyThreshold The minimum number of key shares required to reconstruct the secret.
     * @param modulus The modulus value used for the finite field calculations.
     * @param xData The x-points of the points on the interpolated curve.
     * @param yData The y-points of the points on the interpolated curve.
     * @param digest The MessageDigest string to describe the digest algorithm.
     * @param digestData  The MessageDigest data array to detection the secret key.
     */
    public SSSKeySpec(int keyThreshold, byte[] modulus, byte[][] xData, byte[][] yData,  String digest, byte[] digestData) {
        // No checks are made here. xData and yData may differ in length, and keyThreshold is not
        // compared with the number of points.
        this.keyThreshold = keyThreshold;
        this.modulus = DefensiveCopier.copy(modulus);
        this.xData = DefensiveCopier.copy(xData);
        this.yData = DefensiveCopier.copy(yData);
        this.digest = digest;
        this.digestData = DefensiveCopier.copy(digestData);
    }
    
    /**
     * Creates a key specification for SSS from the specified set of full shares.
     * This parses the encoded shares and merges them into one object.
     * The constructor will verify that all of the full shares represent the same set of parameters.
     *
     * @param fullShares The set of full DER-encoded shares.
     *
     * @throws InvalidParameterException if there is an error in creating the SSSKeySpec object.
     * The cause of the exception is provided.
     */
    public SSSKeySpec(byte[][] fullShares) throws InvalidParameterException {
        int newKeyThreshold = 0;
        byte[] newModulus = null;
        // One slot per share. An empty fullShares gives empty arrays, a threshold of 0 and a null
        // modulus and digest. A null fullShares throws NullPointerException.
        xData = new byte[fullShares.length][];
        yData = new byte[fullShares.length][];
        String newDigest = null;
        byte[] newDigestData = null;
        
        /* Extract the data from each of the fullShares. */
        for (int i = 0; i < fullShares.length; i++) {
            try {
                List<ASN1Container> asnList = new ArrayList<ASN1Container>();
                // The template order fixes the indices read below (1 threshold, 2 modulus, 3 x, 4
                // y, 5 digest sequence, 6 OID, 7 digest data). It must match the layout in
                // getEncoded.
                asnList.add(new SequenceContainer(0, true, 0));
                asnList.add(new IntegerContainer(0, true, 0, 0));
                asnList.add(new OctetStringContainer(0, true, 0, null, 0, 0));
                asnList.add(new OctetStringContainer(0, true, 0, null, 0, 0));
                asnList.add(new OctetStringContainer(0, true, 0, null, 0, 0));
                asnList.add(new SequenceContainer(65536, false, 0));
                asnList.add(new OIDContainer(0, true, 0, null, 11));
                asnList.add(new OctetStringContainer(0, true, 0, null, 0, 0));
                asnList.add(new EndContainer());
                asnList.add(new EndContainer());
                ASN1Container[] ascs = asnList.toArray(new ASN1Container[0]);
                // A fresh template is built for each share, because decoding fills the containers
                // in place. A decode failure surfaces as ASN_Exception.
                ASN1.berDecode(fullShares[i], 0, ascs);
                
                int tempKeyThreshold = ((IntegerContainer)ascs[1]).getValueAsInt();
                
                byte[] tempModulus = new byte[(ascs[2]).dataLen];
                System.arraycopy(ascs[2].data, ascs[2].dataOffset, tempModulus, 0, ascs[2].dataLen);
                
                String tempDigest = null;
                byte[] tempDigestData = null;
                // The digest sequence is optional. A share without it yields a null digest and
                // null digest data.
                if (ascs[5].dataPresent) {
                    tempDigest = ((OIDContainer)ascs[6]).transformation;
                    tempDigestData = new byte[(ascs[7]).dataLen];
                    System.arraycopy(ascs[7].data, ascs[7].dataOffset, tempDigestData, 0, ascs[7].dataLen);
                }
                // The first share sets the reference parameters, and every later share must match
                // them.
                if (i == 0) {
                    newKeyThreshold = tempKeyThreshold;
                    newModulus = tempModulus;
                    newDigest = tempDigest;
                    newDigestData = tempDigestData;
                } else {
                    /* Verify that all of the full shares represent the same set of parameters. */
                    if (tempKeyThreshold != newKeyThreshold) {
                        throw new InvalidParameterException("The keyThreshold values aren't the same for all shares.");
                    }
                    if (!Arrays.equals(newModulus, tempModulus)) {
                        throw new InvalidParameterException("The modulus values aren't the same for all shares.");
                    }
                    // This is a null-tolerant string comparison. Two nulls match, and a null
                    // paired with a non-null does not.
                    if ((newDigest != tempDigest) && ((newDigest == null) || !newDigest.equals(tempDigest)) && ((tempDigest == null) || !tempDigest.equals(newDigest))) {
                        throw new InvalidParameterException("The digest type isn't the same for all shares.");
                    }
                    // Arrays.equals treats two nulls as equal, so shares without a digest pass
                    // together.
                    if (!Arrays.equals(newDigestData, tempDigestData)) {
                        throw new InvalidParameterException("The secret digest isn't the same for all shares.");
                    }
                }
                
                // x and y are taken per share and not compared, since each share holds its own
                // point.
                xData[i] = new byte[ascs[3].dataLen];
                System.arraycopy(ascs[3].data, ascs[3].dataOffset, xData[i], 0, ascs[3].dataLen);
                
                yData[i] = new byte[ascs[4].dataLen];
                System.arraycopy(ascs[4].data, ascs[4].dataOffset, yData[i], 0, ascs[4].dataLen);
                
            } catch (ASN_Exception x) {
                // Only the decoder's message is carried into the new exception.
                throw new InvalidParameterException("Could not decode the shared data: " + x.getMessage());
            }
        }
        
        // The final fields are assigned once, after every share has been checked. If any share
        // fails, no object is created.
        keyThreshold = newKeyThreshold;
        modulus = newModulus;
        digest = newDigest;
        digestData = newDigestData;
        
    }
    
    /**
     * Returns the key threshold, the minimum number of shares
     * that are required to reconstruct the complete SSS key pair.
     *
     * @return The minimum number of key shares required to reconstruct the secret.
     */
    public int getKeyThreshold() {
        return keyThreshold;
    }
    
    /**
     * Returns the copy of the modulus value used for the finite field calculations.
     *
     * @return The copy of the modulus value used for the finite field calculations.
     */
    public byte[] getModulus() {
        return DefensiveCopier.copy(modulus);
    }
    
    /**
     * Returns a deep copy of the x-points of the points on the interpolated curve.
     *
     * @return A deep copy of the x-points of the points on the interpolated curve.
     */
    public byte[][] getXData() {
        return DefensiveCopier.copy(xData);
    }
    
    /**
     * Returns a deep copy of the y-points of the points on the interpolated curve.
     *
     * @return A deep copy of the y-points of the points on the interpolated curve.
     */
    public byte[][] getYData() {
        return DefensiveCopier.copy(yData);
    }
    
    /**
     * Returns the MessageDigest string used to describe the digest algorithm.
     *
     * @return The MessageDigest string used to describe the digest algorithm.
     */
    public String getDigest() {
        return digest;
    }
    
    /**
     * Returns a deep copy of the MessageDigest data array used to detection the secret key.
     *
     * @return A deep copy of the MessageDigest data array used to detection the secret key.
     */
    public byte[] getDigestData() {
        return DefensiveCopier.copy(digestData);
    }
    
    /**
     * Get the SSS key shares.
     * Contains all the data of the keyThreshold, modulus, xData, yData, digest, digestData data variables.
     * The shared data is returned in a DER encoded format.
     *
     * @param shareIndex The index of the share to be returned.
     *
     * @return The SSS key shares.
     *
     * @throws InvalidParameterException if the indexed share could not be DER encoded.
     */
    public byte[] getEncoded(int shareIndex) throws InvalidParameterException {
        try {
            List<ASN1Container> asnList  = new ArrayList<ASN1Container>();
            asnList.add(new SequenceContainer(0, true, 0));
            // This uses the same layout the decoding constructor expects. Only x and y vary with
            // shareIndex.
            asnList.add(new IntegerContainer(0, true, 0, keyThreshold));
            asnList.add(new OctetStringContainer(0, true, 0, modulus, 0, modulus.length));
            // An out-of-range shareIndex throws ArrayIndexOutOfBoundsException, not
            // InvalidParameterException.
            asnList.add(new OctetStringContainer(0, true, 0, xData[shareIndex], 0, xData[shareIndex].length));
            asnList.add(new OctetStringContainer(0, true, 0, yData[shareIndex], 0, yData[shareIndex].length));
            // The digest sequence is marked present only when a digest name is set.
            asnList.add(new SequenceContainer(65536, (this.digest != null), 0));
            asnList.add(new OIDContainer(0, true, 0, this.digest, 11));
            asnList.add(new OctetStringContainer(0, true, 0, digestData, 0, (digestData == null) ? 0 : digestData.length));
            asnList.add(new EndContainer());
            asnList.add(new EndContainer());
            return ASN1.derEncode(asnList.toArray(new ASN1Container[0]));
        } catch (ASN_Exception x) {
            throw new InvalidParameterException("Could not DER encode the shared data at index " + shareIndex + ": " + x.getMessage());
        }
    }
    
    /**
     * Get all the SSS key shares.
     *
     * @return All the SSS key shares.
     *
     * @throws InvalidParameterException if any of the shares could not be encoded.
     */
    public byte[][] getEncoded() throws InvalidParameterException {
        // This produces one encoding per x/y pair. With no points, the result is an empty array.
        byte[][] rVal = new byte[xData.length][];
        for (int i = 0; i < rVal.length; i++) {
            rVal[i] = getEncoded(i);
        }
        return rVal;
    }
    
    /**
     * Clear all sensitive data from the SSSKeySpec, overwriting the data arrays.
     */
    public void clearSensitiveData() {
        // keyThreshold and digest are left as they are.
        SensitiveArrayWiper.INSTANCE.wipe(modulus);
        SensitiveArrayWiper.INSTANCE.wipe(xData);
        SensitiveArrayWiper.INSTANCE.wipe(yData);
        SensitiveArrayWiper.INSTANCE.wipe(digestData);
    }
}
