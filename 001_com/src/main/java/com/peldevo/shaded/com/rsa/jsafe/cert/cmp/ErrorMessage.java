/*
 * Response that reports failure through a status, a numeric error code and text details.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.util.List;

public abstract interface ErrorMessage
  extends CMPResponseMessage
{
  public abstract StatusInfo getStatusInfo();
  
  public abstract int getErrorCode();
  
  public abstract List<String> getErrorDetails();
}
