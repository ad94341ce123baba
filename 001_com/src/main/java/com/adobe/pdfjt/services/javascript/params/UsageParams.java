package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

/**
 * Holds the parameter descriptions of the properties of the Usage class.
 */
public class UsageParams
{
	/**
	 * Both Usage properties have null descriptions, so lookups always return null.
	 */
	public static final Param endUserEncryption = null;
	public static final Param endUserSigning = null;
}
