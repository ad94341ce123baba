/*
 * Pairs a validated operating mode with one or two FIPS140Context objects: a software context,
 * plus a native one when a native implementation is available. The factories fetch those contexts
 * from the module configuration. An instance's role comes from the primary context, and
 * requireUser and requireUserRole enforce the user role only at FIPS140 security level 2.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.FIPS140Context;

import java.io.File;

public final class FipsContext {

    public static final int MODE_FIPS140 = 0;
    public static final int MODE_NON_FIPS140 = 1;
    public static final int MODE_FIPS140_SSL = 2;

    public static final int ROLE_CRYPTO_OFFICER = 10;
    public static final int ROLE_USER = 11;

    /**
     * Always one of the three MODE constants, because setMode rejects anything else.
     */
    private int mode;
    private final FIPS140Context primaryContext;
    /**
     * Null when no native implementation was available at creation.
     */
    private FIPS140Context secondaryContext;

    private FipsContext(int mode, FIPS140Context c) {
        setMode(mode);
        primaryContext = c;
    }

    private FipsContext(int mode, FIPS140Context c1, FIPS140Context c2) {
        setMode(mode);
        primaryContext = c1;
        secondaryContext = c2;
    }

    public FIPS140Context getPrimaryContext() {
        return primaryContext;
    }

    public FIPS140Context getSecondaryContext() {
        return secondaryContext;
    }

    public int getMode() {
        return mode;
    }

    public int getRole() {
        return primaryContext.getRole();
    }

    /**
     * True for both MODE_FIPS140 and MODE_FIPS140_SSL.
     */
    public boolean isFipsMode() {
        return !isNonFipsMode();
    }

    public boolean isSslMode() {
        return mode == MODE_FIPS140_SSL;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isNonFipsMode() {
        return mode == MODE_NON_FIPS140;
    }

    public boolean isUserRole() {
        return getRole() == ROLE_USER;
    }

    public boolean isCryptoOfficerRole() {
        return getRole() == ROLE_CRYPTO_OFFICER;
    }

    /**
     * The software context is requested with 0 when the environment is FIPS140-compliant and 1
     * otherwise, whatever the mode argument. The native context gets the caller's mode. A
     * CryptoException from either request is rethrown as SecurityException.
     */
    public static FipsContext createContext(int mode, final int role) {

        try {
            FIPS140Context f140Ctx =
                ModuleConfigHolder.getSoftwareConfig().
                    getFIPS140Context(
                        FipsEnvironment.isFips140Compliant() ? 0 : 1,
                        role);

            if (!FipsEnvironment.isNativeAvailable()) {
                return new FipsContext(mode, f140Ctx);
            } else {
                FIPS140Context f140NativeCtx =
                    ModuleConfigHolder.getNativeConfig().
                        getFIPS140Context(
                            mode,
                            role);

                return new FipsContext(mode, f140Ctx, f140NativeCtx);
            }
        } catch (CryptoException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Requires security level 2 before anything else. Both contexts are loaded from the file with
     * mode 0 and the given authentication, while the instance still records the caller's mode.
     */
    public static FipsContext createContextFromFile(int mode, int role, byte[] authentication, File f) {
        FipsEnvironment.assertLevel2();
        FIPS140Context f140Ctx = ModuleConfigHolder.getSoftwareConfig().getFIPS140Context(
            0, role, authentication, f);

        if (!FipsEnvironment.isNativeAvailable()) {
            return new FipsContext(mode, f140Ctx);
        } else {
            FIPS140Context f140NativeCtx = ModuleConfigHolder.getNativeConfig().getFIPS140Context(
                0, role, authentication, f);
            return new FipsContext(mode, f140Ctx, f140NativeCtx);
        }
    }

    /**
     * Shares ctx's FIPS140Context objects and changes only the mode. An invalid mode throws
     * SecurityException.
     */
    public static FipsContext deriveContext(int mode, FipsContext ctx) {
        return new FipsContext(mode, ctx.getPrimaryContext(), ctx.getSecondaryContext());
    }

    public String toString() {
        String modeName = getModeName();

        // Any role other than ROLE_USER prints as CRYPTO_OFFICER, e.g. "FIPS140/USER" or
        // "FIPS140_SSL/CRYPTO_OFFICER".
        String roleName = getRole() == ROLE_USER ?
                "USER" : "CRYPTO_OFFICER";

        return modeName + "/" + roleName;
    }

    public String getModeName() {
        return modeName(mode);
    }

    public static String modeName(int mode) {
        switch (mode) {
            case MODE_FIPS140:
                return "FIPS140";
            case MODE_NON_FIPS140:
                return "NON_FIPS140";
            case MODE_FIPS140_SSL:
                return "FIPS140_SSL";
        }
        // Reached only for values outside the three constants. Instances never get here, because
        // setMode rejects such modes.
        throw new Error("Invalid State");
    }

    private void setMode(int mode) throws SecurityException {
        switch (mode) {
            case MODE_FIPS140:
            case MODE_NON_FIPS140:
            case MODE_FIPS140_SSL:
                this.mode = mode;
                break;
            default:
                throw new SecurityException("Invalid mode.");
        }
    }

    /**
     * Outside level 2, or when the environment is not FIPS140-compliant, any role passes.
     */
    public void requireUser() {
        if (FipsEnvironment.isFips140Compliant() &&
            FipsEnvironment.getFips140SecurityLevel() == 2) {
            if (!isUserRole()) {
                throw new SecurityException("For FIPS140 Security Level 2 context must be in user role.");
            }
        }
    }

    /**
     * Static form that also treats a null context as a failure at level 2.
     */
    public static void requireUserRole(FipsContext ctx) {
        if (FipsEnvironment.isFips140Compliant() &&
            FipsEnvironment.getFips140SecurityLevel() == 2) {
            if (ctx == null || !ctx.isUserRole()) {
                throw new SecurityException("For FIPS140 Security Level 2 context must be in user role.");
            }
        }
    }
}
