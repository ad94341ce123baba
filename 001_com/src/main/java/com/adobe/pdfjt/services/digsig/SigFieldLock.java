package com.adobe.pdfjt.services.digsig;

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
     */
    public SigFieldLock(PDFFieldAction fieldAction, List<String> fieldList, PDFDocMDPPermissions fieldPermission)
    {
        this.fieldAction = fieldAction;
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
