/*
 * Maps each annotation usage right to the PDF name it is stored under. PDFTransformParametersUR
 * writes the Annots array from getValue and reads it back through getInstance.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.types.ASName;

/**
 * Allowable values for annotation usage rights 
 * 
 */
public enum PDFURAnnots implements PDFUsageRight 
{
    Create(ASName.k_Create),
    Delete(ASName.k_Delete),
    Modify(ASName.k_Modify),
    Copy(ASName.k_Copy),
    Import(ASName.k_Import),
    Export(ASName.k_Export),
    Online(ASName.k_Online),
    SummaryView(ASName.k_SummaryView);
    
    private ASName right;
    private PDFURAnnots(ASName right) {
        this.right = right;
    }
    
    public ASName getValue() {
        return right;
    }
    
    /**
     * Matches by reference with ==, so a name maps back only when it is the same ASName object as
     * the constant. Any other name, or null, gives null, which getAnnotationUsageRights keeps as a
     * null array entry.
     */
    public static PDFURAnnots getInstance(ASName name) {
        if (name == ASName.k_Create)
            return Create;
        
        else if (name == ASName.k_Delete)
            return Delete;

        else if (name == ASName.k_Modify)
            return Modify;
        
        else if (name == ASName.k_Copy)
            return Copy;
        
        else if (name == ASName.k_Import)
            return Import;

        else if (name == ASName.k_Export)
            return Export;
        
        else if (name == ASName.k_Online)
            return Online;

        else if (name == ASName.k_SummaryView)
            return SummaryView;
        
        else
            return null;
    }
    
    @Override
    public String toString() {
        return getValue().asString(true);
    }
}
