/*
 * Converts annotations between PDF objects and XFDF XML. On export, wrapAnnotation picks a
 * subclass for a PDFAnnotation, and that subclass emits SAX events through the add*Attribute and
 * write* helpers. On import, a subclass fills a new annotation from the element's SAX Attributes
 * through the fill* helpers, and setAnnotation then adds it to a page. The pdfAnnot, pdfDoc,
 * curPage, rotationApplied and annot3DList fields carry state between these calls. Embedded sound
 * and file data is read by calling startDataStream before the character data is collected and
 * endDataStream after it.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.filter.Base64Engine;
import com.adobe.pdfjt.core.filter.CustomFilterRegistry;
import com.adobe.pdfjt.core.filter.spi.CustomFilter;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.filters.PDFFilter;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCaret;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCircle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFileAttachment;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationHighlight;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolygon;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolyline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationProjection;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSound;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquare;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquiggly;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStamp;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStrikeOut;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationTextMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationUnderline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithBorderEffects;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithFringe;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithIntent;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithQuadPoints;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderEffects;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFExData;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFVertices;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.impl.ServicesUtil;
import com.adobe.pdfjt.services.rcg.impl.RichTextBodyAttributes;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.xml.SkipXMLPIOutputStream;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for the per-type XFDF annotation handlers. Subclasses supply createAnnotation and usually
 * override writeContent; the shared helpers here read from and write to the protected pdfAnnot
 * field.
 */
public abstract class XFDFAnnotation extends XFDFObject
{
    /**
     * Passed to ExDataXfdfCodec.writeExData when an ex_data element is written; it stays null
     * unless setAnnot3DList has been called.
     */
    private ArrayList annot3DList;

    /**
     * The line break written between the elements of an annotation when it is exported.
     */
    static final char[] lineBreak = {'\n'};

    XFDFAnnotation()
    {
    }
    
    /**
     * Each subclass builds its own kind of PDF annotation from the attributes of the XFDF element
     * it handles.
     */
    abstract PDFAnnotation createAnnotation(Attributes attributes) 
      throws PDFIOException, 
        PDFInvalidParameterException,
        PDFInvalidDocumentException,
        PDFSecurityException;
    
    public ArrayList getAnnot3DList()
    {
        return annot3DList;    
    }

    /**
     * An ArrayList argument is kept as the same object, so later changes by the caller show up
     * here; any other List is copied. A null argument fails the instanceof test and reaches the
     * ArrayList copy constructor, which throws NullPointerException.
     */
    public void setAnnot3DList(List m)
    {
        if (m instanceof ArrayList)
            annot3DList = (ArrayList) m;
        else    
            annot3DList = new ArrayList(m);
    }
    /**
     * The first instanceof test that matches decides the wrapper, so if one annotation class
     * extends another, the subclass has to be tested before it. Types not listed here, popups
     * among them, give null, and callers must check for that.
     */
    static XFDFAnnotation wrapAnnotation(PDFAnnotation pdfAnnot)
    {
        if (pdfAnnot instanceof PDFAnnotationCircle)
            return new XFDFCircleAnnotation((PDFAnnotationCircle) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationCaret)
            return new XFDFCaretAnnotation((PDFAnnotationCaret) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationFileAttachment)
            return new XfdfFileAttachment((PDFAnnotationFileAttachment) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationFreeText)
            return new XfdfFreeText((PDFAnnotationFreeText) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationHighlight)
            return new XfdfHighlight((PDFAnnotationHighlight) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationInk)
            return new XfdfInk((PDFAnnotationInk) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationLine)
            return new XfdfLineAnnotation((PDFAnnotationLine) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationLink)
            return new XFDFLinkAnnotation((PDFAnnotationLink) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationPolygon)
            return new XFDFPolygonAnnotation((PDFAnnotationPolygon) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationProjection)
            return new XFDFProjectionAnnotation((PDFAnnotationProjection) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationPolyline)
            return new XFDFPolylineAnnotation((PDFAnnotationPolyline) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationSound)
            return new XFDFSoundAnnotation((PDFAnnotationSound) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationSquare)
            return new SquareXfdfAnnotation((PDFAnnotationSquare) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationSquiggly)
            return new SquigglyXfdfAnnotation((PDFAnnotationSquiggly) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationStamp)
            return new StampXfdfAnnotation((PDFAnnotationStamp) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationStrikeOut)
            return new StrikeOutXfdfAnnotation((PDFAnnotationStrikeOut) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationText)
            return new TextXfdfAnnotation((PDFAnnotationText) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationUnderline)
            return new UnderlineXfdfAnnotation((PDFAnnotationUnderline) pdfAnnot);
        else if (pdfAnnot instanceof PDFAnnotationRedaction)
            return new XFDFRedactAnnotation((PDFAnnotationRedaction) pdfAnnot);
        else {
            return null;
        }
    }

    /**
     * The base version reports no reply target; subclasses that handle replies can override it.
     */
    protected String getInReplyTo(Attributes attr)
    {
        return null;
    }
    /**
     * Looks the page up through pdfDoc, so pdfDoc must already be set. Returns false, and adds
     * nothing, when getPage finds no page for pageNo.
     */
    protected boolean setAnnotation(PDFAnnotation pdfAnnotation, int pageNo)
      throws PDFInvalidDocumentException,
        PDFIOException, 
        PDFSecurityException
    {
        boolean result = false;
        
        PDFPage page = pdfDoc.requirePages().getPage(pageNo);
        if (page != null)
        {
          page.addAnnotation(pdfAnnotation);
          result = true;
        }
        
        return result;
    }

    int getCurPage()
    {
        return curPage;
    }

    /**
     * Reads exactly four comma-separated numbers, with spaces allowed after commas. For example,
     * "10, 20, 110, 220" gives {10, 20, 110, 220}, while three or five numbers give null. A token
     * that is not a number makes Double.parseDouble throw NumberFormatException.
     */
    static double[] parseRect(String rectString)
    {
        int i = 0;
        double[] rectVals = new double[4];
        String token;
        StringBuilder rsb = new StringBuilder(rectString);

        while ((token = nextToken(rsb)) != null)
        {
            // Checked before the array is written, so a fifth token returns null instead of
            // indexing past the four-element array.
            if (i > 3)
                return null;

            rectVals[i] = Double.parseDouble(token);
            i++;
        }

        // Fewer than four tokens leave the count below 4, so a short list such as "1, 2" also
        // gives null.
        return (i == 4 ? rectVals : null);
    }

    /**
     * Hex output goes through ServicesUtil.toHexString; otherwise PDFUtil.toString turns the bytes
     * into characters. The choice comes from addStreamAttributes via writeEncodedElement.
     */
    private String encodeBytes(byte[] bytes, boolean hex)
    {
        if (hex)
            return ServicesUtil.toHexString(bytes);

        return PDFUtil.toString(bytes);
    }

    // Get next comma delimited token in string buf
    private static String nextToken(StringBuilder buf)
    {

        int ndx = buf.indexOf(",");
        if (ndx == -1)
        {
            ndx = buf.length();
            if (ndx == 0)
                return null;
        }

        String token = buf.substring(0, ndx);
        token = stripLeadingSpaces(token);
        // For the last token ndx equals the length, and StringBuilder.delete clamps an end index
        // past the length, so this empties the buffer.
        buf.delete(0, ndx + 1);

        return token;
    }

    // strip leading spaces from string
    private static String stripLeadingSpaces(String s)
    {

        int i = 0;
        while (s.charAt(i) == ' ')
            i++;

        return s.substring(i);
    }

    /**
     * ORs together the bit of each name found in flagNames. For example, "print,locked" gives 4 |
     * 128 = 132. Names that findStringInArray does not locate add no bit.
     */
    static int parseFlags(String s)
    {

        StringBuilder buf = new StringBuilder(s);
        String token;
        int flags = 0;

        while ((token = nextToken(buf)) != null)
        {
            // The index into flagNames also indexes flagValues, which is why the two arrays must
            // stay aligned.
            int ndx = PDFUtil.findStringInArray(token, flagNames);
            if (ndx >= 0)
                flags |= flagValues[ndx];
        }

        return flags;
    }

    /**
     * Returns the PDF style code of the first token that maps from borderStyleNames to
     * borderStyleCodes. For example, "dash,cloudy" gives "D"; tokens with no mapping are skipped,
     * and null is returned if none maps.
     */
    static String parseBorderStyle(String s)
    {
        if (s == null)
            return null;

        String result = null;
        for (StringTokenizer tkns = new StringTokenizer(s, ","); tkns.hasMoreTokens();)
        {
            String bs = tkns.nextToken();

            bs = PDFUtil.substituteStringFromArray(bs, borderStyleNames, borderStyleCodes);
            if (bs != null)
            {
                result = bs;
                break;
            }
        }

        return result;
    }

