/*
 * Holds no tables; lookup ignores fieldSize, so its null result is the only answer callers ever
 * receive.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Tabulated normal basis multiplication tables by field size. No size is tabulated, so every
 * lookup returns null and {@link NormalBasis} computes the table.
 */
final class NormalBasisTable {

    private NormalBasisTable() {
    }

    static int[] lookup(int fieldSize) {
        return null;
    }
}
