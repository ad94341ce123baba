/*
 * Holds the settings for an AuthenticatedData encoder. The arrays are copied in and out, so later
 * changes by the caller do not reach an encoder. Nothing is validated here:
 * AuthenticatedDataEncoder checks the MAC name, the digest name and the recipient types.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.CMSParameters;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

/**
 * Parameters of an AuthenticatedData encoder: the recipients, the HMAC algorithm, and the
 * digest algorithm when authenticated attributes (content type, message digest and any given
 * ones) are to be written.
 */
public final class AuthenticatedDataParameters implements CMSParameters
{
    private final RecipientInfo[] recipients;

    private final String macAlgorithm;

    private final String digestAlgorithm;

    private final Attribute[] authenticatedAttributes;

    private final Attribute[] unauthenticatedAttributes;

    /**
     * @param recipients the recipients, made by {@code InfoObjectFactory}
     * @param macAlgorithm the HMAC, such as {@code "HmacSHA256"} or {@code "HMAC/SHA256"}
     * @param digestAlgorithm the digest of the content for authenticated attributes, or
     *        {@code null} for none
     * @param authenticatedAttributes further attributes to authenticate, or {@code null}
     * @param unauthenticatedAttributes unauthenticated attributes, or {@code null}
     */
    public AuthenticatedDataParameters(RecipientInfo[] recipients, String macAlgorithm, String digestAlgorithm,
                                       Attribute[] authenticatedAttributes, Attribute[] unauthenticatedAttributes)
    {
        // A null array becomes an empty one, so the encoder always has an array to loop over. The
        // clone copies the array but shares the RecipientInfo objects.
        this.recipients = recipients == null ? new RecipientInfo[0] : recipients.clone();
        // A null or unknown MAC name is accepted here but makes the encoder's constructor throw.
        this.macAlgorithm = macAlgorithm;
        // When this is null, the encoder MACs the content directly and writes no authenticated
        // attributes at all.
        this.digestAlgorithm = digestAlgorithm;
        // These are written only when a digest algorithm is set. With a null digest algorithm the
        // encoder never reads them, so they are silently left out.
        this.authenticatedAttributes = authenticatedAttributes == null ? new Attribute[0]
            : authenticatedAttributes.clone();
        this.unauthenticatedAttributes = unauthenticatedAttributes == null ? new Attribute[0]
            : unauthenticatedAttributes.clone();
    }

    /**
     * @return the recipients
     */
    public RecipientInfo[] getRecipients()
    {
        // Returns a new array on each call, so the encoder's loops never see changes a caller
        // makes to the returned array.
        return recipients.clone();
    }

    /**
     * @return the HMAC algorithm
     */
    public String getMacAlgorithm()
    {
        return macAlgorithm;
    }

    /**
     * @return the digest algorithm, or {@code null} for no authenticated attributes
     */
    public String getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    /**
     * @return the further attributes to authenticate
     */
    public Attribute[] getAuthenticatedAttributes()
    {
        // The encoder writes these before the content-type and message-digest attributes it adds
        // itself.
        return authenticatedAttributes.clone();
    }

    /**
     * @return the unauthenticated attributes
     */
    public Attribute[] getUnauthenticatedAttributes()
    {
        // An empty result makes the encoder leave out the [3] field.
        return unauthenticatedAttributes.clone();
    }
}
