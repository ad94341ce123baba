/*
 * Wraps a PDF action dictionary of subtype RichMediaExecute that names a target rich media
 * annotation (TA), a target instance (TI) and a command (CMD). Each getter reads one entry and
 * converts it into a typed object: TA through PDFAnnotationRichMedia, TI through PDFMultimediaUtil
 * by the class name PDFRichMediaInstance, and CMD through PDFRichMediaCommand. Each setter stores
 * the given wrapper under the matching key. newInstance creates the action and sets only its
 * subtype, so TA, TI and CMD stay absent until set.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRichMedia;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFMultimediaUtil;

/**
* PDFRichMediaExecute action
*/
public class PDFActionRichMediaExecute extends PDFAction{
    
    private PDFActionRichMediaExecute(final CosObject cosObject) throws PDFInvalidDocumentException{
        super(cosObject);
    }

    private PDFActionRichMediaExecute(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        super(document);
        setSubtype(ASName.k_RichMediaExecute);
    }

       /** Get (possibly cached) instance. */
    public static PDFActionRichMediaExecute getInstance(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        // A null object yields null instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
            return null;

        PDFActionRichMediaExecute jobj = PDFCosObject.getCachedInstance(cosObject,
                                                         PDFActionRichMediaExecute.class);

        return (jobj != null) ? jobj : new PDFActionRichMediaExecute(cosObject);
    }


    public static PDFActionRichMediaExecute newInstance(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFActionRichMediaExecute(document);
    }
    
    /**
    * Gets the target annotation
    * @return PDFAnnotationRichMedia
    **/
    public PDFAnnotationRichMedia getRichMediaAnnotation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        // TA is read as a dictionary, so the entry is taken as the annotation dictionary itself
        // before being wrapped.
        final CosDictionary couple = getDictionaryDictionaryValue(ASName.k_TA);
        return PDFAnnotationRichMedia.getInstance(couple);
    }

    /**
    * Sets the target annotation.
    * @param anno PDFAnnotationRichMedia
    **/
    public void setRichMediaAnnotation(final PDFAnnotationRichMedia anno) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        setDictionaryValue(ASName.k_TA, anno);
    }

    /**
    * Gets the target instance.
    * @return PDFRichMediaInstance
    **/
    public PDFCosDictionary getRichMediaInstance() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        // TI is read as a dictionary and handed to the multimedia factory, which picks the wrapper
        // type by the string PDFRichMediaInstance; the result is typed only as PDFCosDictionary.
        final CosDictionary couple = getDictionaryDictionaryValue(ASName.k_TI);
        return PDFMultimediaUtil.createPDFMultimediaObject("PDFRichMediaInstance",couple);
    }

    /**
    * Sets the target instance.
    * @param instance PDFRichMediaInstance
    **/
    public void setRichMediaInstance(final PDFCosDictionary instance) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        setDictionaryValue(ASName.k_TI, instance);
    }

    /**
    * Gets the request command
    * @return PDFRichMediaCommand
    **/
    public PDFRichMediaCommand getRichMediaCommand() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        // CMD is fetched as a general object, unlike TA and TI, and wrapped by
        // PDFRichMediaCommand.
        return PDFRichMediaCommand.getInstance(getDictionaryCosObjectValue(ASName.k_CMD));
    }

    /**
    * Sets the request command
    * @param command PDFRichMediaCommand
    **/
    public void setRichMediaCommand(final PDFRichMediaCommand command) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        setDictionaryValue(ASName.k_CMD, command);
    }
}
