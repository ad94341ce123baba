/*
 * Extends RSACredentials with the JSAFE_Session array taken from an HSMPrivateKey, plus a
 * customDBEnabled flag that starts false, is switched by enableCustomDB and disableCustomDB, and
 * is read by getCustomDBPref.
 */
package com.adobe.pdfjt.core.credentials.impl;

import com.peldevo.shaded.com.rsa.certj.cert.Certificate;
import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Session;

public class HSMCredentials extends RSACredentials {
    
    JSAFE_Session[] session;
    boolean customDBEnabled = false;

    public HSMCredentials(HSMPrivateKey key,
                             X509Certificate rsaX509Cert,
                             Certificate[] rsaX509CertChain) {
        // The key must not be null, since both its JSAFE key and its session are read here; the
        // session array is shared with the key, not copied.
        super(key.getJsafeKey(), rsaX509Cert, rsaX509CertChain);
        this.session = key.getSession();
    }

    public JSAFE_Session[] getSession() {
        return session;
    }

    public void setSession(JSAFE_Session[] session) {
        this.session = session;
    }
    
    public void enableCustomDB(){
        customDBEnabled = true;
    }
    
    public void disableCustomDB(){
        customDBEnabled = false;        
    }
    
    public boolean getCustomDBPref(){
        return customDBEnabled;
    }

}
