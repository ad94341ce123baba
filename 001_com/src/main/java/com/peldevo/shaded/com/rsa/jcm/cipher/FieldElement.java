/*
 * Declares the contract for a field element: conversion to and from octet strings and BigNum2;
 * tests for zero, one and validity; and arithmetic returning FieldElement results. It is combined
 * with cloning, sensitive-data clearing and serialization through the extended interfaces.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * An element in a field.
 */
public interface FieldElement extends JCMCloneable, SensitiveData, Serializable {
    byte[] toOctetString();

    int writeOctetString(byte[] output, int outputOffset);

    int readOctetString(byte[] input, int inputOffset, int inputLen);

    byte[] toBytes(int octetLen);

    BigNum2 toBigNum();

    BitVector getField();

    boolean isZero();

    boolean isOne();

    boolean isValid();

    void reduce();

    BinaryField getCurveDomain();

    FieldElement add(FieldElement other);

    FieldElement subtract(FieldElement other);

    FieldElement multiply(FieldElement other);

    /**
     * The scalar operations take a BigNum2, while the other binary operations take a second
     * FieldElement.
     */
    FieldElement addScalar(BigNum2 scalar);

    FieldElement divide(FieldElement other);

    FieldElement square();

    FieldElement invert();

    FieldElement negate();

    FieldElement multiplyScalar(BigNum2 scalar);

    @Override
    boolean equals(Object other);

    @Override
    int hashCode();

    @Override
    Object clone();
}
