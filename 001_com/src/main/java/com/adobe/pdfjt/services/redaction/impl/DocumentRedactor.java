/*
 * Applies redaction to one page's annotations at a time, and then to objects that belong to the
 * whole document. It keeps reference counts in the shared RedactionState, so a named object loses
 * its entry only once nothing still points at it. redactAnnotations removes each annotation whose
 * rectangle meets the redaction area, reports it to the handler and detaches any form field behind
 * a redacted widget. Annotations that stay have their appearance streams and default appearance
 * strings passed through RedactionUtils.redactContent. The mark methods raise or lower counts for
 * appearance forms, destination names, embedded file names and JavaScript text. redact then reads
 * those counts and the recorded field names to prune the AcroForm and the name dictionary, so it
 * acts only on what earlier redactAnnotations calls recorded.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;
import com.adobe.pdfjt.pdf.document.PDFNamedIcon;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoTo;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoToEmbedded;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoToRemote;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionLaunch;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionRendition;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionThread;
import com.adobe.pdfjt.pdf.interactive.action.PDFAdditionalActions;
import com.adobe.pdfjt.pdf.interactive.action.PDFEmbeddedTarget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCaret;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationScreen;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFNamedJavaScripts;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationNamed;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFNamedDestinations;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;
import com.adobe.pdfjt.services.redaction.RedactionHandler;
import com.adobe.pdfjt.services.redaction.handler.RedactedAnnotationInfo;
import com.adobe.pdfjt.services.redaction.handler.RedactedFieldInfo;

import java.awt.geom.Area;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class contains functionality for applying redaction to entities present
 * at document level.
 * It handles page annotations and document wide entities.
 */
class DocumentRedactor {

    /**
     * Document whose catalog, AcroForm and name dictionary are read and pruned.
     */
    private PDFDocument document;
    /**
     * Shared state holding the reference counts and the redacted field names; both the mark
     * methods and the removal steps in redact read and write it.
     */
    private RedactionState state;
    
    /**
     * Resources of the AcroForm, built once in the constructor with page index -1. They are used
     * for default appearance strings and for appearance forms that have no resources of their own.
     * This stays null when the document has no form resources.
     */
    private ResourcesState pageResources;
    /**
     * Resources passed as the current resources to every RedactionUtils.redactContent call; set
     * from outside through setCurrentResources.
     */
    private ResourcesState currentResources;

    /**
     * Page being processed; it is put into redaction reports, struct parent records and the form
     * resources built in redactForm, so it must be set before each redactAnnotations call.
     */
    private int pageIndex;

    /**
     * Receives an objectRedacted report for every annotation and field this class removes.
     */
    private RedactionHandler handler;
    /**
     * Optional content redactor; redactAnnotations checks it for null, and it is handed on to
     * redactContent either way.
     */
    private OCRedactor ocRedactor;
    
    /**
     * Must be called before redactAnnotations or redact, because every content redaction passes
     * this value along.
     */
    void setCurrentResources(ResourcesState currentResources) {
        this.currentResources = currentResources;
    }

    /**
     * Callers set this per page; otherwise reports carry the index of the previous page.
     */
    void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * The form resources are looked up here once, so every later page shares the same
     * pageResources object, and redact cleans it up at the end.
     */
    DocumentRedactor(RedactionState state, PDFDocument document,
                     RedactionHandler handler, OCRedactor ocRedactor)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {
        this.document = document;
        
        // May return null; then default appearances and resource-less appearance forms are skipped
        // rather than redacted.
        PDFResources resources = RedactionUtils.getFormResources(this.document);
        
        if( resources != null ) {
        	pageResources = new ResourcesState(resources, handler, -1);
        }

        this.state = state;
        this.handler = handler;
        this.ocRedactor = ocRedactor;
    }

