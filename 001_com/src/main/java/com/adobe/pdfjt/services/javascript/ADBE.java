/*
 * Exposes a JavaScript ADBE object whose single read-only property, PMD_Need_Version, is answered
 * by a pluggable JSADBEProvider. The script table maps that property name to getPMD_Need_Version
 * and gives it no setter. On each read, that getter first finds the provider from the extension
 * options registered for the parent Doc's active document, then asks the provider for the value.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.extension.JSADBEProvider;
import com.adobe.pdfjt.services.javascript.extension.JSExtensionException;
import com.adobe.pdfjt.services.javascript.extension.JSExtensionOptions;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class ADBE extends ESObject {
	private static final long serialVersionUID = 8347810765645921807L;

	protected static final ScriptTable scriptTable = new ScriptTable("ADBE.class",
			/* function hashtable */
			new HashMap<String, Function>(0) {
				/** serialVersionUID long*/
				private static final long serialVersionUID = 1L;
				{
				}
			},
			/* property hashtable */
			new HashMap<String, Property>(1) {
				/** serialVersionUID long*/
				private static final long serialVersionUID = 1L;
				{
					put("PMD_Need_Version", new Property(ADBE.class, "PMD_Need_Version", "getPMD_Need_Version", null, null, false, false));
					} });
	/**
	 * Cached after the first successful lookup in ensureExtensionProvider, and stays null until
	 * the property is first read.
	 */
	private JSADBEProvider extensionADBE;
	
	double pmdNeedVersion;
	
	@Override
	public Object get(String name, Scriptable start) {
		return super.get(name, start);
	}

	@Override
	protected ScriptTable getScriptTable() {
		return scriptTable;
	}

	@Override
	public String getClassName() {
		return "ADBE";
	}

	/**
	 * Extension failures reach scripts as a JavaScriptException, while a missing provider raises
	 * UnsupportedJavaScriptFeatureException from ensureExtensionProvider instead.
	 */
	public Object getPMD_Need_Version() throws JavaScriptException {
		ensureExtensionProvider();
		try {
			pmdNeedVersion=extensionADBE.pmdNeedVersion();
		} catch (JSExtensionException e) {
			throw new JavaScriptException(e);
		}
		return pmdNeedVersion;
	}
	
	private void ensureExtensionProvider(){
		if(this.extensionADBE != null)
			return;
		
		// Requires the parent scope to be a Doc whose active document has a registered
		// JavaScriptHandler.
		JSExtensionOptions extOptions=JavaScriptHandler.getRegisteredInstance(((Doc) getParentScope()).getActiveDocument()).getExtensionOptions();
		if(extOptions!=null&&extOptions.getJSADBEProvider()!=null){
			this.extensionADBE=extOptions.getJSADBEProvider();
		}
		else
			throw new UnsupportedJavaScriptFeatureException("Extension JSADBEProvider is not provided.");
	}
}
