package com.adobe.pdfjt.core.credentials;

import com.adobe.pdfjt.core.credentials.impl.ByteArrayKeyHolder;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;
import com.adobe.pdfjt.core.credentials.impl.JCEKeyHolder;
import com.adobe.pdfjt.core.credentials.impl.utils.CertUtils;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

/**
 * Factory for {@link com.adobe.pdfjt.core.credentials.Credentials Credentials} objects.
 * The key store variant is <code>synchronized</code>.
 */
public class CredentialFactory {

    /**
     * Constructor for factory.
     */
    private CredentialFactory() {
    }

    /**
     * Returns an instance of a CredentialFactory
     *
     * @return a CredentialFactory object
     */
    public static CredentialFactory newInstance() {
        // Each call returns a new factory. The key store method locks only its own instance, so
        // calls on separate factories do not wait for each other.
        return new CredentialFactory();
    }

    // The returned credentials are assumed to be JCECredentials when a JCEKeyHolder is given.
    public Credentials createCredentials(PrivateKeyHolder holder, X509Certificate cert, Certificate[] certChain)
            throws PDFInvalidParameterException {
        PrivateKey privKey = null;
        try {
            // A JCEKeyHolder gives its key as is, a ByteArrayKeyHolder is decoded, and any other
            // holder type is rejected.
            privKey = resolvePrivateKey(holder);
        } catch (NoSuchAlgorithmException e) {
            throw new PDFInvalidParameterException(
                    "Could not create the private key using the data in the private key holder", e);
        } catch (InvalidKeySpecException e) {
            throw new PDFInvalidParameterException("Invalid key specification in the private key holder", e);
        }

        Credentials creds = createCredentials(privKey, cert, certChain);
        // Only a JCEKeyHolder carries a provider name. Credentials built from byte-array keys keep
        // a null provider name.
        if (holder instanceof JCEKeyHolder) {
            ((JCECredentials) creds).setProviderName(((JCEKeyHolder) holder).getProviderName());
        }
        return creds;
    }

    /**
     * Creates a Credentials object using a private key, a certificate and a certificate chain.
     *
     * @param privKey
     *        the private key
     * @param cert
     *        the certificate
     * @param certChain
     *        the certificate chain
     * @return A Credentials object
     */
    public Credentials createCredentials(PrivateKey privKey, X509Certificate cert, Certificate[] certChain)
            throws PDFInvalidParameterException {
        // Nothing is checked here. Null key, certificate or chain values are stored as given.
        return new JCECredentials(privKey, cert, certChain);
    }

    /**
     * Creates a <code>Credentials</code> from DER representation of <code>PrivateKey</code> and
     * <code>Certificate</code> and a DER[] encoded certificate chain
     *
     * @param derKey
     *        the private key
     * @param derCertB
     *        the certificate
     * @param derChainB
     *        the certificate chain
     * @return a {@link Credentials Credentials} object
     * @throws PDFInvalidParameterException
     *         if an error occurs
     */
    public Credentials createCredentials(final byte[] derKey, final byte[] derCertB, final byte[][] derChainB)
            throws PDFInvalidParameterException {
        try {

            // The certificate and chain are parsed before the key, so certificate errors are
            // reported first.
            final X509Certificate cert = (X509Certificate) CertUtils.importCertificate(derCertB);
            final Certificate[] chain = CertUtils.importCertificateChain(derChainB);
            // Key bytes are always decoded as RSA here. For other algorithms, pass a
            // ByteArrayKeyHolder to the holder overload.
            final PrivateKey privKey = CertUtils.createJCEPrivateKey(derKey, "RSA");
            return new JCECredentials(privKey, cert, chain);
        } catch (CertificateException e) {
            throw new PDFInvalidParameterException("Certificate Exception when importing JCE keys and certs - ", e);
        } catch (IOException e) {
            throw new PDFInvalidParameterException("IO Exception when importing JCE keys and certs - ", e);
        } catch (NoSuchAlgorithmException e) {
            throw new PDFInvalidParameterException("Exception when importing JCE keys and certs - ", e);
        } catch (InvalidKeySpecException e) {
            throw new PDFInvalidParameterException("Invalid key Exception when importing JCE keys and certs - ", e);
        }

    }

