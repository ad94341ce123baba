package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 *
 * A representation of the PDFTransition object.
 *
 *
 */

public class PDFTransition extends PDFCosDictionary
{
  /**
   * Creates a new instance wrapping a CosDictionary.
   * @param dict CosDictionary of the PDFTransition.
   * @throws PDFInvalidDocumentException
   */
  private PDFTransition(final CosObject dict)
    throws
      PDFInvalidDocumentException
  {
    // The constructor is private; use newInstance to create a transition or getInstance to wrap an
    // existing dictionary.
    super(dict);
  }

  /**
   * Creates new transition in specified PDF document.
   * @param pdfDoc The PDF document to which the transition will be added.
   * @return A new instance of PDFTransition.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public static PDFTransition newInstance( final PDFDocument pdfDoc)
    throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The new dictionary belongs to pdfDoc.
    final CosDictionary dict = PDFCosObject.newCosDictionary(pdfDoc);
    final PDFTransition instance = new PDFTransition(dict);
    // Type is set to Trans at once, so a new transition always has it. getInstance never writes
    // Type, so wrapped dictionaries keep whatever Type they already had.
    instance.setDictionaryNameValue(ASName.k_Type, ASName.k_Trans);
    return instance;
  }

  /**
   * Returns an existing instance of the PDFTransition object
   * or creates a new instance wrapper of the CosObject.
   * @param objCos
   *        The instance's CosObject.
   * @return An existing or a new PDFTransition.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public static PDFTransition getInstance(final CosObject objCos)
    throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A null input, or one that checkNullCosObject turns into null, gives null instead of a
    // wrapper.
    if (PDFCosObject.checkNullCosObject(objCos) == null) return null;

    // A wrapper already cached for this dictionary is reused; a new one is built only when the
    // cache has none.
    PDFTransition instance = PDFCosObject.getCachedInstance(objCos, PDFTransition.class);

    if (instance == null)
      {
        instance = new PDFTransition(objCos);
      }

    return instance;
  }

  /**
   * Returns the Starting Scale of this PDFTransition.
   * @return the Starting Scale
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public double getStartingScale()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // Starting Scale is stored under the key SS.
    return getDictionaryDoubleValue(ASName.k_SS);

  }

  /**
   * Sets the Starting Scale of this PDFTransition.
   * @param scale starting scale to set.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setStartingScale(double scale)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    setDictionaryDoubleValue(ASName.k_SS, scale);
  }

  /**
   * Checks if the Starting Scale entry is present.
   * @return true if "Starting Scale" is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasStartingScale()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_SS);
  }

  /**
   * Returns the Direction of this PDFTransition.
   * @return the direction
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public int getDirection()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // Direction is stored under the key Di. Only an integer can be written through setDirection.
    return getDictionaryIntValue(ASName.k_Di);
  }

  /**
   * Sets the direction of this PDFTransition.
   * @param direction direction to set
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setDirection(int direction)
    throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryIntValue(ASName.k_Di, direction);
  }

  /**
   * Checks if the Direction entry is present.
   * @return true if the "Direction" entry is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasDirection()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Di);
  }

  /**
   * Returns the Type entry of this PDFTransition.
   * @return the name representing the type
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASName getType()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // This class has no setter for Type; only newInstance writes it.
    return getDictionaryNameValue(ASName.k_Type);
  }

  /**
   * Checks if this PDFTransition has Type entry (/Type).
   *
   * @return true if it has "Type"
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasType() throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_Type);
  }

  /**
   * Returns whether the transition effect shall be applied only to a specified rectangular area of the presentation canvas.
   * @return boolean
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean getIsRectangular()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // The rectangular-area flag is stored under the key B.
    return getDictionaryBooleanValue(ASName.k_B);
  }

  /**
   * Sets whether the transition effect shall be applied only to a specified rectangular area of the presentation canvas.
   * @param isRectangular boolean
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setIsRectangular(boolean isRectangular)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    setDictionaryBooleanValue(ASName.k_B, Boolean.valueOf(isRectangular));
  }

  /**
   *  Checks if this PDFTransition has boolean entry (/B)
   *  defining whether the transition effect shall be applied
   *  only to a specified rectangular area of the presentation canvas.
   *
   * @return true if it has "B"
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasIsRectangular() throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_B);
  }

  /**
   * Returns the TransitionStyle entry of this PDFTransition.
   * @return the PDFTransitionStyle representing the type
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public PDFTransitionStyle getTransitionStyle()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // The stored name is mapped through PDFTransitionStyle. A name that is not one of the enum's
    // styles gives null.
    return PDFTransitionStyle.getInstance(getDictionaryNameValue(ASName.k_S));
  }

  /**
   * Sets the TransitionStyle entry of this PDFTransition.
   * @param style PDFTransitionStyle
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setTransitionStyle(PDFTransitionStyle style)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    // Passing null removes the S entry instead of storing a value, so null clears the style.
    if (style==null) {
      removeValue(ASName.k_S);
    } else {
      setDictionaryNameValue(ASName.k_S, style.getTransitionStyleName());
    }
  }

  /**
   * Checks if this PDFTransition has style entry (/S).
   *
   * @return true if it has "S"
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasStyle() throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_S);
  }

  /**
   * Returns the Dimension value (/Dm entry) of this PDFTransition.
   * @return the PDFDimension representing the transition's dimension
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public PDFDimension getTransitionDimension()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // Dimension is stored under the key Dm as a name and converted through PDFDimension.
    return PDFDimension.getInstance(getDictionaryNameValue(ASName.k_Dm));
  }

  /**
   * Sets the TransitionDimension entry of this PDFTransition.
   * @param dimension PDFDimension
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setTransitionDimension(PDFDimension dimension)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    // Passing null removes the Dm entry instead of storing a value.
    if (dimension==null) {
      removeValue(ASName.k_Dm);
    } else {
      setDictionaryNameValue(ASName.k_Dm, dimension.getDimensionName());
    }
  }

  /**
   * Checks if this PDFTransition has Dimension entry (/Dm).
   *
   * @return true if it has "Dm"
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasDimension() throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_Dm);
  }

  /**
   * Returns the TransitionDirectionOfMotion entry (/M) of this PDFTransition.
   * @return the PDFDirectionOfMotion representing the transition's direction of motion
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public PDFDirectionOfMotion getTransitionDirectionOfMotion()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // Direction of motion is stored under the key M as a name and converted through
    // PDFDirectionOfMotion.
    return PDFDirectionOfMotion.getInstance(getDictionaryNameValue(ASName.k_M));
  }

  /**
   * Sets the TransitionDirectionOfMotion entry of this PDFTransition.
   * @param directionOfMotion PDFDirectionOfMotion
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setTransitionDirectionOfMotion(PDFDirectionOfMotion directionOfMotion)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
    // Passing null removes the M entry instead of storing a value.
    if (directionOfMotion==null) {
      removeValue(ASName.k_M);
    } else {
      setDictionaryNameValue(ASName.k_M, directionOfMotion.getDirectionOfMotionName());
    }
  }

  /**
   * Checks if this PDFTransition has DirectionOfMotion entry (/M).
   *
   * @return true if it has "M"
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasDirectionOfMotion() throws
      PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_M);
  }

  /**
   * Returns the Duration entry of this PDFTransition.
   * @return the Duration
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public double getDuration()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    // Duration is stored under the key D as a double.
    return getDictionaryDoubleValue(ASName.k_D);
  }

  /**
   * Sets the duration of this transition. Entry key is /D
   * @param duration duration to set
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setDuration(double duration)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    setDictionaryDoubleValue(ASName.k_D, duration);
  }

  /**
   * Checks if the Duration entry is present.
   * @return true if "Duration" is present
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public boolean hasDuration()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

    return dictionaryContains(ASName.k_D);
  }

}
