/*
 * Wraps a PDF dictionary as a popup annotation, which links to a parent annotation (Parent) and
 * holds a flag for whether it is open (Open). getInstance serves existing dictionaries and checks
 * the wrapper cache first. newInstance tags a fresh dictionary with the Popup subtype. A transform
 * moves only the Rect and the appearance streams.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFAnnotationPopup
extends PDFAnnotation
{
  private PDFAnnotationPopup(CosObject cosObj)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(cosObj);
  }

  public static PDFAnnotationPopup getInstance(CosObject cosObj)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
     // When checkNullCosObject returns null for cosObj, null is returned instead of a wrapper.
     if (PDFCosObject.checkNullCosObject(cosObj) == null) return null;

     PDFAnnotationPopup popupAnnot = PDFCosObject.getCachedInstance(cosObj, PDFAnnotationPopup.class);
     if (popupAnnot == null)
     {
       popupAnnot = new PDFAnnotationPopup(cosObj);
     }
     return popupAnnot;
  }


  private PDFAnnotationPopup(PDFDocument doc)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(doc);
    setSubtype(ASName.k_Popup);
  }

  public static PDFAnnotationPopup newInstance(PDFDocument doc)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return new PDFAnnotationPopup(doc);
  }

  public boolean hasParent() 
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Parent);
  }

  public PDFAnnotation getParent()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Parent is read as a dictionary and handed to PDFAnnotationFactory, so the returned object's
    // type is whatever the factory chooses for it.
    return PDFAnnotationFactory.getInstance(getDictionaryDictionaryValue(ASName.k_Parent));
  }

  public void setParent(PDFAnnotation parent)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Only this popup's Parent entry is written; nothing is changed on the parent annotation.
    setDictionaryValue(ASName.k_Parent, parent);
  }

  public boolean hasOpenState() 
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains(ASName.k_Open);
  }

  public boolean getOpenState()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Use hasOpenState first to tell a missing Open entry apart from a stored value.
    return getDictionaryBooleanValue(ASName.k_Open);
  } 

  public void setOpenState(String state)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
       // Only the exact string "yes" stores true; "Yes", "true", null or any other string stores
       // false.
       setDictionaryBooleanValue(ASName.k_Open, Boolean.valueOf("yes".equals(state)) );
  }
 
  public void setOpenState(boolean state)
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryBooleanValue(ASName.k_Open, Boolean.valueOf(state) );
  }

  @Override
  public void transform(ASMatrix m, double liftHeight)
   throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
          PDFInvalidParameterException
   {
     // Rect is moved first and the appearances second.
     transformRect(m);
     transformAppearances(m, liftHeight);
   }


}
