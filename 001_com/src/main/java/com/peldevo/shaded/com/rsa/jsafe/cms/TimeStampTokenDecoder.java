/*
 * Decodes the TSTInfo of a time-stamp token. The constructor hands the encoded TSTInfo, the
 * detached content stream and the context to Decoder. getType always reports TIMESTAMP_INFO, and
 * each subclass supplies the parsed TimeStampInfo.
 */
package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder for the information of a time-stamp token, the TSTInfo content of its SignedData.
 */
public abstract class TimeStampTokenDecoder extends Decoder
{
    /**
     * Subclass constructor.
     *
     * @param asn1InputStream the encoding of the TSTInfo
     * @param detachedContentStream detached content; a TSTInfo has none
     * @param context the crypto context
     * @throws IOException if the data cannot be read
     */
    protected TimeStampTokenDecoder(InputStream asn1InputStream, InputStream detachedContentStream,
                                    FipsContext context) throws IOException
    {
        super(asn1InputStream, detachedContentStream, context);
    }

    /**
     * Final, so no subclass can report any content type other than TIMESTAMP_INFO.
     */
    @Override
    public final ContentType getType()
    {
        return ContentType.TIMESTAMP_INFO;
    }

    /**
     * @return the information of the time-stamp token
     * @throws CMSException if it cannot be read
     */
    public abstract TimeStampInfo getTimeStampInfo() throws CMSException;
}
