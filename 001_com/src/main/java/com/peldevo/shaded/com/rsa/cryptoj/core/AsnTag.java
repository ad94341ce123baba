/*
 * Pairs an identifier string with an Asn1Type and a tag number as an immutable value whose
 * equality and hash cover all three fields.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

public final class AsnTag {
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    private final String identifier;
    private final Asn1Type type;
    private final int tagNumber;

    public AsnTag(String identifier, Asn1Type type) {
        this(identifier, type, 0);
    }

    public AsnTag(String identifier, Asn1Type type, int tagNumber) {
        this.identifier = identifier;
        this.type = type;
        this.tagNumber = tagNumber;
        // Fields are assigned first, but a null identifier or type still aborts construction, so
        // equals and hashCode never see nulls.
        if (identifier == null) {
            throw new IllegalArgumentException("The identifier parameter is null.");
        } else if (type == null) {
            throw new IllegalArgumentException("The type parameter is null.");
        }
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public Asn1Type getType() {
        return this.type;
    }

    public int getTagNumber() {
        return this.tagNumber;
    }

    public boolean isTagged() {
        // Only the low two bits, FLAG_ONE and FLAG_TWO, count: tagNumber 4 gives false, while 5 or
        // 6 give true.
        return (this.tagNumber & 3) != 0;
    }

    @Override
    public int hashCode() {
        // Sums the three field hashes, matching equals, which compares the same three fields.
        return this.identifier.hashCode() + this.type.hashCode() + this.tagNumber;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof AsnTag)) {
            return false;
        }
        AsnTag obj = (AsnTag) object;
        return this.identifier.equals(obj.identifier) && this.type.equals(obj.type) && this.tagNumber == obj.tagNumber;
    }
}
