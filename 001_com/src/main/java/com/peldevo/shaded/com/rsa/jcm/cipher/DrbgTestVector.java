package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Data structure to store DRBG test vector.
 */
final class DrbgTestVector {
  
  /** The security strength */
  int securityStrength;
  
  /** The personalization string */
  byte[] personalizationString;
  
  /** The prediction resistance switch value */
  int predictionResistance;
  
  /** The expected key */
  byte[] expectedKey;
  
  /** The expected V */
  byte[] expectedV;
  
  /** The expected C */
  byte[] expectedC;
  
  /** The expected reseed counter */
  long expectedReseedCounter;
  
  /** The expected output */
  byte[] expectedOutput;

  /**
   * Instantiates a new drbg test vector.
   *
   * @param securityStrength
   *          the security strength.
   * @param predictionResistance
   *          the prediction resistance flag value
   * @param personalizationString
   *          the personalization string.
   * @param expectedKey
   *          the expected key.
   * @param expectedV
   *          the expected V
   * @param expectedC
   *          the expected C
   * @param expectedOutput
   *          the expected output.
   * @param expectedReseedCounter
   *          the expected reseed counter.
   */
  DrbgTestVector(int securityStrength, int predictionResistance, 
                      byte[] personalizationString,
                      byte[] expectedKey,
                      byte[] expectedV,
                      byte[] expectedC,
                      byte[] expectedOutput,
                      int expectedReseedCounter) {
    // The self-test reads these package-private fields directly. predictionResistance enables the
    // feature only when it is 1, and personalizationString must be non-null but may be empty.
    this.securityStrength = securityStrength;
    this.predictionResistance = predictionResistance;
    this.personalizationString = personalizationString;
    this.expectedKey = expectedKey;
    this.expectedV = expectedV;
    this.expectedC = expectedC;
    // The int reseed counter widens into the long field, so a vector cannot give a value above
    // Integer.MAX_VALUE.
    this.expectedReseedCounter = expectedReseedCounter;
    this.expectedOutput = expectedOutput;
  }
}
