/*
 * Names the three DRBG mechanisms; forName maps a string to one of them.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The NIST SP 800-90A DRBG mechanisms of the module.
 */
public enum DrbgType {
    HMACDRBG,
    HASHDRBG,
    CTRDRBG;

    /**
     * The type of the given name, ignoring case, or null for any other name.
     */
    static DrbgType forName(String name) {
        // Case-insensitive scan of the three names: "ctrdrbg" gives CTRDRBG, and a null name
        // matches nothing and yields null.
        for (DrbgType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
