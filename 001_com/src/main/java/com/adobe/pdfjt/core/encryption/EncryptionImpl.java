/*
 * Routes string and stream encryption and decryption through two security contexts, one for each
 * direction. A decryption context is installed once with setDecryptionSecurityManager, and a
 * SecurityHandler is then authenticated against its parameters and key; the encryption context can
 * be replaced at any time. For each operation the context's parameters choose a crypt filter name,
 * the context's SecurityManager supplies the handler named by the Filter entry, and the resulting
 * EncryptionHandler is cached per filter name inside that context. Resetting decryption also drops
 * the encryption context, and a failed authentication resets both.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.DecryptedState;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.impl.EnableEncryption;

import java.util.HashMap;
import java.util.Map;

/**
 * EncryptionImpl class implements the methods to encrypt and decrypt various
 * parts of a document such as strings and streams
 */
public class EncryptionImpl implements EnableEncryption {

    /**
     * Class SecurityContext abstracts the information required to implement
     * encryption/decryption algorithms. It serves as a lookup bucket for :
     *    1. SecurityManager
     *    2. Encryption Dictionary stored on the file
     *    3. EncryptionHandlers (caching handlers used for streams)
     */
    private static class SecurityContext {
        private com.adobe.pdfjt.core.securityframework.SecurityManager manager = null;
        private Map parameters = null;
        private byte[] key = null;
        /**
         * Maps a crypt filter name to its EncryptionHandler. Entries are created on first use in
         * getStreamHandler and live as long as the context, so replacing a context discards its
         * cached handlers.
         */
        private HashMap handlers = new HashMap();

        SecurityContext(com.adobe.pdfjt.core.securityframework.SecurityManager manager, Map encryptParams, byte[] key) {
            this.manager = manager;
            this.parameters = encryptParams;
            this.key = key;
        }

        com.adobe.pdfjt.core.securityframework.SecurityManager getManager() {
            return manager;
        }

        Map getParameters() {
            return parameters;
        }

        byte[] getKey() {
            return key;
        }

        Map getHandlerCache() {
            return handlers;
        }
    }

    private SecurityHandler securityHandler = null;
    private SecurityContext decryptionContext = null;
    private SecurityContext encryptionContext = null;

    public void setDecryptionSecurityManager(final com.adobe.pdfjt.core.securityframework.SecurityManager manager, final Map encryptionParameters, final byte[] key) throws PDFSecurityAuthorizationException {
        // A document can be unlocked only once; resetDecryptionSecurityManager must run before
        // another decryption context can be installed.
        if (decryptionContext != null) {
            throw new PDFSecurityAuthorizationException("Cannot unlock again already unlocked document");
        }
        decryptionContext = new SecurityContext(manager, encryptionParameters, key);
    }

    public void setEncryptionSecurityManager(final com.adobe.pdfjt.core.securityframework.SecurityManager manager, final Map encryptionParameters, final byte[] key) {
        // Unlike decryption, an existing encryption context is replaced without complaint.
        encryptionContext = new SecurityContext(manager, encryptionParameters, key);
    }

    public EncryptionImpl() throws PDFSecurityConfigurationException {
    }

    public void resetEncryptionSecurityManager() {
        encryptionContext = null;
    }

    public void resetDecryptionSecurityManager() {
        decryptionContext = null;
        // Clearing decryption also clears encryption, so after a reset both directions must be set
        // up again.
        resetEncryptionSecurityManager();
    }

    public com.adobe.pdfjt.core.securityframework.SecurityManager getEncryptionSecurityManager() {
        return (encryptionContext != null) ? encryptionContext.getManager() : null;
    }

    public com.adobe.pdfjt.core.securityframework.SecurityManager getDecryptionSecurityManager() {
        return (decryptionContext == null) ? null : decryptionContext.getManager();
    }

    public Map getDecryptionParameters() throws PDFSecurityAuthorizationException {
        if (decryptionContext == null) {
            throw new PDFSecurityAuthorizationException("Security Manager for decryption is not set");
        }
        return decryptionContext.getParameters();
    }

    public Map getEncryptionParameters() throws PDFSecurityAuthorizationException {
        if (encryptionContext == null) {
            throw new PDFSecurityAuthorizationException("Security Manager for encryption is not set");
        }
        return encryptionContext.getParameters();
    }

    public boolean authenticateSecurity(final SecurityHandler handler)
        throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException {

        if (decryptionContext == null) {
            throw new PDFSecurityConfigurationException("Security Manager for decryption is not set");
        }
        // Passes no decrypted state, which makes the four-argument overload call the handler's
        // two-argument authenticate.
        return authenticateSecurity(handler, null);
    }

    public boolean authenticateSecurity(final Map encryptParams, final byte[] id, final SecurityHandler handler, final DecryptedState decryptedState)
            throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException {
        try {
            // The handler is stored before authenticating, so getSecurityHandler returns it even
            // when authentication fails or returns false.
            this.securityHandler = handler;
            return (decryptedState == null) ? handler.authenticate(encryptParams, id) : handler.authenticate(encryptParams, id, decryptedState);
        } catch (PDFSecurityAuthorizationException e) {
            // On either security exception both contexts are discarded before rethrowing, so
            // nothing stays unlocked; a plain false result keeps them.
            resetDecryptionSecurityManager();
            throw e;
        } catch (PDFSecurityConfigurationException e) {
            resetDecryptionSecurityManager();
            throw e;
        }
    }

