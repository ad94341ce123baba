/*
 * Runs known-answer and negative self-tests on a DRBG of one type, and throws an unchecked
 * exception at the first mismatch. runSelfTests runs the instantiate tests, then the generate
 * tests, then the clearing test; the generate tests also run the reseed and operational-parameter
 * tests. Known-answer states come from setAlgorithmParams or from createState, which skips
 * instantiation by writing the generator's nonce, key, state, seed and flags directly. Each test
 * that creates generators clears them in a finally block, except testClearSensitiveData, which
 * clears through its own call.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;

import java.util.Arrays;

/**
 * Implementation specific DRBG self-tests.
 */
final class DrbgSelfTest {

  /**
   * Runs the self tests.
   *
   * @param type
   *          the DRBG type.
   * @throws CryptoException
   *           if self-test fails.
   */
  public static void runSelfTests(DrbgType type)
      throws CryptoException {
    // Each step creates its own generators, so the steps share no state, and the first failure
    // throws before the later steps run.
    testInstantiate(type);
    testGenerate(type);
    testClearSensitiveData(type);
  }

  /**
   * Tests instantiate algorithm.
   *
   * @param type
   *          the DRBG type
   */
  private static void testInstantiate(DrbgType type) {
    // Declared outside the loop so the finally block can clear whichever instance was last
    // created.
    AbstractDrbg drbg = null;
    InstantiateVector[] instantiateVectors = InstantiateVectors.getVectors(type);
    // The vectors must exist and must not be empty; otherwise the else branch throws
    // SecurityException. The bad-entropy check below relies on index 0 existing.
    if (instantiateVectors != null && instantiateVectors.length >= 1) {
      for (int i = 0; i < instantiateVectors.length; i++) {
        InstantiateVector vector = instantiateVectors[i];
        try {
          drbg = DrbgFactory.createDrbg(type, null, vector.securityStrength);
          // Entropy type 1 is the same setting createState uses for the generate known-answer
          // runs.
          drbg.entropyType = 1;
          // Records whether setAlgorithmParams rejected the vector's params. A vector may expect
          // rejection, and a mismatch in either direction fails the test.
          boolean failure;
          try {
            drbg.setAlgorithmParams(vector.params);
            failure = false;
          } catch (InvalidAlgorithmParameterException e) {
            failure = true;
          }
          if (failure != vector.expectFailure) {
            throw new IllegalStateException("Implementation failed self-test: Instantiate Test " + i + ".");
          }
          // Compares the generator's nonce, key and state arrays with the vector's expectedKey,
          // expectedV and expectedC fields, and its reseed counter with the expected count.
          if (!vector.expectFailure && !Arrays.equals(drbg.nonce, vector.expectedKey)
              || (!Arrays.equals(drbg.key, vector.expectedV))
              || (!Arrays.equals(drbg.state, vector.expectedC)) || drbg.reseedCounter != vector.expectedReseedCounter) {
            throw new IllegalStateException(
                "Implementation failed self-test, expected state not " + "created: Instantiate Test " + i + ".");
          }
        } finally {
          // Clears the generator after each vector so its secret state does not outlive the
          // iteration.
          SensitiveDataClearer.clear(drbg);
        }
      }

      // Test bad entropy.
      try {
        drbg = DrbgFactory.createDrbg(type, null, 128);

        // Type 2 is the setting the code labels bad entropy. Instantiation must then throw
        // IllegalStateException, so reaching the next throw means the generator accepted it.
        drbg.entropyType = 2;
        try {
          drbg.setAlgorithmParams(instantiateVectors[0].params);
          throw new SecurityException("Implementation failed self-test: Instantiate Test - Bad entropy.");
        } catch (IllegalStateException e) {
          // expected
        } catch (InvalidAlgorithmParameterException e) {
          // should not happen
          throw new SecurityException("Unexpected exception thrown during self-test.");
        }
      } finally {
        SensitiveDataClearer.clear(drbg);
      }
    } else {
      // should not happen
      throw new SecurityException("Unexpected exception thrown during self-test.");
    }
  }

