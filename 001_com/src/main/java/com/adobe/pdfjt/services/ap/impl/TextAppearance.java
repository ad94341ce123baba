/*
 * Builds form XObject appearance streams that show a text value inside a widget or redaction
 * annotation. buildTextAppearance writes a content stream in order: first the background and
 * border from the widget's appearance characteristics (via buildAppearanceCharacteristics), then a
 * marked-content block holding a clipping path and the formatted text (via formatText). It then
 * wraps those bytes in a form with resources, matrix and BBox. formatText checks that the text has
 * visible content, installs a fresh font map, picks a font for plain text and lets the supplied
 * TextFormatter render through a PDFPort. All methods are static and share no state.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.fontengine.font.Font;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.spi.TextFormatter;
import com.adobe.pdfjt.services.fontresources.FontResources;
import com.adobe.pdfjt.services.pdfport.PDFPort;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;

import java.io.IOException;
import java.util.HashMap;

/**
 * Holds only static methods, so callers use it without an instance.
 */
public abstract class TextAppearance
{
    /**
     * Add graphical appearance characteristics, like border styles, etc.
     * 
     * @param appearanceCharacteristics
     * @param boundingBox
     * @param borderStyle
     * @param field
     * @param rcgOptions
     * @param contentWriter
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException 
     * @throws PDFInvalidParameterException 
     * @throws PDFSecurityException 
     */
    public static void buildAppearanceCharacteristics(
            PDFAppearanceCharacteristics appearanceCharacteristics, 
            PDFRectangle boundingBox, 
            PDFBorderStyle borderStyle, 
            PDFField field,
            RCGOptions rcgOptions,
            ContentWriter contentWriter) 
            throws PDFInvalidDocumentException, 
            PDFIOException, 
            PDFInvalidParameterException, 
            PDFSecurityException
    {
        // With no appearance characteristics, neither background nor border is drawn and the
        // content writer is left untouched.
        if (appearanceCharacteristics == null)
            return;

        // Declared outside the if so the beveled or inset fill below can reuse it; it stays null
        // when no background color is set.
        double[] bkgndColor = null;
        if (appearanceCharacteristics.hasBackgroundColor())
        {
            bkgndColor = appearanceCharacteristics.getBackgroundColor();
            // The array length selects the color space used by PDF appearance-characteristic
            // colors: 0 means transparent and draws nothing, 1 gray, 3 RGB, 4 CMYK; a 2-entry
            // array, for example, throws.
            switch (bkgndColor.length)
            {
                case 0:
                    break;
                case 1:
                case 3:
                case 4:
                    // The background is filled before any border so the stroke is painted on top
                    // of it.
                    ContentModifier.addFillRectangle(contentWriter, boundingBox, bkgndColor);
                    break;
                default:
                    throw new PDFInvalidParameterException("illegal background color");
            }
        }

        if (appearanceCharacteristics.hasBorderColor())
        {
            double[] borderColor = appearanceCharacteristics.getBorderColor();
            switch (borderColor.length)
            {
                case 0:
                    break;
                case 1:
                case 3:
                case 4:
                    // These defaults apply when the border style gives none: width 1 and an empty
                    // dash array, which is a solid line.
                    double borderWidth = 1;
                    double[] dashArray = new double[0];
                    PDFBorderStyle.Style bStyle = null;
                    if (borderStyle != null)
                    {
                        if (borderStyle.hasWidth())
                        {
                            borderWidth = borderStyle.getWidth();
                        }
                        if(borderStyle.hasStyle())
                        {
                            bStyle = borderStyle.getStyle();
                            // A dash array is used only with the Dashed style; other styles keep
                            // the empty array even if a dash entry is present.
                            if (bStyle == PDFBorderStyle.Style.Dashed && borderStyle.hasDash())
                            {
                                dashArray = borderStyle.getDash();
                            }

                            //draw Beveled or Inset when they do not have page edge in bbox
                            if (bStyle == PDFBorderStyle.Style.Beveled || bStyle == PDFBorderStyle.Style.Inset)
                            {
                                // The bevel or inset fill is drawn before the stroke below, so the
                                // outer rectangle frames it; bkgndColor may still be null here
                                // when only a border color exists.
                                ContentModifier.addFillBeveledOrInset(contentWriter, bStyle, boundingBox.left(),  boundingBox.bottom(), boundingBox.right(), boundingBox.top(), borderWidth, bkgndColor);
                            }

                        }
                    }

                    // bStyle is null when no style is set, and borderWidth is the value resolved
                    // above. For example, a border style with width 2 and no style strokes with
                    // width 2 and a null style.
                    ContentModifier.addStrokeRectangle(contentWriter, 
                          boundingBox, 
                          1, // TODO: support border width
                          borderColor, 
                          bStyle, 
                          dashArray,
                          borderWidth);
                    
                    //draw combs on top of beveled or inset
                    if (field instanceof PDFFieldText)
                    {
                        if (((PDFFieldText) field).isComb())
                        {
                            // Comb dividers are drawn only for Solid, Dashed or unspecified
                            // styles, after the stroke so they sit on top; beveled and inset
                            // borders get none. getMaxLen is passed as the number of comb cells.
                            if (bStyle == null || bStyle == PDFBorderStyle.Style.Solid || bStyle == PDFBorderStyle.Style.Dashed)
                            {
                                ContentModifier.addCombDividers(contentWriter, boundingBox, ((PDFFieldText) field).getMaxLen(), borderWidth);
                            }
                        }
                    }
                    break;
                default:
                    // Any other length, such as 2 or 5 entries, is rejected.
                    throw new PDFInvalidParameterException("illegal border color");
            }
        }
    }


