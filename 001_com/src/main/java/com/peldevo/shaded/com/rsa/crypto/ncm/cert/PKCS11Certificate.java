package com.peldevo.shaded.com.rsa.crypto.ncm.cert;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

/**
 * A certificate on a PKCS#11 device, identified by ID and label. The getters throw CryptoException
 * when the data cannot be read. deleteCertFromDevice changes the device itself, not just this
 * object.
 */
public interface PKCS11Certificate extends CertEncodable {
        
    /**
     * Returns the PKCS11 Manufacturer ID.
     *
     * @return    Manufacturer identification string.
     * @exception CryptoException This is thrown if an error is encountered accessing the data.
     */    
    public byte[] getManufacturerID() throws CryptoException;

    /**
     * Returns the certificate ID associated with this certificate.
     *
     * @return    the certificate ID
     * @exception CryptoException This is thrown if an error is encountered accessing the data.
     */    
    public byte[] getCertID() throws CryptoException;

    /**
     * Sets the certificate ID associated with this certificate.
     * @param id - the certificate ID
     *
     * @exception CryptoException This is thrown if an error is encountered accessing the data.
     */    
    public void setCertID( byte[] id ) throws CryptoException;

    /**
     * Returns the label associated with this certificate.
     *
     * @return    the certificate label
     * @exception CryptoException This is thrown if an error is encountered accessing the data.
     */    
    public String getCertLabel() throws CryptoException;

    /**
     * Set the label associated with this certificate.
     * @param label - the certificate label String
     *
     * @exception CryptoException This is thrown if an error is encountered accessing the data.
     */    
    public void setCertLabel( String label ) throws CryptoException;
    
    /**
     * Deletes this certificate from the device. 
     * @exception CryptoException This is thrown if an error is encountered accessing the data.
     */    
    public void deleteCertFromDevice() throws CryptoException;
    
    /**
     * Store the certificate.
     */
    public void store();
}
