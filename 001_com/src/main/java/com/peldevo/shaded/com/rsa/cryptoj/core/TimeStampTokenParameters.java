/*
 * Holds the values a TSTInfo encoder needs, fixed at construction. The Date is copied on the way
 * in and again on the way out, so changing the caller's Date or a returned one never changes the
 * stamp time. The constructor checks no argument except genTime, where null throws a
 * NullPointerException from getTime.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSParameters;

import java.math.BigInteger;
import java.util.Date;

/**
 * Parameters of a TSTInfo encoder: the TSA policy, the digest of the message imprint, the
 * serial number and time of the token and the nonce of the request.
 */
public final class TimeStampTokenParameters implements CMSParameters
{
    private final String policy;

    private final String digestAlgorithm;

    private final BigInteger serialNumber;

    private final Date genTime;

    private final BigInteger nonce;

    /**
     * @param policy the TSA policy identifier in dotted form
     * @param digestAlgorithm the digest of the message imprint, such as {@code "SHA256"}
     * @param serialNumber the serial number of the token
     * @param genTime the time of the stamp
     * @param nonce the nonce of the request, or {@code null}
     */
    public TimeStampTokenParameters(String policy, String digestAlgorithm, BigInteger serialNumber, Date genTime,
                                    BigInteger nonce)
    {
        this.policy = policy;
        this.digestAlgorithm = digestAlgorithm;
        this.serialNumber = serialNumber;
        // Copied so a later change to the caller's Date cannot move the stamp time.
        this.genTime = new Date(genTime.getTime());
        // May be null; the encoder passes it on as is.
        this.nonce = nonce;
    }

    /**
     * @return the TSA policy identifier
     */
    public String getPolicy()
    {
        return policy;
    }

    /**
     * @return the digest of the message imprint
     */
    public String getDigestAlgorithm()
    {
        return digestAlgorithm;
    }

    /**
     * @return the serial number of the token
     */
    public BigInteger getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * @return the time of the stamp
     */
    public Date getGenTime()
    {
        // A new copy on each call, so callers cannot change the stored time.
        return new Date(genTime.getTime());
    }

    /**
     * @return the nonce, or {@code null}
     */
    public BigInteger getNonce()
    {
        return nonce;
    }
}
