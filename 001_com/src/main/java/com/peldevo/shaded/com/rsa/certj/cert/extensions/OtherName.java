/*
 * Holds the two byte arrays of an otherName, copying them on the way in and on the way out, so no
 * caller can change them after construction.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

/**
 * The otherName form of a GeneralName: a type OID (contents octets) and the encoded value that
 * the [0] EXPLICIT tag holds.
 */
public class OtherName implements Cloneable {

    private final byte[] typeID;
    private final byte[] value;

    public OtherName(byte[] typeID, byte[] value) {
        // Null stands for an empty array, so the getters never return null.
        this.typeID = typeID == null ? new byte[0] : typeID.clone();
        this.value = value == null ? new byte[0] : value.clone();
    }

    public byte[] getTypeID() {
        return typeID.clone();
    }

    public byte[] getValue() {
        return value.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
