package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.BigIntegerConverter;

import java.security.spec.AlgorithmParameterSpec;

/**
 * None of the values are checked, and the nonce array is stored and returned by reference, so
 * caller changes show through.
 */
public class CCMParameterSpec implements AlgorithmParameterSpec {
    private int macLength;
    private long associatedDataLength;
    private long payloadLength;
    private byte[] nonce;

    /**
     * Constructor 
     * @param payloadLength Length of the payload data to be encrypted
     * @param nonce Nonce value to be used
     */
    public CCMParameterSpec(long payloadLength, byte[] nonce) {
        // Uses a MAC length of 16 and an associated data length of 0.
        this(16, 0, payloadLength, nonce);
    }

    /**
     * Constructor with all parameters.
     * @param macLength length of the mac to be appended.
     * @param adLength length of the additional data to be included.
     * @param payloadLength length of the payload to be encrypted.
     * @param nonce value to be used as nonce.
     */
    public CCMParameterSpec(int macLength, long adLength, long payloadLength, byte[] nonce) {
        this.macLength = macLength;
        this.associatedDataLength = adLength;
        this.payloadLength = payloadLength;
        this.nonce = nonce;
    }
    
    //convert bigendian int and byte array into iv.
    public byte[] convertToIV() {
        // A null nonce makes this throw NullPointerException. The layout is MAC length at 0, an
        // 8-byte associated data length at 1, an 8-byte payload length at 9, and the nonce from
        // 17. A 13-byte nonce gives 30 bytes.
        byte[] iv = new byte[nonce.length + 17];
        
        // Only the low 8 bits of the MAC length are kept, so 256 would be written as 0.
        iv[0] = (byte) macLength;
        BigIntegerConverter.writeBigEndian(associatedDataLength, iv, 1);
        BigIntegerConverter.writeBigEndian(payloadLength, iv, 9);
        System.arraycopy(nonce, 0, iv, 17, nonce.length);
        return iv;
    }
  
    /**
     * Get the associated data length.
     * @return associated data length.
     */
    public long getAssociatedDataLength() {
        return associatedDataLength;
    }
    
    /**
     * Set the associated data length
     * @param adLength associated data length
     */
    public void setAssociatedDataLength(long adLength) {
        this.associatedDataLength = adLength;
    }

    /**
     * Get the nonce.
     * @return nonce in bytes.
     */
    public byte[] getNonce() {
        return nonce;
    }

    /**
     * Set the nonce value.
     * @param nonce Nonce value
     */
    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }
    
    /**
     * Get the macLength.
     * @return macLength the length of the MAC.
     */
    public int getMacLength() {
        return macLength;
    }

    /**
     * Set the length of the MAC.
     * @param len Mac length.
     */
    public void setMacLength(int len) {
        macLength = len;
    }
    
    /**
     * Get the payloadLength.
     * @return payloadLength the length of the payload data.
     */
    public long getPayloadLength() {
        return payloadLength;
    }
    
    /**
     * Set the length of the Payload.
     * @param len Payload length.
     */
    public void setPayloadLength(long len) {
        payloadLength = len;        
    }
}
