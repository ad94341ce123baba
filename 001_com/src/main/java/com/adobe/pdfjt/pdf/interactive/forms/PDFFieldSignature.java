/*
 * Reads and writes a signature field's V, Lock and SV entries and reaches its widget. Each setter
 * treats null as removal of the key rather than storing a null value. getAnnotation scans the
 * field's annotation iterator for the first widget. setRotationAngle builds on that lookup to
 * place a rotation in the widget's appearance characteristics, creating them when missing.
 */
package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFFieldLock;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFieldSeedValue;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;

/**
 * A signature field (FT Sig): its signature dictionary (V), the fields it locks once signed
 * (Lock) and the seed values that constrain the signing (SV). Its widget is the signature's
 * appearance.
 */
public class PDFFieldSignature extends PDFField
{
    /**
     * Wraps the field dictionary as is; reached only through getInstance.
     */
    private PDFFieldSignature(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFFieldSignature getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A cached wrapper for the same object is returned instead of a second one.
        PDFFieldSignature field = PDFCosObject.getCachedInstance(cosObject, PDFFieldSignature.class);
        if (field == null)
        {
            field = new PDFFieldSignature(cosObject);
        }
        return field;
    }

    /**
     * The signature dictionary (V), or null while the field is unsigned.
     */
    public PDFSignature getSignature() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns whatever PDFSignature.getInstance makes of the raw V value.
        return PDFSignature.getInstance(getDictionaryCosObjectValue(ASName.k_V));
    }

    /**
     * Null removes the signature.
     */
    public void setSignature(PDFSignature signature)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (signature == null)
        {
            // Null removes the key, so afterwards getSignature reads V as absent.
            removeValue(ASName.k_V);
        }
        else
        {
            setDictionaryValue(ASName.k_V, signature);
        }
    }

    public PDFFieldLock getPDFFieldLock() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns whatever PDFFieldLock.getInstance makes of the raw Lock value.
        return PDFFieldLock.getInstance(getDictionaryCosObjectValue(ASName.k_Lock));
    }

    /**
     * Null removes the lock.
     */
    public void setPDFFieldLock(PDFFieldLock lock)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (lock == null)
        {
            // Null removes the key rather than storing a null value under it.
            removeValue(ASName.k_Lock);
        }
        else
        {
            setDictionaryValue(ASName.k_Lock, lock);
        }
    }

    public PDFSignatureFieldSeedValue getFieldSeedValue()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns whatever PDFSignatureFieldSeedValue.getInstance makes of the raw SV value.
        return PDFSignatureFieldSeedValue.getInstance(getDictionaryCosObjectValue(ASName.k_SV));
    }

    /**
     * Null removes the seed values.
     */
    public void setFieldSeedValue(PDFSignatureFieldSeedValue seedValue)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (seedValue == null)
        {
            // Null removes the key rather than storing a null value under it.
            removeValue(ASName.k_SV);
        }
        else
        {
            setDictionaryValue(ASName.k_SV, seedValue);
        }
    }

    /**
     * The field's (first) widget, or null when it has none.
     */
    public PDFAnnotationWidget getAnnotation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // hasNext may read the document, so it can throw the document exceptions that this method
        // declares.
        PDFAnnotationIterator annotations = getAnnotationsIterator();
        while (annotations.hasNext())
        {
            PDFAnnotation annotation = annotations.next();
            // Annotations that are not widgets are skipped, and the loop stops at the first widget
            // found.
            if (annotation instanceof PDFAnnotationWidget)
            {
                return (PDFAnnotationWidget)annotation;
            }
        }
        return null;
    }

    /**
     * Sets the rotation of the widget's appearance characteristics (MK R); nothing happens when
     * the field has no widget.
     */
    public void setRotationAngle(PDFRotation rotation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only the first widget is changed, even when the field has several.
        PDFAnnotationWidget widget = getAnnotation();
        if (widget == null)
        {
            return;
        }
        // Existing characteristics are reused, so their other entries are kept; otherwise a new,
        // empty set is made in the field's document.
        PDFAppearanceCharacteristics characteristics = widget.hasAppearanceCharacteristics()
            ? widget.getAppearanceCharacteristics()
            : PDFAppearanceCharacteristics.newInstance(getPDFDocument());
        // The rotation is set before the set is stored, so a newly created set reaches the widget
        // already holding the rotation.
        characteristics.setRotation(rotation);
        // Needed for a newly created set, which is not yet attached to the widget; for an existing
        // set it writes back the same object.
        widget.setAppearanceCharacteristics(characteristics);
    }
}
