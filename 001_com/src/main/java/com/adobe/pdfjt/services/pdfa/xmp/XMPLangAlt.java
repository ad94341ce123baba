package com.adobe.pdfjt.services.pdfa.xmp;

/**
 * Implements XMPValueType directly, so none of XMPSimpleType's checks apply. The readExif flag is
 * ignored.
 */
class XMPLangAlt implements XMPValueType {

    private static XMPLangAlt instance = new XMPLangAlt();
	
	private XMPLangAlt() {
	}
	
	public static XMPLangAlt getInstance()
	{
		return instance;
	}
	
	/**
	 * An empty value passes. A node with no parent throws NullPointerException, which isValidValue
	 * turns into false.
	 */
	@Override
	public boolean isValid(MetadataUsageTreeNode n)
	{
		// A language item must have an rdf:Alt parent, a non-blank lang and a value
		if (n.getParentNode().getArrayType() != RDFArrayTypes.ALT ||
			n.getLang() == null || n.getLang().trim().length() == 0 ||
			n.getValue() == null) return false;
    	
    	return true;
	}

	@Override
	public boolean isValid(MetadataUsageTreeNode n, boolean readExif) {
		return isValid(n);
	}
}
