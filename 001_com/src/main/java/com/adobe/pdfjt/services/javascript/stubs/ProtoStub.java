/*
 * Rhino ScriptableObject whose jsGet_ getter always throws PDFUnsupportedFeatureException and
 * whose getClassName returns null; both constructors pass straight through to ScriptableObject.
 */
package com.adobe.pdfjt.services.javascript.stubs;

import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ProtoStub extends ScriptableObject
{
	private static final long serialVersionUID = 1L;

	public ProtoStub()
	{
		super();
	}
	
	public ProtoStub(Scriptable scope, Scriptable prototype)
	{
		super(scope, prototype);
	}
	
	public Object jsGet_()
	{
		throw new PDFUnsupportedFeatureException ("Unimplemented JavaScript evaluation feature"); 
	}

	@Override
	public String getClassName()
	{
		return null;
	}
}
