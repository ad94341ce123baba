/*
 * Holds immutable settings for EnvelopedDataEncoder. Each array argument is copied on the way in,
 * and null becomes an empty array, so the encoder can test lengths without null checks. Each array
 * getter returns a fresh copy, so neither the caller who built the object nor a later reader can
 * change its stored state.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.CMSParameters;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Parameters of an EnvelopedData encoder: the recipients, the content-encryption algorithm and
 * key length, and the optional originator certificates and CRLs and unprotected attributes.
 */
public final class EnvelopedDataParameters implements CMSParameters
{
    private final RecipientInfo[] recipients;

    private final String contentEncryptionAlgorithm;

    private final int keyLength;

    private final X509Certificate[] originatorCertificates;

    private final X509CRL[] originatorCrls;

    private final Attribute[] unprotectedAttributes;

    /**
     * @param recipients the recipients, made by {@code InfoObjectFactory}
     * @param contentEncryptionAlgorithm {@code "AES/CBC/PKCS5Padding"} or
     *        {@code "DESede/CBC/PKCS5Padding"}
     * @param keyLength the key length in bits (128, 192 or 256 for AES)
     * @param originatorCertificates certificates of the originator, or {@code null}
     * @param originatorCrls CRLs of the originator, or {@code null}
     * @param unprotectedAttributes unprotected attributes, or {@code null}
     */
    public EnvelopedDataParameters(RecipientInfo[] recipients, String contentEncryptionAlgorithm, int keyLength,
                                   X509Certificate[] originatorCertificates, X509CRL[] originatorCrls,
                                   Attribute[] unprotectedAttributes)
    {
        // The clone is shallow: the array is new, but its RecipientInfo elements are the caller's
        // objects.
        this.recipients = recipients == null ? new RecipientInfo[0] : recipients.clone();
        // The algorithm and key length are not checked here. The EnvelopedDataEncoder constructor
        // resolves them and rejects a combination it does not support.
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        this.keyLength = keyLength;
        this.originatorCertificates = originatorCertificates == null ? new X509Certificate[0]
            : originatorCertificates.clone();
        this.originatorCrls = originatorCrls == null ? new X509CRL[0] : originatorCrls.clone();
        // An empty array, which is also what null becomes, leads the encoder to omit
        // unprotectedAttrs. Example: with only key-transport recipients and no originator
        // information, it also yields version 0.
        this.unprotectedAttributes = unprotectedAttributes == null ? new Attribute[0] : unprotectedAttributes.clone();
    }

    /**
     * @return the recipients
     */
    public RecipientInfo[] getRecipients()
    {
        // A new copy on every call, so changing the returned array does not affect these
        // parameters.
        return recipients.clone();
    }

    /**
     * @return the content-encryption transformation
     */
    public String getContentEncryptionAlgorithm()
    {
        return contentEncryptionAlgorithm;
    }

    /**
     * @return the key length in bits
     */
    public int getKeyLength()
    {
        return keyLength;
    }

    /**
     * @return the originator certificates
     */
    public X509Certificate[] getOriginatorCertificates()
    {
        return originatorCertificates.clone();
    }

    /**
     * @return the originator CRLs
     */
    public X509CRL[] getOriginatorCrls()
    {
        return originatorCrls.clone();
    }

    /**
     * @return the unprotected attributes
     */
    public Attribute[] getUnprotectedAttributes()
    {
        return unprotectedAttributes.clone();
    }
}
