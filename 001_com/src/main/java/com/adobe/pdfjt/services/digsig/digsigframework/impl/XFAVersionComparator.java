/*
 * Decides whether the XFA packets of a document's current version match those of its rollback
 * version, both taken from an XFAValidationContext. initComparator must run first: it picks the
 * packet filter from the DSMDP type, gets an AppModel for each side and fills two sorted maps with
 * one entry per packet, keyed by name. compareXFAVersions then walks both maps. Packets found in
 * both are compared with Node.compareVersions, current-only packets count as created and
 * rollback-only ones as deleted. Without a change logger the first difference ends the walk with
 * false; with one, every difference is logged and the result is false if any were found.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.XFAChangeLogger;
import com.adobe.pdfjt.services.digsig.digsigframework.XFAValidationContext;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Document;
import com.adobe.xfa.Element;
import com.adobe.xfa.Model;
import com.adobe.xfa.Node;
import com.adobe.xfa.XFA;
import com.adobe.xfa.data.DataModelFactory;
import com.adobe.xfa.ut.ObjectHolder;
import com.adobe.xfa.ut.StringHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class XFAVersionComparator {
   AppModel currentAppModel;
   AppModel rollbackAppModel;
   PDFDocument currentPDFDoc;
   PDFDocument rollbackPDFDoc;
   XFAValidationContext validationContext;
   /**
    * Names of the packets to compare; null means every packet except xmpmeta is compared. It is
    * reset to null on each initComparator call and set only for MDPCommentsAndDefault.
    */
   String[] packetFilter;
   XFAChangeLogger changeLogger;
   /**
    * Becomes true once a non-null logger is given; it switches compareEntries from stopping at the
    * first difference to logging every difference.
    */
   boolean loggingEnabled = false;
   DocModAnalyzerParams.DocModAnalysisMode analysisMode;
   String[] fullPacketNames = new String[]{"template", "config", "sourceSet", "connectionSet", "stylesheet", "datasets", "xfdf", "localeSet", "form"};
   String[] xfdfPacketNames = new String[]{"template", "config", "sourceSet", "connectionSet", "stylesheet", "xfdf", "localeSet", "dataDescription", null};
   /**
    * Filter used for MDPCommentsAndDefault. It holds neither datasets nor form, yet it holds
    * dataDescription, which collectEntries lifts out of datasets as its own entry, so the data
    * description is still compared while the rest of the data is not.
    */
   String[] minimalPacketNames = new String[]{"template", "config", "sourceSet", "connectionSet", "stylesheet", "localeSet", "dataDescription"};
   String[] formPacketNames = new String[]{"template", "config", "sourceSet", "connectionSet", "stylesheet", "datasets", "form", null};
   /**
    * Packet entries keyed by name; a repeated name gets underscores appended, so two template
    * packets become the keys template and template_. TreeMap iteration makes comparison and
    * logging run in key order, for example config before template.
    */
   private TreeMap<String, XFAVersionComparator.PacketEntry> currentEntries;
   private TreeMap<String, XFAVersionComparator.PacketEntry> rollbackEntries;

   public XFAVersionComparator() {
   }

   /**
    * Uses the given validation context, or builds one from the document when it is null. Both the
    * current and the rollback PDF documents are then taken from that context, so the current
    * document it reports replaces inpdfDoc.
    */
   public XFAVersionComparator(PDFDocument inpdfDoc, CosDocument cosDoc, XFAVersionComparator.DSMDPType dsmdpType, XFAChangeLogger logger, DocModAnalyzerParams.DocModAnalysisMode analysisMode, XFAValidationContext documentContext) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFInvalidParameterException {
      this.currentPDFDoc = inpdfDoc;
      this.validationContext = documentContext;
      if(documentContext == null) {
         this.validationContext = new XFAValidationContext(this.currentPDFDoc, cosDoc, null, analysisMode, false);
      }

      this.currentPDFDoc = this.validationContext.getCurrentPDFDoc();
      this.rollbackPDFDoc = this.validationContext.getRollbackPDFDoc();
      this.initComparator(dsmdpType, logger, analysisMode);
   }

   /**
    * Prepares all the state compareXFAVersions needs. The logger and filter are set before the app
    * models are read. The current model comes from the current XFA document when that has one,
    * else through prepareAppModel, while the rollback model always goes through prepareAppModel so
    * it gets a DataModelFactory. Each side's entries are collected with that side's own
    * DocumentContext, so each side leaves out its own ignored submit packet.
    */
   public void initComparator(XFAVersionComparator.DSMDPType dsmdpType, XFAChangeLogger logger, DocModAnalyzerParams.DocModAnalysisMode analysisMode) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFInvalidParameterException {
      this.packetFilter = null;
      this.setChangeLogger(logger);
      this.applyDsmdpType(dsmdpType);
      this.analysisMode = analysisMode;
      Document currentXFADocument = this.validationContext.getCurrentXFADocument();
      Document rollbackXFADocument = this.validationContext.getRollbackXFADocument();
      if(this.loggingEnabled) {
         this.changeLogger.setCurAppModel(this.validationContext.getCurrentXFADocument().getAppModel());
      }

      if(currentXFADocument != null) {
         this.currentAppModel = currentXFADocument.getAppModel();
      }

      if(this.currentAppModel == null) {
         this.currentAppModel = this.prepareAppModel(currentXFADocument);
      }

      this.rollbackAppModel = this.prepareAppModel(rollbackXFADocument);
      assert this.currentAppModel != null && this.rollbackAppModel != null && currentXFADocument != null && rollbackXFADocument != null;

      DocumentContext currentDocContext = DocumentContext.find(this.currentPDFDoc, false, null);
      this.currentEntries = new TreeMap();
      this.collectEntries(this.currentAppModel, this.currentEntries, currentDocContext);
      DocumentContext rollbackDocContext = DocumentContext.find(this.rollbackPDFDoc, false, null);
      this.rollbackEntries = new TreeMap();
      this.collectEntries(this.rollbackAppModel, this.rollbackEntries, rollbackDocContext);
   }

   void applyDsmdpType(XFAVersionComparator.DSMDPType dsmdpType) {
      this.selectPacketSubset(dsmdpType);
   }

   void setChangeLogger(XFAChangeLogger logger) {
      this.changeLogger = logger;
      if(logger != null) {
         this.loggingEnabled = true;
         this.changeLogger.setCurAppModel(this.currentAppModel);
      }

   }

   /**
    * Only MDPCommentsAndDefault narrows the comparison; MDPAllowNone leaves the filter null, so
    * every packet is compared.
    */
   private void selectPacketSubset(XFAVersionComparator.DSMDPType dsmdpType) {
      assert dsmdpType == XFAVersionComparator.DSMDPType.MDPAllowNone || dsmdpType == XFAVersionComparator.DSMDPType.MDPCommentsAndDefault;

      if(dsmdpType == XFAVersionComparator.DSMDPType.MDPCommentsAndDefault) {
         this.packetFilter = minimalPacketNames;
      }

   }

   /**
    * Returns true when the versions match. With no filter, or with logging on, a single DEFAULT
    * pass covers every packet. Otherwise packets other than form are compared first and, only if
    * they all match, a FORM pass follows. A filter that names form is rejected with
    * PDFInvalidParameterException.
    */
   public final boolean compareXFAVersions() throws PDFInvalidParameterException {
      if(this.packetFilter != null && this.isInPacketFilter("form")) {
         throw new PDFInvalidParameterException("Form packet encountered in packet list");
      } else if(this.packetFilter == null || this.loggingEnabled) {
         return this.compareEntries(XFAVersionComparator.CompareType.DEFAULT);
      } else if(!this.compareEntries(XFAVersionComparator.CompareType.EXCLUDE_FORM)) {
         return false;
      } else {
         return this.compareEntries(XFAVersionComparator.CompareType.FORM);
      }
   }

   /**
    * Runs two loops. The first goes over the current entries, pairs each with the rollback entry
    * under the same key and compares the nodes. The second goes over the rollback entries and
    * flags those the first loop never paired. Duplicates pair by position because both maps are
    * built with the same underscore scheme, so the current template_ meets the rollback template_.
    * Without logging, any difference, missing name or null rollback node returns false at once.
    */
   boolean compareEntries(XFAVersionComparator.CompareType compareType) throws PDFInvalidParameterException {
      boolean matched = true;
      List expectedMatchingList = new ArrayList();

      for(Map.Entry entry : this.currentEntries.entrySet()) {
         String key = (String)entry.getKey();
         XFAVersionComparator.PacketEntry currentEntry = (XFAVersionComparator.PacketEntry)entry.getValue();
         ObjectHolder currentNodeHolder = new ObjectHolder(currentEntry.node);
         StringHolder keyHolder = new StringHolder(currentEntry.name);
         // An entry with a null or empty name cannot be checked against the filter, so the whole
         // comparison fails.
         if(keyHolder.value == null || keyHolder.value.length() <= 0) {
            return false;
         }

         if(!this.shouldCompareEntry(this.currentAppModel, compareType, keyHolder, currentNodeHolder)) {
            continue;
         }

         XFAVersionComparator.PacketEntry rollbackEntry = this.rollbackEntries.get(key);
         Node rollbackNode = null;
         if(rollbackEntry != null) {
            rollbackNode = rollbackEntry.node;
         }

         if(rollbackNode != null) {
            // Only the annots children of xfdf packets are compared; everything else is removed
            // from both nodes first. This edits the loaded XFA trees themselves.
            if(keyHolder.value.equals("xfdf")) {
               this.removeNonAnnotChildren((Node)currentNodeHolder.value);
               this.removeNonAnnotChildren(rollbackNode);
            }

            if(this.loggingEnabled && this.changeLogger == null) {
               this.changeLogger = new XFAChangeLogger();
            }

            // The logger is passed so compareVersions can record the individual differences it
            // finds inside the packet.
            boolean singleMatched = ((Node)currentNodeHolder.value).compareVersions(rollbackNode, this.changeLogger, null);
            if(!singleMatched) {
               if(!this.loggingEnabled) {
                  return false;
               }

               matched = false;
            }

            // The key is recorded so that the second loop does not report this packet as deleted.
            expectedMatchingList.add(key);
         } else {
            if(!this.loggingEnabled) {
               return false;
            }

            // A current packet with no rollback counterpart was added after the rollback version.
            this.changeLogger.logChange("Misc:Create", (Node)currentNodeHolder.value, "Create");
            matched = false;
         }
      }

      for(Map.Entry entry : this.rollbackEntries.entrySet()) {
         XFAVersionComparator.PacketEntry rollbackEntry = (XFAVersionComparator.PacketEntry)entry.getValue();
         ObjectHolder rollbackNodeHolder = new ObjectHolder(rollbackEntry.node);
         if(rollbackNodeHolder.value == null) {
            return false;
         }

         StringHolder keyHolder = new StringHolder(rollbackEntry.name);
         if(keyHolder.value == null || keyHolder.value.length() <= 0) {
            return false;
         }

         if(!this.shouldCompareEntry(this.rollbackAppModel, compareType, keyHolder, rollbackNodeHolder)) {
            continue;
         }

         // A rollback packet counts as present only if the first loop recorded its key. Any other
         // rollback packet is logged as deleted.
         boolean containsEntry = false;

         for(int i = 0; i < expectedMatchingList.size(); ++i) {
            if(expectedMatchingList.get(i).equals(entry.getKey())) {
               containsEntry = true;
               break;
            }
         }

         if(!containsEntry) {
            if(!this.loggingEnabled) {
               return false;
            }

            this.changeLogger.logChange("Misc:Delete", (Node)rollbackNodeHolder.value, "Delete");
            matched = false;
         }
      }

      return matched;
   }

   private void removeNonAnnotChildren(Node nin) {
      Node nextChild;
      // The next sibling is read before remove, so the walk can go on after the current child is
      // detached. Non-element children such as text are removed, as well as elements not named
      // annots.
      for(Node childNode = nin.getFirstXMLChild(); childNode != null; childNode = nextChild) {
         nextChild = childNode.getNextXMLSibling();
         if(!(childNode instanceof Element) || !childNode.getName().equals("annots")) {
            childNode.remove();
         }
      }

   }

   /**
    * Decides by the entry's own name, not its map key, so template_ is filtered as template.
    * xmpmeta is never compared. Once the pass and xmpmeta checks are passed, a null filter lets
    * everything through. Example: in an EXCLUDE_FORM pass, form returns false, and template
    * returns true when no filter is set.
    */
   boolean shouldCompareEntry(AppModel model, XFAVersionComparator.CompareType compareType, StringHolder keyHolder, ObjectHolder<Node> nodeHolder) throws PDFInvalidParameterException {
      if(compareType == XFAVersionComparator.CompareType.FORM && !keyHolder.value.equals("form")) {
         return false;
      } else if(compareType == XFAVersionComparator.CompareType.EXCLUDE_FORM && keyHolder.value.equals("form")) {
         return false;
      } else if(keyHolder.value.equals("xmpmeta")) {
         return false;
      } else {
         return this.packetFilter == null || this.isInPacketFilter(keyHolder.value);
      }
   }

   /**
    * Fails with PDFInvalidParameterException when the document has no app model. Otherwise it
    * registers a DataModelFactory on the model before returning it. doc must not be null.
    */
   AppModel prepareAppModel(Document doc) throws PDFInvalidParameterException {
      AppModel model = doc.getAppModel();
      if(model == null) {
         throw new PDFInvalidParameterException("Null app model found in XFA Document");
      } else {
         if(model != null) {
            model.addFactory(new DataModelFactory());
         }

         return model;
      }
   }

   /**
    * Exact, case-sensitive match against packetFilter, which must be non-null when this is called.
    */
   boolean isInPacketFilter(String packetName) {
      for(int i = 0; i < this.packetFilter.length; ++i) {
         if(this.packetFilter[i].equals(packetName)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Adds one entry for each non-null, named top-level packet of the app model. It skips the
    * packet the document context marks to ignore during submit, matched by identity. For a
    * datasets model, each child data group named dataDescription is added first as its own entry,
    * and then the datasets packet itself is added. Returns the map size after adding.
    */
   private int collectEntries(AppModel xfaAppModel, SortedMap<String, XFAVersionComparator.PacketEntry> map, DocumentContext docContext) {
      int nChild = xfaAppModel.getXFAChildCount();

      for(int cidx = 0; cidx < nChild; ++cidx) {
         Node packet = xfaAppModel.getXFAChild(cidx);
         if(packet != null && (docContext == null || docContext.getPacketToIgnoreWhileComparisonDuringSubmit() != packet)) {
            String name = packet.getName();
            if(name != null) {
               if(packet instanceof Model && name.equals("datasets")) {
                  int nDatasetChildren = packet.getXFAChildCount();

                  for(int i = 0; i < nDatasetChildren; ++i) {
                     Node child = ((Model)packet).getXFAChild(i);
                     if(child != null) {
                        String childName = child.getName();
                        if(child != null && child.getClassTag() == XFA.DATAGROUPTAG && childName.equals("dataDescription")) {
                           XFAVersionComparator.PacketEntry childEntry = new XFAVersionComparator.PacketEntry(childName, child);
                           String key = new String(childName);

                           // Make the key unique by appending underscores
                           while(map.get(key) != null) {
                              key = key + "_";
                           }

                           map.put(key, childEntry);
                        }
                     }
                  }
               }

               XFAVersionComparator.PacketEntry entry = new XFAVersionComparator.PacketEntry(name, packet);
               String key = new String(name);

               // Same uniquifying as for dataDescription: while a key is already in use, another
               // underscore is appended.
               while(map.get(key) != null) {
                  key = key + "_";
               }

               map.put(key, entry);
            }
         }
      }

      return map.size();
   }

   /**
    * Signature modification-detection levels with their integer codes; in this class only
    * MDPCommentsAndDefault changes what is compared.
    */
   public static enum DSMDPType {
      MDPNone(-1),
      MDPAllowAll(0),
      MDPAllowNone(1),
      MDPDefault(2),
      MDPCommentsAndDefault(3);

      public final int type;

      private DSMDPType(int theType) {
         this.type = theType;
      }
   }

   /**
    * Keeps the packet's real name beside its node, since the map key may carry extra underscores.
    */
   private class PacketEntry {
      String name = null;
      Node node = null;

      PacketEntry(String nameIn, Node nodeIn) {
         this.name = nameIn;
         this.node = nodeIn;
      }
   }

   /**
    * Which packets a compareEntries pass covers: DEFAULT covers all that pass the filter,
    * EXCLUDE_FORM covers all but form, and FORM covers only form.
    */
   public static enum CompareType {
      DEFAULT,
      EXCLUDE_FORM,
      FORM;

      private CompareType() {
      }
   }
}
