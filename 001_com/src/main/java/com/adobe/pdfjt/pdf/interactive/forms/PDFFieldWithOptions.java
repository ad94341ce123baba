/*
 * Reads and writes the Opt entry of a field dictionary through the dictionary helpers inherited
 * from PDFField. getOptionList turns whatever is stored into Java values: strings for text entries
 * and string lists for nested arrays. The two setOptionList overloads write either an array or a
 * single string. hasOptionList tests the raw dictionary, and the getters go through
 * getOptionValue, so a caller can test for Opt before reading it.
 */
package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFText;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields with an option list (Opt): buttons, whose options are the export values of their
 * widgets, and choice fields, whose options are the items offered.
 */
public abstract class PDFFieldWithOptions extends PDFField
{
    protected PDFFieldWithOptions(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * The Opt entry as it is stored, or null.
     */
    public CosObject getOptionValue()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFCosParseException
    {
        return getDictionaryCosObjectValue(ASName.k_Opt);
    }

    public boolean hasOptionList()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This only checks that the key is present and does not convert the value, so it is true
        // even when Opt holds a type that getOptionList turns into an empty list.
        return getCosDictionary().get(ASName.k_Opt) != null;
    }

    /**
     * The options as a list: a string for each text option and a list of strings for each
     * array option; null when there is no Opt.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public List getOptionList()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject opt = getOptionValue();
        if (opt == null)
        {
            return null;
        }
        // The result is an empty list, not null, when Opt exists but is neither an array nor a
        // string, for example a number.
        List result = new ArrayList();
        if (opt instanceof CosArray)
        {
            CosArray array = (CosArray)opt;
            for (int i = 0; i < array.size(); i++)
            {
                CosObject item = array.get(i);
                // A nested array, such as an export and display pair, becomes a list of every
                // element as a string, whatever its length.
                if (item instanceof CosArray)
                {
                    List<String> pair = new ArrayList<String>(2);
                    CosArray inner = (CosArray)item;
                    for (int j = 0; j < inner.size(); j++)
                    {
                        pair.add(PDFText.getInstance(inner.get(j)).stringValue());
                    }
                    result.add(pair);
                }
                else if (item.getType() == CosObject.t_String)
                {
                    result.add(PDFText.getInstance(item).stringValue());
                }
            }
        }
        else if (opt.getType() == CosObject.t_String)
        {
            // A lone string as Opt gives a one-element list.
            result.add(PDFText.getInstance(opt).stringValue());
        }
        return result;
    }

    /**
     * Strings, or lists of strings, as the Opt array.
     */
    @SuppressWarnings("rawtypes")
    public void setOptionList(List optionList)
        throws PDFIOException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFSecurityException
    {
        // The list goes to setDictionaryArrayValue as it is, replacing any earlier Opt, whether
        // that was an array or a string.
        setDictionaryArrayValue(ASName.k_Opt, optionList);
    }

    /**
     * A single string as the Opt entry.
     */
    public void setOptionList(String option)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Opt, option);
    }
}
