package com.peldevo.shaded.com.rsa.jcp;

import java.io.Serializable;

/**
 * Enumeration class that describes the OCSP revocation status of a certificate.
 */
public final class OCSPStatusType implements Serializable {
    private final int code;
    /**
     * Must be declared before the constants. Static fields initialize in order, and each
     * constructor below writes into this array.
     */
    private static final OCSPStatusType[] byCode = new OCSPStatusType[3];

    /**
     * Codes must be distinct and in the range 0 to 2, or an entry is overwritten or the write
     * throws.
     */
    private OCSPStatusType(final int code) {
        this.code = code;
        byCode[code] = this;
    }

    static OCSPStatusType fromCode(final int code){
        // Codes outside 0 to 2 throw ArrayIndexOutOfBoundsException.
        return byCode[code];
    }

    /**
     * The certificate has not been revoked.
     */
    public static final OCSPStatusType STATUS_OK = new OCSPStatusType(0);

    /**
     * Certificate has been revoked.
     */
    public static final OCSPStatusType STATUS_REVOKED = new OCSPStatusType(1);

    /**
     * Certificate status is unknown by OCSP responder.
     */
    public static final OCSPStatusType STATUS_UNKNOWN = new OCSPStatusType(2);

    /**
     * Deserialization returns the shared instance, so == comparisons keep working.
     */
    private Object readResolve() {
        return fromCode(code);
    }
}
