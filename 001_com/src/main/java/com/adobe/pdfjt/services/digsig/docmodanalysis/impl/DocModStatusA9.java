/*
 * Decides whether a modified PDF document differs from an original only in permitted ways, and
 * reports the answer as the boolean from getModStatusA9. That method compares the document-level
 * Names, AcroForm and XFA data first. It then pairs each original page with a page of the same
 * object number or with a named template of the modified document, and compares their annotations.
 * Last, it walks the object graph of both documents from the catalog and judges every object the
 * DocModList reports as added, modified or deleted. Caches of leaf pages, annotations and widget
 * fields, built on demand or seeded through setLists, tell that walk where a changed object sits.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainer;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosList;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosObjectID;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.impl.PDFFormSupport;
import com.adobe.pdfjt.services.xfa.impl.XFACanonicalizer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one original/modified document pair with its change list. The caches built during a call
 * stay in the fields, so later calls on the same instance reuse them instead of rebuilding.
 */
public final class DocModStatusA9 {

  /**
   * Only the analysis mode is read from params. mdpFieldMode is true exactly when that mode is
   * MDPFieldMode, and in that mode widget annotations on non-template pages are neither compared
   * nor required to have a counterpart. The list is kept as given and is queried by object number
   * for added, modified and deleted objects.
   */
  public DocModStatusA9(
    CosDocument originalDoc,
    CosDocument modifiedDoc,
    DocModList list,
    DocModAnalyzerParams params
  ) {
    this.originalDoc = originalDoc;
    this.modifiedDoc = modifiedDoc;
    this.docModList = list;
    this.mdpFieldMode = params.getMode() == DocModAnalyzerParams.DocModAnalysisMode.MDPFieldMode;
  }

  /**
   * Seeds the six caches. A build method returns at once when its list is non-null, so a list
   * passed here is used as is and should hold what that method would have built, keyed by object
   * number. A null argument leaves that cache to be built on first use.
   */
  public void setLists(
    CosList originalAnnotList,
    CosList originalWidgetList,
    CosList originalLeafPageList,
    CosList modAnnotList,
    CosList modWidgetList,
    CosList modLeafPageList
  ) {
    this.originalAnnotList = originalAnnotList;
    this.originalWidgetList = originalWidgetList;
    this.originalLeafPageList = originalLeafPageList;
    this.modAnnotList = modAnnotList;
    this.modWidgetList = modWidgetList;
    this.modLeafPageList = modLeafPageList;
  }

