/*
 * Describes the two arguments of each of the XMLData methods applyXPath and parse as Param arrays
 * built in the static initializer.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class XMLDataParams
{
	public static final Param[] applyXPath;
	public static final Param[] parse;
	
	static
	{
		applyXPath = new Param[]{ new Param("oXml", Param.Type.Object, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
								  new Param("cXPath", Param.Type.String, null, 2, null, null, null, null, null, null, null, null, null, null, null, null) };
		
		// parse's entries are named param1 and param2, typed String and Boolean, and like
		// applyXPath's they pass null as the fifth argument.
		parse = new Param[]{ new Param("param1", Param.Type.String, null, 1, null, null, null, null, null, null, null, null, null, null, null, null),
							 new Param("param2", Param.Type.Boolean, null, 2, null, null, null, null, null, null, null, null, null, null, null, null) };
	}
}
