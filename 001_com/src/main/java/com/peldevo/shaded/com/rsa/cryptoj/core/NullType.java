/*
 * Non-instantiable alias giving key store code the shared ASN.1 NULL type.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Access to the NULL type for the key store code.
 */
public final class NullType
{
    /** NULL; the same type as {@link AsnNullType#INSTANCE}. */
    public static final AsnNullType INSTANCE = AsnNullType.INSTANCE;

    private NullType()
    {
    }
}
