/*
 * Number tree that maps numeric keys to structure content items built by
 * PDFStructureContentFactory. getInstance reuses a cached wrapper for an existing tree dictionary,
 * and newInstance starts a new dictionary in the document. The two overrides convert values
 * between COS objects and content items, one for each direction.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidStructureException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNumberTree;

public class PDFStructureParentTree
  extends PDFNumberTree<PDFStructureContentInterface>
{
  private PDFStructureParentTree(CosObject object)
    throws PDFInvalidDocumentException
  {
    super(object);
  }
  
  public static PDFStructureParentTree getInstance(CosObject object)
    throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(object) == null) {
      return null;
    }
    PDFStructureParentTree cachedInstance = PDFCosObject.getCachedInstance(object, PDFStructureParentTree.class);
    if (cachedInstance == null) {
      cachedInstance = new PDFStructureParentTree(object);
    }
    return cachedInstance;
  }
  
  public static PDFStructureParentTree newInstance(PDFDocument document)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosDictionary dictionary = PDFCosObject.newCosDictionary(document);
    return new PDFStructureParentTree(dictionary);
  }
  
  /**
   * Null COS values map to null; any other value goes through PDFStructureContentFactory, so the
   * kind of item returned follows that factory.
   */
  @Override
  protected PDFStructureContentInterface makeValueType(CosObject object)
    throws PDFInvalidStructureException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(object) == null) {
      return null;
    }
    return PDFStructureContentFactory.getInstance(object);
  }
  
  /**
   * Writes the value's own COS object into the tree, the reverse of makeValueType.
   */
  @Override
  protected CosObject getCosObjectFromValue(PDFStructureContentInterface value)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return value.getCosObject();
  }
}
