package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.xml.XMLNamespaceUsage;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Namespace usage left after known schemas are removed. Its errors count as cleared only when no
 * elements remain and no prefix error was raised.
 */
public final class PDFAInvalidNamespaceUsage extends XMLNamespaceUsage
{
    public static enum DefinitionLocation
    {
        NONE("no definition"),
        PDFA_SPECIFICATON("defined in the PDF/A specification"),
        PDFA_SCHEMA("defined in a PDF/A schema in the XMP"),
        PDFA_SPECIFICATION_AND_SCHEMA("defined in both the PDF/A specification and an embedded schema in the XMP");

        private final String description;

        private DefinitionLocation(String description)
        {
            this.description = description;
        }

        /**
         * NONE is the identity and equal values stay unchanged. Any two different non-NONE values
         * give PDFA_SPECIFICATION_AND_SCHEMA, e.g. PDFA_SPECIFICATON with PDFA_SCHEMA. The result
         * does not depend on call order.
         */
        DefinitionLocation combineWith(DefinitionLocation loc)
        {
            if (loc == NONE)
            {
                return this;
            }
            else if (this == NONE)
            {
                return loc;
            }
            else if (this == loc)
            {
                return this;
            }
            else
            {
                return PDFA_SPECIFICATION_AND_SCHEMA;
            }
        }

        @Override
        public String toString()
        {
            return "namespace definition = " + description;
        }
    }

    private DefinitionLocation definitionLocation = DefinitionLocation.NONE;
    private boolean prefixErrorSet = false;
    private Set<String> originalPrefixes;

    public PDFAInvalidNamespaceUsage(XMLNamespaceUsage usage)
    {
        super(usage);

        // Attributes are dropped at construction, so only elements and prefixes decide whether
        // errors are cleared.
        super.removeAttributes();
        // The prefixes are copied before removeSchema strips them, so the prefix rule compares
        // against the prefixes the XMP actually used.
        this.originalPrefixes = new HashSet<String>(usage.getPrefixes());
    }

    /**
     * Add location from which the namespace URI for the namespace is defined. The definitionLocation can either be a combination of both the PDFA Specification and a PDF/A schema in the XMP.
     *
     * @param loc Location from which the namespace URI for the namespace is defined.
     */
    public void addNamespaceDefinitionLocation(DefinitionLocation loc)
    {
        this.definitionLocation = this.definitionLocation.combineWith(loc);
    }

    /**
     *  Returns the location from which the namespace URI for the namespace is defined.
     *
     * @return The location from which the namespace URI for the namespace is defined.
     */
    public DefinitionLocation getNamespaceDefinitionLocation()
    {
        return this.definitionLocation;
    }

    /**
     * If the specified schema uses the same namespace URI as this namespace, then remove the necessary namespace, XMLElements and Property data from this NamespaceUsage.
     *
     * @param schema The schema for which to remove.
     * @return <code>true</code> If the parameter schema uses the same namespace URI as this namespace and this has been updated to remove the XMLElements and Property data for the XML namespace.
     */
    public boolean removeSchema(PDFAXMPSchema schema)
    {
        boolean removedElements = false;

        if (this.getURI().equals(schema.getURI()))
        {
            final String prefix = schema.getPrefix();
            super.removePrefix(prefix);

            final Map<String, PDFAXMPSchema.PDFAXMPProperty> properties = schema.getProperties();
            if (properties != null && !properties.isEmpty())
            {
                // The |= keeps the flag true once any removal has succeeded.
                removedElements |= super.removeElements(properties.keySet());
            }

            // A required prefix is violated when the namespace was bound to more than one prefix,
            // or to a single different one. For example, original {"a","b"} always errors, and
            // {"a"} errors against schema prefix "b".
            if (schema.getPrefixIsRequired() && prefix != null)
            {
                /* check if the prefix doesnt match the standard prefix (defined in the schema) and set the prefixErrorSet */
                if (this.originalPrefixes.size() != 1)
                {
                    /* If a PDF namespace URI has more than one prefix, then set the prefixErrorSet */
                    this.prefixErrorSet = true;
                }
                else
                {
                    /* If a PDF namespace URI has only one prefix, then set the prefixErrorSet if its different than the prefix defined in the schema */
                    if (!this.originalPrefixes.contains(prefix))
                    {
                        this.prefixErrorSet = true;
                    }
                }
            }
        }

        // Types are checked even when the schema URI differs, because the schema may define types
        // in this namespace.
        final Set<PDFAXMPSchema.PDFAXMPType> types = schema.getTypeByURI(this.getURI());
        if (types != null && !types.isEmpty())
        {
            for (PDFAXMPSchema.PDFAXMPType type : types)
            {
                boolean removedTypeElements = false;

                final String prefix = type.getPrefix();
                super.removePrefix(prefix);
                // Both the type element and each of its field elements are removed.
                removedTypeElements |= super.removeElement(type.getType());

                final Map<String, PDFAXMPSchema.PDFAXMPField> fields = type.getFields();
                if (fields != null && !fields.isEmpty())
                {
                    for (PDFAXMPSchema.PDFAXMPField field : fields.values())
                    {
                        removedTypeElements |= super.removeElement(field.getName());
                    }
                }

                if (removedTypeElements)
                {
                    removedElements = true;
                }

                // Same prefix rule as for the schema itself, applied to each type.
                if (type.getPrefixIsRequired() && prefix != null)
                {
                    /* check if the prefix doesnt match the standard prefix (defined in the schema) and set the prefixErrorSet */
                    if (this.originalPrefixes.size() != 1)
                    {
                        /* If a PDF namespace URI has more than one prefix, then set the prefixErrorSet */
                        this.prefixErrorSet = true;
                    }
                    else
                    {
                        /* If a PDF namespace URI has only one prefix, then set the prefixErrorSet if its different than the prefix defined in the schema */
                        if (!this.originalPrefixes.contains(prefix))
                        {
                            this.prefixErrorSet = true;
                        }
                    }
                }
            }
        }

        // True when any property, type or field element was removed. Prefix errors do not affect
        // this value.
        return removedElements;
    }

    /**
     * Returns <code>true</code> if the prefix error is set for this NamespaceUsage object.
     *
     * @return <code>true</code> if the prefix error is set for this NamespaceUsage object. False otherwise.
     */
    public boolean prefixError()
    {
        return this.prefixErrorSet;
    }

    /**
     * Returns <code>true</code> if all of the errors for this NamespaceUsage have been cleared and <code>false</code> otherwise.
     *
     * @return <code>true</code> if all of the errors for this NamespaceUsage have been cleared and <code>false</code> otherwise.
     */
    public boolean areErrorsCleared()
    {
        /* elementsAndAttributesEmpty */
        if (super.isEmpty(true) == false)
        {
            return false;
        }

        /* prefixError */
        if (this.prefixError() == true)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(super.toString());

        sb.append("\t").append("definition location = ").append(this.definitionLocation).append("\n");
        sb.append("\t").append("original prefixes = ").append(this.originalPrefixes);

        return sb.toString();
    }
}
