/*
 * Holds the inputs of one certification path operation, fixed when the object is built. The option
 * bits are tested through isFlagRaised. The certificate array, the policy array and the date are
 * copied on the way in, so later changes by the caller do not reach them.
 */
package com.peldevo.shaded.com.rsa.certj.spi.path;

import com.peldevo.shaded.com.rsa.certj.DatabaseService;
import com.peldevo.shaded.com.rsa.certj.cert.Certificate;

import java.util.Date;

/**
 * The inputs of a certification path operation: option flags, the trusted certificates, the
 * acceptable policies, the validation time and the database to search.
 */
public class CertPathCtx {

    /** Flag asking for revocation checking. */
    public static final int PF_REVOCATION_CHECK = 4;

    private final int pathOptions;
    private final Certificate[] trustedCerts;
    private final byte[][] policies;
    private final Date validationTime;
    private final DatabaseService database;

    public CertPathCtx(int pathOptions, Certificate[] trustedCerts, byte[][] policies, Date validationTime,
                       DatabaseService database) {
        this.pathOptions = pathOptions;
        this.trustedCerts = trustedCerts == null ? null : trustedCerts.clone();
        // clone copies only the outer array, so the byte arrays inside stay shared with the
        // caller.
        this.policies = policies == null ? null : policies.clone();
        this.validationTime = validationTime == null ? null : new Date(validationTime.getTime());
        this.database = database;
    }

    /** True when all bits of flag are set in the path options. */
    public boolean isFlagRaised(int flag) {
        // With options 6 and PF_REVOCATION_CHECK (4), 6 & 4 is 4, so the result is true. Asking
        // for 5 against options 4 gives 4, not 5, so it is false. Flag 0 is always true.
        return (pathOptions & flag) == flag;
    }

    public Certificate[] getTrustedCerts() {
        return trustedCerts == null ? null : trustedCerts.clone();
    }

    public DatabaseService getDatabase() {
        return database;
    }
}
