/*
 * Singleton struct validator for the OECF/SFR struct: integer Columns and Rows, an ordered seq of
 * Text Names and an ordered seq of Rational Values. getFields returns the one static map, keyed by
 * field name and built once when the class loads.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

class XMPOECFSFR extends XMPStructType {

    private static XMPOECFSFR instance = new XMPOECFSFR();
	
	private XMPOECFSFR() {
	}
	
	public static XMPOECFSFR getInstance()
	{
		return instance;
	}

	private final static HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
	
	static {
		fields.put("Columns", new XMPField("Columns", XMPInteger.getInstance()));
		fields.put("Rows", new XMPField("Rows", XMPInteger.getInstance()));
		fields.put("Names", new XMPField("Names", XMPText.getInstance(), RDFArrayTypes.SEQ));
		fields.put("Values", new XMPField("Values", XMPRational.getInstance(), RDFArrayTypes.SEQ));
	}

	@Override
	HashMap<String, XMPField> getFields() {
		return fields;
	}
}
