/*
 * Singleton struct validator for dimensions: Real width w and height h plus an open-choice unit.
 * Besides its static field table keyed by field name, it overrides getNamespace to return the
 * Dimensions struct namespace URI, as XMPJob does for its own struct.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

class XMPDimensions extends XMPStructType {

    private static XMPDimensions instance = new XMPDimensions();
	
	private XMPDimensions() {
	}
	
	public static XMPDimensions getInstance()
	{
		return instance;
	}

	private final static HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
	
	static {
		fields.put("w", new XMPField("w", XMPReal.getInstance()));
		fields.put("h", new XMPField("h", XMPReal.getInstance()));
		fields.put("unit", new XMPField("unit", XMPOpenChoice.getInstance()));
	}

	@Override
	HashMap<String, XMPField> getFields() {
		return fields;
	}
	
	@Override
	protected String getNamespace() {
		return "http://ns.adobe.com/xap/1.0/sType/Dimensions#";
	}
	
}
