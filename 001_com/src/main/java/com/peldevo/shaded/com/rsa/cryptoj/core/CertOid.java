/*
 * Holds one object identifier for the certificate code and names the attribute types the
 * certificate classes use as shared constants, all built from dotted text when the class
 * initialises. Each instance wraps one AlgorithmId made from dotted text or from arcs, and
 * construction failures surface as b. Encoding, dotted text, equality and hashing all come from
 * that wrapped value. The field is final and there is no setter, so an instance always keeps the
 * identifier it was built with.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * An object identifier as the certificate classes hold it, with the X.500 attribute types they
 * name. Parse failures throw {@link b}.
 */
public final class CertOid
{
    /** Attribute type name, 2.5.4.41. */
    public static final CertOid NAME = new CertOid("2.5.4.41");

    /** Attribute type surname, 2.5.4.4. */
    public static final CertOid SURNAME = new CertOid("2.5.4.4");

    /** Attribute type givenName, 2.5.4.42. */
    public static final CertOid GIVEN_NAME = new CertOid("2.5.4.42");

    /** Attribute type initials, 2.5.4.43. */
    public static final CertOid INITIALS = new CertOid("2.5.4.43");

    /** Attribute type generationQualifier, 2.5.4.44. */
    public static final CertOid GENERATION_QUALIFIER = new CertOid("2.5.4.44");

    /** Attribute type commonName, 2.5.4.3. */
    public static final CertOid COMMON_NAME = new CertOid("2.5.4.3");

    /** Attribute type localityName, 2.5.4.7. */
    public static final CertOid LOCALITY_NAME = new CertOid("2.5.4.7");

    /** Attribute type stateOrProvinceName, 2.5.4.8. */
    public static final CertOid STATE_OR_PROVINCE_NAME = new CertOid("2.5.4.8");

    /** Attribute type organizationName, 2.5.4.10. */
    public static final CertOid ORGANIZATION_NAME = new CertOid("2.5.4.10");

    /** Attribute type organizationalUnitName, 2.5.4.11. */
    public static final CertOid ORGANIZATIONAL_UNIT_NAME = new CertOid("2.5.4.11");

    /** Attribute type title, 2.5.4.12. */
    public static final CertOid TITLE = new CertOid("2.5.4.12");

    /** Attribute type dnQualifier, 2.5.4.46. */
    public static final CertOid DN_QUALIFIER = new CertOid("2.5.4.46");

    /** Attribute type countryName, 2.5.4.6. */
    public static final CertOid COUNTRY_NAME = new CertOid("2.5.4.6");

    /** Attribute type serialNumber, 2.5.4.5. */
    public static final CertOid SERIAL_NUMBER = new CertOid("2.5.4.5");

    /** Attribute type pseudonym, 2.5.4.65. */
    public static final CertOid PSEUDONYM = new CertOid("2.5.4.65");

    /** Attribute type domainComponent, 0.9.2342.19200300.100.1.25. */
    public static final CertOid DOMAIN_COMPONENT = new CertOid("0.9.2342.19200300.100.1.25");

    /** Attribute type emailAddress, 1.2.840.113549.1.9.1. */
    public static final CertOid EMAIL_ADDRESS = new CertOid("1.2.840.113549.1.9.1");

    /** Attribute type postalAddress, 2.5.4.16. */
    public static final CertOid POSTAL_ADDRESS = new CertOid("2.5.4.16");

    /** Attribute type postalCode, 2.5.4.17. */
    public static final CertOid POSTAL_CODE = new CertOid("2.5.4.17");

    /** Attribute type streetAddress, 2.5.4.9. */
    public static final CertOid STREET_ADDRESS = new CertOid("2.5.4.9");

    /** Attribute type telephoneNumber, 2.5.4.20. */
    public static final CertOid TELEPHONE_NUMBER = new CertOid("2.5.4.20");

    /** Attribute type businessCategory, 2.5.4.15. */
    public static final CertOid BUSINESS_CATEGORY = new CertOid("2.5.4.15");

