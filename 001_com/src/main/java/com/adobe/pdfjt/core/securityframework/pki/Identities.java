/*
 * Groups credentials with one permission provider. Instances come only from the static factories,
 * which always store at least one credential, and more can be appended later in order.
 */
package com.adobe.pdfjt.core.securityframework.pki;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;

import java.util.ArrayList;

public class Identities
{
  PermissionProvider permissionProvider = null;
  /**
   * A raw list that accepts duplicates and nulls without checks.
   */
  ArrayList credentials = new ArrayList();
  
  private Identities(Credentials credentials, PermissionProvider permissions)
  {
    this.credentials.add(credentials);
    this.permissionProvider = permissions;
  }
  
  public static Identities newInstance(Credentials credentials, PermissionProvider permissions)
  {
    return new Identities(credentials, permissions);
  }
  
  public static Identities newInstance(Credentials[] credentials, PermissionProvider permissions)
  {
    // Element zero is read first, so an empty array throws ArrayIndexOutOfBoundsException; for
    // three credentials the list ends up holding all three in array order.
    Identities ids = newInstance(credentials[0], permissions);
    
    for (int i = 1; i < credentials.length; i++) {
      ids.add(credentials[i]);
    }
    return ids;
  }
  
  public void add(Credentials credentials)
  {
    this.credentials.add(credentials);
  }
  
  public void add(Credentials[] credentials)
  {
    for (int i = 0; i < credentials.length; i++) {
      add(credentials[i]);
    }
  }
  
  public Credentials[] getCredentials()
  {
    // Copies into a new typed array sized to the list, so callers get a snapshot rather than the
    // list itself.
    Credentials[] sba = new Credentials[this.credentials.size()];
    return (Credentials[])this.credentials.toArray(sba);
  }
  
  public PermissionProvider getPermissions()
  {
    return this.permissionProvider;
  }
}
