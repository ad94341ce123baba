/*
 * Wraps a structure element dictionary, whose /S entry names its type and whose /P entry points to
 * its parent, and reads or writes its optional entries such as /ActualText, /Alt, /Lang, /ID and
 * /Pg. newInstance builds a new element in the document's Cos layer, and getInstance wraps an
 * existing one. getParent walks up by choosing between an element and the tree root from the
 * parent's /Type. addMCID links an element to marked content in both directions: it adds an MCID
 * child and records the element in a content array under the same number.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidStructureException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;

public class PDFStructureElement extends PDFStructureContentScalar
{

    private PDFStructureElement(CosObject cosObj) throws
        PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * <b>getInstance</b> returns a new instance wrapped primitive CosObject.
     * @param cosObj PDFStructureElement base type. Must be kind of Dictionary.
     * It is only validated as being general dictionary.
     */
    public static PDFStructureElement getInstance(final CosObject cosObj)
                        throws PDFInvalidStructureException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	
        // Input that checkNullCosObject rejects yields null instead of a wrapper; otherwise a new
        // wrapper is built on every call, because this overload does not look up the wrapper
        // cache.
        if (null == PDFCosObject.checkNullCosObject(cosObj)) {
            return null;
        }

        return new PDFStructureElement(cosObj);
    }
    
    /**
     * Java picks this overload over the CosObject one whenever the argument's static type is
     * CosDictionary, as in getParent. It first reuses a wrapper already cached for the dictionary
     * and builds a new one only when none exists.
     */
    public static PDFStructureElement getInstance(final CosDictionary dict)
	throws PDFInvalidDocumentException {
	
	if (null == PDFCosObject.checkNullCosObject(dict)) {
	    return null;
	}
	
	PDFStructureElement elem = PDFCosObject.getCachedInstance(dict, PDFStructureElement.class);
	if ( elem == null )
	    elem = new PDFStructureElement(dict);

	return elem;
    }

    /**
     * Creates a dictionary in the document, sets /S to the given type and, when a parent is given,
     * sets /P to the parent's Cos object. With a null parent /P stays absent, so getParent on the
     * result throws until /P is set. Nothing is added to the parent's own children here.
     */
    public static PDFStructureElement newInstance(final PDFDocument doc, final ASName structureType, PDFStructureNode parent)
                    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CosDictionary temp = doc.getCosDocument().createCosDictionary();
        temp.put(ASName.k_S, structureType);
        if (parent != null)
            temp.put(ASName.k_P, parent.getCosObject());

        return new PDFStructureElement(temp);
    }

    public PDFStructureNode getParent()
	throws PDFInvalidStructureException, PDFInvalidDocumentException,
	PDFIOException, PDFSecurityException
    {
	// The cast requires both this element's object and its /P value to be dictionaries.
	CosDictionary parent = (CosDictionary) ((CosDictionary)getCosObject()).
	    get(ASName.k_P);
	if ( parent == null )
	    throw new PDFInvalidStructureException(
                                "Invalid Structure: Structure element does not have a parent");
	ASName type = null;
	if (parent.containsKey(ASName.k_Type))
	    type = parent.getName(ASName.k_Type);
	
	// A missing /Type counts as an element. For example, a parent with /Type StructTreeRoot yields
	// the root wrapper, a parent with no /Type yields an element, and any other /Type yields null.
	if (type == null || type.equals(ASName.k_StructElem))
	    return getInstance(parent);
	else if (type.equals(ASName.k_StructTreeRoot))
	    return PDFStructureRoot.getInstance(parent);
	else
	    return null;
    }

    /**
    * <b>getActualText</b> returns ActualText (/ActualText) entry
    * for a structure element. This entry is only read if it exists
    * on methods call, it is not done on object creation.
    */
    public String getActualText()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException	{
        return getDictionaryTextStringValue (k_ActualText);
    }

   /**
    * <b>setActualText</b> sets ActualText (/ActualText) entry
    * for a structure element.
    *
    * WARNING: This might conflict with existing entries if the
    * entry existed previously with different value. This method
    * does not check for such conditions at present.
    */
    public void setActualText (String text)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryStringValue(k_ActualText, text);
    }

    public PDFStructureElement delete()
    {
        return null;
    }

    /**
    * <b>getPage</b> returns a convenience method to fetch the page to which
    * this element belongs logically. This method retrieves the page directed
    * hanging from the structure node only.
    */
    @Override
    public PDFPage getPage() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // Reads /Pg from this element's own dictionary only; ancestors are never consulted for a
        // page.
        return PDFPage.getInstance(((CosDictionary)getCosObject()).get(ASName.k_Pg));
    }	// getPage


    /**
    * <b>setPage</b> adds/sets a page object associated with this element
    * structure.  It is user's responsibility to make sure that the Page is
    * controlled(belongs to) this document being processed.
    */
    public void setPage(PDFPage page)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_Pg, page);
    }

    /**
     * <b>addMCID, insert</b> adds PDFStructureMCID to the list of this 
     * element's existing MCID (over existing or NULL objects). The MCID is
     * added to the matching number referenced by the mcidNum or 
     * PDFStructureMCID object
     */
    public void addMCID(final PDFStructureContentArray cArray, int mcidNum) throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException {

        // The MCID number becomes a new numeric object of this document. It is added as this
        // element's content first, and then the content array maps the same number back to this
        // element.
        PDFStructureMCID mcid = PDFStructureMCID.newInstance(getPDFDocument(), mcidNum);
        addContent(mcid);
        cArray.add(mcidNum, this);
    }

    /**
    * <b>getID</b> returns a string value of ID (/ID) entry
    * for a structure element. This entry is only read if it exists
    * on methods call, it is not done on object creation.
    */
    public ASString getID()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Returns null when the wrapped object is not a dictionary, instead of attempting the
        // lookup.
        if(getCosObject() instanceof CosDictionary) {
            return getDictionaryStringValue(ASName.k_ID);
        }
        return null;
    }

    /**
    * <b>setID</b> sets ID (/ID) entry for a structure element.
    *
    * WARNING: This might conflict with existing entries if the
    * entry existed previously with different value.
    */
    public void setID(ASString id)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryASStringValue(ASName.k_ID, id);
    }

    public ASName requireStructureType()
        throws PDFInvalidStructureException,
               PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // A missing /S throws PDFInvalidStructureException instead of returning null, so callers
        // always receive a name.
        ASName sName = getDictionaryNameValue(ASName.k_S);
        if (sName == null) {
            throw new PDFInvalidStructureException("Required instance");
        }
        return sName;
    }

    public String getAlt()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue (ASName.k_Alt);
    }

    public void setAlt (String alt)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Alt, alt);
    }

    public String getLang()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue (ASName.k_Lang);
    }

    public void setLang (String lang)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue (ASName.k_Lang, lang);
    }

    @Override
    public PDFStructureType getStructureType()
    {
	// Always Element, whatever name /S holds.
	return PDFStructureType.Element;
    }

    /**
     * Key of the /ActualText entry, shared by getActualText and setActualText.
     */
    public static final ASName k_ActualText = ASName.create("ActualText");
}
