/*
 * Contract for building a curve over a given field from a parameter table and a random source.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Makes a curve over the field from a predefined parameter table.
 */
interface DesCore2 {

    CurveParams2 generateCurve(SecureRandom random, CurveParameters table, DomainParams2 field);
}
