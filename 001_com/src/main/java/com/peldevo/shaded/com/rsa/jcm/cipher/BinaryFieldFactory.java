package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Makes the fields that curves are generated over.
 */
interface BinaryFieldFactory {

    /**
     * The binary field of the given degree; with null terms the reduction polynomial is chosen
     * for the degree.
     */
    FiniteField createField(int degree, int[] terms);
}
