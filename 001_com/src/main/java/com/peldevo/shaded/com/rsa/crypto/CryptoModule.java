package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * A cryptographic module factory interface. Implementations of this 
 * interface act as service providers for getting algorithm 
 * implementations. 
 */
public interface CryptoModule extends Serializable {
  
    /**
     * Returns the device type.
     */
    public String getDeviceType();

    /**
     * Returns an implementation of <code>MessageDigest</code> 
     * that implements 
     * the specified algorithm. 
     * @param alg The algorithm string.
     * The {@link AlgorithmStrings} interface lists 
     * standard values. 
     * @return The message digest object.
     * @throws NoSuchAlgorithmException The specified algorithm is 
     * not supported.
     */
    public MessageDigest newMessageDigest(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>MAC</code> that implements 
     * the specified algorithm. 
     * @param alg The algorithm string.
     * @return The message authentication code object.
     * @throws NoSuchAlgorithmException  The specified algorithm is not supported.
     */
    public MAC newMAC(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>KDF</code> that implements 
     * the specified algorithm. 
     * @param alg The algorithm string.
     * @return The key derivation function object.
     * @throws NoSuchAlgorithmException  The specified algorithm is not supported.
     */
    public KDF newKDF(String alg) 
    throws NoSuchAlgorithmException;
    
    /**
     * Returns an implementation of <code>Cipher</code> that implements 
     * the specified asymmetric algorithm. 
     * @param alg The algorithm string.
     * @return The asymmetric cipher object
     * @throws NoSuchAlgorithmException  The specified algorithm is not supported.
     */
    public Cipher newAsymmetricCipher(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>SymmCipher</code> that implements 
     * the specified symmetric cipher. 
     * @param alg The algorithm string.
     * @return The symmetric cipher object
     * @throws NoSuchAlgorithmException  The specified algorithm is not supported.
     */
    public SymmCipher newSymmetricCipher(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>Signature</code> that implements the 
     * specified signature algorithm. 
     * @param alg The algorithm string.
     * @return The signature object.
     * @throws NoSuchAlgorithmException The specified algorithm is not supported.
     */
    public Signature newSignature(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>KeyAgreement</code> that implements the 
     * specified key agreement algorithm. 
     * @param alg The algorithm string.
     * @return The key agreement object.
     * @throws NoSuchAlgorithmException The specified algorithm is not supported.
     */
    public KeyAgreement newKeyAgreement(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>SecureRandom</code> that implements the 
     * specified pseudorandom number generator algorithm. 
     * @param alg The algorithm string.
     * @return The random generator object.
     * @throws NoSuchAlgorithmException The specified algorithm is not supported.
     */
    public SecureRandom newSecureRandom(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>KeyPairGenerator</code> that implements the 
     * specified algorithm. 
     * @param alg The algorithm string.
     * @return The key pair generator object.
     * @throws NoSuchAlgorithmException The specified algorithm is not supported.
     */
    public KeyPairGenerator newKeyPairGenerator(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>KeyGenerator</code> that implements the 
     * specified algorithm. 
     * @param alg The algorithm string.
     * @return The key generator object.
     * @throws NoSuchAlgorithmException The specified algorithm is not supported.
     */
    public KeyGenerator newKeyGenerator(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>AlgParamGenerator</code> that implements the 
     * specified algorithm. 
     * @param alg The algorithm string.
     * @return The algorithm parameter generator object.
     * @throws NoSuchAlgorithmException The specified algorithm is not supported.
     */
    public AlgParamGenerator newAlgParamGenerator(String alg) 
    throws NoSuchAlgorithmException;

    /**
     * Returns an implementation of <code>Cipher</code> that implements the 
     * specified key wrap algorithm. 
     * @param alg The algorithm string.
     * @return The key wrap cipher object.
     * @throws NoSuchAlgorithmException The specified algorithm is not supported.
     */
    public Cipher newKeyWrapCipher(String alg) 
    throws NoSuchAlgorithmException;

 
    /** 
     * Returns the key builder.
     * @return The key builder.
     */
    public KeyBuilder getKeyBuilder();
    
    /** 
     * Returns an implementation of <code>AlgInputParams</code> 
     * @return The algorithm input parameters object.
     */
    public AlgInputParams newAlgInputParams();

    /**
     * Gets the module operations.
     * @return The module operations.
     */
    public ModuleOperations getModuleOperations();

}  // End of interface CryptoModule
