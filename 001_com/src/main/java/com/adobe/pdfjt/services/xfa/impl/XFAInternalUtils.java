/*
 * Static helpers that connect a PDF document's XFA form model to its PDF-side objects and keep no
 * state beyond one constant. The main path starts at populateSigWidgetAPCharacteristics. It reads
 * border thickness, stroke name, border color and fill color from a signature field's ui.signature
 * element, found through resolveSignatureElement. It then turns these into a PDF border style and
 * appearance characteristics and sets both on the field's widget annotation. Other helpers
 * canonicalize the template, set lean data-DOM flags on the document's registered listener, decode
 * base64 certificates, find a signature field by SOM expression, and set attributes on elements.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.filter.Base64Engine;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureFieldPDF;
import com.adobe.pdfjt.services.digsig.SignatureFieldXFA;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.template.XFACaption;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.StringAttr;
import com.adobe.xfa.XFA;
import com.adobe.xfa.layout.BoxModelLayout;
import com.adobe.xfa.layout.LayoutEnv;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.UnitSpan;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Holder for static helpers only; the private constructor stops instances being made.
 */
public class XFAInternalUtils
{
    /**
     * Stroke name used for a signature border whose edges are all hidden; it maps to the underline border style.
     */
    public static final String STROKE_UNDERLINED = "underlined";

    private XFAInternalUtils()
    {
    }

    /**
     * A method to canonicalize the XFA Template of a document.
     * 
     * @param document
     *            a PDFDocument.
     * 
     * @param source
     *            a InputByteStream.
     * 
     * @param target
     *            a OutputByteStream.
     */

    public static final void canonicalizeXFATemplate(PDFDocument document, InputByteStream source,
            OutputByteStream target) throws PDFIOException, PDFInvalidXMLException, PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFSecurityException
    {
        // The XFA DOM is created on demand so that its document and app model exist before
        // canonicalizing with the comments-and-default packet set.
        XFADOM xfadom = XFADOMService.ensureXFADOMCreated(document);
        XFACanonicalizer.canonicalize(XFAUtils.g_packets_CommentsAndDefault, xfadom.getXFADocument(),
                xfadom.getAppModel(), source, target);
    }

    /**
     * A method to enable lean XFA data Dom generation
     * @param document PDFDocument.
     * 
     */
    public static void enableLeanDocGeneration(PDFDocument document)
    {
        // If no listener is obtained, the method returns without setting the flag and without
        // reporting it.
        XFADOMServiceListener listener
            = XFADOMService.procureXFADOMServiceListener(document, new XFAProcessingOptions(false, false), false);        
        if (listener != null)
        {
            listener.setLeanDocGenerationEnabled(true);
        }
    }

    /**
     * A method if incremental sections to be merged during lean XFA data Dom generation
     * @param document PDFDocument.
     * 
     */
    public static void enableMergeIncrSectionsDuringLeanDocGeneration(PDFDocument document)
    {
        // Same lookup as enableLeanDocGeneration; this flag sets only whether incremental sections
        // merge, so callers that want lean generation must also enable it.
        XFADOMServiceListener listener
            = XFADOMService.procureXFADOMServiceListener(document, new XFAProcessingOptions(false, false), false);        
        if (listener != null)
        {
            listener.setMergeIncrSectionsDuringLeanDoc(true);
        }
    }
    
    
    /**
     * a method to fetch the XFADOMServiceListener set in the listener registry of the document
     * @param document the PDFDocument
     * @return the XFADOMServiceListener set in the listener registry of the document
     */
    public static XFADOMServiceListener getXFADOMServiceListener(PDFDocument document)
    {
        // The cast needs whatever is registered under XFADOMServiceListener.class to be an
        // XFADOMServiceListener.
        return (XFADOMServiceListener) document.getListenerRegistry().getListener(XFADOMServiceListener.class);
    }
    
    /**
     * Get a decoded base64 DER encoded x.509 cert.
     * 
     * @param certBytes
     *            the Base64 DER encoded cert.
     * 
     * @return a byte[] of the cert
     */
    public static byte[] getDecodedBase64DERCert(byte[] certBytes)
    {
        // Two-pass decode: the call with a null destination only returns the decoded length, which
        // sizes the array; the second call fills it. For example, 8 base64 characters with no
        // padding give a 6-byte array.
        int arrayLength = Base64Engine.decode(certBytes, 0, certBytes.length, null, 0);
        byte[] destinationByteArray = new byte[arrayLength];
        Base64Engine.decode(certBytes, 0, certBytes.length, destinationByteArray, 0);
        return destinationByteArray;
    }

