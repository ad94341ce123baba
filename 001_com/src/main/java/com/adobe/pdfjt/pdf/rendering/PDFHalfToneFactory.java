/*
 * Picks the halftone wrapper for a halftone dictionary by its HalftoneType number and hands the
 * object to the matching subclass's getInstance. A Java null or a PDF null object gives null. An
 * object that is not a dictionary, or a type number outside the five handled ones, throws
 * PDFInvalidDocumentException.
 */
package com.adobe.pdfjt.pdf.rendering;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * Factory class for half tone implementations
 * 
 * 
 */
public class PDFHalfToneFactory
{

	public static PDFHalftone getInstance(CosObject obj)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if ( null == obj ) return null;
		
		// type 0 is a null cos object
		if ( obj.getType() == CosObject.t_Null ) return null;
		
		if ( !( obj instanceof CosDictionary ) )
			throw new PDFInvalidDocumentException(
				"CosDictionary expected" );
		
		CosDictionary dict = (CosDictionary) obj;
		
		// The number is checked against each enum value in turn, so for example HALFTONE_TYPE5's
		// value routes to PDFHalftoneType5.
		int type = dict.getInt( ASName.k_HalftoneType );
		
		if ( type == PDFHalfToneType.HALFTONE_TYPE1.getValue() )
		{
			return PDFHalftoneType1.getInstance( obj );
		}
		else if ( type == PDFHalfToneType.HALFTONE_TYPE5.getValue() )
		{
			return PDFHalftoneType5.getInstance( obj );
		}
		else if ( type == PDFHalfToneType.HALFTONE_TYPE6.getValue() )
		{
			return PDFHalftoneType6.getInstance( obj );
		}
		else if ( type == PDFHalfToneType.HALFTONE_TYPE10.getValue() )
		{
			return PDFHalftoneType10.getInstance( obj );
		}
		else if ( type == PDFHalfToneType.HALFTONE_TYPE16.getValue() )
		{
			return PDFHalftoneType16.getInstance( obj );		
		}
		
		// Reached only when the type number matches none of the five handled halftone types.
		throw new PDFInvalidDocumentException( "Bad Halftone" );
	}
	
}
