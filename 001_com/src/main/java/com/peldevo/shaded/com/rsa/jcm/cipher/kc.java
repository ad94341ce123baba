package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A step of curve generation that bounds the curve order.
 */
interface kc {
}
