/*
 * Singleton struct validator whose field table describes the CFA pattern: integer Columns and Rows
 * plus an ordered seq of integer Values. getFields hands out the one static map, keyed by field
 * name, that every caller shares.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

class XMPCFAPattern extends XMPStructType {

    private static XMPCFAPattern instance = new XMPCFAPattern();
	
	private XMPCFAPattern() {
	}
	
	public static XMPCFAPattern getInstance()
	{
		return instance;
	}
	
	private final static HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
	
	static {
		fields.put("Columns", new XMPField("Columns", XMPInteger.getInstance()));
		fields.put("Rows", new XMPField("Rows", XMPInteger.getInstance()));
		fields.put("Values", new XMPField("Values", XMPInteger.getInstance(), RDFArrayTypes.SEQ));
	}

	@Override
	HashMap<String, XMPField> getFields() {
		return fields;
	}
}
