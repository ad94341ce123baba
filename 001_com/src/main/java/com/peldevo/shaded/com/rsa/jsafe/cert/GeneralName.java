package com.peldevo.shaded.com.rsa.jsafe.cert;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.AsnObjectIdentifierType;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Value;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.GeneralNameReader;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.CharStringType;

import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

/**
 * This class represents the GeneralName data structure, used in a variety of different ways.
 */
public class GeneralName {

    /**
     * The DER bytes are the identity of a GeneralName. equals and hashCode use only them, never
     * text or representation.
     */
    private byte[] encoded;
    private Type type;
    private String text;
    private Object representation;

    /**
     * Constructs a GeneralName object from an X500Principal.
     * 
     * @param dirName The X500Principal to use for the constructor.
     * @throws IllegalArgumentException if dirName is null.
     */
    public GeneralName(X500Principal dirName) {
        if (dirName == null) {
            throw new IllegalArgumentException("The dirName is null");
        }
        // The principal's own DER encoding is reused as the Name. Type DIRECTORY_NAME supplies the
        // tag.
        Asn1Value name = Asn1Codec.decode("Name", dirName.getEncoded(), 0);
        Asn1Value value = Asn1Codec.encode(
                "GeneralName", name.withExplicitTag(Asn1Codec.contextTag(Type.DIRECTORY_NAME.getValue())));
        this.encoded = Asn1Codec.encodeDer(value);
        this.type = Type.DIRECTORY_NAME;
        // Keeps the principal itself as the representation and its toString form as the text.
        this.representation = dirName;
        this.text = dirName.toString();
    }

    /**
     * Constructs an GeneralName object from the specified Type and string pair.
     * 
     * @param type The Type corresponding to the GeneralName data type.
     * @param name The String representation for the GeneralName.
     * @throws IllegalArgumentException if <code>type</code> or <code>name</code> is <code>null</code>
     * @throws IllegalArgumentException if the value for <code>type</code> doesn't accept a string value
     */
    public GeneralName(Type type, String name) {
        Asn1Value value = null;
        if (type == null || name == null) {
            throw new IllegalArgumentException("Input cannot be null.");
        }
        // Fields are set before the switch, but any exception below abandons the object, so no
        // half-built instance escapes.
        this.type = type;
        this.text = name;
        this.representation = name;
        // Only RFC822_NAME, DNS_NAME, UNIFORM_RESOURCE_ID, REGISTERED_ID and DIRECTORY_NAME accept
        // a string. The other four types throw.
        switch (type) {
            case RFC822_NAME:
            case DNS_NAME:
            case UNIFORM_RESOURCE_ID:
                value = Asn1Codec.encode(
                        "GeneralName", Asn1Codec.encode(
                                CharStringType.IA5_STRING.withImplicitTag(Asn1Codec.contextTag(type.value)), name));
                break;
            case REGISTERED_ID:
                value = Asn1Codec.encode(
                        "GeneralName", Asn1Codec.encode(
                                AsnObjectIdentifierType.INSTANCE.withImplicitTag(Asn1Codec.contextTag(type.value)), name));
                break;
            case DIRECTORY_NAME:
                value = Asn1Codec.encode(
                        "GeneralName", Asn1Codec.decode(
                                "Name", new X500Principal(name).getEncoded(), 0).withExplicitTag(
                                Asn1Codec.contextTag(type.value)));
                break;
            default:
                throw new IllegalArgumentException("String is not an accepted for Type " + type);
        }
        this.encoded = Asn1Codec.encodeDer(value);
    }

    /**
     * Constructs a GeneralName from the DER encoding of a GeneralName ASN.1 structure.
     * 
     * @param encoded is the DER representation of a GeneralName object.
     * @throws IllegalArgumentException if encoded is null.
     * @throws InvalidEncodingException if the input encoding is not a valid X509 GeneralName.
     */
    public GeneralName(byte[] encoded) {
        if (encoded == null) {
            throw new IllegalArgumentException("encoded GeneralName is null");
        }
        this.encoded = DefensiveCopier.copy(encoded);

        GeneralNameReader parser;
        try {
            parser = new GeneralNameReader(Asn1Codec.decode("GeneralName", this.encoded, 0));
        } catch (Asn1DecodeException ex) {
            // Decoding failures surface as the unchecked InvalidEncodingException, and the cause
            // is not attached.
            throw new InvalidEncodingException("Invalid GeneralName encoding");
        }

        // Indexes Type.values() by the parsed tag number, which relies on the constants being
        // declared in tag order 0 to 8.
        this.type = Type.values()[parser.getTagNumber()];
        this.text = parser.toString();
        this.representation = parser.getRepresentation();
    }

    /**
     * Returns the DER encoding of this GeneralName.
     * 
     * @return the DER encoding of this GeneralName.
     */
    public byte[] getEncoded() {
        return DefensiveCopier.copy(encoded);
    }

    /**
     * Returns the Type of this GeneralName.
     * 
     * @return the Type of this GeneralName.
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the Object that represents the GeneralName.
     * 
     * @return the Object representing the GeneralName.
     */
    public Object getRepresentation() {
        return representation;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Uses instanceof, unlike DistributionPoint's getClass test, so subclass instances also
        // compare by encoding.
        if (!(obj instanceof GeneralName)) {
            return false;
        }
        return Arrays.equals(this.encoded, ((GeneralName) obj).encoded);
    }

    @Override
    public int hashCode() {
        return HashCodeSupport.fold(7, encoded);
    }

    @Override
    public String toString() {
        // For a name built from a principal this is X500Principal.toString. For the string
        // constructor it is the name exactly as given.
        return text;
    }

    /**
     * This enum defines the various Types of the GeneralName structure.
     */
    public static enum Type {
        /**
         * Declaration order must match value. The byte[] constructor looks a Type up by ordinal,
         * so reordering constants would mislabel decoded names.
         */
        OTHER_NAME(0), RFC822_NAME(1), DNS_NAME(2), X400_ADDRESS(3), DIRECTORY_NAME(4), EDI_PARTY_NAME(5), 
            UNIFORM_RESOURCE_ID(6), IP_ADDRESS(7), REGISTERED_ID(8);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }
}
