/*
 * Builds EnvelopedData encoder parameters, returned as the CMSParameters interface, after checking
 * the two arguments every envelope needs.
 */
package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.EnvelopedDataParameters;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Makes the parameters of the CMS encoders.
 */
public final class ParameterFactory
{
    private ParameterFactory()
    {
    }

    /**
     * Parameters of an EnvelopedData encoder.
     *
     * @param recipients the recipients, made by {@link InfoObjectFactory}
     * @param contentEncryptionAlgorithm {@code "AES/CBC/PKCS5Padding"} or
     *        {@code "DESede/CBC/PKCS5Padding"}
     * @param keyLength the key length in bits (128, 192 or 256 for AES)
     * @param originatorCertificates certificates of the originator, or {@code null}
     * @param originatorCrls CRLs of the originator, or {@code null}
     * @param unprotectedAttributes unprotected attributes, or {@code null}
     * @return the parameters
     * @throws CMSException if there is no recipient or no algorithm
     */
    public static CMSParameters newEnvelopedDataParameters(RecipientInfo[] recipients,
                                                           String contentEncryptionAlgorithm, int keyLength,
                                                           X509Certificate[] originatorCertificates,
                                                           X509CRL[] originatorCrls,
                                                           Attribute[] unprotectedAttributes)
        throws CMSException
    {
        // A null array and an empty one are both refused, so the core parameters always get at
        // least one recipient.
        if (recipients == null || recipients.length == 0) {
            throw new CMSException("Enveloped data needs at least one recipient.");
        }
        // Only null is checked here. The algorithm's spelling and the key length are not validated
        // and pass to EnvelopedDataParameters as given, as do the optional arrays, which may be
        // null.
        if (contentEncryptionAlgorithm == null) {
            throw new CMSException("Enveloped data needs a content-encryption algorithm.");
        }
        return new EnvelopedDataParameters(recipients, contentEncryptionAlgorithm, keyLength, originatorCertificates,
                                           originatorCrls, unprotectedAttributes);
    }
}
