package com.adobe.pdfjt.services.redaction;

import com.adobe.pdfjt.services.redaction.handler.PDFColorSpaceContainer;
import com.adobe.pdfjt.services.redaction.handler.RedactedObjectInfo;

/**
 * The Redaction handler which is used to know the status of the objects affected by redaction.
 */
public interface RedactionHandler
{
    
    /**
     * It gets called whenever an object is redacted.
     * @param containedObjectInfo The redacted object.
     */
    public void objectRedacted(RedactedObjectInfo containedObjectInfo);
    
    /**
     * It gets called to pick a color space based on the number of color components.
     * @param componentsCount The number of color components.
     * @param pdfColorSpaceContainer The container that can receive a color space.
     * @return boolean whether the handler provided a color space.
     */
    public boolean getColorSpaceBasedOnColorComponents(int componentsCount, PDFColorSpaceContainer pdfColorSpaceContainer);
}