    /**
     * Returns a new form XObject, or null when nothing was written to the content stream.
     * textAttributes must carry a non-null text value, because its length sizes the output buffer,
     * and at least four clip padding values. textHT is passed through to font lookup.
     */
    public static PDFXObjectForm buildTextAppearance(
            PDFDocument doc, 
            PDFFontSet fontSet, 
            PDFAnnotation widget, 
            PDFField field, 
            HashMap textHT, 
            AppearanceAttributes textAttributes,
            TextFormatter textFormatter
            ) 
            throws PDFInvalidDocumentException, 
            PDFIOException, 
            PDFFontException, 
            PDFInvalidParameterException, 
            PDFSecurityException, 
            PDFConfigurationException 
    {
        
        InputByteStream is;
        String charToFill  = textAttributes.getTextValue();
        OutputByteStream os;
        ContentWriter contentWriter;
        PDFXObjectForm appearanceStream;
        boolean regenerate = true; 

        // Both the form and its resource dictionary are newly created; the widget's existing
        // normal appearance is only read, not modified.
        appearanceStream = PDFXObjectForm.newInstance(doc);
        PDFResources resources = PDFResources.newInstance(doc);

        try
        {
        	// The text length is only the starting size of a growable buffer, so longer content
        	// still fits.
        	os =  doc.getStreamManager().getOutputByteStreamClearDocument( ByteWriterFactory.Fixed.GROWABLE, charToFill.length());
        	contentWriter = ContentWriter.newInstance(doc, os);

        	// New AP is being created irrespective of
        	// whether this is a new or updated AP.
        	// If field value exists.
            PDFXObjectForm oldAP = widget.getNormalStateAppearance();		
        	if (regenerate || oldAP == null) 
        	{ 	

        		// For annotations that are neither widgets nor redactions, aabb stays null and is
        		// handed to the clipping call as it is.
        		PDFRectangle aabb = null;  // annot's BBox
        		PDFBorderStyle borderStyle = null;

        		if (widget instanceof PDFAnnotationWidget)
        		{
        			// Border and background are drawn only for widgets that have appearance
        			// characteristics. They are written before the marked content, so they sit
        			// outside the clipped text block.
        			aabb = AppearanceUtils.getBBoxRectangle((PDFAnnotationWidget) widget);
        			if (((PDFAnnotationWidget) widget).hasAppearanceCharacteristics())
        			{
        				borderStyle = widget.getBorderStyle();
        				buildAppearanceCharacteristics(
        						((PDFAnnotationWidget)widget).getAppearanceCharacteristics(), 
        						aabb, 
        						borderStyle, 
        						field, 
        						textAttributes.getRcgOptions(),
        						contentWriter);
        			}
        		} 
        		else if (widget instanceof PDFAnnotationRedaction)
        		{
				    // Redaction appearances use a box at the origin with the unrotated area's
				    // size; for example, an area 200 wide and 30 high gives 0 0 200 30.
				    PDFRectangle mbox = ((PDFAnnotationRedaction) widget).getUnrotatedRedactionAreaBBox(); // unrotated redaction area bbox
				    aabb = PDFRectangle.newInstance(widget.getPDFDocument(), 0,0, mbox.width(), mbox.height());
        		}

        		// The clip path and the text are bracketed by marked content.
        		ContentModifier.addBeginMarkedContent (contentWriter);

        		// The four padding values are passed in array order to addClippingPath, so the
        		// array needs at least four entries.
        		double[] clipBorderWidth = textAttributes.getClipPadding();

        		// Clip away any graphics outside the padded field area.
        		ContentModifier.addClippingPath(contentWriter, aabb, clipBorderWidth[0], clipBorderWidth[1], clipBorderWidth[2], clipBorderWidth[3]);

        		// Writes back the value read at the start, because formatText takes the text from
        		// textAttributes and not from a parameter.
        		textAttributes.setTextValue(charToFill);

                // Font entries and proc sets land in the new resources object, which is attached
                // to the form below.
                formatText(contentWriter, doc, resources, fontSet, textHT, textAttributes, textFormatter);

                ContentModifier.addEndMarkedContent(contentWriter);
            } 
            else // !regenerate
            {
                ContentReader reader = ContentReader.newInstance(Content.newInstance(oldAP));

                Instruction instruction;
                ASName op = null;
                boolean bmcSeen = false;
                boolean removeOptional = false;
                boolean emcFound = false;
 
                while (reader.hasNext())
                {
                   instruction = reader.next();
                   op = instruction.getOperator();
                   if (op == ASName.k_BMC)
                   {
                     if (bmcSeen == true)
                       throw new PDFInvalidContentException("Multiple BT were found.");
 
                     bmcSeen = true;
                     contentWriter.write(instruction);
 
                     //we are assuming that text and background color (hence where we write text),
                     //are meant to be optional, if the old appearance stream requires any of the
                     //other static content let it pass
                     removeOptional = true;
                     textAttributes.setTextValue(charToFill);
                     formatText(contentWriter, doc, resources, fontSet, textHT, textAttributes, textFormatter);
                   }
                   else if(op == ASName.k_EMC)
                   {
                     emcFound = true;
                     contentWriter.write(instruction);
                   }
                   if (removeOptional == false)
                   {
                     contentWriter.write(instruction);
                   }
                   else
                   {
                     //no longer remove optional content once we have encountered EMC
                     if (emcFound == true)
                       removeOptional = false;
                   }
 
                }
 
            }
            // closeAndConvert ends writing. An empty stream means nothing was drawn, and the
            // method then returns null instead of a form.
            if ((is = os.closeAndConvert()).length() != 0)
            {
                // The form is type 1 and carries the resources filled by formatText and the bytes
                // just written.
                appearanceStream.setFormType(1);
                appearanceStream.setResources(resources);
                appearanceStream.setStream(is);
                is = null;

                // handle differences, mainly for the /BBox, between
                // widget annotation and redact annotations
                if (widget instanceof PDFAnnotationWidget)
                {
                    // The BBox is recomputed from the widget so it matches the rectangle used
                    // above for drawing and clipping.
                    PDFRectangle aabb = AppearanceUtils.getBBoxRectangle((PDFAnnotationWidget) widget);
                    ASMatrix m = null;

    				m = ASMatrix.createIdentityMatrix();
    				if (regenerate)
    				{
    					m = ASMatrix.createIdentityMatrix();
    				}
    				else {
    					if (widget.getNormalStateAppearance() != null)
    					{
    						double[] ma = widget.getNormalStateAppearance().getMatrix();
    						if (ma != null)
    						{
    							m = new ASMatrix (ma);
    						}
    					}
    				}

                    // For widgets with appearance characteristics, the rotation they specify is
                    // folded into the matrix using the BBox; otherwise m keeps the value set
                    // above.
                    if ((regenerate || widget.getNormalStateAppearance() == null) && ((PDFAnnotationWidget) widget).hasAppearanceCharacteristics())
                        m = AppearanceUtils.getRotationMatrix(m, ((PDFAnnotationWidget) widget).getAppearanceCharacteristics(), aabb);

                    if (m != null)
    					appearanceStream.setMatrix(new double[] { m.geta(), m.getb(), m.getc(), m.getd(), m.getx(), m.gety() });

                    appearanceStream.setBBox(aabb);
                }

                else if (widget instanceof PDFAnnotationRedaction)
                {
                  // Redaction forms get the same origin-based box that was used for clipping, and
                  // no rotation from appearance characteristics is applied.
                  PDFRectangle mbox = ((PDFAnnotationRedaction) widget).getUnrotatedRedactionAreaBBox();
                  PDFRectangle dbox = PDFRectangle.newInstance(widget.getPDFDocument(), 0,0, mbox.width(), mbox.height()); // default border box

                  ASMatrix m = null;

    				m = ASMatrix.createIdentityMatrix();
    				if (regenerate)
    				{
    					m = ASMatrix.createIdentityMatrix();
    				}
    				else {
    					if (widget.getNormalStateAppearance() != null)
    					{
    						double[] ma = widget.getNormalStateAppearance().getMatrix();
    						if (ma != null)
    						{
    							m = new ASMatrix (ma);
    						}
    					}
    				}

  
    				if (m != null)
    					appearanceStream.setMatrix(new double[] { m.geta(), m.getb(), m.getc(), m.getd(), m.getx(), m.gety() });

                  appearanceStream.setBBox(dbox);
                }

            } 
            else
            {
                appearanceStream = null;
            }
        }
        catch (IOException e)
        {
            // I/O failures from the stream are rethrown as PDFIOException; the other PDF
            // exceptions pass through unchanged.
            throw new PDFIOException(e);
        }

        return appearanceStream;
    }