  /**
   * Returns true only when every check passes, and stops at the first rejected difference. Parse
   * errors are rethrown as PDFInvalidDocumentException, while IO and security errors are rewrapped
   * with a message. A PDFInvalidParameterException from XFA canonicalization passes through
   * unwrapped.
   */
  public boolean getModStatusA9()
    throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFInvalidParameterException {
    try {
      CosDictionary originalCatalog = this.originalDoc.getRoot();
      CosDictionary modCatalog = this.modifiedDoc.getRoot();
      // For a dynamic form the canonicalized XFA data is the only thing compared, and its result
      // is returned directly, so none of the page, annotation or object-graph checks below run.
      if (DocModUtils.isDocDynamic(this.originalDoc)) {
        return compareXFA(
          DocModUtils.safeGetDict(originalCatalog, ASName.k_AcroForm),
          DocModUtils.safeGetDict(modCatalog, ASName.k_AcroForm)
        );
      }
      if (
        !compareCatalogs(originalCatalog, modCatalog)
      ) {
        return fail();
      }
      if (
        !compareNamesDicts(
          DocModUtils.safeGetDict(originalCatalog, ASName.k_Names),
          DocModUtils.safeGetDict(modCatalog, ASName.k_Names)
        )
      ) {
        return fail();
      }
      // AcroForm is compared with Fields, DR, CO, XFA and SigFlags excluded. The XFA bytes then
      // get their own canonical comparison in the next step.
      if (
        !compareAcroForms(
          DocModUtils.safeGetDict(originalCatalog, ASName.k_AcroForm),
          DocModUtils.safeGetDict(modCatalog, ASName.k_AcroForm)
        )
      ) {
        return fail();
      }
      if (
        !compareXFA(
          DocModUtils.safeGetDict(originalCatalog, ASName.k_AcroForm),
          DocModUtils.safeGetDict(modCatalog, ASName.k_AcroForm)
        )
      ) {
        return fail();
      }
      CosList oTemplatePageList = null;
      int numPages = DocModUtils.getNumPages(this.modifiedDoc);
      // Collects every page of the modified document that lacks TemplateInstantiated, keyed by
      // object number. Each non-template original page removes its counterpart below, so any entry
      // left at the end is a page that exists only in the modified document. Example: original
      // pages 10 and 12, modified pages 10, 12 and 40, none from a template: 10 and 12 are
      // removed, 40 remains, and the result is false.
      oTemplatePageList = new CosList();
      for (int i = 0; i < numPages; i++) {
        CosDictionary page = DocModUtils.getPage(this.modifiedDoc, i);
        if (DocModUtils.safeGetName(page, ASName.k_TemplateInstantiated) == null) {
          oTemplatePageList.add(page.getObjNum(), page);
        }
      }
      CosDictionary modNamesDict = DocModUtils.safeGetDict(modCatalog, ASName.k_Names);
      // Gathers entries from both the Pages and the Templates name trees of the modified document
      // into one map keyed by name, so a template is found in whichever tree holds it. Without a
      // Names dictionary the map stays empty, and every template-instantiated original page then
      // fails below.
      Map oModTemplateItemMap = new HashMap();
      if (modNamesDict != null) {
        DocModUtils.nameTreeToMapRecur(
          DocModUtils.safeGetDict(modNamesDict, ASName.k_Pages),
          oModTemplateItemMap
        );
        DocModUtils.nameTreeToMapRecur(
          DocModUtils.safeGetDict(modNamesDict, ASName.k_Templates),
          oModTemplateItemMap
        );
      }
      int numPageAreas = DocModUtils.getNumPages(this.originalDoc);
      // Each original page takes one of two paths. A page carrying TemplateInstantiated is matched
      // by that name against a template of the modified document; any other page is matched by its
      // own object number.
      for (int ipageArea = 0; ipageArea < numPageAreas; ipageArea++) {
        CosDictionary pageArea = DocModUtils.getPage(this.originalDoc, ipageArea);
        ASName oTemplateName = DocModUtils.safeGetName(pageArea, ASName.k_TemplateInstantiated);
        if (oTemplateName != null) {
          // The map key is an ASString built from the name's text. A missing entry or a value that
          // is not a dictionary fails, and so does an original page whose number the change list
          // reports as added.
          CosObject modTemplate = (CosObject) oModTemplateItemMap.get(new ASString(oTemplateName.asString(true)));
          if (!(modTemplate instanceof CosDictionary)) {
            return fail();
          }
          int orgPageNum = pageArea.getObjNum();
          if (this.docModList.isAdded(orgPageNum)) {
            return fail();
          }
          if (
            !compareTemplatePage(
              pageArea,
              (CosDictionary) modTemplate
            )
          ) {
            return fail();
          }
          // After the page content is checked against the template, the annotations of the
          // original page are paired with the template's Annots entries.
          CosArray orgAnnots = DocModUtils.safeGetArray(pageArea, ASName.k_Annots);
          CosArray modAnnots = DocModUtils.safeGetArray((CosDictionary) modTemplate, ASName.k_Annots);
          int orgAnnotCount = (orgAnnots != null) ? orgAnnots.size() : 0;
          int modAnnotCount = (modAnnots != null) ? modAnnots.size() : 0;
          // modAnnotPos is a cursor into the template's Annots array that only moves forward, so
          // original annotations must find their counterparts in the same relative order. Example:
          // original [widget A, link L], template [link L', widget A']. A matches A' at index 1,
          // the cursor moves to 2, and L then finds no candidate, so the page fails.
          int modAnnotPos = 0;
          for (int iorgAnnot = 0; iorgAnnot < orgAnnotCount; iorgAnnot++) {
            CosDictionary orgAnnot = (CosDictionary) orgAnnots.get(iorgAnnot);
            CosDictionary modAnnot = null;
            if (DocModUtils.safeGetName(orgAnnot, ASName.k_Subtype) == ASName.k_Widget) {
              // A widget's candidate is looked for first by fully qualified field name and then by
              // partial name, in both cases starting at the cursor. A hit moves the cursor onto
              // the match, not past it.
              String orgAnnotFullName = DocModUtils.getFullName(orgAnnot);
              for (int imodAnnot = modAnnotPos; imodAnnot < modAnnotCount; imodAnnot++) {
                modAnnot = (CosDictionary) modAnnots.get(imodAnnot);
                if (orgAnnotFullName.equals(DocModUtils.getFullName(modAnnot))) {
                  modAnnotPos = imodAnnot;
                  break;
                }
                modAnnot = null;
              }
              if (modAnnot == null) {
                String orgAnnotPartialName = DocModUtils.getPartialName(orgAnnot);
                for (int imodAnnot = modAnnotPos; imodAnnot < modAnnotCount; imodAnnot++) {
                  modAnnot = (CosDictionary) modAnnots.get(imodAnnot);
                  if (orgAnnotPartialName.equals(DocModUtils.getPartialName(modAnnot))) {
                    modAnnotPos = imodAnnot;
                    break;
                  }
                  modAnnot = null;
                }
              }
              if (modAnnot != null) {
                // Starting at the name match, the first annotation that compareWidgets accepts
                // without lock rules is taken, and the cursor moves one past it. If none is
                // accepted, modAnnot keeps the name match and the cursor stays where it was.
                for (int imodAnnot = modAnnotPos; imodAnnot < modAnnotCount; imodAnnot++) {
                  CosDictionary candidateAnnot = (CosDictionary) modAnnots.get(imodAnnot);
                  if (
                    compareWidgets(
                      orgAnnot,
                      candidateAnnot,
                      false
                    )
                  )
                  {
                    modAnnot = candidateAnnot;
                    modAnnotPos = imodAnnot + 1;
                    break;
                  }
                }
              }
            } else {
              // Non-widget annotations have no name to search by, so the first candidate from the
              // cursor that compareAnnots accepts without lock rules is taken. The cursor then
              // moves past every rejected candidate before it, and those can no longer match later
              // annotations.
              for (int imodAnnot = modAnnotPos; imodAnnot < modAnnotCount; imodAnnot++) {
                modAnnot = (CosDictionary) modAnnots.get(imodAnnot);
                if (
                  compareAnnots(
                    orgAnnot,
                    modAnnot,
                    false
                  )
                )
                {
                  modAnnotPos = imodAnnot + 1;
                  break;
                }
                modAnnot = null;
              }
            }
            // An original annotation with no counterpart in the template fails the whole analysis.
            if (modAnnot == null) {
              return fail();
            }
          }
        } else {
          int orgPageNum = pageArea.getObjNum();
          // The counterpart is the modified document's object with the same number. An original
          // page whose number the change list reports as added gets no counterpart and fails. A
          // failed comparePages returns false directly, which is the same value fail() gives.
          CosDictionary modPage = (this.docModList.isAdded(orgPageNum)) ? null : (CosDictionary) this.modifiedDoc.getIndirectObjectByNumber(orgPageNum);
          if (modPage == null) {
            return fail();
          }
          if (!comparePages(pageArea, modPage)) {
            return false;
          }
          // Removing the number marks this modified page as paired, so it is not counted as an
          // extra page at the end.
          oTemplatePageList.delete(orgPageNum);
          CosArray orgAnnots = DocModUtils.safeGetArray(pageArea, ASName.k_Annots);
          CosArray modAnnots = DocModUtils.safeGetArray(modPage, ASName.k_Annots);
          int orgAnnotCount = (orgAnnots != null) ? orgAnnots.size() : 0;
          int modAnnotCount = (modAnnots != null) ? modAnnots.size() : 0;
          // Modified annotations are split by subtype into widget and non-widget lists keyed by
          // object number. Entries are deleted as their original counterparts are processed, so
          // whatever remains afterwards exists only on the modified page.
          CosList modWidgetAnnotList = new CosList();
          CosList modNonWidgetAnnotList = new CosList();
          for (int imodAnnot = 0; imodAnnot < modAnnotCount; imodAnnot++) {
            CosDictionary modAnnot = (CosDictionary) modAnnots.get(imodAnnot);
            if (DocModUtils.safeGetName(modAnnot, ASName.k_Subtype) == ASName.k_Widget) {
              modWidgetAnnotList.add(modAnnot.getObjNum(), modAnnot);
            } else {
              modNonWidgetAnnotList.add(modAnnot.getObjNum(), modAnnot);
            }
          }
          for (int iorgAnnot = 0; iorgAnnot < orgAnnotCount; iorgAnnot++) {
            CosDictionary orgAnnot = (CosDictionary) orgAnnots.get(iorgAnnot);
            int orgAnnotNum = orgAnnot.getObjNum();
            ASName orgAnnotType = DocModUtils.safeGetName(orgAnnot, ASName.k_Subtype);
            // Original popups are not compared at all, and leftover modified popups are accepted
            // below.
            if (orgAnnotType == ASName.k_Popup) {
              continue;
            }
            if (orgAnnotType == ASName.k_Widget) {
              // In MDP field mode original widgets are skipped entirely, and so is the
              // leftover-widget check after the loop.
              if ( !this.mdpFieldMode ) {
                CosDictionary modAnnot = (CosDictionary) modWidgetAnnotList.get(orgAnnotNum);
                // An original widget whose number the change list reports as added is accepted
                // only when its inherited FT is the name Sig. A non-name FT or any other field
                // type fails. Such a widget is not removed from modWidgetAnnotList.
                if (this.docModList.isAdded(orgAnnotNum)) {
                  CosObject oFT = DocModUtils.getInheritedValue(orgAnnot, ASName.k_FT);
                  if (!(oFT instanceof CosName)) {
                    return fail();
                  }
                  if (((CosName) oFT).nameValue() != ASName.k_Sig) {
                    return fail();
                  }
                } else {
                  // Otherwise the widget with the same object number is compared under lock rules,
                  // which add the Rect tolerance test, and is then removed from the pending list.
                  if (
                    !compareWidgets(
                      orgAnnot,
                      modAnnot,
                      true
                    )
                  )
                  {
                    return fail();
                  }
                  modWidgetAnnotList.delete(orgAnnotNum);
                }
              }
            } else {
              // Non-widget annotations are also paired by object number. One reported as added
              // fails outright; otherwise compareAnnots runs under lock rules before the entry is
              // removed.
              CosDictionary modAnnot = (CosDictionary) modNonWidgetAnnotList.get(orgAnnotNum);
              if (this.docModList.isAdded(orgAnnotNum)) {
                return fail();
              }
              if (
                !compareAnnots(
                  orgAnnot,
                  modAnnot,
                  true
                )
              )
              {
                return fail();
              }
              modNonWidgetAnnotList.delete(orgAnnotNum);
            }
          }
          // Outside MDP field mode any widget left on the modified page fails. Among non-widgets
          // only popups may be left over.
          if (!this.mdpFieldMode) {
            if ( !modWidgetAnnotList.isEmpty()) {
              return fail();
            }
          }
          if ( !modNonWidgetAnnotList.isEmpty()) {
            for (Iterator iter = modNonWidgetAnnotList.iterator(); iter.hasNext(); ) {
              CosDictionary modAnnot = (CosDictionary) iter.next();
              ASName subType = DocModUtils.safeGetName(modAnnot, ASName.k_Subtype);
              if (subType != ASName.k_Popup) {
                return fail();
              }
            }
          }
        }
      }
      // A page left in this list was never paired with an original page.
      if ( !oTemplatePageList.isEmpty()) {
        return fail();
      }
      // Numbers the change list reports as added or modified are checked by walking the original
      // document's graph. Numbers reported as deleted are checked by walking the modified
      // document's graph. An ID lands in both lists when both tests hold for its number.
      CosList orgObjects = new CosList();
      CosList modObjects = new CosList();
      Iterator iter = this.docModList.getList().iterator();
      while (iter.hasNext()) {
        CosObjectID objID = (CosObjectID) iter.next();
        if (this.docModList.isAddedOrModified(objID.getObjNum())) {
          orgObjects.add(objID.getObjNum(), objID);
        }
        if (this.docModList.isDeleted(objID.getObjNum())) {
          modObjects.add(objID.getObjNum(), objID);
        }
      }
      // Catalog entries under these four keys are not entered at the top level of either walk.
      // Objects reachable only through the structure tree, the interactive form, the metadata or
      // DSS are therefore never judged by checkModifiedObject.
      final ASName[] rootKeys = {
        ASName.k_StructTreeRoot,
        ASName.k_AcroForm,
        ASName.k_Metadata,
        ASName.create("DSS")
      };
      // The original-document walk passes false, so it does not follow Parent and P links. The
      // modified-document walk passes true and follows them.
      if ( !checkModifiedObjects(this.originalDoc, orgObjects, rootKeys, false)) {
        return fail();
      }
      if ( !checkModifiedObjects(this.modifiedDoc, modObjects, rootKeys, true)) {
        return fail();
      }
      return true;
    } catch (PDFCosParseException e) {
      throw new PDFInvalidDocumentException("Invalid document encountered during modification analysis", e);
    } catch (PDFIOException e) {
      throw new PDFIOException("IO exception encountered during modification analysis", e);
    } catch (PDFSecurityException e) {
      throw new PDFSecurityException("Security exception encountered during modification analysis", e);
    }
  }

