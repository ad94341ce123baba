/*
 * Wraps a COS dictionary with entries Type, Subtype, Name, Time and A, where A is read back
 * through PDFActionFactory as a PDFAction. newInstance builds a new dictionary and fills Name,
 * Time and A in that order, but writes neither Type nor Subtype; those two change only through
 * their own setters. The Type and Subtype setters accept a fixed set of names and remove the entry
 * on null, while the Name, Time and A setters pass values through without checks. getInstance
 * wraps an existing object, preferring a wrapper from getCachedInstance.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;

public class PDFCuePoint extends PDFCosDictionary
{

    /**
     * Names built once for this class. Name, Time and A serve as entry keys, and CuePoint,
     * Navigation and Event are the only values that the Type and Subtype setters accept.
     */
    public static final ASName k_Name = ASName.create("Name");
    public static final ASName k_Time = ASName.create("Time");
    public static final ASName k_A = ASName.create("A");
    public static final ASName k_CuePoint = ASName.create("CuePoint");
    public static final ASName k_Navigation = ASName.create("Navigation");
    public static final ASName k_Event = ASName.create("Event");

    private PDFCuePoint(CosObject fBase)
        throws PDFInvalidDocumentException
    {
        super(fBase);
    }

    /**
     * The three setters run on the fresh wrapper, so the returned dictionary already holds Name,
     * Time and A. None of these setters declares PDFInvalidParameterException, so no argument is
     * rejected here.
     */
    public static PDFCuePoint newInstance(PDFDocument fDoc, PDFText name,
                                          double time, PDFAction a)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(fDoc);
        PDFCuePoint querier = new PDFCuePoint(dict);

        querier.setName(name);
        querier.setTime(time);
        querier.setA(a);

        return querier;
    }

    public static PDFCuePoint getInstance(CosObject fBase)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(fBase) == null)
        {
            return null;
        }

        PDFCuePoint querier =
            PDFCosObject.getCachedInstance(fBase, PDFCuePoint.class);

        if (querier == null)
        {
            querier = new PDFCuePoint(fBase);
        }

        return querier;
    }

    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Three cases. Null deletes Type, a name equal to k_CuePoint is stored, and any other name
     * throws PDFInvalidParameterException with the dictionary left unchanged. For example, passing
     * k_Navigation fails here, because that name is only accepted by setSubtype.
     */
    public void setType(ASName name)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        if (name == null)
        {
            removeValue(ASName.k_Type);
        }
        else if (name.equals(k_CuePoint))
        {
            setDictionaryNameValue(ASName.k_Type, name);
        }
        else
        {
            throw new PDFInvalidParameterException("Type value is not valid. " +
                k_CuePoint + " is expected.");
        }
    }

    public boolean hasType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    public ASName getSubtype()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Subtype);
    }

    /**
     * Null removes Subtype, k_Navigation and k_Event are stored, and any other name, k_CuePoint
     * included, throws before anything is written.
     */
    public void setSubtype(ASName subtype)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        if (subtype == null)
        {
            removeValue(ASName.k_Subtype);
        }
        else if (subtype.equals(k_Navigation) ||
                 subtype.equals(k_Event))
        {
            setDictionaryNameValue(ASName.k_Subtype, subtype);
        }
        else
        {
            throw new PDFInvalidParameterException("Subtype value is out of bound.");
        }
    }

    public boolean hasSubtype()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Subtype);
    }

    public PDFText getName()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return PDFText.getInstance(getDictionaryCosObjectValue(k_Name));
    }

    public void setName(PDFText name)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(k_Name, name);
    }

    public boolean hasName()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(k_Name);
    }

    public double getTime()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryDoubleValue(k_Time);
    }

    public void setTime(double time)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryDoubleValue(k_Time, time);
    }

    public boolean hasTime()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(k_Time);
    }

    /**
     * Unlike getName, which uses PDFText.getInstance, the raw A entry is passed to
     * PDFActionFactory.getInstance and returned typed only as PDFAction.
     */
    public PDFAction getA()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return PDFActionFactory.getInstance(getDictionaryCosObjectValue(k_A));
    }

    public void setA(PDFAction a)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(k_A, a);
    }

    public boolean hasA()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(k_A);
    }

}
