/*
 * Wraps one page dictionary of a PDF page tree and reads or writes its entries by key through
 * dictionary helpers inherited from PDFPageTreeNode. Structural edits such as prependPage,
 * appendPage and remove act on the parent node's Kids array and adjust that parent's Count, so
 * they need a page that already has a Parent entry. The box getters form a chain: bleed, trim and
 * art boxes fall back to the crop box, which falls back to the media box. The page number is
 * computed on first use and then kept in this object, and compareTo orders pages by it. Optional
 * entries such as annotations and piece info are created on demand by the procure and add methods.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecificationList;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFGroupAttributes;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFThumbnailImage;
import com.adobe.pdfjt.pdf.interactive.PDFViewPortList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFNavNode;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFThumb;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFTransition;
import com.adobe.pdfjt.pdf.interchange.documentparts.PDFDPart;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFOutputIntentsList;
import com.adobe.pdfjt.pdf.interchange.prepress.PDFSeparationInfo;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;

public class PDFPage extends PDFPageTreeNode implements Comparable {
  // Cached page index; -1 until first computed.
  private int pageNumber = -1;

  protected PDFPage(CosObject co) throws PDFInvalidDocumentException {
    super(co);
  }

  /**
   * Returns null when checkNullCosObject reports no object. Otherwise it reuses a cached PDFPage
   * wrapper for the same Cos object if one is found, and builds a new wrapper only when the cache
   * has none.
   */
  public static PDFPage getInstance(CosObject co) throws PDFInvalidDocumentException {
    if (checkNullCosObject(co) == null) {
      return null;
    }

    PDFPage p = getCachedInstance(co, PDFPage.class);
    if (p != null) {
      return p;
    }
    return new PDFPage(co);
  }

  /**
   * Creates a dictionary holding only Type Page and the given MediaBox. No Parent is set and the
   * page is not placed in any tree, so the caller must insert it, for example with prependPage or
   * appendPage on an existing page.
   */
  public static PDFPage newInstance(PDFDocument d, PDFRectangle mediaBox)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException {
    CosDictionary pageDict = PDFCosObject.newCosDictionary(d);
    pageDict.put(ASName.k_Type, ASName.k_Page);
    pageDict.put(ASName.k_MediaBox, mediaBox.getCosObject());
    return new PDFPage(pageDict);
  }

  @Override
  public com.adobe.pdfjt.pdf.page.PDFPageTreeNode getParent() throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException {
    return PDFPageTreeNode.getInstance(getDictionaryCosObjectValue(ASName.k_Parent));
  }

  /**
   * Takes the first page that pagesIterator(this) yields. Returns null when the iterator has
   * nothing more.
   */
  public PDFPage nextPage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFPageTreeNode.PDFPageTreePagesIterator iter = pagesIterator(this);
    PDFPage page = null;
    if (iter.hasNext()) {
      page = iter.next();
    }
    return page;
  }

  /**
   * The new page goes at this page's own index in the parent's Kids, which pushes this page one
   * slot later. With Kids [A, B, C] and this page B at index 1, the result is [A, new, B, C]. The
   * index must be read before the insert, because the insert shifts it.
   */
  public void prependPage(PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
    PDFPageTreeNode parent = getParent();
    int index = parent.indexOfKid(this);
    parent.getKids().add(index, page);
    // Points the inserted page back at its new parent so that getParent works on it. The parent's
    // Count is then raised by one to match the extra kid.
    page.setDictionaryValue(ASName.k_Parent, parent);
    parent.incrementCount();
  }

  public void appendPage(PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
    PDFPageTreeNode parent = getParent();
    int index = parent.indexOfKid(this);
    // Inserting at index + 1 places the new page right after this one. With Kids [A, B, C] and
    // this page B, the result is [A, B, new, C]; when this page is last, the new page is appended
    // at the end.
    parent.getKids().add(index + 1, page);
    page.setDictionaryValue(ASName.k_Parent, parent);
    parent.incrementCount();
  }

  /**
   * Removes this page from its parent's Kids and lowers the parent's Count. This page's own Parent
   * entry is left in place.
   */
  public void remove() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFPageTreeNode parent = getParent();
    int index = parent.indexOfKid(this);
    parent.getKids().remove(index);
    parent.decrementCount();
  }

  public int getIndex() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return getPageIndex();
  }

  public boolean hasAnnotations() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return dictionaryContains(ASName.k_Annots);
  }

  public PDFAnnotationList getAnnotationList() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFAnnotationList.getInstance(getDictionaryCosObjectValue(ASName.k_Annots));
  }

  public void setAnnotationList(PDFAnnotationList annotationList) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_Annots, annotationList);
  }

  /**
   * Creates an empty annotation list and stores it in Annots only when none exists. The stored
   * list is returned, so later calls to getAnnotationList see the same object.
   */
  public PDFAnnotationList procureAnnotationList() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFAnnotationList annotations = getAnnotationList();
    if (annotations == null) {
      annotations = PDFAnnotationList.newInstance(getPDFDocument());
      setAnnotationList(annotations);
    }
    return annotations;
  }

  public void removeAnnotationList() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    removeValue(ASName.k_Annots);
  }

  public PDFContents getContents() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFContents.getInstance(getDictionaryCosObjectValue(ASName.k_Contents));
  }

  /**
   * Replaces the data of the page's current Contents object rather than the Contents entry itself.
   * To install a new Contents object, use setContents(PDFContents).
   */
  public void setContents(InputByteStream contentStream) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    getContents().setContents(contentStream);
  }

  public void setContents(PDFContents contents) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_Contents, contents);
  }

  /**
   * Builds a new rectangle in this page's document from the corners in the order lower-left x,
   * lower-left y, upper-right x, upper-right y. It stores only that rectangle's array under
   * CropBox. The other coordinate setters below follow the same pattern for their own keys.
   */
  public void setCropBox(double llx, double lly, double urx, double ury)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException {
    PDFRectangle cropBox = PDFRectangle.newInstance(getPDFDocument(), llx, lly, urx, ury);
    setDictionaryArrayValue(ASName.k_CropBox, cropBox.getCosArray());
  }

  public void setCropBox(PDFRectangle rect) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_CropBox, rect);
  }

  public void setMediaBox(double llx, double lly, double urx, double ury)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException {
    PDFRectangle mediaBox = PDFRectangle.newInstance(getPDFDocument(), llx, lly, urx, ury);
    setDictionaryArrayValue(ASName.k_MediaBox, mediaBox.getCosArray());
  }

  public void setMediaBox(PDFRectangle rect) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_MediaBox, rect);
  }

  public void setArtBox(double llx, double lly, double urx, double ury)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException {
    PDFRectangle artBox = PDFRectangle.newInstance(getPDFDocument(), llx, lly, urx, ury);
    setDictionaryArrayValue(ASName.k_ArtBox, artBox.getCosArray());
  }

  public void setArtBox(PDFRectangle rect) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_ArtBox, rect);
  }

  public void setBleedBox(double llx, double lly, double urx, double ury)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException {
    PDFRectangle bleedBox = PDFRectangle.newInstance(getPDFDocument(), llx, lly, urx, ury);
    setDictionaryArrayValue(ASName.k_BleedBox, bleedBox.getCosArray());
  }

  public void setBleedBox(PDFRectangle rect) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_BleedBox, rect);
  }

  public void setTrimBox(double llx, double lly, double urx, double ury)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException {
    PDFRectangle trimBox = PDFRectangle.newInstance(getPDFDocument(), llx, lly, urx, ury);
    setDictionaryArrayValue(ASName.k_TrimBox, trimBox.getCosArray());
  }

  /**
   * Falls back to the media box when the inherited crop-box lookup returns null.
   */
  @Override
  public PDFRectangle getCropBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFRectangle cropBox = super.getCropBox();
    if (cropBox == null) {
      cropBox = getMediaBox();
    }
    return cropBox;
  }

  /**
   * Checks only this page's own dictionary for BleedBox. When the key is absent, the result is the
   * crop box, or the media box if there is no crop box either. getTrimBox and getArtBox use the
   * same fallback.
   */
  public PDFRectangle getBleedBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if(getCosDictionary().containsKey(ASName.k_BleedBox)) {
      return PDFRectangle.getInstance(getDictionaryCosObjectValue(ASName.k_BleedBox));
    } else {
      return getCropBox();
    }
  }

  public PDFRectangle getTrimBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if(getCosDictionary().containsKey(ASName.k_TrimBox)) {
      return PDFRectangle.getInstance(getDictionaryCosObjectValue(ASName.k_TrimBox));
    } else {
      return getCropBox();
    }
  }

  public PDFRectangle getArtBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if(getCosDictionary().containsKey(ASName.k_ArtBox)) {
      return PDFRectangle.getInstance(getDictionaryCosObjectValue(ASName.k_ArtBox));
    } else {
      return getCropBox();
    }
  }

  /**
   * Replaces a missing rotation with ROTATE_0, so this method never returns null.
   */
  @Override
  public PDFRotation getRotation() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFRotation rotation = super.getRotation();
    if (rotation == null) {
      rotation = PDFRotation.ROTATE_0;
    }
    return rotation;
  }

  /**
   * Builds a rotation matrix for the page's Rotate value and a translation by the art-box size,
   * then combines them with concat. For ROTATE_90 the rotation is (0, -1, 1, 0) and the shift is
   * (-width, 0). For ROTATE_180 they are (-1, 0, 0, -1) and (-width, -height), and for ROTATE_270
   * they are (0, 1, -1, 0) and (0, -height). For example, a 612 by 792 art box rotated 90 gives a
   * shift of (-612, 0). Any other rotation value yields two identity matrices.
   */
  public ASMatrix getDefaultPageMatrix()
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException {
    ASMatrix rotationMatrix;
    ASMatrix unrotationMatrix;
    // The art box falls back to the crop box and then to the media box, so width and height come
    // from the innermost box that is present.
    PDFRectangle artBox = getArtBox();
    double width = artBox.width();
    double height = artBox.height();
    PDFRotation rotation = getRotation();

    if (rotation == PDFRotation.ROTATE_90) {
      rotationMatrix = new ASMatrix(0.0, -1.0, 1.0, 0.0, 0.0, 0.0);
      unrotationMatrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, -width, 0.0);
    } else if (rotation == PDFRotation.ROTATE_180) {
      rotationMatrix = new ASMatrix(-1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
      unrotationMatrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, -width, -height);
    } else if (rotation == PDFRotation.ROTATE_270) {
      rotationMatrix = new ASMatrix(0.0, 1.0, -1.0, 0.0, 0.0, 0.0);
      unrotationMatrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, -height);
    } else {
      rotationMatrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
      unrotationMatrix = new ASMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
    }

    return unrotationMatrix.concat(rotationMatrix);
  }

  /**
   * Returns null when the page has no Tabs entry.
   */
  public ASName getTabOrder() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    ASName tabOrder = null;
    if(getCosDictionary().containsKey(ASName.k_Tabs)) {
      tabOrder = getDictionaryNameValue(ASName.k_Tabs);
    }
    return tabOrder;
  }

  /**
   * Both branches store the constant's toString() text as a name under Tabs. The first replaces an
   * existing entry through the helper, and the second puts a new key straight into the dictionary.
   */
  public void setTabOrder(PDFTabOrder p) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (getCosDictionary().containsKey(ASName.k_Tabs)) {
      setDictionaryNameValue(ASName.k_Tabs, ASName.create(p.toString()));
    } else {
      getCosDictionary().put(ASName.k_Tabs, ASName.create(p.toString()));
    }
  }

  public PDFGroupAttributes getGroup() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFGroupAttributes.getInstance(getDictionaryCosObjectValue(ASName.k_Group));
  }

  public void setGroup(PDFGroupAttributes groupAttributes) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_Group, groupAttributes);
  }

  /**
   * Creates the annotation list on demand, in the same way as procureAnnotationList.
   */
  public void addAnnotation(PDFAnnotation annotation) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFAnnotationList annotations = getAnnotationList();
    if (annotations == null) {
      annotations = PDFAnnotationList.newInstance(getPDFDocument());
      setAnnotationList(annotations);
    }

    // An annotation with a name replaces any existing annotation that has the same name.
    if (annotation.hasName()) {
      PDFAnnotation annot = annotations.findAnnotation(annotation.getName());
      if (annot != null) {
        // The popup is fetched before its parent annotation is removed, so that a markup
        // annotation's popup is dropped from the list together with it.
        PDFAnnotationPopup popup = annot instanceof PDFAnnotationMarkup ? ((PDFAnnotationMarkup) annot).getPopup() : null;
        annotations.remove(annot);
        if (popup != null) {
          annotations.remove(popup);
        }
      }
    }

    // Links the annotation to this page before adding it to the list.
    annotation.setPage(this);
    annotations.add(annotation);
  }

  public PDFThumb getThumbnail() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFThumb.getInstance(getDictionaryCosObjectValue(ASName.k_Thumb));
  }

  public void setThumbnail(PDFThumb thumbImage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_Thumb, thumbImage);
  }

  public void removeThumbnail() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    removeValue(ASName.k_Thumb);
  }

  /**
   * The value -1 marks "not yet computed". Once set from getIndex, the number is kept for the life
   * of this object.
   */
  public int getPageNumber() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (pageNumber == -1) {
      pageNumber = getIndex();
    }
    return pageNumber;
  }

  public boolean hasBoxColorInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return dictionaryContains(ASName.k_BoxColorInfo);
  }

  public PDFPageBoxColorInfo getBoxColorInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFPageBoxColorInfo.getInstance(getDictionaryCosObjectValue(ASName.k_BoxColorInfo));
  }

  /**
   * Orders pages by the difference of their page numbers, so a negative result means this page
   * comes earlier. A checked PDFException is rethrown as ClassCastException with the original as
   * its cause, because compareTo cannot declare checked exceptions. An argument that is not a
   * PDFPage also fails with ClassCastException at the cast.
   */
  @Override
  public int compareTo(Object obj) {
    try {
      return getPageNumber() - ((PDFPage)obj).getPageNumber();
    } catch(PDFException e) {
      ClassCastException ex = new ClassCastException("Error during parsing.");
      ex.initCause(e);
      throw ex;
    }
  }

  /**
   * Looks up the TemplateInstantiated key, whose name is created on each call. getTemplateName and
   * setTemplateName below use the same key.
   */
  public boolean wasTemplateInstantiated() {
    return getCosDictionary().containsKey(ASName.create("TemplateInstantiated"));
  }

  public ASName getTemplateName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return getDictionaryNameValue(ASName.create("TemplateInstantiated"));
  }

  public void setTemplateName(String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryNameValue(ASName.create("TemplateInstantiated"), s);
  }

  public PDFPagePiece getPieceInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFPagePiece.getInstance(getDictionaryCosObjectValue(ASName.k_PieceInfo));
  }

  /**
   * Same create-and-store-on-demand pattern as procureAnnotationList, here for PieceInfo.
   */
  public PDFPagePiece procurePieceInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFPagePiece pagePiece = getPieceInfo();
    if (pagePiece == null) {
      pagePiece = PDFPagePiece.newInstance(getPDFDocument());
      setPieceInfo(pagePiece);
    }
    return pagePiece;
  }

  public void setPieceInfo(PDFPagePiece piece) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_PieceInfo, piece);
  }

  public boolean hasUserUnit() {
    return getCosDictionary().containsKey(ASName.k_UserUnit);
  }

  /**
   * Defaults to 1 when no UserUnit entry is present.
   */
  public double getUserUnit() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (hasUserUnit() == true) {
      return getDictionaryDoubleValue(ASName.k_UserUnit);
    } else {
      return 1;
    }
  }

  public void setUserUnit(double u) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryDoubleValue(ASName.k_UserUnit, u);
  }

  public PDFNavNode getPresSteps() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFNavNode.getInstance(getDictionaryCosObjectValue(ASName.k_PresSteps));
  }

  public void setPresSteps(PDFNavNode presSteps) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    setDictionaryValue(ASName.k_PresSteps, presSteps);
  }

  public boolean hasPresSteps() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return dictionaryContains(ASName.k_PresSteps);
  }

  public PDFSeparationInfo getSeparationInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFSeparationInfo.getInstance(getDictionaryCosObjectValue(ASName.k_SeparationInfo));
  }

  public void setSeparationInfo(PDFSeparationInfo separationInfo) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    setDictionaryValue(ASName.k_SeparationInfo, separationInfo);
  }

  public boolean hasSeparationInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return dictionaryContains(ASName.k_SeparationInfo);
  }

  public PDFTransition getTransition() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFTransition.getInstance(getDictionaryCosObjectValue(ASName.k_Trans));
  }

  public void setTransition(PDFTransition trans) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    setDictionaryValue(ASName.k_Trans, trans);
  }

  public boolean hasTransition() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return dictionaryContains(ASName.k_Trans);
  }

  /**
   * Returns null when no array is stored under VP. getAssociatedFiles and getOutputIntents handle
   * their own keys in the same way.
   */
  public PDFViewPortList getViewPort() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    CosArray array = getDictionaryArrayValue(ASName.k_VP);
    if (array == null) {
      return null;
    } else {
      return PDFViewPortList.getInstance(array);
    }
  }

  /**
   * Passing null removes the VP entry instead of storing a null value. setAssociatedFiles and
   * setOutputIntents treat null the same way.
   */
  public void setViewPort(PDFViewPortList vp) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    if (vp == null) {
      removeValue(ASName.k_VP);
    } else {
      setDictionaryArrayValue(ASName.k_VP, vp.getCosArray());
    }
  }

  public boolean hasViewPort() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return dictionaryContains(ASName.k_VP);
  }

  /**
   * The StructParents value is read and written through PDFStructureUtils rather than by direct
   * dictionary access.
   */
  public Integer getStructParents() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFStructureUtils.getStructParents(this);
  }

  public void setStructParents(Integer sp) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    PDFStructureUtils.setStructParents(sp, this);
  }

  public PDFDPart getDPart() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFDPart.getInstance(getDictionaryCosObjectValue(ASName.k_DPart));
  }

  public void setDPart(PDFDPart dPart) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    setDictionaryValue(ASName.k_DPart, dPart);
  }

  public PDFFileSpecificationList getAssociatedFiles() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    CosArray array = getDictionaryArrayValue(ASName.k_AF);
    if (array == null) {
      return null;
    } else {
      return PDFFileSpecificationList.getInstance(array);
    }
  }

  public void setAssociatedFiles(PDFFileSpecificationList afs) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    if (afs == null) {
      removeValue(ASName.k_AF);
    } else {
      setDictionaryArrayValue(ASName.k_AF, afs.getCosArray());
    }
  }

  /**
   * Reads the same Thumb key as getThumbnail, but takes it as a stream and wraps it as a
   * PDFThumbnailImage.
   */
  public PDFThumbnailImage getThumbnailStream() throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    return PDFThumbnailImage.getInstance(((CosDictionary) getCosObject()).getCosStream(ASName.k_Thumb));
  }

  public void setThumbnailStream(PDFThumbnailImage ti) throws PDFCosParseException, PDFIOException, PDFSecurityException {
    ((CosDictionary) getCosObject()).put(ASName.k_Thumb, ti.getCosObject());
  }

  public PDFOutputIntentsList getOutputIntents() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    CosArray array = getDictionaryArrayValue(ASName.k_OutputIntents);
    if (array == null) {
      return null;
    } else {
      return PDFOutputIntentsList.getInstance(array);
    }
  }

  public void setOutputIntents(PDFOutputIntentsList oi) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    if (oi == null) {
      removeValue(ASName.k_OutputIntents);
    } else {
      setDictionaryArrayValue(ASName.k_OutputIntents, oi.getCosArray());
    }
  }

}
