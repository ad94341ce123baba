/*
 * Collects, for one namespace URI, the element local names, attribute local names and prefixes
 * seen with it. Each collection is a LinkedHashSet, so duplicates are dropped and the first-seen
 * order is kept. Callers add names as they meet them and remove them while pruning, then call
 * isEmpty to see whether the namespace is still used. The getters hand out the live sets, so
 * changes made through them change this usage; the copy constructor is the way to get independent
 * sets.
 */
package com.adobe.pdfjt.xml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * How one namespace is used in an XML document: the local names of the elements and attributes
 * in it, and the prefixes bound to it.
 */
public class XMLNamespaceUsage
{
    private final String uri;
    private final Set<String> elements = new LinkedHashSet<String>();
    private final Set<String> attributes = new LinkedHashSet<String>();
    private final Set<String> prefixes = new LinkedHashSet<String>();

    public XMLNamespaceUsage(String uri)
    {
        this.uri = uri;
    }

    /**
     * A copy of another usage, with its own sets.
     */
    public XMLNamespaceUsage(XMLNamespaceUsage other)
    {
        // Only the URI is shared with the copied usage; each set gets its own entries.
        this.uri = other.uri;
        this.elements.addAll(other.elements);
        this.attributes.addAll(other.attributes);
        this.prefixes.addAll(other.prefixes);
    }

    public String getURI()
    {
        return this.uri;
    }

    public void addElement(String localName)
    {
        this.elements.add(localName);
    }

    public void addAttribute(String localName)
    {
        this.attributes.add(localName);
    }

    public void addPrefix(String prefix)
    {
        this.prefixes.add(prefix);
    }

    public Set<String> getElements()
    {
        // The live set is returned, so adding to it or removing from it has the same effect as
        // addElement or removeElement.
        return this.elements;
    }

    public Set<String> getAttributes()
    {
        return this.attributes;
    }

    public Set<String> getPrefixes()
    {
        return this.prefixes;
    }

    /**
     * True when the element was there.
     */
    public boolean removeElement(String localName)
    {
        return this.elements.remove(localName);
    }

    /**
     * True when any of them was there.
     */
    public boolean removeElements(Collection<String> localNames)
    {
        return this.elements.removeAll(localNames);
    }

    public boolean removePrefix(String prefix)
    {
        return this.prefixes.remove(prefix);
    }

    public void removeAttributes()
    {
        this.attributes.clear();
    }

    /**
     * Whether no elements and no attributes use the namespace, and, unless ignorePrefixes, no
     * prefix is bound to it.
     */
    public boolean isEmpty(boolean ignorePrefixes)
    {
        // A namespace with no elements or attributes but the prefix "x" is empty when prefixes are
        // ignored and not empty otherwise.
        return this.elements.isEmpty() && this.attributes.isEmpty() && (ignorePrefixes || this.prefixes.isEmpty());
    }

    @Override
    public String toString()
    {
        return "namespace = " + this.uri + "\tprefixes = " + this.prefixes + "\telements = " + this.elements
            + "\tattributes = " + this.attributes;
    }
}
