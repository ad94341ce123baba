/*
 * Public static helpers, several repeating PDFCosObject's protected factories, plus three routines
 * that walk a chain of CosDictionaries. Each walk starts at the given wrapper's dictionary, looks
 * for key, and if it is absent follows the inheritKey entry when that entry is a dictionary. The
 * walk stops when the key is found or when the link is missing, a Cos null, or not a dictionary.
 * The three differ only in what they return: the value, whether the key is present, or the
 * dictionary that holds it.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;

/**
 * Helper methods for creating and inspecting Cos objects.
 */
public class PDFCosUtils
{
    public static CosArray newCosArray(PDFDocument pdfDoc) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosArray();
    }

    public static CosDictionary newCosDictionary(PDFDocument pdfDoc) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosDictionary();    
    }

    public static CosStream newCosStream(PDFDocument pdfDoc) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosStream();
    }

    /**
     * Same rule as PDFCosObject.checkNullCosObject: Java null and Cos null both become null.
     */
    public static CosObject checkNullCosObject(CosObject cosObject)
    {
        if (cosObject == null)
            return null;
        if (cosObject.getType() == CosObject.t_Null)
            return null;
        else
            return cosObject;
    }

    public static CosArray newCosArray(PDFDocument pdfDoc, ArrayList cosObjects)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return pdfDoc.getCosDocument().createCosArray(cosObjects);
    }

    /**
     * Return the inheritable object value starting with the given
     * dictionary and working up the chain. If this node does not contain
     * the value and does contain a parent, then move up to the parent and
     * check for the value. This will continue until either the value is
     * found or the top of the chain is reached.
     */
    public static CosObject getInheritableValue(ASName key,
                                                ASName inheritKey,
                                                PDFCosDictionary pdfCosDict)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A wrapper over anything other than a dictionary has no chain to walk and yields null.
        if (!(pdfCosDict.getCosObject() instanceof CosDictionary)) {
            return null;
        }
        CosObject cosObj = null;
        CosDictionary cosDict = (CosDictionary)pdfCosDict.getCosObject();
        do {
            // A Cos null value counts as absent, so the search keeps going up the chain rather
            // than returning it.
            cosObj = cosDict.get(key);
            if ((cosObj != null) && !(cosObj instanceof CosNull)) 
                break;
            cosObj = cosDict.get(inheritKey);
            if ((cosObj != null) && !(cosObj instanceof CosNull)) {
                // Moves one level up; for example, if the start dictionary lacks key but its
                // inheritKey entry is a dictionary holding key with value 90, the next pass
                // returns 90.
                if (cosObj instanceof CosDictionary) {
                    cosDict = (CosDictionary)cosObj;
                    cosObj = null; 
                    continue;
                }
                else {
                    // A parent link that is not a dictionary ends the walk with no value, even if
                    // key is absent here.
                    cosObj = null;
                    break;
                }
            }
            // No usable parent link is reached here, so the result is null.
            cosObj = null;
            break;
        } while (true);
        return cosObj;
    }
    
    /**
     * Returns true if a key in inherit chain
     */
    public static boolean containsInheritableKey(ASName key,
                                                 ASName inheritKey,
                                                 PDFCosDictionary pdfCosDict)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (!(pdfCosDict.getCosObject() instanceof CosDictionary)) {
            return false;
        }

        boolean found = false;
        CosDictionary cosDict = (CosDictionary)pdfCosDict.getCosObject();
        do {
            // Uses containsKey, so a key whose value is a Cos null counts as found here, whereas
            // getInheritableValue skips such a value and keeps searching.
            if (cosDict.containsKey(key))
            {
                found = true;
                break;
            }
            CosObject cosObj = cosDict.get(inheritKey);
            if ((cosObj != null) && !(cosObj instanceof CosNull)) {
                if (cosObj instanceof CosDictionary) {
                    cosDict = (CosDictionary)cosObj;
                    continue;
                }
                else {
                    break;
                }
            }
            else {
                break;
            }
        } while (true);
        return found;
    }

    /**
     * Fetch the dictionary that gives value for the inheritable value
     */
    public static CosDictionary getInheritableValueDictionary(ASName key,
                                                 ASName inheritKey,
                                                 PDFCosDictionary pdfCosDict)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (!(pdfCosDict.getCosObject() instanceof CosDictionary)) {
            return null;
        }

        CosDictionary cosReturnDict = null;
        CosDictionary cosDict = (CosDictionary)pdfCosDict.getCosObject();
        do {
            // Only a non-null, non-Cos-null value marks this dictionary as the source; otherwise
            // the walk continues to the parent.
            CosObject cosObj = cosDict.get(key);
            if ((cosObj != null) && !(cosObj instanceof CosNull))
            {
                cosReturnDict = cosDict;
                break;
            }
            cosObj = cosDict.get(inheritKey);
            if ((cosObj != null) && !(cosObj instanceof CosNull)) {
                if (cosObj instanceof CosDictionary) {
                    cosDict = (CosDictionary)cosObj;
                    continue;
                }
                else {
                    break;
                }
            }
            else {
                break;
            }
        } while (true);
        // Null when the chain ends without finding a usable value.
        return cosReturnDict;
    }
}
