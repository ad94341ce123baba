/*
 * Implements the module configuration API by delegating to static helpers: FeatureFlags reports
 * FIPS 140 compliance, PinStore holds the security level and role PINs, EntropyManager holds the
 * entropy source and VersionInfo the version. Every PIN-management call first passes
 * checkFipsApproved, which admits only compliant mode at security level 2. getFIPS140Context
 * without a PIN is refused in exactly that mode, while newCryptoModule checks the context only
 * when compliant.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.EntropySource;
import com.peldevo.shaded.com.rsa.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;

import java.io.File;
import java.util.Calendar;

public final class ModuleConfigImpl implements ModuleConfig {
    private static final String FIPS_USE_ERROR = "Invalid use of the FIPS140 security level APIs";
    private static final String FIPS_CONTEXT_ERROR = "Invalid FIPS140 context";

    @Override
    public boolean isFIPS140Compliant() {
        return FeatureFlags.isEnabled();
    }

    @Override
    public int getSecurityLevel() {
        return PinStore.getSecurityLevel();
    }

    @Override
    public byte[][] initFIPS140RolePINs(File pinFile) {
        checkFipsApproved();
        // Same as the three-argument overload with both dates null.
        return PinStore.initFIPS140RolePINs(null, null, pinFile);
    }

    @Override
    public byte[][] initFIPS140RolePINs(Calendar expiredDate, Calendar resetDate, File pinFile) {
        checkFipsApproved();
        return PinStore.initFIPS140RolePINs(expiredDate, resetDate, pinFile);
    }

    @Override
    public void setFIPS140RolePIN(byte[] oldPin, int role, byte[] newPin, File pinFile) {
        checkFipsApproved();
        PinStore.setFIPS140RolePIN(oldPin, role, newPin, null, pinFile);
    }

    @Override
    public void setFIPS140RolePIN(byte[] oldPin, int role, byte[] newPin, Calendar resetDate, File pinFile) {
        checkFipsApproved();
        PinStore.setFIPS140RolePIN(oldPin, role, newPin, resetDate, pinFile);
    }

    @Override
    public byte[] resetFIPS140RolePIN(byte[] securityOfficerPin, int role, File pinFile) {
        checkFipsApproved();
        return PinStore.resetFIPS140RolePIN(securityOfficerPin, role, null, pinFile);
    }

    @Override
    public byte[] resetFIPS140RolePIN(byte[] securityOfficerPin, int role, Calendar resetDate, File pinFile) {
        checkFipsApproved();
        return PinStore.resetFIPS140RolePIN(securityOfficerPin, role, resetDate, pinFile);
    }

    @Override
    public FIPS140Context getFIPS140Context(int role, int mode) {
        // Without a PIN this is allowed only outside compliant level-2 mode, where the PIN-bound
        // overload below must be used.
        if (isFIPS140Compliant() && PinStore.getSecurityLevel() == 2) {
            throw new CryptoException(FIPS_USE_ERROR);
        }
        return new FipsPinContext(role, mode);
    }

    @Override
    public FIPS140Context getFIPS140Context(int role, int mode, byte[] pin, File pinFile) {
        checkFipsApproved();
        FipsPinContext fipsContext = new FipsPinContext(role, mode);
        // The context stores itself under the given PIN and file before being returned; any
        // failure there propagates and no context is returned.
        fipsContext.storeWithPin(pin, pinFile);
        return fipsContext;
    }

    @Override
    public CryptoModule newCryptoModule(FIPS140Context fipsContext) {
        // Outside compliant mode the context is not inspected at all and may be null; in compliant
        // mode it must be a FipsPinContext, and at level 2, role 10 is refused.
        if (isFIPS140Compliant()) {
            if (fipsContext == null || !(fipsContext instanceof FipsPinContext)) {
                throw new CryptoException(FIPS_CONTEXT_ERROR);
            }
            if (PinStore.getSecurityLevel() == 2 && fipsContext.getRole() == 10) {
                throw new CryptoException(FIPS_CONTEXT_ERROR);
            }
        }
        // Every accepted call gets a fresh KeyData instance.
        return new KeyData();
    }

    @Override
    public void setEntropySource(EntropySource source) {
        // The source is set through a static call, so it is not tied to this instance.
        EntropyManager.setEntropySource(source);
    }

    @Override
    public EntropySource getEntropySource() {
        return EntropyManager.getEntropySource();
    }

    private void checkFipsApproved() {
        // Example: compliant mode at level 1, or non-compliant mode at any level, throws
        // FIPS_USE_ERROR.
        if (isFIPS140Compliant() && getSecurityLevel() == 2) {
            return;
        }
        throw new CryptoException(FIPS_USE_ERROR);
    }

    @Override
    public double getVersionDouble() {
        return VersionInfo.getVersionDouble();
    }

    @Override
    public String getVersionString() {
        return VersionInfo.getVersionString();
    }
}
