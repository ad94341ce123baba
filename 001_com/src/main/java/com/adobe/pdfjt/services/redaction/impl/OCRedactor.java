/*
 * Prunes a document's optional content groups down to those that the chosen pages still reference.
 * redactPages first walks each selected page's resources and annotations, plus the interactive
 * form's resources. It records in visibleGroupNums the object number of every group named by a
 * marked-content property, by an XObject's or annotation's OC entry, or inside a membership
 * dictionary, recursing through form XObjects and appearance streams. It then deletes every
 * unrecorded group from the catalog's group array and from each configuration's lists. Groups
 * recorded through the package-level collect methods before redactPages runs are kept as well,
 * because the set is never cleared.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfigList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCMembership;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderListContent;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCRGBGroupsList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsageApp;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsageAppList;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCPropertyMap;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The OCRedactor class is used to redact the optional contents.
 */
class OCRedactor
{

    private PDFDocument document;
    /**
     * Object numbers of the optional content groups found referenced so far. The set only grows,
     * and any group whose number is absent here is removed during pruning.
     */
    private Set<Integer> visibleGroupNums;
    /**
     * Object numbers of XObjects already walked. An XObject shared by several pages, or reachable
     * from its own resources, is visited once, so recursion through form resources terminates.
     */
    private Set<Integer> processedXObjectNums;

    OCRedactor(PDFDocument document)
    {
        this.visibleGroupNums = new HashSet<Integer>();
        this.processedXObjectNums = new HashSet<Integer>();
        this.document = document;
    }

