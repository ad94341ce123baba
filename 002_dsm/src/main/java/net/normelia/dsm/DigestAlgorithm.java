/*
 * Maps each supported digest to the name MessageDigest.getInstance accepts and to its object
 * identifier. forOID turns a parsed OID back into a constant by a linear scan of values(), and
 * callers then use getJcaName to build the digest.
 */
package net.normelia.dsm;

/**
 * Supported digest algorithms with their JCA name and OID.
 */
public enum DigestAlgorithm {

    SHA1("SHA-1", "1.3.14.3.2.26"),

    SHA224("SHA-224", "2.16.840.1.101.3.4.2.4"),

    SHA256("SHA-256", "2.16.840.1.101.3.4.2.1"),

    SHA384("SHA-384", "2.16.840.1.101.3.4.2.2"),

    SHA512("SHA-512", "2.16.840.1.101.3.4.2.3");

    private final String jcaName;

    private final String oid;

    DigestAlgorithm(final String jcaName, final String oid) {
        this.jcaName = jcaName;
        this.oid = oid;
    }

    /**
     * Throws DSMException instead of returning null for an unknown OID.
     */
    public static DigestAlgorithm forOID(String oid) throws DSMException {
        for (DigestAlgorithm digestAlgorithm : DigestAlgorithm.values()) {
            // The comparison starts from the constant's non-null OID, so a null argument matches
            // nothing and ends in DSMException instead of NullPointerException.
            if (digestAlgorithm.oid.equals(oid)) {
                return digestAlgorithm;
            }
        }
        throw new DSMException("Unsupported algorithm: " + oid);
    }

    /**
     * @return the name for MessageDigest.getInstance
     */
    public String getJcaName() {
        return jcaName;
    }

    public String getOid() {
        return oid;
    }
}
