/*
 * Adapts a crypto module's device key builder to the hardware store interface. It opens searches
 * for private keys and X.509 certificates by algorithm, id and label, and writes private keys and
 * certificates to the token. The constructor unwraps an AuditedCryptoModule so that searches and
 * certificate creation use the delegate's DeviceKeyBuilder. setKey and the key adapters returned
 * by the key iterator use the module as passed in. Each iterator remembers the item its last next
 * call returned, so getId, getLabel and remove act on that item; an exhausted or stopped search is
 * cleared and dropped. Every public method of the store and every iterator method except next is
 * synchronized, and next only delegates to a synchronized method.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.CertIterator;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.PKCS11Certificate;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKeyBuilder;
import com.peldevo.shaded.com.rsa.jsafe.provider.HardwareIterator;
import com.peldevo.shaded.com.rsa.jsafe.provider.HardwareStore;
import com.peldevo.shaded.com.rsa.jsafe.provider.HardwareStoreException;
import com.peldevo.shaded.com.rsa.jsafe.provider.HardwareStoreSpi;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11CertIteratorParameters;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeyIteratorParameters;

import java.nio.ByteBuffer;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.List;
import java.util.NoSuchElementException;

public class PKCS11Store extends HardwareStoreSpi {

    /**
     * Walks a device certificate search. A null certIterator marks the end, whether the search ran
     * out or stop was called; currentCert is the certificate last returned by next.
     */
    private class CertificateIterator implements HardwareIterator {

        private CertIterator certIterator;

        /**
         * Holds the current certificate.
         */
        private PKCS11Certificate currentCert = null;

        /**
         * Takes over the search; it is cleared later by hasNext once the device reports no more
         * items, or by stop.
         */
        public CertificateIterator(final CertIterator certIterator) {
            this.certIterator = certIterator;
        }

        @Override
        public synchronized boolean hasNext() {
            if (this.certIterator == null) {
                return false;
            }
            try {
                boolean hasNext = this.certIterator.hasNext();
                // On exhaustion the search is cleared and nulled, so later hasNext calls return
                // false without touching the device and next throws NoSuchElementException.
                if (!hasNext) {
                    this.certIterator.clearSensitiveData();
                    this.certIterator = null;
                }
                return hasNext;
            } catch (CryptoException e) {
                throw new SecurityException("Failed to check for next certificate.", e);
            }
        }

        /**
         * The previous certificate is cleared before advancing, so after this call getId, getLabel
         * and remove can only refer to the newly fetched certificate. Device errors and decoding
         * errors are both rethrown as SecurityException.
         */
        public synchronized Certificate nextCertificate() {
            try {
                if (this.currentCert != null) {
                    this.currentCert.clearSensitiveData();
                    this.currentCert = null;
                }

                if (this.certIterator == null) {
                    throw new NoSuchElementException();
                }

                // currentCert is set before decoding, so if decoding fails it still holds the
                // device certificate, and getId, getLabel or remove still work on it.
                this.currentCert = this.certIterator.next();
                return CertificateDecoder.decode(PKCS11Store.this.context, CertificateFormat.ENCODED,
                        ByteBuffer.wrap(this.currentCert.getEncoded()));

            } catch (CryptoException e) {
                throw new SecurityException("Failed to get next certificate.", e);
            } catch (CertificateException e) {
                throw new SecurityException("Failed to decode the found certificate.", e);
            }
        }

        /**
         * Deletes the certificate last returned by next. It then drops it, so a second remove
         * without another next throws IllegalStateException.
         */
        @Override
        public synchronized void remove() {
            if (this.currentCert == null) {
                throw new IllegalStateException("No certificate to remove.");
            }

            try {
                this.currentCert.deleteCertFromDevice();
                this.currentCert.clearSensitiveData();
                this.currentCert = null;
            } catch (CryptoException e) {
                throw new SecurityException("Failed to remove certificate from the device.", e);
            }
        }

        /**
         * Fetches, deletes and clears the next certificate without returning it. Because
         * currentCert ends up null, getId, getLabel and remove throw until next is called again.
         */
        @Override
        public synchronized void removeNext() {
            try {
                if (this.currentCert != null) {
                    this.currentCert.clearSensitiveData();
                    this.currentCert = null;
                }

                if (this.certIterator == null) {
                    throw new NoSuchElementException();
                }

                final PKCS11Certificate nextCert = this.certIterator.next();
                nextCert.deleteCertFromDevice();
                nextCert.clearSensitiveData();
            } catch (CryptoException e) {
                throw new SecurityException("Failed to remove next certificate.", e);
            }
        }

        /**
         * Valid only between a next call and a following remove, removeNext or stop.
         */
        @Override
        public synchronized byte[] getId() {
            if (this.currentCert == null) {
                throw new IllegalStateException("No certificate available.");
            }

            try {
                return this.currentCert.getCertID();
            } catch (CryptoException e) {
                throw new SecurityException("Failed to retrieve the PKCS #11 certificate ID.", e);
            }
        }

        @Override
        public synchronized String getLabel() {
            if (this.currentCert == null) {
                throw new IllegalStateException("No certificate available.");
            }

            try {
                return this.currentCert.getCertLabel();
            } catch (CryptoException e) {
                throw new SecurityException("Failed to retrieve the PKCS #11 certificate label.", e);
            }
        }

        /**
         * Releases both the current certificate and the search. It can be called more than once,
         * since each field is checked for null first.
         */
        @Override
        public synchronized void stop() {
            if (this.currentCert != null) {
                this.currentCert.clearSensitiveData();
                this.currentCert = null;
            }

            if (this.certIterator != null) {
                this.certIterator.clearSensitiveData();
                this.certIterator = null;
            }
        }

        /**
         * Not synchronized itself; the locking happens in nextCertificate.
         */
        @Override
        public Object next() {
            return nextCertificate();
        }
    }

    /**
     * Walks a device private-key search, wrapping each found key as a Java key through
     * KeyAdapterFactory. Unlike the certificate iterator, the current key is only dropped, never
     * cleared, when advancing or stopping, because that key object is the one handed to the
     * adapter.
     */
    private class KeyIterator implements HardwareIterator {

        public KeyIterator(final com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyIterator keyIterator, final String algorithm) {
            this.keyIterator = keyIterator;
            this.algorithm = algorithm;
        }

        /**
         * The device key iterator.
         */
        private com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyIterator keyIterator;

        /**
         * Holds the current key.
         */
        private DeviceKey currentKey = null;

        /**
         * The algorithm given to the search, passed again to KeyAdapterFactory.forPrivateKey with
         * each found key.
         */
        private final String algorithm;

        @Override
        public synchronized boolean hasNext() {
            if (this.keyIterator == null) {
                return false;
            }
            try {
                boolean hasNext = this.keyIterator.hasNext();
                if (!hasNext) {
                    this.keyIterator.clearSensitiveData();
                    this.keyIterator = null;
                }
                return hasNext;
            } catch (CryptoException e) {
                throw new SecurityException("Failed to check for next key.", e);
            }
        }

        /**
         * currentKey is reset first, so a failed fetch leaves no current key. The found key is
         * cast to the crypto PrivateKey type and wrapped together with the store's cryptoModule,
         * which may be the audited wrapper rather than the delegate.
         */
        public synchronized Key nextKey() {
            try {
                this.currentKey = null;
                if (this.keyIterator == null) {
                    throw new NoSuchElementException();
                }

                this.currentKey = this.keyIterator.next();
            } catch (CryptoException e) {
                throw new SecurityException("Failed to get next key.", e);
            }

            return KeyAdapterFactory.forPrivateKey(algorithm,
                    (com.peldevo.shaded.com.rsa.crypto.PrivateKey) currentKey, cryptoModule);
        }

        /**
         * Deletes the key last returned by next from the device; its sensitive data is not cleared
         * here.
         */
        @Override
        public synchronized void remove() {
            if (this.currentKey == null) {
                throw new IllegalStateException("No key to remove.");
            }

            try {
                this.currentKey.deleteKeyFromDevice();
                this.currentKey = null;
            } catch (CryptoException e) {
                throw new SecurityException("Failed to remove key from the device.", e);
            }
        }

        /**
         * Unlike remove, the deleted key was never handed out, so its sensitive data is cleared
         * right after deletion.
         */
        @Override
        public synchronized void removeNext() {
            try {
                this.currentKey = null;
                if (this.keyIterator == null) {
                    throw new NoSuchElementException();
                }

                final DeviceKey nextKey = this.keyIterator.next();
                nextKey.deleteKeyFromDevice();
                ((com.peldevo.shaded.com.rsa.crypto.PrivateKey) nextKey).clearSensitiveData();
            } catch (CryptoException e) {
                throw new SecurityException("Failed to remove next key.", e);
            }
        }

        /**
         * Valid only after next and before remove, removeNext, stop or a failed next.
         */
        @Override
        public synchronized byte[] getId() {
            if (this.currentKey == null) {
                throw new IllegalStateException("No key available.");
            }

            try {
                return this.currentKey.getKeyID();
            } catch (CryptoException e) {
                throw new SecurityException("Failed to retrieve the PKCS #11 key ID.", e);
            }
        }

        @Override
        public synchronized String getLabel() {
            if (this.currentKey == null) {
                throw new IllegalStateException("No key available.");
            }

            try {
                return this.currentKey.getKeyLabel();
            } catch (CryptoException e) {
                throw new SecurityException("Failed to retrieve the PKCS #11 key label.", e);
            }
        }

        /**
         * Drops the current key without clearing it, then clears and drops the search; repeated
         * calls do nothing more.
         */
        @Override
        public synchronized void stop() {
            this.currentKey = null;
            if (this.keyIterator != null) {
                this.keyIterator.clearSensitiveData();
                this.keyIterator = null;
            }
        }

        @Override
        public Object next() {
            return nextKey();
        }
    }

    /**
     * Passed to CertificateDecoder when certificate iterators decode the found certificates.
     */
    private final FipsContext context;

    private final List<Device> tokens;

    /**
     * The module as given to the constructor, possibly an audited wrapper. setKey uses it to build
     * and convert keys, and key adapters are tied to it.
     */
    private final CryptoModule cryptoModule;

    /**
     * Taken from the unwrapped delegate. The constructor throws ClassCastException if that builder
     * is not a DeviceKeyBuilder.
     */
    private final DeviceKeyBuilder keyBuilder;

    public PKCS11Store(final FipsContext context, final List<Device> tokens, final CryptoModule cm) {
        this.context = context;
        this.tokens = tokens;
        cryptoModule = cm;
        CryptoModule ncmModule = cm;
        if (ncmModule instanceof AuditedCryptoModule) {
            ncmModule = ((AuditedCryptoModule) ncmModule).getDelegate();
        }
        this.keyBuilder = (DeviceKeyBuilder) ncmModule.getKeyBuilder();
    }

    /**
     * Accepts only PKCS11KeyIteratorParameters; any other type is an IllegalArgumentException, not
     * a HardwareStoreException. Algorithm, id and label go to the private-key search, and the
     * algorithm is kept for wrapping results.
     */
    @Override
    public synchronized HardwareIterator<Key> engineKeyIterator(final HardwareStore.KeyIteratorParameters parameters)
            throws HardwareStoreException {
        if (!(parameters instanceof PKCS11KeyIteratorParameters)) {
            throw new IllegalArgumentException("Unknown parameter type");
        }
        PKCS11KeyIteratorParameters keyParams = (PKCS11KeyIteratorParameters) parameters;

        try {
            com.peldevo.shaded.com.rsa.crypto.ncm.key.KeyIterator kit = this.keyBuilder.newPKeySearch(keyParams.getAlg(),
                    keyParams.getId(), keyParams.getLabel());
            return new KeyIterator(kit, keyParams.getAlg());
        } catch (CryptoException e) {
            throw new HardwareStoreException("Failed to initialize key iterator.", e);
        }
    }

    /**
     * Accepts only PKCS11CertIteratorParameters, and only its id and label select the
     * certificates.
     */
    @Override
    public synchronized HardwareIterator<Certificate> engineCertificateIterator(
            final HardwareStore.CertIteratorParameters parameters) throws HardwareStoreException {
        if (!(parameters instanceof PKCS11CertIteratorParameters)) {
            throw new IllegalArgumentException("Unknown parameter type");
        }
        PKCS11CertIteratorParameters certParams = (PKCS11CertIteratorParameters) parameters;
        try {
            CertIterator cit = this.keyBuilder.newX509CertSearch(certParams.getId(),
                    certParams.getLabel());
            return new CertificateIterator(cit);
        } catch (CryptoException e) {
            throw new HardwareStoreException("Failed to initialize key iterator.", e);
        }
    }

    /**
     * Rebuilds the given Java private key as a module private key, sets the optional id and label
     * on it, and calls release on it. The module key is cleared in the finally block whether or
     * not this succeeds.
     */
    @Override
    public synchronized void setKey(final byte[] id, final String label, final Key privateKey)
            throws HardwareStoreException {

        if (!(privateKey instanceof PrivateKey)) {
            throw new HardwareStoreException("Must be a private key.");
        }

        final KeyBuilder ncmKeyBuilder;
        com.peldevo.shaded.com.rsa.crypto.PrivateKey ncmKey = null;
        try {
            ncmKeyBuilder = this.cryptoModule.getKeyBuilder();
            // This check must come first: a wrapper key already holds a module key. That key is
            // converted to this module, or cloned when KeyConverter returns null, so the finally
            // block clears a copy and not the caller's key.
            if (privateKey instanceof AbstractPrivateKeyWrapper) {
                final com.peldevo.shaded.com.rsa.crypto.PrivateKey cachedKey =
                        ((AbstractPrivateKeyWrapper) privateKey).getPrivateKey();
                ncmKey = (com.peldevo.shaded.com.rsa.crypto.PrivateKey) KeyConverter.convert(cachedKey,
                        this.cryptoModule);
                if (ncmKey == null) {
                    // Couldn't convert, then clone as alternative
                    ncmKey = (com.peldevo.shaded.com.rsa.crypto.PrivateKey) cachedKey.clone();
                }
            } else if (privateKey instanceof RSAPrivateKey) {
                // CRT keys pass all eight components; for example a two-prime key supplies n, e,
                // d, p, q, dP, dQ and qInv. A plain RSA private key passes only the modulus and
                // private exponent.
                if (privateKey instanceof RSAPrivateCrtKey) {
                    final RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
                    ncmKey = ncmKeyBuilder.newRSAPrivateKey(BigIntegerConverter.toByteArray(crtKey.getModulus()),
                            BigIntegerConverter.toByteArray(crtKey.getPublicExponent()),
                            BigIntegerConverter.toByteArray(crtKey.getPrivateExponent()),
                            BigIntegerConverter.toByteArray(crtKey.getPrimeP()),
                            BigIntegerConverter.toByteArray(crtKey.getPrimeQ()),
                            BigIntegerConverter.toByteArray(crtKey.getPrimeExponentP()),
                            BigIntegerConverter.toByteArray(crtKey.getPrimeExponentQ()),
                            BigIntegerConverter.toByteArray(crtKey.getCrtCoefficient()), (byte[][]) null);
                } else {
                    final RSAPrivateKey rsaKey = (RSAPrivateKey) privateKey;
                    ncmKey = ncmKeyBuilder.newRSAPrivateKey(BigIntegerConverter.toByteArray(rsaKey.getModulus()),
                            BigIntegerConverter.toByteArray(rsaKey.getPrivateExponent()));
                }
            } else if (privateKey instanceof DSAPrivateKey) {
                final DSAPrivateKey dsaKey = (DSAPrivateKey) privateKey;
                // DSA domain parameters p, q and g are turned into module PQG parameters before
                // the private value x is added.
                final PQGParams params = ncmKeyBuilder.newPQGParams(
                        BigIntegerConverter.toByteArray(dsaKey.getParams().getP()),
                        BigIntegerConverter.toByteArray(dsaKey.getParams().getQ()),
                        BigIntegerConverter.toByteArray(dsaKey.getParams().getG()));
                ncmKey = ncmKeyBuilder.newDSAPrivateKey(BigIntegerConverter.toByteArray(dsaKey.getX()), params);
            } else if (privateKey instanceof ECPrivateKey) {
                final ECPrivateKey ecKey = (ECPrivateKey) privateKey;

                // The Java EC parameter spec is converted into module EC parameters, which are
                // then combined with the private scalar s.
                final ECParams params = ECKeyFactory.createECParamsFromSpec(ecKey.getParams(), ncmKeyBuilder);
                ncmKey = ncmKeyBuilder.newECPrivateKey(BigIntegerConverter.toByteArray(ecKey.getS()), params);
            } else {
                // Thrown inside the try block, where ncmKey is still null, so the finally block
                // has nothing to clear.
                throw new HardwareStoreException("Unknown key type.");
            }

            // Set ID and Label on the key here.
            final DeviceKey deviceKey = (DeviceKey) ncmKey;
            // The cast above requires the built key to be a DeviceKey. Id and label are set only
            // when given, so a null leaves that attribute unset here.
            if (id != null) {
                deviceKey.setKeyID(id);
            }
            if (label != null) {
                deviceKey.setKeyLabel(label);
            }

            // release runs before the finally block clears the key's sensitive data.
            deviceKey.release();
        } catch (CryptoException e) {
            throw new HardwareStoreException("Failed to save key.", e);
        } finally {
            if (ncmKey != null) {
                ncmKey.clearSensitiveData();
            }
        }
    }

    /**
     * Encodes the certificate, builds a device X.509 certificate from all of its bytes, applies
     * the optional id and label, and stores it. The temporary device certificate is cleared in
     * every case once it has been created.
     */
    @Override
    public synchronized void setCertificate(final byte[] id, final String label, final Certificate cert)
            throws HardwareStoreException {
        byte[] certData;
        try {
            certData = cert.getEncoded();
        } catch (final CertificateEncodingException e) {
            // An encoding failure is reported before any device object exists, so nothing needs
            // clearing.
            throw new HardwareStoreException("Failed to encode certificate.", e);
        }

        PKCS11Certificate ncmCert = null;
        try {
            // Created through the delegate's DeviceKeyBuilder, not the possibly audited module's
            // builder that setKey uses.
            ncmCert = this.keyBuilder.newX509Certificate(certData, 0, certData.length);

            if (id != null) {
                ncmCert.setCertID(id);
            }

            if (label != null) {
                ncmCert.setCertLabel(label);
            }

            // Save to the device/token
            ncmCert.store();
        } catch (CryptoException e) {
            throw new HardwareStoreException("Failed to store cert to the device.", e);
        } finally {
            if (ncmCert != null) {
                ncmCert.clearSensitiveData();
            }
        }
    }

}
