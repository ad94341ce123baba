/*
 * Adds, doubles and negates elliptic-curve points held in Jacobian projective coordinates (X, Y,
 * Z), using the curve's field operations. combine returns the other operand when one point is
 * infinity, then adds the two points. When the points are equal it hands off to negate, whose body
 * computes the doubling formulas; when they are inverses it returns the curve's infinity point.
 * twice returns the point with Y negated. Intermediate field elements are cleared in finally
 * blocks, and results are new points from the curve's point factory.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Point arithmetic for points in Jacobian projective coordinates.
 */
class ECPointArithmetic extends PointArithmetic {
  ECPointArithmetic(CurveParams curveParams) {
    super(curveParams);
  }
  
  @Override
  public EcPoint combine(EcPoint p1, EcPoint p2)  {
    // Infinity is the identity, so the other operand is returned as a clone rather than the
    // caller's own object.
    if(p1.isInfinite()) {
      return (EcPoint) p2.clone();
    }
    
    if(p2.isInfinite()) {
      return (EcPoint) p1.clone();
    }
    
    FieldElement X1 = p1.getX();
    FieldElement Y1 = p1.getY();
    FieldElement Z1 = p1.getZ();
    FieldElement X2 = p2.getX();
    FieldElement Y2 = p2.getY();
    FieldElement Z2 = p2.getZ();
    
    // Declared before the try so the finally block can reach each temporary on every exit path,
    // including the early returns.
    FieldElement z2 = null;
    FieldElement u1 = null;
    FieldElement z2Cube = null;
    FieldElement s1 = null;
    FieldElement z1Square = null;
    FieldElement z1Cube = null;
    FieldElement h = null;
    FieldElement r = null;
    FieldElement uSum = null;
    FieldElement sSum = null;
    FieldElement z3 = null;
    FieldElement h2 = null;
    FieldElement h3 = null;
    FieldElement v = null;
    FieldElement r2 = null;
    FieldElement twoX3 = null;
    FieldElement tmp = null;
    FieldElement dy = null;
    FieldElement dx = null;
    FieldElement T = null;
    FieldElement scaledX2 = null;
    FieldElement scaledY2 = null;
    
    try {
      // u1 = X1·Z2² and s1 = Y1·Z2³ put the first point on the second point's scale.
      z2 = Z2.square();
      u1 = X1.multiply(z2);
      z2Cube = z2.multiply(Z2);
      s1 = Y1.multiply(z2Cube);
      
      FieldElement u2;
      FieldElement s2;
      // When Z1 is 1, u2 and s2 are X2 and Y2 themselves. Only the scaled values are copied into
      // scaledX2 and scaledY2 for clearing, so the input point's coordinates are left untouched.
      if (!Z1.isOne()) {
        // Scale the second point's coordinates by Z1
        z1Square = Z1.square();
        u2 = X2.multiply(z1Square);
        z1Cube = z1Square.multiply(Z1);
        s2 = Y2.multiply(z1Cube);
        scaledX2 = u2;
        scaledY2 = s2;
      } else {
        u2 = X2;
        s2 = Y2;
      }
  
      h = u1.subtract(u2);
      r = s1.subtract(s2);
  
      uSum = u1.add(u2);
      sSum = s1.add(s2);
  
      // h = 0 means the two points have the same affine x. If r is also zero the points are equal
      // and negate's doubling is used; otherwise they are inverses and the sum is infinity.
      if(h.isZero()) {
        if (r.isZero()) { // same points so use doubling
          return negate(p1);
        }
  
        return p1.getCurve().getPointFactory().getInfinity();
      }

      // Z3 = Z2·h, times Z1 unless Z1 is 1.
      z3 = Z2.multiply(h);
      FieldElement Z3;
      if(Z1.isOne()) {
        Z3 = z3;
        // Nulled once it becomes Z3, so the finally block does not clear the coordinate being
        // returned.
        z3 = null;
      } else {
        Z3 = Z1.multiply(z3);
      }
  
      // X3 = r² − (u1+u2)·h², and T = (v − 2·X3)·r − (s1+s2)·h³ supplies Y3.
      h2 = h.square();
      h3 = h2.multiply(h);
      v = uSum.multiply(h2);
      r2 = r.square();
      FieldElement X3 = r2.subtract(v);
      twoX3 = X3.add(X3);
      tmp = v.subtract(twoX3);
      dy = sSum.multiply(h3);
      dx = tmp.multiply(r);
      T = dx.subtract(dy);
      FieldElement Y3 = ((ArithmeticBase) T).getValue();
  
      return p1.getCurve().getPointFactory().createPoint(X3, Y3, Z3);
    } finally {
      SensitiveDataClearer.clear(z2);
      SensitiveDataClearer.clear(u1);
      SensitiveDataClearer.clear(z2Cube);
      SensitiveDataClearer.clear(s1);
      SensitiveDataClearer.clear(z1Square);
      SensitiveDataClearer.clear(z1Cube);
      SensitiveDataClearer.clear(h);
      SensitiveDataClearer.clear(r);
      SensitiveDataClearer.clear(uSum);
      SensitiveDataClearer.clear(sSum);
      SensitiveDataClearer.clear(z3);
      SensitiveDataClearer.clear(h2);
      SensitiveDataClearer.clear(h3);
      SensitiveDataClearer.clear(v);
      SensitiveDataClearer.clear(r2);
      SensitiveDataClearer.clear(twoX3);
      SensitiveDataClearer.clear(tmp);
      SensitiveDataClearer.clear(dy);
      SensitiveDataClearer.clear(dx);
      SensitiveDataClearer.clear(T);
      SensitiveDataClearer.clear(scaledX2);
      SensitiveDataClearer.clear(scaledY2);
    }
  }
  
