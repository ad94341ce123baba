/*
 * Decides whether a parsed metadata value tree matches a declared value type, with isValidValue as
 * the entry point. It normalises the type string and checks that array nodes have the declared
 * container kind, then checks each item against the type without its container word. A base type
 * found in the static table goes to a leaf, Lang Alt or struct checker. Any other base type is
 * resolved as a struct declared by the parent schema or another schema, and each child field is
 * checked recursively through isValidValue. The table is filled once in the static block and only
 * read afterwards.
 */
package com.adobe.pdfjt.services.pdfa2.xmp;

import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema.PDFA2XMPField;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema.PDFA2XMPProperty;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema.PDFA2XMPType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks the values in a MetadataUsageTreeNode tree against the XMP value type names used in
 * predefined and extension schemas (PDF/A-2 rules, XMP 2005 value types).
 */
public class XMPBasicTypeValidator {

    private static final String NS_DIM = "http://ns.adobe.com/xap/1.0/sType/Dimensions#";
    private static final String NS_EVT = "http://ns.adobe.com/xap/1.0/sType/ResourceEvent#";
    private static final String NS_REF = "http://ns.adobe.com/xap/1.0/sType/ResourceRef#";
    private static final String NS_JOB = "http://ns.adobe.com/xap/1.0/sType/Job#";
    private static final String NS_VER = "http://ns.adobe.com/xap/1.0/sType/Version#";
    private static final String NS_IMG = "http://ns.adobe.com/xap/1.0/g/img/";
    private static final String NS_EXIF = "http://ns.adobe.com/exif/1.0/";

    /**
     * Maps a base type name to its checker. Lookups are case-sensitive, even though
     * getBaseValueType matches the container prefixes in any case.
     */
    private static final HashMap<String, XMPValueType> valueTypes = new HashMap<String, XMPValueType>();

    static {
        XMPValueType text = new TextType();
        // Integers may be signed: "+42" matches but "4.2" does not. Every pattern is applied to
        // the whole trimmed value.
        XMPValueType integer = new PatternType("[+-]?[0-9]+");
        XMPValueType real = new RealType();
        // Case-sensitive, so "true" is rejected.
        XMPValueType bool = new PatternType("True|False");
        XMPValueType date = new DateType();
        // "1/3" and "-2/5" match; the denominator carries no sign.
        XMPValueType rational = new PatternType("[+-]?[0-9]+/[0-9]+");
        // Exactly one slash with no whitespace, as in "text/plain".
        XMPValueType mime = new PatternType("[^/\\s]+/[^/\\s]+");
        // "en-US" matches, and so does the literal "x-default".
        XMPValueType locale = new PatternType("[A-Za-z]{1,8}(-[A-Za-z0-9]{1,8})*|x-default");
        // Degrees, comma, minutes, an optional fraction after a comma or dot, then a hemisphere
        // letter: "42,21.5N" and "42,21,30N" both match.
        XMPValueType gps = new PatternType("[0-9]{1,3},[0-9]{1,2}([,.][0-9]+)?[NSEW]");

        valueTypes.put("Boolean", bool);
        valueTypes.put("Date", date);
        valueTypes.put("open Choice", text);
        valueTypes.put("closed Choice", text);
        valueTypes.put("Integer", integer);
        valueTypes.put("seq Integer", integer);
        valueTypes.put("Lang Alt", new LangAltType());
        valueTypes.put("Locale", locale);
        valueTypes.put("MIMEType", mime);
        valueTypes.put("ProperName", text);
        valueTypes.put("Real", real);
        valueTypes.put("Text", text);
        valueTypes.put("URI", text);
        valueTypes.put("URL", text);
        valueTypes.put("XPath", text);
        valueTypes.put("AgentName", text);
        valueTypes.put("RenditionClass", text);
        valueTypes.put("GUID", text);
        valueTypes.put("GPSCoordinate", gps);
        valueTypes.put("Rational", rational);

        valueTypes.put("Dimensions", new StructType(NS_DIM,
                new XMPField("w", real), new XMPField("h", real), new XMPField("unit", text)));
        // Kept in a local so that the Version struct below can reuse it for its "event" field,
        // which makes that field a nested struct check.
        XMPValueType event = new StructType(NS_EVT,
                new XMPField("action", text), new XMPField("changed", text),
                new XMPField("instanceID", text), new XMPField("parameters", text),
                new XMPField("softwareAgent", text), new XMPField("when", date));
        valueTypes.put("ResourceEvent", event);
        valueTypes.put("ResourceRef", new StructType(NS_REF,
                new XMPField("documentID", text), new XMPField("filePath", text),
                new XMPField("instanceID", text), new XMPField("lastModifyDate", date),
                new XMPField("manager", text), new XMPField("managerVariant", text),
                new XMPField("manageTo", text), new XMPField("manageUI", text),
                new XMPField("renditionClass", text), new XMPField("renditionParams", text),
                new XMPField("versionID", text), new XMPField("originalDocumentID", text),
                new XMPField("fromPart", text), new XMPField("toPart", text),
                new XMPField("maskMarkers", text), new XMPField("partMapping", text),
                new XMPField("alternatePaths", text, RDFArrayTypes.SEQ)));
        valueTypes.put("Job", new StructType(NS_JOB,
                new XMPField("name", text), new XMPField("id", text), new XMPField("url", text)));
        valueTypes.put("Version", new StructType(NS_VER,
                new XMPField("comments", text), new XMPField("event", event),
                new XMPField("modifyDate", date), new XMPField("modifier", text),
                new XMPField("version", text)));
        valueTypes.put("Thumbnail", new StructType(NS_IMG,
                new XMPField("format", text), new XMPField("height", integer),
                new XMPField("width", integer), new XMPField("image", text)));
        valueTypes.put("Flash", new StructType(NS_EXIF,
                new XMPField("Fired", bool), new XMPField("Return", integer),
                new XMPField("Mode", integer), new XMPField("Function", bool),
                new XMPField("RedEyeMode", bool)));
        valueTypes.put("CFAPattern", new StructType(NS_EXIF,
                new XMPField("Columns", integer), new XMPField("Rows", integer),
                new XMPField("Values", integer, RDFArrayTypes.SEQ)));
        valueTypes.put("DeviceSettings", new StructType(NS_EXIF,
                new XMPField("Columns", integer), new XMPField("Rows", integer),
                new XMPField("Settings", text, RDFArrayTypes.SEQ)));
        valueTypes.put("OECF/SFR", new StructType(NS_EXIF,
                new XMPField("Columns", integer), new XMPField("Rows", integer),
                new XMPField("Names", text, RDFArrayTypes.SEQ),
                new XMPField("Values", rational, RDFArrayTypes.SEQ)));
    }

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private XMPBasicTypeValidator() {
    }

