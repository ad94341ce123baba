/*
 * Marks an EC public key that also supports the device key operations.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;

public interface DeviceECPublicKey extends ECPublicKey, DeviceKey {}
