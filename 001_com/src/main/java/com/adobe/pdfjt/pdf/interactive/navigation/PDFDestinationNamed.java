/*
 * Wraps a named destination, which is either a string or a name, and on every call resolves it to
 * the explicit destination it refers to. getExplicitDestination picks the lookup by the object's
 * kind. A string is looked up in the Dests tree of the catalog's name dictionary. A name is looked
 * up in the catalog's Dests dictionary. getPage, getPageFit and getCoordinates each repeat that
 * lookup and pass the call on to the explicit destination, so they always reflect the current
 * trees. newInstance writes the tree entry first and only then makes the string object that refers
 * to it.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageFit;

/**
 * A named destination: a string looked up in the Names/Dests tree, or (the older form) a name
 * looked up in the catalog's Dests dictionary. The page, fit and coordinates are those of the
 * explicit destination found; null when there is none.
 */
public class PDFDestinationNamed extends PDFDestination
{
    /**
     * Private, so wrappers come only from getInstance or newInstance.
     */
    private PDFDestinationNamed(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFDestinationNamed getInstance(CosScalar cosObject) throws PDFInvalidDocumentException
    {
        // When checkNullCosObject gives null there is nothing to wrap, so the caller gets null
        // instead of an empty wrapper.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // Reuses a wrapper already cached for this object; a new one is made only when none is
        // cached.
        PDFDestinationNamed instance = PDFCosObject.getCachedInstance(cosObject, PDFDestinationNamed.class);
        if (instance == null)
        {
            instance = new PDFDestinationNamed(cosObject);
        }
        return instance;
    }

    /**
     * Adds the destination to the Names/Dests tree (made when absent) under the name and
     * returns the name as a destination.
     */
    public static PDFDestinationNamed newInstance(PDFDocument pdfDocument, ASString name, PDFDestinationExplicit destination)
        throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFNameDictionary names = pdfDocument.requireCatalog().procureNameDictionary();
        PDFNamedDestinations dests = names.procureNamedDestinations();
        // The entry is added before the string object is made, and the returned destination refers
        // to it only by equal string value, not by object identity.
        dests.addEntry(name, destination);
        // Built directly, not through getInstance, so the result is a fresh wrapper around a new
        // string object.
        return new PDFDestinationNamed(pdfDocument.getCosDocument().createCosString(name));
    }

    @Override
    public ASString getName() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // A string destination gives its text value; any other object is treated as a name and its
        // bytes are wrapped as an ASString.
        CosObject name = getCosObject();
        if (name instanceof CosString)
        {
            return ((CosString)name).stringValue();
        }
        return new ASString(((CosName)name).nameValue().getBytes());
    }

    /**
     * The explicit destination the name stands for, or null when the name is not found.
     */
    public PDFDestinationExplicit getExplicitDestination()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFDestination found = null;
        CosObject name = getCosObject();
        // String form: each missing level (name dictionary, Dests tree, entry) ends in null rather
        // than an exception.
        if (name instanceof CosString)
        {
            PDFNameDictionary names = getPDFDocument().requireCatalog().getNameDictionary();
            PDFNamedDestinations dests = names == null ? null : names.getNamedDestinations();
            found = dests == null ? null : dests.getEntry(((CosString)name).stringValue());
        }
        else if (name instanceof CosName)
        {
            // Name form: the catalog's Dests dictionary is keyed by the name's value.
            CosDictionary dests = getPDFDocument().requireCatalog().getDictionaryDictionaryValue(ASName.k_Dests);
            CosObject value = dests == null ? null : dests.get(((CosName)name).nameValue());
            // PDFDestination.getInstance may give any kind of destination, so the kind is checked
            // below.
            found = value == null ? null : PDFDestination.getInstance(value);
        }
        // Only explicit destinations are returned; an entry of another kind, such as another named
        // destination, gives null, so no chain of names is followed.
        return found instanceof PDFDestinationExplicit ? (PDFDestinationExplicit)found : null;
    }

    @Override
    public PDFPage getPage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A name that resolves to nothing gives null here, and likewise in getPageFit and
        // getCoordinates.
        PDFDestinationExplicit explicit = getExplicitDestination();
        return explicit == null ? null : explicit.getPage();
    }

    @Override
    public PDFPageFit getPageFit() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFDestinationExplicit explicit = getExplicitDestination();
        return explicit == null ? null : explicit.getPageFit();
    }

    @Override
    public Number[] getCoordinates() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFDestinationExplicit explicit = getExplicitDestination();
        return explicit == null ? null : explicit.getCoordinates();
    }
}
