package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Makes the fields that curves are generated over.
 */
interface gr {

    /**
     * The binary field of the given degree; with null terms the reduction polynomial is chosen
     * for the degree.
     */
    dg a(int degree, int[] terms);
}
