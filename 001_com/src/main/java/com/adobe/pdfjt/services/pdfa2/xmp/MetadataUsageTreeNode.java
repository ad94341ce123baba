/*
 * A node keeps a fixed link to the parent given at construction, which is null for the root, so a
 * tree is built from the top down. Named properties are added through addChild. Array items are
 * made unattached with createChild and joined later with attachToParent, so an item becomes
 * visible in the parent's children only at that later call. Name, value, lang and container kind
 * are plain fields that the validators read back, and toString renders the subtree recursively.
 */
package com.adobe.pdfjt.services.pdfa2.xmp;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the property tree built by XMPSchemaUsageValidator and walked by the value type
 * checkers. The children list exists only after setArrayType, addChild or attachToParent of a
 * child; until then getChildren returns null, which the checkers read as a leaf (simple value).
 */
public class MetadataUsageTreeNode
{
    private final MetadataUsageTreeNode parent;
    private String namespaceURI;
    private String localName;
    private String prefix;
    private String value;
    /**
     * Starts as NONE, so a node is a non-array until setArrayType succeeds.
     */
    private RDFArrayTypes arrayType = RDFArrayTypes.NONE;
    private List<MetadataUsageTreeNode> children;
    private String lang;

    public MetadataUsageTreeNode(MetadataUsageTreeNode parent)
    {
        this.parent = parent;
    }

    public void setName(String localName)
    {
        this.localName = localName;
    }

    /**
     * Takes a container element name such as "rdf:Seq" (prefix and case ignored). Replaces any
     * earlier children with a new empty list. An unknown name leaves the node a non-array.
     */
    public void setArrayType(String nameWithPrefix)
    {
        String name = nameWithPrefix;
        // Only the text after the first colon is kept: "rdf:Seq" becomes "Seq", then "SEQ" after
        // upper-casing, which selects SEQ.
        int colon = name.indexOf(':');
        if (colon >= 0)
            name = name.substring(colon + 1);
        try {
            // valueOf throws for any name that is not a constant, and that case falls back to
            // NONE; a local name "none" would also give NONE.
            arrayType = RDFArrayTypes.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            arrayType = RDFArrayTypes.NONE;
        }
        // This runs for known and unknown names alike, so even a non-array result ends up with an
        // empty, non-null children list.
        children = new ArrayList<MetadataUsageTreeNode>();
    }

    public void reset()
    {
    }

    /** Creates an unattached child; attachToParent links it later (used for rdf:li items). */
    public MetadataUsageTreeNode createChild()
    {
        return new MetadataUsageTreeNode(this);
    }

    /**
     * Adds a named child. Array nodes take their items through createChild/attachToParent only,
     * so this returns null for them.
     */
    public MetadataUsageTreeNode addChild(String namespaceURI, String localName, String prefix)
    {
        // Once the node is an array, addChild refuses, so a caller must handle the null return.
        if (arrayType != RDFArrayTypes.NONE)
            return null;
        if (children == null)
            children = new ArrayList<MetadataUsageTreeNode>();
        MetadataUsageTreeNode child = new MetadataUsageTreeNode(this);
        child.namespaceURI = namespaceURI;
        child.localName = localName;
        child.prefix = prefix;
        children.add(child);
        return child;
    }

    /** Adds this node to its parent's children and returns the parent. */
    public MetadataUsageTreeNode attachToParent()
    {
        // This needs a non-null parent, so it must not be called on a root node. Calling it twice
        // adds the node twice.
        if (parent.children == null)
            parent.children = new ArrayList<MetadataUsageTreeNode>();
        parent.children.add(this);
        return parent;
    }

    public MetadataUsageTreeNode getParent()
    {
        return parent;
    }

    public MetadataUsageTreeNode getParentNode()
    {
        return parent;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public RDFArrayTypes getArrayType()
    {
        return arrayType;
    }

    public boolean isArray()
    {
        return arrayType != RDFArrayTypes.NONE;
    }

    public String getLocalName()
    {
        return localName;
    }

    public String getName()
    {
        return localName;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getNamespaceURI()
    {
        return namespaceURI;
    }

    public List<MetadataUsageTreeNode> getChildren()
    {
        return children;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public String getLang()
    {
        return lang;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (prefix != null)
            sb.append(prefix).append(':');
        // A missing local name prints as empty, so a prefix-only node shows as "x:".
        sb.append(localName != null ? localName : "");
        if (arrayType != RDFArrayTypes.NONE)
            sb.append('(').append(arrayType).append(')');
        if (children != null && !children.isEmpty()) {
            sb.append(" [");
            // Recurses through children, each followed by a space: a node x:a with children x:b
            // and x:c prints "x:a [x:b x:c ]", and an array adds its kind, as in "x:a(SEQ)".
            for (MetadataUsageTreeNode child : children)
                sb.append(child).append(' ');
            sb.append(']');
        }
        return sb.toString();
    }
}
