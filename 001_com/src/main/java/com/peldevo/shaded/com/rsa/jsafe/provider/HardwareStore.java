package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.Certificate;

/**
 * The class presents hardware stores of keys and other items of security
 * interest.
 */
public class HardwareStore {

    /**
     * Specifies the attributes to be used when enumerating keys.
     */
    public static interface KeyIteratorParameters {
    }

    /**
     * Specifies the attributes to be used when enumerating certificates.
     */
    public static interface CertIteratorParameters {
    }

    /**
     * Every store operation is delegated to this SPI. This class only adds the provider and type
     * it was created with.
     */
    private final HardwareStoreSpi spi;
    private final Provider provider;

    private final String type;

    /** Create the HardwareStore from its SPI, provider and type */
    protected HardwareStore(HardwareStoreSpi spi, Provider provider, String type) {
        this.spi = spi;
        this.provider = provider;
        this.type = type;
    }

    /**
     * Provides an iterator over the list of keys held by the store.
     * 
     * @param params
     *            attributes to use to qualify the enumeration.
     * @return an iterator to enumerate the list of qualifying keys.
     * @throws HardwareStoreException
     *             implementation dependent exceptions.
     * @throws IllegalArgumentException
     *             if a specific parameter is of the wrong type or required but
     *             missing.
     */
    public HardwareIterator<Key> keyIterator(KeyIteratorParameters params) throws HardwareStoreException,
            IllegalArgumentException {
        // Passed to the SPI unchanged. The SPI decides which parameter types it accepts and raises
        // IllegalArgumentException for others.
        return spi.engineKeyIterator(params);
    }

    /**
     * Provides an iterator over the list of certificates held by the store.
     * Follows the same pattern as <code>keyIterator</code>.
     */
    public HardwareIterator<Certificate> certificateIterator(CertIteratorParameters params)
            throws HardwareStoreException, IllegalArgumentException {
        return spi.engineCertificateIterator(params);
    }

    /**
     * Used to store a key in the hardware store.
     * 
     * @param id
     *            ID value to be set on the Key
     * @param label
     *            label value to be set
     * @param key
     *            the key being stored.
     * 
     * @throws HardwareStoreException if the key cannot be stored
     */
    public void setKey(byte[] id, String label, Key key) throws HardwareStoreException {
        // The id, label and key go to the SPI unchanged; this class does no checks of its own.
        spi.setKey(id, label, key);
    }

    /**
     * Used to store a certificate in the hardware store.
     * 
     * @param id
     *            ID value to be set on the Certificate
     * @param label
     *            label value to be set
     * @param cert
     *            the certificate being stored.
     * 
     * @throws HardwareStoreException if the certificate cannot be stored
     */
    public void setCertificate(byte[] id, String label, Certificate cert) throws HardwareStoreException {
        spi.setCertificate(id, label, cert);
    }

    /**
     * Provides the associated
     * {@link JsafeJCEPKCS11 JsafeJCEPKCS11} provider.
     * 
     * @return Java security provider
     */
    public Provider getProvider() {
        return provider;
    }

    /**
     * Provides the algorithm associated with this instance, as passed to
     * <code>getInstance</code>.
     * 
     * @return algorithm associated with this instance.
     */
    public String getType() {
        return type;
    }

    /**
     * Will attempt to create an instance of the <code>type</code> algorithm
     * for the <code>provider</code> specified.
     * 
     * @param type
     *            hardware store type desired
     * @param provider
     *            {@link JsafeJCEPKCS11 JsafeJCEPKCS11}
     *            provider
     * @return initialized instance of a specialized HardwareStore
     * @throws NoSuchAlgorithmException
     *             if the service cannot be instantiated.
     */
    public static HardwareStore getInstance(String type, JsafeJCEPKCS11 provider) throws NoSuchAlgorithmException {
        // The one-element null array gives the service a single null constructor argument. The
        // cast requires the service class to implement HardwareStoreSpi. Failures from newInstance
        // surface as NoSuchAlgorithmException.
        Provider.Service service = provider.getService("HardwareStore", type);
        if (service == null) {
            throw new NoSuchAlgorithmException("HardwareStore " + type + " not available");
        }
        HardwareStoreSpi spi = (HardwareStoreSpi) service.newInstance(new Object[]{null});
        // Records the provider and type so that getProvider and getType return exactly what was
        // passed in.
        return new HardwareStore(spi, provider, type);
    }
}
