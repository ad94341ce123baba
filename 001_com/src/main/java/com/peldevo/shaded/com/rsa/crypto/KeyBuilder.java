package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * An interface for building keys.
 *
 */
public interface KeyBuilder extends Serializable
{

/**
 * Builds a secret key object from an octet string value.
 * 
 * @param value
 *            key material as an octet string
 * @param off
 *            offset in array
 * @param len
 *            length of key material
 * @param alg
 *            the algorithm associated with the key
 */
public SecretKey newSecretKey(byte[] value, int off, int len, String alg);

/**
 * Builds a secret key object from an octet string value.
 * 
 * @param value
 *            key material as an octet string
 * @param off
 *            offset in array
 * @param len
 *            length of key material
 */
public SecretKey newSecretKey(byte[] value, int off, int len);

/**
 * Builds a secret key object via recovery from a Shamir secret sharing scheme.
 * 
 * @param share
 *            Combined share.
 * @param wrap
 *            Shamir shares.
 * @param blind
 *            Shamir blinded shares.
 * @param alg
 *            Algorithm associated with the key.
 * @param hashParams
 *            Parameters used by the hash in the scheme. 
 */
public SecretKey recoverShamirSecretKey(byte[] share, final byte[][] wrap, final byte[][] blind, String alg, byte[] hashParams)
		throws InvalidAlgorithmParameterException;

/**
 * Builds a password key object from a character password.
 * 
 * @param value
 *            the password
 * @param off
 *            the offset in the array
 * @param len
 *            the length of the password
 */
public PasswordKey newPasswordKey(char[] value, int off, int len);

/**
 * Builds a public key object from a public key modulus and public key
 * exponent.
 */
public RSAPublicKey newRSAPublicKey(byte[] modulus, byte[] publicExponent);

/**
 * Builds a private key object from a private key modulus and private key exponent.
 */
public RSAPrivateKey newRSAPrivateKey(byte[] privateModulus,
                                      byte[] privateExponent);

/**
 * Builds a private key object from a private key modulus and private, prime,
 * primeExponent, primeCrtCoeff, and crtCoeff components.
 */
public RSAPrivateKey newRSAPrivateKey(byte[] version,
                                      byte[] privateModulus,
									  byte[] privateExponent,
                                      byte[] prime1, 
                                      byte[] prime2,
                                      byte[] primeExponent1,
                                      byte[] primeExponent2,
                                      byte[] primeCrtCoeff,
								      byte[][] crtCoeff);

/**
 * Builds a private key object from a DSA X value and DSA parameters.
 * 
 * @param xVal
 *            the xVal
 * @param pqgParams
 *            the P, Q and G (FFC PQ domain parameters)
 */
public DSAPrivateKey newDSAPrivateKey(byte[] xVal, PQGParams pqgParams);

/**
 * Builds a public key object from a DSA Y value and DSA parameters.
 * 
 * @param yVal
 *            the yVal
 * @param pqgParams
 *            the P, Q and G (FFC PQ domain parameters)
 */
public DSAPublicKey newDSAPublicKey(byte[] yVal, PQGParams pqgParams);

/**
 * Builds a private key object from a DH X value and DH parameters.
 * 
 * @param xVal
 *            the xVal
 * @param pqgParams
 *            the P, Q and G (FFC PQ domain parameters)
 */
public DHPrivateKey newDHPrivateKey(byte[] xVal, PQGParams pqgParams);

/**
 * Builds a public key object from a DH Y value and DH parameters.
 * 
 * @param yVal
 *            the yVal
 * @param pqgParams
 *            the P, Q and G (FFC PQ domain parameters)
 */
public DHPublicKey newDHPublicKey(byte[] yVal, PQGParams pqgParams);

/**
 * Builds a public key object from a EC public point (x and y values) and ECParams.  
 * 
 * @param x
 *            the xVal
 * @param y
 *            the yVal
 * @param ecParams
 *            the elliptic curve parameters
 */
public ECPublicKey newECPublicKey(byte[] x, byte[] y, ECParams ecParams);

/**
 * Builds a private key object from a EC d value and ECParams.
 * 
 * @param d
 *            the dVal
 * @param ecParams
 *            the elliptic curve parameters
 */
public ECPrivateKey newECPrivateKey(byte[] d, ECParams ecParams);

/**
 * Build a PQGParams object from P, Q, and G octet string byte arrays. 
 */
public PQGParams newPQGParams(byte[] P, byte[] Q, byte[] G);


/**
 * Build a DSAParams object from P, Q, G, seed, counter and digest Alg parameters.
 */
public DSAParams newDSAParams (byte[] P, byte[] Q, byte[] G, 
      byte[] seed, int counter, String digestAlg);

/**
 * Build a DHParams object from P, G and j octet string byte arrays. 
 
 * @param P the P field
 * @param G the G field
 * @param j the j field
 * @param maxExpLen the maximum exponent length to use
 */
public DHParams newDHParams(byte[] P, 
                            byte[] G,
                            byte[] j,
                            int maxExpLen);

/**
 * Build a DHParams object from P, G and j octet string byte arrays and seed value as octet string byte arrays.
 * 
 * @param P the P field
 * @param G the G field
 * @param j the j field
 * @param counter the counter field
 * @param seed the seed field
 * @param maxExpLen the maximum exponent length to use
 */
public DHParams newDHParams(byte[] P, 
                            byte[] G,
                            byte[] j, 
                            byte[] counter,
                            byte[] seed,
                            int maxExpLen);
/**
 * Build an ECparams object based on the specified curve name.  
 * @param curveName - The curve name can be one of the supported elliptic curve names. 
 */
public ECParams newECParams(String curveName);

/**
 * Build a ECparams object for a prime field from its components as octet string byte arrays.
 * 
 * @param fieldPrime  The field prime
 * @param A  The a field
 * @param B  The b field
 * @param baseX  The x value of the base point
 * @param baseY  The y value of the base point
 * @param order  The order of the base
 * @param cofactor  The cofactor
 * @param seed  The seed field
 * @param digestAlg The digest algorithm used to generate the domain parameters
 * @param version The version of the parameters
 */
public ECParams newECParams(byte[] fieldPrime,
                            byte[] A, 
                            byte[] B, 
                            byte[] baseX,
                            byte[] baseY,
                            byte[] order,
                            int cofactor,
                            byte[] seed,
                            String digestAlg,
                            int version);

/**
 * Build a ECparams object for a binary field from its components as octet string byte arrays.
 * 
 * @param fieldSize  The field size
 * @param fieldMidTerms  The middle terms of the field polynomial
 * @param A  The a field
 * @param B  The b field
 * @param baseX  The x value of the base point
 * @param baseY  The y value of the base point
 * @param order  The order of the base
 * @param cofactor  The cofactor
 * @param seed  The seed field
 * @param digestAlg The digest algorithm used to generate the domain parameters
 * @param version The version of the parameters
 */
public ECParams newECParams(int fieldSize,
                            int[] fieldMidTerms, 
                            byte[] A, 
                            byte[] B, 
                            byte[] baseX,
                            byte[] baseY,
                            byte[] order,
                            int cofactor,
                            byte[] seed,
                            String digestAlg,
                            int version);


/**
 * Build a ECparams object for a prime field from its components as octet string byte arrays.
 * 
 * @param fieldPrime  The field prime
 * @param A  The a field
 * @param B  The b field
 * @param baseX  The x value of the base point
 * @param baseY  The y value of the base point
 * @param order  The order of the base
 * @param cofactor  The cofactor
 * @param seed  The seed field
 * @param digestAlg The digest algorithm used to generate the domain parameters
 * @param version The version of the parameters
 * @param baseSeed  The seed bytes that were used to generate the basePoint.
 * @param baseDigest  The digest name that was used to generate the basePoint.
 */
public ECParams newECParams(byte[] fieldPrime,
                            byte[] A, 
                            byte[] B, 
                            byte[] baseX,
                            byte[] baseY,
                            byte[] order,
                            int cofactor,
                            byte[] seed,
                            String digestAlg,
                            int version,
							byte[] baseSeed,
                            String baseDigest);


/**
 * Build a ECparams object for a binary field from its components as octet string byte arrays.
 * 
 * @param fieldSize  The field size
 * @param fieldMidTerms  The middle terms of the field polynomial
 * @param A  The a field
 * @param B  The b field
 * @param baseX  The x value of the base point
 * @param baseY  The y value of the base point
 * @param order  The order of the base
 * @param cofactor  The cofactor
 * @param seed  The seed field
 * @param digestAlg The digest algorithm used to generate the domain parameters
 * @param version The version of the parameters
 * @param baseSeed  The seed bytes that were used to generate the basePoint.
 * @param baseDigest  The digest name that was used to generate the basePoint.
 */
public ECParams newECParams(int fieldSize,
                            int[] fieldMidTerms, 
                            byte[] A, 
                            byte[] B, 
                            byte[] baseX,
                            byte[] baseY,
                            byte[] order,
                            int cofactor,
                            byte[] seed,
                            String digestAlg, 
                            int version,
 							byte[] baseSeed,
                            String baseDigest);



}
