package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;

import java.util.Arrays;

/**
 * This class represents the AccessDescription in
 * Authority-Information-Access and Subject-Information-Access extensions in X.509 certificates.
 *
 */

public class AccessDescription {

    // The access method and access location
    private ObjectID accessMethod;
    private GeneralName accessLocation;

    private byte [] encoded; // The encoded format of this object

    /**
     * Constructs an {@code AccessDescription} object from the
     * given specification of access method and access location.
     *
     * @param accessMethod   for this Access Description
     * @param accessLocation for this Access Description
     * @throws IllegalArgumentException if missing parameter
     */
    public AccessDescription(ObjectID accessMethod, GeneralName accessLocation) {
        // Both parts are required because the encoding is built right away; a null would otherwise
        // surface as a NullPointerException below.
        if( accessMethod == null || accessLocation == null) {
            throw new IllegalArgumentException (
                    "Access method or location is null");
        }

        this.accessMethod = accessMethod;
        this.accessLocation = accessLocation;

        // The method goes into the ASN.1 value in string form, while the location is decoded from
        // its own encoding.
        Object omethod = this.accessMethod.toString();

        //Convert the GeneralName to a ASN1 object
        Object olocation = Asn1Codec.decode(
                "GeneralName",
                this.accessLocation.getEncoded(), 0);

        // The encoding is computed once; neither field is reassigned later, so equals and hashCode
        // can rely on it.
        Asn1Value obj = Asn1Codec.encode("AccessDescription",new Object[] {
                omethod, olocation
        });
        //Get the encoded form
        this.encoded = Asn1Codec.encodeDer(obj);
    }

    /**
     * Returns the {@code ObjectID} corresponding
     * to Access Method in an {@code AccessDescription} object.
     *
     * @return the Access Method ObjectID
     */
    public ObjectID getAccessMethod() {
        return accessMethod;
    }

    /**
     * Returns the {@code GeneralName} corresponding
     * to Access Location in an {@code AccessDescription} object.
     *
     * @return the Access Description Subject GeneralName
     */
    public GeneralName getAccessLocation() {
        return accessLocation;
    }

    /**
     * Returns the Encoded form of the {@code AccessDescription} in a byte array
     *
     * @return the Encoded form of the {@code AccessDescription}
     */
    public byte[] getEncoded() {
        return DefensiveCopier.copy(encoded);
    }

    @Override
    public int hashCode() {
        // Hashes the same bytes that equals compares, with 7 as the seed.
        return HashCodeSupport.fold(7, encoded);
    }

    /**
     * Determines whether two {@code AccessDescription} objects represent
     * the same {@code AccessDescription}.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing classes rather than using instanceof keeps a subclass instance from equalling
        // a base instance.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        AccessDescription access = (AccessDescription) obj;
        return Arrays.equals(encoded, access.encoded);
    }

    @Override
    public String toString() {
        return accessMethod + " : " + accessLocation.toString();
    }
}
