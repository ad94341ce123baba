/*
 * Pairs a JCA PrivateKey with a provider name. CredentialFactory reads the key through
 * getJcePrivateKey and copies the provider name onto the resulting JCECredentials.
 * getPrivateKeyHolder returns this same object, and both fields can be changed through setters.
 */
package com.adobe.pdfjt.core.credentials.impl;

import com.adobe.pdfjt.core.credentials.PrivateKeyHolder;

import java.security.PrivateKey;

public class JCEKeyHolder implements PrivateKeyHolder {

    PrivateKey jcePrivateKey;
    String providerName;
    
    public JCEKeyHolder(PrivateKey jcePrivateKey, String providerName) {
        this.jcePrivateKey = jcePrivateKey;
        this.providerName = providerName;
    }

    public PrivateKey getJcePrivateKey() {
        return jcePrivateKey;
    }

    public void setJcePrivateKey(PrivateKey jcePrivateKey) {
        this.jcePrivateKey = jcePrivateKey;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public PrivateKeyHolder getPrivateKeyHolder() {
        return this;}
    
}