  /**
   * Tests generate algorithm.
   *
   * @param type
   *          the DRBG type.
   */
  private static void testGenerate(DrbgType type) {
    AbstractDrbg drbg = null;
    DrbgTestVector[] testVectors = DrbgParamTables.getTableFor(type);
    for (int i = 0; i < testVectors.length; i++) {
      DrbgTestVector testVector = testVectors[i];
      try {
        // The state is built by createState rather than by instantiation, so this checks
        // generation by itself.
        drbg = createState(type, testVector);
        // Makes one request of exactly one output length. nextBytes also moves the internal state,
        // and that state is checked before the output.
        byte[] b = new byte[drbg.getOutputLength()];
        drbg.nextBytes(b, 0, b.length);

        if ((!Arrays.equals(drbg.nonce, testVector.expectedKey)) || (!Arrays.equals(drbg.key, testVector.expectedV))
            || (!Arrays.equals(drbg.state, testVector.expectedC)) || drbg.reseedCounter != testVector.expectedReseedCounter) {
          throw new IllegalStateException("Implementation failed self-test, expected state not " + "created: "
              + "Instantiate Test " + i + ".");
        }

        if (!Arrays.equals(b, testVector.expectedOutput)) {
          throw new IllegalStateException("Implementation failed self-test, expected output not " + "created: "
              + "Generate Test " + i + ".");
        }
      } finally {
        SensitiveDataClearer.clear(drbg);
      }
    }

    // Runs once, after every generate vector has passed, and reuses the first vector's setup.
    testReseed(type, testVectors[0]);

    testSetOperationalParameters(type);
  }

  /**
   * Creates state based on the vector.
   *
   * @param type
   *          the DRBG type.
   * @param testVector
   *          the vector used to create the state.
   * @return the created state.
   */
  private static AbstractDrbg createState(DrbgType type, DrbgTestVector testVector) {
    AbstractDrbg drbg = DrbgFactory.createDrbg(type, null, testVector.securityStrength);
    // Turns FIPS mode off and sets prediction resistance from the vector's int flag, where only 1
    // means true.
    drbg.fipsEnabled = false;
    drbg.entropyType = 1;
    drbg.predictionResistance = testVector.predictionResistance == 1;
    // Sized to one output length and left as zero bytes.
    drbg.entropyInput = new byte[drbg.getOutputLength()];
    // For HMAC, nonce, key and initialSeed each get one output length. key is filled with 0x01
    // bytes, and macKey is built from the bytes of nonce.
    if (type == DrbgType.HMACDRBG) {
      HmacDrbg hmacDrbg = (HmacDrbg) drbg;
      drbg.nonce = new byte[hmacDrbg.getOutputLength()];
      drbg.key = new byte[hmacDrbg.getOutputLength()];
      drbg.initialSeed = new byte[hmacDrbg.getOutputLength()];
      for (int j = 0; j < drbg.key.length; j++) {
        drbg.key[j] = (byte) 1;
      }
      byte[] copy = ArrayCopier.copyBytes(drbg.nonce);
      hmacDrbg.macKey = new SecretKeyImpl2(null, copy, 0, copy.length);
    }

    if (type == DrbgType.HASHDRBG) {
      HashDrbg hashDrbg = (HashDrbg) drbg;
      // Converts the seed length from bits to bytes, rounding up. For example, 440 bits gives
      // (440+7)/8 = 55 bytes.
      int seedLen = (hashDrbg.getSeedLength() + 7) / 8;
      drbg.key = new byte[seedLen];
      drbg.initialSeed = new byte[seedLen];
      // key is derived from seedLen zero bytes. state is then derived from a single 0x00 byte
      // followed by that key.
      drbg.key = HashDerivation.derive(hashDrbg.digest, drbg.key, hashDrbg.getSeedLength());
      drbg.state = HashDerivation.derive(hashDrbg.digest, ByteUtils.concat(new byte[][] { { (byte) 0x00 }, drbg.key }),
          hashDrbg.getSeedLength());
    }

    if (type == DrbgType.CTRDRBG) {
      CtrDrbg ctrDrbg = (CtrDrbg) drbg;
      // The nonce is one cipher block: for example, 128 block bits gives 16 bytes.
      drbg.nonce = new byte[(ctrDrbg.getBlockBits() + 7) / 8];
      drbg.key = new byte[ctrDrbg.getOutputLength()];
      drbg.initialSeed = new byte[ctrDrbg.getKeyBits()];
      for (int j = 0; j < drbg.key.length; j++) {
        drbg.key[j] = (byte) 1;
      }
      ctrDrbg.digestInput(ArrayCopier.copyBytes(drbg.nonce));
    }
    // something not zero
    drbg.initialSeed[0] = (byte) 0xff;
    // Set by hand because no instantiate call has run.
    drbg.instantiated = true;

    // An empty personalization string leaves buffer and bufferLength as they were. Otherwise
    // buffer holds the string and bufferLength its length.
    if (testVector.personalizationString.length > 0) {
      drbg.buffer = ArrayCopier.copyBytes(testVector.personalizationString);
      drbg.bufferLength = drbg.buffer.length;
    }
    return drbg;
  }

