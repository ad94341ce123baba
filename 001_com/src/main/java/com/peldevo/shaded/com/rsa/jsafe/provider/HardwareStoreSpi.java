package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.Key;
import java.security.cert.Certificate;

/**
 * The service provider interface for Hardware Certificate and Key Storage.
 */
public abstract class HardwareStoreSpi {
    /**
     * Attempts to return an object that iterates over a collection of keys
     * stored in a data storage location.
     *
     * @param params Filtering parameters.
     * @return An iterator which iterates over a collection of keys.
     * @throws HardwareStoreException If unable to return an iterator object.
     * @throws IllegalArgumentException If a parameter is invalid.
     */
    public abstract HardwareIterator<Key> engineKeyIterator(
            HardwareStore.KeyIteratorParameters params)
            throws HardwareStoreException, IllegalArgumentException;

    /**
     * Attempts to return an object that iterates over a collection of
     * certificates stored in a data storage location.
     *
     * @param params Filtering parameters.
     * @return An iterator which iterates over a collection of certificates.
     * @throws HardwareStoreException If unable to return an iterator object.
     * @throws IllegalArgumentException If a parameter is invalid.
     */
    public abstract HardwareIterator<Certificate> engineCertificateIterator(
            HardwareStore.CertIteratorParameters params)
            throws HardwareStoreException, IllegalArgumentException;

    /**
     * Attempts to store the given key.
     *
     * @param id A key identifier.
     * @param label A key label.
     * @param key The key to store.
     * @throws HardwareStoreException If store operation fails.
     */
    public abstract void setKey(byte[] id, String label, Key key)
            throws HardwareStoreException;

    /**
     * Attempts to store the given certificate.
     *
     * @param id A certificate identifier.
     * @param label A certificate label.
     * @param cert The certificate to store.
     * @throws HardwareStoreException If store operation fails.
     */
    public abstract void setCertificate(byte[] id, String label,
            Certificate cert) throws HardwareStoreException;
}
