/*
 * Marks an RSA public key that also supports the device key operations.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;

public interface DeviceRSAPublicKey extends RSAPublicKey, DeviceKey
{
}
