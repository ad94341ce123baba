/*
 * Collects the glyphs that text operators draw in embedded fonts, filling a map that the caller
 * supplies and owns. The inherited handler walks the page content and keeps the graphics state.
 * Each text-showing override (Tj, single quote, double quote, TJ) first lets the superclass apply
 * the operator. It then reads the current font from the top text state and, unless the font is
 * Type 3 or not embedded, adds each char code with its unicode indices and glyph id to that font's
 * EmbeddedFontDetails entry. Entries are created on first use and accumulate across every string
 * and call sharing the map.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.StatefulOperatorHandler;
import com.adobe.pdfjt.pdf.content.processor.TextState;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFCMapUtils;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class controls a stateful operator handler which collects glyph information for the
 * embedded fonts used by text showing operators. Type 3 fonts are skipped.
 * 
 */
class EmbeddedFontCollector extends StatefulOperatorHandler
{
    /**
     * Shared with the caller and mutated in place; keyed by PDFFont, so a font seen again on
     * another page or in another string adds to the same details object.
     */
    private Map<PDFFont, EmbeddedFontDetails> fontDetails;
    
    protected EmbeddedFontCollector(PDFPage pdfPage, Map<PDFFont, EmbeddedFontDetails> fontDetails) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(pdfPage);

        this.fontDetails = fontDetails;
    }
    
    @Override
    public void Do(ASName name, Instruction operands) 
    		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        processXObject(name, operands, null);
    }
    
    @Override
    public void Tj(ASString string, Instruction operands) 
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	// The superclass runs first so the operator's effect on the graphics state is applied
    	// before recordFontGlyphs reads the font from that state.
    	super.Tj(string, operands);
    	recordFontGlyphs(string);
    }
    
    @Override
    public void SingleQuote(ASString string, Instruction operands) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
		super.SingleQuote(string, operands);
		recordFontGlyphs(string);
    }
    
    @Override
    public void DoubleQuote(double t_w, double t_c, ASString string, Instruction operands) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	super.DoubleQuote(t_w, t_c, string, operands);
        recordFontGlyphs(string);
    }
    
    @Override
 	// record the glyphs of every string in the array; displacements are skipped
 	public void TJ(ASArray array, Instruction operands)
 			throws PDFInvalidDocumentException, PDFIOException,
 					PDFSecurityException
 	{
 		super.TJ(array, operands);
 		// TJ arrays mix numbers, which only adjust position and draw nothing, with strings that
 		// are drawn; any other element type is ignored without error.
 		Iterator<ASObject> aIt = array.iterator();
        while (aIt.hasNext()) {
            ASObject element = aIt.next();

            if (element instanceof ASNumber) {
               continue;
            }
            else if (element instanceof ASString) {
            	ASString string = (ASString) element;
                recordFontGlyphs(string);

            }
        }
 	}
    
    
    /**
     * Returns without recording anything when there is no text state, no font, a Type 3 font or a
     * font that is not embedded; peek() needs a non-empty graphics state stack.
     */
    private void recordFontGlyphs(ASString string) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        TextState ts = this.gStateStack.peek().getTextState();        
        if (ts != null)
        {
            PDFFont font = ts.getFont();

            // Type 3 fonts are rejected before the embedding test, so they never get an entry even
            // if they carry embedded data.
            if (font instanceof PDFFontType3)
                return;
            
            if (font != null && PDFFontUtils.isFontEmbedded(font))
            {
                // Lazy creation keeps exactly one EmbeddedFontDetails per font in the map, however
                // many strings use it.
                EmbeddedFontDetails details = fontDetails.get(font);
                if(details==null){
                	details = new EmbeddedFontDetails(font);
                	fontDetails.put(font, details);
                }
                
                /*
                 * Each char code, its associated unicodes and glyph id are stored in the
                 * EmbeddedFontDetails. PDFFont.charCode2gid is used to get the glyph id.
                 */
                List aLstTmp = font.getCharCodes(string.getBytes(), true);

                int nTmpCharCodes = aLstTmp.size();
                /*
                 * Each entry holds the char code bytes and the unicodes mapped to it.
                 * Multiple unicodes can map to the same char code.
                 */
                
                for( int iC = 0; iC < nTmpCharCodes; iC++ ) 
                {
                    // Element 0 is the code's byte sequence and element 1 the int array of unicode
                    // indices; both are passed on unchanged to addGlyphIdentifiers.
                    byte[] aByteCur       = (byte[])((List)aLstTmp.get( iC )).get( 0 );
                    int[] aCharCodeIdx   = (int[])((List)aLstTmp.get( iC )).get( 1 );
                    // The code bytes become an integer char code, narrowed from long to int, which
                    // charCode2gid needs to look up the glyph id.
                    int charCode = (int)PDFCMapUtils.getCharCode(aByteCur);
                    try {
                        details.addGlyphIdentifiers(aByteCur,aCharCodeIdx, font.charCode2gid(charCode));
                    } catch (PDFFontException e) {
                        // A font lookup failure aborts the rest of this string and surfaces as a
                        // document error, matching the exceptions the handler methods declare.
                        throw new PDFInvalidDocumentException("Exception occured while getting glyphId for "+font, e);
                    }
                }
            }
        }
    }

}
