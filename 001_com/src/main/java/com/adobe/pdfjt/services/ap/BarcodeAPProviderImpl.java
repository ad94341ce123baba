/*
 * Builds the normal appearance of a barcode field. It takes the field's first annotation, and only
 * if that is a widget does it render a form XObject from the widget's PMD data through PMDBarcode.
 * It then installs that form as the widget's normal appearance.
 */
package com.adobe.pdfjt.services.ap;

import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldBarcode;
import com.adobe.pdfjt.services.ap.extension.APExtensionException;
import com.adobe.pdfjt.services.ap.extension.BarcodeApProvider;
import com.adobe.pdfjt.services.ap.impl.barcode.PMDBarcode;

public class BarcodeAPProviderImpl implements BarcodeApProvider
{
    public BarcodeAPProviderImpl()
    {
    }

    /**
     * Generate appearance for a barcode field
     *
     * @param field reference to the barcdoe field instance on which appearance is to be generated
     * @throws APExtensionException
     */
    @Override
    public void generateAppearance(PDFFieldBarcode field) throws APExtensionException
    {
        // Catching Exception wraps every failure, runtime ones included, so callers see only
        // APExtensionException.
        try
        {
            // The field may have no annotation iterator or no widget annotation
            PDFAnnotationWidget w = null;
            PDFAnnotationIterator itr = field.getAnnotationsIterator();
            // Only the first annotation is examined; with no iterator, no annotations or a
            // non-widget first annotation, the method returns without error.
            if (itr != null && itr.hasNext())
            {
                PDFAnnotation annot = itr.next();
                if (annot instanceof PDFAnnotationWidget)
                {
                    w = (PDFAnnotationWidget)annot;
                }
            }
            if (w != null)
            {
                PDFXObjectForm barcodeXObj = PMDBarcode.updateImage(w.getPMD(), w, field);
    
                PDFAppearance appearance = w.getAppearance();
                // A widget with no appearance dictionary gets a new one attached before the normal
                // appearance is set.
                if (appearance == null)
                {
                    appearance = PDFAppearance.newInstance(field.getPDFDocument());
                    w.setAppearance(appearance);
                }
    
                // Replaces whatever normal appearance the widget had.
                appearance.setNormalAppearance(barcodeXObj);
            }
        }
        catch (Exception e)
        {
            throw new APExtensionException("Error generating barcode field appearance", e);
        }
    }
}
