/*
 * Triple-DES cipher over AbstractModeCipher with a fixed 8-byte block. getCipherName maps a key
 * size in bits to a native cipher name, and withMode then adds the mode suffix. The name chosen
 * depends on whether PBE uses PKCS5. withMode overrides the suffix for ECB, CFB and OFB before
 * falling back to the base class.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;

public final class DesEdeModeCipher extends AbstractModeCipher {
    private static final int DES_EDE3_KEY_SIZE = 192;
    private static final int BLOCK_SIZE = 8;

    public DesEdeModeCipher(final CryptoModuleImpl cryptoModuleImpl, final String algName, final Mode mode, int ivLen,
                            final Padding padding, final PbeScheme pbeScheme, final String nativeName, final int defaultKeySize) {
        super(cryptoModuleImpl, algName, "DESede", mode, ivLen, padding, pbeScheme, nativeName, defaultKeySize);
    }

    @Override
    void createCipher() {
        // Here mode holds the PBE scheme. With no PBE, the 192-bit name is looked up and checked
        // as supported instead of calling the base createCipher.
        if (mode == PbeScheme.NONE) {
            int algId = CCMEAlgorithmIdentifier.getAlgId(algNameForKeySize(DES_EDE3_KEY_SIZE));
            verifyAlgorithmIsSupported(cryptoModule.getCryptoContext(), algId);
        } else {
            super.createCipher();
        }
    }

    @Override
    String getCipherName(final int sizeInBits) {
        // Example: 128 bits gives 2DES under PKCS5 and DES_EDE otherwise; any size other than 64,
        // 128 or 192 throws InvalidKeyException.
        switch (sizeInBits) {
            case 64: return "DES"; // single DES key
            case 128: return (mode == PbeScheme.PKCS5 ? "2DES" : "DES_EDE"); // 2-key EDE. 2 keys
            case DES_EDE3_KEY_SIZE: return (mode == PbeScheme.PKCS5 ? "3DES" : "DES_EDE3"); // 3-key EDE. 3 keys
            default:
                throw new InvalidKeyException("Invalid DES ede key size");
        }
    }

    @Override
    String withMode(final String algName) {
        // Example: DES_EDE3 under OFB becomes DES_EDE3_OFB64 and under ECB stays DES_EDE3; plain
        // DES under ECB or OFB goes to the base class.
        switch (mode2) {
            case ECB:
                if (!algName.equals("DES")) return algName;
                break;
            case CFB: return algName + "_CFB64";
            case OFB:
                if (!algName.equals("DES")) return algName + "_OFB64";
                break;
            default:
                break;
        }
        return super.withMode(algName);
    }

    @Override
    void onKeySize(final int toBits) {
        final int oldBits = keySize;
        if (toBits != oldBits) {
            // keySize is zeroed before the free and rebuild, and set to toBits only after
            // createCipherForKeySize returns, so a throw leaves it at 0 rather than the old size.
            keySize = 0;
            freeObject();
            createCipherForKeySize(toBits);
            keySize = toBits;
        }
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }
}
