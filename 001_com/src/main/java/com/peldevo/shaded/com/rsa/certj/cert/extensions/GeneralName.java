/*
 * Holds one GeneralName as a type number and a Java object, and converts it to and from its
 * encoded form. setGeneralName is the only place that pairs an object with a type, and decode also
 * goes through it, so the object's class always matches the type. decode takes one tagged element
 * whole, strips its identifier and length octets, and turns the contents into the object the tag
 * calls for. encode does the reverse, rebuilding the tag from the type minus one. GeneralNames
 * drives both methods for each entry of a sequence.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.ChoiceContainer;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.OIDContainer;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One GeneralName. The type is the context tag number plus one: 1 otherName (an
 * <code>OtherName</code>), 2 rfc822Name, 3 dNSName and 7 uniformResourceIdentifier (each a
 * <code>String</code>), 5 directoryName (an <code>X500Name</code>), 8 iPAddress and 9
 * registeredID (the contents octets as <code>byte[]</code>), 4 x400Address and 6 ediPartyName
 * (the contents octets as <code>byte[]</code>).
 */
public class GeneralName implements Cloneable {

    public static final int OTHER_NAME_TYPE = 1;
    public static final int RFC822_NAME_TYPE = 2;
    public static final int DNS_NAME_TYPE = 3;
    public static final int X400_ADDRESS_TYPE = 4;
    public static final int DIRECTORY_NAME_TYPE = 5;
    public static final int EDI_PARTY_NAME_TYPE = 6;
    public static final int URL_TYPE = 7;
    public static final int IP_ADDRESS_TYPE = 8;
    public static final int REGISTERED_ID_TYPE = 9;

    /**
     * Null until setGeneralName succeeds; after that its class always matches type.
     */
    private Object name;
    /**
     * Zero until set. No case of encode accepts zero, so encoding an unset name throws.
     */
    private int type;

    public GeneralName() {
    }

    /** Sets the name and its type; the object must be of the class the type names. */
    public void setGeneralName(Object name, int type) throws NameException {
        // True only when name is an instance of the class that type requires; null is never an
        // instance, so a null name always fails.
        boolean fits;
        switch (type) {
            case OTHER_NAME_TYPE:
                fits = name instanceof OtherName;
                break;
            case RFC822_NAME_TYPE:
            case DNS_NAME_TYPE:
            case URL_TYPE:
                fits = name instanceof String;
                break;
            case DIRECTORY_NAME_TYPE:
                fits = name instanceof X500Name;
                break;
            case X400_ADDRESS_TYPE:
            case EDI_PARTY_NAME_TYPE:
            case IP_ADDRESS_TYPE:
            case REGISTERED_ID_TYPE:
                fits = name instanceof byte[];
                break;
            default:
                // Types outside 1 to 9 are refused here, before the object is looked at.
                throw new NameException("Unknown GeneralName type " + type + ".");
        }
        if (!fits)
            throw new NameException("The name object does not match GeneralName type " + type + ".");
        // Both fields change only after the checks pass, so a refused call leaves the previous
        // name and type in place.
        this.name = name;
        this.type = type;
    }

    public Object getGeneralName() {
        return name;
    }

    public int getGeneralNameType() {
        return type;
    }

