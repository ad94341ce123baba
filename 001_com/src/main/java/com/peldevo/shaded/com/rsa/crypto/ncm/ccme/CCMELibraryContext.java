package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;

/**
 * Represents a CCM-E library context.
 */
public class CCMELibraryContext extends CCMEHandle
{
	// Native method interface
	private native void createLibraryContext();
	private native void createPKCS11LibraryContext(CCMEPKCS11Provider pkcs11Provider, CCMEFIPS140Provider fips140Provider, int operationFlags);
    private native void createFIPS140LibraryContext(CCMEFIPS140Provider fips140Provider, int operationFlags);
	private native void freeLibraryContextNative();

	// The provider associated with the library context
	protected final CCMEProvider provider;
	
	// Provides the FIPS 140 provider, when applicable.
	protected final CCMEFIPS140Provider fipsProvider;

	// The operation flags
	private int mode = 1;
	
	// Indicates whether or not the context in wrapping a PKCS#11 token.
	private final boolean isPKCS11Context;
		
	/**
	 * Allocates a new library context.
	 */
	public CCMELibraryContext() 
	{
	    // In a FIPS 140 environment the default context gets a new FIPS provider of its own.
	    // Otherwise no provider is attached, and getProvider returns null.
	    if(FipsEnvironment.isFips140Compliant()) {
	        fipsProvider = new CCMEFIPS140Provider(null);
	        provider = null;
	        createFIPS140LibraryContext(fipsProvider, 1);
        }
        else {
            fipsProvider = null;
            provider = null;
            createLibraryContext();
        }
	    // Neither default branch wraps a PKCS#11 token.
	    isPKCS11Context = false;
	}

	/**
	 * Allocates a new PKCS#11 compliant library context.
	 * 
	 * @param pkcs11Provider
	 * @param fips140Provider - may be null
	 * @param operationFlags - the operation mode flags
	 */
	public CCMELibraryContext(CCMEPKCS11Provider pkcs11Provider, CCMEFIPS140Provider fips140Provider, int operationFlags) 
	{
		this.provider = pkcs11Provider;
		this.fipsProvider = fips140Provider;
		this.isPKCS11Context = true;
		this.mode = operationFlags;

		// fips140Provider may be null and is passed through unchanged; the flags are also kept in
		// mode for getMode.
		createPKCS11LibraryContext(pkcs11Provider, fips140Provider, operationFlags);
	}

    /**
     * Allocates a new FIPS 140 compliant library context.
     * 
     * @param fipsProvider 
     * @param operationFlags - the operation mode flags
     */
    public CCMELibraryContext(CCMEFIPS140Provider fipsProvider, int operationFlags) 
    {
        // Rejects the call before any field is set or native state is created, so a FIPS context
        // can never exist outside a FIPS 140 environment.
        if(!FipsEnvironment.isFips140Compliant()) throw new CryptoException("Toolkit is not FIPS140 Compliant");
        this.provider = null;
        this.fipsProvider = fipsProvider;
        this.isPKCS11Context = false;
        this.mode = operationFlags;

        createFIPS140LibraryContext(fipsProvider, operationFlags);
    }

    
	/**
	 * Provides the provider associated with this libary context, or null, if not applicable
	 * @return the provider associated with the libary context.
	 */
	public CCMEProvider getProvider() 
	{
		// A PKCS#11 context reports only its PKCS#11 provider, never the FIPS provider, even when
		// one was supplied.
		if (isPKCS11Context) return provider;
		else {
			// provider is final and is null for every non-PKCS#11 constructor, so this falls
			// through to the FIPS provider or to null.
			if (provider != null) return provider;
			else if (fipsProvider != null) return fipsProvider;
			else return null;
		}
	}

	/**
	 * Indicates whether or not the context wraps a PKCS#11 token.
     * @return true if the context is a PKCS11 context; false otherwise
	 */
	public boolean isPKCS11Context()
	{
		return isPKCS11Context;
	}
	
	/**
	 * Gets the operation mode flags set for this context.
     * @return the operation mode flags
	 */
	public int getMode()
	{
		return mode;
	}
	
	/**
	 * Closing the context also closes its providers, including ones the caller passed in, and then
	 * frees the native context.
	 */
	public synchronized void close() 
	{
		if (provider != null) provider.close();
		if (fipsProvider != null) fipsProvider.close();
		freeLibraryContext();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			freeLibraryContext();
		} finally {
			super.finalize();
		}
	}

	private void freeLibraryContext() 
	{
		// When no handle is held the native free is skipped, so close and finalize can both reach
		// this point.
		if (!isHandleNull()) {
			freeLibraryContextNative();
		}
	}
}
