/*
 * Certificate-creation validation registered under the type "X.509"; it applies only the basic
 * checks on the creation parameters.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertComplianceAdjustment;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationException;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertCreationParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.IssuerInformation;

/**
 * "X.509", the default validation: positive serial number, ordered validity period, extensions
 * only in a version 3 certificate (RFC 5280 4.1).
 */
public class DefaultCertValidation extends CertCreationValidation
{
    @Override
    String getType()
    {
        return "X.509";
    }

    /**
     * The issuer, compliance adjustment and context are ignored. Only the parameter spec is
     * checked, and a CertCreationException from checkBasic passes straight to the caller.
     */
    @Override
    void validate(IssuerInformation issuer, CertCreationParameterSpec spec, CertComplianceAdjustment adjustment,
           FipsContext context) throws CertCreationException
    {
        checkBasic(spec);
    }
}
