/*
 * Immutable holder of a FIPS 140 mode and role, exposed through FIPS140Context. It does not
 * override equals or hashCode, so two instances with the same values are still distinct objects.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.FIPS140Context;

/**
 * A FIPS 140 context handed out by the native module configuration: a mode and a role. The
 * configuration keeps the library context belonging to each instance, so instances compare by
 * identity.
 */
public final class NativeFips140Context implements FIPS140Context
{
    /**
     * Mode and role are stored as given; no range check is made.
     */
    private final int mode;

    private final int role;

    /**
     * @param mode the FIPS 140 mode
     * @param role the role
     */
    public NativeFips140Context(int mode, int role)
    {
        this.mode = mode;
        this.role = role;
    }

    @Override
    public int getRole()
    {
        return role;
    }

    @Override
    public int getMode()
    {
        return mode;
    }

    @Override
    public String toString()
    {
        return "FIPS140Context[mode=" + mode + ", role=" + role + "]";
    }
}
