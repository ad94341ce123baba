/*
 * Registry of security handlers keyed by filter name, used to find the handler that an encryption
 * dictionary names. Handlers are added with addSecurityHandler, and a later registration under the
 * same name replaces the earlier one. The manager exposes the encryption parameters of the first
 * registered handler that returns non-null ones.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;

import java.util.HashMap;
import java.util.Map;

public class GeneralSecurityManager implements com.adobe.pdfjt.core.securityframework.SecurityManager {

    private HashMap handlers = null;
    private Map encryptParameters = null;

    public SecurityHandler getSecurityHandler(String type, Map params) throws PDFSecurityConfigurationException {

        // Until a handler has been registered, every lookup fails, even for a valid name.
        if (handlers == null) {
            throw new PDFSecurityConfigurationException("Security Handler: " + type + " is not registered");
        }

        // An explicit type takes precedence, and only a null type falls back to the Filter entry
        // of params; if both are missing, the lookup fails with "Security Handler is null".
        if (type == null && params != null) {
            type = (String)params.get("Filter");
        }

        if (type != null) {
            SecurityHandler handler = (SecurityHandler) handlers.get(type);

            if (handler != null) {
                return handler;
            } else {
                throw new PDFSecurityConfigurationException("Security Handler: " + type + " is not registered");
            }
        }
        throw new PDFSecurityConfigurationException("Security Handler is null");
    }

    public void addSecurityHandler(String type, SecurityHandler handler) {

        if (handlers == null) {
            handlers = new HashMap();
        }

        handlers.put(type, handler);

        // take the encrypt params of the first handler that provides them
        if (encryptParameters == null) {
            encryptParameters = handler.getEncryptParameters();
        }
    }

    public Map getEncryptParameters() {
        return encryptParameters;
    }
}
