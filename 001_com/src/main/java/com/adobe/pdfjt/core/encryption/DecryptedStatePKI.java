/*
 * Holds the result of public-key authentication: a document-wide key and permissions value, plus a
 * separate key for each crypt filter name, kept in a map. Its security manager is built from the
 * encryption dictionary of the document passed in, whereas the password-based state ignores the
 * document.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.DecryptedState;

import java.util.HashMap;
import java.util.Map;

/**
 * Decrypted state computed using Public key handler
 * @see DecryptedStatePBSH
 */
public class DecryptedStatePKI implements DecryptedState {
    /**
     * Keyed by crypt filter name. Setting the same name twice replaces the earlier key, and a name
     * that was never set reads back as null.
     */
    private HashMap<String, byte[]> cryptFilterEncryptKeyMap = new HashMap<String, byte[]>();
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
    public com.adobe.pdfjt.core.securityframework.SecurityManager getSecurityManager(CosDocument document) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // The document must already carry an encryption dictionary, whose value map becomes the
        // manager's parameters.
        return StandardCipherSecurityManager.newInstance(null, (Map) document.getEncryption().getEncryption().getValue(), null);
    }

    @Override
    public byte[] getEncryptKey(String cryptFilterName) {
        return this.cryptFilterEncryptKeyMap.get(cryptFilterName);
    }

    @Override
    public void setEncryptKey(String cryptFilterName, byte[] encryptKey) {
        this.cryptFilterEncryptKeyMap.put(cryptFilterName, encryptKey);
    }
}
