package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The computation of the curve order.
 */
interface jr {
}
