/*
 * Unchecked CMP exception for a request that cannot be built from its input, such as a response
 * with the wrong count of certificate responses.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public class CMPInvalidRequestException
  extends CMPException
{
  public CMPInvalidRequestException() {}
  
  public CMPInvalidRequestException(String message)
  {
    super(message);
  }
  
  public CMPInvalidRequestException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public CMPInvalidRequestException(Throwable cause)
  {
    super(cause);
  }
}