    public static BoxModelLayout getBoxModelLayout(Field field)
    {
        // Each call builds a new LayoutEnv, so nothing is shared between layouts made for
        // different fields.
        LayoutEnv layoutEnv = new LayoutEnv();
        return BoxModelLayout.newBoxModel(field, layoutEnv, false);
    }

    public static XFACaption getCaptionForField(Field field)
    {
        if (field == null)
            return null;

        // resolveNode returns null when the field has no caption child, which gives a null result;
        // a non-null result is cast to Element before wrapping.
        Object caption = field.resolveNode("caption"); // if this comes in as
                                                       // Null, No problem
        if (caption == null)
            return null;
        else
            return new XFACaption((Element) caption);
    }

    /**
     * A null field leaves the string empty, so the result is an empty array, which
     * createAppearanceCharacteristics reads as "no border color". A field with no signature
     * element throws instead.
     */
    private static double[] getBorderColor(PDFDocument doc, Field fld) throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            String colorStr = "";
            if (fld != null)
            {
                Element elm = resolveSignatureElement(doc, fld, "ui.signature", true);
                if (elm == null)
                    throw new PDFInvalidParameterException("There is no signature element in the field");

                // This looks up border, then edge, then color; it passes true as the fourth
                // getElement argument, while getBackgroundColor passes false there.
                Element border = elm.getElement(XFA.BORDERTAG, false, 0, true, false);
                if (border != null)
                {
                    Element edge = border.getElement(XFA.EDGETAG, false, 0, true, false);
                    if (edge != null)
                    {
                        Element color = edge.getElement(XFA.COLORTAG, false, 0, true, false);
                        if (color != null)
                        {
                            // The value is a comma-separated component list, so "255,0,0" becomes
                            // {255.0, 0.0, 0.0} in parseDoubles.
                            colorStr = color.getAttribute(XFA.VALUETAG).getAttrValue();
                        }
                    }
                }
            }
            return parseDoubles(colorStr);
        }
        catch (ExFull e)
        {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
     * The stroke name falls back to "solid" when there is no field, border or edge; toBorderStyle
     * and getDashPattern map the result.
     */
    private static String getBorderStrokeName(PDFDocument doc, Field fld) throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            String val = "solid";
            if (fld != null)
            {
                Element elm = resolveSignatureElement(doc, fld, "ui.signature", true);
                if (elm == null)
                    throw new PDFInvalidParameterException("There is no signature element in the field");

                Element border = elm.getElement(XFA.BORDERTAG, false, 0, true, false);
                if (border != null)
                {
                    // This check comes before reading the first edge, because otherwise a border
                    // with every edge hidden would report that edge's stroke rather than the
                    // underline case.
                    if (isAllEdgesHidden(border))
                    {
                        val = STROKE_UNDERLINED;
                    }
                    else
                    {
                        Element edge = border.getElement(XFA.EDGETAG, false, 0, true, false);
                        if (edge != null)
                        {
                            val = edge.getAttribute(XFA.STROKETAG, false, false).getAttrValue();
                        }
                    }
                }
            }
            return val;
        }
        catch (ExFull e)
        {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
     * Returns the raw measurement text, or an empty string when there is no field or edge;
     * createBorderStyle parses it with UnitSpan.
     */
    private static String getBorderThickness(PDFDocument doc, Field fld) throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            String val = "";
            if (fld != null)
            {
                Element elm = resolveSignatureElement(doc, fld, "ui.signature", true);
                if (elm == null)
                    throw new PDFInvalidParameterException("There is no signature element in the field");

                Element border = elm.getElement(XFA.BORDERTAG, false, 0, true, false);
                if (border != null)
                {
                    Element edge = border.getElement(XFA.EDGETAG, false, 0, true, false);
                    if (edge != null)
                    {
                        val = edge.getAttribute(XFA.THICKNESSTAG, false, false).getAttrValue();
                    }
                }
            }
            return val;
        }
        catch (ExFull e)
        {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
     * Returns null when the document has no template model or the resolved node is not an Element;
     * the callers here treat that null as a missing signature element and throw. Every caller in
     * this class passes simple=true, so it uses the one-argument resolveNode.
     */
    private static Element resolveSignatureElement(PDFDocument doc, Field fld, String expr, boolean simple)
            throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            XFADOM xfadom = XFADOMService.ensureXFADOMCreated(doc);
            if (xfadom.getTemplateModel() == null)
            {
                return null;
            }

            Node ret = null;
            if (simple)
            {
                ret = fld.resolveNode(expr);
            }
            else
            {
                ret = fld.resolveNode(expr, true, false, false);
            }
            return (!(ret instanceof Element)) ? null : (Element) ret;
        }
        catch (ExFull e)
        {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
     * Reads border.fill.color, unlike getBorderColor, which reads border.edge.color. Empty input
     * gives an empty array, which leaves the background color unset.
     */
    private static double[] getBackgroundColor(PDFDocument doc, Field fld) throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            String colorStr = "";
            if (fld != null)
            {
                Element elm = resolveSignatureElement(doc, fld, "ui.signature", true);
                if (elm == null)
                    throw new PDFInvalidParameterException("There is no signature element in the field");

                // This passes false as the fourth getElement argument, where the border-color
                // lookup passes true.
                Element border = elm.getElement(XFA.BORDERTAG, false, 0, false, false);
                if (border != null)
                {
                    Element fillElem = border.getElement(XFA.FILLTAG, false, 0, false, false);
                    if (fillElem != null)
                    {
                        Element color = fillElem.getElement(XFA.COLORTAG, false, 0, false, false);
                        if (color != null)
                        {
                            colorStr = color.getAttribute(XFA.VALUETAG).getAttrValue();
                        }
                    }
                }
            }
            return parseDoubles(colorStr);
        }
        catch (ExFull e)
        {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
     * Fills the widget's border style and appearance characteristics from the XFA side of the
     * field. A field with no XFA part passes a null Field, so the defaults apply: empty thickness,
     * solid style and no colors.
     */
    public static void populateSigWidgetAPCharacteristics(SignatureFieldInterface sigField, BoxModelLayout layout)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (sigField == null)
        {
            throw new PDFInvalidParameterException("Signature Field passed is null.");
        }
        // The PDF side and its annotation are used without a null check, so the signature field
        // must already have a widget annotation.
        SignatureFieldPDF pdfField = sigField.getPDFField();
        SignatureFieldXFA xfaField = null;
        PDFAnnotationWidget annot = pdfField.getPDFFieldSignature().getAnnotation();
        xfaField = sigField.getXFAField();

        // Border style and appearance characteristics are built independently, so each one
        // resolves the signature element again.
        annot.setBorderStyle(createBorderStyle((xfaField != null) ? xfaField.getXFAFieldSignature() : null, sigField
                .getPDFDocument()));
        annot.setAppearanceCharacteristics(createAppearanceCharacteristics((xfaField != null) ? xfaField
                .getXFAFieldSignature() : null, sigField.getPDFDocument(), layout));
    }

    private static PDFBorderStyle createBorderStyle(Field fld, PDFDocument doc) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // getBorderThickness may return an empty string, for example when there is no XFA field,
        // and UnitSpan has to accept that text.
        UnitSpan thicknessUS = new UnitSpan(getBorderThickness(doc, fld));
        // 19 is the unit code for points
        UnitSpan thicknessInPoints = new UnitSpan(thicknessUS.valueAsUnit(19));
        // value() is divided by 1000 to get points as a double, so a value of 1500 gives a
        // 1.5-point border.
        double thickness = ((double) thicknessInPoints.value()) / 1000L;

        // getBorderStrokeName runs twice, here and for the dash pattern, and each run resolves the
        // signature element again.
        PDFBorderStyle.Style style = toBorderStyle(getBorderStrokeName(doc, fld));

        return PDFBorderStyle.newInstance(doc, thickness, style, getDashPattern(style, getBorderStrokeName(doc, fld)));
    }

    /**
     * Matching ignores case. Any name outside the listed strokes throws, which stops the whole
     * widget population.
     */
    private static PDFBorderStyle.Style toBorderStyle(String strokeName) throws PDFInvalidParameterException
    {
        if (strokeName.equalsIgnoreCase("dashed") || strokeName.equalsIgnoreCase("dashDot")
                || strokeName.equalsIgnoreCase("dashdotdot") || strokeName.equalsIgnoreCase("dotted"))
            return PDFBorderStyle.Style.Dashed;
        if (strokeName.equalsIgnoreCase("solid"))
            return PDFBorderStyle.Style.Solid;
        if (strokeName.equalsIgnoreCase("lowered") || strokeName.equalsIgnoreCase("etched"))
            return PDFBorderStyle.Style.Inset;
        if (strokeName.equalsIgnoreCase("raised") || strokeName.equalsIgnoreCase("embossed"))
            return PDFBorderStyle.Style.Beveled;
        if (strokeName.equalsIgnoreCase(STROKE_UNDERLINED))
            return PDFBorderStyle.Style.Underline;
        throw new PDFInvalidParameterException("Edge Stroke value of " + strokeName
                + " is not supported by our ap generation code");
    }

    /**
     * Get the dash pattern as a long[]
     * 
     * @param style
     *            PDFBorderStyle.Style the border style
     * @param strokeName
     *            String name from the XFA dom
     * @return the long[] dash pattern
     */
    private static long[] getDashPattern(PDFBorderStyle.Style style, String strokeName)
    {
        // Only Dashed and Solid get a pattern; Inset, Beveled and Underline keep this empty array.
        long[] dashPattern = {};
        if (style == PDFBorderStyle.Style.Dashed)
        {
            // Each Dashed stroke name picks its own alternating on/off dash array; for example
            // "dashDot" gives {3,2,1,2}, which is 3 on, 2 off, 1 on, 2 off.
            if (strokeName.equalsIgnoreCase("dotted"))
            {
                dashPattern = new long[] { 1, 2 };
            }
            if (strokeName.equalsIgnoreCase("dashDot"))
            {
                dashPattern = new long[] { 3, 2, 1, 2 };
            }
            if (strokeName.equalsIgnoreCase("dashdotdot"))
            {
                dashPattern = new long[] { 3, 2, 1, 2, 1, 2 };
            }
            if (strokeName.equalsIgnoreCase("dashed"))
            {
                dashPattern = new long[] { 4, 2 };
            }
        }
        if (style == PDFBorderStyle.Style.Solid)
        {
            // Solid uses {1,0}, meaning 1 on and 0 off, which draws an unbroken line.
            dashPattern = new long[] { 1, 0 };
        }

        return dashPattern;
    }

    /**
     * Splits on commas and parses each piece. StringTokenizer skips empty pieces, so "1,,2" gives
     * {1.0, 2.0}, and "" gives an empty array. A non-numeric piece throws NumberFormatException.
     */
    private static double[] parseDoubles(String s)
    {
        StringTokenizer st = new StringTokenizer(s, ",");
        double[] ret = new double[st.countTokens()];
        int idx = 0;
        while (st.hasMoreTokens())
        {
            ret[idx++] = Double.parseDouble(st.nextToken());
        }
        return ret;
    }

    /**
     * Colors are set only when parsing produced at least one component. Rotation comes from the
     * layout angle in degrees, or 0 when no layout is given.
     */
    private static PDFAppearanceCharacteristics createAppearanceCharacteristics(Field fld, PDFDocument doc,
            BoxModelLayout layout) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        PDFAppearanceCharacteristics apc = PDFAppearanceCharacteristics.newInstance(doc);
        double[] vals = getBorderColor(doc, fld);
        if (vals.length > 0)
            apc.setBorderColor(vals);
        vals = getBackgroundColor(doc, fld);
        if (vals.length > 0)
            apc.setBackgroundColor(vals);
        int rot = 0;
        if (layout != null)
        {
            rot = layout.getAngle().degrees();
        }
        apc.setRotation(PDFRotation.getInstance(rot));
        return apc;
    }

    /**
     * Returns true only when exactly three child edges have presence "hidden"; this is the test
     * for the underline stroke.
     */
    private static boolean isAllEdgesHidden(Element border) throws PDFInvalidParameterException
    {
        try
        {
            int hiddenCount = 0; // we can have edge, edge1, edge2, edge3 so
                                 // counting hidden edges and then compare with 3
                                 // same effect as counting visible edges and comparing with 0

            if (border != null)
            {
                // It walks only the direct XFA children of the border and keeps those whose class
                // name is "edge", since a border can also hold other children such as fill.
                for (Node edge = border.getFirstXFAChild(); edge != null; edge = edge.getNextXFASibling())
                {
                    if (edge.getClassName().equals("edge"))
                    {
                        if (((Element) edge).getAttribute(XFA.PRESENCETAG, false, false).getAttrValue().equals(
                                "hidden"))
                        {
                            hiddenCount++;
                        }
                    }
                }
            }

            if (hiddenCount == 3)
            {
                return true;
            }
            return false;
        }
        catch (ExFull e)
        {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
     * updates an attribute for a dom element. The updating sets the given value, or an empty value if none is given.
     * 
     * @param element
     *            the element to update
     * @param attrKey
     *            the attribute key
     * @param key
     *            the key to use as the name
     * @param value
     *            the value to set
     */
    public static void updateAttribute(Element element, int attrKey, String key, String value)
            throws PDFInvalidParameterException
    {
        // A non-null value overwrites an existing attribute, or otherwise adds a new StringAttr
        // under attrKey. A null value always sets an empty-string attribute.
        if (value != null)
        {

            // first check if the attribute is already there so that
            // re-seeting could be done if it already exists
            if (element.getAttribute(attrKey, true, false) != null)
            {
                // The existing-attribute case sets the value by name, with key used for both name
                // arguments and a null first argument.
                element.setAttribute(null, key, key, value);
            }
            else
            {
                Attribute att = createStringAttr(key, value);
                setAttributeChecked(element, att, attrKey);
            }
        }
        else
        {
            Attribute att = createStringAttr(key, "");
            setAttributeChecked(element, att, attrKey);
        }
    }

    private static StringAttr createStringAttr(String key, String value)
    {
        return new StringAttr(key, value);
    }

    /**
     * Turns the XFA library's ExFull into the PDF exception type that the callers here declare.
     */
    private static void setAttributeChecked(Element element, Attribute att, int attrKey)
            throws PDFInvalidParameterException
    {
        try
        {
            element.setAttribute(att, attrKey);
        }
        catch (ExFull e)
        {
            throw new PDFInvalidParameterException(e);
        }
    }

    /**
     * Get the signature Field present in the XFA Form DOM with the given SOM expression.
     * 
     * @return Field an XFA field in the XFA Tree or Null if the fieldSOMExpression is not present in XFA.
     * @throws PDFSecurityException
     *             if security settings do not permit the method.
     */
    public static Field getXFASignatureField(XFADOM xfaDOMService, String signatureSOMExpression)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // A null DOM gives null rather than an exception, the same result as when no field
        // matches.
        if (xfaDOMService == null)
        {
            return null;
        }
        try
        {
            List<Field> xfaSigFields = null;
            // Only documents reported as XFA are searched. For any other type the list stays null,
            // so iterateAndSearchField returns null.
            if (XFAService.getDocumentType(xfaDOMService.getPDFDocument()).isXFA())
            {
                xfaSigFields = new XFADOMProcessor(xfaDOMService).getFieldsFromFormDOM("ui.signature");
            }
            return iterateAndSearchField(xfaSigFields, signatureSOMExpression);
        }
        catch (PDFInvalidParameterException e)
        {
            // A parameter failure during lookup is rethrown as a document exception that names the
            // requested expression.
            throw new PDFInvalidDocumentException("No XFA field with som expression " + signatureSOMExpression
                    + " exists in the XFA", e);
        }
    }

    /**
     * Linear search that returns the first field whose trimmed SOM expression exactly equals the
     * given one. Only the field side is trimmed and the comparison is case-sensitive. A null list
     * gives null.
     */
    public static Field iterateAndSearchField(List<Field> xfaFields, String somExpression)
            throws PDFInvalidParameterException
    {
        if (xfaFields != null)
        {
            for (int iCount = 0; iCount < xfaFields.size(); iCount++)
            {
                Field field = xfaFields.get(iCount);
                String xfaFieldSOMExpr = SOMExpressionUtils.trimSomExpression(field.getSOMExpression());
                if (xfaFieldSOMExpr.equals(somExpression))
                    return field;
            }
        }
        return null;
    }

    /**
     * mark the XFADOM as changed
     * 
     * @param xfaDOMService
     *            the XFADOM that is modified.
     */
    public static void markXFADOMDirty(XFADOM xfaDOMService)
            throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Flags the XFA DOM as modified through setChanged.
        xfaDOMService.setChanged();
    }
}
