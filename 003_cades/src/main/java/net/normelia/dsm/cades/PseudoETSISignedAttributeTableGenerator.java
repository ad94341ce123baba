/*
 * Each instance holds the caller's attributes, and BouncyCastle calls getAttributes with its
 * parameter map each time a signer info is built. Every call works on a copy of the held table, so
 * one call's additions never reach the held table or a later call's result.
 */
package net.normelia.dsm.cades;

import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSAttributeTableGenerator;

/**
 * Signed-attribute generator for the PDF_NOT_ETSI profile. Unlike BouncyCastle's default
 * generator it adds no signing-time (and no algorithm-protection) attribute: the given attributes
 * are kept, and only contentType and messageDigest are added where the table lacks them. The
 * table depends on the input alone, so building it twice for the same input gives the same
 * encoding.
 */
public class PseudoETSISignedAttributeTableGenerator implements CMSAttributeTableGenerator {

    /**
     * A raw Hashtable keyed by attribute OID, as AttributeTable.toHashtable returns it; after
     * construction it is only ever read.
     */
    private final Hashtable table;

    public PseudoETSISignedAttributeTableGenerator(AttributeTable attributeTable) {
        if (attributeTable != null) {
            this.table = attributeTable.toHashtable();
        } else {
            // A null attribute table is treated as empty, so only contentType and messageDigest
            // can then appear.
            this.table = new Hashtable();
        }
    }

    @Override
    public AttributeTable getAttributes(Map parameters) {
        // The copy keeps the generated attributes out of the held table, so each call starts again
        // from the caller's attributes alone.
        Hashtable std = new Hashtable(table);

        // Attributes the caller already supplied are kept as given; generated ones are added only
        // for keys that are missing.
        if (!std.containsKey(CMSAttributes.contentType)) {
            // No content type is given for a counter signature; then none is added.
            ASN1ObjectIdentifier contentType = ASN1ObjectIdentifier.getInstance(parameters.get(CMSAttributeTableGenerator.CONTENT_TYPE));
            if (contentType != null) {
                Attribute attr = new Attribute(CMSAttributes.contentType, new DERSet(contentType));
                std.put(attr.getAttrType(), attr);
            }
        }

        if (!std.containsKey(CMSAttributes.messageDigest)) {
            // DIGEST carries the content digest BouncyCastle computed for this signer, and it is
            // wrapped as an octet string in a one-element set.
            byte[] messageDigest = (byte[]) parameters.get(CMSAttributeTableGenerator.DIGEST);
            Attribute attr = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(messageDigest)));
            std.put(attr.getAttrType(), attr);
        }

        return new AttributeTable(std);
    }
}
