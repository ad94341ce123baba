/*
 * Holds the result of password-based authentication: one document encryption key and an optional
 * permissions value, stored as given and read back unchanged. It has no keys per crypt filter, so
 * the accessors that take a filter name always throw IllegalStateException. It supplies a standard
 * cipher security manager without reading the document.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.DecryptedState;

/**
 * Decrypted state computed using password based security handler
 * @see DecryptedStatePKI
 */
public class DecryptedStatePBSH implements DecryptedState {
    private static final long serialVersionUID = -7117026973528299629L;
    private byte[] encryptKey;
    private Integer perms;

    @Override
    public byte[] getEncryptKey() {
        return encryptKey;
    }

    @Override
    public void setEncryptKey(byte[] encryptKey) {
        this.encryptKey = encryptKey;
    }

    @Override
    public void setPerms(Integer perms) {
        this.perms = perms;
    }

    @Override
    public Integer getPerms() {
        return this.perms;
    }

    @Override
    public com.adobe.pdfjt.core.securityframework.SecurityManager getSecurityManager(CosDocument document) throws PDFSecurityConfigurationException {
        // The document argument is not used; the manager is created from a null byte array.
        return StandardCipherSecurityManager.newInstance((byte[]) null);
    }

    @Override
    public byte[] getEncryptKey(String cryptFilterName) {
        // Callers must use the unnamed getEncryptKey, because this overload fails on every call.
        throw new IllegalStateException("Encrypt key is not dependent on crypt filter for password algorithms.");
    }

    @Override
    public void setEncryptKey(String cryptFilterName, byte[] encryptKey) {
        throw new IllegalStateException("Encrypt key is not dependent on crypt filter for password algorithms.");
    }

}
