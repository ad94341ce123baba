/*
 * Holds the lock a signature field applies once signed: an action, the field names it refers to,
 * and optional permissions for after signing. The constructor checks that an action is given and
 * that any action other than All comes with a list, but the setters below store their value
 * without repeating either check.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFFieldAction;

import java.util.List;

/**
 * The lock a signature field puts on form fields when it is signed: which fields
 * (all, those listed, or all but those listed) and, optionally, the DocMDP
 * permissions that apply after signing.
 */
public class SigFieldLock
{
    private PDFFieldAction fieldAction;
    private List<String> fieldList;
    private PDFDocMDPPermissions fieldPermission;

    /**
     * @param fieldAction which fields are locked
     * @param fieldList the fully qualified names of the fields the action refers to; null
     *        for the action All
     * @param fieldPermission the permissions after signing, or null
     * @throws PDFInvalidParameterException if the action is missing, or an Include or Exclude
     *         lock has no field list
     */
    public SigFieldLock(PDFFieldAction fieldAction, List<String> fieldList, PDFDocMDPPermissions fieldPermission)
        throws PDFInvalidParameterException
    {
        // An Include or Exclude lock names its fields; only All may come without them.
        if (fieldAction == null)
        {
            throw new PDFInvalidParameterException("A field lock needs a field action.");
        }
        // Only null is refused: an empty list passes, and a list given with All is kept as it is.
        if (fieldAction != PDFFieldAction.All && fieldList == null)
        {
            throw new PDFInvalidParameterException("An Include or Exclude field lock needs a field list.");
        }
        this.fieldAction = fieldAction;
        // The list is stored by reference, so later changes the caller makes to it show through
        // getFieldList.
        this.fieldList = fieldList;
        this.fieldPermission = fieldPermission;
    }

    public PDFFieldAction getFieldAction()
    {
        return fieldAction;
    }

    public void setFieldAction(PDFFieldAction fieldAction)
    {
        this.fieldAction = fieldAction;
    }

    public List<String> getFieldList()
    {
        return fieldList;
    }

    public void setFieldList(List<String> fieldList)
    {
        this.fieldList = fieldList;
    }

    public PDFDocMDPPermissions getFieldPermission()
    {
        return fieldPermission;
    }

    public void setFieldPermission(PDFDocMDPPermissions fieldPermission)
    {
        this.fieldPermission = fieldPermission;
    }
}
