/*
 * An iterator over device keys that is also sensitive data.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.util.Iterator;

public interface KeyIterator extends SensitiveData, Iterator<DeviceKey>
{
}
