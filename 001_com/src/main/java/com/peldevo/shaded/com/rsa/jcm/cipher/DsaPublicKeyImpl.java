/*
 * Holds a DSA public value Y with its PQG parameters. Both constructors end in the one that stores
 * the fields. Validity checks go to KeyValidator with the caller's random source. Clearing wipes Y
 * and sets the parameters to null, so getParams returns null afterwards.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * The DSA PUBLIC key public interface implementation.
 *
 *
 * @see com.peldevo.shaded.com.rsa.crypto.DSAPublicKey
 */

public class DsaPublicKeyImpl extends AbstractCryptoService implements DSAPublicKey
{
  /**
   * Y
   */
  private BigNum publicKeyValue;

  /**
   * DSA parameters.
   */
  private PQGParams parameters;

  /**
   * Constructor
   *
   */
  public DsaPublicKeyImpl(final KeyData keyData, final BigNum y, final PQGParams params)
  {
    super(keyData);
    this.publicKeyValue = y;
    this.parameters = params;
  }

  /**
   * Constructor which takes bytes
   */
  public DsaPublicKeyImpl(final KeyData keyData, final byte[] y, final PQGParams params)
  {
    // Converts the bytes to a BigNumber before delegating, so keys built this way always hold a
    // BigNumber Y.
    this(keyData, new BigNumber(y), params);
  }

  @Override
  public BigNum getY()
  { return publicKeyValue; }

  @Override
  public PQGParams getParams()
  { return parameters; }

  @Override
  public void clearSensitiveData()
  {
    // The cast needs Y to be a BigNumber; a Y of another BigNum type, passed to the first
    // constructor, makes this throw ClassCastException.
    SensitiveDataClearer.clear((BigNumber) publicKeyValue);
    parameters = null;
  }

  @Override
  public String getAlg() {
    return "DSA";
  }

  @Override
  public boolean isValid(SecureRandom random)
  {
    return KeyValidator.isValidKey(this, random);
  }


  @Override
  public Object clone() {
    DsaPublicKeyImpl key = (DsaPublicKeyImpl) super.clone();
    // Replaces the Y reference taken from super.clone with Cloner's result. The same BigNumber
    // cast rule applies here.
    key.publicKeyValue = ((BigNumber)Cloner.cloneBigNumber((BigNumber) publicKeyValue));
    return key;
  }

}
