package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.AuthEnvelopedDataContent;
import com.peldevo.shaded.com.rsa.cryptoj.core.EncryptedKeyRecipientInfo;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * This class decodes authenticated-enveloped-data objects.
 */
public abstract class AuthEnvelopedDataDecoder extends Decoder {

    /**
     * Set by subclasses once the encoding is parsed. Every accessor below dereferences it without
     * a null check, so it must be assigned before any of them is called.
     */
    protected AuthEnvelopedDataContent parsedData;

    /**
     * Null means no unauthenticated attributes were found. The getter turns that into an empty
     * array.
     */
    protected Attribute[] unauthenticatedAttributes;

    protected AuthEnvelopedDataDecoder(final InputStream inputStream,
        final InputStream detachedContentStream,
        final FipsContext cryptoContext) throws IOException {

        super(inputStream, detachedContentStream, cryptoContext);
    }

    protected AuthEnvelopedDataDecoder(final InputStream inputStream,
        final InputStream detachedContentStream,
        final boolean isDataMultipart,
        final FipsContext cryptoContext) throws IOException {

        // The isDataMultipart flag is not passed on, so both constructors build the same base
        // decoder.
        super(inputStream, detachedContentStream, cryptoContext);
    }

    /**
     * Retrieves the content type represented by this object.
     * 
     * @return the content type for authenticated-enveloped-data objects.
     */
    @Override
    public final ContentType getType() {
        return ContentType.AUTH_ENVELOPED_DATA;
    }

    /**
     * Retrieves an array of RecipientInfo objects for the recipients in this authenticated-enveloped-data object. The
     * corresponding recipient info for the user can be used to decode the result key.
     * 
     * @return a copy of the RecipientInfo objects as an array.
     */
    public RecipientInfo[] getRecipientInfos() {
        // Cloned so callers cannot replace or reorder entries in the parsed array. The
        // RecipientInfo objects themselves are shared, not copied.
        return parsedData.getRecipientInfos().clone();
    }

    /**
     * Retrieves the originator's certificates from this authenticated-enveloped-data object.
     * 
     * @return the originator's certificates as an array. This method never returns null.
     */
    public X509Certificate[] getOriginatorCertificates() {
        return parsedData.getCertificates() == null ? new X509Certificate[0] : parsedData.getCertificates().clone();
    }

    /**
     * Retrieves the originator's CRLs from this authenticated-enveloped-data object.
     * 
     * @return the originator's CRLs as an array. This method never returns null.
     */
    public X509CRL[] getOriginatorCRLs() {
        return parsedData.getCrls() == null ? new X509CRL[0] : parsedData.getCrls().clone();
    }

    /**
     * Gets the authenticated attributes of this authenticated-enveloped-data object.
     * 
     * @return a copy of the authenticated attributes as an array.
     * @throws CMSException the content stream has not been closed.
     */
    public Attribute[] getAuthenticatedAttributes() throws CMSException {
        // Attributes are only served once the content has been read and its stream closed. If
        // there is no content stream at all, this also throws.
        ensureContentStreamClosed();
        return parsedData.getAuthenticatedAttributes().clone();
    }

    /**
     * Retrieves the unauthenticated attributes of this authenticated-enveloped-data object.
     * 
     * @return the unauthenticated attributes as an array. This method never returns null.
     * @throws CMSException the content stream has not been closed.
     */
    public Attribute[] getUnauthenticatedAttributes() throws CMSException {
        ensureContentStreamClosed();
        if (unauthenticatedAttributes == null) {
            return new Attribute[0];
        }
        return unauthenticatedAttributes.clone();
    }

    /**
     * Decrypts the content-encryption key for this authenticated-enveloped-data object.
     * 
     * @param recipientInfo the RecipientInfo that contains a key
     * @param user the key container used to decrypt the key
     * @throws CMSException invalid RecipientInfo or not possible to decrypt key.
     */
    public void decryptContentEncryptionKey(final RecipientInfo recipientInfo, final KeyContainer user)
        throws CMSException {
        // Only recipient infos handed out by getRecipientInfos have this type. Any other
        // implementation is rejected before decryption is attempted.
        if (!(recipientInfo instanceof EncryptedKeyRecipientInfo)) {
            throw new CMSException("Invalid RecipientInfo, must be an object returned by getRecipientInfos");
        }

        final EncryptedKeyRecipientInfo encryptedKey = (EncryptedKeyRecipientInfo) recipientInfo;
        final byte[] contentEncryptionKey = encryptedKey.decryptKey(user);
        // The key is handed only to the parsed data. This class keeps no reference to it.
        parsedData.setContentEncryptionKey(contentEncryptionKey);
    }

    /**
     * Verifies the authentication tag and the authenticated attributes.
     * 
     * @return true if the authentication tag was successfully verified.
     * @throws CMSException failed to verify the authentication tag.
     */
    public abstract boolean verify() throws CMSException;

}
