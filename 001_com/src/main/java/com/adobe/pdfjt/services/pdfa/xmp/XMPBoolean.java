/*
 * Singleton validator that accepts a node only when the inherited simple-type check passes and the
 * value is exactly "True" or "False". Other casings such as "true" fail.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

class XMPBoolean extends XMPSimpleType {

    private static XMPBoolean instance = new XMPBoolean();
	
	private XMPBoolean()
	{
	}
		
	public static XMPBoolean getInstance()
	{
		return instance;
	}
	
	public boolean isValid(MetadataUsageTreeNode n)
    {
        if (!super.isValid(n)) return false;
        String value = n.getValue();
        if (value != null && (value.equals("False") || value.equals("True")))
            return true;
        else
            return false;
    }
}
