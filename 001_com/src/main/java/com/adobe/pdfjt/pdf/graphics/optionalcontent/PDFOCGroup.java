package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The <code>PDFOCGroup</code> class is the PDF object that describes an
 * individual grouping of related graphic elements whose visibility can be
 * controlled as single entity.
 */
public class PDFOCGroup extends PDFOCObject implements PDFOCOrderListContent
{
    protected PDFOCGroup(CosObject value) throws PDFInvalidDocumentException
    {
        super(value);
    }

    public static PDFOCGroup getInstance(CosObject object)
            throws PDFInvalidDocumentException
    {
        // Cached wrappers are reused, so the same group dictionary always gives the same
        // PDFOCGroup object.
        if (checkNullCosObject(object) == null)
            return null;
        PDFOCGroup group = getCachedInstance(object,
                PDFOCGroup.class);

        if (group == null)
        {
            group = new PDFOCGroup(object);
        }

        return group;
    }

    /**
     * The <code>newInstance</code> method returns a new
     * PDFOCGroup object that is intialized with a name.  This method will
     * also add the optional content group to the OC Properties array
     * that is maintained by the PDFDocument.
     * 
     * @param document
     *            a <code>PDFDocument</code> passed in to create properly owned
     *            cos objects.
     * @param name
     *            the name of the optional content layer.
     * @throws PDFInvalidDocumentException
     *             if the <code>PDFDocument</code> object is invalid.
     */
    static public PDFOCGroup newInstance(PDFDocument document, String name)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFOCGroup group = new PDFOCGroup(newCosDictionary(document));
        group.setName(name);
        // The group is registered only after its Name and Type /OCG entries are written.
        group.setDictionaryNameValue(ASName.k_Type, ASName.k_OCG);
        PDFOCProperties ocgProperties = document.requireCatalog()
                .getOCProperties();
        // When the catalog has no OCProperties yet, one is created and attached to the catalog
        // before the group is added. This means creating the first group in a document also
        // creates OCProperties.
        if (ocgProperties == null)
        {
            ocgProperties = PDFOCProperties.newInstance(document);
            document.requireCatalog().setOCProperties(ocgProperties);
        }
        ocgProperties.addOCG(group);

        return group;
    }

    /**
     * Sets the name of the optional content group. This is a
     * required parameter.
     */
    public void setName(String name) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Name, name);
    }

    /**
     * Returns the name of the optional content group. This parameter is required.
     */
    public String getName() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Name);
    }

    /**
     * Returns the CosName of the type parameter, must be k_OCG
     */
    @Override
    public ASName getType() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // This returns whatever Type is stored. Only groups made by newInstance are certain to
        // hold /OCG.
        return getDictionaryNameValue(ASName.k_Type);
    }

    /**
     * Sets the the intent of the optional content group to a default list that
     * contains one name entry, View. Intent is an optional parameter.
     */
    public void setIntentView() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCIntentList list = null;
        // PDFInvalidParameterException is rethrown as PDFInvalidDocumentException to keep the
        // setter's throws list. Any existing Intent entry is replaced.
        try
        {
        	list = PDFOCIntentList.newInstance(getPDFDocument(), ASName.k_View);

        } catch (PDFInvalidParameterException ipe)
        {
            throw new PDFInvalidDocumentException(ipe);
        }
        setIntent(list);
    }

    /**
     * Sets the the intent of the optional content group to a default list that
     * contains one name entry, Design. Intent is an optional parameter.
     */
    public void setIntentDesign() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCIntentList list = null;

        // The exception is wrapped and the Intent entry replaced, as in setIntentView.
        try
        {
        	list = PDFOCIntentList.newInstance(getPDFDocument(), ASName.k_Design);

        } catch (PDFInvalidParameterException ipe)
        {
            throw new PDFInvalidDocumentException(ipe);
        }
        setIntent(list);
    }

    public void addIntent(ASName intent) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosObject obj = getDictionaryCosObjectValue(ASName.k_Intent);
        // A single-name Intent is first turned into a one-entry list and then extended. For
        // example, /Design becomes [/Design /View] after adding View.
        if (obj instanceof CosName)
        {
            PDFOCIntentList ilist = null;
            try
            {
                ilist = PDFOCIntentList.newInstance(getPDFDocument(),
                        ((CosName) obj).nameValue());
            } catch (PDFInvalidParameterException ipe)
            {
                throw new PDFInvalidDocumentException(ipe);
            }
            this.setIntent(ilist);
            obj = ilist.getCosObject();
        }

        // An absent Intent gets nothing added. Because setIntent is private, callers must use
        // setIntentView or setIntentDesign first.
        if (obj instanceof CosArray)
        {
            ((CosArray) obj).addName(intent);
        }
    }

    /**
     * Sets the intent of the group. From Optional Content spec.<br>
     * Intent - Specifying View or Design will limit display to OCGs of type
     * OCG or Usage with corresponding intent. Specifying All will keep the
     * display as it is. <br>
     * Intent array entries - View, Design, All or any other CosName
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    private void setIntent(PDFOCIntentList list)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // This is private, so outside callers can only set the View or Design lists or append
        // names with addIntent.
        setDictionaryValue(ASName.k_Intent, list);
    }

    public PDFOCIntentList getIntent() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return PDFOCIntentList.getInstance(getDictionaryCosObjectValue(ASName.k_Intent));
    }

    /**
     * Sets the usage dictionary or the optional content group. This is an
     * optional parameter.
     */
    public void setUsage(PDFOCUsage usage) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_Usage, usage);
    }

    /**
     * Returns the usage dictionary of the optional content group. This is an
     * optional parameter.
     */
    public PDFOCUsage getUsage() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return PDFOCUsage.getInstance(getDictionaryDictionaryValue(ASName.k_Usage));
    }

    /**
     * Returns a readable description of this group containing its name.
     */
    @Override
    public String toString()
    {
        // toString cannot throw checked exceptions, so the PDF exceptions are rethrown unchecked.
        // For a group named Layer 1, the result is [object OCG="Layer 1"].
        try {
            return "[object OCG=\"" + this.getName() + "\"]";
        } catch (PDFInvalidDocumentException e) {
            throw new IllegalArgumentException("PDF document is invalid", e);
        } catch (PDFIOException e) {
            throw new RuntimeException(e);
        } catch (PDFSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
