package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;

/**
 * Represents a CCM-E cryptographic parameter objects (e.g. the domain parameters for a DH key or DSA key).
 */
public abstract class CCMEParameters extends CCMEAsymmetricKey implements DomainParams
{

	// Native method interface
	protected native byte[] getBinaryEncodingNative();
	protected native void createObjectEncoded(CCMEPKeyContext pKeyContext, byte[] configBytes, byte[] encodedData, int encodedDataLength);

	/**
	 * Once set, the encoding is kept after the native object is destroyed, so it can still be
	 * returned and used by recreateParams.
	 */
	protected byte[] cachedEncoding;
	
	/**
	 * Create a new parameter object
	 * @param cryptoModule 
	 */
	protected CCMEParameters(CryptoModuleImpl cryptoModule) {
		super(cryptoModule);
	}
	
	/**
	 * Implementations load every value into fields while the native object exists, so the values
	 * stay readable after destroy.
	 */
	public abstract void cache();
	
	/**
	 * Explicitly destroy the parameter object.
	 */
	public void destroy()
	{
		freeObject();
	}

	/** 
	 * Gets the encoding for the parameter object, caching it once read.
	 * @return the encoding for the parameter object, or null if none is cached and the native object is gone.
	 */
	public byte[] getBinaryEncoding()
	{
		// Reads the native encoding at most once; later calls return the same array.
		if (cachedEncoding == null) {
			if(isHandleNull())return null;
			cachedEncoding = getBinaryEncodingNative();
		}
		return cachedEncoding;
	}
	
	/**
	 * The base class cannot rebuild and returns null; subclasses that can rebuild from
	 * cachedEncoding override this.
	 */
	public CCMEParameters recreateParams() {
		return null;
	}
}
