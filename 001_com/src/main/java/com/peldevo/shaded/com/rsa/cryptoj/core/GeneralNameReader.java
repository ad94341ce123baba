/*
 * Turns a decoded GeneralName into three values fixed at construction: its tag number, a text form
 * and a representation object. The constructor picks the form by tag number. The string
 * alternatives and registeredID give their text, directoryName gives an X500Principal, iPAddress
 * gives the octets, and every other tag gives its DER encoding shown as hex. The getters only
 * return the stored values.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import javax.security.auth.x500.X500Principal;

/**
 * Reads a decoded GeneralName value (RFC 5280, 4.2.1.6): which alternative it is, its text
 * and the object that represents it (a String for the string forms and registered IDs, an
 * X500Principal for a directory name, the address octets for an IP address, the encoding for
 * the other forms).
 */
public final class GeneralNameReader
{
    /**
     * The context tag of the alternative, which selects the branch in the constructor.
     */
    private final int tagNumber;

    /**
     * The text form; toString returns it and it is never recomputed.
     */
    private final String text;

    /**
     * A String, X500Principal or byte array, depending on the tag.
     */
    private final Object representation;

    /**
     * @param value a value decoded with the type {@code "GeneralName"}
     * @throws Asn1DecodeException if it is not one
     */
    public GeneralNameReader(Asn1Value value)
    {
        // The tag is read before the switch, so every branch trusts it to match the value's class;
        // a value of another class fails its cast with ClassCastException.
        tagNumber = Asn1Codec.getTagNumber(value.getTag());
        switch (tagNumber) {
        // The rfc822Name (1), dNSName (2) and uniformResourceIdentifier (6) alternatives are
        // strings, so the text and the representation are the same String.
        case 1:
        case 2:
        case 6:
            text = value.toString();
            representation = text;
            break;
        case 4:
            // The directory name may arrive still wrapped as a choice; component 0 is the Name
            // inside it.
            Asn1Value name = value instanceof ChoiceValue ? value.getComponent(0) : value;
            X500Principal principal = new X500Principal(((Asn1Name) name).getBytes());
            text = principal.toString();
            representation = principal;
            break;
        case 7:
            // The representation is the array returned by getBytes, and the text comes from the
            // same octets.
            byte[] address = ((Asn1ByteArray) value).getBytes();
            text = addressText(address);
            representation = address;
            break;
        case 8:
            // For registeredID (8) the text is the OID in dotted form, and that String is also the
            // representation.
            text = ((AlgorithmId) value).getOid();
            representation = text;
            break;
        // Covers otherName (0), x400Address (3), ediPartyName (5) and any unexpected tag: all are
        // kept as their DER encoding, with hex as the text.
        default:
            byte[] encoding = Asn1Codec.encodeDer(value);
            text = ByteUtil.toHex(encoding);
            representation = encoding;
            break;
        }
    }

    /**
     * IPv4 and IPv6 addresses in their usual text; address and mask pairs (name constraints) as
     * address/mask.
     */
    private static String addressText(byte[] address)
    {
        try {
            // InetAddress.getByAddress accepts exactly 4 or 16 octets, so these lengths give
            // dotted IPv4 or IPv6 text.
            if (address.length == 4 || address.length == 16) {
                return InetAddress.getByAddress(address).getHostAddress();
            }
            if (address.length == 8 || address.length == 32) {
                int half = address.length / 2;
                byte[] ip = new byte[half];
                byte[] mask = new byte[half];
                System.arraycopy(address, 0, ip, 0, half);
                System.arraycopy(address, half, mask, 0, half);
                return InetAddress.getByAddress(ip).getHostAddress() + "/"
                       + InetAddress.getByAddress(mask).getHostAddress();
            }
        } catch (UnknownHostException e) {
            // not reached for these lengths
        }
        // Any other length, including 0, falls back to hex so that the text is always set.
        return ByteUtil.toHex(address);
    }

    /**
     * @return the tag number of the alternative, 0 (otherName) to 8 (registeredID)
     */
    public int getTagNumber()
    {
        return tagNumber;
    }

    /**
     * @return the object that represents the name
     */
    public Object getRepresentation()
    {
        // The stored object itself, not a copy, so a byte array returned here shares the reader's
        // content.
        return representation;
    }

    /**
     * @return the name as text
     */
    @Override
    public String toString()
    {
        return text;
    }
}
