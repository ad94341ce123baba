/*
 * Rebuilds a simple font's dictionary in place as a Type0 composite font with Identity-H encoding
 * and a single CIDFont descendant. It uses the full font's description, the supplied embedded font
 * file and the supplied width array. Because the same CosDictionary object is cleared and
 * refilled, every existing reference to the simple font now resolves to the Type0 font. When the
 * full font has no description, it returns before touching anything.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Subset;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.fontresources.PlaceHolderCompositeFontBuilder;

class Type0FontConverter
{	  
	static void convertToType0(Font afeFullFtToBeConverted, PDFFontSimple simplefont, Subset subsetFont, PDFFontFile fontFile, PDFCIDFontWidths widths, String defFontName) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException, PDFInvalidParameterException
	{
	   PDFFontType0 type0Font = null;
	
	   PDFFontDescription fontDescription = afeFullFtToBeConverted.getPDFFontDescription();
	
	   if( fontDescription == null )
	     return;
	
	   // clean out the existing font (but don't delete remaining references
	   // since we're reusing simpleFont).
	 
	   CosDictionary fontCosDict = simplefont.getCosDictionary();
	   // Removes every entry so that no simple-font key survives into the composite font; the
	   // dictionary object itself is kept so that references to it stay valid.
	   fontCosDict.clear();
	
	   PlaceHolderCompositeFontBuilder builder = 
	      new PlaceHolderCompositeFontBuilder( simplefont.getPDFDocument() );
	
	   type0Font = builder.createType0FontFromDict( afeFullFtToBeConverted, fontCosDict );
	
	   PDFDocument pdfDocument = type0Font.getPDFDocument();
	
	   // The Base 14 name is preferred, then the PostScript name, then defFontName. For example,
	   // with no Base 14 name and a PostScript name of "Foo-Bold", "Foo-Bold" is used.
	   String tentativeFontName = null;
	   if( fontDescription.getBase14Name() != null )
	      tentativeFontName = fontDescription.getBase14Name();
	   else
	      tentativeFontName = fontDescription.getPostscriptName();       
	   
	   if(tentativeFontName == null){
	      tentativeFontName = defFontName;
	   }
	   
	   // The registry adds a subset tag to the name; the tagged name goes on the descendant and
	   // its descriptor, while the Type0 BaseFont is set to the untagged name.
	   ASName baseFontName = PDFFontTagRegistry.getInstance(pdfDocument).generateSubsetFontName( tentativeFontName );
	
	   PDFFontDescriptor fontDesc = PDFFontUtils.generatePDFFontDescriptor( type0Font, fontDescription );
	
	   PDFCIDFont descendantFont = null;

	   // Non-TrueType data is attached as FontFile3 with a CIDFontType0C subtype under a
	   // CIDFontType0 descendant; TrueType data is attached as FontFile2 under a CIDFontType2
	   // descendant.
	   if( fontDescription.pdfFontIsTrueType() == false )
	   {    
	      try
	      {
	          // If setting the subtype fails, the error is swallowed and the file is still
	          // attached, just without that subtype.
	          fontFile.setEmbeddedFontType(PDFFontFile.EmbeddedFontType.CIDFontType0C);
	      }
	      catch(PDFInvalidParameterException e)
	      {
	          // ignore, just won't set the subtype
	      }
	      
	      fontDesc.setFontFile3(fontFile);
	   
	      descendantFont = PDFCIDFont.newInstance( pdfDocument, baseFontName, ASName.k_CIDFontType0);
	   }
	   else
	   {
	      fontDesc.setFontFile2(fontFile);
	   
	      descendantFont = PDFCIDFont.newInstance( pdfDocument, baseFontName, ASName.k_CIDFontType2 );
	   }
	
	   // The default width of 1000 applies only to CIDs that the W array does not list.
	   descendantFont.setDW( 1000 ); // will be overridden by W
	   descendantFont.setW( widths );
	
	   // An Adobe-Identity-0 character collection paired with Identity-H encoding means each
	   // two-byte code is used directly as the CID.
	   PDFCIDSystemInfo ros = 
	      PDFCIDSystemInfo.newInstance( pdfDocument, 
	                                    new ASString("Adobe"), 
	                                    new ASString("Identity"), 
	                                    0 );
	
	   descendantFont.setCIDSystemInfo( ros );

	   fontDesc.setFontName( baseFontName );
	
	   descendantFont.setFontDescriptor( fontDesc );

	   PDFType0FontEncoding encoding = PDFType0FontEncoding.newInstance( pdfDocument, 
	             ASName.k_Identity_H );

	   type0Font.setEncoding( encoding );
	   type0Font.setDescendantFont( descendantFont );
	   type0Font.setBaseFont(ASName.create(tentativeFontName));
	}
}
