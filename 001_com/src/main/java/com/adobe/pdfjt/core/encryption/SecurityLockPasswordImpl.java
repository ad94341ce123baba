package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.securityframework.SecurityManager;
import com.adobe.pdfjt.core.securityframework.impl.SecurityLockPasswordInterface;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;

import java.util.Map;

/**
 * Lock built from owner and user keys plus permissions. shouldEncrypt always returns true.
 */
public class SecurityLockPasswordImpl implements SecurityLockPasswordInterface {

	public SecurityLockPasswordImpl()
	{
	}
		
	protected SecurityLockPasswordImpl(byte[] ownerKey, byte[] userKey, Map encryptParams, PermissionProvider permissionProvider, SecurityProvidersImpl securityProvider)throws PDFSecurityConfigurationException {
		securityManager = StandardCipherSecurityManager.newInstance(ownerKey, userKey, encryptParams, permissionProvider, securityProvider);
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

	public boolean shouldEncrypt()
	{
		return true;
	}
  

	/**
	 * The parameters are stored on this factory instance and on the returned lock. That lock's
	 * own field is set before it is returned.
	 */
	public SecurityLockPasswordInterface makeSecurityLock(byte[] ownerKey, byte[] userKey, Map encryptParams, PermissionProvider permissionProvider, SecurityProvidersImpl securityProvider) throws PDFSecurityException {
		 this.encryptParams = encryptParams;
		  SecurityLockPasswordImpl lock = new SecurityLockPasswordImpl(ownerKey, userKey, this.encryptParams, permissionProvider, securityProvider);
		  lock.setEncryptParameters(encryptParams);
		  return lock;
	}

	private SecurityManager securityManager;
	private Map encryptParams;

}
