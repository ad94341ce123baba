/*
 * Unchecked base exception for crypto errors, so subclasses such as BadPaddingException need no
 * throws clauses.
 */
package com.peldevo.shaded.com.rsa.crypto;

/**
 * The superclass for JCM runtime exceptions.
 *
 */
public class CryptoException extends RuntimeException
{

public CryptoException()
{}
 
public CryptoException(String s)
{
  super(s);
}

/**
 * The message becomes the cause's toString, or null if the cause is null.
 */
public CryptoException(Throwable t)
{
  super(t);
}

public CryptoException(String s, Throwable t)
{
  super(s, t);
}

}
