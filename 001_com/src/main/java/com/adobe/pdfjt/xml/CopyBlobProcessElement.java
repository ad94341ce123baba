package com.adobe.pdfjt.xml;

import org.xml.sax.Attributes;

public interface CopyBlobProcessElement
{
	/**
	 * Receives the CopyBlob2String instance that drives this processor.
	 */
	public void setCaller(XMLUtils.CopyBlob2String copyBlob);

	/**
	 * Return true if this instance is going to be in copy mode for the
	 * given namespace, namespaceName, qualifiedName, and attributes.
	 * Return false if not.
	 */
	public boolean isCopyMode(String namespace, String namespaceName, String qualifiedName, Attributes attributes);

	/**
	 * Process the given namespaces, namespaceName, qualifiedName, and attributes of some element and return
	 * any modified attributes that will be used to describe the given element when
	 * passed down or near to the actual SAXParser instance.  If no modified attributes
	 * are required then just return the original attributeList as-is.
	 */
	public Attributes processElement(String namespace, String namespaceName, String qualifiedName, Attributes attributes);

	/**
	 * Return whether or not this instance of the class did something.
	 */
	public boolean wasProcessed();
}
