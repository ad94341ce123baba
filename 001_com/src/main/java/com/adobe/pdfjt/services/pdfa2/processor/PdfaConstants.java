/*
 * Holds shared PDF/A constants: the GTS_PDFA1 and GTS_PDFX output-intent subtype names, and a set
 * of the four standard rendering-intent names filled once by the static initializer.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashSet;
import java.util.Set;

final class PdfaConstants
{
    static final ASName pdfa1Subtype = ASName.create("GTS_PDFA1");

    static final ASName pdfxSubtype = ASName.create("GTS_PDFX");

    static final Set renderingIntents = new HashSet();

    static
    {
        renderingIntents.add(ASName.k_RelativeColorimetric);
        renderingIntents.add(ASName.k_AbsoluteColorimetric);
        renderingIntents.add(ASName.k_Perceptual);
        renderingIntents.add(ASName.k_Saturation);
    }
}
