/*
 * Describes one PDF/A extension schema for XMP. The schema holds a namespace URI, a prefix, an
 * optional description, properties keyed by name, and value types keyed by type name. Value types
 * are also grouped by URI, and each value type holds its own fields keyed by name. mergeSchema
 * folds another schema with the same URI into this one: it copies entries that are absent here and
 * fills empty descriptions or types on entries that already exist. The writeXML methods emit SAX
 * events through SchemaCollector element constants, wrapping each property, type and field list in
 * an RDF Seq of li elements. The isValid methods check that required strings are present. The
 * setters trim their argument, so passing null to them throws NullPointerException.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.processor.SchemaCollector;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * The maps here are changed in place by addProperty, addType and mergeSchema. The getters return
 * read-only views of those same maps, so a view obtained earlier still shows later additions.
 */
final public class PDFAXMPSchema implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Case sensitive compare that is null safe.
     * @param str1 the first object
     * @param str2 the second object
     * @return true if the first object is equal to the second object
     */
    static private final <T> boolean equalsNullSafe(T str1, T str2)
    {
        // Two nulls count as equal and a single null as unequal; otherwise the result comes from
        // equals on the first argument.
        if (str1 == null)
            if (str2 == null)
                return true;
            else
                return false;
        if (str2 == null)
            return false;
        return str1.equals(str2);
     }

    /** Nested class to record the properties found in the XMP data.
     *  This links together the typeURI (i.e. "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/"), the value type name
     *  (i.e. "CiAdrCity") and the human description of the property (if present).
     *
     */
    final public static class PDFAXMPProperty implements Serializable, Comparable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * writeXML writes the category through toString as the lower-case word, and parse maps
         * such text back to a constant.
         */
        public static enum Category
        {
            INTERNAL("internal"),
            EXTERNAL("external");
            
            private String name;
            
            Category(String name)
            {
                this.name = name;
            }

            @Override
            public String toString()
            {
                return this.name;
            }

            /**
             * Matching ignores case, so "External" and "EXTERNAL" both give EXTERNAL; any other
             * text, including an empty string, gives null. A null argument throws from
             * compareToIgnoreCase.
             */
            public static Category parse(String nameToParse)
            {
                if (INTERNAL.name.compareToIgnoreCase(nameToParse) == 0)
                    return INTERNAL;
                else if (EXTERNAL.name.compareToIgnoreCase(nameToParse) == 0)
                    return EXTERNAL;
                else
                    return null;
            }
        }

        /** Property name.
         *  This is the name used to reference the property in the XMP data, i.e. "dc:title"
         */
        private String name;

        /** Property value type
         *  This is the value for the property name used to reference the property in the XMP data, i.e. for "dc:rights" it's "rdf:Alt".
         */
        private String valueType;
        /**
         * This default applies only to objects built with the no-argument constructor; the
         * four-argument constructor overwrites it with whatever it is given, null included.
         */
        private Category category = Category.INTERNAL;  // Default value

        /** Human description of the property */
        private String description;

        public PDFAXMPProperty()
        {
            // Nothing to do here
        }

        /**
         * Name and type are trimmed, so both must be non-null; category and description are stored
         * as given.
         */
        public PDFAXMPProperty(String name, String type, Category category, String description)
        {
            this.name = name.trim();
            this.valueType = type.trim();
            this.category = category;
            this.description = description;
        }

        /**
         * Copies all four fields. Strings are immutable and Category is an enum, so a later setter
         * call on either object does not affect the other.
         */
        public PDFAXMPProperty(PDFAXMPProperty p)
        {
            this.name = p.name;
            this.valueType = p.valueType;
            this.category = p.category;
            this.description = p.description;
        }

        public String getName()
        {
            return this.name;
        }

        /**
         * Renaming a property after addProperty leaves the schema's map entry under the old key,
         * because the map key is taken only when the property is added.
         */
        public void setName(String name)
        {
            this.name = name.trim();
        }

        public String getType()
        {
            return this.valueType;
        }

        public void setType(String type)
        {
            this.valueType = type.trim();
        }

        public Category getCategory()
        {
            return this.category;
        }

        public void setCategory(Category category)
        {
            this.category = category;
        }

        public String getDescription()
        {
            return this.description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        /**
         * Only name and type appear; category and description are left out of the text.
         */
        @Override
        public String toString()
        {
            StringBuilder buf = new StringBuilder();
            buf.append("[");
            buf.append(this.name);
            buf.append(", ");
            buf.append(this.valueType);
            buf.append("]");
            return buf.toString();
        }

        @Override
        public int compareTo(Object o)
        {
            return compareTo((PDFAXMPProperty)o);
        }

        /**
         * Orders by name alone, case-sensitively. mergeProperty uses a result of zero as its
         * identity test, so two properties with the same name match even when their types differ.
         * This class does not override equals or hashCode.
         */
        public int compareTo(PDFAXMPProperty p)
        {
            return this.name.compareTo(p.name);
        }

        /**
         * Name and category are always written, so both must be set. Type and description elements
         * are emitted only when non-null. The elements come out in the order name, type, category,
         * description.
         */
        public void writeXML(ContentHandler ch,NamespaceSupport nsSupport) throws SAXException
        {
            SchemaCollector.PDFA_SCHEMA_PROPERTY_NAME.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getName());
            SchemaCollector.PDFA_SCHEMA_PROPERTY_NAME.endElement(ch, nsSupport);
            if (this.valueType != null)
            {
                SchemaCollector.PDFA_SCHEMA_PROPERTY_TYPE.startElement(ch, nsSupport);
                XMLUtils.outputChars(ch,getType());
                SchemaCollector.PDFA_SCHEMA_PROPERTY_TYPE.endElement(ch, nsSupport);
            }
            SchemaCollector.PDFA_SCHEMA_PROPERTY_CATEGORY.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getCategory().toString());
            SchemaCollector.PDFA_SCHEMA_PROPERTY_CATEGORY.endElement(ch, nsSupport);
            if (this.description != null)
            {
                SchemaCollector.PDFA_SCHEMA_PROPERTY_DESCRIPTION.startElement(ch, nsSupport);
                XMLUtils.outputChars(ch,getDescription());
                SchemaCollector.PDFA_SCHEMA_PROPERTY_DESCRIPTION.endElement(ch, nsSupport);
            }
        }

        /**
         * Every check runs without returning early. The result is false if name, type or
         * description is null or empty, or if category is null. This is stricter than writeXML,
         * which accepts a missing type or description.
         */
        public boolean isValid()
        {
            boolean result = true;
            if (getName() == null || getName().equals("")) result = false;
            if (getType() == null || getType().equals("")) result = false;
            if (getCategory() == null) result = false;
            if (getDescription() == null || getDescription().equals("")) result = false;
            return result;
        }

        /**
         * Acts only on a non-null property with an equal name. An empty local description is
         * replaced by the incoming one, and an empty local type takes the incoming type when that
         * type is non-null. For example, local {dc:title, no type, no description} merged with
         * {dc:title, "Text", "Title"} gets both values and returns true.
         */
        public boolean mergeProperty(PDFAXMPProperty prop)
        {
            boolean changed = false;
            if (prop != null && this.compareTo(prop) == 0)
            {
                if (this.description == null || this.description.length() == 0)
                {
                    setDescription(prop.getDescription());
                    changed = true;
                }
                if ((this.valueType == null || this.valueType.length() == 0) && prop.getType() != null)
                {
                    setType(prop.getType());
                    changed = true;
                }
            }
            return changed;
        }
    }

    /** Nested class to record the value types found in the XMP data.
     *  This links the value type URI (i.e. "http://iptc.org/std/iptcCore/creator") with info on the property value type name
     *  (i.e. "Iptc4xmpCore:CiAdrCtry") and the human description of the property (if present)
     *
     */
    final public static class PDFAXMPType implements Serializable, Comparable
    {
        private static final long serialVersionUID = 1L;

        /** type name, i.e. "http://iptc.org/std/iptcCore/creator"
         */
        private String type;

        /** The URI, i.e.  "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/"
         */
        private String uri;

        /** The namespace prefix used, i.e. "Iptc4xmpCore"
         */
        private String prefix;

        /**
         * Neither the copy constructor nor writeXML uses this flag, so a copied type starts with
         * false.
         */
        private boolean prefixIsRequired = false;

        /** Human description of the property */
        private String description;

        /**
         * Keyed by field name; addField replaces any existing field with the same name.
         */
        private Map<String, PDFAXMPField> fields = new HashMap<String, PDFAXMPField>();

        public PDFAXMPType()
        {
            // Nothing to do here
        }

        /**
         * Copies type, URI, prefix and description, and creates a new field object from each field
         * through its copy constructor, so the two types do not share field instances.
         */
        public PDFAXMPType(PDFAXMPType p)
        {
            this();
            this.type = p.type;
            this.uri = p.uri;
            this.prefix = p.prefix;
            this.description = p.description;
            for (PDFAXMPField f : p.fields.values())
            {
                addField(new PDFAXMPField(f));
            }
        }

        public String getType()
        {
            return this.type;
        }

        /**
         * The setters for type, URI and prefix trim their argument, so null throws.
         */
        public void setType(String type)
        {
            this.type = type.trim();
        }

        public String getURI()
        {
            return this.uri;
        }

        public void setURI(String uri)
        {
            this.uri = uri.trim();
        }

        public String getPrefix()
        {
            return this.prefix;
        }

        public void setPrefix(String prefix)
        {
            this.prefix = prefix.trim();
        }

        public boolean getPrefixIsRequired()
        {
            return this.prefixIsRequired;
        }

        public void setPrefixIsRequired(boolean prefixIsRequired)
        {
            this.prefixIsRequired = prefixIsRequired;
        }

        public String getDescription()
        {
            return this.description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public void addField(PDFAXMPField field)
        {
            this.fields.put(field.getName(), field);
        }

        /**
         * A read-only view of the live field map; mergeType and addField can still change what it
         * shows.
         */
        public Map<String, PDFAXMPField> getFields()
        {
            return Collections.unmodifiableMap(this.fields);
        }

        public PDFAXMPField getField(String name)
        {
            return this.fields.get(name);
        }

        @Override
        public String toString()
        {
            StringBuilder buf = new StringBuilder();
            buf.append("[");
            buf.append(this.type);
            buf.append(", ");
            buf.append(this.prefix);
            buf.append(", ");
            buf.append(this.uri);
            buf.append("]");
            buf.append("\n\t fields = ");
            buf.append(this.fields);
            return buf.toString();
        }

        @Override
        public int compareTo(Object o)
        {
            return compareTo((PDFAXMPType)o);
        }

        /**
         * Orders by type name alone, while equals compares prefix, type and URI, so a result of
         * zero does not imply equals returns true.
         */
        public int compareTo(PDFAXMPType p)
        {
            return this.type.compareTo(p.type);
        }

        /**
         * Two types are equal when prefix, type and URI all match, with nulls matching nulls;
         * description and fields are ignored. This rule decides which entries the HashSet in
         * typesByURI treats as duplicates.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o == null) return false;
            if (this == o) return true;
            if (!(o instanceof PDFAXMPType)) return false;
            PDFAXMPType that = (PDFAXMPType)o;
            if (!equalsNullSafe(this.prefix,that.prefix)) return false;
            if (!equalsNullSafe(this.type,that.type)) return false;
            if (!equalsNullSafe(this.uri,that.uri)) return false;
            return true;
        }

        /**
         * Multiplication binds tighter than XOR, so each step computes (31 * hash) ^
         * next.hashCode(). Prefix, type and URI must all be non-null here even though equals
         * accepts nulls, because addType puts the type into a HashSet, which calls this method.
         */
        @Override
        public int hashCode()
        {
            int hash = this.prefix.hashCode();
            hash = 31 * hash ^ this.type.hashCode();
            hash = 31 * hash ^ this.uri.hashCode();
            return hash;
        }

        /**
         * Type, namespace URI, prefix and description are always written in that order, so all
         * four must be set. The single attribute set built below, rdf:parseType="Resource" with
         * its qualified name obtained from nsSupport, is reused for every li element.
         */
        public void writeXML(ContentHandler ch,NamespaceSupport nsSupport) throws SAXException
        {
            SchemaCollector.PDFA_SCHEMA_TYPE_TYPE.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getType());
            SchemaCollector.PDFA_SCHEMA_TYPE_TYPE.endElement(ch, nsSupport);
            SchemaCollector.PDFA_SCHEMA_TYPE_NAMESPACEURI.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getURI());
            SchemaCollector.PDFA_SCHEMA_TYPE_NAMESPACEURI.endElement(ch, nsSupport);
            SchemaCollector.PDFA_SCHEMA_TYPE_PREFIX.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getPrefix());
            SchemaCollector.PDFA_SCHEMA_TYPE_PREFIX.endElement(ch, nsSupport);
            SchemaCollector.PDFA_SCHEMA_TYPE_DESCRIPTION.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getDescription());
            SchemaCollector.PDFA_SCHEMA_TYPE_DESCRIPTION.endElement(ch, nsSupport);

            // When there are no fields the whole field element is skipped, rather than writing an
            // empty Seq.
            if (!this.fields.isEmpty())
            {
                SchemaCollector.PDFA_SCHEMA_TYPE_FIELD.startElement(ch, nsSupport);
                SchemaCollector.RDF_SEQ.startElement(ch, nsSupport);
                AttributesImpl atts = new AttributesImpl();
                atts.addAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#","parseType",XMLUtils.getQualifiedName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", nsSupport),"CDATA","Resource");
                // Fields are written in HashMap iteration order, which is neither insertion order
                // nor sorted.
                for (PDFAXMPField f : this.fields.values())
                {
                    SchemaCollector.RDF_LI.startElement(ch, nsSupport,atts);
                    f.writeXML(ch, nsSupport);
                    SchemaCollector.RDF_LI.endElement(ch, nsSupport);
                }
                SchemaCollector.RDF_SEQ.endElement(ch, nsSupport);
                SchemaCollector.PDFA_SCHEMA_TYPE_FIELD.endElement(ch, nsSupport);
            }
        }

        /**
         * Checks only the four strings; the fields are not validated.
         */
        public boolean isValid()
        {
            boolean result = true;
            if (getType() == null || getType().equals("")) result = false;
            if (getURI() == null || getURI().equals("")) result = false;
            if (getPrefix() == null || getPrefix().equals("")) result = false;
            if (getDescription() == null || getDescription().equals("")) result = false;
            return result;
        }

        /**
         * Returns false at once for null or for a different URI; this type's URI must be non-null
         * because equals is called on it. Fields missing here are added as copies. The return
         * value reports only the description fill: merging in two new fields with a description
         * already present adds the fields but still returns false.
         */
        public boolean mergeType(PDFAXMPType type)
        {
            boolean changed = false;
            if (type == null) return false;
            if (!getURI().equals(type.getURI())) return false;
            for (PDFAXMPField field : type.fields.values())
            {
                if (getField(field.getName()) == null)
                {
                    addField(new PDFAXMPField(field));
                }
            }
            if (this.description == null || this.description.length() == 0)
            {
                setDescription(type.getDescription());
                changed = true;
            }
            return changed;
        }
    }

    public static final class PDFAXMPField implements Serializable, Comparable
    {
        private static final long serialVersionUID = 1L;

        /** Name for an field, i.e. "Rights:WebStatement"
         */
        private String name;

        /** valueType of the field, i.e. "Text" or "AgentName" or "GUID"
         */
        private String valueType;

        /** Human description if the field */
        private String description;

        public PDFAXMPField() {}

        /**
         * Copies name, value type and description, which are all immutable strings.
         */
        public PDFAXMPField(PDFAXMPField p)
        {
            this.name = p.name;
            this.valueType = p.valueType;
            this.description = p.description;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String theName)
        {
            this.name = theName.trim();
        }

        public String getvalueType()
        {
            return valueType;
        }

        public void setValueType(String theValueType)
        {
            this.valueType = theValueType.trim();
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String theDescription)
        {
            this.description = theDescription;
        }

        @Override
        public String toString()
        {
            StringBuilder buf = new StringBuilder();
            buf.append("[");
            buf.append(this.name);
            buf.append(", ");
            buf.append(this.valueType);
            buf.append("]");
            return buf.toString();
        }

        /**
         * Orders fields by name; an argument that is not a PDFAXMPField throws ClassCastException.
         */
        @Override
        public int compareTo(Object o)
        {
            return this.name.compareTo(((PDFAXMPField)o).name);
        }

        /**
         * Compares this field's name with the type name of the given value type.
         */
        public int compareTo(PDFAXMPType p)
        {
            return this.name.compareTo(p.type);
        }

        /**
         * Equality uses name and value type, with nulls matching nulls; the description is
         * ignored.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o == null) return false;
            if (this == o) return true;
            if (!(o instanceof PDFAXMPField)) return false;
            PDFAXMPField that = (PDFAXMPField)o;
            if (!equalsNullSafe(this.name,that.name)) return false;
            if (!equalsNullSafe(this.valueType,that.valueType)) return false;
            return true;
        }

        /**
         * The name must be non-null, while a null value type contributes 0. This matches equals,
         * which also uses only these two values.
         */
        @Override
        public int hashCode()
        {
            int hash = this.name.hashCode();
            hash = 31 * hash ^ ((this.valueType == null) ? 0 : this.valueType.hashCode());
            return hash;
        }

        /**
         * False if name, value type or description is null or empty.
         */
        public boolean isValid()
        {
            boolean result = true;
            if (getName() == null || getName().equals("")) result = false;
            if (getvalueType() == null || getvalueType().equals("")) result = false;
            if (getDescription() == null || getDescription().equals("")) result = false;
            return result;
        }

        /**
         * Name and value type are always written; the description element only when it is
         * non-null.
         */
        public void writeXML(ContentHandler ch,NamespaceSupport nsSupport) throws SAXException
        {
            SchemaCollector.PDFA_SCHEMA_FIELD_NAME.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getName());
            SchemaCollector.PDFA_SCHEMA_FIELD_NAME.endElement(ch, nsSupport);
            SchemaCollector.PDFA_SCHEMA_FIELD_VALUETYPE.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getvalueType());
            SchemaCollector.PDFA_SCHEMA_FIELD_VALUETYPE.endElement(ch, nsSupport);
            if (this.description != null)
            {
                SchemaCollector.PDFA_SCHEMA_FIELD_DESCRIPTION.startElement(ch, nsSupport);
                XMLUtils.outputChars(ch,getDescription());
                SchemaCollector.PDFA_SCHEMA_FIELD_DESCRIPTION.endElement(ch, nsSupport);
            }
        }
    }

    /** XML Namespace URI,
     * i.e. "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/"
     */
    private String uri;

    /** The XML namespace prefix for the name space URI
     *  i.e. "Iptc4xmpCore"
     */
    private String prefix;

    /** Namespace prefix required by spec? */
    private boolean prefixIsRequired = false;

    /** Pdf/A XMP schema in Human description of the schema namespace. */
    private String schema;

    /**
     * Keyed by each property's trimmed name as it was when the property was added.
     */
    private Map<String, PDFAXMPProperty> properties = new HashMap<String, PDFAXMPProperty>();
    /**
     * Keyed by type name. A type added with an existing name replaces the earlier entry here.
     */
    private Map<String, PDFAXMPType> types = new HashMap<String, PDFAXMPType>();
    /**
     * Secondary index from namespace URI to the set of types registered under it; only addType
     * writes to it. The set keeps every distinct type added under that URI, including one since
     * replaced in types under the same name.
     */
    private Map<String, Set<PDFAXMPType>> typesByURI = new HashMap<String, Set<PDFAXMPType>>();

    public PDFAXMPSchema()
    {
        // Nothing to do here
    }

    /**
     * Copies the header values, then relies on mergeSchema. Since this schema starts empty and
     * shares the other's URI, every property and type takes the copy branch there, so the new
     * schema owns its own entries.
     */
    public PDFAXMPSchema(PDFAXMPSchema thatSchema)
    {
        this(thatSchema.uri,thatSchema.prefix);
        setDescription(thatSchema.schema);
        setPrefixIsRequired(thatSchema.prefixIsRequired);
        mergeSchema(thatSchema);
    }

    /**
     * URI and prefix are trimmed, so both must be non-null; the description stays null.
     */
    public PDFAXMPSchema(String uri, String prefix)
    {
        this();
        setURI(uri);
        setPrefix(prefix);
    }

    /**
     * The third argument becomes the schema description that getDescription returns.
     */
    public PDFAXMPSchema(String uri, String prefix, String schema)
    {
        this(uri,prefix);
        setDescription(schema);
    }

    public String getURI()
    {
        return this.uri;
    }

    public void setURI(String uri)
    {
        this.uri = uri.trim();
    }

    public String getPrefix()
    {
        return this.prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix.trim();
    }

    public boolean getPrefixIsRequired() 
    {
        return this.prefixIsRequired;
    }

    public void setPrefixIsRequired(boolean prefixIsRequired) 
    {
        this.prefixIsRequired = prefixIsRequired;
    }
    
    public String getDescription()
    {
        return this.schema;
    }

    /**
     * Stored in the schema field; writeXML emits it as the first element only when it is non-null.
     */
    public void setDescription(String theSchema)
    {
        this.schema = theSchema;
    }

    public Map<String, PDFAXMPProperty> getProperties()
    {
        return Collections.unmodifiableMap(this.properties);
    }

    public PDFAXMPProperty getProperty(String name)
    {
        return this.properties.get(name);
    }

    public void addProperty(PDFAXMPProperty property)
    {
        this.properties.put(property.getName(), property);
    }

    public Map<String, PDFAXMPType> getTypes()
    {
        return Collections.unmodifiableMap(this.types);
    }

    public PDFAXMPType getType(String type)
    {
        return this.types.get(type);
    }

    public Map<String, Set<PDFAXMPType>> getTypesByURI()
    {
        return Collections.unmodifiableMap(this.typesByURI);
    }

    /**
     * Returns null, not an empty set, when no type has been registered under the URI.
     */
    public Set<PDFAXMPType> getTypeByURI(String uri)
    {
        Set<PDFAXMPType> types = this.typesByURI.get(uri);
        if (types == null) return null;
        return Collections.unmodifiableSet(types);
    }

    /**
     * Registers the type under its type name and adds it to the set for its URI, creating that set
     * on first use. Type, prefix and URI must be set beforehand, because the set insertion calls
     * hashCode.
     */
    public void addType(PDFAXMPType type)
    {
        this.types.put(type.getType(), type);
        Set<PDFAXMPType> typeURIEntries = this.typesByURI.get(type.getURI());
        if (typeURIEntries == null)
        {
            typeURIEntries = new HashSet<PDFAXMPType>();
            this.typesByURI.put(type.getURI(), typeURIEntries);
        }
        typeURIEntries.add(type);
    }

    /**
     * Null gives false. Otherwise the other schema's URI must be non-null and equal to this one's,
     * or the method returns false. Matching properties and types are merged in place, and absent
     * ones are added as copies. Only in-place merges can set the result: merging a schema with one
     * new property into an empty schema grows the map but returns false.
     */
    public boolean mergeSchema(PDFAXMPSchema schema)
    {
        boolean changed = false;
        if (schema == null) return changed;
        if (!schema.getURI().equals(getURI())) return false;
        for (PDFAXMPProperty schemaProp : schema.properties.values())
        {
            PDFAXMPProperty localProp = getProperty(schemaProp.getName());
            if (localProp != null)
            {
                boolean propChanged = localProp.mergeProperty(schemaProp);
                changed = changed || propChanged;
            }
            else
            {
                addProperty(new PDFAXMPProperty(schemaProp));
            }
        }
        for (PDFAXMPType schemaType: schema.types.values())
        {
            PDFAXMPType localType = getType(schemaType.getType());
            if (localType != null)
            {
                boolean typeChanged = localType.mergeType(schemaType);
                changed = changed || typeChanged;
            }
            else
            {
                addType(new PDFAXMPType(schemaType));
            }
        }
        return changed;
    }

    /**
     * Properties are sorted by name and types by type name, so the text is stable despite HashMap
     * order. The sort calls compareTo, which needs non-null names and type names.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("[");
        buf.append(this.prefix);
        buf.append(", ");
        buf.append(this.uri);
        buf.append("]");
        buf.append("\n\tproperties = ");
        List<PDFAXMPProperty> ps = new ArrayList<PDFAXMPProperty>(this.properties.values());
        Collections.sort(ps);
        for (PDFAXMPProperty p : ps)
        {
            buf.append("\n");
            buf.append("\t\t");
            buf.append(p);
        }
        buf.append("\n\ttypes = ");
        List<PDFAXMPType> vs = new ArrayList<PDFAXMPType>(this.types.values());
        Collections.sort(vs);
        for (PDFAXMPType v : vs)
        {
            buf.append("\n");
            buf.append("\t\t");
            buf.append(v);
        }
        buf.append("\n");
        return buf.toString();
    }

    /**
     * Elements come out in the order description, namespace URI, prefix, property list, value-type
     * list. URI and prefix are always written; the description and each list only when present or
     * non-empty. Each li element gets a fresh rdf:parseType="Resource" attribute set.
     */
    public void writeXML(ContentHandler ch,NamespaceSupport nsSupport) throws SAXException
    {
        if (this.schema != null)
        {
            SchemaCollector.PDFA_SCHEMA_SCHEMA.startElement(ch, nsSupport);
            XMLUtils.outputChars(ch,getDescription());
            SchemaCollector.PDFA_SCHEMA_SCHEMA.endElement(ch, nsSupport);
        }
        SchemaCollector.PDFA_SCHEMA_NAMESPACEURI.startElement(ch, nsSupport);
        XMLUtils.outputChars(ch,getURI());
        SchemaCollector.PDFA_SCHEMA_NAMESPACEURI.endElement(ch, nsSupport);
        SchemaCollector.PDFA_SCHEMA_PREFIX.startElement(ch, nsSupport);
        XMLUtils.outputChars(ch,getPrefix());
        SchemaCollector.PDFA_SCHEMA_PREFIX.endElement(ch, nsSupport);

        if (!this.properties.isEmpty())
        {
            SchemaCollector.PDFA_SCHEMA_PROPERTY.startElement(ch, nsSupport);
            SchemaCollector.RDF_SEQ.startElement(ch, nsSupport);
            for (PDFAXMPProperty prop : this.properties.values())
            {
                AttributesImpl atts = new AttributesImpl();
                atts.addAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#","parseType",XMLUtils.getQualifiedName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", nsSupport),"CDATA","Resource");
                SchemaCollector.RDF_LI.startElement(ch, nsSupport,atts);
                prop.writeXML(ch, nsSupport);
                SchemaCollector.RDF_LI.endElement(ch, nsSupport);
            }
            SchemaCollector.RDF_SEQ.endElement(ch, nsSupport);
            SchemaCollector.PDFA_SCHEMA_PROPERTY.endElement(ch, nsSupport);
        }

        if (!this.types.isEmpty())
        {
            SchemaCollector.PDFA_SCHEMA_VALUETYPE.startElement(ch, nsSupport);
            SchemaCollector.RDF_SEQ.startElement(ch, nsSupport);
            for (PDFAXMPType prop : this.types.values())
            {
                AttributesImpl atts = new AttributesImpl();
                atts.addAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#","parseType",XMLUtils.getQualifiedName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", nsSupport),"CDATA","Resource");
                SchemaCollector.RDF_LI.startElement(ch, nsSupport,atts);
                prop.writeXML(ch, nsSupport);
                SchemaCollector.RDF_LI.endElement(ch, nsSupport);
            }
            SchemaCollector.RDF_SEQ.endElement(ch, nsSupport);
            SchemaCollector.PDFA_SCHEMA_VALUETYPE.endElement(ch, nsSupport);
        }
    }
    
    /**
     * Checks only URI and prefix; the description, properties and types are not inspected.
     */
    public boolean isValid()
    {
        boolean result = true;
        if (getURI() == null || getURI().equals("")) result = false;
        if (getPrefix() == null || getPrefix().equals("")) result = false;
        return result;
    }
}