	/**
	 * Formats the text value of the attributes and renders it to the content writer.
	 * 
	 * @param contentWriter
	 * @param doc
	 * @param resources
	 * @param fontSet
	 * @param textHT
	 * @param textAttributes
	 * @param textFormatter
	 * @throws PDFIOException
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFConfigurationException
	 * @throws PDFFontException
	 */
	public static void formatText(
	        ContentWriter contentWriter, 
	        PDFDocument doc, 
	        PDFResources resources, 
	        PDFFontSet fontSet, 
            HashMap textHT, 
	        AppearanceAttributes textAttributes,
	        TextFormatter textFormatter
			) 
	        throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFConfigurationException, PDFFontException
	{
        // The cast requires the font set to be a PDFFontSetImpl; any other implementation fails
        // with a ClassCastException.
        PDFFontSetImpl fset = (PDFFontSetImpl)fontSet;
		String charToFill = textAttributes.getTextValue();
		// Null or whitespace-only text leaves both the content writer and the resources untouched.
		if (charToFill == null || charToFill.trim().equals("")) return;
		
        //
        // Cream off Plain text from Rich Text
        // if possible (avoid changes in
        // highlight color, color, etc.)
        //
        RichTextHandler rth = new RichTextHandler();
        // For rich text this yields the plain characters, so markup with no visible text also
        // exits early; a null result does not stop processing.
        String pureText = rth.getRawContent(charToFill);

        if (pureText != null && pureText.trim().equals("")) return;

        // A fresh font map and the PDF and Text proc sets replace whatever the resources held, so
        // each call starts with an empty font dictionary.
        resources.setFontMap(PDFFontMap.newInstance(doc));
        resources.setProcSetList(new ASName[] {ASName.k_PDF, ASName.k_Text});
        
        Font font = null;
        
        // Rich text leaves font null, and the formatter then works from the markup. Plain text
        // uses the font named in the style attributes, looked up through the document, the font
        // set and textHT.
        if (!textAttributes.isRichText())
        {
		  font = FontResources.findFont(textAttributes.getStyleAttributes().getFontName(), doc, fset, textHT);
        }

        // An empty map is handed to PDFPort as null; this only rebinds the local parameter, not
        // the caller's map.
        if (textHT.isEmpty()) textHT = null;

        PDFPort pdfPort = new PDFPort(contentWriter, resources, textHT);

        textFormatter.formatAndRenderText(textAttributes, fset, font, pdfPort);

        // Closing the port ends rendering, so it must come after formatAndRenderText.
        pdfPort.closePDFPort();
	}

}
