/*
 * Wraps an ExData dictionary whose Subtype is Markup3D. It links either a 3D annotation or a text
 * string under 3DA, a PDF3DVDict under 3DV, and an optional MD5 string. The short newInstance sets
 * only the Subtype. The long one checks both required values before creating anything, then stores
 * 3DA as a dictionary and sets 3DV. Because 3DA may hold either type, it has a getter and a setter
 * for each type, and each getter checks the stored object's type. The 3DA and 3DV setters refuse
 * null, so those keys can be replaced but not removed here.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFExData;

public class PDF3DExDataMarkup3D
        extends PDFExData
{
    private PDF3DExDataMarkup3D(CosObject _cosobj)
            throws PDFInvalidDocumentException
    {
        super(_cosobj);
    }

    public static PDF3DExDataMarkup3D newInstance(PDFDocument _destDoc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary       cosdict  = PDFCosObject.newCosDictionary(_destDoc);
        PDF3DExDataMarkup3D retval   = new PDF3DExDataMarkup3D(cosdict);

        retval.setSubtypeMarkup3D();
        return retval;
    }

    /**
     * Both arguments are checked before the dictionary is created, so a null throws
     * PDFInvalidDocumentException with nothing added to the document. After these checks,
     * set3DAAsDict and set3DV never receive null.
     */
    public static PDF3DExDataMarkup3D newInstance(PDFDocument _destDoc,
                                                  PDFAnnotation3D _3AAanno,
                                                  PDF3DVDict _3DV)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (_3AAanno == null) {
            throw new PDFInvalidDocumentException("3DA is required when creating newInstance of PDF3DExDataMarkup3D.");
        }

        if (_3DV == null) {
            throw new PDFInvalidDocumentException("3DV is required when creating newInstance of PDF3DExDataMarkup3D.");
        }

        PDF3DExDataMarkup3D retval = PDF3DExDataMarkup3D.newInstance(_destDoc);

        retval.set3DAAsDict(_3AAanno);
        retval.set3DV(_3DV);
        return retval;
    }

    /**
     * Returns null when checkNullCosObject yields null; otherwise it returns the cached wrapper
     * or, when the cache returns null, a new one.
     */
    public static PDF3DExDataMarkup3D getInstance(CosObject _cosobj)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        if (PDFCosObject.checkNullCosObject(_cosobj) == null) {
            return null;
        }

        PDF3DExDataMarkup3D retval =
                PDFCosObject.getCachedInstance(_cosobj,
                        PDF3DExDataMarkup3D.class);

        if (retval == null) {
            retval = new PDF3DExDataMarkup3D(_cosobj);
        }
        return retval;
    }

    private void setSubtypeMarkup3D()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setDictionaryNameValue(ASName.k_Subtype, PDFExData.k_Markup3D);
    }

    /**
     * Returns an annotation wrapper only when 3DA holds a dictionary. If 3DA holds a string or is
     * missing, the result is null; use get3DAAsTextString for the string case. The entry is looked
     * up again for each check.
     */
    public PDFAnnotation3D get3DAAsDict()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.getDictionaryCosObjectValue(ASName.k_3DA) != null &&
                this.getDictionaryCosObjectValue(ASName.k_3DA).getType() == CosObject.t_Dictionary) {

            return PDFAnnotation3D.getInstance(this.getDictionaryCosObjectValue(ASName.k_3DA));
        }
        else {
            return null;
        }
    }

    /**
     * Stores the annotation as the 3DA value, replacing any string that set3DAAsTextString stored
     * there. Null throws.
     */
    public void set3DAAsDict(PDFAnnotation3D _3DAanno)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        if (_3DAanno == null) {
            throw new PDFInvalidParameterException("3DA is a required key therefore cannot be removed.");
        }
        this.setDictionaryValue(ASName.k_3DA, _3DAanno);
    }

    /**
     * Mirror of get3DAAsDict: the result is non-null only when 3DA holds a string, which is read
     * through getDictionaryValue and turned into PDFText.
     */
    public PDFText get3DAAsTextString()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.getDictionaryCosObjectValue(ASName.k_3DA) != null &&
                this.getDictionaryCosObjectValue(ASName.k_3DA).getType() == CosObject.t_String) {

            return PDFText.getInstance(this.getDictionaryValue(ASName.k_3DA));
        }
        else {
            return null;
        }
    }

    /**
     * Stores the text through the text setter, replacing any annotation dictionary under 3DA. Null
     * throws.
     */
    public void set3DAAsTextString(PDFText _3DAStrValue)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {

        if (_3DAStrValue == null) {
            throw new PDFInvalidParameterException("3DA is a required key therefore cannot be removed.");
        }
        this.setDictionaryTextValue(ASName.k_3DA,
                _3DAStrValue);
    }

    /**
     * True for either form of 3DA, so pair it with the typed getters to learn which form is
     * stored.
     */
    public boolean has3DA()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_3DA);
    }

    /**
     * Returns whatever PDF3DVDict.getInstance gives for the 3DV lookup; use require3DV when an
     * absent value must be an error.
     */
    public PDF3DVDict get3DV()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDF3DVDict.getInstance(this.getDictionaryCosObjectValue(ASName.k_3DV));
    }

    public void set3DV(PDF3DVDict _3DVDict)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {

        if (_3DVDict == null) {
            throw new PDFInvalidParameterException("3DV is a required key therefore cannot be removed.");
        }
        this.setDictionaryValue(ASName.k_3DV, _3DVDict);
    }

    /**
     * Unlike get3DV, a null result here becomes PDFInvalidDocumentException, for callers that
     * treat 3DV as required.
     */
    public PDF3DVDict require3DV()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDF3DVDict value = PDF3DVDict.getInstance(this.getDictionaryCosObjectValue(ASName.k_3DV));

        if (value == null) {
            throw new PDFInvalidDocumentException("Could not get 3DV");
        }

        return value;
    }

    public boolean has3DV()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_3DV);
    }

    public ASString getMD5()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.getDictionaryStringValue(ASName.k_MD5);
    }

    /**
     * One of two overloads that write the MD5 key, one from an ASString and one from raw bytes.
     * Either replaces the value written earlier.
     */
    public void setMD5(ASString _md5Str)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        this.setDictionaryASStringValue( ASName.k_MD5, _md5Str);
    }

    /**
     * Byte-array form of the MD5 setter, stored through setDictionaryByteArrayValue under the same
     * key.
     */
    public void setMD5(byte[] _md5Str)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            PDFInvalidParameterException
    {
        this.setDictionaryByteArrayValue(ASName.k_MD5, _md5Str);
    }

    public boolean hasMD5()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.dictionaryContains(ASName.k_MD5);
    }

}
