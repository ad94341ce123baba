package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;

import java.util.Arrays;

/**
 * The POPSigningKeySpec class describes proof-of-possession of a private key by signing: the signing algorithm, an
 * optional sender, and optional MAC parameters (algorithm, salt and iteration count).
 *
 * This implementation for POPSigningKeySpec is immutable.
 */
public class POPSigningKeySpec implements ProofOfPossessionSpec {

  /**
   * The default value of the 'macAlg' field. This is "PBMHmacSHA1".
   */
  public static final String DEFAULT_MAC_ALG = "PBMHmacSHA1";

  /**
   * This default is used when no MAC parameters are given. getMacIterationCount documents the same
   * value.
   */
  private static final int DEFAULT_MAC_ITERATIONS = 1024;

  private String signingAlgorithm;

  private GeneralName sender;

  // the macXXX fields are only shown in toString if macParamsSpecified is true
  private String macAlg = DEFAULT_MAC_ALG;

  private byte[] macSalt;

  private int macIterationCount = DEFAULT_MAC_ITERATIONS;

  /**
   * Only the four-argument constructor sets this flag. It affects toString alone; equals and
   * hashCode ignore it.
   */
  private boolean macParamsSpecified;

  /**
   * Creates a POPSigningKeySpec object with only a signing algorithm.
   *
   * @param signingAlgorithm
   *          The algorithm to be used when signing.
   * @exception IllegalArgumentException
   *              signingAlgorithm was null.
   */
  public POPSigningKeySpec(String signingAlgorithm) {
    if (signingAlgorithm == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.signingAlgorithm = signingAlgorithm;
  }

  /**
   * Creates a POPSigningKeySpec object with a signing algorithm and a sender.
   *
   * @param signingAlgorithm
   *          The algorithm to be used when signing.
   * @param sender
   *          The GeneralName representing the name of the requesting identity.
   * @exception IllegalArgumentException
   *              signingAlgorithm was null.
   */
  public POPSigningKeySpec(String signingAlgorithm, GeneralName sender) {
    this(signingAlgorithm);
    // sender may be null. getSender then returns null and toString omits it.
    this.sender = sender;
  }

  /**
   * Creates a POPSigningKeySpec object with a signing algorithm and explicit MAC parameters.
   *
   * @param signingAlgorithm
   *          see {@link #POPSigningKeySpec(String) POPSigningKeySpec(String)}
   * @param macAlg
   *          The MAC algorithm to be used when calculating the MAC value.
   * @param macSalt
   *          The salt value used in the calculation of the MAC.
   * @param macIterationCount
   *          The number of iterations to apply the OWF when calculating the MAC value.
   * @exception IllegalArgumentException
   *              signingAlgorithm was null.
   */
  public POPSigningKeySpec(String signingAlgorithm, String macAlg, byte[] macSalt, int macIterationCount) {
    this(signingAlgorithm);

    // No checks are made on these values. Any iteration count, including zero or a negative
    // number, is stored as given.
    this.macAlg = macAlg;
    this.macSalt = DefensiveCopier.copy(macSalt);
    this.macIterationCount = macIterationCount;
    this.macParamsSpecified = true;
  }

  /** Returns the signing algorithm. */
  public String getSigningAlgorithm() {
    return this.signingAlgorithm;
  }

  /**
   * Returns the sender GeneralName of the entity to be authenticated, or null if none was given.
   */
  public GeneralName getSender() {
    return this.sender;
  }

  /**
   * Returns the MAC algorithm. This will return the <code>DEFAULT_MAC_ALG</code> if not explicitly set.
   */
  public String getMacAlg() {
    return this.macAlg;
  }

  /** Returns the salt used in the MAC calculation. Will return null if no parameters were specified. */
  public byte[] getMacSalt() {
    return DefensiveCopier.copy(this.macSalt);
  }

  /**
   * Returns the number of iterations used to calculate the MAC. Will return the default of 1024 if not explicitly set.
   */
  public int getMacIterationCount() {
    return this.macIterationCount;
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof POPSigningKeySpec)) {
      return false;
    }

    POPSigningKeySpec other = (POPSigningKeySpec) o;

    // Algorithm names are compared ignoring case, so "SHA1withRSA" equals "sha1withrsa". The
    // sender and salt must match exactly. signingAlgorithm is never null because the constructor
    // checks it.
    return this.signingAlgorithm.equalsIgnoreCase(other.signingAlgorithm)
           && (this.sender == null ? other.sender == null : this.sender.equals(other.sender))
           && (this.macAlg == null ? other.macAlg == null : this.macAlg.equalsIgnoreCase(other.macAlg))
           && (this.macSalt == null ? other.macSalt == null : Arrays.equals(this.macSalt, other.macSalt))
           && this.macIterationCount == other.macIterationCount;
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // The names are lowercased so that specs equal under equalsIgnoreCase get the same hash.
    return HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport
        .fold(7, this.signingAlgorithm.toLowerCase()), this.sender),
        this.macAlg == null ? null : this.macAlg.toLowerCase()), this.macSalt),
        this.macIterationCount);
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();

    result.append("POPSigningKeySpec: [").append(ValueClassSupport.LINE_SEPARATOR);
    result.append("signAlg: ").append(this.signingAlgorithm).append(ValueClassSupport.LINE_SEPARATOR);
    if (this.sender != null) {
      result.append("sender: ").append(this.sender).append(ValueClassSupport.LINE_SEPARATOR);
    }
    // Specs built without MAC parameters still hold the defaults, but print no MAC fields.
    if (this.macParamsSpecified == true) {
      result.append("macAlg: ").append(this.macAlg).append(ValueClassSupport.LINE_SEPARATOR);
      if (this.macSalt != null) {
        result.append("macSalt: ").append(ValueClassSupport.toHex(this.macSalt)).append(ValueClassSupport.LINE_SEPARATOR);
      }
      result.append("macIterCount: ").append(this.macIterationCount).append(ValueClassSupport.LINE_SEPARATOR);
    }
    return result.toString();
  }

}
