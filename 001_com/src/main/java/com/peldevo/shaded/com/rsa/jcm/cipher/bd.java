package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Builds curve parameters from a curve factory, the curve checks and a base point finder;
 * subclasses say which value of a curve bounds its base point.
 */
abstract class bd {

    final gr a;
    final hw b;
    final ax c;

    bd(gr factory, hw checks, ax basePoints) {
        this.a = factory;
        this.b = checks;
        this.c = basePoints;
    }

    /**
     * The value of the curve the base point search uses.
     */
    abstract ie a(jc curve);
}
