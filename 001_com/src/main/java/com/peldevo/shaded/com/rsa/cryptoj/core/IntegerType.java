/*
 * Gives the key import and export code an INTEGER-named handle on the shared AsnTagClass.INSTANCE;
 * it has no other members.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Access to the INTEGER type for the key import and export code.
 */
public final class IntegerType
{
    /** INTEGER; the same type as {@link AsnTagClass#INSTANCE}. */
    public static final AsnTagClass INSTANCE = AsnTagClass.INSTANCE;

    private IntegerType()
    {
    }
}
