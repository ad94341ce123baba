/*
 * Lists the form field usage rights. Values are written only to the Form array, but
 * getFormUsageRights reads both the Form and FormEx arrays through getInstance and merges them
 * into one set, so a right listed in both appears once.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.types.ASName;

public enum PDFURForm implements PDFUsageRight 
{
    FillIn(ASName.k_FillIn),
    Import(ASName.k_Import),
    Export(ASName.k_Export),
    SubmitStandalone(ASName.k_SubmitStandalone),
    SpawnTemplate(ASName.k_SpawnTemplate),
    BarcodePlaintext(ASName.k_BarcodePlaintext),
    Online(ASName.k_Online),
    Add(ASName.k_Add),
    Delete(ASName.k_Delete);
    
    private ASName right;
    private PDFURForm(ASName right) {
        this.right = right;
    }
    
    public ASName getValue() {
        return this.right;
    }
    
    /**
     * Compares by reference against each constant in turn. A name outside the nine listed, or
     * null, returns null, and in the merged read from getFormUsageRights that null becomes a
     * single set element.
     */
    public static PDFURForm getInstance(ASName name) {
        if (name == ASName.k_FillIn)
            return FillIn;
        
        else if (name == ASName.k_Import)
            return Import;
        
        else if (name == ASName.k_Export)
            return Export;
        else if (name == ASName.k_SubmitStandalone)
            return SubmitStandalone;

        else if (name == ASName.k_SpawnTemplate)
            return SpawnTemplate;
        else if (name == ASName.k_BarcodePlaintext)
            return BarcodePlaintext;
        else if (name == ASName.k_Online)
            return Online;
        
        else if (name == ASName.k_Add)
            return Add;
        else if (name == ASName.k_Delete)
            return Delete;
        
        else
            return null;
    }
    
    @Override
    public String toString() {
        return getValue().asString(true);
    }
}
