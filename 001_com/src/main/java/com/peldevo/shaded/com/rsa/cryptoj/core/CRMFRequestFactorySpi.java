/*
 * Creates CRMF certificate requests for the request factory. Generating needs a CRMFParameterSpec
 * and, optionally, CRMFProofGenerationParams, and loading decodes the bytes that the base class
 * reads from the stream. Both paths build a CRMFCertRequest tied to the factory's FIPS context.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequest;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequestException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ProofGenerationParameters;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.CRMFParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.cert.crmf.CRMFProofGenerationParams;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * CRMF (RFC 4211) requests: generated from a CRMFParameterSpec and optional
 * CRMFProofGenerationParams, loaded as a CertReqMsg.
 */
public final class CRMFRequestFactorySpi extends CertRequestFactorySpi {

    public CRMFRequestFactorySpi(final FipsContext context) {
        super(context);
    }

    @Override
    public String getType() {
        return "CRMF";
    }

    @Override
    public CertRequest generateRequest(final AlgorithmParameterSpec parameters, final ProofGenerationParameters options)
            throws InvalidAlgorithmParameterException, CertRequestException {
        // instanceof is false for null, so a null spec is rejected too.
        if (!(parameters instanceof CRMFParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Expected CRMFParameterSpec.");
        }
        // Options may be null, and the cast below then passes null on.
        if (options != null && !(options instanceof CRMFProofGenerationParams)) {
            throw new InvalidAlgorithmParameterException("Expected CRMFProofGenerationParams.");
        }
        // The two checks above mean neither cast can fail.
        return new CRMFCertRequest(context, (CRMFParameterSpec) parameters, (CRMFProofGenerationParams) options);
    }

    @Override
    CertRequest decodeRequest(final byte[] encoding) throws CertRequestException {
        // The array is wrapped, not copied, so the request reads the caller's bytes directly.
        return new CRMFCertRequest(context, ByteBuffer.wrap(encoding));
    }
}
