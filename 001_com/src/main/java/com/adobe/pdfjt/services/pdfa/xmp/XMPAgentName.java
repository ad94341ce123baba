/*
 * Singleton validator for agent names that adds no checks beyond the inherited simple-type
 * validation.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

class XMPAgentName extends XMPSimpleType {

    private static XMPAgentName instance = new XMPAgentName();
	
	private XMPAgentName() {
	}
	
	public static XMPAgentName getInstance()
	{
		return instance;
	}

}
