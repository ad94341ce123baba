/*
 * Builds, once in the static initializer, the Param arrays that describe the arguments of the util
 * methods. Each entry gives an argument name, its Param.Type and its 1-based position, which
 * follows array order. charToByte, StringFromStream, byteToChar, fixOldString and
 * readFileIntoStream are assigned null, so code reading these fields gets null for them as well as
 * arrays for the rest.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class UtilParams
{
	public static final Param[] xmlToSpans;
	public static final Param[] charToByte;
	public static final Param[] stringFromStream;
	public static final Param[] printf;
	public static final Param[] printd;
	public static final Param[] spansToXML;
	public static final Param[] scand;
	public static final Param[] printx;
	/**
	 * This field differs from stringFromStream only in the case of its first letter; the two are
	 * separate fields, and this one is assigned null.
	 */
	public static final Param[] StringFromStream;
	public static final Param[] byteToChar;
	public static final Param[] streamFromString;
	public static final Param[] iconStreamFromIcon;
	public static final Param[] crackURL;
	public static final Param[] fixOldString;
	public static final Param[] readFileIntoStream;
	
	static
	{
		xmlToSpans        =	new Param[]{	new Param("xml",	Param.Type.Object,	null,						1,	null, null, null, null,	null, null, null, null,	null, null, null, null) };
		charToByte        =	null;
		// oStream is the only entry in this class typed ReadStream, and cCharSet at position 2
		// passes true as its fifth argument while oStream passes null.
		stringFromStream  =	new Param[]{	new Param("oStream",	Param.Type.ReadStream,	null,			1,	null, null, null, null,	null, null, null, null, null, null, null, null),
											new Param("cCharSet",	Param.Type.String,		null, 			2,	true, null, null, null,	null, null, null, null,	null, null, null, null) };
		// In printf, only the second entry, arguments, passes true as the fifth argument, and both
		// entries are typed String.
		printf            =	new Param[]{	new Param("cFormat",	Param.Type.String,		null,			1,	null, null, null, null,	null, null, null, null,	null, null, null, null),
											new Param("arguments",	Param.Type.String,		null,			2,	true, null, null, null, null, null, null, null, null, null, null, null) };
		// printd has three entries; only the third, bXFAPicture, passes true as the fifth
		// argument, and it is typed Object.
		printd            =	new Param[]{	new Param("cFormat",		Param.Type.String,		null,		1,	null, null, null, null,	null, null, null, null,	null, null, null, null),
											new Param("oDate",		Param.Type.Object,		null,			2,	null, null, null, null, null, null, null, null, null, null, null, null),
											new Param("bXFAPicture",	Param.Type.Object,		null,		3,	true, null, null, null, null, null, null, null, null, null, null, null) };
		// spansToXML is the only entry in this class whose third argument is non-null; it passes
		// Param.Type.Object there.
		spansToXML        =	new Param[]{	new Param("spans",	Param.Type.Object,	Param.Type.Object,	1,	null, null, null, null,	null, null, null, null,	null, null, null, null) };
		scand             =	new Param[]{	new Param("cFormat",	Param.Type.String,	null,			1,	null, null, null, null,	null, null, null, null,	null, null, null, null),
											new Param("cDate",	Param.Type.String,	null,			2,	null, null, null, null,	null, null, null, null,	null, null, null, null) };
		printx            =	new Param[]{	new Param("cFormat",	Param.Type.String,	null,			1,	null, null, null, null,	null, null, null, null,	null, null, null, null),
											new Param("cSource",	Param.Type.String,	null,			2,	null, null, null, null,	null, null, null, null,	null, null, null, null) };
		StringFromStream  =	null;
		byteToChar        =	null;
		streamFromString  =	new Param[]{	new Param("cString", Param.Type.String, null,	1,	null, null, null, null,	null, null, null, null, null, null, null, null),
											new Param("cCharSet", Param.Type.String, null,	2,	true, null, null, null,	null, null, null, null, null, null, null, null) };
		// This single entry passes true as its fifth argument, unlike the single entries of
		// xmlToSpans and crackURL.
		iconStreamFromIcon=	new Param[]{	new Param("oIcon",	Param.Type.Object,	null,			1,	true, null, null, null, null, null, null, null, null, null, null, null) };
		crackURL          =	new Param[]{	new Param("cURL",	Param.Type.Object,	null,			1,	null, null, null, null,	null, null, null, null, null, null, null, null) };
		fixOldString      =	null;
		readFileIntoStream=	null;
	}
}
