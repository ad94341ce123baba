/*
 * Encodes and decodes an RSA block in place for OAEP. The label hash is computed on each
 * setAlgorithmParams call and fixes hLen, which bounds both the largest message and the smallest
 * valid block. padBlock writes the layout and masks it through the shared MGF1 generator.
 * unpadBlock unmasks in reverse order, checks the leading zero, the label hash and the 01
 * separator together, and moves the data to the start of the block. Both methods work in the
 * caller's array, and decoding zeroes whatever it leaves behind.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.util.Arrays;

/**
 * RSAES-OAEP encoding (PKCS #1 v2.2, 7.1): a padded block is 00, then the masked seed, then the
 * masked DB = lHash || 00..00 || 01 || data, where lHash is the digest of the label (the
 * "pSpecified" parameter, empty by default) and the masks come from MGF1.
 */
public final class OaepPadding implements IESParameters {

    private static final long serialVersionUID = 1L;

    private MessageDigest digest;
    private Mgf1Generator mgf;
    private byte[] labelHash;

    public OaepPadding(MessageDigest digest, Mgf1Generator mgf) {
        this.digest = digest;
        this.mgf = mgf;
        // Sets labelHash to the digest of the empty label, so the object works without parameters;
        // digest must already be assigned, because setAlgorithmParams uses it.
        setAlgorithmParams(null);
    }

    /**
     * Takes the label from the "pSpecified" entry of the parameters.
     */
    @Override
    public void setAlgorithmParams(AlgorithmParams params) {
        byte[] label = null;
        // Parameters of any other type, and null, mean the empty label.
        if (params instanceof AlgInputParams) {
            label = AlgParamUtil.getBytes((AlgInputParams) params, "pSpecified", null);
        }
        if (label == null) {
            label = new byte[0];
        }
        // labelHash takes the digest's output size, which becomes hLen for every later call.
        labelHash = new byte[digest.getDigestSize()];
        // The reset discards any partial input left in the shared digest, so the hash covers only
        // the label.
        digest.reset();
        digest.update(label, 0, label.length);
        digest.digest(labelHash, 0);
    }

    @Override
    public int sizeOf(int modulusLength) {
        // Gives the largest message for a modulus of modulusLength bytes: 256 bytes with a 32-byte
        // hash gives 256 - 64 - 2 = 190. A modulus that is too small gives 0 rather than a
        // negative size.
        return Math.max(modulusLength - 2 * labelHash.length - 2, 0);
    }

    @Override
    public int paddedLength(int dataLength, int modulusLength) throws IllegalBlockSizeException {
        if (dataLength > modulusLength - 2 * labelHash.length - 2) {
            throw new IllegalBlockSizeException("Invalid input.");
        }
        // Returns the number of bytes the padding adds; 190 data bytes in a 256-byte block gives
        // 66.
        return modulusLength - dataLength;
    }

    @Override
    public int padBlock(byte[] input, int inputOffset, int inputLength, int modulusLength, Object param,
            SecureRandom random) throws BadPaddingException {
        int hLen = labelHash.length;
        int dbLen = modulusLength - hLen - 1;
        // The data ends at the last byte of the block, so it starts modulusLength - inputLength
        // bytes after inputOffset.
        int dataStart = inputOffset + modulusLength - inputLength;
        // The first check keeps room for 00, the seed, the label hash and 01; the second requires
        // the buffer to hold the whole block from inputOffset.
        if (inputLength > modulusLength - 2 * hLen - 2 || inputOffset + modulusLength > input.length) {
            throw new BadPaddingException("Cannot perform padding: not enough space ");
        }
        // The data is moved to the end first, because the header written next starts at
        // inputOffset and would overwrite it; System.arraycopy handles the overlap as if through a
        // temporary copy.
        System.arraycopy(input, inputOffset, input, dataStart, inputLength);
        input[inputOffset] = 0;
        random.nextBytes(input, inputOffset + 1, hLen);
        System.arraycopy(labelHash, 0, input, inputOffset + 1 + hLen, hLen);
        // At the largest message length, dataStart - 1 equals inputOffset + 1 + 2 * hLen, so this
        // range is empty and 01 follows the label hash directly.
        Arrays.fill(input, inputOffset + 1 + 2 * hLen, dataStart - 1, (byte) 0);
        input[dataStart - 1] = 1;
        // DB is masked from the seed, then the seed from the masked DB.
        mgf.update(input, inputOffset + 1, hLen, input, inputOffset + 1 + hLen, dbLen);
        mgf.update(input, inputOffset + 1 + hLen, dbLen, input, inputOffset + 1, hLen);
        // This is the same value that paddedLength returns.
        return modulusLength - inputLength;
    }

    @Override
    public int unpadBlock(byte[] input, int inputOffset, int inputLength, Object param)
            throws BadPaddingException {
        int hLen = labelHash.length;
        // dbLen counts everything after the leading byte and the seed.
        int dbLen = inputLength - hLen - 1;
        // A block shorter than 00, the seed, the label hash and 01 cannot be valid; this check
        // also keeps dbLen and the scans below in range.
        if (inputLength < 2 * hLen + 2) {
            throw new BadPaddingException(INVALID_PADDING_MSG);
        }
        int db = inputOffset + 1 + hLen;
        // The masking of padBlock is undone in reverse: the seed is unmasked with the masked DB
        // first, then the DB with the recovered seed.
        mgf.update(input, db, dbLen, input, inputOffset + 1, hLen);
        mgf.update(input, inputOffset + 1, hLen, input, db, dbLen);

        // Every check runs before any is reported, so a failure does not tell which one it was.
        int bad = input[inputOffset];
        // bad starts as the leading byte and gathers each XOR difference from the label hash, so
        // it stays zero only when that byte is 00 and the hash matches.
        for (int i = 0; i < hLen; i++) {
            bad |= input[db + i] ^ labelHash[i];
        }
        int separator = -1;
        // The scan does not stop at the first nonzero byte; separator keeps the first one while
        // the rest of the block is still read.
        for (int i = db + hLen; i < inputOffset + inputLength; i++) {
            if (separator < 0 && input[i] != 0) {
                separator = i;
            }
        }
        // The first nonzero byte after the label hash must be 01; a block of only zeros leaves
        // separator at -1.
        if (bad != 0 || separator < 0 || input[separator] != 1) {
            // On failure the whole block, including the unmasked data, is zeroed before throwing.
            Arrays.fill(input, inputOffset, inputOffset + inputLength, (byte) 0);
            throw new BadPaddingException(INVALID_PADDING_MSG);
        }
        // Counts the bytes after the separator; a 01 in the last position gives an empty message
        // of length 0.
        int dataLength = inputOffset + inputLength - separator - 1;
        System.arraycopy(input, separator + 1, input, inputOffset, dataLength);
        // The tail behind the moved data is zeroed, so no padding or second copy of the plaintext
        // stays there.
        Arrays.fill(input, inputOffset + dataLength, inputOffset + inputLength, (byte) 0);
        return dataLength;
    }

    @Override
    public String getAlg() {
        return "OAEP/" + digest.getAlg() + "/" + mgf.getAlg();
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly, so the digest, the MGF and the label hash are
            // each replaced, with the MGF built on a clone of its own digest.
            OaepPadding copy = (OaepPadding) super.clone();
            copy.digest = (MessageDigest) digest.clone();
            copy.mgf = new Mgf1Generator((MessageDigest) mgf.getDigest().clone());
            copy.labelHash = labelHash.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new com.peldevo.shaded.com.rsa.crypto.CryptoException(
                "Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }
}
