/*
 * Declares a two-step contract on a COS object. verifyIdentity receives a name, the object and a
 * list and answers true or false. visit receives the object and the list and returns a boolean.
 * Besides document, I/O and security exceptions, visit may also throw parameter and font
 * exceptions.
 */
package com.adobe.pdfjt.core.traverser;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;

public abstract interface DispatchItem
{
  boolean verifyIdentity(ASName paramASName, CosObject paramCosObject, ArrayList paramArrayList)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
  
  boolean visit(CosObject paramCosObject, ArrayList paramArrayList)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException;
}
