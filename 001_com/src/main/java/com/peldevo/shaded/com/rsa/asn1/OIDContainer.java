/*
 * Holds OID contents octets and, when oidType is positive, keeps the transformation field in step
 * with OIDList. Decoding looks the name up from the octets, and the name constructor looks the
 * octets up from the name. With the default oidType of -1 no lookup is made, and transformation is
 * null after decoding.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * An OBJECT IDENTIFIER; <code>data</code>, <code>dataOffset</code> and <code>dataLen</code> give
 * its contents octets. With an OID list type (see <code>OIDList</code>) the container also knows
 * the transformation name: it is set after decoding, and a name given to the constructor selects
 * the OID to encode.
 */
public class OIDContainer extends ASN1Container {

    /** The transformation name of the OID in the list of oidType, or null. */
    public String transformation;

    private final int oidType;

    public OIDContainer(int special) {
        this(special, -1);
    }

    public OIDContainer(int special, int oidType) {
        super(special, false, 0x06);
        this.oidType = oidType;
    }

    public OIDContainer(int special, boolean dataPresent, int maxLen, byte[] value, int offset, int len) {
        this(special, dataPresent, maxLen, value, offset, len, -1);
    }

    public OIDContainer(int special, boolean dataPresent, int maxLen, byte[] value, int offset, int len,
                        int oidType) {
        super(special, dataPresent, 0x06);
        this.oidType = oidType;
        setValue(value, offset, len);
        if (value != null && oidType > 0)
            transformation = OIDList.getTrans(value, offset, len, oidType);
    }

    /** The OID that the list of oidType holds for the transformation name. */
    public OIDContainer(int special, boolean dataPresent, int maxLen, String transformation, int oidType) {
        super(special, dataPresent, 0x06);
        this.oidType = oidType;
        // The name is kept as given, while a later decode replaces it with the list's spelling.
        this.transformation = transformation;
        if (transformation != null) {
            byte[] oid = OIDList.getOID(transformation, oidType);
            // An unknown name leaves data null, so encoding fails later in contents rather than
            // here.
            if (oid != null)
                setValue(oid, 0, oid.length);
        }
    }

    @Override
    void decoded(byte[] buf, int tlvStart, int tlvLen, int contentStart, int contentLen)
        throws ASN_Exception {
        super.decoded(buf, tlvStart, tlvLen, contentStart, contentLen);
        // Recomputed on every decode, so a name from an earlier value never lingers.
        transformation = oidType > 0 ? OIDList.getTrans(buf, contentStart, contentLen, oidType) : null;
    }

    @Override
    byte[] contents() throws ASN_Exception {
        if (data == null || dataLen == 0) {
            // The message names the transformation when it was the name lookup that found nothing.
            throw new ASN_Exception(transformation == null ? "OBJECT IDENTIFIER has no value."
                : "No OID known for " + transformation + ".");
        }
        return super.contents();
    }
}
