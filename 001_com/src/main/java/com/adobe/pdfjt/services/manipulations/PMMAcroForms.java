/*
 * Copies AcroForm field trees from a source document into this target document, merges them with
 * any form the target already has, and deletes fields together with their widget annotations.
 * Every operation runs through traverseFieldTree, which walks a field tree and hands each node to
 * a FieldTreeVisitor: FieldCloner rebuilds the fields whose widgets were cloned, TargetFormMerger
 * folds the cloned tree into the target form by qualified name, and DeleteAcroForm strips chosen
 * widgets and then removes fields left empty. The class shares the target document, its clone
 * manager and the page helper with all its visitors. After fields are copied or deleted, the
 * form's calculation order is remapped or pruned so that it refers only to fields that still
 * exist.
 */
package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosUtils;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontTagRegistry;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFactory;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldFactory;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldType;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFVariableText;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationNamed;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.manipulations.impl.PMMNamedDestinations;
import com.adobe.pdfjt.services.manipulations.impl.PMMPages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PMMAcroForms
{
  /**
   * Keys that CosUtils.cloneOrdinaryKeys leaves out when a field dictionary is cloned in
   * FieldCloner.cloneField: the parent and kids links would pull in the source tree, and
   * additional actions are cloned separately through the page helper so they use the cloned pages
   * and actions maps.
   */
  private static final ASName[] skippedKeys =
  {
      ASName.k_Parent, ASName.k_Kids, ASName.k_AA
  };

  /**
   * Callbacks driven by traverseFieldTree: firstAction runs before a node's kids, lastAction after
   * each kid, and conditionAction decides whether lastAction runs for a kid.
   */
  private interface FieldTreeVisitor
  {
    /**
     * Called before the node's kids are visited; the returned node becomes the parent passed to
     * each kid's firstAction, and returning null skips the whole subtree.
     */
    PDFFieldNode firstAction( final PDFFieldNode parent,
        final PDFFieldNode child) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException;

    /**
     * Called with a node and one of its kids after that kid's subtree is done, and also for a node
     * without a kids list; returning null stops the walk over the remaining siblings.
     */
    PDFFieldNode lastAction( final PDFFieldNode parent,
        final PDFFieldNode child) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException;

    /**
     * Every visitor in this class returns true here, so lastAction always runs for each kid that
     * was visited.
     */
    boolean conditionAction( final PDFFieldNode parent,
        final PDFFieldNode child);
  }

  /**
   * The target document: forms are copied into it, merged with its own form, or deleted from it.
   */
  private PDFDocument document;
  private CosCloneMgr cosCloneMgr;
  private PMMPages pageHelper;

  /**
   * Holds the target document together with the clone manager and page helper that all visitors
   * below use; the class itself keeps no other state.
   */
  public PMMAcroForms(final PDFDocument document, final CosCloneMgr cosCloneMgr,
      final PMMPages pageHelper)
  {
    this.document = document;
    this.cosCloneMgr = cosCloneMgr;
    this.pageHelper = pageHelper;
  }

  /**
   * Walks a freshly cloned form and attaches each of its fields to the target document's form,
   * matching by qualified name; where a name already exists the subtrees are merged instead of
   * duplicated.
   */
  private class TargetFormMerger implements FieldTreeVisitor
  {
    /**
     * Starts as the target document's current form and may still be null; firstAction creates it
     * on first use, and getTargetForm returns it after the walk.
     */
    private PDFInteractiveForm targetForm;

    private PDFInteractiveForm sourceForm;

    TargetFormMerger(final PDFInteractiveForm sourceForm)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      this.sourceForm = sourceForm;
      this.targetForm = document.getInteractiveForm();
    }

    /**
     * Redirects the walk by what it returns: the root maps to the target form, an unmatched field
     * is attached as-is, a matched non-terminal field maps to the existing node so its kids merge
     * there, and a terminal clash returns null after grafting the kids by hand.
     */
    public PDFFieldNode firstAction( final PDFFieldNode parent,
        final PDFFieldNode child) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
      // Only the root form arrives with a null parent; returning the target form makes every
      // top-level cloned field be looked up among the target's top-level fields.
      if (parent == null) {
        if (targetForm == null) { // no target form yet: create one from the source settings
          targetForm = copyFormSettings( sourceForm, document, cosCloneMgr, null);
        }
        return (targetForm);
      }

      // The match uses the child's full qualified name against the qualified names of the direct
      // kids of the parent chosen so far.
      PDFFieldNode existingChild = findChildByName( parent,
          child.getQualifiedName());
      if (existingChild != null) {
        // An existing signature field is left untouched; returning the incoming child makes the
        // walk carry on beneath the child itself.
        if (existingChild instanceof PDFFieldSignature) {
          return child;
        }
        boolean isTerminal = false;
        // A terminal field cannot take kids of a different field, so it is first wrapped in an
        // intermediate node; if it stays terminal and is a merged field and widget, its parent or
        // the form itself becomes the node that receives the kids.
        if (existingChild.isTerminalField()) {
          existingChild = wrapFieldInNode( targetForm,
              (PDFField) existingChild);
          if ( existingChild.isTerminalField()) {
            if (((PDFField) existingChild).isAcrobatAnnotation()) {
              existingChild = existingChild.getParent();
              if (existingChild == null) {
                existingChild = targetForm;
              }
            }
          }
          isTerminal = true;
        }
        // If either side is terminal the two cannot merge as plain subtrees and the kids are moved
        // by addCleanedChildren below.
        if (child.isTerminalField()) {
          isTerminal = true;
        }
        // For two non-terminal nodes with the same name, returning the existing one makes the
        // incoming kids be matched and attached under it.
        if ( !isTerminal) {
          return (existingChild);
        }
        /*
         * the child or the existing child is a terminal field; add normalized
         * versions of the child's kids as kids of the existing child
         */
        addCleanedChildren( child, existingChild);
        // Returning null stops traverseFieldTree from descending into the child, whose kids were
        // already moved under the existing node.
        return (null);
      }
      // No field with this name exists yet, so the whole cloned subtree is attached here and its
      // kids are matched against it as the walk goes on.
      parent.addChild( child);
      // Top-level fields keep no parent entry pointing at the form; only fields nested under
      // another field get one.
      if ( !( parent instanceof PDFInteractiveForm)) {
        child.setDictionaryValue( ASName.k_Parent, parent);
      }
      return (child);
    }

    public PDFFieldNode lastAction( final PDFFieldNode parent,
        final PDFFieldNode child)
    {
      return (child);
    }

    public boolean conditionAction( final PDFFieldNode parent,
        final PDFFieldNode child)
    {
      return (true);
    }

    public PDFInteractiveForm getTargetForm()
    {
      return (targetForm);
    }
  }

  /**
   * Searches a field tree for the field that lists a given annotation among its widgets, comparing
   * by underlying COS object; the match ends up in owner.
   */
  private static class AnnotationOwnerFinder implements FieldTreeVisitor
  {
    private PDFAnnotation annot;
    private PDFFieldNode owner;

    AnnotationOwnerFinder(final PDFAnnotation annot)
    {
      this.annot = annot;
      this.owner = null;
    }

    /**
     * Once the owner is known, returning null for each later node prunes the rest of the walk; the
     * root form, which has a null parent, is never checked itself.
     */
    public PDFFieldNode firstAction( final PDFFieldNode parent,
        final PDFFieldNode child) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
      if (owner != null) {
        return (null);
      }
      if (parent != null) {
        PDFAnnotationIterator iter = null;
        if (child instanceof PDFField) {
          iter = ((PDFField) child).getAnnotationsIterator();
        }
        if (iter != null) {
          while (iter.hasNext()) {
            final PDFAnnotation annot = iter.next();
            // Identity of the COS object is compared, not wrapper equality, so two different
            // wrappers around one widget dictionary still match.
            if (PDFCosObject.sameCosObject( annot, this.annot)) {
              owner = child;
              return (null);
            }
          }
        }
      }
      return (child);
    }

    public PDFFieldNode lastAction( final PDFFieldNode parent,
        final PDFFieldNode child)
    {
      // Last action not necessary
      return (child);
    }

    public boolean conditionAction( final PDFFieldNode parent,
        final PDFFieldNode child)
    {
      return (true);
    }

    public PDFFieldNode getOwner()
    {
      return (owner);
    }
  }

  /**
   * Removes the widgets in a given set from their fields and pages, and removes each field that
   * ends up with no widgets or no kids, detaching its structure element as well.
   */
  public class DeleteAcroForm implements FieldTreeVisitor
  {
    private Set<PDFAnnotation> annotationsToDelete;
    private StructureTreeHelper structHelper;

    public DeleteAcroForm(final Set<PDFAnnotation> annotationsToDelete)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      this.annotationsToDelete = annotationsToDelete;
      // The structure tree helper finds and detaches the structure elements of removed fields.
      structHelper = new StructureTreeHelper(document, null);
    }

    public boolean conditionAction( final PDFFieldNode parent,
        final PDFFieldNode child)
    {
      return (true);
    }

    public PDFFieldNode firstAction( final PDFFieldNode parent,
        final PDFFieldNode child)
    {
      return (child);
    }

    /**
     * Runs in post-order, so a node's kids are handled before the node, and a parent whose kids
     * were all removed can be removed in turn; on a leaf the walk calls this twice with the same
     * parent.
     */
    public PDFFieldNode lastAction( final PDFFieldNode parent,
        final PDFFieldNode child) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
      // The contains check makes the repeated call for a leaf harmless: once the field has been
      // taken out of its parent, the second call returns at once.
      if ((parent == null) || ( !parent.getChildren().contains( child))) {
        return (child);
      }
      PDFAnnotationIterator iter = null;
      if (child instanceof PDFField) {
        iter = ((PDFField) child).getAnnotationsIterator();
      }
      // A node without widgets is removed only if it has a kids list that is now empty; a node
      // whose getChildren returns null is kept.
      if ((iter == null) || !iter.hasNext()) {
        final PDFFieldList children = child.getChildren();
        // A node that still has at least one kid is kept.
        if ((children != null) && (children.size() == 0)) {
          removeFieldNode( parent, child);
        }
      }
      else {
        // The flag survives only if every widget of the field is in the delete set; for example,
        // with widgets A and B where only A is listed, A is removed and B clears the flag, so the
        // field stays.
        boolean deleteField = true; // initially true, then AND to have array
        // conditions
        while (iter.hasNext()) {
          final PDFAnnotation pdfAnnotation = iter.next();
          // Each deleted widget is taken out of the field through the iterator and out of its
          // page's annotation list.
          if (annotationsToDelete.contains( pdfAnnotation)) {
            iter.remove();
            PDFPage page = pdfAnnotation.getPage();
            if ( page != null ) {
              PDFAnnotationList annotList = page.getAnnotationList();
              if ( annotList != null ) {
                annotList.remove( pdfAnnotation );
                // A page whose last annotation was removed loses its annotation list entirely
                // instead of keeping an empty one.
                if ( annotList.isEmpty() ) {
                  page.removeAnnotationList();
                }
              }
            }
          }
          else {
            deleteField = false;
          }
        }
        // Only a field that lost all of its widgets is removed from the tree.
        if (deleteField) {
          removeFieldNode( parent, child);
        }
      }

      return (child);
    }

    /**
     * Uses the field dictionary's structure parent key to take the matching entry out of the
     * structure parent tree, then detaches that element from its own parent.
     */
    private void removeStructureElement( final PDFFieldNode child)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      PDFStructureElement elem = (PDFStructureElement) structHelper
      .takeParentTreeEntry(structHelper
          .getStructParentKey( child.getCosDictionary()));
      structHelper.detachFromParent( elem);
    }

    /**
     * A null parent means a top-level field of the document's form; when the last top-level field
     * goes, the form entry is removed from the catalog too.
     */
    private void removeFieldNode( final PDFFieldNode parent,
        final PDFFieldNode child) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
      // With no form left there is nothing to remove from.
      if (parent == null) {
        PDFInteractiveForm iForm = document.getInteractiveForm();
        if ( iForm == null ) {
          // nothing to do
          return;
        }
        final PDFFieldList fields = iForm.getChildren();
        removeStructureElement( child);
        fields.remove( child);
        // An empty top-level list means the document has no fields, so the catalog's AcroForm
        // entry is dropped rather than left pointing at an empty form.
        if (fields.size() == 0) { /* remove acro form too */
          document.requireCatalog().removeValue( ASName.k_AcroForm);
        }
      }
      else {
        final PDFFieldList kids = parent.getChildren();
        removeStructureElement( child);
        kids.remove( child);
      }
    }
  }

  /**
   * Clones into the target document only those source fields that own at least one widget found in
   * the cloned annotations map, together with their ancestors, and builds a new form that holds
   * them.
   */
  private class FieldCloner implements FieldTreeVisitor
  {
    /**
     * Maps each source field node to its clone; cloneField checks it first so a field and its
     * ancestors are cloned once even when reached through several widgets, and the map is what the
     * copy methods return.
     */
    private Map<PDFFieldNode, PDFFieldNode> clonedFields;
    private PDFInteractiveForm newForm;
    private PDFDocument sourceDocument;
    private Map<PDFPage, PDFPage> clonedPages;
    private Map<PDFAnnotation, PDFAnnotation> clonedAnnotations;
    private Map<PDFAction, PDFAction> clonedActions;
    private Map<PDFAdditionalActions, PDFAdditionalActions> clonedAdditionalActions;
    PMMNamedDestinations namedDestinations;
    private Map<ASString, PDFDestinationNamed> destinationsByName;

    FieldCloner(final PDFDocument sourceDocument,
        final Map<PDFPage, PDFPage> clonedPages,
        final Map<PDFAnnotation, PDFAnnotation> clonedAnnotations,
        final PMMNamedDestinations namedDestinations,
        final Map<ASString, PDFDestinationNamed> destinationsByName,
        final Map<PDFAction, PDFAction> clonedActions,
        final Map<PDFAdditionalActions, PDFAdditionalActions> clonedAdditionalActions)
                                                                                     throws PDFInvalidDocumentException,
                                                                                     PDFIOException,
                                                                                     PDFSecurityException
    {
      // The other maps and the named destination helper are shared with the caller and only passed
      // on to the page helper when additional actions are cloned.
      this.clonedFields = new HashMap<PDFFieldNode, PDFFieldNode>();
      this.clonedPages = clonedPages;
      this.clonedAnnotations = clonedAnnotations;
      this.clonedActions = clonedActions;
      this.clonedAdditionalActions = clonedAdditionalActions;
      this.namedDestinations = namedDestinations;
      this.destinationsByName = destinationsByName;
      this.sourceDocument = sourceDocument;
      newForm = null;
    }

    public boolean conditionAction( final PDFFieldNode parent,
        final PDFFieldNode child)
    {
      return (true);
    }

    /**
     * Visits every field and clones it only through those of its widgets that were cloned with
     * their pages; fields whose widgets were not cloned produce nothing.
     */
    public PDFFieldNode firstAction( final PDFFieldNode parent,
        final PDFFieldNode child) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
      PDFAnnotationIterator iter = null;
      if (child instanceof PDFField) {
        iter = ((PDFField) child).getAnnotationsIterator();
      }
      if (iter != null) {
        while (iter.hasNext()) {
          PDFAnnotation origWidget = iter.next();
          // Widgets that were not cloned are skipped, so fields on pages that were not copied stay
          // out of the new form.
          if (clonedAnnotations.containsKey( origWidget)) {
            final PDFField field = PDFField.getInstance( origWidget
                .getCosObject());
            final PDFAnnotation newWidget = clonedAnnotations.get( origWidget);
            // If the widget dictionary is not itself a field, the widget is separate from its
            // field; the owning field is found by a fresh walk of the source form, cloned, and
            // given the cloned widget unless it already has it.
            if (field == null) {
              AnnotationOwnerFinder aof = new AnnotationOwnerFinder(
                  origWidget);
              traverseFieldTree( null, sourceDocument.getInteractiveForm(), aof);
              PDFFieldNode owner = aof.getOwner();
              final PDFField clonedField = (PDFField) cloneField( owner);
              PDFAnnotationList alist = clonedField.getAnnotations();
              if (alist == null || !alist.contains( newWidget)) {
                clonedField.addAnnotation( newWidget);
              }
            }
            else {
              // Here the widget dictionary doubles as the field, so cloning it covers both.
              cloneField( field);
            }
          }
        }
      }
      return (child);
    }

    public PDFInteractiveForm getNewForm()
    {
      return (newForm);
    }

    public PDFFieldNode lastAction( final PDFFieldNode parent,
        final PDFFieldNode child)
    {
      return (child);
    }

    /**
     * Clones a field and then, by recursion, its whole parent chain, so each clone is hooked under
     * a cloned parent or under the new form; the memo map prevents repeated work.
     */
    private PDFFieldNode cloneField( final PDFFieldNode field)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // The memo check also ends the parent recursion when an ancestor was already cloned through
      // another widget.
      if (clonedFields.containsKey( field)) {
        return (clonedFields.get( field));
      }
      PDFFieldNode fieldClone;
      // A terminal field that is also its own widget reuses the widget dictionary already cloned
      // with its page, viewed as a field of the same type, so the field entries and widget entries
      // stay in one dictionary.
      if (field.isTerminalField() && ( (PDFField) field).isAnnotation()) {
        fieldClone = PDFFieldFactory.getInstance(
            clonedAnnotations.get(
                PDFAnnotationFactory.getInstance(
                    field.getCosObject())).getCosObject(),
                    ( (PDFField) field).getFieldType().getValue());
      }
      else {
        // Other nodes get a fresh dictionary with their ordinary keys cloned, minus parent, kids
        // and additional actions.
        CosDictionary fieldCloneCosDict = CosUtils.cloneOrdinaryKeys(
            document.getCosDocument(), cosCloneMgr, field.getCosDictionary(),
            skippedKeys);
        // The dictionary is given a temporary kids array, holding only itself, so the instance is
        // created while the dictionary looks non-terminal; the array is removed right after, and
        // real kids are added later as their own clones attach.
        if (field.dictionaryContains( ASName.k_Kids)) {
          // field is non-terminal, must make kids array
          final CosArray kidsClone = document.getCosDocument()
          .createCosArray();
          kidsClone.add( fieldCloneCosDict);
          fieldCloneCosDict.put( ASName.k_Kids, kidsClone);
        }

        fieldClone = PDFFieldNode.getInstance( fieldCloneCosDict);
        if (field.dictionaryContains( ASName.k_Kids)) {
          fieldClone.removeValue( ASName.k_Kids);
        }
      }
      // Additional actions are cloned through the page helper, with the pages, actions and named
      // destinations maps, so their targets point into the cloned document.
      final PDFAdditionalActions clonedAA = pageHelper.cloneAdditionalActions( document, cosCloneMgr,
          field.getAdditionalActions(), namedDestinations,
          destinationsByName, clonedPages, clonedActions,
          clonedAdditionalActions);
      if (clonedAA != null) {
        fieldClone.setDictionaryValue( ASName.k_AA, clonedAA);
      }
      // The clone is recorded before the parent is cloned, so a parent chain that leads back to
      // this field gets the clone from the map instead of recursing again.
      clonedFields.put( field, fieldClone);
      final PDFFieldNode parent = field.getParent();
      PDFFieldNode clonedParent;
      // A top-level field goes under the new form, which is created lazily from the source form's
      // settings with this clone as its first field.
      if (parent == null) {
        clonedParent = newForm;
        if (clonedParent == null) {
          clonedParent = createInteractiveForm( sourceDocument, document,
              cosCloneMgr, fieldClone);
          newForm = (PDFInteractiveForm) clonedParent;
        }
      }
      else {
        clonedParent = cloneField( parent);
      }
      final PDFFieldList cloneKids = clonedParent.getChildren();
      // The contains check keeps the first top-level clone, already placed in the new form when
      // the form was created, from being added twice.
      if ((cloneKids == null) || !cloneKids.contains( fieldClone)) {
        clonedParent.addChild( fieldClone);
      }
      return (fieldClone);
    }
  }

  /**
   * Generic walk: firstAction runs before a node's kids, each kid is walked with the node that
   * firstAction returned as its parent, and lastAction follows for each kid. The result is the
   * node itself, or null if firstAction pruned it or any kid's walk returned null or lastAction
   * failed.
   */
  private PDFFieldNode traverseFieldTree( final PDFFieldNode parent,
      final PDFFieldNode fieldNode, final FieldTreeVisitor visitor)
      throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    if (fieldNode == null) {
      return (null);
    }
    PDFFieldNode validParent, retVal;
    // The returned node, not fieldNode, is passed down as the kids' parent; this is how
    // TargetFormMerger attaches kids under the matching target node.
    if ((validParent = visitor.firstAction( parent, fieldNode)) == null) {
      return (null);
    }
    retVal = fieldNode;
    // A node with no kids list gets its lastAction here with the parent it received, before the
    // caller's loop calls lastAction again for it.
    PDFFieldList parenttFieldList = fieldNode.getChildren();
    if (parenttFieldList == null) {
      return (visitor.lastAction( parent, fieldNode));
    }
    // The kids are copied to an array first because visitors add and remove kids while the walk is
    // running.
    final Object fieldKids[] = parenttFieldList.toArray();

    for (int i = 0; i < fieldKids.length; i++) {
      final PDFFieldNode descendantField = (PDFFieldNode) fieldKids[i];
      if (descendantField == null) {
        continue;
      }
      PDFFieldNode newValid;
      // A pruned kid marks this node's result as null, but the remaining siblings are still
      // walked.
      if ((newValid = traverseFieldTree( validParent, descendantField, visitor)) == null) {
        retVal = null;
        continue;
      }
      // lastAction is given the node itself as parent, not the one firstAction returned.
      if (visitor.conditionAction( fieldNode, descendantField)) {
        // A null from lastAction aborts the remaining siblings and makes this node's walk return
        // null.
        if ((newValid = visitor.lastAction( fieldNode, descendantField)) == null) {
          return (null);
        }
        continue;
      }
      retVal = null;
    }
    return (retVal);
  }

  /**
   * This method deletes all the widget annotations that are on the pages
   * provided by the input. <BR>
   *
   * @param pages
   *
   * @exception PDFInvalidDocumentException
   *                "if document is having anomalies."
   * @exception PDFIOException
   *                "if error in reading data from data stream"
   * @exception PDFSecurityException
   *                "if error in decrypting data from data stream"
   *
   *
   */
  void removeAnnotationsOnPages( List<PDFPage> pages) throws PDFInvalidDocumentException,
  PDFIOException, PDFSecurityException
  {
    // Builds the set of non-signature widgets on the given pages, then removes them from the form
    // tree and from those pages.
    Set<PDFAnnotation> annotationSet = collectWidgetAnnotations( pages);
    removeAnnotations( annotationSet);
  }

  /**
   * This method deletes the annotation list of a field passed in the {@link PDFFieldList}.
   * 
   * @param delList List of fields whose annotations are to be removed
   * @param deleteDescendants whether to delete descendents of field
   * @throws PDFInvalidDocumentException If the document being used contains a PDF
   *    construct that is wrong according to the PDF Specification.
   * @throws PDFIOException If an IOException is encountered during the
   *     serialization or deserialization of the PDF data for this document.
   * @throws PDFSecurityException If some error occurs in handling the security of the
   *    document
   */
  void removeFieldAnnotations(PDFFieldList delList, boolean deleteDescendants) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
   // With deleteDescendants false this collects the widgets of the listed fields; with true it
   // collects every widget of the form and then subtracts those of the listed fields, so the
   // listed fields' widgets are the ones kept.
   final Set<PDFAnnotation> annotations = collectAnnotations(delList, deleteDescendants);
   removeAnnotations(annotations);
  }

  /**
   * This method will add the form fields from given source document to target
   * document for select group of pages based on the mapping.
   *
   * @param sDoc
   *          - the source document
   * @param clonedPages
   *          - the mapping of selected source pages to target pages
   * @param clonedAnnotations
   *          - the mapping of selected source annotations to target
   *          annotations: may involve only widgets, or may include non-widgets
   * @param namedDestinations
   * @param destinationsByName
   * @param clonedActions
   *          - the mapping of all source actions to target actions
   * @param clonedAdditionalActions
   *          - the mapping of all source additional actions to target
   *          additional actions
   *
   * @exception PDFInvalidDocumentException
   *              "if target document is having anomalies."
   * @exception PDFIOException
   *              "if error in reading data from data stream"
   * @exception PDFSecurityException
   *              "if error in decrypting data from data stream"
   * @exception PDFInvalidParameterException
   *              "if anomaly in provided calculation order"
   *
   * @return Map of source field nodes to copied field nodes
   */
  Map<PDFFieldNode, PDFFieldNode> copyAcroForm( PDFDocument sDoc,
      Map<PDFPage, PDFPage> clonedPages,
      Map<PDFAnnotation, PDFAnnotation> clonedAnnotations,
      PMMNamedDestinations namedDestinations,
      Map<ASString, PDFDestinationNamed> destinationsByName,
      Map<PDFAction, PDFAction> clonedActions,
      Map<PDFAdditionalActions, PDFAdditionalActions> clonedAdditionalActions)
                                                                              throws PDFInvalidDocumentException,
                                                                              PDFIOException,
                                                                              PDFSecurityException,
                                                                              PDFInvalidParameterException
  {
    // A source document without a form yields null rather than an empty map.
    PDFInteractiveForm forms = sDoc.getInteractiveForm();
    PDFInteractiveForm copiedForm;
    if (forms == null) {
      return (null);
    }

    // Stage one clones the fields that have cloned widgets into a new form; stage two merges that
    // form into the target's existing form by qualified name; the calculation order is remapped
    // last.
    FieldCloner fCopy = new FieldCloner( sDoc, clonedPages, clonedAnnotations,
        namedDestinations, destinationsByName, clonedActions,
        clonedAdditionalActions);
    traverseFieldTree( null, forms, fCopy);
    copiedForm = fCopy.getNewForm();
    // Nothing is merged when no field had a cloned widget, since the new form is created only on
    // demand.
    if (copiedForm != null) {
      TargetFormMerger formMerger = new TargetFormMerger( copiedForm);
      traverseFieldTree( null, copiedForm, formMerger);
      copiedForm = formMerger.getTargetForm();
      if (copiedForm != null) {
        document.setInteractiveForm( copiedForm);
        // The order is remapped onto the merged target form, so entries already present under the
        // same name are not added twice.
        remapCalculationOrder( copiedForm, forms, fCopy.clonedFields);
      }
    }
    // returning cloned fields for page AFields
    return (fCopy.clonedFields);
  }


  /**
   * This method will clone the complete form fields of source document and link
   * it to the target document.
   *
   * @param sDoc
   *          - the source document
   * @param clonedPages
   *          - the mapping of selected source pages to target pages
   * @param clonedAnnotations
   *          - the mapping of selected source annotations to target
   *          annotations: may involve only widgets, or may include non-widgets
   * @param namedDestinations
   * @param destinationsByName
   * @param clonedActions
   *          - the mapping of all source actions to target actions
   * @param clonedAdditionalActions
   *          - the mapping of all source additional actions to target
   *          additional actions
   *
   * @return Map of source field nodes to cloned field nodes
   *
   * @exception PDFInvalidDocumentException
   *              "if target document is having anomalies."
   * @exception PDFIOException
   *              "if error in reading data from data stream"
   * @exception PDFSecurityException
   *              "if error in decrypting data from data stream"
   */
  Map<PDFFieldNode, PDFFieldNode> cloneAcroForm( PDFDocument sDoc,
      Map<PDFPage, PDFPage> clonedPages,
      Map<PDFAnnotation, PDFAnnotation> clonedAnnotations,
      PMMNamedDestinations namedDestinations,
      Map<ASString, PDFDestinationNamed> destinationsByName,
      Map<PDFAction, PDFAction> clonedActions,
      Map<PDFAdditionalActions, PDFAdditionalActions> clonedAdditionalActions)
                                                                              throws PDFInvalidDocumentException,
                                                                              PDFIOException,
                                                                              PDFSecurityException
  {
    // Unlike copyAcroForm, the cloned form replaces the target's form outright and is not merged
    // with it.
    PDFInteractiveForm forms = sDoc.getInteractiveForm();
    PDFInteractiveForm copiedForm;
    if (forms == null) {
      return (null);
    }

    FieldCloner fCopy = new FieldCloner( sDoc, clonedPages, clonedAnnotations,
        namedDestinations, destinationsByName, clonedActions,
        clonedAdditionalActions);
    traverseFieldTree( null, forms, fCopy);
    copiedForm = fCopy.getNewForm();
    if (copiedForm != null) {
      // The calculation order is remapped before the cloned form is installed in the target
      // document.
      remapCalculationOrder( copiedForm, forms, fCopy.clonedFields);
      document.setInteractiveForm( copiedForm);
    }
    return (fCopy.clonedFields);
  }

  /**
   * Reads the source document's form and creates a target form from its settings, holding the
   * given field if it is not null.
   */
  static PDFInteractiveForm createInteractiveForm( PDFDocument sDoc, PDFDocument targetDoc,
      CosCloneMgr cloneMgr, PDFFieldNode field)
                                               throws PDFInvalidDocumentException,
                                               PDFIOException,
                                               PDFSecurityException
  {
    PDFInteractiveForm targetForm = null;

    PDFInteractiveForm forms = sDoc.getInteractiveForm();
    targetForm = copyFormSettings( forms, targetDoc, cloneMgr, field);

    return (targetForm);
  }

  /**
   * Builds a new form in the target document that holds only the given field, if any, and carries
   * over the source form's appearance settings. Returns null when there is no source form.
   */
  private static PDFInteractiveForm copyFormSettings( PDFInteractiveForm forms, PDFDocument targetDoc,
      CosCloneMgr cloneMgr, PDFFieldNode field)
                                               throws PDFInvalidDocumentException,
                                               PDFIOException,
                                               PDFSecurityException
  {
    PDFInteractiveForm targetForm = null;
    if ( forms == null ) {
      return (null);
    }
    // A null field leaves the new form with an empty field list.
    PDFFieldList fields = PDFFieldList.newInstance( targetDoc);
    if ( field != null ) {
      fields.add( field);
    }
    targetForm = PDFInteractiveForm.newInstance( targetDoc, fields);

    if ( forms != null ) {
      // NeedAppearances is copied only when it is present and true, so an explicit false is not
      // carried over.
      if ( (forms.dictionaryContains( ASName.k_NeedAppearances ))
          && ( forms.getDictionaryBooleanValue( ASName.k_NeedAppearances ) ) ) {
        targetForm.setDictionaryBooleanValue( ASName.k_NeedAppearances, true );
      }
      if ( forms.dictionaryContains( ASName.k_DR ) ) {
        // Default resources and default appearance are cloned through the clone manager, so
        // objects shared with other cloned content map to the same target objects.
        targetForm.setDictionaryValue( ASName.k_DR, cloneMgr.clone( forms
            .getDictionaryDictionaryValue( ASName.k_DR ) ) );
      }
      if ( forms.dictionaryContains( ASName.k_DA ) ) {
        targetForm.setDictionaryValue( ASName.k_DA,
            cloneMgr.clone( forms.getDictionaryCosObjectValue( ASName.k_DA ) ) );
      }
    }
    // Check for the Font Subset Tag in Cloned Resources
    PDFFontTagRegistry.checkSubsetTagsInClonedResources( targetForm.getResources() );
    return (targetForm);
  }

  /**
   * Copies each top-level source field whose qualified name does not contain prefix under a target
   * node named prefix, a dot and the source name. For example, prefix "p" and field "addr" give
   * "p.addr", while a field named "top" is skipped because it contains "p". The target document
   * must already have a form.
   */
  Map<PDFFieldNode, PDFFieldNode> copyFieldsUnderPrefix( PDFDocument sDoc,
      Map<PDFPage, PDFPage> clonedPages,
      Map<PDFAnnotation, PDFAnnotation> clonedAnnotations,
      PMMNamedDestinations namedDestinations,
      Map<ASString, PDFDestinationNamed> destinationsByName,
      Map<PDFAction, PDFAction> clonedActions,
      Map<PDFAdditionalActions, PDFAdditionalActions> clonedAdditionalActions,
      String prefix) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException, PDFInvalidParameterException,
      PDFConfigurationException
  {
    PDFInteractiveForm forms = sDoc.getInteractiveForm();

    // Only the cloner's widget map, its cloneField method and its memo map are used; no walk is
    // done with it here.
    FieldCloner fCopy = new FieldCloner( sDoc, clonedPages, clonedAnnotations,
        namedDestinations, destinationsByName, clonedActions,
        clonedAdditionalActions);
    if (forms == null) {
      return (null);
    }
    PDFFieldList fList = forms.getChildren();
    if (fList != null) {
      for (PDFFieldNode f : fList) {
        String name = f.getQualifiedName();
        // The test looks for the prefix anywhere in the qualified name, not only at its start.
        if ( ! name.contains( prefix ) ) {
          String prefixedName = prefix + "." + name;
          // Creates any missing intermediate nodes along the dotted name in the target form and
          // returns the node at its end, which receives the clones.
          PDFFieldNode node = document.getInteractiveForm().procureIntermediateFieldNodes( prefixedName );
          PDFField f1 = PDFField.getInstance( f.getCosObject());
          if (f1 != null) {
            PDFAnnotationIterator iter = f1.getAnnotationsIterator();
            if (iter != null) {
              while (iter.hasNext()) {
                PDFAnnotation origWidget = iter.next();
                // Widgets that were not cloned with their pages are skipped, as in FieldCloner.
                if (fCopy.clonedAnnotations.containsKey( origWidget)) {
                  final PDFField field = PDFField.getInstance( origWidget
                      .getCosObject());
                  final PDFAnnotation newWidget = fCopy.clonedAnnotations
                      .get( origWidget);
                  // A widget that is separate from its field causes the whole top-level field to
                  // be cloned and added under the node, but only while the cloned widget is not
                  // yet among that field's annotations.
                  if (field == null) {
                    PDFAnnotationList alist = PDFField.getInstance(
                        f.getCosObject()).getAnnotations();
                    if (alist == null || !alist.contains( newWidget)) {
                      f1.addAnnotation( newWidget);
                      final PDFFieldNode clonedField = fCopy.cloneField( f);
                      node.addChild( clonedField );
                    }
                  }
                  else {
                    // A merged field and widget is cloned, and the clone's flags, type, name and
                    // type-specific entries are made explicit by fillDefaults before it is
                    // attached.
                    PDFFieldNode clonedField = fCopy.cloneField( field);
                    node.addChild( fillDefaults( clonedField ));
                  }
                }
              }
            }
          }
        }
      }
    }
    return (fCopy.clonedFields);
  }

  //
  // HELPERS
  //

  private PDFFieldNode findChildByName( PDFFieldNode parent, String name)
                                        throws PDFInvalidDocumentException,
                                        PDFIOException, PDFSecurityException
  {
    // Compares name against the qualified name of each direct kid of parent and returns the first
    // match; a null name or a parent with no kids list gives null.
    if (name == null) {
      return (null);
    }
    final PDFFieldList fields = parent.getChildren();
    if (fields == null) {
      return (null);
    }
    PDFFieldNode field;
    for (int i = 0; i < fields.size(); i++) {
      field = fields.get( i);
      if ((field != null) && field.getQualifiedName().equals( name)) {
        return (field);
      }
    }
    return (null);
  }

  /**
   * Removes the given widgets and the fields they empty, clears the document's form if no
   * top-level field is left, and then drops calculation order entries for removed fields.
   */
  private void removeAnnotations( final Set<PDFAnnotation> removedList)
                                  throws PDFInvalidDocumentException,
                                  PDFIOException, PDFSecurityException
  {
    DeleteAcroForm delete = this.new DeleteAcroForm( removedList);
    PDFInteractiveForm interactiveForm = document.getInteractiveForm();
    if ( interactiveForm == null ) {
      return;
    }
    traverseFieldTree( null, interactiveForm, delete );
    // An emptied form is removed from the document, not kept with an empty field list.
    PDFFieldList kids = interactiveForm.getChildren();
    if ((kids != null) && (kids.size() == 0)) {
      document.setInteractiveForm( null);
    }

    // The form is read again because it may have just been cleared; pruneCalculationOrder accepts
    // null.
    pruneCalculationOrder(document.getInteractiveForm());
  }

  /**
   * Gathers widgets from the given fields: terminal fields directly, non-terminal fields through
   * the fields their iterator yields. A null list gives an empty set.
   */
  private Set<PDFAnnotation> collectAnnotations( final PDFFieldList fields,
      final boolean deleteDescendants) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    final Set<PDFAnnotation> annots = new HashSet<PDFAnnotation>();
    if (fields == null) {
      return (annots);
    }
    PDFFieldNode field;
    PDFField f;
    // In this mode the set starts with the widgets of every field of the document's form, and the
    // listed fields' widgets are then taken out of it.
    if (deleteDescendants) {
      PDFInteractiveForm iForm = fields.getPDFDocument().getInteractiveForm();
      if ( iForm == null ) {
        return (annots);
      }
      Set<PDFAnnotation> aSet = collectAnnotations(iForm.getChildren(),
          false);
      annots.addAll(aSet);
    }
    // The listed fields add their widgets, or remove them in the subtractive mode; null entries
    // are skipped.
    for (Iterator i = fields.iterator(); i.hasNext();) {
      field = (PDFFieldNode) i.next();
      if (field == null) {
        continue;
      }
      if (field.isTerminalField()) {
        updateAnnotationSet( annots, (PDFField) field, deleteDescendants);
      }
      else { /* non-terminal field */
        // Each item yielded by a non-terminal node's iterator is cast to a field and handled the
        // same way as a terminal field.
        for (Iterator j = field.iterator(); j.hasNext();) {
          f = (PDFField) j.next();
          if (f == null) {
            continue;
          }
          updateAnnotationSet( annots, f, deleteDescendants);
        }
      }
    }
    return (annots);
  }


  /**
   * Adds to the target form's calculation order the clone of each source entry that was cloned and
   * whose qualified name the target list does not already hold, keeping source order; with no
   * source order nothing changes.
   */
  @SuppressWarnings( "null" )
  private void remapCalculationOrder( PDFInteractiveForm targetForm,
      PDFInteractiveForm sourceForm, Map<PDFFieldNode, PDFFieldNode> map)
                                      throws PDFInvalidDocumentException,
                                      PDFIOException, PDFSecurityException
  {
    if (sourceForm == null) {
      return;
    }
    // A source form without a calculation order leaves the target's order as it is.
    PDFFieldList origList = sourceForm.getCalculationOrder();
    if (origList == null) {
      return;
    }
    // With no existing order a new list is started; it is stored only if it ends up non-empty.
    PDFFieldList clonedList = targetForm.getCalculationOrder();
    if (clonedList == null) {
      clonedList = PDFFieldList.newInstance( targetForm.getPDFDocument());
    }
    PDFFieldNode origField;
    for (int i = 0; i < origList.size(); i++) {
      origField = origList.get( i);
      // Matching is by qualified name, so after a merge a field that already sits in the target's
      // order is not added again; for example, source order [a, b] with target order [a] adds only
      // the clone of b.
      if ((clonedList.getFieldFullyNamed( origField.getQualifiedName())) == null
          && map.containsKey( origField)) {
        clonedList.add( map.get( origField));
      }
    }
    // An empty result leaves the target form without a calculation order entry.
    if ( !clonedList.isEmpty()) {
      targetForm.setCalculationOrder( clonedList);
    }
  }

  /**
   * Rebuilds the calculation order from the entries whose qualified name is still found among the
   * form's fields, keeping their order, and clears it if none remain.
   */
  private void pruneCalculationOrder( PDFInteractiveForm interactiveForm)
                                      throws PDFInvalidDocumentException,
                                      PDFIOException, PDFSecurityException
  {
    if ( interactiveForm == null) {
      return;
    }
    PDFFieldList calcOrder = interactiveForm.getCalculationOrder();
    if ( calcOrder == null) {
      return;
    }
    PDFFieldList modifiedList = PDFFieldList.newInstance( interactiveForm.getPDFDocument() );
    PDFFieldNode cField;
    int effectiveListIndex = 0;
    for (int i = 0; i < calcOrder.size(); i++) {
      cField = calcOrder.get( i);
      if (cField == null) {
        continue;
      }
      // The field is looked up by its qualified name in the form's field list, so entries for
      // fields that were removed drop out.
      if (interactiveForm.getChildren().getFieldFullyNamed( cField.getQualifiedName()) != null) {
        modifiedList.add( effectiveListIndex++, cField);
      }
    }
    // An empty list is stored as null so the form loses its calculation order rather than keeping
    // an empty one.
    PDFFieldList fieldList = modifiedList.isEmpty() ? null : modifiedList;
    interactiveForm.setCalculationOrder( fieldList);
  }

  /**
   * Adds the field's widgets to the set, or removes them when deleteDescendants is true; signature
   * fields are skipped either way.
   */
  private void updateAnnotationSet( final Set<PDFAnnotation> annots,
      final PDFField field, final boolean deleteDescendants)
      throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    // Signature fields never contribute widgets, so their widgets are neither added nor removed
    // here.
    if (field instanceof PDFFieldSignature) {
      return;
    }
    PDFAnnotationIterator iter = field.getAnnotationsIterator();
    while (iter.hasNext()) {
      if (deleteDescendants) {
        annots.remove(iter.next());
      }
      else {
        annots.add( iter.next());
      }
    }
  }


  /**
   * Gathers every widget annotation on the given pages except those whose field is a signature
   * field.
   */
  private Set<PDFAnnotation> collectWidgetAnnotations(
      final List<PDFPage> pages) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    final Set<PDFAnnotation> annots = new HashSet<PDFAnnotation>();
    PDFPage page;
    PDFAnnotation annot;
    PDFAnnotationList annotList;
    for (int i = 0; i < pages.size(); i++) {
      page = pages.get( i);
      annotList = page.getAnnotationList();
      if (annotList != null) {
        for (int j = 0; j < annotList.size(); j++) {
          annot = annotList.get( j);
          // Non-widget annotations and signature widgets are left out, so removing annotations by
          // page keeps them in place.
          if ((annot instanceof PDFAnnotationWidget)
              && ( !(((PDFAnnotationWidget) annot).getField() instanceof PDFFieldSignature))) {
            annots.add( annot);
          }
        }
      }
    }
    return (annots);
  }

  /**
   * Turns a terminal field into a node that can take kids: a new intermediate node built from the
   * field takes its place under its parent, and the field, stripped of its field entries, becomes
   * that node's only kid. Fields that already have kids, and merged fields and widgets, are
   * returned unchanged.
   */
  private PDFFieldNode wrapFieldInNode( PDFInteractiveForm acroForm,
      PDFField field) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
  {
    // A field that already has a kids list can take more kids without wrapping.
    if (field.getChildren() != null) {
      return (field);
    }
    // A merged field and widget is not wrapped; TargetFormMerger then uses its parent instead.
    if (field.isAcrobatAnnotation()) {
      return (field);
    }
    final PDFFieldNode intermediateNode = PDFFieldNode.newInstance( field);
    PDFFieldNode parent = field.getParent();
    if (parent == null) {
      parent = acroForm;
    }
    // The field entries now live on the intermediate node, so removing them from the field leaves
    // it as a plain kid under that node.
    field.removeFieldEntries();
    parent.removeChild( field);
    parent.addChild( intermediateNode);
    intermediateNode.addChild( field);
    // The node is built again from its COS object so the caller gets an instance that reflects its
    // new kids.
    return (PDFFieldNode.getInstance( intermediateNode.getCosObject()));
  }

  /**
   * Moves the incoming field's kids, or the field itself if it has none, under existingNode; each
   * one has inherited values written locally and then loses its own name, type and values so that
   * it takes these from existingNode.
   */
  private void addCleanedChildren( PDFFieldNode newField,
      PDFFieldNode existingNode) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    PDFFieldNode field;
    PDFFieldList kidList = newField.getChildren();
    // A kid-less incoming field is added itself, unless existingNode already lists it.
    if (kidList == null) {
      kidList = existingNode.getChildren();
      if ((kidList == null) || !kidList.contains( newField)) {
        existingNode.addChild( removeCopiedValues( normalizeField( newField)));
      }
    }
    else {
      // Every kid is moved without a duplicate check.
      for (Iterator i = kidList.iterator(); i.hasNext();) {
        field = (PDFFieldNode) i.next();
        existingNode.addChild( removeCopiedValues( normalizeField( field)));
      }
    }
  }

  /**
   * Writes the flags, max length, default appearance, quadding and option list that the getters
   * return into the field's own dictionary when the keys are absent, so they stay with the field
   * after it moves under a different parent.
   */
  private PDFFieldNode normalizeField( PDFFieldNode field)
                                      throws PDFInvalidDocumentException,
                                      PDFIOException, PDFSecurityException
  {
    // Calling setFlags with the value getFlags returns makes the flags an explicit entry in the
    // field dictionary.
    if (field.dictionaryContains( ASName.k_Ff) == false) {
      int iFlags = field.getFlags();

      field.setFlags( iFlags);
    }
    // Text fields also get max length, default appearance and quadding written locally, and button
    // fields get their option list.
    if (field.getFieldType() == PDFFieldType.Text) {
      PDFFieldText tField = (PDFFieldText) field;
      if (tField.dictionaryContains( ASName.k_MaxLen) == false) {
        int i = tField.getMaxLen();
        // A max length of zero is not written.
        if (i != 0) {
          tField.setDictionaryIntValue( ASName.k_MaxLen, i);
        }
      }
      PDFVariableText tf = tField.getVariableText();

      if (tf != null) {
        if (tf.dictionaryContains( ASName.k_DA) == false) {
          PDFDefaultAppearance da = tf.getDefaultAppearance();
          String dApp = null;

          if (da != null) {
            dApp = da.asString();
          }

          // The default appearance string, which may be null, is written back only when the
          // variable text has no DA entry of its own.
          tf.setDefaultAppearance( dApp);
        }
        if (tf.dictionaryContains( ASName.k_Q) == false) {
          tf.setQuadding( tf.getQuadding());
        }
      }
    }
    else if (field.getFieldType() == PDFFieldType.Button) {
      PDFFieldButton bf = (PDFFieldButton) field;
      // An option list that can be read but not written back makes the field invalid, so the
      // parameter error is rethrown as a document error.
      if (bf.dictionaryContains( ASName.k_Opt) == false) {
        List optList = bf.getOptionList();

        if (optList != null) {
          try {
            bf.setOptionList(optList);
          }
          catch (PDFInvalidParameterException piex) {
            // The parameter error is wrapped because the option list came from the document, not
            // from a caller.
            throw new PDFInvalidDocumentException(
            "Invalid Option List in Button Field", piex);
          }
        }
      }
    }
    return (field);
  }


  /**
   * This method fills in the default entries of the field that are not set
   * explicitly: flags, field type, partial name and the text or button
   * specific defaults.
   *
   * @param field the field for which defaults have to be set
   *  
   * @exception PDFInvalidDocumentException if the target field has
   *   any inconsistencies with respect to PDF Specification
   * @exception PDFIOException if an IOException occurs in the reading or writing
   *   of data in processing this template
   * @exception PDFSecurityException if encryption is used and there is an error in
   *   handling the security of the PDF document
   */
  private PDFFieldNode fillDefaults( PDFFieldNode field)
                                     throws PDFInvalidDocumentException,
                                     PDFIOException, PDFSecurityException
  {

    if (field.dictionaryContains( ASName.k_Ff) == false) {
      int iFlags = field.getFlags();
      field.setFlags( iFlags);
    }
    // A cloned field no longer inherits from its source parent, so its field type is written
    // explicitly when missing.
    if ( field.dictionaryContains( ASName.k_FT ) == false ) {
      field.setDictionaryNameValue( ASName.k_FT, field.getFieldType().getValue() );
    }
    // The partial name it would have inherited is likewise set as its own name.
    if ( field.dictionaryContains( ASName.k_T ) == false ) {
      field.setPartialName( field.getInheritedPartialName() );
    }

    if (field.getFieldType() == PDFFieldType.Text) {
      PDFFieldText tField = (PDFFieldText) field;
      if (tField.dictionaryContains( ASName.k_MaxLen) == false) {
        int i = tField.getMaxLen();
        if (i != 0) {
          tField.setDictionaryIntValue( ASName.k_MaxLen, i);
        }
      }
      PDFVariableText tf = tField.getVariableText();

      if (tf != null) {
        if (tf.dictionaryContains( ASName.k_DA) == false) {
          PDFDefaultAppearance da = tf.getDefaultAppearance();
          String dApp = null;

          if (da != null) {
            dApp = da.asString();
          }

          tf.setDefaultAppearance( dApp);
        }
        if (tf.dictionaryContains( ASName.k_Q) == false) {
          tf.setQuadding( tf.getQuadding());
        }
      }
    }
    else if (field.getFieldType() == PDFFieldType.Button) {
      // The button view is built from the COS object instead of by casting the node.
      PDFFieldButton bf = PDFFieldButton.getInstance( field.getCosObject());
      if (bf.dictionaryContains( ASName.k_Opt) == false) {
        List optList = bf.getOptionList();

        if (optList != null) {
          try {
            bf.setOptionList(optList);
          }
          catch (PDFInvalidParameterException piex) {
            throw new PDFInvalidDocumentException(
            "Invalid Option List in Button Field", piex);
          }
        }
      }
    }
    return (field);
  }

  /**
   * Strips the name, field type, value, default value and rich value so that a field grafted as a
   * kid takes them from its new parent; normalizeField must run first, since these keys are
   * removed outright.
   */
  private PDFFieldNode removeCopiedValues( PDFFieldNode field)
                                           throws PDFInvalidDocumentException,
                                           PDFIOException, PDFSecurityException
  {
    field.removeValue( ASName.k_T);
    field.removeValue( ASName.k_FT);
    field.removeValue( ASName.k_V);
    field.removeValue( ASName.k_DV);
    field.removeValue( ASName.k_RV);
    return (field);
  }

}
