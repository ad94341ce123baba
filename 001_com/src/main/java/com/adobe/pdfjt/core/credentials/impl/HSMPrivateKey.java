/*
 * Wraps a JSAFE_PrivateKey behind the java.security.PrivateKey interface, delegating getAlgorithm
 * and getFormat to the wrapped key. It also keeps the JSAFE_Session array, which HSMCredentials
 * takes by reference when built from this key.
 */
package com.adobe.pdfjt.core.credentials.impl;

import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PrivateKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Session;

import java.security.PrivateKey;

public class HSMPrivateKey implements PrivateKey {
    
    JSAFE_PrivateKey jsafeKey; //Internal JsafeKey
    JSAFE_Session[] session;
    private static final long serialVersionUID = 1L; 

    public HSMPrivateKey(JSAFE_PrivateKey jsafeKey, JSAFE_Session[] session) {
        this.jsafeKey = jsafeKey;
        this.session = session;
    }

    /**
     * Always returns null, so no raw key bytes are exposed through this interface; the key
     * material is reached through getJsafeKey instead.
     */
    public byte[] getEncoded() {
        return null;
    }

    public String getAlgorithm() {
        return jsafeKey.getAlgorithm();
    }

    public String getFormat() {
        return jsafeKey.getKeyWrappingFormat(true);
    }

    public JSAFE_PrivateKey getJsafeKey() {
        return jsafeKey;
    }

    public void setJsafeKey(JSAFE_PrivateKey jsafeKey) {
        this.jsafeKey = jsafeKey;
    }

    public JSAFE_Session[] getSession() {
        return session;
    }

    public void setSession(JSAFE_Session[] session) {
        this.session = session;
    }
    
}
