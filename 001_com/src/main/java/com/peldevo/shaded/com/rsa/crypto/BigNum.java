package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * An interface for big numbers.
 *
 */
public interface BigNum extends Serializable
{

/**
 * Returns the value of bignum as an octet string.
 */
public byte[] toOctetString();

/**
 * Returns the bit length of the bignum.
 */
public int getBitLength();

}
