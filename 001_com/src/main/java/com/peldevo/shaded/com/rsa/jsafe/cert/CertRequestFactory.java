package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.PKCS10RequestFactorySpi;
import com.peldevo.shaded.com.rsa.cryptoj.core.CRMFRequestFactorySpi;
import com.peldevo.shaded.com.rsa.cryptoj.core.CertRequestFactorySpi;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.jsafe.provider.JceSupport;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class represents a factory for instances of CertRequest. There are two applicable request types for
 * CertRequestFactories: PKCS#10 requests ("PKCS10") and Certificate Request Message Format requests ("CRMF").
 */
public final class CertRequestFactory {

    /**
     * Chosen once in createFactory from the request type. Every public operation forwards to it,
     * so a factory never changes type after creation.
     */
    private final CertRequestFactorySpi delegate;

    /**
     * Private, so instances come only from getInstance, which has already matched the request
     * type.
     */
    private CertRequestFactory(CertRequestFactorySpi delegate) {
        this.delegate = delegate;
    }

    /**
     * Get an instance of CertRequestFactory with specified type.
     * 
     * @param requestType the type of CertRequest that this CertRequestFactory instances will create instances of
     * @return the CertRequestFactory
     * @throws CertRequestException if the requested certificate request type is not supported
     * @throws IllegalArgumentException if requestType is null.
     */
    public static CertRequestFactory getInstance(String requestType) throws CertRequestException {
        // Takes its context from GlobalFipsContext.getCurrentContext() rather than from the caller. A null requestType is still
        // rejected in createFactory.
        return createFactory(requestType, GlobalFipsContext.getCurrentContext());
    }

    /**
     * Get an instance of CertRequestFactory.
     *
     * @param requestType the type of request to create
     * @param context the FIPS140Context associated to the CertRequestFactory.
     * @return the CertRequestFactory
     * @throws IllegalArgumentException if requestType or context is null.
     * @throws CertRequestException if the requested certificate request type is not supported
     */
    public static CertRequestFactory getInstance(String requestType, FIPS140Context context)
            throws CertRequestException {
        // Checked before requestType, so when both are null the message names the context.
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be null");
        }
        // Only a non-null context reaches this conversion.
        return createFactory(requestType, JceSupport.toCryptoContext(context));
    }

    /**
     * Shared by both getInstance forms. requestType is matched ignoring case, so "PKCS10",
     * "pkcs10" and "Crmf" are all accepted. Any other value, including the empty string, ends in
     * CertRequestException.
     */
    private static CertRequestFactory createFactory(String requestType, FipsContext context)
            throws CertRequestException {
        if (requestType == null) {
            throw new IllegalArgumentException("The requestType cannot be null");
        }
        // Runs after the null check and before either delegate is built, so it applies to both
        // request types alike.
        context.requireUser();
        if (requestType.equalsIgnoreCase("pkcs10")) {
            return new CertRequestFactory(new PKCS10RequestFactorySpi(context));
        } else if (requestType.equalsIgnoreCase("crmf")) {
            return new CertRequestFactory(new CRMFRequestFactorySpi(context));
        } else {
            // The caller's string is echoed in the message exactly as given.
            throw new CertRequestException("Unsupported certificate request " + requestType);
        }
    }

    /**
     * Returns the type of CertReqest this factory creates.
     *
     * @return the type of CertReqest this factory creates.
     */
    public String getType() {
        return delegate.getType();
    }

    /**
     * Generates an optionless certificate request based on the specified algorithm parameters.
     * 
     * @param parameters the algorithm parameters for key generation
     * @return the generated request
     * @throws InvalidAlgorithmParameterException if the given parameter is invalid
     * @throws CertRequestException if the certificate request could not be created
     */
    public CertRequest generateRequest(AlgorithmParameterSpec parameters) throws InvalidAlgorithmParameterException,
            CertRequestException {
        return delegate.generateRequest(parameters);
    }

    /**
     * Generates a certificate request based on the specified algorithm parameters.
     * 
     * @param parameters the algorithm parameters for key generation
     * @param options the options to include in the request
     * @return the generated request
     * @throws InvalidAlgorithmParameterException if the given parameter is invalid
     * @throws CertRequestException if the certificate request could not be created
     */
    public CertRequest generateRequest(AlgorithmParameterSpec parameters, ProofGenerationParameters options)
            throws InvalidAlgorithmParameterException, CertRequestException {
        return delegate.generateRequest(parameters, options);
    }

    /**
     * Loads a certificate request from the specific input stream.
     * 
     * @param inputStream the input stream to read the request from
     * @return the loaded request
     * @throws CertRequestException if the certificate request could not be created
     */
    public CertRequest loadRequest(InputStream inputStream) throws CertRequestException {
        return delegate.loadRequest(inputStream);
    }
}
