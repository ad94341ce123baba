/*
 * Lists the four usage rights allowed for embedded files. setEFUsageRights writes their names into
 * the EF array, and getEFUsageRights maps them back with getInstance.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.types.ASName;

public enum PDFUREmbeddedFiles implements PDFUsageRight 
{
    Create(ASName.k_Create),
    Delete(ASName.k_Delete),
    Modify(ASName.k_Modify),
    Import(ASName.k_Import);

    private ASName right;
    
    private PDFUREmbeddedFiles(ASName right) {
        this.right = right;
    }
    
    /**
     * 
     * @return ASName representing the usage rights type
     */
    public ASName getValue() {
        return right;
    }
    
    /**
     * Compares by reference. An unlisted name such as Copy or Export, or null, returns null and
     * leaves a null slot in the array that getEFUsageRights returns.
     */
    public static PDFUREmbeddedFiles getInstance(ASName name) {
        if (name == ASName.k_Create)
            return Create;
        else if (name == ASName.k_Delete)
            return Delete;
        else if (name == ASName.k_Modify)
            return Modify;
        else if (name == ASName.k_Import)
            return Import;
        
        else
            return null;
    }
    
    @Override
    public String toString() {
        return getValue().asString(true);
    }
}
