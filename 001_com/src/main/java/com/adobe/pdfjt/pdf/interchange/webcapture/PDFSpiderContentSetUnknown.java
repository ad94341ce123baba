/*
 * Wraps a web-capture content-set dictionary, keeping the behaviour inherited from
 * PDFSpiderContentSet but never reading its O entry. The only way to obtain one is getInstance,
 * which reuses a cached wrapper for the same PDF object before building a new one.
 */
package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDFSpiderContentSetUnknown extends PDFSpiderContentSet
{
	/**
	 * Constructor.
	 * 
	 * @param cosObject       PDF object to wrap.
	 */
	private PDFSpiderContentSetUnknown( final CosObject cosObject )
	throws
	PDFInvalidDocumentException
	{
		super( cosObject );
	}
	
	public static PDFSpiderContentSetUnknown getInstance( final CosObject cosObject )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// A Java null or PDF null yields no wrapper, so callers must handle a null result.
		if( PDFCosObject.checkNullCosObject( cosObject ) == null )
			return null;

		// Reusing the cached wrapper means repeated lookups of one PDF object share a single
		// instance.
		PDFSpiderContentSetUnknown result = PDFCosObject.
			getCachedInstance(
				cosObject,
				PDFSpiderContentSetUnknown.class );

		if( result == null )
			result = new PDFSpiderContentSetUnknown( cosObject );

		return result;
	}
	
	/**
	 * The objects of a content set of unknown type are not read.
	 * 
	 * @return Always null.
	 */
	@Override
	public PDFCosArrayList getO()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{	
		// Null is returned even when the dictionary does hold an O entry.
		return null;
	}
}
