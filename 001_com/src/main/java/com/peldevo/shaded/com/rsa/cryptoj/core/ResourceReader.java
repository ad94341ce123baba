/*
 * Reads the byte-array table resources bundled with the crypto engine, passing the name directly
 * to ResourceArrayLoader and returning what it yields.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jcm.cipher.ResourceArrayLoader;

/**
 * Reads the table resources shipped with the crypto engine (such as {@code DESUtil.bin}); the
 * engine's loader finds and parses them.
 */
public final class ResourceReader
{
    private ResourceReader()
    {
    }

    /**
     * @param name the resource name, relative to the engine's package
     * @return the byte arrays the resource holds, or {@code null} if it is missing
     */
    public static byte[][] readResource(String name)
    {
        return ResourceArrayLoader.loadByteArrays(name);
    }
}
