/*
 * Represents one node of a parsed XMP metadata tree, holding a property name, namespace, URI, text
 * value and language and, when the node is an RDF container, the container kind. Nodes link upward
 * through a parent reference and downward through a children list. That list is created lazily by
 * addChild or replaced by setArrayType. A node made by createChild knows its parent but does not
 * appear in the parent's list until attachToParent is called. attachToParent returns the parent,
 * so a builder can step back up the tree.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.ArrayList;
import java.util.List;

class MetadataUsageTreeNode
{
    private MetadataUsageTreeNode parent;
    private String uri;
    private String localName;
    private String namespace;
    private String value;
    private RDFArrayTypes arrayType = RDFArrayTypes.NONE;
    private List<MetadataUsageTreeNode> children;
    private String lang;

    public void setName(String locaName)
    {
        this.localName = locaName;
    }

    /**
     * Strips every "rdf:" occurrence and upper-cases the rest, so "rdf:Seq" becomes SEQ. A name
     * that matches no constant makes valueOf throw IllegalArgumentException.
     */
    private RDFArrayTypes parseArrayType(String nameWithPrefix)
    {
        String name = nameWithPrefix.replaceAll("rdf:", "").toUpperCase();
        return RDFArrayTypes.valueOf(name);
    }

    /**
     * Marks the node as a container and replaces the children list with a new empty one, dropping
     * any children added earlier.
     */
    public void setArrayType(String name)
    {
        arrayType = parseArrayType(name);
        children = new ArrayList<MetadataUsageTreeNode>();
    }

    public void reset()
    {
    }

    public MetadataUsageTreeNode createChild()
    {
        // The new child points to this node but is not added to children; a later attachToParent
        // call is what links it in.
        return new MetadataUsageTreeNode(this);
    }

    public MetadataUsageTreeNode addChild(String uri, String localName, String namespace)
    {
        // Returns null without adding anything when this node is a container, so callers must
        // check the result.
        if (arrayType != RDFArrayTypes.NONE) return null;
        if (children == null)
            children = new ArrayList<MetadataUsageTreeNode>();
        MetadataUsageTreeNode foo = new MetadataUsageTreeNode(this);
        foo.uri = uri;
        foo.localName = localName;
        foo.namespace = namespace;
        children.add(foo);
        return foo;
    }

    public MetadataUsageTreeNode getParent()
    {
        return parent;
    }

    public MetadataUsageTreeNode attachToParent()
    {
        MetadataUsageTreeNode parentNode = this.parent;
        // The parent's children list must already exist, and calling this twice adds the node
        // twice.
        parentNode.children.add(this);
        return parentNode;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public RDFArrayTypes getArrayType()
    {
        return arrayType;
    }

    public String getName()
    {
        return localName;
    }

    public MetadataUsageTreeNode getParentNode()
    {
        return this.parent;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getUri()
    {
        return uri;
    }

    public String getValue()
    {
        return value;
    }

    public List<MetadataUsageTreeNode> getChildren()
    {
        return children;
    }

    public boolean isArray()
    {
        return arrayType != RDFArrayTypes.NONE;
    }

    public void setLang(String newLang)
    {
        this.lang = newLang;
    }

    public String getLang()
    {
        return lang;
    }

    public String toString()
    {
        // A container prints only its own name. Any other node prints each child's name followed
        // by the child's container kind in parentheses.
        if (this.arrayType != RDFArrayTypes.NONE)
        {
            try
            {
                return ((this.localName != null) ? this.localName : "") + " ";
            }
            catch (Exception e)
            {
                return "";
            }
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            for (MetadataUsageTreeNode foo : this.children)
            {
                sb.append(((foo.localName != null) ? foo.localName : " "));
                sb.append("(" + foo.arrayType + ") ");
            }
            return sb.toString();
        }
    }

    public MetadataUsageTreeNode(MetadataUsageTreeNode parent)
    {
        super();
        this.parent = parent;
    }


}
