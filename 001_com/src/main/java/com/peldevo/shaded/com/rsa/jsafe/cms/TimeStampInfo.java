/*
 * Immutable holder of the fields of a time-stamp token's TSTInfo. The constructor copies the
 * mutable arguments: the imprint hash, the generation time and the TSA name. The getters return
 * fresh copies of those, so neither the caller that built the object nor one reading it can change
 * what it holds. Strings and BigIntegers are immutable and are shared as is.
 */
package com.peldevo.shaded.com.rsa.jsafe.cms;

import java.math.BigInteger;
import java.util.Date;

/**
 * The information of a time-stamp token, a TSTInfo (RFC 3161, 2.4.2): what was stamped (the
 * message imprint), when, under which policy and by which serial number.
 */
public final class TimeStampInfo
{
    private final String policy;

    private final String hashAlgorithm;

    private final byte[] hashedMessage;

    private final BigInteger serialNumber;

    private final Date genTime;

    private final BigInteger nonce;

    private final boolean ordering;

    private final byte[] tsaName;

    /**
     * @param policy the TSA policy identifier
     * @param hashAlgorithm the identifier of the hash algorithm of the imprint
     * @param hashedMessage the hash of the stamped data
     * @param serialNumber the serial number of the token
     * @param genTime the time of the stamp
     * @param nonce the nonce of the request, or {@code null}
     * @param ordering whether tokens of the TSA are ordered by genTime alone
     * @param tsaName the encoding of the GeneralName of the TSA, or {@code null}
     */
    public TimeStampInfo(String policy, String hashAlgorithm, byte[] hashedMessage, BigInteger serialNumber,
                         Date genTime, BigInteger nonce, boolean ordering, byte[] tsaName)
    {
        this.policy = policy;
        this.hashAlgorithm = hashAlgorithm;
        // hashedMessage and genTime are dereferenced, so a null for either throws
        // NullPointerException; nonce and tsaName may be null.
        this.hashedMessage = hashedMessage.clone();
        this.serialNumber = serialNumber;
        // A new Date with the same millisecond value, so later setTime calls on the caller's Date
        // do not reach this object.
        this.genTime = new Date(genTime.getTime());
        this.nonce = nonce;
        this.ordering = ordering;
        this.tsaName = tsaName == null ? null : tsaName.clone();
    }

    /**
     * @return the TSA policy identifier
     */
    public String getPolicy()
    {
        return policy;
    }

    /**
     * @return the identifier of the hash algorithm of the message imprint
     */
    public String getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    /**
     * @return the hash of the stamped data
     */
    public byte[] getHashedMessage()
    {
        // Each call returns a new array, so changing it leaves the stored hash as it was.
        return hashedMessage.clone();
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
        return new Date(genTime.getTime());
    }

    /**
     * @return the nonce, or {@code null}
     */
    public BigInteger getNonce()
    {
        return nonce;
    }

    /**
     * @return whether the tokens of the TSA are ordered by genTime alone
     */
    public boolean isOrdering()
    {
        return ordering;
    }

    /**
     * @return the encoding of the GeneralName of the TSA, or {@code null}
     */
    public byte[] getTsaName()
    {
        // A null name is returned as is; only a present name is cloned.
        return tsaName == null ? null : tsaName.clone();
    }
}
