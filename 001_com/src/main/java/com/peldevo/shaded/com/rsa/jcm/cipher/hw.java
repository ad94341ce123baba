package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The checks a generated curve has to pass.
 */
interface hw {
}
