package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * PKCS5Padding Scheme: Includes an additional n bytes at the end of plaintext where each of these bytes will be n. This
 * pads the data out to completely fill an integral number of blocks. Algorithm parameters: null
 */
public final class PKCS5Padding implements PaddingScheme {

  /**
   * Calculates the number of additional bytes required to pad the input.
   *
   * @param length
   *          the length of the input to potentially pad.
   * @param blockSize
   *          the blocksize of the underlying cipher.
   * @return the number of bytes necessary to pad this input.
   */
  @Override
  public int paddedLength(int length, int blockSize) {
    if (length < 0) {
      return -1;
    }
    // A block size of one means no padding is added.
    if (blockSize == 1) {
      return 0;
    }
    // A full block is added when the length is already a multiple. For example, blockSize 16 gives
    // 16 for length 32 and 12 for length 20.
    int bytes = blockSize - (length % blockSize);
    return bytes;
  }

  /**
   * Pads the block with additional bytes per the algorithm.
   *
   * @param block
   *          byte array containing the plaintext.
   * @param offset
   *          initial starting offset byte into the block.
   * @param length
   *          the length of the plaintext.
   * @param blockSize
   *          the block size to pad to.
   * @param params
   *          null - not required for PKCS5Padding.
   * @param rand
   *          the random number generator.
   * @return the number of bytes used for padding.
   * @throws BadPaddingException
   *           may be thrown by the derived class to indicate it expected padding, but the padding observed was not
   *           padded as expected.
   */
  @Override
  public int padBlock(byte[] block, int offset, int length, int blockSize, Object params, SecureRandom rand)
      throws BadPaddingException {
    if (blockSize == 1) {
      return 0;
    }
    int bytes = blockSize - (length % blockSize);

    int start = offset + length;

    // Every pad byte holds the pad count; positions at or past block.length are left unwritten.
    for (int i = start; i < start + bytes; i++) {
      if (i < block.length) {
        block[i] = (byte) bytes;
      }
    }
    return bytes;
  }

  /**
   * Unpads the block per the algorithm.
   *
   * @param block
   *          the block of padded plaintext.
   * @param offset
   *          the offset of the plaintext in the block.
   * @param length
   *          the total length of the padded plaintext.
   * @param params
   *          null - not required for PKCS5Padding.
   * @return the unpadded length.
   * @throws com.peldevo.shaded.com.rsa.crypto.BadPaddingException
   *           if the padding is invalid.
   */
  @Override
  public int unpadBlock(byte[] block, int offset, int length, Object params)
      throws BadPaddingException {
    int bytes = readPadValue(block, offset, length);

    // A zero pad value arises only for one-byte input, which is returned as 0 without being
    // inspected.
    if (0 == bytes) {
      return bytes;
    }
    // Each of the last pad bytes must equal the pad value. For example, length 16 ending 04 04 04
    // 04 unpads to 12.
    for (int i = offset + (length - bytes); i < offset + length; i++) {
      if ((block[i] & 0xFF) != bytes) {
        throw new BadPaddingException("Invalid padding.");
      }
    }
    return length - bytes;
  }

  /**
   * Reads the number of padded bytes, which is given by the last byte of the buffer.
   *
   * @param block
   *          the buffer of padded plaintext.
   * @param offset
   *          the start offset in the buffer.
   * @param length
   *          the length of the padded plaintext.
   * @return the reported size of the number of bytes padding the block.
   * @throws BadPaddingException
   *           if the last byte lies outside the buffer or the pad value is not between 1 and the length.
   */
  int readPadValue(byte[] block, int offset, int length)
      throws BadPaddingException {
    if (length == 1) {
      return 0;
    }
    int lastbyte = offset + length - 1;
    if (lastbyte >= block.length) {
      throw new BadPaddingException("Invalid padding.");
    }
    // Masking reads the byte as unsigned, so 0x80 counts as 128 rather than -128.
    int bytes = block[lastbyte] & 0xFF;
    // The pad count must lie between 1 and length, so the check loop never reads before offset.
    if ((bytes < 1) || (bytes > length)) {
      throw new BadPaddingException("Invalid padding.");
    }
    return bytes;
  }

  @Override
  public String getAlg() {
    return "PKCS5Pad";
  }

  @Override
  public Object clone() {
    try {
      // The class has no fields, so a shallow copy is complete.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new CryptoException("Object.clone() unexpectedly threw"
          + " CloneNotSupportedException.");
    }
  }
}
