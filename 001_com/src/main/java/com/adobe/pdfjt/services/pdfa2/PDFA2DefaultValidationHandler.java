/*
 * Gives an inert validation handler. Each scan, error and XMP callback ignores its arguments and
 * touches no state, and the class has no fields. The begin and end callbacks keep no nesting
 * counter, so an end without its begin, or a repeated begin, changes nothing. The two
 * embedded-file getters are the only methods that build objects. PDFA2DefaultConversionHandler
 * extends this class to inherit all of these callbacks.
 */
package com.adobe.pdfjt.services.pdfa2;

import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntent;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractAnnotationErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractBookmarkErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractCatalogErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractColorSpaceErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractContentStreamErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractDocumentMetadataErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractExtGStateErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFieldErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractOutputIntentErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractPageErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractPatternErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractXObjectErrorCode;
import com.adobe.pdfjt.services.pdfa2.processor.DefaultEmbeddedFilePDFA1ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.processor.DefaultEmbeddedFilePDFA2ValidationHandler;
import com.adobe.pdfjt.xml.XMLElement;

import java.util.Collection;
import java.util.Map;

/**
 * Default implementation of the {@link PDFA2ValidationHandler} interface. Every boolean callback returns 'true';
 * the embedded file handler getters return the default handlers.
 */
public class PDFA2DefaultValidationHandler implements PDFA2ValidationHandler
{
    /**
     * The error set is not read, so true comes back even when it holds error codes.
     */
    public boolean annotationError(final PDFA2ErrorSet<PDFA2AbstractAnnotationErrorCode> errors)
    {
        return true;
    }

    /**
     * beginAnnotationScan takes one annotation while beginAnnotationsScan takes none. Neither
     * records which annotation is current.
     */
    public boolean beginAnnotationScan(final PDFAnnotation annotation)
    {
        return true;
    }
    
    public boolean beginAnnotationsScan()
    {
        return true;
    }
    
    public boolean beginColorSpaceScan(final ASName csName, final PDFColorSpace cs)
    {
        return true;
    }
    
    /**
     * Neither contents nor inheritedResources is read, so a null inheritedResources gives the same
     * result as a full resource dictionary.
     */
    public boolean beginContentScan(final PDFContents contents, final PDFResources inheritedResources)
    {
        return true;
    }
    
    public boolean beginDocMetadataScan()
    {
        return true;
    }
    
    /**
     * No per-document state is held, so the same instance can be reused for another document
     * without any reset.
     */
    public boolean beginDocumentScan()
    {
        return true;
    }
    
    public boolean beginFileStructureScan()
    {
        return true;
    }

    public boolean beginFontScan(final ASName resourceName, final PDFFont font)
    {
        return true;
    }
    
    public boolean beginFormFieldScan(final PDFField field)
    {
        return true;
    }
    
    public boolean beginFormFieldTreeScan()
    {
        return true;
    }

    public boolean beginOutputIntentScan()
    {
        return true;
    }
    
    /**
     * pageNum is not range-checked: 0, 1 and -1 all return true.
     */
    public boolean beginPageScan(final PDFPage page, final int pageNum)
    {
        return true;
    }
    
    public boolean beginPageTreeScan()
    {
        return true;
    }
    
    public boolean beginPatternScan(final ASName patternName, final PDFPattern pattern)
    {
        return true;
    }
    
    public boolean beginXObjectScan(final ASName resourceName, final PDFXObject xObject)
    {
        return true;
    }
    
    /**
     * The bookmark and its error set are both ignored; a null bookmark returns true as well.
     */
    public boolean bookmarkError(final PDFBookmark bookmark, 
                                 final PDFA2ErrorSet<PDFA2AbstractBookmarkErrorCode> errors)
    {
        return true;
    }

    public boolean catalogError(final PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errors)
    {
        return true;
    }

    public boolean colorSpaceError(final PDFA2ErrorSet<PDFA2AbstractColorSpaceErrorCode> errors)
    {
        return true;
    }

    public boolean contentError(final ASName contentName, 
                                final PDFA2ErrorSet<PDFA2AbstractContentStreamErrorCode> errors)
    {
        return true;
    }

    public boolean docMetadataError(final PDFA2ErrorSet<PDFA2AbstractDocumentMetadataErrorCode> errors)
    {
        return true;
    }

    public boolean endAnnotationScan()
    {
        return true;
    }
    
    public boolean endAnnotationsScan()
    {
        return true;
    }
    
