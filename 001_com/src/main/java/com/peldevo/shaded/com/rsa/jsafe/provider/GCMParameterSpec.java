package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.BigIntegerConverter;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This parameter specification class is used to specify the parameters needed for the Galois/Counter Mode (GCM):
 * tag length, authenticated data length and initialization vector (IV).
 */
public class GCMParameterSpec implements AlgorithmParameterSpec{
	/**
	 * Used by every constructor that does not take a tag length.
	 */
	private static final int DEFAULT_TAG_LENGTH = 16;
	private int tagLength;
	private long authenticatedDataLength;
	private byte[] initializationVector;
	
	public GCMParameterSpec(byte[] iv){
		this(DEFAULT_TAG_LENGTH, 0, iv);
	}
	
	public GCMParameterSpec(long authenticatedDataLength, byte[] iv){
		this(DEFAULT_TAG_LENGTH, authenticatedDataLength, iv);
	}
	
	public GCMParameterSpec(int tagLength, long authenticatedDataLength, byte[] iv){
		this.tagLength = tagLength;
		this.authenticatedDataLength = authenticatedDataLength;
		this.initializationVector = iv;
	}
	
    /**
     * Constructor without an initialization vector.
     * @param tagLength 
     *          the tag length
     * @param authenticatedDataLength 
     *          the length of authenticated data
     */
    public GCMParameterSpec(int tagLength, long authenticatedDataLength) {
		this.tagLength = tagLength;
		this.authenticatedDataLength = authenticatedDataLength;
		// With no IV, convertToIV returns only the 9-byte header.
		this.initializationVector = null;
	}
    
    public GCMParameterSpec(long authenticatedDataLength) {
		this(DEFAULT_TAG_LENGTH, authenticatedDataLength);
		
	}

    //convert bigendian int and long and byte array into iv.
    public byte[] convertToIV() {
    	// A null IV is treated as empty, so only the header is produced.
    	int len = initializationVector != null ? initializationVector.length : 0;
        // The layout is the tag length at byte 0, an 8-byte big-endian authenticated data length
        // at 1, and the IV from 9. A 12-byte IV gives 21 bytes.
        byte[] iv = new byte[len + 9];
        // Only the low 8 bits of the tag length survive this cast.
        iv[0] = (byte) tagLength;
        BigIntegerConverter.writeBigEndian(authenticatedDataLength,iv, 1);
        if(len!=0){
            System.arraycopy(initializationVector, 0, iv, 9, initializationVector.length);
        }
        return iv;
    }
	
	
    /**
     * getAuthenticatedDataLength
     * @return long 
     *            The size of the authenticated data
     */
    public long getAuthenticatedDataLength() {
        return authenticatedDataLength;
    }

    /**
     * Set the Authenticated Data length.
     * @param authenticatedDataLength 
     *            set the length of authenticated data
     */
    public void setAuthenticatedDataLength(long authenticatedDataLength) {
        this.authenticatedDataLength = authenticatedDataLength;
    }
    
    /**
     * Get the Initialization Vector.
     * 
     * @return initializationVector (byte[]) 
     *          The Initialization Vector
     *          
     */
    public byte[] getInitializationVector() {
        return this.initializationVector;
    }

    /**
     * Set the Initialization Vector.
     * @param iv
     *           Set the Initialization Vector
     */
    public void setInitializationVector(byte[] iv) {
        // Stored by reference; later changes to the array change what convertToIV writes.
        this.initializationVector = iv;
    }
    
    /**
     * Get the tagLength.
     * @return tagLength 
     *          The length of the tag.
     */
    public int getTagLength() {
        return tagLength;
    }
    /**
     * Set the tag Length.
     * @param tagLength 
     *            The length of the authentication tag.
     */
    public void setTagLength(int tagLength) {
        this.tagLength = tagLength;
    }
    
}