    public boolean authenticateSecurity(final SecurityHandler handler, final DecryptedState decryptedState)
            throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException {
        if (decryptionContext == null) {
            throw new PDFSecurityConfigurationException("Security Manager for decryption is not set");
        }
        // The key stored with the decryption context is passed to the handler's authenticate as
        // its id argument.
        return authenticateSecurity(getDecryptionParameters(), decryptionContext.getKey(), handler, decryptedState);
    }

    public byte[] encryptString(final byte[] in, final byte[] seed)
            throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {

        if (encryptionContext == null) {
            throw new PDFSecurityAuthorizationException("Security Manager for decryption is not set");
        }

        // The handler is looked up in the encryption context, whose cache is separate from the
        // decryption cache even for the same filter name.
        return getStringHandler(encryptionContext).encrypt(in, seed);
    }

    public byte[] decryptString(final byte[] in, final byte[] seed)
            throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {

        if (decryptionContext == null) {
            throw new PDFSecurityAuthorizationException("Security Manager for decryption is not set");
        }

        return getStringHandler(decryptionContext).decrypt(in, seed);
    }

    public void encryptStream(final String type, final InputByteStream in, final OutputByteStream out, final byte[] seed)
            throws PDFSecurityConfigurationException, PDFIOException, PDFSecurityAuthorizationException {

        if (encryptionContext == null) {
            throw new PDFSecurityAuthorizationException("Security Manager for decryption is not set");
        }

        getStreamHandler(type, encryptionContext).encrypt(in, out, seed);
    }

    public void decryptStream(final String type, final InputByteStream in, final OutputByteStream out, final byte[] seed)
            throws PDFSecurityConfigurationException, PDFIOException, PDFSecurityAuthorizationException {

        if (decryptionContext == null) {
            throw new PDFSecurityAuthorizationException("Security Manager for decryption is not set");
        }

        getStreamHandler(type, decryptionContext).decrypt(in, out, seed);
    }

    private EncryptionHandler getStringHandler(final SecurityContext context)
        throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {

        final Map params = context.getParameters();
        // Strings resolve in this order: StrF if present, else Identity when a CF dictionary
        // exists, else the dictionary's Filter entry. For example, parameters with Filter Standard
        // and a CF but no StrF give Identity, while parameters with only Filter Standard give
        // Standard.
        String name = (String) params.get("StrF");

        if (name == null && params.containsKey("CF")) {
            name = "Identity";
        }

        // if string filter was not found use (old) filter from encryption dictionary
        if (name == null) {
            name = (String) params.get("Filter");
        }
        // The resolved name is passed on and used directly as the cache key; only when every
        // lookup above found nothing does getStreamHandler apply its own stream rules.
        return getStreamHandler(name, context);
    }

    private EncryptionHandler getStreamHandler(final String name, final SecurityContext context)
        throws PDFSecurityConfigurationException,
               PDFSecurityAuthorizationException {

        if (context == null) {
            throw new PDFSecurityAuthorizationException("Security Manager for decryption is not set");
        }

        String type = name;
        Map params = context.getParameters();
        // The Filter entry always names the security handler, whichever crypt filter name ends up
        // as the cache key.
        String handlerType = (String) params.get("Filter");

        // With no explicit name, streams resolve the way strings do but through StmF: StmF, else
        // Identity when CF exists, else Filter.
        if (name == null) {
            type = (String) params.get("StmF");
            if (type == null && params.containsKey("CF")) {
                type = "Identity";
            }

            if (type == null) {
                type = handlerType;
            }
        }

        // Each handler is built once per filter name and context: the manager returns the security
        // handler for Filter, which then creates the EncryptionHandler from the parameters and the
        // context key.
        if (!context.getHandlerCache().containsKey(type)) {
            context.getHandlerCache().put(type, context.getManager().getSecurityHandler(handlerType, params).getEncryptionHandler(type, params, context.getKey()));
        }

        return (EncryptionHandler) context.getHandlerCache().get(type);
    }

    public EncryptionHandler getStreamDecryptionHandler(String cryptFilterName) throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {
        // Passing null as the name selects the default stream filter found through StmF.
        return getStreamHandler(cryptFilterName, decryptionContext);
    }

    public EncryptionHandler getStreamEncryptionHandler(String cryptFilterName) throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {
        return getStreamHandler(cryptFilterName, encryptionContext);
    }

    public EncryptionHandler getStringDecryptionHandler() throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {
        return getStringHandler(decryptionContext);
    }

    public EncryptionHandler getStringEncryptionHandler() throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException {
        return getStringHandler(encryptionContext);
    }

    /**
     * Returns the handler last given to authenticateSecurity, or null before any attempt.
     */
    public SecurityHandler getSecurityHandler() {
        return securityHandler;
    }
}
