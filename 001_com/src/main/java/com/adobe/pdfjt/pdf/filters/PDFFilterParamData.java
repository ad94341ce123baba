/*
 * Wraps one filter-parameter COS value so callers can test its kind (boolean, name, stream, number
 * or array) and then read it as that kind. Wrappers come only from the package-level getInstance,
 * which reuses a cached wrapper for the same COS object when there is one. Each getter casts the
 * underlying object directly, so callers should first check the matching isX method, or a
 * ClassCastException results.
 */
package com.adobe.pdfjt.pdf.filters;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosBoolean;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDFFilterParamData extends PDFCosObject
{

	public boolean isBoolean()
	{
		CosObject obj = getCosObject();
		return obj instanceof CosBoolean;
	}

	public boolean isName()
	{
		CosObject obj = getCosObject();
		return obj instanceof CosName;
	}

	public boolean isStream()
	{
		CosObject obj = getCosObject();
		return obj instanceof CosStream;
	}

	public boolean isNumber()
	{
		CosObject obj = getCosObject();
		return obj instanceof CosNumeric;
	}

	public boolean isArray()
	{
		CosObject obj = getCosObject();
		return obj instanceof CosArray;
	}

	private PDFFilterParamData( CosObject cosObj )
		throws	PDFInvalidDocumentException
	{
		super( cosObj );
	}

	static PDFFilterParamData getInstance( CosObject cosObj )
		throws	PDFInvalidDocumentException
	{
		// When checkNullCosObject gives null, no wrapper is built and null is returned, so callers
		// must handle a null result.
		if ( null == PDFCosObject.checkNullCosObject( cosObj ) ) return null;
		// Reuse the wrapper cached for this COS object if one exists; only otherwise is a new one
		// constructed.
		PDFFilterParamData obj = PDFCosObject.getCachedInstance( cosObj , PDFFilterParamData.class);
		if ( null == obj ) {
			obj = new PDFFilterParamData( cosObj );
		}
		return obj;
	}


	public boolean getBooleanValue()
	{
		CosBoolean cosBlOb = (CosBoolean)getCosObject();
		return cosBlOb.booleanValue();
	}

	/**
	 * Get the name value of this parameter object.
	 *
	 * @return the name value
	 *
	 */
	public String getNameValue()
	{
		CosName cosNmOb = (CosName)getCosObject();
		return cosNmOb.nameValue().asString(true);
	}

	public InputByteStream getStreamValue()
		throws	PDFCosParseException,
			PDFIOException,
			PDFSecurityException
	{
		CosStream cosStOb = (CosStream)this.getCosObject();
		// Reading goes through getStreamDecoded, which is why parse, IO and security exceptions
		// can escape this getter.
		return cosStOb.getStreamDecoded();
	}

	public int getIntegerValue()
	{
		CosNumeric cosNumOb = (CosNumeric)getCosObject();
		return cosNumOb.intValue();
	}

	public double getDoubleValue()
	{
		CosNumeric cosNumOb = (CosNumeric)getCosObject();
		return cosNumOb.doubleValue();
	}

	public double[] getDoubleArrayValue()
		throws	PDFCosParseException,
			PDFIOException,
			PDFSecurityException
	{
		CosArray cosArOb = (CosArray)getCosObject();
		// The whole array is converted in one call; the same parse, IO and security exceptions
		// propagate from it.
		return cosArOb.getArrayDouble();
	}

}
