package com.adobe.pdfjt.services.security;

import com.adobe.pdfjt.core.securityframework.SecurityLock;

import java.util.Map;

/**
 * Security lock which prevents encryption from occurring when passed into functions where a lock is required.
 */
public class SecurityLockNoEncryption implements SecurityLock
{


    /**
     * Creates a new security lock for no encryption.
     */
    private SecurityLockNoEncryption()
    {

    }

    /**
     * Get a no encryption security lock.
     */
    public static SecurityLockNoEncryption newInstance()
    {
        return new SecurityLockNoEncryption();
    }


    /**
     * Should this lock cause encryption to occur.
     *
     * @return always false for this implementation
     */
    @Override
    public boolean shouldEncrypt()
    {
        // This false is the whole effect of the lock. It has no security manager and no
        // parameters, and both getters return null.
        return false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public com.adobe.pdfjt.core.securityframework.SecurityManager getSecurityManager()
    {
        // Callers must accept a null security manager from this lock.
        return null;
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public void setEncryptParameters(Map parameter) {
		/*
		 * Not needed for no encryption.
		 */
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public Map getEncryptParameters() {
		// Anything given to setEncryptParameters is discarded, so this is always null.
		return null;
	}
	
}
