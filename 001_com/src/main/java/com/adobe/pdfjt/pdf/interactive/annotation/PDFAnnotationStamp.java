/*
 * Wraps a stamp annotation dictionary, created through newInstance (which writes the Stamp
 * subtype) or wrapped from an existing object through getInstance with a cache lookup. The icon
 * name and the intent may be held as either a PDF name or a string, so both getters check the
 * stored type before reading. The intent setter accepts only three stamp values, and the getter
 * falls back to Stamp when nothing usable is stored. Transforming moves only the rectangle and the
 * appearance streams, and leaves any rotation entry unchanged.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 *  PDFAnnotationStamp is the Stamp Annotation object
 */
public class PDFAnnotationStamp extends PDFAnnotationMarkup
    implements PDFAnnotationWithIcon
{
    /**
     *  Initialize private PDFAnnotationStamp object.
     *
     *  @param cosDict underlying CosDictionary object.
     */
    private PDFAnnotationStamp(CosObject cosDict)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(cosDict);
    }


    /**
     *  Returns PDFAnnotationStamp object from the specified CosObject.
     *
     *  @return PDFAnnotationStamp object.
     */
    public static PDFAnnotationStamp getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Returns null for a null or absent object, so no wrapper is built.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;

        // A wrapper cached for the same dictionary is returned instead of a new one.
        PDFAnnotationStamp annotStamp = PDFCosObject.getCachedInstance(cosObj, PDFAnnotationStamp.class);

        if (annotStamp == null)
            annotStamp = new PDFAnnotationStamp(cosObj);

        return annotStamp;
    }


    /**
     *  Initialize private PDFAnnotationStamp object.
     */
    private PDFAnnotationStamp(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(pdfDoc);
        setSubtype(ASName.k_Stamp);
    }


    /**
     *  Creates a new Stamp annotation in the given document.
     *
     *  @return PDFAnnotationStamp object.
     */
    public static PDFAnnotationStamp newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return new PDFAnnotationStamp(pdfDoc);
    }


    /**
     *  Returns a string containing the icon name.
     *
     *  @return String
     */
    public String getIconNameAsString()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Only the presence of the Name key is checked here, and the value itself is read through
        // getIconName.
        if(hasIconName()) {
            return getIconName().toString();
        }
        else {
            return null;
        }
    }


    @Override
    public void setIconName(String iconName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The icon name is always written as a PDF name, even if it was stored earlier as a
        // string.
        setDictionaryNameValue(
           ASName.k_Name,
           iconName);
    }


    @Override
    public String getIconName()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
       final CosObject obj = getDictionaryValue(ASName.k_Name);

        // A name value is converted with asString(true). If the value is neither a name nor a
        // string, the method returns null.
        if (obj instanceof CosName)
        {
            return getDictionaryNameValue(ASName.k_Name).asString(true);
        }
        else
        {
            final ASString AString = getDictionaryStringValue(ASName.k_Name);
            if(AString != null) {
                return AString.asString();
            }
        }

        return null;
    }


    @Override
    public boolean hasIconName()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Name);
    }

    @Override
    public void transform(final ASMatrix matrix, final double rotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // Transform the rectangle dimensions.
        transformRect(matrix);
        // The rectangle is transformed first and the appearance streams second, and the same
        // matrix and rotation are passed to both.
        transformAppearances(matrix, rotation);
    }


    /**
     * Sets the Intent of the Annotation.
     * The default value for Intent is Stamp
     *
     * @param  intent,The Intent of the Annotation
     */
    @Override
    public void setIntent(String intent)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
       // Only the stamp intents are accepted; anything else is ignored.
       if ( intent.equalsIgnoreCase("StampSnapshot") ||
            intent.equalsIgnoreCase("StampImage") ||
            intent.equalsIgnoreCase("Stamp"))
       {
          // Matching ignores case, but the caller's own spelling is stored. For example,
          // "stampimage" is written as stampimage, while "Circle" leaves IT unchanged.
          setDictionaryNameValue(ASName.k_IT, intent );
       }
    }


    /**
     * Returns the intent of the Annotation
     * @return  intent, The Intent of the Annotation
     */
    @Override
    public String getIntent()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        String intent = null;

        final CosObject obj = getDictionaryValue(ASName.k_IT);

        // A stored name is returned at once and never reaches the Stamp default below.
        if (obj instanceof CosName)
            return getDictionaryNameValue(ASName.k_IT).asString(true);
        else
        {
            final ASString AString = getDictionaryStringValue(ASName.k_IT);
            if(AString != null) {
                intent = AString.asString();
            }
        }

         // When IT is missing or is neither a name nor a string, the result is "Stamp".
         if(intent == null)
         {
              intent = ASName.k_Stamp.asString();
         }

         return intent;
    }
}
