/*
 * Protection settings naming a MAC algorithm and a shared secret. Both are required. The secret
 * array is stored and returned without copying, so later changes to it show through here.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

public class MACProtection
  implements MessageProtection
{
  private String algorithm;
  private char[] sharedSecret;
  
  public MACProtection(String algorithm, char[] sharedSecret)
  {
    if ((algorithm == null) || (sharedSecret == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.algorithm = algorithm;
    this.sharedSecret = sharedSecret;
  }
  
  public String getAlgorithm()
  {
    return algorithm;
  }
  
  public char[] getSharedSecret()
  {
    return sharedSecret;
  }
}
