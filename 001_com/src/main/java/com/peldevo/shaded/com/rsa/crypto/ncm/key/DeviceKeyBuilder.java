/*
 * Extends the plain key builder with ways to obtain device keys and certificates. Each key type
 * has a pair of overloads: one takes device info bytes and the other takes a device key label. The
 * key types are secret, RSA, DSA and EC, with public and private forms where they apply. X.509
 * certificates use the same pair and can also be built from a range of bytes. Two search methods
 * return iterators over certificates or device keys. Every method declares CryptoException.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.CertIterator;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.PKCS11Certificate;

public interface DeviceKeyBuilder extends KeyBuilder
{
    DeviceSecretKey newDeviceSecretKey(final byte[] deviceInfo) throws CryptoException;
    
    DeviceSecretKey newDeviceSecretKey(final String deviceKeyLabel) throws CryptoException;
    
    DeviceRSAPublicKey newDeviceRSAPublicKey(final byte[] deviceInfo) throws CryptoException;
    
    DeviceRSAPublicKey newDeviceRSAPublicKey(final String deviceKeyLabel) throws CryptoException;
    
    DeviceRSAPrivateKey newDeviceRSAPrivateKey(final byte[] deviceInfo) throws CryptoException;
    
    DeviceRSAPrivateKey newDeviceRSAPrivateKey(final String deviceKeyLabel) throws CryptoException;
    
    DeviceDSAPublicKey newDeviceDSAPublicKey(final byte[] deviceInfo) throws CryptoException;
    
    DeviceDSAPublicKey newDeviceDSAPublicKey(final String deviceKeyLabel) throws CryptoException;
    
    DeviceDSAPrivateKey newDeviceDSAPrivateKey(final byte[] deviceInfo) throws CryptoException;
    
    DeviceDSAPrivateKey newDeviceDSAPrivateKey(final String deviceKeyLabel) throws CryptoException;
    
    DeviceECPublicKey newDeviceECPublicKey(final byte[] deviceInfo) throws CryptoException;
    
    DeviceECPublicKey newDeviceECPublicKey(final String deviceKeyLabel) throws CryptoException;
    
    DeviceECPrivateKey newDeviceECPrivateKey(final byte[] deviceInfo) throws CryptoException;
    
    DeviceECPrivateKey newDeviceECPrivateKey(final String deviceKeyLabel) throws CryptoException;
    
    PKCS11Certificate newX509Certificate(final byte[] deviceInfo) throws CryptoException;
    
    PKCS11Certificate newX509Certificate(final String deviceKeyLabel) throws CryptoException;
    
    /**
     * Takes length bytes of data starting at offset, instead of device info or a label.
     */
    PKCS11Certificate newX509Certificate(final byte[] data, final int offset, final int length) throws CryptoException;
    
    /**
     * The search criteria are a serial number and an issuer, and the results come back as a
     * CertIterator.
     */
    CertIterator newX509CertSearch(final byte[] serialNumber, final String issuer) throws CryptoException;
    
    /**
     * The search criteria are a CA public key label, a key ID and a subject, and the results come
     * back as a KeyIterator over device keys.
     */
    KeyIterator newPKeySearch(final String caPubKeyLabel, final byte[] keyID, final String subject) throws CryptoException;
}
