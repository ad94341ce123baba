/*
 * Declares the crypt operations for a document: on whole byte arrays, on byte streams from their
 * current positions, and through a separate state object for work done in pieces.
 */
package com.adobe.pdfjt.core.securityframework;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;

/**
 * Encrypts and decrypts the strings and streams of a document with one crypt method. The
 * reference passed with the data (object number and generation) completes the key for that object.
 */
public interface EncryptionHandler
{
    /**
     * Returns the encrypted form of content for the object named by reference.
     */
    byte[] encrypt(byte[] content, byte[] reference) throws PDFSecurityConfigurationException;

    /**
     * The inverse of encrypt: it needs the same reference that was used to encrypt.
     */
    byte[] decrypt(byte[] content, byte[] reference) throws PDFSecurityConfigurationException;

    /**
     * Encrypts from the position of in to its end, writing at the position of out.
     */
    void encrypt(InputByteStream in, OutputByteStream out, byte[] reference)
        throws PDFSecurityConfigurationException, PDFIOException;

    /**
     * The stream counterpart of decrypt. It reads from the position of in to its end and writes at
     * the position of out.
     */
    void decrypt(InputByteStream in, OutputByteStream out, byte[] reference)
        throws PDFSecurityConfigurationException, PDFIOException;

    /**
     * A new state for encrypting or decrypting one object in pieces.
     */
    EncryptionHandlerState createEncryptionHandlerState() throws PDFSecurityConfigurationException;
}
