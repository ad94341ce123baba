/*
 * Incremental encryption or decryption for a JCECipherEncryptionHandler. init derives the key
 * through the handler and feeds the first piece, update feeds further pieces, and finish flushes
 * the cipher. It uses its own Cipher for the same algorithm and provider, so its progress is kept
 * apart from the handler's shared cipher. update and finish throw until init has run.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class JCEEncryptionHandlerState implements EncryptionHandlerState {

  private JCECipherEncryptionHandler handler;

  private Cipher cipher;

  private boolean initialized;

  public JCEEncryptionHandlerState(JCECipherEncryptionHandler h)
      throws PDFSecurityConfigurationException {
    handler = h;
    initialized = false;

    try {
      cipher = Cipher.getInstance(handler.mCipher.getAlgorithm(), handler.mCipher.getProvider());
    } catch (NoSuchAlgorithmException e) {
      throw new PDFSecurityConfigurationException("Cannot instantiate Cipher object", e);
    } catch (NoSuchPaddingException e) {
      throw new PDFSecurityConfigurationException("Cannot instantiate Cipher object", e);
    }
  }

  @Override
  public byte[] init(byte[] content, int offset, int length, byte[] addendum, int mode)
      throws PDFSecurityException {
    // The key is chosen the same way as in the handler's perform: the addendum as is when
    // mInternal is set, otherwise the derived complete key.
    byte[] completeKey = (handler.mInternal) ? addendum : handler.calculateCompleteKey(addendum);
    // A nonzero offset copies just the requested range; for example, offset 4 with length 10 takes
    // bytes 4 to 13. Offset zero passes the whole array, with length as the supply count.
    byte[] input = handler.initCipher(cipher,
        offset == 0 ? content : Arrays.copyOfRange(content, offset, offset + length), length, completeKey, mode);
    initialized = true;
    // The result may be null if the cipher is still buffering a partial block.
    return cipher.update(input);
  }

  @Override
  public byte[] update(byte[] content, int offset, int length) throws PDFSecurityException {
    if (initialized == false) {
      throw new PDFSecurityConfigurationException("EncryptionHandlerState is not initialized");
    }
    return cipher.update(content, offset, length);
  }

  @Override
  public byte[] finish() throws PDFSecurityException {
    if (initialized == false) {
      throw new PDFSecurityConfigurationException("EncryptionHandlerState is not initialized");
    }
    try {
      return cipher.doFinal();
    } catch (IllegalStateException e) {
      throw new PDFSecurityConfigurationException(e);
    } catch (IllegalBlockSizeException e) {
      throw new PDFSecurityConfigurationException(e);
    } catch (BadPaddingException e) {
      throw new PDFSecurityConfigurationException(e);
    }

  }
}
