/*
 * Wraps action dictionaries through the shared PDFAction base and adds no entry accessors of its
 * own. getInstance reuses a cached wrapper for an existing COS object or builds a new one.
 * newInstance creates a new action whose subtype is the name "Unknown".
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFActionUnknown extends PDFAction
{
  private PDFActionUnknown(CosObject pdo)
    throws PDFInvalidDocumentException
  {
    super(pdo);
  }

  private PDFActionUnknown(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(doc);
    // The subtype name is made with ASName.create at construction time rather than taken from a
    // predefined ASName constant.
    setSubtype(ASName.create("Unknown"));
  }

  public static PDFActionUnknown getInstance(CosObject cosObj)
    throws PDFInvalidDocumentException
  {
    // When checkNullCosObject returns null for the argument, the method returns null and builds
    // nothing.
    if(PDFCosObject.checkNullCosObject(cosObj) == null)
    {
      return null;
    }
    // Returns the cached wrapper for this COS object if one exists, and otherwise builds a new
    // one.
    PDFActionUnknown actionFactory = PDFCosObject.getCachedInstance(cosObj, PDFActionUnknown.class);
    if(actionFactory == null)
    {
      actionFactory = new PDFActionUnknown(cosObj);
    }
    return actionFactory;
  }

  public static PDFActionUnknown newInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException, PDFInvalidParameterException
  {
    return new PDFActionUnknown(doc);
  }
}