    /**
     * Creates a <code>Credentials</code> from a private key holder, the DER representation of a
     * <code>Certificate</code> and a DER[] encoded certificate chain
     *
     * @param key
     *        the private key holder
     * @param derCertB
     *        the certificate
     * @param derChainB
     *        the certificate chain
     * @return a {@link Credentials Credentials} object
     * @throws PDFInvalidParameterException
     *         if an error occurs
     */
    public Credentials createCredentials(final PrivateKeyHolder key, final byte[] derCertB, final byte[][] derChainB)
            throws PDFInvalidParameterException {
        // The JCECredentials constructor parses the certificates itself and takes the provider
        // name from the holder.
        if (key instanceof JCEKeyHolder) {
            JCECredentials cred = new JCECredentials((JCEKeyHolder) key, derCertB, derChainB);
            cred.setProviderName(((JCEKeyHolder) key).getProviderName());
            return cred;
        }

        try {
            final X509Certificate cert = (X509Certificate) CertUtils.importCertificate(derCertB);
            final Certificate[] chain = CertUtils.importCertificateChain(derChainB);
            PrivateKey privKey = null;
            // For an unsupported holder type, this fails only after both certificates have parsed.
            privKey = resolvePrivateKey(key);
            return new JCECredentials(privKey, cert, chain);
        } catch (CertificateException e) {
            throw new PDFInvalidParameterException("Certificate Exception when importing JCE keys and certs - ", e);
        } catch (IOException e) {
            throw new PDFInvalidParameterException("IO Exception when importing JCE keys and certs - ", e);
        } catch (NoSuchAlgorithmException e) {
            throw new PDFInvalidParameterException("Exception when importing JCE keys and certs - ", e);
        } catch (InvalidKeySpecException e) {
            throw new PDFInvalidParameterException("Invalid key Exception when importing JCE keys and certs - ", e);
        }

    }

    /**
     * Builds credentials with no private key, holding only the certificate and chain.
     * RSACredentials.newInstance keeps the null key as null.
     */
    public Credentials createEncryptionCredentials(final byte[] derCertB, final byte[][] derChainB)
            throws PDFInvalidParameterException {

        try {

            final X509Certificate cert = (X509Certificate) CertUtils.importCertificate(derCertB);
            final Certificate[] chain = CertUtils.importCertificateChain(derChainB);
            return new JCECredentials(null, cert, chain);
        } catch (CertificateException e) {
            throw new PDFInvalidParameterException("Certificate Exception when importing JCE keys and certs - ", e);
        } catch (IOException e) {
            throw new PDFInvalidParameterException("IO Exception when importing JCE keys and certs - ", e);
        }
    }

    /**
     * Creates a Credentials object using key store information
     *
     * @param ks
     *        the KeyStore
     * @param alias
     *        the alias in the KeyStore containing the key
     * @param password
     *        the password protecting the private key
     * @return A Credentials object
     * @throws PDFInvalidParameterException
     *         if an error occurs
     */
    public synchronized Credentials createCredentials(KeyStore ks, final String alias, final char[] password)
            throws PDFInvalidParameterException {

        Key key = null;

        try {
            // Per KeyStore, this returns null for an unknown alias or an entry with no key.
            key = ks.getKey(alias, password);
        } catch (NoSuchAlgorithmException e) {
            throw new PDFInvalidParameterException("could not retrieve the key from the key store", e);
        } catch (UnrecoverableKeyException e) {
            throw new PDFInvalidParameterException("could not retrieve the key from the key store", e);
        } catch (KeyStoreException e) {
            throw new PDFInvalidParameterException("could not retrieve the key from the key store", e);
        }

        // A null key fails this test too. A missing alias and a non-private key both end here.
        if (!(key instanceof PrivateKey)) {
            throw new PDFInvalidParameterException("key store did not contain a private key");
        }
        PrivateKey privKey = (PrivateKey) key;

        Certificate cert = null;

        try {
            cert = ks.getCertificate(alias);
        } catch (KeyStoreException e) {
            throw new PDFInvalidParameterException("could not retrieve the certificate from the key store", e);
        }

        // A null certificate, from an alias with no certificate, also falls through to the
        // exception below.
        if (cert instanceof X509Certificate) {
            Certificate[] certChain = new Certificate[0];
            try {
                // Per KeyStore, this returns null when the alias has no chain. In that case null,
                // not the empty array, is stored.
                certChain = ks.getCertificateChain(alias);
            } catch (KeyStoreException e) {
                throw new PDFInvalidParameterException("could not retrieve the certificate chain from the key store", e);
            }
            Credentials creds = new JCECredentials(privKey, (X509Certificate) cert, certChain);
            ((JCECredentials) creds).setProviderName(ks.getProvider().getName());
            return creds;
        }
        throw new PDFInvalidParameterException("key store did not contain an X509 certificate.");
    }

    /**
     * Returns the JCE private key for a holder. It throws PDFInvalidParameterException for holder
     * types other than the two shown.
     */
    private PrivateKey resolvePrivateKey(final PrivateKeyHolder key) throws NoSuchAlgorithmException,
            InvalidKeySpecException, PDFInvalidParameterException {
        PrivateKey privKey;
        if (key instanceof JCEKeyHolder) {
            privKey = ((JCEKeyHolder) key).getJcePrivateKey();
        } else if (key instanceof ByteArrayKeyHolder) {
            privKey = CertUtils.createJCEPrivateKey(((ByteArrayKeyHolder) key).getDerEncodedKey(),
                    ((ByteArrayKeyHolder) key).getAlgorithm());
        } else {
            throw new PDFInvalidParameterException("The PrivateKeyHolder did not contain any valid private keys");
        }
        return privKey;
    }

}
