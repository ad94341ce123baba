/*
 * Supplies a do-nothing implementation of each PDFAValidationHandler callback it declares. Both
 * the begin/end scan hooks and the error reports ignore their arguments and return true
 * unconditionally. The class keeps no fields, so one instance can take calls in any order or
 * nesting without setup. Error sets passed in are neither read nor kept, so errors reported only
 * to this default are dropped. A subclass overrides just the callbacks it needs and inherits the
 * constant true for the rest.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.xml.XMLElement;

import java.util.Collection;
import java.util.Map;

/**
 * The default PDFA validation handler implementation.  Each handler method returns true to continue scanning the PDF object.
 * Subclasses may override these callback methods as desired.
 */
public class PDFADefaultValidationHandler implements PDFAValidationHandler
{
	 /**
     * {@inheritDoc}
     */
	@Override
	public boolean annotationError(PDFAErrorSetAnnotation errors) 
	{
		// The annotation error set is not inspected, so its hasErrors() result never changes the
		// returned value.
		return true;
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginAnnotationScan(PDFAnnotation annotation) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginAnnotationsScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginColorSpaceScan(ASName usage, PDFColorSpace colorSpace) 
	{
		// Neither the usage name nor the color space is examined; true is returned for every color
		// space, including one whose later error set would be non-empty.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginContentScan(PDFContents content, PDFResources resources) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginDocMetadataScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginDocumentScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginFileStructureScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginFontScan(ASName fontName, PDFFont font) 
	{
		// The font name and font are ignored, so no font is singled out; an override could test
		// fontName to react to particular fonts only.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginFormFieldScan(PDFField field) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginFormFieldTreeScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginOutputIntentScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginPageScan(PDFPage page, int num) 
	{
		// The page number and page are ignored, so every page gets the same answer whatever value
		// num holds.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginPageTreeScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginPatternScan(ASName patternName, PDFPatternTiling pattern) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean beginXObjectScan(ASName name, PDFXObject xObject) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean bookmarkError(PDFBookmark bookmark, PDFAErrorSetBookmark errors) 
	{
		// The bookmark and its error set are not examined, so a set with nullPageAsDestination or
		// an action error still yields true.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean catalogError(PDFAErrorSetCatalog errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean colorSpaceError(PDFAErrorSetColorSpace errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean contentError(ASName usage, PDFAErrorSetContent errors) 
	{
		// The usage name that qualifies these content errors is ignored along with the errors
		// themselves.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean docMetadataError(PDFAErrorSetMetadata errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endAnnotationScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endAnnotationsScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endColorSpaceScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endContentScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endDocMetadataScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endDocumentScan(boolean success) 
	{
		// The success flag is ignored, so a failed scan and a passing scan both end with true; an
		// override that needs the outcome must read success itself.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endFileStructureScan(PDFASaveTypes savedType) 
	{
		// The saved type describing the file structure is discarded rather than stored, so it
		// cannot be queried later from this handler.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endFontScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endFormFieldScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endFormFieldTreeScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endOutputIntentScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endPageScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endPageTreeScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endPatternScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean endXObjectScan() 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean extGStateError(PDFExtGState extGState, PDFAErrorSetExtGState errors) 
	{
		// Both the graphics state object and its error set are ignored, matching the other error
		// callbacks.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean fileStructureError(PDFAErrorSetFileStructure errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean fontError(PDFAErrorSetFont errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean formFieldError(PDFAErrorSetField errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean outputIntentsError(PDFOutputIntent intent, PDFAErrorSetOutputIntent errors) 
	{
		// The output intent and its errors are passed together, but neither is read, so all output
		// intents are treated alike.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean pageError(PDFAErrorSetPage errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean patternError(PDFAErrorSetPattern errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean xObjectError(PDFAErrorSetXObject errors) 
	{
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean invalidNamespaceUsage(Collection<PDFAInvalidNamespaceUsage> invalidNamespaces) 
	{
		// The collection of invalid namespace usages is not iterated; an empty or populated
		// collection both lead to true.
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean invalidTypeUsage(Map<XMLElement, PropertyOptions> invalidTypes) 
	{
		// The map from XML elements to their property options is not read, so any invalid type
		// usage it lists is discarded.
		return true;
	}
}
