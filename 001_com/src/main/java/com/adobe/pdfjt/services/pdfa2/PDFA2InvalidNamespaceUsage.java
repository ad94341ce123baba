package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.xml.XMLNamespaceUsage;
import com.adobe.pdfjt.xml.XMLUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class extends {@link XMLNamespaceUsage} with additional information about how a {@link XMLNamespaceUsage} is used
 * within an XMP Stream.
 * 
 * {@link #definitionLocation} describes where the Namespace is defined. The different locations are enumerated in 
 * {@link DefinitionLocation}.
 * 
 * {@link #originalPrefixes} defines the prefixes used when the {@link XMLNamespaceUsage} was first encountered.
 * 
 * Elements defined by a schema are removed with {@link #removeSchema(PDFA2XMPSchema)}; a schema that requires a
 * prefix other than the one originally used causes a prefix error, and {@link #areErrorsCleared()} then returns false.
 */
public final class PDFA2InvalidNamespaceUsage extends XMLNamespaceUsage
{
    /**
     * The different places the namespace can be defined.
     * 
     */
    public enum DefinitionLocation
    {
    	NONE("no definition"),
    	PDFA2_SPECIFICATON("defined in the PDF/A specification"),
    	PDFA2_SCHEMA("defined in a PDF/A schema in the XMP"),
        PDFA2_SPECIFICATION_AND_SCHEMA("defined in both the PDF/A specification and an embedded schema in the XMP");

        private final String description;
        
        private DefinitionLocation(final String description)
        {
        	this.description = description;
        }

        /**
         * NONE acts as the identity and equal values stay unchanged. Any two different non-NONE
         * values give PDFA2_SPECIFICATION_AND_SCHEMA, so the result does not depend on call order.
         * For example, PDFA2_SCHEMA merged with PDFA2_SPECIFICATON gives
         * PDFA2_SPECIFICATION_AND_SCHEMA.
         */
        DefinitionLocation merge(final DefinitionLocation that)
        {
        	if (that == NONE)
        		return this;
        	else if (this == NONE)
        		return that;
        	else if (this == that)
        		return this;
        	else
        		return PDFA2_SPECIFICATION_AND_SCHEMA;
        }
        
        public String toString()
        {
        	return "namespace definition = " + description;
        }
    };
    
    /**
     * Starting at NONE lets the first merge simply adopt the location it is given.
     */
    private DefinitionLocation definitionLocation = DefinitionLocation.NONE;
    
    private boolean hasPrefixError = false;

    private Set<String> originalPrefixes;

    public PDFA2InvalidNamespaceUsage(final XMLNamespaceUsage namespace)
    {
        super(namespace);
        
        // attributes are not checked against schemas
        super.removeAttributes();
        
        // The prefixes are copied before any removePrefix call. The required-prefix checks below
        // therefore compare against the prefixes as first seen, not the shrinking live set.
        originalPrefixes = new HashSet<String>(namespace.getPrefixes());
    }
    
    public void addNamespaceDefinitionLocation(final DefinitionLocation definitionLocation)
    {
    	this.definitionLocation = this.definitionLocation.merge(definitionLocation);
    }
    
    public DefinitionLocation getNamespaceDefinitionLocation()
    {
    	return definitionLocation;
    }

    /**
     * Remove elements and prefixes that are defined in that PDFA2XMPSchema.
     * @param  schema  Schema which defines (at least some of) the namespace.
     * 
     * @return True if the namespace contained elements defined by the specified PDFA2XMPSchema. False otherwise.
     */
    public boolean removeSchema(final PDFA2XMPSchema schema)
    {        
    	boolean schemaRemoved = false;
        // The prefix and properties are removed only when the schema URI matches this namespace.
        if (XMLUtils.matchNamespaces(getURI(), schema.getURI()))
        {
            final String prefix = schema.getPrefix();
            
            super.removePrefix(prefix);
            
            @SuppressWarnings("unchecked")
            final Map<String, ?> properties = schema.getProperties();
            if (properties != null && !properties.isEmpty())
            {
                // The |= keeps schemaRemoved true once any removal succeeds.
                schemaRemoved |= super.removeElements(properties.keySet());
            }

            // It is an error if the namespace appeared with more than one prefix, or with a single
            // prefix that differs from the required one. For example, {a,b} always errs, and {x}
            // errs when y is required. The flag is never reset.
            if (schema.getPrefixIsRequired() && prefix != null)
            {
                if (originalPrefixes.size() != 1)
                {
                    hasPrefixError = true;
                }
                else if (!originalPrefixes.contains(prefix))
                {
                    hasPrefixError = true;
                }
            }
        }
        
        // Types are looked up even when the schema URI did not match above.
        Set<PDFA2XMPSchema.PDFA2XMPType> types = schema.getTypeByURI(getURI());
        
        // a type namespace URI ending in '#' also matches the same URI ending in '/'
        
        if (types == null && !getURI().isEmpty())
        {
            String interchangeURI = getURI();
            if (interchangeURI.endsWith("#"))
            {
                // For example, "abc#" is retried as "abc/". The reverse is not tried, and an empty
                // set returned by the first lookup skips this retry.
                interchangeURI = interchangeURI.substring(0,  interchangeURI.length()-1) + "/";
                types = schema.getTypeByURI(interchangeURI);
            }
        }
        
        if (types != null && !types.isEmpty())
        {
            for (final PDFA2XMPSchema.PDFA2XMPType type : types)
            {
                boolean typeRemoved = false;
                final String prefix = type.getPrefix();
                super.removePrefix(prefix);

                typeRemoved |= super.removeElement(type.getType());
                
                @SuppressWarnings("unchecked")
                final Map<String, PDFA2XMPSchema.PDFA2XMPField> fields = type.getFields();
                if (fields != null && !fields.isEmpty())
                {
                    for (final PDFA2XMPSchema.PDFA2XMPField field : fields.values())
                    {
                        typeRemoved |= super.removeElement(field.getName());
                    }
                }
    
                // typeRemoved is reset for each type, so schemaRemoved becomes true if any one
                // type removed an element.
                if (typeRemoved)
                {
                    schemaRemoved = true;
                }
                
                if (type.getPrefixIsRequired() && prefix != null)
                {
                    if (originalPrefixes.size() != 1)
                    {
                        hasPrefixError = true;
                    }
                    else if (!originalPrefixes.contains(prefix))
                    {
                        hasPrefixError = true;
                    }
                }
            }
        }
        
        return schemaRemoved;
    }

    public boolean prefixError()
    {
        return hasPrefixError;
    }

    /**
     * Returns true if all the elements and attributes are considered valid within this namespace's usage.
     * A suitable schema defining all the elements and attributes must have been previously provided.
     * 
     * @return True if all the elements and attributes are considered valid
     */
    public boolean areErrorsCleared()
    {
        if (!super.isEmpty(true))
        {
            // elements or attributes have not been defined
            return false;
        }

        if (prefixError())
        {
            // prefix must be a certain value but was not
            return false;
        }
        return true;
    }

    public String toString()
    {
    	final StringBuilder sb = new StringBuilder();
    	sb.append(super.toString());
    	sb.append("\t");
    	sb.append("definition location = ");
    	sb.append(definitionLocation);
    	sb.append("\n\t");
    	sb.append("original prefixes = ");
    	sb.append(originalPrefixes);
    	return sb.toString();
    }
}
