package com.adobe.pdfjt.core.credentials;

/**
 * Root of the Credentials interface
 *
 * @see CredentialFactory
 */
public interface Credentials {
    /**
     * RSACredentials.newInstance refuses to convert JCECredentials that return true.
     */
    public boolean isHSM();
}
