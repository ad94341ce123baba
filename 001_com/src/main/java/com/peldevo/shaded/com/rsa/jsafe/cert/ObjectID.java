package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.CertOid;
import com.peldevo.shaded.com.rsa.cryptoj.core.b;

/**
 * Identifies information that can be stored within ASN.1 data structures.
 */

public class ObjectID {

    /**
     * The only state. equals, hashCode, toString and getEncoded all delegate to it, so two
     * ObjectIDs are equal exactly when their wrapped values are.
     */
    private CertOid oid;


    /**
     * Constructor: Create a new ObjectID from a string.
     * 
     * @param idString
     *        The Object Identifier in string format
     * @throws IllegalArgumentException
     *         If the string is null or an invalid representation of an Object Identifier
     */
    public ObjectID(String idString) {
        // Null is rejected before parsing so that it always yields NULL_INPUT_MESSAGE, whatever
        // the parser would do with null.
        if (idString == null) {
            throw new IllegalArgumentException(NULL_INPUT_MESSAGE);
        }
        try {
            // The parse runs here, so any instance built through this constructor holds a value
            // that parsed successfully.
            this.oid = new CertOid(idString);
        } catch (b e) {
            // The parse failure becomes an IllegalArgumentException, as documented. The parser's
            // own message is appended so the caller can see which part was rejected.
            throw new IllegalArgumentException("Invalid string representation" + " of Object Identifier: "
                    + e.getMessage());
        }
    }


    /**
     * Constructor: Create a new ObjectID from an array of integers.
     * 
     * @param idArray
     *        An array of integers describing the Object Identifier
     * @throws IllegalArgumentException
     *         If the array is null or a bad representation of an Object Identifier
     */
    public ObjectID(int[] idArray) {
        // The same null rule as the string constructor, checked before the array reaches the
        // parser.
        if (idArray == null) {
            throw new IllegalArgumentException(NULL_INPUT_MESSAGE);
        }
        try {
            // Components that the parser refuses (for example, too few or out of range) surface
            // below as IllegalArgumentException, not as the parser's exception type.
            this.oid = new CertOid(idArray);
        } catch (b e) {
            // The parser's message is kept, so the reason for rejecting the components is not
            // lost.
            throw new IllegalArgumentException("Invalid Object Identifier "
                    + "integer components: " + e.getMessage());
        }
    }


    /**
     * Returns the encoded Object Identifier.
     * 
     * @return the encoded Object Identifier
     */
    public byte[] getEncoded() {
        // Callers get whatever oid.getEncoded() returns, with nothing added or checked here.
        return this.oid.getEncoded();
    }


    /**
     * Package-private accessor, used by X500PrincipalBuilder to reach the wrapped value directly.
     */
    CertOid getOid() {
        return this.oid;
    }


