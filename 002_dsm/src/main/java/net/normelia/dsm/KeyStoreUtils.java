/*
 * Keeps one KeyStore per instance in a protected field that subclasses load from a file and then
 * extend with secret-key or private-key entries, rewriting the whole file after each addition.
 * loadKeyStore must run first, since both write methods use the field directly and it is null
 * before that. All three methods are synchronized on the instance, so loads and writes from
 * different threads do not interleave on the shared store.
 */
package net.normelia.dsm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class KeyStoreUtils {

    protected KeyStore keyStore;

    protected synchronized void loadKeyStore(final String keyStoreUrl, final char[] keyStorePass, final String keyStoreType) throws GeneralSecurityException, IOException {
        // Replaces any store loaded before; the type must be known to the installed providers or
        // getInstance throws KeyStoreException.
        keyStore = KeyStore.getInstance(keyStoreType);
        char[] password = new String(keyStorePass).toCharArray();
        File ksFile = new File(keyStoreUrl);
        // 文件不存在
        if (!ksFile.exists()) {
            // Loading from a null stream creates an empty store of the given type, which the write
            // methods can later save to this path.
            keyStore.load(null, password);
        } else {
            try (FileInputStream is = new FileInputStream(ksFile)) {
                keyStore.load(is, password);
            }
        }
    }

    protected synchronized void writeKeyStore(final String keyStoreUrl, final char[] keyStorePass, final String alias, final SecretKey secretKey) throws GeneralSecurityException, IOException {
        if (keyStore.containsAlias(alias)) {
            // An existing alias is only logged; setEntry then replaces the old entry under that
            // alias.
            log.error("Key alias[{}] already exist", alias);
        }
        KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
        // The secret key entry is protected with the same password as the whole store.
        KeyStore.ProtectionParameter protectionParameter = new KeyStore.PasswordProtection(new String(keyStorePass).toCharArray());
        keyStore.setEntry(alias, secretKeyEntry, protectionParameter);
        FileOutputStream os = null;
        char[] password = new String(keyStorePass).toCharArray();
        try {
            // FileOutputStream truncates the target, so the file is rewritten from the in-memory
            // store, including entries loaded earlier.
            os = new FileOutputStream(keyStoreUrl);
            keyStore.store(os, password);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    protected synchronized void writeKeyStore(final String keyStoreUrl, final char[] keyStorePass, final String alias, final PrivateKey privateKey, final Certificate[] certificates) throws GeneralSecurityException, IOException {
        if (keyStore.containsAlias(alias)) {
            log.error("Key alias{} already exist", alias);
        }
        // The private key is protected with the store password and needs its certificate chain,
        // which KeyStore requires for private key entries.
        keyStore.setKeyEntry(alias, privateKey, new String(keyStorePass).toCharArray(), certificates);
        FileOutputStream os = null;
        char[] password = new String(keyStorePass).toCharArray();
        try {
            os = new FileOutputStream(keyStoreUrl);
            keyStore.store(os, password);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }
}
