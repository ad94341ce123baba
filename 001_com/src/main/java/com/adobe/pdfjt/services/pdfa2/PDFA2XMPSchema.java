/*
 * Models one PDF/A-2 XMP extension schema: a namespace URI and prefix, an optional description,
 * the properties keyed by name, and the value types keyed by type name, each type carrying its own
 * fields keyed by name. The schema, property, type and field objects each serialize themselves
 * through a SAX ContentHandler, and the outer writeXML nests the inner ones in rdf:Seq lists whose
 * rdf:li items carry rdf:parseType="Resource". mergeSchema, mergeType and mergeProperty combine
 * two descriptions of the same namespace: entries missing here are added as copies, and empty
 * descriptions or value types are filled from the other side. isValid checks the required text
 * values at each level.
 */
package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.services.pdfa2.processor.SchemaCollector;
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

public final class PDFA2XMPSchema implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Treats two nulls as equal and a single null as unequal, and otherwise defers to equals;
     * equals on PDFA2XMPType and PDFA2XMPField uses this so that unset values can be compared
     * without a NullPointerException.
     */
    private static final <T> boolean nullSafeEquals(T t1, T t2) {
        if (t1 == null) {
            if (t2 == null) {
                return true;
            }
            else {
                return false;
            }
        }
        else if (t2 == null) {
            return false;
        }
        else {
            return t1.equals(t2);
        }
    }

    /**
     * One schema property. Ordering compares the name alone, and mergeProperty uses that ordering
     * to decide whether two properties describe the same entry.
     */
    public static final class PDFA2XMPProperty implements Serializable, Comparable {
        private static final long serialVersionUID = 1L;

        public enum Category {
            INTERNAL("internal"), EXTERNAL("external");

            private String n;

            Category(String name) {
                n = name;
            }

            @Override
            public String toString() {
                return n;
            }

            /**
             * Matching ignores case, so "EXTERNAL" and "External" both return EXTERNAL; a name
             * matching neither label returns null rather than a default.
             */
            public static Category parse(String name) {
                if (INTERNAL.n.compareToIgnoreCase(name) == 0) {
                    return INTERNAL;
                }
                else if (EXTERNAL.n.compareToIgnoreCase(name) == 0) {
                    return EXTERNAL;
                }
                return null;
            }
        }

        private String name;
        private String valueType;
        /**
         * Defaults to INTERNAL so that a property built with the no-argument constructor still
         * writes a category element.
         */
        private Category category = Category.INTERNAL;
        private String description;

        public PDFA2XMPProperty() {
            super();
        }

        /**
         * Goes through the setters, so name and valueType are trimmed and must be non-null, while
         * description is stored exactly as given.
         */
        public PDFA2XMPProperty(String name, String valueType, Category cat, String description) {
            this();
            setName(name);
            setType(valueType);
            setCategory(cat);
            setDescription(description);
        }

        /**
         * Copies the four fields directly, which skips the trimming done by the setters;
         * mergeSchema uses it so that the receiving schema never shares property objects with the
         * source.
         */
        public PDFA2XMPProperty(PDFA2XMPProperty p) {
            super();
            this.name = p.name;
            this.valueType = p.valueType;
            this.category = p.category;
            this.description = p.description;
        }

        public String getName() {
            return name;
        }

        /**
         * Trimming happens here, so a name made only of spaces is stored as "" and later fails
         * isValid; a null argument throws NullPointerException.
         */
        public void setName(String name) {
            this.name = name.trim();
        }

        public String getType() {
            return valueType;
        }

        public void setType(String valueType) {
            this.valueType = valueType.trim();
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(name);
            sb.append(", ");
            sb.append(valueType);
            sb.append("]");
            return sb.toString();
        }

        public int compareTo(Object o) {
            return compareTo((PDFA2XMPProperty) o);
        }

        /**
         * Only names take part, so two properties with the same name and different types compare
         * as 0.
         */
        public int compareTo(PDFA2XMPProperty p) {
            return name.compareTo(p.name);
        }

        /**
         * Writes the child elements in a fixed order: name, then type if set, then category
         * (always written), then description if set. The caller writes the enclosing rdf:li.
         */
        public void writeXML(ContentHandler ch, NamespaceSupport nss) throws SAXException {
            SchemaCollector.PDFA2_SCHEMA_PROPERTY_NAME.startElement(ch, nss);
            XMLUtils.outputChars(ch, getName());
            SchemaCollector.PDFA2_SCHEMA_PROPERTY_NAME.endElement(ch, nss);

            if (valueType != null) {
                SchemaCollector.PDFA2_SCHEMA_PROPERTY_TYPE.startElement(ch, nss);
                XMLUtils.outputChars(ch, getType());
                SchemaCollector.PDFA2_SCHEMA_PROPERTY_TYPE.endElement(ch, nss);
            }

            SchemaCollector.PDFA2_SCHEMA_PROPERTY_CATEGORY.startElement(ch, nss);
            XMLUtils.outputChars(ch, getCategory().toString());
            SchemaCollector.PDFA2_SCHEMA_PROPERTY_CATEGORY.endElement(ch, nss);

            if (description != null) {
                SchemaCollector.PDFA2_SCHEMA_PROPERTY_DESCRIPTION.startElement(ch, nss);
                XMLUtils.outputChars(ch, getDescription());
                SchemaCollector.PDFA2_SCHEMA_PROPERTY_DESCRIPTION.endElement(ch, nss);
            }
        }

        public boolean isValid() {
            boolean result = true;
            // Check name
            if (getName() == null || getName().equals("")) {
                result = false;
            }
            return result;
        }

        /**
         * Fills in only what is empty here and never overwrites an existing value. Example: this
         * property is "Title" with description "" and type "Text", and the other is "Title" with
         * description "The title"; the description becomes "The title", the type stays "Text", and
         * the result is true. A null argument or a different name returns false without any
         * change.
         */
        public boolean mergeProperty(PDFA2XMPProperty property) {
            boolean changed = false;
            if (property == null || compareTo(property) != 0) {
                return changed;
            }

            // Description not set, bring it in
            if (description == null || description.length() == 0) {
                setDescription(property.getDescription());
                changed = true;
            }

            // valueType not set, bring it in
            if (valueType == null || valueType.length() == 0) {
                setType(property.getType());
                changed = true;
            }

            return changed;
        }
    }

    /**
     * A structured value type. It is identified by its type name within a schema, and the equals
     * and hashCode methods below use its prefix, type and namespace.
     */
    public static final class PDFA2XMPType implements Serializable, Comparable {
        private static final long serialVersionUID = 1L;

        private String type;
        private String uri;
        private String prefix;
        private boolean prefixIsRequired = false;
        private String description;
        /**
         * Keyed by field name, so adding a field with an existing name replaces the earlier one.
         */
        private Map<String, PDFA2XMPField> fields = new HashMap<String, PDFA2XMPField>();

        public PDFA2XMPType() {
            super();
        }

        /**
         * Makes a deep copy of the field map by copying each field, so changes to the copy's
         * fields do not reach the source type.
         */
        public PDFA2XMPType(PDFA2XMPType in) {
            this();
            this.type = in.type;
            this.uri = in.uri;
            this.prefix = in.prefix;
            this.description = in.description;
            for (PDFA2XMPField f : in.fields.values()) {
                addField(new PDFA2XMPField(f));
            }
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type.trim();
        }

        public String getURI() {
            return uri;
        }

        public void setURI(String uri) {
            this.uri = uri.trim();
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix.trim();
        }

        public boolean getPrefixIsRequired() {
            return prefixIsRequired;
        }

        public void setPrefixIsRequired(boolean prefixIsRequired) {
            this.prefixIsRequired = prefixIsRequired;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void addField(PDFA2XMPField field) {
            fields.put(field.getName(), field);
        }

        /**
         * Returns a read-only view: callers can see later additions but must use addField to
         * change the map.
         */
        public Map<String, PDFA2XMPField> getFields() {
            return Collections.unmodifiableMap(fields);
        }

        public PDFA2XMPField getField(String name) {
            return fields.get(name);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(type);
            sb.append(", ");
            sb.append(prefix);
            sb.append(", ");
            sb.append(uri);
            sb.append("]");
            sb.append("\n\t fields = ");
            sb.append(fields);
            return sb.toString();
        }

        public int compareTo(Object o) {
            return compareTo((PDFA2XMPType) o);
        }

        public int compareTo(PDFA2XMPType t) {
            return type.compareTo(t.type);
        }

        /**
         * Namespaces are compared with XMLUtils.matchNamespaces rather than plain string equality.
         * This equality decides duplicates in the HashSet values of typesByURI.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (this == o) {
                return true;
            }
            if (!(o instanceof PDFA2XMPType)) {
                return false;
            }
            PDFA2XMPType pdfa2t = (PDFA2XMPType) o;
            if (!nullSafeEquals(this.prefix, pdfa2t.prefix)) {
                return false;
            }
            if (!nullSafeEquals(this.type, pdfa2t.type)) {
                return false;
            }
            if (!XMLUtils.matchNamespaces(this.getURI(), pdfa2t.getURI())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = prefix.hashCode();
            result = (31 * result) ^ type.hashCode();
            result = (31 * result) ^ uri.hashCode();
            return result;
        }

        /**
         * The type, URI, prefix and description elements are written whether or not they are set.
         * The field list is wrapped in an rdf:Seq only when at least one field exists.
         */
        public void writeXML(ContentHandler ch, NamespaceSupport nss) throws SAXException {
            SchemaCollector.PDFA2_SCHEMA_TYPE_TYPE.startElement(ch, nss);
            XMLUtils.outputChars(ch, getType());
            SchemaCollector.PDFA2_SCHEMA_TYPE_TYPE.endElement(ch, nss);

            SchemaCollector.PDFA2_SCHEMA_TYPE_NAMESPACEURI.startElement(ch, nss);
            XMLUtils.outputChars(ch, getURI());
            SchemaCollector.PDFA2_SCHEMA_TYPE_NAMESPACEURI.endElement(ch, nss);

            SchemaCollector.PDFA2_SCHEMA_TYPE_PREFIX.startElement(ch, nss);
            XMLUtils.outputChars(ch, getPrefix());
            SchemaCollector.PDFA2_SCHEMA_TYPE_PREFIX.endElement(ch, nss);

            SchemaCollector.PDFA2_SCHEMA_TYPE_DESCRIPTION.startElement(ch, nss);
            XMLUtils.outputChars(ch, getDescription());
            SchemaCollector.PDFA2_SCHEMA_TYPE_DESCRIPTION.endElement(ch, nss);

            if (!fields.isEmpty()) {
                SchemaCollector.PDFA2_SCHEMA_TYPE_FIELD.startElement(ch, nss);
                SchemaCollector.RDF_SEQ.startElement(ch, nss);
                // A single attribute set is built once and passed to every rdf:li, because each
                // item carries the same rdf:parseType="Resource" marker.
                AttributesImpl tAttrs =
                        new AttributesImpl();
                tAttrs.addAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType",
                        XMLUtils.getQualifiedName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", nss),
                        "CDATA",
                        "Resource");

                // The fields come from a HashMap, so the order of the rdf:li items is not defined
                // and may differ from the order in which the fields were added.
                for (PDFA2XMPField field : fields.values()) {
                    SchemaCollector.RDF_LI.startElement(ch, nss, tAttrs);
                    field.writeXML(ch, nss);
                    SchemaCollector.RDF_LI.endElement(ch, nss);
                }
                SchemaCollector.RDF_SEQ.endElement(ch, nss);
                SchemaCollector.PDFA2_SCHEMA_TYPE_FIELD.endElement(ch, nss);
            }
        }

        /**
         * All four checks run, and any empty or null value makes the result false. Fields are not
         * checked.
         */
        public boolean isValid() {
            boolean result = true;
            // Check type
            if (getType() == null || getType().equals("")) {
                result = false;
            }
            // Check namespace uri
            if (getURI() == null || getURI().equals("")) {
                result = false;
            }
            // Check prefix
            if (getPrefix() == null || getPrefix().equals("")) {
                result = false;
            }
            // Check description
            if (getDescription() == null || getDescription().equals("")) {
                result = false;
            }

            return result;
        }

        /**
         * Merges only when the namespaces match. Fields missing here are added as copies, but
         * these additions do not set the returned flag; only filling an empty description returns
         * true.
         */
        public boolean mergeType(PDFA2XMPType pdfa2t) {
            boolean valueChanged = false;
            if (pdfa2t == null) {
                return valueChanged;
            }
            // Check namespace uri
            if (!XMLUtils.matchNamespaces(this.getURI(), pdfa2t.getURI())) {
                return valueChanged;
            }
            // Copy in the fields of the other type that this type lacks
            for (PDFA2XMPField field : pdfa2t.fields.values()) {
                if (this.getField(field.getName()) == null) {
                    PDFA2XMPField nFld = new PDFA2XMPField(field);
                    this.addField(nFld);
                }
            }

            // Description not set, bring it in
            if (description == null || description.length() == 0) {
                setDescription(pdfa2t.getDescription());
                valueChanged = true;
            }

            return valueChanged;
        }
    }

    /**
     * One field of a structured value type. Unlike the property and type classes, its description
     * setter also trims, so a null description is rejected.
     */
    public static final class PDFA2XMPField implements Serializable, Comparable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String valueType;
        private String description;

        public PDFA2XMPField() {
            super();
        }

        public PDFA2XMPField(PDFA2XMPField pdfa2f) {
            this();
            this.name = pdfa2f.name;
            this.valueType = pdfa2f.valueType;
            this.description = pdfa2f.description;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name.trim();
        }

        /**
         * The getter's name differs in case from the setter setValueType.
         */
        public String getvalueType() {
            return valueType;
        }

        public void setValueType(String valueType) {
            this.valueType = valueType.trim();
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description.trim();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(name);
            sb.append(", ");
            sb.append(valueType);
            sb.append("]");
            return sb.toString();
        }

        public int compareTo(Object o) {
            return name.compareTo(((PDFA2XMPField) o).name);
        }

        /**
         * Compares this field's name with a type's type name, rather than with another field.
         */
        public int compareTo(PDFA2XMPType t) {
            return name.compareTo(t.type);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (this == o) {
                return true;
            }
            if (!(o instanceof PDFA2XMPField)) {
                return false;
            }
            PDFA2XMPField pdfa2t = (PDFA2XMPField) o;
            if (!nullSafeEquals(this.name, pdfa2t.name)) {
                return false;
            }
            if (!nullSafeEquals(this.valueType, pdfa2t.valueType)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Requires a name, but a null valueType adds 0.
            int result = name.hashCode();
            result = (31 * result) ^
                    (valueType == null ? 0 : valueType.hashCode());
            return result;
        }

        public boolean isValid() {
            boolean result = true;
            // Check name
            if (getName() == null || getName().equals("")) {
                result = false;
            }
            return result;
        }

        /**
         * The value type element is written even when no value type is set. The description is
         * left out only when it is null.
         */
        public void writeXML(ContentHandler ch, NamespaceSupport nss) throws SAXException {
            SchemaCollector.PDFA2_SCHEMA_FIELD_NAME.startElement(ch, nss);
            XMLUtils.outputChars(ch, getName());
            SchemaCollector.PDFA2_SCHEMA_FIELD_NAME.endElement(ch, nss);

            SchemaCollector.PDFA2_SCHEMA_FIELD_VALUETYPE.startElement(ch, nss);
            XMLUtils.outputChars(ch, getvalueType());
            SchemaCollector.PDFA2_SCHEMA_FIELD_VALUETYPE.endElement(ch, nss);

            if (description != null) {
                SchemaCollector.PDFA2_SCHEMA_FIELD_DESCRIPTION.startElement(ch, nss);
                XMLUtils.outputChars(ch, getDescription());
                SchemaCollector.PDFA2_SCHEMA_FIELD_DESCRIPTION.endElement(ch, nss);
            }
        }
    }

    /**
     * Schema-level state: uri and prefix identify the namespace, and schema holds the description
     * text that getDescription and setDescription expose.
     */
    private String uri;
    private String prefix;
    private boolean prefixIsRequired = false;
    private String schema;
    private Map<String, PDFA2XMPProperty> properties =
            new HashMap<String, PDFA2XMPProperty>();
    private Map<String, PDFA2XMPType> types =
            new HashMap<String, PDFA2XMPType>();
    /**
     * A secondary index of types grouped by namespace URI. It is only updated through addType, so
     * it stays in step with types only if every type is added that way.
     */
    private Map<String, Set<PDFA2XMPType>> typesByURI =
            new HashMap<String, Set<PDFA2XMPType>>();

    public PDFA2XMPSchema() {
    }

    /**
     * Both values are trimmed by the setters, so null for either throws NullPointerException.
     */
    public PDFA2XMPSchema(String uri, String prefix) {
        this();
        setURI(uri);
        setPrefix(prefix);
    }

    public PDFA2XMPSchema(String uri, String prefix, String schema) {
        this(uri, prefix);
        setDescription(schema);
    }

    /**
     * Starts from the source's URI and prefix with empty maps. mergeSchema then adds a copy of
     * each property and type, because none of them exist here yet.
     */
    public PDFA2XMPSchema(PDFA2XMPSchema p) {
        this(p.uri, p.prefix);
        mergeSchema(p);
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri.trim();
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix.trim();
    }

    public boolean getPrefixIsRequired() {
        return prefixIsRequired;
    }

    public void setPrefixIsRequired(boolean prefixIsRequired) {
        this.prefixIsRequired = prefixIsRequired;
    }

    public String getDescription() {
        return schema;
    }

    public void setDescription(String schema) {
        this.schema = schema;
    }

    public Map<String, PDFA2XMPProperty> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public PDFA2XMPProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(PDFA2XMPProperty property) {
        properties.put(property.getName(), property);
    }

    public Map<String, PDFA2XMPType> getTypes() {
        return Collections.unmodifiableMap(types);
    }

    public PDFA2XMPType getType(String name) {
        return types.get(name);
    }

    public Map<String, Set<PDFA2XMPType>> getTypesByURI() {
        return Collections.unmodifiableMap(typesByURI);
    }

    /**
     * Returns null, not an empty set, when no type was added under that URI; otherwise it returns
     * a read-only view of the live set.
     */
    public Set<PDFA2XMPType> getTypeByURI(String uri) {
        Set<PDFA2XMPType> set = typesByURI.get(uri);
        if (set == null) {
            return null;
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Registers the type in both maps. The URI set is created the first time that URI is seen, so
     * for example two types under the same URI end up in one set.
     */
    public void addType(PDFA2XMPType type) {
        types.put(type.getType(), type);
        Set<PDFA2XMPType> set = typesByURI.get(type.getURI());
        if (set == null) {
            set = new HashSet<PDFA2XMPType>();
            typesByURI.put(type.getURI(), set);
        }
        set.add(type);
    }

    /**
     * Combines another schema for the same namespace into this one. Properties and types missing
     * here are added as copies and leave the returned flag unchanged. Entries with the same name
     * are merged in place, and the flag is true only if one of those merges filled in a value.
     */
    public boolean mergeSchema(PDFA2XMPSchema pdfa2s) {
        boolean valueChanged = false;
        if (pdfa2s == null) {
            return valueChanged;
        }
        // Check namespace uri
        if (!XMLUtils.matchNamespaces(pdfa2s.getURI(), this.getURI())) {
            return false;
        }
        // Properties are matched by name. The copy made by the copy constructor keeps later
        // changes to the source schema from showing up here.
        for (PDFA2XMPProperty p : pdfa2s.properties.values()) {
            PDFA2XMPProperty thisp = getProperty(p.getName());
            if (thisp != null) {
                valueChanged |= thisp.mergeProperty(p);
            }
            else {
                PDFA2XMPProperty nProp = new PDFA2XMPProperty(p);
                addProperty(nProp);
            }
        }
        // Types are matched by type name alone. mergeType then also requires the namespaces to
        // match before it changes anything.
        for (PDFA2XMPType t : pdfa2s.types.values()) {
            PDFA2XMPType thist = getType(t.getType());
            if (thist != null) {
                valueChanged |= thist.mergeType(t);
            }
            else {
                PDFA2XMPType nStruct = new PDFA2XMPType(t);
                addType(nStruct);
            }
        }
        return valueChanged;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(prefix);
        sb.append(", ");
        sb.append(uri);
        sb.append("]");
        sb.append("\n\tproperties = ");
        // Copies are sorted with compareTo, which orders properties by name and types by type
        // name, so the output is stable even though the maps are HashMaps.
        List<PDFA2XMPProperty> list =
                new ArrayList<PDFA2XMPProperty>(properties.values());
        Collections.sort(list);
        for (PDFA2XMPProperty p : list) {
            sb.append("\n");
            sb.append("\t\t");
            sb.append(p);
        }
        sb.append("\n\ttypes = ");
        List<PDFA2XMPType> list2 = new ArrayList<PDFA2XMPType>(types.values());
        Collections.sort(list2);
        for (PDFA2XMPType s : list2) {
            sb.append("\n");
            sb.append("\t\t");
            sb.append(s);
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Writes the schema as XML.
     *
     * @param ch  the content handler
     * @param nss the namespace support
     * @throws SAXException if there is a problem writing to the content handler
     */
    public void writeXML(ContentHandler ch, NamespaceSupport nss) throws SAXException {
        // The description element is written only when a description is set. The namespace URI and
        // prefix elements are always written, in that order, before the property and value type
        // lists.
        if (schema != null) {
            SchemaCollector.PDFA2_SCHEMA_SCHEMA.startElement(ch, nss);
            XMLUtils.outputChars(ch, getDescription());
            SchemaCollector.PDFA2_SCHEMA_SCHEMA.endElement(ch, nss);
        }
        SchemaCollector.PDFA2_SCHEMA_NAMESPACEURI.startElement(ch, nss);
        XMLUtils.outputChars(ch, getURI());
        SchemaCollector.PDFA2_SCHEMA_NAMESPACEURI.endElement(ch, nss);
        SchemaCollector.PDFA2_SCHEMA_PREFIX.startElement(ch, nss);
        XMLUtils.outputChars(ch, getPrefix());
        SchemaCollector.PDFA2_SCHEMA_PREFIX.endElement(ch, nss);
        // Each property becomes an rdf:li with rdf:parseType="Resource", and the whole list is
        // inside an rdf:Seq. The list is omitted entirely when there are no properties.
        if (!properties.isEmpty()) {
            SchemaCollector.PDFA2_SCHEMA_PROPERTY.startElement(ch, nss);
            SchemaCollector.RDF_SEQ.startElement(ch, nss);
            for (PDFA2XMPProperty p : properties.values()) {
                AttributesImpl pAttrs =
                        new AttributesImpl();
                pAttrs.addAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType",
                        XMLUtils.getQualifiedName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", nss),
                        "CDATA",
                        "Resource");

                SchemaCollector.RDF_LI.startElement(ch, nss, pAttrs);
                p.writeXML(ch, nss);
                SchemaCollector.RDF_LI.endElement(ch, nss);
            }
            SchemaCollector.RDF_SEQ.endElement(ch, nss);
            SchemaCollector.PDFA2_SCHEMA_PROPERTY.endElement(ch, nss);
        }
        // Value types are written like the properties, from the types map; typesByURI is not used
        // for output.
        if (!types.isEmpty()) {
            SchemaCollector.PDFA2_SCHEMA_VALUETYPE.startElement(ch, nss);
            SchemaCollector.RDF_SEQ.startElement(ch, nss);
            for (PDFA2XMPType t : types.values()) {
                AttributesImpl tAttrs =
                        new AttributesImpl();
                tAttrs.addAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType",
                        XMLUtils.getQualifiedName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", nss),
                        "CDATA",
                        "Resource");

                SchemaCollector.RDF_LI.startElement(ch, nss, tAttrs);
                t.writeXML(ch, nss);
                SchemaCollector.RDF_LI.endElement(ch, nss);
            }
            SchemaCollector.RDF_SEQ.endElement(ch, nss);
            SchemaCollector.PDFA2_SCHEMA_VALUETYPE.endElement(ch, nss);
        }
    }

    /**
     * Checks only the schema's own URI and prefix; the properties and types have their own isValid
     * methods.
     */
    public boolean isValid() {
        boolean result = true;
        // Check namespace uri
        if (getURI() == null || getURI().equals("")) {
            result = false;
        }
        // Check prefix
        if (getPrefix() == null || getPrefix().equals("")) {
            result = false;
        }
        return result;
    }
}
