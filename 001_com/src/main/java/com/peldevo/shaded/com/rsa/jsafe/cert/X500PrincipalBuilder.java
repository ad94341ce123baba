package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.AttributeValueSet;
import com.peldevo.shaded.com.rsa.cryptoj.core.CertOid;
import com.peldevo.shaded.com.rsa.cryptoj.core.CertificateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Used to create and update X500Principals. Each X500Principal consists of
 * a sequenece of RDNs. Each RDN is made up of one or more AttributeTypeAndValue.
 *
 * The AttributeTypeAndValue consists of an ObjectID followed by a value.
 *
 */
public final class X500PrincipalBuilder {

    /* Private constructor prevents instantiation of this utility class. */
    private X500PrincipalBuilder () {
    }

    /**
     * Create a new X500Principal, adding a serial number attribute if none is present.
     * When encoded will have the form:
     *
     *     { SEQUENCE { SET { SEQUENCE { <OBJECT_ID>, <VALUE> } } } }
     *
     * e.g.
     *
     *    { SEQUENCE { SET { SEQUENCE { COMMONNAME, "Subject"} } } }
     *
     * Each X500Principal is made up of a sequence of RelativeDisitnguishedName entries.
     * Each RDN may contain one or more AttributeTypeAndValue entries.
     * The map passed in maps the relationship between the object type and it's value.
     *
     * @param map
     *            The OIDs and associated values
     *
     * @return X500Principal
     *
     * @throws IllegalArgumentException
     *             If map is null, or if the Map contains any null keys or values.
     */
    public static X500Principal createX500Name (Map<ObjectID, Object> map) {
        // Defaults addUniqueSerialNo to true.
        return createX500Name(map, true);
    }

    /**
     * Create a new X500Principal with the optional inclusion of a unique serial number.
     * When encoded will have the form:
     *
     *     { SEQUENCE { SET { SEQUENCE { <OBJECT_ID>, <VALUE> } } } }
     *
     * e.g.
     *
     *    { SEQUENCE { SET { SEQUENCE { COMMONNAME, "Subject"} } } }
     *
     * Each X500Principal is made up of a sequence of RelativeDisitnguishedName entries.
     * Each RDN may contain one or more AttributeTypeAndValue entries.
     * The map passed in maps the relationship between the object type and it's value.
     *
     * @param map
     *            The OIDs and associated values
     * @param addUniqueSerialNo
     *            Whether to add a unique serial number attribute to the x500 name
     *
     * @return X500Principal
     *
     * @throws IllegalArgumentException
     *             If map is null, or if the Map contains any null keys or values.
     */
    public static X500Principal createX500Name (Map<ObjectID, Object> map, boolean addUniqueSerialNo) {
        // Rejected up front because createRdnList would otherwise dereference the null map.
        if (map == null) {
            throw new IllegalArgumentException("Input parameters cannot be null.");
        }

        /* Create the ASN structure representing this X500Principal */
        Asn1Value rdnSequence = Asn1Codec.encode("RDNSequence", createRdnList(map));

        /* Get the x500Principal object from the structure */
        X500Principal x500Principal = new X500Principal(Asn1Codec.encodeDer(rdnSequence));

        // The test runs against the principal built from the map, using CertOid.SERIAL_NUMBER, the same value that
        // ATTR_TYPE_SERIAL_NUM wraps. CertificateUtils.normalize is applied only when this test fails, so it is never
        // applied when addUniqueSerialNo is false.
        if (addUniqueSerialNo
                && !CertificateUtils.hasAttribute(x500Principal, CertOid.SERIAL_NUMBER)) {
            x500Principal = CertificateUtils.normalize(x500Principal);
        }

        return x500Principal;
    }

    /**
     * Modify/add attributes to an existing X500Principal, adding a serial number
     * attribute if none is present.
     * Each X500Principal is made up of a sequence of RelativeDisitnguishedName entries.
     * Each RDN may contain one or more AttributeTypeAndValue entries.
     * The Map in <code>attributes</code> maps the relationship between the object type and it's value.
     *
     * The attributes and values in the Map will replace all existing attributes
     * of the type in the subject.
     *
     * @param attributes
     *            The OIDs and associated values to add to the X500Principal.
     * @param x500Principal
     *            The startng X500Principal
     * @param replaceableAttributes
     *            The OIDs that are replaceable. If an OID appears in <code>attributes</code>,
     *            and is in <code>replaceableAttributes</code>, then all attributes of this type
     *            already in <code>x500Principal</code> will be removed.
     *           
     * @return X500Principal The created X500Principal
     *
     * @throws IllegalArgumentException
     *             If attributes, x500Principal or replaceableAttributes is null, or if the
     *             attributes Map contains any null keys or values.
     */
    public static X500Principal createX500Principal (
        Map<ObjectID, Object> attributes, 
        X500Principal x500Principal, 
        Set<ObjectID> replaceableAttributes) {
        return createX500Principal(attributes, x500Principal, replaceableAttributes, true);
    }

