package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * A padding scheme for a block cipher mode of this package.
 */
public interface o {
}
