/*
 * Holds a binary field factory, the hw checks and a base point finder, set once at construction,
 * for subclasses that build curve parameters; only basePointBound is left to them.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Builds curve parameters from a curve factory, the curve checks and a base point finder;
 * subclasses say which value of a curve bounds its base point.
 */
abstract class AbstractCurveParamsBuilder {

    final BinaryFieldFactory fieldFactory;
    final hw curveChecks;
    final BasePointFinder basePointFinder;

    AbstractCurveParamsBuilder(BinaryFieldFactory factory, hw checks, BasePointFinder basePoints) {
        this.fieldFactory = factory;
        this.curveChecks = checks;
        this.basePointFinder = basePoints;
    }

    /**
     * The value of the curve the base point search uses.
     */
    abstract ie basePointBound(EcDomainParams curve);
}
