package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The <code>PDFOCConfig</code> object is the optional content config dictionary
 * which describes the visibility states of the optional content groups.
 */

public class PDFOCConfig extends PDFCosDictionary
{
    protected PDFOCConfig(CosObject object) throws PDFInvalidDocumentException
    {
        super(object);
    }

    public static PDFOCConfig getInstance(CosObject object)
            throws PDFInvalidDocumentException
    {
        // No wrapper is built when checkNullCosObject gives null. Otherwise a cached wrapper for
        // the same CosObject is reused, so all callers share one instance.
        if (checkNullCosObject(object) == null)
            return null;
        PDFOCConfig oc = getCachedInstance(object,
                PDFOCConfig.class);

        if (oc == null)
        {
            oc = new PDFOCConfig(object);
        }

        return oc;
    }

    /**
     * The <code>newInstance</code> method creates a new, empty optional
     * content config dictionary.
     * 
     * @return a <code>PDFOCConfig</code> with a CosDictionary for a value.
     * @param document
     *            a <code>PDFDocument</code> passed in to create properly owned
     *            cos objects.
     */
    public static PDFOCConfig newInstance(PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // The dictionary starts empty. Name, which the accessors describe as required, is not set
        // here.
        PDFOCConfig oc = new PDFOCConfig(newCosDictionary(document));
        return oc;
    }

    /**
     * Creates a new optional content config dictionary initialized with:
     * {@link #setBaseStateON}
     * {@link #setIntentView}
     * {@link #setOrderList}
     * {@link #setListModeAllPages}
     * {@link #setRBGroups}
     * {@link #setLocked}
     */
    public static PDFOCConfig defaultInstance(PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Each call writes one entry into the new dictionary: BaseState /ON, Intent [/View] and
        // ListMode /AllPages. Order, RBGroups and Locked each get an empty array owned by the same
        // document.
        PDFOCConfig oc = PDFOCConfig.newInstance(document);
        oc.setBaseStateON();
        oc.setIntentView();
        oc.setOrderList(PDFOCOrderList.newInstance(document));
        oc.setListModeAllPages();
        oc.setRBGroups(PDFOCRGBGroupsList.newInstance(document));
        oc.setLocked(PDFOCGroupArray.newInstance(document));
        return oc;
    }

