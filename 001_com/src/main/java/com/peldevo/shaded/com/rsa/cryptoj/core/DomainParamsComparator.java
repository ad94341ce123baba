/*
 * Static equality tests for PQG parameters and elliptic-curve parameters that compare the defining
 * numbers as unsigned integers, so encodings that differ only in leading zero octets still match.
 * Both arguments of the public methods must be non-null, since their getters are called directly.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPoint;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Compares domain parameters by value: the numbers that define the group, not the way they were
 * generated (seeds and counters are left out).
 */
public final class DomainParamsComparator
{
    private DomainParamsComparator()
    {
    }

    /**
     * @return whether P, Q and G are equal
     */
    public static boolean pqgParamsEqual(PQGParams a, PQGParams b)
    {
        return equal(a.getP(), b.getP()) && equal(a.getQ(), b.getQ()) && equal(a.getG(), b.getG());
    }

    /**
     * @return whether the curves (field, coefficients), base points, orders and cofactors are equal
     */
    public static boolean ecParamsEqual(ECParams a, ECParams b)
    {
        return a.getFieldType() == b.getFieldType()
            && a.getFieldSize() == b.getFieldSize()
            && equal(a.getFieldPrime(), b.getFieldPrime())
            && Arrays.equals(a.getFieldMidTerms(), b.getFieldMidTerms())
            && equal(a.getA(), b.getA())
            && equal(a.getB(), b.getB())
            && equal(a.getBase(), b.getBase())
            && equal(a.getOrder(), b.getOrder())
            && a.getCofactor() == b.getCofactor();
    }

    private static boolean equal(BigNum a, BigNum b)
    {
        // Two nulls are equal; a null and a non-null value are not.
        if (a == null || b == null) {
            return a == b;
        }
        // Octets are read as unsigned big-endian magnitudes, so {0x00, 0x05} and {0x05} both give
        // 5 and compare equal.
        return new BigInteger(1, a.toOctetString()).equals(new BigInteger(1, b.toOctetString()));
    }

    private static boolean equal(ECPoint a, ECPoint b)
    {
        if (a == null || b == null) {
            return a == b;
        }
        // Points match only when both the X and the Y coordinates match as unsigned values.
        return new BigInteger(1, a.getX()).equals(new BigInteger(1, b.getX()))
            && new BigInteger(1, a.getY()).equals(new BigInteger(1, b.getY()));
    }
}
