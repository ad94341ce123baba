/*
 * Operations shared by keys held on a device: reading the manufacturer ID, reading and setting the
 * key ID and label, deleting the key from the device, and release. Every method except release
 * declares CryptoException.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

public interface DeviceKey
{
    byte[] getManufacturerID() throws CryptoException;
    
    byte[] getKeyID() throws CryptoException;
    
    void setKeyID(final byte[] keyID) throws CryptoException;
    
    String getKeyLabel() throws CryptoException;
    
    void setKeyLabel(final String keyLabel) throws CryptoException;
    
    void deleteKeyFromDevice() throws CryptoException;
    
    void release();
}
