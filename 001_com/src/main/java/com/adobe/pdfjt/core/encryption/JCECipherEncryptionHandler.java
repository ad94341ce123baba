/*
 * Base for symmetric cipher handlers built on a JCE Cipher. It turns a base key plus per-call
 * addendum bytes into a working key and lets the subclass set up the cipher through initCipher. It
 * then runs the cipher either over a whole byte array or over a stream read in 64 KB chunks. Each
 * instance owns one Cipher and one MessageDigest that every call reuses and reinitializes.
 * createEncryptionHandlerState hands incremental work to a separate state object that builds its
 * own Cipher but still relies on this handler's key derivation and initCipher.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class JCECipherEncryptionHandler implements EncryptionHandler {



  /**
   * Size of each chunk read from the input stream, and also the size of the buffer that doFinal
   * writes into in the stream form of perform.
   */
  protected static final int BUF_LEN = 65536;

  /**
   * Hashes the base key, the addendum and mAddition in calculateCompleteKey; digest() resets it
   * after each use so the next call starts clean.
   */
  protected MessageDigest mDigest;

  /**
   * Shared by every encrypt and decrypt call; initCipher reinitializes it each time with that
   * call's key and mode.
   */
  protected Cipher mCipher;

  protected byte[] mEncryptKey;

  // optional extra data hashed into the key

  protected byte[] mAddition = null;

  // When set, the given key is used as is instead of being combined
  // with the base encryption key by calculateCompleteKey.

  protected boolean mInternal = false;

  public JCECipherEncryptionHandler(String algorithm,
      byte[] encryptKey,
      MessageDigest digest,
      Provider provider)
      throws PDFSecurityConfigurationException {
    try {
      // With no provider, the JCE picks an installed provider that supports the transformation.
      // Either lookup failure becomes a configuration exception naming the algorithm.
      mCipher = (provider == null) ? Cipher.getInstance(algorithm) : Cipher
          .getInstance(algorithm,
              provider);
    } catch (NoSuchAlgorithmException nsae) {
      throw new PDFSecurityConfigurationException(algorithm +
          " encryption handler not available.",
          nsae);
    } catch (NoSuchPaddingException nspe) {
      throw new PDFSecurityConfigurationException(algorithm +
          " encryption handler not available.",
          nspe);
    }
    mAlgorithm = algorithm;
    mEncryptKey = encryptKey;
    mDigest = digest;
  }

  protected String mAlgorithm;

  // initCipher is implemented to initialize 'cipher' for the given key and
  // mode. It returns the data that is then fed to the cipher.

  protected abstract byte[] initCipher(Cipher cipher,
      byte[] buffer,
      int supply,
      byte[] key,
      int mode)
      throws PDFSecurityConfigurationException;

  // Unless mInternal is set, the key is mEncryptKey appended by the given
  // 'addendum' data, hashed, and cut to at most 16 bytes.

  protected byte[] perform(byte[] content, byte[] addendum, int mode)
      throws PDFSecurityConfigurationException {

    // append 'addendum' to 'mEncryptKey'

    byte[] intermediateKey = (mInternal) ? addendum : calculateCompleteKey(addendum);

    // encrypt or decrypt 'content'

    byte[] input = initCipher(mCipher, content, content.length, intermediateKey, mode);
    byte[] result = null;
    try {
      // initCipher has already set the key and mode, so a single doFinal processes the whole
      // array. Cipher errors, such as bad padding on decryption, are rethrown as configuration
      // exceptions.
      result = mCipher.doFinal(input);
    } catch (IllegalStateException ise) {
      throw new PDFSecurityConfigurationException("Error in " +
          mAlgorithm +
          " encryption handler.",
          ise);
    } catch (IllegalBlockSizeException ibse) {
      throw new PDFSecurityConfigurationException("Error in " +
          mAlgorithm +
          " encryption handler.",
          ibse);
    } catch (BadPaddingException bpe) {
      throw new PDFSecurityConfigurationException("Error in " +
          mAlgorithm +
          " encryption handler.",
          bpe);
    }
    return result;
  }

  /**
   * Example: a 5-byte base key with a 5-byte addendum hashes 10 bytes and keeps 10 hash bytes; a
   * 16-byte base key with a 5-byte addendum hashes 21 bytes and keeps 16. A null addendum returns
   * the base key itself, unhashed. A null base key hashes the addendum alone.
   */
  protected byte[] calculateCompleteKey(byte[] addendum) {
    byte[] key = getBaseEncryptionKey();
    if (addendum == null) {
      return key;
    }
    int offset = (key == null) ? 0 : key.length;
    byte[] intermediateKey = new byte[offset + addendum.length];
    if (offset > 0) {
      System.arraycopy(key, 0, intermediateKey, 0, key.length);
    }
    System.arraycopy(addendum, 0, intermediateKey, offset, addendum.length);

    mDigest.update(intermediateKey);
    // extra salt, if set
    if (mAddition != null) {
      mDigest.update(mAddition);
    }
    byte[] hash = mDigest.digest();

    // The digest output must be at least numBytes long, 16 at most here, or arraycopy throws.
    int numBytes = StrictMath.min(offset + addendum.length, 16);
    intermediateKey = new byte[numBytes];

    System.arraycopy(hash, 0, intermediateKey, 0, numBytes);
    return intermediateKey;
  }

  @Override
  public byte[] encrypt(byte[] content, byte[] addendum)
      throws PDFSecurityConfigurationException {
    return perform(content, addendum, Cipher.ENCRYPT_MODE);
  }

  @Override
  public byte[] decrypt(byte[] content, byte[] addendum)
      throws PDFSecurityConfigurationException {
    return perform(content, addendum, Cipher.DECRYPT_MODE);
  }

  protected void perform(InputByteStream in,
      OutputByteStream out,
      byte[] addendum,
      int mode)
      throws IOException, PDFSecurityConfigurationException {
    // The first chunk goes through initCipher, later chunks go straight to update, and doFinal
    // flushes whatever the cipher still holds.
    byte buf[] = new byte[BUF_LEN];

    // append 'addendum' to 'mEncryptKey'
    byte[] intermediateKey = (mInternal) ? addendum : calculateCompleteKey(addendum);

    try {
      int len = in.read(buf);
      // encrypt or decrypt 'content'
      byte[] input = initCipher(mCipher, buf, len, intermediateKey, mode);
      byte[] output = null;
      int numBytes = input.length;
      for (;;) {
        // update may return null while it is still buffering input short of a full block, so only
        // non-null output is written.
        output = mCipher.update(input, 0, numBytes);
        if (output != null) {
          out.write(output);
        }

        // Stops as soon as the stream reports nothing left, so an input that fits in one chunk is
        // never read again.
        if (in.bytesAvailable() <= 0) {
          break;
        }
        numBytes = in.read(buf);
        // Later chunks are fed from buf directly, with numBytes set to the count just read.
        input = buf;
      }
      // doFinal writes its tail into buf from index 0. A tail longer than BUF_LEN raises
      // ShortBufferException, which is rethrown as a configuration exception.
      numBytes = mCipher.doFinal(buf, 0);
      if (numBytes > 0) {
        out.write(buf, 0, numBytes);
      }
    } catch (IllegalBlockSizeException ibse) {
      throw new PDFSecurityConfigurationException("Error in " +
          mAlgorithm +
          " encryption handler.",
          ibse);
    } catch (ShortBufferException sbe) {
      throw new PDFSecurityConfigurationException("Error in " +
          mAlgorithm +
          " encryption handler.",
          sbe);
    } catch (BadPaddingException bpe) {
      throw new PDFSecurityConfigurationException("Error in " +
          mAlgorithm +
          " encryption handler.",
          bpe);
    }

  }

  @Override
  public void encrypt(InputByteStream clear,
      OutputByteStream encrypted,
      byte[] addendum)
      throws PDFSecurityConfigurationException, PDFIOException {
    try {
      // IOException from the streams is wrapped as PDFIOException; security exceptions pass
      // through unchanged.
      perform(clear, encrypted, addendum, Cipher.ENCRYPT_MODE);
    } catch (IOException ioe) {
      throw new PDFIOException(ioe);
    }
  }

  @Override
  public void decrypt(InputByteStream encrypted,
      OutputByteStream clear,
      byte[] addendum)
      throws PDFSecurityConfigurationException, PDFIOException {
    try {
      perform(encrypted, clear, addendum, Cipher.DECRYPT_MODE);
    } catch (IOException ioe) {
      throw new PDFIOException(ioe);
    }
  }

  // Returns the base encryption key that calculateCompleteKey combines
  // with the addendum.

  public byte[] getBaseEncryptionKey() {

    return mEncryptKey;
  }

  @Override
  public EncryptionHandlerState createEncryptionHandlerState()
      throws PDFSecurityConfigurationException {
    // The state keeps a reference to this handler so it can reuse its key derivation and
    // initCipher.
    return new JCEEncryptionHandlerState(this);
  }
}