    /**
     * Modify/add attributes to an existing X500Principal with the optional inclusion of a unique serial number.
     * Each X500Principal is made up of a sequence of RelativeDisitnguishedName entries.
     * Each RDN may contain one or more AttributeTypeAndValue entries.
     * The Map in <code>attributes</code> maps the relationship between the object type and it's value.
     *
     * The attributes and values in the Map will replace all existing attributes
     * of the type in the subject.
     *
     * @param attributes
     *            The OIDs and associated values to add to the X500Principal.
     * @param x500Principal
     *            The startng X500Principal
     * @param replaceableAttributes
     *            The OIDs that are replaceable. If an OID appears in <code>attributes</code>,
     *            and is in <code>replaceableAttributes</code>, then all attributes of this type
     *            already in <code>x500Principal</code> will be removed.
     * @param addUniqueSerialNo
     *            Whether to add a unique serial number attribute to the x500 name
     *           
     * @return X500Principal The updated X500Principal
     *
     * @throws IllegalArgumentException
     *             If attributes, x500Principal or replaceableAttributes is null, or if the
     *             attributes Map contains any null keys or values.
     */
    public static X500Principal createX500Principal (
        Map<ObjectID, Object> attributes, 
        X500Principal x500Principal, 
        Set<ObjectID> replaceableAttributes,
        boolean addUniqueSerialNo) {

        // Only null is rejected. An empty map or set passes and simply contributes no attributes
        // or no replaceable types.
        if (attributes == null || x500Principal == null || replaceableAttributes == null) {
            throw new IllegalArgumentException("Input parameters cannot be null.");
        }

        // Create ASN Value attributes
        List<Asn1Value> newAttributes = createRdnList(attributes);
    
        // Collect the string forms of the replaceable OIDs
        Set<String> tempSet = new HashSet<String>();
        // Replaceable types are matched by the String that toDottedString() returns for each wrapped value. The
        // HashSet collapses duplicates.
        for (ObjectID oid : replaceableAttributes) {
            tempSet.add(oid.getOid().toDottedString());
        }
        
        // createRdnList has already rejected any null key or value, so a bad map throws before any
        // new principal is built from x500Principal.
        X500Principal newX500Principal = CertificateUtils.replaceAttributes(x500Principal, newAttributes, tempSet);

        // Tested after replacement, so the check sees the final attribute set, including any
        // serial number supplied in attributes.
        if (addUniqueSerialNo
                && !CertificateUtils.hasAttribute(newX500Principal, CertOid.SERIAL_NUMBER)) {
            newX500Principal = CertificateUtils.normalize(newX500Principal);
        }

        return newX500Principal;
    }

    /*
     * Creates an ASN.1 structure of type AttributeTypeAndValue. This consists
     * of a SEQUENCE containing an ObjectID { OBJECT_ID } and a value/string
     * { VALUE }.
     */
    private static Asn1Value createAttribute (ObjectID oid, Object value) {
        // The value is passed through as any Object; AttributeValueSet encodes it as the
        // attribute type has it.
        return AttributeValueSet.typeAndValue(oid.toString(), value);
    }

    /*
     * Create a sequence of RDNs.
     *
     * Throws an IllegalArgumentException if the map contains a null key or value.
     *
     */
    private static List<Asn1Value> createRdnList (Map<ObjectID, Object> attributes) {
        
        /* Container for the RDNs. */
        List<Asn1Value> rdnList = new ArrayList<Asn1Value> (attributes.size());

        
        // RDN order follows the map's keySet iteration. A HashMap gives no defined order, so pass
        // a LinkedHashMap when the order of RDNs matters.
        for (ObjectID oid : attributes.keySet()) {
        
            
            // The get() test also catches a key explicitly mapped to null. The whole call fails,
            // and no partial list is returned.
            if (oid == null || attributes.get(oid) == null) {
                throw new IllegalArgumentException("Map contained an null key or value.");
            }

            
            /*
             * RelativeDistinguishedName { SET OF { AttributeTypeAndValue } }
             *
             * AttributeTypeAndValue { SEQUENCE { AttributeType, AttributeValue } }
             * AttributeType { OBJECT IDENTIFIER }
             * AttributeValue { ANY }
             */
            Asn1Value attribute = createAttribute (oid, attributes.get(oid));
            // Each attribute gets its own single-member RDN, so multi-valued RDNs are never
            // produced here. For example, a map of 3 entries yields 3 RDNs.
            Asn1Value rdn = Asn1Codec.encode("RelativeDistinguishedName", new Object[]{attribute});


            // Add RDN to the output
            rdnList.add(rdn);
        }

        // The list holds one RDN per map entry, and it is empty for an empty map.
        return rdnList;
    }
}
