/*
 * Models an ASN.1 type by up to three tags, with -1 meaning a tag is absent, and decodes values
 * against them. decode checks an optional explicit wrapper, decodeImplicit checks the implicit
 * tag, and the subclass's decodeContent reads the content. Instances are immutable. The with...
 * methods build retagged copies through the subclass's withTags, and the container queries throw
 * unless a subclass overrides them.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;

abstract public class Asn1Type {
    private final int explicitTag;
    private final int implicitTag;
    private final int universalTag;
    /**
     * Outermost tag a value carries: the explicit tag when one is set, otherwise the implicit tag.
     */
    private final int effectiveTag;
    private final String description;

    Asn1Type(int explicitTag, int implicitTag, int universalTag, String description) {
        this.explicitTag = explicitTag;
        this.implicitTag = implicitTag;
        this.universalTag = universalTag;
        this.effectiveTag = this.explicitTag != -1 ? this.explicitTag : this.implicitTag;
        this.description = description;
        // A universal tag of -1 is accepted. Any other tag must have tag class 0, or construction
        // fails.
        if (universalTag != -1 && Asn1Codec.getTagClass(universalTag) != 0) {
            throw new IllegalArgumentException( "universalTag parameter is not universal class: " + Asn1Codec.describeTag(universalTag));
        }
    }

    public final int getEffectiveTag() {
        return effectiveTag;
    }

    public int getTag() {
        return effectiveTag;
    }

    /**
     * Plain equality with effectiveTag. fromObject relies on it to accept a value, and because it
     * is not final a subclass may match more tags.
     */
    boolean matchesTag(int tag) {
        return tag == effectiveTag;
    }

    public final int getExplicitTag() {
        return explicitTag;
    }

    public final boolean hasExplicitTag() {
        return explicitTag != -1;
    }

    public final int getImplicitTag() {
        return implicitTag;
    }

    public final int getUniversalTag(){
        return universalTag;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * With an explicit tag, the stream must sit on that tag and hold exactly one inner element.
     * hasNext must be true before the inner decode and false after it, or the encoding is
     * rejected. Without an explicit tag, the call goes straight to decodeImplicit.
     */
    public Asn1Value decode(Asn1InputStream input) throws IOException {
        if (hasExplicitTag()) {
            if (input.getTag() != explicitTag){
                throw new Asn1DecodeException("Unexpected explicit tag");
            }
            if (!input.hasNext()){
                throw new Asn1DecodeException( "Invalid BER encoding" );
            }
            Asn1Value result = decodeImplicit(input);
            if(input.hasNext()){
                throw new Asn1DecodeException( "Invalid BER encoding" );
            }
            return result;
        } else {
            return decodeImplicit(input);
        }
    }

    Asn1Value decodeImplicit(Asn1InputStream input) throws IOException {
        // Compares against implicitTag, not effectiveTag, because when an explicit tag exists
        // decode has already checked it.
        if (input.getTag() != implicitTag) {
            throw new Asn1DecodeException("Implicit tag does not match expected, (expected " + getEffectiveTag() + ", was " + input.getTag());
        }
        return decodeContent(input);
    }

    abstract Asn1Value decodeContent(Asn1InputStream input) throws IOException;

    Asn1Value fromPrimitiveBytes(byte[] bytes) {
        throw new Asn1DecodeException( "Expecting primitive type but was constructed." );
    }

    /**
     * Accepts only an existing Asn1Value whose tag passes matchesTag, and returns it unchanged.
     * Null gives IllegalArgumentException; any other class, or a tag mismatch, gives
     * Asn1DecodeException.
     */
    Asn1Value fromObject(Object content) {
        if (content == null) {
            throw new IllegalArgumentException("The content parameter is null.");
        }
        if (!(content instanceof Asn1Value)) {
            throw new Asn1DecodeException("Cannot construct a Value of type " + this + " from an object of class: " + content.getClass());
        }
        Asn1Value result = (Asn1Value)content;
        if (!matchesTag(result.getTag())) {
            throw new Asn1DecodeException("Value is of incorrect type. (expected: " + this + ", was: " + result.getTag() + ")");
        }
        return result;
    }

    /**
     * Same comparison as equals but takes an Asn1Type directly, so other must be non-null.
     * Description is ignored, so types differing only in description count as the same.
     */
    boolean sameTypeAs(Asn1Type other) {
        return other.getClass() == getClass() &&
                this.explicitTag == other.explicitTag &&
                this.implicitTag == other.implicitTag &&
                this.universalTag == other.universalTag;
    }

    /**
     * Passing -1 removes an existing explicit tag, while a real tag may only be added to a type
     * that has none. The copy keeps implicitTag and drops the description.
     */
    public final Asn1Type withExplicitTag(int explicitTag) {
        if (explicitTag!=-1 && hasExplicitTag()) {
            throw new Asn1DecodeException("Attempt to apply an explicit tag to a type which already has an explicit tag: " + this);
        }
        return withTags(explicitTag, this.implicitTag, null);
    }

    public final Asn1Type withImplicitTag(int implicitTag){
        // If this type has an explicit tag, the new tag replaces the explicit one.
        return this.explicitTag!=-1 ?
                withTags(implicitTag, this.implicitTag, null) :
                withTags(-1, implicitTag, null);
    }

    public final Asn1Type withDescription(String description){
        return withTags(this.explicitTag, this.implicitTag, description);
    }

    abstract Asn1Type withTags(int explicitTag, int implicitTag, String description);

    public boolean isContainer()
    {
        return false;
    }

    public int size()
    {
        throw new Asn1DecodeException("Not a container type.");
    }

    public int indexOf(String componentName)
    {
        throw new Asn1DecodeException("Not a container type.");
    }

    public int getChildTag(int childIndex)
    {
        throw new Asn1DecodeException("Not a container type.");
    }

    public Asn1Type componentAt(int index) {
        throw new Asn1DecodeException("Not a container type.");
    }

    public String getComponentName(int index) {
        throw new Asn1DecodeException("Not a container type.");
    }

    /**
     * Uses the same three fields as equals, so equal types always hash alike.
     */
    @Override
    public int hashCode(){
        // Doesn't need to be a particularly strong hash.  Just needs a
        // reasonable chance of differing for types with different tags.
        return explicitTag*17 + implicitTag*7 + universalTag;
    }

    @Override
    public boolean equals(Object obj){
        if (obj==null || obj.getClass()!=this.getClass()){
            return false;
        }
        Asn1Type other = (Asn1Type)obj;
        return explicitTag==other.explicitTag &&
               implicitTag==other.implicitTag &&
               universalTag==other.universalTag;
    }

    public String getName() {
        return description != null ? description : toString();
    }

    /**
     * Builds only the tag prefix, which is empty for a type with no explicit tag whose implicit
     * tag equals its universal tag. getName falls back to this text when no description is set.
     */
    @Override public String toString() {
        String prefix = "";
        if (hasExplicitTag()) {
            prefix = Asn1Codec.describeTag(explicitTag)+ " EXPLICIT ";
        }
        if (implicitTag != universalTag) {
            prefix = prefix + Asn1Codec.describeTag(implicitTag) + " IMPLICIT ";
        }
        return prefix;
    }
}
