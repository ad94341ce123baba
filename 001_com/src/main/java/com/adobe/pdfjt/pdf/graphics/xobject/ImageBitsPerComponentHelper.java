/*
 * Works out an image's bits per component: it uses the dictionary's BitsPerComponent when present,
 * otherwise 1 for an image mask or 8 when JPXDecode is the only input filter. Any other image
 * without the key yields null for the caller to handle.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;

class ImageBitsPerComponentHelper
{
	static Number resolveBitsPerComponent(PDFXObjectImage image)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
	{
		Number bpc = image.getDictionaryNumericValue(ASName.k_BitsPerComponent);
		
		if (bpc == null)
		{
			if (image.getIsImageMask())
			{
				return Integer.valueOf(1);
			}
			
			PDFFilterList filters = image.getInputFilters();
			if (filters != null && 
				filters.size() == 1 &&	
				filters.get(0).getFilterName() == ASName.create("JPXDecode"))
			{
				return Integer.valueOf(8);
			}
		}
		
		return bpc;
	}
}
