/*
 * Singleton MIME type validator that accepts whatever the inherited simple-type check accepts,
 * with no format check of its own.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

class XMPMIMEType extends XMPSimpleType {

    private static XMPMIMEType instance = new XMPMIMEType();
	
	private XMPMIMEType() {
	}
	
	public static XMPMIMEType getInstance()
	{
		return instance;
	}
	
	public boolean isValid(MetadataUsageTreeNode n)
	{
		if (!super.isValid(n)) return false;
		return true;
	}
}
