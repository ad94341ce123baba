/*
 * Wraps the document's name dictionary and gives typed access to its subtrees: embedded files,
 * destinations, templates, pages, JavaScript, appearance icons, and XFA resources, images and
 * Flash assets. Each get method reads the COS value under its key and passes it to the matching
 * wrapper's getInstance, and each set method stores a wrapper under that key. The procure methods
 * combine the two: they return the existing subtree, or create one in the same document, store it
 * under the key and return it, so later get calls find it. The remove methods delete a key
 * directly from the underlying COS dictionary.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedJavaScripts;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedPages;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedTemplates;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFNamedDestinations;

/**
 * a PDFNameDictionary contains references to the PDFNamedDest, PDFNamedPages,
 * PDFNamedTemplates, PDFNamedEmbeddedFiles, XFA Resources and Flash Assets
 */
public class PDFNameDictionary extends PDFCosDictionary
{
    /**
     * The JavaScript and AP keys are built here with ASName.create. The getters, setters, procure
     * and remove methods for JavaScript and icons all go through these two fields, so they always
     * use the same key.
     */
    private static final ASName javaScriptKey =
        ASName.create("JavaScript");
    private static final ASName appearanceKey =
        ASName.create("AP");

    /**
     * Private so that wrappers come only from getInstance, which handles null and caching, or from
     * newInstance.
     */
    private PDFNameDictionary(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFNameDictionary getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // When checkNullCosObject returns null there is no dictionary to wrap, and null is
        // returned so that callers can tell an absent name dictionary from an empty one.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // A wrapper cached for this COS object is reused; otherwise a new one is made around the
        // same object.
        PDFNameDictionary instance = PDFCosObject.getCachedInstance(
            cosObject,
            PDFNameDictionary.class);

        if (instance == null)
        {
            instance = new PDFNameDictionary(cosObject);
        }
        return instance;
    }

