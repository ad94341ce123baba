/*
 * Wraps a Separation colour-space array. The tint transform and alternate-space handling are
 * inherited; this class fixes the name, reports a single tint component and reads the colorant
 * name from element 1. Wrappers come only from getInstance, which returns null for a null object
 * and otherwise reuses a cached wrapper or builds a new one.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.impl.PDFColorSpaceWithTintTransform;

/**
 * A Separation colour space, [/Separation name alternate tintTransform]: one colorant, one tint
 * component.
 */
public class PDFColorSpaceSeparation extends PDFColorSpaceWithTintTransform
{
    private PDFColorSpaceSeparation(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFColorSpaceSeparation getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A wrapper cached for this object is reused; a new one is made only when none exists.
        PDFColorSpaceSeparation instance = PDFCosObject.getCachedInstance(cosObject, PDFColorSpaceSeparation.class);
        if (instance == null)
        {
            instance = new PDFColorSpaceSeparation(cosObject);
        }
        return instance;
    }

    public ASName getName()
    {
        return ASName.k_Separation;
    }

    public int getNumberOfComponents()
    {
        // Always one tint component, whatever the colorant is.
        return 1;
    }

    /**
     * The colorant name (element 1 of the array), such as Cyan, All or None.
     */
    public ASName getColorantName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The array layout puts the colorant after /Separation, so it is read as a name at index
        // 1.
        return getCosArray().getName(1);
    }
}
