/*
 * Holds the collaborators a binary curve generator needs, all given once at construction and never
 * reassigned: the field factory, a base point finder, kc and jr steps and a ke checker. Subclasses
 * map a security level to a field degree and a field.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Generates binary curves for a security level: subclasses choose the field degree and the
 * field; {@code fieldFactory} makes the fields.
 */
abstract class AbstractBinaryCurveGenerator {

    final BinaryFieldFactory fieldFactory;
    final BasePointFinder basePointFinder;
    final kc orderBoundStep;
    final jr orderComputation;
    final ke curveChecker;

    AbstractBinaryCurveGenerator(BinaryFieldFactory factory, BasePointFinder basePoints, kc step, jr computation, ke checker) {
        this.fieldFactory = factory;
        this.basePointFinder = basePoints;
        this.orderBoundStep = step;
        this.orderComputation = computation;
        this.curveChecker = checker;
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
