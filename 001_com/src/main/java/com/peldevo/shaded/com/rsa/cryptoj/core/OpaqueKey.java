package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.Key;

/**
 * A key whose material stays on its device (a PKCS#11 token) and is not exposed: no encoding and
 * no size can be read from it.
 */
public interface OpaqueKey extends Key
{
}
