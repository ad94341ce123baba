/*
 * Provides static helpers over a PDF document's XFA form: saving the XFA DOM, finding signature
 * fields in the form DOM, reading a field's font element, locale and attributes, removing template
 * fields, measuring a signature widget's box in points, and choosing a non-conflicting name for a
 * new signature field. Most methods reach the XFA through a new XFADOMProcessor or through
 * XFADOMService.ensureXFADOMCreated on the document passed in. removeField marks the DOM dirty
 * after editing it. generateUniqueQualifiedName checks the document type first. For XFA documents
 * it resolves the short name in the template model; for other documents it compares against the
 * interactive form's fully qualified field names.
 */
package com.adobe.pdfjt.services.xfa;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;
import com.adobe.pdfjt.services.xfa.impl.XFADOMProcessor;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;
import com.adobe.pdfjt.services.xfa.template.XFACaption;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.XFA;
import com.adobe.xfa.layout.BoxModelLayout;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.LcLocale;
import com.adobe.xfa.ut.Margins;
import com.adobe.xfa.ut.Rect;
import com.adobe.xfa.ut.UnitSpan;

import java.io.OutputStream;
import java.util.List;

/**
 * XFAUtils is a class for XFA specific utility functions.
 */
public class XFAUtils
{
    /**
     * Names of seven XFA packets, kept in this fixed order.
     */
    public static final String[] g_packets_CommentsAndDefault = 
    { "template", "config", "sourceSet", "connectionSet", "stylesheet", "localeSet", "dataDescription" };

    /**
     * Holds only static members, so the private constructor stops instances being made.
     */
    private XFAUtils()
    {
    }
    
