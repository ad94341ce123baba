/*
 * Holds one entry of a flat encoding template. The tagging word in special decides the identifier
 * octets, the data/dataOffset/dataLen triple points at the value, and dataPresent says whether the
 * value exists. Decoding code calls decoded or absent to fill or clear an entry. Encoding calls
 * encode, which asks innerIdentifier and outerIdentifier for the identifier octets and contents
 * for the body, and subclasses override those hooks to change either one. Values are referenced
 * rather than copied until contents makes a copy for writing.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * Base of all ASN.1 containers. A template is a flat array of containers: a
 * <code>SequenceContainer</code>, <code>SetContainer</code> or <code>ChoiceContainer</code> opens a
 * level that the matching <code>EndContainer</code> closes. After decoding, <code>data</code>,
 * <code>dataOffset</code> and <code>dataLen</code> point into the decoded buffer: at the contents
 * octets for typed containers, at the whole element for <code>EncodedContainer</code>.
 * <p>
 * The <code>special</code> value describes the tagging, laid out as <code>0xCCYYNN</code>:
 * <ul>
 * <li>CC: tag class and flags; 0x80 context-specific, 0x40 application, 0x20 explicit (the
 * element is wrapped in the class tag), 0x01 optional (0x10000);</li>
 * <li>YY: the identifier octet of the (inner) element when it differs from the container's own
 * type, for instance 0x30 for a SEQUENCE or 0x31 for a SET; 0xFF accepts any identifier;</li>
 * <li>NN: the tag number of a context-specific or application tag.</li>
 * </ul>
 */
public abstract class ASN1Container implements Cloneable {

    /** The element may be absent. */
    public static final int OPTIONAL = 0x10000;

    /**
     * Same bit as the 0x20 flag in the CC byte; isExplicit honours it only when a tag class is
     * also set.
     */
    static final int EXPLICIT = 0x200000;
    static final int CLASS_MASK = 0xC00000;
    static final int ANY = 0xFF;

    /** True when the container holds a value (set by the caller or by decoding). */
    public boolean dataPresent;

    /** Buffer holding the value. */
    public byte[] data;

    /** Offset of the value in <code>data</code>. */
    public int dataOffset;

    /** Length of the value. */
    public int dataLen;

    /** Tagging flags, see the class comment. */
    protected int special;

    /** The identifier octet of this container's universal type, or -1 for any. */
    private final int universalTag;

    protected ASN1Container(int special, boolean dataPresent, int universalTag) {
        this.special = special;
        this.dataPresent = dataPresent;
        this.universalTag = universalTag;
    }

    /** Sets the value to len bytes of value at offset (no copy is made). */
    protected void setValue(byte[] value, int offset, int len) {
        this.data = value;
        this.dataOffset = offset;
        // A null buffer forces the length to 0 whatever len says, so contents later writes an
        // empty body.
        this.dataLen = value == null ? 0 : len;
    }

    boolean isOptional() {
        return (special & OPTIONAL) != 0;
    }

    /** The class bits (0x80, 0x40 or 0xC0) of a tag given in special, 0 when there is none. */
    int tagClass() {
        // Shifts the two class bits of CC down to an identifier class; for special 0xA00003 this
        // is 0x800000 >> 16 = 0x80.
        return (special & CLASS_MASK) >> 16;
    }

    boolean isExplicit() {
        return tagClass() != 0 && (special & EXPLICIT) != 0;
    }

    /** True for containers that open a level closed by an EndContainer. */
    boolean opensLevel() {
        return false;
    }

    /** True when the element is constructed (holds other elements). */
    boolean isConstructed() {
        int id = innerIdentifier();
        // Only the inner identifier decides, and a container that accepts any identifier (-1)
        // counts as primitive.
        return id >= 0 && (id & 0x20) != 0;
    }

    /** Identifier of the element itself (inside an explicit tag), or -1 for any. */
    int innerIdentifier() {
        int yy = (special >> 8) & 0xFF;
        if (yy == ANY)
            return -1;
        // A non-zero YY overrides the universal tag, so YY 0x31 makes any container expect a SET.
        if (yy != 0)
            return yy;
        return universalTag;
    }

    /** The identifier octet written first, -1 when any is accepted. */
    int outerIdentifier() {
        int cls = tagClass();
        if (cls == 0)
            return innerIdentifier();
        int number = special & 0x1F;
        // Explicit tags and level openers are always constructed: special 0xA00003 gives 0x80 |
        // 0x20 | 3 = 0xA3.
        if (isExplicit() || opensLevel())
            return cls | 0x20 | number;
        // With an implicit tag the constructed bit follows the inner type, so an IntegerContainer
        // with special 0x800001 writes 0x81.
        return cls | (isConstructed() ? 0x20 : 0) | number;
    }

    /** Whether the identifier octet read matches the expected one; the constructed bit is ignored. */
    static boolean matches(int expected, int actual) {
        if (expected < 0)
            return true;
        // Clearing bit 0x20 lets a constructed encoding match a primitive expectation and the
        // other way round, so 0xA0 matches 0x80.
        return (expected & 0xDF) == (actual & 0xDF);
    }

    /**
     * Stores the decoded element. tlvStart/tlvLen span the whole element (with an explicit tag
     * when there is one), contentStart/contentLen the contents of the element itself.
     */
    void decoded(byte[] buf, int tlvStart, int tlvLen, int contentStart, int contentLen)
        throws ASN_Exception {
        // The buffer is referenced, not copied, so it must not change while this container is in
        // use.
        data = buf;
        dataOffset = contentStart;
        dataLen = contentLen;
        dataPresent = true;
    }

    /** Marks the container absent after a decode that did not find it. */
    void absent() {
        dataPresent = false;
        data = null;
        dataOffset = 0;
        dataLen = 0;
    }

    /** The contents octets to write for this container. */
    byte[] contents() throws ASN_Exception {
        if (data == null)
            return new byte[0];
        byte[] out = new byte[dataLen];
        System.arraycopy(data, dataOffset, out, 0, dataLen);
        return out;
    }

    /** Encodes this (leaf) container, or returns null when it is absent and optional. */
    byte[] encode() throws ASN_Exception {
        if (!dataPresent) {
            if (isOptional())
                return null;
            // A required container without a value stops the whole encoding instead of writing an
            // empty element.
            throw new ASN_Exception(getClass().getSimpleName() + " has no value to encode.");
        }
        int inner = innerIdentifier();
        if (inner < 0)
            throw new ASN_Exception(getClass().getSimpleName() + " has no identifier to encode.");
        byte[] body = contents();
        if (tagClass() == 0)
            return Der.tlv(inner, body);
        if (isExplicit())
            return Der.tlv(outerIdentifier(), Der.tlv(inner, body));
        return Der.tlv(outerIdentifier(), body);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the data buffer with the original.
        return super.clone();
    }
}
