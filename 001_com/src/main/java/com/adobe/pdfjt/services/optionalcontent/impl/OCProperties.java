/*
 * Decides whether a document's optional content properties contain any configuration with groups a
 * viewer can toggle. It runs OCConfig.hasDynamicGroups on the default configuration and then on
 * each alternate configuration. getInstance reuses a cached wrapper or builds one around the Cos
 * object, which is how OCMembership.isDynamic obtains it from the catalog.
 */
package com.adobe.pdfjt.services.optionalcontent.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfigList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;

public class OCProperties extends PDFOCProperties
{
    //---------
    // Factory
    //---------

    public static OCProperties getInstance(CosObject object)
    throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(object) == null)
            return null;

        OCProperties ocProperties =
            PDFCosObject.getCachedInstance(
                object, OCProperties.class);

        if (ocProperties == null)
            ocProperties = new OCProperties(object);

        return ocProperties;
    }


    //--------------
    // Construction
    //--------------

    private OCProperties(CosObject object)
    throws PDFInvalidDocumentException
    {
        super(object);
    }


    //----------
    // Dynamics
    //----------

    public boolean hasDynamicOCConfig()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOCConfig pdfConfig = getDefaultOCConfigDict();
        // Without a default configuration the answer is false, and the alternate list is never
        // examined.
        if (pdfConfig == null)
            return false;

        if (OCConfig.getInstance(pdfConfig.getCosObject()).hasDynamicGroups())
            return true;

        // Reached only when the default configuration is not dynamic; the first dynamic alternate
        // returns true at once.
        PDFOCConfigList ocConfigurations = getOCConfigsArray();
        if (ocConfigurations == null)
            return false;

        // Each element is a base configuration and is wrapped as an OCConfig before its groups
        // are checked.
        for (PDFOCConfig ocConfig : (Iterable<PDFOCConfig>) (Iterable) ocConfigurations)
        {
            if (OCConfig.getInstance(ocConfig.getCosObject()).hasDynamicGroups())
            {
                return true;
            }
        }

        // Also returned when the alternate list is empty.
        return false;
    }
}
