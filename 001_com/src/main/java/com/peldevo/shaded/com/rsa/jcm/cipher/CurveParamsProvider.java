/*
 * Supplies the curve's order, read from its domain cast to CurveParams, as the parameter the
 * parent builder extracts.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

class CurveParamsProvider extends AbstractParamsBuilder {
    CurveParamsProvider(CurveParamsFactory cp, CurveParameters2 p, AlgConfig config) {
        super(cp, p, config);
    }

    @Override
    BigNum2 extractCurveParam(Curve curve) {
        return ((CurveParams) curve.getDomain()).getOrder();
    }
}
