/*
 * Three int constants, 0, 1 and 2, for use by implementing classes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public interface ParamKinds
{
    int KIND_ZERO = 0;

    int KIND_ONE = 1;

    int KIND_TWO = 2;
}
