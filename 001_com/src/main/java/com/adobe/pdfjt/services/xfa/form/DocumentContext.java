/*
 * Binds one PDF document to an XFA application model and keeps the XFA form and the PDF's AcroForm
 * fields in step. A context is registered per document through an XFADOMServiceListener in the
 * document's listener registry and found again with find. Setup needs setPermsReady and
 * setDocReady before resetAll, loadXfaData and initializeDocument do any work, and document
 * properties are read lazily from the XFA configuration. initializeDocument drives syncFormModel,
 * which merges data into the form model, links each AcroForm field to its XFA node with
 * FormListener peers in syncAcroFormFields and runs a first recalculation. Afterwards peer
 * notifications, fired events and recalculation requests flow back through updateFromPeer,
 * fireEvent and runRecalculation, which share the recalculating, dataChanged and
 * acroFormSyncPending flags, while reportErrors turns collected errors into one alert and
 * enforcePermissions turns permission checks into locks on the XFA models.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosBoolean;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;
import com.adobe.pdfjt.core.permissionprovider.PermissionProviderStandard;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistry;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureFieldXFA;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams;
import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.pdfjt.services.permissions.PermissionsManager;
import com.adobe.pdfjt.services.permissions.impl.PermissionProviderDocMDP;
import com.adobe.pdfjt.services.permissions.impl.PermissionProviderUR;
import com.adobe.pdfjt.services.permissions.impl.PermissionProviderXFA_D;
import com.adobe.pdfjt.services.permissions.impl.PermissionProviderXFA_S;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.pdfjt.services.xfa.acroform.CChoiceBasedField;
import com.adobe.pdfjt.services.xfa.acroform.CPDField;
import com.adobe.pdfjt.services.xfa.acroform.CPDFieldEnumProc;
import com.adobe.pdfjt.services.xfa.acroform.PDDoc2CPDFields;
import com.adobe.pdfjt.services.xfa.impl.XFADOMServiceListener;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.Document;
import com.adobe.xfa.Element;
import com.adobe.xfa.EnumAttr;
import com.adobe.xfa.HostPseudoModel;
import com.adobe.xfa.Model;
import com.adobe.xfa.ModelFactory;
import com.adobe.xfa.Node;
import com.adobe.xfa.NodeList;
import com.adobe.xfa.Obj;
import com.adobe.xfa.Packet;
import com.adobe.xfa.ScriptDebugger;
import com.adobe.xfa.ScriptHandler;
import com.adobe.xfa.TagnameFilter;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.configuration.ConfigurationModel;
import com.adobe.xfa.configuration.ConfigurationModelFactory;
import com.adobe.xfa.configuration.ConfigurationValue;
import com.adobe.xfa.connectionset.ConnectionSetModel;
import com.adobe.xfa.connectionset.ConnectionSetModelFactory;
import com.adobe.xfa.data.DataModel;
import com.adobe.xfa.data.DataModelFactory;
import com.adobe.xfa.data.DataWindow;
import com.adobe.xfa.form.FormExclGroup;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.layout.AcroFormLayout;
import com.adobe.xfa.localeset.LocaleSetModel;
import com.adobe.xfa.localeset.LocaleSetModelFactory;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.TemplateModelFactory;
import com.adobe.xfa.template.binding.BindItems;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.template.containers.Subform;
import com.adobe.xfa.template.ui.UI;
import com.adobe.xfa.ut.BooleanHolder;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.IntegerHolder;
import com.adobe.xfa.ut.MsgFormatPos;
import com.adobe.xfa.ut.Numeric;
import com.adobe.xfa.ut.Peer;
import com.adobe.xfa.ut.PeerImpl;
import com.adobe.xfa.ut.ResId;
import com.adobe.xfa.ut.Storage;
import com.adobe.xfa.ut.StringHolder;
import com.adobe.xfa.ut.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Implements Peer by delegating to a lazily created PeerImpl, and FormModel.PostMergeHandler so
 * that merges re-run permission enforcement; moAppModel, mbModifyData, msConfigLocale and
 * mbIsReady are inherited.
 */
public class DocumentContext extends CosDocument implements Peer, FormModel.PostMergeHandler {
   /**
    * Cached results of isOperationPermitted for annotation creation, form creation and form
    * fill-in. enforcePermissions compares each new result with the cached one, so a lock tied to
    * one of these permissions only changes when its answer flips.
    */
   private boolean annotCreateAllowed;
   /**
    * Set in the constructor and not changed afterwards; when false, syncAcroFormFields returns at
    * once and no AcroForm field gets linked to its XFA node.
    */
   private boolean formSync;
   /**
    * Re-entrancy guard for form recalculation. While true, runRecalculation only records a request
    * in recalculationRequested; fireEvent and recalculateForm set it through swapRecalculating and
    * restore the earlier value, while syncFormModel and updateFromPeer set and clear it directly.
    */
   private boolean recalculating;
   /**
    * True when the AcroForm fields must be linked again. The constructor and clearFormListeners
    * set it; syncAcroFormFields clears it unless called with UPDATE_NONE, and runRecalculation
    * calls the sync again when it is still true.
    */
   private boolean acroFormSyncPending;
   private boolean firstAppearancesGenerated;
   private boolean formCreateAllowed;
   private boolean formFillinAllowed;
   /**
    * Document properties filled by loadDocumentProperties from the catalog and the XFA
    * configuration; the public getters load them on first use, guarded by propertiesLoaded.
    */
   private boolean docAGMRendered;
   private boolean docDynamic;
   private boolean docInteractive;
   private boolean dirtyOnSetup;
   private boolean rollbackDoc;
   private boolean docXFAF;
   private boolean docShell;
   private boolean needToValidate;
   /**
    * Readiness gates: loadXfaData and initializeDocument need both, resetAll needs permsReady.
    * They are set only through setDocReady and setPermsReady and are not reset by this class.
    */
   private boolean docReady;
   private boolean permsReady;
   /**
    * Set when runRecalculation is called while a recalculation is already running; the running
    * loop sees it and recalculates again.
    */
   private boolean recalculationRequested;
   /**
    * Set by updateFromPeer when a DataWindow reports a change and cleared by syncFormModel; when
    * runRecalculation finds it set it re-merges the form.
    */
   private boolean dataChanged;
   /**
    * Set by loadDocumentProperties for a shell document that is not dynamic.
    */
   private boolean shellNeedsRendering;
   private boolean needAppearancesToExplicitFalseAfterLoad;
   /**
    * True once loadFormState has run for the current merge, even when no formState packet exists;
    * resetFormState clears it together with formStateFields.
    */
   private boolean formStateLoaded;
   /**
    * Set after the first successful initializeDocument. syncFormModel then asks for UPDATE_BOTH
    * rather than UPDATE_ACROFORM, and its fallback merge passes !initialized as the third merge
    * argument.
    */
   private boolean initialized;
   private boolean propertiesLoaded;
   private boolean contentSuppressed;
   private boolean initializing;
   private boolean processingData;
   /**
    * Execute reason derived from the event name while fireEvent dispatches; reset to 0 once the
    * form model has handled the event.
    */
   private int executeReason;
   /**
    * Update code for the field enumeration in progress; syncAcroFormFields stores it before
    * enumerating and syncField reads it back through getFieldsUpdateCode.
    */
   private EnumFieldsCode fieldsUpdateCode;
   private DocModAnalyzerParams.DocModAnalysisMode mdpSetting;
   /**
    * -1 until loadDocumentProperties reads an extension level from the configuration's pdf
    * element.
    */
   private int pdfExtensionLevel;
   /**
    * Template's original XFA version seen by the last enforcePermissions call; it starts at 0, so
    * the first call that finds a template with a non-zero version sets the models' lock.
    */
   private int originalXFAVersion;
   private AcroFormLayout acroFormLayout;
   /**
    * SOM expressions of the fields named by the formState packet; syncChoiceList forces a
    * choice-list rebuild for these fields. Filled by loadFormState before a merge and emptied by
    * resetFormState after it.
    */
   private Storage<String> formStateFields;
   private ScriptDebugger debugger;
   private EventPseudoModel eventModel;
   /**
    * FormListener objects created while linking fields and subforms; clearFormListeners empties it
    * before each relink.
    */
   private Storage<FormListener> formListeners;
   /**
    * Validation switches parsed from the configuration by loadValidateOptions. Only recognised
    * tokens are stored, each with true, so a missing key reads as false; syncFormModel uses
    * preSubmit and preExecute.
    */
   private SortedMap<String, Boolean> validateOptions = new TreeMap<>();
   /**
    * PDF document this context serves, assigned in the constructor. fireEvent returns right after
    * dispatch when it is null.
    */
   public PDFDocument mpdDoc;
   private String pdfVersion;
   /**
    * Created on the first addPeer, addPeeredNode, mute or deafen; the other Peer methods treat a
    * null value as no peers, not deaf and not mute.
    */
   private PeerImpl peerImpl;
   /**
    * May be null when no JavaScript handler supplies one and PermissionsManager.newInstance fails.
    */
   private PermissionsManager permissionsManager;
   /**
    * Set through setProcessingOptions; syncAcroFormFields reads xfaCosSyncEnabled from it for
    * static documents and registerDocumentContext passes it to a new listener.
    */
   private XFAProcessingOptions processingOptions;
   /**
    * Node handed out by getPacketToIgnoreWhileComparisonDuringSubmit and stored by
    * setPacketToIgnore.
    */
   private Node packetToIgnore;

   /**
    * Sets every state flag to its starting value and creates the permissions manager last, once
    * mpdDoc is set. The context is not registered here; isXFADoc and registerDocumentContext do
    * that.
    */
   DocumentContext(PDFDocument doc, boolean formSync) {
      super(doc);
      this.mpdDoc = doc;
      this.dataChanged = false;
      this.recalculationRequested = false;
      // Starts pending so the first syncAcroFormFields call does the linking.
      this.acroFormSyncPending = true;
      this.recalculating = false;
      this.mpdDoc = doc;
      this.initialized = false;
      this.formSync = formSync;
      this.docReady = false;
      this.permsReady = false;
      this.eventModel = null;
      this.acroFormLayout = null;
      this.needToValidate = true;
      // Provisional values; loadDocumentProperties resets them and reads the real ones.
      this.docDynamic = true;
      this.docXFAF = false;
      this.docAGMRendered = false;
      this.docShell = false;
      this.propertiesLoaded = false;
      this.docInteractive = true;
      this.pdfExtensionLevel = -1;
      this.firstAppearancesGenerated = false;
      // UPDATE_ACROFORM until syncAcroFormFields stores the code of a real enumeration.
      this.fieldsUpdateCode = DocumentContext.EnumFieldsCode.UPDATE_ACROFORM;
      this.shellNeedsRendering = false;
      this.contentSuppressed = false;
      this.formStateLoaded = false;
      this.debugger = null;
      this.executeReason = 0;
      this.needAppearancesToExplicitFalseAfterLoad = false;
      this.originalXFAVersion = 0;
      // Permission caches start true, so a denied operation is seen as a change on the first
      // enforcePermissions call and its lock is applied.
      this.formCreateAllowed = true;
      this.formFillinAllowed = true;
      this.annotCreateAllowed = true;
      this.dirtyOnSetup = false;
      this.formListeners = new Storage<>();
      this.formStateFields = new Storage<>();
      this.permissionsManager = createPermissionsManager(this.mpdDoc);
   }

