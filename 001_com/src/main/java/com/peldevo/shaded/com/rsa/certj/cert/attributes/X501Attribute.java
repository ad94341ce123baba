/*
 * Base for attributes that subclasses describe by a type code, a type OID and one encoded value.
 * encode combines these into Attribute ::= SEQUENCE { type, SET OF value }, always with exactly
 * one value. getDERLen and getDEREncoding both call encode, so each call rebuilds the bytes from
 * the subclass getters.
 */
package com.peldevo.shaded.com.rsa.certj.cert.attributes;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;

/**
 * Base of the X.501 attributes: Attribute ::= SEQUENCE { type OID, values SET OF value }. An
 * attribute holds one value.
 */
public abstract class X501Attribute implements Cloneable {

    /** Type of an attribute this package has no class for. */
    public static final int NON_STANDARD = -1;

    /** Type of the PKCS #9 contentType attribute. */
    public static final int CONTENT_TYPE = 14;

    /** The attribute type code. */
    public abstract int getAttributeType();

    /** The attribute type OID (contents octets). */
    public abstract byte[] getOID();

    /** The encoding of the value (a whole element), or null when it is not set. */
    protected abstract byte[] getValueEncoding();

    /** The DER encoding with the tag given by special (0: plain SEQUENCE). */
    byte[] encode(int special) {
        byte[] oid = getOID();
        byte[] value = getValueEncoding();
        // Both parts must be set; otherwise encoding stops with an unchecked exception.
        if (oid == null || value == null)
            throw new IllegalStateException("Attribute type or value is not set.");
        try {
            // The value set holds the subclass's already encoded element, inserted as it is.
            OfContainer values = new OfContainer(0, true, 0, 0x3100, new EncodedContainer(0xFF00));
            values.addContainer(new EncodedContainer(0, true, 0, value, 0, value.length));
            // special tags only the outer SEQUENCE, with 0 giving a plain Attribute.
            return ASN1.derEncode(new ASN1Container[] {new SequenceContainer(special),
                new OIDContainer(0, true, 0, oid, 0, oid.length), values, new EndContainer()});
        } catch (ASN_Exception e) {
            throw new IllegalStateException("Could not encode the attribute: " + e.getMessage());
        }
    }

    /** Length of the encoding with the tag given by special (0: plain SEQUENCE). */
    public int getDERLen(int special) {
        return encode(special).length;
    }

    /** Writes the encoding at offset and returns its length. */
    public int getDEREncoding(byte[] out, int offset, int special) {
        byte[] enc = encode(special);
        // There is no bounds check, so out must have getDERLen(special) bytes free from offset.
        System.arraycopy(enc, 0, out, offset, enc.length);
        return enc.length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy, so any array fields of subclasses are shared with the copy.
        return super.clone();
    }
}
