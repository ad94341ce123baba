package com.peldevo.shaded.com.rsa.jsafe;

/**
 * The common interface of the JSAFE key objects: their algorithm and device, and their data in
 * the formats they support.
 */
public interface JSAFE_Key {

  /**
   * @return the device the key is on
   */
  String getDevice();

  /**
   * @return the algorithm of the key
   */
  String getAlgorithm();

  /**
   * @return a copy of the key object
   * @throws CloneNotSupportedException if the key cannot be copied
   */
  Object clone() throws CloneNotSupportedException;

  /**
   * @param isPrivate whether the private or the public part is wrapped
   * @return the format used when the key is wrapped
   */
  String getKeyWrappingFormat(boolean isPrivate);

  /**
   * @return the key data in the default format
   */
  byte[][] getKeyData();

  /**
   * @param format the format
   * @return the key data in that format
   * @throws JSAFE_UnimplementedException if the format is not supported
   */
  byte[][] getKeyData(String format) throws JSAFE_UnimplementedException;

  /**
   * @return the maximum key length in bits
   */
  int getMaximumKeyLength();

  /**
   * @return the minimum key length in bits
   */
  int getMinimumKeyLength();

  /**
   * @return the formats {@link #getKeyData(String)} supports
   */
  String[] getSupportedGetFormats();

  /**
   * @return the formats {@link #setKeyData(String, byte[][])} supports
   */
  String[] getSupportedSetFormats();

  /**
   * @param format the format
   * @param keyData the key data
   * @throws JSAFE_InvalidKeyException if the data is not a valid key
   * @throws JSAFE_UnimplementedException if the format is not supported
   */
  void setKeyData(String format, byte[][] keyData) throws JSAFE_InvalidKeyException, JSAFE_UnimplementedException;

  /**
   * @param keyData the key data in the default format
   * @throws JSAFE_InvalidKeyException if the data is not a valid key
   */
  void setKeyData(byte[][] keyData) throws JSAFE_InvalidKeyException;

  /**
   * Clears the key data.
   */
  void clearSensitiveData();

  /**
   * Deletes the key from the token that holds it; keys not on a token are left as they are.
   *
   * @throws SecurityException if the device reports an error
   */
  void delete() throws SecurityException;
}
