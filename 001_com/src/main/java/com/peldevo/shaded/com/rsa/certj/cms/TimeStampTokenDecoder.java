/*
 * Decodes a timestamp token and exposes its timestamp info. The lower-level decoder stored by the
 * base class does the work, and this class wraps its result and checked exception in this
 * package's types.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

public final class TimeStampTokenDecoder extends Decoder
{

    /**
     * Creates a new TimeStampTokenDecoder object
     */
    protected TimeStampTokenDecoder(final com.peldevo.shaded.com.rsa.jsafe.cms.Decoder jceDecoder,
            final FIPS140Context jceCtx)
    {
        super(jceDecoder, jceCtx);
    }

    public TimeStampInfo getTimeStampInfo() throws CMSException
    {
        // The cast expects the base decoder to be a timestamp-token decoder; any other kind throws
        // ClassCastException.
        final com.peldevo.shaded.com.rsa.jsafe.cms.TimeStampTokenDecoder tstDecoder =
            (com.peldevo.shaded.com.rsa.jsafe.cms.TimeStampTokenDecoder) jceDecoder;
        try {
            return new TimeStampInfo(tstDecoder.getTimeStampInfo());
        } catch (com.peldevo.shaded.com.rsa.jsafe.cms.CMSException ex) {
            throw new CMSException(ex);
        }
    }
}
