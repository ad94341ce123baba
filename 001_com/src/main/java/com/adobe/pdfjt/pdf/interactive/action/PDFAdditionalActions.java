/*
 * Chooses and builds the right additional-actions wrapper for a dictionary, treated as a map from
 * trigger names to PDFAction values through PDFCosDictionaryMap. When the second argument is not
 * null, getInstance uses only its runtime class to pick one of five subclass factories and returns
 * null for any other class. When it is null, getInstanceByKeys scans the dictionary's keys and
 * picks the widget or the field form.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.Utility;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

import java.util.Iterator;
import java.util.List;

/**
 * The PDFAdditionalActions class represents a PDF Additional Actions dictionary
 */
public abstract class PDFAdditionalActions
  extends PDFCosDictionaryMap<PDFAction>
{
  protected PDFAdditionalActions(CosObject cosObject)
      throws PDFInvalidDocumentException
  {
    super(cosObject);
  }

  public static PDFAdditionalActions getInstance(CosObject cosObject, PDFAdditionalActions additionalActions)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if(PDFCosObject.checkNullCosObject(cosObject) == null)
    {
      return null;
    }
    // With no type hint, the kind is chosen from the dictionary's own keys.
    if (additionalActions == null)
    {
      return getInstanceByKeys(cosObject);
    }
    // The passed object only serves as a type hint: its contents are never read, and the wrapper
    // returned is built over cosObject.
    if (additionalActions instanceof PDFAdditionalActionsDocument)
    {
      return PDFAdditionalActionsDocument.getInstance(cosObject);
    }
    else if (additionalActions instanceof PDFAdditionalActionsPage)
    {
      return PDFAdditionalActionsPage.getInstance(cosObject);
    }
    else if (additionalActions instanceof PDFAdditionalActionsField)
    {
      return PDFAdditionalActionsField.getInstance(cosObject);
    }
    else if (additionalActions instanceof PDFAdditionalActionsAnnotation)
    {
      return PDFAdditionalActionsAnnotation.getInstance(cosObject);
    }
    else if (additionalActions instanceof PDFAdditionalActionsWidget)
    {
      return PDFAdditionalActionsWidget.getInstance(cosObject);
    }

    // Reached when the hint's class matches none of the five checks above.
    return null;
  }

  // A dictionary holding any of these trigger keys is treated as widget additional actions
  private static final ASName[] actionKeys = {ASName.k_E, ASName.k_X, ASName.k_D, ASName.k_U, ASName.k_Fo, ASName.k_BI, ASName.k_PO, ASName.k_PC, ASName.k_PV, ASName.k_PI};

  private static PDFAdditionalActions getInstanceByKeys(CosObject cosObject)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Any COS object that is not a CosDictionary yields null.
    if (!(cosObject instanceof CosDictionary))
    {
      return null;
    }

    CosDictionary dictionary = (CosDictionary)cosObject;

    boolean contains = false;
    List dictionaryKeys = dictionary.getKeys();

    if (dictionaryKeys == null)
    {
      return null;
    }

    // The scan stops at the first key found in actionKeys. For example, keys K and F give no match
    // and a field wrapper, while K and Fo match at Fo and give a widget wrapper.
    Iterator verify = dictionaryKeys.iterator();
    while (verify.hasNext())
    {
      ASName key = (ASName)verify.next();
      if(Utility.nameInArray(key, actionKeys))
      {
        contains = true;
        break;
      }
    }
    if(contains)
    {
      return PDFAdditionalActionsWidget.getInstance(dictionary);
    }
    else
    {
      // An empty key list also reaches this branch, since contains stays false.
      return PDFAdditionalActionsField.getInstance(dictionary);
    }
  }
}
