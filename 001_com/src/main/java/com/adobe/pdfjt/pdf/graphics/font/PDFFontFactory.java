/*
 * Picks the font wrapper class for a font dictionary from its /Subtype. Type0, Type3, the CID font
 * subtypes and the simple font subtypes each go to their own getInstance. The result is returned
 * as Object, so callers must cast it to the class that matches the subtype.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

public class PDFFontFactory {

    /**
     * The private constructor means the class is used only through its static method.
     */
    private PDFFontFactory() {
    }
    
    public static Object getInstance(
        CosObject     srcCosObj)
                 throws PDFCosParseException,
                        PDFInvalidDocumentException,
                        PDFIOException,
                        PDFSecurityException {
        Object           cur;
        if (srcCosObj instanceof CosDictionary){
            CosDictionary    srcCosDictionary;
            srcCosDictionary = (CosDictionary)srcCosObj; // We already checked it is a dictionary
            
            // Subtypes are compared with ==, so matching depends on getName returning the same
            // ASName instances as the constants. A missing or unlisted subtype, or an input that
            // is not a dictionary, raises PDFInvalidDocumentException.
            if (srcCosDictionary.getName(ASName.k_Subtype) == ASName.k_Type0){
                cur=PDFFontType0.getInstance(srcCosObj);
            } else if (srcCosDictionary.getName(ASName.k_Subtype) == ASName.k_Type3) {
                cur=PDFFontType3.getInstance(srcCosObj);
            } else if (srcCosDictionary.getName(ASName.k_Subtype) == ASName.k_CIDFontType0 ||
                       srcCosDictionary.getName(ASName.k_Subtype) == ASName.k_CIDFontType2 ) {
                cur=PDFCIDFont.getInstance(srcCosObj);
            } else if (srcCosDictionary.getName(ASName.k_Subtype) == ASName.k_Type1 ||
                       srcCosDictionary.getName(ASName.k_Subtype) == ASName.k_TrueType ||
                       srcCosDictionary.getName(ASName.k_Subtype) == ASName.k_MMType1) {
                // Simple fonts also receive the subtype name, since one class serves Type1,
                // TrueType and MMType1.
                cur=PDFFontSimple.getInstance(srcCosObj, srcCosDictionary.getName(ASName.k_Subtype));
            } else {
                throw new PDFInvalidDocumentException("unrecognized font format");
            } 
        } else{
            throw new PDFInvalidDocumentException("unrecognized font format");
        }

        return cur;

    }

}
