/*
 * Holds the settings for loading the FIPS 140 native module. The run level is the only mutable
 * value and starts at 1. The starting role is fixed.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.FIPS140Context;

/**
 * The configuration the FIPS 140 native module is loaded with: its run level (the FIPS 140
 * security level, 1 or 2) and the role its provider starts in.
 */
public final class FipsRoleConfig
{
    /**
     * Starts at 1, so a config whose level was never set reports the lower security level.
     */
    private int runLevel = 1;

    /**
     * @param runLevel the FIPS 140 security level to run at
     */
    public void setRunLevel(int runLevel)
    {
        // Any int is stored as given; the level is not range-checked here.
        this.runLevel = runLevel;
    }

    /**
     * @return the FIPS 140 security level to run at; 1 unless set
     */
    public int getRunLevel()
    {
        return runLevel;
    }

    /**
     * @return the role the provider starts in, the user role
     */
    public int getDefaultRole()
    {
        // Nothing in this class changes it, so every config reports the user role.
        return FIPS140Context.ROLE_USER;
    }
}
