package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Generates binary curves for a security level: subclasses choose the field degree and the
 * field; {@code n} makes the fields.
 */
abstract class AbstractBinaryCurveGenerator {

    final BinaryFieldFactory n;
    final BasePointFinder o;
    final kc p;
    final jr q;
    final ke r;

    AbstractBinaryCurveGenerator(BinaryFieldFactory factory, BasePointFinder basePoints, kc step, jr computation, ke checker) {
        this.n = factory;
        this.o = basePoints;
        this.p = step;
        this.q = computation;
        this.r = checker;
    }

    /**
     * The field for the security level.
     */
    abstract FiniteField chooseField(int level, SecureRandom random, int rounds);

    /**
     * The field degree for the security level.
     */
    protected abstract int degreeForLevel(int level);
}
