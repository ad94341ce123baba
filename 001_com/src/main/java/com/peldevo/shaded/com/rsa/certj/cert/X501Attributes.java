/*
 * Holds a list of X.501 attributes that are decoded from or encoded to a DER SET OF Attribute.
 * Decoding walks each Attribute SEQUENCE and reads its type OID and the first element of its value
 * set. A contentType whose value is an OID becomes ContentType, and everything else becomes
 * NonStandardAttribute. addAttribute keeps one entry per type OID. encode asks each attribute for
 * its own DER and places the results in a SET OF under the requested tag.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.ContentType;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.NonStandardAttribute;
import com.peldevo.shaded.com.rsa.certj.cert.attributes.X501Attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SET OF Attribute. Decoded contentType attributes become <code>ContentType</code>, all others
 * <code>NonStandardAttribute</code>; only the first value of an attribute is kept.
 */
public class X501Attributes implements Cloneable {

    /**
     * Entries in insertion order. addAttribute keeps the type OIDs unique, but decoding adds each
     * entry just as it is read.
     */
    private List<X501Attribute> attributes = new ArrayList<X501Attribute>();

    public X501Attributes() {
    }

    /**
     * Decodes the attributes at offset. special gives the tag of the SET in its context (for
     * instance 0x810000 for [0] IMPLICIT), 0 for a plain SET.
     */
    public X501Attributes(byte[] ber, int offset, int special) throws AttributeException {
        try {
            // special is passed as the SET's own tag, so a context-tagged SET decodes without
            // first being stripped.
            OfContainer set = new OfContainer(special, 0x3100, new EncodedContainer(0x3000));
            ASN1.berDecode(ber, offset, new ASN1Container[] {set});
            for (int i = 0; i < set.getContainerCount(); i++) {
                ASN1Container entry = set.containerAt(i);
                OIDContainer type = new OIDContainer(0);
                OfContainer values = new OfContainer(0, 0x3100, new EncodedContainer(0xFF00));
                // Each entry must be exactly a type OID followed by a value SET, with nothing
                // after them.
                ASN1.berDecode(entry.data, entry.dataOffset,
                    new ASN1Container[] {new SequenceContainer(0), type, values, new EndContainer()});
                byte[] oid = Arrays.copyOfRange(type.data, type.dataOffset, type.dataOffset + type.dataLen);
                // An empty value SET is rejected, and any values after the first are dropped.
                if (values.getContainerCount() == 0)
                    throw new AttributeException("Attribute without a value.");
                ASN1Container first = values.containerAt(0);
                // Only a contentType whose first value begins with the OID tag byte becomes
                // ContentType. Any other value shape falls through to NonStandardAttribute.
                if (Arrays.equals(oid, ContentType.CONTENT_TYPE_OID) && first.data[first.dataOffset] == 0x06) {
                    // Skips the tag and a single length octet. A value encoded as 06 09 followed
                    // by nine bytes gives len 9, read from offset plus 2.
                    int len = first.dataLen - 2;
                    attributes.add(new ContentType(first.data, first.dataOffset + 2, len));
                } else {
                    NonStandardAttribute attribute = new NonStandardAttribute();
                    attribute.setOID(oid, 0, oid.length);
                    // The whole value element is stored, tag and length included.
                    attribute.setValue(first.data, first.dataOffset, first.dataLen);
                    attributes.add(attribute);
                }
            }
        } catch (ASN_Exception e) {
            throw new AttributeException("Could not decode the attributes: " + e.getMessage());
        }
    }

    /** Adds an attribute; an attribute with the same type OID is replaced. */
    public void addAttribute(X501Attribute attribute) {
        // A null attribute is ignored without error.
        if (attribute == null)
            return;
        for (int i = 0; i < attributes.size(); i++) {
            // Compares by the contents octets of the type OID; on a match the new attribute takes
            // the old one's index.
            if (Arrays.equals(attributes.get(i).getOID(), attribute.getOID())) {
                attributes.set(i, attribute);
                return;
            }
        }
        attributes.add(attribute);
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public X501Attribute getAttribute(int index) {
        // The index is not checked here; an index out of range throws from the list.
        return attributes.get(index);
    }

    /** The first attribute of the type code (see X501Attribute), or null. */
    public X501Attribute getAttributeByType(int type) {
        for (X501Attribute attribute : attributes) {
            // The type codes are those of X501Attribute. Every NonStandardAttribute shares
            // NON_STANDARD, so only the first of them can be found this way.
            if (attribute.getAttributeType() == type)
                return attribute;
        }
        return null;
    }

    /** The attribute with the type OID (contents octets), or null. */
    public X501Attribute getAttributeByOID(byte[] oid) {
        for (X501Attribute attribute : attributes) {
            if (Arrays.equals(attribute.getOID(), oid))
                return attribute;
        }
        return null;
    }

    /** The DER encoding (a SET OF, sorted) with the tag given by special (0: plain SET). */
    byte[] encode(int special) {
        try {
            // Each attribute's complete DER is added below as a pre-encoded element of this SET
            // OF.
            OfContainer set = new OfContainer(special, true, 0, 0x3100, new EncodedContainer(0x3000));
            for (X501Attribute attribute : attributes) {
                // Sizes a buffer and then fills it for each attribute. Each of the two calls runs
                // the attribute's encode, so every attribute is encoded twice.
                byte[] der = new byte[attribute.getDERLen(0)];
                attribute.getDEREncoding(der, 0, 0);
                set.addContainer(new EncodedContainer(0, true, 0, der, 0, der.length));
            }
            return ASN1.derEncode(new ASN1Container[] {set});
        } catch (ASN_Exception e) {
            // Encoding failures become an unchecked exception, so getDERLen and getDEREncoding
            // declare none.
            throw new IllegalStateException("Could not encode the attributes: " + e.getMessage());
        }
    }

    /** Length of the encoding with the tag given by special (0: plain SET). */
    public int getDERLen(int special) {
        // Builds the whole encoding just to measure it; getDEREncoding builds it again.
        return encode(special).length;
    }

    /** Writes the encoding at offset and returns its length. */
    public int getDEREncoding(byte[] out, int offset, int special) {
        byte[] enc = encode(special);
        // The caller must size out, for instance from getDERLen, because no bounds check comes
        // before the copy.
        System.arraycopy(enc, 0, out, offset, enc.length);
        return enc.length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        X501Attributes copy = (X501Attributes) super.clone();
        // Each attribute is cloned, so changes to the copy's entries do not reach this instance.
        copy.attributes = new ArrayList<X501Attribute>();
        for (X501Attribute attribute : attributes)
            copy.attributes.add((X501Attribute) attribute.clone());
        return copy;
    }
}