    /**
     * Collection must finish before pruning, because redactOptionalContent deletes any group not
     * yet in visibleGroupNums. Swapping the two calls would strip every group that only this walk
     * finds.
     */
    void redactPages(Set<Integer> indices)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        redactPageContents(indices);
        redactOptionalContent();
    }

    private void redactPageContents(Set<Integer> indices)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        PDFPageTree pageTree = document.requirePages();

        // Indices are page indices into the page tree. A lookup that returns null is skipped
        // rather than treated as an error.
        for (Integer pageIndex : indices)
        {
            PDFPage page = pageTree.getPage(pageIndex);
            if (page != null)
            {
                redactPage(page);
            }
        }

        // The interactive form's resources are walked whatever indices holds, so groups used there
        // are kept even when no selected page uses them.
        PDFInteractiveForm form = document.getInteractiveForm();
        if (form != null)
        {
            PDFResources resources = form.getResources();
            if (resources != null)
            {
                redactResources(resources);
            }
        }
    }

    private void redactPage(PDFPage page)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        PDFResources resources = page.getResources();
        if (resources != null)
        {
            redactResources(resources);
        }
        // Annotations carry their own OC entries and appearance streams, which page resources do
        // not reach, so each one is walked separately.
        PDFAnnotationList annotationList = page.getAnnotationList();
        if (annotationList != null)
        {
            for (PDFAnnotationIterator it = annotationList.iterator(); it
                    .hasNext();)
            {
                redactAnnotation(it.next());
            }
        }
    }

    void redactAnnotation(PDFAnnotation annotation)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        // The annotation's own OC entry is recorded before its appearance streams are walked.
        PDFOCObject ocObject = PDFOCObject.getOC(annotation);

        collectGroups(ocObject);
        PDFAppearance appearance = annotation.getAppearance();
        if (appearance != null)
        {
            List states = appearance.getNormalAppearanceStates();
            // With no named states, the single normal appearance stream is walked if it exists;
            // otherwise each named state's stream is walked. The down and rollover appearances
            // below follow the same pattern.
            if (states == null || states.isEmpty())
            {
                PDFXObjectForm form = appearance.getNormalAppearance();
                if (form != null)
                {
                    redactXObject(form);
                }
            }
            else
            {
                for (int i = 0; i < states.size(); i++)
                {
                    ASName stateName = (ASName) states.get(i);
                    PDFXObjectForm form = appearance
                            .getNormalAppearance(stateName);
                    redactXObject(form);
                }
            }
            states = appearance.getDownAppearanceStates();
            if (states == null || states.isEmpty())
            {
                PDFXObjectForm form = appearance.getDownAppearance();
                if (form != null)
                {
                    redactXObject(form);
                }
            }
            else
            {
                for (int i = 0; i < states.size(); i++)
                {
                    ASName stateName = (ASName) states.get(i);
                    PDFXObjectForm form = appearance
                            .getDownAppearance(stateName);
                    redactXObject(form);
                }
            }
            states = appearance.getRolloverAppearanceStates();
            if (states == null || states.isEmpty())
            {
                PDFXObjectForm form = appearance.getRolloverAppearance();
                if (form != null)
                {
                    redactXObject(form);
                }
            }
            else
            {
                for (int i = 0; i < states.size(); i++)
                {
                    ASName stateName = (ASName) states.get(i);
                    PDFXObjectForm form = appearance
                            .getRolloverAppearance(stateName);
                    redactXObject(form);
                }
            }
        }
    }

    private void redactResources(PDFResources resources)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        // Each marked-content property is wrapped as an OC object; only the ones that turn out to
        // be groups or membership dictionaries add anything in collectGroups.
        PDFMCPropertyMap mcpMap = resources.getMCPropertyMap();
        if (mcpMap != null)
        {
            Iterator it = mcpMap.values().iterator();
            while (it.hasNext())
            {
                PDFOCObject ocObject = PDFOCObject
                        .getInstance(((PDFMCProperty) it.next()).getCosObject());
                collectGroups(ocObject);
            }
        }

        // Walking each XObject recurses back into this method for form XObjects, which have
        // resources of their own.
        PDFXObjectMap xobjectMap = resources.getXObjectMap();
        if (xobjectMap != null)
        {
            for (Iterator it = xobjectMap.values().iterator(); it.hasNext();)
            {
                PDFXObject xobject = (PDFXObject) it.next();
                redactXObject(xobject);
            }
        }
    }

    void redactXObject(PDFXObject xobject)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        // The object number is marked before recursing, so a form that lists itself in its own
        // resources returns here instead of looping.
        if (processedXObjectNums.contains(xobject.getCosObject().getObjNum()))
        {
            return;
        }
        processedXObjectNums.add(xobject.getCosObject().getObjNum());

        PDFOCObject ocObject = PDFOCObject.getOC(xobject);
        collectGroups(ocObject);

        if (xobject instanceof PDFXObjectForm)
        {
            PDFResources resources = ((PDFXObjectForm) xobject).getResources();
            if (resources != null)
            {
                redactResources(resources);
            }
        }
    }

    /**
     * A group records its own number, and a membership dictionary records each group in its OCGs
     * list. Anything else, including null, adds nothing.
     */
    void collectGroups(PDFOCObject ocObject)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        if (ocObject instanceof PDFOCGroup)
        {
            visibleGroupNums.add(ocObject.getCosObject().getObjNum());
        }
        else if (ocObject instanceof PDFOCMembership)
        {
            collectMembershipGroups((PDFOCMembership) ocObject);
        }
    }

    private void collectMembershipGroups(PDFOCMembership membership)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        // A membership dictionary without an OCGs list contributes no groups.
        PDFOCGroupList groupList = membership.getOCGs();
        if (groupList != null)
        {
            Iterator it = groupList.iterator();
            while (it.hasNext())
            {
                PDFOCGroup group = (PDFOCGroup) it.next();
                visibleGroupNums.add(group.getCosObject().getObjNum());
            }
        }
    }

    private void redactOptionalContent()
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        PDFOCProperties ocProperties = document.requireCatalog()
                .getOCProperties();
        if (ocProperties != null)
        {
            // When pruning leaves the document-wide group array empty, the whole optional content
            // properties entry is removed from the catalog. The configurations are then left
            // untouched, since they go with it.
            PDFOCGroupArray groupArray = ocProperties.getOCGs();
            if (groupArray != null)
            {
                removeHiddenGroups(groupArray);
                if (groupArray.isEmpty())
                {
                    document.requireCatalog().setOCProperties(null);
                    return;
                }
            }
            // The default configuration and every alternate configuration are cleaned the same
            // way.
            PDFOCConfig defaultConfig = ocProperties.getDefaultOCConfigDict();
            if (defaultConfig != null)
            {
                redactOCConfig(defaultConfig);
            }
            PDFOCConfigList configList = ocProperties.getOCConfigsArray();
            if (configList != null)
            {
                for (Iterator it = configList.iterator(); it.hasNext();)
                {
                    PDFOCConfig config = (PDFOCConfig) it.next();
                    redactOCConfig(config);
                }
            }
        }
    }

    private void redactOCConfig(PDFOCConfig config)
            throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
    {
        // Each group list is pruned in place and set to null once it is empty, so no empty array
        // is left behind.
        PDFOCGroupArray groupArray = config.getONList();
        if (groupArray != null)
        {
            removeHiddenGroups(groupArray);
            if (groupArray.isEmpty())
            {
                config.setONList(null);
            }
        }
        groupArray = config.getOFFList();
        if (groupArray != null)
        {
            removeHiddenGroups(groupArray);
            if (groupArray.isEmpty())
            {
                config.setOFFList(null);
            }
        }
        PDFOCOrderList orderList = config.getOrderList();
        if (orderList != null)
        {
            // The whole order tree is dropped when redactOrderList reports that nothing in it was
            // kept.
            if (redactOrderList(orderList))
            {
                config.setOrderList(null);
            }
        }
        groupArray = config.getLocked();
        if (groupArray != null)
        {
            removeHiddenGroups(groupArray);
            if (groupArray.isEmpty())
            {
                config.setLocked(null);
            }
        }
        // Radio-button sets are pruned one by one, and emptied sets are removed through the
        // iterator. The list itself is set to null once no set remains.
        PDFOCRGBGroupsList rbGroupsList = config.getRBGroups();
        if (rbGroupsList != null)
        {
            for (Iterator it = rbGroupsList.iterator(); it.hasNext();)
            {
                groupArray = (PDFOCGroupArray) it.next();
                removeHiddenGroups(groupArray);
                if (groupArray.isEmpty())
                {
                    it.remove();
                }
            }
            if (rbGroupsList.isEmpty())
            {
                config.setRBGroups(null);
            }
        }
        // A usage application entry stays in the list even when its group list becomes null.
        PDFOCUsageAppList usageAppList = config.getASList();
        if (usageAppList != null)
        {
            for (Iterator it = usageAppList.iterator(); it.hasNext();)
            {
                PDFOCUsageApp usageApp = (PDFOCUsageApp) it.next();
                groupArray = usageApp.getOCGs();
                if (groupArray != null)
                {
                    removeHiddenGroups(groupArray);
                    if (groupArray.isEmpty())
                    {
                        usageApp.setOCGs(null);
                    }
                }
            }
        }
    }

    /**
     * Null entries survive; only non-null groups whose object number was never recorded are
     * removed. Removal goes through the iterator, so the array is edited in place.
     */
    private void removeHiddenGroups(PDFOCGroupArray groupArray)
    {
        for (Iterator it = groupArray.iterator(); it.hasNext();)
        {
            PDFOCGroup group = (PDFOCGroup) it.next();
            if (group != null
                    && !visibleGroupNums
                            .contains(group.getCosObject().getObjNum()))
            {
                it.remove();
            }
        }
    }

    /**
     * Returns true when this level keeps neither a group nor a nested list. For example, take [G1,
     * [G2, G3]] with only G3 recorded: the inner list drops G2, keeps G3 and returns false, so it
     * stays, and the outer list drops G1 and also returns false. With no group recorded, the inner
     * list returns true and is removed, G1 is removed, and the outer list returns true. Entries
     * that are neither lists nor groups stay in place but do not keep the list alive by
     * themselves.
     */
    private boolean redactOrderList(PDFOCOrderList orderList)
    {
        boolean removeFlag = true;

        for (Iterator it = orderList.iterator(); it.hasNext();)
        {
            PDFOCOrderListContent content = (PDFOCOrderListContent) it.next();
            if (content instanceof PDFOCOrderList)
            {
                if (redactOrderList((PDFOCOrderList) content))
                {
                    it.remove();
                }
                else
                {
                    removeFlag = false;
                }
            }
            else if (content instanceof PDFOCGroup)
            {
                if (!visibleGroupNums.contains(
                        content.getPDFCosObject().getCosObject().getObjNum()))
                {
                    it.remove();
                }
                else
                {
                    removeFlag = false;
                }
            }
        }

        return removeFlag;
    }
}
