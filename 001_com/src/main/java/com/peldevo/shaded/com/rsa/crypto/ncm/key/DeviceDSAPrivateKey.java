/*
 * Marks a DSA private key that also supports the device key operations.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;

public interface DeviceDSAPrivateKey extends DSAPrivateKey, DeviceKey {}
