package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.AuthenticatedDataContent;
import com.peldevo.shaded.com.rsa.cryptoj.core.EncryptedKeyRecipientInfo;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * This class decodes authenticated-data objects.
 */
public abstract class AuthenticatedDataDecoder extends DecoderWithCEK {

    /**
     * Assigned by subclasses after parsing. The accessors below use it without a null check, so it
     * must be set before they are called.
     */
    protected AuthenticatedDataContent parsedData;
    /**
     * Null means the object carried no unauthenticated attributes. The getter returns an empty
     * array in that case.
     */
    protected Attribute[] unauthenticatedAttributes;

    protected AuthenticatedDataDecoder(final InputStream inputStream,
                                        final InputStream detachedContentStream,
                                        final FipsContext cryptoContext) throws IOException {

        super(inputStream, detachedContentStream, cryptoContext);
    }

    /**
     * Retrieves the content type represented by this object.
     *
     * @return the content type for authenticated-data objects.
     */
    @Override
    public final ContentType getType() {
        return ContentType.AUTHENTICATED_DATA;
    }

    /**
     * Verifies the authentication tag of the data.
     * 
     * @return true if the authentication tag was successfully verified.
     * @throws CMSException failed to verify the authentication tag.
     */
    public abstract boolean verify() throws CMSException;

    /**
     * Retrieves an array of RecipientInfo objects for the recipients in this authenticated-data object. The
     * corresponding recipient info for the user can be used to decode the result key.
     *
     * @return a copy of the RecipientInfo objects as an array.
     */
    public RecipientInfo[] getRecipientInfos() {
        // Cloned so callers cannot alter the parsed array. The RecipientInfo elements themselves
        // are shared.
        return parsedData.getRecipientInfos().clone();
    }

    /**
     * Retrieves the originator's certificates from this authenticated-data object.
     * 
     * @return the originator's certificates as an array. This method never returns null.
     */
    public X509Certificate[] getOriginatorCertificates() {
        return parsedData.getCertificates() == null ? new X509Certificate[0] : parsedData.getCertificates().clone();
    }

    /**
     * Retrieves the originator's CRLs from this authenticated-data object.
     * 
     * @return the originator's CRLs as an array. This method never returns null.
     */
    public X509CRL[] getOriginatorCRLs() {
        return parsedData.getCrls() == null ? new X509CRL[0] : parsedData.getCrls().clone();
    }

    /**
     * Gets the authenticated attributes of this authenticated-data object.
     * 
     * @return a copy of the authenticated attributes as an array.
     * @throws CMSException the content stream has not been closed.
     */
    public Attribute[] getAuthenticatedAttributes() throws CMSException {
        // Attributes become available only after the content stream has been fully read and
        // closed. A decoder with no content stream also throws here.
        ensureContentStreamClosed();
        return parsedData.getAuthenticatedAttributes().clone();
    }

    /**
     * Retrieves the unauthenticated attributes of this authenticated-data object.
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
     * Decrypts the authentication key for this authenticated-data encoding using the provided key container and
     * RecipientInfo object.
     * <p>
     * The decrypted key is kept in this decoder and handed to the parsed data.
     * 
     * @param recipientInfo the RecipientInfo that contains the encrypted key
     * @param user the key container that can decrypt the key
     * @throws CMSException invalid RecipientInfo or not possible to decrypt the authentication key.
     */
    public void decryptAuthenticationKey(final RecipientInfo recipientInfo, final KeyContainer user)
                                                                                                      throws CMSException {
        // Only objects obtained from getRecipientInfos pass this check. Any other RecipientInfo
        // implementation fails before decryption.
        if (!(recipientInfo instanceof EncryptedKeyRecipientInfo)) {
            throw new CMSException("Invalid RecipientInfo, must be an object returned by getRecipientInfos");
        }

        final EncryptedKeyRecipientInfo encryptedKey = (EncryptedKeyRecipientInfo) recipientInfo;
        // Stored in the field inherited from DecoderWithCEK, so this decoder and the parsed data
        // hold the same array.
        contentEncryptionKey = encryptedKey.decryptKey(user);
        // The key is given to the parsed data as the authentication key, not as a
        // content-encryption key.
        parsedData.setAuthenticationKey(contentEncryptionKey);
    }

}
