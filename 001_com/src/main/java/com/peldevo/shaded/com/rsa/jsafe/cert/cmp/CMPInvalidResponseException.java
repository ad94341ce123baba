/*
 * CMPException subtype for an invalid response. Its constructors only pass message and cause up,
 * so catching CMPException also catches it.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public class CMPInvalidResponseException
  extends CMPException
{
  public CMPInvalidResponseException() {}
  
  public CMPInvalidResponseException(String message)
  {
    super(message);
  }
  
  public CMPInvalidResponseException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public CMPInvalidResponseException(Throwable cause)
  {
    super(cause);
  }
}
