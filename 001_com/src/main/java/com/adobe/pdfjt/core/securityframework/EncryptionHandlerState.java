/*
 * Declares a cipher session for one object that keeps its state across calls.
 */
package com.adobe.pdfjt.core.securityframework;

import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * Encrypts or decrypts one object in pieces: init with the first piece, update with the next ones,
 * finish for what is left. Each call returns the bytes it produced, which may be empty (or null
 * while the cipher still buffers input).
 */
public interface EncryptionHandlerState
{
    /**
     * Starts on an object.
     *
     * @param key the reference that completes the key of the object
     * @param mode 1 to encrypt, 2 to decrypt (the javax.crypto.Cipher mode values)
     */
    byte[] init(byte[] content, int offset, int length, byte[] key, int mode) throws PDFSecurityException;

    /**
     * Continues the object begun by init with the next piece. It may return null or empty while
     * input is buffered.
     */
    byte[] update(byte[] content, int offset, int length) throws PDFSecurityException;

    /**
     * Ends the object and returns whatever the cipher still held.
     */
    byte[] finish() throws PDFSecurityException;
}
