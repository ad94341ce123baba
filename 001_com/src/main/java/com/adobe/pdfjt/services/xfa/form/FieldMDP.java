/*
 * Applies, removes and checks field-level modification rules that an XFA signature field declares
 * through the manifest element in its signature UI. The constructor finds that manifest once, from
 * the template side of the signature field. The manifest's action string ("include", "exclude" or
 * "all") picks one of three iterators. Each walks template fields and exclusion groups and runs a
 * pluggable XFAIteratorAction on them, or on the form-model instances built from them. Those
 * actions collect nodes, reset or sync access, set or clear permission locks, or mark a reference.
 * doFieldMDPAnalysis must run initValidation first; it then compares the manifest and the nodes it
 * resolves in the current and rollback revisions. The iterators read the shared manifestNode
 * field, which nodeListsMatch reassigns while it runs.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.digsig.PDFFieldAction;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.services.digsig.SigFieldLock;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureFieldXFA;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.digsig.XFAChangeLogger;
import com.adobe.pdfjt.services.digsig.digsigframework.XFAValidationContext;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams;
import com.adobe.pdfjt.services.digsig.impl.SigningUtils;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.acroform.CPDFields;
import com.adobe.pdfjt.services.xfa.acroform.PDDoc2CPDFields;
import com.adobe.pdfjt.services.xfa.impl.SOMExpressionUtils;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;
import com.adobe.pdfjt.services.xfa.impl.XFAIteratorAction;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.Document;
import com.adobe.xfa.Element;
import com.adobe.xfa.EnumAttr;
import com.adobe.xfa.Manifest;
import com.adobe.xfa.Node;
import com.adobe.xfa.NodeList;
import com.adobe.xfa.NodeListFilter;
import com.adobe.xfa.Obj;
import com.adobe.xfa.ProtoableNode;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.configuration.ConfigurationModel;
import com.adobe.xfa.data.DataModel;
import com.adobe.xfa.form.FormDataListener;
import com.adobe.xfa.form.FormExclGroup;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.form.FormManifest;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.service.canonicalize.Canonicalize;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.Peer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldMDP {

    /**
     * Document all operations run against: the source of the document type, the cached XFA DOM,
     * the form-DOM check and the list of signature fields.
     */
    private PDFDocument pdfDocument;
    /**
     * XFA view of the signature field whose manifest this instance applies; its qualified name is
     * skipped when other signatures are checked for references.
     */
    private SignatureFieldXFA signatureField;
    /**
     * Manifest element from the signature field's template definition, or null when the field has
     * no UI, no UI child or no manifest; every iterator reads it, and nodeListsMatch overwrites
     * it.
     */
    private Element manifestNode;

    public Element getManifestNode() {
        return manifestNode;
    }

    /**
     * Appends every visited node to the caller's list; it is used wherever the resolved nodes
     * themselves are needed, and always with a fresh ArrayList.
     */
    final XFAIteratorAction<List<Node>> collectNodeAction =
        new XFAIteratorAction<List<Node>>() {
            @Override
            public void action(Node node, List<Node> context) {
                context.add(node);
            }
        };

    /**
     * Records the SOM expressions of template fields and exclusion groups only; form-model
     * instances, a missing template model and a null list are all ignored. iterateExcludedNodes
     * uses it to build the list of names to leave out.
     */
    public final XFAIteratorAction<List<String>> populateFieldNames =
        new XFAIteratorAction<List<String>>() {
            @Override
            public void action(Node node, List<String> context) {
                TemplateModel tm =
                    TemplateModel.getTemplateModel(node.getModel().getAppModel(), false);
                // The expression is taken relative to the template model, so it can be compared
                // with the template nodes that ManifestExclusionFilter tests.
                if (tm != null && context != null && (isPlainField(node) || isPlainExclGroup(node))) {
                    final String somExpr = node.getSOMExpression(tm, false);
                    assert(somExpr.length() > 0);
                    if (somExpr.length() > 0)
                        context.add(somExpr);
                }
            }
        };

    /**
     * This and the next three actions ignore their context, so callers pass null; with a null
     * context the iterators route every node through iterateProtoedNodes, so these actions reach
     * the form-model instances.
     */
    final XFAIteratorAction<List<Node>> permsLockAction =
        new XFAIteratorAction<List<Node>>() {
            @Override
            public void action(Node node, List<Node> context) {
                setPermsLock(node);
            }
        };

    final XFAIteratorAction<List<Node>> accessResetAction =
        new XFAIteratorAction<List<Node>>() {
            @Override
            public void action(Node node, List<Node> context) {
                resetAccessTag(node);
            }
        };

    final XFAIteratorAction<List<Node>> permsUnlockAction =
        new XFAIteratorAction<List<Node>>() {
            @Override
            public void action(Node node, List<Node> context) {
                clearPermsLock(node);
            }
        };

    final XFAIteratorAction<List<Node>> accessSyncAction =
        new XFAIteratorAction<List<Node>>() {
            @Override
            public void action(Node node, List<Node> context) {
                syncAccessTag(node);
            }
        };

    /**
     * Sets the flag on the first FieldReferenceInfo in the context when a visited node has the
     * same SOM expression; isReferencedByManifest relies on this.
     */
    final XFAIteratorAction<List<FieldReferenceInfo>> referenceAction =
        new XFAIteratorAction<List<FieldReferenceInfo>>() {
            @Override
            public void action(Node node, List<FieldReferenceInfo> context) {
                markReferenced(node, context);
            }
        };

    /**
     * Keeps only template fields and exclusion groups. With a null name list it keeps every such
     * node. Otherwise it drops a node whose SOM expression exactly equals, case-sensitively, one
     * of the excluded names. A node with an empty expression is never dropped.
     */
    public final class ManifestExclusionFilter extends NodeListFilter {
        private final List<String> excludedNames;

        public ManifestExclusionFilter(List<String> excludedNames) {
            this.excludedNames = excludedNames;
        }

        @Override
        public boolean accept(Node node) {
            if (node == null)
                return false;
            if (! isPlainField(node) && ! isPlainExclGroup(node))
                return false;
            if (excludedNames == null)
                return true;
            final String somExpr = node.getSOMExpression(node.getModel(), false);
            if (somExpr.length() > 0) {
                final int num = excludedNames.size();
                for (int i = 0; i < num; ++i)
                    if (somExpr.equals(excludedNames.get(i)))
                        return false;
            }
            return true;
        }
    }
    
    /**
     * Validation state filled by initValidation and resolveSignatureFields. The current side is
     * this document, and the rollback side is the revision the validation context supplies.
     */
    private PDFDocument currentPDFDocument;
    private SignatureFieldInterface currentSignatureField;
    private SignatureFieldInterface rollbackSignatureField;
    private CosDocument rollbackCosDocument;
    private PDFDocument rollbackPDFDocument;

    private XFAChangeLogger changeLogger;

     /**
      * Despite their names, the two Node fields hold the manifest elements found by
      * getManifestElement for each revision, and they stay null when a revision has no manifest.
      */
     private Node currentFieldNode = null;
     private Node rollbackFieldNode = null;
     private Field currentXFAField = null;
     private Field rollbackXFAField = null;

     /**
      * Always false unless changed in code; it gates console tracing and the use of the change
      * logger from the validation options.
      */
     private static boolean debugEnabled = false;

     /**
      * Set by initValidation; either the caller's context or one built with
      * MDPAllowDefaultPlusComments analysis.
      */
     private XFAValidationContext validationContext = null;

     /**
      * Wraps the rollback revision's XFA document as an XFADOM by taking the template,
      * configuration, data and form models attached to its AppModel. This lets the rollback
      * signature field be looked up with the same helper used for the current document.
      */
     private static class RollbackDOM extends XFADOM {
         public RollbackDOM(PDFDocument pdfDoc, Document xfaDoc)
         throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
             this.pdfDocument = pdfDoc;
             appModel = xfaDoc.getAppModel();
             templateModel = TemplateModel.getTemplateModel(appModel, false);
             configurationModel = ConfigurationModel.getConfigurationModel(appModel, false);
             dataModel = DataModel.getDataModel(appModel, false, false);
             formModel = FormModel.getFormModel(appModel, false);
         }
     }

     /**
      * Must run before resolveSignatureFields. It records the current document and signature,
      * builds a default validation context when none is given, and fetches the rollback document
      * from the context. A PDFInvalidDocumentException from building that context is rethrown as
      * PDFInvalidParameterException.
      */
     private void initValidation(XFAValidationContext verContext)
     throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException {
         setCurrentPDFDocument(pdfDocument);
         currentSignatureField = this.signatureField;

         if (verContext == null) {
             try {
                 verContext = new XFAValidationContext(signatureField, null, DocModAnalyzerParams.DocModAnalysisMode.MDPAllowDefaultPlusComments, false);
             } catch (PDFInvalidDocumentException ide) {
                 throw new PDFInvalidParameterException(ide);
             }
         }
         validationContext = verContext;
         setRollbackCosDocument(verContext.getRollbackCosDoc());
         rollbackPDFDocument = verContext.getRollbackPDFDoc();

         // Finds the same signature in the rollback revision by the current field's fully
         // qualified name.
         rollbackSignatureField = findSignatureField(currentSignatureField.getQualifiedName());

         // The logger stays null unless debugging is on, so compareVersions in versionsMatch and
         // nodeListsMatch normally gets a null logger.
         changeLogger = null;
         if (debugEnabled) {
             changeLogger = verContext.getSigValidateOptions().getXFAChangeLogger();
             if (verContext.getSigValidateOptions().XFAChangeRecordingEnabled())
                 changeLogger.enableChangeLogging();
         }
     }
     /**
      * Rejects a null document, a null field or a field without an XFA counterpart with
      * PDFInvalidDocumentException. The manifest is resolved immediately, so a signature type
      * other than PDF1.6 or PDF1.3 also makes construction throw.
      */
     public FieldMDP(PDFDocument pdfDoc, SignatureFieldInterface sigField)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
         if (pdfDoc == null)
             throw new PDFInvalidDocumentException("PDF Document provided is null");
         if (sigField == null)
             throw new PDFInvalidDocumentException("Signature Field provided is null");
         this.signatureField = sigField.getXFAField();
         if (this.signatureField == null)
             throw new PDFInvalidDocumentException("XFA Signature Field found is null");
         this.pdfDocument = pdfDoc;
         this.manifestNode = getManifestElement(this.signatureField.getXFAFieldSignature());
     }

     /**
      * Wraps a raw XFA field in SignatureFieldXFA and delegates to the main constructor.
      */
     public FieldMDP(PDFDocument pdfDoc, Field sigField)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
         this(pdfDoc, new SignatureFieldXFA(pdfDoc, sigField));
     }

     /**
      * Works out which nodes the field lock covers and resets their access attribute. It can add
      * the signature field itself, and returns the trimmed SOM expressions of all covered nodes.
      * For example, an Include lock on fields A and B with addSignField true returns A, B and the
      * signature field's expression.
      */
     public List<String> applyFieldMDP(boolean addSignField)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
         SigFieldLock fieldLock = signatureField.getFieldLock();
         List<Node> nodeList = null;
         Field sigField = signatureField.getXFAFieldSignature();

         // A form instance is replaced by its template prototype, so the SOM expressions and the
         // manifest edits below refer to the template field.
         if (sigField instanceof FormField)
             sigField = (Field) sigField.getProto();

         if (fieldLock != null) {
             PDFFieldAction fieldAction = fieldLock.getFieldAction();
             nodeList = getFieldLockNodes(fieldAction);
             // Include and Exclude locks must resolve to at least one node. An All lock may yield
             // null, for example when the signature has no manifest.
             if ((fieldAction == PDFFieldAction.Include) || (fieldAction == PDFFieldAction.Exclude)) {
                 if ((nodeList == null) || nodeList.isEmpty())
                     throw new PDFInvalidDocumentException(
                         "Field lock action is " + fieldAction + " but the fields list to be locked is " + (nodeList == null ? "null." : "empty."));
             }

             if (debugEnabled && (nodeList != null)) {
                 final int total = nodeList.size();
                 System.out.println("Total No. of fields" + total);
                 for (int count = 0; count < total; count++) {
                     Node fieldNode = nodeList.get(count);
                     System.out.println("Field :- " + fieldNode);
                 }
             }

             if (addSignField) {
                 // The nested if is the whole body of this unbraced if. The lock's field list is
                 // only extended when ensureManifestRef could not add a manifest reference, the
                 // document is static non-shell XFA and the lock action is Include.
                 if (!ensureManifestRef())
                     if (XFAService.getDocumentType(pdfDocument) == PDFDocument.PDFDocumentType.StaticNonShellXFA) {
                         if (fieldAction == PDFFieldAction.Include) {
                             List<String> fieldNames = fieldLock.getFieldList();
                             boolean makeChanges = false;
                             // The contains check keeps the signature's name from being listed
                             // twice when applyFieldMDP is called again.
                             if (! fieldNames.contains(sigField.getSOMExpression())) {
                                 fieldNames.add(sigField.getSOMExpression());
                                 makeChanges = true;
                             }
                             if (makeChanges) {
                                 fieldLock.setFieldList(fieldNames);
                                 signatureField.setFieldLock(fieldLock);
                             }
                         }
                     }
                 // The signature node is resolved from its own SOM expression and added to the
                 // list once, even if the lock already covered it.
                 Node sigNode = sigField.resolveNode(sigField.getSOMExpression());

                 if (nodeList == null)
                     nodeList = new ArrayList<Node>();
                 if (! nodeList.contains(sigNode))
                     nodeList.add(sigNode);
             }
         } else {
             // With no lock, addSignField creates an Include lock that names only the signature
             // field. Without addSignField the method returns an empty list.
             if (addSignField) {
                 List<String> fieldName = new ArrayList<String>(1);

                 fieldName.add(sigField.getSOMExpression());
                 SigFieldLock dfllock = new SigFieldLock(PDFFieldAction.Include, fieldName, null);
                 this.signatureField.setFieldLock(dfllock);

                 Node sigNode = sigField.resolveNode(sigField.getSOMExpression());
                 nodeList = new ArrayList<Node>();
                 nodeList.add(sigNode);
             }
         }

         // A null list arises when there is no lock and no addSignField, or when the lock's
         // iterator found nothing; the caller gets an empty list, not null.
         if (nodeList == null)
             return new ArrayList<String>();
         List<String> lockedFieldList = new ArrayList<String>(nodeList.size());
         final int total = nodeList.size();
         // Access attributes are reset only when a form model exists in the cached XFA DOM or the
         // signature field is being added. Otherwise only the names are gathered.
         if (XFADOMService.getXFADOMFromCache(pdfDocument).formModelExists() || addSignField) {
             for (int count = 0; count < total; count++) {
                 Node node = nodeList.get(count);
                 resetAccessTag(node);
                 // Names pass through trimSomExpression, the same form iterateProtoedNodes uses to
                 // look fields up in CPDFields.
                 lockedFieldList.add(SOMExpressionUtils.trimSomExpression(node.getSOMExpression()));
             }
         } else {
             for (int count = 0; count < total; count++) {
                 Node node = nodeList.get(count);
                 lockedFieldList.add(SOMExpressionUtils.trimSomExpression(node.getSOMExpression()));
             }
         }

         return lockedFieldList;
     }

     /**
      * Undoes access changes on the nodes the lock covers. Each node goes through syncAccessTag,
      * which acts only on form instances that no other signed signature references. When the form
      * DOM was not created, the collected nodes are template nodes and nothing changes.
      */
     public void removeFieldMDP()
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         SigFieldLock fieldLock = this.signatureField.getFieldLock();
         List<Node> nodeList = null;

         if (fieldLock != null) {
             PDFFieldAction fieldAction = fieldLock.getFieldAction();
             nodeList = getFieldLockNodes(fieldAction);
         }

         if (nodeList != null) {
             for (int i = 0 ; i < nodeList.size(); i++) {
                 Node node = nodeList.get(i);
                 syncAccessTag(node);
             }
         }
     }

     /**
      * Chooses the iterator from the lock's action. The result is null when there is no manifest
      * or the action is none of Include, Exclude or All, and also when an Include manifest
      * evaluates to nothing.
      */
     private List<Node> getFieldLockNodes(PDFFieldAction lockField)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

         List<Node> fieldNodes = null;

         if (this.manifestNode != null) {

             List<Node> nodeList = new ArrayList<Node>();

             if (lockField == PDFFieldAction.Include) {
                 fieldNodes = this.<Node>iterateIncludedNodes(collectNodeAction, nodeList);
             } else if (lockField == PDFFieldAction.Exclude) {
                 fieldNodes = this.<Node>iterateExcludedNodes(collectNodeAction, nodeList, populateFieldNames);
             } else if (lockField == PDFFieldAction.All)	{
                 fieldNodes = iterateAllNodes(collectNodeAction, nodeList);
             }
         }
         return fieldNodes;
     }

     /**
      * Follows the field's UI element to its one-of child (the signature element). The type
      * attribute must be PDF1.6 or PDF1.3 in any case, or PDFInvalidDocumentException is thrown,
      * naming the value found. Then it returns the manifest child, using the template prototype
      * when the manifest is a form instance. Any missing step returns null.
      */
     private Element getManifestElement(Field sigField) throws PDFInvalidDocumentException {
         Element uiEl = sigField.peekElement(XFA.UITAG, false, 0);
         Element manifest = null;

         if (uiEl == null)
             return null;

         Element sigEl = (Element)uiEl.getOneOfChild(true, false);
         if (sigEl == null)
             return null;

         String version = sigEl.getAttribute(XFA.TYPETAG).getAttrValue();
         if (version == null || !(version.equalsIgnoreCase("PDF1.6") || version.equalsIgnoreCase("PDF1.3"))) {
             throw new PDFInvalidDocumentException("Field MDP is only supported for version 1.6 and above. Version found :- " + version);
         } else {
             Element tempElement = sigEl.peekElement(XFA.MANIFESTTAG, false, 0);
             if (tempElement == null)
                 return null;

             manifest = (tempElement instanceof FormManifest) ? ((FormManifest)tempElement).getProto() : tempElement;
         }
         return manifest;
     }

     /**
      * Expands one resolved manifest target into the field or exclusion group itself, when it is
      * one, plus every template field and group the filter finds under it. A manifest that
      * references a subform therefore covers all fields inside it.
      */
     private List<Node> collectManifestNodes(Node node) {
         List<Node> nodeList = new ArrayList<Node>();
         if (isPlainField(node) || isPlainExclGroup(node)) {
             nodeList.add(node);
         }

         new ManifestExclusionFilter(null).filterNodes(node, 0, nodeList);

         return nodeList;
     }

     /**
      * Template fields only; form-model subclasses of Field are deliberately rejected, so template
      * and form nodes are never confused in the iterators.
      */
     private boolean isPlainField(Node node) {
         return node instanceof Field && !(node instanceof FormField);
     }

     private boolean isPlainExclGroup(Node node) {
         return node instanceof ExclGroup && !(node instanceof FormExclGroup);
     }

     /**
      * Given a template field or group, steps through getProtoed(0), getProtoed(1) and so on until
      * null, which visits the form-model nodes created from that template node. The action runs on
      * those that belong to a model and are FormField or FormExclGroup. The context is returned as
      * passed, with whatever the action added.
      */
     private <T> List<T> iterateProtoedNodes(XFAIteratorAction<List<T>> iteratorAction, List<T> context, Node src)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A node detached from any model is skipped and the context comes back unchanged.
        if (src.getModel() == null)
            return context;
         if (isPlainField(src) || isPlainExclGroup(src)) {
             ProtoableNode currentNode = (ProtoableNode)src;
             ProtoableNode protoNode = null;
             int iter = 0;

             while (true) {
                 protoNode = currentNode.getProtoed(iter);
                 if (protoNode == null)
                     break;

                 if ((protoNode.getModel() != null)
                     && ((protoNode instanceof FormField) || (protoNode instanceof FormExclGroup))) {
                     boolean shouldApply = true;

                     // In static non-shell XFA documents an instance is acted on only if its
                     // trimmed SOM expression names an existing AcroForm field in the CPDFields
                     // view. An instance with a null or empty expression is skipped.
                     if (XFAService.getDocumentType(pdfDocument) == PDFDocument.PDFDocumentType.StaticNonShellXFA) {
                         shouldApply = false;
                         String fieldName = protoNode.getSOMExpression();
                         if (fieldName != null && fieldName.length() > 0) {
                             CPDFields fields = PDDoc2CPDFields.GetCPDFieldsFromPDDoc(pdfDocument, true);
                             if (fields != null
                                 && fields.getCPDField(SOMExpressionUtils.trimSomExpression(fieldName)) != null)
                                 shouldApply = true;
                         }
                     }
                     if (shouldApply)
                         iteratorAction.action(protoNode, context);
                 }
                 iter++;
             }
         }
        return context;
     }

     /**
      * If the node's access attribute currently holds one particular enumeration value, it is
      * switched to another. Any other access value is left alone, so repeated calls have the same
      * effect as one.
      */
     private void resetAccessTag(Node fieldNode) {
         if ((fieldNode != null)
                 && (((Element)fieldNode).getAttribute(XFA.ACCESSTAG).getAttrValue().equalsIgnoreCase(EnumAttr.getString(65537)))) {
                     ((Element)fieldNode).setAttribute(65538, XFA.ACCESSTAG);
         }
     }

     /**
      * Restores a form field's access attribute from its template prototype, but only for
      * FormField instances that no other signed signature's manifest references. The comparison is
      * by object identity, so an equal but distinct attribute is still reassigned.
      */
     private void syncAccessTag(Node fieldNode) {
         if (fieldNode != null && !isSignatureReferenced(fieldNode) && fieldNode instanceof FormField) {
             ProtoableNode protoNode = ((ProtoableNode)fieldNode).getProto();
             if (protoNode != null) {
                 Attribute protoAccessAttr = protoNode.getAttribute(XFA.ACCESSTAG);

                 if (((ProtoableNode)fieldNode).getAttribute(XFA.ACCESSTAG) != protoAccessAttr)
                     ((Element)fieldNode).setAttribute(protoAccessAttr, XFA.ACCESSTAG);
             }
         }
     }

     /**
      * Sets the permission lock with the field's data listener deafened, then undeafens it. Nodes
      * without a listener are locked directly, and an already locked node is not set again.
      */
     private void setPermsLock(Node fieldNode) {
         if (fieldNode != null) {
             FormDataListener dataListener = getDataListener(fieldNode);
             if (dataListener != null)
                 dataListener.deafen();

             if (!fieldNode.isPermsLockSet())
                 fieldNode.setPermsLock(true);

             if (dataListener != null)
                 dataListener.unDeafen();
         }
     }

     /**
      * Like setPermsLock in reverse, but a node that another signed signature still references
      * keeps its lock.
      */
     private void clearPermsLock(Node fieldNode) {
         if (fieldNode != null && !isSignatureReferenced(fieldNode)) {
             FormDataListener dataListener = getDataListener(fieldNode);
             if (dataListener != null)
                 dataListener.deafen();

             if (fieldNode.isPermsLockSet())
                 fieldNode.setPermsLock(false);

             if (dataListener != null)
                 dataListener.unDeafen();
         }
     }

     /**
      * Collects the nodes the manifest action selects and canonicalizes them. Event-style
      * canonicalization follows the app model's legacy V32 setting and defaults to true when no
      * cached DOM or app model exists. The method returns true when canonicalize produces a
      * result.
      */
     public boolean getXFAFieldMDPFieldData(Document xfa_document, int current_signature_field)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

         List<Node> fieldList = getManifestNodesByAction();
         boolean doEventSignature = true;
         XFADOM xfaDOM = XFADOMService.getXFADOMFromCache(pdfDocument);

         if (xfaDOM != null && xfaDOM.getAppModel() != null)
             doEventSignature = xfaDOM.getAppModel().getLegacySetting(AppModel.XFA_LEGACY_V32_CANONICALIZATION);
         Canonicalize fieldCanon = new Canonicalize(doEventSignature);

         if ((fieldCanon.canonicalize(fieldList, 2, null)) != null)
             return true;
         return false;
     }

     /**
      * Returns null when there is no manifest or it has no action value. An action other than
      * include, exclude or all throws PDFInvalidDocumentException.
      */
     private List<Node> getManifestNodesByAction()
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         List<Node> nodeList = null;
         if (this.manifestNode == null)
             return nodeList;

         String manifestAction = this.manifestNode.getAttribute(XFA.ACTIONTAG).getAttrValue();
         if (manifestAction == null)
             return nodeList;

         if (manifestAction.equalsIgnoreCase("include")) {
             nodeList = this.<Node>iterateIncludedNodes(collectNodeAction, new ArrayList<Node>());
         } else if (manifestAction.equalsIgnoreCase("exclude")) {
             nodeList = this.<Node>iterateExcludedNodes(collectNodeAction, new ArrayList<Node>(), populateFieldNames);
         } else if (manifestAction.equalsIgnoreCase("all")) {
             nodeList = iterateAllNodes(collectNodeAction, new ArrayList<Node>());
         } else {
             throw new PDFInvalidDocumentException("Field Action is of invalid type");
         }

         return nodeList;
     }

     /**
      * Canonicalizes the manifest rule itself, using the template prototype when the manifest is a
      * form instance that has one. It returns false only when there is no manifest and throws when
      * the rule node has no peer at index 0. Otherwise it returns true after canonicalizing.
      */
     public boolean getXFAFieldMDPRule(Document xfa_document, int current_signature_field)
     throws PDFInvalidDocumentException {
         if (this.manifestNode == null)
             return false;

         Node rule_node = this.manifestNode;

         if (rule_node instanceof FormManifest) {
             Node proto = ((FormManifest)rule_node).getProto();
             if (proto != null)
                 rule_node = proto;
         }
         if (rule_node == null)
             return false;

         Peer tmp = rule_node.getPeer(0);
         if (tmp == null)
             throw new PDFInvalidDocumentException("Manifest is Invalid. Peer found null");

         Canonicalize manifest_canon = new Canonicalize(rule_node,false,true);
         manifest_canon.canonicalize(2, null);

         return true;
     }

     public Element getXFAFieldMDPRuleNode() {
         return this.manifestNode;
     }

     /**
      * Reports whether this signature's manifest covers the given node. It runs referenceAction
      * over the nodes the manifest action selects, with a one-element info list as context.
      * Because that context is non-null, template nodes are compared unless the form DOM was
      * created, in which case their form instances are compared.
      */
     private boolean isReferencedByManifest(Node fieldNode)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         if (this.manifestNode == null || fieldNode == null)
             return false;
         String manifestAction = this.manifestNode.getAttribute(XFA.ACTIONTAG).getAttrValue();
         if (manifestAction == null)
             return false;

         final FieldReferenceInfo info = new FieldReferenceInfo(fieldNode);
         final List<FieldReferenceInfo> infoList = new ArrayList<FieldReferenceInfo>();

         infoList.add(info);

         if (manifestAction.equalsIgnoreCase("include")) {
             iterateIncludedNodes(referenceAction, infoList);
         } else if (manifestAction.equalsIgnoreCase("exclude")) {
             iterateExcludedNodes(referenceAction, infoList, populateFieldNames);
         } else if (manifestAction.equalsIgnoreCase("all")) {
             iterateAllNodes(referenceAction, infoList);
         } else {
             throw new PDFInvalidDocumentException("Field Action is of invalid type");
         }

         // An Include manifest that evaluates to nothing makes the iterator return null, but the
         // info list is read directly and its flag is still false.
         final FieldReferenceInfo resultInfo = infoList.get(0);

         return resultInfo.referenced;
     }

     /**
      * Only the first list entry is checked, and the match is by case-insensitive SOM expression,
      * so nodes in different models match when their expressions agree.
      */
     private static void markReferenced(Node node, List<FieldReferenceInfo> context) {
         if (node == null || context == null || context.isEmpty())
             return;

         FieldReferenceInfo infoNode = context.get(0);

         if (node.getSOMExpression().equalsIgnoreCase(infoNode.node.getSOMExpression()))
             infoNode.setIsNodeReferenced(true);
     }

     /**
      * Returns a data listener only for form fields whose UI's default element is the signature
      * tag and whose UI type is PDF1.6 or PDF1.3. It scans the peers from index 0 until the first
      * null and returns the first FormDataListener found. Every other node gets null, and the lock
      * change then runs without deafening.
      */
     private static FormDataListener getDataListener(Node node) {
         if (node instanceof FormField) {
             Element uiEl = ((FormField)node).peekElement(XFA.UITAG, false, 0);
             if (uiEl == null)
                 return null;

             Element sigEl = uiEl.defaultElement() == XFA.SIGNATURETAG ? uiEl : null;
             if (sigEl == null || !(sigEl.getAttribute(XFA.TYPETAG).getAttrValue().equalsIgnoreCase("PDF1.6") ||
                     sigEl.getAttribute(XFA.TYPETAG).getAttrValue().equalsIgnoreCase("PDF1.3"))) {
                 return null;
             } else {
                 int idx = 0;
                 Peer fieldPeer = node.getPeer(idx);
                 while (fieldPeer != null) {
                     if (fieldPeer instanceof FormDataListener)
                         return (FormDataListener) fieldPeer;
                     fieldPeer = node.getPeer(++idx);
                 }
             }
         }
         return null;
     }

     /**
      * Ensures the signature's template manifest references the signature field itself, for
      * template version 25 or later only. It returns true when a reference already exists or was
      * just added. It returns false for older templates, a missing prototype, UI or signature
      * element, and for an existing manifest in a non-dynamic document or with an action other
      * than include. On false, applyFieldMDP falls back to extending the lock's field list.
      */
     private boolean ensureManifestRef()
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         final TemplateModel templateModel = TemplateModel.getTemplateModel(signatureField.getXFAFieldSignature().getModel().getAppModel(), false);
         if (templateModel == null)
             return false;

         int version = templateModel.getCurrentVersion();
         if (version >= 25)
         {
             ProtoableNode production = signatureField.getXFAFieldSignature();
             if (production instanceof FormField)
                 production = production.getProto();
             if (production == null)
                 return false;

             Element uiEl = production.peekElement(XFA.UITAG, false, 0);
             if (uiEl == null)
                 return false;

             Element sigEl = (Element) uiEl.getOneOfChild(true, false);
             if (sigEl == null)
                 return false;

             Element manifestEl = sigEl.peekElement(XFA.MANIFESTTAG, false, 0);
             if (manifestEl != null)
             {
                 if (! XFAService.getDocumentType(pdfDocument).isDynamic())
                     return false;

                 String manifestAction = this.manifestNode.getAttribute(XFA.ACTIONTAG).getAttrValue();
                 if (manifestAction == null || !manifestAction.equalsIgnoreCase("include"))
                     return false;

                 manifestEl.getAttribute(XFA.REFTAG);
                 for (Node childNode = manifestEl.getFirstXFAChild();
                      childNode != null;
                      childNode = childNode.getNextXFASibling())
                 {
                     int childTag = childNode.getClassTag();
                     if (childTag == XFA.REFTAG) {
                         TextNode textRef = ((Element)childNode).getText(true, false, false);
                         // A ref child whose text matches the field's SOM expression
                         // case-insensitively means nothing needs to change, and no second ref is
                         // added.
                         if (textRef != null && textRef.getValue().equalsIgnoreCase(production.getSOMExpression())) {
                             return true;
                         }
                     }
                 }
             }
             else {
                 // A signature element without a manifest gets a new, empty one, and this path
                 // skips the document-type and action checks above.
                 manifestEl = templateModel.createElement("manifest");
                 sigEl.appendChild(manifestEl);
             }

             // A signature type other than PDF1.6 is overwritten with a fixed enumeration value,
             // so the element carries a manifest-capable type.
             if (! sigEl.getAttribute(XFA.TYPETAG).getAttrValue().equalsIgnoreCase("PDF1.6")) {
                 sigEl.setAttribute(-2141716479, XFA.TYPETAG);
             }

             // The new ref carries the field's SOM expression as text. A FormManifest with a
             // prototype gets the ref on that prototype and is then re-resolved so the form
             // instance sees it.
             Element refNode = templateModel.createElement("ref");
             TextNode textNode = refNode.getText(false, false, false);
             if (textNode != null)
                 textNode.setValue(production.getSOMExpression(), true, false);

             if (manifestEl instanceof FormManifest) {
                 ProtoableNode manifestProto = ((ProtoableNode) manifestEl).getProto();
                 if (manifestProto != null) {
                     manifestProto.appendChild(refNode);
                     ((ProtoableNode)manifestEl).reResolveProto(true);
                 } else
                     manifestEl.appendChild(refNode);
             }
             else
                 manifestEl.appendChild(refNode);

             return true;
         }
         return false;
     }

     /**
      * Checks whether any other signed signature's manifest covers this form field or exclusion
      * group; template nodes always give false. Checked exceptions are wrapped in
      * RuntimeException, because the XFAIteratorAction callbacks that reach this method declare
      * none.
      */
     private boolean isSignatureReferenced(Node fieldNode) {
         if (fieldNode instanceof FormField || fieldNode instanceof FormExclGroup) {
             try {
                 FieldReferenceInfo info = new FieldReferenceInfo(fieldNode);
                 info.setIsNodeReferenced(false);

                 final Iterator<SignatureFieldInterface> it =
                     SignatureManager.newInstance(pdfDocument).getPDFSignatureFieldIterator();

                 // The loop stops at the first signature that reports a reference, because
                 // checkOtherSignature returns false only in that case.
                 while (it.hasNext()) {
                     if (! checkOtherSignature(it.next(), info))
                         break;
                 }
                 return info.getIsNodeReferenced();
             } catch (PDFInvalidDocumentException invalidDictionaryValueException) {
                 throw new RuntimeException(invalidDictionaryValueException);
             } catch (PDFIOException iOException) {
                 throw new RuntimeException(iOException);
             } catch (PDFSecurityException securityException) {
                 throw new RuntimeException(securityException);
             } catch (PDFInvalidParameterException invalidParameterException) {
                 throw new RuntimeException(invalidParameterException);
             }
         }
         return false;
     }

     /**
      * Returns true to continue the search and false once a reference is found. Null input,
      * unsigned signatures, fields without an XFA counterpart and this signature itself (by
      * case-insensitive qualified name) are skipped.
      */
     private boolean checkOtherSignature(SignatureFieldInterface sig, FieldReferenceInfo info)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
         if ((sig == null) || (info == null))
             return true;

         if (! sig.isSigned())
             return true;

         SignatureFieldXFA field = sig.getXFAField();
         if ((field == null) || field.getQualifiedName().equalsIgnoreCase(this.signatureField.getQualifiedName()))
             return true;

         // A FieldMDP is built for the other signature, so its constructor's exceptions, such as
         // an unsupported signature type, propagate out of the search.
         FieldMDP otherFieldMDP = new FieldMDP(pdfDocument, sig);
         if (isNonNull(otherFieldMDP.manifestNode) && otherFieldMDP.isReferencedByManifest(info.node)) {
             info.setIsNodeReferenced(true);
             return false;
         }

         return true;
     }

     /**
      * Applies access and lock changes to the nodes the manifest selects. Bit 1 resets access, or
      * else bit 2 syncs it; bit 4 sets the permission lock, or else bit 8 clears it. For example,
      * flags 5 resets and locks, 10 syncs and unlocks, and 3 only resets. With flags 0, nothing
      * happens.
      */
     public void protectXFAFieldMDPFields(ProtectOperationType protectOpType)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
         if (this.manifestNode == null)
             return;

         final String manifestAction = this.manifestNode.getAttribute(XFA.ACTIONTAG).getAttrValue();
         if (manifestAction == null)
             return;

         if (protectOpType.hasBitOne()) {
             if (manifestAction.equalsIgnoreCase("include")) {
                 // A null context sends every node through iterateProtoedNodes, so these actions
                 // touch form-model instances, not template nodes.
                 iterateIncludedNodes(accessResetAction, null);
             } else if (manifestAction.equalsIgnoreCase("exclude")) {
                 iterateExcludedNodes(accessResetAction, null, populateFieldNames);
             } else if (manifestAction.equalsIgnoreCase("all")) {
                 iterateAllNodes(accessResetAction, null);
             } else {
                 // An unknown action is reported only when a flag actually needs the manifest;
                 // with no bit set, an invalid action passes silently.
                 throw new PDFInvalidParameterException("InvalidManifest encountered during FieldMDP validation");
             }
         } else if (protectOpType.hasBitTwo()) {
             if (manifestAction.equalsIgnoreCase("include")) {
                 iterateIncludedNodes(accessSyncAction, null);
             } else if (manifestAction.equalsIgnoreCase("exclude")) {
                 iterateExcludedNodes(accessSyncAction, null, populateFieldNames);
             } else if (manifestAction.equalsIgnoreCase("all")) {
                 iterateAllNodes(accessSyncAction, null);
             } else {
                 throw new PDFInvalidParameterException("InvalidManifest encountered during FieldMDP validation");
             }
         }

         if (protectOpType.hasBitFour()) {
             if (manifestAction.equalsIgnoreCase("include")) {
                 iterateIncludedNodes(permsLockAction, null);
             } else if (manifestAction.equalsIgnoreCase("exclude")) {
                 iterateExcludedNodes(permsLockAction, null, populateFieldNames);
             } else if (manifestAction.equalsIgnoreCase("all")) {
                 iterateAllNodes(permsLockAction, null);
             } else {
                 throw new PDFInvalidParameterException("InvalidManifest encountered during FieldMDP validation");
             }
         } else if (protectOpType.hasBitEight()) {
             if (manifestAction.equalsIgnoreCase("include")) {
                 iterateIncludedNodes(permsUnlockAction, null);
             } else if (manifestAction.equalsIgnoreCase("exclude")) {
                 iterateExcludedNodes(permsUnlockAction, null, populateFieldNames);
             } else if (manifestAction.equalsIgnoreCase("all")) {
                 iterateAllNodes(permsUnlockAction, null);
             } else {
                 throw new PDFInvalidParameterException("InvalidManifest encountered during FieldMDP validation");
             }
         }
     }

     /**
      * Visits every template field and exclusion group in the template model of the manifest's app
      * model. Each one gets the action directly when a context list exists and the form DOM was
      * not created. Otherwise its form instances get it through iterateProtoedNodes.
      */
     private <T> List<T> iterateAllNodes(XFAIteratorAction<List<T>> iteratorAction, List<T> context)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         if (debugEnabled)
             System.out.println("Manifest rule - all");

         final TemplateModel tm = TemplateModel.getTemplateModel(this.manifestNode.getModel().getAppModel(), false);
         if (tm != null) {
             final List<Node> nodeList =
                 new ManifestExclusionFilter(null).filterNodes(tm);
             final int numNodes = nodeList.size();

             for (int nodeIter = 0; nodeIter < numNodes; ++nodeIter) {
                 final Node rootNode = nodeList.get(nodeIter);
                 if (context != null && !XFADOMService.isFormDomCreated(pdfDocument))
                     iteratorAction.action(rootNode, context);
                 else
                     iterateProtoedNodes(iteratorAction, context, rootNode);
             }
         }
         return context;
     }

     /**
      * Gathers the SOM names of everything the manifest references, using the populator, then
      * visits every template field and group except those names. For example, with fields A, B and
      * C and a manifest that references B, only A and C (or their form instances) are visited.
      */
     private <T> List<T> iterateExcludedNodes(
         XFAIteratorAction<List<T>> iteratorAction, List<T> context, XFAIteratorAction<List<String>> populator)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         if (debugEnabled)
             System.out.println("Manifest rule - exclude");

         final TemplateModel tm = TemplateModel.getTemplateModel(this.manifestNode.getModel().getAppModel(), false);
         if (tm != null) {
             final List<String> fields = new ArrayList<String>();

             resolveTemplateReferencesInclude(populator, fields, this.manifestNode);

             final List<Node> nodeList =
                 new ManifestExclusionFilter(fields).filterNodes(tm);
             final int numNodes = nodeList.size();

             for (int nodeIter = 0; nodeIter < numNodes; ++nodeIter) {
                 final Node rootNode = nodeList.get(nodeIter);
                 if (context != null && !XFADOMService.isFormDomCreated(pdfDocument))
                     iteratorAction.action(rootNode, context);
                 else
                     iterateProtoedNodes(iteratorAction, context, rootNode);
             }
         }
         return context;
     }

     /**
      * Evaluates the manifest, which must be a Manifest, and expands each resulting node through
      * collectManifestNodes; evaluation items that are not Nodes are skipped. Unlike the other two
      * iterators, it returns null rather than the context when evaluation gives nothing.
      */
     private <T> List<T> iterateIncludedNodes(XFAIteratorAction<List<T>> iteratorAction, List<T> context)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         if (debugEnabled)
             System.out.println("Manifest rule - include");

         final NodeList list = ((Manifest)this.manifestNode).doEvaluate();
         if (list == null || list.length() == 0)
             return null;

         final int numNodes = list.length();

         for (int nodeIter = 0; nodeIter < numNodes; ++nodeIter) {
             final Obj obj = list.item(nodeIter);
             if (obj instanceof Node) {
                 final List<Node> manifestNodes = collectManifestNodes((Node) obj);
                 final int total = manifestNodes.size();
                 for (int count = 0; count < total; count++) {
                     Node src = manifestNodes.get(count);
                     if (context != null && !XFADOMService.isFormDomCreated(pdfDocument))
                         iteratorAction.action(src, context);
                     else
                         iterateProtoedNodes(iteratorAction, context, src);
                 }
             }
         }
         return context;
     }

     /**
      * Expands the manifest's references the same way as iterateIncludedNodes. It always applies
      * the action straight to the template nodes, never walking prototypes, and returns the
      * context even when evaluation is empty.
      */
     public <T> List<T> resolveTemplateReferencesInclude(XFAIteratorAction<List<T>> iteratorAction, List<T> context, Node manifestNode) {
         final NodeList list = ((Manifest)manifestNode).doEvaluate();
         if (list == null)
             return context;

         final int numNodes = list.length();
         for (int nodeIter = 0; nodeIter < numNodes; ++nodeIter) {
             final Obj obj = list.item(nodeIter);
             if (obj instanceof Node) {
                 final List<Node> manifestNodes = collectManifestNodes((Node) obj);
                 final int total = manifestNodes.size();
                 for (int count = 0; count < total; count++) {
                     Node src = manifestNodes.get(count);
                     iteratorAction.action(src, context);
                 }
             }
         }
         return context;
     }

     /**
      * Returns true when neither revision's signature has a manifest. It returns false when only
      * one has. When both have one, it returns true only if the manifests compare equal and the
      * node lists they select match pair by pair.
      */
     public boolean doFieldMDPAnalysis(XFAValidationContext verContext)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
         boolean retVal = false;

         initValidation(verContext);
         resolveSignatureFields(validationContext);
         resolveFieldNodes();

         if (isNonNull(currentFieldNode) || isNonNull(rollbackFieldNode)) {
             if (isNonNull(currentFieldNode) && isNonNull(rollbackFieldNode)) {
                 if (versionsMatch() && nodeListsMatch()) {
                     retVal = true;
                     if (debugEnabled)
                         System.out.println("FieldMDP valid");
                 } else {
                     if (debugEnabled)
                         System.out.println("FieldMDP invalid");
                 }
             }
         } else
             retVal = true;

         return retVal;
     }

     /**
      * The rollback COS document comes from the validation context in initValidation; nothing else
      * in this class reads it back.
      */
     public void setRollbackCosDocument(CosDocument cosDocument)
     {
         this.rollbackCosDocument = cosDocument;
     }

     public CosDocument getRollbackCosDocument()
     {
         return rollbackCosDocument;
     }

     /**
      * Set from pdfDocument by initValidation; resolveSignatureFields uses it to find the current
      * XFA signature field.
      */
     public void setCurrentPDFDocument(PDFDocument cosDoc)
     {
         this.currentPDFDocument = cosDoc;
     }

     public PDFDocument getCurrentPDFDocument()
     {
         return currentPDFDocument;
     }

     /**
      * Searches the rollback document, so it must run after initValidation has set
      * rollbackPDFDocument. It returns the first matching signature field, or null when the name
      * matches none.
      */
     private SignatureFieldInterface findSignatureField(String fullQualifiedName)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     {
         SignatureFieldInterface ret = null;
         PDFFieldNode[] fieldNodes = PDFFieldUtils.searchFields(
             new String[] {fullQualifiedName}, rollbackPDFDocument);

         if (fieldNodes != null) {
             for (int i = 0; i < fieldNodes.length; i++) {
                 if (fieldNodes[i] instanceof PDFFieldSignature) {
                     ret = SigningUtils.getSignatureFieldInterface(
                         PDFFieldSignature.getInstance(fieldNodes[i].getCosObject()));
                     break;
                 }
             }
         }
         return ret;
     }

     /**
      * The current field is looked up in the current document through XFAUtils. The rollback field
      * is looked up through a RollbackDOM built over the context's rollback PDF and XFA documents.
      */
     private void resolveSignatureFields(XFAValidationContext verContext)
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
     {
         currentXFAField = XFAUtils.getXFASignatureField(
             currentPDFDocument, currentSignatureField.getQualifiedName());
         rollbackXFAField = XFAInternalUtils.getXFASignatureField(
             new RollbackDOM(verContext.getRollbackPDFDoc(), verContext.getRollbackXFADocument()), rollbackSignatureField.getQualifiedName());
     }

     /**
      * Both lookups go through getManifestElement, so an unsupported signature type in either
      * revision throws here.
      */
     private void resolveFieldNodes() throws PDFInvalidDocumentException {
        currentFieldNode = getManifestElement(currentXFAField);
        rollbackFieldNode = getManifestElement(rollbackXFAField);
     }

     private boolean isNonNull(Node node) {
        if (node != null) return true;
        return false;
     }

     /**
      * Compares the two revisions' manifest elements through compareVersions, with the change
      * logger when debugging is on. ExFull from the comparison is rethrown as
      * PDFInvalidParameterException.
      */
     boolean versionsMatch()
     throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         try {
            if (currentXFAField == null || rollbackXFAField == null)
                 return false;

            if (currentFieldNode == null || rollbackFieldNode == null)
                 return false;

             return currentFieldNode.compareVersions(rollbackFieldNode, changeLogger, null);
         } catch (ExFull exception) {
             throw new PDFInvalidParameterException("Could not compare versions for field mdp", exception);
         }
     }

     /**
      * Collects the selected nodes for each revision and compares them pair by pair with
      * compareVersions. Lists of different length, or with any pair that differs, give false. The
      * order of the lists counts.
      */
     boolean nodeListsMatch()
     throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
         try {
             boolean versionsMatch = false;

             if (currentXFAField == null || rollbackXFAField == null)
                 return false;

             // The iterators read manifestNode, so it is pointed at each revision's manifest
             // before collecting. The current one goes last and stays in the field afterwards. The
             // template model follows the manifest's own app model, while the form-DOM check still
             // consults pdfDocument.
             manifestNode = (Element)rollbackFieldNode;
             List<Node> rollbackNodeList = getActionNodes(rollbackFieldNode);
             manifestNode = (Element)currentFieldNode;
             List<Node> currentNodeList = getActionNodes(currentFieldNode);

             if (debugEnabled) {
                 if (currentNodeList != null) {
                     for (int i = 0; i < currentNodeList.size(); i++) {
                         Node currentNode = currentNodeList.get(i);
                         System.out.println("CurrentNodeList : " + currentNode.getSOMExpression());
                     }
                 } else {
                     System.out.println("Null current field mdp node list obtained");
                 }
                 if (rollbackNodeList != null) {
                     for (int i = 0; i < rollbackNodeList.size(); i++) {
                         Node rollbackNode = rollbackNodeList.get(i);
                         System.out.println("Rollback Node List: " + rollbackNode.getSOMExpression());
                     }
                 } else {
                     System.out.println("Null rollback field mdp node list obtained");
                 }
             }

             if (currentNodeList == null || rollbackNodeList == null || currentNodeList.size() != rollbackNodeList.size())
                 return false;

             versionsMatch = true;
             for (int i = 0; i < currentNodeList.size(); i++) {
                 Node currNode = currentNodeList.get(i);
                 Node rollNode = rollbackNodeList.get(i);
                 versionsMatch = currNode.compareVersions(rollNode, changeLogger, null);
                 if (!versionsMatch)
                     return false;
             }

             return versionsMatch;
         } catch (ExFull exception) {
             throw new PDFInvalidParameterException("Could not compare versions for field mdp", exception);
         }
     }

     /**
      * Takes the action from the given manifest, but the iterators read this.manifestNode, so the
      * caller must set that field to the same element first. An unknown action throws
      * PDFInvalidParameterException.
      */
     private List<Node> getActionNodes(Node manifestNode)
     throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
         List<Node> actionNodes;
         String manifestAction = ((Element) manifestNode).getAttribute(XFA.ACTIONTAG).getAttrValue();

         if (manifestAction.equalsIgnoreCase("include")) {
             actionNodes = this.<Node>iterateIncludedNodes(collectNodeAction, new ArrayList<Node>());
         } else if (manifestAction.equalsIgnoreCase("exclude")) {
             actionNodes = this.<Node>iterateExcludedNodes(collectNodeAction, new ArrayList<Node>(), populateFieldNames);
         } else if (manifestAction.equalsIgnoreCase("all")) {
             actionNodes = iterateAllNodes(collectNodeAction, new ArrayList<Node>());
         } else {
             throw new PDFInvalidParameterException("InvalidManifest encountered during FieldMDP validation");
         }

         return actionNodes;
     }

    /**
     * Mutable holder for one node and a referenced flag. It travels as the first element of a list
     * context, so referenceAction can report a match back to isReferencedByManifest.
     */
    public static final class FieldReferenceInfo {
         private Node node;
         private boolean referenced;

         protected FieldReferenceInfo(Node node) {
             this.node = node;
         }

         protected Node getNode() {
             return node;
         }

         protected boolean getIsNodeReferenced() {
             return referenced;
         }

         protected void setIsNodeReferenced(boolean isReferenced) {
             this.referenced = isReferenced;
         }
     }

    /**
     * Bit set for protectXFAFieldMDPFields, where 1 and 2 choose the access operation and 4 and 8
     * the lock operation; values combine by OR, for example 1 | 4.
     */
    public static class ProtectOperationType {
        private int flags = 0;

        public ProtectOperationType(int flags) {
            this.flags = flags;
        }

        boolean hasBitOne() {
            return hasBit(1);
        }

        boolean hasBitFour() {
            return hasBit(4);
        }

        boolean hasBitTwo() {
            return hasBit(2);
        }

        boolean hasBitEight() {
            return hasBit(8);
        }

        /**
         * True only when every bit in the mask is set in the flags; the int flags are widened to
         * long for the test.
         */
        boolean hasBit(long bit) {
            return (flags & bit) == bit;
        }
    }
}
