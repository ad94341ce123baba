/*
 * Checks that RC4 encryption through a handler state gives the same bytes as one encrypt call with
 * the same key, and that decrypt turns those bytes back into the clear text. The test drives the
 * state in the order init, update, finish and joins each call's output in that order.
 */
package com.adobe.pdfjt.core.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class JCEEncryptionHandlerStateTest
{
    /**
     * With internal set, the key passed with the data is used as it is, in pieces as in one call.
     */
    @Test
    void internalKeyIsUsedAsGivenInPieces() throws Exception
    {
        JCERC4EncryptionHandler handler =
            new JCERC4EncryptionHandler(null, MessageDigest.getInstance("MD5"), true, null);
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] clear = "Some text to encrypt in two pieces.".getBytes(StandardCharsets.US_ASCII);

        // The single-call result that the piecewise output must match.
        byte[] whole = handler.encrypt(clear, key);

        EncryptionHandlerState state = handler.createEncryptionHandlerState();
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        // init takes the key, the mode and the first 10 bytes of the 35-byte text; update then
        // takes the other 25, starting at offset 10.
        pieces.write(state.init(clear, 0, 10, key, Cipher.ENCRYPT_MODE));
        pieces.write(state.update(clear, 10, clear.length - 10));
        pieces.write(state.finish());

        // RC4 is a stream cipher, so where the input is split must not change the output bytes.
        assertArrayEquals(whole, pieces.toByteArray());
        assertArrayEquals(clear, handler.decrypt(pieces.toByteArray(), key));
    }
}
