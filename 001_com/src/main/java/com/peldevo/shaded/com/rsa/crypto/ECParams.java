package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for EC domain parameters.
 *
 */
public interface ECParams extends DomainParams
{
/** Constant representing the prime field type. */
public static final int FIELD_FP  = 0;
/** Constant representing the binary field type. */
public static final int FIELD_F2M = 1; 

/**
 * Returns the order q of the generator G in an ECParams object.
 * 
 */
public BigNum getOrder();
/**
 * Returns the a value in an ECParams object.
 * 
 */
public BigNum getA();
/**
 * Returns the b value in an ECParams object.
 * 
 */
public BigNum getB();

/**
 * Returns the seed in an ECParams object. The value in octet string 
 * representation.
 * 
 */
public byte[] getSeed();

/**
 * Returns the cofactor in an ECParams object.
 * 
 */
public int getCofactor();
/**
 * Returns the prime value for a prime EC field in an ECParams object.
 * 
 */
public BigNum getFieldPrime();

  /**
   * Gets the field size for an ECParams object.
   */
public int getFieldSize();
 /**
   * Retrieves the middle terms of the polynomial for a binary field
   * in an ECParams object.
   */
public int[] getFieldMidTerms();
/**
 * Retrieves the point base of an ECParams object.
 */
public ECPoint getBase();
 /**
   * Gets the field type for an ECParams object.
   */
public int getFieldType();
/**
 * Retrieves the digest alg name that was used
 * to generate the domain parameters.
 */
public String getDigest();

/**
 * Retrieves the version number of the parameters.
 */
public int getVersion();

/**
 * Retrieves the name of the curve.
 */
public String getCurveName();

/**
 * Returns the base seed in an ECParams object. The value in octet string 
 * representation.
 * 
 */
public byte[] getBaseSeed();

/**
 * Returns the base digest in an ECParams object. 
 * 
 */
public String getBaseDigest();


}
