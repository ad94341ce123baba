/*
 * Declares what a key must supply: its security manager.
 */
package com.adobe.pdfjt.core.securityframework;

/**
 * What opens a secured document: the security manager that decrypts it.
 */
public interface SecurityKey
{
    SecurityManager getSecurityManager();
}
