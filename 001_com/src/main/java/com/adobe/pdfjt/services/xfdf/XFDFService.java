package com.adobe.pdfjt.services.xfdf;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFieldCalculationException;
import com.adobe.pdfjt.core.exceptions.PDFFieldValidationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField.Scripts;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.services.forms.FormFieldService;
import com.adobe.pdfjt.services.impl.ServicesUtil;
import com.adobe.pdfjt.services.xfdf.impl.PDF2XFDFAnnotationsReader;
import com.adobe.pdfjt.services.xfdf.impl.XFDFObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Locale;

import javax.xml.transform.TransformerException;

/**
 * A service which can be used to export the annotations from a PDFDocument,
 * to import annotations to a PDFDocument, and to transfer form data to and from a PDFDocument.
 */
public class XFDFService
{
    /**
     * Default constructor. Since all the methods in this class are static, this
     * constructor is private and should not be accessed.
     */
    private XFDFService() {}

    /**
     * Exports the on-screen annotations of all pages to an XFDF stream
     * 
     * @param doc contains annotations to be exported
     * @param outputStream output stream to which annotation data will be written, in
     * the XFDF representation
     * @throws PDFInvalidXMLException if the internal XML representation generated
     * from the annotations is invalid
     */
    public static void exportAnnotations(PDFDocument doc, OutputStream outputStream)
            throws PDFInvalidXMLException
    {
        XFDFObject.exportAnnotations(doc, outputStream);
    }

    /**
     * Exports the on-screen annotations of all pages to an XFDF stream
     * 
     * @param doc contains annotations to be exported
     * @param outputStream output stream to which annotation data will be written, in
     * the XFDF representation of a PDF
     * @param r PDFAnnotationRotationEnum value
     * @throws PDFInvalidXMLException if the internal XML representation generated
     * from the annotations is invalid
     */
    public static void exportAnnotations(PDFDocument doc, OutputStream outputStream, PDFAnnotationRotationEnum r)
            throws PDFInvalidXMLException
    {
        XFDFObject.exportAnnotations(doc, outputStream, r);
    }

    /**
     * Exports a list of annotations to an XFDF stream
     * 
     * @param annot list of annotations to be exported
     * @param outputStream output stream to which annotation data will be written, in
     * the XFDF representation of a PDF
     * @throws PDFInvalidXMLException if the internal XML representation generated
     * from the annotations is invalid
     */
    public static void exportAnnotations(PDFAnnotationList annot, OutputStream outputStream)
            throws PDFInvalidXMLException
    {
    	// This overload reads only the annotations in the given list, so annotations in the
    	// document but not in the list are not written.
    	PDF2XFDFAnnotationsReader reader = new PDF2XFDFAnnotationsReader(annot);
        ServicesUtil.transformToXML(reader, null, outputStream);
    }

    /**
     * Imports annotations to a PDFDocument given XFDF annotation data
     * 
     * @param doc used to store the annotations
     * @param inputStream input stream which holds annotation data in the
     * XFDF representation
     * @throws PDFInvalidXMLException if the internal XML representation generated
     * from the annotations is invalid
     * @throws PDFIOException if downloading remote data or streaming content into the
     * PDF file fails
     * @throws PDFConfigurationException if a services configuration file cannot
     * be found or parsed
     */
    public static void importAnnotations(PDFDocument doc, InputStream inputStream)
            throws PDFInvalidXMLException, PDFIOException, PDFConfigurationException
    {
        XFDFObject.importAnnotations(inputStream, doc);
    }

