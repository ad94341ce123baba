/*
 * Marks a DSA public key that also supports the device key operations.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;

public interface DeviceDSAPublicKey extends DSAPublicKey, DeviceKey {}
