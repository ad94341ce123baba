package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import java.util.List;

public class PDFAnnotationFreeText
  extends PDFAnnotationMarkup
  implements PDFAnnotationWithBorderEffects, PDFAnnotationWithFringe, PDFAnnotationWithIntent
{
  
  private PDFAnnotationFreeText(CosObject obj)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(obj);
  }
  
  public static PDFAnnotationFreeText newInstance(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return new PDFAnnotationFreeText(doc);
  }

  // =============================================== FREE TEXT ANNOTATIONS ===
  
  /** 
   * Constructs an empty, non-null FreeText annotation object for the
   * specified PDFDocument object.
   *
   * @param doc The PDFDocument object owning this FreeText annotation.
   */
  private PDFAnnotationFreeText(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(doc);
    
    // The subtype is set after the superclass constructor, which builds the dictionary, so the new
    // dictionary is marked as a FreeText annotation.
    setSubtype(ASName.k_FreeText);
  }

  
  /**
   * Returns the PDFAnnotationFreeText object for the specified
   * CosObject, or null if the object is null.
   * @param obj The object whose PDFAnnotationFreeText object is returned.
   * @return the PDFAnnotationFreeText object for the specified CosObject.
   */
  public static PDFAnnotationFreeText getInstance(CosObject obj)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    // A null or null-type CosObject yields null rather than a wrapper, so callers must check the
    // result.
    if (checkNullCosObject(obj) == null)
    {
      return null;
    }
    // Reuse the wrapper already cached for this CosObject, so repeated lookups of the same
    // dictionary give the same Java object.
    PDFAnnotationFreeText a =
      getCachedInstance(obj,
                                                PDFAnnotationFreeText.class);
    if (a == null)
    {
      // A new wrapper is built only on a cache miss; this constructor leaves the stored /Subtype
      // as it is.
      a = new PDFAnnotationFreeText(obj);
    }
    return a;
  }

  /**
   * Returns the Default Appearance String (DA) or null if the
   * annotation dictionary does not contain such a value. This getter
   * only reads the annotation dictionary itself. If one wants to get the
   * inheritable value one should use:
   * {@link #getDefaultFreeTextAppearance()}.
   * 
   * @return The default appearance string that this annotation uses
   *         or null if it doesn't have one.
   */
  public String getDefaultAppearance()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    return getDictionaryTextStringValue(ASName.k_DA);
  }

  /**
   * Returns a PDFDefaultAppearance object for the Default Appearance String (DA)
   * of this annotation, inherited through its parents or taken from the
   * interactive form. Returns null if none is found or the value is not a string.
   * 
   * @return PDFDefaultAppearance or null if it doesn't have one.
   */
  public PDFDefaultAppearance getDefaultFreeTextAppearance()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    // Look for /DA on this dictionary first, then up the /Parent chain.
    CosObject inheritNode = PDFCosUtils.getInheritableValue(ASName.k_DA,
                                                            ASName.k_Parent,
                                                            this);
    if (inheritNode == null)
    {
      // If no ancestor has /DA, the form-level /DA is the last fallback; a document without an
      // interactive form gives null.
      PDFInteractiveForm interactiveForm = getPDFDocument().getInteractiveForm();
      if (interactiveForm == null)
      {
        return null;
      }
      inheritNode = interactiveForm.getDictionaryCosObjectValue(ASName.k_DA);
      if (inheritNode == null)
      {
        return null;
      }
    }
    // Only a value of type 4 is wrapped; any other type gives null instead of an error.
    if (inheritNode.getType() != CosObject.t_String)
    {
      return null;
    }
    PDFDefaultAppearance autoResources = 
      PDFDefaultAppearance.getInstance(inheritNode);
    return autoResources;
  }
  
  /**
   * Sets a Default Appearance String (DA) for the annotation dictionary.
   * @param value The Default Appearance String (DA) to be associated with
   *              this annotation object. 
   */
  public void setDefaultAppearance(PDFDefaultAppearance value)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    // A null argument leaves any existing /DA in place; this overload never removes the entry.
    if (value == null)
    {
      return;
    }
    setDictionaryValue(ASName.k_DA, value);
  }
  
  /**
   * Sets a Default Appearance (DA) for the annotation dictionary.
   * @param da The Default Appearance value to be associated with
   *           this annotation object.
   */
  public void setDefaultAppearance(String da)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    setDictionaryStringValue(ASName.k_DA, da);
  }
  
  /**
   * Returns whether this annotation has justification.
   */
  public boolean hasJustification() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    return dictionaryContains(ASName.k_Q);
  }
  
  /**
   * Returns justification of this annotation.
   */
  public int getJustification()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    Number value = getDictionaryNumericValue(ASName.k_Q);
    // A missing /Q reads as 0, so use hasJustification to tell "absent" from an explicit 0. A
    // non-integral value is truncated, e.g. 1.7 gives 1.
    return value != null ? value.intValue() : 0;
  }

  /**
   * Sets justification of this annotation.
   */
  public void setJustification(int q) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    setDictionaryIntValue(ASName.k_Q, q);  
  }
  
  /**
   * Returns the default style of this annotation object.
   * @return The default style of this annotation object.
   */
  public String getDefaultStyle() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    return getDictionaryTextStringValue(ASName.k_DS);
  }
  
  /**
   * Sets the default style of this annotation object.
   * @param value The default style of this annotation object.
   */
  public void setDefaultStyle(String value) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    setDictionaryStringValue(ASName.k_DS, value);
  }

  /**
   * Returns the callout line of this annotation object.
   * @return The callout line of this annotation object.
   *         Callout line is represented as 4 or 6 numbers in the double array.
   */
  public double[] getCalloutLine() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    CosArray cosarray = getDictionaryArrayValue(ASName.k_CL);
    // Returns the stored numbers as they are, with no check on their count; null means /CL is
    // absent.
    return (cosarray == null) ? null : cosarray.getArrayDouble();
  }
   
  /**
   * Sets the callout line of this annotation object.
   * @param x1 The x coordinate of the point that represents the end of the callout line.
   * @param y1 The y coordinate of the point that represents the end of the callout line.
   * @param x2 The x coordinate of the point that represents the origin of the following part of the callout line.
   * @param y2 The y coordinate of the point that represents the origin of the following part of the callout line.
   */
  public void setCalloutLine(double x1, double y1, double x2, double y2)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    CosArray values = PDFCosObject.newCosArray(getPDFDocument());
    values.addDouble(x1);
    values.addDouble(y1);
    values.addDouble(x2);
    values.addDouble(y2);
    setDictionaryArrayValue(ASName.k_CL, values);
  }
  
  /**
   * Sets the callout line of this annotation object.
   * @param points Callout line values represented as a double array of four or six numbers.
   */
  public void setCalloutLine(double[] points)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    // A null array, or any length other than 4 or 6, is ignored and /CL stays unchanged.
    if (points == null)  { return; }
    if (points.length == 4) 
    { 
      setCalloutLine(points[0], points[1], points[2], points[3]); 
    }
    else if (points.length == 6)
    {
      setCalloutLine(points[0], points[1], points[2], points[3], points[4], points[5]);
    } 
  }
  
  /**
   * Sets the callout line of this annotation object.
   * @param points Callout line values as text.
   * It may contain four or six numbers.
   */
  public void setCalloutLine(final String points, final String tag) 
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException 
  {
    // Unlike the array overload, this writes however many numbers parseNumbers returns, with no
    // check for 4 or 6.
    List values = PDFUtil.parseNumbers(points, tag);
    setDictionaryArrayValue(ASName.k_CL, values);
  }

  /**
   * Sets the callout line of this annotation object.
   * @param x1 The x coordinate of the point that represents the end of the callout line.
   * @param y1 The y coordinate of the point that represents the end of the callout line.
   * @param x2 The x coordinate of the point that represents the origin of the following part of the callout line.
   * @param y2 The y coordinate of the point that represents the origin of the following part of the callout line.
   * @param x3 The x coordinate of the point that represents the origin of the kneeCallout line.
   * @param y3 The y coordinate of the point that represents the origin of the kneeCallout line.
   */
  public void setCalloutLine(double x1, double y1, double x2, double y2,
                             double x3, double y3)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    CosArray values = PDFCosObject.newCosArray(getPDFDocument());
    values.addDouble(x1);
    values.addDouble(y1);
    values.addDouble(x2);
    values.addDouble(y2);
    values.addDouble(x3);
    values.addDouble(y3);
    setDictionaryArrayValue(ASName.k_CL, values);
  }
  
    /**
     * Checks whether a string is a valid intent type value for this object
     * 
     * @param type
     *            intent type
     */
    @Override
    protected boolean isIntentTypeValid(String type)
    {
        // An intent is accepted only if PDFFreeTextIntentValue recognises the string.
        return PDFFreeTextIntentValue.getInstance(type) != null;
    }
  
