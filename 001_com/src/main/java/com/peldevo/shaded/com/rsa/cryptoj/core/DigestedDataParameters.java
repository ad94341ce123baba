/*
 * Holds the digest algorithm name a DigestedData encoder is built with; the string is kept exactly
 * as passed, with no null check or normalising, so either spelling reaches the encoder unchanged.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSParameters;

/**
 * Parameters of a DigestedData encoder: the digest algorithm.
 */
public final class DigestedDataParameters implements CMSParameters
{
    private final String digestAlgorithm;

    /**
     * @param digestAlgorithm the digest, such as {@code "SHA256"} or {@code "SHA-256"}
     */
    public DigestedDataParameters(String digestAlgorithm)
    {
        this.digestAlgorithm = digestAlgorithm;
    }

    /**
     * @return the digest algorithm
     */
    public String getDigestAlgorithm()
    {
        return digestAlgorithm;
    }
}