    /** Attribute type dateOfBirth, 1.3.6.1.5.5.7.9.1. */
    public static final CertOid DATE_OF_BIRTH = new CertOid("1.3.6.1.5.5.7.9.1");

    /** Attribute type placeOfBirth, 1.3.6.1.5.5.7.9.2. */
    public static final CertOid PLACE_OF_BIRTH = new CertOid("1.3.6.1.5.5.7.9.2");

    /** Attribute type gender, 1.3.6.1.5.5.7.9.3. */
    public static final CertOid GENDER = new CertOid("1.3.6.1.5.5.7.9.3");

    /** Attribute type countryOfCitizenship, 1.3.6.1.5.5.7.9.4. */
    public static final CertOid COUNTRY_OF_CITIZENSHIP = new CertOid("1.3.6.1.5.5.7.9.4");

    /** Attribute type countryOfResidence, 1.3.6.1.5.5.7.9.5. */
    public static final CertOid COUNTRY_OF_RESIDENCE = new CertOid("1.3.6.1.5.5.7.9.5");

    /** Attribute type jurisdictionOfIncorporationLocalityName, 1.3.6.1.4.1.311.60.2.1.1. */
    public static final CertOid JURISDICTION_OF_INCORPORATION_LOCALITY_NAME = new CertOid("1.3.6.1.4.1.311.60.2.1.1");

    /** Attribute type jurisdictionOfIncorporationStateOrProvinceName, 1.3.6.1.4.1.311.60.2.1.2. */
    public static final CertOid JURISDICTION_OF_INCORPORATION_STATE_OR_PROVINCE_NAME = new CertOid("1.3.6.1.4.1.311.60.2.1.2");

    /** Attribute type jurisdictionOfIncorporationCountryName, 1.3.6.1.4.1.311.60.2.1.3. */
    public static final CertOid JURISDICTION_OF_INCORPORATION_COUNTRY_NAME = new CertOid("1.3.6.1.4.1.311.60.2.1.3");

    /** Attribute type signingTime, 1.2.840.113549.1.9.5. */
    public static final CertOid SIGNING_TIME = new CertOid("1.2.840.113549.1.9.5");

    /**
     * All other methods use this wrapped identifier; CertOid adds only the conversion of
     * construction failures to b.
     */
    private final AlgorithmId value;

    /**
     * @param oid the identifier in dotted form
     * @throws b if the text is not a valid object identifier
     */
    public CertOid(String oid)
    {
        // Both Asn1DecodeException and IllegalArgumentException from the AlgorithmId constructor
        // become b, carrying only the message. The original exception is not attached as a cause,
        // so callers see one exception type but lose the stack trace.
        try {
            this.value = new AlgorithmId(oid);
        } catch (Asn1DecodeException e) {
            throw new b(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new b(e.getMessage());
        }
    }

    /**
     * @param arcs the arcs of the identifier
     * @throws b if the arcs are not a valid object identifier
     */
    public CertOid(int[] arcs)
    {
        try {
            // This constructor catches only Asn1DecodeException, so any IllegalArgumentException
            // from AlgorithmId here passes through unchanged rather than as b.
            this.value = new AlgorithmId(AsnObjectIdentifierType.INSTANCE, arcs);
        } catch (Asn1DecodeException e) {
            throw new b(e.getMessage());
        }
    }

    /**
     * @return the DER encoding of the identifier
     */
    public byte[] getEncoded()
    {
        // The encoding is produced by Asn1Codec.encodeDer from the wrapped value.
        return Asn1Codec.encodeDer(value);
    }

    /**
     * @return the identifier in dotted form
     */
    public String toDottedString()
    {
        return value.getOid();
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and the hash code both come from the wrapped value, so the two stay consistent.
        return o instanceof CertOid && value.equals(((CertOid) o).value);
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    @Override
    public String toString()
    {
        return value.getOid();
    }
}
