package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * An object identifier as the certificate classes hold it, with the X.500 attribute types they
 * name. Parse failures throw {@link b}.
 */
public final class ov
{
    /** Attribute type name, 2.5.4.41. */
    public static final ov a_3 = new ov("2.5.4.41");

    /** Attribute type surname, 2.5.4.4. */
    public static final ov b = new ov("2.5.4.4");

    /** Attribute type givenName, 2.5.4.42. */
    public static final ov c = new ov("2.5.4.42");

    /** Attribute type initials, 2.5.4.43. */
    public static final ov d = new ov("2.5.4.43");

    /** Attribute type generationQualifier, 2.5.4.44. */
    public static final ov e = new ov("2.5.4.44");

    /** Attribute type commonName, 2.5.4.3. */
    public static final ov f = new ov("2.5.4.3");

    /** Attribute type localityName, 2.5.4.7. */
    public static final ov g = new ov("2.5.4.7");

    /** Attribute type stateOrProvinceName, 2.5.4.8. */
    public static final ov h = new ov("2.5.4.8");

    /** Attribute type organizationName, 2.5.4.10. */
    public static final ov i = new ov("2.5.4.10");

    /** Attribute type organizationalUnitName, 2.5.4.11. */
    public static final ov j = new ov("2.5.4.11");

    /** Attribute type title, 2.5.4.12. */
    public static final ov k = new ov("2.5.4.12");

    /** Attribute type dnQualifier, 2.5.4.46. */
    public static final ov l = new ov("2.5.4.46");

    /** Attribute type countryName, 2.5.4.6. */
    public static final ov m = new ov("2.5.4.6");

    /** Attribute type serialNumber, 2.5.4.5. */
    public static final ov n = new ov("2.5.4.5");

    /** Attribute type pseudonym, 2.5.4.65. */
    public static final ov o = new ov("2.5.4.65");

    /** Attribute type domainComponent, 0.9.2342.19200300.100.1.25. */
    public static final ov p = new ov("0.9.2342.19200300.100.1.25");

    /** Attribute type emailAddress, 1.2.840.113549.1.9.1. */
    public static final ov q = new ov("1.2.840.113549.1.9.1");

    /** Attribute type postalAddress, 2.5.4.16. */
    public static final ov r = new ov("2.5.4.16");

    /** Attribute type postalCode, 2.5.4.17. */
    public static final ov s = new ov("2.5.4.17");

    /** Attribute type streetAddress, 2.5.4.9. */
    public static final ov t = new ov("2.5.4.9");

    /** Attribute type telephoneNumber, 2.5.4.20. */
    public static final ov u = new ov("2.5.4.20");

    /** Attribute type businessCategory, 2.5.4.15. */
    public static final ov v = new ov("2.5.4.15");

    /** Attribute type dateOfBirth, 1.3.6.1.5.5.7.9.1. */
    public static final ov w = new ov("1.3.6.1.5.5.7.9.1");

    /** Attribute type placeOfBirth, 1.3.6.1.5.5.7.9.2. */
    public static final ov x = new ov("1.3.6.1.5.5.7.9.2");

    /** Attribute type gender, 1.3.6.1.5.5.7.9.3. */
    public static final ov y = new ov("1.3.6.1.5.5.7.9.3");

    /** Attribute type countryOfCitizenship, 1.3.6.1.5.5.7.9.4. */
    public static final ov z = new ov("1.3.6.1.5.5.7.9.4");

    /** Attribute type countryOfResidence, 1.3.6.1.5.5.7.9.5. */
    public static final ov A = new ov("1.3.6.1.5.5.7.9.5");

    /** Attribute type jurisdictionOfIncorporationLocalityName, 1.3.6.1.4.1.311.60.2.1.1. */
    public static final ov B = new ov("1.3.6.1.4.1.311.60.2.1.1");

    /** Attribute type jurisdictionOfIncorporationStateOrProvinceName, 1.3.6.1.4.1.311.60.2.1.2. */
    public static final ov C = new ov("1.3.6.1.4.1.311.60.2.1.2");

    /** Attribute type jurisdictionOfIncorporationCountryName, 1.3.6.1.4.1.311.60.2.1.3. */
    public static final ov D = new ov("1.3.6.1.4.1.311.60.2.1.3");

    /** Attribute type signingTime, 1.2.840.113549.1.9.5. */
    public static final ov G = new ov("1.2.840.113549.1.9.5");

    private final AlgorithmId value;

    /**
     * @param oid the identifier in dotted form
     * @throws b if the text is not a valid object identifier
     */
    public ov(String oid)
    {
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
    public ov(int[] arcs)
    {
        try {
            this.value = new AlgorithmId(AsnObjectIdentifierType.INSTANCE, arcs);
        } catch (Asn1DecodeException e) {
            throw new b(e.getMessage());
        }
    }

    /**
     * @return the DER encoding of the identifier
     */
    public byte[] b()
    {
        return Asn1Codec.encodeDer(value);
    }

    /**
     * @return the identifier in dotted form
     */
    public String c()
    {
        return value.getOid();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ov && value.equals(((ov) o).value);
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
