/*
 * Copies optional-content information (groups, memberships and the default configuration) from a
 * source PDF document into a destination document whose pages, annotations and XObjects already
 * exist. copyOptionalContent walks each source/destination page and annotation pair. It follows
 * resources into property maps, form XObjects, alternate images and masks, and puts a
 * destination-side clone of each /OC group or membership it finds. It then clones or merges the
 * default configuration and stores the properties in the destination catalog. Clones are memoised
 * in per-instance maps and in a per-call cloneCache that also ends cycles. The static methods form
 * a separate pass: removeDuplicateGroups maps same-named duplicate groups to a kept group, and
 * remapResources, remapAnnotation and removeRemappedGroups rewrite references with that map.
 */
package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosUtils;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCBaseState;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCIntentList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCListMode;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCMembership;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderLabel;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderListContent;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCRGBGroupsList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsageApp;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsageAppList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCVExpression;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectAltImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectAltImageList;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImageMask;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCPropertyMap;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves one source/destination pair. Its memo maps live as long as the instance, so
 * groups, memberships and group arrays cloned by one copyOptionalContent or copyResources call are
 * handed back again by later calls instead of being cloned twice.
 */
final class OptionalContentCopier
{

    /**
     * Source and target of the copy; new COS arrays and dictionaries built by the clone methods
     * are created in destDoc's COS document.
     */
    private PDFDocument destDoc = null;
    private PDFDocument srcDoc = null;

    /**
     * Supplied by the caller and used for every generic COS copy here: names, label entries,
     * ordinary dictionary keys, intents and whole group dictionaries.
     */
    private CosCloneMgr cloneMgr = null;

    /**
     * Source group to its new destination clone. It is filled only when cloneGroup makes a new
     * clone, and addGroups reads it to translate the source ON and OFF lists.
     */
    private Map<PDFOCGroup, PDFOCGroup> groupMap;

    /**
     * Source group list or group array to its destination copy, shared by cloneGroupList and
     * cloneGroupArray so each source array is rebuilt at most once.
     */
    private Map<PDFCosObject, PDFCosObject> groupListMap;

    /**
     * Source membership dictionary to its destination copy, so a membership used by several pages,
     * annotations or XObjects yields a single destination dictionary.
     */
    private Map<PDFOCMembership, PDFOCMembership> membershipMap;

    /**
     * Usage-application list cache; entries are stored only when the cloned list is non-empty.
     */
    private Map<PDFOCUsageAppList, PDFOCUsageAppList> usageAppListMap;

    /**
     * Usage-application dictionary cache; like the list cache it skips empty clones.
     */
    private Map<PDFOCUsageApp, PDFOCUsageApp> usageAppMap;

    /**
     * Radio-button group list cache; only non-empty clones are stored.
     */
    private Map<PDFOCRGBGroupsList, PDFOCRGBGroupsList> rbGroupsMap;

    /**
     * When set and not merging, cloneGroup reuses a destination group with the same name instead
     * of cloning the source group.
     */
    private boolean copyAllOCGs = false;

    /**
     * True unless UseTargetOCConfig is given; only then does copyOptionalContent replace or merge
     * the destination default configuration.
     */
    private boolean useSourceConfig = false;

    /**
     * When set, the two default configurations are merged and the two order lists joined, rather
     * than the source configuration replacing the destination one.
     */
    private boolean mergeConfig = false;

    /**
     * Kept so copyOptionalContent can restore the three flags from it after changing them for one
     * call.
     */
    private PMMOptions options;

    /**
     * May start null when the destination has no OC properties; requireDestProperties then creates
     * it on the first cloned group.
     */
    private PDFOCProperties destProperties;

    /**
     * OC properties of the source catalog, read for its default configuration and OCGs.
     */
    private PDFOCProperties srcProperties;

    /**
     * Membership keys left out of the generic dictionary copy. cloneMembership rebuilds them
     * through cloneGroupList and cloneVExpression, which reuse mapped groups and register new ones
     * with the destination properties.
     */
    private static final ASName[] skipKeys = {
        ASName.k_OCGs, ASName.k_VE
    };

    /**
     * Reads both catalogs' OC properties. A destination that already has OC properties but no
     * default configuration gets an empty one, which buildMergedConfig later reads without a null
     * check.
     */
    public OptionalContentCopier(PDFDocument srcDoc, PDFDocument destDoc, CosCloneMgr cloneMgr, PMMOptions options)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.srcDoc = srcDoc;
        this.destDoc = destDoc;
        this.destProperties = this.destDoc.requireCatalog().getOCProperties();
        this.srcProperties = this.srcDoc.requireCatalog().getOCProperties();

        if (this.destProperties != null)
        {
            PDFOCConfig destConfig = this.destProperties.getDefaultOCConfigDict();
            if (destConfig == null)
            {
                this.destProperties.setDefaultOCConfigDict(PDFOCConfig
                        .newInstance(this.destDoc));
            }
        }

        this.cloneMgr = cloneMgr;

        groupMap = new HashMap<PDFOCGroup, PDFOCGroup>(100);
        groupListMap = new HashMap<PDFCosObject, PDFCosObject>(100);
        membershipMap = new HashMap<PDFOCMembership, PDFOCMembership>(100);
        usageAppListMap = new HashMap<PDFOCUsageAppList, PDFOCUsageAppList>(100);
        usageAppMap = new HashMap<PDFOCUsageApp, PDFOCUsageApp>(100);
        rbGroupsMap = new HashMap<PDFOCRGBGroupsList, PDFOCRGBGroupsList>(100);

        this.options = options;

        // These flags are working copies. copyOptionalContent may override them for one call and
        // restores them from options at its end.
        copyAllOCGs = this.options.contains(PMMOptions.CopyAllOCGs);
        useSourceConfig = !this.options
                .contains(PMMOptions.UseTargetOCConfig);