    /**
     * Deletes all annotations on the specified document.
     * @param doc the document whose annotations are deleted
     * @throws PDFException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * 
     */
    public static void deleteAnnotations(final PDFDocument doc) throws PDFException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        XFDFObject.deleteAnnotations(doc);
    }

    /**
     * Generates a document with values from fields in the specified PDFDocument
     * 
     * <p> This method is equivalent to:
     * 
     * <pre><code> exportFormData(doc, outStream, Boolean.FALSE, Boolean.TRUE, null, null); </code></pre>
     * 
     * @param doc PDF document containing fields with values to export
     * @param outStream XFDF data will be written to this stream
     * @throws PDFInvalidDocumentException if document is invalid
     * @throws PDFIOException if downloading remote data or streaming content fails
     * @throws PDFSecurityException
     * @throws PDFConfigurationException if a services configuration file cannot be found or parsed
     * @throws TransformerException if the internal XML representation generated from the form data is invalid
     */
    public static void exportFormData(PDFDocument doc, OutputStream outStream)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException,
            TransformerException
    {
        // Defaults: empty fields are kept, filespecs are included, all fields are exported, and
        // the encoding name is null.
        exportFormData(doc, outStream, Boolean.FALSE, Boolean.TRUE, null, null);
    }

    /**
     * Generates a document with values from fields in the specified PDFDocument
     * @param doc PDF document containing fields with values to export
     * @param outStream XFDF data will be written to this stream
     * @param excludeIfEmpty if true, excludes fields with null or empty values from the output XFDF document 
     * @param includeFilespecs if true, includes the name of the document and its full path in the XFDF output
     * @param fieldNames if present, only includes the named fields in the output.  The full qualified
     * name of the field should be included, e.g.:  "parent.field1.child.field.foo" 
     * @param encodingName the name of the character encoding to use
     * @throws PDFInvalidDocumentException if document is invalid
     * @throws PDFIOException if downloading remote data or streaming content fails
     * @throws PDFSecurityException
     * @throws PDFConfigurationException if a services configuration file cannot  be found or parsed
     * @throws TransformerException if the internal XML representation generated from the form data is invalid
     */
    public static void exportFormData(final PDFDocument doc, final OutputStream outStream,
            final Boolean excludeIfEmpty, final Boolean includeFilespecs, final String[] fieldNames,
            final String encodingName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFConfigurationException, TransformerException
    {
        PDFInteractiveForm form = doc.getInteractiveForm();

        try
        {
            // All export work is delegated. The form comes from the document and is passed on
            // unchecked.
            XFDFObject.exportFormData(form, outStream, excludeIfEmpty, includeFilespecs, fieldNames, encodingName);
        }
        catch (PDFInvalidXMLException ixe)
        {
            // An XML failure here is rethrown unchecked, so it does not appear in this method's
            // throws clause. Callers that catch only the declared exceptions will not see it.
            throw new RuntimeException("Invalid XML Generated.", ixe);
        }
    }

    /**
     * Initializes a PDFDocument with values from the specified XFDF input stream
     * If the document has any calculate scripts they will be run after importing the form data.  
     * @param doc PDF document containing fields with values to  initialize
     * @param inStream XFDF data is read from this stream
     * @throws PDFInvalidDocumentException if document is invalid
     * @throws PDFIOException if downloading remote data or streaming content fails
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     * @throws PDFConfigurationException if a services configuration file cannot be  found or parsed
     * @throws PDFInvalidXMLException if form data does not parse into a valid XFDF  document 
     * @throws PDFFieldValidationException if any field values are invalid
     */
    public static void importFormData(final PDFDocument doc, final InputStream inStream)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException,
            PDFConfigurationException, PDFInvalidXMLException, PDFFieldValidationException
    {
        // Every script kind is enabled, so CALCULATE is included and calculations run after the
        // import.
        importFormData(doc, inStream, EnumSet.allOf(Scripts.class));
    }
    
    /**
     * Initializes a PDFDocument with values from the specified XFDF input stream
     * If scripts contains CALCULATE, the document's calculate scripts are run after importing the form data.  
     * @param doc PDF document containing fields with values to  initialize
     * @param inStream XFDF data is read from this stream
     * @param scripts fields will be validated and calculated using these scripts
     * @throws PDFInvalidDocumentException if document is invalid
     * @throws PDFIOException if downloading remote data or streaming content fails
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     * @throws PDFConfigurationException if a services configuration file cannot be  found or parsed
     * @throws PDFInvalidXMLException if form data does not parse into a valid XFDF  document 
     * @throws PDFFieldValidationException if any field values are invalid
     */
    public static void importFormData(final PDFDocument doc, final InputStream inStream, EnumSet<Scripts> scripts)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException,
            PDFConfigurationException, PDFInvalidXMLException, PDFFieldValidationException
    {
        // All values are imported before any calculation, so calculate scripts see the imported
        // values. If the import throws, no calculation runs.
        XFDFObject.importFormData(inStream, doc.getInteractiveForm(), scripts);
        
        if (scripts.contains(Scripts.CALCULATE))
        {
        	runCalculations(doc);
        }
        
    }

    /**
     * Initializes a PDFDocument with values from the specified XFDF input stream
     * If the document has any calculate scripts they will be run after importing the form data.  
     * @param doc PDF document containing fields with values to  initialize
     * @param inStream XFDF data is read from this stream
     * @param fontSet font set to use for updating field appearances
     * @param locale the locale to use
     * @param strict strict handling of field values
     * @throws PDFInvalidDocumentException if document is invalid
     * @throws PDFIOException if downloading remote data or streaming content fails
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     * @throws PDFConfigurationException if a services configuration file cannot be  found or parsed
     * @throws PDFInvalidXMLException if form data does not parse into a valid XFDF  document
     * @throws PDFFieldValidationException if any field values are invalid
     */
    public static void importFormData(final PDFDocument doc, final InputStream inStream,
            final PDFFontSet fontSet, final Locale locale, final boolean strict)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException,
            PDFConfigurationException, PDFInvalidXMLException, PDFFieldValidationException
    {
    	// Every script kind is enabled, so calculate scripts run after the import, as in the
    	// two-argument overload.
    	importFormData(doc, inStream, fontSet, locale, strict, EnumSet.allOf(Scripts.class));
    }
    
    /**
     * Initializes a PDFDocument with values from the specified XFDF input stream
     * If scripts contains CALCULATE, the document's calculate scripts are run after importing the form data.  
     * @param doc PDF document containing fields with values to  initialize
     * @param inStream XFDF data is read from this stream
     * @param fontSet font set to use for updating field appearances
     * @param locale the locale to use
     * @param strict strict handling of field values
     * @param scripts fields will be validated and calculated using these scripts
     * @throws PDFInvalidDocumentException if document is invalid
     * @throws PDFIOException if downloading remote data or streaming content fails
     * @throws PDFInvalidParameterException
     * @throws PDFSecurityException
     * @throws PDFConfigurationException if a services configuration file cannot be  found or parsed
     * @throws PDFInvalidXMLException if form data does not parse into a valid XFDF  document
     * @throws PDFFieldValidationException if any field values are invalid
     */
    public static void importFormData(final PDFDocument doc, final InputStream inStream,
            final PDFFontSet fontSet, final Locale locale, final boolean strict, EnumSet<Scripts> scripts)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException,
            PDFConfigurationException, PDFInvalidXMLException, PDFFieldValidationException
    {

        // The font set, locale and strict flag are passed through to the import. The calculation
        // step below is the same as in the overload without them.
        XFDFObject.importFormData(inStream, doc.getInteractiveForm(), fontSet, locale, strict, scripts);
        
        if (scripts.contains(Scripts.CALCULATE))
        {
        	runCalculations(doc);
        }
    }

	/**
	 * Wraps the checked errors from running calculate scripts in PDFFieldCalculationException.
	 * That exception needs no throws clause here, so the import methods keep their declared
	 * exceptions.
	 */
	private static void runCalculations(final PDFDocument doc)
	{
		try
		{
			// The scripts run over the document's AcroForm fields.
			FormFieldService.getAcroFormFieldManager(doc).runCalculateScripts();
		}
		catch (PDFUnableToCompleteOperationException | PDFInvalidXMLException | PDFInvalidDocumentException 
				| PDFIOException | PDFSecurityException | PDFInvalidParameterException 
				| PDFConfigurationException ex)
		{
			// The original exception is kept as the cause.
			throw new PDFFieldCalculationException("Problem running calculations while importing form data", ex);
		}
	}

    /**
     * Finds an annotation by name on the PDF document
     * @param name The value of the NM entry in the annotation's dictionary
     * @param annot The annotation used to locate the document
     * @return The annotation matching the given value of the NM field, or null if there is none.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFAnnotation findAnnotationByName(final String name, final PDFAnnotation annot)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The annotation is used only to reach its document. It may itself be returned if its own
        // name matches.
        PDFDocument d = annot.getPDFDocument();
        PDFPageTree pageTree = d.requirePages();
        PDFAnnotationList annots;
        PDFAnnotation retVal = null;
        boolean done = false;
        // Pages are searched in order. done stops the loop after the first match, so the first
        // matching annotation in page order wins.
        for (int i = 0, l = pageTree.getNumPages(); !done && i < l; i++)
        {
            // A page whose annotation list is null has no annotations to search.
            if ((annots = d.requirePages().getPage(i).getAnnotationList()) == null)
            {
                // pages without annotations are skipped
                continue;
            }
            PDFAnnotationIterator iter = annots.iterator();
            while (iter.hasNext())
            {
                PDFAnnotation curr = iter.next();
                String currS = curr.getName();
                // Names are compared ignoring case. Annotations without a name never match, and a
                // null name finds nothing.
                if (currS != null && currS.equalsIgnoreCase(name))
                {
                    retVal = curr;
                    done = true;
                    break;
                }
            }
        }
        // Null when no annotation on any page has a matching name.
        return retVal;
    }
}
