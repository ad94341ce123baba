/*
 * Declares the read method's parameter array, which the static initializer assigns null.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class ReadStreamParams
{
	public static final Param[] read;
	
	static
	{
		read = null;
	}
}
