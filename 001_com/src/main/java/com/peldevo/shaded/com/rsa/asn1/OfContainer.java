/*
 * Handles a SEQUENCE OF or SET OF whose entries all follow one element template. Decoding walks
 * the contents one TLV at a time, checks each tag against the template, decodes a clone of the
 * template and keeps it in entries. Encoding turns each entry into its DER bytes, sorts them when
 * the collection is a SET OF, and concatenates them. The entries list is shared by decoding,
 * addContainer, containerAt and encoding, so a decode or an absent call replaces whatever was
 * added before.
 */
package com.peldevo.shaded.com.rsa.asn1;

import java.util.ArrayList;
import java.util.List;

/**
 * A SEQUENCE OF or SET OF. Decoding fills one copy of the element template per element found;
 * for encoding the entries are added with <code>addContainer</code>. The type is the identifier
 * of the collection in the YY position: 0x3000 for SEQUENCE OF, 0x3100 for SET OF.
 */
public class OfContainer extends ASN1Container {

    /**
     * Template that is cloned once per decoded element; the template itself is never filled.
     */
    private final ASN1Container element;
    /**
     * Entries in decode or add order; for a SET OF this order is kept here and only the encoding
     * is sorted.
     */
    private final List<ASN1Container> entries = new ArrayList<ASN1Container>();
    /**
     * The identifier byte alone, 0x30 or 0x31, already shifted down from the YY position.
     */
    private final int type;

    public OfContainer(int special, int type, ASN1Container element) {
        this(special, false, 0, type, element);
    }

    public OfContainer(int special, boolean dataPresent, int maxLen, int type, ASN1Container element) {
        // Both the base tag and type take bits 8 to 15 of the argument, so 0x3100 gives 0x31.
        super(special, dataPresent, (type >> 8) & 0xFF);
        this.type = (type >> 8) & 0xFF;
        this.element = element;
    }

    @Override
    int innerIdentifier() {
        // A YY byte in special other than 0 or ANY overrides the collection's own identifier;
        // otherwise type is used, for example 0x30 for a SEQUENCE OF.
        int yy = (special >> 8) & 0xFF;
        if (yy != 0 && yy != ANY)
            return yy;
        return type;
    }

    /** Adds an entry to encode. */
    public void addContainer(ASN1Container entry) throws ASN_Exception {
        if (entry == null)
            throw new ASN_Exception("Cannot add a null container.");
        entries.add(entry);
    }

    /** Number of entries (decoded or added). */
    public int getContainerCount() {
        return entries.size();
    }

    /** The entry at index. */
    public ASN1Container containerAt(int index) throws ASN_Exception {
        if (index < 0 || index >= entries.size())
            throw new ASN_Exception("No entry " + index + " in the OfContainer.");
        return entries.get(index);
    }

    @Override
    void decoded(byte[] buf, int tlvStart, int tlvLen, int contentStart, int contentLen)
        throws ASN_Exception {
        super.decoded(buf, tlvStart, tlvLen, contentStart, contentLen);
        // Cleared after the base class records the TLV, so decoding the same object twice yields
        // only the second encoding's entries.
        entries.clear();
        int pos = contentStart;
        int end = contentStart + contentLen;
        while (pos < end) {
            // Each read is bounded by end, so an element cannot run past the collection's
            // contents.
            Der d = Der.read(buf, pos, end);
            ASN1Container entry;
            try {
                // Every element gets its own clone of the template, so decoding one element does
                // not overwrite the entries already kept.
                entry = (ASN1Container) element.clone();
            } catch (CloneNotSupportedException e) {
                throw new ASN_Exception("Cannot copy the element template.");
            }
            // The element's tag must match the template's outer identifier; any other tag stops
            // decoding with an exception and leaves the entries found so far in the list.
            if (!matches(entry.outerIdentifier(), d.identifier))
                throw new ASN_Exception("Unexpected tag 0x" + Integer.toHexString(d.identifier)
                    + " in SEQUENCE OF/SET OF.");
            ASN1.decodeNode(new ASN1.Node(entry), buf, d);
            entries.add(entry);
            // totalLen covers identifier, length and contents, so pos lands on the next element;
            // for 6 content bytes holding two 3-byte INTEGERs the loop runs twice.
            pos += d.totalLen;
        }
    }

    @Override
    void absent() {
        super.absent();
        // Dropping the entries keeps a collection marked absent from encoding stale elements.
        entries.clear();
    }

    @Override
    byte[] contents() throws ASN_Exception {
        List<byte[]> parts = new ArrayList<byte[]>();
        for (ASN1Container entry : entries) {
            // Composite entries encode themselves; simple ones are encoded as a one-element
            // template so they get their tag and length.
            byte[] encoded = entry instanceof CompositeContainer ? entry.encode()
                : ASN1.derEncode(new ASN1Container[] {entry});
            // A null encoding adds nothing, rather than an empty element.
            if (encoded != null)
                parts.add(encoded);
        }
        // Only a SET OF is sorted; a SEQUENCE OF keeps the order of entries.
        if (type == 0x31) {
            // DER: the elements of a SET OF are sorted by their encodings
            parts.sort((a, b) -> {
                for (int i = 0; i < Math.min(a.length, b.length); i++) {
                    // Bytes are compared unsigned: 0x04 0x01 0x80 sorts after 0x04 0x01 0x7F
                    // because 128 > 127, where a signed compare would give the reverse.
                    int d = (a[i] & 0xFF) - (b[i] & 0xFF);
                    if (d != 0)
                        return d;
                }
                // When one encoding is a prefix of the other, the shorter one sorts first.
                return a.length - b.length;
            });
        }
        return Der.concat(parts);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // type is shifted back into the YY position because the constructor shifts it down again;
        // the element template is shared with the copy.
        OfContainer copy = new OfContainer(special, dataPresent, 0, type << 8, element);
        copy.data = data;
        copy.dataOffset = dataOffset;
        copy.dataLen = dataLen;
        // The copy gets its own list but holds the same entry objects, so a change to an entry
        // shows through both containers.
        copy.entries.addAll(entries);
        return copy;
    }
}
