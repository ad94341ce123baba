/*
 * Base for primitive types. Decoding reads the content octets and hands them to the subclass's
 * decodeContent, and retagging asks the subclass to create a copy of itself with new tags.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;

/**
 * A primitive type: values are decoded from their content octets alone.
 */
public abstract class AsnBaseType extends Asn1Type
{
    AsnBaseType(int explicitTag, int implicitTag, int universalTag, String elementName)
    {
        super(explicitTag, implicitTag, universalTag, elementName);
    }

    /**
     * A type of the same kind with other tags.
     */
    abstract Asn1Type create(int explicitTag, int implicitTag, String elementName);

    /**
     * Decodes a value from its content octets.
     */
    abstract Asn1Value decodeContent(byte[] content);

    @Override
    Asn1Type withTags(int explicitTag, int implicitTag, String description)
    {
        // A null description keeps the current one, so retagging alone does not lose the element's
        // description.
        return create(explicitTag, implicitTag, description != null ? description : getDescription());
    }

    @Override
    Asn1Value decodeContent(Asn1InputStream input) throws IOException
    {
        if (input.isConstructed()) {
            // A constructed encoding of a primitive type is refused before any content is read.
            throw new Asn1DecodeException("Expecting primitive type but was constructed.");
        }
        return decodeContent(input.getContent());
    }

    @Override
    Asn1Value fromPrimitiveBytes(byte[] bytes)
    {
        return decodeContent(bytes);
    }
}
