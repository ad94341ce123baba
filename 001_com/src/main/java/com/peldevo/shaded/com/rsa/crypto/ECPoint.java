package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * An interface for elliptic curve points.
 *
 */
public interface ECPoint extends SensitiveData, Serializable
{

/**
 * Returns the x value as an octet string.
 */
public byte[] getX();

/**
 * Returns the y value as an octet string.
 */
public byte[] getY();

/**
 * Returns the encoded point representation.
 */
public byte[] getEncoded();

}
