package com.peldevo.shaded.com.rsa.crypto;

/**
 * Exception thrown if a block cipher message is found to have invalid padding.
 *
 */
public class BadPaddingException extends CryptoException
{

/**
 * There is no message or cause, so getMessage() returns null.
 */
public BadPaddingException()
{}

public BadPaddingException( String s )
{
  super( s );
}


}
