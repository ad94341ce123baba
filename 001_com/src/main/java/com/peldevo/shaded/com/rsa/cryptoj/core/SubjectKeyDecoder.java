/*
 * Turns a parsed SubjectPublicKeyInfo into a PublicKey. It reads the algorithm name from the first
 * component and re-encodes the whole value in DER as an X509EncodedKeySpec. It then passes that
 * spec to the key factory KeyFactoryFinder picks for the algorithm from the given context and
 * devices.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Builds the public key a SubjectPublicKeyInfo value carries, with the key factory of its
 * algorithm (RSA, DSA, EC or DH).
 */
public final class SubjectKeyDecoder
{
    private final Asn1Value subjectPublicKeyInfo;

    private final FipsContext context;

    private final List<Device> devices;

    /**
     * @param subjectPublicKeyInfo a SubjectPublicKeyInfo value (universal SEQUENCE tag)
     * @param context the FIPS 140 context of the key factory
     * @param devices the devices to use, in order of preference
     */
    public SubjectKeyDecoder(Asn1Value subjectPublicKeyInfo, FipsContext context, List<Device> devices)
    {
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        this.context = context;
        this.devices = devices;
    }

    /**
     * @return the public key
     * @throws GeneralSecurityException if the algorithm has no key factory or the key is invalid
     */
    public PublicKey decode() throws GeneralSecurityException
    {
        // Component 0 is the AlgorithmIdentifier; its algorithm name, not the OID, selects the
        // factory.
        String algorithm = new AlgorithmIdentifier(subjectPublicKeyInfo.getComponent(0)).getAlgorithmName();
        // The spec takes the complete SubjectPublicKeyInfo encoding, not just the key bits, so the
        // full value is re-encoded.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Asn1Codec.encodeDer(subjectPublicKeyInfo));
        return KeyFactoryFinder.find(algorithm, context, devices, null).engineGeneratePublic(spec);
    }
}
