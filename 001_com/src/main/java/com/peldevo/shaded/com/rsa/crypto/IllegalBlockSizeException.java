package com.peldevo.shaded.com.rsa.crypto;

/**
 * Exception thrown if a cipher is unable to process the
 * input data because of its block size.
 *
 */
public class IllegalBlockSizeException extends CryptoException
{

/**
 * Only a message constructor is provided, so no cause can be attached.
 */
public IllegalBlockSizeException( String s )
{
  super( s );
}

}
