package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;

/**
 * Provides basic functionality for RSA keys.
 */
public abstract class AbstractRSAKey extends CCMEAsymmetricKey 
{
	// Native methods
	private native byte[] getNNative();
	private native byte[] getENative();
	
	/**
	 * Creates a new RSA object. This superclass exists to provide common functionality for RSA keys.
	 * 
	 * @param cryptoModule
	 */
	public AbstractRSAKey(CryptoModuleImpl cryptoModule) 
	{
		super(cryptoModule);
	}
	
	public String getAlg() 
	{
		return "RSA";
	}

	/**
	 * Returns the RSA modulus.
	 * @return RSA modulus (n)
	 */
	public BigNum getN() 
	{
		// After sensitive data is cleared, an empty value is returned instead of null. A null
		// result therefore means only that the native side had no modulus.
		if(isSensitiveDataCleared()) {
			return new OctetBigNum();
		}
		byte[] nBytes = getNNative();
		if (nBytes != null) {
			return new OctetBigNum(nBytes);
		} else {
			return null;
		}
	}

	/**
	 * Returns the RSA public exponent.
	 * @return public exponent (e)
	 */
	public BigNum getE() 
	{
		// Same rule as getN: a cleared key gives an empty value, and a missing exponent gives
		// null.
		if(isSensitiveDataCleared()) {
			return new OctetBigNum();
		}
		byte[] eBytes = getENative();
		if (eBytes != null) {
			return new OctetBigNum(eBytes);
		} else {
			return null;
		}
	}
}
