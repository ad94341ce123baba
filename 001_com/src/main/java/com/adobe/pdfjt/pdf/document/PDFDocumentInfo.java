/*
 * Wraps the Info dictionary. Text entries are read as text strings and written through setText,
 * which turns a null value into removal. The two dates use the date helpers. Trapped accepts the
 * old boolean form as well as a name. Custom properties are every text entry whose key is not in
 * STANDARD_KEYS; they are read and replaced as String[] {name, value} pairs. getInstance reuses
 * the wrapper cached for a COS object, and newInstance starts an empty dictionary.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosBoolean;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The document information dictionary (the trailer's Info entry): the standard text entries, the
 * two dates, Trapped, and any custom text entries. A text getter gives null when the entry is
 * absent; a setter with null removes the entry.
 */
public class PDFDocumentInfo extends PDFCosDictionary
{
    /**
     * The keys the PDF reference defines; every other text entry is a custom property.
     */
    private static final Set<ASName> STANDARD_KEYS = new HashSet<ASName>(Arrays.asList(
        ASName.k_Title, ASName.k_Author, ASName.k_Subject, ASName.k_Keywords, ASName.k_Creator,
        ASName.k_Producer, ASName.k_CreationDate, ASName.k_ModDate, ASName.k_Trapped));

    /**
     * Private, so wrappers only come from getInstance or newInstance.
     */
    private PDFDocumentInfo(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFDocumentInfo getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // The cache is keyed by COS object and class, so repeated calls on one dictionary share
        // one wrapper.
        PDFDocumentInfo instance = PDFCosObject.getCachedInstance(cosObject, PDFDocumentInfo.class);
        if (instance == null)
        {
            instance = new PDFDocumentInfo(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty information dictionary in the document.
     */
    public static PDFDocumentInfo newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFDocumentInfo(PDFCosObject.newCosDictionary(pdfDocument));
    }

    /**
     * The one place that turns null into removal, so every text setter, and setCustomProperties,
     * share that rule. Values are written with setDictionaryStringValue while the getters read
     * with getDictionaryTextStringValue.
     */
    private void setText(ASName key, String value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (value == null)
        {
            removeValue(key);
        }
        else
        {
            setDictionaryStringValue(key, value);
        }
    }

    public String getTitle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Title);
    }

    public void setTitle(String title) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setText(ASName.k_Title, title);
    }

    public String getAuthor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Author);
    }

    public void setAuthor(String author) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setText(ASName.k_Author, author);
    }

    public String getSubject() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Subject);
    }

    public void setSubject(String subject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setText(ASName.k_Subject, subject);
    }

    public String getKeywords() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Keywords);
    }

    public void setKeywords(String keywords) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setText(ASName.k_Keywords, keywords);
    }

    public String getCreator() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Creator);
    }

    public void setCreator(String creator) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setText(ASName.k_Creator, creator);
    }

    public String getProducer() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Producer);
    }

    public void setProducer(String producer) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setText(ASName.k_Producer, producer);
    }

    public ASDate getCreationDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_CreationDate);
    }

    public void setCreationDate(ASDate date) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (date == null)
        {
            removeValue(ASName.k_CreationDate);
        }
        else
        {
            setDictionaryDateValue(ASName.k_CreationDate, date);
        }
    }

    public ASDate getModificationDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryDateValue(ASName.k_ModDate);
    }

    public void setModificationDate(ASDate date) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (date == null)
        {
            removeValue(ASName.k_ModDate);
        }
        else
        {
            setDictionaryDateValue(ASName.k_ModDate, date);
        }
    }

    /**
     * The Trapped name (True, False or Unknown) as a string, or null when absent. An old-style
     * boolean value gives True or False.
     */
    public String getTrapped() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The raw object is read first so that a boolean, which is not a name, can be detected
        // before the name read below.
        CosObject value = getDictionaryCosObjectValue(ASName.k_Trapped);
        if (value == null)
        {
            return null;
        }
        if (value instanceof CosBoolean)
        {
            // For example, a stored true gives "True" and a stored false gives "False".
            return ((CosBoolean)value).booleanValue() ? "True" : "False";
        }
        ASName name = getDictionaryNameValue(ASName.k_Trapped);
        return name == null ? null : name.asString();
    }

    public void setTrapped(String trapped) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (trapped == null)
        {
            removeValue(ASName.k_Trapped);
        }
        else
        {
            // The string is written as a name without checking it; a value such as "Maybe" would
            // be stored as given.
            setDictionaryNameValue(ASName.k_Trapped, trapped);
        }
    }

    /**
     * The custom text entries as {name, value} string pairs, in the dictionary's key order.
     * Entries that are not text are left out.
     */
    public List getCustomProperties() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Built as String[] elements but returned as a raw List; element [0] is the key string and
        // [1] is the text value.
        List<String[]> result = new ArrayList<String[]>();
        CosDictionary dict = getCosDictionary();
        for (ASName key : dict.getKeys())
        {
            if (STANDARD_KEYS.contains(key))
            {
                continue;
            }
            String value = getDictionaryTextStringValue(key);
            if (value != null)
            {
                result.add(new String[] { key.asString(), value });
            }
        }
        return result;
    }

    /**
     * Replaces the custom text entries with the {name, value} pairs given; null removes them
     * all.
     */
    public void setCustomProperties(List properties)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setCustomProperties(properties, null);
    }

    /**
     * As setCustomProperties(List); an entry whose value equals the one in oldValues (name to
     * former value) is left as it is written in the file.
     */
    public void setCustomProperties(List properties, Map<String, String> oldValues)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The names to keep are gathered first, so entries about to be rewritten, or left alone
        // because of oldValues, are not removed. Every element must be a String[]; any other type
        // throws ClassCastException.
        Set<String> keep = new HashSet<String>();
        if (properties != null)
        {
            for (Object item : properties)
            {
                keep.add(((String[])item)[0]);
            }
        }
        CosDictionary dict = getCosDictionary();
        // The key set is copied before the loop because removeValue changes the dictionary during
        // the walk.
        for (ASName key : new ArrayList<ASName>(dict.getKeys()))
        {
            // Only non-standard text entries missing from the new list are removed; non-text
            // custom entries survive. For example, with Title, Dept (text) and Rev (a number)
            // present and properties [[Proj, x]], Dept is removed while Title and Rev stay.
            if (!STANDARD_KEYS.contains(key) && !keep.contains(key.asString())
                && getDictionaryTextStringValue(key) != null)
            {
                removeValue(key);
            }
        }
        // With null properties the removal pass above is the whole job, so every custom text entry
        // is gone.
        if (properties == null)
        {
            return;
        }
        for (Object item : properties)
        {
            String[] pair = (String[])item;
            // A value that equals its old one is skipped only if the key is still present, so its
            // existing encoding in the file is kept. For example, with oldValues {Dept=Sales}, the
            // pair [Dept, Sales] is left untouched and [Dept, Ops] is rewritten.
            if (oldValues != null && pair[1] != null && pair[1].equals(oldValues.get(pair[0]))
                && dictionaryContains(ASName.create(pair[0])))
            {
                continue;
            }
            // A pair with a null value removes that entry through setText. No standard-key
            // filtering happens here, so a pair named Title would overwrite the title.
            setText(ASName.create(pair[0]), pair[1]);
        }
    }
}
