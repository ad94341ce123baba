package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

/**
 * Represents a CCM-E PKey context bound to a library context.
 */
public class CCMEPKeyContext extends CCMEHandle
{
	// Native method interface
	private native void createPKeyContext(CCMELibraryContext libraryContext);
	private native void freePKeyContext();
    
	// The library context associated with this PKey context
	private final CCMELibraryContext libraryContext;
	
	/**
	 * Allocates a new PKey context.
	 * @param libraryContext 
	 */
	public CCMEPKeyContext(CCMELibraryContext libraryContext) 
	{
		super();
		this.libraryContext = libraryContext;
		// Synchronizing to ensure that only one thread at a time
		// is allowed to call into the native createPKeyContext method
		// for this library context.
		synchronized(libraryContext)
		{
			createPKeyContext(libraryContext);	
		}
	}

	/** 
	 * Provides the CCMELibraryContext associated with this PKey context.
	 * @return the CCMELibraryContext associated with this PKey context.
	 */
	public CCMELibraryContext getLibraryContext() {
		return libraryContext;
	}
	
	public synchronized void close()
	{
		if(!isHandleNull()) {
			// Freeing also locks the library context, as creation does, so native create and free
			// calls for one library context never overlap. Locks are taken in the order this
			// object, then the library context.
			synchronized(libraryContext) {
				freePKeyContext();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try{
			close();
		} finally {
			super.finalize();
		}
	}
}
