/*
 * Marks a secret key that also supports the device key operations.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.SecretKey;

public interface DeviceSecretKey extends SecretKey, DeviceKey
{
}