    public static void saveXFA(PDFDocument pdfDoc) 
			throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Passes a null output stream; what serialization does without a stream is decided by
        // XFADOMProcessor.serialize.
        saveXFA(pdfDoc, null);
    }
    
    public static void saveXFA(PDFDocument pdfDoc, OutputStream outputStream) 
			throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A new processor is built over the document on each call and then serialized with the
        // document's own XFA processing options.
        XFADOMProcessor xfaDom = new XFADOMProcessor(pdfDoc);
        
        xfaDom.serialize(outputStream, XFADOMService.getXFAProcessingOptions(pdfDoc));
        
    }
    
	/**
	 * Check if a XFA field is in good position for the signature to be applied.
	 * The position is not good if the field or any of its ancestors may occur
	 * more than once (an occur element with max of -1 or greater than 1).
	 * 
	 * @param pdfDoc - PDFDocument
	 * @param inField - XFA field to check
	 * @return true if no ancestor of the field can repeat, false otherwise
	 */
	public static boolean isSignatureFieldInGoodPosition(PDFDocument pdfDoc, Field inField) 
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		if(inField == null)
		{
			return false;
		}
		
		// The walk starts at the parent, so an occur element on the field itself is never
		// examined; a field with no parent is rejected outright.
		Element inElement = inField.getXFAParent();
		if(inElement == null)
		{
			return false;
		}
		
		while(inElement != null)
		{
			// Looks at the occur child of the current container; containers without one are passed
			// over and the walk keeps climbing.
			Element peekedElement = inElement.peekElement(XFA.OCCURTAG, false, 0);
			if(peekedElement != null)
			{
				Attribute maxAtt = peekedElement.getAttribute(XFA.MAXTAG, true, false);
				if(maxAtt != null)
				{
					// The max text is parsed as an integer, so a non-numeric value raises
					// NumberFormatException. For example, max "-1" (unbounded) or "3" returns
					// false, while "1" keeps climbing.
					if(Integer.valueOf(maxAtt.getAttrValue()).intValue() == -1 ||
							Integer.valueOf(maxAtt.getAttrValue()).intValue() > 1)
					{
						//Not good position
						return false;
					}					
				}
			}
			
			// The loop ends at the root, where getXFAParent yields null, and only then is true
			// returned.
			inElement = inElement.getXFAParent();
		}
		
		return true;
	}
    
    /**
     * Get an XFA field which is a signature field from all the XFA fields associated with the document
     * @param pdfDoc - PDFDocument
     * @param som - SOM expression of the field
     * @return - An Xfa field object
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public static Field getXFASignatureField(PDFDocument pdfDoc, String som)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
   {
        try
        {
            List<Field> sigFields = enumerateXFASignatureFields(pdfDoc);
            
            // The search only covers fields returned by enumerateXFASignatureFields, so a
            // non-signature field with the same SOM is not found.
            Field xfaField = XFAInternalUtils.iterateAndSearchField(sigFields, som);
            
            return xfaField;
            
        }
        catch (PDFInvalidParameterException e)
        {
            // A failed search is reported as a document problem rather than a parameter problem,
            // with the original exception kept as the cause.
            throw new PDFInvalidDocumentException("No XFA field with som expression "
                    + som + " exists in the XFA", e);
        }
   }

    /**
    * Enumerates all the signature fields present in XFA document.
    * The signature fields present in non-XFA document are handled by {@link PDFInteractiveForm}.
    * This method supports only XFA document.
    * For non-XFA document, this method returns null
    *
    * @param pdfDoc - PDFDocument
    * @return List of Xfa signature fields
    * @throws PDFInvalidDocumentException
    * @throws PDFIOException
    * @throws PDFSecurityException
    * @throws PDFInvalidParameterException
    */
    public static List<Field> enumerateXFASignatureFields(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (XFAService.getDocumentType(pdfDoc).isXFA())
        {
            XFADOMProcessor domProcessor = new XFADOMProcessor(pdfDoc);
            // Collects form-DOM fields selected by the "ui.signature" expression.
            return domProcessor.getFieldsFromFormDOM("ui.signature");
        }

        // Non-XFA documents get null rather than an empty list, so callers must test for null.
        return null;
    }
    
	public static Element getFontElement(Field field, boolean noCreate)
			throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		Element fontElement = null;
		
		if(field == null)
		{
			throw new PDFInvalidParameterException("Null field provided. Cannot extract font information");
		}
		
		try
		{
			// noCreate is inverted into the create flag, so passing false allows a missing font
			// child to be created. A library ExFull is rethrown as a parameter exception.
			fontElement = field.getElement(XFA.FONTTAG, !noCreate, 0, true, false);
		}
		catch (ExFull e)
		{
			throw new PDFInvalidParameterException(e);
		}
		
		return fontElement;
	}
    
    public static String getLocale(Field field, String locale)
    {
        // Check for locale from the application
        String locName = null;

        // An ambient locale takes the caller's value, which may be null; otherwise the field's own
        // installed locale is used.
        if (field.isInstalledLocaleAmbient())
        {
            // The object does not have its own locale
            if (locale != null)
                locName = locale;
        }
        else
        {
            // The object has its own locale
            locName = field.getInstalledLocale();
        }
        LcLocale lcLocale = new LcLocale(locName);
        // Any name LcLocale rejects, including one left null above, falls back to en_US, so the
        // method always returns some locale name.
        if (!lcLocale.isValid())
        {
            lcLocale = new LcLocale("en_US");
        }
        
        return lcLocale.getName();
    }

    public static String getAttributeValue(Element fontElement, String attrName)
			throws PDFInvalidParameterException
	{
		String attVal = null;
		try
		{
			int attCount = fontElement.getNumAttrs();
			
			// A linear scan by index where the first exact, case-sensitive name match wins; null
			// is returned when no attribute matches.
			for(int i=0; i< attCount; i++)
			{
				if(fontElement.getAttrName(i).equals(attrName))
				{
					attVal = fontElement.getAttrVal(i);
					break;
				}
			}
		}
		catch (ExFull e)
		{
			throw new PDFInvalidParameterException(e);
		}
		
		return attVal;
	}

	public static void removeField(PDFDocument pdfDoc, Field field) 
			throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		try
		{
			XFADOM xfaDom = XFADOMService.ensureXFADOMCreated(pdfDoc);
			TemplateModel tModel = xfaDom.getTemplateModel();

			// The template model must exist before anything is removed; otherwise a parameter
			// exception is thrown and the field is left in place.
			if (null == tModel)
			{
				throw new PDFInvalidParameterException("Template model not present");
			}

			field.remove();

            // Marking the DOM dirty after removal records that the in-memory XFA no longer matches
            // what was loaded.
            XFAInternalUtils.markXFADOMDirty(xfaDom);
		}
		catch(ExFull e)
		{
			throw new PDFInvalidParameterException(e);
		}
		
	}

    /**
     * Get the bounding box of an Xfa widget
     * @param layout - layout of the field
     * @param caption - caption of the field
     * @return - Bounding box against all 4 co-ordinate positions
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static ASRectangle getWidgetBoundingBox(BoxModelLayout layout, XFACaption caption)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing layout yields null rather than an exception.
        if (null == layout)
            return null;

        // Get nominal extent first
        Rect rect = layout.getNominalExtent();
        Margins margins = layout.getNominalExtentMargins();
        
        // The nominal extent is shrunk by its margins and converted to points, then normalized.
        // For example, left 0 and right 144 with 9-point side margins give left 9 and right 135.
        ASRectangle rectangle = new ASRectangle(
                toPoints(rect.left()) + toPoints(margins.marginLeft()),
                toPoints(rect.bottom()) - toPoints(margins.marginBottom()),
                toPoints(rect.right()) - toPoints(margins.marginRight()),
                toPoints(rect.top()) + toPoints(margins.marginTop())).normalized();
        
        // Get caption info
        XFACaption.Placement capPlacement = caption.getPlacement();    // [ left, top, right, bottom, inline ]
        double capReserve = toPoints(caption.getReserve());                          // [ points ]
        
        if (capPlacement == XFACaption.Placement.INLINE)
            throw new PDFUnsupportedFeatureException("A placement of inline is not supported for signature fields");
        else if (capPlacement == XFACaption.Placement.LEFT)
        {
            // A LEFT caption takes its reserve from the left edge: with left 9 and a reserve of 36
            // the widget starts at 45. RIGHT, TOP and BOTTOM trim their own edge the same way.
            rectangle = new ASRectangle(
                    rectangle.left() + capReserve,
                    rectangle.bottom(),
                    rectangle.right(),
                    rectangle.top());
        }
        else if (capPlacement == XFACaption.Placement.RIGHT)
        {
            rectangle = new ASRectangle(
                    rectangle.left(),
                    rectangle.bottom(),
                    rectangle.right() - capReserve,
                    rectangle.top());
        }
        else if (capPlacement == XFACaption.Placement.TOP)
        {
            rectangle = new ASRectangle(
                    rectangle.left(),
                    rectangle.bottom(),
                    rectangle.right(),
                    rectangle.top() - capReserve);
        }
        else if (capPlacement == XFACaption.Placement.BOTTOM)
        {
            rectangle = new ASRectangle(
                    rectangle.left(),
                    rectangle.bottom() + capReserve,
                    rectangle.right(),
                    rectangle.top());
        }
        // A placement matching none of the branches leaves the margin-adjusted rectangle
        // unchanged.
        return rectangle;
    }

    private static double toPoints(UnitSpan value)
    {
        // Converts to inches and then to 72 points per inch. The double cast keeps the division
        // from truncating: 500 units at 1000 per inch gives 0.5 inch, which is 36 points.
        return value.value() / (double) value.unitsPerInch() * 72d;
    }

    public static String generateUniqueQualifiedName(String qualifiedName, PDFFieldNode field) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidXMLException, PDFConfigurationException, PDFInvalidParameterException
    {
        // A null name or field returns null, while an empty name is treated as an error.
        if (qualifiedName == null || field == null)
        {
            return null;
        }

        if (qualifiedName.length() == 0)
        {
            throw new PDFInvalidParameterException("An empty qualified name is not allowed");
        }

        PDFDocument pdfDocument = field.getPDFDocument();
        PDFCatalog catalog = pdfDocument.requireCatalog();
        // Fetches the interactive form, procuring it if needed, because both branches below look
        // up names through it.
        PDFInteractiveForm intrForm = catalog.procureInteractiveForm();
        if (isXFADocument(field.getPDFDocument()))
        {
            if (qualifiedName.indexOf('.') != -1)
            {
                // Keeps only the last dot-separated segment, so "form1.page.sig" becomes "sig".
                qualifiedName = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
            }
            // If the short name already resolves in the template, an indexed replacement is built.
            // Otherwise execution falls through and the short name is returned unchanged.
            if (qualifiedName != null && xfaFieldExists(qualifiedName, intrForm.getPDFDocument()))
            {
                return getXFASignatureName(qualifiedName, intrForm.getPDFDocument());
            }
        }
        else
        {
            String qualifiedNameToBeChecked = qualifiedName;
            String currentQualifiedParentName = field.getQualifiedName();
            // A name equal to the field's own qualified name is returned as is, so a field is
            // never counted as conflicting with itself.
            if (currentQualifiedParentName != null && currentQualifiedParentName.equals(qualifiedNameToBeChecked))
            {
                return qualifiedName;
            }

            String[] qualifiedNames = new String[] { qualifiedName };
            String[] fullyQualifiedFieldNames = PDFFieldUtils.getFullyQualifiedFieldNames(intrForm);
            if ((qualifiedNameToBeChecked != null) && (PDFFieldUtils.qualifiedNamesConflict(qualifiedNames, fullyQualifiedFieldNames)))
            {
                // On a clash, a new qualified name is derived under the field's parent.
                return PDFFieldUtils.createNewQualifiedName(field.getParent(), qualifiedNameToBeChecked);
            }

            return qualifiedName;
        }
        return qualifiedName;
    }

    private static boolean isXFADocument(PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException,
            PDFSecurityException, PDFConfigurationException
    {
        boolean b = XFAService.getDocumentType(pdfDocument).isXFA();
        return b;
    }

    private static boolean xfaFieldExists(String qualifiedName, PDFDocument document) throws PDFInvalidDocumentException, PDFIOException,
            PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException, PDFInvalidParameterException
    {
        // Starts as true, so a document without a template model reports the name as existing,
        // which leads the caller to generate an indexed name.
        boolean rc = true;

        // Allows at most one '['. For example, "sig[0]" passes, while "a[0].b[1]" is rejected.
        if (qualifiedName.indexOf('[') != qualifiedName.lastIndexOf('['))
        {
            throw new PDFInvalidParameterException("The given signature field name " + qualifiedName
                    + "  contains more than one occurence of [. We cannot check the XFA for it's occurence");
        }

        // The ".." in the SOM expression searches all descendants of the first template subform,
        // not only its direct children.
        String fieldLocation = "$template.#subform" + ".." + qualifiedName;

        XFADOM xfaDom = XFADOMService.ensureXFADOMCreated(document);
        TemplateModel tModel = xfaDom.getTemplateModel();
        
        if (tModel != null)
        {
            Node node =  tModel.resolveNode(fieldLocation, false, true, false);
            // Only an unresolved node counts as absent.
            if(node == null)
            {
                rc = false;
            }
        }
        return rc;
    }

    private static String getXFASignatureName(String qualifiedName, PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException,
            PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException, PDFInvalidParameterException
    {
        XFADOM xfaDom = XFADOMService.ensureXFADOMCreated(doc);
        String som = "$template.#subform";
        String absoluteSOMExpression = SOMExpressionUtils.computeSOMName(som, xfaDom.getTemplateModel());
        String xfaFieldName = XFADOMProcessor.generateIndexedSignatureFieldName(qualifiedName, xfaDom.getTemplateModel());

        // Joins the absolute SOM of the root subform with the indexed field name using a single
        // dot.
        return absoluteSOMExpression + "." + xfaFieldName;
    }
}
