/*
 * Implements group arithmetic for points on a binary-field curve y^2 + xy = x^3 + ax^2 + b,
 * delegating field math to FieldElement and point construction to the EllipticCurve2 passed in. In
 * this group interface negate performs doubling and twice performs negation, and combine calls
 * negate when adding a point to itself. Intermediate field values are handed to
 * SensitiveDataClearer in finally blocks, so they are wiped whether a computation returns or
 * throws.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

//     Elliptic curve point operations for curves over binary fields.

class EcPointOperations implements GroupOperations
{

  EcPointOperations(final EllipticCurve2 ec)
  {
    curveProvider = ec;
  }

  // Checks y^2 + xy == x^3 + a*x^2 + b.
  @Override
public boolean isIdentity(final EcPoint ecPoint)
  {
    // The point at infinity has no affine coordinates, so it reports false rather than being
    // tested against the equation.
    if(ecPoint.isInfinite())
    {
      return false;
    }

    final FieldElement a = ecPoint.getCurve().getParameters().getA();
    final FieldElement b = ecPoint.getCurve().getParameters().getB();

    final FieldElement x = ecPoint.getAffineX();
    final FieldElement y = ecPoint.getAffineY();

    if(!x.isValid() || !y.isValid())
    {
      return false;
    }

    FieldElement y2 = null;
    FieldElement xy = null;
    FieldElement yx = null;
    FieldElement x2 = null;
    FieldElement x3 = null;
    FieldElement ax2 = null;
    FieldElement x3ax2 = null;
    FieldElement x3ax2b = null;
    try
    {
      y2 = y.square();
      xy = x.multiply(y);
      yx = y2.add(xy);
      x2 = x.square();
      x3 = x2.multiply(x);
      ax2 = a.multiply(x2);
      x3ax2 = x3.add(ax2);
      x3ax2b = x3ax2.add(b);
      // Addition in a binary field is XOR, so the two sides are compared directly with no sign
      // handling.
      return yx.equals(x3ax2b);
    }

    finally
    {
      SensitiveDataClearer.clear(y2);
      SensitiveDataClearer.clear(xy);
      SensitiveDataClearer.clear(yx);
      SensitiveDataClearer.clear(x2);
      SensitiveDataClearer.clear(x3);
      SensitiveDataClearer.clear(ax2);
      SensitiveDataClearer.clear(x3ax2);
      SensitiveDataClearer.clear(x3ax2b);
    }
  }

  @Override
public boolean checkPoint(final EcPoint ecPoint, final boolean check_subgroup_order)
  {
    if(ecPoint.isInfinite())
    {
      return true;
    }
    else if(!ecPoint.isValidPoint())
    {
      return false;
    }
    else if(check_subgroup_order && ecPoint.getCurve().getCofactor() == 1)
    {
      return true;
    }
    else
    {
      final EcPoint ecPoint3 = ecPoint.multiplyByOrder();
      final boolean flag = ecPoint3.isInfinite();
      SensitiveDataClearer.clear(ecPoint3);
      return flag;
    }
  }

  @Override
public EcPoint combine(final EcPoint ecPoint, final EcPoint ecPoint1)
  {
    if(ecPoint.isInfinite())
    {
      return (EcPoint) ecPoint1.clone();
    }
    else if(ecPoint1.isInfinite())
    {
      return (EcPoint) ecPoint.clone();
    }

    final FieldElement x1 = ecPoint.getAffineX();
    final FieldElement y1 = ecPoint.getAffineY();
    final FieldElement x2 = ecPoint1.getAffineX();
    final FieldElement y2 = ecPoint1.getAffineY();

    final FieldElement a = ecPoint.getCurve().getParameters().getA();

    // Equal x means either the same point, handled by doubling, or its negative (x, x + y), whose
    // sum is the point at infinity built by the no-argument createContext.
    if(x1.equals(x2))
    {
      if(y1.equals(y2))
      {
        return negate(ecPoint);
      }
      else
      {
        return curveProvider.newPoint(ecPoint.getCurve()).createContext();
      }
    }

    FieldElement x1x2 = null;
    FieldElement y1y2 = null;
    FieldElement l = null;
    FieldElement l2l = null;
    FieldElement l2lx1 = null;
    FieldElement l2lx1x2 = null;
    FieldElement l2 = null;
    FieldElement x1x3 = null;
    FieldElement lx1x3 = null;
    try
    {
      x1x2 = x1.add(x2);
      y1y2 = y1.add(y2);
      // Chord slope lambda = (y1 + y2) / (x1 + x2); x1 + x2 is nonzero because equal x values
      // returned above.
      l = y1y2.divide(x1x2);
      l2 = l.square();
      l2l = l2.add(l);
      l2lx1 = l2l.add(x1);
      l2lx1x2 = l2lx1.add(x2);
      // x3 = lambda^2 + lambda + x1 + x2 + a and y3 = lambda(x1 + x3) + x3 + y1, the binary-curve
      // addition formulas.
      final FieldElement x3 = l2lx1x2.add(a);
      x1x3 = x1.add(x3);
      lx1x3 = l.multiply(x1x3);
      final FieldElement y3 = lx1x3.add(x3).add(y1);
      return curveProvider.newPoint(ecPoint.getCurve()).createContext(x3, y3);
    }

    finally
    {
      SensitiveDataClearer.clear(x1x2);
      SensitiveDataClearer.clear(y1y2);
      SensitiveDataClearer.clear(l);
      SensitiveDataClearer.clear(l2l);
      SensitiveDataClearer.clear(l2lx1);
      SensitiveDataClearer.clear(l2lx1x2);
      SensitiveDataClearer.clear(l2);
      SensitiveDataClearer.clear(x1x3);
      SensitiveDataClearer.clear(lx1x3);
    }
  }

  // Doubling: as in the other GroupOperations, negate doubles and twice negates.
  @Override
public EcPoint negate(final EcPoint ecPoint)
  {
    if(ecPoint.isInfinite())
    {
      return (EcPoint) ecPoint.clone(); // Doubling the point at
      // infinity gives the point at infinity
    }
    else if(ecPoint.getX().isZero())
    {
      return curveProvider.newPoint(ecPoint.getCurve()).createContext();
    }

    final FieldElement x = ecPoint.getAffineX();
    final FieldElement y = ecPoint.getAffineY();

    final FieldElement a = ecPoint.getCurve().getParameters().getA();

    FieldElement Y = null;
    FieldElement l = null;
    FieldElement l2 = null;
    FieldElement l2l = null;
    FieldElement x2 = null;
    FieldElement lx = null;
    FieldElement lxla = null;
    try
    {
      Y = y.divide(x);
      // Tangent slope lambda = x + y/x; the new x coordinate is lambda^2 + lambda + a.
      l = Y.add(x);
      l2 = l.square();
      l2l = l2.add(l);
      final FieldElement l2la = l2l.add(a);
      x2 = x.square();
      lx = l.multiply(l2la);
      lx = l.multiply(l2la);
      lxla = x2.add(lx);
      // The new y is x^2 + lambda*x3 + x3, with l2la serving as x3.
      final FieldElement y2xla = lxla.add(l2la);
      return curveProvider.newPoint(ecPoint.getCurve()).createContext(l2la, y2xla);
    }

    finally
    {
      SensitiveDataClearer.clear(Y);
      SensitiveDataClearer.clear(l);
      SensitiveDataClearer.clear(l2);
      SensitiveDataClearer.clear(l2l);
      SensitiveDataClearer.clear(x2);
      SensitiveDataClearer.clear(lx);
      SensitiveDataClearer.clear(lxla);
    }
  }

  // The negative of (x, y) is (x, x + y).
  @Override
public EcPoint twice(final EcPoint ecPoint)
  {
    return curveProvider.newPoint(ecPoint.getCurve()).createContext(ecPoint.getX(),
        ecPoint.getAffineX().add(ecPoint.getAffineY()));
  }

  final EllipticCurve2 curveProvider;
}
