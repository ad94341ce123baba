/*
 * Wraps a password as a security key for a document: makeSecurityKey, called on an instance from
 * the no-argument constructor, returns a new instance holding a password-based security manager
 * and the document. The owner and user password getters ask that document's encryption for its
 * default decryption handler. They return a password only when that handler is a PBSHStandard, and
 * null otherwise.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.SecurityManager;
import com.adobe.pdfjt.core.securityframework.impl.SecurityKeyPasswordInterface;
import com.adobe.pdfjt.core.securityframework.impl.SecurityProvidersImpl;

public class SecurityKeyPasswordImpl implements SecurityKeyPasswordInterface {
	
	public SecurityKeyPasswordImpl()
	{
	}
	 
	private SecurityKeyPasswordImpl(CosDocument doc, byte[] password, SecurityProvidersImpl securityProvider)throws PDFSecurityConfigurationException {
		// The password bytes are passed as the key, so the manager registers its handler under
		// Standard.
		securityManager = StandardCipherSecurityManager.newInstance(password, securityProvider);
		this.doc = doc;
	}
 

	public SecurityManager getSecurityManager()
	{
		return securityManager;
	}


	
	public SecurityKeyPasswordInterface makeSecurityKey(CosDocument doc,
			byte[] password, SecurityProvidersImpl securityProvider)
			throws PDFSecurityException {
		return new SecurityKeyPasswordImpl(doc, password, securityProvider);
	}

	 
	

	/**
	 * Needs an instance from makeSecurityKey, since doc is set only there; a COS parse failure is
	 * rethrown as PDFParseException.
	 */
	public byte[] getOwnerPassword() throws PDFParseException, PDFSecurityException
	{
		SecurityHandler handler;
		try
		{
			handler = doc.getEncryption().getDefaultDecryptionHandler();
		}
		catch (PDFCosParseException e)
		{
			throw new PDFParseException(e);
		}
		if (handler != null && handler instanceof PBSHStandard)
		{
			return ((PBSHStandard)handler).getOwnerPassword();
		}

		return null;
	}
	

	public byte[] getUserPassword() throws PDFParseException, PDFSecurityException
	{
		SecurityHandler handler;
		try
		{
			handler = doc.getEncryption().getDefaultDecryptionHandler();
		}
		catch (PDFCosParseException e)
		{
			throw new PDFParseException(e);
		}
		if (handler != null && handler instanceof PBSHStandard)
		{
			return ((PBSHStandard)handler).getUserPassword();
		}

		return null;
	}

	private SecurityManager securityManager;
	private CosDocument doc;

}
