/*
 * Holds constants shared by the output intent checks: the PDF/A-1 output intent subtype name, and
 * the set of the four rendering intent names PDF accepts.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashSet;
import java.util.Set;

final class OutputIntentConstants
{
    static final ASName pdfaOutputIntentName = ASName.create("GTS_PDFA1");
    static final Set renderingIntents = new HashSet();
    
    static
    {
        renderingIntents.add(ASName.k_RelativeColorimetric);
        renderingIntents.add(ASName.k_AbsoluteColorimetric);
        renderingIntents.add(ASName.k_Perceptual);
        renderingIntents.add(ASName.k_Saturation);
    }
    
}
