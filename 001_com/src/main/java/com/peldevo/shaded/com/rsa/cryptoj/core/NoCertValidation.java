/*
 * Certificate creation validation of type "X.509-NoValidation", which only checks that the spec is
 * complete enough to encode.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertComplianceAdjustment;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationException;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.IssuerInformation;

/** "X.509-NoValidation": only the fields needed to encode a certificate are required. */
public class NoCertValidation extends CertCreationValidation
{
    @Override
    String getType()
    {
        return "X.509-NoValidation";
    }

    @Override
    void validate(IssuerInformation issuer, CertCreationParameterSpec spec, CertComplianceAdjustment adjustment,
           FipsContext context) throws CertCreationException
    {
        // Issuer, adjustment and context are ignored; any CertCreationException from checkComplete
        // propagates to the caller.
        checkComplete(spec);
    }
}
