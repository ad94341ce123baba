/*
 * Carries a DER-encoded private key and its algorithm name, which
 * CredentialFactory.resolvePrivateKey passes to CertUtils.createJCEPrivateKey to build a
 * PrivateKey. The array is stored by reference, not copied, and getPrivateKeyHolder returns this
 * same object.
 */
package com.adobe.pdfjt.core.credentials.impl;

import com.adobe.pdfjt.core.credentials.PrivateKeyHolder;

public class ByteArrayKeyHolder implements PrivateKeyHolder{

    byte[] derEncodedKey;
    String algorithm;
    
    public ByteArrayKeyHolder(byte [] derEncodedKey, String algorithm) {
        this.algorithm=algorithm;
        this.derEncodedKey=derEncodedKey;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public byte[] getDerEncodedKey() {
        return derEncodedKey;
    }

    public void setDerEncodedKey(byte[] derEncodedKey) {
        this.derEncodedKey = derEncodedKey;
    }

    public PrivateKeyHolder getPrivateKeyHolder() {
        return this;}
    
}