        mergeConfig = this.options.contains(PMMOptions.MergeOCConfig);
    }

    PDFOCProperties getDestProperties()
    {
        return destProperties;
    }

    PDFOCProperties getSrcProperties()
    {
        return srcProperties;
    }

    /**
     * Creates destination OC properties on first need. They are not attached to the catalog here;
     * copyOptionalContent does that after the page and annotation passes.
     */
    private PDFOCProperties requireDestProperties()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.destProperties == null)
        {
            this.destProperties = PDFOCProperties.newInstance(this.destDoc);
        }
        return this.destProperties;
    }

    /**
     * Order matters: flags are settled first, then pages, then annotations, then the default
     * configuration. The config step translates source ON and OFF lists through groupMap, so it
     * needs the groups already cloned by the earlier passes. When labels is given it must have at
     * least two elements.
     */
    @SuppressWarnings("unchecked")
    public void copyOptionalContent(Map<PDFPage, PDFPage> pagePairs,
            Map<PDFAnnotation, PDFAnnotation> annotationPairs,
            String[] labels)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Labels are consumed only by the merged order list, so supplying them forces merge mode.
        if (labels != null)
        {
            mergeConfig = true;
        }
        // Copying within one document matches groups by name and leaves the configuration alone.
        // Because this runs after the labels check, it also cancels a merge that labels forced.
        if (srcDoc.equals(destDoc))
        {
            copyAllOCGs = true;
            useSourceConfig = false;
            mergeConfig = false;
        }
        // Merging implies copying all groups and using the source config. cloneGroup never reuses
        // by name in this mode, because its reuse branch requires mergeConfig to be false.
        if (mergeConfig)
        {
            copyAllOCGs = true;
            useSourceConfig = true;
        }
        // A source without a default configuration has nothing to clone or merge. srcProperties is
        // dereferenced here, so the source catalog is expected to have OC properties.
        if (srcProperties.getDefaultOCConfigDict() == null)
        {
            useSourceConfig = false;
        }

        // One cache for the whole call, shared by the page pass, the annotation pass and the
        // config step. It maps source resources, XObjects, visibility expressions and order lists
        // to their destination counterparts and marks them as visited.
        HashMap cloneCache = new HashMap();

        if (pagePairs != null && !pagePairs.isEmpty())
        {
            for (Iterator<Map.Entry<PDFPage, PDFPage>> i = pagePairs.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry<PDFPage, PDFPage> pair = i.next();
                copyPageOC(pair.getKey(), pair.getValue(), cloneCache);
            }
        }

        if (annotationPairs != null && !annotationPairs.isEmpty())
        {
            for (Iterator<Map.Entry<PDFAnnotation, PDFAnnotation>> i = annotationPairs.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry<PDFAnnotation, PDFAnnotation> pair = i.next();
                copyAnnotationOC(pair.getKey(), pair.getValue(), cloneCache);
            }
        }

        // destProperties is tested again because cloneGroup may have created it during the passes
        // above.
        if (destProperties != null && useSourceConfig)
        {
            PDFOCConfig destConfig = null;

            if (mergeConfig)
            {
                destConfig = buildMergedConfig(labels, cloneCache);
            }
            else
            {
                destConfig = cloneDefaultConfig(cloneCache);
            }

            // A null result means there was no source default config to clone, so the
            // destination's current default is kept.
            if (destConfig != null)
            {
                destProperties.setDefaultOCConfigDict(destConfig);
            }
        }

        // Also attaches properties that requireDestProperties created during this call, which were
        // not yet in the catalog.
        if (destProperties != null)
        {
            destDoc.requireCatalog().setOCProperties(destProperties);
        }

        // Restores the option-derived flags so a later call starts from the configured values, not
        // from this call's overrides.
        copyAllOCGs = options.contains(PMMOptions.CopyAllOCGs);
        useSourceConfig = !options.contains(PMMOptions.UseTargetOCConfig);
        mergeConfig = options.contains(PMMOptions.MergeOCConfig);
    }

    /**
     * Handles one resource pair with a fresh cloneCache. Groups, memberships and group arrays
     * still go through the instance maps, so they are shared with earlier calls.
     */
    public void copyResources(PDFResources srcResources, PDFResources destResources)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        copyResourcesOC(srcResources, destResources, new HashMap());
    }

    /**
     * Only the /OC entry is handled; the annotation itself must already be copied. A null clone
     * leaves destAnnot's /OC as it was.
     */
    private void copyAnnotationOC(PDFAnnotation srcAnnot,
            PDFAnnotation destAnnot, HashMap cloneCache)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (srcAnnot.dictionaryContains(ASName.k_OC))
        {
            PDFOCObject srcOC = PDFOCObject.getInstance(srcAnnot.getDictionaryCosObjectValue(ASName.k_OC));
            PDFOCObject destOC = cloneOCObject(srcOC, cloneCache);

            if (destOC != null)
            {
                destAnnot.setDictionaryValue(ASName.k_OC, destOC);
            }
        }
    }

    /**
     * Source pages without resources are skipped. A destination page lacking resources gets a new
     * empty dictionary, so cloned OC property entries have a place to go.
     */
    private void copyPageOC(PDFPage srcPage, PDFPage destPage, HashMap cloneCache)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFResources srcResources = srcPage.getResources();
        if (srcResources != null)
        {
            PDFResources destResources = destPage.getResources();
            if (destResources == null)
            {
                destResources = PDFResources.newInstance(destPage.getPDFDocument());
                destPage.setDictionaryValue(ASName.k_Resources, destResources);
            }

            // now associate any optional content groups and content with objects in a page's content

            copyResourcesOC(srcResources, destResources, cloneCache);
        }
    }

    /**
     * Recursive walk of one resource dictionary. OC objects in /Properties are cloned first; then
     * each XObject is paired with the destination XObject under the same name and walked in turn.
     */
    private void copyResourcesOC(PDFResources srcResources,
            PDFResources destResources,
            HashMap cloneCache)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The pair is recorded before any work. A resource dictionary shared by several forms, or
        // reached again through a cycle, therefore returns here on the second visit.
        if (cloneCache.get(srcResources) == destResources)
        {
            return;
        }
        cloneCache.put(srcResources, destResources);
        // Same dictionary on both sides, as when copying within one document: there is nothing to
        // rewrite.
        if (srcResources == destResources)
        {
            return;
        }

        PDFResources srcResources_ = srcResources;
        PDFResources destResources_ = destResources;

        PDFDocument destDoc_ = destResources_.getPDFDocument();

        // Only OC-valued entries reach the destination property map. Other marked-content
        // properties in the same map are not copied by this method.
        PDFMCPropertyMap propertyMap = srcResources_.getMCPropertyMap();
        if (propertyMap != null)
        {
            PDFMCPropertyMap destPropertyMap = destResources_.getMCPropertyMap();
            if (destPropertyMap == null)
            {
                destPropertyMap = PDFMCPropertyMap.newInstance(destDoc_);
                destResources_.setDictionaryValue(ASName.k_Properties, destPropertyMap);
            }

            copyOCObjectEntries(propertyMap.getCosDictionary(), destPropertyMap.getCosDictionary(), cloneCache);
        }
        if (srcResources_.dictionaryContains(ASName.k_XObject))
        {
            // Each source XObject name is looked up in the destination map, so the destination
            // must already hold XObjects under the same names.
            PDFXObjectMap xObjectMap = srcResources_.getXObjectMap();
            if (!xObjectMap.isEmpty())
            {
                List keys = xObjectMap.getCosDictionary().getKeys();
                PDFXObjectMap destXObjectMap = destResources_.getXObjectMap();
                for (Iterator it = keys.iterator(); it.hasNext();)
                {
                    ASName key = (ASName) it.next();
                    PDFXObject srcXObject = xObjectMap.get(key);
                    PDFXObject destXObject = destXObjectMap.get(key);
                    copyXObjectOC(srcXObject, destXObject, cloneCache);
                }
            }
        }
    }

    /**
     * Follows one XObject pair into its /OC entry, form resources, alternate images and masks. The
     * pair is recorded before recursing, and the method stops when this source was already paired
     * with a destination that refers to the same COS object, so cycles through form resources end.
     */
    private void copyXObjectOC(PDFXObject srcXObject, PDFXObject destXObject, HashMap cloneCache)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFUtil.isPDFCosObjectRefEqual((PDFCosObject)cloneCache.get(srcXObject), destXObject))
        {
            return;
        }
        cloneCache.put(srcXObject, destXObject);
        // Both sides refer to the same COS object, as in a same-document copy, so nothing needs
        // rewriting.
        if (PDFUtil.isPDFCosObjectRefEqual(srcXObject, destXObject))
        {
            return;
        }

        PDFXObject srcObject = srcXObject;
        PDFXObject destObject = destXObject;

        PDFDocument destDoc_ = destObject.getPDFDocument();

        if (srcObject.dictionaryContains(ASName.k_OC))
        {
            PDFOCObject srcOC = PDFOCObject.getInstance(srcObject.getDictionaryCosObjectValue(ASName.k_OC));
            PDFOCObject destOC = cloneOCObject(srcOC, cloneCache);
            if (destOC != null)
            {
                destObject.setDictionaryValue(ASName.k_OC, destOC);
            }
        }

        // A form carries its own resources, which can hold further OC properties and nested
        // XObjects.
        if (srcObject instanceof PDFXObjectForm)
        {
            if (srcObject.dictionaryContains(ASName.k_Resources))
            {
                PDFResources srcResources = ((PDFXObjectForm) srcObject).getResources();
                if (srcResources != null)
                {
                    PDFXObjectForm destForm = (PDFXObjectForm) destObject;

                    PDFResources destResources = destForm.getResources();
                    // A destination form without resources gets an empty dictionary, matching the
                    // page case.
                    if (destResources == null)
                    {
                        destResources = PDFResources.newInstance(destDoc_);
                        destForm.setDictionaryValue(ASName.k_Resources, destResources);
                    }
                    copyResourcesOC(srcResources, destResources, cloneCache);
                }
            }
        }
        else if (srcObject instanceof PDFXObjectImage)
        {
            PDFXObjectImage srcImage = (PDFXObjectImage) srcObject;
            PDFXObjectImage destImage = (PDFXObjectImage) destObject;

            // Alternates are paired by position. The destination list is expected to mirror the
            // source list's order and length.
            if (srcObject.dictionaryContains(ASName.k_Alternates))
            {
                PDFXObjectAltImageList srcAlternatesList = srcImage.getAlternatesList();
                PDFXObjectAltImageList destAlternatesList = destImage.getAlternatesList();
                for (int i = 0; i < srcAlternatesList.size(); i++)
                {
                    PDFXObjectAltImage srcAlternate = srcAlternatesList.get(i);
                    PDFXObjectAltImage destAlternate = destAlternatesList.get(i);
                    copyXObjectOC(srcAlternate.getImage(), destAlternate.getImage(), cloneCache);
                }
            }

            // Only the stencil image inside /Mask is followed. When the source has one, the
            // destination image is expected to have a mask with an image as well.
            PDFXObjectImageMask srcMask = srcImage.getMask();
            if (srcMask != null)
            {
                PDFXObjectImage srcStencilMask = srcMask.getImageMask();
                if (srcStencilMask != null)
                {
                    copyXObjectOC(srcStencilMask, destImage.getMask().getImageMask(), cloneCache);
                }
            }

            // A soft mask is itself an image XObject and may carry its own /OC, so it is walked
            // the same way.
            PDFXObjectImage srcSMask = srcImage.getSMask();
            if (srcSMask != null)
            {
                copyXObjectOC(srcSMask, destImage.getSMask(), cloneCache);
            }
        }
    }

    /**
     * Clones the source order list into the destination first, so its groups and labels belong to
     * the destination document. The clone is then either wrapped under the two labels or appended
     * after the destination order, and mergeConfigs combines it with the rest of both configs. The
     * destination default config is read here without a null check; the constructor supplies one
     * when destination properties existed at construction.
     */
    PDFOCConfig buildMergedConfig(String[] labels, HashMap cloneCache)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOCOrderList srcConfigOrderList = null;
        PDFOCConfig srcDefaultConfig = srcProperties == null ? null : srcProperties.getDefaultOCConfigDict();
        if (srcDefaultConfig != null)
        {
            srcConfigOrderList = cloneOrderList(srcDefaultConfig.getOrderList(), cloneCache);
        }

        PDFOCOrderList mergedOrderList = null;
        if (labels != null)
        {
            mergedOrderList = mergeOrderListsWithLabels(destProperties.getDefaultOCConfigDict().getOrderList(), srcConfigOrderList, labels);
        }
        else
        {
            mergedOrderList = concatOrderLists(destProperties.getDefaultOCConfigDict().getOrderList(), srcConfigOrderList);
        }

        return mergeConfigs(destProperties.getDefaultOCConfigDict(), srcDefaultConfig, mergedOrderList);
    }

    /**
     * Builds a new config in the destination document. Scalar fields come from the source when
     * useSourceConfig is set and otherwise from the destination, including when the source lacks
     * them. List fields are combined with the destination's entries first.
     */
    private PDFOCConfig mergeConfigs(PDFOCConfig destDefaultConfig,
            PDFOCConfig srcDefaultConfig,
            PDFOCOrderList mergedOrderList)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Without a source config, the destination's default is returned as it is and
        // mergedOrderList is not used.
        if (srcDefaultConfig == null)
        {
            return destDefaultConfig;
        }

        PDFOCConfig mergedConfig = PDFOCConfig.newInstance(destDefaultConfig.getPDFDocument());

        // if the "use src config" flag is set, then we prefer the source's name, creator,
        // base state, intent and list mode

        if (useSourceConfig)
        {
            String name = srcDefaultConfig.getName();
            if (name != null)
            {
                mergedConfig.setName(name);
            }

            String creator = srcDefaultConfig.getCreator();
            if (creator != null)
            {
                mergedConfig.setCreator(creator);
            }

            PDFOCBaseState baseState = srcDefaultConfig.getBaseState();
            if (baseState != null)
            {
                mergedConfig.setBaseState(baseState);
            }

            PDFOCIntentList intent = srcDefaultConfig.getIntent();
            if (intent != null)
            {
                // The intent is cloned because it is a COS object from the source document. The
                // other source values copied here are strings or PDFOCBaseState and PDFOCListMode
                // values.
                mergedConfig.setIntent(PDFOCIntentList.getInstance(cloneMgr.clone(intent.getCosObject())));
            }

            PDFOCListMode listMode = srcDefaultConfig.getListMode();
            if (listMode != null)
            {
                mergedConfig.setListMode(listMode);
            }
        }

        // fill in whatever is still missing from the destination config

        String name = mergedConfig.getName();
        // Each field below falls back to the destination only when the source step left it unset.
        // For example, a source name of null and a destination name "Layers" give "Layers". With
        // useSourceConfig false, all five fields come from the destination.
        if (name == null)
        {
            name = destDefaultConfig.getName();
        }
        if (name != null)
        {
            mergedConfig.setName(name);
        }

        String creator = mergedConfig.getCreator();
        if (creator == null)
        {
            creator = destDefaultConfig.getCreator();
        }
        if (creator != null)
        {
            mergedConfig.setCreator(creator);
        }

        PDFOCBaseState baseState = mergedConfig.getBaseState();
        if (baseState == null)
        {
            baseState = destDefaultConfig.getBaseState();
        }
        if (baseState != null)
        {
            mergedConfig.setBaseState(baseState);
        }

        PDFOCIntentList intent = mergedConfig.getIntent();
        if (intent == null)
        {
            intent = destDefaultConfig.getIntent();
        }
        if (intent != null)
        {
            mergedConfig.setIntent(intent);
        }

        PDFOCListMode listMode = mergedConfig.getListMode();
        if (listMode == null)
        {
            listMode = destDefaultConfig.getListMode();
        }
        if (listMode != null)
        {
            mergedConfig.setListMode(listMode);
        }

        // now, merge the visibility lists

        PDFOCBaseState srcState = srcDefaultConfig.getBaseState();
        // A missing BaseState counts as ON, the PDF default, so two configs that omit it compare
        // as equal.
        if (srcState == null)
        {
            srcState = PDFOCBaseState.ON;
        }
        PDFOCBaseState destState = destDefaultConfig.getBaseState();
        if (destState == null)
        {
            destState = PDFOCBaseState.ON;
        }

        // Destination ON entries are kept as they are. Source ON entries are translated through
        // groupMap, so only groups already cloned by the page and annotation passes appear.
        PDFOCGroupArray onList = PDFOCGroupArray.newInstance(mergedConfig.getPDFDocument());
        addGroups(onList, destDefaultConfig.getONList(), null, false);
        PDFOCGroupArray srcOnList = srcDefaultConfig.getONList();
        PDFOCGroupArray excludeGroups = null;
        // When the base states differ, addGroups receives all source OCGs as an exclude list,
        // which makes it add the cloned source groups that are not in the source ON list. Example:
        // source OCGs A, B and C, source ON list [A], states differ: A is skipped and the clones
        // of B and C are added.
        if (!srcState.equals(destState))
        {
            excludeGroups = srcProperties.getOCGs();
        }
        addGroups(onList, srcOnList, excludeGroups, true);
        if (!onList.isEmpty())
        {
            mergedConfig.setONList(onList);
        }

        // The OFF list follows the same rule as the ON list, including the inversion when the base
        // states differ.
        PDFOCGroupArray offList = PDFOCGroupArray.newInstance(mergedConfig.getPDFDocument());
        addGroups(offList, destDefaultConfig.getOFFList(), null, false);
        PDFOCGroupArray srcOffList = srcDefaultConfig.getOFFList();
        excludeGroups = null;
        if (!srcState.equals(destState))
        {
            excludeGroups = srcProperties.getOCGs();
        }
        addGroups(offList, srcOffList, excludeGroups, true);
        if (!offList.isEmpty())
        {
            mergedConfig.setOFFList(offList);
        }

        // Usage-application lists are concatenated with the destination first. The source side is
        // cloned into the destination so its group references point at destination groups.
        PDFOCUsageAppList usageApps = PDFOCUsageAppList.newInstance(mergedConfig.getPDFDocument());
        usageApps.addList(destDefaultConfig.getASList());
        usageApps.addList(cloneUsageAppList(srcDefaultConfig.getASList()));
        if (!usageApps.isEmpty())
        {
            mergedConfig.setASList(usageApps);
        }

        // Radio-button groups are concatenated the same way, with the source arrays cloned through
        // cloneRBGroups.
        PDFOCRGBGroupsList rbGroups = PDFOCRGBGroupsList.newInstance(mergedConfig.getPDFDocument());
        rbGroups.addList(destDefaultConfig.getRBGroups());
        rbGroups.addList(cloneRBGroups(srcDefaultConfig.getRBGroups()));
        if (!rbGroups.isEmpty())
        {
            mergedConfig.setRBGroups(rbGroups);
        }

        // Source locked groups go through cloneGroup, not groupMap. A locked group that the page
        // passes never reached is therefore cloned and added to the destination OCGs here.
        PDFOCGroupArray lockedGroups = PDFOCGroupArray.newInstance(mergedConfig.getPDFDocument());
        addGroups(lockedGroups, destDefaultConfig.getLocked(), null, false);
        PDFOCGroupArray srcLockedGroups = srcDefaultConfig.getLocked();
        if (srcLockedGroups != null)
        {
            for (Iterator i = srcLockedGroups.iterator(); i.hasNext();)
            {
                PDFOCGroup lockedGroup = cloneGroup((PDFOCGroup) i.next());
                if (lockedGroup != null)
                {
                    lockedGroups.add(lockedGroup);
                }
            }
        }
        if (!lockedGroups.isEmpty())
        {
            mergedConfig.setLocked(lockedGroups);
        }

        mergedConfig.setOrderList(mergedOrderList);

        return mergedConfig;
    }

    /**
     * When either list is missing, the other is returned itself rather than copied. Otherwise a
     * new list holds the destination entries followed by the source entries, so [A, B] and [C]
     * give [A, B, C]. Entries are added without cloning, so the source list must already belong to
     * the destination document, as cloneOrderList in buildMergedConfig ensures.
     */
    private PDFOCOrderList concatOrderLists(PDFOCOrderList destOrderList,
            PDFOCOrderList srcOrderList)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (srcOrderList == null)
        {
            return destOrderList;
        }
        else if (destOrderList == null)
        {
            return srcOrderList;
        }

        PDFOCOrderList orderList = PDFOCOrderList.newInstance(destOrderList.getPDFDocument());
        for (Iterator i = destOrderList.iterator(); i.hasNext();)
        {
            PDFCosObjectContainer o = (PDFCosObjectContainer) i.next();
            orderList.add(o);
        }

        for (Iterator i = srcOrderList.iterator(); i.hasNext();)
        {
            PDFCosObjectContainer o = (PDFCosObjectContainer) i.next();
            orderList.add(o);
        }

        return orderList;
    }

    /**
     * labels[0] names the block holding the destination order and labels[1] the block holding the
     * source order. The array must have at least two elements.
     */
    private PDFOCOrderList mergeOrderListsWithLabels(PDFOCOrderList destOrderList,
            PDFOCOrderList srcOrderList,
            String[] labels)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (srcOrderList == null)
        {
            return destOrderList;
        }
        else if (destOrderList == null)
        {
            return srcOrderList;
        }

        PDFOCOrderList[] topLevelLists = new PDFOCOrderList[2];
        PDFOCOrderList orderList = null;
        topLevelLists[0] = PDFOCOrderList.newInstance(destOrderList.getPDFDocument());
        // Without a first label, the destination block itself becomes the result, so the
        // destination order stays at the top level and the source block is nested after it.
        if (labels[0] != null)
        {
            topLevelLists[0].setLabel(PDFOCOrderLabel.newInstance(destOrderList.getPDFDocument(), labels[0]));
        }
        else
        {
            orderList = topLevelLists[0];
        }
        topLevelLists[0].addOrderList(destOrderList);

        topLevelLists[1] = PDFOCOrderList.newInstance(destOrderList.getPDFDocument());
        if (labels[1] != null)
        {
            topLevelLists[1].setLabel(PDFOCOrderLabel.newInstance(destOrderList.getPDFDocument(), labels[1]));
        }
        topLevelLists[1].addOrderList(srcOrderList);

        // Example: labels {"Base", "Added"} give a new list with a block labelled Base holding the
        // destination order, then a block labelled Added holding the source order. Labels {null,
        // "Added"} give the destination order followed by a block labelled Added.
        if (orderList == null)
        {
            orderList = PDFOCOrderList.newInstance(destOrderList.getPDFDocument());
        }
        if (labels[0] != null)
        {
            orderList.add(topLevelLists[0]);
        }
        orderList.add(topLevelLists[1]);

        return orderList;
    }

    /**
     * Builds a new destination array of cloned groups. Groups whose clone is null are dropped, so
     * the result can be shorter than the source. The cache is filled only when getInstance returns
     * a list.
     */
    private PDFOCGroupList cloneGroupList(PDFOCGroupList srcGroupList)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (groupListMap.containsKey(srcGroupList))
        {
            return (PDFOCGroupList) groupListMap.get(srcGroupList);
        }

        CosArray destArray = destDoc.getCosDocument().createCosArray();

        for (Iterator g = srcGroupList.iterator(); g.hasNext();)
        {
            PDFOCGroup srcGroup = (PDFOCGroup) g.next();
            PDFOCGroup destGroup = cloneGroup(srcGroup);
            if (destGroup != null)
            {
                destArray.add(destGroup.getCosObject());
            }
        }

        PDFOCGroupList destGroupList = PDFOCGroupList.getInstance(destArray);

        if (destGroupList != null)
        {
            groupListMap.put(srcGroupList, destGroupList);
        }

        return destGroupList;
    }

    /**
     * Same as cloneGroupList but typed as PDFOCGroupArray. Both methods share groupListMap, keyed
     * by the source wrapper object.
     */
    private PDFOCGroupArray cloneGroupArray(PDFOCGroupArray srcGroupList)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (groupListMap.containsKey(srcGroupList))
        {
            return (PDFOCGroupArray) groupListMap.get(srcGroupList);
        }

        CosArray destArray = destDoc.getCosDocument().createCosArray();

        for (Iterator g = srcGroupList.iterator(); g.hasNext();)
        {
            PDFOCGroup srcGroup = (PDFOCGroup) g.next();
            PDFOCGroup destGroup = cloneGroup(srcGroup);
            if (destGroup != null)
            {
                destArray.add(destGroup.getCosObject());
            }
        }

        PDFOCGroupArray destGroupList = PDFOCGroupArray.getInstance(destArray);

        if (destGroupList != null)
        {
            groupListMap.put(srcGroupList, destGroupList);
        }

        return destGroupList;
    }

    /**
     * /OC may name a single group or a membership dictionary. Groups go through cloneGroup;
     * memberships also need the cache for their visibility expressions.
     */
    private PDFOCObject cloneOCObject(PDFOCObject srcOCObject, HashMap cloneCache)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return srcOCObject.isOCG() ? (PDFOCObject) cloneGroup((PDFOCGroup) srcOCObject) :
                (PDFOCObject) cloneMembership((PDFOCMembership) srcOCObject, cloneCache);
    }

    /**
     * Returns the destination group for srcGroup: a cached clone, a same-named destination group,
     * or a new clone registered in the destination OCGs. A null input gives null, which callers
     * use to drop entries.
     */
    private PDFOCGroup cloneGroup(PDFOCGroup srcGroup)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (srcGroup == null)
        {
            return null;
        }

        PDFOCGroup destGroup = groupMap.get(srcGroup);
        if (destGroup != null)
        {
            return destGroup;
        }

        String groupName = srcGroup.getName();

        // destProperties must exist before containsOCG reads it on the next line.
        requireDestProperties();

        // Name-based reuse happens only when copying all groups without merging. Reused groups are
        // not put in groupMap, so this lookup runs again on every call, and addGroups, which reads
        // only groupMap, does not see them.
        if (!mergeConfig && copyAllOCGs && destProperties.containsOCG(groupName))
        {
            destGroup = destProperties.getOCGs().getOCGByName(groupName);
        }
        else
        {
            // Otherwise the dictionary is cloned and added to the destination OCGs even if a
            // same-named group is already there. Merging can thus leave two groups with one name,
            // the case removeDuplicateGroups detects within an order list.
            destGroup = PDFOCGroup.getInstance(
                    cloneMgr.clone(srcGroup.getCosObject()));

            if (destGroup != null)
            {
                requireDestProperties().addOCG(destGroup);
                groupMap.put(srcGroup, destGroup);
            }
        }

        return destGroup;
    }

    /**
     * The destination array is cached before it is filled, so an expression that reaches itself
     * again gets the partly built array back instead of recursing without end.
     */
    private PDFOCVExpression cloneVExpression(PDFOCVExpression inVE, HashMap cloneCache)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray destArray = (CosArray) cloneCache.get(inVE);
        if (destArray != null)
        {
            return PDFOCVExpression.getInstance(destArray);
        }

        destArray = destDoc.getCosDocument().createCosArray();
        cloneCache.put(inVE, destArray);

        // element types: 6 = group dictionary, 5 = nested expression array, 3 = operator name
        for (Iterator e = inVE.getCosArray().iterator(); e.hasNext();)
        {
            CosObject vElement = (CosObject) e.next();
            // Group dictionaries go through cloneGroup so they match the groups used elsewhere in
            // the copy. Nested arrays recurse with the same cache, and names are plain clones. Any
            // other element type throws, leaving the cached array partly filled.
            if (vElement.getType() == CosObject.t_Dictionary)
            {
                PDFOCGroup srcInGroup = PDFOCGroup.getInstance(vElement);
                PDFOCGroup destInGroup = cloneGroup(srcInGroup);
                vElement = destInGroup.getCosObject();
            }
            else if (vElement.getType() == CosObject.t_Array)
            {
                PDFOCVExpression expr = cloneVExpression(PDFOCVExpression.getInstance(vElement), cloneCache);
                vElement = expr.getCosObject();
            }
            else if (vElement.getType() == CosObject.t_Name)
            {
                vElement = cloneMgr.clone(vElement);
            }
            else
            {
                throw new PDFInvalidDocumentException("Invalid VE entry");
            }
            destArray.add(vElement);
        }

        return PDFOCVExpression.getInstance(destArray);
    }

    /**
     * Copies every key except OCGs and VE generically, then rebuilds those two so they refer to
     * the mapped destination groups. The result is cached in membershipMap for later references to
     * the same source membership.
     */
    private PDFOCMembership cloneMembership(PDFOCMembership ocMemb, HashMap cloneCache)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOCMembership srcMembership = ocMemb;

        PDFOCMembership destMembership = membershipMap.get(srcMembership);
        if (destMembership != null)
        {
            return destMembership;
        }

        CosDictionary destDictionary = CosUtils.cloneOrdinaryKeys(destDoc.getCosDocument(), cloneMgr, srcMembership.getCosDictionary(), skipKeys);

        PDFOCGroupList srcGroups = srcMembership.getOCGs();
        if (srcGroups != null)
        {
            PDFOCGroupList destGroups = cloneGroupList(srcGroups);
            // The destination /OCGs is always written as an array of cloned groups.
            destDictionary.put(ASName.k_OCGs, destGroups.getCosArray());
        }

        PDFOCVExpression srcVE = srcMembership.getVisibilityExpression();
        if (srcVE != null)
        {
            PDFOCVExpression destVE = cloneVExpression(srcVE, cloneCache);
            destDictionary.put(ASName.k_VE, destVE.getCosArray());
        }

        destMembership = PDFOCMembership.getInstance(destDictionary);

        membershipMap.put(srcMembership, destMembership);

        return destMembership;
    }

    /**
     * Copies only OC-valued entries into destDict under the same keys, replacing whatever destDict
     * held under them. Other entries of inDict are left out, and a null or empty inDict does
     * nothing.
     */
    private void copyOCObjectEntries(CosDictionary inDict,
            CosDictionary destDict,
            HashMap cloneCache)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (inDict == null)
        {
            return;
        }

        if (!inDict.isEmpty())
        {
            List keys = inDict.getKeys();
            for (Iterator it = keys.iterator(); it.hasNext();)
            {
                ASName key = (ASName) it.next();
                CosObject value = inDict.get(key);

                if (PDFOCObject.isOCObject(value))
                {
                    PDFOCObject ocObject = PDFOCObject.getInstance(value);
                    if (ocObject != null)
                    {
                        PDFOCObject ocClone = cloneOCObject(ocObject, cloneCache);
                        destDict.put(key, ocClone.getCosObject());
                    }
                }
            }
        }
    }

    /**
     * Clones an order array recursively: nested arrays become nested clones, dictionaries become
     * groups through cloneGroup, and other entries, such as label text, are cloned as they are.
     * The clone is cached before its entries are added, so a nested list that repeats or loops is
     * cloned once.
     */
    private PDFOCOrderList cloneOrderList(PDFOCOrderList orderList, HashMap cloneCache)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (orderList == null)
        {
            return null;
        }

        PDFOCOrderList destOrderListClone = (PDFOCOrderList) cloneCache.get(orderList);
        if (destOrderListClone != null)
        {
            return destOrderListClone;
        }

        CosArray destCosArray = destDoc.getCosDocument().createCosArray();

        destOrderListClone = PDFOCOrderList.getInstance(destCosArray);
        cloneCache.put(orderList, destOrderListClone);

        PDFOCGroup group = null;

        for (Iterator i = orderList.getCosArray().iterator(); i.hasNext();)
        {
            CosObject entry = (CosObject) i.next();
            if (entry instanceof CosArray)
            {
                PDFOCOrderList nestedClone = cloneOrderList(PDFOCOrderList.getInstance(entry), cloneCache);
                destCosArray.add(nestedClone.getCosObject());
            }
            else if (entry instanceof CosDictionary)
            {
                group = cloneGroup(PDFOCGroup.getInstance(entry));
                destCosArray.add(group.getCosObject());
            }
            else
            {
                destCosArray.add(cloneMgr.clone(entry));
            }
        }

        return destOrderListClone;
    }

    /**
     * Copies a configuration dictionary into the destination. Keys that hold groups are kept out
     * of the generic clone and rebuilt through the mapping methods, and /OCGs is dropped entirely.
     */
    private PDFOCConfig cloneConfig(PDFOCConfig srcConfig, HashMap cloneCache)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (srcConfig == null)
        {
            return null;
        }

        CosDictionary destDictionary = destDoc.getCosDocument().createCosDictionary();

        PDFOCConfig ocConfig = PDFOCConfig.getInstance(destDictionary);

        CosDictionary srcDictionary = srcConfig.getCosDictionary();
        List keys = srcDictionary.getKeys();

        keys.remove(ASName.k_OCGs);

        // Each flag records whether its key was present. The key is also taken out of the generic
        // key list, so cloneMgr does not copy those raw source group references.
        boolean hasOrder = false;
        if (srcDictionary.containsKey(ASName.k_Order))
        {
            hasOrder = true;
            keys.remove(ASName.k_Order);
        }
        boolean hasRBGroups = false;
        if (srcDictionary.containsKey(ASName.k_RBGroups))
        {
            hasRBGroups = true;
            keys.remove(ASName.k_RBGroups);
        }
        boolean hasLocked = false;
        if (srcDictionary.containsKey(ASName.k_Locked))
        {
            hasLocked = true;
            keys.remove(ASName.k_Locked);
        }
        boolean hasAS = false;
        if (srcDictionary.containsKey(ASName.k_AS))
        {
            hasAS = true;
            keys.remove(ASName.k_AS);
        }
        boolean hasON = false;
        if (srcDictionary.containsKey(ASName.k_ON))
        {
            hasON = true;
            keys.remove(ASName.k_ON);
        }
        boolean hasOFF = false;
        if (srcDictionary.containsKey(ASName.k_OFF))
        {
            hasOFF = true;
            keys.remove(ASName.k_OFF);
        }

        // Remaining keys, such as Name, Creator, BaseState or ListMode, are cloned as they are.
        for (Iterator i = keys.iterator(); i.hasNext();)
        {
            ASName key = (ASName) i.next();
            CosObject clone = srcDictionary.get(key);
            destDictionary.put(key, cloneMgr.clone(clone));
        }

        // Group-bearing entries are written after the generic copy, each from its mapped clone.
        // Order entries reuse the cloneCache, so an order list cloned earlier in the call is
        // shared.
        if (hasOrder)
        {
            PDFOCOrderList order = srcConfig.getOrderList();
            order = cloneOrderList(order, cloneCache);
            destDictionary.put(ASName.k_Order, order.getCosArray());
        }
        if (hasRBGroups)
        {
            PDFOCRGBGroupsList rbGroups = srcConfig.getRBGroups();
            rbGroups = cloneRBGroups(rbGroups);
            destDictionary.put(ASName.k_RBGroups, rbGroups.getCosArray());
        }
        if (hasLocked)
        {
            PDFOCGroupArray groupArray = srcConfig.getLocked();
            groupArray = cloneGroupArray(groupArray);
            destDictionary.put(ASName.k_Locked, groupArray.getCosArray());
        }
        if (hasAS)
        {
            PDFOCUsageAppList usageList = srcConfig.getASList();
            usageList = cloneUsageAppList(usageList);
            destDictionary.put(ASName.k_AS, usageList.getCosArray());
        }
        if (hasON)
        {
            PDFOCGroupArray groupArray = srcConfig.getONList();
            groupArray = cloneGroupArray(groupArray);
            destDictionary.put(ASName.k_ON, groupArray.getCosArray());
        }
        if (hasOFF)
        {
            PDFOCGroupArray groupArray = srcConfig.getOFFList();
            groupArray = cloneGroupArray(groupArray);
            destDictionary.put(ASName.k_OFF, groupArray.getCosArray());
        }
        return ocConfig;
    }

    /**
     * Each radio-button group is an array of groups and is cloned through cloneGroupArray. Only a
     * non-empty result is cached, so an empty source list is rebuilt on every call.
     */
    private PDFOCRGBGroupsList cloneRBGroups(PDFOCRGBGroupsList srcGroups)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (srcGroups == null)
        {
            return null;
        }

        if (rbGroupsMap.containsKey(srcGroups))
        {
            return rbGroupsMap.get(srcGroups);
        }

        CosArray destArray = destDoc.getCosDocument().createCosArray();

        PDFOCRGBGroupsList destGroups = PDFOCRGBGroupsList.getInstance(destArray);

        for (Iterator i = srcGroups.iterator(); i.hasNext();)
        {
            PDFOCGroupArray srcGroup = (PDFOCGroupArray) i.next();
            PDFOCGroupArray destGroup = cloneGroupArray(srcGroup);
            destArray.add(destGroup.getCosObject());
        }

        if (!destGroups.isEmpty())
        {
            rbGroupsMap.put(srcGroups, destGroups);
        }

        return destGroups;
    }

    /**
     * Clones each usage-application dictionary into a new destination list. As with the
     * radio-button groups, only a non-empty result is cached.
     */
    private PDFOCUsageAppList cloneUsageAppList(PDFOCUsageAppList srcAppList)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (srcAppList == null)
        {
            return null;
        }

        if (usageAppListMap.containsKey(srcAppList))
        {
            return usageAppListMap.get(srcAppList);
        }

        PDFOCUsageAppList usageAppList = PDFOCUsageAppList.newInstance(destDoc);

        for (Iterator i = srcAppList.iterator(); i.hasNext();)
        {
            PDFOCUsageApp srcApp = (PDFOCUsageApp) i.next();
            PDFOCUsageApp destApp = cloneUsageApp(srcApp);
            usageAppList.add(destApp);
        }

        if (!usageAppList.isEmpty())
        {
            usageAppListMap.put(srcAppList, usageAppList);
        }

        return usageAppList;
    }

    /**
     * Copies the /Event, /Category style keys generically and rebuilds /OCGs through
     * cloneGroupArray so it points at destination groups. The result is cached only when
     * non-empty.
     */
    private PDFOCUsageApp cloneUsageApp(PDFOCUsageApp srcApp)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (usageAppMap.containsKey(srcApp))
        {
            return usageAppMap.get(srcApp);
        }

        CosDictionary appDictionary = destDoc.getCosDocument().createCosDictionary();

        CosDictionary srcDictionary = srcApp.getCosDictionary();
        List keys = srcDictionary.getKeys();

        boolean hasOCGs = false;

        if (srcDictionary.containsKey(ASName.k_OCGs))
        {
            hasOCGs = true;
            keys.remove(ASName.k_OCGs);
        }

        for (Iterator i = keys.iterator(); i.hasNext();)
        {
            ASName key = (ASName) i.next();
            CosObject clone = srcDictionary.get(key);
            appDictionary.put(key, cloneMgr.clone(clone));
        }

        if (hasOCGs)
        {
            PDFOCGroupArray groups = srcApp.getOCGs();
            groups = cloneGroupArray(groups);
            appDictionary.put(ASName.k_OCGs, groups.getCosArray());
        }

        PDFOCUsageApp destApp = PDFOCUsageApp.getInstance(appDictionary);

        if (!destApp.isEmpty())
        {
            usageAppMap.put(srcApp, destApp);
        }
        return destApp;
    }

    /**
     * Returns null when the source has no OC properties or no default config. The caller then
     * keeps the destination default.
     */
    private PDFOCConfig cloneDefaultConfig(HashMap cloneCache)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (srcProperties == null)
        {
            return null;
        }

        PDFOCConfig clonedDefault = cloneConfig(srcProperties.getDefaultOCConfigDict(), cloneCache);
        return clonedDefault;
    }

    /**
     * Without an exclude list, each srcList group is added, translated through groupMap when
     * cloneMap is set, and groups with no mapping are skipped. With an exclude list, the loop runs
     * over excludeList instead and skips every group that srcList contains, or all of them when
     * srcList is null. The result is the mapped excludeList groups that are missing from srcList.
     */
    private void addGroups(PDFOCGroupArray destList, PDFOCGroupArray srcList, PDFOCGroupArray excludeList, boolean cloneMap)
    throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        boolean excludeListPresent = false;

        Iterator i = null;

        if (srcList != null)
        {
            i = srcList.iterator();
        }

        if (excludeList != null)
        {
            i = excludeList.iterator();
            excludeListPresent = true;
        }

        if (i != null)
        {
            while (i.hasNext())
            {
                PDFOCGroup srcListOCG = (PDFOCGroup) i.next();
                // cloneMap is false for destination lists, whose groups already belong to the
                // destination document.
                PDFOCGroup ocg = cloneMap ? groupMap.get(srcListOCG) : srcListOCG;
                if (ocg != null)
                {
                    if (excludeListPresent && (srcList == null || srcList.contains(srcListOCG)))
                    {
                        continue;
                    }
                    destList.add(ocg);
                }
            }
        }
    }

    /**
     * Walks an order list and its nested lists, recording in orderListsRemap each group that
     * shares a name with an earlier, different group at the same level. Nothing is removed here;
     * the map goes from duplicate group to kept group, the shape the remap methods below read.
     */
    static void removeDuplicateGroups(PDFOCOrderList orderList,
            Map<PDFOCOrderListContent, PDFOCGroup> orderListsRemap,
            Set<PDFOCOrderList> recursiveLoopCache)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (orderList == null)
        {
            return;
        }

        // Lists reached twice, or nested inside themselves, are walked only once.
        if (recursiveLoopCache.contains(orderList))
        {
            return;
        }
        recursiveLoopCache.add(orderList);

        Iterator it = orderList.iterator();
        // groups is local to this call, so names are compared only among the direct entries of one
        // list. Example: [A1, B, A2], with A1 and A2 both named "A", records A2 to A1. A nested
        // [A3] is compared only with its own entries.
        List<PDFOCGroup> groups = new ArrayList<PDFOCGroup>(orderList.size());
        PDFOCGroup cloneGroup = null;
        PDFOCOrderListContent content = null;

        while (it.hasNext())
        {
            content = (PDFOCOrderListContent) it.next();
            if (content instanceof PDFOCOrderList)
            {
                removeDuplicateGroups((PDFOCOrderList) content, orderListsRemap, recursiveLoopCache);
            }
            else if (content instanceof PDFOCGroup)
            {
                cloneGroup = findGroupByName(groups, ((PDFOCGroup) content).getName());
                if (cloneGroup == null)
                {
                    groups.add((PDFOCGroup) content);
                }
                else if (!PDFUtil.isPDFCosObjectRefEqual(cloneGroup, (PDFOCGroup) content))
                {
                    orderListsRemap.put(content, cloneGroup);
                }
            }
        }
    }

    /**
     * Linear search returning the first group in list order whose name equals name.
     */
    private static PDFOCGroup findGroupByName(List<PDFOCGroup> groups,
            String name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        for (int i = 0; i < groups.size(); i++)
        {
            PDFOCGroup g = groups.get(i);
            if (name.equals(g.getName()))
            {
                return g;
            }
        }
        return null;
    }

    /**
     * Replaces OC objects in place, in a resource dictionary and its XObjects, using
     * resourcesRemap (duplicate group to kept group). visitedResources is shared with remapXObject
     * and remapOCObject, so each resource dictionary, XObject and membership is handled at most
     * once per pass.
     */
    static void remapResources(Map resourcesRemap,
            PDFResources resources,
            HashSet visitedResources)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (resources == null)
        {
            return;
        }

        if (visitedResources.contains(resources))
        {
            return;
        }
        visitedResources.add(resources);

        PDFMCPropertyMap propMap = resources.getMCPropertyMap();
        Map<ASName, PDFOCObject> remap = null;

        if (propMap != null)
        {
            // Replacements are collected first and written after the key loop, so the property map
            // is not changed while its key set is iterated. LinkedHashMap keeps them in key order.
            remap = new LinkedHashMap<ASName, PDFOCObject>(propMap.size());
            Set keys = propMap.keySet();
            for (Iterator ki = keys.iterator(); ki.hasNext();)
            {
                Object key = ki.next();
                PDFCosObject value = propMap.get(key);
                if (PDFOCObject.isOCObject(value.getCosObject()))
                {
                    PDFOCObject oc = remapOCObject(resourcesRemap, PDFOCObject.getInstance(value.getCosObject()), visitedResources);
                    if (oc != null)
                    {
                        remap.put((ASName) key, oc);
                    }
                }
            }
            if (!remap.isEmpty())
            {
                for (Iterator ri = remap.entrySet().iterator(); ri.hasNext();)
                {
                    Map.Entry e = (Map.Entry) ri.next();
                    Object key = e.getKey();
                    Object value = e.getValue();
                    // Each replacement is stored as a marked-content property wrapping the
                    // remapped object's COS object.
                    propMap.set((ASName) key, PDFMCProperty.getInstance(((PDFCosObject) value).getCosObject()));
                }
            }
        }

        if (resources.dictionaryContains(ASName.k_XObject))
        {
            PDFXObjectMap xObjectMap = resources.getXObjectMap();
            if (!xObjectMap.isEmpty())
            {
                Set keys = xObjectMap.keySet();
                for (Iterator ki = keys.iterator(); ki.hasNext();)
                {
                    Object key = ki.next();
                    PDFXObject cloneXObject = xObjectMap.get(key);

                    remapXObject(resourcesRemap, cloneXObject, visitedResources);
                }
            }
        }
    }

    /**
     * Rewrites the annotation's /OC only when remapOCObject returns a replacement. A membership is
     * already edited in place, so setting it again stores the same object.
     */
    static void remapAnnotation(Map oCObjectRemap,
            PDFAnnotation annot,
            HashSet visitedResources)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOCObject cloneOC = null;

        cloneOC = remapOCObject(oCObjectRemap,
                PDFOCObject.getInstance(annot.getDictionaryCosObjectValue(ASName.k_OC)),
                visitedResources);
        if (cloneOC != null)
        {
            annot.setDictionaryValue(ASName.k_OC, cloneOC);
        }
    }

    /**
     * Mirrors copyXObjectOC's traversal for the remap pass: the XObject's own /OC, then form
     * resources, or image alternates, stencil mask and soft mask. Null inputs and XObjects already
     * visited return at once.
     */
    private static void remapXObject(Map oCObjectRemap,
            PDFXObject cloneXObject,
            HashSet visitedResources)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOCObject cloneOC = null;

        if (cloneXObject == null)
        {
            return;
        }

        if (visitedResources.contains(cloneXObject))
        {
            return;
        }
        visitedResources.add(cloneXObject);

        cloneOC = remapOCObject(oCObjectRemap,
                PDFOCObject.getInstance(cloneXObject.getDictionaryCosObjectValue(ASName.k_OC)),
                visitedResources);
        if (cloneOC != null)
        {
            cloneXObject.setDictionaryValue(ASName.k_OC, cloneOC);
        }

        if (cloneXObject instanceof PDFXObjectForm)
        {
            PDFXObjectForm cloneXObjectForm = (PDFXObjectForm) cloneXObject;
            remapResources(oCObjectRemap, cloneXObjectForm.getResources(), visitedResources);
        }
        else if (cloneXObject instanceof PDFXObjectImage)
        {
            PDFXObjectImage cloneXObjectImage = (PDFXObjectImage) cloneXObject;

            PDFXObjectAltImageList altList = cloneXObjectImage.getAlternatesList();
            if (altList != null)
            {
                for (int i = 0; i < altList.size(); i++)
                {
                    PDFXObjectAltImage cloneXObjectAltImage = altList.get(i);
                    PDFXObjectImage cloneImage = cloneXObjectAltImage.getImage();
                    remapXObject(oCObjectRemap, cloneImage, visitedResources);
                }
            }

            PDFXObjectImageMask cloneXObjectImageMask = cloneXObjectImage.getMask();
            if (cloneXObjectImageMask != null)
            {
                PDFXObjectImage cloneXObjectImage2 = cloneXObjectImageMask.getImageMask();
                remapXObject(oCObjectRemap, cloneXObjectImage2, visitedResources);
            }

            PDFXObjectImage cloneXObjectImage3 = cloneXObjectImage.getSMask();
            remapXObject(oCObjectRemap, cloneXObjectImage3, visitedResources);
        }
    }

    /**
     * Returns the replacement for an OC object, or null when nothing changes. A group is looked up
     * directly in the map. A membership is edited in place: its groups are mapped one by one, and
     * if any changed, its OCGs entry is reset and the same membership is returned.
     */
    private static PDFOCObject remapOCObject(Map<PDFOCObject, PDFOCObject> oCObjectRemap,
            PDFOCObject clonePDFOCObject,
            HashSet visitedResources)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (clonePDFOCObject == null)
        {
            return null;
        }

        if (clonePDFOCObject.isOCG())
        {
            return oCObjectRemap.get(clonePDFOCObject);
        }
        else
        {
            // A membership already seen in this pass returns null, so it is rewritten only once
            // and callers leave the reference as it is.
            if (visitedResources.contains(clonePDFOCObject))
            {
                return null;
            }

            visitedResources.add(clonePDFOCObject);

            PDFOCMembership clonePDFOCMembership = (PDFOCMembership) clonePDFOCObject;
            PDFOCGroupList groups = clonePDFOCMembership.getOCGs();
            if (groups == null)
            {
                return null;
            }
            // Example: OCGs [A, B2] with B2 mapped to B1 becomes a new group list [A, B1]. A
            // membership whose only group is B2 gets B1 set as its lone group, not as a
            // one-element list.
            List workingList = new ArrayList(groups.size());
            Iterator groupsIt = groups.iterator();
            boolean hasRemappedOCGs = false;
            while (groupsIt.hasNext())
            {
                PDFOCGroup group = (PDFOCGroup) groupsIt.next();
                PDFOCObject remappedGroup = remapOCObject(oCObjectRemap, group, visitedResources);
                if (remappedGroup == null)
                {
                    workingList.add(group);
                }
                else
                {
                    hasRemappedOCGs = true;
                    workingList.add(remappedGroup);
                }
            }

            PDFOCMembership result = null;
            if (hasRemappedOCGs)
            {
                if (workingList.size() == 1)
                {
                    clonePDFOCMembership.setOCGS((PDFOCGroup) workingList.get(0));
                }
                else
                {
                    groups = PDFOCGroupList.newInstance(groups.getPDFDocument());
                    Iterator i = workingList.iterator();
                    while (i.hasNext())
                    {
                        try
                        {
                            groups.add((PDFOCGroup) i.next());
                        }
                        catch (PDFInvalidParameterException e)
                        {
                            // The checked exception from add is rethrown unchecked, since this
                            // method does not declare PDFInvalidParameterException.
                            throw new RuntimeException(e);
                        }
                    }
                    clonePDFOCMembership.setOCGS(groups);
                }
                result = clonePDFOCMembership;
            }
            return result;
        }
    }

    /**
     * Cleans the OC properties after remapping. Each remapped group is removed from the OCGs array
     * and from the default config's order, ON, OFF, locked, radio-button and usage-application
     * arrays, and its kept group is added when absent. With no properties nothing happens; with no
     * default config only the OCGs array is cleaned.
     */
    static void removeRemappedGroups(Map orderListsRemap, PDFOCProperties resourcesRemap)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (resourcesRemap == null)
        {
            return;
        }

        PDFOCConfig ocConfig = resourcesRemap.getDefaultOCConfigDict();

        removeRemappedGroups(orderListsRemap, resourcesRemap.getOCGs());

        if (ocConfig == null)
        {
            return;
        }

        PDFOCOrderList orderList = ocConfig.getOrderList();
        // Only top-level entries of the order list are handled, because the array helper acts on
        // direct group entries and does not descend into nested lists.
        removeRemappedGroups(orderListsRemap, orderList);
        // After the groups are removed, a label left as the last entry of the order list is
        // removed as well.
        if (orderList != null && orderList.size() > 0 && orderList.get(orderList.size() - 1) instanceof PDFOCOrderLabel)
        {
            orderList.remove(orderList.size() - 1);
        }

        removeRemappedGroups(orderListsRemap, ocConfig.getONList());
        removeRemappedGroups(orderListsRemap, ocConfig.getOFFList());
        removeRemappedGroups(orderListsRemap, ocConfig.getLocked());

        PDFOCRGBGroupsList rbGroups = ocConfig.getRBGroups();
        if (rbGroups != null)
        {
            for (Iterator rbi = rbGroups.iterator(); rbi.hasNext();)
            {
                PDFOCGroupArray group = (PDFOCGroupArray) rbi.next();
                removeRemappedGroups(orderListsRemap, group);
            }
        }

        PDFOCUsageAppList asList = ocConfig.getASList();
        if (asList != null)
        {
            for (Iterator asi = asList.iterator(); asi.hasNext();)
            {
                PDFOCUsageApp app = (PDFOCUsageApp) asi.next();
                if (app != null)
                {
                    removeRemappedGroups(orderListsRemap, app.getOCGs());
                }
            }
        }
    }

    /**
     * Removes remap keys from one array and appends their replacements at the end, each only if
     * the array does not already hold it. Example: [A2, B] with A2 mapped to A1 becomes [B, A1],
     * while [A1, A2] becomes [A1].
     */
    private static void removeRemappedGroups(Map orderListsRemap, PDFCosArrayList groupArray)
    {
        if (groupArray == null)
        {
            return;
        }

        // Replacements are queued and added after the loop, because the array is being iterated
        // and entries are removed through the iterator.
        List insertList = new ArrayList(groupArray.size());
        for (Iterator i = groupArray.iterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o instanceof PDFOCGroup && orderListsRemap.containsKey(o))
            {
                if (!groupArray.contains(orderListsRemap.get(o)))
                {
                    insertList.add(orderListsRemap.get(o));
                }
                i.remove();
            }
        }
        if (!insertList.isEmpty())
        {
            for (int k = 0; k < insertList.size(); k++)
            {
                groupArray.add((PDFCosObjectContainer) insertList.get(k));
            }
        }
    }
}
