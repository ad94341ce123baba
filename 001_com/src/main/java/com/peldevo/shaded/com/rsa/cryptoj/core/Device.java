/*
 * Defines a closed set of three device singletons and turns names into them. lookup matches names
 * case-insensitively. parse and parseAll turn a failed lookup into InvalidDeviceException, and
 * parseList splits a slash-separated string before calling parseAll. readResolve keeps
 * deserialized devices identical to the shared constants.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public final class Device implements Serializable {
    private static final long serialVersionUID = 6323798119549359246L;

    public static final Device JAVA = new Device("Java");
    public static final Device NATIVE = new Device("Native");
    public static final Device PKCS11 = new Device("PKCS11");
    private static final String INVALID_PARAMETER_MESSAGE = "Device parameter invalid";

    private final String name;

    private Device(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Null or unmatched input throws with the input in the message. Because matching ignores case,
     * "native" yields NATIVE.
     */
    public static Device parse(String device) throws InvalidDeviceException {
        if (null != device) {
            Device ret = lookup(device);

            if (null != ret)
                return ret;
        }
        throw new InvalidDeviceException("Invalid device: " + device);
    }

    private static Device lookup(String device) {
        if ("Java".equalsIgnoreCase(device)) {
            return JAVA;
        } else if ("Native".equalsIgnoreCase(device)) {
            return NATIVE;
        } else if ("PKCS11".equalsIgnoreCase(device)) {
            return PKCS11;
        }

        return null;
    }

    /**
     * Rejects null, an empty array, and any array holding an unknown or null name, all with the
     * same message. A valid array maps entry by entry, e.g. {"Java", "pkcs11"} gives {JAVA,
     * PKCS11}.
     */
    public static Device[] parseAll(String[] deviceNames) throws InvalidDeviceException {
        if (null == deviceNames) {
            throw new InvalidDeviceException(INVALID_PARAMETER_MESSAGE);
        }
        if (0 == deviceNames.length) {
            throw new InvalidDeviceException(INVALID_PARAMETER_MESSAGE);
        }

        Device[] devices = new Device[ deviceNames.length ];

        for (int i = 0; i < deviceNames.length; i++) {
            devices[ i ] = lookup( deviceNames[ i ] );
            if (null == devices[ i ]) {
                throw new InvalidDeviceException(INVALID_PARAMETER_MESSAGE);
            }
        }

        return devices;
    }

    public static List<Device> parseList(String deviceString) throws InvalidDeviceException {
        if (null == deviceString) {
            throw new InvalidDeviceException(INVALID_PARAMETER_MESSAGE);
        }

        // String.split drops trailing empty parts, so "Java/" gives [JAVA], while "" yields one
        // empty name and throws. The returned list is fixed-size.
        Device[] devices = parseAll( deviceString.split("/") );

        return Arrays.asList(devices);
    }

    private Object readResolve() {
        // Return the shared instance so that identity comparisons keep
        // working on deserialized devices.
        return lookup(name);
    }
}
