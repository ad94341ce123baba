/*
 * Declares the operations a curve group supplies on EcPoint values: validity check, identity test,
 * addition, negation and doubling.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

// Basic operations on curve points
public interface GroupOperations extends Serializable {

	boolean checkPoint(EcPoint p, boolean includesY);

	boolean isIdentity(EcPoint p);

	EcPoint combine(EcPoint p1, EcPoint p2);

	EcPoint negate(EcPoint p);

	EcPoint twice(EcPoint p);
}
