/*
 * Binds a widget dictionary to its CTextField and keeps the widget's appearance in step with the
 * Hidden annotation flag. setState drops the appearance while the widget is hidden. setFlags
 * compares the Hidden bit before and after the base flag update, and builds an appearance only
 * when the widget goes from hidden to visible.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;

class TextFieldWidget extends CWidget
{

    CTextField textField;

    public
    TextFieldWidget(CTextField text, CosObject widget, int index)
    {
        super(widget, index);
        this.textField = text;
    }


    /**
     *  A hidden widget drops its appearance
     */
    @Override
    public void
    setState(String stateName, boolean checked)
        throws PDFCosParseException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidDocumentException,
               PDFInvalidParameterException
    {
        PDFAnnotationWidget widget = getPDAnnot();

        // 2 is the annotation's Hidden flag
        int widgetFlags = widget.getFlags();
        // Both arguments are ignored; only the Hidden bit of the current flags decides the
        // outcome.
        if ((widgetFlags & PDFAnnotation.kHidden) > 0) {
            widget.removeAppearance();
        }
        
    }


    @Override
    public CPDField
    getField()
    {
        return textField;
    }


    @Override
    public void
    setFlags(int flags, int editMask)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        PDFAnnotationWidget widget = getPDAnnot();

        // This is read before super.setFlags, so the effect of flags and editMask on the Hidden
        // bit can be seen. Reading it afterwards would only show the new state.
        boolean bWasHidden = (widget.getFlags() & PDFAnnotation.kHidden) == PDFAnnotation.kHidden; 

        super.setFlags(flags, editMask);

        boolean bIsHidden = (widget.getFlags() & PDFAnnotation.kHidden) == PDFAnnotation.kHidden;

        // If the widget became visible and has no /AP, generate one
        if (bWasHidden && !bIsHidden && ! widget.dictionaryContains(ASName.k_AP)) {
            // An existing /AP entry is kept. A widget that stays hidden, or was visible already,
            // gets no new appearance.
            super.generateAppearance();
        }
    }

}
