package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;

/**
 * A simple implementation of the <code>KeyPair</code> interface holding an algorithm name and the
 * two keys.
 */
public class cz implements KeyPair
{
  private final String a;
  /**
   * Not final because clone replaces both keys in the copy.
   */
  private PrivateKey b;
  private PublicKey c;

  /**
   * Returns the name of the algorithm associated with this key pair.
   * @return the name of the algorithm associated with this key pair.
   */
  @Override
  public String getAlgorithm()
  {
    return a;
  }

  /**
   * Construct the instance with the specified algorithm name, private key,
   * and public key. The keys are stored as given.
   * 
   * @param algorithm
   *            The algorithm associated with this instance
   * @param privateKey
   *            The private key
   * @param publicKey
   *            The public key
   */
  public cz(String algorithm, PrivateKey privateKey,
    PublicKey publicKey)
  {
    this.a = algorithm;
    this.b = privateKey;
    this.c = publicKey;
  }

  /**
   * Gets the public key from this key pair.
   * 
   * @return the public key from this key pair
   */
  @Override
  public PublicKey getPublic()
  {
    return c;
  }

  /**
   * Gets the private key from this key pair.
   * 
   * @return The private key from this key pair
   */
  @Override
  public PrivateKey getPrivate()
  {
    return b;
  }

  @Override
  public Object clone()
  {
    try
    {
      cz clone = (cz) super.clone();

      // The copy's keys are whatever CloneSupport.cloneOrNull returns for this pair's keys. The algorithm name is
      // shared, as String is immutable.
      clone.b = (PrivateKey) CloneSupport.cloneOrNull(this.b);
      clone.c = (PublicKey) CloneSupport.cloneOrNull(this.c);

      return clone;
    }
    catch (CloneNotSupportedException e)
    {
      // Rethrown as CryptoException so clone declares no checked exception.
      throw new CryptoException(
        "Object.clone() unexpectedly threw CloneNotSupportedException.");
    }
  }

  /**
   * Call the <code>clearSensitiveData</code> methods of the public
   * and private keys.
   *
   * @see PublicKey
   * @see PrivateKey
   */
  @Override
  public void clearSensitiveData()
  {
    // The public key is cleared first. The constructor stores keys without a null check, so a null
    // key here throws NullPointerException.
    this.c.clearSensitiveData();
    this.b.clearSensitiveData();
  }

}
