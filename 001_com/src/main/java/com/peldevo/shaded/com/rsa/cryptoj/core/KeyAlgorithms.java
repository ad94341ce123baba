/*
 * Builds the provider's default device list once, when the class is initialized. The native module
 * comes first when it is available, then the Java module. DEFAULT, PROVIDERS and defaultModules
 * all name that same unmodifiable list.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The default device preference of the provider classes: the native module first when it is
 * available, then the Java module.
 */
public final class KeyAlgorithms
{
    /** The default device list; unmodifiable. */
    public static final List<Device> DEFAULT = defaultDevices();

    /** Same list as {@link #DEFAULT}. */
    public static final List<Device> PROVIDERS = DEFAULT;

    /** Same list as {@link #DEFAULT}. */
    public static final List<Device> defaultModules = DEFAULT;

    private KeyAlgorithms()
    {
    }

    private static List<Device> defaultDevices()
    {
        List<Device> devices = new ArrayList<Device>(2);
        // Checked only once, at class initialization, so later changes in native availability do
        // not alter the list.
        if (FipsEnvironment.isNativeAvailable()) {
            devices.add(Device.NATIVE);
        }
        // The Java module is always present, so the list is never empty.
        devices.add(Device.JAVA);
        return Collections.unmodifiableList(devices);
    }
}
