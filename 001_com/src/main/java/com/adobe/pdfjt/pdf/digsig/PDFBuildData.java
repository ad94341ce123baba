/*
 * Reads and writes the entries shared by every build data dictionary. Getters return null for
 * absent entries, so boolean getters return Boolean instead of boolean. Entries that can hold more
 * than one type are checked first: R may be a number or text, and OS may be a single name or an
 * array of names. Setters write through the PDFCosDictionary helpers.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

/**
 * A build data dictionary of a signature's build properties: which software (Name, revision R,
 * Date, version V) on which operating systems (OS) made the signature, and how (PreRelease,
 * NonEFontNoWarn, TrustedMode). Absent entries read as null.
 */
public abstract class PDFBuildData extends PDFCosDictionary
{
    /**
     * Keys shared with subclasses, which add their own entries.
     */
    protected static final ASName k_Name = ASName.create("Name");
    protected static final ASName k_Date = ASName.create("Date");
    protected static final ASName k_R = ASName.create("R");
    protected static final ASName k_PreRelease = ASName.create("PreRelease");
    protected static final ASName k_OS = ASName.create("OS");
    protected static final ASName k_NonEFontNoWarn = ASName.create("NonEFontNoWarn");
    protected static final ASName k_TrustedMode = ASName.create("TrustedMode");
    protected static final ASName k_V = ASName.create("V");

    protected PDFBuildData(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * The software's name (a name object).
     */
    public String getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Read as a name object, not a string, to match setName.
        return getDictionaryNameValueAsString(k_Name);
    }

    public void setName(String name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryNameValue(k_Name, name);
    }

    public String getDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(k_Date);
    }

    public void setDate(String date) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Written as a string, while getDate reads it back as a text string.
        setDictionaryStringValue(k_Date, date);
    }

    /**
     * The revision: the number as written, or the text.
     */
    public String getRevNumber() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The stored type decides how the value is read: a number 5 gives "5", and the string
        // "1.2.3" gives that text.
        CosObject value = getDictionaryCosObjectValue(k_R);
        if (value instanceof CosNumeric)
        {
            return getDictionaryIntValueAsString(k_R);
        }
        return getDictionaryTextStringValue(k_R);
    }

    /**
     * An integer revision is written as a number, any other as text.
     */
    public void setRevNumber(String revision) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // "20" is stored as the number 20; "1.0", any text, or a value past long range fails
            // parseLong and is stored as a string instead.
            setDictionaryIntValue(k_R, Long.parseLong(revision));
        }
        catch (NumberFormatException e)
        {
            setDictionaryStringValue(k_R, revision);
        }
    }

    public Boolean getPreRelease() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null when the entry is absent, rather than false.
        return booleanValue(k_PreRelease);
    }

    public void setPreRelease(boolean preRelease) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue(k_PreRelease, preRelease);
    }

    /**
     * The operating system names.
     */
    public String[] getOS() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A single name gives a one-element array, and anything that is neither a name nor an
        // array, including an absent entry, gives null.
        CosObject value = getDictionaryCosObjectValue(k_OS);
        if (value instanceof CosName)
        {
            return new String[] { ((CosName)value).nameValue().asString() };
        }
        if (!(value instanceof CosArray))
        {
            return null;
        }
        ASName[] names = ((CosArray)value).getArrayName();
        String[] result = new String[names.length];
        for (int i = 0; i < names.length; i++)
        {
            // Null slots from the array are kept as null, not dropped.
            result[i] = names[i] == null ? null : names[i].asString();
        }
        return result;
    }

    public Boolean getNonEFontNoWarn() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return booleanValue(k_NonEFontNoWarn);
    }

    public Boolean getTrustedMode() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return booleanValue(k_TrustedMode);
    }

    /**
     * The build data version, as written.
     */
    public String getV() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Read as a double rendered as text, and null when absent.
        return dictionaryContains(k_V) ? getDictionaryDoubleValueAsString(k_V) : null;
    }

    private Boolean booleanValue(ASName key) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Distinguishes an absent entry (null) from a stored false.
        return dictionaryContains(key) ? Boolean.valueOf(getDictionaryBooleanValue(key)) : null;
    }
}
