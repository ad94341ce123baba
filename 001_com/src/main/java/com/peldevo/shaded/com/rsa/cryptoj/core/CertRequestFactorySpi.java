/*
 * Sets out what one certificate request type must supply to the factory: its type name, generation
 * from parameters with optional proof options, and decoding of an encoding. The base class adds
 * the convenience overload without options and turns a stream into bytes before decodeRequest.
 * Read errors are wrapped as CertRequestException. Subclasses share the FIPS context given at
 * construction.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequest;
import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequestException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ProofGenerationParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The work behind a CertRequestFactory for one request type: getType() the type, generateRequest(parameters) and
 * generateRequest(parameters, options) generate a request, loadRequest(inputStream) loads one.
 */
public abstract class CertRequestFactorySpi {

    /** The FIPS context that owns the requests made here. */
    protected final FipsContext context;

    protected CertRequestFactorySpi(final FipsContext context) {
        this.context = context;
    }

    /**
     * @return the request type
     */
    public abstract String getType();

    /**
     * Generates a request without proof-generation options.
     */
    public CertRequest generateRequest(final AlgorithmParameterSpec parameters)
            throws InvalidAlgorithmParameterException, CertRequestException {
        // A null options argument means no proof-generation options; each subclass decides whether
        // it accepts that.
        return generateRequest(parameters, null);
    }

    /**
     * Generates a request.
     */
    public abstract CertRequest generateRequest(AlgorithmParameterSpec parameters, ProofGenerationParameters options)
            throws InvalidAlgorithmParameterException, CertRequestException;

    /**
     * Loads a request from its encoding.
     */
    public CertRequest loadRequest(final InputStream inputStream) throws CertRequestException {
        // The whole stream is read into memory before decoding starts, and it is not closed here.
        return decodeRequest(readAll(inputStream));
    }

    /**
     * Decodes a request.
     */
    abstract CertRequest decodeRequest(byte[] encoding) throws CertRequestException;

    private static byte[] readAll(final InputStream in) throws CertRequestException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            // Reading stops at the first read that returns 0 or less, which includes end of
            // stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // The IOException is kept as the cause, so the read failure stays visible to the
            // caller.
            throw new CertRequestException("Could not read request.", e);
        }
    }
}
