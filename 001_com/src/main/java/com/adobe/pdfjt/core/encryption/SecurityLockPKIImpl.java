/*
 * Acts as factory and lock for PKI encryption: makeSecurityLock builds a lock whose security
 * manager holds a PKISecurityHandler made from the encryption parameters. It also stores those
 * parameters on the lock, because the private constructor does not. buildRecipients then uses that
 * handler to build the PKCS#7 recipient data for the given identities.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityManager;
import com.adobe.pdfjt.core.securityframework.impl.SecurityLockPKIInterface;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;
import com.adobe.pdfjt.core.securityframework.pki.Identities;

import java.util.Map;

public class SecurityLockPKIImpl implements SecurityLockPKIInterface{

	public SecurityLockPKIImpl()
	{
	}
	 
	private SecurityLockPKIImpl( Map encryptParams, SecurityProvidersImpl securityProvider)throws PDFSecurityConfigurationException {
		securityManager = StandardCipherSecurityManager.newInstance(encryptParams, securityProvider);
	}
 
 
 
	public SecurityManager getSecurityManager()
	{
		return securityManager;
	}
 
	public Map getEncryptParameters()
	{
		return encryptParams;
	}


	/**
	 * Sets the encryption parameters for applying to a PDF document.
	 *
	 * @param encryptParams the encryption parameters for applying to a PDF document
	 */
	public void setEncryptParameters(Map encryptParams)
	{
		this.encryptParams = encryptParams;
	}


	/**
	 * Every lock of this type reports that the document should be encrypted.
	 */
	public boolean shouldEncrypt()
	{
		return true;
	}

	
	
	public SecurityLockPKIInterface makeSecurityLock(Map encryptParams, SecurityProvidersImpl securityProvider)throws PDFSecurityException {
		SecurityLockPKIImpl lock = new SecurityLockPKIImpl(encryptParams, securityProvider);
		lock.setEncryptParameters(encryptParams);
		return lock;
	}

	 

	/**
	 * Requires a lock from makeSecurityLock and a non-null filter, otherwise it throws. The
	 * manager registered its handler under the Filter entry of the parameters, or the empty
	 * string, and the looked-up handler is cast to PKISecurityHandler. Any exception from building
	 * is wrapped in a configuration exception.
	 */
	public byte[] buildRecipients(String filter, Identities identities, boolean encryptMetadata, Map cryptFilters) throws PDFSecurityException
	{
		if (securityManager != null && filter != null)
		{
			PKISecurityHandler handler = (PKISecurityHandler)securityManager.getSecurityHandler(filter, encryptParams);
			if (handler == null)
			{
				throw new PDFSecurityConfigurationException("Security Handler " + filter + " is not defined");
			}
			try
			{
				return handler.buildPKCS7(identities, encryptMetadata, cryptFilters);
			}
			catch (Exception e)
			{
				throw new PDFSecurityConfigurationException("Unable to build recipients", e);
			}
		}

		throw new PDFSecurityConfigurationException("Security Manager is not defined");
	}

	private SecurityManager securityManager;
	private Map encryptParams;

}
