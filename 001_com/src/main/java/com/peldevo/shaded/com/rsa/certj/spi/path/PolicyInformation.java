/*
 * Pairs a policy OID's contents octets with its qualifiers. The OID bytes are copied on the way in
 * and on the way out, while the qualifiers object is kept and returned as given.
 */
package com.peldevo.shaded.com.rsa.certj.spi.path;

import com.peldevo.shaded.com.rsa.certj.cert.extensions.PolicyQualifiers;

/**
 * A certificate policy OID (contents octets) with its qualifiers.
 */
public class PolicyInformation {

    private final byte[] policyOID;
    private final PolicyQualifiers qualifiers;

    public PolicyInformation(byte[] policyOID, PolicyQualifiers qualifiers) {
        this.policyOID = policyOID == null ? null : policyOID.clone();
        this.qualifiers = qualifiers;
    }

    public byte[] getPolicyOID() {
        return policyOID == null ? null : policyOID.clone();
    }

    public PolicyQualifiers getPolicyQualifiers() {
        return qualifiers;
    }
}