  /**
   * Walks everything reachable from the catalog of document depth first, without recursion: each
   * suspended container is kept with its iterator and current key on a DocModStack. Each object of
   * list met during the walk goes to checkModifiedObject, with the stack holding its path from the
   * catalog. The first rejection returns false, an empty list returns true without walking, and
   * the catalog itself is never judged.
   */
  private boolean checkModifiedObjects(
    CosDocument document,
    CosList list,
    ASName[] keys,
    boolean modificationsOnly
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    if (list.isEmpty()) {
      return true;
    }
    // Records the numbers of indirect objects already visited, starting with the catalog, so
    // shared objects and reference cycles are entered only once. Direct objects have number 0 and
    // are not recorded, so they are walked each time they are reached.
    CosList processedObjs = new CosList();
    DocModStack stack = new DocModStack();
    CosContainer container = document.getRoot();
    Iterator iter = ((CosDictionary) container).getKeys().iterator();
    ASName key = null;
    CosObject object = null;
    // atRoot set means object is a container to descend into next. It is the only path that pushes
    // a frame and changes the current container.
    boolean atRoot = false;
    processedObjs.add(container.getObjNum(), new CosObjectID(container.getObjNum(), container.getObjGen()));
    while (true) {
      // Takes the next child of the current container. Arrays yield elements and leave key
      // unchanged, while dictionaries yield keys whose values are then fetched.
      if (iter.hasNext()) {
        if (container instanceof CosArray) {
          object = (CosObject) iter.next();
        } else {
          key = (ASName) iter.next();
          // When modificationsOnly is false, Parent and P entries are not followed, so the walk
          // does not climb from a child back to the object that refers to it.
          if ( !modificationsOnly && (key == ASName.k_Parent || key == ASName.k_P)) {
            continue;
          }
          object = ((CosDictionary) container).get(key);
          // The excluded keys are tested only at the catalog level, where the stack is empty. The
          // same keys deeper in the graph are followed normally.
          if (stack.isEmpty()) {
            int ikey = 0;
            while (ikey < keys.length) {
              if (key == keys[ikey]) {
                break;
              }
              ikey += 1;
            }
            if (ikey != keys.length) {
              continue;
            }
          }
        }
        if (object == null) {
          continue;
        }
        int objNum = object.getObjNum();
        if (objNum != 0) {
          if (processedObjs.containsIndex(objNum)) {
            continue;
          }
          processedObjs.add(objNum, new CosObjectID(objNum, object.getObjGen()));
        }
        // A leaf that is itself in list is judged at once. A frame for its container is pushed so
        // the stack shows the full path, and popAndFlush removes it afterwards. Leaves are never
        // descended into.
        if ( !(object instanceof CosContainer)) {
          if ((objNum != 0) && list.containsIndex(objNum)) {
            Boolean adjustObjList = Boolean.valueOf(false);
            stack.push(new DocModStackItem(container, iter, key, object));
            if (
              !checkModifiedObject(
                object,
                stack
              )
            )
            {
              return fail();
            }
            if (adjustObjList.booleanValue()) {
              processedObjs.delete(objNum);
            }
            stack.popAndFlush();
          }
          continue;
        }
        atRoot = true;
      }
      // Descending pushes the current container's frame, whose item is the child, then makes the
      // child the current container with a fresh iterator. For an array the key is cleared, since
      // array elements have none.
      if (atRoot) {
        stack.push(new DocModStackItem(container, iter, key, object));
        container = (CosContainer) object;
        if (container instanceof CosArray) {
          key = null;
          iter = ((CosArray) container).iterator();
        } else {
          iter = ((CosDictionary) container).getKeys().iterator();
        }
        atRoot = false;
        continue;
      }
      // An exhausted iterator with an empty stack means the catalog is finished. Otherwise the
      // parent frame is restored, and its item is the container just finished. A container in list
      // is therefore judged after all of its contents, with its frame pushed back for the duration
      // of the check.
      if (stack.isEmpty()) {
        return true;
      } else {
        DocModStackItem stackItem = stack.popAndGet();
        object = stackItem.getContainerItem();
        key = stackItem.getContainerKey();
        container = stackItem.getContainer();
        iter = stackItem.getContainerIter();
        int objNum = (object == null) ? 0 : object.getObjNum();
        if ((objNum != 0) && list.containsIndex(objNum)) {
          Boolean adjustObjList = Boolean.valueOf(false);
          stack.push(new DocModStackItem(container, iter, key, object));
          if (
            !checkModifiedObject(
              object,
              stack
            )
          )
          {
            return fail();
          }
          if (adjustObjList.booleanValue()) {
            processedObjs.delete(objNum);
          }
          stack.popAndFlush();
        }
      }
    }
  }

  /**
   * Judges one changed object from the path recorded in stack. Objects whose number has no ID in
   * the change list, and null objects, pass. The type comes from the object's /Type; otherwise it
   * is the key under which the object sits, or the key one level higher. key is the catalog entry
   * where the path starts.
   */
  private boolean checkModifiedObject(
    CosObject object,
    DocModStack stack
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    int objNum = object.getObjNum();
    if ((this.docModList.getObjID(objNum) == null) || (object instanceof CosNull)) {
      return true;
    }
    ASName objType = null;
    ASName objSubtype = null;
    ASName key = stack.getKeyAtLevel(0);
    if (object instanceof CosDictionary) {
      objType = DocModUtils.safeGetName((CosDictionary) object, ASName.k_Type);
      objSubtype = DocModUtils.safeGetName((CosDictionary) object, ASName.k_Subtype);
    }
    if ((objType == null) && !(stack.isEmpty())) {
      objType = stack.getKeyAtLevel(stack.size() - 1);
    }
    if ((objType == null) && (stack.size() >= 2)) {
      objType = stack.getKeyAtLevel(stack.size() - 2);
    }
    // A modified-document object whose derived type is Thumb, or that isFontRelatedObject
    // recognizes, passes without further tests. Every other object goes through the container
    // checks below.
    if ( !(object.getDocument() == this.modifiedDoc) || ( !(objType == ASName.k_Thumb) && !(DocModUtils.isFontRelatedObject(object, stack)))) {
      // An object placed by the widget cache inside a widget or one of its field ancestors passes,
      // and so does an object that is itself an Annots array.
      if (
        null == findWidgetContainer(object, stack)
      )
      {
        if ( !((objType == ASName.k_Annots) && (object instanceof CosArray))) {
          // Lying inside a non-widget annotation fails. So does lying inside a page, unless the
          // object is that page itself.
          if (
            null == findAnnotContainer(object, stack)
          )
          {
            CosDictionary pnode = findPageContainer(object, stack);
            if ((pnode == null) || (pnode == object)) {
              // Outside pages and annotations, the catalog entry at the root of the path decides.
              // Anything under Names fails, and anything under Perms fails unless the key one
              // level below is DocMDP. Form XObjects, ExtGState objects and page-tree nodes fail
              // wherever they sit. Everything else passes, including a Length value inside a
              // stream dictionary.
              if (key == ASName.k_Names) {
                return fail();
              }
              if ((key == ASName.k_Perms) && (stack.getKeyAtLevel(1) != ASName.k_DocMDP)) {
                return fail();
              }
              if (objSubtype == ASName.k_Form) {
                return fail();
              }
              if (objType == ASName.k_ExtGState) {
                return fail();
              }
              if (DocModUtils.isPagesNode(object, stack)) {
                return fail();
              }
              if ((objType == ASName.k_Length) && !(stack.isEmpty()) && (stack.get(stack.size() - 1).getContainer() instanceof CosStream)) {
                return true;
              }
            } else {
              return fail();
            }
          } else {
            return fail();
          }
        }
      }
    }
    return true;
  }

