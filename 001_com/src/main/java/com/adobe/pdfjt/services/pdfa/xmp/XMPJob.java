/*
 * Singleton struct validator for the job struct: Text name and id plus a URL-typed url. Besides
 * its static field table keyed by field name, it overrides getNamespace to return the Job struct
 * namespace URI.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import java.util.HashMap;

class XMPJob extends XMPStructType {

    private static XMPJob instance = new XMPJob();
	
	private XMPJob() {
	}
	
	public static XMPJob getInstance()
	{
		return instance;
	}

	private final static HashMap<String, XMPField> fields = new HashMap<String, XMPField>();
	
	static {
		fields.put("name", new XMPField("name", XMPText.getInstance()));
		fields.put("id", new XMPField("id", XMPText.getInstance()));
		fields.put("url", new XMPField("url", XMPURL.getInstance()));
	}

	@Override
	HashMap<String, XMPField> getFields() {
		return fields;
	}
	
	@Override
	protected String getNamespace() {
		return "http://ns.adobe.com/xap/1.0/sType/Job#";
	}
}
