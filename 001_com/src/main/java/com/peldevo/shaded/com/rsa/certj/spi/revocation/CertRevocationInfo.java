/*
 * Carries one revocation status code. The constructor stores any int, so a value outside the three
 * constants is kept unchanged.
 */
package com.peldevo.shaded.com.rsa.certj.spi.revocation;

/**
 * The revocation status of a certificate as a <code>CertStatusInterface</code> found it.
 */
public class CertRevocationInfo {

    public static final int CERT_NOT_REVOKED = 0;
    public static final int CERT_REVOKED = 1;
    public static final int CERT_STATUS_UNKNOWN = 2;

    private final int status;

    public CertRevocationInfo(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