    public boolean endColorSpaceScan()
    {
        return true;
    }
    
    public boolean endContentScan()
    {
        return true;
    }
    
    public boolean endDocMetadataScan()
    {
        return true;
    }
    
    /**
     * Returns true whether success is true or false.
     */
    public boolean endDocumentScan(final boolean success)
    {
        return true;
    }
    
    /**
     * saveTypes is ignored, so every save type gives the same result.
     */
    public boolean endFileStructureScan(final PDFA2SaveTypes saveTypes)
    {
        return true;
    }
    
    public boolean endFontScan()
    {
        return true;
    }
    
    public boolean endFormFieldScan()
    {
        return true;
    }
    
    public boolean endFormFieldTreeScan()
    {
        return true;
    }
    
    public boolean endOutputIntentScan()
    {
        return true;
    }
    
    public boolean endPageScan()
    {
        return true;
    }
    
    public boolean endPageTreeScan()
    {
        return true;
    }
    
    public boolean endPatternScan()
    {
        return true;
    }
    
    public boolean endXObjectScan()
    {
        return true;
    }

    /**
     * state is not read, so nothing links the extended graphics state to the errors here.
     */
    public boolean extGStateError(final PDFExtGState state, 
                                  final PDFA2ErrorSet<PDFA2AbstractExtGStateErrorCode> errors)
    {
        return true;
    }

    public boolean fileStructureError(final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errors)
    {
        return true;
    }
    
    public boolean fontError(final PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errors)
    {
        return true;
    }
    
    public boolean formFieldError(final PDFA2ErrorSet<PDFA2AbstractFieldErrorCode> errors)
    {
        return true;
    }
    
    /**
     * intent and errors are ignored; a null intent gives true too.
     */
    public boolean outputIntentsError(final PDFOutputIntent intent, 
                                      final PDFA2ErrorSet<PDFA2AbstractOutputIntentErrorCode> errors)
    {
        return true;
    }
    
    public boolean pageError(final PDFA2ErrorSet<PDFA2AbstractPageErrorCode> errors)
    {
        return true;
    }
    
    public boolean patternError(final PDFA2ErrorSet<PDFA2AbstractPatternErrorCode> errors)
    {
        return true;
    }
    
    public boolean xObjectError(final PDFA2ErrorSet<PDFA2AbstractXObjectErrorCode> errors)
    {
        return true;
    }
    
    /**
     * The collection is neither iterated nor changed, so its contents stay as they were passed in.
     */
    public boolean invalidNamespaceUsage(final Collection<PDFA2InvalidNamespaceUsage> errors)
    {
        return true;
    }
    
    /**
     * The map of XML elements to property options is neither read nor modified.
     */
    public boolean invalidTypeUsage(final Map<XMLElement, PropertyOptions> errors)
    {
        return true;
    }

    /**
     * Builds a new DefaultEmbeddedFilePDFA1ValidationHandler on every call. Two calls therefore
     * return two distinct objects, and nothing is shared between them.
     */
    public EmbeddedFilePDFA1ValidationHandler getEmbeddedFilePDFA1ValidationHandler()
    {
        return new DefaultEmbeddedFilePDFA1ValidationHandler();
    }

    /**
     * Like the PDF/A-1 getter, returns a fresh DefaultEmbeddedFilePDFA2ValidationHandler each time
     * rather than a cached one.
     */
    public EmbeddedFilePDFA2ValidationHandler getEmbeddedFilePDFA2ValidationHandler()
    {
        return new DefaultEmbeddedFilePDFA2ValidationHandler();
    }

	/**
	 * This and the XMP callbacks that follow take a PDFA2XMPErrorCollector and never read it, so
	 * the collected errors do not affect the true result.
	 */
	public boolean fontXMPError(PDFA2XMPErrorCollector xmpErrors) {
		return true;
	}

	public boolean pageXMPError(PDFA2XMPErrorCollector xmpErrors) {
		return true;
	}

	public boolean docXMPError(PDFA2XMPErrorCollector xmpErrors) {
		return true;
	}

	public boolean type1FormXMPError(PDFA2XMPErrorCollector xmpErrors) {
		return true;
	}

	public boolean iccProfileXMPError(PDFA2XMPErrorCollector xmpErrors) {
		return true;
	}

	/**
	 * The collector parameter c is ignored, as in the other XMP callbacks.
	 */
	public boolean imageXMPError(PDFA2XMPErrorCollector c) {
		return true;
	}
}
