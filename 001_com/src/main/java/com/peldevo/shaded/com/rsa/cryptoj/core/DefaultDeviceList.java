/*
 * Publishes the provider's default device list under a second name; DEVICES refers to the very
 * same list object as KeyAlgorithms.DEFAULT.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * The default device list of the JCE provider; the same list as {@link KeyAlgorithms#DEFAULT}.
 */
public final class DefaultDeviceList
{
    /** The default device list; unmodifiable. */
    public static final List<Device> DEVICES = KeyAlgorithms.DEFAULT;

    private DefaultDeviceList()
    {
    }
}