    /**
     * Strips one leading container or choice word, matching it in any case but keeping the case of
     * the rest. "Bag ProperName" gives "ProperName". A null input returns null.
     */
    public static String getBaseValueType(String propertyType) {
        // Only one prefix is removed: "Bag Seq Text" gives "Seq Text", and "Lang Alt" is returned
        // unchanged because it does not begin with "alt ".
        if (propertyType == null)
            return null;
        String lowercase = propertyType.toLowerCase();
        String[] prefixes = { "open choice of ", "closed choice of ", "bag ", "alt ", "seq " };
        for (String p : prefixes) {
            if (lowercase.startsWith(p))
                return propertyType.substring(p.length());
        }
        return propertyType;
    }

    /** True when the base of valueType is one of the predefined XMP value types. */
    public static boolean isValueTypeBasicXMPProperty(String valueType) {
        // For example, "Seq Date" gives true, while a struct name declared only by a schema gives
        // false.
        return valueType != null && valueTypes.containsKey(getBaseValueType(valueType));
    }

    /**
     * Checks node n against valueType. Types that are not basic are looked up as struct types of
     * parentSchema. Any RuntimeException in the walk counts as an invalid value.
     */
    static boolean isValidValue(String valueType, MetadataUsageTreeNode n, Map<String, PDFA2XMPSchema> schemas,
            boolean allowMinimalValidation, PDFA2XMPProperty parentProperty, PDFA2XMPSchema parentSchema) {
        try {
            // A missing or empty type is treated as plain Text.
            if (valueType == null || valueType.length() == 0)
                valueType = "Text";
            // A closed choice is stripped here, and minimal validation is forced for the rest of
            // this value: "closed Choice of Integer" with value "abc" then passes, because
            // PatternType skips its pattern when minimal is set.
            if (valueType.toLowerCase().startsWith("closed choice of ")) {
                valueType = valueType.substring("closed choice of ".length());
                allowMinimalValidation = true;
            }
            String basicType = getBaseValueType(valueType);
            String lowercase = valueType.toLowerCase();
            // Lang Alt counts as an Alt, but because of the check below it may also reach its
            // checker as a single non-array node, which LangAltType then judges by its parent.
            boolean langAlt = "lang alt".equals(lowercase);
            boolean declaredSeq = lowercase.startsWith("seq ");
            boolean declaredAlt = lowercase.startsWith("alt ") || langAlt;
            boolean declaredArray = declaredSeq || declaredAlt || lowercase.startsWith("bag ");

            // A value declared as Bag, Seq or Alt must be written as an RDF container.
            if (!n.isArray() && declaredArray && !langAlt)
                return false;
            if (n.isArray()) {
                // The container kind must match exactly: a node parsed as Seq fails for "Bag Text"
                // because declaredSeq is false while the node is a Seq, and an Alt node fails for
                // "Seq Text" in the same way.
                if (!declaredArray || declaredSeq != (n.getArrayType() == RDFArrayTypes.SEQ)
                        || declaredAlt != (n.getArrayType() == RDFArrayTypes.ALT))
                    return false;
                List<MetadataUsageTreeNode> items = n.getChildren();
                // An array with no children list is accepted as valid.
                if (items == null)
                    return true;
                for (MetadataUsageTreeNode item : items) {
                    // Each item is checked against the base type with the container word removed,
                    // so for "Lang Alt" every item goes through LangAltType, which needs its
                    // parent to be an Alt and the item to carry a lang.
                    if (!isValidValue(basicType, item, schemas, allowMinimalValidation, parentProperty, parentSchema))
                        return false;
                }
                return true;
            }

            XMPValueType type = valueTypes.get(basicType);
            // A name missing from the table is resolved as a schema-declared struct.
            if (type == null)
                return isValidStructure(basicType, n, schemas, parentProperty, parentSchema);

            List<MetadataUsageTreeNode> children = n.getChildren();
            // Struct checkers receive the whole node. A leaf type whose node has children is
            // looked at for the qualifier form.
            if (children != null && !(type instanceof StructType)) {
                // Qualified form: an rdf:value child carries the value, the others are qualifiers.
                MetadataUsageTreeNode valueChild = null;
                for (MetadataUsageTreeNode child : children) {
                    if ("value".equals(child.getLocalName()) && "rdf".equals(child.getPrefix())) {
                        valueChild = child;
                        break;
                    }
                }
                if (valueChild != null)
                    return type.isValid(valueChild, allowMinimalValidation);
            }
            // Reached by plain leaves and by nodes with children but no rdf:value. In the second
            // case PatternType, RealType and DateType read the value through leafValue, which
            // takes it from a single child.
            return type.isValid(n, allowMinimalValidation);
        } catch (RuntimeException e) {
            // A failure anywhere in the recursive walk makes the whole value invalid instead of
            // propagating to the caller.
            return false;
        }
    }

