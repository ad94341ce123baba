/*
 * Wraps a PDF sound action dictionary and reads and writes its entries. A wrapper comes from one
 * of three places: getInstance over an existing COS object, newInstance, which builds a dictionary
 * through the superclass and stamps the Sound subtype, or newSkeletonInstance, which writes Type
 * and S by hand and then goes through getInstance. The Sound, Volume, Synchronous, Repeat and Mix
 * keys each have a has, get and set method: has reports whether the key is present, get reads it
 * and set writes it.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFMultimediaUtil;

public class PDFActionSound extends PDFAction
{
  private PDFActionSound(CosObject pdo)
    throws PDFInvalidDocumentException
  {
    super(pdo);
  }

  private PDFActionSound(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(doc);
    setSubtype(ASName.k_Sound);
  }

  public static PDFActionSound getInstance(CosObject cosObj)
    throws PDFInvalidDocumentException
  {
    // When checkNullCosObject returns null for the argument, no wrapper is built and null is
    // returned, so callers must check the result.
    if(PDFCosObject.checkNullCosObject(cosObj) == null)
    {
      return null;
    }
    // A wrapper already cached for this COS object is reused, and a new one is constructed only on
    // a cache miss.
    PDFActionSound actionFactory = PDFCosObject.getCachedInstance(cosObj, PDFActionSound.class);
    if(actionFactory == null)
    {
      actionFactory = new PDFActionSound(cosObj);
    }
    return actionFactory;
  }

  public static PDFActionSound newInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException, PDFInvalidParameterException
  {
    return new PDFActionSound(doc);
  }

  public static PDFActionSound newSkeletonInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, 
    PDFSecurityException
  {
    // Type is set to Action and S to Sound directly on a new dictionary instead of through
    // setSubtype, and getInstance then wraps that dictionary.
    CosDictionary act = PDFCosObject.newCosDictionary(doc);
    act.put(ASName.k_Type, ASName.k_Action);
    act.put(ASName.k_S, ASName.k_Sound);
    return getInstance(act);
  }  

  public boolean hasSound()
  throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_Sound);
  }

  public PDFCosStream getSound()
  throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
  {
    // The Sound entry goes to PDFMultimediaUtil with the "PDFSound" selector and the result is
    // cast to PDFCosStream, so an object of any other non-null type would make the cast throw
    // ClassCastException.
    PDFCosStream anno = 
      (PDFCosStream)PDFMultimediaUtil.createPDFMultimediaObject( "PDFSound", getDictionaryCosObjectValue(ASName.k_Sound) );
    
    return anno; 
  }

  public void setSound( PDFCosStream sound )
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  { setDictionaryValue(ASName.k_Sound, sound); }
  
  /**
   * Writes the same Sound key as setSound but takes any PDFStream, not only a PDFCosStream.
   */
  public void setDestination( PDFStream sound ) 
  throws PDFInvalidDocumentException, 
         PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_Sound, sound);    
  }

  public boolean hasVolume()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_Volume);
  }

  public double getVolume()
  throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
  {
    // The stored number is widened to double, so an integer entry such as 1 reads back as 1.0.
    return getDictionaryNumericValue(ASName.k_Volume).doubleValue();
  }
  
  /**
   * No range check is done here, so any double is written as given.
   */
  public void setVolume( double volume )
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  { setDictionaryDoubleValue(ASName.k_Volume, volume); }  

  public boolean hasSynchronous()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_Synchronous);
  }

  public boolean getSynchronous()
  throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
  {
    // Check hasSynchronous first when the key may be absent, because the result for a missing key
    // comes from getDictionaryBooleanValue and not from this class.
    return getDictionaryBooleanValue(ASName.k_Synchronous);
  }
  
  public void setSynchronous( boolean isSynchronous )
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  { setDictionaryBooleanValue(ASName.k_Synchronous, isSynchronous); }
  
  public boolean hasRepeat()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_Repeat);
  }

  public boolean getRepeat()
  throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
  {
    // As with getSynchronous, the result for an absent Repeat key comes from
    // getDictionaryBooleanValue, so pair this call with hasRepeat.
    return getDictionaryBooleanValue(ASName.k_Repeat);
  }

  
  public void setRepeat( boolean isRepeat )
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  { setDictionaryBooleanValue(ASName.k_Repeat, isRepeat); }  
  
  public boolean hasMix()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_Mix);
  }

  public boolean getMix()
  throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
  {
    // As with the other boolean getters, the value for an absent Mix key comes from
    // getDictionaryBooleanValue.
    return getDictionaryBooleanValue(ASName.k_Mix);
  } 
  
  public void setMix( boolean isMix )
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
  { setDictionaryBooleanValue(ASName.k_Mix, isMix); }    
}
