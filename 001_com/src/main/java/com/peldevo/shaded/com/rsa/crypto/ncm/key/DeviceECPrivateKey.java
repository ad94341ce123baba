/*
 * Marks an EC private key that also supports the device key operations.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;

public interface DeviceECPrivateKey extends ECPrivateKey, DeviceKey {}
