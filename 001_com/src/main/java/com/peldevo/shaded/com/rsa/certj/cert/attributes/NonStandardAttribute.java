/*
 * Holds any attribute type OID and its encoded value as private copies. X501Attributes uses it for
 * every decoded attribute that it does not map to ContentType.
 */
package com.peldevo.shaded.com.rsa.certj.cert.attributes;

import java.util.Arrays;

/**
 * An attribute with any type OID; its value is kept as the encoded element.
 */
public class NonStandardAttribute extends X501Attribute {

    private byte[] oid;
    private byte[] value;

    public NonStandardAttribute() {
    }

    /** Sets the type OID from len contents octets at offset. */
    public void setOID(byte[] oid, int offset, int len) {
        // Copies the slice; a second call replaces the OID.
        this.oid = Arrays.copyOfRange(oid, offset, offset + len);
    }

    /** Sets the value from the len byte encoding at offset. */
    public void setValue(byte[] value, int offset, int len) {
        this.value = Arrays.copyOfRange(value, offset, offset + len);
    }

    /** The encoded value, or null when none is set. */
    public byte[] getValue() {
        // Returns a copy, so the stored value cannot be changed through it.
        return value == null ? null : value.clone();
    }

    @Override
    public int getAttributeType() {
        return NON_STANDARD;
    }

    @Override
    public byte[] getOID() {
        return oid == null ? null : oid.clone();
    }

    @Override
    protected byte[] getValueEncoding() {
        // Returns the stored array itself, unlike getValue, which returns a copy.
        return value;
    }
}
