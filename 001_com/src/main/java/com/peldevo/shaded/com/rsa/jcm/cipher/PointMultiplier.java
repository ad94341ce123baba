package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

/**
 * Every implementation is Serializable; the scalar is this package's BigNum2 type.
 */
public interface PointMultiplier extends Serializable {

  /**
   * Multiplies a point by a scalar.
   *
   * @param op
   *          - the point to add to itself
   * @param scalar
   *          - the number of time to add the point to itself.
   * @return the product of <code>scalar</code> and <code>op</code>
   */
  public EcPoint multiply(EcPoint op, BigNum2 scalar);
}
