/*
 * Singleton struct validator for the flash struct: Fired, Function and RedEyeMode are Booleans.
 * Return accepts only "0", "2" or "3", and Mode accepts "0" through "3". Each XMPEnumValue is
 * built once in the static block and held in the shared field map.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

class XMPFlash extends XMPStructType {

    private static XMPFlash instance = new XMPFlash();
	
	private XMPFlash() {
	}
	
	public static XMPFlash getInstance()
	{
		return instance;
	}
	
	private final static HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
	
	static {
		fields.put("Fired", new XMPField("Fired", XMPBoolean.getInstance()));
		fields.put("Return", new XMPField("Return", new XMPEnumValue(new String[]{"0", "2", "3"})));
		fields.put("Mode", new XMPField("Mode", new XMPEnumValue(new String[]{"0", "1", "2", "3"})));
		fields.put("Function", new XMPField("Function", XMPBoolean.getInstance()));
		fields.put("RedEyeMode", new XMPField("RedEyeMode", XMPBoolean.getInstance()));
	}

	@Override
	HashMap<String, XMPField> getFields() {
		return fields;
	}
}
