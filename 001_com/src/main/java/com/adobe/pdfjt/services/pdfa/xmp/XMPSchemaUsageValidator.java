/*
 * Passes SAX events through unchanged while building a MetadataUsageTreeNode tree for each
 * top-level rdf:Description that carries rdf:about, and checks that tree when the Description
 * closes. Elements in the PDF/A extension namespace are forwarded without being added to a tree.
 * startElement and endElement work as a pair on shared state: the parse state, currentNode,
 * textBuffer, depth and nestingStack. The prefixes map, filled by startPrefixMapping, supplies the
 * prefixes they use. validateUsage compares each property with the supplied schemas, adds
 * schemaUsageNotValid on failure and records XMP property options for each bad property. Callers
 * read getErrorCodes and isOnlyFixableIssuesFound after parsing ends.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.XMPSchemaRegistry;
import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.internal.xmp.properties.XMPAliasInfo;
import com.adobe.internal.xmp.properties.XMPProperty;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSet;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetMetadata;
import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;
import com.adobe.pdfjt.services.pdfa.error.PDFAMetadataErrorCode;
import com.adobe.pdfjt.xml.XMLElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * This class is responsible for checking the usage of all RDF XMP Schema
 * elements against the property definitions in the Predefined XMP Schema
 * definitions.
 */
public class XMPSchemaUsageValidator extends XMLFilterImpl {

    /**
     * Constructor for XMPSchemaUsageValidator.
     *
     * @param schemas
     *            Map containing PDFAXMPSchema or PDFAXMPDescriptions recorded
     *            in the metadata
     * @param xmpMeta
     *            Instance of the XMP metadata extracted from metadata
     * @param propertyOptions
     *            Property options
     */
    public XMPSchemaUsageValidator(Map<String, PDFAXMPSchema> schemas, XMPMeta xmpMeta, HashMap<XMLElement, PropertyOptions> propertyOptions) {
        this.schemas = schemas;
        this.xmpMeta = xmpMeta;
        // The caller's map is stored as given, so entries written by recordPropertyOptions appear
        // in the caller's map.
        this.propertyOptions = propertyOptions;
        errorSet = new PDFAErrorSetMetadata();
        schemaRegistry = XMPMetaFactory.getSchemaRegistry();
    }

