/*
 * Each getter returns one byte array per CRL or OCSP response.
 */
package com.adobe.pdfjt.services.javascript.extension;

/**
 * The revocation data a signature validation used: the encoded CRLs and OCSP
 * responses. Either may be null when none was used.
 */
public interface JSRevocationInfo
{
    byte[][] getCRLData();

    byte[][] getOCSPResponses();
}