    /**
     * Builds a fresh COS dictionary in pdfDocument and wraps it directly, with no cache lookup,
     * since the dictionary is new.
     */
    public static PDFNameDictionary newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary cosDictionary =
            PDFCosObject.newCosDictionary(pdfDocument);
        return new PDFNameDictionary(cosDictionary);
    }

    /**
     * Calling getNamedEmbeddedFiles first means an existing tree is never replaced. Only when that
     * call returns null is a new tree created and stored under EmbeddedFiles, so a later get
     * returns it.
     */
    public PDFNamedEmbeddedFiles procureNamedEmbeddedFiles()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFNamedEmbeddedFiles namedEmbeddedFiles =
            getNamedEmbeddedFiles();
        if (namedEmbeddedFiles == null)
        {
            namedEmbeddedFiles =
                PDFNamedEmbeddedFiles.newInstance(getPDFDocument());
            setNamedEmbeddedFiles(namedEmbeddedFiles);
        }
        return namedEmbeddedFiles;
    }

    public PDFNamedEmbeddedFiles getNamedEmbeddedFiles()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedEmbeddedFiles.getInstance(
            getDictionaryCosObjectValue(ASName.k_EmbeddedFiles));
    }

    public void setNamedEmbeddedFiles(PDFNamedEmbeddedFiles namedEmWe)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_EmbeddedFiles, namedEmWe);
    }

    public PDFNamedDestinations getNamedDestinations()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedDestinations.getInstance(
            getDictionaryCosObjectValue(ASName.k_Dests));
    }

    /**
     * Follows the same get, then create-and-store pattern as procureNamedEmbeddedFiles, for the
     * Dests key; without the store step the new tree would not be reachable from this dictionary.
     */
    public PDFNamedDestinations procureNamedDestinations()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFNamedDestinations namedDest = getNamedDestinations();
        if (namedDest == null)
        {
            namedDest = PDFNamedDestinations.newInstance(getPDFDocument());
            setNamedDestinations(namedDest);
        }

        return namedDest;
    }

    /**
     * Creates a PDFNamedIcon and stores it under the AP key only when getNamedIcons finds none.
     */
    public PDFNamedIcon procureNamedIcons()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFNamedIcon namedIcon = getNamedIcons();
        if (namedIcon == null)
        {
            namedIcon = PDFNamedIcon.newInstance(getPDFDocument());
            setNamedIcons(namedIcon);
        }

        return namedIcon;
    }

    public void setNamedDestinations(PDFNamedDestinations namedDest)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_Dests, namedDest);
    }

    public PDFNamedTemplates getNamedTemplates()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedTemplates.getInstance(
            getDictionaryCosObjectValue(ASName.k_Templates));
    }

    public void setNamedTemplates(PDFNamedTemplates pdfNamedTemplates)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_Templates, pdfNamedTemplates);
    }

    /**
     * Same get-then-create pattern, for the Templates key.
     */
    public PDFNamedTemplates procureNamedTemplates()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFNamedTemplates namedTemplates = getNamedTemplates();
        if (namedTemplates == null)
        {
            namedTemplates =
                PDFNamedTemplates.newInstance(getPDFDocument());
            setNamedTemplates(namedTemplates);
        }

        return namedTemplates;
    }

    public PDFNamedPages getNamedPages()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedPages.getInstance(
            getDictionaryCosObjectValue(ASName.k_Pages));
    }

    public void setNamedPages(PDFNamedPages namedPages)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_Pages, namedPages);
    }

    /**
     * Same get-then-create pattern, for the Pages key.
     */
    public PDFNamedPages procureNamedPages()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFNamedPages namedPages = getNamedPages();
        if (namedPages == null)
        {
            namedPages = PDFNamedPages.newInstance(getPDFDocument());
            setNamedPages(namedPages);
        }

        return namedPages;
    }

    public PDFNamedJavaScripts getNamedJavaScripts()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedJavaScripts.getInstance(
            getDictionaryCosObjectValue(javaScriptKey));
    }

    /**
     * Icons are read from the AP entry through appearanceKey, the same key that setNamedIcons and
     * procureNamedIcons use.
     */
    public PDFNamedIcon getNamedIcons()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedIcon.getInstance(
            getDictionaryCosObjectValue(appearanceKey));
    }

    /**
     * Same get-then-create pattern, for the JavaScript key held in javaScriptKey.
     */
    public PDFNamedJavaScripts procureNamedJavaScripts()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFNamedJavaScripts namedJavaScripts = getNamedJavaScripts();
        if (namedJavaScripts == null)
        {
            namedJavaScripts =
                PDFNamedJavaScripts.newInstance(getPDFDocument());
            setNamedJavaScripts(namedJavaScripts);
        }

        return namedJavaScripts;
    }

    public void setNamedJavaScripts(PDFNamedJavaScripts namedJavaScripts)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(javaScriptKey, namedJavaScripts);
    }

    public void setNamedIcons(PDFNamedIcon namedIcon)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(appearanceKey, namedIcon);
    }

    /**
     * Removes the EmbeddedFiles entry from the COS dictionary itself rather than through a typed
     * setter; the null check on getCosDictionary makes the call do nothing when there is no
     * dictionary to edit.
     */
    public void removeNamedEmbeddedFiles()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary names = getCosDictionary();
        if (names != null)
        {
            names.remove(ASName.k_EmbeddedFiles);
        }
    }

    /**
     * Removes the JavaScript entry directly, as removeNamedEmbeddedFiles does, using
     * javaScriptKey.
     */
    public void removeNamedJavaScripts()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary names = getCosDictionary();
        if (names != null)
        {
            names.remove(javaScriptKey);
        }
    }

    /**
     * Same get-then-create pattern, for the XFAResources key.
     */
    public PDFNamedXFAResources procureNamedXFAResources()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        PDFNamedXFAResources namedXFAResources = getNamedXFAResources();
        if (namedXFAResources == null)
        {
            namedXFAResources =
                PDFNamedXFAResources.newInstance(getPDFDocument());
            setNamedXFAResources(namedXFAResources);
        }
        return namedXFAResources;
    }

    public PDFNamedXFAResources getNamedXFAResources()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedXFAResources.getInstance(
            getDictionaryCosObjectValue(ASName.k_XFAResources));
    }

    public void setNamedXFAResources(
        PDFNamedXFAResources namedEmWe)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        setDictionaryValue(ASName.k_XFAResources, namedEmWe);
    }

    /**
     * Removes the XFAResources entry directly, as the other remove methods do, and does nothing
     * when getCosDictionary returns null.
     */
    public void removeNamedXFAResources()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosDictionary names = getCosDictionary();
        if (names != null)
        {
            names.remove(ASName.k_XFAResources);
        }
    }

    /**
     * XFA images and Flash assets have only get and set methods, so a caller that needs one
     * created must build it and pass it to the setter.
     */
    public PDFNamedXFAImages getNamedXFAImages()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedXFAImages.getInstance(
            getDictionaryCosObjectValue(ASName.k_XFAImages));
    }

    public void setNamedXFAImages(PDFNamedXFAImages namedEmWe)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_XFAImages, namedEmWe);
    }

    public PDFNamedXFAFlashAssets getNamedXFAFlashAssets()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        return PDFNamedXFAFlashAssets.getInstance(
            getDictionaryCosObjectValue(ASName.k_XFAFlashAssets));
    }

    public void setNamedXFAFlashAssets(PDFNamedXFAFlashAssets namedEmWe)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        setDictionaryValue(ASName.k_XFAFlashAssets, namedEmWe);
    }
}