   /**
    * Reuses the permissions manager of the JavaScript handler registered for the document when
    * there is one, so both work on the same manager; otherwise creates a new one. A PDFException
    * from creation is swallowed and null is returned.
    */
   private static PermissionsManager createPermissionsManager(PDFDocument document) {
      PermissionsManager manager = null;
      JavaScriptHandler handler = JavaScriptHandler.getRegisteredInstance(document);
      if (handler != null) {
         manager = handler.getPermissionsManager();
      }

      if (manager == null) {
         try {
            manager = PermissionsManager.newInstance(document);
         } catch (PDFException e) {
         }
      }

      return manager;
   }

   /**
    * Releases what the context attached: its own peers, the form listeners and the app model's
    * scripting contexts.
    */
   public void destroy() {
      this.clearPeers();
      this.clearFormListeners();
      this.moAppModel.clearScriptingContexts();
   }

   void addFormListener(FormListener listener) {
      this.formListeners.add(listener);
   }

   /**
    * Sets the recalculating flag and returns the value it replaced so the caller can restore it;
    * for example recalculateForm called outside any recalculation gets false back, sets true and
    * restores false afterwards.
    */
   boolean swapRecalculating(boolean recalculating) {
      boolean previous = this.recalculating;
      this.recalculating = recalculating;
      return previous;
   }

   /**
    * Forgets the formState field list after a merge, so later choice-list syncs are no longer
    * forced by it.
    */
   void resetFormState() {
      this.formStateFields.setSize(0);
      this.formStateLoaded = false;
   }

   public void contentChanged(boolean dirtied) {
      if (this.mpdDoc != null && !this.isContentSuppressed() && dirtied) {
         boolean dirtyPacketFound = false;

         for (Node child = this.moAppModel.getFirstXFAChild(); child != null; child = child.getNextXFASibling()) {
            if (!(child instanceof FormModel) && !(child instanceof Model) && child.isDirty()) {
               dirtyPacketFound = true;
               break;
            }
         }

         if (!dirtyPacketFound) {
            return;
         }
      }
   }