//------------------------------------------------------------------------------
// Update transform values in this annotation object.
//------------------------------------------------------------------------------
  private void transformCalloutLine(ASMatrix matrix)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    //
    // /CL
    //
    double[] vertices = getCalloutLine();
    if (vertices != null)
    {
      // Values are taken as (x, y) pairs, so the stored /CL must have an even count.
      for (int i = 0; i < vertices.length; i += 2)
      {
        ASCoordinate pt = new ASCoordinate(vertices[i], vertices[i+1]).transform(matrix);
        vertices[i]   = pt.x();
        vertices[i+1] = pt.y();
      }
      // Only 4- or 6-number lines are written back; other lengths are transformed in this local
      // copy only, and /CL keeps its old values.
      if (vertices.length == 4)
      { 
        setCalloutLine(vertices[0], vertices[1], vertices[2], vertices[3]); 
      }
      else if (vertices.length == 6)
      {
        setCalloutLine(vertices[0], vertices[1], vertices[2], vertices[3], vertices[4], vertices[5]);
      } 
    }
  }

  
  /**
   * @see #setBorderEffects(PDFBorderEffects)
   */
  public PDFBorderEffects getBorderEffects()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryCosObjectValue(ASName.k_BE);
    return PDFBorderEffects.getInstance(obj);
  }
  
  /**
   * Specifies border effects to apply to the annotation when it is displayed.
   *
   * @param borderEffects the border effect dictionary describing the effects to apply.
   * 
   */
  public void setBorderEffects(PDFBorderEffects borderEffects)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_BE, borderEffects);
  }
  
  /**
   * @see #setFringe(double[])
   */
  public double[] getFringe()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Reading and writing /RD is shared with other fringe-bearing annotations through
    // FringeGetterSetter.
    return FringeGetterSetter.getFringe(this);
  }

  /**
   * Specifies the differences between the fringe, the path described by the
   * /Rect values of the annotation, and the annotations actual content.
   *
   * @param str the Fringe value represented in decimal digits separated by
   * the separator char
   * @param sep the separator char
   */
  public void setFringe(String str, String sep)
  throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
  {
    FringeGetterSetter.setFringe(this, str, sep);
 }

  /**
   * Specifies the differences between the fringe, the path described by the
   * /Rect values of the annotation, and the annotations actual content.
   *
   * @param fringe the Fringe values as a double array
   */
  public void setFringe(double[] fringe)
  throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {
    FringeGetterSetter.setFringe(this, fringe);
  }

  /** 
   * @see #setFringe(double[])
   **/
  public boolean hasFringe()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Checks /RD, the key FringeGetterSetter reads and writes for the fringe.
    return dictionaryContains(ASName.k_RD);
  }
  
  /**
   * Returns whether this annotation has a callout property. 
   */
  public boolean hasCallout() 
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    return dictionaryContains(ASName.k_CL);
  }
  
  /**
   * Determines if the LineEnds property is set
   * @return True if the property is set, otherwise false
   */
  public boolean hasLineEnds()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    return dictionaryContains(ASName.k_LE);
  }
  
  /**
   * Returns the line ending style of the LineEnds property
   * @return the line ending style, or None if it is not set
   */
  public ASName getLineEnds()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  {
    ASName value = getDictionaryNameValue(ASName.k_LE);
    // A missing /LE reads as None, so use hasLineEnds to tell "absent" from an explicit None.
    return value != null ? value : ASName.k_None;
  }
  
  /**
   * Specifies the line ending style for the LineEnds property
   * @param value the line endings; the last one that has a name is used
   */
  public void setLineEnds(PDFAnnotationLine.LineEnding[] value)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // An empty array stores this default name.
    ASName temp = ASName.create("none");

    // Later entries override earlier ones, so the last element with a non-null name wins. The
    // array and each element must be non-null.
    for (int i = 0; i < value.length; i++)
    {
      if (value[i].getName() != null)
      {
        temp = value[i].getName();
      }
    }

    setDictionaryNameValue(ASName.k_LE, temp);
  }
  
  /**
   * Transform the fringe
   * @param mat
   *          The matrix with which the fringe's coordinates should be
   *          transformed
   * @param dAngleInRadians
   *          The delta rotation angle
   * @exception PDFIOException
   * @exception PDFSecurityException
   * @exception PDFInvalidParameterException
   */
  public void transformFringe(ASMatrix mat, double dAngleInRadians)
      throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFInvalidParameterException
  {
    double fringe[] = getFringe();
    // The insets are recomputed from the annotation's current state, so this must run before the
    // rect is changed.
    double[] newFringe = PDFAnnotationUtils.computeContentInsets(
        this, mat, dAngleInRadians, fringe);
    setFringe(newFringe);
  }
  
  /**
   * Transforms fringe, callout line, rotation, rect and appearances together, in the order the
   * steps below require.
   */
  public void transform(ASMatrix mat, double dAngleInRadians)
      throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFInvalidParameterException
  {
    // to compute the new annotation bounding box, transform the annotation fringe
    // and then transform the rect; the fringe should represent the differences
    // between the annot rect and the annot content bbox prior to any annot-specific
    // transformations
    transformFringe(mat, dAngleInRadians);
    
    // update the /CL
    transformCalloutLine(mat);
    
    // update the roatation
    int rotation = hasRotation() ? (int)Math.toDegrees((Math.toRadians(getRotation()) + dAngleInRadians) % (2 * Math.PI))
                                 : (int)Math.toDegrees(dAngleInRadians);
    // The int cast drops any fractional degrees. With no existing rotation, only the delta is
    // converted, e.g. PI/2 radians gives 90.
    setRotation(rotation);
    
    // update the rect
    transformRect(mat);
  
    // update the appearance
    transformAppearances(mat, dAngleInRadians);
  }
  
   /**
    * Returns the existing /BE dictionary, or a new one if there is none. A new one is not stored
    * here; pass it to setBorderEffects to attach it.
    */
   public PDFBorderEffects  procureBorderEffects()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    
    PDFBorderEffects  res   = getBorderEffects();

    if (res == null)
    {
      res   = PDFBorderEffects.newInstance(getPDFDocument());
    }

    return res;
  }

    /**
     * Rotates the rect, fringe, callout line and popup rect of this annotation.
     * 
     * @param rn    the rectangle that indicates the page area being rotated.
     * @param rotation the rotation value to apply in degrees; 0 uses the annotation's own rotation.
     *
     * @exception PDFInvalidDocumentException
     * @exception PDFIOException
     * @exception PDFSecurityException
     * @exception PDFInvalidParameterException
     */
    public void applyRotation(PDFRectangle rn, int rotation)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException, PDFInvalidParameterException
    {
        // A rotation of 0 means "use this annotation's own rotation", so an explicit 0-degree
        // rotation cannot be requested.
        if (rotation == 0)
        {
            rotation = getRotation();
        }

        PDFAnnotationPopup popuphelp = null;
        PDFRectangle r   = null;
        double[] p1 = null;
        double[] p2 = null;
        double[] p3 = null;
        double[] p4 = null;

        // The page-area size is read once, and the same width and height are used for every part
        // rotated below.
        double height = rn.height();
        double width  = rn.width();

        double pts[] = null;

        popuphelp = getPopup();

        //  Rect

        pts = getRect().getValues();

        // Rect, fringe, callout line and popup rect all go through the same rotatePoints call, so
        // they stay consistent with each other.
        pts = PDFAnnotationUtils.rotatePoints(pts, width, height, rotation);

        // Rotated corners can swap lower-left and upper-right, so the rect is normalized before it
        // is stored.
        r = PDFRectangle.newInstance(getPDFDocument(),
            pts[0], pts[1], pts[2], pts[3]).normalized(getPDFDocument());

        setRect(r);

        //  Fringe

        pts = getFringe();

        // Fringe and callout line are optional and are rotated only when present.
        if (pts != null)
        {
            pts = PDFAnnotationUtils.rotatePoints(pts,width, height, rotation);

            setFringe(pts);
        }
    
        // CL

        pts = getCalloutLine();

        if (pts != null)
        {
            pts = PDFAnnotationUtils.rotatePoints(pts, width, height, rotation);
    
            setCalloutLine(pts);
        }
    
        // CPopup annotation
    
        if (popuphelp != null)
        {
            // The popup rect is rotated with the same page size and angle as the parent, so the
            // popup stays aligned with it.
            pts = getPopup().getRect().getValues();

            pts = PDFAnnotationUtils.rotatePoints(pts, width, height, rotation);
    
            getPopup().setRect(PDFRectangle.newInstance(getPDFDocument(),
                    pts[0], pts[1], pts[2], pts[3]));
        }
    }

}
