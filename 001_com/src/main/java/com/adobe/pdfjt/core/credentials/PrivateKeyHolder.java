package com.adobe.pdfjt.core.credentials;

/**
 * Holds the private key of a set of credentials, in whatever form the credentials keep it
 * (encoded bytes, a JCE key, ...). CredentialFactory tells the forms apart by the holder's class.
 */
public interface PrivateKeyHolder
{
    /**
     * The holder itself.
     */
    PrivateKeyHolder getPrivateKeyHolder();
}
