/*
 * Contract for building a CurveParams2 from seed bytes, a digest, a field and an element.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

interface CurveParamsFactory extends ParamsFactoryBase {
	CurveParams2 createParams(byte[] data,
			MessageDigest digest, BinaryField field,
			FieldElement element);
}
