/*
 * Reports a path validation outcome: a pass or fail flag that callers may also set, a failure
 * message, the policies valid for the path, and the end certificate's public key made on a named
 * device.
 */
package com.peldevo.shaded.com.rsa.certj.spi.path;

import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;

import java.util.Vector;

/**
 * The outcome of a certification path validation.
 */
public interface CertPathResult {

    /** Whether the path validated. */
    boolean getValidationResult();

    void setValidationResult(boolean result);

    /** A text telling why validation failed, or null. */
    String getMessage();

    /** The policies valid for the path. */
    Vector<PolicyInformation> getValidPolicies();

    /** The public key of the end certificate, as a key on device. */
    JSAFE_PublicKey getSubjectPublicKey(String device) throws CertificateException;
}
