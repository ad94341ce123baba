/*
 * Keeps an ordered list of GeneralName entries and converts it to and from a SEQUENCE OF them. The
 * reading constructor splits the sequence into element encodings and hands each one to
 * GeneralName.decode. Encoding asks each entry for its own DER and wraps the results in a sequence
 * whose outer tag the caller picks. Length and output are both computed from a fresh encoding on
 * every call, so they always follow the current list.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.OfContainer;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;

import java.util.ArrayList;
import java.util.List;

/**
 * A SEQUENCE OF GeneralName.
 */
public class GeneralNames implements Cloneable {

    /**
     * Entries are kept in the order they were decoded or added, and encoding keeps this order.
     */
    private List<GeneralName> names = new ArrayList<GeneralName>();

    public GeneralNames() {
    }

    /** Reads the GeneralNames encoded at offset. */
    public GeneralNames(byte[] ber, int offset) throws NameException {
        try {
            // Every element of the sequence is accepted whatever its tag; GeneralName.decode then
            // works out the type and rejects tags it does not know.
            OfContainer sequence = new OfContainer(0, 0x3000, new EncodedContainer(0xFF00));
            ASN1.berDecode(ber, offset, new ASN1Container[] {sequence});
            for (int i = 0; i < sequence.getContainerCount(); i++) {
                ASN1Container entry = sequence.containerAt(i);
                // Each entry is passed as its data array and offset, and decode reads the element
                // again from there.
                names.add(GeneralName.decode(entry.data, entry.dataOffset));
            }
        } catch (ASN_Exception e) {
            throw new NameException("Could not decode GeneralNames: " + e.getMessage());
        }
    }

    public void addGeneralName(GeneralName name) {
        // A null name is ignored, so the list never holds null.
        if (name != null)
            names.add(name);
    }

    public int getNameCount() {
        return names.size();
    }

    public GeneralName getGeneralName(int index) throws NameException {
        // An index out of range throws NameException rather than IndexOutOfBoundsException.
        if (index < 0 || index >= names.size())
            throw new NameException("No GeneralName " + index + ".");
        return names.get(index);
    }

    private byte[] encoding(int special) throws NameException {
        try {
            OfContainer sequence = new OfContainer(special, true, 0, 0x3000, new EncodedContainer(0xFF00));
            for (GeneralName name : names) {
                // A name whose type was never set throws here, which fails the whole encoding.
                byte[] der = name.encode();
                sequence.addContainer(new EncodedContainer(0, true, 0, der, 0, der.length));
            }
            return ASN1.derEncode(new ASN1Container[] {sequence});
        } catch (ASN_Exception e) {
            throw new NameException("Could not encode GeneralNames: " + e.getMessage());
        }
    }

    /** Length of the encoding with the tag given by special (0: plain SEQUENCE). */
    public int getDERLen(int special) throws NameException {
        return encoding(special).length;
    }

    /** Writes the encoding at offset and returns its length. */
    public int getDEREncoding(byte[] out, int offset, int special) throws NameException {
        byte[] enc = encoding(special);
        // The buffer is checked before copying, so a null or short buffer is left unchanged and
        // the call throws.
        if (out == null || offset < 0 || offset + enc.length > out.length)
            throw new NameException("Output buffer is too small for the GeneralNames.");
        System.arraycopy(enc, 0, out, offset, enc.length);
        return enc.length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        GeneralNames copy = (GeneralNames) super.clone();
        // The copy gets its own list, so adding to one list does not change the other, though both
        // hold the same GeneralName objects.
        copy.names = new ArrayList<GeneralName>(names);
        return copy;
    }
}