    /**
     * This method applies redaction to the annotations contained in the list
     * based on their association with redaction areas or redaction annotations.
     * @param list  the list containing the annotations to be checked for
     *              redaction
     * @return the list containing the non redacted annotations
     */
    PDFAnnotationList redactAnnotations(PDFAnnotationList list,
                                        Area redactionArea)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException,
               PDFFontException {
        // Filled only with redaction annotations and popups whose parent is a redaction
        // annotation. Redacted annotations are removed from the input list itself, and other kept
        // annotations simply stay there. Example: given a redaction annotation R, its popup P and
        // a text annotation T that meets the area, the result is [R, P] and T is gone from list.
        PDFAnnotationList newAnnotations = 
                                PDFAnnotationList.newInstance(this.document);
        // IDs of the annotations removed in this call; removePopups later removes popups whose ID
        // prefix matches one of them.
        Set<String> redactedAnnotationIDs = new HashSet<String>();
        
        // On a null or empty list the calculation order pass is skipped as well.
        if( list == null || list.isEmpty() ) {
        	return newAnnotations;
        }

        PDFAnnotationIterator iter = list.iterator();

        while( iter.hasNext() ) {
            PDFAnnotation annotation = iter.next();

            // A null entry is left in the input list untouched.
            if( annotation == null ) {
                continue;
            }

            // Redaction annotations are never checked against the area; they are copied out and
            // keep their own counts unchanged.
            if( annotation instanceof PDFAnnotationRedaction ) {
                newAnnotations.add(annotation);
                continue;
            }

            // A popup is copied out only when its parent is a redaction annotation; any other
            // popup is treated like an ordinary annotation below.
            if( (annotation instanceof PDFAnnotationPopup) ) {
                PDFAnnotation parentAnnotation =
                             ((PDFAnnotationPopup) annotation).getParent();

                if( (parentAnnotation instanceof PDFAnnotationRedaction) ) {
                    newAnnotations.add(annotation);
                    continue;
                }
            }

            PDFRectangle annotRect = annotation.getRect();
            String annotId = annotation.getID();

            // Each annotation that reaches this point is counted once as still referencing its
            // appearance, destinations, files and scripts. If it is then redacted, the second mark
            // with true takes that count back, so a removed annotation nets zero and a kept one
            // nets plus one.
            markAnnotation(annotation, false);

            // The annotation's rectangle is tested against the combined area; any overlap, however
            // small, removes the whole annotation.
            if( RedactionUtils.areaIntersectsRectangle(document, annotRect,
                                                       redactionArea) ) {
                // The annotation intersects with one of redaction areas or
                // redaction annotations, thus it must be removed together with
                // its associated objects.
                state.addAnnotation(annotation);

                // Undoes the increment made above so that the objects this annotation pointed at
                // can be dropped in redact if no other annotation counts them.
                markAnnotation(annotation, true);

                // A widget also carries a form field, which is detached from its parent or queued
                // for removal at top level.
                if( (annotation instanceof PDFAnnotationWidget) ) {
                    redactWidgetField((PDFAnnotationWidget) annotation);
                }

                // The ID is recorded so that removePopups can find the popups that belong to this
                // annotation.
                redactedAnnotationIDs.add(annotId);
                // Removal goes through the iterator so that the list can be changed while it is
                // being walked.
                iter.remove();

                handler.objectRedacted(new RedactedAnnotationInfo( 
                            annotation.getSubtype(), pageIndex,
                            annotation.getCosObject().getObjNum()));
                continue;
            }

            // The annotation should not be removed but it could contain
            // redaction targets in its content stream
            if( ocRedactor != null ) {
                // The annotation stays, so only content inside its streams that is covered by
                // redaction targets is handled here.
                ocRedactor.redactAnnotation(annotation);
            }

            // Kept annotations still have their default appearance strings and their normal, down
            // and rollover forms redacted.
            redactDefaultAppearances(annotation);
            redactAppearance(annotation.getAppearance());

            // Struct parents are recorded only for kept annotations, keyed by the current page
            // index.
            if( PDFStructureUtils.hasStructParent(annotation) ) {
                state.addStructParent(pageIndex, PDFStructureUtils.getStructParent(annotation));
            }
        }
        // Runs after the loop, so popups are removed whichever of them comes first in the list.
        removePopups(list, redactedAnnotationIDs);
        // Runs once per call with this call's area, so each page's redaction also prunes that
        // form's calculation order.
        redactCalculationOrder(redactionArea);

        return newAnnotations;
    }

    /**
     * Only free text, caret and redaction annotations carry a default appearance string here; for
     * any other type null is passed on, and the next method returns at once.
     */
    private void redactDefaultAppearances(PDFAnnotation annotation) 
                    throws PDFInvalidDocumentException, PDFIOException,
                            PDFSecurityException, PDFFontException,
                            PDFInvalidParameterException{

        String defaultAppearance = null;

        if( annotation instanceof PDFAnnotationFreeText ) {
            defaultAppearance =
                ((PDFAnnotationFreeText) annotation).getDefaultAppearance();
        } else if( annotation instanceof PDFAnnotationCaret ) {
            defaultAppearance =
                ((PDFAnnotationCaret) annotation).getDefaultAppearance();
        } else if( annotation instanceof PDFAnnotationRedaction ) {
            defaultAppearance = ((PDFAnnotationRedaction) annotation).getDA();
        }

        redactDefaultAppearance(defaultAppearance);
    }

