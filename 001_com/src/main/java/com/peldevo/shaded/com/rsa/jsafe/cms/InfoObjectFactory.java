/*
 * Static factory methods that hand callers CMS information objects as the public interface types,
 * built from core classes: CmsSignerInfo for signers, PasswordRecipient and KeyTransRecipient for
 * recipients. The recipient methods check for a missing password or certificate themselves. They
 * also turn an IllegalArgumentException from the core constructors into CMSException, so callers
 * only see the one checked exception. The class holds no state and cannot be instantiated.
 */
package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.CmsSignerInfo;
import com.peldevo.shaded.com.rsa.cryptoj.core.KdfConstants;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyTransRecipient;
import com.peldevo.shaded.com.rsa.cryptoj.core.PasswordRecipient;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Makes the information objects the CMS encoders take: signers for signed data and recipients
 * for enveloped data.
 */
public final class InfoObjectFactory
{
    private InfoObjectFactory()
    {
    }

    /**
     * A signer for a SignedData encoder. The content-type and message-digest attributes are
     * added to the signed attributes when signing.
     *
     * @param privateKey the signer's private key (RSA, EC or DSA)
     * @param certificate the signer's certificate
     * @param digestAlgorithm the digest, such as {@code "SHA256"}; {@code null} for SHA-256
     * @param signedAttributes further attributes to sign, or {@code null}
     * @param unsignedAttributes unsigned attributes, or {@code null}
     * @return the signer
     * @throws CMSException if the key or digest is not supported
     */
    public static SignerInfo newSignerInfo(PrivateKey privateKey, X509Certificate certificate, String digestAlgorithm,
                                           Attribute[] signedAttributes, Attribute[] unsignedAttributes)
        throws CMSException
    {
        // Unlike the recipient methods, this adds no null check or exception mapping of its own;
        // the arguments go straight to the constructor.
        return new CmsSignerInfo(privateKey, certificate, digestAlgorithm, signedAttributes, unsignedAttributes);
    }

    /**
     * A password recipient with the default key derivation, PBKDF2 with HMAC-SHA1 and
     * {@link KdfConstants#DEFAULT_PARAMS} iterations.
     *
     * @param password the password
     * @return the recipient
     * @throws CMSException if the password is missing
     */
    public static PasswordRecipientInfo newPasswordRecipientInfo(char[] password) throws CMSException
    {
        // Delegates to the three-argument form, so the null check and exception mapping there
        // apply to this default too.
        return newPasswordRecipientInfo(password, KdfConstants.DEFAULT_KDF, KdfConstants.DEFAULT_PARAMS);
    }

    /**
     * A password recipient.
     *
     * @param password the password
     * @param kdfAlgorithm {@code "PBKDF2"} (HMAC-SHA1) or {@code "PBKDF2WithSHA256"} and the like
     * @param iterationCount the PBKDF2 iteration count
     * @return the recipient
     * @throws CMSException if the password is missing or the key derivation is not supported
     */
    public static PasswordRecipientInfo newPasswordRecipientInfo(char[] password, String kdfAlgorithm, int iterationCount)
        throws CMSException
    {
        // Checked here rather than left to PasswordRecipient, giving a CMS-specific message.
        if (password == null) {
            throw new CMSException("A password recipient needs a password.");
        }
        try {
            return new PasswordRecipient(password, kdfAlgorithm, iterationCount);
        } catch (IllegalArgumentException e) {
            // Only the message is kept; the original exception is not attached as a cause.
            throw new CMSException(e.getMessage());
        }
    }

    /**
     * A key transport recipient.
     *
     * @param certificate the recipient's certificate, with an RSA key
     * @param algorithm {@code "RSA/ECB/PKCS1Padding"} ({@code null} means this too) or
     *        {@code "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"}
     * @return the recipient
     * @throws CMSException if the certificate is missing or the algorithm is not supported
     */
    public static KeyTransRecipientInfo newKeyTransRecipientInfo(X509Certificate certificate, String algorithm)
        throws CMSException
    {
        // Checked here so a missing certificate gets a CMS-specific message before the core
        // constructor runs.
        if (certificate == null) {
            throw new CMSException("A key transport recipient needs a certificate.");
        }
        try {
            return new KeyTransRecipient(certificate, algorithm);
        } catch (IllegalArgumentException e) {
            // As with password recipients, only the message of the IllegalArgumentException
            // survives.
            throw new CMSException(e.getMessage());
        }
    }
}
