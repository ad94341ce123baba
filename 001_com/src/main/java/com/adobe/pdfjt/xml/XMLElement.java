package com.adobe.pdfjt.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * Class used to represent a given element and namespace, regardless of their possible textual
 * representations.
 *
 */
public class XMLElement {
	
	/** The XML namespace URI */
	public static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
	
	/** Constant representing the type CDATA to a string so as  to satisfy the SAXAttributes interface */
	public static final String ATTRIBUTE_TYPE_CDATA = "CDATA";
	
	private final boolean stripVersion;
	private final String originalNamespace;
	
	/**
	 * Get the namespace as given to this instance, before any version stripping.
	 * 
	 * @return The namespace value.
	 */
	public String getOriginalNamespace(){
		return originalNamespace;
	}
	private final String namespace;
	private final String elementName;
	
	/**
	 * Get the element name for this instance.
	 * 
	 * @return The element name.
	 */
	public String getElementName() {
		return elementName;
	}
	/**
	 * Get the namespace for this instance.
	 * 
	 * @return The namespace value.
	 */
	public String getNamespace() {
		return namespace;
	}
	
	/**
	 * Construct a new instance.
	 * 
	 * @param in_namespace The namespace to use for this instance. Should not be {@code null}
	 * @param in_elementName The element name to use for this instance. Should not be {@code null}.
	 * @param strip If set to {@code true} then the namespace version should be
	 *        removed before comparing the given namespace against this instances namespace.
	 */
	public XMLElement(String in_namespace, String in_elementName, boolean strip ) {
		stripVersion = strip;
		originalNamespace = in_namespace;
		namespace = stripVersion ? XMLElement.stripNamespaceVersion(in_namespace) : in_namespace;
		elementName = in_elementName;
	}
	
	/**
	 * Return a boolean representing the prevailing stripping mode of the same name adopted
	 * for this instance.
	 */
	public boolean getShouldStripNamespaceVersion() {
		return this.stripVersion;
	}
	
	/**
	 * Construct a new instance.
	 * 
	 * @param in_namespace The namespace to use for this instance. Should not be {@code null}
	 * @param in_elementName The element name to use for this instance. Should not be {@code null}.
	 */
	public XMLElement(String in_namespace, String in_elementName) {
		this(in_namespace, in_elementName, false);
	}
	
	public boolean matches(String namespaceUri, String namespaceName) {
		return matchesElement(namespaceUri, namespaceName, stripVersion);
	}
	
	/**
	 * A null on either side acts as a wildcard for the name and for the namespace.
	 */
	private boolean matchesElement(String in_namespace, String in_elementName, boolean strip) {
		if (elementName != null && in_elementName != null && !elementName.equals(in_elementName)) {
			return false;
		}
		
		if (strip) {
			in_namespace = XMLElement.stripNamespaceVersion(in_namespace);
		}
		
		if (namespace != null && in_namespace != null && !namespace.equals(in_namespace)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Test to see if some other object contains the same data at this instance.
	 * 
	 * This method can raise false positives, in particular where the namespace for both instances
	 * actually contains different version suffixes.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		
		if (!(other instanceof XMLElement)) {
			return false;
		}
		
		XMLElement me = (XMLElement)other;
		// Version strip flag excluded, not needed.
		if (!matchesElement(me.namespace, me.elementName, false)) {
			return false;
		}
		
		if (me.getShouldStripNamespaceVersion() != stripVersion) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Generate a valid hashCode for this instance.
	 * 
	 * This method can generate collision as this.{@link #equals(Object)} can generate false positives.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Both elementName and namespace must be non-null here. The namespace hash is negated when
		// not stripping, so otherwise equal elements with different flags usually hash apart.
		return this.elementName.hashCode() ^ (this.namespace.hashCode()*(this.stripVersion?(1):(-1)));
	}
	
	/**
	 * Return a (legible, if possible) representation of this XMLElement.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Null fields appear as "null" in quotes.
		StringBuilder s = new StringBuilder(this.elementName==null?"\"null\"":this.elementName);
		s.append(" : ");
		s.append(this.namespace==null?"\"null\"":this.namespace);
		s.append("  -  ");
		s.append(this.stripVersion?"strip namespace version":"dont' strip namespace version");
		return s.toString();
	}

	/**
	 * Compiled regular expression object used to match namespace versions.
	 */
    private static final Pattern VERSION_SUFFIX_PATTERN = Pattern.compile("(?:/\\d+(?:\\.\\d+)*){0,1}/?$");

    /**
     * Removes the trailing namespace version suffix from the given string
     *
     * @return A valid String if the input string is valid.
     */
    protected static String stripNamespaceVersion(String namespace) {
    	// Removes one optional "/digits(.digits)*" segment and a trailing slash from the end. For
    	// example, "a/b/1.2/" gives "a/b" and "a/1/2" gives "a/1". find() always succeeds because
    	// every part is optional; with no suffix, the empty match at the end leaves the string
    	// unchanged.
    	if (namespace == null) {
    		return null;
    	}
        Matcher matcher = VERSION_SUFFIX_PATTERN.matcher(namespace);
        if (matcher.find()) {
            return matcher.replaceFirst("");
        } else {
            return namespace;
        }
    }	
	
	/**
	 * Fire a startElement event to the given ContentHandler.
	 *
	 * @param contentHandler
	 * @param namespaceSupport
	 * @param attributes
	 * @throws SAXException
	 */
	public void startElement(ContentHandler contentHandler, NamespaceSupport namespaceSupport, Attributes attributes) throws SAXException {
		 contentHandler.startElement(this.getNamespace(), this.getElementName(), XMLUtils.getQualifiedName(
	                this.getNamespace(), this.getElementName(), namespaceSupport),
	                attributes);

	}

	/**
	 * Fire an endElement event to the given ContentHandler.
	 *
	 * @param contentHandler
	 * @param namespaceSupport
	 * @throws SAXException
	 */
	public void endElement(ContentHandler contentHandler, NamespaceSupport namespaceSupport) throws SAXException {
        contentHandler.endElement(this.getNamespace(), this.getElementName(), XMLUtils.getQualifiedName(
                this.getNamespace(), this.getElementName(), namespaceSupport));

	}

	/**
	 * Fire a startElement event with empty attributes to the given ContentHandler.
	 * 
	 * @see #startElement(ContentHandler, NamespaceSupport, Attributes)
	 * @param contentHandler
	 * @param namespaceSupport
	 * @throws SAXException
	 */
	public void startElement(ContentHandler contentHandler, NamespaceSupport namespaceSupport) throws SAXException {
		// Uses a new, empty attribute list.
		startElement(contentHandler, namespaceSupport, new AttributesImpl());
	}	
}
