/*
 * Turns a split transformation into a ready cipher object. A one-part name can only be RC4.
 * Otherwise createEngine picks the block engine first, the mode name picks a mode object (with an
 * optional feedback size), and the padding name picks a PaddingScheme. The mode then receives the
 * padding and after it the engine. Every unknown name or malformed part ends in
 * NoSuchAlgorithmException, which carries the joined transformation.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

/**
 * Assembles symmetric ciphers from the parts of a transformation.
 */
public final class ModuleLocator {

    private ModuleLocator() {
    }

    /**
     * parts is {alg, mode, padding}, for example {"AES", "CBC", "PKCS5Pad"}, or {"RC4"} for the
     * stream cipher. Names are matched ignoring case. A feedback mode may carry its feedback size
     * in bits, as in "CFB-8"; without it the feedback is one block. Paddings are NoPad and
     * PKCS5Pad.
     */
    public static SymmCipher createCipher(String[] parts, CryptoContext module) throws NoSuchAlgorithmException {
        // The module must be a KeyData; any other CryptoContext fails this cast with
        // ClassCastException before any name is examined.
        KeyData m = (KeyData) module;
        // Rejoined only for exception messages, e.g. {"AES", "CBC", "NoPad"} becomes
        // "AES/CBC/NoPad".
        String transformation = String.join("/", parts);
        if (parts.length == 1) {
            if (parts[0].equalsIgnoreCase("RC4")) {
                return new RC4Cipher(m);
            }
            throw new NoSuchAlgorithmException(transformation);
        }
        // Two parts, or four or more, are rejected; a block cipher needs an algorithm, a mode and
        // a padding.
        if (parts.length != 3) {
            throw new NoSuchAlgorithmException(transformation);
        }
        // The engine is made before the mode so that its block size can supply the default
        // feedback size.
        SymmetricCipher engine = createEngine(parts[0], transformation);

        // A limit of 2 splits at the first hyphen only: "CFB-8" gives {"CFB", "8"}, while
        // "CFB-8-1" leaves "8-1", which fails parseInt below.
        String[] modeParts = parts[1].split("-", 2);
        String mode = modeParts[0];
        // The default feedback is one whole block: a 16-byte AES block gives 128 bits.
        int feedbackBits = engine.getBlockSize() * 8;
        if (modeParts.length == 2) {
            try {
                // The suffix is parsed for every mode, but only the CFB and OFB branches receive
                // feedbackBits.
                feedbackBits = Integer.parseInt(modeParts[1]);
            } catch (NumberFormatException e) {
                throw new NoSuchAlgorithmException(transformation);
            }
        }
        AbstractSymmCipher2 cipher;
        if (mode.equalsIgnoreCase("ECB")) {
            cipher = new EcbCipher(m);
        } else if (mode.equalsIgnoreCase("CBC")) {
            cipher = new CbcMode(m);
        } else if (mode.equalsIgnoreCase("CBC_CS2")) {
            cipher = new CbcCs2Mode(m);
        } else if (mode.equalsIgnoreCase("CBC_CS3")) {
            cipher = new CbcCs3Mode(m);
        } else if (mode.equalsIgnoreCase("CTR")) {
            cipher = new CtrMode(m);
        } else if (mode.equalsIgnoreCase("GCM")) {
            cipher = new GcmMode(m);
        } else if (mode.equalsIgnoreCase("CCM")) {
            cipher = new CcmMode(m);
        } else if (mode.equalsIgnoreCase("XTS")) {
            cipher = new XtsMode(m);
        } else if (mode.equalsIgnoreCase("CFB")) {
            // CFB and OFB are the only modes wrapped in PaddedModeCipher, around an inner mode
            // object that takes the feedback size.
            cipher = new PaddedModeCipher(m, new CfbMode(m, feedbackBits));
        } else if (mode.equalsIgnoreCase("OFB")) {
            cipher = new PaddedModeCipher(m, new OfbCipher(m, feedbackBits));
        } else {
            throw new NoSuchAlgorithmException(transformation);
        }

        PaddingScheme padding;
        if (parts[2].equalsIgnoreCase("NoPad")) {
            // NoPad is represented by a null padding scheme.
            padding = null;
        } else if (parts[2].equalsIgnoreCase("PKCS5Pad")) {
            padding = new PKCS5Padding();
        } else {
            throw new NoSuchAlgorithmException(transformation);
        }
        // The padding is handed over before the engine is attached, and both steps happen on every
        // successful path.
        cipher.checkPadding(padding);
        cipher.setBlockCipher(engine);
        return cipher;
    }

    /**
     * Maps the algorithm name to a new engine, ignoring case; transformation is used only in the
     * exception for an unknown name.
     */
    private static SymmetricCipher createEngine(String alg, String transformation) {
        if (alg.equalsIgnoreCase("AES")) {
            return new AesCipher();
        } else if (alg.equalsIgnoreCase("DES")) {
            return new DesCipher();
        } else if (alg.equalsIgnoreCase("DESede")) {
            return new TripleDesCipher();
        } else if (alg.equalsIgnoreCase("DESX")) {
            return new DesxCipher();
        } else if (alg.equalsIgnoreCase("RC2")) {
            return new Rc2Cipher();
        } else if (alg.equalsIgnoreCase("RC5")) {
            return new RC5Cipher();
        }
        throw new NoSuchAlgorithmException(transformation);
    }
}
