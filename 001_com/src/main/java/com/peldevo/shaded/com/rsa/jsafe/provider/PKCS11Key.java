package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.Key;

/**
 * A key held on a PKCS11 device.
 */
public interface PKCS11Key extends Key {

    /**
     * Returns the manufacturer ID of the key.
     *
     * @return the manufacturer ID.
     */
    byte[] getManufacturerId();


    /**
     * Returns the identifier of the key.
     *
     * @return The key identifier.
     * @throws SecurityException if the identifier cannot be returned.
     */

    byte[] getKeyId() throws SecurityException;

    /**
     * Deletes the key from the PKCS11 device.
     *
     * @throws SecurityException if the key could not be deleted.
     */

    void delete() throws SecurityException;

}
