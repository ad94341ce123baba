/*
 * Unchecked base exception for CMP failures. Its constructors only pass message and cause up, so
 * callers need not declare it.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public class CMPException
  extends RuntimeException
{
  public CMPException() {}
  
  public CMPException(String message)
  {
    super(message);
  }
  
  public CMPException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public CMPException(Throwable cause)
  {
    super(cause);
  }
}