   /**
    * Fires the XFA signing events for a signature notification, only for documents whose template
    * version is at least 28; lower versions and documents without a template (version 0) return
    * true without firing. Returns false only when a will-sign event is cancelled through the event
    * model; did-sign and fail-sign fire one shared event tag and return true.
    */
   public boolean dispatchEvents(SignEventInfo info) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      if (info == null) {
         throw new PDFInvalidParameterException("Information object can not be null.");
      } else {
         DocumentContext context = this;
         if (context.getXFADocVersion() >= 28) {
            Obj target = null;
            // The event target is the XFA signature node of the field when it has one.
            SignatureFieldXFA xfaField = info.sigField.getXFAField();
            if (xfaField != null) {
               target = xfaField.getXFAFieldSignature();
            }

            com.adobe.xfa.EventPseudoModel.EventInfo eventInfo = new com.adobe.xfa.EventPseudoModel.EventInfo();
            // The event info records the target before the fallback below, so it holds null when
            // the field has no XFA counterpart while the event is still fired at the host pseudo
            // model.
            eventInfo.setTarget(target);
            if (target == null) {
               target = context.getHostPseudoModel();
            }

            if (info.notificationID == DocumentContext.DSNotificationType.DSWillSign) {
               context.fireEvent(4915222, target, eventInfo);
               EventPseudoModel model = context.getEventModel();
               // Cancellation needs both the cancel-action flag and cancelAction accepting the
               // action name sign.
               if (model != null && model.getCancelAction() && model != null && model.cancelAction("sign")) {
                  return false;
               }
            } else if (info.notificationID == DocumentContext.DSNotificationType.DSDidSign || info.notificationID == DocumentContext.DSNotificationType.DSFailSign) {
               context.fireEvent(4915223, target, eventInfo);
            }
         }

         return true;
      }
   }

   void refreshFormState(boolean first, boolean second) {
   }

   /**
    * Re-merges data into the XFA form and relinks the AcroForm fields. It detaches listeners and
    * peers, installs form handlers if missing, loads formState, merges with script and lock
    * settings chosen from rollback and certification state, syncs fields and initializes the form;
    * on an ExFull it clears the first data record and merges again without data or scripts.
    * Finally it reattaches this context as a peer and, when recalculate is true, recalculates with
    * only the script test enabled.
    */
   void syncFormModel(boolean recalculate) {
      // Clearing the listeners also marks the AcroForm sync as pending, which lets the
      // syncAcroFormFields call after the merge run.
      this.clearFormListeners();
      // The merge below takes in any pending data change, so the flag is reset first.
      this.dataChanged = false;
      FormModel formModel = FormModel.getFormModel(this.moAppModel, true);
      // Handlers are installed only when absent, so repeated syncs keep the objects created by the
      // first one; the run-scripts setting is applied only together with the first server
      // exchange.
      if (formModel.getServerExchange() == null) {
         formModel.setServerExchange(new ServerExchange(this));
         formModel.setRunScripts(1080754176);
      }

      if (formModel.getSubmit() == null) {
         formModel.setSubmit(new Submit(this));
      }

      if (formModel.getDefaultValidate() == null) {
         formModel.setDefaultValidate(new Validate(this));
      }

      if (formModel.getExecute() == null) {
         formModel.setExecute(new Execute(this));
      }

      if (formModel.getPostMergeHandler() == null) {
         // Registering this context as both handler and data makes handlePostMerge re-run
         // enforcePermissions after merges.
         formModel.setPostMergeHandler(this, this);
      }

      // The form locale follows the configured locale only when one is set; otherwise the form
      // model keeps its own.
      if (!StringUtils.isEmpty(this.msConfigLocale)) {
         formModel.setAmbientLocale(this.msConfigLocale);
      }

      String submitUrl = this.getSubmitUrl();
      if (!StringUtils.isEmpty(submitUrl)) {
         formModel.setSubmitURL(submitUrl);
      }

      // An absent option means no validation before submit or execute.
      Boolean option = this.validateOptions.get("preSubmit");
      formModel.setValidateBeforeSubmit(option == null ? false : option);
      option = this.validateOptions.get("preExecute");
      formModel.setValidateBeforeExecute(option == null ? false : option);
      // This context is detached from the form model and the data window during the merge and
      // reattached after it, so updateFromPeer does not react to changes the merge itself makes.
      Peer peer = formModel.getPeer(0);
      if (peer != null) {
         formModel.removePeer(this);
      }

      DataModel dataModel = DataModel.getDataModel(this.moAppModel, false, false);
      // noDataModel tells merge whether data existed beforehand; a data model created below only
      // for modifiable data still leaves it true.
      boolean noDataModel = true;
      if (dataModel != null) {
         noDataModel = false;
         peer = dataModel.getDataWindow().getPeer(0);
         if (peer != null) {
            peer.removePeer(this);
         }
      }

      if (!noDataModel) {
         // Schema validation of the data follows the app model's legacy patch setting.
         dataModel.disableSchemaValidation(this.moAppModel.getLegacySetting(AppModel.XFA_PATCH_B_02518));
      }

      if (noDataModel && this.mbModifyData) {
         dataModel = DataModel.getDataModel(this.moAppModel, true, true);
      }

      boolean mergeFailed = false;

      try {
         // Loaded before the merge so that formStateFields is filled when syncChoiceList runs
         // during syncAcroFormFields; resetFormState below empties it again.
         this.loadFormState();
         // Certified documents only run merge scripts when no changes are allowed at all
         boolean runScripts = true;
         boolean lockFields = false;
         // Rollback documents merge with locked fields and scripts running.
         if (this.isRollbackDoc()) {
            lockFields = true;
         } else if (isDocCertified2(this.mpdDoc)) {
            if (this.getMDPSetting() == DocModAnalyzerParams.DocModAnalysisMode.MDPAllowNone) {
               lockFields = true;
            } else {
               runScripts = false;
            }
         }

         formModel.merge(noDataModel, this.mbModifyData, false, runScripts, lockFields);
         // With an AcroForm layout the fields are only linked (UPDATE_NONE, which also leaves the
         // sync pending); after initialization UPDATE_BOTH is used and on the first merge
         // UPDATE_ACROFORM, both of which make syncField push XFA values into the AcroForm fields.
         if (this.acroFormLayout != null) {
            this.syncAcroFormFields(DocumentContext.EnumFieldsCode.UPDATE_NONE);
         } else if (this.initialized) {
            this.syncAcroFormFields(DocumentContext.EnumFieldsCode.UPDATE_BOTH);
         } else {
            this.syncAcroFormFields(DocumentContext.EnumFieldsCode.UPDATE_ACROFORM);
         }

         formModel.initialize();
      } catch (ExFull e) {
         mergeFailed = true;
      }

      // Runs whether or not the merge failed, so formStateFields only affects this one merge.
      this.resetFormState();
      if (mergeFailed) {
         // Fallback: empties the first record of a defined data window and merges again as if
         // there were no data, with scripts off and fields unlocked; the third argument is true
         // only before the first successful initialization.
         DataWindow dataWindow = dataModel == null ? null : dataModel.getDataWindow();
         if (dataWindow != null && dataWindow.isDefined()) {
            Node record = dataWindow.record(0);
            if (record != null) {
               NodeList nodes = record.getNodes();

               // Removes the first item until the record has no children left.
               while (nodes.length() > 0) {
                  Obj item = nodes.item(0);
                  if (item instanceof Node) {
                     nodes.remove(item);
                  }
               }
            }
         }

         formModel.merge(true, this.mbModifyData, !this.initialized, false, false);
      }

      // Reattaches this context to the form model and to the data window's first peer, matching
      // the detach before the merge.
      formModel.addPeer(this);
      // Passing true creates a data model when none exists, so currentDataModel is not null here.
      DataModel currentDataModel = DataModel.getDataModel(this.moAppModel, true, false);
      peer = currentDataModel.getDataWindow().getPeer(0);
      if (peer != null) {
         peer.addPeer(this);
      }

      if (recalculate) {
         this.recalculating = true;
         // With validations on, the recalculation runs with the script test enabled and the null,
         // format and barcode tests disabled; the finally block puts the four previous settings
         // back even when recalculate throws. For example a form whose null test was on runs this
         // pass without it and has it on again afterwards.
         if (this.validationsEnabled()) {
            FormModel.Validate defaultValidate = formModel.getDefaultValidate();

            assert defaultValidate != null;

            if (defaultValidate != null) {
               boolean scriptTestEnabled = defaultValidate.isScriptTestEnabled();
               boolean nullTestEnabled = defaultValidate.isNullTestEnabled();
               boolean formatTestEnabled = defaultValidate.isFormatTestEnabled();
               boolean barcodeTestEnabled = defaultValidate.isBarcodeTestEnabled();

               try {
                  defaultValidate.setScriptTestEnabled(true);
                  defaultValidate.setNullTestEnabled(false);
                  defaultValidate.setFormatTestEnabled(false);
                  defaultValidate.setBarcodeTestEnabled(false);
                  formModel.recalculate(recalculate, defaultValidate, false);
               } finally {
                  defaultValidate.setScriptTestEnabled(scriptTestEnabled);
                  defaultValidate.setNullTestEnabled(nullTestEnabled);
                  defaultValidate.setFormatTestEnabled(formatTestEnabled);
                  defaultValidate.setBarcodeTestEnabled(barcodeTestEnabled);
               }
            }
         } else {
            formModel.recalculate(recalculate, null, false);
         }

         this.recalculating = false;
      }

      // Errors collected during merge and recalculation are shown as one alert.
      this.reportErrors();
   }

   /**
    * Collects the SOM expression of every state element in the formState packet whose ref
    * attribute resolves in the form model; state elements without ref or with an unresolved ref
    * are skipped, and a field named twice is stored twice. The loaded flag is set first, even when
    * there is no formState packet.
    */
   private void loadFormState() {
      this.formStateLoaded = true;
      Node formState = this.moAppModel.locateChildByName("formState", 0);
      if (formState != null) {
         FormModel formModel = FormModel.getFormModel(this.moAppModel, true);

         for (Node child = formState.getFirstXMLChild(); child != null; child = child.getNextXMLSibling()) {
            if (child instanceof Element && child.getName().equals("state")) {
               Element state = (Element) child;
               String stateValue = "";
               Node stateNode = null;
               int refIndex = state.findAttr("", "ref");
               if (refIndex != -1) {
                  stateNode = formModel.resolveNode(state.getAttrVal(refIndex));
               }

               if (stateNode != null) {
                  this.formStateFields.add(stateNode.getSOMExpression());
               }
            }
         }
      }

   }

   /**
    * Recomputes the three permission caches and turns the matching locks on or off. A change of
    * the template's original XFA version locks the non-data models unless legacy permissions are
    * on; with legacy permissions a change in form-create permission drives that lock instead;
    * fill-in changes lock the data model and annotation changes lock the xfdf packet. Example:
    * fill-in is cached as true at start, so if the first call finds it denied,
    * setDataPermsLock(true) runs.
    */
   public void enforcePermissions() {
      int previousVersion = this.originalXFAVersion;
      boolean legacyPermissions = false;
      TemplateModel templateModel = TemplateModel.getTemplateModel(this.moAppModel, false);
      if (templateModel != null) {
         // Without a template the stored version is left as it was, so no version change is seen.
         this.originalXFAVersion = templateModel.getOriginalXFAVersion();
         legacyPermissions = templateModel.getLegacySetting(AppModel.XFA_LEGACY_PERMISSIONS);
      }

      boolean previousFormCreate = this.formCreateAllowed;
      this.formCreateAllowed = this.isOperationPermitted(ObjectOperations.FORM_CREATE);
      boolean previousFormFillin = this.formFillinAllowed;
      this.formFillinAllowed = this.isOperationPermitted(ObjectOperations.FORM_FILLIN);
      boolean previousAnnotCreate = this.annotCreateAllowed;
      this.annotCreateAllowed = this.isOperationPermitted(ObjectOperations.ANNOT_CREATE);
      if (this.originalXFAVersion != previousVersion) {
         this.setModelsPermsLock(!legacyPermissions);
      }

      if (legacyPermissions && this.formCreateAllowed != previousFormCreate) {
         this.setModelsPermsLock(!this.formCreateAllowed);
      }

      if (this.formFillinAllowed != previousFormFillin) {
         this.setDataPermsLock(!this.formFillinAllowed);
      }

      if (this.annotCreateAllowed != previousAnnotCreate) {
         this.setXfdfPermsLock(!this.annotCreateAllowed);
      }

   }

   /**
    * Links each AcroForm field to its XFA node and attaches FormListener peers to fields,
    * exclusion groups and subforms. It runs only while a sync is pending and formSync is set, and
    * enumerates only for documents that are not dynamic, shell documents counting as dynamic, and
    * only when the processing options enable XFA-COS sync.
    */
   void syncAcroFormFields(DocumentContext.EnumFieldsCode code) {
      if (this.acroFormSyncPending && this.formSync) {
         // Clearing the listeners sets acroFormSyncPending back to true, so it must come before
         // the flag is cleared below; with UPDATE_NONE the sync stays pending for a later call.
         this.clearFormListeners();
         if (code != DocumentContext.EnumFieldsCode.UPDATE_NONE) {
            this.acroFormSyncPending = false;
         }

         if (!this.isDocDynamic(true) && this.processingOptions.xfaCosSyncEnabled()) {
            // syncField reads the code back from this field during the enumeration.
            this.fieldsUpdateCode = code;

            try {
               // This context is passed as the callback data; a PDFException during enumeration is
               // rethrown as ExFull.
               PDDoc2CPDFields.GetCPDFieldsFromPDDoc(this.mpdDoc, true).enumCPDFields(true, new CPDFieldEnumProc() {
                  @Override
                  public boolean invoke(CPDField field, Object data) throws PDFSecurityException {
                     return DocumentContext.this.syncField(field, data);
                  }
               }, this);
            } catch (PDFException e) {
               throw new ExFull(e);
            }

            // Each Subform in the form model also gets a FormListener with no AcroForm field.
            TagnameFilter filter = new TagnameFilter(XFA.SUBFORMTAG);
            List subforms = filter.filterNodes(this.getFormModel(), 0);

            for (int index = 0; index < subforms.size(); ++index) {
               Node subform = (Node) subforms.get(index);
               if (subform instanceof Subform) {
                  FormListener listener = new FormListener(null, subform, TemplateModel.getTemplateModel(this.moAppModel, false));
                  if (listener != null) {
                     this.addFormListener(listener);
                     subform.addPeer(listener);
                  }
               }
            }

         }
      }
   }

   /**
    * Callback for each AcroForm field, with data being this context. With LOCK it marks the field
    * and all its widget annotations read-only without touching the XFA side. Otherwise it resolves
    * the XFA node by the field's name, stores the link on the field, pushes the XFA value into the
    * AcroForm field unless the code is UPDATE_NONE, and peers FormListeners to the XFA nodes.
    * Every path returns true, including an exception caught at the outer level.
    */
   private boolean syncField(CPDField field, Object data) {
      DocumentContext context = (DocumentContext) data;

      try {
         if (field == null) {
            return true;
         } else {
            try {
               DocumentContext.EnumFieldsCode code = context.getFieldsUpdateCode();
               CPDField acroField = field;
               if (code == DocumentContext.EnumFieldsCode.LOCK) {
                  acroField.setFlags(CPDField.SetFlagsField, PDFFieldNode.kReadOnly);
                  int numWidgets = acroField.getNumWidgets();

                  for (int index = 0; index < numWidgets; ++index) {
                     acroField.getWidget(index).getPDAnnot().setFlags(PDFAnnotation.kReadOnly);
                  }

                  return true;
               } else {
                  // The link is recorded before the null check, so a field without an XFA node
                  // ends up with a null link.
                  Node xfaNode = context.getFieldXFANode(field);
                  acroField.setXFALink(xfaNode);
                  if (xfaNode == null) {
                     return true;
                  } else {
                     boolean skipUpdate = false;
                     FormField formField;
                     FormListener listener;
                     if (xfaNode instanceof FormField) {
                        // Signature fields get no value exchange, but still get a listener and a
                        // choice-list check.
                        if (field.getType() != ASName.k_Sig) {
                           if (!skipUpdate && code != DocumentContext.EnumFieldsCode.UPDATE_NONE) {
                              FieldValueExchange exchange = new FieldValueExchange(context, field, xfaNode);
                              exchange.updateAcroField();
                           }
                        }

                        formField = (FormField) xfaNode;
                        listener = new FormListener(field, formField, context.getTemplateModel());
                        context.addFormListener(listener);
                        formField.addPeer(listener);
                        // Not forced: syncChoiceList decides from the formState list and
                        // bindItems.
                        context.syncChoiceList(formField, false);
                        return true;
                     } else if (xfaNode instanceof FormExclGroup) {
                        if (!skipUpdate && code != DocumentContext.EnumFieldsCode.UPDATE_NONE) {
                           FieldValueExchange exchange = new FieldValueExchange(context, field, xfaNode);
                           exchange.updateAcroField();
                        }

                        // For an exclusion group each FormField child gets its own listener, then
                        // the group gets one as well; other child nodes are skipped.
                        NodeList children = xfaNode.getNodes();

                        for (int index = 0; index < children.length(); ++index) {
                           if (children.item(index) instanceof FormField) {
                              formField = (FormField) children.item(index);
                              listener = new FormListener(field, formField, context.getTemplateModel());
                              context.addFormListener(listener);
                              formField.addPeer(listener);
                           }
                        }

                        listener = new FormListener(field, xfaNode, context.getTemplateModel());
                        context.addFormListener(listener);
                        xfaNode.addPeer(listener);
                        return true;
                     } else {
                        return true;
                     }
                  }
               }
            } catch (PDFException e) {
               throw new ExFull(e);
            }
         }
      } catch (Exception e) {
         return true;
      }
   }

   /**
    * Rebuilds the AcroForm options of a field whose UI is a choice list. A non-forced call syncs
    * only when the field's SOM expression is in formStateFields, or when form state was loaded and
    * the field has a bindItems child without a connection. Export values come from the save items,
    * or from the display items when the save items are missing, the same node or differ in count.
    * Example: display Red and Green, save r and g, raw value g gives selected index 1, so the
    * value becomes g and the appearance is regenerated.
    */
   public void syncChoiceList(FormField field, boolean force) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
      Node uiElement = ((UI) field.peekElement(XFA.UITAG, true, 0)).getUIElement(false);
      if (uiElement.isSameClass(XFA.CHOICELISTTAG)) {
         boolean needsSync = force;
         // Compares the SOM expression with each stored formState entry; the first match forces
         // the sync.
         if (!force && this.formStateFields.size() > 0) {
            FormModel.getFormModel(this.moAppModel, true);
            String somExpression = field.getSOMExpression();

            for (int index = 0; index < this.formStateFields.size(); ++index) {
               if (this.formStateFields.get(index).equals(somExpression)) {
                  needsSync = true;
                  break;
               }
            }
         }

         // Only after loadFormState has run, a bindItems child with a missing or empty connection
         // attribute also forces the sync.
         if (!needsSync && this.formStateLoaded) {
            NodeList children = field.getNodes();

            for (int index = 0; children != null && index < children.length(); ++index) {
               Node child = children.item(index);
               if (child.isSameClass(XFA.BINDITEMSTAG)) {
                  Attribute connection = ((BindItems) child).getAttribute(XFA.CONNECTIONTAG, true, false);
                  if (connection == null || connection.toString().length() == 0) {
                     needsSync = true;
                     break;
                  }
               }
            }
         }

         if (needsSync) {
            // Nothing happens when the XFA field's AcroForm counterpart is not choice based.
            CPDField acroField = (CPDField) field.getCPDField();
            if (acroField instanceof CChoiceBasedField) {
               CChoiceBasedField choiceField = (CChoiceBasedField) acroField;
               Field.ItemPair itemPair = new Field.ItemPair();
               field.getItemLists(true, itemPair, false);
               Node saveItems = itemPair.mSaveItems;
               Node displayItems = itemPair.mDisplayItems;
               if (displayItems != null && displayItems.getNodes().length() > 0) {
                  String rawValue = field.getRawValue();
                  int selectedIndex = -1;
                  // Save items serve as export values only when they are a separate node with as
                  // many items as the display list; for example three display items and two save
                  // items make the display texts double as exports.
                  if (saveItems == displayItems || saveItems == null || saveItems.getNodes().length() != displayItems.getNodes().length()) {
                     saveItems = displayItems;
                  }

                  // Each entry pairs display and export value at the same index; the loop does not
                  // stop at a match, so the selected index is the last export value equal to the
                  // raw value.
                  CChoiceBasedField.AFChoicesRec choices = new CChoiceBasedField.AFChoicesRec();
                  choices.nChoices = displayItems.getNodes().length();
                  choices.esValues = new ArrayList<>(choices.nChoices);
                  choices.esExports = new ArrayList<>(choices.nChoices);

                  for (int index = 0; index < choices.nChoices; ++index) {
                     TextNode displayNode = (TextNode) displayItems.getNodes().item(index);
                     choices.esValues.add(index, displayNode.getValue());
                     if (saveItems != null) {
                        TextNode saveNode = (TextNode) saveItems.getNodes().item(index);
                        String exportValue = saveNode.getValue();
                        if (exportValue.equals(rawValue)) {
                           selectedIndex = index;
                        }

                        choices.esExports.add(index, exportValue);
                     }
                  }

                  choiceField.setOptions(choices);
                  // With a match the value and appearance are updated; without one the appearance
                  // is regenerated only for one specific value of the UI element's open attribute.
                  if (selectedIndex != -1) {
                     choiceField.setValueFromEStr(choices.esExports.get(selectedIndex));
                     choiceField.generateAppearances(null, false);
                  } else if (((Element) uiElement).getEnum(XFA.OPENTAG) == 2293762) {
                     choiceField.generateAppearances(null, false);
                  }
               } else {
                  // No display items: the options entry is replaced by a COS null and the
                  // appearance regenerated.
                  choiceField.setOptions(choiceField.getCPDFields().getPDDoc().getCosDocument().createCosNull());
                  choiceField.generateAppearances(null, false);
               }

            }
         }
      }
   }

   /**
    * Dispatches the XFA event named by eventTag to target through the form model and returns the
    * event info as the handlers left it. During dispatch recalculating is forced true, so
    * recalculations asked for by event scripts are deferred, and the event model carries info.
    * Afterwards errors are reported and one recalculation runs under the previous recalculating
    * state. The finally block restores that flag and the previous event info, so a nested event
    * leaves the outer event's context intact; the return value is read before that restore.
    */
   com.adobe.xfa.EventPseudoModel.EventInfo fireEvent(int eventTag, Obj target, com.adobe.xfa.EventPseudoModel.EventInfo info) {
      String eventName = EnumAttr.getString(eventTag);
      com.adobe.xfa.EventPseudoModel.EventInfo previousInfo = null;
      boolean wasRecalculating = this.recalculating;

      try {
         if (target == null) {
            return this.eventModel.getEventInfo();
         } else {
            this.swapRecalculating(true);
            if (this.eventModel != null) {
               previousInfo = this.eventModel.getEventInfo();
            }

            // The execute reason is derived from the event name and holds only while the form
            // model handles the event.
            this.executeReason = ScriptHandler.stringToExecuteReason(eventName);
            if (this.eventModel != null) {
               this.eventModel.setEventInfo(info);
            }

            this.getFormModel().eventOccurred(eventName, target);
            // Without a PDF document the event info is returned right after dispatch, without
            // error reporting or recalculation.
            if (this.mpdDoc == null) {
               return this.eventModel.getEventInfo();
            }

            this.executeReason = 0;
            this.reportErrors();
            // Restored before runRecalculation so that, outside an enclosing recalculation, the
            // recalculation actually runs instead of being recorded as requested.
            this.swapRecalculating(wasRecalculating);
            this.runRecalculation(false, false, null);
            if (this.eventModel == null) {
               return null;
            }

            return this.eventModel.getEventInfo();
         }
      } finally {
         this.swapRecalculating(wasRecalculating);
         if (this.eventModel != null) {
            this.eventModel.setEventInfo(previousInfo);
         }

      }
   }

   public AcroFormLayout getAcroFormLayout() {
      return null;
   }

   /**
    * True when either form fill-in or form modification is permitted; a PDFException from the
    * permissions manager counts as not allowed.
    */
   public boolean getAllowFormUpdate() {
      try {
         if (this.permissionsManager.isPermitted(ObjectOperations.FORM_FILLIN) || this.permissionsManager.isPermitted(ObjectOperations.FORM_MODIFY)) {
            return true;
         }

         return false;
      } catch (PDFException e) {
         return false;
      }
   }

   /**
    * Looks the event pseudo model up by name through the form model's app model rather than using
    * the eventModel field; null when no $event model is registered.
    */
   com.adobe.xfa.EventPseudoModel.EventInfo currentEventInfo() {
      EventPseudoModel model = (EventPseudoModel) this.getFormModel().getAppModel().lookupPseudoModel("$event");
      com.adobe.xfa.EventPseudoModel.EventInfo info = null;
      if (model != null) {
         info = model.getEventInfo();
      }

      return info;
   }

   public boolean getDocReady() {
      return this.docReady;
   }

   /**
    * Null when no form model exists; otherwise the form model's default validate cast to this
    * package's Validate, the type syncFormModel installs.
    */
   public Validate getDefaultValidate() {
      FormModel formModel = FormModel.getFormModel(this.moAppModel, false);
      return formModel == null ? null : (Validate) formModel.getDefaultValidate();
   }

   EventPseudoModel getEventModel() {
      return this.eventModel;
   }

   /** True while XFAPlugin.initializeContext runs for this context. */
   boolean isInitializing() {
      return this.initializing;
   }

   void setInitializing(boolean initializing) {
      this.initializing = initializing;
   }

   /** True only while the form data is being processed (merged) during initialization. */
   boolean isProcessingData() {
      return this.processingData;
   }

   void setProcessingData(boolean processingData) {
      this.processingData = processingData;
   }

   /**
    * Loads the XFA packets into the application model and reads the document properties and
    * permissions from them. Returns false when nothing could be loaded or the XFA has no template.
    */
   boolean processTemplate() {
      // loadXfaData does nothing and returns false until both readiness flags are set.
      if (!this.loadXfaData()) {
         return false;
      }
      if (TemplateModel.getTemplateModel(this.moAppModel, false) == null) {
         return false;
      }
      // Called directly rather than through the lazy getters, so the properties are re-read from
      // the newly loaded configuration.
      this.loadDocumentProperties();
      this.enforcePermissions();
      return true;
   }

   /** Merges the data into the form (once per record for non-interactive forms). */
   void processData(boolean attachPeers) {
      this.initializeDocument(attachPeers);
   }

   /** The event information currently in effect, or null when no event model is attached. */
   com.adobe.xfa.EventPseudoModel.EventInfo getEventContext() {
      return this.eventModel == null ? null : this.eventModel.getEventInfo();
   }

   /** Fires an XFA event at target; see fireEvent. */
   com.adobe.xfa.EventPseudoModel.EventInfo dispatchEvent(int eventTag, Obj target, com.adobe.xfa.EventPseudoModel.EventInfo info) {
      return this.fireEvent(eventTag, target, info);
   }

   /**
    * Detaches the context registered for document and registers replacement instead (null leaves
    * the document without a context). The old context is not destroyed.
    */
   static void removeContext(PDFDocument document, DocumentContext replacement) {
      registerDocumentContext(document, replacement);
   }

   /**
    * Resolves a SOM expression against the form model; null when there is no form model or
    * resolution throws an ExFull.
    */
   public Node getFieldXFANode(String somExpression) {
      Node node = null;

      try {
         FormModel formModel = FormModel.getFormModel(this.moAppModel, false);
         if (formModel != null) {
            node = formModel.resolveNode(somExpression);
         }
      } catch (ExFull e) {
      }

      return node;
   }

   /**
    * Uses the AcroForm field's name as the SOM expression, so field names must resolve in the form
    * model to be linked.
    */
   public Node getFieldXFANode(CPDField field) {
      Node node = this.getFieldXFANode(field.getName());

      assert node == null || node instanceof FormField || node instanceof FormExclGroup;

      return node;
   }

   FormModel getFormModel() {
      return FormModel.getFormModel(this.moAppModel, false);
   }

   /**
    * Null when there is no app model or the $host entry is not a HostPseudoModel.
    */
   HostPseudoModel getHostPseudoModel() {
      HostPseudoModel hostModel = null;
      AppModel appModel = this.moAppModel;
      if (appModel != null) {
         Obj pseudoModel = appModel.lookupPseudoModel("$host");
         if (pseudoModel instanceof HostPseudoModel) {
            hostModel = (HostPseudoModel) pseudoModel;
         }
      }

      return hostModel;
   }

   public DocModAnalyzerParams.DocModAnalysisMode getMDPSetting() {
      return this.mdpSetting;
   }

   /**
    * Reads the first entry of the AcroForm Fields array: appearances are needed unless that field
    * has a V entry. A form with an empty or missing Fields array needs none, while a document
    * without an interactive form reports true.
    */
   public boolean getNeedAppearances() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      boolean needAppearances = true;
      PDFInteractiveForm interactiveForm = this.mpdDoc.getInteractiveForm();
      if (interactiveForm != null) {
         CosArray fields = interactiveForm.getDictionaryArrayValue(ASName.k_Fields);
         if (fields != null && fields.size() > 0) {
            CosObject firstField = fields.get(0);

            assert firstField instanceof CosDictionary && ((CosDictionary) firstField).get(ASName.k_Kids) != null;

            if (((CosDictionary) firstField).get(ASName.k_V) != null) {
               needAppearances = false;
            }
         } else {
            needAppearances = false;
         }
      }

      return needAppearances;
   }

   public boolean getNeedToValidate() {
      return this.needToValidate;
   }

   /**
    * Finds a top-level Packet or Model child of the app model by name, returning the first match
    * or null. The name dataDescription is special: it looks inside the first datasets child for a
    * dataGroup of that name and returns null, without scanning further siblings, when that child
    * lacks one.
    */
   Node findTopLevelNode(String name) {
      Node result = null;
      boolean dataDescription = false;
      if ("dataDescription".equals(name)) {
         name = "datasets";
         dataDescription = true;
      }

      for (Node child = this.moAppModel.getFirstXFAChild(); child != null; child = child.getNextXFASibling()) {
         assert child != null;

         if ((child instanceof Packet || child instanceof Model) && name.equals(child.getName())) {
            if (dataDescription) {
               for (Node grandChild = child.getFirstXFAChild(); grandChild != null; grandChild = grandChild.getNextXFASibling()) {
                  assert grandChild != null;

                  if (grandChild.getClassTag() == XFA.DATAGROUPTAG && "dataDescription".equals(grandChild.getName())) {
                     return grandChild;
                  }
               }

               return result;
            }

            result = child;
            break;
         }
      }

      return result;
   }

   /**
    * Getters like this one load the document properties on first use.
    */
   public int getPDFExtensionLevel() {
      if (!this.propertiesLoaded) {
         this.loadDocumentProperties();
      }

      return this.pdfExtensionLevel;
   }

   public String getPDFVersion() {
      if (!this.propertiesLoaded) {
         this.loadDocumentProperties();
      }

      return this.pdfVersion;
   }

   public boolean getPermsReady() {
      return this.permsReady;
   }

   public PermissionsManager getPermissionsManager() {
      return this.permissionsManager;
   }

   public XFAProcessingOptions getProcessingOptions() {
      return this.processingOptions;
   }

   /**
    * The superclass chooses the URL according to whether the document is certified.
    */
   public String getSubmitUrl() {
      return super.getSubmitUrl(isDocCertified2(this.mpdDoc));
   }

   TemplateModel getTemplateModel() {
      return TemplateModel.getTemplateModel(this.moAppModel, false);
   }

   boolean validationsEnabled() {
      FormModel formModel = FormModel.getFormModel(this.moAppModel, false);
      if (formModel == null) {
         return false;
      } else {
         return formModel.getValidationsEnabled();
      }
   }

   /**
    * 0 without a template, which dispatchEvents treats as too old for signing events.
    */
   public int getXFADocVersion() {
      TemplateModel templateModel = TemplateModel.getTemplateModel(this.moAppModel, false);
      if (templateModel != null) {
         return templateModel.getCurrentVersion();
      } else {
         return 0;
      }
   }

   boolean isContentSuppressed() {
      return this.contentSuppressed;
   }

   @Override
   public void handlePostMerge(Object data) {
      assert data != null;

      if (data instanceof DocumentContext) {
         try {
            DocumentContext context = (DocumentContext) data;
            context.enforcePermissions();
            if (!this.isDocDynamic(true)) {
               this.iterateAndProtectFieldMDPFields();
            }

         } catch (PDFException e) {
            throw new ExFull(e);
         }
      }
   }

   /**
    * Adds the template, configuration, locale-set and data model factories, plus a connection-set
    * factory only when form export or online access is permitted. With a context its manager is
    * used and a WSDL proxy is registered on the connection-set factory; without one a fresh
    * manager is created and no proxy is registered. Returns the data model factory so the caller
    * can keep it; a PDFException from the permission check becomes ExFull.
    */
   public static DataModelFactory addModelFactoriesToAppModel(AppModel appModel, PDFDocument document, DocumentContext context) {
      appModel.addFactory(new TemplateModelFactory());
      appModel.addFactory(new ConfigurationModelFactory());
      appModel.addFactory(new LocaleSetModelFactory());
      DataModelFactory dataModelFactory = new DataModelFactory();
      appModel.addFactory(dataModelFactory);

      try {
         PermissionsManager manager;
         WSDLConnectionSetProxy proxy = null;
         if (context != null) {
            manager = context.getPermissionsManager();
            proxy = new WSDLConnectionSetProxy(context, new com.adobe.pdfjt.services.xfa.form.Execute(context), context);
         } else {
            manager = createPermissionsManager(document);
         }

         if (manager.isPermitted(ObjectOperations.FORM_EXPORT) || manager.isPermitted(ObjectOperations.FORM_ONLINE)) {
            ConnectionSetModelFactory connectionSetFactory = new ConnectionSetModelFactory();
            if (proxy != null) {
               connectionSetFactory.registerProxy(proxy);
            }

            appModel.addFactory(connectionSetFactory);
         }

         return dataModelFactory;
      } catch (PDFException e) {
         throw new ExFull(e);
      }
   }

   /**
    * Returns the first DataModelFactory already added to the app model, or null.
    */
   private DataModelFactory findDataModelFactory() {
      for (ModelFactory factory : this.moAppModel.factories()) {
         if (factory instanceof DataModelFactory) {
            return (DataModelFactory) factory;
         }
      }

      return null;
   }

   @Override
   boolean resetAll() {
      if (!this.permsReady) {
         return false;
      } else if (!super.resetAll()) {
         return false;
      } else {
         AppModel appModel = this.moAppModel;
         appModel.addPseudoModel("$host", new XFAHostPseudoModel(this));
         if (appModel.lookupPseudoModel("$event") != null) {
            appModel.removePseudoModel("$event");
         }

         EventPseudoModel model = new EventPseudoModel(this);

         assert model != null;

         if (model != null) {
            appModel.addPseudoModel("$event", model);
            this.eventModel = model;
         }

         FormCalcScriptHandler formCalcHandler = new FormCalcScriptHandler(this);
         formCalcHandler.setDebugger(this.debugger);
         this.moAppModel.addScriptHandler(formCalcHandler);
         com.adobe.pdfjt.services.xfa.impl.JavaScriptHandler javaScriptHandler = new com.adobe.pdfjt.services.xfa.impl.JavaScriptHandler(this);
         javaScriptHandler.setDebugger(this.debugger);
         this.moAppModel.addScriptHandler(javaScriptHandler);
         // When the XFA DOM already exists its factories are in the app model, so the data factory
         // is looked up and the proxy registered on the existing connection-set model instead of
         // adding the factories again.
         if (XFADOMService.isXFADOMCreated(this.mpdDoc)) {
            this.moDataModelFactory = this.findDataModelFactory();
            ConnectionSetModel connectionSetModel = ConnectionSetModel.getConnectionSetModel(this.moAppModel, false);
            if (connectionSetModel != null) {
               connectionSetModel.registerProxy(new WSDLConnectionSetProxy(this, new com.adobe.pdfjt.services.xfa.form.Execute(this), this));
            }
         } else {
            this.moDataModelFactory = addModelFactoriesToAppModel(this.moAppModel, this.mpdDoc, this);
         }

         assert this.acroFormLayout == null;

         return true;
      }
   }

   /**
    * Resets every document property and reads it again: docShell from the catalog's NeedsRendering
    * boolean, the others from the XFA configuration through readConfigurationFlags. A shell is
    * only honoured for PDF version 1.6 or later, e.g. version 1.5 clears it, while an empty or
    * non-numeric version leaves it as read; a static shell document is marked as needing
    * rendering.
    */
   void loadDocumentProperties() {
      this.docDynamic = false;
      this.docInteractive = false;
      this.docAGMRendered = false;
      this.docShell = false;
      this.docXFAF = false;
      this.pdfExtensionLevel = -1;
      AppModel appModel = null;
      if (this.moAppModel != null) {
         appModel = this.moAppModel;
      }

      try {
         // A missing, non-boolean or unreadable NeedsRendering entry leaves docShell false.
         CosObject needsRendering = this.getCosDocument().getRoot().get(ASName.k_NeedsRendering);
         this.docShell = needsRendering instanceof CosBoolean && ((CosBoolean) needsRendering).booleanValue();
      } catch (PDFException e) {
      }

      // The holders carry results out of readConfigurationFlags, which overwrites all of them.
      BooleanHolder dynamicHolder = new BooleanHolder(this.docDynamic);
      BooleanHolder interactiveHolder = new BooleanHolder(this.docInteractive);
      BooleanHolder agmRenderedHolder = new BooleanHolder(this.docAGMRendered);
      BooleanHolder xfafHolder = new BooleanHolder(this.docXFAF);
      StringHolder versionHolder = new StringHolder(this.pdfVersion);
      IntegerHolder extensionLevelHolder = new IntegerHolder(this.pdfExtensionLevel);
      readConfigurationFlags(appModel, dynamicHolder, interactiveHolder, agmRenderedHolder, xfafHolder, versionHolder, extensionLevelHolder);
      this.docDynamic = dynamicHolder.value;
      this.docInteractive = interactiveHolder.value;
      this.docAGMRendered = agmRenderedHolder.value;
      this.docXFAF = xfafHolder.value;
      this.pdfVersion = versionHolder.value;
      this.pdfExtensionLevel = extensionLevelHolder.value;

      try {
         // Double.valueOf throws NumberFormatException for the empty version
         // readConfigurationFlags yields without a version element, and the shell flag is then
         // kept.
         double version = Double.valueOf(this.pdfVersion);
         if (this.docShell && version < 1.6) {
            this.docShell = false;
         }
      } catch (NumberFormatException e) {
      }

      if (this.docShell && !this.docDynamic) {
         this.shellNeedsRendering = true;
      }

      this.propertiesLoaded = true;
   }

   public boolean isAGMRenderEnabled() {
      return false;
   }

   public boolean isDocAGMRendered() {
      if (!this.propertiesLoaded) {
         this.loadDocumentProperties();
      }

      return this.docAGMRendered;
   }

   /**
    * With includeShell a shell document counts as dynamic even when the configuration says static.
    */
   public boolean isDocDynamic(boolean includeShell) {
      if (!this.propertiesLoaded) {
         this.loadDocumentProperties();
      }

      return this.docDynamic || includeShell && this.docShell;
   }

   public boolean isDocInteractive() {
      if (!this.propertiesLoaded) {
         this.loadDocumentProperties();
      }

      return this.docInteractive;
   }

   public boolean isDocShell() {
      if (!this.propertiesLoaded) {
         this.loadDocumentProperties();
      }

      return this.docShell;
   }

   public boolean isDocXFAF() {
      if (!this.propertiesLoaded) {
         this.loadDocumentProperties();
      }

      return this.docXFAF;
   }

   public boolean isRollbackDoc() {
      return this.rollbackDoc;
   }

   /**
    * Setter for the rollback flag, which makes syncFormModel merge with fields locked.
    */
   public void isRollbackDoc(boolean rollbackDoc) {
      this.rollbackDoc = rollbackDoc;
   }

   @Override
   boolean loadXfaData() {
      boolean loaded = false;
      if (this.permsReady && this.docReady) {
         boolean result = super.loadXfaData();
         if (result) {
            TemplateModel templateModel = TemplateModel.getTemplateModel(this.moAppModel, false);
            if (templateModel != null) {
               int currentVersion = templateModel.getCurrentVersion();
               if (this.moAppModel.getSourceBelow() == 8192001) {
                  this.moAppModel.setVersionRestriction(currentVersion, 8323074);
               }
            }
         }

         return result;
      } else {
         return loaded;
      }
   }

   /**
    * Advances the data window by one record and returns whether a record is still defined, so
    * initializeDocument's loop stops after the last record; false when there is no data model or
    * no defined window.
    */
   boolean moveToNextRecord() {
      DataWindow dataWindow = null;
      DataModel dataModel = DataModel.getDataModel(this.moAppModel, false, false);
      if (dataModel != null) {
         dataWindow = dataModel.getDataWindow();
      }

      if (dataWindow != null && dataWindow.isDefined()) {
         dataWindow.moveCurrentRecord(1);
         return dataWindow.isDefined();
      } else {
         return false;
      }
   }

   public void setFirstAppearancesGenerated(boolean generated) {
      this.firstAppearancesGenerated = generated;
   }

   public boolean getNeedAppearancesToExplicitFalseAfterLoad() {
      return this.needAppearancesToExplicitFalseAfterLoad;
   }

   public void setNeedAppearancesToExplicitFalseAfterLoad(boolean value) {
      this.needAppearancesToExplicitFalseAfterLoad = value;
   }

   /**
    * Merges the form, once for interactive documents and once per data record for dynamic
    * non-interactive ones; static non-interactive documents skip the merge. mbIsReady stays false
    * until the end, and stays false when the document is not ready or has no template. With
    * attachPeers this context also peers every model except the form model and every packet
    * outside the xfdf and metadata namespaces, and the models' dirty flags are cleared.
    */
   void initializeDocument(boolean attachPeers) {
      this.mbIsReady = false;
      if (this.docReady && this.permsReady) {
         TemplateModel templateModel = TemplateModel.getTemplateModel(this.moAppModel, false);
         if (templateModel == null) {
            return;
         }

         if (this.isDocInteractive() || this.isDocDynamic(true)) {
            this.loadValidateOptions();

            // do-while: the first record is merged unconditionally; further records only for
            // non-interactive documents while moveToNextRecord finds one.
            do {
               this.syncFormModel(true);
            } while (!this.isDocInteractive() && this.moveToNextRecord());
         }

         if (attachPeers) {
            for (Node child = this.moAppModel.getFirstXMLChild(); child != null; child = child.getNextXMLSibling()) {
               if (child instanceof Model) {
                  Model model = (Model) child;
                  // The form model is peered by syncFormModel, so it is skipped here; its dirty
                  // flags are still cleaned.
                  if (!(child instanceof FormModel)) {
                     model.addPeer(this);
                  }

                  model.cleanDirtyFlags();
               } else if (child instanceof Packet) {
                  String ns = ((Packet) child).getNS();
                  if (!"http://ns.adobe.com/xfdf/".equals(ns) && !"adobe:ns:meta/".equals(ns)) {
                     ((Packet) child).addPeer(this);
                  }
               }
            }
         }

         this.initialized = true;
         this.mbIsReady = true;
      }
   }

   /**
    * Locks or unlocks the data model when one exists.
    */
   void setDataPermsLock(boolean lock) {
      DataModel dataModel = DataModel.getDataModel(this.moAppModel, false, false);
      if (dataModel != null) {
         dataModel.setPermsLock(lock);
      }

   }

   /**
    * Applies the same lock to the template, configuration, connection-set and locale-set models,
    * the stylesheet packet and every dataDescription group in the data model, skipping any that
    * are absent; the rest of the data model is handled by setDataPermsLock.
    */
   void setModelsPermsLock(boolean lock) {
      TemplateModel templateModel = TemplateModel.getTemplateModel(this.moAppModel, false);
      if (templateModel != null) {
         templateModel.setPermsLock(lock);
      }

      ConfigurationModel configurationModel = ConfigurationModel.getConfigurationModel(this.moAppModel, false);
      if (configurationModel != null) {
         configurationModel.setPermsLock(lock);
      }

      ConnectionSetModel connectionSetModel = ConnectionSetModel.getConnectionSetModel(this.moAppModel, false);
      if (connectionSetModel != null) {
         connectionSetModel.setPermsLock(lock);
      }

      Node stylesheet = this.findTopLevelNode("stylesheet");
      if (stylesheet != null) {
         stylesheet.setPermsLock(lock);
      }

      LocaleSetModel localeSetModel = LocaleSetModel.getLocaleSetModel(this.moAppModel, false);
      if (localeSetModel != null) {
         localeSetModel.setPermsLock(lock);
      }

      DataModel dataModel = DataModel.getDataModel(this.moAppModel, false, false);
      if (dataModel != null) {
         for (Node child = dataModel.getFirstXFAChild(); child != null; child = child.getNextXFASibling()) {
            assert child != null;

            if (child.getClassTag() == XFA.DATAGROUPTAG && "dataDescription".equals(child.getName())) {
               child.setPermsLock(lock);
            }
         }
      }

   }

   /**
    * Locks or unlocks the top-level xfdf packet when present.
    */
   void setXfdfPermsLock(boolean lock) {
      Node xfdf = this.findTopLevelNode("xfdf");
      if (xfdf != null) {
         xfdf.setPermsLock(lock);
      }

   }

   // An operation denied only by the XFA permission providers still counts as permitted
   boolean isOperationPermitted(ObjectOperations operation) {
      // Returns true when permitted. Otherwise it scans the denying handlers: any DocMDP, UR or
      // standard provider makes it false at once, and an XFA_S or XFA_D provider marks the denial
      // as XFA-only. Example: denied by XFA_D and the standard provider gives false in either
      // order; denied only by XFA_S gives true; denied only by some other provider gives false. A
      // PDFException returns what was found so far.
      boolean deniedOnlyByXFA = false;

      try {
         if (this.permissionsManager.isPermitted(operation)) {
            return true;
         }

         Iterator iterator = this.permissionsManager.getDenyingHandlers(operation).iterator();
         if (iterator != null) {
            while (iterator.hasNext()) {
               PermissionProvider provider = (PermissionProvider) iterator.next();
               if (provider instanceof PermissionProviderDocMDP || provider instanceof PermissionProviderUR || provider instanceof PermissionProviderStandard) {
                  return false;
               }

               if (provider instanceof PermissionProviderXFA_S || provider instanceof PermissionProviderXFA_D) {
                  deniedOnlyByXFA = true;
               }
            }
         }

         return deniedOnlyByXFA;
      } catch (PDFException e) {
         return deniedOnlyByXFA;
      }
   }

   /**
    * Recalculates the whole form with the recalculating flag set, passing a Validate built with
    * arguments true, false, false, false when validations are on and null otherwise, then restores
    * the previous flag.
    */
   void recalculateForm() {
      boolean wasRecalculating = this.swapRecalculating(true);
      FormModel formModel = this.getFormModel();
      if (formModel.getValidationsEnabled()) {
         formModel.recalculate(true, new Validate(this, true, false, false, false), false);
      } else {
         formModel.recalculate(true, null, false);
      }

      this.swapRecalculating(wasRecalculating);
   }

   /**
    * Runs a recalculation unless one is in progress, in which case it only records the request;
    * the loop repeats while requests arrive during a pass, and a null validate is replaced by a
    * new default Validate each pass. Afterwards a data change seen by updateFromPeer triggers a
    * full re-merge, a pending AcroForm sync is retried with UPDATE_ACROFORM, and errors are
    * reported. Does nothing when there is no form model.
    */
   void runRecalculation(boolean recalculateAll, boolean checkOnly, FormModel.Validate validate) {
      if (this.recalculating) {
         this.recalculationRequested = true;
      } else {
         FormModel formModel = FormModel.getFormModel(this.moAppModel, false);
         if (formModel != null) {
            do {
               this.recalculating = true;
               this.recalculationRequested = false;
               if (validate != null) {
                  formModel.recalculate(recalculateAll, validate, checkOnly);
               } else {
                  formModel.recalculate(recalculateAll, new Validate(this), checkOnly);
               }

               this.recalculating = false;
            } while (this.recalculationRequested);

            // syncFormModel clears dataChanged, so the re-merge runs once per call.
            if (this.dataChanged) {
               this.syncFormModel(true);
               this.refreshFormState(true, true);
            }

            if (this.acroFormSyncPending) {
               this.syncAcroFormFields(DocumentContext.EnumFieldsCode.UPDATE_ACROFORM);
            }

            this.reportErrors();
         }
      }

   }

   /**
    * Empties the listener list from the end and marks the AcroForm sync pending so the next
    * syncAcroFormFields relinks.
    */
   void clearFormListeners() {
      while (this.formListeners.size() > 0) {
         FormListener listener = this.formListeners.last();
         this.formListeners.removeLast();
      }

      this.acroFormSyncPending = true;
   }

   /**
    * Turns the app model's error list into one alert. When a submit, print, save-validation or
    * execute cancellation is present, reported null-test failures are dropped; if unreported ones
    * remain, the cancellations and null-test failures are removed and the whole list is cleared.
    * Null-test failures whose text is at most one character are dropped in every case. The
    * remaining texts are joined until 30 newlines, and at the seventh error a limit message with a
    * remaining count is added.
    */
   void reportErrors() {
      List errorList = this.moAppModel.getErrorList();
      boolean clearAll = false;
      if (!errorList.isEmpty() && (containsResId(errorList, ResId.FormSubmitCancelled) || containsResId(errorList, ResId.FormPrintCancelled) || containsResId(errorList, ResId.FormValidationForSaveFailed) || containsResId(errorList, ResId.FormExecuteCancelled))) {
         removeMatchingErrors(errorList, ResId.VALIDATE_NULLTEST_FAILED, false, true);
         if (containsResId(errorList, ResId.VALIDATE_NULLTEST_FAILED)) {
            removeMatchingErrors(errorList, ResId.FormSubmitCancelled, false, false);
            removeMatchingErrors(errorList, ResId.FormPrintCancelled, false, false);
            removeMatchingErrors(errorList, ResId.FormValidationForSaveFailed, false, false);
            removeMatchingErrors(errorList, ResId.FormExecuteCancelled, false, false);
            removeMatchingErrors(errorList, ResId.VALIDATE_NULLTEST_FAILED, false, false);
            clearAll = true;
         }
      }

      // Null-test failures with empty text have nothing to show and are removed whether reported
      // or not.
      removeMatchingErrors(errorList, ResId.VALIDATE_NULLTEST_FAILED, true, false);
      if (errorList.isEmpty() || clearAll) {
         this.moAppModel.clearErrorList();
      }

      if (!errorList.isEmpty()) {
         StringBuilder message = new StringBuilder();
         int lineCount = 0;
         int size = errorList.size();

         // Example: ten one-line errors append those at indexes 0 to 6; at index 6 the check below
         // fires and formats the limit message with 10 - 6 = 4.
         for (int index = 0; index < size; ++index) {
            ExFull error = (ExFull) errorList.get(index);
            error.resolve();
            String text = error.toString();
            // lineCount accumulates the newlines of all texts so far; a text that brings it to 30
            // or more is not appended.
            if (text != null && lineCount < 30) {
               int length = text.length();

               for (int pos = 0; pos < length; ++pos) {
                  if (text.charAt(pos) == '\n') {
                     ++lineCount;
                  }
               }

               if (lineCount < 30) {
                  message.append(text);
               }
            }

            if (lineCount > 30 || index > 5) {
               MsgFormatPos limitMessage = new MsgFormatPos(ResId.MessageLimitExceeded);
               limitMessage.format(size - index);
               message.append('\n');
               message.append(limitMessage.toString());
               break;
            }
         }

         // The list is cleared before the alert, so the same errors are not shown twice.
         this.moAppModel.clearErrorList();
         Utils.AlertNote(message.toString(), 3670018, this.mpdDoc);
      }

   }

   public void setDocReady() {
      this.docReady = true;
   }

   void setDirtyOnSetup(boolean dirtyOnSetup) {
      this.dirtyOnSetup = dirtyOnSetup;
   }

   public void setMDPSetting(DocModAnalyzerParams.DocModAnalysisMode mode) {
      this.mdpSetting = mode;
   }

   public void setNeedToValidate(boolean needToValidate) {
      this.needToValidate = needToValidate;
   }

   public void setPermsReady() {
      this.permsReady = true;
   }

   public void setProcessingOptions(XFAProcessingOptions options) {
      this.processingOptions = options;
   }

   void onTemplateChanged(String name) {
   }

   /**
    * Reads the validate setting from the configuration's acrobat element, or from present when
    * acrobat has none, and records each recognised space-separated token. When neither element
    * exists the schema default for validate under acrobat is used. Example: the text preSubmit
    * preSave stores two true entries. Entries are only added, never removed, so repeated calls
    * accumulate.
    */
   void loadValidateOptions() {
      ConfigurationModel configurationModel = ConfigurationModel.getConfigurationModel(this.moAppModel, false);
      if (configurationModel != null) {
         boolean found = false;
         String options = null;
         Element validate = null;
         Element acrobat = configurationModel.peekElement(XFA.ACROBATTAG, false, 0);
         if (acrobat != null) {
            validate = acrobat.peekElement(XFA.VALIDATETAG, false, 0);
         }

         if (validate == null) {
            Element present = configurationModel.peekElement(XFA.PRESENTTAG, false, 0);
            if (present != null) {
               validate = present.peekElement(XFA.VALIDATETAG, false, 0);
            }
         }

         if (validate != null) {
            // A validate element without text still counts as found, so the schema default is not
            // consulted and no option is set.
            Object property = validate.getProperty(XFA.TEXTNODETAG, 0);
            if (property instanceof TextNode) {
               options = ((TextNode) property).getValue();
            }

            found = true;
         }

         if (!found) {
            options = configurationModel.getSchema().defaultAttribute(XFA.VALIDATETAG, XFA.ACROBATTAG).toString();
         }

         if (!StringUtils.isEmpty(options)) {
            StringTokenizer tokenizer = new StringTokenizer(options, " ");
            while (tokenizer.hasMoreTokens()) {
               String token = tokenizer.nextToken();
               if ("preSubmit".equals(token)) {
                  this.validateOptions.put("preSubmit", true);
               } else if ("prePrint".equals(token)) {
                  this.validateOptions.put("prePrint", true);
               } else if ("preSave".equals(token)) {
                  this.validateOptions.put("preSave", true);
               } else if ("preExecute".equals(token)) {
                  this.validateOptions.put("preExecute", true);
               }
            }

         }
      }
   }

   void setContentSuppressed(boolean suppressed) {
      this.contentSuppressed = suppressed;
   }

   /**
    * Reads the legacy v2.7 event-model setting from this context's app model.
    */
   public boolean useLegacy27XFAEventModel() {
      return this.moAppModel.getLegacySetting(AppModel.XFA_LEGACY_V27_EVENTMODEL);
   }

   /**
    * Looks at the context registered for document, which need not be this one; false when none is
    * registered or it has no app model.
    */
   public boolean useLegacyXFAEventModel(PDFDocument document) {
      DocumentContext context = find(document, false, null);
      return context != null && context.moAppModel != null ? context.moAppModel.getLegacySetting(AppModel.XFA_LEGACY_EVENTMODEL) : false;
   }

   EnumFieldsCode getFieldsUpdateCode() {
      return this.fieldsUpdateCode;
   }

   /**
    * The Peer methods delegate to peerImpl; adding, muting and deafening create it on demand.
    */
   @Override
   public void addPeer(Peer peer) {
      if (this.peerImpl == null) {
         this.peerImpl = new PeerImpl(this);
      }

      this.peerImpl.addPeer(peer);
   }

   @Override
   public void addPeeredNode(Peer peer) {
      if (this.peerImpl == null) {
         this.peerImpl = new PeerImpl(this);
      }

      this.peerImpl.addPeeredNode(peer);
   }

   @Override
   public void clearPeers() {
      if (this.peerImpl != null) {
         this.peerImpl.clearPeers();
      }

   }

   @Override
   public void deafen() {
      if (this.peerImpl == null) {
         this.peerImpl = new PeerImpl(this);
      }

      this.peerImpl.deafen();
   }

   @Override
   public Peer getPeer(int index) {
      return this.peerImpl == null ? null : this.peerImpl.getPeer(index);
   }

   @Override
   public boolean isDeaf() {
      return this.peerImpl == null ? false : this.peerImpl.isDeaf();
   }

   @Override
   public boolean isMute() {
      return this.peerImpl == null ? false : this.peerImpl.isMute();
   }

   @Override
   public void mute() {
      if (this.peerImpl == null) {
         this.peerImpl = new PeerImpl(this);
      }

      this.peerImpl.mute();
   }

   @Override
   public void notifyPeers(int eventType, String arg1, Object arg2) {
      if (this.peerImpl != null) {
         this.peerImpl.notifyPeers(eventType, arg1, arg2);
      }

   }

   @Override
   public void removePeer(Peer peer) {
      if (this.peerImpl != null) {
         this.peerImpl.removePeer(peer);
      }

   }

   @Override
   public void removePeeredNode(Peer peer) {
      if (this.peerImpl != null) {
         this.peerImpl.removePeeredNode(peer);
      }

   }

   @Override
   public void unDeafen() {
      if (this.peerImpl != null) {
         this.peerImpl.unDeafen();
      }

   }

   @Override
   public void unMute() {
      if (this.peerImpl != null) {
         this.peerImpl.unMute();
      }

   }

   @Override
   public void peerRemoved(Peer peer) {
   }

   @Override
   public void updateFromPeer(Object source, int eventType, String arg1, Object arg2) {
      if (eventType == 0 && "Dirtied".equals(arg1)) {
         this.mpdDoc.getCosDocument().markDirty();
         this.contentChanged(true);
      } else {
         if (source instanceof DataWindow) {
            this.dataChanged = true;
         }

         if (eventType == 0 && source instanceof FormModel) {
            this.dataChanged = false;
            // Forced so syncAcroFormFields runs even when the last sync already cleared the flag.
            this.acroFormSyncPending = true;
            this.syncAcroFormFields(DocumentContext.EnumFieldsCode.UPDATE_ACROFORM);
            FormModel formModel = FormModel.getFormModel(this.moAppModel, true);
            // Set directly rather than swapped, so it is false once this pass ends.
            this.recalculating = true;
            if (this.validationsEnabled()) {
               formModel.recalculate(true, new Validate(this, true, false, false, false), false);
            } else {
               formModel.recalculate(true, null, false);
            }

            this.recalculating = false;
            this.reportErrors();
            this.contentChanged(false);
         }

      }
   }

   public void performRendering() {
      if (this.acroFormLayout != null && this.isDocDynamic(true)) {
         return;
      }

   }

   public Node getPacketToIgnoreWhileComparisonDuringSubmit() {
      return this.packetToIgnore;
   }

   void setPacketToIgnore(Node node) {
      this.packetToIgnore = node;
   }

   /**
    * Walks the document's signature fields and, for each signed one whose qualified name resolves
    * to an XFA Field, lets FieldMDP protect the fields it covers, passing protect operation type
    * 5.
    */
   public void iterateAndProtectFieldMDPFields() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
      Iterator iterator = SignatureManager.newInstance(this.mpdDoc).getPDFSignatureFieldIterator();

      while (iterator.hasNext()) {
         SignatureFieldInterface signatureField = (SignatureFieldInterface) iterator.next();
         if (signatureField.isSigned()) {
            Node xfaNode = this.getFieldXFANode(signatureField.getQualifiedName());
            if (xfaNode instanceof Field) {
               FieldMDP fieldMDP = new FieldMDP(this.mpdDoc, (Field) xfaNode);
               fieldMDP.protectXFAFieldMDPFields(new FieldMDP.ProtectOperationType(5));
            }
         }
      }

   }

   /**
    * Keeps at most one XFADOMServiceListener in the document's registry and stores context on it;
    * a new listener takes the context's processing options, or none when context is null. Passing
    * null therefore detaches any context while keeping the listener.
    */
   static void registerDocumentContext(PDFDocument document, DocumentContext context) {
      DocumentListenerRegistry registry = document.getListenerRegistry();
      XFADOMServiceListener listener = (XFADOMServiceListener) registry.getListener(XFADOMServiceListener.class);
      if (listener == null) {
         if (context != null) {
            listener = new XFADOMServiceListener(document, null, context.processingOptions);
         } else {
            listener = new XFADOMServiceListener(document, null, null);
         }

         registry.registerListener(XFADOMServiceListener.class, listener);
      }

      listener.setDocumentContext(context);
   }

   /**
    * Asks the ready context's permissions manager whether form fill-in is allowed; a
    * PDFUnableToCompleteOperationException counts as not allowed.
    */
   public static boolean AFPDDocFillerIsOK(PDFDocument document) {
      boolean allowed = false;
      DocumentContext context = find(document, true, null);

      try {
         allowed = context.getPermissionsManager().isPermitted(ObjectOperations.FORM_FILLIN);
      } catch (PDFUnableToCompleteOperationException e) {
      }

      return allowed;
   }

   /**
    * Returns the context stored on the document's XFADOMServiceListener. registered, when given,
    * reports whether a context exists at all, while mustBeReady hides one whose isReady is false;
    * for instance a context still initializing gives null with registered set to true.
    */
   public static DocumentContext find(PDFDocument document, boolean mustBeReady, BooleanHolder registered) {
      DocumentListenerRegistry registry = document.getListenerRegistry();
      XFADOMServiceListener listener = (XFADOMServiceListener) registry.getListener(XFADOMServiceListener.class);
      DocumentContext context = null;
      if (listener != null) {
         context = listener.getDocumentContext();
      }

      if (registered != null) {
         registered.value = context != null;
      }

      return mustBeReady && context != null && !context.isReady() ? null : context;
   }

   /**
    * Computes document flags from the XFA configuration and template, first resetting all outputs
    * (version empty, extension level -1). dynamicRender comes from acrobat.acrobat7.dynamicRender;
    * interactive, version and extension level come from the pdf element named by
    * present.destination, or $.pdf. A version below 1.6 clears dynamicRender. The template decides
    * last: one base profile value makes the document XFAF and static, legacy positioning keeps AGM
    * rendering off, otherwise a dynamic document without legacy rendering may get AGM rendering.
    */
   static void readConfigurationFlags(AppModel appModel, BooleanHolder dynamicRender, BooleanHolder interactive, BooleanHolder agmRendered, BooleanHolder xfaf, StringHolder pdfVersion, IntegerHolder extensionLevel) {
      dynamicRender.value = false;
      interactive.value = false;
      agmRendered.value = false;
      xfaf.value = false;
      pdfVersion.value = "";
      extensionLevel.value = -1;
      double version = 0.0D;
      if (appModel != null) {
         ConfigurationModel configurationModel = ConfigurationModel.getConfigurationModel(appModel, false);
         if (configurationModel != null) {
            Node dynamicRenderNode = configurationModel.resolveNode("acrobat.acrobat7.dynamicRender");
            if (dynamicRenderNode instanceof ConfigurationValue) {
               String value = ((ConfigurationValue) dynamicRenderNode).getValue().toString();
               dynamicRender.value = value.equals(EnumAttr.getString(1080426497));
            } else {
               dynamicRender.value = false;
            }

            Element present = configurationModel.getElement(XFA.PRESENTTAG, 0);
            if (present != null) {
               Node pdf = null;
               Element destination = present.getElement(XFA.DESTINATIONTAG, 0);
               if (destination instanceof ConfigurationValue) {
                  String destinationValue = ((ConfigurationValue) destination).getValue().toString();
                  if (!StringUtils.isEmpty(destinationValue)) {
                     pdf = present.resolveNode(destinationValue);
                  }
               }

               // Falls back to $.pdf when the destination is empty, does not resolve, or names
               // something other than a pdf element.
               if (pdf == null || !pdf.isSameClass(XFA.PDFTAG)) {
                  pdf = present.resolveNode("$.pdf");
               }

               if (pdf instanceof Element) {
                  Element interactiveElement = ((Element) pdf).getElement(XFA.INTERACTIVETAG, 0);
                  if (interactiveElement instanceof ConfigurationValue) {
                     String interactiveValue = ((ConfigurationValue) interactiveElement).getValue().toString();
                     if ("1".equals(interactiveValue)) {
                        interactive.value = true;
                     }
                  }

                  Element versionElement = ((Element) pdf).getElement(XFA.VERSIONTAG, 0);
                  if (versionElement instanceof ConfigurationValue) {
                     pdfVersion.value = ((ConfigurationValue) versionElement).getValue().toString();
                     // Example: version 1.5 turns dynamic rendering off even when the acrobat7
                     // setting asked for it.
                     if (!StringUtils.isEmpty(pdfVersion.value) && Numeric.stringToDouble(pdfVersion.value, false) < 1.6D) {
                        dynamicRender.value = false;
                     }

                     // The extension level is read only when a version element exists; safeNumber
                     // converts its text.
                     Element extensionLevelElement = ((Element) pdf).peekElement(XFA.ADOBEEXTENSIONLEVELTAG, false, 0);
                     if (extensionLevelElement instanceof ConfigurationValue) {
                        String extensionLevelValue = ((ConfigurationValue) extensionLevelElement).getValue().toString();
                        extensionLevel.value = StringUtils.safeNumber(extensionLevelValue);
                     }
                  }
               }
            }
         }

         // Template settings are applied after the configuration, so the base-profile branch
         // overrides dynamicRender.
         TemplateModel templateModel = TemplateModel.getTemplateModel(appModel, false);
         if (templateModel != null) {
            int baseProfile = templateModel.getEnum(XFA.BASEPROFILETAG);
            if (baseProfile == 7602177) {
               dynamicRender.value = false;
               xfaf.value = true;
            } else if (templateModel.getLegacySetting(AppModel.XFA_LEGACY_POSITIONING)) {
               agmRendered.value = false;
            } else if (dynamicRender.value && (!isCompatDisabled() || templateModel.getCurrentVersion() >= 33) && !templateModel.getLegacySetting(AppModel.XFA_LEGACY_RENDERING)) {
               agmRendered.value = true;
            }
         }

      }
   }

   /**
    * Matches only the first resource id of each error.
    */
   static boolean containsResId(List<ExFull> errors, int resId) {
      for (int index = 0; index < errors.size(); ++index) {
         if (errors.get(index).getResId(0) == resId) {
            return true;
         }
      }

      return false;
   }

   /**
    * False also when the signature manager cannot be created or queried.
    */
   static boolean isDocCertified2(PDFDocument document) {
      try {
         SignatureManager manager = SignatureManager.newInstance(document);
         return manager.isDocCertified();
      } catch (PDFException e) {
         return false;
      }
   }

   static boolean isCompatDisabled() {
      if (0 != 0) {
         return true;
      }

      return 1 == 0;
   }

   /**
    * Reads the legacy positioning setting of the registered context; false without one.
    */
   public static boolean isLegacyXFADoc(PDFDocument document) {
      DocumentContext context = find(document, false, null);
      if (context != null && context.moAppModel != null) {
         return context.moAppModel.getLegacySetting(AppModel.XFA_LEGACY_POSITIONING);
      } else {
         return false;
      }
   }

   /**
    * Returns the registered context, or creates one: it is made permission-ready, reset so its app
    * model has factories and scripting, and checked with CosDocument.isXFADoc; only when that
    * check succeeds is it registered on the document and given the parsed XFA Document.
    */
   public static DocumentContext isXFADoc(PDFDocument document) {
      BooleanHolder registered = new BooleanHolder(false);
      DocumentContext context = find(document, false, registered);
      if (context == null) {
         if (registered.value) {
            return null;
         }

         context = new DocumentContext(document, true);
         context.setPermsReady();
         context.resetAll();
         Document xfaDocument = new Document(context.moAppModel);
         if (CosDocument.isXFADoc(document, xfaDocument, null, false, false, XFADOMService.isXFADOMCreated(document))) {
            registerDocumentContext(document, context);
            context.setDocument(xfaDocument);
         }
      }

      return context;
   }

   /**
    * Removes errors whose first resource id is resId; reportedOnly limits removal to reported
    * errors and emptyOnly to texts of at most one character. Kept errors stay in order and the
    * list is rebuilt only when something was removed. Example: ids A, B, A with both filters off
    * leave just B and return true.
    */
   static boolean removeMatchingErrors(List<ExFull> errors, int resId, boolean emptyOnly, boolean reportedOnly) {
      boolean removed = false;
      Storage<ExFull> remaining = new Storage<>();

      for (int index = 0; index < errors.size(); ++index) {
         if (errors.get(index).getResId(0) == resId && (!reportedOnly || errors.get(index).wasReported()) && (!emptyOnly || errors.get(index).toString().length() <= 1)) {
            removed = true;
         } else {
            remaining.add(errors.get(index));
         }
      }

      if (removed) {
         errors.clear();
         errors.addAll(remaining);
      }

      return removed;
   }

   /**
    * Signing stages passed to dispatchEvents: only DSWillSign can be cancelled; DSDidSign and
    * DSFailSign fire the same event.
    */
   public static enum DSNotificationType {
      DSWillSign,
      DSDidSign,
      DSFailSign;
   }

   /**
    * Inner, non-static class, so instances need an enclosing DocumentContext; dispatchEvents reads
    * both fields and needs sigField set.
    */
   public class SignEventInfo {
      public SignatureFieldInterface sigField;
      public DSNotificationType notificationID;
   }

   /**
    * Drives syncField: LOCK makes fields read-only, UPDATE_NONE links without pushing values and
    * leaves the sync pending, and UPDATE_ACROFORM and UPDATE_BOTH both push XFA values into the
    * AcroForm fields.
    */
   static enum EnumFieldsCode {
      UPDATE_XFA,
      UPDATE_ACROFORM,
      UPDATE_BOTH,
      LOCK,
      UPDATE_NONE;
   }
}
