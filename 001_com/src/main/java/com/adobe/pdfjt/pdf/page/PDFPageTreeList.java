/*
 * Wraps a page-tree Kids array as a typed list whose elements are built on demand from their Cos
 * dictionaries, each one becoming either an interior node or a leaf page. getInstance reuses a
 * cached wrapper for an existing array. newInstance creates an empty array in the given document.
 * itemInstantiator decides, for each element, which wrapper type to produce.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFPageTreeList extends PDFCosArrayList<PDFPageTreeNode>
{
  private PDFPageTreeList(CosObject obj)
  throws PDFInvalidDocumentException
  {
    super(obj);
  }

  public static PDFPageTreeList getInstance(CosObject obj)
  throws PDFInvalidDocumentException
  {
    // When checkNullCosObject yields null, no wrapper is made and null is returned, so callers
    // must be ready for a missing list.
    if ( PDFCosObject.checkNullCosObject(obj) == null )
    {
      return null;
    }
    // A wrapper already cached for this Cos object is preferred; a new one is built only when the
    // lookup finds none.
    PDFPageTreeList list = PDFCosObject.getCachedInstance(obj, PDFPageTreeList.class);

    if ( list == null )
    {
      list = new PDFPageTreeList(obj);
    }
    return list;
  }

  static PDFPageTreeList newInstance(PDFDocument doc)
  throws PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // The array starts empty and belongs to no dictionary yet; PDFPageTreeNode.newInstance
    // attaches it through setKids.
    CosArray array = doc.getCosDocument().createCosArray();
    PDFPageTreeList treeList = new PDFPageTreeList(array);
    return treeList;
  }

  @Override
  protected PDFPageTreeNode itemInstantiator(CosObject obj)
  throws PDFCosParseException,
  PDFInvalidDocumentException,
  PDFIOException,
  PDFSecurityException
  {
    // A Pages dictionary should contain a Type name, but it is not required to.
    // A dictionary is treated as Pages if its Type is Pages or it contains a Kids
    // key; otherwise it is treated as a Page.
    if ( !(obj instanceof CosDictionary) )
    {
      throw new PDFInvalidDocumentException("Object should be instance of Cos Dictionary");
    }

    CosDictionary dict = (CosDictionary) obj;
    CosObject typeObject = dict.get(ASName.k_Type);

    // A Type entry, when present, must be a name; any other kind of object makes the document
    // invalid rather than being ignored.
    if ( (typeObject != null) && !(typeObject instanceof CosName) )
    {
      throw new PDFInvalidDocumentException("CosName excpected, found" +
                                            typeObject.getClass() + ", objetc number: " + typeObject.getObjNum());
    }

    CosName typeName = (CosName) dict.get(ASName.k_Type);

    // Example: a dictionary with Type Pages, or with no Type but a Kids key, becomes a
    // PDFPageTreeNode; one with Type Page and no Kids becomes a PDFPage. A Kids key wins even when
    // Type is Page.
    if ( (typeName != null && typeName.nameValue() == ASName.k_Pages) ||
         (dict.containsKey(ASName.k_Kids)) )
    {
      return PDFPageTreeNode.getInstance(obj);
    }
    else
    {
      return PDFPage.getInstance(obj);
    }
  }

}
