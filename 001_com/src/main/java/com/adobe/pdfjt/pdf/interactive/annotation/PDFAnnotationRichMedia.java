package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

/**
 * The class PDFAnnotationRichMedia is a representation of the PDF rich media annotation and
 * contains RichMediaContent and RichMediaSettings dictionary.
 *
 */
public class PDFAnnotationRichMedia extends PDFAnnotation
{
    public static final ASName k_RichMediaSettings  = ASName.create("RichMediaSettings");

    public static final ASName k_RichMediaContent   = ASName.create("RichMediaContent"); 
    
    /**
     * Constructor which should only be used by the getInstance method.
     * @param obj Cos Object
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private PDFAnnotationRichMedia (CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(obj);
    }

    /**
     * To get the instance of the RichMedia Annotation.
     * @param obj the CosObject
     * @return PDFAnnotationRichMedia
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFAnnotationRichMedia getInstance (CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns null for a null object and reuses a cached wrapper when one exists for the same
        // CosObject; otherwise a new wrapper is built.
        CosObject retVal = PDFCosObject.checkNullCosObject(obj);
        if (retVal == null)
        {
            return null;
        }
        PDFAnnotationRichMedia richMediaWidget = 
            PDFCosObject.getCachedInstance(obj, PDFAnnotationRichMedia.class); 
        if (richMediaWidget == null)
        {
            richMediaWidget = new PDFAnnotationRichMedia(obj);
        }
        return richMediaWidget; 
    }

    /**
     * Constructor. Creates a new, blank PDFAnnotationRichMedia object for the
     * PDFDocument object passed in as an argument.
     * 
     * @param doc
     */
    private PDFAnnotationRichMedia(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(doc);
        // Marks the new dictionary with the RichMedia subtype.
        this.setSubtype(ASName.k_RichMedia);
    }
    
    /**
     * Creates a new RichMedia annotation with the given bounds and content.
     * @param doc
     * @param bounds
     * @param richMediaContent
     * @return PDFAnnotationRichMedia
     */
    public static PDFAnnotationRichMedia newInstance(PDFDocument doc, PDFRectangle bounds,
        PDFCosDictionary richMediaContent) throws PDFIOException, 
            PDFInvalidDocumentException, PDFSecurityException, 
            PDFInvalidParameterException
    {
        // The content is stored as given; unlike setRichMediaSettings, setRichMediaContent does no
        // type check.
        PDFAnnotationRichMedia annot = new PDFAnnotationRichMedia(doc);
        annot.setRect(bounds);
        annot.setRichMediaContent(richMediaContent);

        return annot;
    }

    /**
     * Returns the RichMediaContent for a RichMedia
     * @return PDFRichMediaContent
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFCosDictionary getRichMediaContent() throws PDFInvalidDocumentException,PDFIOException,
        PDFSecurityException
    {
        // The wrapper type is named by a string, so renaming PDFRichMediaContent is not caught at
        // compile time.
        return PDFMultimediaUtil.createPDFMultimediaObject("PDFRichMediaContent", 
            this.getDictionaryCosObjectValue(k_RichMediaContent));
    }
    
    /**
     * Set's the RichMedia Content for RichMedia
     * @param richMediaContent
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setRichMediaContent(PDFCosDictionary richMediaContent) throws PDFInvalidDocumentException,PDFIOException,
        PDFSecurityException, PDFInvalidParameterException
    {
        // Stored without checking its type.
        this.setDictionaryValue(k_RichMediaContent, richMediaContent);     
    }
    
    /**
     * Returns whether a RichMedia Content exists 
     * @return boolean this RichMedia Content
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasRichMediaContent() throws PDFInvalidDocumentException,PDFIOException,
        PDFSecurityException
    {
        return this.dictionaryContains(k_RichMediaContent);
    }
    
    /**
     * Returns the RichMediaSettings for a RichMedia
     * @return PDFRichMediaSettings of this RichMedia 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public PDFCosDictionary getRichMediaSettings() throws PDFInvalidDocumentException,PDFIOException,
        PDFSecurityException
    {
        // Uses the same string-named lookup as getRichMediaContent, here for PDFRichMediaSettings.
        return PDFMultimediaUtil.createPDFMultimediaObject("PDFRichMediaSettings", 
            this.getDictionaryCosObjectValue(k_RichMediaSettings));
    }

    /**
     * Set's the RichMedia Settings for RichMedia
     * @param richMediaSettings
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public void setRichMediaSettings(PDFCosDictionary richMediaSettings) 
        throws PDFInvalidDocumentException,PDFIOException, PDFSecurityException, 
            PDFInvalidParameterException
    {
        // The expected type is a fully qualified class name held in a string, so moving or
        // renaming that class must update this value.
        PDFMultimediaUtil.checkParameterType("com.adobe.pdfjt.pdf.multimedia.PDFRichMediaSettings", 
            richMediaSettings);
        this.setDictionaryValue(k_RichMediaSettings, richMediaSettings);
    }

    /**
     * Return whether a RichMedia Settings exists 
     * @return boolean 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean hasRichMediaSettings() throws PDFInvalidDocumentException,PDFIOException,
        PDFSecurityException
    {
        return this.dictionaryContains(k_RichMediaSettings);
    }

    @Override
    public void transform(final ASMatrix matrix, final double rotationAngle)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        // Only Rect and appearances move, since this class keeps no QuadPoints.
        this.transformRect(matrix);
        this.transformAppearances(matrix, rotationAngle);
    }

}