    /**
     * Sets the name of the optional content config dictionary. This is a
     * required parameter.
     */
    public void setName(String name) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Name, name);
    }

    /**
     * Returns the name of the optional content config dictionary. This is a
     * required parameter.
     */
    public String getName() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Name);
    }

    /**
     * Sets the creator of the optional content config dictionary. This is an
     * optional parameter.
     */
    public void setCreator(String creator) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Creator, creator);
    }

    /**
     * Returns the creator of the optional content config dictionary. This is an
     * optional parameter.
     */
    public String getCreator() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Creator);
    }

    /**
     * Sets the base state of the optional content config dictionary to the
     * default state - ON. This is an optional parameter.
     */
    public void setBaseStateON() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setBaseState(PDFOCBaseState.ON);
    }

    /**
     * Sets the base state of the optional content config dictionary to OFF.
     * This is an optional parameter.
     */
    public void setBaseStateOFF() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setBaseState(PDFOCBaseState.OFF);
    }

    /**
     * Sets the base state of the optional content config dictionary to the
     * PDFOCBaseStateUnchanged state. This is an optional parameter.
     */
    public void setBaseStateUnchanged() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setBaseState(PDFOCBaseState.Unchanged);
    }

    /**
     * Sets the base state of the optional content config dictionary. This is an
     * optional parameter.
     */
    public void setBaseState(PDFOCBaseState baseState)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // baseState must not be null, since its PDF name is read before anything is written.
        setDictionaryNameValue(ASName.k_BaseState, baseState.getState());
    }

    /**
     * Returns whether the optional content base state parameter is present
     */
    public boolean hasBaseState() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // This tells a missing entry apart from an unrecognised one, because getBaseState returns
        // null for both.
        return dictionaryContains(ASName.k_BaseState);
    }

    /**
     * Returns the base state of the optional content config dictionary. This
     * will be null if the base state is missing or the value is unknown. This is
     * an optional parameter.
     */
    public PDFOCBaseState getBaseState() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return PDFOCBaseState
                .getInstance(getDictionaryNameValue(ASName.k_BaseState));
    }

    /**
     * Sets the intent of the config to a list with of one entry, View.
     */
    public void setIntentView() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCIntentList list = null;
        // PDFOCIntentList.newInstance may throw PDFInvalidParameterException. It is rethrown as
        // PDFInvalidDocumentException so this setter keeps the same throws list as the others. Any
        // existing Intent entry is replaced, not extended.
        try
        {
            list = PDFOCIntentList.newInstance(getPDFDocument(),
                    ASName.k_View);
        } catch (PDFInvalidParameterException ipe)
        {
            throw new PDFInvalidDocumentException(ipe);
        }
        setIntent(list);
    }

    /**
     * Sets the intent of the config to a list with of one entry, Design.
     */
    public void setIntentDesign() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCIntentList list = null;
        // The exception is wrapped and the Intent entry replaced, as in setIntentView.
        try
        {
            list = PDFOCIntentList.newInstance(getPDFDocument(),
                    ASName.k_Design);
        } catch (PDFInvalidParameterException ipe)
        {
            throw new PDFInvalidDocumentException(ipe);
        }
        setIntent(list);
    }

    /**
     * Sets the intent of the config to a list with of one entry, All.
     */
    public void setIntentAll() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCIntentList list = null;
        // The exception is wrapped and the Intent entry replaced, as in setIntentView.
        try
        {
            list = PDFOCIntentList.newInstance(getPDFDocument(), ASName.k_All);
        } catch (PDFInvalidParameterException ipe)
        {
            throw new PDFInvalidDocumentException(ipe);
        }
        setIntent(list);
    }

    /**
     * Convenience method to add an intent (name) to the intent list.  
     * From Optional Content spec.
     *   intent - Specifying "View" or "Design" will limit display to OCGs of 
     *            type OCG or Usage with corresponding intent. Specifying "All" 
     *            will keep the display as it is. 
     *   Intent array entries - View, Design, All or any other CosName
     * @param intent
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void addIntent(ASName intent) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosObject obj = getDictionaryCosObjectValue(ASName.k_Intent);
        // Intent may be stored as a single name or as an array. For example, /View becomes [/View]
        // and then [/View /Design] after adding Design.
        if (obj instanceof CosName)
        {
            // A single name intent is converted into a list first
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

        // When Intent is absent or of another type, nothing is added. Set an intent list first so
        // that this call has an array to append to.
        if (obj instanceof CosArray)
        {
            ((CosArray) obj).addName(intent);
        }
    }

    /**
     * Sets the intent of the config dictionary.
     */
    public void setIntent(PDFOCIntentList intentList)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryValue(ASName.k_Intent, intentList);
    }

    /**
     *  Returns the intent of the optional content config dictionary.
     */
    public PDFOCIntentList getIntent() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return PDFOCIntentList.getInstance(getDictionaryCosObjectValue(ASName.k_Intent));
    }

    /**
     * Sets the visibility state ON for an optional content config dictionary.
     * This is an optional parameter.
     */
    public void setONList(PDFOCGroupArray activeLayerArray)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // A null array passes null through to setDictionaryArrayValue. Unlike setOrderList, there
        // is no explicit removal of the entry.
        setDictionaryArrayValue(ASName.k_ON,
                (activeLayerArray != null ? activeLayerArray.getCosArray()
                        : null));

    }

    /**
     * Returns an active layer array for an optional content config dictionary.
     * This is an optional parameter.
     */
    public PDFOCGroupArray getONList() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCGroupArray array = null;
        // An absent ON entry gives null rather than an empty wrapper, and the same holds for the
        // other list getters.
        CosArray construct = getDictionaryArrayValue(ASName.k_ON);
        if (construct != null)
        {
            array = PDFOCGroupArray.getInstance(construct);
        }

        return array;
    }

    /**
     * Sets the visibility state OFF for an optional content config dictionary.
     * This is an optional parameter.
     */
    public void setOFFList(PDFOCGroupArray array)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryArrayValue(ASName.k_OFF,
                (array != null ? array.getCosArray() : null));

    }

    /**
     * Returns an hidden layer array for an optional content config dictionary.
     * This is an optional parameter.
     */
    public PDFOCGroupArray getOFFList() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCGroupArray array = null;
        CosArray construct = getDictionaryArrayValue(ASName.k_OFF);
        if (construct != null)
        {
            array = PDFOCGroupArray.getInstance(construct);
        }

        return array;
    }

    /**
     * Sets the usage application list for an optional content config
     * dictionary. This is an optional parameter.
     */
    public void setASList(PDFOCUsageAppList appList)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // appList must not be null, because its array is read before writing.
        setDictionaryArrayValue(ASName.k_AS, appList.getCosArray());

    }

    /**
     * Returns a usage application list for an optional content config
     * dictionary. This is an optional parameter.
     */
    public PDFOCUsageAppList getASList() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCUsageAppList list = null;
        CosArray construct = getDictionaryArrayValue(ASName.k_AS);
        if (construct != null)
        {
            list = PDFOCUsageAppList.getInstance(construct);
        }

        return list;
    }

    /**
     * Sets the order list for an optional content config dictionary. This is an
     * optional parameter.
     */
    public void setOrderList(PDFOCOrderList list)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Null removes the Order entry outright instead of storing a null value.
        if (list == null)
            removeValue(ASName.k_Order);
        else
            setDictionaryArrayValue(ASName.k_Order, list.getCosArray());
    }

    /**
     * Returns an order list for an optional content config dictionary. This is
     * an optional parameter.
     */
    public PDFOCOrderList getOrderList() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCOrderList list = null;
        CosArray construct = getDictionaryArrayValue(ASName.k_Order);
        if (construct != null)
        {
            list = PDFOCOrderList.getInstance(construct);
        }

        return list;
    }

    /**
     * Sets the list mode of the optional content config dictionary to
     * PDFOCListMode.AllPages. This is an optional parameter.
     */
    public void setListModeAllPages()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setListMode(PDFOCListMode.AllPages);
    }

    public void setListModeVisiblePages()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setListMode(PDFOCListMode.VisiblePages);
    }
    
    public void setListMode(PDFOCListMode listMode)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // listMode must not be null, because its name is read before writing.
        setDictionaryNameValue(ASName.k_ListMode, listMode.getListModeName());
    }

    /**
     * Returns the list mode of the optional content config dictionary.
     */
    public PDFOCListMode getListMode() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // The result is whatever PDFOCListMode.getInstance makes of the stored name, including
        // when ListMode is absent.
        return PDFOCListMode.getInstance(getDictionaryNameValue(ASName.k_ListMode));
    }

    /**
     * Sets the locked list for an optional content config dictionary. This is
     * an optional parameter.
     */
    public void setLocked(PDFOCGroupArray locked)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Null is passed straight to setDictionaryArrayValue, as in setONList.
        setDictionaryArrayValue(ASName.k_Locked,
                (locked != null ? locked.getCosArray() : null));
    }

    /**
     * Returns an locked array for an optional content config dictionary. This
     * is an optional parameter.
     */
    public PDFOCGroupArray getLocked() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCGroupArray array = null;
        CosArray construct = getDictionaryArrayValue(ASName.k_Locked);
        if (construct != null)
        {
            array = PDFOCGroupArray.getInstance(construct);
        }

        return array;
    }

    /**
     * Sets a radio button group list for an optional content config dictionary.
     * This is an optional parameter.
     */
    public void setRBGroups(PDFOCRGBGroupsList rbgroups)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Null is passed straight to setDictionaryArrayValue, as in setONList.
        setDictionaryArrayValue(ASName.k_RBGroups,
                (rbgroups != null) ? rbgroups.getCosArray() : null);
    }

    /**
     * Returns a radio button group list for an optional content config
     * dictionary. This is an optional parameter.
     */
    public PDFOCRGBGroupsList getRBGroups() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        PDFOCRGBGroupsList list = null;
        CosArray construct = getDictionaryArrayValue(ASName.k_RBGroups);
        if (construct != null)
        {
            list = PDFOCRGBGroupsList.getInstance(construct);
        }

        return list;
    }

    /**
     * Removes an optional content group from this config.
     * Removes instances of this group from the following:
     *   ON array
     *   OFF array
     *   Order array
     *   Usage As List
     *
     * This method does NOT take care of the following:
     *   Usage Category List
     *   Visibility Policy
     *   VisibilityExpression
     *   Locked Array
     *   Radio Buttons Group List
     *
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void remove(PDFOCGroup ocg)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The lists are edited through the wrappers returned by the getters. No setter is called
        // afterwards.
        PDFOCGroupArray array = this.getONList();
        if (array != null)
        {
            // contains is checked before remove for the ON and OFF arrays. The Order list and the
            // per-application OCGs arrays are removed from without that check.
            if (array.contains(ocg))
                array.remove(ocg);
        }
        array = this.getOFFList();
        if (array != null)
        {
            if (array.contains(ocg))
                array.remove(ocg);
        }
        PDFOCOrderList order = this.getOrderList();
        if (order != null)
            order.remove(ocg);
        PDFOCUsageAppList asList = this.getASList();
        if (asList != null)
        {
            for (PDFOCUsageApp app : asList)
            {
                // getOCGs is used without a null check, so each application in AS is expected to
                // carry an OCGs entry.
                PDFOCGroupArray appcats = app.getOCGs();
                appcats.remove(ocg);
            }
        }
    }

}
