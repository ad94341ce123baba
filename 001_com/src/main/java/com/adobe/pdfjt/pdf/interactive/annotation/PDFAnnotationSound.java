package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 *  PDFAnnotationSound is the Sound Annotation dictionary
 */
public class PDFAnnotationSound extends PDFAnnotationMarkup
    implements PDFAnnotationWithIcon
{
    /**
     *  Initialize private PDFAnnotationSound object.
     *
     *  @param cosObject underlying CosDictionary object.
     */
    private PDFAnnotationSound(CosObject cosObject)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Wraps an existing Sound annotation dictionary. Only getInstance reaches this.
        super(cosObject);
    }


    /**
     *  Initialize private PDFAnnotationSound object.
     */
    private PDFAnnotationSound(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(pdfDoc);
        // Runs after super so the new dictionary is tagged as a Sound annotation.
        setSubtype(ASName.k_Sound);
    }


    /**
     * Returns PDFAnnotationSound object
     * @return PDFAnnotationSound object
     */
    public static PDFAnnotationSound getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // A null CosObject gives a null result.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;

        // A wrapper already registered for cosObj is reused instead of building a second one.
        PDFAnnotationSound annotSound = PDFCosObject.getCachedInstance(cosObj, PDFAnnotationSound.class);

        if (annotSound == null)
            annotSound = new PDFAnnotationSound(cosObj);

        return annotSound;
    }


    /**
     * Creates and returns PDFAnnotationSound object
     * @return PDFAnnotationSound object
     */
    public static PDFAnnotationSound newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return new PDFAnnotationSound(pdfDoc);
    }


    /**
     * Returns PDFCosStream object
     * @return PDFCosStream object
     */
    public PDFCosStream getSoundFromAnnotation()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // getSoundDictionary throws when there is no Sound entry, so this never returns for an
        // annotation without sound.
        return (PDFCosStream) PDFMultimediaUtil.createPDFMultimediaObject
            ("PDFSound", getSoundDictionary());
    }


    /**
     * Indicates if this annotation has sound data
     * @return true or false
     */
    boolean hasSoundData()
    {
        // Reads the raw dictionary and declares no checked exceptions. The has* methods call it
        // before getSoundDictionary.
        return getCosDictionary().containsKey(ASName.k_Sound);
    }


    /**
     * Returns CosDictionary object from this annotation
     * @return CosDictionary object
     */
    private CosDictionary getSoundDictionary()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Throws rather than returning null, so every getter below fails on an annotation with no
        // Sound entry. Call the matching has* method first.
        if (getDictionaryDictionaryValue(ASName.k_Sound) == null)
        {
            throw new PDFInvalidDocumentException(
                "Missing required entry Data Dictionary");
        }
        return getDictionaryDictionaryValue(ASName.k_Sound);
    }


    /**
     * Procures sound dictionary from the annotation
     * @return procured CosDictionary sound object
     */
    private CosDictionary procureSoundDictionary()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (!hasSoundData())
        {
            // The entry is created as a stream, not a plain dictionary. This keeps the CosStream
            // cast in getDataStream valid for entries made by the setters.
            final CosDictionary dictSound =
                PDFCosObject.newCosStream(getPDFDocument());
            // Each setter adds a stream with no data when Sound is missing, so setting B alone
            // leaves an empty stream on the annotation.
            setDictionaryValue(ASName.k_Sound,dictSound);
        }
        return getSoundDictionary();
    }


    /**
     * Returns the Sound data stream
     * @return sound data stream
     */
    public CosStream getDataStream()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Throws ClassCastException if Sound holds a dictionary that is not a stream. A null
        // lookup passes through the cast as null.
        return (CosStream)getDictionaryCosObjectValue(ASName.k_Sound);
    }


    /**
     * Indicates if a annotation has bit size of Sound data
     * @return true if annotation has bit size of Sound data
     */
    public boolean hasBits()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The && short-circuits, so getSoundDictionary is only reached when the Sound entry exists
        // and cannot throw its missing-entry error here.
        return (hasSoundData() && getSoundDictionary().containsKey(ASName.k_B));
    }


    /**
     * Returns the number of bit size of the Sound data
     * @return number of bit size of the Sound data
     */
    public int getBits()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // No presence check here. A missing Sound entry throws, and the result when B itself is
        // absent depends on getInt.
        return (int)getSoundDictionary().getInt(ASName.k_B);
    }


    /**
     * Sets bit size for the Sound data
     * @param nBits number if bit size passed to be set for the Sound data
     */
    public void setBits(int nBits)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Overwrites any existing B value, and creates the Sound stream first when needed.
        procureSoundDictionary().put(ASName.k_B, nBits);
    }


    /**
     * Indicates if a annotation has channels for a Sound data
     * @return true if annotation has channels of Sound data
     */
    public boolean hasChannels()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return (hasSoundData() && getSoundDictionary().containsKey(ASName.k_C));
    }


    /**
     * Returns the number of channels of the Sound data
     * @return number of channels of the sound data
     */
    public int getChannels()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return (int)getSoundDictionary().getInt(ASName.k_C);
    }


    /**
     * Sets number of channels for the Sound Data
     * @param nChannels number of channels passed to be set for the Sound data
     */
    public void setChannels(int nChannels)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        procureSoundDictionary().put(ASName.k_C, nChannels);
    }


    /**
     * Indicates if a annotation has encoding format for a Sound data
     * @return true if annotation has encoding format of Sound data
     */
    public boolean hasEncoding()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return (hasSoundData() && getSoundDictionary().containsKey(ASName.k_E));
    }


    /**
     * Returns the encoding format of the a Sound data
     * @return encoding format of the a Sound data
     */
    public String getEncoding()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // An absent E entry returns null. The name is returned as a string.
        ASName aName = getSoundDictionary().getName(ASName.k_E);
        if (aName == null)
            return null;
        return aName.asString(true);
    }


    /**
     * Sets encoding format for the sound data
     * @param sEncode encoding format passed to be set for the sound data
     */
    public void setEncoding(String sEncode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The encoding is always stored as a name object, whatever form it was read from.
        procureSoundDictionary().put(ASName.k_E, ASName.create(sEncode));
    }


    /**
     * Indicates if the annotation has sampling rate for the sound data
     * @return true if annotation has sampling rate for the sound data
     */
    public boolean hasRate()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return (hasSoundData() && getSoundDictionary().containsKey(ASName.k_R));
    }


    /**
     * Returns the sampling rate of the Sound data
     * @return sampling rate of the Sound data
     */
    public double getRate()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return getSoundDictionary().getDouble(ASName.k_R);
    }


    /**
     * Sets sampling rate for the sound data
     * @param dRate sampling rate for the sound data
     */
    public void setRate(double dRate)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        procureSoundDictionary().put(ASName.k_R, dRate);
    }


   /**
    * Checks to see if the annotation has an icon name
    *
    * @return a boolean indicating if an icon name exists
    */
    @Override
    public boolean hasIconName()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Name);
    }


    /**
     * Returns the Definitive Name string for the Icon
     *
     * @return the icon name string for the Icon
    */
    @Override
    public String getIconName()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
       // Name may hold a name or a string. Both are read as a String, and null is returned when
       // neither lookup yields a value.
       final CosObject obj = getDictionaryValue(ASName.k_Name);

        if (obj instanceof CosName)
            return getDictionaryNameValue(ASName.k_Name).asString(true);
        else
        {
            final ASString AString = getDictionaryStringValue(ASName.k_Name);
            if(AString != null) {
                return AString.asString();
            }
        }

        return null;
    }


    /**
     * Sets the Definitive Name string value for the Icon
     *
     * @param sIconName the icon name string to set
     */
    @Override
    public void setIconName(String sIconName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Always written as a name, so a string-valued Name is replaced by a name on the next set.
        setDictionaryNameValue(ASName.k_Name, sIconName);
    }


    /**
     * Unlike Screen, the stored rotation is left unchanged. Only Rect and the appearances follow
     * the matrix.
     */
    @Override
    public void transform(final ASMatrix matrix, final double rotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        transformRect(matrix);
        transformAppearances(matrix, rotation);
    }
}
