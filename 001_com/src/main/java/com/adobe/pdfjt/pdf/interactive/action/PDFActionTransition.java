/*
 * Wraps a transition action whose Trans entry holds a PDFTransition; the code here treats that
 * entry as required. newInstance rejects a null transition before constructing, and the private
 * constructor sets the subtype and then Trans, so every action built that way carries both.
 * newSkeletonInstance writes only Type and S and leaves Trans to be set later with setTrans.
 * requireTrans throws when the transition can't be obtained, while getTrans returns whatever
 * PDFTransition.getInstance yields.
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
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFTransition;

/**
Allows you to configure the transition effect when switching to a page
<p>
Refer to the Action specification to determine the proper construction and list of arguments
*/

public class PDFActionTransition extends PDFAction
{
  private PDFActionTransition(CosObject pdo)
    throws PDFInvalidDocumentException
  {
    super(pdo);
  }

  private PDFActionTransition( PDFDocument doc, PDFTransition transition )
    throws PDFInvalidDocumentException, PDFIOException, 
    PDFSecurityException, PDFInvalidParameterException
  {
    super(doc);
    // The subtype name is built with ASName.create here, while newSkeletonInstance writes S from
    // the k_Trans constant.
    setSubtype(ASName.create("Trans"));
    // setTrans runs after the subtype is written and can throw PDFInvalidParameterException, which
    // is why this constructor declares it.
    setTrans(transition);
  }

  public static PDFActionTransition newInstance(PDFDocument doc, PDFTransition transition)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException, PDFInvalidParameterException
    {
      // The check comes first, so a null transition fails before super(doc) runs. setTrans would
      // reject null too, but only after the action had been started.
      if (transition == null) 
        throw new PDFInvalidParameterException( "Trans is required when creating newInstance of " +
                                                  "PDFActionTransition.");
                                                                  
      return new PDFActionTransition( doc, transition );
    }
    
  public static PDFActionTransition getInstance(CosObject cosObj)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if(PDFCosObject.checkNullCosObject(cosObj) == null)
    {
      return null;
    }
    // A cached wrapper for this COS object is returned when present, and a new one is built only
    // on a miss.
    PDFActionTransition actionFactory = PDFCosObject.getCachedInstance(cosObj, PDFActionTransition.class);
    if(actionFactory == null)
    {
      actionFactory = new PDFActionTransition(cosObj);
    }
    return actionFactory;
  }
  
  public static PDFActionTransition newSkeletonInstance(PDFDocument doc)
    throws PDFInvalidDocumentException, PDFIOException, 
    PDFSecurityException
  {
    // The skeleton has Type and S but no Trans entry, so requireTrans on it throws until setTrans
    // is called.
    CosDictionary act = PDFCosObject.newCosDictionary(doc);
    act.put(ASName.k_Type, ASName.k_Action);
    act.put(ASName.k_S, ASName.k_Trans);
    return getInstance(act);
  }  

  public PDFTransition getTrans() 
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFTransition.getInstance( getDictionaryCosObjectValue(ASName.k_Trans) );
  }
  
  public void setTrans( PDFTransition transition )
  throws PDFInvalidDocumentException, PDFIOException, 
         PDFSecurityException, PDFInvalidParameterException               
  {
    // Passing null would mean removing Trans, which the code refuses because it treats the key as
    // required.
    if (transition == null)     
      throw new PDFInvalidParameterException( "Trans is a required key " +
                                                "therefore cannot be removed.");
    else
      setDictionaryValue(ASName.k_Trans, transition);
  }
  
  public PDFTransition requireTrans() 
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    PDFTransition transition = PDFTransition.getInstance( 
                                 getDictionaryCosObjectValue(ASName.k_Trans) );
         
    // When PDFTransition.getInstance yields null, the action is reported as a malformed document
    // through PDFInvalidDocumentException instead of returning null the way getTrans does.
    if( transition == null )
       throw new PDFInvalidDocumentException( "Could not get Trans" );    
       
    return transition;
  }

  public boolean hasTrans()
  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return this.dictionaryContains(ASName.k_Trans);
  }   
  
}
