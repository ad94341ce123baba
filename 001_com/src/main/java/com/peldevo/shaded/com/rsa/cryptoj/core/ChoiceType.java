/*
 * Decodes and builds CHOICE values by matching a tag against the alternatives in declaration
 * order. Decoding picks the alternative from the tag under the reader, decodes it with that
 * alternative's own type, and, when the CHOICE is tagged, adds its explicit tag afterwards. The
 * names and alternatives arrays run in parallel, so index i names alternative i, and every copy
 * made by withTags shares them.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;

/**
 * A CHOICE type. A decoded value is the value of the chosen alternative; when the CHOICE itself
 * is tagged (always EXPLICIT), that value carries the tag as its explicit tag. An alternative
 * that already has an explicit tag of its own is held in a {@link ChoiceValue} instead.
 */
final class ChoiceType extends Asn1Type
{
    private final String[] names;

    private final Asn1Type[] alternatives;

    ChoiceType(int explicitTag, String description, String[] names, Asn1Type[] alternatives)
    {
        super(explicitTag, -1, -1, description);
        this.names = names;
        this.alternatives = alternatives;
    }

    @Override
    boolean matchesTag(int tag)
    {
        if (hasExplicitTag()) {
            return tag == getExplicitTag();
        }
        return alternativeFor(tag) != null;
    }

    private Asn1Type alternativeFor(int tag)
    {
        // The first matching alternative wins, so alternatives that share a tag make the later
        // ones unreachable.
        for (Asn1Type alternative : alternatives) {
            if (alternative.matchesTag(tag)) {
                return alternative;
            }
        }
        return null;
    }

    @Override
    public Asn1Value decode(Asn1InputStream input) throws IOException
    {
        Asn1Value value = super.decode(input);
        // The alternative's value is returned, not a wrapper, unless the tag must be kept apart
        // from the alternative's own explicit tag.
        return hasExplicitTag() ? tagged(value, getExplicitTag()) : value;
    }

    @Override
    Asn1Value decodeImplicit(Asn1InputStream input) throws IOException
    {
        Asn1Type alternative = alternativeFor(input.getTag());
        if (alternative == null) {
            throw new Asn1DecodeException("No alternative of " + getName() + " has the tag "
                                          + Asn1Codec.describeTag(input.getTag()));
        }
        return alternative.decode(input);
    }

    @Override
    Asn1Value decodeContent(Asn1InputStream input) throws IOException
    {
        // Inside an explicit tag, the content is decoded exactly as an untagged CHOICE would be:
        // by finding the alternative matching the next tag.
        return decodeImplicit(input);
    }

    /**
     * The value with the explicit tag of a tagged CHOICE.
     */
    private Asn1Value tagged(Asn1Value value, int explicitTag)
    {
        // When the alternative already carries its own explicit tag, the CHOICE's tag is put
        // around it in a ChoiceValue instead of replacing that tag.
        if (value.getType().hasExplicitTag()) {
            return new ChoiceValue(withTags(explicitTag, -1, null), value);
        }
        return value.withExplicitTag(explicitTag);
    }

    /**
     * Takes a value of one of the alternatives, or an {@code Object[]} holding one, which is
     * kept in a {@link ChoiceValue} so that the CHOICE can itself be tagged later.
     */
    @Override
    Asn1Value fromObject(Object content)
    {
        // The chosen value is built on an untagged copy, so the alternative is matched by its own
        // tag, and then wrapped with this type so the CHOICE's tag is kept.
        if (content instanceof Object[] && ((Object[]) content).length == 1) {
            Asn1Value chosen = withTags(-1, -1, null).fromObject(((Object[]) content)[0]);
            return new ChoiceValue(this, chosen);
        }
        if (content instanceof ChoiceValue) {
            return (ChoiceValue) content;
        }
        if (!(content instanceof Asn1Value)) {
            if (content == null) {
                throw new IllegalArgumentException("The content parameter is null.");
            }
            throw new Asn1DecodeException("Cannot choose an alternative of " + getName() + " for an object of class: "
                                          + content.getClass());
        }
        Asn1Value value = (Asn1Value) content;
        int tag = value.getTag();
        // A value that already carries the CHOICE's explicit tag is assumed to be tagged already
        // and is returned as it is.
        if (hasExplicitTag() && tag == getExplicitTag()) {
            return value;
        }
        Asn1Type alternative = alternativeFor(tag);
        if (alternative == null) {
            throw new Asn1DecodeException("No alternative of " + getName() + " has the tag " + Asn1Codec.describeTag(tag));
        }
        Asn1Value chosen = alternative.fromObject(value);
        return hasExplicitTag() ? tagged(chosen, getExplicitTag()) : chosen;
    }

    @Override
    Asn1Type withTags(int explicitTag, int implicitTag, String description)
    {
        // A tag given to a CHOICE is always an explicit one.
        int tag = explicitTag != -1 ? explicitTag : implicitTag;
        return new ChoiceType(tag, description != null ? description : getDescription(), names, alternatives);
    }

    @Override
    public boolean isContainer()
    {
        return true;
    }

    @Override
    public int size()
    {
        return alternatives.length;
    }

    @Override
    public int indexOf(String componentName)
    {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(componentName)) {
                return i;
            }
        }
        // Unlike alternativeFor, an unknown name is an error rather than null.
        throw new Asn1DecodeException("No alternative " + componentName + " in " + getName());
    }

    @Override
    public int getChildTag(int childIndex)
    {
        return alternatives[childIndex].getEffectiveTag();
    }

    @Override
    public Asn1Type componentAt(int index)
    {
        return alternatives[index];
    }

    @Override
    public String getComponentName(int index)
    {
        return names[index];
    }

    @Override
    public String toString()
    {
        return super.toString() + "CHOICE";
    }
}
