package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Generates binary curves for a security level: subclasses choose the field degree and the
 * field; {@code n} makes the fields.
 */
abstract class cd {

    final gr n;
    final ax o;
    final kc p;
    final jr q;
    final ke r;

    cd(gr factory, ax basePoints, kc step, jr computation, ke checker) {
        this.n = factory;
        this.o = basePoints;
        this.p = step;
        this.q = computation;
        this.r = checker;
    }

    /**
     * The field for the security level.
     */
    abstract dg a(int level, SecureRandom random, int rounds);

    /**
     * The field degree for the security level.
     */
    protected abstract int a(int level);
}
