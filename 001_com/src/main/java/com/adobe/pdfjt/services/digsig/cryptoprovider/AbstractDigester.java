package com.adobe.pdfjt.services.digsig.cryptoprovider;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;

import java.io.InputStream;

/**
 * Base of the digesters the signers and verifiers feed data through: a plain
 * message digest, or a signature engine whose result is the signature over the
 * data.
 */
public abstract class AbstractDigester
{
    /**
     * The digest algorithm, as its name; subclasses set it before initDigester runs.
     */
    protected String digestMethod;

    /**
     * Creates the underlying engine for digestMethod.
     */
    protected abstract void initDigester() throws PDFSignatureException;

    /**
     * Reads the stream to its end and adds its bytes to the digest.
     */
    public abstract void feedDataToDigester(InputStream data) throws PDFIOException;

    /**
     * Completes the computation and returns its result: the digest, or the signature
     * for a signature digester.
     */
    public abstract byte[] calculateDigest() throws PDFSignatureException;

    /**
     * The size in bytes of the result calculateDigest returns.
     */
    public abstract int getSize() throws PDFSignatureException;
}
