/*
 * Passes data through unchanged for crypt filters that resolve to Identity. Byte arrays are
 * returned as the same array, and streams are copied byte for byte from input to output. The
 * reference argument is ignored everywhere, there is no base key or owning security handler, and
 * incremental processing goes through IdentityEncryptionHandlerState.
 */
package com.adobe.pdfjt.core.encryption;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;

import java.io.IOException;

public final class IdentityEncryptionHandler implements EncryptionHandler {

    public byte[] encrypt(final byte[] source, final byte[] reference) {
        // The returned array is the caller's own array, so a later change through either reference
        // is visible through both.
        return source;
    }

    public byte[] decrypt(final byte[] source, final byte[] reference) {
        return source;
    }

    public void encrypt(final InputByteStream in, final OutputByteStream out, final byte[] reference) throws PDFIOException {

        try {
            // An I/O failure during the copy is rethrown as PDFIOException, with the original
            // exception wrapped inside it.
            IO.copy(in, out);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    public void decrypt(final InputByteStream in, final OutputByteStream out, final byte[] reference) throws PDFIOException {

        try {
            IO.copy(in, out);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    public byte[] getBaseEncryptionKey() {
        return null;
    }

    public SecurityHandler getSecurityHandler() {
        return null;
    }

    public String getAlgorithm() {
        return "Identity";
    }

    public String getHandlerName() {
        // The name is an empty string rather than null.
        return "";
    }
    
    @Override
    public EncryptionHandlerState createEncryptionHandlerState() {
        return new IdentityEncryptionHandlerState();
    }
    
}