    /**
     * Wraps the string as a content stream so that the same redaction used for page content can
     * run on it.
     */
    private void redactDefaultAppearance(String defaultAppearance)
            throws PDFInvalidDocumentException,
                   PDFSecurityException, PDFIOException, PDFFontException, PDFInvalidParameterException {
        if( defaultAppearance == null ) {
            return;
        }
        // The string becomes a PDFDefaultAppearance, so operands such as font references are
        // matched against the form resources.
        ModifiableContent cont = ModifiableContent.newInstance(PDFDefaultAppearance.newInstance(document, defaultAppearance));
        // Without form resources nothing can be looked up, so the string is left as it is.
        if( pageResources != null )
        {
        	RedactionUtils.redactContent(cont, pageResources, currentResources,
										 state, true, pageIndex, handler,
										 ocRedactor, false);
        }
    }

    /**
     * Each of the three appearance states is redacted on its own; redactForm ignores the ones that
     * are absent.
     */
    private void redactAppearance(PDFAppearance ap)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        if( ap == null ) {
            return;
        }

        PDFXObjectForm form = null;

        form = ap.getNormalAppearance();
        redactForm(form);

        form = ap.getDownAppearance();
        redactForm(form);

        form = ap.getRolloverAppearance();
        redactForm(form);
    }

    /**
     * Redacts one appearance form's content stream, choosing which resources to resolve its
     * operators against.
     */
    private void redactForm(PDFXObjectForm form)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        if( form == null ) {
            return;
        }

        Content cont = Content.newInstance(form);
        ResourcesState formResources = null;

        // The form's own resources take priority and are tied to the current page index.
        PDFResources resources = form.getResources();

        if( resources != null ) {
            formResources = new ResourcesState(resources, handler, pageIndex);
            
        }

        // A form with no resources falls back to the AcroForm resources; if both are missing, the
        // form's content is left unchanged.
        if( formResources == null ) {
            formResources = this.pageResources;
        }
        
        if( formResources != null ) {
            // Redact the contents of the form
            RedactionUtils.redactContent(cont, formResources,
                                         this.currentResources, this.state,
                                         true, this.pageIndex, this.handler,
                                         this.ocRedactor, false);
        }
    }

    /**
     * Detaches the form field behind a redacted widget. Nested fields are removed from their
     * parent at once and reported. Top-level fields are only recorded here and are removed later
     * by redactFormFields during redact.
     */
    private void redactWidgetField(PDFAnnotationWidget widget)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A widget that is not also a field has nothing to detach.
        if( !widget.isField() ) {
            return;
        }

        PDFField field = widget.getField();

        if( field == null ) {
            return;
        }

        PDFFieldNode parent = field.getParent();

        // The button check happens before any removal, so the names of radio buttons and check
        // boxes are recorded whether the field is nested or top-level.
        if( field instanceof PDFFieldButton ) {
            PDFFieldButton button = (PDFFieldButton) field;

            if( button.isRadioButton() || button.isCheckBox() ) {
                // Store the radio button and check box field names so that
                // these fields can be removed from the form later.
                state.getRedactedButtonFieldNames().add(field.getQualifiedName());
            }
        }

        // Only fields that have a parent are reported here; top-level fields are reported when
        // redactFormFields removes them.
        if( parent != null ) {
            parent.removeChild(field);

            handler.objectRedacted(new RedactedFieldInfo( 
                                field.getFieldType().getValue(),
                                field.getQualifiedName(),
                                field.getCosObject().getObjNum()));
        } else {
            String qualName = field.getQualifiedName();
            this.state.getRedactedTopLevelFieldNames().add(field.getQualifiedName());
        }
    }

    /**
     * Removes from the AcroForm each top-level field whose qualified name redactWidgetField
     * recorded, and reports it.
     */
    private void redactFormFields()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFInteractiveForm form = requireInteractiveForm();

        if( form == null || form.isEmpty() ) {
            return;
        }

        // Removal goes through this iterator because the form is changed while it is being walked.
        Iterator iter = form.iterator();

        while( iter.hasNext() ) {
            PDFField field = (PDFField) iter.next();

            if (field != null) {
                String qualName = field.getQualifiedName();
                
                // Names are compared as fully qualified strings, so two top-level fields with the
                // same qualified name would both be removed.
                if (this.state.getRedactedTopLevelFieldNames().contains(qualName)) {
                    iter.remove();

                    handler.objectRedacted(new RedactedFieldInfo( 
                            field.getFieldType().getValue(),
                            field.getQualifiedName(),
                            field.getCosObject().getObjNum()));
                }
            }
        }
    }

    /**
     * Adjusts every reference count an annotation contributes: its appearance forms, and for
     * links, screens and widgets also their actions and additional actions. Passing false counts a
     * reference; passing true takes one back.
     */
    private void markAnnotation(PDFAnnotation annotation,
                                boolean willBeRedacted)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        markAppearance(annotation.getAppearance(), willBeRedacted);

        if( annotation instanceof PDFAnnotationLink ) {
            PDFAnnotationLink link = (PDFAnnotationLink) annotation;
            PDFAction action = link.getAction();

            // For a link, the destination of its action is marked here, so markAction below is
            // told to skip destinations and the same name is not counted twice.
            markLinkAnnotation(link, willBeRedacted);
            markAction(action, willBeRedacted, true);
            markAdditionalActions(link.getAdditionalActions(), willBeRedacted);
        } else if( annotation instanceof PDFAnnotationScreen ) {
            PDFAnnotationScreen screen = (PDFAnnotationScreen) annotation;

            markAction(screen.getAction(), willBeRedacted, false);
            markAdditionalActions(screen.getAdditionalActions(),
                                  willBeRedacted);
        } else if( annotation instanceof PDFAnnotationWidget ) {
            PDFAnnotationWidget widget = (PDFAnnotationWidget) annotation;

            // Unlike links and screens, widgets test additional actions for null here;
            // markAdditionalActions would return on null as well.
            markAction(widget.getAction(), willBeRedacted, false);

            PDFAdditionalActions addActions = widget.getAdditionalActions();

            if( addActions != null ) {
                markAdditionalActions(addActions, willBeRedacted);
            }
        }
    }

    /**
     * When hasOnlyGoToActions is true, the destination is skipped because the caller has already
     * marked it; file names and JavaScript are still marked.
     */
    private void markAction(PDFAction action, boolean willBeRedacted,
                            boolean hasOnlyGoToActions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if( action == null ) {
            return;
        }

        if( !hasOnlyGoToActions ) {
            markDestination(findDestination(action), willBeRedacted);
        }

        markFileReferences(action, willBeRedacted);
        markJavaScript(action, willBeRedacted);
    }

    /**
     * Marks each action stored under any trigger key, with the same three steps markAction uses
     * when it does not skip destinations.
     */
    private void markAdditionalActions(PDFAdditionalActions addActions,
                                       boolean willBeRedacted)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if( addActions == null || addActions.isEmpty() ) {
            return;
        }

        PDFAction action = null;

        // Entries are read as raw Map.Entry objects, and each value is cast to PDFAction.
        Set entries = addActions.entrySet();

        if( entries == null || entries.isEmpty() ) {
            return;
        }

        Iterator iter = entries.iterator();

        while( iter.hasNext() ) {
            Map.Entry entry = (Map.Entry) iter.next();

            action = (PDFAction) entry.getValue();

            if( action != null ) {
                markDestination(findDestination(action), willBeRedacted);
                markFileReferences(action, willBeRedacted);
                markJavaScript(action, willBeRedacted);
            }
        }
    }

    /**
     * A link takes its destination from its action when it has one; only otherwise does it use its
     * direct destination. A link with neither passes null, and markDestination ignores that.
     */
    private void markLinkAnnotation(PDFAnnotationLink link,
                                    boolean willBeRedacted)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        PDFDestination destination = null;

        if( link.hasAction() ) {
            PDFAction action = link.getAction();

            if( action != null ) {
                destination = findDestination(action);
            }
        } else if( link.hasDestination() ) {
            destination = link.getDestination();
        }
        markDestination(destination, willBeRedacted);
    }

    /**
     * The normal, down and rollover forms are counted separately, each under its own object
     * number.
     */
    private void markAppearance(PDFAppearance ap, boolean willBeRedacted)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if( ap == null ) {
            return;
        }

        PDFXObjectForm form = null;

        form = ap.getNormalAppearance();
        markForm(form, willBeRedacted);

        form = ap.getDownAppearance();
        markForm(form, willBeRedacted);

        form = ap.getRolloverAppearance();
        markForm(form, willBeRedacted);
    }

    /**
     * With no state there is nowhere to count, so the form is ignored.
     */
    private void markForm(PDFXObjectForm form, boolean willBeRedacted)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if( form == null || this.state == null ) {
            return;
        }

        // Appearance forms are counted by object number under the AP type, not by name.
        this.markReference(form.getCosObject().getObjNum(),
                      willBeRedacted, RedactionState.VariableType.AP);
    }

    /**
     * Adds one reference to the count for an object number, or takes one away when beingRedacted
     * is true. The looked-up value is then written back under the same number and type.
     */
    private void markReference(Integer objNum, boolean beingRedacted,
                      RedactionState.VariableType varType)
    {
        // An object number of 0 is skipped and nothing is stored for it.
        if( objNum == 0 ) {
            return;
        }
        
        RedactionState.ReferencedValue refVal = this.state.getReferencedValue(objNum, varType);
        
        // Example: a form shared by two kept annotations reaches a count of two; if one of them is
        // then redacted, the count goes back to one.
        if( refVal != null ) {
            if( beingRedacted ) {
                refVal.decrement();
            } else {
                refVal.increment();
            }
        }

        this.state.putReferencedValue(refVal, objNum, varType);
    }

    /**
     * Removes the popups of annotations redacted in this call. It also removes their appearance
     * and reports each popup to the handler.
     */
    private void removePopups(PDFAnnotationList list, Set<String> refPopupNames)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException,
               PDFUnsupportedFeatureException {

        if( list == null || list.isEmpty() ) {
            return;
        }

        PDFAnnotationIterator iter = list.iterator();

        while( iter.hasNext() ) {
            PDFAnnotation annot = iter.next();

            if( annot instanceof PDFAnnotationPopup &&
                !(annot instanceof PDFAnnotationRedaction) ) {
                // The part of the popup's ID before the first dot is taken as the owning
                // annotation's ID; for example, "note7.1" gives "note7". An ID without a dot is
                // used whole.
                String markupAnnotName = annot.getID().split("\\.")[0];

                if( refPopupNames.contains(markupAnnotName) ) {
                    // Remove the resources used by the appearance

                    annot.removeAppearance();

                    // The appearance is removed before the popup leaves the list, so its resources
                    // are released with it.
                    iter.remove();

                    handler.objectRedacted(new RedactedAnnotationInfo( 
                            annot.getSubtype(), pageIndex,
                            annot.getCosObject().getObjNum()));
                }
            }
        }
    }

    /**
     * Walks the AcroForm's calculation order and removes each field that has a widget meeting the
     * redacted area. When the order ends up empty, the entry is cleared.
     */
    private void redactCalculationOrder(Area redactedArea)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFInteractiveForm form = requireInteractiveForm();

        if( form == null ) {
            return;
        }

        PDFFieldList calcOrder = form.getCalculationOrder();

        if( calcOrder != null && !calcOrder.isEmpty() ) {
            // Removal goes through this list iterator so that entries can be dropped while walking
            // the order.
            Iterator iter = calcOrder.listIterator();

            while( iter.hasNext() ) {
                PDFFieldNode entry = (PDFFieldNode) iter.next();

                if( entry instanceof PDFField ) {
                    PDFField field = (PDFField) entry;
                    PDFAnnotationIterator annotIter = field.getAnnotationsIterator();
                    // A field with several widgets in the area must be removed only once; a second
                    // remove call on the same step would be rejected by the iterator.
                    boolean entryRemoved = false;

                    while( annotIter.hasNext() ) {
                        PDFAnnotation annot = annotIter.next();

                        if( annot != null &&
                            !(annot instanceof PDFAnnotationRedaction) ) {
                            PDFRectangle annotRect = annot.getRect();

                            // As in redactAnnotations, each widget is counted first and the count
                            // is taken back only if the widget is hit, so widgets outside the area
                            // add one reference.
                            markAnnotation(annot, false);

                            if( annotRect != null ) {
                                if( RedactionUtils.areaIntersectsRectangle(document,
                                                                annotRect,
                                                                redactedArea) ) {
                                    // The count is taken back for every widget in the area, even
                                    // after the entry has already been removed.
                                    markAnnotation(annot, true);
                                    if( !entryRemoved ) {
                                        iter.remove();
                                        entryRemoved = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Both a calculation order that was missing and one that is now empty end with the entry
        // set to null.
        if( calcOrder == null || calcOrder.isEmpty() ) {
            form.setCalculationOrder(null);
        }
    }

    /**
     * Removes the top-level children named in the recorded radio button and check box names. A
     * field is removed only when it has no child fields left.
     */
    private void removeRedactedFields()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFInteractiveForm form = requireInteractiveForm();

        if( form == null ) {
            return;
        }

        PDFFieldList children = form.getChildren();

        if( children == null || children.isEmpty() ) {
            return;
        }

        // These names come from redactWidgetField; when no button was redacted, the method returns
        // before doing any work.
        Set<String> redactedFieldNames = this.state.getRedactedButtonFieldNames();

        if( redactedFieldNames.isEmpty() ) {
            return;
        }

        for( String fieldName : redactedFieldNames) {
            if( fieldName == null ) {
                continue;
            }

            // The lookup uses the fully qualified name, so a nested name finds a field only if the
            // lookup resolves it below this list.
            PDFFieldNode field = children.getFieldFullyNamed(fieldName);
            
            if( field != null ) {
                PDFFieldList fieldChildren = field.getChildren();

                // A field that still has kids keeps its other buttons in place and stays in the
                // form.
                if( fieldChildren == null || fieldChildren.isEmpty() ) {
                    children.remove(field);
                    
                    handler.objectRedacted(new RedactedFieldInfo( 
                                    field.getFieldType().getValue(),
                                    field.getQualifiedName(),
                                    field.getCosObject().getObjNum()));
                }
            }
        }
    }

    /**
     * Removes the named icons whose appearance object is known to the state and reports no
     * remaining references; icons with no entry are kept.
     */
    private void removeUnreferencedIcons()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFNameDictionary nameDict = requireNameDictionary();

        if( nameDict == null ) {
            return;
        }

        PDFNamedIcon namedIcons = nameDict.getNamedIcons();

        if( namedIcons == null ) {
            return;
        }

        // Entries are removed through this iterator while the icon tree is walked.
        Iterator iter = namedIcons.iterator();

        while( iter.hasNext() ) {
            PDFTree.Entry entry = (PDFTree.Entry) iter.next();

            if( entry == null ) {
                continue;
            }

            // Each value is cast to PDFXObject, and a null value is skipped.
            PDFXObject xObj = (PDFXObject) entry.getValue();

            if( xObj == null ) {
                continue;
            }

            // The appearance map is keyed by object number.
            Integer objNum = Integer.valueOf(xObj.getCosObject().getObjNum());

            if( objNum == null ) {
                continue;
            }

            // The lookup uses the icon's object number, which matches the number markForm counted
            // appearances under.
            RedactionState.ReferencedValue refVal =
                this.state.getRedactedAppearanceObjs().get(objNum);

            // An icon with no entry was never marked, and it is kept.
            if( refVal != null && !refVal.isReferenced() ) {
                iter.remove();
            }
        }
    }

    /**
     * Only rendition and JavaScript actions carry script text here; the script text itself is the
     * key under the JS type.
     */
    private void markJavaScript(PDFAction action, boolean willBeRedacted)
        throws PDFInvalidDocumentException, PDFSecurityException, PDFIOException {
        String actJava = null;

        if( (action instanceof PDFActionRendition) ) {
            PDFActionRendition actRend = (PDFActionRendition) action;

            actJava = actRend.getJavaScriptString();
        } else if( (action instanceof PDFActionJavaScript) ) {
            actJava = ((PDFActionJavaScript) action).getJavaScriptString();
        }

        // Actions without script leave the counts unchanged.
        if( actJava != null ) {
            markString(new ASString(actJava), willBeRedacted,
                       RedactionState.VariableType.JS);
        }
    }

    /**
     * Counts embedded file names under EMBEDDEDFILES. The name comes from a GoToEmbedded action's
     * target and from the file specification of remote, launch and thread actions.
     */
    private void markFileReferences(PDFAction action, boolean willBeRedacted)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if( (action instanceof PDFActionGoToEmbedded) ) {
            PDFActionGoToEmbedded actGotoEmb = (PDFActionGoToEmbedded) action;
            PDFEmbeddedTarget embTarget =
                actGotoEmb.hasEmbeddedTarget() ?
                actGotoEmb.getEmbeddedTarget() : null;

            if( embTarget != null ) {
                markString(embTarget.getName(), willBeRedacted,
                           RedactionState.VariableType.EMBEDDEDFILES);
            }
        }

        // Runs for every action type; for a GoToEmbedded action it returns null, so only the
        // target name above is counted for it.
        PDFFileSpecification fileSpec = findFileSpecification(action);

        if( fileSpec != null ) {
            markString(fileSpec.getFilename(), willBeRedacted,
                       RedactionState.VariableType.EMBEDDEDFILES);
        }
    }

    /**
     * Only named destinations are counted, by name; explicit destinations and null leave the
     * counts unchanged.
     */
    private void markDestination(PDFDestination dest, boolean willBeRedacted)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if( (dest instanceof PDFDestinationNamed) ) {
            PDFDestinationNamed namedDest = (PDFDestinationNamed) dest;
            ASString destName = namedDest.getName();

            markString(destName, willBeRedacted,
                       RedactionState.VariableType.DESTS);
        }
    }

    /**
     * Adds one reference to the count for a string key, or takes one away when beingRedacted is
     * true. The looked-up value is then written back under the same string and type.
     */
    private void markString(ASString string, boolean beingRedacted,
                       RedactionState.VariableType varType) {
        if( string == null ) {
            return;
        }
        // The count key is the plain string form, so the same text coming from different actions
        // shares one count.
        String stringValue = string.asString();
        RedactionState.ReferencedValue refVal =
            this.state.getReferencedValue(stringValue, varType);

        if( refVal != null ) {
            if( beingRedacted ) {
                refVal.decrement();
            } else {
                refVal.increment();
            }
        }
        
        this.state.putReferencedValue(refVal, stringValue, varType);
    }

    /**
     * Returns the file specification of remote, launch or thread actions when one is present; for
     * other action types it returns null.
     */
    private PDFFileSpecification findFileSpecification(PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFFileSpecification fileSpec = null;

        if( (action instanceof PDFActionGoToRemote) ) {
            PDFActionGoToRemote actRemote = (PDFActionGoToRemote) action;

            if( actRemote.hasFileSpecification() ) {
                fileSpec = actRemote.getFileSpecification();
            }
        } else if( (action instanceof PDFActionLaunch) ) {
            PDFActionLaunch actLaunch = (PDFActionLaunch) action;

            if( actLaunch.hasFileSpecification() ) {
                fileSpec = actLaunch.getFileSpecification();
            }
        } else if( (action instanceof PDFActionThread) ) {
            PDFActionThread actThread = (PDFActionThread) action;

            if( actThread.hasFileSpecification() ) {
                fileSpec = actThread.getFileSpecification();
            }
        }

        return fileSpec;
    }

    /**
     * Returns the destination of GoTo, remote GoTo and thread actions; for other action types it
     * returns null.
     */
    private PDFDestination findDestination(PDFAction action)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
        PDFDestination dest = null;

        if( (action instanceof PDFActionGoTo) ) {
            PDFActionGoTo actionGoTo = (PDFActionGoTo) action;

            dest = actionGoTo.getDestination();
        } else if( (action instanceof PDFActionGoToRemote) ) {
            PDFActionGoToRemote actionGoToRemote = (PDFActionGoToRemote) action;

            dest = actionGoToRemote.getDestination();
        } else if( (action instanceof PDFActionThread) ) {
            PDFActionThread actionThread = (PDFActionThread) action;

            dest = actionThread.getDestination();
        }

        return dest;
    }
    
    
    /**
     * Returns the document's AcroForm, or null when there is none. A missing catalog is raised as
     * an invalid document instead of returning null.
     */
    private PDFInteractiveForm requireInteractiveForm()
                                    throws PDFInvalidDocumentException,
                                            PDFIOException,
                                            PDFSecurityException {
        PDFDocument doc = this.document;
        PDFCatalog catalog = doc.requireCatalog();
        
        if (catalog == null) {
            throw new PDFInvalidDocumentException(
                              "Document catalog can not be null.");
        }
        
        return catalog.getInteractiveForm();
    }

    /**
     * Triggers the redaction process. It applies redaction to entities present
     * at document level.
     */
    void redact()
            throws PDFInvalidDocumentException,
                   PDFIOException, PDFSecurityException,
                   PDFFontException, PDFInvalidParameterException{
        // Redact the default appearance of the AcroForm
        PDFInteractiveForm form = requireInteractiveForm();

        // The removal steps below only read counts and names gathered by earlier redactAnnotations
        // calls, so annotations processed after this call do not affect what is removed.
        if( form != null ) {
            redactDefaultAppearance(form.getDefaultAppearance());
        }

        // Remove the named icons that are no longer referenced
        removeUnreferencedIcons();

        // Remove redacted radio button and check box fields
        removeRedactedFields();

        // Remove the redacted top-level fields from the form
        redactFormFields();

        // This method removes the named JavaScripts that are no longer
        // referenced
        removeUnusedJavaScripts();

        // This method removes the named embedded files that are no longer
        // referenced
        removeUnusedEmbeddedFiles();

        // This method removes the named destinations that are no longer
        // referenced
        removeUnusedDestinations();

        // Runs last so that the shared form resources are cleaned up after every step that
        // redacted content against them.
        if (this.pageResources != null) {
            this.pageResources.removeRedactedResources(null);
        }
    }

    /**
     * Removes the named JavaScripts whose script text the state reports as no longer referenced.
     */
    private void removeUnusedJavaScripts()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {

        PDFNameDictionary nameDict = requireNameDictionary();

        if( nameDict == null ) {
            return;
        }

        PDFNamedJavaScripts namedJS = nameDict.getNamedJavaScripts();

        if( namedJS == null || namedJS.isEmpty() ) {
            return;
        }

        // Entries are removed through this values view's iterator while it is walked.
        Set enSet = namedJS.values();

        if( enSet == null || enSet.isEmpty() ) {
            return;
        }

        Iterator iter = enSet.iterator();

        while( iter.hasNext() ) {
            PDFActionJavaScript jsAction = (PDFActionJavaScript) iter.next();

            if( jsAction != null ) {
                // Scripts are matched by their text, not by their name in the tree, so two names
                // holding the same script share one count.
                String javaScriptStr = jsAction.getJavaScriptString();
                RedactionState.ReferencedValue refVal =
                    this.state.getReferencedValue(javaScriptStr, RedactionState.VariableType.JS);

                // A script that was never marked has no entry and stays.
                if( refVal != null && !refVal.isReferenced() ) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Removes the named embedded files whose file name the state reports as no longer referenced.
     */
    private void removeUnusedEmbeddedFiles()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {
        PDFNameDictionary nameDict = requireNameDictionary();

        if( nameDict == null ) {
            return;
        }

        PDFNamedEmbeddedFiles namedEmbeddedFiles =
            nameDict.getNamedEmbeddedFiles();

        if( namedEmbeddedFiles == null || namedEmbeddedFiles.isEmpty() ) {
            return;
        }

        Set enSet = namedEmbeddedFiles.values();

        if( enSet == null || enSet.isEmpty() ) {
            return;
        }

        Iterator iter = enSet.iterator();

        while( iter.hasNext() ) {
            PDFFileSpecification fileSpec = (PDFFileSpecification) iter.next();

            if( fileSpec != null ) {
                // A specification without a file name cannot be matched, so it stays.
                ASString fileName = fileSpec.getFilename();

                if( fileName != null ) {
                    RedactionState.ReferencedValue refVal =
                        this.state.getReferencedValue(fileName.asString(), RedactionState.VariableType.EMBEDDEDFILES);

                    // The key is the file name from the specification, the same form
                    // markFileReferences counted it under.
                    if( refVal != null && !refVal.isReferenced() ) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Removes the named destinations whose name the state reports as no longer referenced.
     */
    private void removeUnusedDestinations()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException {

        PDFNameDictionary nameDict = requireNameDictionary();

        if( nameDict == null ) {
            return;
        }

        PDFNamedDestinations namedDestinations =
            nameDict.getNamedDestinations();

        if( namedDestinations == null ||
            namedDestinations.isEmpty() ) {
            return;
        }

        Set enSet = namedDestinations.values();

        if( enSet == null || enSet.isEmpty() ) {
            return;
        }

        Iterator iter = enSet.iterator();

        while( iter.hasNext() ) {
            PDFDestination dest = (PDFDestination) iter.next();

            if( dest != null ) {
                // The destination's own name is the key that markDestination counted under.
                ASString destName = dest.getName();

                if( destName != null ) {
                    RedactionState.ReferencedValue refVal =
                        this.state.getReferencedValue(destName.asString(), RedactionState.VariableType.DESTS);

                    // Destinations that no annotation ever marked have no entry and are kept.
                    if( refVal != null && !refVal.isReferenced() ) {
                        iter.remove();
                    }
                }
            }
        }
    }
    
    /**
     * Returns the catalog's name dictionary, or null when there is none.
     */
    private PDFNameDictionary requireNameDictionary()
                                    throws PDFInvalidDocumentException,
                                            PDFIOException,
                                            PDFSecurityException {
        PDFDocument document = this.document;
        
        return document.requireCatalog().getNameDictionary();
    }
}
