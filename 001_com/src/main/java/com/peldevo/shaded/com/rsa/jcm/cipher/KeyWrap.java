package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A curve generator that takes its curves from the predefined parameter tables.
 */
interface KeyWrap extends KeyGenFactory {
}
