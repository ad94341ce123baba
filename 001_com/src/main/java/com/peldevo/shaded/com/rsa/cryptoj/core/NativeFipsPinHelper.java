/*
 * Static helpers that pass FIPS 140 role PIN requests to the native module configuration. They
 * choose the overload with or without expiry dates from whether the Calendar arguments are null,
 * and pass the storage file through unchanged. Errors and PIN formats come from ModuleConfig.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;

import java.io.File;
import java.util.Calendar;

/**
 * FIPS 140 role PIN management for CryptoJ: each call goes to the native module configuration.
 * Without expiry bases the plain forms are used; a null file means no storage file. Role
 * positions are CRYPTO_OFFICER_ROLE_PIN_POS (0) and USER_ROLE_PIN_POS (1).
 */
public final class NativeFipsPinHelper
{
    private NativeFipsPinHelper()
    {
    }

    /**
     * Initializes the Crypto-Officer and User PINs.
     *
     * @return the two PINs, Crypto-Officer first
     */
    public static byte[][] initRolePins(Calendar officerExpiryBase, Calendar userExpiryBase, File file)
    {
        // The native configuration is fetched on each call, not cached in this class.
        ModuleConfig config = ModuleConfigHolder.getNativeConfig();
        // The plain overload is used only when both bases are null; if just one is null, that null
        // is passed to the expiry overload.
        if (officerExpiryBase == null && userExpiryBase == null) {
            return config.initFIPS140RolePINs(file);
        }
        return config.initFIPS140RolePINs(officerExpiryBase, userExpiryBase, file);
    }

    /**
     * Resets the PIN of a role.
     *
     * @return the new PIN
     */
    public static byte[] resetRolePin(byte[] officerPin, int rolePinPos, Calendar expiryBase, File file)
    {
        ModuleConfig config = ModuleConfigHolder.getNativeConfig();
        // A null expiry base selects the overload that takes no expiry date.
        if (expiryBase == null) {
            return config.resetFIPS140RolePIN(officerPin, rolePinPos, file);
        }
        return config.resetFIPS140RolePIN(officerPin, rolePinPos, expiryBase, file);
    }

    /**
     * Sets the PIN of a role.
     */
    public static void setRolePin(byte[] officerPin, int rolePinPos, byte[] newPin, Calendar expiryBase, File file)
    {
        ModuleConfig config = ModuleConfigHolder.getNativeConfig();
        // As in resetRolePin, a null expiry base selects the overload without a date.
        if (expiryBase == null) {
            config.setFIPS140RolePIN(officerPin, rolePinPos, newPin, file);
        } else {
            config.setFIPS140RolePIN(officerPin, rolePinPos, newPin, expiryBase, file);
        }
    }
}
