package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

/**
 * The ProofOfPossessionSpec interface marks the ways of proving possession of the private key in a CRMF 'CertReqMsg'
 * request. Implementations are POPEncryptedKey, POPEncryptedKeyLegacy, POPSigningKeySpec, POPSubsequentMessage and
 * POPRAVerifiedSpec.
 */
public interface ProofOfPossessionSpec {
}
