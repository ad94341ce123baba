package com.peldevo.shaded.com.rsa.jsafe.crypto;

import com.peldevo.shaded.com.rsa.cryptoj.core.JurisdictionPolicy;

/**
 * Use this class to determine the jurisdiction policy level in effect.
 * 
 * 
 */
public final class PolicyChecker
{
    /* Do not allow instantiation */
    private PolicyChecker()
    {
    }

    /**
     * This enum is used to enumerate the supported levels of the jurisdiction policy
     */
    public enum JurisdictionPolicyLevel
    {
        /**
         * The jurisdiction policy is restricted
         */
        RESTRICTED,

        /**
         * The jurisdiction policy is unlimited
         */
        UNLIMITED
    }

    /**
     * @return the level of jurisdiction policy
     */
    public static JurisdictionPolicyLevel getJurisdictionPolicyLevel()
    {
        // Any answer other than unlimited is reported as RESTRICTED; there is no third level.
        if ( JurisdictionPolicy.isUnlimited() )
            return JurisdictionPolicyLevel.UNLIMITED;
        return JurisdictionPolicyLevel.RESTRICTED;
    }
}
