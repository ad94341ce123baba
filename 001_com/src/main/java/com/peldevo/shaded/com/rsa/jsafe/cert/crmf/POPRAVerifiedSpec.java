package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

/**
 * The POPRAVerifiedSpec class is used to indicate that the PKI management requestor wishes to assert that proof of
 * possession has been performed by the Registration Authority, rather than by the CA.
 *
 * This implementation of POPRAVerified is immutable.
 */
public final class POPRAVerifiedSpec implements ProofOfPossessionSpec {

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o) {
    // The class is final and has no state, so all instances are equal. Hashing by class keeps
    // hashCode consistent with that.
    return this == o || o instanceof POPRAVerifiedSpec;
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return getClass().hashCode();
  }
}
