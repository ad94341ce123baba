/*
 * Declares the lock that a save reads.
 */
package com.adobe.pdfjt.core.securityframework;

import java.util.Map;

/**
 * What a document is secured with when it is saved: the security manager that encrypts it and the
 * parameters of its encryption dictionary.
 */
public interface SecurityLock
{
    SecurityManager getSecurityManager();

    /**
     * A raw Map of encryption dictionary entries.
     */
    Map getEncryptParameters();

    /**
     * Replaces the entries that getEncryptParameters returns.
     */
    void setEncryptParameters(Map parameters);

    /**
     * Whether the document is encrypted when saved with this lock.
     */
    boolean shouldEncrypt();
}