    /**
     * Returns all reported issues as a PDFAErrorSet object.
     *
     * @return detected issues
     */
    public PDFAErrorSet getErrorCodes() {
        // One schemaUsageNotValid entry is added for each root Description that fails
        // validateUsage.
        return errorSet;
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Decremented before any early return so that it stays balanced with the unconditional
        // increment in startElement.
        depth--;

        // Ending any element in the extension namespace turns skipping off again.
        if (uri.equals("http://www.aiim.org/pdfa/ns/extension/")) {
            skippingExtension = false;
            super.endElement(uri, localName, qName);
            return;
        }
        if (skippingExtension) {
            super.endElement(uri, localName, qName);
            return;
        }

        // A nested Description opened at depth d pushed d, and depth is d-1 here, so this matches
        // its own end tag. It closes without moving currentNode, so properties inside it stay
        // attached to the enclosing property.
        if (!nestingStack.isEmpty() && nestingStack.peek() == depth + 1) {
            nestingStack.pop();
            super.endElement(uri, localName, qName);
            return;
        }

        if (qName.equals("rdf:Description")) {
            if (state == STATE.PROPERTY_PROCESSING) {
                // A Description with no child elements may carry its properties as attributes.
                // Every attribute whose namespace has a declared, non-rdf prefix becomes a child.
                if (currentNode.getChildren() == null && attributes != null) {
                    // These are the root Description's attributes, copied in startElement because
                    // a SAX Attributes object is only valid during its own callback.
                    for (int i = 0; i < attributes.getLength(); i++) {
                        String attrUri = attributes.getURI(i);
                        String prefix = prefixes.get(attrUri);

                        // Attributes whose namespace has no recorded prefix, and rdf attributes
                        // such as rdf:about, are not turned into properties.
                        if (prefix != null && !prefix.equals("rdf")) {
                            MetadataUsageTreeNode child = currentNode.addChild(attrUri, attributes.getLocalName(i), prefix);
                            child.setValue(attributes.getValue(i));
                        }
                    }
                    attributes = null;
                }
                MetadataUsageTreeNode node = currentNode;
                currentNode = currentNode.getParent();
                // A null parent means the root Description has closed, so its whole tree is
                // complete and can be validated.
                if (currentNode == null) {
                    state = STATE.XML_ELEMENT_PROCESSING;
                    if (!validateUsage(node)) {
                        errorSet.addErrorCode(PDFAMetadataErrorCode.schemaUsageNotValid);
                    }
                } else {
                    state = STATE.PROPERTY_PROCESSING;
                }
            }
        }
        else if (isContainerType(qName)) {
            if (state == STATE.PROPERTY_PROCESSING) {
                // The container end tag calls reset on the property node that owns the container.
                currentNode.reset();
            }
        } else if (qName.equals("rdf:li")) {
            if (state == STATE.PROPERTY_PROCESSING) {
                // Only a leaf item takes the collected text; an item with child nodes keeps no
                // text value.
                if (currentNode.getChildren() == null && textBuffer != null) {
                    currentNode.setValue(textBuffer.toString().trim());
                    textBuffer = null;
                }
                currentNode = currentNode.attachToParent();
            }
        } else {
            if (state == STATE.PROPERTY_PROCESSING) {
                // Clearing the buffer stops the enclosing element's end tag from taking this
                // child's text as its own value.
                if (textBuffer != null) {
                    currentNode.setValue(textBuffer.toString().trim());
                    textBuffer = null;
                }
                currentNode = currentNode.getParent();
            }
        }

        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // Incremented even while skipping, so depth always reflects the true nesting level.
        depth++;
        if (skippingExtension) {
            super.startElement(uri, localName, qName, attributes);
            return;
        }

        if (uri.equals("http://www.aiim.org/pdfa/ns/extension/")) {
            skippingExtension = true;
            super.startElement(uri, localName, qName, attributes);
            return;
        }

        if (qName.equals("rdf:Description")) {
            // A Description inside a property is a nested structure, so only its depth is recorded
            // and no node is created for it.
            if (state == STATE.PROPERTY_PROCESSING) {
                nestingStack.push(depth);
            } else {
                // The lookup uses the qualified name, so it only finds rdf:about when the rdf
                // prefix is used. A Description without it does not start a tree.
                if (attributes.getIndex("rdf:about") != -1) {
                    this.attributes = new AttributesImpl(attributes);
                    state = STATE.PROPERTY_PROCESSING;
                    currentNode = new MetadataUsageTreeNode(null);
                    currentNode.setName(qName);

                }
            }
        } else if (isContainerType(qName)) {
            // Only the array kind is recorded; item nodes are created later by the rdf:li elements
            // inside the container.
            if (state == STATE.PROPERTY_PROCESSING) {
                currentNode.setArrayType(qName);
            }
        } else if (qName.equals(RDF_LI)) {
            if (state == STATE.PROPERTY_PROCESSING) {
                if (textBuffer == null) {
                    textBuffer = new StringBuilder();
                }
                // The new item node becomes current until its rdf:li end tag moves back up to the
                // container's property.
                currentNode = currentNode.createChild();
                int langIndex = attributes.getIndex("xml:lang");
                if (langIndex != -1) {
                    currentNode.setLang(attributes.getValue(langIndex));
                }
            }
        } else {
            if (state == STATE.PROPERTY_PROCESSING) {
                // The prefix is null if no mapping for this URI was seen. A fresh buffer discards
                // text gathered before this element.
                currentNode = currentNode.addChild(uri, localName, prefixes.get(uri));
                textBuffer = new StringBuilder();
            }
        }

        super.startElement(uri, localName, qName, attributes);
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text, including whitespace between tags, is collected only while a buffer is open;
        // values are trimmed when they are stored.
        if (textBuffer != null) {
            textBuffer.append(ch, start, length);
        }
        super.characters(ch, start, length);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Keyed by URI, so a later prefix declared for the same URI replaces the earlier one.
        prefixes.put(uri, prefix);
        super.startPrefixMapping(prefix, uri);
    }

