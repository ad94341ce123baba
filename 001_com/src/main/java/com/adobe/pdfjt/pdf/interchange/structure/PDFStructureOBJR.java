/*
 * Wraps an object-reference dictionary (Type OBJR) that points a structure entry at a PDF object
 * through Obj, with an optional Pg entry for its page. getInstance reuses a cached wrapper for an
 * existing object, while newInstance builds a new dictionary. The setters add or remove Pg and
 * Obj, and containsOBJ tests whether Obj is the very object given.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;

public class PDFStructureOBJR
  extends PDFStructureContentScalar
{
  private PDFStructureOBJR(CosObject object)
    throws PDFInvalidDocumentException
  {
    super(object);
  }
  
  /**
   * Returns null for a null COS object; otherwise it reuses a wrapper already cached for that
   * object or makes a new one.
   */
  public static PDFStructureOBJR getInstance(CosObject object)
    throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(object) == null) {
      return null;
    }
    PDFStructureOBJR cachedInstance = PDFCosObject.getCachedInstance(object, PDFStructureOBJR.class);
    if (cachedInstance == null) {
      cachedInstance = new PDFStructureOBJR(object);
    }
    return cachedInstance;
  }
  
  /**
   * page and object are optional; a null one leaves out Pg or Obj. The new wrapper is constructed
   * directly, not looked up in the cache.
   */
  public static PDFStructureOBJR newInstance(PDFDocument document, PDFPage page, PDFCosObject object)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dictionary = PDFCosObject.newCosDictionary(document);
    dictionary.put(ASName.k_Type, ASName.k_OBJR);
    if (page != null) {
      dictionary.put(ASName.k_Pg, page.getCosObject());
    }
    if (object != null) {
      dictionary.put(ASName.k_Obj, object.getCosObject());
    }
    return new PDFStructureOBJR(dictionary);
  }
  
  /**
   * Compares by reference: the result is true only if Obj holds the same COS object instance as
   * object, so an equal but separate object does not match.
   */
  public boolean containsOBJ(PDFCosObject object)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (object == null) {
      return false;
    }
    CosObject cosObject = object.getCosObject();
    CosDictionary dictionary;
    if ((dictionary = (CosDictionary)getCosObject()) != null) {
      return cosObject == dictionary.get(ASName.k_Obj);
    }
    return false;
  }
  
  @Override
  public PDFPage getPage()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Reads Pg straight from the wrapped content item.
    return PDFPage.getInstance(((CosDictionary)this.contentItem).getCosDictionary(ASName.k_Pg));
  }
  
  /**
   * A null page removes Pg rather than storing a null; setOBJR below does the same for Obj.
   */
  public void setPage(PDFPage page)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (page == null) {
      removeValue(ASName.k_Pg);
    } else {
      setDictionaryValue(ASName.k_Pg, page.getCosObject());
    }
  }
  
  public void setOBJR(PDFCosObject object)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (object == null) {
      removeValue(ASName.k_Obj);
    } else {
      setDictionaryValue(ASName.k_Obj, object.getCosObject());
    }
  }
  
  @Override
  public PDFStructureType getStructureType()
  {
    return PDFStructureType.OBJR;
  }
}
