/*
 * Singleton struct validator for device settings: integer Columns and Rows plus an ordered seq of
 * Text Settings. The field table is a single static map, keyed by field name, that getFields
 * returns to every caller.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

class XMPDeviceSettings extends XMPStructType {

    private static XMPDeviceSettings instance = new XMPDeviceSettings();
	
	private XMPDeviceSettings() {
	}
	
	public static XMPDeviceSettings getInstance()
	{
		return instance;
	}

	private final static HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
	
	static {
		fields.put("Columns", new XMPField("Columns", XMPInteger.getInstance()));
		fields.put("Rows", new XMPField("Rows", XMPInteger.getInstance()));
		fields.put("Settings", new XMPField("Settings", XMPText.getInstance(), RDFArrayTypes.SEQ));
	}

	@Override
	HashMap<String, XMPField> getFields() {
		return fields;
	}
}
