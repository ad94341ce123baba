/*
 * Declares a password-based security lock that builds a new lock from two byte arrays, an encrypt
 * map, a permission provider and security providers. It redeclares getSecurityManager from
 * SecurityLock, marked as an override.
 */
package com.adobe.pdfjt.core.securityframework.impl;

import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.securityframework.SecurityLock;
import com.adobe.pdfjt.core.securityframework.SecurityManager;

import java.util.Map;

public abstract interface SecurityLockPasswordInterface
  extends SecurityLock
{
  SecurityLockPasswordInterface makeSecurityLock(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, Map encryptMap, PermissionProvider permissionProvider, SecurityProvidersImpl secProviders)
    throws PDFSecurityException;
  
  @Override
  SecurityManager getSecurityManager();
}
