/*
 * Reads XFA template settings for a form field and copies them into the AppearanceAttributes used
 * for appearance generation. getXFAField finds the XFA Field that matches a PDF field by its
 * qualified name. The package-level helpers then read that Field's caption, font, paragraph and
 * margin elements and fill the StyleAttributes and RCGOptions held by the attributes object.
 * allowNeutral checks a single check-button setting. XFA enum values are compared against fixed
 * integer constants, and measurements are converted with one fixed unit code, then turned into
 * strings where the style setters take strings.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.ap.StyleAttributes;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.impl.RichTextHandler;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.xfa.Element;
import com.adobe.xfa.Measurement;
import com.adobe.xfa.Node;
import com.adobe.xfa.ProtoableNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.content.ExDataValue;
import com.adobe.xfa.content.TextValue;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.template.ui.UI;

import java.util.Arrays;

public class XFAAttributesUtils
{

    /**
     * Returns true only when the field's UI child element is a check button whose allow-neutral
     * enum equals the one constant tested. A null field, a missing UI element or any other UI type
     * gives false.
     */
    public static boolean allowNeutral(Field field, XFADOM xfaDom) 
            throws PDFInvalidDocumentException, 
            PDFIOException, 
            PDFSecurityException, 
            PDFInvalidParameterException, 
            PDFUnableToCompleteOperationException, 
            PDFFontException
    {
        if (field != null)
        {
            UI ui = (UI) field.peekElement(XFA.UITAG, false, 0);
            if (ui != null)
            {
                Element uiElement = ui.getUIElement(true);
                if (uiElement != null && uiElement.isSameClass(XFA.CHECKBUTTONTAG))
                {
                    if (uiElement.getEnum(XFA.ALLOWNEUTRALTAG) == 1074003969)
                        return true;
                }
            }
        }
        return false;
    }
    
    /**
     * pdfField must be non-null because its qualified name is resolved; a null xfaDom gives null.
     */
    public static Field getXFAField(XFADOM xfaDom, PDFField pdfField) 
            throws PDFInvalidDocumentException, 
            PDFIOException, 
            PDFSecurityException, 
            PDFInvalidParameterException, 
            PDFUnableToCompleteOperationException, 
            PDFFontException
    {
        Node parentNode = null;
        Node node = null;

        // try to find the node in the form model
        if (xfaDom != null)
        {
            if (xfaDom.formModelExists())
            {
                parentNode = xfaDom.getFormModel();
                node = parentNode.resolveNode(pdfField.getQualifiedName());

                // check and resolve if node has proto
                if (node instanceof ProtoableNode)
                {
                    Node proto = ((ProtoableNode) node).getProto();
                    if (proto instanceof Field)
                    {
                        return (Field) proto;
                    }
                }
                if (node instanceof Field)
                {
                    return (Field) node;
                }
            }

            // The template model is tried only when the form model is absent or resolved nothing;
            // a non-Field node from the form model makes the method return null.
            if (node == null)
            {
                // try to find the node in the template model
                parentNode = xfaDom.getTemplateModel();
                node = parentNode.resolveNode(pdfField.getQualifiedName());
                if (node instanceof Field)
                    return (Field) node;
            }
        }
        return null;
    }
    
    /**
     * The caption element is used without a null check, so it must exist. Its font element drives
     * underline, strike-through and baseline shift, and its para element drives alignment, indents
     * and spacing.
     */
    static void applyCaptionStyle(AppearanceAttributes attributes, Field field)
    {
        Element captionElement = field.peekElement(XFA.CAPTIONTAG, true, 0);
        applyTextDecoration(attributes, captionElement.peekElement(XFA.FONTTAG, true, 0));
        applyParagraphStyle(attributes, captionElement.peekElement(XFA.PARATAG, true, 0));
    }

    /**
     * Each of the four margin insets becomes the matching RCGOptions padding, converted with the
     * same unit code; the margin element and all four measurements must be present.
     */
    static void applyMarginPadding(Field field, AppearanceAttributes attributes) throws PDFInvalidParameterException
    {
        Measurement mes = null;
        RCGOptions rcgOptions = attributes.getRcgOptions();
        Element margin = field.peekElement(XFA.MARGINTAG, true, 0);
        mes = (Measurement) margin.getAttribute(XFA.LEFTINSETTAG);
        rcgOptions.setPaddingLeft( mes.getValueAsUnit(3932160) );
        mes = (Measurement) margin.getAttribute(XFA.TOPINSETTAG);
        rcgOptions.setPaddingTop( mes.getValueAsUnit(3932160) );
        mes = (Measurement) margin.getAttribute(XFA.RIGHTINSETTAG);
        rcgOptions.setPaddingRight( mes.getValueAsUnit(3932160) );
        mes = (Measurement) margin.getAttribute(XFA.BOTTOMINSETTAG);
        rcgOptions.setPaddingBottom( mes.getValueAsUnit(3932160) );
    }

    static void applyTextDecoration(AppearanceAttributes attributes, Element fontElement)
    {
        StyleAttributes styles = attributes.getStyleAttributes();
        // onlyWord chooses between the two strings for each underline kind. The single-underline
        // constant gives "underline" when it is true and "word" when false, and the
        // double-underline constant gives "double" or "double word". Any other value sets no
        // underline.
        boolean onlyWord = (fontElement.getEnum(XFA.UNDERLINEPERIODTAG) == 1245184);
        int underlineState = fontElement.getEnum(XFA.UNDERLINETAG);
        if (underlineState == 1179649)
        {
            String textDecoration = onlyWord ? "underline" : "word";
            styles.setTextDecorationUnderline(textDecoration);
        }
        else if (underlineState == 1179650)
        {
            String textDecoration = onlyWord ? "double" : "double word";
            styles.setTextDecorationUnderline(textDecoration);
        }
        // The variable is reused for the line-through enum: two constants map to single and double
        // strike-through, and anything else leaves strike-through unset.
        underlineState = fontElement.getEnum(XFA.LINETHROUGHTAG);
        if (underlineState == 786433)
        {
            String textDecoration = "line-through";
            styles.setTextDecorationStrikeThrough(textDecoration);
        }
        else if (underlineState == 786434)
        {
            String textDecoration = "double-line-through";
            styles.setTextDecorationStrikeThrough(textDecoration);
        }
        
        // Baseline shift is stored only when explicitly specified, as the text of a double; for
        // example, a converted value of 2 becomes "2.0".
        if (fontElement.isPropertySpecified(XFA.BASELINESHIFTTAG, true, 0))
        {
            Measurement mes = (Measurement) fontElement.getAttribute(XFA.BASELINESHIFTTAG);
            styles.setBaselineShift(Double.valueOf(mes.getValueAsUnit(3932160)).toString());
        }
    }

    static void applyParagraphStyle(AppearanceAttributes attributes, Element paraElement)
    {
        StyleAttributes styles = attributes.getStyleAttributes();
        RCGOptions rcgOptions = attributes.getRcgOptions();
        Element p = paraElement;

        // The five horizontal alignment constants map in order to text alignment 0 through 4; an
        // unmatched value leaves the alignment as it was.
        switch (p.getEnum(XFA.HALIGNTAG))
        {
        case 1441792:
            styles.setTextAlignment(0);
            break;
        case 1441793:
            styles.setTextAlignment(1);
            break;
        case 1441794:
            styles.setTextAlignment(2);
            break;
        case 1441795:
            styles.setTextAlignment(3);
            break;
        case 1441796:
            styles.setTextAlignment(4);
            break;
        }
        // Three vertical alignment constants map to Top, Middle and Bottom; other values keep the
        // current vertical alignment.
        switch (p.getEnum(XFA.VALIGNTAG))
        {
        case 4063232:
            rcgOptions.setVerticalAlignment(RCGAlignment.Top);
            break;
        case 4063233:
            rcgOptions.setVerticalAlignment(RCGAlignment.Middle);
            break;
        case 4063234:
            rcgOptions.setVerticalAlignment(RCGAlignment.Bottom);
            break;
        }
        // Each paragraph measurement below is copied only when it is specified on the element. It
        // is converted with the same unit code as the margins and stored as its String.valueOf
        // text.
        if (p.isPropertySpecified(XFA.LINEHEIGHTTAG, true, 0))
        {
            Measurement mes = (Measurement) p.getAttribute(XFA.LINEHEIGHTTAG);
            styles.setLineHeight(String.valueOf(mes.getValueAsUnit(3932160)));
        }
        if (p.isPropertySpecified(XFA.MARGINLEFTTAG, true, 0))
        {
            Measurement mes = (Measurement) p.getAttribute(XFA.MARGINLEFTTAG);
            styles.setLeftIndent(String.valueOf(mes.getValueAsUnit(3932160)));
        }
        if (p.isPropertySpecified(XFA.MARGINRIGHTTAG, true, 0))
        {
            Measurement mes = (Measurement) p.getAttribute(XFA.MARGINRIGHTTAG);
            styles.setRightIndent(String.valueOf(mes.getValueAsUnit(3932160)));
        }
        if (p.isPropertySpecified(XFA.TEXTINDENTTAG, true, 0))
        {
            Measurement mes = (Measurement) p.getAttribute(XFA.TEXTINDENTTAG);
            styles.setTextIndent( String.valueOf(mes.getValueAsUnit(3932160)));
        }
        if (p.isPropertySpecified(XFA.SPACEABOVETAG, true, 0))
        {
            Measurement mes = (Measurement) p.getAttribute(XFA.SPACEABOVETAG);
            styles.setSpaceBefore(String.valueOf(mes.getValueAsUnit(3932160)));
        }
        if (p.isPropertySpecified(XFA.SPACEBELOWTAG, true, 0))
        {
            Measurement mes = (Measurement) p.getAttribute(XFA.SPACEBELOWTAG);
            styles.setSpaceAfter(String.valueOf(mes.getValueAsUnit(3932160)));
        }
    }

    /**
     * Returns null and leaves the rich-text flag unchanged when the caption, its value element,
     * that element's child or the child's text is missing.
     */
    static String getCaptionRichText(Field field, AppearanceAttributes attributes) throws PDFInvalidParameterException
    {
        String captionRichValue = null;
        Element captionElement = field.peekElement(XFA.CAPTIONTAG, true, 0);
        if(captionElement != null)
        {
            Element valueElement = captionElement.peekElement(XFA.VALUETAG, true, 0);
            if (valueElement != null)
            {
                Node node = valueElement.getOneOfChild(true, true);
                if (node != null)
                {
                    // An exData child is taken as rich text and returned as it is, with the flag
                    // set to true.
                    if (node.isSameClass(XFA.EXDATATAG))
                    {
                        captionRichValue = ((ExDataValue) node).getValue(true, false, false);
                        attributes.setRichText(true);
                    }
                    else
                    {
                        // Any other child is cast to TextValue. Its plain string is wrapped in a
                        // one-element list and converted to rich text, while the flag is set to
                        // false.
                        captionRichValue = ((TextValue) node).getValue();
                        if (captionRichValue != null)
                        {
                            String[] value = { captionRichValue };
                            captionRichValue = RichTextHandler.convertString2RichText(Arrays.asList(value));
                            attributes.setRichText(false);
                        }
                    }
                }
            }
        }
        return captionRichValue;
    }
}
