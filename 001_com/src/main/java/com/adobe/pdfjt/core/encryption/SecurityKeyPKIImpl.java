/*
 * Serves as both a factory and a security key for PKI credentials: an instance made with the
 * public no-argument constructor is used only to call makeSecurityKey. That call returns a new
 * instance whose security manager comes from StandardCipherSecurityManager, holding a PKI handler
 * built from the credentials. On the factory instance itself, getSecurityManager returns null.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityManager;
import com.adobe.pdfjt.core.securityframework.impl.SecurityKeyPKIInterface;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;

import java.util.Map;

public class SecurityKeyPKIImpl implements SecurityKeyPKIInterface{

	public SecurityKeyPKIImpl()
	{
	}

	private SecurityKeyPKIImpl(Credentials credentials, Map encryptParams, SecurityProvidersImpl securityProvider)throws PDFSecurityConfigurationException {
		securityManager = StandardCipherSecurityManager.newInstance(credentials, encryptParams, securityProvider);
	}


	public SecurityManager getSecurityManager()
	{
		return securityManager;
	}


	public SecurityKeyPKIInterface makeSecurityKey(Credentials credentials, Map encryptParams, SecurityProvidersImpl securityProvider) throws PDFSecurityException {
		return new SecurityKeyPKIImpl(credentials, encryptParams, securityProvider);
	}

	private SecurityManager securityManager;

}
