/*
 * Turns a raw CosObject from a structure tree into the matching content item, choosing by its COS
 * type and, for dictionaries, by its Type entry. Content arrays call back into this factory for
 * their entries, and that is how nested content is resolved recursively.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidStructureException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;

public class PDFStructureContentFactory 
{
    public static PDFStructureContentInterface 
    getInstance(CosObject cosObject)
    throws PDFInvalidStructureException, PDFInvalidDocumentException, 
           PDFIOException, PDFSecurityException
    {
        PDFStructureContentInterface retVal = null;
        // A null input returns null without being inspected.
        if( PDFCosUtils.checkNullCosObject(cosObject) != null)
        {
            switch(cosObject.getType())
            {
                case CosObject.t_Dictionary: // dictionary
                    CosDictionary cosDictionary = (CosDictionary)cosObject;
                    // Dictionaries are split on their Type name: OBJR becomes an object reference,
                    // MCR a marked-content reference and StructElem a structure element, and any
                    // other Type value is rejected.
                    if(cosDictionary.containsKey(ASName.k_Type))
                    {
                        ASName type = cosDictionary.getName(ASName.k_Type);
                        if(type == ASName.k_OBJR)
                            retVal = PDFStructureOBJR.getInstance(cosObject);
                        else if(type == ASName.k_MCR)
                            retVal = PDFStructureMCR.getInstance(cosObject);
                        else if (type == ASName.k_StructElem)
                            retVal = PDFStructureElement.getInstance(cosObject);
                        else
                            throw new PDFInvalidStructureException("Invalid structure: unknown content item type");
                    }
                    else
                    {
                        // A dictionary with no Type entry is treated as a structure element.
                        retVal = PDFStructureElement.getInstance(cosObject);
                    }
                    break;
                case CosObject.t_Null: // null
                    // A COS null entry maps to a null item, not an error.
                    retVal = null;
                    break;
                case CosObject.t_Numeric: // integer
                    // Numeric entries are wrapped as marked-content IDs.
                    retVal = PDFStructureMCID.getInstance(cosObject);
                    break;
                case CosObject.t_Array: // array
                    // A nested array becomes a content array, and its own entries come back
                    // through this factory.
                    retVal = PDFStructureContentArray.getInstance(cosObject);
                    break;
                default:
                    // Every COS type not handled above is rejected as invalid content.
                    throw new PDFInvalidStructureException("Invalid structure: unknown content item type");
            }
        }
        return retVal;
    }
}