    /**
     * Checks a struct value against a type declared in the parent schema (or, failing that, any
     * schema declaring a type under the field's namespace).
     */
    private static boolean isValidStructure(String typeName, MetadataUsageTreeNode n, Map<String, PDFA2XMPSchema> schemas,
            PDFA2XMPProperty parentProperty, PDFA2XMPSchema parentSchema) {
        // Without a parent schema the struct is rejected, even if another schema in the map
        // declares the type.
        if (parentSchema == null)
            return false;
        PDFA2XMPType type = parentSchema.getType(typeName);
        // The fallback takes the first schema, in the map's iteration order, that declares a type
        // of that name.
        if (type == null && schemas != null) {
            for (PDFA2XMPSchema s : schemas.values()) {
                type = s.getType(typeName);
                if (type != null)
                    break;
            }
        }
        if (type == null)
            return false;
        List<MetadataUsageTreeNode> children = n.getChildren();
        // A struct value must have at least one child.
        if (children == null)
            return false;
        // A lone rdf:Description wrapper, matched in any case, is unwrapped, and its children are
        // checked instead.
        if (children.size() == 1 && "Description".equalsIgnoreCase(children.get(0).getLocalName())
                && "rdf".equalsIgnoreCase(children.get(0).getPrefix()))
            return isValidStructure(typeName, children.get(0), schemas, parentProperty, parentSchema);
        for (MetadataUsageTreeNode child : children) {
            // Fields are looked up by local name only, and an unknown field fails the struct.
            // Declared fields that are absent are not required.
            PDFA2XMPField field = type.getField(child.getLocalName());
            if (field == null)
                return false;
            // Field values are checked with minimal validation off, so a closed-choice relaxation
            // on the struct does not carry into its fields.
            if (!isValidValue(field.getvalueType(), child, schemas, false, parentProperty, parentSchema))
                return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // value type checkers

    /** A leaf text value (no children, not an array). */
    private static class TextType extends EmptyXMPValidator {
    }

    private static class PatternType extends EmptyXMPValidator {
        private final Pattern pattern;

        PatternType(String regex) {
            this.pattern = Pattern.compile(regex);
        }

        @Override
        public boolean isValid(MetadataUsageTreeNode node) {
            // The base check must pass before the pattern is tried.
            if (!super.isValid(node))
                return false;
            String v = leafValue(node);
            // The value is trimmed first, so " +7 " is accepted as an Integer.
            return v != null && pattern.matcher(v.trim()).matches();
        }

        @Override
        public boolean isValid(MetadataUsageTreeNode node, boolean minimal) {
            // In minimal mode only the base check applies, and the pattern is skipped.
            if (minimal)
                return super.isValid(node);
            return isValid(node);
        }
    }

    private static class RealType extends EmptyXMPValidator {
        @Override
        public boolean isValid(MetadataUsageTreeNode node) {
            if (!super.isValid(node))
                return false;
            String v = leafValue(node);
            if (v == null)
                return false;
            try {
                // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity".
                Double.parseDouble(v.trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    private static class DateType extends EmptyXMPValidator {
        private static final Pattern DATE = Pattern.compile(
                "[0-9]{4}(-[0-9]{2}(-[0-9]{2}(T[0-9]{2}:[0-9]{2}(:[0-9]{2}(\\.[0-9]+)?)?(Z|[+-][0-9]{2}:[0-9]{2})?)?)?)?");

        @Override
        public boolean isValid(MetadataUsageTreeNode node) {
            if (!super.isValid(node))
                return false;
            String v = leafValue(node);
            if (v == null)
                return false;
            v = v.trim();
            // The regex checks only the shape: "2004-02-30" passes here and is caught by the
            // strict parse below.
            if (!DATE.matcher(v).matches())
                return false;
            // Range check of the calendar part.
            String datePart = v.length() >= 10 ? v.substring(0, 10) : v;
            String fmt = datePart.length() == 4 ? "yyyy" : datePart.length() == 7 ? "yyyy-MM" : "yyyy-MM-dd";
            SimpleDateFormat f = new SimpleDateFormat(fmt);
            // Non-lenient parsing rejects out-of-range parts such as month 13 or February 30
            // instead of rolling them over.
            f.setLenient(false);
            try {
                f.parse(datePart);
            } catch (ParseException e) {
                return false;
            }
            return true;
        }
    }

    private static class LangAltType implements XMPValueType {
        @Override
        public boolean isValid(MetadataUsageTreeNode n) {
            MetadataUsageTreeNode parent = n.getParentNode();
            // A language alternative is valid only as a direct item of an Alt container.
            if (parent == null || parent.getArrayType() != RDFArrayTypes.ALT)
                return false;
            // The lang must be non-blank, and the value must be present but may be empty.
            return n.getLang() != null && n.getLang().trim().length() > 0 && n.getValue() != null;
        }

        @Override
        public boolean isValid(MetadataUsageTreeNode n, boolean minimal) {
            // Lang Alt has no relaxed form: the minimal flag is ignored.
            return isValid(n);
        }
    }

    private static class StructType extends AbstractXMPStructValidator {
        private final String namespace;
        private final HashMap<String, XMPField> fields = new HashMap<String, XMPField>();

        StructType(String namespace, XMPField... fieldList) {
            this.namespace = namespace;
            for (XMPField f : fieldList)
                fields.put(f.getFieldName(), f);
        }

        @Override
        HashMap<String, XMPField> getFields() {
            return fields;
        }

        @Override
        protected String getNamespace() {
            return namespace;
        }
    }

    /** Value of a leaf, or of the lone rdf:Description wrapper's value. */
    private static String leafValue(MetadataUsageTreeNode node) {
        // With exactly one child, that child's value is used whatever the child's name. With no
        // children, or with several, the node's own value is used.
        if (node.getChildren() != null && node.getChildren().size() == 1)
            return node.getChildren().get(0).getValue();
        return node.getValue();
    }
}
