/*
 * Wraps a thread action dictionary with the Thread subtype. It exposes three entries, each with a
 * has, get and set method: D is read as a PDFDestination, F as a PDFFileSpecification and B as a
 * PDFBead. Instances come from getInstance, which reuses a cached wrapper for the same COS object,
 * or from newInstance, which creates a new action in the document and sets its subtype.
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
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBead;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;

public class PDFActionThread extends PDFAction
{
  private PDFActionThread(CosObject pdo)
    throws PDFInvalidDocumentException
  {
    super(pdo);
  }

  private PDFActionThread(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super(doc);
    // newInstance relies on this step to mark the new dictionary as a Thread action; the CosObject
    // constructor leaves the subtype as it is.
    setSubtype(ASName.k_Thread);
  }

  public static PDFActionThread getInstance(CosObject cosObj)
    throws PDFInvalidDocumentException
  {
    // When checkNullCosObject returns null for the argument, the method returns null instead of a
    // wrapper.
    if(PDFCosObject.checkNullCosObject(cosObj) == null)
    {
      return null;
    }
    // Reuses a cached wrapper for this COS object when there is one, and constructs a new one only
    // otherwise.
    PDFActionThread actionFactory = PDFCosObject.getCachedInstance(cosObj, PDFActionThread.class);
    if(actionFactory == null)
    {
      actionFactory = new PDFActionThread(cosObj);
    }
    return actionFactory;
  }

  public static PDFActionThread newInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException, PDFInvalidParameterException
  {
    return new PDFActionThread(doc);
  }

  public boolean hasDestination()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_D);
  }

  public PDFDestination getDestination()
  throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
  {
    // The raw D entry is passed to PDFDestination.getInstance, so that factory decides which
    // destination wrapper comes back.
    return PDFDestination.getInstance( this.getDictionaryCosObjectValue(ASName.k_D)) ;
  }

  public void setDestination(PDFDestination destination )
  throws PDFInvalidDocumentException, 
         PDFIOException, PDFSecurityException
  {
    // Stores the destination wrapper under D, and getDestination rebuilds a wrapper from the
    // stored object.
    setDictionaryValue(ASName.k_D, destination);
  }
  
  public boolean hasFileSpecification()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_F);
  }

  public PDFFileSpecification getFileSpecification()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The F entry is turned into a wrapper by PDFFileSpecification.getInstance, which also decides
    // the result when F is missing.
    return PDFFileSpecification.getInstance( this.getDictionaryCosObjectValue(ASName.k_F)) ;
  }

  public void setFileSpecification(PDFFileSpecification specification )
  throws PDFInvalidDocumentException, 
         PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_F, specification);
  }
  
  public boolean hasBead()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_B);
  }

  public PDFBead getBead()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The B entry is wrapped through PDFBead.getInstance, in the same way D and F are handled
    // above.
    return PDFBead.getInstance( this.getDictionaryCosObjectValue(ASName.k_B)) ;
  }

  public void setBead(PDFBead bead )
  throws PDFInvalidDocumentException, 
         PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_B, bead);
  }  
  
}
