/*
 * Holds a digest algorithm name and builds a new java.security.MessageDigest for it on each
 * newMessageDigest call, reporting an unknown name as a PDFInvalidParameterException. Changing the
 * name through the setter affects only digests created afterwards.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Factory for instances of the message digest
 */
public final class MessageDigestFactory
{
    /**
     * The name is not checked when it is stored; a bad name surfaces only when a digest is
     * requested.
     */
    private String digestMethodName;

    public MessageDigestFactory(String methodName)
    {
        this.digestMethodName = methodName;
    }

    /**
     * @return  a new instance of the appropriate message digest
     * @throws  PDFInvalidParameterException
     */
    public MessageDigest newMessageDigest() throws PDFInvalidParameterException
    {
        MessageDigest mdObject = null;

        try
        {
            // getInstance returns a separate object per call, so callers never share digest state.
            mdObject = MessageDigest.getInstance(digestMethodName);
        }
        catch (NoSuchAlgorithmException e)
        {
            // The original NoSuchAlgorithmException is kept as the cause.
            throw new PDFInvalidParameterException("Could not instantiate " +
                                                   digestMethodName +
                                                   " message digest.", e);
        }

        return mdObject;
    }

    public String getDigestMethodName()
    {
        return digestMethodName;
    }

    public void setDigestMethodName(String methodName)
    {
        digestMethodName = methodName;
    }
}

/* 
 * Local Variables:
 * mode: java
 * c-basic-offset: 4
 * tab-width: 4
 * End:
 */
