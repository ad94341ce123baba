/*
 * Declares the two steps of an appearance text formatter. First it gathers appearance attributes
 * for an annotation from the document resources and a locale. Then it lays out and draws text from
 * those attributes through an AGM port, using a font set and a default font-engine font.
 */
package com.adobe.pdfjt.services.ap.spi;

import com.adobe.fontengine.font.Font;
import com.adobe.pdfjt.agm.AGMPort;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;

import java.util.Locale;

public interface TextFormatter {
    /**
     * Reads the annotation with the document-level resources and locale to produce the attributes
     * that the rendering step consumes.
     */
    public AppearanceAttributes fetchAppearanceAttributes (PDFAnnotation annot, PDFResources docResources, Locale locale)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFCosParseException, PDFInvalidParameterException, PDFFontException;
    
    /**
     * The attributes parameter has the type that fetchAppearanceAttributes returns, which links
     * the two steps.
     */
    public void formatAndRenderText (AppearanceAttributes appearanceAttributes, PDFFontSet fontSet, Font defaultAfeFont, AGMPort agmPort)
			throws PDFConfigurationException, PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
