/*
 * Describes an ASN.1 SEQUENCE or SET with a fixed, ordered list of components held in three
 * parallel arrays (names, types and optional flags), which must share one length. decodeContent
 * matches encoded elements to components in order by tag and skips absent optional ones.
 * fromObject takes one entry per component position. convert adapts a supplied value to a
 * component's tagging and is also used by SequenceOfType. The accessors let callers find
 * components by index or by name.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;

/**
 * A SEQUENCE (or SET) type with named components. Components marked optional (OPTIONAL or
 * DEFAULT in the definition) may be absent; a component is taken as present when the element
 * at hand has its tag. Values are {@link AsnSequence}s, built from an {@code Object[]} or a
 * {@code List} with one entry per component ({@code null} for an absent one).
 */
final class SequenceType extends Asn1Type
{
    private final String[] names;

    private final Asn1Type[] types;

    private final boolean[] optional;

    SequenceType(int explicitTag, int implicitTag, int universalTag, String description, String[] names,
                 Asn1Type[] types, boolean[] optional)
    {
        super(explicitTag, implicitTag, universalTag, description);
        this.names = names;
        this.types = types;
        this.optional = optional;
    }

    @Override
    Asn1Value decodeContent(Asn1InputStream input) throws IOException
    {
        if (!input.isConstructed()) {
            throw new Asn1DecodeException("Expecting constructed type but was primitive: " + this);
        }
        // One slot per component; an absent optional component stays null in the result.
        Asn1Value[] values = new Asn1Value[types.length];
        boolean more = input.hasNext();
        for (int i = 0; i < types.length; i++) {
            // A component is taken only while elements remain and the current tag fits. For
            // example, with an optional [0] component a followed by a required b, input that
            // starts with b's tag leaves a null and decodes b from that element.
            if (more && types[i].matchesTag(input.getTag())) {
                values[i] = types[i].decode(input);
                // more is refreshed after each decode so that no tag is read past the last
                // element.
                more = input.hasNext();
            } else if (!optional[i]) {
                throw new Asn1DecodeException("Missing component " + names[i] + " of " + getName());
            }
        }
        // Elements left over after the last component are rejected, not ignored.
        if (more) {
            throw new Asn1DecodeException("Unexpected element " + Asn1Codec.describeTag(input.getTag()) + " in "
                                          + getName());
        }
        return new AsnSequence(this, values, false);
    }

    @Override
    Asn1Value fromObject(Object content)
    {
        Object[] items = SequenceOfType.items(content);
        if (items == null) {
            return super.fromObject(content);
        }
        // Fewer entries than components are allowed; missing trailing entries count as null and
        // must be optional.
        if (items.length > types.length) {
            throw new Asn1DecodeException("Too many components for " + getName() + ": " + items.length);
        }
        Asn1Value[] values = new Asn1Value[types.length];
        for (int i = 0; i < types.length; i++) {
            // For example, two entries for three components give a null third item, which is fine
            // only if that component is optional.
            Object item = i < items.length ? items[i] : null;
            if (item == null) {
                if (!optional[i]) {
                    throw new Asn1DecodeException("Missing component " + names[i] + " of " + getName());
                }
                continue;
            }
            values[i] = convert(types[i], item);
        }
        return new AsnSequence(this, values, false);
    }

    /**
     * Makes a value of the given component type from an object; a value of another tag is
     * tagged as the component asks.
     */
    static Asn1Value convert(Asn1Type type, Object item)
    {
        // Plain objects are built by the component type itself.
        if (!(item instanceof Asn1Value)) {
            return type.fromObject(item);
        }
        Asn1Value value = (Asn1Value) item;
        // A value whose tag already fits is still passed through the component type's fromObject.
        if (type.matchesTag(value.getTag())) {
            return type.fromObject(value);
        }
        // When the component wants an explicit tag and the value has none, the value is wrapped in
        // that tag.
        if (type.hasExplicitTag() && !value.getType().hasExplicitTag()) {
            return value.withExplicitTag(type.getExplicitTag());
        }
        // Without an explicit tag, a component's implicit tag (any value but -1) replaces the
        // value's own tag.
        if (!type.hasExplicitTag() && type.getImplicitTag() != -1) {
            return value.retag(type.getImplicitTag());
        }
        return type.fromObject(value);
    }

    @Override
    Asn1Type withTags(int explicitTag, int implicitTag, String description)
    {
        // The names, types and optional arrays are shared with the new type, not copied.
        return new SequenceType(explicitTag, implicitTag, getUniversalTag(),
                                description != null ? description : getDescription(), names, types, optional);
    }

    @Override
    public boolean isContainer()
    {
        return true;
    }

    @Override
    public int size()
    {
        return types.length;
    }

    @Override
    public int indexOf(String componentName)
    {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(componentName)) {
                return i;
            }
        }
        // An unknown name throws instead of returning -1.
        throw new Asn1DecodeException("No component " + componentName + " in " + getName());
    }

    @Override
    public int getChildTag(int childIndex)
    {
        return types[childIndex].getEffectiveTag();
    }

    @Override
    public Asn1Type componentAt(int index)
    {
        return types[index];
    }

    @Override
    public String getComponentName(int index)
    {
        return names[index];
    }

    @Override
    public String toString()
    {
        return super.toString() + (getUniversalTag() == Asn1Codec.TAG_SET ? "SET" : "SEQUENCE");
    }
}
