package com.peldevo.shaded.com.rsa.crypto;

/**
 * Exception that indicates the specified key is inappropriate for this operation.
 *
 */
public class InvalidKeyException extends CryptoException
{

/**
 * Only the text form exists, so there is no cause or no-argument constructor.
 */
public InvalidKeyException(String s)
{
  super(s);
}


}