  /**
   * On first call, fills one document's annotation cache with every entry of every leaf page's
   * Annots array, keyed by object number. The field is assigned before filling, so later calls
   * return at once. Direct annotations all fall under key 0, and that entry is removed at the end,
   * so only indirect annotations stay cached.
   */
  private void buildAnnotList(boolean bModCache)
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    CosList annotList = bModCache ? this.modAnnotList : this.originalAnnotList;
    if (annotList != null) {
      return;
    }
    annotList = new CosList();
    if (bModCache) {
      this.modAnnotList = annotList;
    } else {
      this.originalAnnotList = annotList;
    }
    buildLeafPageList(bModCache);
    CosList leafPageList = bModCache ? this.modLeafPageList : this.originalLeafPageList;
    Iterator iter = leafPageList.iterator();
    while (iter.hasNext()) {
      CosDictionary leafPage = (CosDictionary) iter.next();
      CosArray annots = DocModUtils.safeGetArray(leafPage, ASName.k_Annots);
      if (annots == null) {
        continue;
      }
      Iterator annotIter = annots.iterator();
      while (annotIter.hasNext()) {
        CosObject annotObj = (CosObject) annotIter.next();
        annotList.add(annotObj.getObjNum(), annotObj);
      }
    }
    annotList.delete(0);
  }

  /**
   * Builds the widget cache from the annotation cache. It holds each widget annotation plus every
   * dictionary on its Parent chain, so field nodes that carry inherited entries count as part of a
   * widget. An ancestor shared by several widgets is added again under the same number, and the
   * key 0 entry is dropped as in buildAnnotList.
   */
  private void buildWidgetList(boolean bModCache)
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    CosList widgetList = bModCache ? this.modWidgetList : this.originalWidgetList;
    if (widgetList != null) {
      return;
    }
    widgetList = new CosList();
    if (bModCache) {
      this.modWidgetList = widgetList;
    } else {
      this.originalWidgetList = widgetList;
    }
    buildAnnotList(bModCache);
    CosList annotList = bModCache ? this.modAnnotList : this.originalAnnotList;
    Iterator iter = annotList.iterator();
    while (iter.hasNext()) {
      CosDictionary annotDict = (CosDictionary) iter.next();
      if (DocModUtils.safeGetName(annotDict, ASName.k_Subtype) == ASName.k_Widget) {
        widgetList.add(annotDict.getObjNum(), annotDict);
        CosDictionary ancAnnotDict = annotDict;
        // The climb stops at the first Parent value that is missing or not a dictionary.
        while (null != (ancAnnotDict = DocModUtils.safeGetDict(ancAnnotDict, ASName.k_Parent))) {
          widgetList.add(ancAnnotDict.getObjNum(), ancAnnotDict);
        }
      }
    }
    widgetList.delete(0);
  }

  /**
   * Caches the leaf pages of the original document, or of the modified one when bModCache is set,
   * in page order and keyed by object number. The key 0 entry is then dropped.
   */
  private void buildLeafPageList(boolean bModCache)
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    CosList leafPageList = bModCache ? this.modLeafPageList : this.originalLeafPageList;
    if (leafPageList != null) {
      return;
    }
    leafPageList = new CosList();
    if (bModCache) {
      this.modLeafPageList = leafPageList;
    } else {
      this.originalLeafPageList = leafPageList;
    }
    CosDocument docOrg = bModCache ? this.modifiedDoc : this.originalDoc;
    int numPages = DocModUtils.getNumPages(docOrg);
    for (int iPage = 0; iPage < numPages; iPage++) {
      CosDictionary leafPage = DocModUtils.getPage(docOrg, iPage);
      leafPageList.add(leafPage.getObjNum(), leafPage);
    }
    leafPageList.delete(0);
  }

  /**
   * The document the object belongs to picks which cache is built and searched, so the same lookup
   * serves both walks. A non-null result means getContainerItem placed the object within some
   * annotation of that cache.
   */
  private CosDictionary findAnnotContainer(
    CosObject object,
    DocModStack stack
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    boolean modCache = object.getDocument() == this.modifiedDoc;
    buildAnnotList(modCache);
    return DocModUtils.getContainerItem(
      object,
      stack,
      (modCache) ? this.modAnnotList : this.originalAnnotList
    );
  }

  /**
   * Same lookup against the widget cache, which also contains the field ancestors of each widget.
   */
  private CosDictionary findWidgetContainer(
    CosObject object,
    DocModStack stack
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    boolean modCache = object.getDocument() == this.modifiedDoc;
    buildWidgetList(modCache);
    return DocModUtils.getContainerItem(
      object,
      stack,
      (modCache) ? this.modWidgetList : this.originalWidgetList
    );
  }

  /**
   * Same lookup against the leaf page cache. checkModifiedObject treats a result equal to the
   * object itself as the page being changed, not as content inside a page.
   */
  private CosDictionary findPageContainer(
    CosObject object,
    DocModStack stack
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    boolean modCache = object.getDocument() == this.modifiedDoc;
    buildLeafPageList(modCache);
    return DocModUtils.getContainerItem(
      object,
      stack,
      (modCache) ? this.modLeafPageList : this.originalLeafPageList
    );
  }

  /**
   * The original page's Contents object must not be reported as added or modified; a missing or
   * direct Contents is looked up as number 0. AA, CropBox, MediaBox, Resources and Rotate must
   * then match with no exclusions. Only the page's own entries are read, so values inherited from
   * the page tree are not compared here.
   */
  private boolean comparePages(
    CosDictionary orgPage,
    CosDictionary modPage
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    {
      CosObject obj = orgPage.get(ASName.k_Contents);
      int orgObjNum = (obj == null) ? 0 : obj.getObjNum();
      if (this.docModList.isAddedOrModified(orgObjNum)) {
        return fail();
      }
    }
    if (
      !compareObjects(
        orgPage.get(ASName.k_AA),
        modPage.get(ASName.k_AA),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgPage.get(ASName.k_CropBox),
        modPage.get(ASName.k_CropBox),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgPage.get(ASName.k_MediaBox),
        modPage.get(ASName.k_MediaBox),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgPage.get(ASName.k_Resources),
        modPage.get(ASName.k_Resources),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgPage.get(ASName.k_Rotate),
        modPage.get(ASName.k_Rotate),
        null,
        false
      )
    )
    {
      return fail();
    }
    return true;
  }

  private boolean compareCatalogs(
    CosDictionary origRoot,
    CosDictionary modRoot
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    return true;
  }

  /**
   * Compares the Names dictionaries in three parts: EmbeddedFiles with compareEmbeddedFiles,
   * JavaScript at stream level with compareJavaScripts, and the whole dictionary except AP and
   * JavaScript with compareObjects. EmbeddedFiles is thus checked twice. A Names dictionary
   * present on one side only passes the generic part only when it holds nothing but AP or
   * JavaScript entries.
   */
  private boolean compareNamesDicts(
    CosDictionary origNamesDict,
    CosDictionary modNamesDict
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    if ((origNamesDict == null) && (modNamesDict == null)) {
      return true;
    }
    ArrayList allowList = new ArrayList();
    allowList.add(ASName.k_AP);
    allowList.add(ASName.k_JavaScript);
    CosDictionary origEmbeddedFilesDict = null;
    CosDictionary origJavaScriptDict = null;
    if (origNamesDict != null) {
      origEmbeddedFilesDict = DocModUtils.safeGetDict(origNamesDict, ASName.k_EmbeddedFiles);
      origJavaScriptDict = DocModUtils.safeGetDict(origNamesDict, ASName.k_JavaScript);
    }
    CosDictionary modEmbeddedFilesDict = null;
    CosDictionary modJavaScriptDict = null;
    if (modNamesDict != null) {
      modEmbeddedFilesDict = DocModUtils.safeGetDict(modNamesDict, ASName.k_EmbeddedFiles);
      modJavaScriptDict = DocModUtils.safeGetDict(modNamesDict, ASName.k_JavaScript);
    }
    if ( !compareEmbeddedFiles(origEmbeddedFilesDict, modEmbeddedFilesDict)) {
      return fail();
    }
    if ( !compareJavaScripts(origJavaScriptDict, modJavaScriptDict)) {
      return fail();
    }
    if (
      !compareObjects(
        origNamesDict,
        modNamesDict,
        allowList,
        false
      )
    )
    {
      return fail();
    }
    return true;
  }

  private boolean compareEmbeddedFiles(
    CosDictionary origEmbeddedFilesDict,
    CosDictionary modEmbeddedFilesDict
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    if ((origEmbeddedFilesDict == null) && (modEmbeddedFilesDict == null)) {
      return true;
    }
    if (
      !compareObjects(
        origEmbeddedFilesDict,
        modEmbeddedFilesDict,
        null,
        false
      )
    )
    {
      return fail();
    }
    // The flat Names array alternates names and file specifications. Only positions that hold a
    // dictionary on both sides are inspected further.
    CosArray origEmbeddedFileNames = DocModUtils.safeGetArray(origEmbeddedFilesDict, ASName.k_Names);
    CosArray modEmbeddedFileNames = DocModUtils.safeGetArray(modEmbeddedFilesDict, ASName.k_Names);
    if (
      !compareObjects(
        origEmbeddedFileNames,
        modEmbeddedFileNames,
        null,
        false
      )
    )
    {
      return fail();
    }
    if (origEmbeddedFileNames != null) {
      for (int i = 0; i < origEmbeddedFileNames.size(); i++) {
        CosObject origObj = origEmbeddedFileNames.get(i);
        CosObject modObj = modEmbeddedFileNames.get(i);
        if (( !(origObj instanceof CosDictionary)) || ( !(modObj instanceof CosDictionary))) {
          continue;
        }
        CosDictionary origEFDict = DocModUtils.safeGetDict((CosDictionary) origObj, ASName.k_EF);
        CosDictionary modEFDict = DocModUtils.safeGetDict((CosDictionary) modObj, ASName.k_EF);
        if (
          !compareObjects(
            origEFDict,
            modEFDict,
            null,
            false
          )
        )
        {
          return fail();
        }
        if (origEFDict != null) {
          CosDictionary origFDict = DocModUtils.safeGetDict(origEFDict, ASName.k_F);
          CosDictionary modFDict = DocModUtils.safeGetDict(modEFDict, ASName.k_F);
          if (
            !compareObjects(
              origFDict,
              modFDict,
              null,
              false
            )
          )
          {
            return fail();
          }
          // compareObjects accepts two indirect references to the same number and generation
          // without reading them, so this change-list lookup is what rejects new content kept
          // under an unchanged embedded-file stream number.
          int fObjNum = (origFDict == null) ? 0 : origFDict.getObjNum();
          if (this.docModList.isAddedOrModified(fObjNum)) {
            return fail();
          }
        }
      }
    }
    return true;
  }

  private boolean compareJavaScripts(
    CosDictionary origJavaScriptDict,
    CosDictionary modJavaScriptDict
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    try {
      // Both JavaScript name trees become maps keyed by name. Equal sizes plus every original name
      // found in the modified map mean both sides hold the same set of names.
      Map origJavaScriptMap = DocModUtils.nameTreeToMap(origJavaScriptDict);
      Map modJavaScriptMap = DocModUtils.nameTreeToMap(modJavaScriptDict);
      if (origJavaScriptMap.isEmpty() && modJavaScriptMap.isEmpty()) {
        return true;
      }
      if (origJavaScriptMap.isEmpty() || modJavaScriptMap.isEmpty()) {
        return fail();
      }
      if (origJavaScriptMap.size() != modJavaScriptMap.size()) {
        return fail();
      }
      Iterator iterOrigMap = origJavaScriptMap.entrySet().iterator();
      // JS is an exclusion here: the action dictionary is compared without it, since the script
      // value was already compared byte by byte and structurally just before.
      ArrayList allowJSDictEntries = new ArrayList();
      allowJSDictEntries.add(ASName.k_JS);
      while (iterOrigMap.hasNext()) {
        Map.Entry entry = (Map.Entry) iterOrigMap.next();
        ASString oJSName = (ASString) entry.getKey();
        CosObject origJSDict = (CosObject) entry.getValue();
        CosObject modJSDict = (CosObject) modJavaScriptMap.get(oJSName);
        if (( !(origJSDict instanceof CosDictionary)) || ( !(modJSDict instanceof CosDictionary))) {
          return fail();
        }
        CosObject origJavaScriptStream = ((CosDictionary) origJSDict).get(ASName.k_JS);
        CosObject modJavaScriptStream = ((CosDictionary) modJSDict).get(ASName.k_JS);
        if (
          !compareJavaScriptStreams(
            origJavaScriptStream,
            modJavaScriptStream
          )
        )
        {
          return fail();
        }
        if (
          !compareObjects(
            origJavaScriptStream,
            modJavaScriptStream,
            null,
            false
          )
        )
        {
          return fail();
        }
        if (
          !compareObjects(
            origJSDict,
            modJSDict,
            allowJSDictEntries,
            false
          )
        )
        {
          return fail();
        }
      }
    } catch (IOException e) {
      throw new PDFIOException(e);
    }
    return true;
  }

  private boolean compareAcroForms(
    CosDictionary origAcroFormDict,
    CosDictionary modAcroFormDict
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    ArrayList allowList = new ArrayList();
    // DA may differ only when exactly one side has it and that value equals "/Helv 0 Tf 0 g "
    // character for character. Example: original without DA, modified DA "/Helv 0 Tf 0 g " passes;
    // a modified DA of "/Helv 12 Tf 0 g " is compared like any other entry and fails. DR, Fields,
    // CO, XFA and SigFlags are always excluded.
    ASString origDA = (origAcroFormDict == null) ? null : (DocModUtils.safeGetString(origAcroFormDict, ASName.k_DA));
    ASString modDA = (modAcroFormDict == null) ? null : (DocModUtils.safeGetString(modAcroFormDict, ASName.k_DA));
    ASString nonNullDA = null;
    if ((origDA != null) && (modDA == null)) {
      nonNullDA = origDA;
    } else if ((modDA != null) && (origDA == null)) {
      nonNullDA = modDA;
    }
    if ((nonNullDA != null) && (nonNullDA.asString().compareTo("/Helv 0 Tf 0 g ") == 0)) {
      allowList.add(ASName.k_DA);
    }
    allowList.add(ASName.k_DR);
    allowList.add(ASName.k_Fields);
    allowList.add(ASName.k_CO);
    allowList.add(ASName.k_XFA);
    allowList.add(ASName.k_SigFlags);
    if (
      !compareObjects(
        origAcroFormDict,
        modAcroFormDict,
        allowList,
        false
      )
    )
    {
      return fail();
    }
    return true;
  }

  private boolean compareXFA(
    CosDictionary origAcroFormDict,
    CosDictionary modAcroFormDict
  )
    throws PDFCosParseException, PDFSecurityException, PDFInvalidParameterException, PDFIOException {
    // Both AcroForm dictionaries missing passes, and only one missing fails. Otherwise their XFA
    // entries decide.
    if ((origAcroFormDict == null) && (modAcroFormDict == null)) {
      return true;
    }
    if ((origAcroFormDict == null) || (modAcroFormDict == null)) {
      return fail();
    }
    if (
      !compareXFAData(
        origAcroFormDict.get(ASName.k_XFA),
        modAcroFormDict.get(ASName.k_XFA)
      )
    )
    {
      return fail();
    }
    return true;
  }

  private boolean compareXFAData(
    CosObject orgXFAData,
    CosObject modXFAData
  )
    throws PDFCosParseException, PDFSecurityException, PDFInvalidParameterException, PDFIOException {
    // Both XFA values are canonicalized, and the results must have equal length and compare equal
    // byte for byte. The byte comparison runs before the null checks on the canonical streams.
    // Both streams are closed in the finally block; a close failure throws PDFIOException from
    // there, which replaces any boolean already being returned.
    if ((orgXFAData == null) && (modXFAData == null)) {
      return true;
    }
    if ((orgXFAData == null) || (modXFAData == null)) {
      return fail();
    }
    InputByteStream orgXFAIBS = null;
    InputByteStream modXFAIBS = null;
    PDFIOException exportedException = null;
    int compareResult;
    try {
      orgXFAIBS = canonicalizeXFA(orgXFAData);
      modXFAIBS = canonicalizeXFA(modXFAData);
      compareResult = IO.compareInputByteStreams(orgXFAIBS, modXFAIBS);
      if ((orgXFAIBS == null) && (modXFAIBS == null)) {
        return true;
      }
      if ((orgXFAIBS == null) || (modXFAIBS == null)) {
        return fail();
      }
      if (orgXFAIBS.length() != modXFAIBS.length()) {
        return fail();
      }
      if (compareResult != 0) {
        return fail();
      }
    } catch (IOException e) {
      throw new PDFIOException(e);
    } finally {
      if (orgXFAIBS != null) {
        try {
          orgXFAIBS.close();
        } catch (IOException e) {
          exportedException = new PDFIOException(e);
        }
      }
      if (modXFAIBS != null) {
        try {
          modXFAIBS.close();
        } catch (IOException e) {
          exportedException = new PDFIOException(e);
        }
      }
      if (exportedException != null) {
        throw exportedException;
      }
    }
    return true;
  }

  /**
   * Reads the XFA value through PDFFormSupport.getStream and writes its canonical form, using the
   * packet selection XFAUtils.g_packets_CommentsAndDefault, into a growable buffer sized at first
   * to the input length. closeAndConvert turns the buffer into the returned input stream. Clearing
   * canonicalizedXFAOBS afterwards keeps the finally block from closing it, while the raw input is
   * always closed. Invalid XML becomes PDFInvalidParameterException.
   */
  private InputByteStream canonicalizeXFA(final CosObject xfaData)
    throws PDFCosParseException, PDFSecurityException, PDFInvalidParameterException, PDFIOException {
    StreamManager streamManager = xfaData.getStreamManager();
    OutputByteStream canonicalizedXFAOBS = null;
    InputByteStream xfaIBS = null;
    PDFIOException exportedException = null;
    try {
      xfaIBS = PDFFormSupport.getStream(xfaData);
      canonicalizedXFAOBS = streamManager.getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, xfaIBS.length());
      XFACanonicalizer.canonicalizeXFA(xfaIBS, canonicalizedXFAOBS, XFAUtils.g_packets_CommentsAndDefault);
      InputByteStream canonicalizedXFAIBS = canonicalizedXFAOBS.closeAndConvert();
      canonicalizedXFAOBS = null;
      return canonicalizedXFAIBS;
    } catch (PDFInvalidXMLException e) {
      throw new PDFInvalidParameterException("Invalid xml exception encountered when canonicalizing the xfa data", e);
    } catch (IOException e) {
      throw new PDFIOException(e);
    } finally {
      if (canonicalizedXFAOBS != null) {
        try {
          canonicalizedXFAOBS.close();
        } catch (IOException e) {
          exportedException = new PDFIOException(e);
        }
      }
      if (xfaIBS != null) {
        try {
          xfaIBS.close();
        } catch (IOException e) {
          exportedException = new PDFIOException(e);
        }
      }
      if (exportedException != null) {
        throw exportedException;
      }
    }
  }

  /**
   * Checks that the original page still draws exactly the template content. The page's Resources,
   * found with inheritance, must hold under XObject, named by the template name, a Form stream
   * whose decoded bytes are "q\n", then the template's decoded content, then an optional newline,
   * then "Q\n". Example: template content "0 0 m" (5 bytes) matches a form stream "q\n0 0 m\nQ\n"
   * or "q\n0 0 mQ\n".
   */
  private boolean compareTemplatePage(
    CosDictionary orgPage,
    CosDictionary modTemplate
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    try {
      ASName instantiatedTemplateName = DocModUtils.safeGetName(orgPage, ASName.k_TemplateInstantiated);
      if (instantiatedTemplateName == null) {
        return fail();
      }
      CosObject resourceDictionary = DocModUtils.getInheritedValue(orgPage, ASName.k_Resources);
      if ( !(resourceDictionary instanceof CosDictionary)) {
        return fail();
      }
      CosDictionary formObjDictionary = DocModUtils.safeGetDict((CosDictionary) resourceDictionary, ASName.k_XObject);
      if (formObjDictionary == null) {
        return fail();
      }
      CosDictionary formObj = DocModUtils.safeGetDict(formObjDictionary, instantiatedTemplateName);
      if (formObj == null) {
        return fail();
      }
      if (DocModUtils.safeGetName(formObj, ASName.k_Subtype) != ASName.k_Form) {
        return fail();
      }
      CosObject oModTemplateContent = modTemplate.get(ASName.k_Contents);
      if ( !(formObj instanceof CosStream)) {
        return fail();
      }
      InputStream origFormObjInputStream = getDecodedContentStream(formObj);
      InputStream modTemplateInputStream = null;
      // A template without Contents compares as empty, so the form stream must then start with
      // "q\nQ\n" or "q\n\nQ\n".
      if (oModTemplateContent == null) {
        byte[] emptyBuf = new byte[0];
        modTemplateInputStream = new ByteArrayInputStream(emptyBuf);
      } else if ((oModTemplateContent instanceof CosStream) || (oModTemplateContent instanceof CosArray)) {
        modTemplateInputStream = getDecodedContentStream(oModTemplateContent);
      } else {
        return fail();
      }
      // The form XObject must hold the template content wrapped in "q\n" ... "Q\n".
      int oneByte = origFormObjInputStream.read();
      if (oneByte != (int) 'q') {
        return fail();
      }
      oneByte = origFormObjInputStream.read();
      if (oneByte != 0xA /*'\n'*/) {
        return fail();
      }
      // The template stream's available() gives the number of bytes compared. Any form byte that
      // differs, including reading past the form's end (-1), fails.
      long modTemplateStreamLength = modTemplateInputStream.available();
      for (long i = 0; i < modTemplateStreamLength; i++) {
        if (origFormObjInputStream.read() != modTemplateInputStream.read()) {
          return fail();
        }
      }
      oneByte = origFormObjInputStream.read();
      if (oneByte == 0xA /*'\n'*/) {
        oneByte = origFormObjInputStream.read();
      }
      if (oneByte != (int) 'Q') {
        return fail();
      }
      oneByte = origFormObjInputStream.read();
      if (oneByte != 0xA /*'\n'*/) {
        return fail();
      }
    } catch (IOException e) {
      throw new PDFIOException(e);
    }
    return true;
  }

  /**
   * Returns decoded content as one InputStream. A stream is decoded directly. An array has its
   * decoded parts joined in order, and a part other than the last gets a single newline appended
   * when its last byte is neither 0x30 nor a newline, so adjacent parts do not run together. A
   * non-stream array entry throws PDFCosParseException, and any other object yields an empty
   * stream.
   */
  private InputStream getDecodedContentStream(CosObject streamObj)
    throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
    if (streamObj instanceof CosStream) {
      return ((CosStream) streamObj).getStreamDecoded().toInputStream();
    } else if (streamObj instanceof CosArray) {
      CosArray streamObjArray = (CosArray) streamObj;
      ArrayList decodedInputStreams = new ArrayList();
      for (int i = 0; i < streamObjArray.size(); i++) {
        CosObject entry = streamObjArray.get(i);
        if ( !(entry instanceof CosStream)) {
          throw new PDFCosParseException("Bad stream array");
        }
        InputByteStream decodedIBS = ((CosStream) entry).getStreamDecoded();
        decodedInputStreams.add(decodedIBS);
        if (i != (streamObjArray.size() - 1)) {
          decodedIBS.seek(decodedIBS.length() - 1);
          int lastByte = decodedIBS.read();
          if ((lastByte != 0x30) && (lastByte != 0xa)) {
            byte[] charsToAdd = {0x0a};
            decodedInputStreams.add(streamObj.getDocument().getStreamManager().getInputByteStream(charsToAdd));
          }
        }
      }
      InputByteStream[] decodedInputStreamsArray = new InputByteStream[decodedInputStreams.size()];
      for (int i = 0; i < decodedInputStreams.size(); i++) {
        decodedInputStreamsArray[i] = (InputByteStream) decodedInputStreams.get(i);
      }
      return streamObj.getDocument().getStreamManager().getInputByteStream(decodedInputStreamsArray).toInputStream();
    } else {
      byte[] emptyBuf = new byte[0];
      return new ByteArrayInputStream(emptyBuf);
    }
  }

  /**
   * Both missing passes. If the original script's number is not reported as added or modified, the
   * bytes are not compared at all; a direct original is looked up as number 0. Otherwise both
   * sides are decoded, with arrays joined exactly as in getDecodedContentStream, and must be equal
   * in length and in every byte. A side that is neither stream nor array fails.
   */
  private boolean compareJavaScriptStreams(
    CosObject orgJavaScriptStream,
    CosObject modJavaScriptStream
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {
    if ((orgJavaScriptStream == null) && (modJavaScriptStream == null)) {
      return true;
    }
    int objNum = (orgJavaScriptStream == null) ? 0 : orgJavaScriptStream.getObjNum();
    if ( !(this.docModList.isAddedOrModified(objNum))) {
      return true;
    }
    InputByteStream orgJSStreamDecoded = null;
    InputByteStream modJSStreamDecoded = null;
    if (orgJavaScriptStream instanceof CosStream) {
      orgJSStreamDecoded = ((CosStream) orgJavaScriptStream).getStreamDecoded();
    } else if (orgJavaScriptStream instanceof CosArray) {
      CosArray streamObjArray = (CosArray) orgJavaScriptStream;
      ArrayList decodedInputStreams = new ArrayList();
      for (int i = 0; i < streamObjArray.size(); i++) {
        CosObject entry = streamObjArray.get(i);
        if ( !(entry instanceof CosStream)) {
          throw new PDFCosParseException("Bad stream array");
        }
        InputByteStream decodedIBS = ((CosStream) entry).getStreamDecoded();
        decodedInputStreams.add(decodedIBS);
        if (i != (streamObjArray.size() - 1)) {
          decodedIBS.seek(decodedIBS.length() - 1);
          int lastByte = decodedIBS.read();
          if ((lastByte != 0x30) && (lastByte != 0xa)) {
            byte[] charsToAdd = {0x0a};
            decodedInputStreams.add(orgJavaScriptStream.getDocument().getStreamManager().getInputByteStream(charsToAdd));
          }
        }
      }
      InputByteStream[] decodedInputStreamsArray = new InputByteStream[decodedInputStreams.size()];
      for (int i = 0; i < decodedInputStreams.size(); i++) {
        decodedInputStreamsArray[i] = (InputByteStream) decodedInputStreams.get(i);
      }
      orgJSStreamDecoded = orgJavaScriptStream.getDocument().getStreamManager().getInputByteStream(decodedInputStreamsArray);
    } else {
      return fail();
    }
    if (modJavaScriptStream instanceof CosStream) {
      modJSStreamDecoded = ((CosStream) modJavaScriptStream).getStreamDecoded();
    } else if (modJavaScriptStream instanceof CosArray) {
      CosArray streamObjArray = (CosArray) modJavaScriptStream;
      ArrayList decodedInputStreams = new ArrayList();
      for (int i = 0; i < streamObjArray.size(); i++) {
        CosObject entry = streamObjArray.get(i);
        if ( !(entry instanceof CosStream)) {
          throw new PDFCosParseException("Bad stream array");
        }
        InputByteStream decodedIBS = ((CosStream) entry).getStreamDecoded();
        decodedInputStreams.add(decodedIBS);
        if (i != (streamObjArray.size() - 1)) {
          decodedIBS.seek(decodedIBS.length() - 1);
          int lastByte = decodedIBS.read();
          if ((lastByte != 0x30) && (lastByte != 0xa)) {
            byte[] charsToAdd = {0x0a};
            decodedInputStreams.add(modJavaScriptStream.getDocument().getStreamManager().getInputByteStream(charsToAdd));
          }
        }
      }
      InputByteStream[] decodedInputStreamsArray = new InputByteStream[decodedInputStreams.size()];
      for (int i = 0; i < decodedInputStreams.size(); i++) {
        decodedInputStreamsArray[i] = (InputByteStream) decodedInputStreams.get(i);
      }
      modJSStreamDecoded = modJavaScriptStream.getDocument().getStreamManager().getInputByteStream(decodedInputStreamsArray);
    } else {
      return fail();
    }
    long orgJSLength = (orgJSStreamDecoded == null) ? 0 : orgJSStreamDecoded.length();
    long modJSLength = (modJSStreamDecoded == null) ? 0 : modJSStreamDecoded.length();
    if (orgJSLength != modJSLength) {
      return fail();
    }
    // Equal lengths of zero pass without reading either stream.
    if (orgJSLength == 0) {
      return true;
    }
    int orgByte = 0;
    int modByte = 0;
    for (int i = 0; i < orgJSLength; i++) {
      orgByte = orgJSStreamDecoded.read();
      modByte = modJSStreamDecoded.read();
      if (orgByte != modByte) {
        return fail();
      }
    }
    return true;
  }

  /**
   * Compares a field widget only when the widget or one of its Parent ancestors is reported as
   * added or modified; otherwise it passes untouched. Most entries go through compareObjects, some
   * inherited through the Parent chain and some read from the widget alone. isLock is handed on to
   * compareCommonAnnotEntries to turn on the Rect tolerance check.
   */
  private boolean compareWidgets(
    CosDictionary orgWidget,
    CosDictionary modWidget,
    boolean isLock
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    boolean lookForMatchingField = false;
    {
      CosDictionary curDictionary = orgWidget;
      while (curDictionary != null) {
        if (this.docModList.isAddedOrModified(curDictionary.getObjNum())) {
          lookForMatchingField = true;
          break;
        } else {
          curDictionary = DocModUtils.safeGetDict(curDictionary, ASName.k_Parent);
        }
      }
    }
    if ( !lookForMatchingField) {
      return true;
    }
    // The original field type, found with inheritance, must be a name. It decides the button-off
    // and signature rules further down.
    CosObject oFT = DocModUtils.getInheritedValue(orgWidget, ASName.k_FT);
    if ( !(oFT instanceof CosName)) {
      return fail();
    }
    ASName oFTName = ((CosName) oFT).nameValue();
    // A missing or non-numeric Ff counts as 0 on either side. Example: original 4096 and modified
    // 4097 both mask to 4096 and pass, while 4096 against 0 fails.
    int origFf = 0;
    {
      CosObject oFf = DocModUtils.getInheritedValue(orgWidget, ASName.k_Ff);
      if (oFf instanceof CosNumeric) {
        origFf = ((CosNumeric) oFf).intValue();
      }
    }
    int modFf = 0;
    {
      CosObject oFf = DocModUtils.getInheritedValue(modWidget, ASName.k_Ff);
      if (oFf instanceof CosNumeric) {
        modFf = ((CosNumeric) oFf).intValue();
      }
    }
    // Field flags may differ only in the read-only bit.
    if ((origFf & ~1) != (modFf & ~1)) {
      return fail();
    }
    // The same defaulting applies to F, also looked up with inheritance. Example: original 4 and
    // modified 196 (4 plus 0x40 and 0x80) both mask to 4 and pass.
    int origFQuad = 0;
    {
      CosObject oFQuad = DocModUtils.getInheritedValue(orgWidget, ASName.k_F);
      if (oFQuad instanceof CosNumeric) {
        origFQuad = ((CosNumeric) oFQuad).intValue();
      }
    }
    int modFQuad = 0;
    {
      CosObject oFQuad = DocModUtils.getInheritedValue(modWidget, ASName.k_F);
      if (oFQuad instanceof CosNumeric) {
        modFQuad = ((CosNumeric) oFQuad).intValue();
      }
    }
    // Annotation flags may differ only in the read-only and locked bits.
    if ((origFQuad & ~0xc0) != (modFQuad & ~0xc0)) {
      return fail();
    }
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgWidget, ASName.k_DV),
        DocModUtils.getInheritedValue(modWidget, ASName.k_DV),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgWidget, ASName.k_A),
        DocModUtils.getInheritedValue(modWidget, ASName.k_A),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgWidget, ASName.k_Opt),
        DocModUtils.getInheritedValue(modWidget, ASName.k_Opt),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgWidget, ASName.k_Q),
        DocModUtils.getInheritedValue(modWidget, ASName.k_Q),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgWidget.get(ASName.k_TU),
        modWidget.get(ASName.k_TU),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgWidget.get(ASName.k_Border),
        modWidget.get(ASName.k_Border),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgWidget, ASName.k_MaxLen),
        DocModUtils.getInheritedValue(modWidget, ASName.k_MaxLen),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgWidget, ASName.k_DA),
        DocModUtils.getInheritedValue(modWidget, ASName.k_DA),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgWidget, ASName.k_DS),
        DocModUtils.getInheritedValue(modWidget, ASName.k_DS),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgWidget.get(ASName.k_H),
        modWidget.get(ASName.k_H),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgWidget.get(ASName.k_I),
        modWidget.get(ASName.k_I),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgWidget.get(ASName.k_TI),
        modWidget.get(ASName.k_TI),
        null,
        false
      )
    )
    {
      return fail();
    }
    {
      // The modified widget's inherited FT must be a name and the same one as the original's.
      CosObject modOFT = DocModUtils.getInheritedValue(modWidget, ASName.k_FT);
      if ( !(modOFT instanceof CosName) || (((CosName) modOFT).nameValue() != oFTName)) {
        return fail();
      }
    }
    {
      // The rich text flag selects RV instead of V as the field value.
      CosObject oModValue = orgWidget.get(((origFf & PDFFieldText.kRichText) != 0) ? ASName.k_RV : ASName.k_V);
      CosObject modValue = modWidget.get(((modFf & PDFFieldText.kRichText) != 0) ? ASName.k_RV : ASName.k_V);
      // The Ff check above already forced both sides to agree on the rich text flag, so the same
      // key, RV or V, is read on both sides.
      boolean valuesMatch = compareObjects(
        oModValue,
        modValue,
        null,
        false
      );
      // Differing button values still match when buttonOff holds for both, so each side being off
      // in its own way is accepted.
      if ((oFTName == ASName.k_Btn) && !valuesMatch) {
        valuesMatch = DocModUtils.buttonOff(oModValue) && DocModUtils.buttonOff(modValue);
      }
      // Signature fields skip the value test. Any other field whose values differ fails at the
      // else branch.
      if ((oFTName == ASName.k_Sig) || (valuesMatch)) {
        {
          CosDictionary modMKDict = null;
          CosDictionary orgMKDict = DocModUtils.safeGetDict(orgWidget, ASName.k_MK);
          CosObject oOrgBC = null;
          CosObject oOrgBG = null;
          CosObject oOrgR = null;
          CosObject oOrgCA = null;
          if (orgMKDict != null) {
            oOrgBC = orgMKDict.get(ASName.k_BC);
            oOrgBG = orgMKDict.get(ASName.k_BG);
            oOrgR = orgMKDict.get(ASName.k_R);
            oOrgCA = orgMKDict.get(ASName.k_CA);
          }
          CosObject oModBC = null;
          CosObject oModBG = null;
          CosObject oModR = null;
          CosObject oModCA = null;
          modMKDict = DocModUtils.safeGetDict(modWidget, ASName.k_MK);
          if (modMKDict != null) {
            oModBC = modMKDict.get(ASName.k_BC);
            oModBG = modMKDict.get(ASName.k_BG);
            oModR = modMKDict.get(ASName.k_R);
            oModCA = modMKDict.get(ASName.k_CA);
          }
          // BC is compared only when the modified MK has one, so a BC present only in the original
          // is accepted. BG, R and CA must match either way, with a missing MK counting as all
          // four absent.
          if (oModBC != null) {
            if (
              !compareObjects(
                oOrgBC,
                oModBC,
                null,
                false
              )
            )
            {
              return fail();
            }
          }
          if (
            !compareObjects(
              oOrgBG,
              oModBG,
              null,
              false
            )
          )
          {
            return fail();
          }
          if (
            !compareObjects(
              oOrgR,
              oModR,
              null,
              false
            )
          )
          {
            return fail();
          }
          if (
            !compareObjects(
              oOrgCA,
              oModCA,
              null,
              false
            )
          )
          {
            return fail();
          }
        }
        // After the appearance characteristics, the inherited T and SV and the entries shared with
        // other annotations must match as well.
        if (
          !compareObjects(
            DocModUtils.getInheritedValue(orgWidget, ASName.k_T),
            DocModUtils.getInheritedValue(modWidget, ASName.k_T),
            null,
            false
          )
        )
        {
          return fail();
        }
        if (
          !compareObjects(
            DocModUtils.getInheritedValue(orgWidget, ASName.k_SV),
            DocModUtils.getInheritedValue(modWidget, ASName.k_SV),
            null,
            false
          )
        )
        {
          return fail();
        }
        if (
          !compareCommonAnnotEntries(
            orgWidget,
            modWidget,
            isLock
          )
        )
        {
          return fail();
        }
      } else {
        return fail();
      }
    }
    return true;
  }

  /**
   * Compares a non-widget annotation only when its own number is reported as added or modified.
   * Subtypes must be equal, and popups then pass. An annotation with Rect missing on either side
   * passes without the remaining tests.
   */
  private boolean compareAnnots(
    CosDictionary orgAnnot,
    CosDictionary modAnnot,
    boolean isLock
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    {
      if ( !(this.docModList.isAddedOrModified(orgAnnot.getObjNum()))) {
        return true;
      }
    }
    ASName subType = DocModUtils.safeGetName(orgAnnot, ASName.k_Subtype);
    ASName modSubType = DocModUtils.safeGetName(modAnnot, ASName.k_Subtype);
    if (subType != modSubType) {
      return fail();
    }
    if (subType == ASName.k_Popup) {
      return true;
    }
    {
      CosObject oRect = orgAnnot.get(ASName.k_Rect);
      CosObject mRect = modAnnot.get(ASName.k_Rect);
      if ((oRect == null) || (mRect == null)) {
        return true;
      }
    }
    {
      // When both Contents are strings they must match. When only one side has a string it must be
      // empty or exactly the two bytes "()". Example: a Contents of "()" added on the modified
      // side passes, while "x" fails.
      ASString origContents = DocModUtils.safeGetString(orgAnnot, ASName.k_Contents);
      ASString modContents = DocModUtils.safeGetString(modAnnot, ASName.k_Contents);
      if ((origContents != null) && (modContents != null)) {
        if (
          !compareObjects(
            orgAnnot.get(ASName.k_Contents),
            modAnnot.get(ASName.k_Contents),
            null,
            false
          )
        )
        {
          return fail();
        }
      } else if ((origContents != null) || (modContents != null)) {
        byte[] bb = null;
        if (origContents != null) {
          bb = origContents.getBytes();
        } else {
          bb = modContents.getBytes();
        }
        if (bb.length != 0) {
          if ((bb.length != 2) || (bb[0] != (byte) '(') || (bb[1] != (byte) ')')) {
            return fail();
          }
        }
      }
    }
    // For Stamp annotations the AP dictionaries must both exist or both be absent, and when
    // present their F and Poster entries must match. Movie annotations require a Movie dictionary
    // on both sides, with matching F and Poster.
    if (subType == ASName.k_Stamp) {
      CosDictionary origAP = DocModUtils.safeGetDict(orgAnnot, ASName.k_AP);
      CosDictionary modAP = DocModUtils.safeGetDict(modAnnot, ASName.k_AP);
      if ((origAP != null) || (modAP != null)) {
        if ((origAP == null) || (modAP == null)) {
          return fail();
        }
        if (
          !compareObjects(
            origAP.get(ASName.k_F),
            modAP.get(ASName.k_F),
            null,
            false
          )
        )
        {
          return fail();
        }
        if (
          !compareObjects(
            origAP.get(ASName.k_Poster),
            modAP.get(ASName.k_Poster),
            null,
            false
          )
        )
        {
          return fail();
        }
      }
    }
    if (subType == ASName.k_Movie) {
      CosDictionary origMovie = DocModUtils.safeGetDict(orgAnnot, ASName.k_Movie);
      CosDictionary modMovie = DocModUtils.safeGetDict(modAnnot, ASName.k_Movie);
      if ((origMovie == null) || (modMovie == null)) {
        return fail();
      }
      if (
        !compareObjects(
          origMovie.get(ASName.k_F),
          modMovie.get(ASName.k_F),
          null,
          false
        )
      )
      {
        return fail();
      }
      if (
        !compareObjects(
          origMovie.get(ASName.k_Poster),
          modMovie.get(ASName.k_Poster),
          null,
          false
        )
      )
      {
        return fail();
      }
    }
    // The remaining entries are read from the annotation itself, except A, which is looked up with
    // inheritance.
    if (
      !compareObjects(
        orgAnnot.get(ASName.k_F),
        modAnnot.get(ASName.k_F),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgAnnot.get(ASName.k_FS),
        modAnnot.get(ASName.k_FS),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgAnnot.get(ASName.k_T),
        modAnnot.get(ASName.k_T),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgAnnot.get(ASName.k_Dest),
        modAnnot.get(ASName.k_Dest),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgAnnot.get(ASName.k_InkList),
        modAnnot.get(ASName.k_InkList),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgAnnot.get(ASName.k_Name),
        modAnnot.get(ASName.k_Name),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgAnnot.get(ASName.k_QuadPoints),
        modAnnot.get(ASName.k_QuadPoints),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        orgAnnot.get(ASName.k_Sound),
        modAnnot.get(ASName.k_Sound),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgAnnot, ASName.k_A),
        DocModUtils.getInheritedValue(modAnnot, ASName.k_A),
        null,
        false
      )
    )
    {
      return fail();
    }
    if (
      !compareCommonAnnotEntries(
        orgAnnot,
        modAnnot,
        isLock
      )
    )
    {
      return fail();
    }
    return true;
  }

  /**
   * Checks the entries shared by widgets and other annotations: the inherited AA, the border
   * style, and with isLock the Rect position. A BS on one side only fails.
   */
  private boolean compareCommonAnnotEntries(
    CosDictionary orgAnnot,
    CosDictionary modAnnot,
    boolean isLock
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    if (
      !compareObjects(
        DocModUtils.getInheritedValue(orgAnnot, ASName.k_AA),
        DocModUtils.getInheritedValue(modAnnot, ASName.k_AA),
        null,
        false
      )
    )
    {
      return fail();
    }
    {
      CosDictionary orgBS = DocModUtils.safeGetDict(orgAnnot, ASName.k_BS);
      CosDictionary modBS = DocModUtils.safeGetDict(modAnnot, ASName.k_BS);
      if ((orgBS != null) || (modBS != null)) {
        if ((orgBS == null) || (modBS == null)) {
          return fail();
        }
        {
          CosObject oW = orgBS.get(ASName.k_W);
          // A missing or non-numeric W counts as 1.0 and a missing S counts as the name S.
          // Example: BS without W against BS with W 1 is equal, while W 2 differs and fails.
          double orgLineWidth = 1.0;
          if (oW instanceof CosNumeric) {
            orgLineWidth = ((CosNumeric) oW).doubleValue();
          }
          oW = modBS.get(ASName.k_W);
          double modLineWidth = 1.0;
          if (oW instanceof CosNumeric) {
            modLineWidth = ((CosNumeric) oW).doubleValue();
          }
          if (orgLineWidth != modLineWidth) {
            return fail();
          }
        }
        {
          CosObject oOS = orgBS.get(ASName.k_S);
          ASName orgStyle = ASName.k_S;
          if (oOS instanceof CosName) {
            orgStyle = ((CosName) oOS).nameValue();
          }
          oOS = modBS.get(ASName.k_S);
          ASName modStyle = ASName.k_S;
          if (oOS instanceof CosName) {
            modStyle = ((CosName) oOS).nameValue();
          }
          if (orgStyle != modStyle) {
            return fail();
          }
        }
      }
    }
    // In lock mode Rect must be on both sides or neither, hold exactly four numbers each, and each
    // coordinate may move by at most 2.33. Example: 100.0 against 102.0 differs by 2.0 and passes,
    // while 100.0 against 103.0 fails.
    if (isLock) {
      CosArray oOrgRect = DocModUtils.safeGetArray(orgAnnot, ASName.k_Rect);
      CosArray oModRect = DocModUtils.safeGetArray(modAnnot, ASName.k_Rect);
      if ((oOrgRect != null) || (oModRect != null)) {
        if ((oOrgRect == null) || (oModRect == null)) {
          return fail();
        }
        if ((oOrgRect.size() != 4) || (oModRect.size() != 4)) {
          return fail();
        }
        for (int i = 0; i < 4; i++) {
          CosObject oOrgNumber = oOrgRect.get(i);
          if ( !(oOrgNumber instanceof CosNumeric)) {
            return fail();
          }
          double orgValue = ((CosNumeric) oOrgNumber).doubleValue();
          CosObject oModNumber = oModRect.get(i);
          if ( !(oModNumber instanceof CosNumeric)) {
            return fail();
          }
          double modValue = ((CosNumeric) oModNumber).doubleValue();
          if (Math.abs(orgValue - modValue) > 2.33) {
            return fail();
          }
        }
      }
    }
    return true;
  }

  /**
   * Structural comparison of two values. attributeList is either an allow list, where only listed
   * keys are compared (isAllowList true), or an exclusion list, where listed keys are skipped
   * (isAllowList false); it applies only at the top level, since recursion passes no list. Two
   * indirect children referring to the same number and generation match without being read; any
   * other child pair is compared recursively.
   */
  private boolean compareObjects(
    CosObject origObject,
    CosObject modObject,
    ArrayList attributeList,
    boolean isAllowList
  )
    throws PDFCosParseException, PDFIOException, PDFSecurityException {
    if ((origObject == null) && (modObject == null)) {
      return true;
    }
    // With one side missing, the present value passes only when it is an empty array or a
    // dictionary none of whose keys would be compared under the list. Example: an AcroForm holding
    // only Fields and DR against a missing one passes with the compareAcroForms exclusion list.
    if ((origObject == null) || (modObject == null)) {
      CosObject nonNullObject = (origObject != null) ? origObject : modObject;
      if (nonNullObject instanceof CosArray) {
        CosArray nonNullArray = (CosArray) nonNullObject;
        if (nonNullArray.size() != 0) {
          return fail();
        }
      } else if (nonNullObject instanceof CosDictionary) {
        CosDictionary nonNullDict = (CosDictionary) nonNullObject;
        for (Iterator iter = nonNullDict.keyIterator(); iter.hasNext(); ) {
          ASName key = (ASName) iter.next();
          if ((attributeList != null) && attributeList.contains(key)) {
            if (isAllowList) {
              return fail();
            }
          } else if ( !isAllowList) {
            return fail();
          }
        }
      } else {
        return fail();
      }
      return true;
    }
    // Both sides must be the same Java class, so a stream never matches a plain dictionary.
    // Scalars are settled by DocModUtils.compareScalars.
    if (origObject.getClass() != modObject.getClass()) {
      return fail();
    }
    if ((((origObject.getObjNum() == 0) ? 1 : 0) != ((origObject.getObjNum() == 0) ? 1 : 0)) || (origObject instanceof CosScalar)) {
      if (DocModUtils.compareScalars(origObject, modObject)) {
        return true;
      } else {
        return fail();
      }
    }
    // Arrays must have equal size and match element by element at the same index.
    if (origObject instanceof CosArray) {
      int size = ((CosArray) origObject).size();
      if (((CosArray) modObject).size() != size) {
        return fail();
      }
      for (int i = 0; i < size; i++) {
        CosObject oOrg = ((CosArray) origObject).get(i);
        CosObject oMod = ((CosArray) modObject).get(i);
        if ((oOrg.getObjNum() != 0) && (oMod.getObjNum() != 0)) {
          if ((oOrg.getObjNum() != oMod.getObjNum()) || (oOrg.getObjGen() != oMod.getObjGen())) {
            return fail();
          }
        } else {
          if (
            !compareObjects(
              oOrg,
              oMod,
              null,
              false
            )
          )
          {
            return fail();
          }
        }
      }
    } else if (origObject instanceof CosDictionary) {
      // Streams must have encoded data of equal length, and apart from that only their Filter,
      // FFilter, DecodeParms and FDecodeParms entries are compared. Any list passed in is replaced
      // by this allow list, and the stream bytes themselves are never read here.
      if (origObject instanceof CosStream) {
        try {
          if (((CosStream) origObject).getStreamEncoded().length() != ((CosStream) modObject).getStreamEncoded().length()) {
            return fail();
          }
        } catch (IOException e) {
          throw new PDFIOException(e);
        }
        attributeList = new ArrayList();
        attributeList.add(ASName.k_Filter);
        attributeList.add(ASName.k_FFilter);
        attributeList.add(ASName.k_DecodeParms);
        attributeList.add(ASName.k_FDecodeParms);
        isAllowList = true;
      }
      // First pass: every original key that is compared must exist in the modified dictionary and
      // match there.
      for (Iterator iter = ((CosDictionary) origObject).keyIterator(); iter.hasNext(); ) {
        ASName key = (ASName) iter.next();
        if (isAllowList ? (attributeList == null) || ! attributeList.contains(key) : (attributeList != null) && attributeList.contains(key)) {
          continue;
        }
        CosObject oOrg = ((CosDictionary) origObject).get(key);
        CosObject oMod = ((CosDictionary) modObject).get(key);
        if (oMod == null) {
          return fail();
        }
        if ((oOrg.getObjNum() != 0) && (oMod.getObjNum() != 0)) {
          if ((oOrg.getObjNum() != oMod.getObjNum()) || (oOrg.getObjGen() != oMod.getObjGen())) {
            return fail();
          }
        } else {
          if (
            !compareObjects(
              oOrg,
              oMod,
              null,
              false
            )
          )
          {
            return fail();
          }
        }
      }
      // Without a list, the first pass plus equal sizes already prove the key sets are equal, so
      // the second pass is skipped. In allow mode with an empty or null list, nothing further is
      // compared.
      if (( (attributeList == null) || attributeList.isEmpty() ) && (isAllowList || ((CosDictionary) origObject).size() == ((CosDictionary) modObject).size())) {
        return true;
      }
      // Second pass: each modified key that is compared must also exist in the original. This
      // catches keys added on the modified side, such as a new non-excluded entry in AcroForm.
      for (Iterator iter = ((CosDictionary) modObject).keyIterator(); iter.hasNext(); ) {
        ASName key = (ASName) iter.next();
        if (isAllowList ? (attributeList == null) || ! attributeList.contains(key) : (attributeList != null) && attributeList.contains(key)) {
          continue;
        }
        CosObject oOrg = ((CosDictionary) origObject).get(key);
        if (oOrg == null) {
          return fail();
        }
        CosObject oMod = ((CosDictionary) modObject).get(key);
        if ((oOrg.getObjNum() != 0) && (oMod.getObjNum() != 0)) {
          if ((oOrg.getObjNum() != oMod.getObjNum()) || (oOrg.getObjGen() != oMod.getObjGen())) {
            return fail();
          }
        } else {
          if (
            !compareObjects(
              oOrg,
              oMod,
              null,
              false
            )
          )
          {
            return fail();
          }
        }
      }
    } else {
      return fail();
    }
    return true;
  }

  // Common exit for every failed comparison.
  private boolean fail() {
    return false;
  }

  /**
   * The two documents being compared. Each cached COS object belongs to one of them, and
   * getDocument() on an object picks its cache.
   */
  private CosDocument originalDoc = null;
  private CosDocument modifiedDoc = null;
  /**
   * Change list queried by object number for added, modified and deleted objects and for their
   * IDs.
   */
  private DocModList docModList = null;
  /**
   * Caches keyed by object number, where null means not built yet. Each is filled once per
   * document by its build method, or seeded through setLists, and only read afterwards.
   */
  private CosList originalAnnotList = null;
  private CosList originalWidgetList = null;
  private CosList originalLeafPageList = null;
  private CosList modAnnotList = null;
  private CosList modWidgetList = null;
  private CosList modLeafPageList = null;
  /**
   * Set once in the constructor and only read afterwards.
   */
  private boolean mdpFieldMode = false;

}
