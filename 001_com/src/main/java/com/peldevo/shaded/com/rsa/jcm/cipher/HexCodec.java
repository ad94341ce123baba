/*
 * Routes self-test hex constants through ByteUtil.hexStringToByteArray, so the decoding rules live
 * in one shared helper.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Hex decoding for the constants of the self tests.
 */
final class HexCodec {

    private HexCodec() {
    }

    /**
     * Decodes a hex string of even length, upper or lower case.
     */
    static byte[] hexStringToByteArray(String hex) {
        return ByteUtil.hexStringToByteArray(hex);
    }
}
