package com.adobe.pdfjt.services.security;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityKey;
import com.adobe.pdfjt.core.securityframework.impl.SecurityKeyPKIInterface;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Map;

/**
 * This Security key unlocks an encrypted PDF document using a Certificate and a PrivateKey ({@link Credentials}).
 */
public class SecurityKeyPKI implements SecurityKey
{

    /**
     * Every security operation is forwarded to this delegate, which is set once by the newInstance
     * factories.
     */
    SecurityKeyPKIInterface delegate;

    private SecurityKeyPKI(SecurityKeyPKIInterface delegate)
    {
        this.delegate = delegate;
    }


    /**
     * <p>
     * Obtain a security key based on the document and private key/certificate pair.
     * </p>
     * <p>
     * You can choose the security providers by using
     * newInstance(document, credentials, SecurityProviders);
     * </p>
     *
     * @param document The document to access.
     * @param credentials The private key used to decrypt the PDF document.
     *
     * @return The security key to use for document manipulation.
     *
     * @throws PDFSecurityException if there are any security problems
     * @throws PDFIOException if an I/O error occurs
     * @throws PDFInvalidDocumentException if the document being processed has errors
     */
    public static SecurityKeyPKI newInstance(PDFDocument document, Credentials credentials)
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException
    {
        // The key is made from the credentials and the parameters of the document's existing
        // encryption, so the document must carry encryption. Null providers means no explicit
        // provider set is given.
        SecurityKeyPKIInterface pkiInterface = EncryptionHelper.getKeyPkiImpl();
        Map encryptParameters = document.getEncryption().getEncryptParameters();
        return new SecurityKeyPKI(pkiInterface.makeSecurityKey(credentials, encryptParameters, null));
    }


    /**
     * Obtain a security key based on the document and private key/certificate pair.
     *
     * @param document        The document to access.
     * @param credentials     The private key used to decrypt the PDF document.
     * @param securityProviders   The security providers to use for the security operations
     *
     * @return The security key to use for document manipulation
     *
     * @throws PDFSecurityException if there are any security problems
     * @throws PDFIOException if an I/O error occurs
     * @throws PDFInvalidDocumentException if the document being processed has errors
     */
    public static SecurityKeyPKI newInstance(PDFDocument document, Credentials credentials, SecurityProviders securityProviders)
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException
    {
        // Same as the two-argument form, but the caller's security providers are passed through.
        SecurityKeyPKIInterface pkiInterface = EncryptionHelper.getKeyPkiImpl();
        Map encryptParameters = document.getEncryption().getEncryptParameters();
        return new SecurityKeyPKI(
                pkiInterface.makeSecurityKey(credentials, encryptParameters, securityProviders));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public com.adobe.pdfjt.core.securityframework.SecurityManager getSecurityManager()
    {
        return delegate.getSecurityManager();
    }

}
