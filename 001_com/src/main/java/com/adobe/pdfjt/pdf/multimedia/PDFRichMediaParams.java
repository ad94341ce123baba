/*
 * Reads and writes the entries of a rich media params dictionary: Type, FlashVars, Binding,
 * BindingMaterialName, CuePoints and Settings. Each entry has a getter, a setter and a has-check
 * that only tests whether the key is present. FlashVars and Settings each accept either a text
 * string or a stream under one key. The Type and Binding setters throw
 * PDFInvalidParameterException for names they do not accept. BindingMaterialName cannot be removed
 * while Binding is Material, so change Binding first before removing the material name.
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
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFText;

public class PDFRichMediaParams extends PDFCosDictionary {

    /**
     * These are the only names setBinding accepts besides null, and setBindingMaterialName
     * compares against k_Material to decide whether removal is allowed.
     */
    public static final ASName k_Foreground = ASName.create("Foreground");
    public static final ASName k_Background = ASName.create("Background");
    public static final ASName k_Material = ASName.create("Material");

    private PDFRichMediaParams(CosObject cosobj) throws PDFInvalidDocumentException {
        super(cosobj);
    }

    /**
     * Creates an empty dictionary in doc with no Type entry, so call setType afterwards if the
     * type marker is wanted.
     */
    public static PDFRichMediaParams newInstance(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CosDictionary dict = PDFCosObject.newCosDictionary(doc);
        PDFRichMediaParams rmparams = new PDFRichMediaParams(dict);
        return rmparams;
    }    

    /**
     * Returns null when checkNullCosObject yields null. Otherwise a wrapper already cached for
     * cosobj is returned so callers share it, and a new wrapper is constructed only on a cache
     * miss.
     */
    public static PDFRichMediaParams getInstance(CosObject cosobj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosobj) == null)
        {
            return null;
        }

        PDFRichMediaParams wrapper = PDFCosObject.getCachedInstance(cosobj, PDFRichMediaParams.class);
        if (wrapper == null)
        {
            wrapper = new PDFRichMediaParams(cosobj);
        }
        return wrapper;
    }
    
    /**
     * Returns the Type name as it is stored; only setType restricts it to RichMediaParams.
     */
    public ASName getType()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return getDictionaryNameValue(ASName.k_Type);
    }
    
    /**
     * Null removes Type. Only RichMediaParams is accepted, so passing, for example,
     * RichMediaPosition throws PDFInvalidParameterException and leaves the dictionary unchanged.
     */
    public void setType(ASName type)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        if (type == null)
        {
            removeValue(ASName.k_Type);
        }
        else if (type.equals(ASName.k_RichMediaParams))
        {
            setDictionaryNameValue(ASName.k_Type, type);
        }
        else
        {
            throw new PDFInvalidParameterException("Type value is not valid. " + ASName.k_RichMediaParams
                                                   + " is expected.");
        }
    }
    
    public boolean hasType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }
    
    /**
     * FlashVars may hold a text string or a stream under the same key. This accessor wraps
     * whatever is stored as text, so use getFlashVarsAsStream when the entry was written with
     * setFlashVarsAsStream.
     */
    public PDFText getFlashVarsAsTextString()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFText.getInstance(getDictionaryCosObjectValue(ASName.k_FlashVars));
    }
    
    /**
     * Writes under the same key as setFlashVarsAsStream, so it replaces any stream stored there.
     */
    public void setFlashVars(PDFText text)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        setDictionaryTextValue(ASName.k_FlashVars, text);
    }
    
    public PDFStream getFlashVarsAsStream()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       return PDFStream.getInstance(getDictionaryCosObjectValue(ASName.k_FlashVars));
    }    
    
    public void setFlashVarsAsStream(PDFStream stream)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_FlashVars, stream);
    }    
    
    public boolean hasFlashVars()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_FlashVars);
    }    
        
    public ASName getBinding()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Binding);
    }

    /**
     * Null deletes the entry. Foreground, Background and Material are stored as given, and any
     * other name throws without changing the dictionary.
     */
    public void setBinding(ASName binding)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        if (binding == null)
        {
            removeValue(ASName.k_Binding);
        }
        else if (binding.equals(k_Foreground) || binding.equals(k_Background)
                 || binding.equals(k_Material))
        {
            setDictionaryNameValue(ASName.k_Binding, binding);
        }
        else
        {
            throw new PDFInvalidParameterException("Value " + binding
                                                   + " is outside of bound for Binding.");
        }
    }

    public boolean hasBinding()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Binding);
    }

    public PDFText getBindingMaterialName()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFText.getInstance(getDictionaryCosObjectValue(ASName.k_BindingMaterialName));
    }

    /**
     * Removing the name is refused while Binding is present and equals k_Material, because that
     * binding depends on it. With any other binding, or none, null simply deletes the key.
     */
    public void setBindingMaterialName(PDFText bindingMaterialName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        if (bindingMaterialName == null)
        {
            if (hasBinding() && getBinding() == k_Material)
            {
                throw new PDFInvalidParameterException("BindingMaterialName is a required key "
                                                       + "therefore cannot be removed.");
            }
            removeValue(ASName.k_BindingMaterialName);
        }
        else
        {
            setDictionaryTextValue(ASName.k_BindingMaterialName, bindingMaterialName);
        }
    }
    
    public boolean hasBindingMaterialName()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_BindingMaterialName);
    }
    
    /**
     * Wraps the CuePoints value through PDFCuePointList.getInstance; hasCuePoints tells whether
     * the key exists.
     */
    public PDFCuePointList getCuePoints() 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFCuePointList.getInstance(getDictionaryValue(ASName.k_CuePoints));
    }
    
    public void setCuePoints(PDFCuePointList cuepointList)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_CuePoints, cuepointList);
    }    
    
    public boolean hasCuePoints() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        return dictionaryContains(ASName.k_CuePoints);
    }
    
    /**
     * Settings follows the FlashVars pattern: it is one key, read here as text and by
     * getSettingsAsStream as a stream.
     */
    public PDFText getSettingsAsTextString()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFText.getInstance(getDictionaryCosObjectValue(ASName.k_Settings));        
    }    
    
    public void setSettingsAsTextString(PDFText settings)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        setDictionaryTextValue(ASName.k_Settings, settings);
    }    
    
    public PDFStream getSettingsAsStream()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
       return PDFStream.getInstance(getDictionaryCosObjectValue(ASName.k_Settings));        
    }
    
    /**
     * Replaces any text string stored under Settings, since both Settings setters write the same
     * key.
     */
    public void setSettingsAsStream(PDFStream stream)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
        PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_Settings, stream);
    }    
    
    public boolean hasSettings() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Settings);
    }
}
