package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Checks a generated curve.
 */
interface ke {
}