  /**
   * Tests reseed instantiate algorithm.
   *
   * @param type
   *          the DRBG type
   * @param testVector
   *          the vector used to create the state.
   * @throws com.peldevo.shaded.com.rsa.crypto.CryptoException
   *           if test fails.
   */
  private static void testReseed(DrbgType type, DrbgTestVector testVector)
      throws CryptoException {
    AbstractDrbg drbg = null;
    try {
      drbg = createState(type, testVector);
      // A reseed counter of 2^48 forces a reseed
      drbg.reseedCounter = 281474976710656L;

      // Bad entropy
      drbg.entropyType = 2;
      // Sized to the vector's expected output. Its contents are never checked, because the call
      // must throw.
      byte[] b = new byte[testVector.expectedOutput.length];
      try {
        // The forced reseed must draw entropy of the bad type and throw IllegalStateException; if
        // it returns normally, the test fails.
        drbg.nextBytes(b, 0, b.length);
        throw new SecurityException("Implementation failed self-test: Instantiate Test - Bad entropy.");
      } catch (IllegalStateException e) {
        // expected
      }
    } finally {
      SensitiveDataClearer.clear(drbg);
    }
  }

  /**
   * Tests setting operational parameters
   *
   * @param type
   *          the DRBG type.
   */
  private static void testSetOperationalParameters(DrbgType type) {
    AbstractDrbg drbg = null;
    try {
      drbg = DrbgFactory.createDrbg(type, null, 128);
      // A generator created at strength 128 must reject every defaultParams entry. The
      // IllegalStateException thrown when one is accepted does not match the catch below, so it
      // leaves the method.
      for (int i = 0; i < DrbgParamTables.defaultParams.length; i++) {
        try {
          drbg.setOperationalParameters(DrbgParamTables.defaultParams[i]);
          throw new IllegalStateException("Implementation failed self-test: Set operational parameters " + i + ".");
        } catch (InvalidAlgorithmParameterException e) {
          // expected
        }
      }
    } finally {
      SensitiveDataClearer.clear(drbg);
    }
  }

  /**
   * Tests the algorithm that clears sensitive data.
   *
   * @param type
   *          the DRBG type.
   */
  private static void testClearSensitiveData(DrbgType type) {
    // Uses the first generate vector's state so that the sensitive fields hold values.
    AbstractDrbg drbg = createState(type, DrbgParamTables.getTableFor(type)[0]);

    // Keeps references before clearing, so the check can confirm both that the fields became null
    // and that the old arrays were zeroed in place.
    byte[] nonce = drbg.nonce;
    byte[] key = drbg.key;
    byte[] state = drbg.state;
    byte[] buffer = drbg.buffer;
    byte[] entropyInput = drbg.entropyInput;

    drbg.clearSensitiveData();

    // Also requires the reseed counter, prediction resistance and security strength to be reset.
    if (drbg.nonce != null || drbg.key != null || drbg.state != null || drbg.buffer != null || drbg.entropyInput != null
        || drbg.reseedCounter != 0 || drbg.predictionResistance || drbg.securityStrength != 0 || isNotAllZero(nonce)
        || isNotAllZero(key) || isNotAllZero(state) || isNotAllZero(buffer) || isNotAllZero(entropyInput)) {
      throw new IllegalStateException("Implementation failed self-test: clear sensitive data");
    }
  }

  /**
   * Checks not all array elements are 0.
   *
   * @param array
   *          the byte array to check.
   * @return true if not all array elements are 0.
   */
  private static boolean isNotAllZero(byte[] array) {
    // A null array counts as all zero, so a field that was never set passes.
    if (array == null) {
      return false;
    }
    // ORs all the bytes together, so any nonzero byte gives a nonzero result; for example, {0, 0,
    // 4} yields 4.
    int orOfArray = 0;
    for (byte b : array) {
      orOfArray |= b;
    }
    return orOfArray != 0;
  }
}
