/*
 * Plugs PKCS #10 certification requests into the CertRequestFactorySpi framework. generateRequest
 * checks that both arguments are the PKCS #10 types and builds a new, signed PKCS10CertRequest.
 * decodeRequest builds one from an existing encoding. Both paths pass on the FipsContext held by
 * the superclass.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequest;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequestException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ProofGenerationParameters;
import com.peldevo.shaded.com.rsa.jsafe.cert.pkcs10.PKCS10ParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.pkcs10.PKCS10SigningParameters;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * PKCS #10 (RFC 2986) requests: generated from a PKCS10ParameterSpec and signed with the key of
 * the PKCS10SigningParameters, loaded as a CertificationRequest.
 */
public final class PKCS10RequestFactorySpi extends CertRequestFactorySpi {

    public PKCS10RequestFactorySpi(final FipsContext context) {
        super(context);
    }

    @Override
    public String getType() {
        return "PKCS10";
    }

    /**
     * A PKCS #10 request is always signed, so the signing parameters are required.
     */
    @Override
    public CertRequest generateRequest(final AlgorithmParameterSpec parameters, final ProofGenerationParameters options)
            throws InvalidAlgorithmParameterException, CertRequestException {
        // Both checks also reject null, because instanceof is false for null. A missing spec or
        // missing signing parameters therefore fails with InvalidAlgorithmParameterException, not
        // NullPointerException.
        if (!(parameters instanceof PKCS10ParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Expected PKCS10ParameterSpec.");
        }
        if (!(options instanceof PKCS10SigningParameters)) {
            throw new InvalidAlgorithmParameterException("Expected PKCS10SigningParameters to sign the request.");
        }
        return new PKCS10CertRequest(context, (PKCS10ParameterSpec) parameters, (PKCS10SigningParameters) options);
    }

    @Override
    CertRequest decodeRequest(final byte[] encoding) throws CertRequestException {
        // No check is made here that the bytes are a CertificationRequest. That is left to the
        // PKCS10CertRequest constructor, whose CertRequestException reaches the caller.
        return new PKCS10CertRequest(context, encoding);
    }
}
