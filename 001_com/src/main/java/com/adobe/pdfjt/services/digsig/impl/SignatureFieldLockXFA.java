/*
 * Reads and writes the field-lock settings of an XFA signature field, keeping them in an
 * XFAManifest (an action plus a list of ref strings) under the field's ui.signature element. The
 * constructor picks the template prototype of a form field when one exists and loads any manifest
 * already present. The getters answer from that cached manifest. Each setter creates an include
 * manifest on first use, updates it in memory and then calls setXFAManifest, which replaces the
 * manifest element in the XFA DOM cached for the document. setFieldLock goes through those single
 * setters so only changed parts are rewritten, and the permission methods do nothing.
 */
package com.adobe.pdfjt.services.digsig.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions;
import com.adobe.pdfjt.pdf.digsig.PDFFieldAction;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.digsig.SigFieldLock;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;
import com.adobe.pdfjt.services.xfa.template.XFAManifest;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.ut.ExFull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SignatureFieldLockXFA implements SignatureFieldLockInterface
{
  /**
   * Field whose ui.signature element is rewritten: the template prototype when the given field
   * yielded one, otherwise the given field itself.
   */
  private Field xfaField;
  /**
   * In-memory manifest that the getters read; it stays null until one is found in the constructor
   * or created by a setter.
   */
  private XFAManifest manifest;
  /**
   * Document whose cached XFA DOM supplies the template model and whose interactive form must
   * exist for a manifest to be written.
   */
  private PDFDocument document;
  
  public SignatureFieldLockXFA(PDFDocument pdfDocument, Field xfaField) throws PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if(pdfDocument == null)
    {
      throw new PDFInvalidParameterException("PDF Document provided is null");
    }
    
    if(xfaField == null)
    {
      throw new PDFInvalidParameterException("XFA Field provided is null");
    }

    // For a form field the template prototype is stored instead, so later writes go to the
    // template node. A null prototype falls through to the next check, and then the given field is
    // kept.
    if(xfaField instanceof FormField)
    {
      this.xfaField = (Field) ((FormField) xfaField).getProto();

    }
    
    if(this.xfaField == null)
    {
      this.xfaField = xfaField;
    }
    
    this.document = pdfDocument;
    
    // The manifest is read from the field as passed in, not from the prototype stored above. With
    // no manifest node the cache stays null and the getters return null.
    Element manifestNode = XFAManifest.getManifestNode(xfaField);

    if(manifestNode != null)
      this.manifest = new XFAManifest(manifestNode);

  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockInterface#getFields()
   */
  @Override
  public List<String> getFields() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if(this.manifest != null)
    {
      return this.manifest.getRefElements();
    }
    
    // Null here means no manifest exists; setFieldLock and getFieldLock treat a null list and an
    // empty list alike.
    return null;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockInterface#setFields(java.util.List)
   */
  @Override
  public void setFields(List<String> fields) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if(this.manifest == null)
    {
      // A missing manifest is created with the include action, so setting fields on a field that
      // had no lock yields an include lock over those fields.
      manifest = createIncludeManifest();
    }
    
    this.manifest.setRefElements(fields);
    // aTest is false, so the template version is not checked before the write.
    setXFAManifest(this.xfaField, manifest, false);
  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockInterface#getFieldAction()
   */
  @Override
  public PDFFieldAction getFieldAction() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if(this.manifest != null)
    {
      XFAManifest.Action xfaAction = this.manifest.getAction();
      
      if(xfaAction != null)
      {
        // Maps each known manifest action to the matching PDF field action. Any other non-null
        // action means the stored manifest is malformed and is reported as an invalid document.
        if(xfaAction == XFAManifest.Action.INCLUDE)
        {
          return PDFFieldAction.Include;
        }
        else if(xfaAction == XFAManifest.Action.EXCLUDE)
        {
          return PDFFieldAction.Exclude;
        }
        else if(xfaAction == XFAManifest.Action.ALL)
        {
          return PDFFieldAction.All;
        }
        else
        {
          throw new PDFInvalidDocumentException("Lock Action found is of invalid type");
        }
      }
    }
    
    // Reached when there is no manifest, or when the manifest carries no action.
    return null;
  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockInterface#setFieldAction(com.adobe.pdfjt.pdf.digsig.PDFFieldAction)
   */
  @Override
  public void setFieldAction(PDFFieldAction aAction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  { 
    if(this.manifest == null)
    {
      manifest = createIncludeManifest();
    }
    
    if(aAction == null)
    {
      // A null action is kept in the manifest and then written out as a null action attribute.
      this.manifest.setAction(null);
    }
    else
    {
      // The PDF action is matched to a manifest action by its string form, so this relies on
      // getInstance recognising that string.
      this.manifest.setAction(XFAManifest.Action.getInstance(aAction.toString()));
    }
    
    setXFAManifest(this.xfaField, manifest, false);
  }
  
  /**
   * Creates an XFA manifest, setting the value of the action
   * tag to "include".
   * @return the newly minted XFAManifest
   * @throws PDFIOException 
   * @throws PDFInvalidDocumentException 
   * @throws PDFSecurityException 
   */
  private XFAManifest createIncludeManifest() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return new XFAManifest(XFAManifest.ACTION_INCLUDE, null);
  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockInterface#setFieldLock(com.adobe.pdfjt.services.digsig.SigFieldLock)
   */
  @Override
  public void setFieldLock(SigFieldLock aFieldLock) throws PDFInvalidDocumentException, 
                                           PDFIOException,
                                           PDFSecurityException, 
                                           PDFInvalidParameterException
  {
    // Applies a whole lock by comparing it with the current manifest and calling setFieldAction
    // and setFields only for the parts that differ; each of those calls rewrites the manifest in
    // the XFA DOM. A null lock clears both the action and the fields.
    if(aFieldLock != null)
    {
      /*
       * We are expecting a valid field lock with a valid action
       * and list of fields (only for include and exclude).
       */
  
      if(aFieldLock.getFieldAction() == null)
      {
        throw(new PDFInvalidDocumentException("Action can't be null"));
      }
      
      // Include and Exclude need at least one field, so Include with an empty list is rejected
      // before anything is written. All is accepted with any list.
      if(aFieldLock.getFieldAction() == PDFFieldAction.Include ||
         aFieldLock.getFieldAction() == PDFFieldAction.Exclude)
      {
        if(aFieldLock.getFieldList() == null || aFieldLock.getFieldList().size() == 0)
        {
          throw(new PDFInvalidParameterException("Field List can't be empty for Include / Exclude action"));
        }
      }

      /*
       * Set the action first if its changed.
       */
      
      if(aFieldLock.getFieldAction() != getFieldAction())
      {
        // Actions are compared by identity with the stored one; for example, stored Include
        // against requested Exclude causes one rewrite here.
        setFieldAction(aFieldLock.getFieldAction());
      }
      
      /*
       * If its all then set the field list to null.
       */
      
      if(aFieldLock.getFieldAction() == PDFFieldAction.All)
      {
        // The caller's lock object is changed here: dropping its field list sends an All lock to
        // the else branch below, which clears any stored fields.
        aFieldLock.setFieldList(null);
      }
      
      /*
       * Now set the field list to make sure its same as in field lock.
       */

      if(aFieldLock.getFieldList() != null && aFieldLock.getFieldList().size() > 0)
      {
        // The list is copied so that the sort below does not reorder the caller's list.
        List<String> newFieldList = new ArrayList<String>();
        newFieldList.addAll(aFieldLock.getFieldList());

        List<String> existingFieldList = null;
        
        if(newFieldList != null)
        {
          /*
           * Compare the existing field list with the new one and
           * only set the fields if they differ.
           */
          
          existingFieldList = getFields();
  
          if(existingFieldList == null || existingFieldList.isEmpty())
          {
            setFields(newFieldList);
          }
          else
          {
            // Sorting both lists makes the comparison ignore order. Stored [b, a] and requested
            // [a, b] both become [a, b], so they are equal and nothing is rewritten.
            Collections.sort(existingFieldList);
            Collections.sort(newFieldList);
            
            if(!existingFieldList.equals(newFieldList))
            {
              setFields(newFieldList);
            }
          }        
        }
      }
      else
      {
        // When no fields are requested, the stored fields are cleared only if some exist, which
        // avoids a needless rewrite.
        if(getFields() != null)
        {
          setFields(null);
        }
      }
    }
    else // Set the Action to be null
    {
      // Each part is cleared only when it is currently set, so a field with no manifest is left
      // untouched.
      if(getFieldAction() != null)
      {
        setFieldAction(null);
      }
      
      if(getFields() != null)
      {
        setFields(null);
      }
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockInterface#getFieldLock()
   */
  @Override
  public SigFieldLock getFieldLock() throws PDFInvalidDocumentException, 
                                  PDFIOException,
                                  PDFSecurityException

  {
    // Any PDFInvalidParameterException raised in this block is rethrown as
    // PDFInvalidDocumentException, which keeps the method to its declared exceptions.
    try
    {
      PDFFieldAction action = getFieldAction();
      List<String> fieldList = getFields();
      
      // An All lock is returned without fields even if the manifest still holds refs.
      if(action == PDFFieldAction.All)
      {
        return new SigFieldLock(action, null, null);
      }
      
      // For Include, Exclude or a missing action, no fields means no lock, so null is returned.
      // Fields with a null action give a lock whose action is null.
      if(action != PDFFieldAction.All && (fieldList == null || fieldList.isEmpty()))
      {
        return null;
      }
      else
      {
        return new SigFieldLock(action, fieldList, null);
      }
    }
    catch(PDFInvalidParameterException ipex)
    {
      /*
       * Catch and throw as Invalid Document Exception
       */
      throw(new PDFInvalidDocumentException(ipex));
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockInterface#getFieldPermissions()
   */
  @Override
  public PDFDocMDPPermissions getFieldPermissions() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // Always null; this class reads no permissions from the XFA element.
    return null;
  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.pdfjt.services.digsig.impl.SignatureFieldLockInterface#setFieldPermissions(com.adobe.pdfjt.pdf.digsig.PDFDocMDPPermissions)
   */
  @Override
  public void setFieldPermissions(PDFDocMDPPermissions aMDPPermissions) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    /*
     * Does nothing.
     */
  }
  
  /**
   * Writes the given manifest into the field's ui.signature element, replacing any manifest
   * already there. When aTest is true, a template version of 2.5 or later is required first.
   * Nothing is written if the field or the manifest is null. XFA errors (ExFull) surface as
   * PDFInvalidParameterException.
   */
  public void setXFAManifest(Field xfaField, XFAManifest manifest, boolean aTest) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if(aTest)
    {
       if(!checkXFAVersion())
      {
        throw(new PDFInvalidParameterException("Cannot add an XFA manifest unless the document is not v25 or greater"));
      }
    }
    
    com.adobe.xfa.Element ui = null;
    try
    {
      if(xfaField != null && manifest != null)
      {
        PDFInteractiveForm form = document.getInteractiveForm();

        Node uiNode = null;

        XFADOM xfadom = XFADOMService.getXFADOMFromCache(document);
        
        // The signature element is looked up only when the document has an interactive form and a
        // cached template model. Otherwise ui stays null and the exception below fires, so xfadom
        // is non-null further down.
        if(form != null && xfadom != null && xfadom.getTemplateModel() != null)
        {
          uiNode = xfaField.resolveNode("ui.signature");
        }
        if (uiNode instanceof Element) {
          ui = (com.adobe.xfa.Element)uiNode;
        }
        if(ui == null)
        {
          throw(new PDFInvalidParameterException("There is no signature element in the field"));
        }
        // update type attribute to PDF1.6
        XFAInternalUtils.updateAttribute(ui, XFA.TYPETAG, "type", "PDF1.6");

        // Any existing manifest child is removed before a manifest element is fetched again, so
        // the written element holds only the action and refs of the given manifest.
        Element manifestNode = ui.getElement(XFA.MANIFESTTAG, true, 0, true, false);

        if(manifestNode != null)
          manifestNode.remove();

        manifestNode = ui.getElement(XFA.MANIFESTTAG,false,0,true,false);
        
        if(manifest != null && manifest.getAction() != null)
        {
          XFAInternalUtils.updateAttribute(manifestNode, XFA.ACTIONTAG, "action", manifest.getAction().toString());
        }
        else
        {
          XFAInternalUtils.updateAttribute(manifestNode, XFA.ACTIONTAG, "action", null);
        }
        
        TemplateModel proto = xfadom.getTemplateModel();
        // Each ref string becomes a "ref" child of the new manifest, built through the template
        // model.
        appendRefElements(proto, manifest.getRefElements(), manifestNode, "ref");
      }
    }
    catch (ExFull e)
    {
      throw(new PDFInvalidParameterException(e));
    }
  }
  
  /**
   * Append the manifest ref element strings
   * @param proto the template model
   * @param refElems The list of manifest reference elements
   * @param manifestNode the manifest element node
   * @param refNodeName the ref element node name
   */
  private void appendRefElements(TemplateModel proto, List<String> refElems, Element manifestNode, String refNodeName)
  {
    // Each new element is created after the manifest's current last child, so the order follows
    // the list: ["a", "b"] gives ref a and then ref b. A null entry still adds a ref element, just
    // with no text, and a null list adds nothing.
    Object refElem = null;
    if (refElems != null)
    {
      Iterator<String> iter = refElems.iterator();
      if(iter != null)
      {
        while (iter.hasNext())
        {
          Element elem = proto.createElement(manifestNode, manifestNode.getLastXMLChild(), null, refNodeName);
          refElem = iter.next();
          if (refElem != null)
            proto.createTextNode(elem, null, refElem.toString());
        }
      }
    }

  }
  
  /**
   * Verify if the version of XFA Template is 2.5 or greater
   * @return true if version of XFA Template is 2.5 or greater else return false
   * @throws PDFInvalidDocumentException 
   */
  public boolean checkXFAVersion() throws PDFInvalidDocumentException
  {
    // A missing template is reported as an invalid document rather than returned as false.
    XFADOM xfadom = XFADOMService.getXFADOMFromCache(document);
  
    TemplateModel proto = xfadom.getTemplateModel();
    
    if(proto == null)
    {
      throw(new PDFInvalidDocumentException("Invalid Document. Template is found null"));
    }
    
    int currentVersion = (int)proto.getCurrentVersion();
    
    // The version is compared as a whole number where 25 stands for 2.5: 24 returns false, while
    // 25 or 30 returns true.
    if(currentVersion < 25)
    {
      return false;
    }
    
    return true;
  }
  
}
