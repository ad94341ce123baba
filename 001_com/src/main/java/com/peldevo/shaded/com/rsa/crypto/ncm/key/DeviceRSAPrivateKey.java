/*
 * Marks an RSA private key that also supports the device key operations.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;

public interface DeviceRSAPrivateKey extends RSAPrivateKey, DeviceKey
{
}
