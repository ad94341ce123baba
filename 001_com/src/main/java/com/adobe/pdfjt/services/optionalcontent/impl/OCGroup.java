/*
 * Wraps an optional content group dictionary and adds an in-memory visibility flag that is not
 * stored in the document. OCMembership sets this flag while applying a configuration's base state
 * and its ON and OFF arrays, then reads it when combining groups under a policy or evaluating
 * expressions.
 */
package com.adobe.pdfjt.services.optionalcontent.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;

class OCGroup extends PDFOCGroup
{
    //---------
    // Factory
    //---------

    public static OCGroup getInstance(CosObject object)
    throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(object) == null)
            return null;

        OCGroup ocGroup =
            PDFCosObject.getCachedInstance(object, OCGroup.class);

        if (ocGroup == null)
            ocGroup = new OCGroup(object);

        return ocGroup;
    }


    //--------------
    // Construction
    //--------------

    private OCGroup(CosObject dict)
    throws PDFInvalidDocumentException
    {
        super(dict);
    }


    //---------------------------------------------------
    // Visible State
    //
    // Visibility of the group while visibility
    // expressions are evaluated
    //---------------------------------------------------

    public boolean isVisible()
    {
        return mVisible;
    }

    public void setVisible(boolean visible)
    {
        mVisible = visible;
    }

    /**
     * Starts true, so a group that no configuration has touched counts as visible. The value
     * persists between evaluations on the same wrapper.
     */
    private boolean mVisible = true;
}
