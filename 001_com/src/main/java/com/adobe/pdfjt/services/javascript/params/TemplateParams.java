/*
 * Describes the four arguments of Template's spawn method and the hidden property as Param
 * objects, built once in the static initializer; name is left null.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class TemplateParams
{
	public static final Param[] spawn;
	
	public static final Param hidden;
	public static final Param name;
	
	static
	{
		// The fourth argument numbers the entries 1 to 4 in array order, and every spawn entry
		// passes true as its fifth argument.
		spawn = new Param[]{	new Param("nPage",    Param.Type.Integer, null, 1, true, null, null, null, null, null, null, null, null, null, null, null),
								new Param("bRename",  Param.Type.Boolean, null, 2, true, null, null, null, null, null, null, null, null, null, null, null),
								new Param("bOverlay", Param.Type.Boolean, null, 3, true, null, null, null, null, null, null, null, null, null, null, null),
								new Param("oXObject", Param.Type.Object,  null, 4, true, null, null, null, null, null, null, null, null, null, null, null) };
		
		// Unlike the spawn arguments, this property Param has a null fourth and fifth argument, so
		// it carries no position.
		hidden= new Param("hidden", Param.Type.Boolean, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
		name  = null;
	}
}
