/*
 * Wraps a PDF action dictionary for XFDF import and export, reading its /S subtype into one of the
 * ACTION_ int codes and exposing the keys used by Launch, URI, Named, GoTo and file-based actions.
 * Instances come only from create or getInstance, and both pass through addToCache, so the typed
 * dictionary field is filled before any getter runs. The getters for NewWindow, URI and the
 * destination first call getType and return null when the subtype does not match. The setters
 * write their key through the inherited PDFCosDictionary helpers without checking the subtype.
 * XFDFDestination supplies the object read from the /D key.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFText;

public final class XFDFActions extends PDFCosDictionary
{
    /**
     * Same Cos object the superclass wraps, cast once to CosDictionary so the getters can read
     * keys directly; only addToCache assigns it, so a wrapper built by the constructor alone would
     * leave it null.
     */
    private CosDictionary dictionary;

    /**
     * Codes returned by getType; 0 stands for a missing or unrecognised /S name.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_LAUNCH = 1;
    public static final int ACTION_GOTO = 2;
    public static final int ACTION_GOTOR = 3;
    public static final int ACTION_NAMED = 4;
    public static final int ACTION_URI = 5;

    private XFDFActions(final CosObject cosDict)
        throws PDFInvalidDocumentException
    {
        super(cosDict);
    };

    /**
     * Builds a new wrapper on every call and stores the cast dictionary; a Cos object that is not
     * a dictionary fails the cast with ClassCastException.
     */
    static XFDFActions addToCache(final CosObject cosDict)
        throws PDFInvalidDocumentException
    {
        XFDFActions ret = new XFDFActions(cosDict);
        ret.dictionary = (CosDictionary) cosDict;
        return ret;
    }

    public static XFDFActions create(final PDFDocument pdfDocument)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary cosDict = newCosDictionary(pdfDocument);
        // Marks the new dictionary with /Type /Action but leaves /S unset, so getType reports
        // ACTION_NONE until setType is called.
        cosDict.put(ASName.k_Type, ASName.k_Action);
        return XFDFActions.addToCache(cosDict);
    }

    public static XFDFActions getInstance(final CosObject cosDict)
        throws PDFInvalidDocumentException
    {
        // When checkNullCosObject yields null the method returns null instead of wrapping.
        if (checkNullCosObject(cosDict) == null)
            return null;
        return XFDFActions.addToCache(cosDict);
    }

    public int getType()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        int type = ACTION_NONE;
        ASName action = dictionary.getName(ASName.k_S);
        if (null != action)
        {
            // Compares the /S name against five known subtypes; anything else, such as
            // /JavaScript, stays ACTION_NONE, while an /S of /GoToR yields 3.
            type = (action.equals(ASName.k_GoTo)) ? ACTION_GOTO :
                   (action.equals(ASName.k_GoToR)) ? ACTION_GOTOR :
                   (action.equals(ASName.k_Named)) ? ACTION_NAMED :
                   (action.equals(ASName.k_Launch)) ? ACTION_LAUNCH :
                   (action.equals(ASName.k_URI)) ? ACTION_URI :
                   ACTION_NONE;
        }
        return type;
    }

    public String getTypeAsString()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        String ret = null;
        // Returns the raw /S name only for recognised subtypes, so a dictionary whose /S is
        // outside the five known names gives null just like one without /S.
        if (getType() != ACTION_NONE)
        {
            ret = dictionary.getName(ASName.k_S).asString(true);
        }
        return ret;
    }

    public void setType(final String type)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Stores the string as a name under /S with no check that it is one of the recognised
        // subtypes.
        setDictionaryNameValue(ASName.k_S, type);
    }


    public boolean hasNewWindow()
    {
            return dictionary.containsKey(ASName.k_NewWindow);
    }

    public String getNewWindow()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        String ret = null;
        // NewWindow is reported only for Launch actions and only when the key exists, with the
        // stored boolean converted to "true" or "false"; every other case gives null.
        if (getType() == ACTION_LAUNCH)
        {
            if (hasNewWindow())
            {
                ret = Boolean.toString(
                                dictionary.getBoolean(ASName.k_NewWindow)
                                        .booleanValue());
            }
        }
        return ret;
    }

    public void setNewWindow(final String newWindow)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_NewWindow, newWindow);
    }

    public String getURI()
    throws PDFInvalidDocumentException,
           PDFIOException, PDFSecurityException
    {
        String ret = null;
        if (getType() == ACTION_URI)
        {
            PDFText pdftext = PDFText.getInstance(
                dictionary.getCosString(ASName.k_URI));
            // When PDFText.getInstance gives null the result is an empty string, so a URI action
            // always yields non-null here and null means the action is not of type URI.
            if (null != pdftext)
                ret = pdftext.stringValue();
            else
                ret = "";
        }
        return ret;
    }

    public void setURI(final String uri)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_URI, uri);
    }

    public boolean hasIsMap()
    {
        return dictionary.containsKey(ASName.k_IsMap);
    }

    public boolean getIsMap()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // An absent /IsMap reads as false; unlike the URI getter this does not check the action
        // type.
        boolean ret = false;
        if (hasIsMap())
        {
            ret = dictionary.getBoolean(ASName.k_IsMap).booleanValue();
        }
        return ret;
    }

    public void setIsMap(final String isMap)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_IsMap, isMap);
    }

    public void setIsMap(final boolean isMap)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_IsMap, Boolean.valueOf(isMap));
    }

    public boolean hasNamed()
    {
        return dictionary.containsKey(ASName.k_N);
    }

    public ASName getNamed()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        ASName ret = null;
        // Read without a type check, so /N is returned whatever the subtype.
        if (hasNamed())
        {
            ret = dictionary.getName(ASName.k_N);
        }
        return ret;
    }

    public void setNamed(final String name)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_N, name);
    }

    public void setNamed(final ASName name)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_N, name);
    }

    public XFDFDestination getDestination()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        XFDFDestination dest = null;
        // A destination is returned only for GoTo actions with a /D entry; GoToR actions give null
        // here even when /D is present.
        if (getType() == ACTION_GOTO)
        {
            if (dictionary.containsKey(ASName.k_D))
            {
                dest = XFDFDestination.getInstance(dictionary.get(ASName.k_D));
            }
        }
        return dest;
    }

    public void setDestination(final XFDFDestination destination)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_D, destination);
    }

    public boolean hasFileSpecification()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Uses the inherited dictionaryContains rather than the dictionary field that the other
        // has methods read.
        return dictionaryContains(ASName.k_F);
    }

    public PDFFileSpecification getFileSpecification()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // No type check here either: any action carrying /F yields a file specification.
        if (!hasFileSpecification())
            return null;
        return PDFFileSpecification.getInstance(
            getDictionaryCosObjectValue(ASName.k_F));
    }

    public void setFileSpecification(final PDFFileSpecification fileSpecification)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_F, fileSpecification);
    }

    public String getFilename()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFFileSpecification spec = getFileSpecification();
        if (spec == null)
            return null;
        // Renders the file name's bytes through PDFDocEncoding.toEscapeString over their full
        // length, giving a Java string escaped as that encoder defines; null when the action has
        // no /F.
        byte[] cosStrBytes = spec.getFilename().getBytes();
        return PDFDocEncoding.toEscapeString(
            cosStrBytes, 0, cosStrBytes.length);
    }

}
