package com.peldevo.shaded.com.rsa.jcm.cipher;

/** 
 * A {@link CurveBuilder} for which {@link #isVerifiableRandom()} is true.
 */
class DirectEngine extends com.peldevo.shaded.com.rsa.jcm.cipher.CurveBuilder {
  DirectEngine(CurveParamsFactory service, AlgConfig dispatch, KeyStep keyMat,
      Computation computer, ParamChecker notInfinity) {
    super(service, dispatch, keyMat, computer, notInfinity);
  }
  
  /**
   * This is the only behaviour added over CurveBuilder; constructor arguments pass through
   * unchanged.
   */
  @Override
  boolean isVerifiableRandom() {
    return true;
  }

}
