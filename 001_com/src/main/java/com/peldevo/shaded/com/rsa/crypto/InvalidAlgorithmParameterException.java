package com.peldevo.shaded.com.rsa.crypto;

/**
 * Exception that indicates the specified algorithm parameters 
 * are inappropriate for this operation.
 *
 */
public class InvalidAlgorithmParameterException extends CryptoException
{

/**
 * Message only. An underlying exception cannot be chained here.
 */
public InvalidAlgorithmParameterException( String s )
{
  super( s );
}


}
