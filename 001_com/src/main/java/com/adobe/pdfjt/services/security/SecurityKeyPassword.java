package com.adobe.pdfjt.services.security;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityKey;
import com.adobe.pdfjt.core.securityframework.impl.SecurityKeyPasswordInterface;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Security key password class used to decrypt an encrypted PDF.
 */
public class SecurityKeyPassword implements SecurityKey
{
    /**
     * Password checks and the security manager all come from this delegate, which is set once by
     * the factories.
     */
    SecurityKeyPasswordInterface delegate;

    private SecurityKeyPassword(SecurityKeyPasswordInterface delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Get the owner password from the document.
     *
     * @return the owner password
     * @throws PDFInvalidDocumentException if the document being processed has errors
     * @throws PDFSecurityException if there are any security problems
     */
    public byte[] getOwnerPassword() throws PDFInvalidDocumentException, PDFSecurityException
    {
        // Parse failures are rethrown as PDFInvalidDocumentException with the original as cause,
        // so callers only see the declared exception types.
        try
        {
            return delegate.getOwnerPassword();
        }
        catch (PDFParseException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Get the user password for a document.
     *
     * @return the user password
     * @throws PDFInvalidDocumentException if the document being processed has errors
     * @throws PDFSecurityException if there are any security problems
     */
    public byte[] getUserPassword() throws PDFInvalidDocumentException, PDFSecurityException
    {
        // Same wrapping as getOwnerPassword.
        try
        {
            return delegate.getUserPassword();
        }
        catch (PDFParseException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Obtain a security key based on the document and password.
     *
     * @param document The document to access.
     * @param password The password used to decrypt the PDF document.
     * @return The security key to use for document manipulation
     * @throws PDFSecurityException if there are any security problems
     */
    public static SecurityKeyPassword newInstance(PDFDocument document,
                                                  byte[] password)
            throws PDFSecurityException
    {
        // A null password means the empty password. The one-argument overload calls back here with
        // a zero-length array, so this recursion ends after a single step.
        if (password == null)  {
            return newInstance(document);
        } else {
            SecurityKeyPasswordInterface passwordHandler = EncryptionHelper.getKeyPasswordImpl();
            return new SecurityKeyPassword(
                    passwordHandler.makeSecurityKey(document.getCosDocument(), password, null));
        }
    }

    /**
     * Obtain a security key based on the document and password.
     *
     * @param document The document to access.
     * @param password The password for the document.
     * @param securityProviders   The security providers to use for the security operations
     *
     * @return The security key to use for document manipulation
     * @throws PDFSecurityException if there are any security problems
     */
    public static SecurityKeyPassword newInstance(PDFDocument document,
                                                  byte[] password,
                                                  SecurityProviders securityProviders)
            throws PDFSecurityException
    {
        // Same null handling as above; the caller's security providers are kept.
        if (password == null)  {
            return newInstance(document, securityProviders);
        } else {
            SecurityKeyPasswordInterface passwordHandler = EncryptionHelper.getKeyPasswordImpl();
            return new SecurityKeyPassword(
                    passwordHandler.makeSecurityKey(document.getCosDocument(), password, securityProviders));
        }
    }

    /**
     * Obtain a security key based on the document using an empty password.
     *
     * @param document The document to access.
     * @return The security key to use for document manipulation
     * @throws PDFSecurityException if there are any security problems
     */
    public static SecurityKeyPassword newInstance(PDFDocument document)
            throws PDFSecurityException
    {
        // A zero-length array, not null, so the call reaches the password handler instead of
        // looping back through the null branch.
        return newInstance(document, new byte[0]);
    }

    /**
     * Obtain a security key based on the document using an empty password along with
     * a security provider set.
     *
     * @param document The document to access.
     * @param securityProviders The security providers
     * @return The security key to use for document manipulation
     * @throws PDFSecurityException if there are any security problems
     */
    public static SecurityKeyPassword newInstance(PDFDocument document,
                                                  SecurityProviders securityProviders)
            throws PDFSecurityException {
        // Zero-length array for the same reason as the one-argument overload.
        return newInstance(document, new byte[0], securityProviders);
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
