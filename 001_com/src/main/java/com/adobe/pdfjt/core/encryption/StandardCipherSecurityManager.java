/*
 * Creates a security manager in which each constructor registers one security handler with
 * GeneralSecurityManager. Password and key inputs get a PBSHStandardCipher registered under the
 * name Standard. PKI credentials or encryption parameters get a PKISecurityHandler registered
 * under the parameters' Filter value. The static newInstance overloads only forward to the
 * constructors, filling in null for an omitted provider or parameter map.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.SecurityManager;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;

import java.util.Map;

public class StandardCipherSecurityManager extends GeneralSecurityManager implements SecurityManager {
	/**
	 * Key of the encryption-parameter entry whose value names the PKI handler.
	 */
	public static final String FILTER = "Filter";

	public static StandardCipherSecurityManager newInstance(
			Credentials credentials, Map encryptParams)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(credentials, encryptParams, null);
	}

	public static StandardCipherSecurityManager newInstance(
			Credentials credentials, Map encryptParams,
			SecurityProvidersImpl securityProvider)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(credentials, encryptParams,
				securityProvider);
	}

	public static StandardCipherSecurityManager newInstance(byte[] key)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(key, null);
	}

	public static StandardCipherSecurityManager newInstance(byte[] key,
			SecurityProvidersImpl securityProvider)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(key, securityProvider);
	}

	public static StandardCipherSecurityManager newInstance(Map encryptParams)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(encryptParams, null);
	}

	public static StandardCipherSecurityManager newInstance(Map encryptParams,
			SecurityProvidersImpl securityProvider)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(encryptParams,
				securityProvider);
	}

	public static StandardCipherSecurityManager newInstance(byte[] ownerKey,
			byte[] userKey, Map encryptParams,
			PermissionProvider permissionProvider)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(ownerKey, userKey,
				encryptParams, permissionProvider, null);
	}

	public static StandardCipherSecurityManager newInstance(byte[] ownerKey,
			byte[] userKey, PermissionProvider permissionProvider)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(ownerKey, userKey, null,
				permissionProvider, null);
	}

	public static StandardCipherSecurityManager newInstance(byte[] ownerKey,
			byte[] userKey, Map encryptParams,
			PermissionProvider permissionProvider,
			SecurityProvidersImpl securityProvider)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(ownerKey, userKey,
				encryptParams, permissionProvider, securityProvider);
	}

	public static StandardCipherSecurityManager newInstance(byte[] ownerKey,
			byte[] userKey, PermissionProvider permissionProvider,
			SecurityProvidersImpl securityProvider)
			throws PDFSecurityConfigurationException {
		return new StandardCipherSecurityManager(ownerKey, userKey, null,
				permissionProvider, securityProvider);
	}

	/**
	 * Used for a single key or password; ownerKey and userKey stay null.
	 */
	public StandardCipherSecurityManager(byte[] key, SecurityProvidersImpl securityProvider)
			throws PDFSecurityConfigurationException {
		keyBytes = key;
		ownerKey = null;
		userKey = null;
		securityHandler = PBSHStandardCipher
				.newInstance(keyBytes, securityProvider);
		super.addSecurityHandler("Standard",
				securityHandler);
	}

	/**
	 * encryptParams must not be null, since Filter is read from it, and a missing Filter registers
	 * the handler under the empty string. Unlike the other constructors this one declares no
	 * checked exception, and keyBytes, ownerKey and userKey keep their default null.
	 */
	public StandardCipherSecurityManager(Credentials credentials, Map encryptParams,
			SecurityProvidersImpl securityProvider) {
		securityHandler = new PKISecurityHandler(credentials,
				securityProvider);
		String filter = (String) encryptParams.get(FILTER);
		if (filter == null)
			filter = "";
		super.addSecurityHandler(filter, securityHandler);
	}

	/**
	 * Registers the handler the same way as the credentials constructor, but the
	 * PKISecurityHandler is built from the parameters alone, as SecurityLockPKIImpl uses it.
	 */
	public StandardCipherSecurityManager(Map encryptParams, SecurityProvidersImpl securityProvider)
			throws PDFSecurityConfigurationException {
		securityHandler = new PKISecurityHandler(encryptParams,
				securityProvider);
		String filter = (String) encryptParams.get(FILTER);
		if (filter == null)
			filter = "";
		super.addSecurityHandler(filter, securityHandler);
	}

	/**
	 * Holds the owner and user keys and leaves keyBytes null. encryptParams may be null when a
	 * newInstance overload omits it, and all of these values go to PBSHStandardCipher.
	 */
	public StandardCipherSecurityManager(byte[] ownerKey, byte[] userKey,
			Map encryptParams, PermissionProvider permissionProvider,
			SecurityProvidersImpl securityProvider)
			throws PDFSecurityConfigurationException {
		this.ownerKey = ownerKey;
		this.userKey = userKey;
		keyBytes = null;
		securityHandler = PBSHStandardCipher.newInstance(this.ownerKey,
				this.userKey, encryptParams, permissionProvider,
				securityProvider);
		super.addSecurityHandler("Standard",
				securityHandler);
	}

	/**
	 * Set only by the single-key constructor; the owner/user constructor sets it to null.
	 */
	private byte[] keyBytes;
	/**
	 * Set, with userKey, only by the owner/user constructor.
	 */
	private byte[] ownerKey;
	private byte[] userKey;
	/**
	 * The one handler this manager registers; every constructor assigns it before registering.
	 */
	private SecurityHandler securityHandler = null;
}