    private boolean validateUsage(MetadataUsageTreeNode node) {
        boolean valid = true;

        if (node == null) {
            return false;
        }

        // Only a root rdf:Description node without a parent is validated
        if (node.getParentNode() == null) {

            // Structural faults clear onlyFixableIssues, while unknown schemas, unknown properties
            // and type mismatches below leave it unchanged.
            if (!node.getName().equals("rdf:Description")) {
                onlyFixableIssues = false;
                return false;
            }
            if (node.isArray()) {
                onlyFixableIssues = false;
                return false;
            }

            if (node.getChildren() == null) {
                return true;
            }

        } else {
            onlyFixableIssues = false;
            return false;
        }
        // The loop does not stop at the first failure, so options are recorded for every bad
        // property.
        for (MetadataUsageTreeNode n : node.getChildren()) {
            String uri = n.getUri();
            PDFAXMPSchema schema = schemas.get(uri);
            if (schema == null) {
                recordPropertyOptions(uri, n.getName());
                valid = false;
                continue;
            }

            PDFAXMPSchema.PDFAXMPProperty prop = schema.getProperty(n.getName());
            if (prop == null) {
                recordPropertyOptions(uri, n.getName());
                valid = false;
                continue;
            }

            String type = prop.getType();
            // For example, a schema type "Seq Text" lowercases to "seq text" and gives arrayType
            // "seq", which must match the node's array type ignoring case. A type without such a
            // prefix skips this check.
            final String[] arrayTypes = new String[] { "alt", "bag", "seq" };
            String arrayType = null;
            for (String t : arrayTypes) {
                if (type.toLowerCase().startsWith(t + " ")) {
                    arrayType = t;
                    break;
                }
            }
            if (arrayType != null && !arrayType.equalsIgnoreCase(n.getArrayType().toString())) {
                recordPropertyOptions(uri, n.getName());
                // value is an array, but its type differs from the one in
                // the xmp schema
                valid = false;
            } else if (!XMPBasicTypeValidator.isValidValue(type, n, schemas, false, prop, schema)) {
                recordPropertyOptions(uri, n.getName());
                valid = false;
            }
        }
        return valid;
    }

    private void recordPropertyOptions(String uri, String localElementName) {
        XMLElement element = new XMLElement(uri, localElementName);
        XMPProperty property = null;
        try {
            property = xmpMeta.getProperty(element.getNamespace(), element.getElementName());
            if (property != null) {
                // keep only the struct and array option bits
                int opt = property.getOptions().getOptions() & 0x1f00;
                propertyOptions.put(element, new PropertyOptions(opt));
            }
        } catch (XMPException e) {
            // If the lookup fails, the name may be an alias, so the call repeats with the
            // namespace and property name it resolves to.
            XMPAliasInfo alias = schemaRegistry.resolveAlias(uri, localElementName);
            if (alias != null) {
                recordPropertyOptions(alias.getNamespace(), alias.getPropName());
            } else {
                // When there is no alias, error code 101 is ignored and any other code is rethrown
                // as a runtime exception.
                if (e.getErrorCode() != 101) {
                    throw new PDFRuntimeException("Exception occured in XMP toolkit", e);
                }
            }
        }

    }

    private boolean isContainerType(String type) {
        // The comparison ignores case, so "rdf:Alt" and "rdf:alt" are both accepted, unlike the
        // exact match used for rdf:li.
        return type != null && (type.equalsIgnoreCase(RDF_ALT) || type.equalsIgnoreCase(RDF_SEQ) || type.equalsIgnoreCase(RDF_BAG));
    }

    /**
     * Returns <code> true </code> if only fixable issues found.
     *
     * @return <code> true </code> if only fixable issues found
     */
    public boolean isOnlyFixableIssuesFound() {
        // Stays true unless validateUsage rejects a root node for its name, for being an array, or
        // for having a parent.
        return onlyFixableIssues;
    }

    private Map<String, PDFAXMPSchema> schemas;
    private HashMap<XMLElement, PropertyOptions> propertyOptions;
    private PDFAErrorSet errorSet;
    private MetadataUsageTreeNode currentNode;
    /**
     * Non-null only while a property or list item is open and collecting character data.
     */
    private StringBuilder textBuffer = null;
    /**
     * Holds the copied attributes of the current root Description until that Description closes.
     */
    private Attributes attributes;
    private boolean onlyFixableIssues = true;
    private XMPMeta xmpMeta;
    private boolean skippingExtension = false;
    /**
     * Starts at -1 so that the document element is at depth 0.
     */
    private int depth = -1;
    /**
     * Holds the depths of nested rdf:Description elements that are currently open.
     */
    private Stack<Integer> nestingStack = new Stack<Integer>();

    public static final String RDF_ALT = "rdf:alt";
    public static final String RDF_BAG = "rdf:bag";
    public static final String RDF_SEQ = "rdf:seq";
    public static final String RDF_LI = "rdf:li";

    /**
     * Null until the first root Description is found; the code treats null like
     * XML_ELEMENT_PROCESSING.
     */
    private STATE state;

    private Map<String, String> prefixes = new HashMap<String, String>();

    private enum STATE {
        XML_ELEMENT_PROCESSING, PROPERTY_PROCESSING
    }

    private XMPSchemaRegistry schemaRegistry;

}