    /** Reads the GeneralName encoded at offset. */
    static GeneralName decode(byte[] ber, int offset) throws NameException {
        try {
            // The container takes the element whatever its tag and keeps the whole encoding, so
            // the identifier and length octets are included in the copy below.
            EncodedContainer element = new EncodedContainer(0xFF00);
            ASN1.berDecode(ber, offset, new ASN1Container[] {element});
            byte[] tlv = Arrays.copyOfRange(element.data, element.dataOffset,
                element.dataOffset + element.dataLen);
            // The low five identifier bits give the context tag number, so tags [0] to [8] map to
            // types 1 to 9.
            int tag = tlv[0] & 0x1F;
            int pos = 1;
            // The first length octet. In short form it is the length itself, and the contents
            // start at index 2.
            int first = tlv[pos++] & 0xFF;
            // In long form the low bits count the length octets that follow, and those octets are
            // skipped; for 82 01 00, two more octets are skipped and the contents start at index
            // 4.
            if (first > 0x80)
                pos += first & 0x7F;
            // The contents run to the end of the copied element, so the length value itself is
            // never read.
            byte[] contents = Arrays.copyOfRange(tlv, pos, tlv.length);
            GeneralName result = new GeneralName();
            // A tag above 8 gives a type that setGeneralName rejects, so decoding fails with
            // NameException; for example, tag 9 becomes type 10.
            switch (tag + 1) {
                case OTHER_NAME_TYPE: {
                    OIDContainer typeId = new OIDContainer(0);
                    EncodedContainer value = new EncodedContainer(0xFF00);
                    // The whole element is decoded again against an otherName template: a tagged
                    // container, the type OID, a second tagged container holding the value taken
                    // whole, and then one EndContainer for each tagged container opened.
                    ASN1.berDecode(tlv, 0, new ASN1Container[] {new ChoiceContainer(0x800000), typeId,
                        new ChoiceContainer(0x800000), value, new EndContainer(), new EndContainer()});
                    result.setGeneralName(new OtherName(
                        Arrays.copyOfRange(typeId.data, typeId.dataOffset, typeId.dataOffset + typeId.dataLen),
                        Arrays.copyOfRange(value.data, value.dataOffset, value.dataOffset + value.dataLen)),
                        OTHER_NAME_TYPE);
                    break;
                }
                case RFC822_NAME_TYPE:
                case DNS_NAME_TYPE:
                case URL_TYPE:
                    // Bytes outside ASCII decode to replacement characters rather than causing a
                    // failure.
                    result.setGeneralName(new String(contents, StandardCharsets.US_ASCII), tag + 1);
                    break;
                case DIRECTORY_NAME_TYPE:
                    // For directoryName, the contents are the Name encoding inside the explicit
                    // tag, so X500Name reads them from offset 0.
                    result.setGeneralName(new X500Name(contents, 0, 0), DIRECTORY_NAME_TYPE);
                    break;
                default:
                    // x400Address, ediPartyName, iPAddress and registeredID keep their raw
                    // contents octets; for the first two these are the inside of a constructed
                    // element, which encode wraps again.
                    result.setGeneralName(contents, tag + 1);
                    break;
            }
            return result;
        } catch (ASN_Exception e) {
            throw new NameException("Could not decode GeneralName: " + e.getMessage());
        }
    }

    /** The DER encoding of this GeneralName. */
    byte[] encode() throws NameException {
        // The context tag number, one less than the type.
        int number = type - 1;
        try {
            switch (type) {
                case OTHER_NAME_TYPE: {
                    OtherName other = (OtherName) name;
                    byte[] typeId = other.getTypeID();
                    byte[] value = other.getValue();
                    // Mirrors the template that decode uses, so a decoded otherName encodes back
                    // to the same layout.
                    return ASN1.derEncode(new ASN1Container[] {new ChoiceContainer(0x800000),
                        new OIDContainer(0, true, 0, typeId, 0, typeId.length),
                        new ChoiceContainer(0x800000),
                        new EncodedContainer(0, true, 0, value, 0, value.length),
                        new EndContainer(), new EndContainer()});
                }
                case RFC822_NAME_TYPE:
                case DNS_NAME_TYPE:
                case URL_TYPE:
                    // Context-specific primitive tag: for dNSName, type 3 gives number 2 and
                    // identifier 0x82.
                    return tlv(0x80 | number, ((String) name).getBytes(StandardCharsets.US_ASCII));
                case DIRECTORY_NAME_TYPE: {
                    X500Name dn = (X500Name) name;
                    // The buffer is sized by the Name's own length query, then filled, then
                    // wrapped in an explicit tag built from the type.
                    byte[] der = new byte[dn.getDERLen(0)];
                    dn.getDEREncoding(der, 0, 0);
                    return ASN1.derEncode(new ASN1Container[] {new ChoiceContainer(0x800000 | number),
                        new EncodedContainer(0, true, 0, der, 0, der.length), new EndContainer()});
                }
                case X400_ADDRESS_TYPE:
                case EDI_PARTY_NAME_TYPE:
                    // Constructed tag 0xA0 | number, so x400Address gives 0xA3. The stored bytes
                    // are the inner contents, which is what decode keeps for these types.
                    return tlv(0xA0 | number, (byte[]) name);
                case IP_ADDRESS_TYPE:
                case REGISTERED_ID_TYPE:
                    // Primitive tag: iPAddress gives 0x87 and registeredID gives 0x88.
                    return tlv(0x80 | number, (byte[]) name);
                default:
                    // Reached only while type is still 0, because setGeneralName admits no value
                    // outside 1 to 9.
                    throw new NameException("GeneralName is not set.");
            }
        } catch (ASN_Exception e) {
            throw new NameException("Could not encode GeneralName: " + e.getMessage());
        }
    }

    /** identifier, length and contents octets */
    private static byte[] tlv(int identifier, byte[] contents) throws ASN_Exception {
        // Encoding the contents as an OCTET STRING produces the correct DER length octets; only
        // the one-byte identifier differs from what is wanted.
        byte[] element = ASN1.derEncode(new ASN1Container[] {
            new com.peldevo.shaded.com.rsa.asn1.OctetStringContainer(0, true, 0, contents, 0, contents.length)});
        // Overwrites the OCTET STRING identifier, so a four-byte iPAddress becomes 87 04 followed
        // by the four bytes.
        element[0] = (byte) identifier;
        return element;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields, so the copy refers to the same name object.
        return super.clone();
    }
}
