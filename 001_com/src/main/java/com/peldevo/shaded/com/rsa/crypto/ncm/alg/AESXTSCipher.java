package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;

import java.nio.ByteBuffer;

/**
 * 
 * AES in XTS mode. The underlying AES cipher is chosen from half the XTS key size.
 *
 */
public final class AESXTSCipher extends AesCipher {
    private static final int TWEAK_LENGTH = 16;
    private static final int BLOCK_LENGTH = 16;
    private static final int CHUNK_LENGTH = 4;
    private static final int IV_LENGTH = TWEAK_LENGTH + CHUNK_LENGTH; // 20 bytes, 16 tweak + 4 data unit length
    
    private boolean updated = false;
    private int lastDataUnitLen;

    public AESXTSCipher(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl cryptoModule,
            String algName,
            Mode mode,
            int keySize,
            Padding padding, AbstractSymmCipher.PbeScheme pbeMode, String baseName, int blockSize) {
        super(cryptoModule, algName, mode, keySize, padding, pbeMode, baseName, blockSize);
    }

    
    /**
     * XTS key selection uses half the key size to choose the AES cipher.
     */
    @Override
    String getCipherName(int xtsKeySize) {
        // Example: a 512-bit XTS key selects the 256-bit AES name, and a 256-bit XTS key selects
        // the 128-bit name.
        return super.getCipherName(xtsKeySize / 2);
    }
    
    @Override
    void initNativeCipher(SecretKeyImpl key, AlgInputParams inParams, byte[] iv) {
        byte[] tweak;
        final int dataUnitLen;
        
        // the incoming IV contains the 16 byte tweak followed by the 4 byte data unit length.
        if (iv != null) {
            final ByteBuffer buf = ByteBuffer.wrap(iv);
            // The IV must be exactly IV_LENGTH (20) bytes: a 16-byte tweak followed by a 4-byte
            // data unit length.
            if (buf.remaining() != 20) {
                throw new InvalidAlgorithmParameterException("Invalid IV: Expected 20 bytes of IV");
            }
            tweak = new byte[TWEAK_LENGTH];
            buf.get(tweak);
            // ByteBuffer defaults to big-endian, so the length is read most significant byte
            // first.
            dataUnitLen = buf.getInt();
        }
        else {
            tweak = AlgParamUtil.requireBytesParamCopy(inParams, "tweak");
            // A tweak taken from the parameters must be exactly one 16-byte block long.
            if (tweak.length != TWEAK_LENGTH) {
                throw new InvalidAlgorithmParameterException("Expected " + TWEAK_LENGTH + " bytes of tweak value");
            }
            dataUnitLen = AlgParamUtil.requireIntParam(inParams, "dataUnitLen");
            
        }

        // A data unit must hold at least one full 16-byte AES block.
        if (dataUnitLen<BLOCK_LENGTH) {
            throw new InvalidAlgorithmParameterException("Data unit length must be at least " + BLOCK_LENGTH + " bytes");
        }

        if (updated) {
            updated = false;
            
            // after an update, initialize once if the data unit length is unchanged; otherwise
            // initialize, set the new data unit length and initialize again without a key.
            if (dataUnitLen==lastDataUnitLen) {
                super.initNativeCipher(key, inParams, tweak);
                return;
            }
            else {
                lastDataUnitLen = dataUnitLen;
                super.initNativeCipher(key, inParams, tweak);
                setDataUnitLen(dataUnitLen);
                super.initNativeCipher(null, inParams, tweak);
            }
        }
        else {
            // set the data unit length before we initialize the cipher
            lastDataUnitLen = dataUnitLen;
            setDataUnitLen(dataUnitLen);
            super.initNativeCipher(key, inParams, tweak);
        }
        
    }
    @Override
    public int getOutputSize(int inputLen) {
        if (inputLen<0) {
            throw new IllegalArgumentException("inputLen parameter is negative");
        }
        // input length plus room for one tweak and one block
        return inputLen + TWEAK_LENGTH + BLOCK_LENGTH;
    }

    @Override
    public boolean isIVRequired() {
        // No IV is required because the tweak and data unit length can come from the parameters
        // instead.
        return false;
    }


    /**
     * Clears the updated state once the final operation has completed.
     */
    @Override
    public int doFinal(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset) throws BadPaddingException,
            IllegalBlockSizeException {
        final int ret = super.doFinal(input, inputOffset, inputLen, output, outputOffset);
        // The flag is cleared only if super.doFinal returns; if it throws, the cipher still counts
        // as updated.
        updated = false;
        return ret;
    }

    
    /**
     * Clears the updated state once the final operation has completed.
     */
    @Override
    public int doFinal(byte[] output, int outputOffset)
            throws BadPaddingException, IllegalBlockSizeException {
        final int ret = super.doFinal(output, outputOffset);
        updated = false;
        return ret;
    }


    /**
     * Keep track of whether update has been called but not doFinal. See the native cipher initialization.
     */
    @Override
    public int update(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset) {
        try {
            return super.update(input, inputOffset, inputLen, output, outputOffset);
        }
        finally {
            // The flag is set in finally, so even an update that fails marks the cipher as updated
            // for the next init.
            updated = true; 
        }
    }
    
    
    /**
     * Sets the XTS data unit length in the native cipher.
     */
    private native void setDataUnitLen(int dataUnitLen) throws CCMEException;
}