  @Override
  public EcPoint negate(EcPoint p1) {
    if (p1.isInfinite()) {
      return (EcPoint) p1.clone();
    }
    
    Curve curve = p1.getCurve();
    FieldElement X1 = p1.getX();
    FieldElement Y1 = p1.getY();
    FieldElement Z1 = p1.getZ();
    
    FieldElement M = null;
    FieldElement yz = null;
    FieldElement ySquare = null;
    FieldElement xySquare = null;
    FieldElement twoXySquare = null;
    FieldElement fourXySquare = null;
    FieldElement S = null;
    FieldElement mSquare = null;
    FieldElement mSquareMinusS = null;
    FieldElement yFourth = null;
    FieldElement twoYFourth = null;
    FieldElement fourYFourth = null;
    FieldElement eightYFourth = null;
    FieldElement T = null;
    FieldElement sMinusX3 = null;
    FieldElement mTimesDiff = null;
    
    try{
      // M is the slope term that EcPointFormulas selects from the curve and the point's
      // coordinates.
      M = EcPointFormulas.selectFormula(curve, X1, Y1, Z1);
      yz = Y1.multiply(Z1);
      // Z3 = 2·Y1·Z1. A zero result returns the point at infinity, which covers Y1 = 0.
      FieldElement Z3 = yz.add(yz);
      
      if (Z3.isZero()) {
        return p1.getCurve().getPointFactory().getInfinity();
      }

      // S = 4·X1·Y1², X3 = M² − 2·S, T = 8·Y1⁴ and Y3 = M·(S − X3) − T. The multiples are built by
      // repeated additions.
      ySquare = Y1.square();
      xySquare = X1.multiply(ySquare);
      twoXySquare = xySquare.add(xySquare);
      fourXySquare = twoXySquare.add(twoXySquare);
      S = fourXySquare;
      
      mSquare = M.square();
      mSquareMinusS = mSquare.subtract(S);
      FieldElement X3 = mSquareMinusS.subtract(S);
      
      yFourth = ySquare.square();
      twoYFourth = yFourth.add(yFourth);
      fourYFourth = twoYFourth.add(twoYFourth);
      eightYFourth = fourYFourth.add(fourYFourth);
      T = eightYFourth;
      
      sMinusX3 = S.subtract(X3);
      mTimesDiff = M.multiply(sMinusX3);
      FieldElement Y3 = mTimesDiff.subtract(T);
  
      return p1.getCurve().getPointFactory().createPoint(X3, Y3, Z3);
    } finally {
      SensitiveDataClearer.clear(M);
      SensitiveDataClearer.clear(yz);
      SensitiveDataClearer.clear(ySquare);
      SensitiveDataClearer.clear(xySquare);
      SensitiveDataClearer.clear(twoXySquare);
      SensitiveDataClearer.clear(fourXySquare);
      SensitiveDataClearer.clear(S);
      SensitiveDataClearer.clear(mSquare);
      SensitiveDataClearer.clear(mSquareMinusS);
      SensitiveDataClearer.clear(yFourth);
      SensitiveDataClearer.clear(twoYFourth);
      SensitiveDataClearer.clear(fourYFourth);
      SensitiveDataClearer.clear(eightYFourth);
      SensitiveDataClearer.clear(T);
      SensitiveDataClearer.clear(sMinusX3);
      SensitiveDataClearer.clear(mTimesDiff);
    }
  }
  
  @Override
  public EcPoint twice(EcPoint p1) {
    // Keeps X and Z and negates Y, which gives the additive inverse of a Jacobian point.
    return p1.getCurve().getPointFactory().createPoint(p1.getXCoordinate(), p1.getY().negate(), p1.getZCoordinate());
  }

}
