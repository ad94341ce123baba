package com.adobe.pdfjt.pdf.interactive;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFMeasure;
import com.adobe.pdfjt.pdf.interactive.geospatial.PDFPointData;

/**
 * Viewport view ports describe rectangular regions 
 * on a page and any desired measurement properties which should be 
 * associated with the view port
 *  
 */
public class PDFViewPort extends PDFCosDictionary
{
  /**
   * This is the value written to the Type key of every view port made by newInstance.
   */
  private static ASName VIEWPORT_TYPE_NAME = ASName.create("Viewport");
  /**
   * 
   * Private constructor wrapping the supplied cos dictionary.
   * Keys in the dictionary are not verified and a specific
   * interface layer is provided instead.
   * 
   * @param owner
   * @throws PDFInvalidDocumentException if the underlying cosobject isnt a dictionary
   */
  private PDFViewPort( CosObject owner ) throws PDFInvalidDocumentException
  {
    super( owner );
  }
  
  /**
   * returns a new viewport with a bounding box for the port
   * @param doc
   * @param bounds
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException if bounds is null
   */
  public static PDFViewPort newInstance(PDFDocument doc, PDFRectangle bounds )
      throws  PDFInvalidDocumentException,PDFIOException,
      PDFSecurityException, PDFInvalidParameterException
  {
    // Checked before the dictionary is created, so a null bounds leaves no new dictionary behind
    // in doc.
    if (bounds == null)
    {
      throw new PDFInvalidParameterException("BBox is required when creating newInstance of PDFViewPort.");
    }
    CosDictionary cosObj = PDFCosObject.newCosDictionary(doc);
    PDFViewPort vp = new PDFViewPort(cosObj );
    // Only Type and BBox are written here. Name, Measure and PtData stay absent until their
    // setters are called.
    vp.setDictionaryNameValue(ASName.k_Type, VIEWPORT_TYPE_NAME);
    vp.setBBox(bounds);
    
    return vp;    
  }

  /**
   * factory method which returns a new PDFViewPort wrapper to the supplied
   *    viewport, or returns the wrapper if it already exists
   *    
   * @param owner the viewport object
   * @return the wrapper or null if passed a null
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public static PDFViewPort getInstance(CosObject owner) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    // A null owner gives null rather than a wrapper.
    if (checkNullCosObject(owner) == null)
    {
      return null;
    }
    // Try and see if a view port for this CosObject has already
    // been created; if it has then we will not create a new one.
    PDFViewPort viewPort = getCachedInstance(owner, PDFViewPort.class);
    if (viewPort == null)
    {
      // Need to create.
      viewPort = new PDFViewPort(owner);
    }
    
    return viewPort;
  }

  /**
   * returns measurement properties of the viewport may be null
   * @return
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public PDFMeasure getMeasure() throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    return PDFMeasure.getInstance( getDictionaryCosObjectValue(ASName.k_Measure));
  }

  /**
   * Sets the measurement properties of the viewport
   * 
   * @param mea the measure, or null to remove the measure
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setMeasure ( PDFMeasure mea )
  throws PDFInvalidDocumentException,PDFIOException,PDFSecurityException,
      PDFInvalidParameterException
  {
    setDictionaryValue(ASName.k_Measure, mea);
  }
  
  /**
   * This tests only for the presence of the key, not whether its value is a valid measure
   * dictionary.
   */
  public boolean hasMeasure()
  throws PDFInvalidDocumentException,PDFIOException,PDFSecurityException
  {
    return dictionaryContains(ASName.k_Measure);
  }
    
  /**
   * @return the type of the object according to the cos dictionary
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public ASName getType() throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    return getDictionaryNameValue(ASName.k_Type);
  }
 
  /**
   * View ports made by newInstance always have Type set, but wrapped dictionaries may not.
   */
  public boolean hasType()
  throws PDFInvalidDocumentException,PDFIOException,PDFSecurityException
  {
    return dictionaryContains(ASName.k_Type);
  }
    
  /**
   * Name is stored as a string, not as a name object, so it is read and written through the
   * ASString accessors.
   */
  public ASString getName() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    return getDictionaryStringValue (ASName.k_Name);
  }

  /**
   * 
   * @param name
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setName(ASString name) throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException, PDFInvalidParameterException
  {
    setDictionaryASStringValue(ASName.k_Name, name);
  }
  
  public boolean hasName()
  throws PDFInvalidDocumentException,PDFIOException,PDFSecurityException
  {
    return dictionaryContains(ASName.k_Name);
  }
  
  
  public PDFRectangle getBBox() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    return PDFRectangle.getInstance(getDictionaryCosObjectValue(ASName.k_BBox));
  }

  /**
   * Sets the bounding box
   * 
   * @param bounds the bounds of the view port in default user space. The bounding box shall be required.
   *        If this is null, a PDFInvalidParameterException will be thrown
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void setBBox(PDFRectangle bounds) throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException, PDFInvalidParameterException
  {
    // BBox is required, so null is rejected instead of removing the key, and the dictionary is
    // left unchanged.
    if (bounds == null)
    {
      throw new PDFInvalidParameterException("BBox is a required key therefore cannot be removed.");
    }
    
    // The rectangle's underlying cos array becomes the BBox value.
    setDictionaryArrayValue (ASName.k_BBox,bounds.getCosArray());
  }
  
  public boolean hasBBox()
  throws PDFInvalidDocumentException,PDFIOException,PDFSecurityException
  {
    return dictionaryContains(ASName.k_BBox);
  }
  
  /**
   * Gets the point data for the data set being displayed in the viewport
   * @return the point data set, may be null
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public PDFPointData getPointData() throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    return PDFPointData.getInstance(getDictionaryValue(ASName.k_PtData));
  }

  /**
   * Sets the point data to display in the viewport. 
   * @param data 
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  public void setPointData(PDFPointData data) throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    setDictionaryValue(ASName.k_PtData, data);
  }
}
