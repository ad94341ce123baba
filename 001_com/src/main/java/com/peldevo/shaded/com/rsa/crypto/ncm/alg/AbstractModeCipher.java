package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;

/**
 * Base class for mode ciphers.
 *
 */
public abstract class AbstractModeCipher extends AbstractSymmCipher {

    public enum Mode {
        ECB, CBC, CBC_CS3, CFB, OFB, CTR, GCM, CCM, XTS;
        
        String getDisplayName() {
            // Example: a base name X in CBC_CS3 mode becomes "X_CTS" in withMode; every other mode
            // uses its enum name.
            return this == CBC_CS3 ? "CTS" : name();
        }
        
        boolean isFeedback() {
            return this == CFB || this == OFB;
        }
    }

    public enum Padding {
        /**
         * code is the value passed to the native setPaddingMode.
         */
        NOPAD("NoPad",0), PKCS5PAD("PKCS5Pad", 1), ISO10126PAD("ISO10126Pad",2);
        final String displayName;
        final int code;
        Padding(String displayName, int code) {
            this.displayName = displayName;
            this.code = code;
        }
    }
    
    final String baseName;
    final Mode mode2;
    final Padding padding;

    AbstractModeCipher(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl cryptoModule,
            String fullName,
            String baseAlg,
            Mode mode,
            int feedbackSize,
            Padding padding,
            AbstractSymmCipher.PbeScheme pbeScheme,
            String algName,
            int blockSize) {
        super(cryptoModule, pbeScheme, algName, blockSize);
        baseName = baseAlg;
        this.mode2 = mode;
        this.padding = padding;
        
        // PKCS11 requires NoPad for ECB and does not support ISO10126.
        if (isPKCS11Object() && ((mode==Mode.ECB && padding!=Padding.NOPAD) || padding==Padding.ISO10126PAD)) {
            throw new NoSuchAlgorithmException(fullName);
        }
        // Disable ECB with ISO10126 padding in NCM
        if (mode==Mode.ECB && padding==Padding.ISO10126PAD) {
            throw new NoSuchAlgorithmException(".../ECB/ISO10126 temporarily disabled in NCM");
        }
        // Modes other than CBC and ECB require NoPad.
        if (mode!=Mode.CBC && mode!=Mode.ECB && padding!=Padding.NOPAD) {
            throw new NoSuchAlgorithmException(fullName);
        }
        // a non-zero feedback size is only supported for feedback modes with the block size in bits
        if (feedbackSize!=0) {
            // A feedback size of 0 means the default. Otherwise only CFB or OFB with a full block
            // is accepted, e.g. 128 for a 16-byte block.
            if (!mode.isFeedback() || feedbackSize!=getBlockSize()*8) {
                throw new NoSuchAlgorithmException(fullName);
            }
        }
        createCipher();
    }

    
    /**
     * Constructs the native name of the algorithm for the given key size.
     * @param keySize
     * @return Base cipher name + mode, or with PBES1, prefix w/ PBE-.
     */
    @Override
    final String algNameForKeySize(int keySize) {
        // With the PKCS5 scheme, no mode suffix is added to the cipher name.
        if (mode==AbstractSymmCipher.PbeScheme.PKCS5) {
            return "PBE-" + algName + '-' + getCipherName(keySize);
        }
        else {
            return withMode(getCipherName(keySize));
        }
    }

    
    /**
     * Returns the base name of the cipher for the given key size.
     * @param inKeySize length of key in bits.
     * @return the name for the given key size.
     */
    String getCipherName(int inKeySize) {
        return baseName;
    }

    
    /**
     * @param cipherName
     * @return <cipherName>_<MODE>(UC)
     */
    String withMode(String cipherName) {
        // Example: "AES" in CBC mode becomes "AES_CBC".
        return cipherName + '_' + mode2.getDisplayName();
    }

    
    /**
     * Sets padding mode in addition to initializing cipher.
     */
    @Override
    void createCipherForKeySize(int keySize) {
        super.createCipherForKeySize(keySize);
        // Padding is set natively only when no PBE scheme is in use.
        if (mode==AbstractSymmCipher.PbeScheme.NONE) {
            setPaddingMode(padding.code);
        }
    }


    
    /**
     * Random number is only used if ISO10126 padding is specified.
     */
    @Override
    void setRandom(SecureRandom random) {
        // Other paddings ignore the random, so nothing is passed to the base class.
        if (padding==Padding.ISO10126PAD) {
            super.setRandom(random);
        }
    }


    /**
     * Initializes the native cipher, then enables cipher buffering in C
     * if padding is NOPAD.
     */
    @Override
    void initNativeCipher(SecretKeyImpl key, AlgInputParams inParams, byte[] iv) {
        if (iv!=null) {
            // CCM and GCM take IVs of any length here; every other mode needs exactly one block.
            if (mode2!=Mode.CCM && mode2!=Mode.GCM && iv.length!=getBlockSize()) {
                throw new InvalidAlgorithmParameterException("Invalid IV size");
            }
        }
        super.initNativeCipher(key, inParams, iv);

        // enable cipher buffering in C if NOPAD
        if (mode==AbstractSymmCipher.PbeScheme.NONE && padding==Padding.NOPAD &&
                (mode2==Mode.ECB || mode2==Mode.CBC)) {
            setCipherBuffering(true);
        }
    }


    
    @Override
    public int getOutputSize(int inputLen) {
        if (inputLen<0) {
            throw new IllegalArgumentException("inputLen parameter is negative");
        }
        
        int blockSize = getBlockSize();
        // PKCS11 objects get one extra block when encrypting
        int paddedBlock = encrypting && isPKCS11Object() ? blockSize : 0;
        
        // feedback and CTR modes need no extra space
        if (mode2.isFeedback() || mode2==Mode.CTR) {
            return inputLen;
        }
        
        // CBC-CS3 gets 2 extra blocks
        if (mode2==Mode.CBC_CS3) {
            return inputLen + blockSize*2;
        }

        // for NOPAD, return len to nearest block
        if (padding==Padding.NOPAD) {
            // Example with 16-byte blocks and 20 bytes of input: NOPAD gives 32. The padded branch
            // gives (1 + 1) * 16 = 32 when decrypting, and ((20 + 15) / 16 + 1) * 16 = 48 when encrypting. With
            // 32 bytes of input, both padded forms give 48.
            return (inputLen + blockSize - 1) / blockSize * blockSize + paddedBlock;
        }
        else {
            if (encrypting) {
                return ((inputLen + blockSize - 1) / blockSize + 1) * blockSize + paddedBlock;
            }
            else {
                return (inputLen / blockSize + 1) * blockSize;
            }
        }
    }

    
    @Override
    String getAlgSuffix(boolean clone) {
        // When clone is true the padding is left out, e.g. "AES/CBC" instead of
        // "AES/CBC/PKCS5Pad".
        return clone ? baseName + '/' + mode2.name() : baseName + '/' + mode2.name() + '/' + padding.displayName;
    }
    
    @Override
    public int getFeedbackSize() {
        return mode2.isFeedback() ? getBlockSize() : 0;  
    }


    @Override
    public boolean isIVRequired() {
        // Every mode except ECB reports that it needs an IV.
        return mode2!=Mode.ECB;
    }
    
    /**
     * Enables or disables cipher buffering (full block buffering) in C. For padding NOPAD only.
     * @param enable flag to enable / disable buffering
     */
    private native void setCipherBuffering(boolean enable);

    /**
     * Enables the given padding mode in C.
     */
    private native void setPaddingMode(int paddingCode) throws CCMEException;

}
