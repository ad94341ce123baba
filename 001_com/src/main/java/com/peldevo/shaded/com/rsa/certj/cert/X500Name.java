/*
 * Holds a distinguished name as its DER bytes plus a list of RDNs parsed from those bytes. Every
 * constructor passes its encoding through setEncoding, which parses the whole name before it
 * replaces both fields, so a failed decode leaves the name unchanged. A name comes either from a
 * BER buffer, where any context tag is stripped and the name is kept as a plain SEQUENCE, or from
 * a string that X500Principal encodes. Output reuses the stored bytes and adds a tag on request.
 * Equality and hashing compare those bytes, so two names that differ only in encoding are unequal.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * An X.500 distinguished name, kept as its DER encoding (a SEQUENCE OF RDN).
 */
public class X500Name implements Cloneable {

    /**
     * The plain SEQUENCE encoding. equals, hashCode, toString and encoding(0) all read it
     * directly.
     */
    private byte[] der;
    /**
     * RDNs parsed from der, in encoded order.
     */
    private List<RDN> rdns;

    /** An empty name. */
    public X500Name() {
        // A SEQUENCE of zero length, which matches the empty RDN list.
        der = new byte[] {0x30, 0x00};
        rdns = new ArrayList<RDN>();
    }

    /**
     * Decodes the name at offset. special gives the tag the name carries in its context, 0 for
     * a plain SEQUENCE.
     */
    public X500Name(byte[] ber, int offset, int special) throws NameException {
        if (ber == null)
            throw new NameException("Encoding is null.");
        try {
            // With special zero the container expects a plain SEQUENCE. Otherwise it matches the
            // context tag, and its data spans the whole tagged element, identifier included.
            EncodedContainer name = new EncodedContainer(special == 0 ? 0x3000 : special);
            ASN1.berDecode(ber, offset, new ASN1Container[] {name});
            // Copies the element out so that later slicing no longer depends on ber.
            byte[] element = Arrays.copyOfRange(name.data, name.dataOffset, name.dataOffset + name.dataLen);
            if (special != 0) {
                // take the SEQUENCE out of its tag: an explicit tag holds it whole, an implicit
                // tag replaced its identifier
                int pos = 1;
                // pos starts past the identifier octet. A length octet above 0x80 such as 0x82
                // means two more length octets follow, so pos moves on to 4, where the contents
                // begin.
                int first = element[pos++] & 0xFF;
                if (first > 0x80)
                    pos += first & 0x7F;
                byte[] contents = Arrays.copyOfRange(element, pos, element.length);
                // With bit 0x200000 of special set, the contents already form the complete
                // SEQUENCE element. Otherwise they are the SEQUENCE's own contents and are given a
                // new SEQUENCE header.
                if ((special & 0x200000) != 0) {
                    element = contents;
                } else {
                    element = ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                        new EncodedContainer(0, true, 0, contents, 0, contents.length),
                        new EndContainer()}); // the contents are written as they are
                }
            }
            // Parses and stores the plain SEQUENCE form, so der never carries the context tag.
            setEncoding(element);
        } catch (ASN_Exception e) {
            throw new NameException("Could not decode X500Name: " + e.getMessage());
        }
    }

    /** A name from its RFC 2253 string form, such as "CN=Jane,O=Example,C=US". */
    public X500Name(String name) throws NameException {
        try {
            // X500Principal parses the string and supplies the DER, which then goes through the
            // same parse as a decoded name.
            setEncoding(new X500Principal(name).getEncoded());
        } catch (IllegalArgumentException e) {
            throw new NameException("Invalid name string: " + e.getMessage());
        }
    }

    /**
     * Decodes the SEQUENCE OF SET OF type-and-value in three nested passes: the outer list of
     * sets, then each set's list of sequences, then each sequence's OID and value. The fields are
     * assigned only after every pass succeeds.
     */
    private void setEncoding(byte[] encoding) throws NameException {
        List<RDN> parsed = new ArrayList<RDN>();
        try {
            OfContainer sets = new OfContainer(0, 0x3000, new EncodedContainer(0x3100));
            ASN1.berDecode(encoding, 0, new ASN1Container[] {sets});
            for (int i = 0; i < sets.getContainerCount(); i++) {
                ASN1Container set = sets.containerAt(i);
                OfContainer avas = new OfContainer(0, 0x3100, new EncodedContainer(0x3000));
                ASN1.berDecode(set.data, set.dataOffset, new ASN1Container[] {avas});
                RDN rdn = new RDN();
                for (int j = 0; j < avas.getContainerCount(); j++) {
                    ASN1Container ava = avas.containerAt(j);
                    OIDContainer type = new OIDContainer(0);
                    EncodedContainer value = new EncodedContainer(0xFF00);
                    // Each AttributeValueAssertion must be exactly one OID followed by one value
                    // element; the value is copied as its encoded bytes.
                    ASN1.berDecode(ava.data, ava.dataOffset,
                        new ASN1Container[] {new SequenceContainer(0), type, value, new EndContainer()});
                    rdn.add(new AttributeValueAssertion(
                        Arrays.copyOfRange(type.data, type.dataOffset, type.dataOffset + type.dataLen),
                        Arrays.copyOfRange(value.data, value.dataOffset, value.dataOffset + value.dataLen)));
                }
                parsed.add(rdn);
            }
        } catch (ASN_Exception e) {
            throw new NameException("Could not decode X500Name: " + e.getMessage());
        }
        // Stores a copy, so later changes to the caller's array do not reach der.
        der = encoding.clone();
        rdns = parsed;
    }

    /** Number of RDNs in the name. */
    public int getRDNCount() {
        return rdns.size();
    }

    /** The RDN at index, in encoded order. */
    public RDN getRDN(int index) throws NameException {
        // The bounds are checked here so that a bad index raises NameException rather than
        // IndexOutOfBoundsException.
        if (index < 0 || index >= rdns.size())
            throw new NameException("No RDN " + index + " in the name.");
        return rdns.get(index);
    }

    /**
     * With special zero the stored array itself is returned, not a copy. Any other value wraps der
     * whole inside a new element with that tag.
     */
    private byte[] encoding(int special) throws NameException {
        if (special == 0)
            return der;
        try {
            return ASN1.derEncode(new ASN1Container[] {new EncodedContainer(special, true, 0, der, 0, der.length)});
        } catch (ASN_Exception e) {
            throw new NameException("Could not encode X500Name: " + e.getMessage());
        }
    }

    /** Length of the encoding with the tag given by special (0: plain SEQUENCE). */
    public int getDERLen(int special) throws NameException {
        return encoding(special).length;
    }

    /** Writes the encoding with the tag given by special at offset; returns its length. */
    public int getDEREncoding(byte[] out, int offset, int special) throws NameException {
        byte[] enc = encoding(special);
        // Checks that the whole encoding fits before copying, so nothing is written on failure.
        if (out == null || offset < 0 || offset + enc.length > out.length)
            throw new NameException("Output buffer is too small for the name.");
        System.arraycopy(enc, 0, out, offset, enc.length);
        return enc.length;
    }

    @Override
    public boolean equals(Object other) {
        // Compares the encodings byte for byte; the RDN lists are not compared.
        return other instanceof X500Name && Arrays.equals(der, ((X500Name) other).der);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(der);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        X500Name copy = (X500Name) super.clone();
        // The byte array is duplicated, while rdns still refers to the same list as the original.
        copy.der = der.clone();
        return copy;
    }

    @Override
    public String toString() {
        try {
            // Renders through X500Principal in RFC 2253 form. An encoding that X500Principal
            // rejects yields an empty string instead of an exception.
            return new X500Principal(der).getName(X500Principal.RFC2253);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
