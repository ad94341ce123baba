/*
 * Computes the digest of one form field widget annotation together with its field, and caches it
 * under the widget's dictionary for reuse. The constructor switches to the ancestor node carrying
 * /T when the widget's own field lacks one. digest() then adds, in order, the field name, /FT and
 * /DV, optionally /I and the value, the widget action, the field's additional actions and the
 * flags with read-only and locked bits cleared. For signature fields it finally adds the lock and
 * seed value dictionaries. zeroDigest chooses the form of the value, and hasValidAdditionalActions
 * decides whether additional actions count.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFFieldLock;
import com.adobe.pdfjt.pdf.digsig.PDFSignatureFieldSeedValue;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.services.digsig.impl.MessageDigestFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class FieldAnnotDigester extends ObjectDigester
{
  private PDFAnnotationWidget widget;
  /**
   * The field whose data is digested; after construction this may be an ancestor of the widget's
   * own field, the node that supplies the inherited /T.
   */
  private PDFField field;

  public FieldAnnotDigester(
    PDFDocument pdfDoc,
    PDFAnnotationWidget widget,
    MessageDigestFactory digestFactory,
    HashMap digestCache,
    ObjectSelector selector,
    PDFFieldSignature sigField)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException,
    PDFInvalidParameterException
  {
    super(pdfDoc, digestFactory, digestCache, selector, sigField);
    this.widget = widget;
    this.sigField = sigField;
    this.field = widget.getField();

    // Replacing the field means later direct reads of its dictionary, such as /I and the
    // signature-field check, use the named node; if no such node is found the widget's own field
    // stays in use.
    if (!this.field.getCosDictionary().containsKey(ASName.k_T))
    {
      PDFFieldNode rootNode = this.field.getInheritableValueFieldNode(ASName.k_T);
      if (rootNode != null)
      {
        this.field = PDFField.getInstance(rootNode.getCosObject());
      }
    }
  }

  @Override
  public byte[] digest()
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException,
    PDFInvalidParameterException
  {
    byte[] annotDigest = null;

    CosDictionary widgetDict = this.widget.getCosDictionary();
    CosDictionary fieldDict = this.field.getCosDictionary();

    // On a cache hit for this widget dictionary nothing is recomputed and the stored bytes are
    // returned.
    if (!this.isDigestCached(widgetDict))
    {
      try
      {
        // 1) The partial field name as a PDFString
        CosDictionary signatureDict = null;
        if (this.sigField != null)
        {
          signatureDict = this.sigField.getCosDictionary();
        }
        boolean digestFieldAnnotValue = false;

        // Reference comparison: the selector is told true only when this field's dictionary is the
        // very object of the signature field being computed.
        if (signatureDict == fieldDict)
        {
          digestFieldAnnotValue = selector.shouldDigestFieldAnnotValue(this.field, true);
        }
        else
        {
          digestFieldAnnotValue = selector.shouldDigestFieldAnnotValue(this.field, false);
        }
        CosString partialName = null;
        // The loop below walks up /Parent until a /T string is found or the chain ends, so a field
        // with no name anywhere leaves partialName null.
        CosDictionary currDict = fieldDict;

        // Find the partial name.  Use inheritable lookup.
        while (partialName == null)
        {
          partialName = currDict.getCosString(ASName.k_T);
          if (partialName != null)
          {
            break;
          }
          currDict = currDict.getCosDictionary(ASName.k_Parent);
          if (currDict == null)
          {
            break;
          }
        }

        if (partialName != null)
        {
          byte[] valueBytes = partialName.byteArrayValue();

          // Check for a UTF-16BE BOM
          if (valueBytes.length >= 2 && (valueBytes[0] == (byte) 0xFE) && (valueBytes[1] == (byte) 0xFF))
          {
            // UTF-16BE name: digest the qualified name as a Unicode string
            this.updateUnicodeString(this.field.getQualifiedName());
          }
          else
          {
            // Not a BOM, so digest the raw string bytes
            this.updateString(partialName.byteArrayValue());
          }
        }
        else
        {
          // A nameless field digests an empty string, so it hashes the same as a field whose /T is
          // an empty string.
          this.updateString(new byte[0]);
        }

        // 2) The inheritable attributes /FT and /DV (if absent, then null)
        CosObject val = PDFCosUtils.getInheritableValue(ASName.k_FT, ASName.k_Parent, this.field);
        this.update(val);

        val = PDFCosUtils.getInheritableValue(ASName.k_DV, ASName.k_Parent, this.field);
        this.update(val);

        // /I is read only from this field's own dictionary, not through the parent chain, and is
        // added before the value; zeroDigest then adds exactly one value item.
        if (digestFieldAnnotValue)
        {
          // Digest /I (selected indices) if present, then the field value.
          if (fieldDict.containsKey(ASName.k_I))
          {
            this.update(fieldDict.get(ASName.k_I));
          }
          this.zeroDigest();
        }

        // 3) The widget's action and the field's additional actions.
        //
        PDFAction action = this.widget.getAction();

        // The action is digested separately by ActionsDigester and its bytes enter this digest as
        // a single item.
        if (action != null)
        {
          byte[] actionDigest =
            new ActionsDigester(pdfDoc, action, digesterFactory, this.digestCache, selector, sigField).digest();

          this.digester.update(actionDigest);
        }

        // Additional actions: K, F, V and C must all be valid.
        //
        PDFAdditionalActions fieldAA = this.field.getAdditionalActions();
        // Additional actions that fail hasValidAdditionalActions add nothing, exactly as if the
        // field had none.
        if (fieldAA != null && hasValidAdditionalActions(fieldAA))
        {
          byte[] aaDigest =
            new AdditionalActionsDigester(pdfDoc, fieldAA, digesterFactory, this.digestCache, selector, sigField)
              .digest();

          this.digester.update(aaDigest);
        }

        // 4) The Field and widget flags:
        //
        // clear the read only flag of the field.
        //
        int fieldFlags = 0;
        CosObject ffObj = PDFCosUtils.getInheritableValue(ASName.k_Ff, ASName.k_Parent, this.field);
        if (ffObj != null)
        {
          fieldFlags = ffObj.intValue();
        }
        // Ff is inherited through /Parent; clearing kReadOnly makes the field digest the same
        // whether or not it is later made read-only.
        fieldFlags &= ~PDFFieldNode.kReadOnly;

        this.update(fieldFlags);

        int widgetFlags = this.widget.getFlags();
        // Example: widget flags 0xC4 become 0x04 after both masks.
        widgetFlags &= ~0x40;
        widgetFlags &= ~0x80;

        // Clear the read-only and locked flags of the widget.
        this.update(widgetFlags);

        // Seed Value Dictionary and Lock Dictionary
        //
        if (this.field instanceof PDFFieldSignature)
        {
          // The lock and seed value dictionaries are digested whole and only when present; other
          // field types skip this step.
          PDFFieldSignature sf = (PDFFieldSignature) this.field;
          PDFFieldLock flkDict = sf.getPDFFieldLock();
          if (flkDict != null)
          {
            this.update(flkDict.getCosObject());
          }

          PDFSignatureFieldSeedValue svDict = sf.getFieldSeedValue();
          if (svDict != null)
          {
            this.update(svDict.getCosObject());
          }
        }

        annotDigest = super.digest();
        // Storing the result under the widget dictionary makes the next request for this widget
        // take the cached branch.
        this.cacheDigest(widgetDict, annotDigest);
      }
      catch (PDFCosParseException e)
      {
        throw new PDFInvalidDocumentException("Invalid document used to compute field annot digest", e);
      }
      catch (PDFIOException e)
      {
        throw new PDFIOException("IO exception encountered when computing field annot digest", e);
      }
      catch (PDFSecurityException e)
      {
        throw new PDFSecurityException("Security exception encountered when computing field annot digest", e);
      }
    }
    else
    {
      annotDigest = this.getCachedDigest(widgetDict);
    }

    return annotDigest;
  }

  /**
   * Adds exactly one item for the field value. The do/while(false) block lets a branch that has
   * already digested something break out, while every other path falls through to digesting the
   * raw inherited /V. Rich text fields use their rich text string in UTF-8 when it exists, and
   * check boxes and radio buttons with no /V digest the name Off. A button value that parses as an
   * index into an /Opt array is replaced by that entry when it is a string.
   */
  private void zeroDigest()
    throws PDFInvalidDocumentException,
    PDFInvalidParameterException,
    PDFIOException,
    PDFSecurityException
  {
    CosObject cosObject = PDFCosUtils.getInheritableValue(ASName.k_V, ASName.k_Parent, this.field);

    do
    {
      if (this.field instanceof PDFFieldText)
      {
        // For rich text fields, digest the XML string form of the rich text value.
        //
        PDFFieldText textField = (PDFFieldText) this.field;
        if (textField.isRichText())
        {
          String RV = textField.getRichTextForValue();

          if (RV != null)
          {
            this.updateString(RV.getBytes(StandardCharsets.UTF_8));
            break;
          }
        }
      }

      if (this.field instanceof PDFFieldButton)
      {
        PDFFieldButton buttonField = (PDFFieldButton) this.field;
        if (buttonField.isCheckBox() || buttonField.isRadioButton())
        {
          if (cosObject == null)
          {
            // The zero-value of a field button is /Off
            // Note that this drops the distinction between undefined and /Off !
            //
            this.update(ASName.create("Off"));
            break;
          }
          // try to convert index values to the states in /Opt
          CosObject opts = PDFCosUtils.getInheritableValue(ASName.k_Opt, ASName.k_Parent, this.field);
          // Example: /V of /1 with /Opt [(a) (b)] digests the string (b); /V of /Yes does not
          // parse and is digested as the name itself. An index at or past the array size, or an
          // entry that is not a string, also falls through to the raw value.
          if ((opts != null) && (opts.getType() == CosObject.t_Array))
          {
            CosArray optRef = (CosArray) opts;
            try
            {
              // A value that is neither a name nor a string leaves valueStr null; Integer.valueOf
              // then throws NumberFormatException, caught below, so the raw value is digested.
              String valueStr = null;
              if (cosObject instanceof CosName)
              {
                valueStr = cosObject.nameValue().asString();
              }

              // The value may also be a string index.
              //
              if (cosObject instanceof CosString)
              {
                valueStr = cosObject.stringValue().asString();
              }

              // Either a name or a string index - compare it with the
              // index number string representation.
              //
              Integer zeroVal = Integer.valueOf(valueStr);

              if (zeroVal.intValue() < optRef.size())
              {
                // This index is in range - replace with the
                // actual state value.
                //
                CosObject state = optRef.get(zeroVal.intValue());
                if (state.getType() == CosObject.t_String)
                {
                  cosObject = state;
                  this.update(cosObject);
                  break;
                }
              }
            }
            catch (NumberFormatException nfex)
            {
              // Not an index value; digest the value as is.
            }
          }
        }
      }
      this.update(cosObject);
    }
    while (false);
  }

  /**
   * Returns true only when the additional actions object is a dictionary holding all four keys K,
   * F, V and C, and each entry builds an action whose isValid() is true. The checks run in that
   * order and stop at the first failure. A parse, I/O or security exception while building an
   * action yields false instead of propagating. Example: a dictionary with only K and F gives
   * false.
   */
  private static boolean hasValidAdditionalActions(PDFAdditionalActions actions)
    throws PDFInvalidDocumentException,
    PDFIOException,
    PDFSecurityException
  {
    CosObject cosObj = actions.getCosObject();
    boolean hasValid = cosObj.getType() == CosObject.t_Dictionary;
    try
    {
      if (hasValid)
      {
        CosDictionary addActionDict = (CosDictionary) cosObj;
        if (!addActionDict.containsKey(ASName.k_K))
        {
          hasValid = false;
        }
        else
        {
          PDFAction action = PDFActionFactory.getInstance(addActionDict.get(ASName.k_K));

          hasValid = action.isValid();
        }
      }
      if (hasValid)
      {
        CosDictionary addActionDict = (CosDictionary) cosObj;
        if (!addActionDict.containsKey(ASName.k_F))
        {
          hasValid = false;
        }
        else
        {
          PDFAction action = PDFActionFactory.getInstance(addActionDict.get(ASName.k_F));

          hasValid = action.isValid();
        }
      }
      if (hasValid)
      {
        CosDictionary addActionDict = (CosDictionary) cosObj;
        if (!addActionDict.containsKey(ASName.k_V))
        {
          hasValid = false;
        }
        else
        {
          PDFAction action = PDFActionFactory.getInstance(addActionDict.get(ASName.k_V));

          hasValid = action.isValid();
        }
      }
      if (hasValid)
      {
        CosDictionary addActionDict = (CosDictionary) cosObj;
        if (!addActionDict.containsKey(ASName.k_C))
        {
          hasValid = false;
        }
        else
        {
          PDFAction action = PDFActionFactory.getInstance(addActionDict.get(ASName.k_C));

          hasValid = action.isValid();
        }
      }
    }
    catch (
      PDFCosParseException
      | PDFIOException
      | PDFSecurityException e)
    {
      hasValid = false;
    }
    return hasValid;
  }
}
