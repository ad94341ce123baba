/*
 * Curve parameter builder whose base point bound is taken from the curve's field size alone. The
 * constructor passes its factory, checks and base point finder up unchanged.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

class FieldSizeCurveParamsBuilder extends AbstractCurveParamsBuilder {
    FieldSizeCurveParamsBuilder(final BinaryFieldFactory factory, final hw checks, BasePointFinder basePoints) {
        super(factory, checks, basePoints);
    }

    /**
     * The result depends only on the curve's field size. No other curve value is used.
     */
    @Override
    ie basePointBound(final EcDomainParams curve) {
        ie fsize = new ie();
        fsize.f(curve.getField().getFieldSize());
        return fsize;
    }
}
