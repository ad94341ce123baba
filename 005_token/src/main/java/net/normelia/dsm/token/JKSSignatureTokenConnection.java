/*
 * Signs the to-be-signed bytes with the private key in a JKSPrivateKeyEntry. The entry's
 * encryption algorithm and the requested digest algorithm pick a SignatureAlgorithm. Its JCA name
 * then drives a standard java.security.Signature, and the result is returned with the algorithm
 * that produced it.
 */
package net.normelia.dsm.token;

import java.security.Signature;

import lombok.extern.slf4j.Slf4j;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.DigestAlgorithm;
import net.normelia.dsm.EncryptionAlgorithm;
import net.normelia.dsm.SignatureAlgorithm;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.ToBeSigned;

@Slf4j
public abstract class JKSSignatureTokenConnection implements SignatureTokenConnection {

	public SignatureValue sign(ToBeSigned toBeSigned, DigestAlgorithm digestAlgorithm, DSMPrivateKeyEntry keyEntry) throws DSMException {

		// Any other entry type, null included, is rejected before any algorithm lookup, because
		// the cast below needs a JKSPrivateKeyEntry's private key.
		if (!(keyEntry instanceof JKSPrivateKeyEntry)) {
			throw new IllegalArgumentException("Only KSPrivateKeyEntry are supported");
		}

		final EncryptionAlgorithm encryptionAlgorithm = keyEntry.getEncryptionAlgorithm();

		log.debug("Signature algorithm: " + encryptionAlgorithm + "/" + digestAlgorithm);
		final SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.getAlgorithm(encryptionAlgorithm, digestAlgorithm);
		final String javaSignatureAlgorithm = signatureAlgorithm.getJcaAlgorithm();
		log.debug("javaSignatureAlgorithm: " + javaSignatureAlgorithm);
		try {
			// No provider is named, so the JCA picks the first registered provider that supports
			// this algorithm name.
			final Signature signature = Signature.getInstance(javaSignatureAlgorithm);
			signature.initSign(((JKSPrivateKeyEntry) keyEntry).getPrivateKey());
			signature.update(toBeSigned.getBytes());
			final byte[] signatureValue = signature.sign();
			return new SignatureValue(signatureAlgorithm, signatureValue);

		} catch (Exception e) {
			// Any failure, such as an unknown algorithm name or a key that does not fit it, is
			// rethrown as DSMException with the cause attached.
			throw new DSMException("Exception during signing operations", e);
		}

	}
}
