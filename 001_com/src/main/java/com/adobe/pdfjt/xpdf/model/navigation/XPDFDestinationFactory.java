/*
 * Picks the XPDF wrapper matching the runtime type of a PDF destination: explicit destinations get
 * XPDFDestinationExplicit, named ones XPDFDestinationNamed.
 */
package com.adobe.pdfjt.xpdf.model.navigation;

import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationNamed;

/**
 * Factory class for creating XPDF destinations for PDF destinations.
 */
public class XPDFDestinationFactory
{
    public static XPDFDestination newInstance(PDFDestination d)
    {
        if (d instanceof PDFDestinationExplicit)
        {
            return new XPDFDestinationExplicit((PDFDestinationExplicit) d);
        }
        if (d instanceof PDFDestinationNamed)
        {
            return new XPDFDestinationNamed((PDFDestinationNamed) d);
        }
        // Any other type yields null, and so does a null argument, which fails both instanceof
        // tests.
        return null;
    }
}