    /**
     * Counterpart of parseBorderStyle for border effects: a token exactly equal to "cloudy" gives
     * ASName.k_C. For example, "solid,cloudy" gives k_C, while "solid" alone gives null.
     */
    static ASName parseEffectStyle(String s)
    {
        if (s == null)
            return null;

        ASName result = null;
        for (StringTokenizer tkns = new StringTokenizer(s, ","); tkns.hasMoreTokens();)
        {
            if (tkns.nextToken().equals("cloudy"))
            {
                result = ASName.k_C;
                break;
            }
        }

        return result;
    }

    /**
     * Casts pdfAnnot to PDFAnnotationMarkup without checking, so callers must hold a markup
     * annotation. writePopup checks for that first. Null means the annotation has no popup.
     */
    XFDFPopupAnnotation getPopupAnnotation() throws PDFInvalidDocumentException, PDFIOException, 
        PDFSecurityException
    {
        PDFAnnotationPopup popupAnnotation =
            ((PDFAnnotationMarkup) pdfAnnot).getPopup();
        if (popupAnnotation == null)
            return null;

        XFDFPopupAnnotation popup = new XFDFPopupAnnotation(popupAnnotation);
        return popup;
    }

    /**
     * Only the cloudy effect, /C, has an XFDF name; any other style gives null, and
     * addBorderAttributes then writes no effect.
     */
    String getBorderEffectsStyle(PDFBorderEffects be) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        if (be.getStyle() == ASName.k_C)
            return "cloudy";
        return null;
    }

    /**
     * Builds '#' plus two uppercase hex digits per component, for arrays of 1, 3 or 4 components.
     * For example, [1, 0.5, 0] gives 255, 127.5 rounded half-up to 128, and 0, which is "#FF8000".
     * Missing keys and any other array length give null. setColorArray reads the resulting 3-, 7-
     * or 9-character strings back.
     */
    String getColorHex(ASName colorKey) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        if (!pdfAnnot.dictionaryContains(colorKey))
            return null;

        CosArray ca = pdfAnnot.getDictionaryArrayValue(colorKey);
        int caLength = ca.size();
        if (caLength == 1 || caLength == 3 || caLength == 4)
        {
            StringBuilder colorHex = new StringBuilder(7);
            colorHex.append('#');
            for (int i = 0; i < caLength; i++)
            {
                BigDecimal val = new BigDecimal(255 * ca.getDouble(i)).setScale(0, BigDecimal.ROUND_HALF_UP);
                String s = Integer.toHexString(val.intValue()).toUpperCase();
                // Pads single-digit values, such as 0 becoming "00", so every component takes two
                // characters, which is what setColorArray's fixed substrings expect.
                if (s.length() == 1)
                    colorHex.append('0');

                colorHex.append(s);
            }
            return colorHex.toString();
        }
        return null;
    }
    /**
     * Does nothing by default; subclasses override it to emit their own element, using the add*
     * and write* helpers below.
     */
    void writeContent(ContentHandler handler, int pgNo) 
      throws PDFIOException, 
        PDFInvalidDocumentException, 
        PDFSecurityException,
        PDFConfigurationException,
        PDFUnableToCompleteOperationException
    {
        // TEMPLATE OR DEFAULT METHOD
        // do nothing
    }


    /**
     * Page, color, date, title, name, rect, flags and rotation are each added only when present. A
     * page below zero is left out.
     */
    void addCommonAttributes(AttributesImpl attrs, int page) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        // add all of the common attributes to the attribute list
        if (page >= 0)
            attrs.addAttribute("", "page", "page", "CDATA", Integer.toString(page));

        String color = getColorHex(ASName.k_C);
        if (color != null)
            attrs.addAttribute("", "color", "color", "CDATA", color);

        if (pdfAnnot.hasModificationDate())
            attrs.addAttribute("", "date", "date", "CDATA", pdfAnnot.getModificationDate().asString());

        String title = null;
        String name = null;
        if (pdfAnnot instanceof PDFAnnotationMarkup)
        {
            title = ((PDFAnnotationMarkup) pdfAnnot).getTitle();
            if (title != null)
                attrs.addAttribute("", "title", "title", "CDATA", title);

            name = ((PDFAnnotationMarkup) pdfAnnot).getName();
            if (name != null)
                attrs.addAttribute("", "name", "name", "CDATA", name);

        }

        if (pdfAnnot.hasRect())
        {
            PDFRectangle rect = pdfAnnot.getRect();
            // Joins the corners with ", ", which parseRect reads back because nextToken strips the
            // spaces after each comma.
            String rectString = Double.toString(rect.llx()) + ", " + Double.toString(rect.lly()) + ", " + Double.toString(rect.urx()) + ", "
                + Double.toString(rect.ury());
            attrs.addAttribute("", "rect", "rect", "CDATA", rectString);
        }

        int flags = 0;
        flags = pdfAnnot.getFlags();
        // A flags value of 0 writes no attribute at all.
        if (flags != 0)
        {
            StringBuilder flagString = new StringBuilder();
            String prefix = "";

            // Walks the table in flagValues order, so flags 132 become "print,locked". Set bits
            // beyond the nine table entries add no name.
            for (int i = 0; i < flagNames.length; i++)
            {
                if ((flags & flagValues[i]) != 0)
                {
                    flagString.append(prefix);
                    flagString.append(flagNames[i]);
                    prefix = ",";
                }
            }

            attrs.addAttribute("", "flags", "flags", "CDATA", flagString.toString());
        }

        if (pdfAnnot.hasRotation())
        {
            int rotate = pdfAnnot.getRotation();
            attrs.addAttribute("", "rotation", "rotation", "CDATA", Integer.toString(rotate));
        }
    }

    /**
     * The block runs for PDFAnnotationWithIntent but casts to PDFAnnotationMarkup, so it requires
     * that such an annotation also be a markup annotation, or a ClassCastException follows. Each
     * attribute is written only when its entry exists.
     */
    void addMarkupAttributes(AttributesImpl attrs) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException,
        PDFUnableToCompleteOperationException
    {
        // add all of the common markup attributes to the attribute list
        if (pdfAnnot instanceof PDFAnnotationWithIntent)
        {
            if (((PDFAnnotationMarkup) pdfAnnot).hasCreationDate()) 
                attrs.addAttribute("",  "creationdate",  "creationdate",
                    "CDATA",
                    ((PDFAnnotationMarkup) pdfAnnot).getCreationDateAsString());

            if (((PDFAnnotationMarkup) pdfAnnot).hasOpacity())
                attrs.addAttribute("", "opacity", "opacity", "CDATA",
                    String.valueOf(((PDFAnnotationMarkup) pdfAnnot).getOpacity()));

            if (((PDFAnnotationMarkup) pdfAnnot).hasSubject())
                attrs.addAttribute("", "subject", "subject", "CDATA", ((PDFAnnotationMarkup) pdfAnnot).getSubject());

            // Written as the name "IT"; fillIntentAttribute finds it again because findAttribute
            // ignores case.
            if (((PDFAnnotationMarkup) pdfAnnot).hasIntent())
                attrs.addAttribute("", "IT", "IT", "CDATA", ((PDFAnnotationMarkup) pdfAnnot).getIntent());
        }
    }
        
    /**
     * Emits an ex_data element, with the subtype attribute, around whatever ExDataXfdfCodec writes
     * for the annotation's external data. Non-markup annotations, and markup annotations without
     * ex data, produce nothing.
     */
    protected void createXFDFExData3DMarkup(ContentHandler handler)  
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException,
        SAXException,
        PDFUnableToCompleteOperationException,
        PDFConfigurationException
    {
      if (pdfAnnot instanceof PDFAnnotationMarkup) 
      {
        PDFExData data = ((PDFAnnotationMarkup)pdfAnnot).getExData();
        if (data != null) {
          AttributesImpl attributes = new AttributesImpl();
          addExDataAttributes(attributes);
          handler.startElement("", "ex_data", "ex_data", attributes);
          ExDataXfdfCodec codec = new ExDataXfdfCodec(data);
          try {
            // The codec's IOException is rethrown as PDFIOException and its
            // PDFConfigurationException as PDFInvalidDocumentException, so callers see only PDF
            // exception types from the codec.
            codec.writeExData(handler, (PDFAnnotationMarkup)pdfAnnot, annot3DList, this);
          } catch(java.io.IOException ex) {
            throw new PDFIOException(ex);
          } catch (PDFConfigurationException pce) {
            throw new PDFInvalidDocumentException(pce);
          }
          handler.endElement("", "ex_data", "ex_data"); 
        }
      }        
    } 
        
    /**
     * Casts to PDFAnnotationMarkup; its only caller has already checked the type.
     */
    private void addExDataAttributes(AttributesImpl attrs) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException,
        PDFUnableToCompleteOperationException
    {
        if (((PDFAnnotationMarkup)pdfAnnot).hasExData())
            attrs.addAttribute("", "subtype", "subtype", "CDATA", 
                ((PDFAnnotationMarkup)pdfAnnot).getExData().getSubtype().asString()); 
    }
    
    /**
     * Casts pdfAnnot to PDFAnnotationLine, so this may only be called for line annotations. A
     * caption flag of false writes no attribute, so only "yes" is ever emitted.
     */
    void addCaptionAttribute(AttributesImpl attrs) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        if (((PDFAnnotationLine)pdfAnnot).hasCaption()) {
            boolean caption = ((PDFAnnotationLine)pdfAnnot).getCaption(); 
            if (caption)
                attrs.addAttribute("", "caption", "caption", "CDATA",
                    caption ? "yes" : ""); 
        }
    }
    
    /**
     * Writes width, dashes and style, and, when pdfVersionIs17 is set, the border effect's
     * intensity and cloudy style. The style code is mapped to its XFDF name through the
     * borderStyleCodes/borderStyleNames tables.
     */
    void addBorderAttributes(AttributesImpl attrs, boolean pdfVersionIs17)
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        String style0 = null;
        PDFBorderStyle bStyle = pdfAnnot.getBorderStyle();
        if (bStyle != null)
        {
            boolean assignedDash = false;
            
            if (bStyle.hasWidth())
                attrs.addAttribute("",  "width", "width", "CDATA",
                    Double.toString(bStyle.getWidth()));
            
            String styleCode = null;
            if (bStyle.hasStyle())
            {
                styleCode = bStyle.getStyle().toString();
                style0 = PDFUtil.substituteStringFromArray(styleCode,
                    borderStyleCodes, borderStyleNames);
            }
                        
            // A dash array is written only when the style code is "D"; with any other style the
            // array is left out.
            if (bStyle.hasDash() && styleCode != null &&
                styleCode.equals("D"))
            {
                attrs.addAttribute("", "dashes", "dashes", "CDATA",
                    ServicesUtil.makeNumbersString(bStyle.getDash(), ","));
                assignedDash = true;
            }
            
            // A dash style with no dash array to go with it loses its style attribute, so "dash"
            // is never written without "dashes".
            if (!assignedDash && style0 != null && style0.equals("dash"))
                style0 = null;
        }

        // Border effects are considered only when the caller says the target is PDF 1.7, and only
        // for annotation types that carry them.
        if (pdfVersionIs17 && (pdfAnnot instanceof PDFAnnotationWithBorderEffects)) {
            PDFBorderEffects be =
                ((PDFAnnotationWithBorderEffects)pdfAnnot). getBorderEffects();
            if (be != null) {
                if (be.hasStyle())
                {
                    String effectStyle = getBorderEffectsStyle(be);
                    if (effectStyle != null)
                        if (style0 == null)
                            style0 = effectStyle;
                        else {
                            StringBuilder es = new StringBuilder(style0.length() + effectStyle.length() + 1);
                            es.append(style0);
                            es.append(",");
                            es.append(effectStyle);
                            style0 = es.toString();
                        }
                }
                if (be.hasIntensity())
                    attrs.addAttribute("", "intensity",  "intensity",
                        "CDATA", be.getIntensityAsString());
            }
        }
        if (style0 != null)
            attrs.addAttribute("", "style", "style", "CDATA", style0);
    }

    // For the specified stream, adds the "filter", "length", "mode"
    // and "encoding" attributes. E.g.
    //
    // mode = "raw" | "filtered"
    // encoding = "ascii" | "hex"
    //
    // Returns a boolean indicating whether to use hex encoding
    // for the stream data.
    //
    private boolean addStreamAttributes(AttributesImpl attrs, CosStream cosStream) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        String filter = null;

        // A missing /Filter gives t_Null, so no filter attribute is written.
        CosObject filterObj = cosStream.get(ASName.k_Filter);
        int filterType = (filterObj != null) ? filterObj.getType() : CosObject.t_Null;

        // 3 is a name object, 5 an array object
        if (filterType == CosObject.t_Name)
        {
            // One filter name in file spec
            filter = cosStream.getName(ASName.k_Filter).asString(true);
        }
        else if (filterType == CosObject.t_Array)
        {
            // Multiple filter names in file spec
            CosArray cosArray = cosStream.getCosArray(ASName.k_Filter);
            // In the array form the names are joined with commas, in array order, which is the
            // same form startDataStream splits on import.
            StringBuilder fs = new StringBuilder(cosArray.size() * 10);
            String prefix = "";
            for (int i = 0; i < cosArray.size(); i++)
            {
                fs.append(prefix);
                fs.append(cosArray.getName(i).asString(true));
                prefix = ",";
            }

            filter = fs.toString();
        }

        if (filter != null)
            attrs.addAttribute("", "filter", "filter", "CDATA", filter);

        // Add length attribute
        int len = cosStream.getInt(ASName.k_Length);
        // The length comes from the stream's /Length entry, that is, the size of the encoded data
        // that writeEncodedElement later copies.
        attrs.addAttribute("", "length", "length", "CDATA", Integer.toString(len));

        // Need to determine the correct modes values. Choices are
        // "raw" and "filtered".
        String mode = (len < 4096 && isFilteredStream(cosStream)) ? "filtered" : "raw";
        boolean filteredBinary = false;
        // A stream counts as "filtered" only when its length is under 4096 and every encoded byte
        // passes isTextContent. Because of the && order, longer streams are never scanned. Raw
        // data is sent as hex and filtered data as ascii, so a 100-byte stream holding a 0x01 byte
        // goes out raw and hex.
        String EncodingMode = mode.equals("raw") ? "hex" : "ascii";
        attrs.addAttribute("", "mode", "mode", "CDATA", mode);
        attrs.addAttribute("", "encoding", "encoding", "CDATA", EncodingMode);

        // The returned true means "encode as hex"; writeDataElement passes it straight to
        // writeEncodedElement.
        if (mode.equals("raw"))
            filteredBinary = true;

        return filteredBinary;
    }

    // Determines whether the encoded data of cosStream is plain text.
    private boolean isFilteredStream(CosStream cosStream) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    { 
        // Reads the still-encoded bytes, the same bytes writeDataElement exports, and closes the
        // stream once the scan returns.
        try {
            InputByteStream sis = cosStream.getStreamEncoded();
            boolean ret = isTextContent(sis);

            sis.close();
            sis = null;

            return ret;
        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
    }

    // Returns true if stream contains nothing but textual data.
    //
    // NOTE: Return false if the stream contains any bytes that are low-ascii
    // and are not whitespace.
    //
    private boolean isTextContent(InputByteStream sis) throws PDFIOException
    { 
        // Bytes below the space character fail the test unless ByteOps.isWhitespace accepts them.
        // Bytes at or above the space character, including values above 127, pass. An empty stream
        // counts as text.
        boolean textOnly = true;
        try {
            while (sis.bytesAvailable() > 0)
            {        
                int val = sis.read();

                // The loop stops at the first failing byte, so a binary stream is usually rejected
                // without being read through.
                if (val < (int)' ' && !ByteOps.isWhitespace((char)val))
                {
                    textOnly = false;
                    break;
                }
            }
   
            return textOnly;
        } catch ( IOException e ) {
            throw new PDFIOException(e);
        }
    }

    void addInteriorColorAttribute(AttributesImpl attrs) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        // Uses the same hex format as the color attribute, taken from the /IC entry instead of /C.
        String icolor = getColorHex(ASName.k_IC);
        if (icolor != null)
            attrs.addAttribute("",  "interior-color",
                "interior-color",  "CDATA",  icolor);
    }
    
    void addFringeAttribute(AttributesImpl attrs)
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        if ((pdfAnnot instanceof PDFAnnotationWithFringe) &&
            ((PDFAnnotationWithFringe)pdfAnnot).hasFringe()) {
          double[] fringes = ((PDFAnnotationWithFringe)pdfAnnot).getFringe();        
          // Only a four-number fringe is written; other lengths leave the attribute out.
          if (fringes.length == 4) {
            attrs.addAttribute("",  "fringe", "fringe",  "CDATA",  
                ServicesUtil.makeNumbersString(((PDFAnnotationWithFringe)pdfAnnot).getFringe(),",")); 
          } 
        }
    }
    
    boolean addCoordsAttribute(AttributesImpl attrs) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        boolean rval = false;
        if (pdfAnnot instanceof PDFAnnotationWithQuadPoints)
          if (((PDFAnnotationWithQuadPoints)pdfAnnot).hasQuadPoints())
          {                                      
            // The quad points are written as one comma-separated list of numbers, which
            // fillCoordAttribute splits on commas on import.
            attrs.addAttribute("",  "coords",  "coords", "CDATA",
              ServicesUtil.makeNumbersString(((PDFAnnotationWithQuadPoints)pdfAnnot).getQuadPoints(),","));
          }
        
        return rval;
    }

    // Returns the attribute's local name, falling back to its qualified
    // name; null if neither is present.
    static String getAttributeName(Attributes atts, int i)
    {
        // SAX parsers without namespace support may leave the local name empty, so the qualified
        // name is used as the fallback; null means neither name is set.
        String name = atts.getLocalName(i);
        if (name == null || name.length() == 0)
            name = atts.getQName(i);
        
        return (name != null && name.length() != 0) ? name : null;
    }

    // Find attribute  in attribute list
    protected static int findAttribute(String name, Attributes atts)
    {

        // The match ignores case and returns the first matching index, or -1. name must not be
        // null, since it is the receiver of equalsIgnoreCase.
        for (int i = 0; i < atts.getLength(); i++)
        {
            if (name.equalsIgnoreCase(XFDFAnnotation.getAttributeName(atts, i)))
                return i;
        }
        return -1;
    }
    protected void createFileSpec( Attributes atts ) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        // Only link annotations take a file specification from the OriginalName attribute; for any
        // other type this returns without effect.
        if ( pdfAnnot == null || (!(pdfAnnot instanceof PDFAnnotationLink)) ) return;

        // look for file specification
        int filespecNdx = findAttribute( "OriginalName", atts );
        if ( filespecNdx != -1 )
        {
            String filespec = atts.getValue( filespecNdx );

            PDFAnnotationLink link = (PDFAnnotationLink) pdfAnnot;

            // create file specification
            String fileName = DocStringDecoder.decode( filespec );

            // The name is decoded with DocStringDecoder, and the new file specification is set on
            // the object returned by XFDFActions.addToCache for the link's action. The link must
            // therefore already have an action.
            XFDFActions.addToCache(link.getAction().getCosObject()).setFileSpecification 
                (PDFFileSpecification.newInstance( link.getPDFDocument(), 
                             new com.adobe.pdfjt.core.types.ASString(fileName), null ));
        }
    }


    // Set up streams. If the "mode" attribute is set to "raw" then it
    // returns true, indicating that hex encoding is to be expected
    // otherwise, it returns false.
    protected boolean startDataStream(Attributes atts) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        boolean binaryData = false;
        // Retrieve pdf stream
        CosStream cosStream = null;
        if ( pdfAnnot instanceof PDFAnnotationSound )
            cosStream = ((PDFAnnotationSound) pdfAnnot).getDataStream();
        else if ( pdfAnnot instanceof PDFAnnotationFileAttachment )
            cosStream = getEmbeddedStream((PDFAnnotationFileAttachment)pdfAnnot);

        // this method has no operation if pdf stream cannot be retrieved
        if ( cosStream == null )
          return false;

        // Handle "filter" attribute. If the "filter" attribute is not
        // present then the stream shall not be filtered.
        int filterNdx;
        // Without a filter attribute no output filter is added, so the data is stored unfiltered.
        if ( (filterNdx = findAttribute( "filter", atts )) >= 0 )
        {
            String filters = atts.getValue( filterNdx );

            // check for multiple filters
            if ( filters.indexOf(",") == -1 )
            {
                // A single unknown filter name falls back to Flate, so a "filter" attribute always
                // yields at least one output filter.
                PDFFilter filter = findFilterByName( filters );
                if ( filter == null )
                    filter = PDFFilterFlate.newInstance( pdfDoc,null );

                addOutputFilter( getStreamForAnnotation(pdfAnnot), filter );
            }
            else
            {
                // In a list, the first unknown name is replaced by Flate and any later unknown
                // names are dropped. For example, with "A,B" both unknown, one Flate filter is
                // added for A and nothing for B. Known names are appended in list order.
                StringTokenizer st = new StringTokenizer( filters,"," );
                boolean filterAdded = false;
                while ( st.hasMoreTokens() )
                {
                    PDFFilter filter = findFilterByName( st.nextToken() );
                    if ( filter == null && ! filterAdded )
                    {
                        filter = PDFFilterFlate.newInstance( pdfDoc,null );
                        filterAdded = true;
                    }

                    if ( filter != null )
                        addOutputFilter( getStreamForAnnotation(pdfAnnot), filter );
                }
            }
        }

        // Set the stream's length.
        int lengthNdx;
        // The declared length is set before the data arrives; Integer.parseInt throws
        // NumberFormatException if the value is not a number.
        if ( (lengthNdx = findAttribute( "length", atts )) >= 0 )
        PDFCosStream.setStreamLength( cosStream,
            Integer.parseInt(atts.getValue(lengthNdx)) );

        // Determine if stream is in raw (or filtered) mode.
        int modeNdx;
        // Only the exact, case-sensitive value "raw" selects hex; a missing or other mode means
        // the data is plain text.
        if ((modeNdx = findAttribute( "mode", atts )) >= 0)
            binaryData = atts.getValue(modeNdx).equals("raw");

        return binaryData;
    }

    /**
     * Returns null when the annotation has no file specification or the specification has no
     * embedded file, so it never creates either one.
     */
    private static CosStream getEmbeddedStream( PDFAnnotationFileAttachment annot ) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        if ( annot.hasFileSpecification() )
        {
            PDFFileSpecification fileSpec = annot.getFileSpecification();
            if ( fileSpec.hasEmbeddedFile() )
            {
                return fileSpec.getEmbeddedFile().getFileStream();
            }
        }
        
        return null;
    }

    /**
     * Sound and file-attachment annotations are the only types mapped to a stream; any other type
     * gives null.
     */
    private PDFCosStream getStreamForAnnotation( PDFAnnotation annot ) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        PDFCosStream cosStream = null;
        if ( annot instanceof PDFAnnotationFileAttachment )
        {
            cosStream = ((PDFAnnotationFileAttachment) annot).
              procureFileSpecification().procureEmbeddedFile();
        }
        else if ( annot instanceof PDFAnnotationSound )
        {
            PDFAnnotationSound snd = (PDFAnnotationSound) annot;
            cosStream = snd.getSoundFromAnnotation();
        }
        return cosStream;
    }

    private void addOutputFilter( PDFCosStream pdfStream, 
        PDFFilter filter ) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        // Adds to the stream's existing output filters instead of replacing them, so repeated
        // calls build the chain in the order of the filter attribute.
        PDFFilterList filters = pdfStream.procureOutputFilters();
        filters.add( filter );
        pdfStream.setOutputFilters( filters );
    }

    /**
     * First looks for the name among the library's default encode filters, comparing exactly with
     * equals, and then in the custom filter registry of the document's options. Null means neither
     * has it, which startDataStream answers with Flate.
     */
    private PDFFilter findFilterByName( String filterName ) 
      throws PDFIOException, 
        PDFSecurityException, 
        PDFInvalidDocumentException
    {
        // Search the default encode filters
        boolean found = false;
        Iterator nameItr = CustomFilterRegistry.getDefaultEncodeFilters().iterator();
        ASName filterID  = null;

        // Falls back to the annotation's own document when pdfDoc is not set; this is used for the
        // custom-registry lookup below.
        PDFDocument pdfDocument = pdfDoc != null ? pdfDoc : pdfAnnot.getPDFDocument();
        while ( nameItr.hasNext() )
        {
            filterID = (ASName) nameItr.next();

            if ( filterID.asString().equals(filterName) )
            {
                // Found it
                found = true;
                break;
            }
        }

        if ( found )
            return PDFFilter.newInstance( pdfDoc, filterID,null );

        // now check Custom Filter attached to this pdf document, see if it has the one with the
        // given name
        CustomFilterRegistry cfr = 
            pdfDocument.getCosDocument().getOptions().getCustomFilterRegistry();
        CustomFilter filter = null;
        if ( cfr != null )
        {
            filter = cfr.getRegisteredEncodeFilterByName(ASName.create(filterName));
        }

        if ( filter != null )
        {
            return PDFFilter.newInstance( pdfDocument, filter.getName(),null );

        }
        else
        {
            // Filter wasn't found on custom filter list.
            return null;
        }
    }

    /**
     * The collected output is installed as the stream's already-encoded data. When no target
     * stream exists it is still closed, so the buffer is released either way.
     */
    protected void endDataStream(OutputByteStream data, boolean binaryData) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        // Set the CosStream's encoded data from the collected output
        CosStream cosStream = null;
        if ( pdfAnnot instanceof PDFAnnotationSound )
            cosStream = ((PDFAnnotationSound) pdfAnnot).getDataStream();
        else if ( pdfAnnot instanceof PDFAnnotationFileAttachment )
            cosStream = getEmbeddedStream((PDFAnnotationFileAttachment)pdfAnnot);

        if ( cosStream != null )
        {
            try
            {
                // closeAndConvert turns the written bytes into the input stream that
                // newDataEncoded takes over.
                cosStream.newDataEncoded( data.closeAndConvert() );
                data = null;
            }
            catch (IOException ioe)
            {
                throw new PDFIOException(ioe);
            }
        }
        else
        {
            try
            {
                data.close();
                data = null;
            }
            catch (IOException ioe)
            {
                throw new PDFIOException( ioe );
            }
        }
    }
    
    /**
     * Reverse of getColorHex: reads two hex digits per component after the leading character and
     * divides each by 255. For example, "#FF8000" gives [1.0, 0.50196, 0.0], "#80" gives one gray
     * value, and a 9-character string gives four components. Other lengths leave the entry
     * unchanged, and characters that are not hex make parseInt throw NumberFormatException.
     */
    void setColorArray(PDFAnnotation pdfAnnot, ASName key, String colorString)
    throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The first character is skipped without being checked, so any leading character is
        // accepted in place of '#'.
        if (colorString.length() == 3 || colorString.length() == 7 || colorString.length() == 9)
        {
            ArrayList newcolor = new ArrayList(4);
            Integer colorInt = Integer.parseInt(colorString.substring(1,3), 16);
            newcolor.add(0, new Double(colorInt.doubleValue() / 255));
            if (colorString.length() > 3)
                {
                colorInt = Integer.parseInt(colorString.substring(3,5), 16);
                newcolor.add(1, new Double(colorInt.doubleValue() / 255));
                if (colorString.length() > 5)
                    {
                    colorInt = Integer.parseInt(colorString.substring(5,7), 16);
                    newcolor.add(2, new Double(colorInt.doubleValue() / 255));
                    if (colorString.length() > 7)
                        {
                        colorInt = Integer.parseInt(colorString.substring(7,9), 16);
                        newcolor.add(3, new Double(colorInt.doubleValue() / 255));
                        }
                    }
                }
            pdfAnnot.setDictionaryArrayValue(key, newcolor);
        }

    }

    // Fill common annotation attributes. Return PDF page number
    protected int fillCommonAttributes(PDFAnnotation pdfAnnot, Attributes annot)
                        throws PDFIOException, PDFInvalidParameterException, 
                        PDFInvalidDocumentException, PDFSecurityException
    {
        int page = -1;

        int length = annot.getLength();
        for ( int i=0; i<length; i++ )
        {
            String name = XFDFAnnotation.getAttributeName(annot, i);
            
            if (name != null)
            {
                if ( name.equalsIgnoreCase("page") )
                {
                    // A page value that is not an integer throws NumberFormatException out of the
                    // import.
                    page = Integer.valueOf(Integer.parseInt( annot.getValue(i) ));
                }
                else if (name.equalsIgnoreCase("color"))
                {
                    setColorArray(pdfAnnot, ASName.k_C, annot.getValue(i));
                }
                else if ( name.equalsIgnoreCase("date") )
                {
                    pdfAnnot.setModificationDate( annot.getValue(i) );
                }
                else if ( name.equalsIgnoreCase("title") )
                {
                    // Title is applied only to markup annotations, while name below is applied to
                    // every annotation type.
                    if (pdfAnnot instanceof PDFAnnotationMarkup)
                        ((PDFAnnotationMarkup) pdfAnnot).setTitle( annot.getValue(i) );
                }
                else if ( name.equalsIgnoreCase("name") )
                {
                    
                    pdfAnnot.setName( annot.getValue(i) );
                    
                }
                else if ( name.equalsIgnoreCase("rect") )
                {
                    double doubleVal[] = parseRect( annot.getValue(i) );
                    // A rect without exactly four numbers is ignored, leaving the annotation's
                    // rectangle as it was.
                    if ( doubleVal != null )
                    {
                        pdfAnnot.setRect( doubleVal[0],doubleVal[1],
                            doubleVal[2],doubleVal[3] );
                    }
                }
                else if ( name.equalsIgnoreCase("flags") )
                {
                    pdfAnnot.setFlags( parseFlags( annot.getValue(i) ) );
                }
            }
        }

        return page;
    }

    /**
     * When the element has a subtype attribute and the annotation is a markup annotation, attaches
     * a new PDFExData of that subtype. Returns the subtype, or null when nothing was attached.
     */
    static ASName setExDataSubtype(PDFAnnotation annot, Attributes atts)
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
    ASName subtype = null;
        int mNdx = findAttribute("subtype", atts);
        
        if (annot instanceof PDFAnnotationMarkup) {            
          if (mNdx != -1) {
            subtype = ASName.create(atts.getValue(mNdx));
            PDFExData data = (PDFExData) PDFExData.newInstance( annot.getPDFDocument(), subtype);
            ((PDFAnnotationMarkup)annot).setExData(data);
          }
        }      
      return subtype;
    }
    
    /**
     * Sets creation date, opacity and subject on markup annotations. For any other attribute name
     * the last branch casts pdfAnnot to PDFAnnotationMarkup, so this must only be called with a
     * markup annotation.
     */
    protected void fillMarkupAttributes(PDFAnnotation pdfAnnot, Attributes atts)
        throws PDFIOException, PDFInvalidParameterException, 
            PDFInvalidDocumentException, PDFSecurityException
    {
        int length = atts.getLength();
        for ( int i=0; i<length; i++ )
        {
            String name = XFDFAnnotation.getAttributeName(atts, i);
            if (name != null)
            {
                if ( name.equalsIgnoreCase("creationdate") )
                {
                    if (pdfAnnot instanceof PDFAnnotationMarkup)
                        ((PDFAnnotationMarkup) pdfAnnot).setCreationDate( atts.getValue(i) );
                }
                else if (name.equalsIgnoreCase("opacity") )
                {
                    // Opacity is parsed with Double.valueOf, so a non-numeric value throws
                    // NumberFormatException.
                    if (pdfAnnot instanceof PDFAnnotationMarkup)
                        ((PDFAnnotationMarkup) pdfAnnot).setOpacity(Double.valueOf(atts.getValue(i)));
                }
                else if ( name.equalsIgnoreCase("subject") )
                {
                    if (pdfAnnot instanceof PDFAnnotationMarkup)
                        ((PDFAnnotationMarkup) pdfAnnot).setSubject( atts.getValue(i) );
                } else if (((PDFAnnotationMarkup) pdfAnnot).hasExData()) { 
                    PDFExData exData = ((PDFAnnotationMarkup)pdfAnnot).getExData();
                }
            }
        }
    }

        /**
         * Works on the border style from procureBorderStyle and stores it back only if width, a
         * recognized style or dashes was applied. A style value with no known name, such as
         * "cloudy" alone, changes nothing here.
         */
        protected void fillBorderStyleAttributes(PDFAnnotation pdfAnnot,
            Attributes atts)
          throws PDFInvalidDocumentException, 
            PDFIOException, 
            PDFInvalidParameterException, 
            PDFSecurityException
        {
            int length = atts.getLength();
            boolean updated = false;
            PDFBorderStyle bStyle =
                pdfAnnot.procureBorderStyle();
            
            for ( int i=0; i<length; i++ )
            {
                String name = XFDFAnnotation.getAttributeName(atts, i);
                if (name != null)
                {
                    String value = null;
                    if ( name.equalsIgnoreCase("width") )
                    {
                        bStyle.setWidth( atts.getValue(i) );
                        updated = true;
                    }
                    else if ( name.equalsIgnoreCase("style") )
                    {
                      // Only the first mappable style name is used, so "dash,cloudy" sets the
                      // style to D; the cloudy part is handled by fillBorderEffectsAttributes.
                      value = parseBorderStyle(atts.getValue(i));
                      if (value != null) {
                        bStyle.setStyle(PDFBorderStyle.Style.getInstance(value));
                        updated = true;
                      }
                    }
                    else if ( name.equalsIgnoreCase("dashes") )
                    {
                      bStyle.setDash(atts.getValue(i), ",");
                      updated = true;
                    }
                }
            }
            if (updated)
              pdfAnnot.setBorderStyle(bStyle);            
        }

        /**
         * Reads the same style attribute as fillBorderStyleAttributes, but keeps only "cloudy",
         * plus intensity. Non-effect annotation types are skipped entirely.
         */
        protected void fillBorderEffectsAttributes(PDFAnnotation pdfAnnot,
            Attributes atts)
          throws PDFInvalidDocumentException, 
            PDFIOException, 
            PDFInvalidParameterException, 
            PDFSecurityException
        {
            int length = atts.getLength();
            boolean updated = false;
            if (pdfAnnot instanceof PDFAnnotationWithBorderEffects) {
            PDFBorderEffects bEffects =
                    ((PDFAnnotationWithBorderEffects) pdfAnnot).procureBorderEffects();
            for ( int i=0; i<length; i++ )
            {
                String name = XFDFAnnotation.getAttributeName(atts, i);
                if (name!= null)
                {
                    if ( name.equalsIgnoreCase("style") )
                    {
                            ASName value = parseEffectStyle(atts.getValue(i));             
                            if (value != null) {
                                bEffects.setStyle(value);
                                updated = true;
                            }
                    }
                    else if (name.equalsIgnoreCase("intensity") )
                    {
                        bEffects.setIntensity( atts.getValue(i) );
                        updated = true;
                    }
                }
            }
            // The effects object is stored back only when something was set, mirroring
            // fillBorderStyleAttributes.
            if (updated)
              ((PDFAnnotationWithBorderEffects)pdfAnnot).setBorderEffects(bEffects);
            }
        }
        
        protected void fillInteriorColorAttribute(PDFAnnotation pdfAnnot,
            Attributes atts)
          throws PDFIOException, 
            PDFInvalidParameterException, 
            PDFInvalidDocumentException, 
            PDFSecurityException
        {
            int iNdx = findAttribute("interior-color", atts );
            if (iNdx != -1)     
            { 
                // A missing interior-color attribute leaves /IC untouched; a present one goes
                // through the same parsing as color.
                setColorArray(pdfAnnot, ASName.k_IC, atts.getValue(iNdx));
            }
        }
        

    protected void fillFringeAttribute(PDFAnnotation pdfAnnot,
        Attributes atts)
      throws PDFIOException, 
        PDFInvalidParameterException, 
        PDFInvalidDocumentException, 
        PDFSecurityException
    {
        int iNdx = findAttribute("fringe", atts );
        // Both the type check and the attribute lookup must pass; the string is handed to
        // setFringe with comma as the separator.
        if ((pdfAnnot instanceof PDFAnnotationWithFringe) && iNdx != -1)     
        { 
                ((PDFAnnotationWithFringe) pdfAnnot).setFringe(atts.getValue(iNdx), ",");
        }
    }
        
    protected void fillIntentAttribute(PDFAnnotation pdfAnnot,
        Attributes atts)
      throws PDFIOException, 
        PDFInvalidParameterException, 
        PDFInvalidDocumentException, 
        PDFSecurityException
    {
        int iNdx = findAttribute("IT", atts );
        // The attribute is found as "IT" in any case, matching the name addMarkupAttributes
        // writes.
        if ((pdfAnnot instanceof PDFAnnotationWithIntent) && iNdx != -1)     
        { 
                ((PDFAnnotationWithIntent) pdfAnnot).setIntent(atts.getValue(iNdx));
        }
    }
    
    protected void fillCaptionAttribute(PDFAnnotation pdfAnnot,
        Attributes atts)
      throws PDFIOException, 
        PDFInvalidParameterException, 
        PDFInvalidDocumentException, 
        PDFSecurityException
    {
        int iNdx = findAttribute("caption", atts );
        // The raw attribute value is passed on unchanged; how "yes" or other text becomes a flag
        // is up to PDFAnnotationLine.setCaption.
        if ((pdfAnnot instanceof PDFAnnotationLine) && iNdx != -1)     
        { 
              ((PDFAnnotationLine) pdfAnnot).setCaption(atts.getValue(iNdx)); 
        }
    }
    protected void fillCalloutAttributes(PDFAnnotation pdfAnnot,
        Attributes atts)
      throws PDFIOException, 
        PDFInvalidParameterException, 
        PDFInvalidDocumentException, 
        PDFSecurityException
    {
        int iNdx = findAttribute("callout", atts );
        // Only free-text annotations take callout points, given as a comma-separated number list.
        if ((pdfAnnot instanceof PDFAnnotationFreeText) && iNdx != -1)     
        { 
            ((PDFAnnotationFreeText) pdfAnnot).setCalloutLine(atts.getValue(iNdx), ",");     
        }
    }
    
        protected void fillCoordAttribute(PDFAnnotation pdfAnnot,
            Attributes atts)
          throws PDFIOException, 
            PDFInvalidParameterException, 
            PDFInvalidDocumentException, 
            PDFSecurityException
        {                   
            // Coordinates are applied to link, text-markup and redaction annotations; for other
            // types the attribute is ignored.
            int cNdx = findAttribute("coords", atts );
            if (cNdx != -1)        
            { 
                if (pdfAnnot instanceof PDFAnnotationLink)
                   ((PDFAnnotationLink) pdfAnnot).setQuadPoints(atts.getValue(cNdx), ",");
                else if (pdfAnnot instanceof PDFAnnotationTextMarkup)
                   ((PDFAnnotationTextMarkup) pdfAnnot).setQuadPoints(atts.getValue(cNdx), ",");
                else if (pdfAnnot instanceof PDFAnnotationRedaction)
                   ((PDFAnnotationRedaction) pdfAnnot).setQuadPoints(atts.getValue(cNdx), ",");
            } }
        
    /**
     * Writes the plain /Contents text as a contents element and returns true only when it was
     * written.
     */
    boolean writeContents(ContentHandler handler) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        boolean contentsWritten = false;
        String contents = pdfAnnot.getContents();
        if (contents != null)
        {
            try
            {
                handler.startElement("", "contents", "contents", emptyAttributes);
                handler.characters(contents.toCharArray(), 0, contents.length());
                handler.endElement("", "contents", "contents");
                contentsWritten = true;
            }
            catch (SAXException se)
            {
                // This should never happen
                throw new RuntimeException("Unable to create XFDF element", se);
            }
        }
        return contentsWritten;
    }

    /**
     * Values are joined with "," between x and y and ";" between points. Any annotation without
     * vertices, including types that are neither polygon nor polyline, throws
     * PDFInvalidDocumentException, so only polygon and polyline handlers should call this.
     */
    boolean writeVertices(ContentHandler handler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean contentsWritten = false;

        PDFVertices verticesArray = null;
        if (pdfAnnot instanceof PDFAnnotationPolygon)
            verticesArray = ((PDFAnnotationPolygon) pdfAnnot).getVertices();
        else if (pdfAnnot instanceof PDFAnnotationPolyline)
            verticesArray = ((PDFAnnotationPolyline) pdfAnnot).getVertices();

        if (verticesArray != null)
        {
            try
            {
                // For example, vertices [1, 2, 3, 4] become "1.0,2.0;3.0,4.0", which
                // setVerticesFromString reads back through parseNumberPairs.
                String verticesString = joinNumbers(verticesArray, ",", ";");
                handler.startElement("", "vertices", "vertices", emptyAttributes);
                handler.characters(verticesString.toCharArray(), 0, verticesString.length());
                handler.endElement("", "vertices", "vertices");
                contentsWritten = true;
            }
            catch (SAXException se)
            {
                // This should never happen
                throw new RuntimeException("Unable to create XFDF element", se);
            }
        }
        else
        {
            throw new PDFInvalidDocumentException(
                "Polygon/Polyline annotation does not have required /Vertices entry");
        }
        return contentsWritten;
    }

    /**
     * Copies the rich text XML, through CopyString2Blob with RichTextBodyAttributes, inside a
     * contents-richtext element. Returns true when it was written.
     */
    boolean writeRichContents(ContentHandler handler) 
      throws PDFIOException, 
        PDFInvalidDocumentException, 
        PDFSecurityException,
        PDFConfigurationException
    {
        // If it's a PDFAnnotationMarkup and if a rich text entry is
        // present, then add a rich contents element to Sax handler.
        boolean contentsWritten = false;
        String richContents = null;
        if (pdfAnnot instanceof PDFAnnotationMarkup)
            richContents = ((PDFAnnotationMarkup) pdfAnnot).getRichContents();

        if (richContents != null)
        {
            try {
                // Copy the rich text string into the handler inside
                // a contents-richtext element.
                XMLUtils.CopyString2Blob copyBlob = new XMLUtils.CopyString2Blob(handler,
                    new RichTextBodyAttributes() );
                
                // Insert <contents-richtext>
                handler.startElement("", "contents-richtext", "contents-richtext", emptyAttributes);
                
                // copyBlob parses richContents as XML; text that is not XML throws
                // PDFInvalidXMLException after the start element has already been emitted.
                copyBlob.copyBlob(richContents);
        
                // Insert </contents-richtext>
                handler.endElement("", "contents-richtext", "contents-richtext");
                contentsWritten = true;
            }
            catch (SAXException se)
            {
                // This should never happen
                throw new RuntimeException("Unable to create XFDF element", se);
            }
            catch (PDFInvalidXMLException e)
            {
                // If the contents for rich text could not be parsed as XML then
                // we wrap the contents inside a body tag in RichTextHandler.convertString2RichText()
                try
                {
                    ArrayList arrayStrings = new ArrayList();
                    arrayStrings.add(richContents);
                    // The text is wrapped into rich text markup by
                    // RichTextHandler.convertString2RichText so that it can be parsed on the
                    // second attempt.
                    String newContents = RichTextHandler.convertString2RichText(arrayStrings);
                    
                    
                    XMLUtils.CopyString2Blob copyBlob = new XMLUtils.CopyString2Blob(handler,
                            new RichTextBodyAttributes());
                    
                    copyBlob.copyBlob(newContents); 
                    
                    // Only the end element is written here, because the contents-richtext start
                    // element went out before the first copy failed.
                    handler.endElement("", "contents-richtext", "contents-richtext");
                    
                    contentsWritten = true;

                }
                catch(PDFInvalidParameterException ex)
                {
                    // This should never happen
                    throw new RuntimeException("Unable to create XFDF element", ex);
                }
                catch(PDFInvalidXMLException ex)
                {
                    // This should never happen
                    throw new RuntimeException("Unable to create XFDF element", ex);
                }
                catch(SAXException se)
                {
                    // This should never happen
                    throw new RuntimeException("Unable to create XFDF element", se);
                }
            }
        }
        return contentsWritten;
    }

    /**
     * Writes the free-text annotation's default style string as a defaultstyle element; other
     * types write nothing and return false.
     */
    boolean writeDefaultStyle(ContentHandler handler) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        // If the PDFAnnotationFreeText annot (pdfAnnot) has a /DS entry,
        // then emit a defaultstyle element.
        boolean contentsWritten = false;
        String defaultStyle = null;
        if (pdfAnnot instanceof PDFAnnotationFreeText)
            defaultStyle = ((PDFAnnotationFreeText) pdfAnnot).getDefaultStyle();

        // Ensure that defaultstyle element can be written.
        if (defaultStyle != null)
        {
            try
            {
                // Insert <defaultstyle>
                handler.startElement("", "defaultstyle", "defaultstyle", emptyAttributes);
                handler.characters(defaultStyle.toCharArray(), 0, defaultStyle.length());
              
                // Insert </defaultstyle>
                handler.endElement("", "defaultstyle", "defaultstyle");
                contentsWritten = true;
            }
            catch (SAXException se)
            {
                // This should never happen
                throw new RuntimeException("Unable to create XFDF element", se);
            }
        }
        return contentsWritten;
    }

    /**
     * Free-text, caret and redaction annotations each supply default appearance text. Unlike the
     * other writers, a SAXException here becomes a PDFInvalidXMLException.
     */
    boolean writeDefaultAppearance(ContentHandler handler) 
      throws PDFIOException, 
        PDFInvalidDocumentException, 
        PDFInvalidXMLException,  
        PDFSecurityException
    {
        boolean writtenContents = false;
        String defaultAppearance = null;
        
        if (pdfAnnot instanceof PDFAnnotationFreeText)
            defaultAppearance = ((PDFAnnotationFreeText)pdfAnnot).getDefaultAppearance();
        // This test is a separate if, not an else-if; a free-text value found above is kept unless
        // the annotation is also a caret or redaction annotation.
        if (pdfAnnot instanceof PDFAnnotationCaret)
          defaultAppearance = ((PDFAnnotationCaret)pdfAnnot).getDefaultAppearance();
        else if (pdfAnnot instanceof PDFAnnotationRedaction)
          defaultAppearance = ((PDFAnnotationRedaction)pdfAnnot).getDA();
        
        if (defaultAppearance != null)
        {
            try
            {
                // Insert <defaultappearance>
                handler.startElement("", "defaultappearance", "defaultappearance", emptyAttributes);
                handler.characters(defaultAppearance.toCharArray(), 0, defaultAppearance.length());              
                // Insert </defaultappearance>
                handler.endElement("", "defaultappearance", "defaultappearance");
                writtenContents = true;
            }
            catch (SAXException se)
            {
                throw new PDFInvalidXMLException("Unable to create XFDF element", se);
            }
        }
        return writtenContents;
    }

    /**
     * Writes a newline, the start tag, the bytes in 512-byte encoded chunks, another newline and
     * the end tag. For example, 1300 bytes go out as chunks of 512, 512 and 276. The input stream
     * is closed in the finally block, so the caller must not use it afterwards.
     */
    boolean writeEncodedElement(ContentHandler handler,
        InputByteStream bytes, AttributesImpl attributes, String tagName, boolean asHex)
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException
    {
        int chunkSize = 512;

        try
        {
            // Rewinds to the start, so the whole stream is written even if it was read before.
            bytes.seek(0);
            // call characters() to insert new line so follow on data in
            // element is placed on it's own line
            handler.characters(newlineChars, 0, 1);
               // insert <tagName attributes>   
            handler.startElement("", tagName, tagName, attributes);
            long nBytesLeft = 0;
            
            while ((nBytesLeft = bytes.bytesAvailable()) > 0)
            {
                // The last chunk is cut to what remains; each chunk is encoded on its own, which
                // joins cleanly because hex and PDFUtil.toString both work byte by byte.
                int nBytesRead = (int) StrictMath.min(nBytesLeft, (long) chunkSize);
                byte[] byteVal = new byte[nBytesRead];
                bytes.read(byteVal, 0, nBytesRead);
                String charVal = encodeBytes(byteVal, asHex);
                handler.characters(charVal.toCharArray(), 0, charVal.length());
            }
            
            // call characters() to insert new line so close element is on
            // it's own line
            handler.characters(newlineChars, 0, 1);
            // insert </tagName>
            handler.endElement("", tagName, tagName);
        }
        catch (SAXException se)
        {
            // This should never happen
            throw new RuntimeException("Unable to create XFDF element", se);
        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
        finally
        {
            try
            {
                if (bytes != null)
                    bytes.close();
            }
            catch (IOException ioe)
            {
                throw new PDFIOException(ioe);
            }
            bytes = null;
        }
        
        return true;
    }

    /**
     * Attributes are computed before the element is written, because the chosen mode also decides
     * whether writeEncodedElement sends the bytes as hex. A null stream writes nothing and returns
     * false.
     */
    boolean writeDataElement(ContentHandler handler, CosStream cosStream)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean contentsWritten = false;
        if (cosStream != null)
        {
            AttributesImpl attrs = new AttributesImpl();
            boolean asHex = addStreamAttributes(attrs, cosStream);
            contentsWritten = writeEncodedElement(handler, cosStream.getStreamEncoded(), attrs, "data", asHex);
        }
        return contentsWritten;
    }
    
    /**
     * The popup is written through its own XFDFPopupAnnotation, with the same page number as its
     * parent.
     */
    boolean writePopup(ContentHandler handler, int pageNo) 
      throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFSecurityException, 
        PDFUnableToCompleteOperationException
    {
        boolean writtenContent = false;
        if ((pdfAnnot instanceof PDFAnnotationMarkup) &&
            ((PDFAnnotationMarkup) pdfAnnot).hasPopup())
        {
            XFDFPopupAnnotation popupAnnot = getPopupAnnotation();
            popupAnnot.writeContent(handler, pageNo);
        }
        return writtenContent;
    }


    /*
    * Formats the numbers of an ink path as x,y pairs, the inverse of parseNumberPairs: the
    * separator goes between x and y, the delimiter between pairs, e.g. 0,0;10,10;20,20.
    */
    String formatNumberPairs(PDFInk ink, String separator, String delimiter)
    {
        StringBuilder sb = new StringBuilder();
        // Stepping by two with i + 1 < size drops an unpaired last value; for example, [0, 0, 10,
        // 10.5, 7] gives "0,0;10,10.5".
        for (int i = 0; i + 1 < ink.size(); i += 2)
        {
            if (i > 0)
                sb.append(delimiter);
            sb.append(formatNumber(ink.get(i).doubleValue()));
            sb.append(separator);
            sb.append(formatNumber(ink.get(i + 1).doubleValue()));
        }
        return sb.toString();
    }

    /**
     * Whole values below 1e15 in magnitude print without a fraction, so 10.0 gives "10". Others
     * use Double.toString, so 2.5 stays "2.5" and 1e20 gives "1.0E20".
     */
    private static String formatNumber(double value)
    {
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return Long.toString((long) value);
        return Double.toString(value);
    }

    /*
    * Parses a list of key/value data into a List. Data is specified with "," and ";"
    * delimiters. e.g. 0,0;10,10;20,20;1,1;5,5  (x,y)
    * if keepPairs is true, it will return a list of lists, otherwise
    * it will return just a non-nested list.
    */
    List parseNumberPairs(String inputString, String separator, String delimeters, boolean keepPairs) 
      throws PDFInvalidDocumentException,
        PDFIOException, 
        PDFInvalidParameterException, 
        PDFSecurityException
    {
        // parse numbers; separators for x,y, items; vertices separator
        List verticesList;
        // Each character of delimeters separates points, and countTokens sizes the list for two
        // numbers per point.
        StringTokenizer st = new StringTokenizer( inputString, delimeters );
        verticesList = new ArrayList( st.countTokens()*2 );

        while ( st.hasMoreTokens() )
        {
            // parse x,y key/pair
            List pair = PDFUtil.parseNumbers( st.nextToken(), separator );
            // Tokens that do not parse to exactly two numbers are dropped. For example,
            // "0,0;10,10;5" gives [0, 0, 10, 10] when flat, or [[0, 0], [10, 10]] with keepPairs.
            if ( pair.size() == 2 )
            {
                if ( keepPairs )
                    verticesList.add( pair );
                else
                {
                    verticesList.add( pair.get(0) );
                    verticesList.add( pair.get(1) );
                }
            }

        }

        return verticesList;
    }
    


    /**
     * Alternates the two separators between numbers, starting with none. Tracing [1, 2, 3, 4] with
     * "," and ";" gives "1.0" then ",2.0" then ";3.0" then ",4.0". Every element must be a
     * CosNumeric, or the cast throws ClassCastException.
     */
    String joinNumbers(PDFCosArrayList numberArray, String separator1, String separator2)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // separators for x,y, items; vertices separator
        
        String separator = "";
        String defaultSeparator1 = separator1;
        String oddSeparator = separator2;
        int i = 0;
        // The capacity is a first guess only; StringBuilder grows as numbers are appended.
        StringBuilder verticesString = new StringBuilder(numberArray.size());
        while (i < numberArray.size())
        {
            CosNumeric number = (CosNumeric)numberArray.getCosArray().get(i++);
            verticesString.append(separator).append(number.doubleValue());

            // The separator used before the next number is the current first one, and then the
            // pair is swapped, which is how pairs alternate as x,y;x,y.
            separator = defaultSeparator1;
            String temp = defaultSeparator1;
            defaultSeparator1 = oddSeparator;
            oddSeparator = temp;
        }
        return verticesString.toString();
    }

    /**
     * Parses "x,y;x,y" into a flat number list and sets it as the polygon or polyline vertices. A
     * null string leaves the annotation unchanged.
     */
    void setVerticesFromString(String vertices ) 
       throws PDFInvalidDocumentException, 
        PDFIOException, 
        PDFInvalidParameterException, 
        PDFSecurityException
    {
        if (vertices == null)
            return;

        List verticesList = parseNumberPairs( vertices, ",", ";", false );

        PDFVertices verticesArray = PDFVertices.newInstance(pdfAnnot.getPDFDocument(), verticesList);
        if (pdfAnnot instanceof PDFAnnotationPolygon) 
        {
            ((PDFAnnotationPolygon) pdfAnnot).setVertices(verticesArray);
            // With rotationApplied set, the vertices are turned by the page's rotation within its
            // crop box, so the annotation must already be on a page.
            if (rotationApplied)
              ((PDFAnnotationPolygon) pdfAnnot).applyRotation(pdfAnnot.getPage().getCropBox(), pdfAnnot.getPage().getRotation().getValue());
        } else if (pdfAnnot instanceof PDFAnnotationPolyline) {
            ((PDFAnnotationPolyline) pdfAnnot).setVertices(verticesArray);
            if (rotationApplied)
              ((PDFAnnotationPolyline) pdfAnnot).applyRotation(pdfAnnot.getPage().getCropBox(), pdfAnnot.getPage().getRotation().getValue());
        }
    }
    
    // Flag and border types. These arrays need to stay aligned (flagNames is used
    // for printing, flagValues is used for internal operations ).
        static final int [] flagValues =    { 1,   2, 4,     8,    16,   32,  64,     128,       256  };
        /**
         * The order of this table is also the order in which addCommonAttributes lists the set
         * flags.
         */
        static final String []  flagNames =
                            { "invisible", "hidden", "print",
                          "nozoom", "norotate", "noview", "readonly", "locked", "togglenoview" };
         
        
        /**
         * Index-aligned with borderStyleNames, so S pairs with solid and D with dash. The two
         * arrays are used in one direction on import and in the other on export.
         */
        static final String [] borderStyleCodes =   { "S", "D", "B",       "I",    "U" };

        static final String [] borderStyleNames =   { "solid", "dash", "bevelled", "inset", "underline" };

        /**
         * Returns the rotation value that parseAppearance and writeAppearance compare against
         * NoRotate.
         */
        PDFAnnotationRotationEnum getRotation2()
        {
          return rotation;
        }
        /**
         * Shared by every element written without attributes, so it must never have attributes
         * added to it.
         */
        static final AttributesImpl emptyAttributes = new AttributesImpl();
        /**
         * The annotation being exported or filled in; most helpers dereference it without a null
         * check, so it must be set before they run.
         */
        protected PDFAnnotation pdfAnnot = null;
        /**
         * Needed by setAnnotation and by the filter creation in startDataStream. findFilterByName
         * falls back to the annotation's own document when it is not set.
         */
        protected PDFDocument pdfDoc = null;
        /**
         * Starts at -1; getCurPage returns it unchanged, since nothing here assigns it.
         */
        protected int curPage = -1;
        
        /**
         * Written before the data and before the end tag of encoded elements, so the encoded
         * content sits on lines of its own.
         */
        static final char [] newlineChars = "\n".toCharArray();

    /**
     * Read only by setVerticesFromString to decide whether to apply the page rotation after
     * setting vertices.
     */
    private boolean rotationApplied;

    void setRotationApplied(boolean rotationApplied) {
      this.rotationApplied = rotationApplied;
  }       

    /**
     * Rebuilds an appearance only for stamps or rotated annotations. The Base64 attribute text is
     * decoded into XML, which is parsed through an XFDF2CosWriter chained to the given handler;
     * any PDFException on the way is rethrown as PDFInvalidXMLException.
     */
    void parseAppearance(String appearance, DefaultHandler handler) 
      throws PDFInvalidXMLException
    {
      if (pdfAnnot == null) 
        throw new PDFInvalidXMLException("Unable to create appearance");
      if ((pdfAnnot instanceof PDFAnnotationStamp) || (rotation != PDFAnnotationRotationEnum.NoRotate))
      {
        StreamManager strmMgr = pdfAnnot.getPDFDocument().getStreamManager();
        try
        {
          // The given handler is wrapped, so it must be an XFDF2CosWriter, or the cast throws
          // ClassCastException.
          if (handler != null)
            handler = new XFDF2CosWriter(this, (XFDF2CosWriter)handler);
          SAXParser parser = null;
          try
          {
            parser = XMLUtils.getNonValidatingNameSpaceAwareSaxParser();
          }
          catch (ParserConfigurationException pce)
          {
            throw new PDFConfigurationException(pce);
          }
          catch (SAXException saxe)
          {
            throw new PDFConfigurationException(saxe);
          }
          try
          {
            // Turns on namespace-prefix reporting so that qualified names reach the handler; a
            // parser that rejects the feature ends the import with a configuration error.
            parser.getXMLReader().setFeature("http://xml.org/sax/features/namespace-prefixes", true);
          }
          catch (org.xml.sax.SAXNotRecognizedException saxe)
          {
            throw new PDFConfigurationException(saxe);
          }
          catch (org.xml.sax.SAXNotSupportedException saxe)
          {
            throw new PDFConfigurationException(saxe);
          }
          catch (org.xml.sax.SAXException saxe)
          {
            throw new PDFInvalidXMLException(saxe);
          }
          try
          {
            // Base64 output is shorter than its input, so a buffer the length of the text is
            // enough; only the decoded count is then copied out.
            byte[] arrayIn = new byte[appearance.length()];
            int data = Base64Engine.decode(appearance.getBytes("UTF-8"), 0, appearance.length(), arrayIn, 0);
            byte[] newArrayIn = new byte[data];
            ByteBuffer.wrap(arrayIn, 0, data).get(newArrayIn);
            InputByteStream contentsBytes = strmMgr.getInputByteStream(newArrayIn);
            // The XML declaration is put back in front because writeAppearance removes it with
            // SkipXMLPIOutputStream before encoding.
            InputByteStream xmlPreBytes = pdfDoc.getStreamManager().getInputByteStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes("UTF-8"));
            InputByteStream ibs = strmMgr.getInputByteStream(new InputByteStream[]{xmlPreBytes, contentsBytes});
            parser.parse(ibs.toInputStream(), handler);
            ibs.close();
          }
          catch (org.xml.sax.SAXException saxe)
          {
            throw new PDFInvalidXMLException("Unable to parse XFDF annotations", saxe);
          }
          catch (java.io.UnsupportedEncodingException ueEx)
          {
            throw new RuntimeException("UTF8 encoding is not supported.", ueEx);
          }
          catch(java.io.IOException ioEx)
          {
            throw new PDFIOException("Unable to parse XFDF annotations", ioEx);
          }
        }
        catch (PDFException pdfe)
        {
          throw new PDFInvalidXMLException("Unable to create appearance", pdfe);
        }
      }
    }

    /**
     * Runs only for stamps or rotated annotations with an /AP entry. It serializes the appearance
     * to XML through Cos2XMLReader, strips the XML declaration, Base64-encodes the result into a
     * growable buffer and writes it as an appearance element without hex.
     */
    void writeAppearance(ContentHandler handler)
      throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException
    {
      if ((pdfAnnot instanceof PDFAnnotationStamp) || (rotation != PDFAnnotationRotationEnum.NoRotate) ) {
        try {
          if (pdfAnnot.getAppearance() != null) {    
            OutputByteStream out = pdfAnnot.getStreamManager().getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, 10000);
            Base64Engine.EncodedOutputStream encodedOut = new Base64Engine.EncodedOutputStream(out.toOutputStream());
            OutputStream skipPIOut;
            try
            {
              skipPIOut = new SkipXMLPIOutputStream(encodedOut);
            }
            catch (java.io.UnsupportedEncodingException uee)
            {
              throw new RuntimeException("encoding not supported", uee);
            }
            Cos2XMLReader appearanceReader = new Cos2XMLReader(pdfAnnot, ASName.k_AP, this); 
            try 
            {
              ServicesUtil.transformToXML(appearanceReader, null, skipPIOut);
              // Closing the pipeline before closeAndConvert lets the Base64 stream flush its last
              // group into the buffer, so the exported text is complete.
              skipPIOut.close();
            }
            catch(PDFInvalidXMLException ex)
            {
              throw new PDFInvalidDocumentException(ex);
            } 
            this.writeEncodedElement(handler, out.closeAndConvert(), XFDFAnnotation.emptyAttributes, "appearance", false);
          }
        } catch(java.io.IOException ex) {
          throw new PDFIOException(ex);
        } catch (Exception ex) {
          throw new PDFIOException(ex);
        }
      }
    }

}
