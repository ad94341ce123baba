/*
 * Holds the settings for building an AuthEnvelopedData: the recipients, the AES key length for
 * AES-GCM, and two optional attribute lists. The arrays are copied when they come in and again
 * when they go out, so neither the caller nor a reader can change what an encoder sees.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.CMSParameters;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

/**
 * Parameters of an AuthEnvelopedData encoder: the recipients, the AES key length for AES-GCM
 * and the optional authenticated and unauthenticated attributes.
 */
public final class AuthEnvelopedDataParameters implements CMSParameters
{
    private final RecipientInfo[] recipients;

    private final int keyLength;

    private final Attribute[] authenticatedAttributes;

    private final Attribute[] unauthenticatedAttributes;

    /**
     * @param recipients the recipients, made by {@code InfoObjectFactory}
     * @param keyLength the AES key length in bits, 128, 192 or 256
     * @param authenticatedAttributes attributes to authenticate, or {@code null}
     * @param unauthenticatedAttributes unauthenticated attributes, or {@code null}
     */
    public AuthEnvelopedDataParameters(RecipientInfo[] recipients, int keyLength, Attribute[] authenticatedAttributes,
                                       Attribute[] unauthenticatedAttributes)
    {
        // A null array becomes an empty one, so the getters never return null. The clone is
        // shallow: the array is new, but the RecipientInfo objects are shared.
        this.recipients = recipients == null ? new RecipientInfo[0] : recipients.clone();
        // The key length is stored as given and is not checked here against 128, 192 or 256.
        this.keyLength = keyLength;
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
        // Each call returns a new array, so a caller that reorders or nulls entries leaves these
        // parameters unchanged.
        return recipients.clone();
    }

    /**
     * @return the AES key length in bits
     */
    public int getKeyLength()
    {
        return keyLength;
    }

    /**
     * @return the attributes to authenticate
     */
    public Attribute[] getAuthenticatedAttributes()
    {
        return authenticatedAttributes.clone();
    }

    /**
     * @return the unauthenticated attributes
     */
    public Attribute[] getUnauthenticatedAttributes()
    {
        return unauthenticatedAttributes.clone();
    }
}
