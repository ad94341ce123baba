/*
 * Reads and edits the signature seed-value settings stored on an XFA signature field's template,
 * and exposes them as lists, flag masks and strings. The constructor resolves the field's template
 * node and fetches the document's XFA DOM and template model. It then finds or creates the
 * ui.signature filter element and looks up that filter's certificates child; these two elements
 * are the roots for every later lookup. Getters read child elements and attributes through
 * findTemplateModelElement and getAttributeValue. Setters write the same nodes, usually stamping a
 * required or optional type attribute, and then call markDirty.
 */
package com.adobe.pdfjt.services.xfa.template;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.StringAttr;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.ut.ExFull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XFASeedValue {
   private PDFInteractiveForm interactiveForm;
   private XFADOM xfaDom = null;
   /**
    * Filter element under the field's ui.signature node, found or created by ensureSignatureFilter
    * during construction. Lookups for handler, encodings, digestMethods, reasons, mdp, timeStamp,
    * lockDocument and appearanceFilter start from it, and it carries the version and
    * addRevocationInfo attributes.
    */
   private Element signatureFilter = null;
   /**
    * Package-visible certificates child of signatureFilter, or null when resolveNode finds none.
    * It is the root for the issuers, signing, oids, subjectDNs and keyUsage lookups and holds the
    * url, urlPolicy and credentialServerPolicy attributes.
    */
   Element certificates = null;
   /**
    * Template-side field: the proto of a FormField when it has one, otherwise the field passed to
    * the constructor.
    */
   private Field xfaField;
   /**
    * Cached by getTemplateModel. ensureSignatureFilter throws while it is null, and the list
    * setters create new elements through it.
    */
   private TemplateModel templateModel = null;
   /**
    * Compared with the mdp signatureType attribute: getMDP matches exactly, while setMDP ignores
    * case.
    */
   public static final String MDP_AUTHOR_SIG = "author";
   public static final String MDP_FILLER_SIG = "filler";
   /**
    * When true, the getters print intermediate values to standard output.
    */
   private boolean debugEnabled = false;

   /**
    * Both arguments are null-checked first, and each failure is reported as
    * PDFInvalidDocumentException. The order of the later steps matters. xfaDom must be set before
    * getTemplateModel can return a model, the model must exist before ensureSignatureFilter runs,
    * and signatureFilter must exist before resolveCertificates dereferences it.
    */
   public XFASeedValue(PDFDocument document, Field field) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (document == null) {
         throw new PDFInvalidDocumentException("PDF Document cannot be equal to null");
      } else if (field == null) {
         throw new PDFInvalidDocumentException("XFA Field cannot be equal to null");
      } else {
         // For a form-side field the template definition is taken from its proto. A null proto
         // leaves xfaField null, so the next check falls back to the field as given.
         if (field instanceof FormField) {
            this.xfaField = (Field)((FormField)field).getProto();
         }

         if (this.xfaField == null) {
            this.xfaField = field;
         }

         this.interactiveForm = document.getInteractiveForm();
         this.xfaDom = XFADOMService.ensureXFADOMCreated(document);
         // templateModel is still null here because nothing has assigned it, so this always calls
         // getTemplateModel, which also caches the model in the field.
         if (this.templateModel == null && this.getTemplateModel() == null) {
            throw new PDFInvalidParameterException("Unable to get TemplateModel from the XFA.");
         } else {
            if (this.signatureFilter == null) {
               this.ensureSignatureFilter();
            }

            if (this.certificates == null) {
               this.resolveCertificates();
            }

         }
      }
   }

   /**
    * Returns null when the digestMethods element cannot be resolved, otherwise the text of each
    * digestMethod child. getChildTexts decides whether that result is null or an empty list.
    */
   public List<String> getDigestMethod() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("digestMethods", true, false);
         if (element == null) {
            return null;
         }

         return this.getChildTexts(element, "digestMethod");
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Replaces the digestMethod children with the given list. Pruning keeps children whose text is
    * in the list and removes those values from the list, so createListElements appends only the
    * missing ones. Example: existing children A and B with list [B, C] keep B, remove A and append
    * C. The caller's list loses B in the process.
    */
   public void setDigestMethod(List<String> methods, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      // parentName is used only if createListElements has to create the parent element.
      String parentName = "digestMethods";
      String childName = "digestMethod";

      try {
         Element element = this.findTemplateModelElement("digestMethods", true, false);
         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
         this.pruneStringChildren(element, methods, childName);
         this.createListElements(this.templateModel, this.signatureFilter, element, methods, parentName, childName, true);
         this.markDirty();
      } catch (PDFInvalidParameterException ex) {
         throw new PDFInvalidDocumentException(ex);
      } catch (PDFUnableToCompleteOperationException ex) {
         throw new PDFInvalidDocumentException(ex);
      }
   }

   /**
    * Returns null when the reasons element cannot be resolved, otherwise the text of each reason
    * child, in document order.
    */
   public List<String> getReasons() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("reasons", true, false);
         if (element == null) {
            return null;
         } else {
            if (this.debugEnabled) {
               System.out.println("Got the reasons element" + element.getXMLChildCount());
            }

            return this.getChildTexts(element, "reason");
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Same prune-then-append sequence as setDigestMethod, applied to reason children. The list
    * passed in loses the entries that are already present.
    */
   public void setReasons(List<String> reasons, boolean required) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      String parentName = "reasons";
      String childName = "reason";

      try {
         Element element = this.findTemplateModelElement("reasons", true, false);
         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
         this.pruneStringChildren(element, reasons, childName);
         this.createListElements(this.templateModel, this.signatureFilter, element, reasons, parentName, childName, true);
         this.markDirty();
      } catch (PDFInvalidParameterException ex) {
         throw new PDFInvalidDocumentException(ex);
      } catch (PDFUnableToCompleteOperationException ex) {
         throw new PDFInvalidDocumentException(ex);
      }
   }

   /**
    * Reads the encoding children as text and turns each into an ASName, keeping their order.
    * Returns null when the element is missing or has no XML children.
    */
   public List<ASName> getSubFilters() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("encodings", true, false);
         if (element == null) {
            return null;
         } else {
            if (this.debugEnabled) {
               System.out.println("Got the encodings element" + element.getXMLChildCount());
            }

            List texts = this.getChildTexts(element, "encoding");
            if (texts == null) {
               return null;
            } else {
               ArrayList names = new ArrayList(texts.size());
               Iterator iterator = texts.iterator();

               while(iterator.hasNext()) {
                  String text = (String)iterator.next();
                  names.add(ASName.create(text));
               }

               return names;
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Uses pruneNameChildren because the items are ASName values. createListElements is told the
    * items are not strings, so each one is written through asString.
    */
   public void setSubFilters(List<ASName> subFilters, boolean required) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      String parentName = "encodings";
      String childName = "encoding";

      try {
         Element element = this.findTemplateModelElement("encodings", true, false);
         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
         this.pruneNameChildren(element, subFilters, childName);
         this.createListElements(this.templateModel, this.signatureFilter, element, subFilters, parentName, childName, false);
         this.markDirty();
      } catch (PDFInvalidParameterException ex) {
         throw new PDFInvalidDocumentException(ex);
      } catch (PDFUnableToCompleteOperationException ex) {
         throw new PDFInvalidDocumentException(ex);
      }
   }

   /**
    * True only when the filter's addRevocationInfo attribute is exactly "required"; an absent
    * attribute, "optional" or "none" all give false. hasRevocationInfo is looser and treats every
    * value except "none" as present.
    */
   public boolean getAddRevInfo() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         if (this.signatureFilter == null) {
            return false;
         } else {
            String value = getAttributeValue(this.signatureFilter, "addRevocationInfo");
            if (this.debugEnabled) {
               System.out.println("Add rev info flag value = " + value);
            }

            if (value == null) {
               return false;
            } else {
               return value.equals("required");
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   public void setAddRevInfo(boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      // A null signatureFilter makes setOrAddAttribute return without writing, but markDirty still
      // runs.
      this.setOrAddAttribute(this.signatureFilter, XFA.ADDREVOCATIONINFOTAG, "addRevocationInfo", this.typeValueFor(required));
      this.markDirty();
   }

   /**
    * Builds a seed-value flag mask. Each element in elementNames whose type attribute is exactly
    * "required" adds the bit at the same index, and any addRevocationInfo value other than "none"
    * adds 32. Example: handler and reasons required with addRevocationInfo "optional" gives 1 + 8
    * + 32 = 41.
    */
   public int getFlags() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      int flags = 0;
      // flagBits and elementNames are parallel arrays; keep their orders matched when editing
      // either one.
      int[] flagBits = new int[]{1, 2, 64, 8, 4, 128, 256};
      String[] elementNames = new String[]{"handler", "encodings", "digestMethods", "reasons", "version", "lockDocument", "appearanceFilter"};

      for(int i = 0; i < elementNames.length; ++i) {
         // createIfMissing is false here, so reading flags goes through the four-argument
         // resolveNode form.
         Element element = this.findTemplateModelElement(elementNames[i], false, false);
         if (element != null && this.isTypeRequired(element)) {
            flags += flagBits[i];
         }
      }

      if (this.hasRevocationInfo()) {
         flags += 32;
      }

      return flags;
   }

   /**
    * Writes a type attribute on each listed element from its bit, then handles bit 32 for
    * revocation info. A null value counts as 0: every element becomes optional and
    * addRevocationInfo becomes "none". Example: 66 = 2 + 64 marks encodings and digestMethods
    * required and the other four optional.
    */
   public void setFlags(Integer flagsValue) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         int flags = 0;
         if (flagsValue != null) {
            flags = flagsValue;
         }

         // These arrays hold six entries: bit 4 and the version element read by getFlags are not
         // among them, so that bit has no effect here.
         int[] flagBits = new int[]{1, 2, 64, 8, 128, 256};
         String[] elementNames = new String[]{"handler", "encodings", "digestMethods", "reasons", "lockDocument", "appearanceFilter"};
         boolean unused = false;

         boolean required;
         for(int i = 0; i < elementNames.length; ++i) {
            if ((flags & flagBits[i]) == 0) {
               required = false;
            } else {
               required = true;
            }

            this.setOrAddAttribute(this.findTemplateModelElement(elementNames[i], true, false), XFA.TYPETAG, "type", this.typeValueFor(required));
         }

         // When bit 0x20 (32) is set, addRevocationInfo keeps its current value; when it is clear,
         // setRevocationInfoNone forces it to "none".
         if ((flags & 0x20) == 0) {
            required = false;
         } else {
            required = true;
         }

         this.setRevocationInfoNone(required);
         this.markDirty();
      } catch (PDFInvalidParameterException ex) {
         throw new PDFInvalidDocumentException(ex);
      }
   }

   /**
    * Returns -1 when there is no mdp element, no signatureType, or a type other than "filler" or
    * "author". Returns 0 for filler regardless of the stored permissions. For author it returns
    * the permissions attribute parsed as an int, or -1 when that attribute is empty. A non-numeric
    * value throws PDFInvalidDocumentException.
    */
   public int getMDP() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      int permissions = -1;

      try {
         Element element = this.findTemplateModelElement("mdp", true, false);
         if (element == null) {
            return permissions;
         } else {
            String value = getAttributeValue(element, "signatureType");
            if (value != null && value.length() != 0) {
               if (value.equals("filler")) {
                  return 0;
               } else {
                  if (value.equals("author")) {
                     // Permissions are read through getAttribute with the tag, not by name through
                     // getAttributeValue.
                     value = element.getAttribute(XFA.PERMISSIONSTAG).getAttrValue();
                     if (value != null && value.length() != 0) {
                        try {
                           permissions = Integer.parseInt(value);
                        } catch (NumberFormatException ex) {
                           throw new PDFInvalidDocumentException("MDP Permissions are not a number", ex);
                        }
                     }
                  }

                  return permissions;
               }
            } else {
               return permissions;
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * signatureType must be non-null because it is compared before anything else. Permissions 0 is
    * rejected for author and rewritten to 2 for filler, and -1 removes the whole mdp element
    * instead of writing attributes. Example: setMDP(0, "filler") stores 2, and getMDP then reports
    * 0 because filler returns early. The type is stored as passed, so "Filler" would not match
    * getMDP's exact comparison.
    */
   public void setMDP(int permissions, String signatureType) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (permissions == 0 && signatureType.equalsIgnoreCase("author")) {
         throw new PDFInvalidParameterException("Invalid permissions value for an author signature field");
      } else {
         if (permissions == 0 && signatureType.equalsIgnoreCase("filler")) {
            permissions = 2;
         }

         Element element = this.findTemplateModelElement("mdp", true, false);
         if (permissions != -1) {
            this.setOrAddAttribute(element, XFA.PERMISSIONSTAG, "permissions", String.valueOf(permissions));
            this.setOrAddAttribute(element, XFA.SIGNATURETYPETAG, "signatureType", signatureType);
         } else {
            element.remove();
         }

         this.markDirty();
      }
   }

   /**
    * Returns the handler element's text. A missing element, a missing text node and an empty
    * string all give null.
    */
   public String getFilter() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("handler", true, false);
         if (element == null) {
            return null;
         } else {
            TextNode text = element.getText(false, false, false);
            if (text == null) {
               return null;
            } else {
               String value = text.getValue();
               return value != null && value.length() > 0 ? value : null;
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * A null filter removes only the text node and leaves the type attribute as it was. Otherwise
    * the text is replaced and the type is set from required.
    */
   public void setFilter(String filter, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      Element element = this.findTemplateModelElement("handler", true, false);
      TextNode text = element.getText(false, false, false);
      if (filter == null) {
         text.remove();
      } else {
         text.setValue(filter, true, false);
         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
      }

      this.markDirty();
   }

   /**
    * Same pattern as getFilter, applied to the lockDocument element's text.
    */
   public String getLockDocument() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("lockDocument", true, false);
         if (element == null) {
            return null;
         } else {
            TextNode text = element.getText(false, false, false);
            if (text == null) {
               return null;
            } else {
               String value = text.getValue();
               return value != null && value.length() > 0 ? value : null;
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Before lockDocument is touched, the app model's version restriction is raised to 28 when it
    * is lower. The call uses the same pair of constants as ensureAppModelVersion, and a model
    * already at 28 or above is left alone.
    */
   public void setLockDocument(String lockDocument, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      AppModel appModel = this.getAppModel();
      if (appModel.getVersionRestriction() < 28) {
         appModel.setVersionRestriction(28, 8323072);
         appModel.setSourceBelow(8192000);
      }

      Element element = this.findTemplateModelElement("lockDocument", true, false);
      TextNode text = element.getText(false, false, false);
      // A null value removes only the text node; the type attribute stays.
      if (lockDocument == null) {
         text.remove();
      } else {
         text.setValue(lockDocument, true, false);
         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
      }

      this.markDirty();
   }

   /**
    * Returns the server attribute of timeStamp, or null when the element or the attribute is
    * absent.
    */
   public String getTimeStampURL() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("timeStamp", true, false);
         if (element == null) {
            return null;
         } else {
            String server = getAttributeValue(element, "server");
            if (this.debugEnabled) {
               System.out.println("Got the timestamp server url" + server);
            }

            return server;
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Matches "required" ignoring case, whereas isTypeRequired uses an exact comparison. The
    * element is resolved with createIfMissing true, as the setters do.
    */
   public boolean getTimeStampFlag() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("timeStamp", true, false);
         if (element == null) {
            return false;
         } else {
            String type = getAttributeValue(element, "type");
            return type != null && type.equalsIgnoreCase("required");
         }
      } catch (ExFull ex) {
         throw new PDFInvalidDocumentException(ex);
      } catch (PDFInvalidParameterException ex) {
         throw new PDFInvalidDocumentException(ex);
      }
   }

   /**
    * Writes server and type together. A null url becomes an empty server attribute, because
    * setOrAddAttribute writes an empty string for null.
    */
   public void setTimeStampUrl(String url, boolean required) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         String type = "optional";
         if (required) {
            type = "required";
         }

         Element element = this.findTemplateModelElement("timeStamp", true, false);
         this.setOrAddAttribute(element, XFA.SERVERTAG, "server", url);
         this.setOrAddAttribute(element, XFA.TYPETAG, "type", type);
         this.markDirty();
      } catch (PDFInvalidParameterException ex) {
         throw new PDFInvalidDocumentException(ex);
      }
   }

   /**
    * Changes only the type attribute, so any existing server value stays.
    */
   public void setTimeStampFlag(boolean required) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         String type = "optional";
         if (required) {
            type = "required";
         }

         Element element = this.findTemplateModelElement("timeStamp", true, false);
         this.setOrAddAttribute(element, XFA.TYPETAG, "type", type);
         this.markDirty();
      } catch (PDFInvalidParameterException ex) {
         throw new PDFInvalidDocumentException(ex);
      }
   }

   /**
    * version is an attribute on the filter element itself, not a child element; the result is null
    * when it is absent.
    */
   public String getVersion() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         if (this.signatureFilter == null) {
            return null;
         } else {
            String version = getAttributeValue(this.signatureFilter, "version");
            if (this.debugEnabled) {
               System.out.println("Version value = " + version);
            }

            return version;
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * A null version writes an empty version attribute rather than removing the attribute.
    */
   public void setVersion(String version) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         this.setOrAddAttribute(this.signatureFilter, XFA.VERSIONTAG, "version", version);
         this.markDirty();
      } catch (PDFInvalidParameterException ex) {
         throw new PDFInvalidDocumentException(ex);
      }
   }

   /**
    * Same pattern as getFilter, applied to the appearanceFilter element's text.
    */
   public String getAppearanceFilter() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("appearanceFilter", true, false);
         if (element == null) {
            return null;
         } else {
            TextNode text = element.getText(false, false, false);
            if (text == null) {
               return null;
            } else {
               String value = text.getValue();
               return value != null && value.length() > 0 ? value : null;
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Raises the version restriction the same way setLockDocument does. A null value removes the
    * whole appearanceFilter element, type included, whereas setFilter and setLockDocument remove
    * only the text.
    */
   public void setAppearanceFilter(String appearanceFilter, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      AppModel appModel = this.getAppModel();
      if (appModel.getVersionRestriction() < 28) {
         appModel.setVersionRestriction(28, 8323072);
         appModel.setSourceBelow(8192000);
      }

      Element element = this.findTemplateModelElement("appearanceFilter", true, false);
      if (appearanceFilter == null) {
         element.remove();
      } else {
         element.getText(false, false, false).setValue(appearanceFilter, true, false);
         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
      }

      this.markDirty();
   }

   public String[] getLegalAttestations() {
      return null;
   }

   public void setLegalAttestations(String[] attestations) {
   }

   /**
    * Resolved under certificates, so a field without a certificates child yields null.
    */
   public List<String> getIssuerCertificates() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("issuers", true, true);
         if (element == null) {
            return null;
         } else {
            if (this.debugEnabled) {
               System.out.println("Got the issuer certs element" + element.getXMLChildCount());
            }

            return this.getChildTexts(element, "certificate");
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Returns without change when certificates or issuers cannot be resolved. Past that check the
    * element is non-null, so createListElements only appends certificate children. Pruning removes
    * from issuers the values that are already present.
    */
   public void setIssuerCertificates(List issuers, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      String parentName = "issuers";
      String childName = "certificate";

      try {
         Element element = this.findTemplateModelElement("issuers", true, true);
         if (element == null) {
            return;
         }

         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
         this.pruneStringChildren(element, issuers, childName);
         this.createListElements(this.templateModel, this.certificates, element, issuers, parentName, childName, true);
         this.markDirty();
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      } catch (PDFUnableToCompleteOperationException ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Same lookup as getIssuerCertificates but reads the certificate children of the signing
    * element.
    */
   public List<String> getSigningCertificates() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("signing", true, true);
         if (element == null) {
            return null;
         } else {
            if (this.debugEnabled) {
               System.out.println("Got the certs element" + element.getXMLChildCount());
            }

            return this.getChildTexts(element, "certificate");
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Same flow as setIssuerCertificates, applied to the signing element. Entries already present
    * are removed from the caller's list before new children are appended.
    */
   public void setSigningCertificates(List signingCertificates, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      String parentName = "signing";
      String childName = "certificate";

      try {
         Element element = this.findTemplateModelElement("signing", true, true);
         if (element == null) {
            return;
         }

         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
         this.pruneStringChildren(element, signingCertificates, childName);
         this.createListElements(this.templateModel, this.certificates, element, signingCertificates, parentName, childName, true);
         this.markDirty();
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      } catch (PDFUnableToCompleteOperationException ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Returns the text of each oid child under certificates/oids, or null when that element cannot
    * be resolved.
    */
   public List getOIDS() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("oids", true, true);
         if (element == null) {
            return null;
         } else {
            if (this.debugEnabled) {
               System.out.println("Got the oids element" + element.getXMLChildCount());
            }

            return this.getChildTexts(element, "oid");
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Same flow as the other certificate list setters. Only PDFUnableToCompleteOperationException
    * is wrapped here; other exceptions propagate as declared.
    */
   public void setOIDS(List oids, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      String parentName = "oids";
      String childName = "oid";

      try {
         Element element = this.findTemplateModelElement("oids", true, true);
         if (element == null) {
            return;
         }

         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
         this.pruneStringChildren(element, oids, childName);
         this.createListElements(this.templateModel, this.certificates, element, oids, parentName, childName, true);
         this.markDirty();
      } catch (PDFUnableToCompleteOperationException ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Encodes the nine keyUsage attributes, in the order listed, as a nine-character string: '1'
    * for yes, '0' for no, and 'X' for absent or any other value. Example: digitalSignature yes,
    * nonRepudiation no and the rest absent give "10XXXXXXX". Returns null when the element is
    * missing or all nine positions are 'X'.
    */
   public String getKeyUsages() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("keyUsage", true, true);
         char[] usages = new char[9];
         if (element != null) {
            usages[0] = this.yesNoToChar(getAttributeValue(element, "digitalSignature"));
            usages[1] = this.yesNoToChar(getAttributeValue(element, "nonRepudiation"));
            usages[2] = this.yesNoToChar(getAttributeValue(element, "keyEncipherment"));
            usages[3] = this.yesNoToChar(getAttributeValue(element, "dataEncipherment"));
            usages[4] = this.yesNoToChar(getAttributeValue(element, "keyAgreement"));
            usages[5] = this.yesNoToChar(getAttributeValue(element, "keyCertSign"));
            usages[6] = this.yesNoToChar(getAttributeValue(element, "crlSign"));
            usages[7] = this.yesNoToChar(getAttributeValue(element, "encipherOnly"));
            usages[8] = this.yesNoToChar(getAttributeValue(element, "decipherOnly"));

            // Any position other than 'X' means at least one usage was stated, so the string is
            // returned.
            for(int i = 0; i < 9; ++i) {
               if (usages[i] != 'X') {
                  return new String(usages);
               }
            }

            return null;
         } else {
            return null;
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * A non-empty array must hold at least nine entries, indexed in the same order getKeyUsages
    * uses. Only '1' writes yes; '0', 'X' and any other character write no, so an 'X' read back
    * later becomes '0'. A null or empty array removes the keyUsage element instead.
    */
   public void setKeyUsages(char[] usages, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
      try {
         Element element = this.findTemplateModelElement("keyUsage", true, true);
         if (usages != null && usages.length != 0) {
            this.setOrAddAttribute(element, XFA.DIGITALSIGNATURETAG, "digitalSignature", this.charToYesNo(usages[0]));
            this.setOrAddAttribute(element, XFA.NONREPUDIATIONTAG, "nonRepudiation", this.charToYesNo(usages[1]));
            this.setOrAddAttribute(element, XFA.KEYENCIPHERMENTTAG, "keyEncipherment", this.charToYesNo(usages[2]));
            this.setOrAddAttribute(element, XFA.DATAENCIPHERMENTTAG, "dataEncipherment", this.charToYesNo(usages[3]));
            this.setOrAddAttribute(element, XFA.KEYAGREEMENTTAG, "keyAgreement", this.charToYesNo(usages[4]));
            this.setOrAddAttribute(element, XFA.KEYCERTSIGNTAG, "keyCertSign", this.charToYesNo(usages[5]));
            this.setOrAddAttribute(element, XFA.CRLSIGNTAG, "crlSign", this.charToYesNo(usages[6]));
            this.setOrAddAttribute(element, XFA.ENCIPHERONLYTAG, "encipherOnly", this.charToYesNo(usages[7]));
            this.setOrAddAttribute(element, XFA.DECIPHERONLYTAG, "decipherOnly", this.charToYesNo(usages[8]));
            this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
         } else if (element != null) {
            element.remove();
         }

         this.markDirty();
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Reads the url attribute of certificates. Returns null when certificates is missing or the
    * attribute is absent.
    */
   public String getURL() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         if (this.certificates == null) {
            return null;
         } else {
            String url = getAttributeValue(this.certificates, "url");
            if (this.debugEnabled) {
               System.out.println("Got the credential server url" + url);
            }

            return url;
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Maps the stored urlPolicy: absent or "enrollmentServer" becomes "browser",
    * "roamingCredentialServer" becomes "ASSP", and any other value is returned unchanged. Example:
    * "ASSP" stored directly also reads back as "ASSP".
    */
   public String getURLPolicy() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         if (this.certificates == null) {
            return null;
         } else {
            String policy = getAttributeValue(this.certificates, "urlPolicy");
            if (this.debugEnabled) {
               System.out.println("URL policy = " + policy);
            }

            if (policy == null) {
               return "browser";
            } else if ("enrollmentServer".equals(policy)) {
               return "browser";
            } else {
               return policy.equals("roamingCredentialServer") ? "ASSP" : policy;
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Writes url, urlPolicy and credentialServerPolicy on certificates, and does nothing when
    * certificates is missing. urlPolicy is stored as given, without the mapping that getURLPolicy
    * applies on read.
    */
   public void setURL(String url, String urlPolicy, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFUnableToCompleteOperationException {
      try {
         if (this.certificates == null) {
            return;
         }

         this.setOrAddAttribute(this.certificates, XFA.URLTAG, "url", url);
         this.setOrAddAttribute(this.certificates, XFA.URLPOLICYTAG, "urlPolicy", urlPolicy);
         this.setOrAddAttribute(this.certificates, XFA.CREDENTIALSERVERPOLICYTAG, "credentialServerPolicy", this.typeValueFor(required));
         this.markDirty();
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Returns the text of each subjectDN child under certificates/subjectDNs, or null when that
    * element cannot be resolved.
    */
   public List<String> getSubjectDNS() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Element element = this.findTemplateModelElement("subjectDNs", true, true);
         if (element == null) {
            return null;
         } else {
            if (this.debugEnabled) {
               System.out.println("Got the subjectdns element" + element.getXMLChildCount());
            }

            return this.getChildTexts(element, "subjectDN");
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Rebuilds the subjectDN children, then writes the delimiter on every child of subjectDNs. A
    * null delimiter gives each child an empty delimiter attribute.
    */
   public void setSubjectDNS(List subjectDNs, String delimiter, boolean required) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      String parentName = "subjectDNs";
      String childName = "subjectDN";

      try {
         Element element = this.findTemplateModelElement("subjectDNs", true, true);
         if (element == null) {
            return;
         }

         this.setOrAddAttribute(element, XFA.TYPETAG, "type", this.typeValueFor(required));
         this.pruneStringChildren(element, subjectDNs, childName);
         this.createListElements(this.templateModel, this.certificates, element, subjectDNs, parentName, childName, true);
         // This runs after the append so that newly created children get the delimiter too.
         this.setAttributeOnChildren(element, XFA.DELIMITERTAG, "delimiter", delimiter);
         this.markDirty();
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      } catch (PDFUnableToCompleteOperationException ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Same scheme as getFlags, applied to the certificates children: issuers 2, keyUsage 32, oids
    * 4, signing 1, subjectDNs 8, plus 64 when credentialServerPolicy is exactly "required".
    * Example: issuers and signing required with a required credential server gives 2 + 1 + 64 =
    * 67.
    */
   public int getCertificateSeedValueFlags() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      int flags = 0;
      int[] flagBits = new int[]{2, 32, 4, 1, 8};
      String[] elementNames = new String[]{"issuers", "keyUsage", "oids", "signing", "subjectDNs"};

      for(int i = 0; i < elementNames.length; ++i) {
         Element element = this.findTemplateModelElement(elementNames[i], false, true);
         if (element != null && this.isTypeRequired(element)) {
            flags += flagBits[i];
         }
      }

      if (this.isCredentialServerRequired()) {
         flags += 64;
      }

      return flags;
   }

   /**
    * Writes required or optional on each of the five elements from its bit, and bit 64 onto
    * credentialServerPolicy; a null value counts as 0. Without a certificates child every lookup
    * returns null, so setOrAddAttribute skips each write, but markDirty still runs.
    */
   public void setCertificateSeedValueFlags(Integer flagsValue) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      int flags = 0;
      if (flagsValue != null) {
         flags = flagsValue;
      }

      boolean unused = false;
      int[] flagBits = new int[]{2, 32, 4, 1, 8};
      String[] elementNames = new String[]{"issuers", "keyUsage", "oids", "signing", "subjectDNs"};

      boolean required;
      for(int i = 0; i < elementNames.length; ++i) {
         if ((flags & flagBits[i]) == 0) {
            required = false;
         } else {
            required = true;
         }

         this.setOrAddAttribute(this.findTemplateModelElement(elementNames[i], true, true), XFA.TYPETAG, "type", this.typeValueFor(required));
      }

      if ((flags & 64) == 0) {
         required = false;
      } else {
         required = true;
      }

      this.setOrAddAttribute(this.certificates, XFA.CREDENTIALSERVERPOLICYTAG, "credentialServerPolicy", this.typeValueFor(required));
      this.markDirty();
   }

   /**
    * Raises the app model version restriction to at least 25, then resolves ui.signature on the
    * template field. If that node has no filter child Element, a new filter is created from the
    * template model and appended to the signature's nodes. The method throws when the field has no
    * signature element, which makes construction fail.
    */
   private void ensureSignatureFilter() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         this.ensureAppModelVersion(true);
         if (this.templateModel == null) {
            throw new PDFInvalidParameterException("Template Model is null");
         } else {
            Node signature = this.xfaField.resolveNode("ui.signature");
            if (!(signature instanceof Element)) {
               throw new PDFInvalidParameterException("There is no signature element in the field");
            } else {
               Node filter = signature.resolveNode("filter", false, false, false);
               if (!(filter instanceof Element)) {
                  // Appending the new filter makes later resolveNode calls from the signature find
                  // it.
                  this.signatureFilter = this.templateModel.createElement(XFA.FILTERTAG, null);
                  signature.getNodes().append(this.signatureFilter);
               } else {
                  this.signatureFilter = (Element)filter;
               }

            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * A null result leaves certificates null, and the certificate accessors then return null or
    * skip their writes.
    */
   private void resolveCertificates() {
      this.certificates = (Element)this.signatureFilter.resolveNode("certificates");
   }

   /**
    * Only raises the restriction, never lowers it. With upgrade false, or a restriction already at
    * 25 or more, nothing changes.
    */
   private void ensureAppModelVersion(boolean upgrade) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      AppModel appModel = this.getAppModel();
      if (appModel.getVersionRestriction() < 25 && upgrade) {
         appModel.setVersionRestriction(25, 8323072);
         appModel.setSourceBelow(8192000);
      }

   }

   /**
    * Resolves name under certificates or under signatureFilter, and returns null when that root is
    * missing or the node found is not an Element. createIfMissing only selects between the
    * one-argument resolveNode and the four-argument form with true, false, false; nothing else in
    * this method depends on it.
    */
   public Element findTemplateModelElement(String name, boolean createIfMissing, boolean underCertificates) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         Object unused = null;
         Node node;
         if (underCertificates) {
            if (this.certificates == null) {
               return null;
            }

            if (createIfMissing) {
               node = this.certificates.resolveNode(name);
            } else {
               node = this.certificates.resolveNode(name, true, false, false);
            }
         } else {
            if (this.signatureFilter == null) {
               return null;
            }

            if (createIfMissing) {
               node = this.signatureFilter.resolveNode(name);
            } else {
               node = this.signatureFilter.resolveNode(name, true, false, false);
            }
         }

         return !(node instanceof Element) ? null : (Element)node;
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Null when the document had no interactive form or no XFA DOM at construction time.
    */
   public AppModel getAppModel() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (this.interactiveForm == null) {
         return null;
      } else if (this.xfaDom == null) {
         return null;
      } else {
         return this.xfaDom.getAppModel();
      }
   }

   /**
    * Fetches the template model from the XFA DOM on each call and stores it in templateModel,
    * which the list setters pass to createListElements.
    */
   public TemplateModel getTemplateModel() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (this.interactiveForm == null) {
         return null;
      } else if (this.xfaDom == null) {
         return null;
      } else {
         this.templateModel = this.xfaDom.getTemplateModel();
         return this.templateModel;
      }
   }

   private StringAttr createStringAttr(String name, String value) {
      return new StringAttr(name, value);
   }

   /**
    * A null element is ignored silently. If an attribute with this tag exists, its value is
    * replaced by name; otherwise a new StringAttr is added under the tag. A null value does not
    * remove the attribute: an attribute with an empty string value is written instead.
    */
   private void setOrAddAttribute(Element element, int tag, String name, String value) throws PDFInvalidParameterException {
      if (element == null) {
         return;
      }

      if (value != null) {
         Attribute existing = element.getAttribute(tag, true, false);
         if (existing != null) {
            element.setAttribute(null, name, name, value);
         } else {
            StringAttr attr = this.createStringAttr(name, value);
            this.addAttribute(element, attr, tag);
         }
      } else {
         StringAttr emptyAttr = this.createStringAttr(name, "");
         this.addAttribute(element, emptyAttr, tag);
      }

   }

   /**
    * Wraps XFA ExFull failures as PDFInvalidParameterException.
    */
   private void addAttribute(Element element, Attribute attribute, int tag) throws PDFInvalidParameterException {
      try {
         element.setAttribute(attribute, tag);
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Walks every XFA child of parent regardless of class name and casts each one to Element before
    * setting the attribute.
    */
   private void setAttributeOnChildren(Element parent, int tag, String name, String value) throws PDFInvalidParameterException {
      Node child = parent.getFirstXFAChild();

      while(child != null) {
         this.setOrAddAttribute((Element)child, tag, name, value);
         child = child.getNextXFASibling();
      }

   }

   // Removes children whose text is not in the list; values already present are taken off the list so only new ones get added.
   private void pruneNameChildren(Element parent, List<ASName> names, String className) {
      Node child = parent.getFirstXFAChild();

      while(child != null) {
         if (child.getClassName().equals(className)) {
            Node firstChild = child.getFirstXFAChild();
            // Children whose first child is not a text node are left in place and the list is not
            // changed.
            if (firstChild instanceof TextNode) {
               String value = ((TextNode)firstChild).getValue();
               ASName name = ASName.create(value);
               // With a null list every matching child is removed. The next sibling is taken
               // before removal so the walk continues past the removed node.
               if (names == null || !names.contains(name)) {
                  Node next = child.getNextXFASibling();
                  parent.removeChild(child);
                  child = next;
                  continue;
               }

               // Removing the matched name means a second child with the same text no longer finds
               // it in the list and is removed. Only values still left in the list are appended
               // afterwards.
               names.remove(name);
            }
         }

         child = child.getNextXFASibling();
      }

   }

   // Removes children whose text is not in the list; values already present are taken off the list so only new ones get added.
   private void pruneStringChildren(Element parent, List values, String className) {
      Node child = parent.getFirstXFAChild();

      while(child != null) {
         if (child.getClassName().equals(className)) {
            Node firstChild = child.getFirstXFAChild();
            if (firstChild instanceof TextNode) {
               String value = ((TextNode)firstChild).getValue();
               // With a null list every child of this class that holds text is removed; the next
               // sibling is saved first, as in pruneNameChildren.
               if (values == null || !values.contains(value)) {
                  Node next = child.getNextXFASibling();
                  parent.removeChild(child);
                  child = next;
                  continue;
               }

               // The setters pass their callers' lists here, so those lists shrink by each matched
               // value, and a duplicate child is dropped on its second occurrence.
               values.remove(value);
            }
         }

         child = child.getNextXFASibling();
      }

   }

   /**
    * Creates one childName element per item, so the children follow the list order. A null item
    * still gets an element but no text node; in non-string mode each item is cast to ASName and
    * written through asString. Returns parent.
    */
   private Element appendListItems(TemplateModel model, List items, Element parent, String childName, boolean itemsAreStrings) throws PDFUnableToCompleteOperationException {
      Object unused = null;
      if (items != null) {
         Iterator iterator = items.iterator();
         if (iterator != null) {
            while(iterator.hasNext()) {
               // Each new element is inserted after the parent's current last XML child, and it is
               // created before the item is read.
               Element child = model.createElement(parent, parent.getLastXMLChild(), null, childName);
               Object item = iterator.next();
               if (item != null) {
                  if (itemsAreStrings) {
                     model.createTextNode(child, null, (String)item);
                  } else {
                     model.createTextNode(child, null, ((ASName)item).asString());
                  }
               }
            }
         }
      }

      return parent;
   }

   /**
    * Creates parentName under container only when parent is null, then appends the items to it.
    */
   private Element createListElements(TemplateModel model, Element container, Element parent, List items, String parentName, String childName, boolean itemsAreStrings) throws PDFUnableToCompleteOperationException, PDFInvalidParameterException {
      if (parent == null) {
         parent = model.createElement(container, null, null, parentName);
      }

      return this.appendListItems(model, items, parent, childName, itemsAreStrings);
   }

   private String typeValueFor(boolean required) {
      if (required) {
         return "required";
      } else {
         return "optional";
      }
   }

   /**
    * Only '1' maps to "yes"; every other character, 'X' included, maps to "no".
    */
   private String charToYesNo(char flag) {
      if (flag == '1') {
         return "yes";
      } else {
         return flag == 'X' ? "no" : "no";
      }
   }

   /**
    * Used by getKeyUsages: "yes" gives '1', "no" gives '0', and null or any other string gives
    * 'X'.
    */
   private char yesNoToChar(String value) {
      if (value == null) {
         return 'X';
      } else if ("yes".equals(value)) {
         return '1';
      } else {
         return "no".equals(value) ? '0' : 'X';
      }
   }

   /**
    * Scans the element's attributes in order and returns the value of the first one whose name
    * matches exactly, or null when none does.
    */
   public static String getAttributeValue(Element element, String name) throws PDFInvalidParameterException {
      try {
         int numAttrs = element.getNumAttrs();

         for(int i = 0; i < numAttrs; ++i) {
            if (element.getAttrName(i).equals(name)) {
               return element.getAttrVal(i);
            }
         }

         return null;
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * True only for a type of exactly "required"; a missing type or any other value counts as not
    * required.
    */
   private boolean isTypeRequired(Element element) throws PDFInvalidParameterException {
      try {
         String type = getAttributeValue(element, "type");
         if (type == null) {
            return false;
         } else {
            return type.equals("required");
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * True only when certificates exists and its credentialServerPolicy is exactly "required"; this
    * sets bit 64 in getCertificateSeedValueFlags.
    */
   private boolean isCredentialServerRequired() throws PDFInvalidParameterException {
      try {
         if (this.certificates == null) {
            return false;
         } else {
            String policy = getAttributeValue(this.certificates, "credentialServerPolicy");
            if (policy == null) {
               return false;
            } else {
               return policy.equals("required");
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Any value except "none", "optional" included, counts as present; this is what adds 32 in
    * getFlags.
    */
   private boolean hasRevocationInfo() throws PDFInvalidParameterException {
      try {
         if (this.signatureFilter == null) {
            return false;
         } else {
            String value = getAttributeValue(this.signatureFilter, "addRevocationInfo");
            if (this.debugEnabled) {
               System.out.println("Add rev info flag value = " + value);
            }

            if (value == null) {
               return false;
            } else {
               return !value.equals("none");
            }
         }
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }

   /**
    * Does nothing when keep is true, so a set bit 32 preserves whatever addRevocationInfo already
    * holds.
    */
   private void setRevocationInfoNone(boolean keep) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if (!keep) {
         this.setOrAddAttribute(this.signatureFilter, XFA.ADDREVOCATIONINFOTAG, "addRevocationInfo", "none");
         this.markDirty();
      }
   }

   /**
    * Returns null only when the parent has no XML children. Otherwise it returns a list, possibly
    * empty, of the first text node's value for each child whose class name matches. Children whose
    * first child is not text are skipped.
    */
   private List<String> getChildTexts(Element parent, String className) {
      int childCount = parent.getXMLChildCount();
      if (childCount == 0) {
         return null;
      } else {
         // The capacity counts all XML children, not only the matching ones.
         ArrayList texts = new ArrayList(childCount);

         for(Node child = parent.getFirstXFAChild(); child != null; child = child.getNextXFASibling()) {
            if (child.getClassName().equals(className)) {
               Node firstChild = child.getFirstXFAChild();
               if (firstChild instanceof TextNode) {
                  if (this.debugEnabled) {
                     System.out.println("Child value = " + ((TextNode)firstChild).getValue());
                  }

                  texts.add(((TextNode)firstChild).getValue());
               }
            }
         }

         return texts;
      }
   }

   /**
    * Every setter calls this after editing, so the XFADOM is flagged as modified through
    * XFAInternalUtils.
    */
   private void markDirty() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      XFAInternalUtils.markXFADOMDirty(this.xfaDom);
   }

   /**
    * Calls remove on the filter element, which holds every seed value this class reads.
    * signatureFilter and certificates are not cleared, so later calls on this instance still work
    * on the same element objects.
    */
   public void removeSignatureFilterElement() throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException {
      try {
         if (this.signatureFilter != null) {
            this.signatureFilter.remove();
         }

         this.markDirty();
      } catch (ExFull ex) {
         throw new PDFInvalidParameterException(ex);
      }
   }
}
