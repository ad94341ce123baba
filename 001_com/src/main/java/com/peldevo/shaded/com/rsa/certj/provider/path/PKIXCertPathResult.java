package com.peldevo.shaded.com.rsa.certj.provider.path;

import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.certj.internal.CertJContext;
import com.peldevo.shaded.com.rsa.certj.internal.JSAFEFactory;
import com.peldevo.shaded.com.rsa.certj.spi.path.CertPathResult;
import com.peldevo.shaded.com.rsa.certj.spi.path.PolicyInformation;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Exception;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;

import java.util.Vector;

/**
 * Result of one path validation. The getters return the stored vector and arrays themselves, so
 * changing a returned object also changes this result.
 */
final class PKIXCertPathResult implements CertPathResult
{
  //
  //  Private state.
  //
  
  /**
   * True if a path was successfully validated.
   */
  private boolean validationResult;

  /**
   * Indication why validation failed or if it was all OK. 
   */
  private String message;

  /**
   * Valid policies of the ending certificate or null if none.
   */
  private Vector<PolicyInformation> validPolicies;

  /**
   * If path validation succeeded, the working public key.
   */
  private byte[] workingPubKey;

  /**
   * If path validation succeeded, the working public key algorithm.
   */
  private String workingPubKeyAlg;

  /**
   * If path validation succeeded, the working public key parameters.
   */
  private byte[][] workingPubKeyParams;
  
  private final CertJContext context;

  //
  //  Constructor.
  //

  /**
   ** Constructor.
   */
  PKIXCertPathResult(CertJContext context)
  {
    this.context = context;
  }

  //
  //  Accessors.
  //

  /**
   ** Get the valid policies for this path validation result.
   **
   ** @return Vector of PolicyInformation that contains the valid policies
   **   that apply to this path validation result or null if there were
   **   no valid policies.
   **
   ** @see com.peldevo.shaded.com.rsa.certj.spi.path.PolicyInformation
   */
  public Vector<PolicyInformation> getValidPolicies()
  { 
    return validPolicies; 
  }
  
  byte[] getWorkingPubKey() { return workingPubKey; }
  String getWorkingPubKeyAlg() { return workingPubKeyAlg; }
  byte[][] getWorkingPubKeyParams() { return workingPubKeyParams; }

  /**
   ** Retrieve a detailed message.
   **
   ** @return the validation result message string.
   */
  public String getMessage() { return message; }

  /**
   ** Return the validation result.
   **
   ** @return true, if the path validation was successful, false if it was not.
   */
  public boolean getValidationResult() { return validationResult; }

  //
  //  Mutators.
  //

  /**
   ** Sets the valid policies of the ending certificate.
   **
   ** @param validPolicyList the <code>java.util.Vector</code> of valid policies,
   **    or null if the ending certificate has no acceptable certificate policies.
   **
   ** @see com.peldevo.shaded.com.rsa.certj.spi.path.PolicyInformation
   */
  void setValidPolicies(Vector<PolicyInformation> validPolicyList)
  { 
    validPolicies = validPolicyList;
  }

  void setWorkingPubKey(byte[] workingPublicKey) 
  {
    workingPubKey = workingPublicKey;
  }
  
  void setWorkingPubKeyAlg(String workingPublicKeyAlg) 
  {
    workingPubKeyAlg = workingPublicKeyAlg;
  }

  void setWorkingPubKeyParams(byte[][] workingPublicKeyParams)
  {
    workingPubKeyParams = workingPublicKeyParams;
  }

  void setMessage(String validationMessage)
  {
    message = validationMessage;
  }

  /**
   ** Sets the validation result.
   **
   ** @param pathValidationResult set to <code>true</code> if the validation succeeds,
   **   <code>false</code> if it fails.
   */
  public void setValidationResult(boolean pathValidationResult)
  {
    validationResult = pathValidationResult;
  }
  
  /**
   ** Builds the working public key; only DSA keys with parameters are
   ** supported, otherwise null is returned.
   */
  public JSAFE_PublicKey getSubjectPublicKey(String device) throws CertificateException
  {
    // Only DSA with parameters yields a key. Any other algorithm, a null algorithm, or DSA without
    // parameters returns null instead of throwing.
    if ("DSA".equals(workingPubKeyAlg) && workingPubKeyParams != null)
    {
      // generate a JSAFE_Public key object
      JSAFE_PublicKey pubkey;
      try
      {
        pubkey = JSAFEFactory.getPublicKey(workingPubKeyAlg, device, context.jsafe);
      }
      catch (JSAFE_Exception e)
      {
        // JSAFE failures are rethrown as CertificateException, so callers handle a single
        // exception type.
        throw new CertificateException(e);
      }
      // key data is the parameters followed by the key itself
      int numParams = workingPubKeyParams.length;
      // The array has one slot more than the parameters, for the key itself. With three DSA
      // parameters it has four entries, and the key sits at index 3.
      byte[][] keyData = new byte[numParams + 1][];
      // Copies only the references to the parameter arrays, not their bytes.
      System.arraycopy(workingPubKeyParams, 0, keyData, 0, numParams);
      keyData[numParams] = workingPubKey;

      try
      {
        pubkey.setKeyData(keyData);
      }
      catch (JSAFE_InvalidKeyException e)
      {
        // Key data that the key object rejects is also reported as CertificateException.
        throw new CertificateException(e);
      }

      return pubkey;
    }
    return null;
  }
  
}
