package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Builds curve parameters from a curve factory, the curve checks and a base point finder;
 * subclasses say which value of a curve bounds its base point.
 */
abstract class AbstractCurveParamsBuilder {

    final BinaryFieldFactory a;
    final hw b;
    final BasePointFinder c;

    AbstractCurveParamsBuilder(BinaryFieldFactory factory, hw checks, BasePointFinder basePoints) {
        this.a = factory;
        this.b = checks;
        this.c = basePoints;
    }

    /**
     * The value of the curve the base point search uses.
     */
    abstract ie basePointBound(EcDomainParams curve);
}
