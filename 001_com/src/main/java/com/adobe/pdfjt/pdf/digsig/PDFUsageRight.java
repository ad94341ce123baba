package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.types.ASName;

/**
 * A usage right that UR transform parameters can grant (document, annotation, form, signature
 * and embedded file rights), standing for its name.
 */
public interface PDFUsageRight
{
    /**
     * The right's name as written in the rights array.
     */
    ASName getValue();
}
