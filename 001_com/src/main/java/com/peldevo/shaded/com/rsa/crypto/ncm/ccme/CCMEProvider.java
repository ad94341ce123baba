package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

/**
 * Represents a CCME provider.
 */
public interface CCMEProvider 
{
	/** 
	 * Closes the provider
	 */
	void close();
}
