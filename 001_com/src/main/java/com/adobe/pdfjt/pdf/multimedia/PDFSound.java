/*
 * Wraps a stream object whose dictionary describes sound samples: Type, an encoding under E, bits
 * per sample under B, a channel count under C, a sampling rate under R, a compression format under
 * CO and compression parameters under CP. newInstance creates a new stream in the document and
 * writes only Type, as Sound. getInstance wraps an existing object, reusing a cached wrapper when
 * there is one. setEncoding is the only setter here that validates its value; the numeric, format
 * and compression setters store whatever they are given.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFSound extends PDFCosStream
{
    private PDFSound(CosObject object)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Unlike the dictionary wrappers, this constructor also declares PDFIOException and
        // PDFSecurityException.
        super(object);
    }

    public static PDFSound newInstance(PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        final CosStream cosStream = PDFCosObject.newCosStream(pdfDocument);
        final PDFSound sound = new PDFSound(cosStream);
        // Only Type is written at creation; E, B, C, R and the compression keys stay absent until
        // set.
        sound.initType();
        return sound;
    }

    public static PDFSound getInstance(CosObject object)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Returns null when checkNullCosObject yields null; otherwise the cached wrapper for the
        // object, or a new one when none is cached.
        if (null == PDFCosObject.checkNullCosObject(object))
        {
            return null;
        }
        else
        {
            PDFSound sound = PDFCosObject.getCachedInstance(object, PDFSound.class);

            return (null == sound) ? new PDFSound(object) : sound;
        }
    }

    /* Type-related methods */
    private void initType()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Always the Sound name; this private method is called only from newInstance.
        setDictionaryNameValue(ASName.k_Type, ASName.k_Sound);
    }

    public boolean hasType()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    /* Encoding-related methods */
    public ASName getEncoding()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_E);
    }

    public void setEncoding(ASName encoding)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Null is checked first because the membership test below calls equals on the argument and
        // would otherwise throw NullPointerException.
        if (encoding == null)
        {
            throw new PDFInvalidParameterException("Encoding is a required " +
                    "key therefore cannot be removed.");
        }
        else if (! (encoding.equals(ASName.k_Raw) || encoding.equals(ASName.k_Signed) ||
                encoding.equals(ASName.k_muLaw) || encoding.equals(ASName.k_ALaw)))
        {
            throw new PDFInvalidParameterException("Value " + encoding + " is " +
                    "outside of bound for Encoding.");
        }
        setDictionaryNameValue(ASName.k_E, encoding);
    }

    public boolean hasEncoding()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_E);
    }

    /* CP-related methods */
    public CosDictionary getCompressionParamsAsDict()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // CP may hold a dictionary, a stream or an array; the typed getters and the three setter
        // overloads all use this one key, so each setter replaces whatever form was stored before.
        return getDictionaryDictionaryValue(ASName.k_CP);
    }

    public void setCompressionParams(CosDictionary compressionParams)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_CP, compressionParams);
    }

    public CosStream getCompressionParamsAsStream()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Reads the raw value and casts it only when it is a CosStream; any other value yields
        // null, and so does a null read, since null fails instanceof.
        CosObject cos = getDictionaryValue(ASName.k_CP);
        if (cos instanceof CosStream)
        {
            return (CosStream) cos;
        }
        else
            return null;
    }

    public void setCompressionParams(CosStream compressionParams)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_CP, compressionParams);
    }

    public CosArray getCompressionParamsAsArray()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return getDictionaryArrayValue(ASName.k_CP);
    }

    public void setCompressionParams(CosArray compressionParams)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // This overload, unlike the dictionary and stream ones, does not declare
        // PDFInvalidParameterException.
        setDictionaryValue(ASName.k_CP, compressionParams);
    }

    public boolean hasCompressionParams()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_CP);
    }

    /* B-related methods */
    public int getBitsPerSample()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Read as an int; no range check is made on write, so setBitsPerSample stores zero or
        // negative values as given.
        return getDictionaryIntValue(ASName.k_B);
    }

    public void setBitsPerSample(int bitsPerSample)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Same unchecked int write as the channel count below.
        setDictionaryIntValue(ASName.k_B, bitsPerSample);
    }

    public boolean hasBitsPerSample()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_B);
    }

    /* C-related methods */
    public int getChannelsNumber()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // C is read and written as a plain int, with no lower bound enforced here.
        return getDictionaryIntValue(ASName.k_C);
    }

    public void setChannelsNumber(int channelsNumber)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_C, channelsNumber);
    }

    public boolean hasChannelsNumber()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_C);
    }

    /* CO-related methods */
    public ASName getCompressionFormat()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_CO);
    }

    public void setCompressionFormat(ASName compressionFormat)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException
    {
        // Unlike setEncoding, no null or membership check is made before writing CO.
        setDictionaryNameValue(ASName.k_CO, compressionFormat);
    }

    public boolean hasCompressionFormat()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_CO);
    }

    /* R-related methods */
    public double getSamplingRate()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // R is read and written as a double, so fractional rates are kept as given and no
        // positivity check is made.
        return getDictionaryDoubleValue(ASName.k_R);
    }

    public void setSamplingRate(double samplingRate)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_R, samplingRate);
    }

    public boolean hasSamplingRate()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return dictionaryContains(ASName.k_R);
    }
}
