package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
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
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;

/**
 * Wraps a signature field lock dictionary. It has a Type of SigFieldLock, a required Action, a
 * Fields array of qualified field names that is kept only when the action is not All, and an
 * optional integer P.
 */
public class PDFFieldLock extends PDFCosDictionary
{
    /**
     * newInstance writes this as the Type entry. getInstance does not check Type when it wraps an
     * existing dictionary.
     */
    public static final ASName k_SigFieldLock = ASName.create("SigFieldLock");

    protected PDFFieldLock(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Loads and instance of the PDFFieldLock interface based on the given PDFDocument and CosObject,
     * loading the instance from the PDFRuntime cache if necessary
     *
     * @param cosObject a Cos representation of a PDFSigFieldLock
     *
     * @return a PDFSigFieldLock instance represented by the specified CosObject
     */
    public static PDFFieldLock getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // When checkNullCosObject reports no object, this returns null instead of throwing, so
        // callers must check the result.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // Prefer the cached wrapper, so repeated lookups of one dictionary share an instance
        // whenever one is cached.
        PDFFieldLock fieldLock = PDFCosObject.getCachedInstance(cosObject, PDFFieldLock.class);
        if (fieldLock == null)
        {
            fieldLock = new PDFFieldLock(cosObject);
        }

        return fieldLock;
    }

