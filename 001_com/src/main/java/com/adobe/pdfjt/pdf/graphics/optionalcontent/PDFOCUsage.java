package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFText;

/** Concrete Class representing the Usage Dictionary of the Document Optional Content Configuration */
public class PDFOCUsage
       extends PDFCosDictionary
{
    /**
     * Private so that wrappers are only obtained through getInstance or newInstance.
     */
    private PDFOCUsage(CosObject prmCosObject)
            throws  PDFInvalidDocumentException
    {
        super(prmCosObject);
    }


    /** PDFOCUsage factory method */
    public static PDFOCUsage getInstance(CosObject prmCosObject)
                throws PDFInvalidDocumentException
    {
        // A null COS object yields a null wrapper rather than an exception, so callers must
        // null-check the result.
        if (PDFCosObject.checkNullCosObject(prmCosObject) == null)
        {
            return null;
        }
        // A wrapper already cached for this COS object is reused. A new one is built only when
        // none is found.
        PDFOCUsage inst = PDFCosObject.getCachedInstance(prmCosObject, PDFOCUsage.class);
        if (inst == null)
        {
            inst = new PDFOCUsage(prmCosObject);
        }
        return inst;
    }
    
    
    /** Document Level Optional Content empty PDFOCUsage factory
        @param prmPDFDoc expects the modifiable document where this will be used
    */
    public static PDFOCUsage newInstance(PDFDocument prmPDFDoc)
                throws PDFInvalidDocumentException   //yes the CosObject ctor also can throw this
                    , PDFIOException
                    , PDFSecurityException
    {
        // The new Usage dictionary is empty. Every sub-dictionary is added later by the setters
        // that create on demand.
        CosDictionary cosDict = 
            PDFCosObject.newCosDictionary(prmPDFDoc);
        return new PDFOCUsage(cosDict);
    }
    

    /*Dictionary ObjectKeys of the Usage Dictionary and the Enums or COS Objects they store (as appropriate)*/

    /*Usage Dictionary -   User Key       ENUM or COS Object
                            Type        Enum UserType ( IND ORG TTL )
                            Name        COS Object CosString or CosArray of CosStrings
    */

    /** User*/
    public enum UserType {
        /**
         * Each constant carries the ASName written into the User dictionary's Type entry.
         */
        IND(ASName.k_Ind), ORG(ASName.k_Org), TTL(ASName.k_Ttl);

        private ASName name;

        UserType(ASName name) {
            this.name = name;
        }

        public ASName getName() {
            return this.name;
        }
    }

    /** Tells us the target users for this OCG
        @returns the ASName enum value for User Type
    */
    public ASName getUserType()
            throws PDFIOException
                 , PDFSecurityException
                 , PDFInvalidDocumentException
    {
        // Returns null when there is no User dictionary.
        final CosDictionary usr = getDictionaryDictionaryValue(ASName.k_User);
        return usr != null ? usr.getName(ASName.k_Type) : null;
    }

    /** Sets the User type for the OCG
        @param prmUserType expects the UserType enum value to which to set the OCG.
    */
    public void setUserType(UserType prmUserType)
                throws  PDFInvalidDocumentException
                      , PDFIOException
                      , PDFSecurityException
    {
        // Null removes only the Type entry. The User dictionary and its Name stay in place.
        if (prmUserType == null) {
            // Remove user types
            final CosDictionary usr = getDictionaryDictionaryValue(ASName.k_User);
            if (usr != null) usr.remove(ASName.k_Type);
        } else
        {
            // This never creates a User dictionary. Without an earlier setUser call, the type is
            // silently not stored.
            setUserTypeName(prmUserType.getName());
        }
    }

    /** Gets the User dictionary of this usage dictionary
        @return the User dictionary or null if there is none
    */
    public CosDictionary getUser()
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException {
        return getDictionaryDictionaryValue(ASName.k_User);
    }
    
    public void setUser(ASName prmUserType, PDFOCContentUsageUserList prmList)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException {
        // If either argument is null, nothing changes and no exception is raised.
        if ((prmUserType == null) || (prmList == null))
        {
            return;
        }
        
        // This always builds a fresh User dictionary and replaces any existing one, so an earlier
        // Type or Name is discarded.
        final CosDictionary user = PDFCosObject.newCosDictionary(getPDFDocument());
        // The name is stored as given. It is not checked against the UserType constants.
        user.put(ASName.k_Type, prmUserType);
        user.put(ASName.k_Name, prmList.getCosObject());
        
        setDictionaryValue(ASName.k_User, user);
    }
    
    
    /** adds a ASString with the supplied ASString to name only if U.userName ends up being a CosArray.
        @param prmUserName the ASString to add
    */
    public void addUserName(ASString prmUserName)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // This is a no-op when there is no User dictionary. It is also a no-op when Name is absent
        // or is neither a string nor an array.
        final CosDictionary usr = getDictionaryDictionaryValue(ASName.k_User);
        if (usr != null)
        {
            CosObject uName = usr.get(ASName.k_Name);
            // A single string Name is promoted to a list seeded with that string, so (A) plus B
            // becomes [(A) (B)].
            if (uName instanceof CosString)
            {
                PDFOCContentUsageUserList arr = PDFOCContentUsageUserList.newInstance(getPDFDocument(), ((CosString)uName).stringValue());
                usr.put(ASName.k_Name, arr.getCosObject());
                // Reassigned so that the array check below sees the new list. Without this, the
                // promoted case would drop the added name.
                uName = arr.getCosObject();
            }

            if(uName instanceof CosArray)
            {
                ((CosArray)uName).addString(prmUserName);
            }
        }
    }

    /** Sets the User Type for the Group
        @param prmName expects someone supply a UserType EnumString Name
    */
    private void setUserTypeName(ASName prmName)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // This is a no-op when the User dictionary is absent. It exists only as a helper for
        // setUserType.
        final CosDictionary usr = getDictionaryDictionaryValue(ASName.k_User);
        if (usr != null)
        {
            usr.put(ASName.k_Type, prmName);
        }
    }


    /** Sets the default max zoom magnification 
        @param prmMax the max zoom %
    */
    public void setZoomMaxMagnification(long prmMax)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // The Zoom dictionary is created on first use. Setting max leaves any stored min
        // untouched.
        CosDictionary view = getDictionaryDictionaryValue(ASName.k_Zoom);
        if (view == null)
        {
            view = PDFCosObject.newCosDictionary(this.getPDFDocument());
            setDictionaryValue(ASName.k_Zoom, view);
        }
        
        // The value is stored as given. It is not checked against the stored min.
        view.put(ASName.k_max, prmMax);
    }

    /** Sets the default min zoom magnification 
        @param prmMin the min zoom %
    */
    public void setZoomMinMagnification(long prmMin)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        CosDictionary view = getDictionaryDictionaryValue(ASName.k_Zoom);
        if (view == null)
        {
            view = PDFCosObject.newCosDictionary(this.getPDFDocument());
            setDictionaryValue(ASName.k_Zoom, view);
        }
        
        view.put(ASName.k_min, prmMin);
    }
    
    /** Gets the default max zoom magnification 
        @return the max zoom %
    */
    public long getZoomMaxMagnification()
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // A stored max of 9999999 cannot be told apart from a missing Zoom dictionary or a missing
        // max entry.
        long result = 9999999; // default when no max is set
        CosDictionary view = getDictionaryDictionaryValue(ASName.k_Zoom);
        
        if ((view != null) && view.containsKey(ASName.k_max))
        {
            result = view.getLong(ASName.k_max);
        }

        return result;
    }
    
    /** Gets the default min zoom magnification 
        @return min zoom %
    */
    public long getZoomMinMagnification()
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // This default is returned when there is no Zoom dictionary or no min entry. A stored min
        // of the same value looks identical.
        long result = 0L;   // default when no min is set
        CosDictionary view = getDictionaryDictionaryValue(ASName.k_Zoom);
        
        if ((view != null) && view.containsKey(ASName.k_min))
        {
            result = view.getLong(ASName.k_min);
        }

        return result;
    }
    
    
    /** Sets the languages the OCG is designed for.
        @param prmASString expects the Language definition to be set.
    */
    public void setLanguage(ASString prmASString)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // This always replaces the whole Language dictionary with one holding only Lang. Any
        // Preferred entry is lost, so call setLanguagePreferred after this.
        CosDictionary lang =
                PDFCosObject.newCosDictionary(this.getPDFDocument());
        
        lang.put(ASName.k_Lang, prmASString);
        setDictionaryValue(ASName.k_Language, lang);
    }


    /** Gets the languages the OCG is designed for
        @returns the ASString of the language dictionary
    */
    public ASString getLanguageSpec()
            throws PDFInvalidDocumentException
                    , PDFIOException
                    , PDFSecurityException
    {
        CosDictionary langDict = getDictionaryDictionaryValue(ASName.k_Language);
        // Returns null when there is no Language dictionary.
        if (langDict == null)
        {
            return null;
        }
        return langDict.getString(ASName.k_Lang);
    }


    /** Gives us the preferred language for the OCG
        @returns either On or Off based on what we get from the Language Dictionary
    */
    public ASName getLanguagePref()
            throws PDFIOException
                 , PDFSecurityException
                 , PDFInvalidDocumentException
    {
        final CosDictionary lang = getDictionaryDictionaryValue(ASName.k_Language);
        // With no Language dictionary, OFF is reported rather than null.
        return lang != null ? lang.getName(ASName.k_Preferred) : ASName.k_OFF;
    }
    
    /** Sets the language preferred value only (true=ON false=OFF).
        @param prmPreferred expects a simple true or false to indicate whether the language is preferred or not.
    */
    public void setLanguagePreferred(boolean prmPreferred)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        if (prmPreferred)
        {
            setLanguagePreferredName(ASName.k_ON);
        } else
        {
            setLanguagePreferredName(ASName.k_OFF);
        }
    }
    

    /** Sets the preferred language state for the OCG
    * @param prmName expects the language preference of either On or Off
    */
    private void setLanguagePreferredName(ASName prmName)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // This is a no-op without a Language dictionary. Call setLanguage first or the preference
        // is silently dropped.
        final CosDictionary lang = getDictionaryDictionaryValue(ASName.k_Language);
        if (lang != null)
        {
            lang.put(ASName.k_Preferred, prmName);
        }
    }
    
    
    /** Gives us the sub type of the Creator Info object.
        @returns the ASName anum of the object's type.
    */
    public ASName getCreatorInfoSubtype()
            throws PDFInvalidDocumentException
                 , PDFIOException
                 , PDFSecurityException
    {
        ASName result = null;
        // Returns null when there is no CreatorInfo dictionary, or when Subtype is missing or not
        // a name.
        final CosDictionary cInfo = getDictionaryDictionaryValue(ASName.k_CreatorInfo);
        if (cInfo != null)
        {
            CosObject cValue = cInfo.get(ASName.k_Subtype);
            if (cValue instanceof CosName)
            {
                result = ((CosName) cValue).nameValue();
            }
        }

        return result;
    }
    

    /** Sets the Creator Info object's subtype
        @param prmSubType expects a constant by ASName for the Sub Type
    */
    public void setCreatorInfoSubtype(ASName prmSubType)
            throws  PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // CreatorInfo is created on first use. An existing Creator entry is kept.
        CosDictionary cInfo = getDictionaryDictionaryValue(ASName.k_CreatorInfo);
        
        if (cInfo == null)
        {
            cInfo = PDFCosObject.newCosDictionary(getPDFDocument());
            setDictionaryValue(ASName.k_CreatorInfo, cInfo);
        }
        
        // The subtype is stored as given. A null value is passed straight to put.
        cInfo.put(ASName.k_Subtype, prmSubType);
    }

    
    /** Gives us the Creator Info object's creator
        @returns the value of the creator in the CosDictionary
    */
    public String getCreatorInfoCreator()
            throws PDFInvalidDocumentException
                 , PDFIOException
                 , PDFSecurityException
    {
        String result = null;
        // Returns null when there is no CreatorInfo dictionary or when Creator is not stored as a
        // string.
        final CosDictionary cInfo = getDictionaryDictionaryValue(ASName.k_CreatorInfo);
        if (cInfo != null)
        {
            CosObject cValue = cInfo.get(ASName.k_Creator);
            if(cValue instanceof CosString)
            {
                result = cValue.toString();
            }
        }
        return result;
    }
    
    
    /** Sets the Creator Info's creator
        @param prmCreator expects a string to set as the creator
    */
    public void setCreatorInfoCreator(String prmCreator)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // Null leaves any existing Creator in place. It neither removes it nor creates
        // CreatorInfo.
        if (prmCreator == null)
        {
            return;
        }
        
        CosDictionary cInfo = getDictionaryDictionaryValue(ASName.k_CreatorInfo);
        if (cInfo == null)
        {
            cInfo = PDFCosObject.newCosDictionary(getPDFDocument());
            setDictionaryValue(ASName.k_CreatorInfo, cInfo);
        }
        
        // The text goes through PDFText.createString first. Its stringValue, not prmCreator
        // itself, is what gets stored.
        PDFText txt = PDFText.createString(getPDFDocument(), prmCreator);
        cInfo.put(ASName.k_Creator, new ASString(txt.stringValue()));
    }
    

    /** getPrintState() gives us the Print Dictionary's Print state
        @returns the ASName of the State
    */
    public ASName getPrintState()
            throws PDFInvalidDocumentException
                 , PDFIOException
                 , PDFSecurityException
    {
        ASName result = null;
        // Returns null when there is no Print dictionary, or when PrintState is missing or not a
        // name.
        final CosDictionary pInfo = getDictionaryDictionaryValue(ASName.k_Print);
        if (pInfo != null)
        {
            CosObject pValue = pInfo.get(ASName.k_PrintState);
            if (pValue instanceof CosName)
            {
                result = ((CosName)pValue).nameValue();
            }
        }

        return result;
    }


    /** Sets PrintState to either On or Off
        @param prmPrint expects the printed state to be true or false.
    */
    public void setPrintState(boolean prmPrint)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // True maps to ON and false to OFF. No other state can be written through this method.
        if (prmPrint)
        {
            setPrintStateName(ASName.k_ON);
        } else
        {
            setPrintStateName(ASName.k_OFF);
        }
    }


    /** setPrintStateName(ASName prmName) sets the Print Dictionary's Print state
        @param prmName expects the print state of either On or Off
    */
    private void setPrintStateName(ASName prmName)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // The Print dictionary is created on first use. An existing Subtype is kept.
        CosDictionary pInfo = getDictionaryDictionaryValue(ASName.k_Print);
        if (pInfo == null)
        {
            pInfo = PDFCosObject.newCosDictionary(getPDFDocument());
            setDictionaryValue(ASName.k_Print, pInfo);
        }
        
        pInfo.put(ASName.k_PrintState, prmName);
    }


    /** Gives us the sub type of the Print Dictionary.
        @returns the ASName enum of the object's type.
    */
    public ASName getPrintSubtype()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        ASName result = null;
        
        // Returns null when there is no Print dictionary, or when Subtype is missing or not a
        // name.
        final CosDictionary pInfo = getDictionaryDictionaryValue(ASName.k_Print);
        if (pInfo != null)
        {
            CosObject pValue = pInfo.get(ASName.k_Subtype);
            if (pValue instanceof CosName)
            {
                result = ((CosName)pValue).nameValue();
            }
        }

        return result;
    }
    

    /** Sets the Print Dictionary's subtype
        @param prmSubType expects a constant by ASName for the Sub Type
    */
    public void setPrintSubtype(ASName prmSubType)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // Shares the Print dictionary with the print state, so both setters can be called in
        // either order.
        CosDictionary pInfo = getDictionaryDictionaryValue(ASName.k_Print);
        
        if (pInfo == null)
        {
            pInfo = PDFCosObject.newCosDictionary(getPDFDocument());
            setDictionaryValue(ASName.k_Print, pInfo);
        }
        
        pInfo.put(ASName.k_Subtype, prmSubType);
    }
    
    /** getExport() gives us the Export Dictionary's Export state
        @returns either On or Off based on what we get from the Export Dictionary
    */
    public ASName getExport()
            throws PDFInvalidDocumentException
                 , PDFIOException
                 , PDFSecurityException
    {
        ASName result = null;
        // Returns null when there is no Export dictionary, or when ExportState is missing or not a
        // name.
        final CosDictionary eInfo = getDictionaryDictionaryValue(ASName.k_Export);

        if (eInfo != null)
        {
            CosObject eValue = eInfo.get(ASName.k_ExportState);
            if(eValue instanceof CosName)
            {
                result = ((CosName)eValue).nameValue();
            }
        }

        return result;
    }

    /** Sets the Export Dictionary's Export state to either On or Off
        @param prmExport expects the export state to be true or false.
    */
    public void setExport(boolean prmExport)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        if (prmExport)
        {
            setExportStateName(ASName.k_ON);
        } else
        {
            setExportStateName(ASName.k_OFF);
        }
    }

    /** Sets the Export Dictionary's Export state
        @param prmName expects the Export state of either On or Off
    */
    private void setExportStateName(ASName prmName)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // The Export dictionary is created on first use, holding only ExportState.
        CosDictionary eInfo = getDictionaryDictionaryValue(ASName.k_Export);
        if (eInfo == null)
        {
            eInfo = PDFCosObject.newCosDictionary(getPDFDocument());
            setDictionaryValue(ASName.k_Export, eInfo);
        }
        
        eInfo.put(ASName.k_ExportState, prmName);
    }

    /** gets the View Dictionary's view state
        @returns either On or Off based on what we get from the View Dictionary.
    */
    public ASName getView()
            throws PDFInvalidDocumentException
                 , PDFIOException
                 , PDFSecurityException
    {
        ASName result = null;
        // Returns null when there is no View dictionary, or when ViewState is missing or not a
        // name.
        final CosDictionary vInfo = getDictionaryDictionaryValue(ASName.k_View);
        if (vInfo != null)
        {
            CosObject vValue = vInfo.get(ASName.k_ViewState);
            if (vValue instanceof CosName)
            {
                result = ((CosName)vValue).nameValue();
            }
        }
        return result;
    }

    /** Sets the View state
        @param prmViewState expects the view state to be either On or Off
    */
    public void setView(boolean prmViewState)
            throws PDFInvalidDocumentException
                 , PDFIOException
                 , PDFSecurityException
    {
        if (prmViewState)
        {
            setViewStateName(ASName.k_ON);
        } else
        {
            setViewStateName(ASName.k_OFF);
        }
    }


    /** Sets the View Dictionary's view state
        @param prmName expects the view state to be either On or Off
    */
    private void setViewStateName(ASName prmName)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // The View dictionary is created on first use, holding only ViewState.
        CosDictionary vInfo = getDictionaryDictionaryValue(ASName.k_View);
        if (vInfo == null)
        {
            vInfo = PDFCosObject.newCosDictionary(getPDFDocument());
            setDictionaryValue(ASName.k_View, vInfo);
        }
        
        vInfo.put(ASName.k_ViewState, prmName);
    }



    /** gets the PageElement Dictionary's Subtype
        @return the ASName enum value of the Subtype
    */
    public ASName getPageElementSubtype()
            throws PDFInvalidDocumentException
                 , PDFIOException
                 , PDFSecurityException
    {
        // Returns null when there is no PageElement dictionary.
        final CosDictionary peInfo = getDictionaryDictionaryValue(ASName.k_PageElement);
        if (peInfo != null)
        {
            return peInfo.getName(ASName.k_Subtype);
        }

        return null;
    }
    

    /** Sets the PageElement Dictionary's Subtype
        @param prmSubtype expects one of the PDFOCUsage inner Enum type for Page Element Subtypes
    */
    public void setPageElementSubtype(PageElementSubtype prmSubtype)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // Null clears the subtype. It still goes through the helper, which creates the PageElement
        // dictionary if missing.
        if (prmSubtype == null)
        {
            setPageElementSubtypeName(null);
        } else
        {
            setPageElementSubtypeName(prmSubtype.getName());
        }
    }
    
    /** Sets the PageElement Dictionary's Subtype
        @param prmName expects the ASName for the Page Element Subtype
    */
    private void setPageElementSubtypeName(ASName prmName)
            throws  PDFInvalidDocumentException,
                    PDFIOException,
                    PDFSecurityException
    {
        // Because this runs before the null check, clearing a subtype that never existed leaves an
        // empty PageElement dictionary behind.
        CosDictionary eInfo = getDictionaryDictionaryValue(ASName.k_PageElement);
        if (eInfo == null)
        {
            eInfo = PDFCosObject.newCosDictionary(getPDFDocument());
            setDictionaryValue(ASName.k_PageElement, eInfo);
        }
        
        if (prmName == null)
        {
            eInfo.remove(ASName.k_Subtype);
        } else
        {
            eInfo.put(ASName.k_Subtype, prmName);
        }
    }


    /** Page Element Sub type Enumeration
        <ul>
        <li>BG (ASName.k_BG)
        <li>FG (ASName.k_FG)
        <li>HF (ASName.k_HF)
        <li>L (ASName.k_L)
        </ul>*/
    public enum PageElementSubtype {
        /**
         * Each constant carries the ASName written into PageElement's Subtype entry.
         */
        BG(ASName.k_BG), FG(ASName.k_FG), HF(ASName.k_HF), L(ASName.k_L);

        private ASName name;

        PageElementSubtype(ASName name) {
            this.name = name;
        }

        public ASName getName() {
            return this.name;
        }
    }
}