    /**
     * Package-private and unchecked: the value is stored as given, with no null test or parse.
     * Callers must pass a non-null, already valid value.
     */
    ObjectID(CertOid oid) {
        this.oid = oid;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.oid.toString();
    }


    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Identity shortcut; it also makes an instance equal to itself without consulting oid.
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so this also covers equals(null). The class is not final,
        // so subclass instances can compare equal.
        if (!(obj instanceof ObjectID)) {
            return false;
        }
        ObjectID other = (ObjectID) obj;
        return this.oid.equals(other.oid);
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Matches equals, which also compares only oid, so equal ObjectIDs always share a hash
        // code.
        return this.oid.hashCode();
    }


    /*
     * Attribute Type Object Identifiers
     */

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_NAME = new ObjectID(CertOid.NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_SURNAME = new ObjectID(CertOid.SURNAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_GIVEN_NAME = new ObjectID(CertOid.GIVEN_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_INITIALS = new ObjectID(CertOid.INITIALS);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_GEN_QUALIFIER = new ObjectID(CertOid.GENERATION_QUALIFIER);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_COMMON_NAME = new ObjectID(CertOid.COMMON_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_LOCALITY = new ObjectID(CertOid.LOCALITY_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_STATE_NAME = new ObjectID(CertOid.STATE_OR_PROVINCE_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_ORG_NAME = new ObjectID(CertOid.ORGANIZATION_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_ORG_UNIT_NAME = new ObjectID(CertOid.ORGANIZATIONAL_UNIT_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_TITLE = new ObjectID(CertOid.TITLE);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_DN_QUALIFIER = new ObjectID(CertOid.DN_QUALIFIER);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_COUNTRY = new ObjectID(CertOid.COUNTRY_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_SERIAL_NUM = new ObjectID(CertOid.SERIAL_NUMBER);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_PSEUDONYM = new ObjectID(CertOid.PSEUDONYM);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_DOMAIN_COMPONENT = new ObjectID(CertOid.DOMAIN_COMPONENT);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_EMAIL_ADDRESS = new ObjectID(CertOid.EMAIL_ADDRESS);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_POSTAL_ADDRESS = new ObjectID(CertOid.POSTAL_ADDRESS);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_POSTAL_CODE = new ObjectID(CertOid.POSTAL_CODE);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_STREET_ADDRESS = new ObjectID(CertOid.STREET_ADDRESS);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_TELEPHONE_NUM = new ObjectID(CertOid.TELEPHONE_NUMBER);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_BUSINESS_CATEGORY = new ObjectID(CertOid.BUSINESS_CATEGORY);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_DATE_OF_BIRTH = new ObjectID(CertOid.DATE_OF_BIRTH);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_PLACE_OF_BIRTH = new ObjectID(CertOid.PLACE_OF_BIRTH);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_GENDER = new ObjectID(CertOid.GENDER);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_COUNTRY_OF_CITIZENSHIP = new ObjectID(CertOid.COUNTRY_OF_CITIZENSHIP);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_COUNTRY_OF_RESIDENCE = new ObjectID(CertOid.COUNTRY_OF_RESIDENCE);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_JUR_INCORP_LOCALITY = new ObjectID(CertOid.JURISDICTION_OF_INCORPORATION_LOCALITY_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_JUR_INCORP_STATE = new ObjectID(CertOid.JURISDICTION_OF_INCORPORATION_STATE_OR_PROVINCE_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_JUR_INCORP_COUNTRY = new ObjectID(CertOid.JURISDICTION_OF_INCORPORATION_COUNTRY_NAME);

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ATTR_TYPE_SIGNING_TIME = new ObjectID(CertOid.SIGNING_TIME);

 
    /* Extensions */
    
    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ANY_POLICY = new ObjectID("2.5.29.32.0");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID AUTH_KEY_ID_EXTN = new ObjectID("2.5.29.35");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID SUBJECT_KEY_ID_EXTN = new ObjectID("2.5.29.14");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID KEY_USAGE_EXTN = new ObjectID("2.5.29.15");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID CERT_POLICIES_EXTN = new ObjectID("2.5.29.32");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID POLICY_MAPPINGS_EXTN = new ObjectID("2.5.29.33");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID SUBJECT_ALT_NAME_EXTN = new ObjectID("2.5.29.17");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ISSUER_ALT_NAME_EXTN = new ObjectID("2.5.29.18");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID SUBJECT_DIR_ATTR_EXTN = new ObjectID("2.5.29.9");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID BASIC_CONSTRAINTS_EXTN = new ObjectID("2.5.29.19");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID NAME_CONSTRAINTS_EXTN = new ObjectID("2.5.29.30");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID POLICY_CONSTRAINTS_EXTN = new ObjectID("2.5.29.36");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID EXTENDED_KEY_USAGE_EXTN = new ObjectID("2.5.29.37");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID CRL_DIST_POINTS_EXTN = new ObjectID("2.5.29.31");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID INHIBIT_ANY_POLICY_EXTN = new ObjectID("2.5.29.54");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID FRESHEST_CRL_EXTN = new ObjectID("2.5.29.46");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID AUTH_INFO_ACCESS_EXTN = new ObjectID("1.3.6.1.5.5.7.1.1");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID SUBJECT_INFO_ACCESS_EXTN = new ObjectID("1.3.6.1.5.5.7.1.11");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID CRL_NUMBER_EXTN = new ObjectID("2.5.29.20");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID DELTA_CRL_INDICATOR_EXTN = new ObjectID("2.5.29.27");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID ISSUING_DIST_POINT_EXTN = new ObjectID("2.5.29.28");

    /* CRL Revocation Reason Extensions */
    
    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID REASON_EXTN = new ObjectID("2.5.29.21");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID INVALIDITY_DATE_EXTN = new ObjectID("2.5.29.24");

    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID CERT_ISSUER_EXTN = new ObjectID("2.5.29.29");

    /* Access Method Object Identifiers */
    
    /**
     * Predefined Object Identifier.
     */
    public static final ObjectID CA_ISSUERS_ACCESS_METHOD = new ObjectID("1.3.6.1.5.5.7.48.2");

 

    /**
     * This is a compile-time constant, so its text is inlined. The constructors that run during
     * static initialization of the constants above therefore see it even though it is declared
     * last. The string-form constants are parsed during class initialization, so one that failed
     * to parse would surface as ExceptionInInitializerError.
     */
    private static final String NULL_INPUT_MESSAGE = "Input cannot be null.";
}