    /**
     *
     * Creates a new PDFFieldLock object, consisting of an Underlying cos
     * level dictionary which is associated with the specified PDFDocument,
     * with the given action and fields.
     *
     * @param document      The PDFDocument with which the returned dictionary will be associated
     * @param action       The action to perform.
     * @param fieldNodes   An array of PDFFieldNode objects on which this action is taken. May be null if fieldAction is PDFSigFieldAction.All
     *
     * @return the newly created PDFFieldLock dictionary
     *
     * @throws PDFInvalidDocumentException  For an invalid document
     * @throws PDFIOException               For errors reading the document
     * @throws PDFSecurityException         For security infringements
     * @throws PDFInvalidParameterException if action is null or is != PDFSigFieldAction.All and fieldNodes is not a valid list
     */
    public static PDFFieldLock newInstance(final PDFDocument document,
                                           final PDFFieldAction action, final PDFFieldNode[] fieldNodes) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null permissions means no P entry is written.
        return newInstance(document, action, fieldNodes, null);
    }

    /**
     *
     * Creates a new PDFFieldLock object, consisting of an Underlying cos
     * level dictionary which is associated with the specified PDFDocument,
     * with the given action, fields and permissions.
     *
     * @param document      The PDFDocument with which the returned dictionary will be associated.
     * @param action       The action to perform.
     * @param fields       An array of PDFFieldNode objects on which this action is taken. May be null if fieldAction is PDFSigFieldAction.All
     * @param permissions  Specifies what level of changes are allowed. May be null.
     * 
     * @return the newly created PDFFieldLock dictionary
     *
     * @throws PDFInvalidDocumentException  For an invalid document
     * @throws PDFIOException               For errors reading the document
     * @throws PDFSecurityException         For security infringements
     * @throws PDFInvalidParameterException if action is null or is != PDFSigFieldAction.All and fieldNodes is not a valid list
     */
    public static PDFFieldLock newInstance(final PDFDocument document,
                                           final PDFFieldAction action,
                                           final PDFFieldNode[] fields,
                                           PDFDocMDPPermissions permissions) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        CosDictionary sigFieldLock  = PDFCosObject.newCosDictionary(document);
        PDFFieldLock fieldLock = new PDFFieldLock(sigFieldLock);
        fieldLock.setDictionaryNameValue(ASName.k_Type, k_SigFieldLock);
        if (action != null)
        {
            // Action must be stored before setFields runs, because setFields reads it back to
            // decide whether a Fields list is allowed.
            fieldLock.setDictionaryNameValue(ASName.k_Action, action.getValue());

            // Under All no Fields entry is written and the fields argument is ignored. Under
            // Include or Exclude, null, empty or all-null fields make setFields throw.
            if (action != PDFFieldAction.All)
            {
                fieldLock.setFields(fields);
            }

            // This runs even when permissions is null, and then it removes any P entry.
            fieldLock.setLockPermissions(permissions);

            return fieldLock;
        }
        else
        {
            throw new PDFInvalidParameterException("action is a required entry so can't be null");
        }
    }

    /**
     * A name that indicates what fields are to be locked
     * @return A string constant indicating the fields to lock
     */
    public PDFFieldAction getPDFFieldAction() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        return PDFFieldAction.getInstance(getDictionaryNameValue(ASName.k_Action));
    }

    /**
     * Sets the fields to be locked when changes are made to this signature.
     * If PDFSigFieldAction is set to 'All', this should be set to null.
     * If PDFSigFieldAction is set to 'Include', this should refer to fields to include.
     * If PDFSigFieldAction is set to 'Exclude', this should refer to fields to exclude.
     *
     * @param action A string constant indicating the fields to lock
     * @throws PDFInvalidDocumentException if action is null
     */
    public void setPDFFieldAction(final PDFFieldAction action) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // Action is a required entry, so null is rejected before anything is written.
        if(action == null)
        {
            throw new PDFInvalidDocumentException("Invalid parameter:action can not be null.");
        }

        setDictionaryNameValue(ASName.k_Action, action.getValue());

        // Switching to All drops any Fields list. Switching to Include or Exclude leaves an
        // existing list unchanged.
        if(action == PDFFieldAction.All)
        {
            CosDictionary u_dict = getCosDictionary();
            u_dict.remove(ASName.k_Fields);
        }
    }

    /**
     * An array of text strings of field names. These field names are specified
     * hierarchically and include an instance number at each hierarchical level
     * at which an instance number is present. The instance number shall be
     * the ordinal instance number of the field (with number 1 implied for the
     * first instance), preceded by a period.
     *
     * @return A list of fully-qualified field names. Returns null if there is no Fields entry.
     */
    public String[] getPDFFieldNames() throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        // A missing Fields entry gives null and an empty array gives a zero-length result. Names
        // keep their stored order.
        CosArray refs = getDictionaryArrayValue(ASName.k_Fields);
        if (refs == null)
        {
            return null;
        }
        String[] fieldLocks =new String[refs.size()];
        for (int cnt=0; cnt<fieldLocks.length; cnt++)
        {
           fieldLocks[cnt] = refs.getString(cnt).asString();
        }

        return fieldLocks;
    }

    /**
     * An array of text strings of field names. These field names are specified
     * hierarchically and include an instance number at each hierarchical level
     * at which an instance number is present. The instance number shall be
     * the ordinal instance number of the field (with number 1 implied for the
     * first instance), preceded by a period.
     *
     * @param fieldNames A list of fully-qualified field names
     * @throws PDFInvalidParameterException if PDFFieldAction is Include or Exclude and fieldnames is null or empty
     */
    public void setPDFFieldNames(final String[] fieldNames) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The check uses the action already stored, so the action has to be set before the names.
        if (getPDFFieldAction() != PDFFieldAction.All)
        {
            if(fieldNames == null || fieldNames.length == 0)
            {
                throw new PDFInvalidParameterException("The Fields entry should not be empty when the the Field action is Include or Exclude.");
            }
        }

        CosDictionary u_dict = getCosDictionary();
        // The old list is dropped first, so the new names replace it rather than extend it.
        u_dict.remove(ASName.k_Fields);

        // Under All, a null or empty argument just leaves Fields absent, with no exception.
        if (fieldNames != null && fieldNames.length != 0)
        {
            CosArray refs = PDFCosObject.newCosArray(getPDFDocument());
            for (int cnt=0; cnt<fieldNames.length; cnt++)
            {
               // Null names are skipped, so {"a", null, "b.1"} stores two entries.
               if (fieldNames[cnt] != null)
               {
                   refs.addText(fieldNames[cnt]);
               }
            }
            if(refs.size() > 0)
            {
                setDictionaryArrayValue(ASName.k_Fields, refs);
            }

            if(refs.size() == 0)
            {
                throw new PDFInvalidParameterException("The Fields entry should not be empty when the the Field action is Include or Exclude.");
            }
        }
    }

    /**
     * An array of fields that contributed to the construction of the signature.
     * These fields can be directly retrieved by following the chain of parents starting
     * from the Parent entries in the widget annotations (or merged widget annotation and
     * field dictionaries) in the array of fields.
     *
     * @return An array of PDFFieldNode objects referred by this PDFFieldLock.
     * Returns null if ALL fields included and no fields excluded.
     *
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public PDFFieldNode[] getFields() throws PDFIOException, PDFInvalidDocumentException,
        PDFSecurityException
    {
        // Under All this returns null even if a Fields entry is still in the dictionary.
        if (getPDFFieldAction() != PDFFieldAction.All && getCosDictionary().containsKey(ASName.k_Fields))
        {
            // Stored names are resolved back to field nodes by looking up their qualified names in
            // the document.
            return PDFFieldUtils.searchFields(getPDFFieldNames(),getPDFDocument());
        }

        return null;
    }

    /**
     * An array of fields that contributed to the construction of the signature.
     * These fields can be directly retrieved by following the chain of parents starting
     * from the Parent entries in the widget annotations (or merged widget annotation and
     * field dictionaries) in the array of fields.
     *
     * @param fieldNodes An array of PDFFieldNode objects
     *
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFInvalidParameterException if PDFFieldAction is All or if fieldNodes is null / empty or contains no elements
     */
    public void setFields(final PDFFieldNode[] fieldNodes) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // The action must already be Include or Exclude. newInstance stores it before calling
        // here.
        if (getPDFFieldAction() == PDFFieldAction.All)
        {
            throw new PDFInvalidParameterException("The field lock action must be Include or Exclude prior to setting the fields to be included or excluded.");
        }

        if(fieldNodes == null || fieldNodes.length == 0)
        {
            throw new PDFInvalidParameterException("The fieldNodes parameter cannot be null or an empty array.");
        }

        //ensure that at least 1 element is not null
        boolean allNull = true;
        // The loop stops at the first non-null node, so one real node is enough to pass.
        for(int cnt=0;(cnt<fieldNodes.length) && allNull;cnt++)
        {
            if(fieldNodes[cnt] != null)
            {
                allNull = false;
            }
        }
        if(allNull)
        {
            throw new PDFInvalidParameterException("The fieldNodes array must contain at least one PDFFieldNode value.");
        }

        //create array of fully-qualified field names and pass it on to #setPDFFieldNames
        String[] fieldNames = new String[fieldNodes.length];
        // Null slots stay null here and setPDFFieldNames drops them, so the stored list can be
        // shorter than fieldNodes.
        for (int cnt=0; cnt<fieldNodes.length; cnt++)
        {
            if (fieldNodes[cnt] != null)
            {
                fieldNames[cnt] = fieldNodes[cnt].getQualifiedName();
            }
            else
            {
                fieldNames[cnt] = null;
            }
        }

        // This replaces the whole Fields list and checks the action again.
        setPDFFieldNames(fieldNames);
    }

    public PDFDocMDPPermissions getLockPermissions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An absent P gives null, not a default permission level.
        if( getCosDictionary().containsKey(ASName.k_P))
        {
            return PDFDocMDPPermissions.getInstance(getDictionaryIntValue(ASName.k_P));
        }
        else
        {
            return null;
        }
    }

    /**
     * Specify what level of changes are allowed. Removes this property if permissions is null
     *
     * @param permissions the perms. Set to null to remove the P property.
     *
     * @throws PDFInvalidDocumentException For an invalid document
     * @throws PDFIOException For errors reading the document
     * @throws PDFSecurityException For security infringements
     */
    public void setLockPermissions(final PDFDocMDPPermissions permissions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null removes P, so getLockPermissions returns null afterwards.
        if ( permissions == null)
        {
            removeValue(ASName.k_P);
        }
        else
        {
            setDictionaryIntValue(ASName.k_P, permissions.getValue());
        }
    }
}
