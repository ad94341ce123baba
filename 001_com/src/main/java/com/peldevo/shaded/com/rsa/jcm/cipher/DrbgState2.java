package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The working values of one curve computation, as {@link DrbgState} holds them.
 */
class DrbgState2 extends DrbgState {
}
