package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosUtils;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkNode;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureClassMap;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentArray;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentFactory;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentInterface;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentIterator;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentScalar;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureIDTree;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureMCID;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureMCR;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureNode;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureParentTree;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoleMap;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureType;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureUtils;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.interchange.structure.StructureUtil;
import com.adobe.pdfjt.services.manipulations.impl.LimittedAllocationMap;
import com.adobe.pdfjt.services.manipulations.impl.PDFPageWrapperSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performs structure-tree edits for page-level operations on a destination document: removing the
 * structure of deleted pages, and copying or merging another document's structure together with
 * its role map, class map, parent tree and ID tree. The root, parent tree and ID tree are cached
 * in fields, so any method that creates or drops one of them must also update its field.
 */
class StructureTreeHelper
{
    /**
     * Each of these keys is rebuilt by hand in cloneElement: S, P, Pg and C are put explicitly,
     * and K is filled by addContent on the clone. Add a key here only together with the code that
     * rebuilds it.
     */
    private static final ASName elementKeys[] = {
        ASName.k_S, ASName.k_P, ASName.k_Pg, ASName.k_K, ASName.k_C
    };
    /**
     * Each of these keys is set by hand in cloneContent: Pg, Stm, StmOwn, Obj and MCID, the last
     * only for MCRs.
     */
    private static final ASName contentKeys[] = {
        ASName.k_Pg, ASName.k_Stm, ASName.k_StmOwn, ASName.k_Obj, ASName.k_MCID
    };
    private PDFDocument document;
    private CosCloneMgr cloneMgr;
    private PDFStructureRoot structureRoot;
    private PDFStructureParentTree parentTree;
    private PDFStructureIDTree idTree;

    /**
     * The parent tree and ID tree are cached only when the document already has a structure root.
     * Otherwise both stay null until something creates them.
     */
    StructureTreeHelper(PDFDocument destDoc, CosCloneMgr cloneMgr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.document = destDoc;
        this.cloneMgr = cloneMgr;
        this.structureRoot = this.document.requireCatalog().getStructureRoot();

        // Retrieve the parent tree for caching
        if (null != this.structureRoot)
        {
            // Extract the parent tree from the root
            this.parentTree = this.structureRoot.getParentTree();
            // Extract the ID tree from the root.
            this.idTree = this.structureRoot.getIdTree();
        }
    }

    /**
     * Removes the structure that belongs to the pages being deleted. The whole tree is walked
     * first to collect the affected elements. Next, the parent-tree entries of the pages and their
     * annotations are released. Finally, each collected element is dropped from the ID tree and
     * detached from its parent. Nothing changes when the document has no structure tree, no root
     * kids, or no affected elements.
     */
    void removePages(ArrayList<PDFPage> listOfPages,
            PDFPageWrapperSet toBeRemovedSet) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if((null == listOfPages) || (null == this.structureRoot))
            return;

        List<PDFStructureContentInterface> elementsToRemove = new ArrayList<PDFStructureContentInterface>();
        PageFilterVisitor visitor = new PageFilterVisitor(toBeRemovedSet, elementsToRemove);

        // Retrieve the kids of node root.
        PDFStructureContentInterface kids = this.structureRoot.getContent();
        if (null == kids)
            return;
        PDFStructureContentIterator it = kids.contentIterator();
        while (it.hasNext()) {
            // Walk the content posted to be removed
            try {
                walkStructure(this.structureRoot, it.next(), visitor);
            }
            catch (PDFInvalidParameterException e) {
                // An invalid parameter during the walk is reported as an invalid document, because
                // it comes from the document's own structure.
                throw new PDFInvalidDocumentException("Invalid structure", e);
            }
        }

        // Nothing to remove
        if (elementsToRemove.isEmpty())
            return;

        // Remove the parent tree entries referenced by each page
        // and by each of its annotations
        releaseStructParents(listOfPages);

        // Process content that needs to be removed
        int index = 0;
        // The collected list is only read here. Detaching never adds to it, so the size stays
        // fixed during the loop.
        while (index < elementsToRemove.size())
        {
            PDFStructureElement element = (PDFStructureElement) elementsToRemove.get(index++);
            // Remove the id tree entry
            removeIdEntry(element);
            // Detach from parent
            detachFromParent(element);
        }
    }

    /**
     * Copies the source structure for the mapped pages into this document and returns the class
     * rename map, which may be null. The role and class maps are merged before the walk because
     * cloneElement renames S and C through the maps the merges return. Returns null when the
     * source has no root or no root kids.
     */
    Map copyStructure(StructureTreeHelper srcHelper,
                                   Map<PDFPage, PDFPage> pageMapping,
                                   Map<PDFAnnotation, PDFAnnotation> annotationMapping,
                                   Map<PDFFieldNode, PDFFieldNode> fieldMapping,
                                   Map<PDFXObject, PDFXObject> xObjectMapping,
                                   Map<PDFBookmarkNode, PDFBookmarkNode> updatedBookmarkMapping, // Collect the updated bookmark mapping
                                   int htmlElementCount,
                                   MCIDTracker mcidTracker)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        if (null == srcHelper.getStructureRoot())
            return null;

        // Check if the destination tree exists
        boolean createStructureTree = null != this.structureRoot;

        // Merge the role map and capture the renamed dictionaries
        Map roleNameMap = this.mergeRoleMap(srcHelper);
        // Merge the class map and capture the renamed dictionaries
        Map classNameMap = this.mergeClassMap(srcHelper);
        // Construct a cloning visitor
        CloningVisitor visitor = new CloningVisitor(pageMapping,
                                                    annotationMapping,
                                                    fieldMapping,
                                                    xObjectMapping,
                                                    roleNameMap,
                                                    classNameMap,
                                                    htmlElementCount,
                                                    mcidTracker);

        // Retrieve the kids of node root.
        PDFStructureContentInterface kids = srcHelper.getStructureRoot().getContent();
        if (null == kids)
            return null;

        PDFStructureContentIterator it = kids.contentIterator();
        while (it.hasNext()) {
            // Walk the content being copied
            try {
                walkStructure(this.structureRoot, it.next(), visitor);
            }
            catch (PDFInvalidParameterException e) {
                throw new PDFInvalidDocumentException("Invalid structure", e);
            }
        }

        LimittedAllocationMap allocationMap = visitor.getAllocationMap();
        // createStructureTree is true when the destination already had a root. It is read before
        // the merges because they may create one. When nothing was cloned and there was no root
        // before, any root the merges created is discarded and the catalog entry is cleared.
        if ((allocationMap.isEmpty()) && (!createStructureTree))
        {
            this.structureRoot = null;
            // Set the structure tree root to null.
            document.requireCatalog().setStructureRoot(this.structureRoot);
        }
        else
        {
            // Remap the struct parent entries
            remapStructParents(srcHelper,
                               pageMapping,
                               xObjectMapping,
                               annotationMapping,
                               allocationMap,
                               updatedBookmarkMapping);
        }

        return classNameMap;
    }


    /**
     * Merges the source structure without renaming or MCID shifting. The role and class maps are
     * merged only when something was mapped. Unlike copyStructure, the merges happen after the
     * walk, so nothing is renamed.
     */
    void mergeStructure(StructureTreeHelper srcHelper,
                        Map<PDFPage, PDFPage> pageMapping,
                        Map<PDFFieldNode, PDFFieldNode> fieldMapping,
                        Map<PDFAnnotation, PDFAnnotation> annotationMapping,
                        Map<PDFXObject, PDFXObject> xObjectMapping,
                        Map<PDFBookmarkNode, PDFBookmarkNode> updatedBookmarkMapping) // collect the new bookmark mapping
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        if (null != srcHelper.getStructureRoot())
        {
            // Construct a simple clone visitor
            SimpleCloneVisitor visitor = new SimpleCloneVisitor(pageMapping,
                                                                annotationMapping,
                                                                fieldMapping,
                                                                xObjectMapping);
            // Retrieve the kids of node root.
            PDFStructureContentInterface kids = srcHelper.getStructureRoot().getContent();
            if (null == kids)
                return;

            PDFStructureContentIterator it = kids.contentIterator();
            while(it.hasNext())
            {
                // Walk the content being merged
                try
                {
                    walkStructure(this.structureRoot, it.next(), visitor);
                }
                catch (PDFInvalidParameterException e)
                {
                    throw new PDFInvalidDocumentException("Invalid structure", e);
                }
            }

            // use the allocationMap to build the new parent tree
            LimittedAllocationMap allocationMap = visitor.getAllocationMap();
            // The source root is forced into the map, so parent-tree entries that point at the
            // source root resolve to the destination root.
            if (null != this.structureRoot)
            {
                // Check if the root was referenced. If not add it
                if (!allocationMap.containsKey(srcHelper.getStructureRoot()))
                {
                    // Force the root to be added to the map
                    allocationMap.put(srcHelper.getStructureRoot(), this.structureRoot);
                }
            }

            // Remap the struct parent entries if necessary
            if (!allocationMap.isEmpty())
            {
                // Merge the role map and capture the renamed dictionaries
                this.mergeRoleMap(srcHelper);
                // Merge the class map and capture the renamed dictionaries
                this.mergeClassMap(srcHelper);
                // Remap the struct parent entries
                remapStructParents(srcHelper,
                                   pageMapping,
                                   xObjectMapping,
                                   annotationMapping,
                                   allocationMap,
                                   updatedBookmarkMapping);
            }
        }
    }

    /**
     * Adds the source roles that are missing from the destination and returns the renames applied,
     * or null. Creates the destination root and role map on demand. Keys already present in the
     * destination are never overwritten.
     */
    Map<ASName, ASName> mergeRoleMap(StructureTreeHelper srcTree)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        Map<ASName, ASName> roleMapRenames = null;

        // Check the source role map
        PDFStructureRoleMap srcRoleMap = srcTree.getStructureRoot().getRoleMap();
        if (null != srcRoleMap)
        {
            // Check if the destination structure tree exists
            if (null == this.structureRoot)
            {
                this.structureRoot = PDFStructureRoot.newInstance(this.document);
            }

            // Retrieve the destination role map
            PDFStructureRoleMap destRoleMap = this.getStructureRoot().getRoleMap();
            // Build a map of renamings
            roleMapRenames = this.buildRoleRenames(srcTree);
            // Check if there is a role map in the destination
            if (null == destRoleMap)
            {
                // Create a new role map.
                destRoleMap = PDFStructureRoleMap.newInstance(this.document);
                this.getStructureRoot().setRoleMap(destRoleMap);
            }

            // Renames are computed before a new, empty role map is created. A destination that had
            // no role map therefore gives null renames, and every source role is copied unchanged.
            Iterator it = srcRoleMap.getCosDictionary().keyIterator();
            // Walk the keys
            while (it.hasNext())
            {
                ASName srcKey = (ASName) it.next();
                // Both the role name and the role it maps to are renamed, so a renamed role that
                // another role points at stays reachable under its new name.
                ASName srcValue = srcRoleMap.getDictionaryNameValue(srcKey);
                // Check the re-naming map
                if (null != roleMapRenames)
                {
                    // Retrieve the rename mapping
                    if (roleMapRenames.containsKey(srcKey))
                    {
                        // Use the rename mapping
                        srcKey = roleMapRenames.get(srcKey);
                    }
                    // Retrieve the rename mapping
                    if (roleMapRenames.containsKey(srcValue))
                    {
                        // Use the rename mapping
                        srcValue = roleMapRenames.get(srcValue);
                    }
                }

                // Retrieve the value to the source name
                if (!destRoleMap.dictionaryContains(srcKey))
                {
                    // Update the destination role map
                    destRoleMap.addRole(srcKey, srcValue);
                }
            }
        }

        return roleMapRenames;
    }

    /**
     * Copies every source attribute class into the destination class map and returns the renames,
     * or null. Creates the destination root and class map on demand.
     */
    Map<ASName, ASName> mergeClassMap(StructureTreeHelper srcTree)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        Map<ASName, ASName> classMapRenames = null;

        // Check the source class map
        PDFStructureClassMap srcClassMap = srcTree.getStructureRoot().getClassMap();
        if (null != srcClassMap)
        {
            // Check if the destination structure tree exists
            if (null == this.structureRoot)
            {
                this.structureRoot = PDFStructureRoot.newInstance(this.document);
            }

            // Retrieve the destination class map
            PDFStructureClassMap destClassMap = this.getStructureRoot().getClassMap();
            // Build a map of renamings
            classMapRenames = this.buildClassRenames(srcTree);
            // Check if there is a class map in the destination
            if (null == destClassMap)
            {
                // Create a new class map.
                destClassMap = PDFStructureClassMap.newInstance(this.document);
                this.getStructureRoot().setClassMap(destClassMap);
            }

            // Copy the object and its dependencies
            copyAttrClasses(this.cloneMgr,
                            srcClassMap,
                            destClassMap,
                            classMapRenames);
        }

        return classMapRenames;
    }

    /**
     * A key with an identity rename already holds an equal value in the destination, so it is
     * skipped. A key renamed to a new name is copied under that name. A key with no rename entry
     * is copied under its own name.
     */
    static void copyAttrClasses(CosCloneMgr cloneMgr,
                                PDFStructureClassMap srcClassObj,
                                PDFStructureClassMap destClassObj,
                                Map<ASName, ASName> classMapRenames)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        // Retrieve the dictionary
        CosDictionary srcDict = srcClassObj.getCosDictionary();
        // Walk the keys
        Iterator it = srcDict.getKeys().iterator();
        while (it.hasNext())
        {
            ASName srcKey = (ASName) it.next();
            CosObject srcValue = srcDict.get(srcKey);

            // Check the map of renamed dictionaries
            if ((classMapRenames != null) &&
                classMapRenames.containsKey(srcKey))
            {
                // Clone the value and insert it into the destination
                ASName newKey = classMapRenames.get(srcKey);
                if (srcKey != newKey)
                    destClassObj.addAttrClass(newKey, cloneMgr.clone(srcValue));
            }
            else
            {
                // Clone the value and insert it into the destination
                destClassObj.addAttrClass(srcKey, cloneMgr.clone(srcValue));
            }
        }
    }

    /**
     * Maps each role that both documents define, but to different targets, to a new suffixed name.
     * Returns null when the destination has no role map. An empty map means there is no conflict.
     */
    Map<ASName, ASName> buildRoleRenames(StructureTreeHelper srcTree)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Check the map of dictionary renamings
        Map<ASName, ASName> roleMapRenames = new HashMap<ASName, ASName>();
        // Retrieve the destination role map
        PDFStructureRoleMap destRoleMap = this.getStructureRoot().getRoleMap();
        if (null == destRoleMap)
            return null;

        // Collect the role values in the destination role map, it ensures uniqueness
        Set<ASName> destRoleValues = destRoleMap.collectRoles();
        // One suffix is computed for the whole merge, so every conflicting role in this call gets
        // the same suffix.
        String suffix = nextClassSuffix(destRoleValues);

        // Retrieve the role map of the source document
        PDFStructureRoleMap srcRoleMap = srcTree.getStructureRoot().getRoleMap();

        Iterator it = destRoleMap.getCosDictionary().keyIterator();
        while (it.hasNext())
        {
            ASName key = (ASName) it.next();
            // Check if the key exist in the source
            if (srcRoleMap.dictionaryContains(key))
            {
                // Check if source and destination differ mappings
                if (!srcRoleMap.getDictionaryNameValue(key).equals(destRoleMap.getDictionaryNameValue(key)))
                {
                    // Build a replacement role. If two or more roles
                    // with the same name there can be only one.
                    roleMapRenames.put(key, appendSuffix(key, suffix));
                }
            }

            ASName value = srcRoleMap.getDictionaryNameValue(key);
            if (null == value)
                continue;
        }

        return roleMapRenames;
    }

    /**
     * For each class name present in both maps, records an identity mapping when the two values
     * are equal and a suffixed name otherwise. Returns null when the destination has no class map
     * or no class names, and an empty map when the source has no class names.
     */
    Map<ASName, ASName> buildClassRenames(StructureTreeHelper srcTree)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Check the map of dictionary renamings
        Map<ASName, ASName> classMapRenames = new HashMap<ASName, ASName>();
        // Retrieve the destination class map
        PDFStructureClassMap destClassMap = this.getStructureRoot().getClassMap();
        if (null == destClassMap)
            return null;

        // Extract the class names
        Set<ASName> destClassNames = destClassMap.collectAttributeClasses();
        if (null == destClassNames)
            return null;

        // Example: destination classes Bold, Note.2 and Note.x give the suffix .3, and a
        // conflicting Bold becomes Bold.3.
        String suffix = nextClassSuffix(destClassNames);

        // Retrieve the class map of the source document
        PDFStructureClassMap srcClassMap = srcTree.getStructureRoot().getClassMap();

        // Extract the class names
        Set<ASName> srcClassNames = srcClassMap.collectAttributeClasses();
        if (null == srcClassNames)
            return classMapRenames;

        Iterator<ASName> it = destClassNames.iterator();
        while (it.hasNext())
        {
            ASName key = it.next();
            CosObject destValue = destClassMap.getDictionaryValue(key);
            // Check the class map to see if the key exist in the source
            if (srcClassNames.contains(key))
            {
                // Check if the source and destination reference the same values
                if ((null != destValue) &&
                    destValue.equals(srcClassMap.getDictionaryValue(key)))
                {
                    // Add an identity mapping
                    classMapRenames.put(key, key);
                }
                else
                {
                    // Rename with a new suffix
                    classMapRenames.put(key, appendSuffix(key, suffix));
                }
            }
        }

        return classMapRenames;
    }

    PDFStructureRoot getStructureRoot()
    {
        return this.structureRoot;
    }

    /**
     * Shifts the MCIDs in a form XObject's content by mcidOffset and replaces its stream with the
     * updated one. contenthashset records the forms and content streams already processed, so a
     * form reached twice, or through a cycle of nested forms, is shifted only once.
     */
    void updateFormMCIDs(PDFXObjectForm formobject,
                         int mcidOffset,
                         HashSet contenthashset,
                         MCIDTracker mcidTracker)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Check if the object is valid
        if (null == formobject)
            return;
        // Check if the form object has already been processed
        if (contenthashset.contains(formobject))
        {
            return;
        }

        contenthashset.add(formobject);
        Content content = Content.newInstance(formobject);
        Content updatedContent = updateContentMCIDs(content,
                                                    mcidOffset,
                                                    contenthashset,
                                                    mcidTracker);
        formobject.setStream(updatedContent.getContentStream());
    }

    private Content updateContentMCIDs(Content content,
                                              int currentMCIDvalue,
                                              HashSet contenthashset,
                                              MCIDTracker mcidTracker)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (null != content)
        {
            // An offset of 0 leaves the content unchanged and does not descend into nested forms.
            if (currentMCIDvalue == 0)
            {
                return content;
            }

            PDFContents docPDFContents = content.getContents();

            if (docPDFContents == null)
            {
                return null;
            }

            // Check if the content stream has already been processed
            if (contenthashset.contains(docPDFContents))
            {
                return content;
            }

            // The stream is marked as processed before the nested forms are visited, so a form
            // that refers back to this stream stops at the check above.
            contenthashset.add(docPDFContents);
            ModifiableContent docContent = ModifiableContent.newInstance(docPDFContents.getPDFDocument());
            // Adjust the MCIDs
            StructureUtil.updateMCID(content, docContent, currentMCIDvalue);
            // Retrieve the resources
            PDFXObjectMap xObjectMap = content.getResources().getXObjectMap();
            // Check if there are any XObjects
            if (xObjectMap != null)
            {
                // Walk the content Keys
                Set keys = xObjectMap.keySet();
                // Processing each key value
                ASName key = null;
                Iterator iter = keys.iterator();
                while (iter.hasNext())
                {
                    key = (ASName) iter.next();
                    PDFXObject value = xObjectMap.get(key);
                    // Check if the map refers to an XObject
                    if (value instanceof PDFXObjectForm)
                    {
                        // Nested forms are shifted by the same offset as the content that draws
                        // them.
                        this.updateFormMCIDs((PDFXObjectForm) value,
                                             currentMCIDvalue,
                                             contenthashset,
                                             mcidTracker);
                    }
                }
            }
            // The rewritten content is returned only when the shift ran. Content that had already
            // been processed is returned as it was.
            return docContent;
        }

        return content;
    }

    /**
     * Returns a dot followed by one more than the largest numeric suffix found after the last dot
     * of any name. Names with no dot, or with a non-numeric suffix, are ignored. With no numeric
     * suffix, or a null set, the result is .0. For example, {Para, Note.2, H.7} gives .8.
     */
    private String nextClassSuffix(Set<ASName> destClassNames)
    {
        int largestSuffix = -1;

        if(null != destClassNames)
        {
            Iterator<ASName> it = destClassNames.iterator();
            while (it.hasNext())
            {
                ASName name = it.next();
                // Look for the last '.<suffix>'
                String literal = name.asString(true);
                int index = literal.lastIndexOf('.');
                if (index != -1)
                {
                    try
                    {
                        // The text after the last dot is parsed as an integer. A negative suffix
                        // does not raise the maximum. A value that does not parse, including one
                        // too large for an int, is ignored by the catch below.
                        String numeral = literal.substring(index + 1);
                        if (null != numeral)
                        {
                            largestSuffix = Math.max(largestSuffix,
                                                     Integer.parseInt(numeral));
                        }
                    }
                    catch (Exception e)
                    {
                        // Not a numeric suffix; ignore it
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append('.');
        sb.append(Integer.toString(largestSuffix+1));

        return sb.toString();
    }

    /**
     * Appends the suffix to the name. For example, Para with .3 becomes Para.3.
     */
    private ASName appendSuffix(ASName name, String suffix)
    {
        StringBuilder sb = new StringBuilder(name.asString(true));
        sb.append(suffix);
        return ASName.create(sb.toString());
    }

    /**
     * Releases the parent-tree entry of every annotation on each page, then of the page itself. A
     * dictionary without StructParent or StructParents is skipped.
     */
    private void releaseStructParents(ArrayList listOfPages)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        for(int i = 0; i < listOfPages.size(); i++)
        {
            PDFPage page = (PDFPage) listOfPages.get(i);
            PDFAnnotationList annotations = page.getAnnotationList();
            if (annotations != null)
            {
                for (int j = 0 ; j < annotations.size(); j++)
                {
                    PDFAnnotation annot = annotations.get(j);
                    if (annot != null)
                    {
                        takeParentTreeEntry(getStructParentKey(annot.getCosDictionary()));
                    }
                }
            }
            takeParentTreeEntry(getStructParentKey(page.getCosDictionary()));
        }
    }

    /**
     * StructParent is read before StructParents, so a dictionary that has both uses StructParent.
     * Returns null when the dictionary is null or has neither key.
     */
    CosNumeric getStructParentKey(CosDictionary dict)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (null == dict)
            return null;

        // Retrieve the StructParent Entry
        CosNumeric key = (CosNumeric) dict.get(ASName.k_StructParent);
        if (null == key)
        {
            // retrieve the other keys
            key = (CosNumeric) dict.get(ASName.k_StructParents);
        }

        return key;
    }

    /**
     * Removes and returns the parent-tree entry for the key. Returns null when the key is null or
     * there is no parent tree.
     */
    PDFStructureContentInterface takeParentTreeEntry(CosNumeric structParentKey)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFStructureContentInterface subtree = null;

        if((null != structParentKey) && (null != this.parentTree))
        {
            // Extract the parent tree
            subtree = this.parentTree.getEntry(structParentKey.intValue());
            // Remove the entry from the parent map
            this.parentTree.removeEntry(structParentKey.intValue());
            // Check if all entries have been removed
            if (this.parentTree.isEmpty())
            {
                // Remove the tree
                this.structureRoot.removeParentTree();
                // Once the last entry is gone, the parent tree is removed from the root and the
                // cached field is cleared. Later calls then return null.
                this.parentTree = null;
            }
        }

        return subtree;
    }

    /**
     * Removes the element's ID from the ID tree. Nothing happens when there is no root, no ID
     * tree, or no ID.
     */
    private void removeIdEntry(PDFStructureElement element)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Check if this document contains a structure tree.
        if((null != this.structureRoot) &&
           (null != this.idTree))
        {
            // Retrieve the ID
            ASString id = element.getID();
            if (null != id)
                this.idTree.removeEntry(id);
        }
    }

    /**
     * Unlinks the element from its parent. When the kids form an array, the element is removed
     * from it, and K is removed once the array is empty. When the parent has a single kid, K is
     * removed only if that kid is this same object.
     */
    void detachFromParent(PDFStructureElement element)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Ensure that there are no dangling elements
        if((null != this.structureRoot) &&
           (null != element))
        {
            // Retrieve the parent of the current element
            PDFStructureNode parent = element.getParent();

            PDFStructureContentInterface kids = parent.getContent();
            if (null == kids)
                return;

            // Check the type
            if (kids.getStructureType().equals(PDFStructureType.Array))
            {
                // Remove the element from the array
                ((PDFStructureContentArray) kids).remove(element);
                // Test if the array is empty and remove the kids key
                if (((PDFStructureContentArray) kids).size() == 0)
                {
                    // Remove the kids key
                    parent.removeKids();
                }
            }
            else
            {
                // Match the content object with the element
                if (PDFUtil.isPDFCosObjectRefEqual(kids.getPDFCosObject(),
                                                   element.getPDFCosObject()))
                {
                    // All kids are being removed. Node is now empty
                    parent.removeKids();
                }
            }
        }
    }

    /**
     * Writes new parent-tree keys for the mapped pages, annotations and form XObjects, then remaps
     * the ID tree and points copied bookmarks at the cloned elements. Nothing is done when the
     * source has no parent tree.
     */
    private void remapStructParents(StructureTreeHelper srcTree,
                                   Map<PDFPage, PDFPage> pageMapping,
                                   Map<PDFXObject, PDFXObject> xObjectMapping,
                                   Map<PDFAnnotation, PDFAnnotation> annotationMapping,
                                   LimittedAllocationMap allocationMap,
                                   Map<PDFBookmarkNode, PDFBookmarkNode> updatedBookmarkMapping)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        // Extract the source parent tree
        PDFStructureParentTree srcParentTree = srcTree.getStructureRoot().getParentTree();
        if (null == srcParentTree)
            return;

        // Remap the structure parent for each page
        Iterator it = pageMapping.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            PDFPage srcPage = (PDFPage) entry.getKey();
            // Look for a struct parents entry
            if (srcPage.dictionaryContains(ASName.k_StructParents))
            {
                // Only StructParents is checked on pages. Annotations below use StructParent, and
                // forms may use either.
                int structParentKey = PDFStructureUtils.getStructParents(srcPage).intValue();

                // Get the subtree that matches the struct parent entry
                PDFStructureContentInterface subtree = mapParentTreeEntry(structParentKey,
                                                                          srcParentTree,
                                                                          allocationMap);
                // Add the sub tree to the parent tree
                // and retrieve the new structure parent key
                if (null != subtree)
                {
                    // The stored key is one less than the value addParentTree returns. The page,
                    // annotation and form paths all apply the same adjustment and must stay in
                    // step.
                    try
                    {
                        // Add to the parent tree
                        structParentKey = this.getStructureRoot().addParentTree(subtree);
                        // New allocation key
                        structParentKey--;
                    }
                    catch (PDFInvalidParameterException e)
                    {
                        throw new PDFInvalidDocumentException("Invalid structure", e);
                    }

                    // Update the structure parent entry on the page
                    // to the new struct parent entry
                    PDFStructureUtils.setStructParents(structParentKey,
                                                      (PDFCosDictionary) entry.getValue());
                }
            }
        }

        // Walk through each annotation mapping. if there is a struct parent then
        // remap the entry
        if (null != annotationMapping)
        {
            it = annotationMapping.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                PDFAnnotation annotation = (PDFAnnotation) entry.getKey();

                // Check if the annotation has a structure parent key
                if (!annotation.dictionaryContains(ASName.k_StructParent))
                    continue;

                // An annotation without StructParent is skipped. A key with no source entry fails
                // in mapParentTreeEntry. When no subtree is mapped, the copied annotation keeps
                // its old key.
                int structParentKey = annotation.getDictionaryIntValue(ASName.k_StructParent).intValue();

                // Get the subtree that matches the struct parent entry
                PDFStructureContentInterface subtree = mapParentTreeEntry(structParentKey,
                                                                          srcParentTree,
                                                                          allocationMap);
                // Add the sub tree to the parent tree
                // and retrieve the new structure parent key
                if (null == subtree)
                    continue;

                try
                {
                    // Add to the parent tree
                    structParentKey = this.getStructureRoot().addParentTree(subtree);
                    // New allocation key
                    structParentKey--;
                }
                catch (PDFInvalidParameterException e)
                {
                    throw new PDFInvalidDocumentException("Invalid structure", e);
                }
                // Set the structure parent mapping
                ((PDFAnnotation) entry.getValue()).setDictionaryIntValue(ASName.k_StructParent, structParentKey);
            }
        }


        // Remap the ID Tree
        this.remapIdTree(srcTree, allocationMap);

        // extract the keys in the mapping
        if (null != xObjectMapping)
        {
            // Process every form XObject in the map
            Iterator it_1 = xObjectMapping.keySet().iterator();
            Object key = null;
            while (it_1.hasNext())
            {
                key = it_1.next();
                // check if the PDFObject is a form
                if (key instanceof PDFXObjectForm)
                {
                    PDFXObjectForm srcForm = (PDFXObjectForm) key;
                    PDFXObjectForm destForm = (PDFXObjectForm) xObjectMapping.get(srcForm);
                    // StructParent is checked before StructParents. The destination form is
                    // written under whichever key the source form used.
                    if (srcForm.dictionaryContains(ASName.k_StructParent))
                    {
                        // the key
                        int structParentKey = srcForm.getDictionaryIntValue(ASName.k_StructParent).intValue();

                        // Get the subtree that matches the struct parent entry
                        PDFStructureContentInterface subtree = mapParentTreeEntry(structParentKey,
                                                                                  srcParentTree,
                                                                                  allocationMap);
                        // Add the sub tree to the parent tree
                        // and retrieve the new structure parent key
                        if (null != subtree)
                        {
                            try
                            {
                                // Add to the parent tree
                                structParentKey = this.getStructureRoot().addParentTree(subtree);
                                // New allocation key
                                structParentKey--;
                            }
                            catch (PDFInvalidParameterException e)
                            {
                                throw new PDFInvalidDocumentException("Invalid structure", e);
                            }
                            // Set the structure parent mapping
                            destForm.setDictionaryIntValue(ASName.k_StructParent, structParentKey);
                        }
                    }
                    else if (srcForm.dictionaryContains(ASName.k_StructParents))
                    {
                        // the key
                        int structParentKey = srcForm.getDictionaryIntValue(ASName.k_StructParents).intValue();

                        // Get the subtree that matches the struct parent entry
                        PDFStructureContentInterface subtree = mapParentTreeEntry(structParentKey,
                                                                                  srcParentTree,
                                                                                  allocationMap);
                        // Add the sub tree to the parent tree
                        // and retrieve the new structure parent key
                        if (null != subtree)
                        {
                            try
                            {
                                // Add to the parent tree
                                structParentKey = this.getStructureRoot().addParentTree(subtree);
                                // New allocation key
                                structParentKey--;
                            }
                            catch (PDFInvalidParameterException e)
                            {
                                throw new PDFInvalidDocumentException("Invalid structure", e);
                            }
                            // Set the structure parent mapping
                            destForm.setDictionaryIntValue(ASName.k_StructParents, structParentKey);
                        }
                    }
                }
            }
        }
        // check if mapping of bookmarks and bookmark nodes is in progress
        if (updatedBookmarkMapping != null)
        {
            Iterator it_2 = updatedBookmarkMapping.keySet().iterator();
            PDFBookmarkNode key = null;
            PDFStructureElement structureElement = null;
            while (it_2.hasNext())
            {
                key = (PDFBookmarkNode) it_2.next();
                // Only bookmarks that carry a structure element are updated. The copy is pointed
                // at the clone recorded for that element.
                if ((key instanceof PDFBookmark) &&
                    (((PDFBookmark) key).hasStructureElement()))
                {
                    // get the cloned structure element
                    structureElement = (PDFStructureElement) allocationMap.get(((PDFBookmark)key).getStructureElement());
                    ((PDFBookmark) updatedBookmarkMapping.get(key)).setStructureElement(structureElement);
                }
            }
        }

    }


    /**
     * Gives every cloned element that had an ID a unique ID in the destination and enters it in
     * the ID tree. IDs are set on the elements first, and the tree entries are added afterwards.
     */
    private void remapIdTree(StructureTreeHelper srcTree,
        LimittedAllocationMap allocationMap)
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
    {
        boolean addIdTree = false;
        // Construct a small array list
        ArrayList mappings = new ArrayList();
        // Index for the above list
        int index = 0;
        ASString destId = null;

        // Extract the source id tree
        PDFStructureIDTree srcIdTree = srcTree.getStructureRoot().getIdTree();
        if (null == srcIdTree)
            return;
        // Get the last key
        ASString latestKey = null;
        // Walk the keys
        Iterator entries = srcIdTree.iterator();
        // Process id's
        PDFTree.Entry entry = null;
        while (entries.hasNext())
        {
            entry = (PDFTree.Entry) entries.next();
            ASString key = (ASString) entry.getKey();
            // Check if the ID tree needs to be created
            if (null == this.idTree)
            {
                // Create the id tree
                this.idTree = PDFStructureIDTree.newInstance(this.document);
                // The ID tree is created on first use, but it is attached to the root only when at
                // least one entry was added.
                addIdTree = true;
            }

            // Test that the key is unique
            // Return a new key
            destId = StructureUtil.checkID(key, latestKey, this.idTree);

            // Retrieve the allocation
            PDFStructureElement destElement = (PDFStructureElement) allocationMap.get((PDFStructureElement) entry.getValue());
            // An ID whose element was not cloned is not carried over.
            if (null != destElement)
            {
                // Update the value to the key
                destElement.setID(destId);
                // Cache the key, value pairing
                mappings.add(index++, destId);
                // Cache the value
                mappings.add(index++, destElement);
            }
        }

        // Add the new entries to the destination tree
        if (!mappings.isEmpty())
        {
            // Walk the mappings
            Iterator it = mappings.iterator();
            ASString key = null;
            PDFStructureElement value = null;
            while (it.hasNext())
            {
                // The list alternates ID and element, so it always has an even length and is read
                // two items at a time.
                key = (ASString) it.next();
                value = (PDFStructureElement) it.next();
                // Add the entry to the tree
                this.idTree.addEntry(key, value);
            }
            // Check if the tree need to be created
            if (addIdTree)
            {
                this.structureRoot.setIDTree(this.idTree);
            }
        }
    }

    /**
     * Maps one source parent-tree entry into the destination. The type 5 branch handles an array,
     * as the cast shows. Each element in it is replaced by its clone, or by a null entry when
     * there is none, so positions stay aligned with the MCIDs they are indexed by. A single
     * element maps to its clone, or to null when it was not cloned.
     */
    private PDFStructureContentInterface mapParentTreeEntry(int structParentKey, PDFStructureParentTree srcParentTree, LimittedAllocationMap allocationMap)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosObject content = null;
        PDFStructureContentInterface destTree = null;

        // Retrieve the content using the structure parent key
        PDFStructureContentInterface srcContent = srcParentTree.getEntry(structParentKey);

        // A missing entry is an error
        if (srcContent == null)
        {
            // Every StructParent or StructParents key that is followed must have an entry in the
            // source parent tree.
            throw new PDFInvalidDocumentException("Struct entry for key " + structParentKey + " not found in structure parent tree");
        }

        // Retrieve the CosObject reference.
        CosObject value = srcContent.getCosObject();
        // An entry that wraps no object maps to nothing, and the caller leaves the key unchanged.
        if ( null == value)
        {
            return null;
        }

        // Check if the value is an array
        if (value.getType() == CosObject.t_Array)
        {
            // Build a content array of the mapped elements
            CosArray destKids = document.getCosDocument().createCosArray();
            destTree = PDFStructureContentArray.getInstance(destKids);

            for (int i = 0; i<((CosArray)value).size(); i++)
            {
                // Retrieve the kid
                content = ((CosArray)value).get(i);

                // wrap the content as a PDF Structure Element
                PDFStructureContentInterface kid = PDFStructureElement.getInstance(content);
                // Retrieve the mapping
                PDFStructureElement mapping = (PDFStructureElement) allocationMap.get(kid != null ? kid.getPDFCosObject() : null);
                // Null mapping
                if (null != mapping)
                    ((PDFStructureContentArray) destTree).addContent(mapping);
                else
                    ((PDFStructureContentArray) destTree).getCosArray().add(document.getCosDocument().createCosNull());
            }
        }
        else
        {
            PDFStructureElement srcRoot = PDFStructureElement.getInstance(value);
            destTree = (PDFStructureElement) allocationMap.get(srcRoot);
        }

        return destTree;
    }

    /**
     * Callback set for walkStructure. onVisit returning null prunes the subtree. acceptPage
     * returning false prunes the subtree and clears collecting. setCollecting returns the previous
     * state.
     */
    private interface StructureVisitor
    {
        PDFStructureContentInterface onVisit(PDFStructureNode parent, PDFStructureContentInterface content)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException;

        PDFStructureContentInterface onLeave(PDFStructureNode parent, PDFStructureContentInterface content)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException;

        boolean acceptPage(PDFStructureContentInterface content)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException;

        boolean setCollecting(boolean collect);

    }

    /**
     * Walks one structure node and its descendants depth-first. A node whose page the visitor
     * rejects is pruned, and the visitor stops collecting; a node with no page is always accepted
     * and inherits the current collecting state. Non-element content is returned after onVisit
     * without descending. An element with no kids gets onLeave with the caller's parent. Otherwise
     * each kid is walked with the value onVisit returned as its parent. Callers ignore the return
     * value.
     */
    private PDFStructureContentInterface walkStructure(
            PDFStructureNode parent,
            PDFStructureContentInterface content,
            StructureVisitor visitor)
        throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
    {
        // Check if the content is null
        if (null == content)
            return null;

        // Check if the content belongs to an accepted page.
        if (!visitor.acceptPage(content))
        {
            // Turning collecting off here means that later page-less content is not cloned or
            // collected until acceptPage sees a page that is in the set again.
            visitor.setCollecting(false);
            return null;
        }

        // Invoke onVisit
        PDFStructureContentInterface visited = visitor.onVisit(parent, content);
        if (null == visited)
            return null;

        // Check the type
        if (!content.getStructureType().equals(PDFStructureType.Element))
            return content;

        PDFStructureElement element = (PDFStructureElement) content;
        PDFStructureContentInterface currentNode = element.getContent();
        if (null == currentNode)
            return visitor.onLeave(parent, element);

        PDFStructureContentIterator it = currentNode.contentIterator();

        // The element itself is returned unless some kid was pruned or rejected; any such kid
        // makes the result null.
        PDFStructureContentInterface leftoverKids = element;
        // Walk the children
        while (it.hasNext())
        {
            // Retrieve the next element: either content or a kid bundle
            currentNode = it.next();
            // Kids are walked under the object onVisit returned, not under the source element.
            // Both visitors return the source content, so the walk stays on the source tree.
            currentNode = walkStructure((PDFStructureElement) visited, currentNode, visitor);
            // If it fails just skip to the next node
            if (null == currentNode)
            {
                leftoverKids = null;
                continue;
            }
            else if (currentNode.getStructureType() == PDFStructureType.Element)
            {
                // onLeave runs after the whole subtree of the kid has been walked. A kid that had
                // no kids of its own already got onLeave inside the recursive call, so it can be
                // left twice. cloneElement returns the stored clone on a repeat visit, so cloning
                // is not duplicated.
                visitor.onLeave(parent, currentNode);
            }
        }

        return leftoverKids;
    }

    /**
     * Clones structure elements and page content into this document for the pages in pageMap.
     * allocMap records each source node's clone, and objectMap maps each page, field, annotation
     * and XObject to its copy.
     */
    private class CloningVisitor implements StructureVisitor
    {
        protected Map<CosObject, CosObject> objectMap;
        protected Map<ASName, ASName> roleNameMap;
        protected Map<ASName, ASName> classNameMap;
        protected LimittedAllocationMap allocMap;
        protected Map<PDFPage, PDFPage> pageMap;
        protected Map<PDFXObject, PDFXObject> xObjectMap;
        protected Map<PDFAnnotation, PDFAnnotation> annotationMap;
        protected Map<PDFFieldNode, PDFFieldNode> fieldMap;
        protected boolean collecting;
        protected PDFDocument document;
        protected int mcidOffset;
        private MCIDTracker mcidTracker;

        CloningVisitor(Map<PDFPage, PDFPage> pageMapping,
                       Map<PDFAnnotation, PDFAnnotation> annotationMapping,
                       Map<PDFFieldNode, PDFFieldNode> fieldMapping,
                       Map<PDFXObject, PDFXObject> xObjectMapping,
                       Map<ASName, ASName> roleMapRenames,
                       Map<ASName, ASName> classNames,
                       int htmlElementCount,
                       MCIDTracker mcidTracker)
        {
            // Set the document
            this.document = StructureTreeHelper.this.document;
            // Construct the Object map
            // Compute the estimated size
            int size = (null == pageMapping ? 0 : pageMapping.size()) +
                (null == annotationMapping ? 0 :annotationMapping.size()) +
                (null == fieldMapping ? 0 : fieldMapping.size());
            int xsize = null == xObjectMapping ? 0 : xObjectMapping.size();
            float loadFactor = 0.75f;
            // The capacity is sized so that every mapping fits without rehashing at load factor
            // 0.75. For example, 30 mappings give 30 / 0.75 + 1 = 41 slots.
            int tableSize = (int) ((size + xsize) / 0.75 + 1.0);
            objectMap = new HashMap<CosObject, CosObject>(tableSize, loadFactor);
            // Add the mappings
            addObjectMappings(objectMap, pageMapping);
            addObjectMappings(objectMap, fieldMapping);
            addObjectMappings(objectMap, annotationMapping);
            addObjectMappings(objectMap, xObjectMapping);
            // Capture the page mapping
            this.pageMap = pageMapping;
            // Capture the XObject Map
            this.xObjectMap = xObjectMapping;
            // Missing maps are replaced with empty ones, so lookups during cloning never meet
            // null. pageMap is kept as given.
            if (null == this.xObjectMap)
            {
                this.xObjectMap = new HashMap<PDFXObject, PDFXObject>();
            }
            // Capture the Annotation Map
            this.annotationMap = annotationMapping;
            if (null == this.annotationMap)
            {
                this.annotationMap = new HashMap<PDFAnnotation, PDFAnnotation>();
            }
            // Capture the Field Map
            this.fieldMap = fieldMapping;
            if (null == this.fieldMap)
            {
                this.fieldMap = new HashMap<PDFFieldNode, PDFFieldNode>();
            }
            // Create a limitted allocation map
            this.allocMap = new LimittedAllocationMap();
            // Capture the role name map
            this.roleNameMap = roleMapRenames;
            // Capture the class name map
            this.classNameMap = classNames;
            // Capture the offset
            this.mcidOffset = htmlElementCount;

            this.mcidTracker = mcidTracker;
        }

        private final <A extends PDFCosObject, B extends PDFCosObject> void addObjectMappings(Map<CosObject, CosObject> objectMap, Map<A, B> mapping)
        {
            if ((null == objectMap) ||
                (null == mapping))
                return;

            Iterator<Map.Entry<A, B>> entries = mapping.entrySet().iterator();
            while (entries.hasNext())
            {
                Map.Entry<A, B> entry = entries.next();
                objectMap.put(entry.getKey().getCosObject(), entry.getValue().getCosObject());
            }
        }


        /**
         * Content with no page is always accepted and leaves the collecting state unchanged.
         * Content on a mapped page is accepted and turns collecting on. Content on any other page
         * is rejected.
         */
        @Override
        public boolean acceptPage(PDFStructureContentInterface content) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // Retrieve the page object of the structure element
            PDFPage page = content.getPage();
            if (null == page)
                return true;

            // Check if the page is part of the mapped pages
            if (this.pageMap.containsKey(page))
            {
                setCollecting(true);
                return true;
            }
            else
                return false;
        }

        /**
         * Page-content entries are cloned here, when the walk reaches them. Elements are cloned as
         * their kids' parents or through onLeave.
         */
        @Override
        public PDFStructureContentInterface onVisit(PDFStructureNode parent, PDFStructureContentInterface content)
                throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
        {
            PDFStructureContentInterface dest = content;
            // Only content reached while collecting is on, meaning under a page in pageMap, is
            // cloned. The clone is attached to the clone of its source parent, which is created on
            // demand. A null clone, such as an Obj reference that could not be cloned, is dropped.
            if (collecting)
            {
                // Only page content is cloned here
                if (PDFStructureType.PageContent.contains(content.getStructureType()))
                {
                    // Clone the parent
                    PDFStructureElement destParent = cloneElement((PDFStructureElement) parent);
                    // Clone the content
                    dest = cloneContent(content);
                    if (null != dest)
                    {
                        // Add the content to the parent
                        destParent.addContent(dest);
                    }
                }
            }
            // The source content is returned, not the clone, so walkStructure keeps descending the
            // source tree; the clone is reachable only through its cloned parent.
            return content;
        }

        /**
         * Clones the element that has just been left while collecting, so an element whose kids
         * produced no page content is still copied.
         */
        @Override
        public PDFStructureContentInterface onLeave(PDFStructureNode parent, PDFStructureContentInterface content)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
        {
            if (collecting)
            {
                cloneElement((PDFStructureElement) content);
            }

            return content;
        }

        /**
         * Returns the previous state, so a caller can restore it.
         */
        @Override
        public boolean setCollecting(boolean doCollect)
        {
            boolean didCollect = this.collecting;
            this.collecting = doCollect;
            return didCollect;
        }

        protected LimittedAllocationMap getAllocationMap()
        {
            return this.allocMap;
        }

        /**
         * Returns the stored clone if the element was cloned before, so every source element maps
         * to exactly one destination element. Otherwise it copies the dictionary, rewrites S, P,
         * Pg and C, links the clone under its cloned parent, and records the pair in allocMap. K
         * is not copied; kids are added later as their own clones attach through addContent.
         */
        private PDFStructureElement cloneElement(PDFStructureElement srcElement)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException
        {
            // Check if the element has been cloned before
            if (this.allocMap.containsKey(srcElement))
            {
                // Return the stored value
                return (PDFStructureElement) this.allocMap.get(srcElement);
            }
            else
            {
                // Extract the source cos object
                CosDictionary srcDict = (CosDictionary) srcElement.getCosObject();
                // Clone the dictionary
                CosDictionary destDict = CosUtils.cloneOrdinaryKeys(this.document.getCosDocument(),
                                                                    cloneMgr,
                                                                    srcDict,
                                                                    elementKeys);
                // Create and new PDFStructureElement and add the new dictionary
                PDFStructureElement destElement = PDFStructureElement.getInstance(destDict);

                /*
                 * Map each key
                 */
                // Check the structure type. rename the as necessary
                ASName name = srcDict.getName(ASName.k_S);
                if (null != name)
                {
                    // Check if the name has been mapped
                    if (null != this.roleNameMap)
                    {
                        if (this.roleNameMap.containsKey(name))
                            name = this.roleNameMap.get(name);
                    }

                    destDict.put(ASName.k_S, name);
                }

                // Extract the parent
                PDFStructureNode parent = null;
                CosDictionary parentDict = srcDict.getCosDictionary(ASName.k_P);
                if (null != parentDict)
                    parent = PDFStructureUtils.getNode(parentDict);
                // The parent is resolved before the element is linked, so ancestors are cloned
                // top-down through recursion. A source root maps to the destination root, and a
                // source element maps to its clone.
                if (null != parent)
                {
                    // Recurse on the parent and check if it has been cloned
                    PDFStructureNode srcParent = parent;

                    // Flag contents have not been added to the parent
                    boolean addContents = false;

                    // Check if the mapping has been created yet
                    parent = (PDFStructureNode) this.allocMap.get(srcParent);
                    // Check if it is still null
                    if (null == parent)
                    {
                        if (srcParent.getStructureType().equals(PDFStructureType.Root))
                        {
                            // Check if the root node needs to be created
                            if (null == structureRoot)
                            {
                                // With no destination root, a new root is created with this
                                // element as its first kid. addContents records that, so the
                                // element is not added a second time below.
                                structureRoot = PDFStructureRoot.newInstance(this.document, destElement);
                                this.allocMap.put(srcParent, structureRoot);
                                // Flag the content has been added to the nodes
                                addContents = true;
                            }

                            // An existing destination root is reused. The element is appended to
                            // it below, after any kids already there.
                            parent = structureRoot;
                        }
                        else if (srcParent.getStructureType() == PDFStructureType.Element)
                        {
                            // Recurse on the parent element
                            parent = cloneElement((PDFStructureElement) srcParent);
                            // Map the two
                            this.allocMap.put(srcParent, parent);
                        }
                    }

                    // Check the parent in case the above failed
                    if (null == parent)
                        throw new PDFInvalidDocumentException("Invalid structure");
                    else
                        destDict.put(ASName.k_P, parent.getCosObject());

                    // Check flag
                    if (!addContents)
                        parent.addContent(destElement);
                }

                // Extract the page object
                PDFPage page = PDFPage.getInstance(srcDict.get(ASName.k_Pg));
                // The page is replaced only when it is in pageMap. An unmapped page keeps the
                // source page reference.
                if (null != page)
                {
                    // Check if the page has been mapped
                    if (this.pageMap.containsKey(page))
                        page = this.pageMap.get(page);
                    destDict.put(ASName.k_Pg, page.getCosObject());
                }
                // Extract the class names
                CosObject classNames = srcDict.get(ASName.k_C);
                if (null != classNames)
                {
                    CosObject destClasses = null;
                    // Check if the value is a NameObject
                    switch(classNames.getType())
                    {
                    // Type 3 is read as a name, as nameValue shows. A single class name is renamed
                    // through classNameMap when the two class maps clashed.
                    case CosObject.t_Name:
                        ASName className = classNames.nameValue();
                        // Check if a mapping exist for the rename of class names
                        if (null != this.classNameMap)
                        {
                            if (this.classNameMap.containsKey(className))
                                className = this.classNameMap.get(className);
                        }
                        // Just clone and add the value
                        destClasses = document.getCosDocument().createCosName(className);
                        break;
                    // Type 5 is read as an array, as the cast shows. Each class name in the array
                    // is renamed in place and its position is kept.
                    case CosObject.t_Array:
                        // Retrieve the array
                        CosArray srcClasses = (CosArray) classNames;
                        CosArray destClassArray = document.getCosDocument().createCosArray();
                        for (int i = 0; i < srcClasses.size(); i++)
                        {
                            className = srcClasses.getName(i);
                            // Check if a mapping exist for the rename of class names
                            if (null != this.classNameMap)
                            {
                                if (this.classNameMap.containsKey(className))
                                    className = this.classNameMap.get(className);
                            }
                            destClassArray.add(i, document.getCosDocument().createCosName(className));
                        }
                        destClasses = destClassArray;
                        break;
                    // C must be a name or an array of names. Any other type fails the whole copy.
                    default:
                        throw new PDFInvalidDocumentException("Invalid Structure: invalid class name");
                    }

                    destDict.put(ASName.k_C, destClasses);
                }

                this.allocMap.put(srcElement, destElement);

                return destElement;
            }
        }

        /**
         * Clones one piece of page content: an MCID number, or a content dictionary such as an
         * MCR. A referenced page must be in pageMap or the copy fails. Returns null when an Obj
         * reference cannot be cloned, and the caller then drops the content.
         */
        private PDFStructureContentInterface cloneContent(PDFStructureContentInterface content)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
        {
            // Check the type
            if (content.getStructureType() == PDFStructureType.MCID)
            {
                Integer mcidValue = ((PDFStructureMCID) content).getMCID();
                int mcidNumber = mcidValue != null ? mcidValue.intValue() : 0;

                // Increase by the offset
                mcidNumber = mcidNumber + this.mcidOffset;
                // The MCID is shifted by the offset so it does not collide with MCIDs already in
                // the destination, and the tracker records the highest value used. For example,
                // MCID 4 with offset 10 becomes 14, and the tracker's maximum becomes at least 14.
                // A missing MCID counts as 0.
                this.mcidTracker.raiseMaxMCID(mcidNumber);
                return PDFStructureMCID.newInstance(this.document,
                                                    mcidNumber);

            }

            // Extract the source cos object
            CosDictionary srcDict = (CosDictionary) ((PDFCosObject)content).getCosObject();
            // Clone the dictionary
            CosDictionary destDict = CosUtils.cloneOrdinaryKeys(this.document.getCosDocument(),
                                                                cloneMgr,
                                                                srcDict,
                                                                contentKeys);

            // Extract the page object
            PDFPage page = PDFPage.getInstance(((PDFStructureContentScalar) content).getDictionaryCosObjectValue(ASName.k_Pg));
            if (null != page)
            {
                // Look up the mapped page
                page = this.pageMap.get(page);
                // Check if the page was mapped
                if (null != page)
                {
                    // Add to the dictionary
                    destDict.put(ASName.k_Pg, page.getCosObject());
                }
                else
                    throw new PDFInvalidDocumentException("Invalid structure: referenced page cannot be cloned.");
            }
            // Extract the stream owner
            CosObject streamOwner = ((CosDictionary)((PDFCosObject)content).getCosObject()).get(ASName.k_StmOwn);
            // A stream owner that was already cloned as part of the page, annotation, field or
            // XObject mappings is reused, so the reference points at the copy the destination
            // actually holds.
            if (null != streamOwner)
            {
                // See if the stream owner has been cloned
                CosObject streamOwner2 = this.lookupClone(streamOwner);
                // check for null before attempting to clone a stream owner
                if (null == streamOwner2)
                    streamOwner2 = cloneMgr.clone(streamOwner);

                if (null != streamOwner2)
                    destDict.put(ASName.k_StmOwn, streamOwner2);
            }

            // Extract the streams
            CosStream srcStream = (CosStream) ((PDFStructureContentScalar) content).getDictionaryCosObjectValue(ASName.k_Stm);
            if (null != srcStream)
            {
                // Wrap the stream
                PDFXObjectForm srcForm = PDFXObjectForm.getInstance(srcStream);
                // Check if the form has been cloned
                CosStream destStream = null;
                // A form already cloned with the pages is reused, so marked content keeps pointing
                // at the same stream the destination page draws. Only a form outside the mapping
                // is cloned again.
                if (this.xObjectMap.containsKey(srcForm))
                {
                    // Use the already cloned stream
                    destStream = this.xObjectMap.get(srcForm).getCosStream();
                }
                else
                {
                    // Deep clone the source stream
                    destStream = (CosStream) cloneMgr.clone(srcStream);
                }

                if (null != destStream)
                {
                    // Add to the dictionary
                    destDict.put(ASName.k_Stm, destStream);
                }
            }

            // Extract the obj content
            CosObject objValue = ((PDFStructureContentScalar) content).getDictionaryCosObjectValue(ASName.k_Obj);
            // The Obj reference resolves to its mapped clone when one exists. A page, annotation
            // or XObject with no mapping yields null, and the whole content item is dropped, not
            // left pointing into the source document.
            if (null != objValue)
            {
                // Clone the object
                objValue = cloneObject(this.document, objValue);
                if (null != objValue)
                {
                    // If there is a cloned object add to the dictionary
                    destDict.put(ASName.k_Obj, objValue);
                }
                // Otherwise, nothing to add to the dictionary
                else
                {
                    return null;
                }
            }

            // Check if the subclass is a Marked Content Reference
            if (content.getStructureType() == PDFStructureType.MCR)
            {
                // Extract the MCID key
                Integer mcid = ((PDFStructureMCR) content).getMCID();
                // An MCR's MCID gets the same offset as a bare MCID, so it stays in step with the
                // renumbered marked content.
                if (null != mcid)
                {
                    int mcidInt = mcid.intValue();
                    mcidInt = mcidInt + this.mcidOffset;
                    this.mcidTracker.raiseMaxMCID(mcidInt);
                    destDict.put(ASName.k_MCID, mcidInt);
                }
            }

            return PDFStructureContentFactory.getInstance(destDict);
        }

        /**
         * Clones an object that content refers to through Obj. A mapped object resolves to its
         * clone. An unmapped page, annotation, XObject or field node returns null. Scalars are
         * cloned directly, and types 5 and 6 are walked as array and dictionary, as the casts
         * show. Any other type returns null.
         */
        private CosObject cloneObject(PDFDocument doc, CosObject obj)
                throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
            CosObject clone = null;

            // See if we already have this one cloned
            clone = this.lookupClone(obj);

            if (null != clone)
                return clone;

            if (isPageOrAnnotation(doc, obj))
                return clone;

            if (obj instanceof CosScalar) {
                clone = cloneMgr.clone(obj);
            } else if (obj.getType() == CosObject.t_Array) {
                clone = cloneArray(doc, (CosArray)obj);
            } else if (obj.getType() == CosObject.t_Dictionary) {
                clone = cloneDictionary(doc, (CosDictionary)obj);
            }

            return clone;
        }

        /**
         * Copies a dictionary entry by entry and omits entries whose value clones to null. The
         * result is created lazily, so a dictionary in which nothing survives, or an empty one,
         * returns null. A nested dictionary resolves to its mapped clone first and is skipped when
         * it is an unmapped page, annotation, XObject or field node.
         */
        private CosDictionary cloneDictionary(PDFDocument doc, CosDictionary srcDict)
                throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
            CosDictionary destDict = null;

            Iterator keys = srcDict.keyIterator();
            while (keys.hasNext()) {
                ASName key = (ASName)keys.next();
                CosObject srcSubObject = srcDict.get(key);
                CosObject destSubObject = null;

                if (srcSubObject instanceof CosScalar) {
                    destSubObject = cloneMgr.clone(srcSubObject);
                } else if (srcSubObject.getType() == CosObject.t_Array) {
                    destSubObject = cloneArray(doc, (CosArray)srcSubObject);
                } else if (srcSubObject.getType() == CosObject.t_Dictionary) {
                    destSubObject = lookupClone(srcSubObject);

                    if (null == destSubObject && isPageOrAnnotation(doc, srcSubObject) == false) {
                        //check if object has to be cloned or ref copied.
                        destSubObject = cloneDictionary(doc, (CosDictionary)srcSubObject);
                    }
                }
                if (null != destSubObject) {
                    if (null == destDict) {
                        destDict = doc.getCosDocument().createCosDictionary();
                    }

                    destDict.put(key, destSubObject);
                }
            }
            return destDict;
        }

        /**
         * Copies an array element by element and omits elements that clone to null. Like
         * cloneDictionary, the result is created lazily, so an empty source array returns null.
         */
        private CosArray cloneArray(PDFDocument doc, CosArray src)
                throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
            CosArray destArray = null;

            for (int i = 0; i < src.size(); i++) {
                CosObject destObject = null;
                CosObject srcSubObject = src.get(i);

                if (srcSubObject instanceof CosScalar) {
                    destObject = cloneMgr.clone(srcSubObject);
                } else if (srcSubObject.getType() == CosObject.t_Array) {
                    destObject = cloneArray(doc, (CosArray)srcSubObject);
                } else if (srcSubObject.getType() == CosObject.t_Dictionary) {
                    destObject = lookupClone(srcSubObject);

                    if (null == destObject && isPageOrAnnotation(doc, srcSubObject) == false) {
                        destObject = cloneDictionary(doc, (CosDictionary)srcSubObject);
                    }
                }
                if (null != destObject) {
                    if (null == destArray) {
                        destArray = doc.getCosDocument().createCosArray();
                    }

                    destArray.add(destObject);
                }
            }
            return destArray;
        }

        /**
         * Looks up a clone in the page, field, annotation and XObject mappings collected at
         * construction time. Returns null when there is no mapping.
         */
        private CosObject lookupClone(CosObject obj) {
            if (null == obj) {
                return null;
            }

            return objectMap.get(obj);
        }

        /**
         * True for a dictionary whose Type is Page, Annot or XObject, and for an untyped
         * dictionary that PDFFieldUtils reports as a field node. Such objects are referenced only
         * through their mappings and are never deep-cloned. A non-dictionary, or a PDFException
         * raised during the check, counts as false.
         */
        private boolean isPageOrAnnotation(PDFDocument doc, CosObject obj) {
        // This object SHOULD be a dictionary...
            try {
                if (obj.getType() == CosObject.t_Dictionary) {
                    ASName objectType = ((CosDictionary)obj).getName(ASName.k_Type);
                    if (null != objectType) {
                        return (   objectType.equals(ASName.k_Page)
                                || objectType.equals(ASName.k_Annot)
                                || objectType.equals(ASName.k_XObject) );
                    } else if (obj.getType() == CosObject.t_Stream) {
                        ASName subType = ((CosDictionary)obj).getName(ASName.k_Subtype);
                        if (null != subType) {
                            return (   subType.equals(ASName.k_Image)
                                    || subType.equals(ASName.k_Form) );
                        }
                    } else {
                        // Test for a form field
                        return PDFFieldUtils.isFieldNode(doc, (CosDictionary)obj);
                    }
                }
            } catch (PDFException e) {
            }
            return false;
        }

    }

    // Clones without renaming roles or classes and without an MCID offset
    private class SimpleCloneVisitor extends CloningVisitor
    {
        /**
         * Clones with no role or class renames and an MCID offset of 0. A fresh tracker is used,
         * so nothing raised during a merge reaches any other tracker.
         */
        SimpleCloneVisitor(Map<PDFPage, PDFPage> pageMapping,
                           Map<PDFAnnotation, PDFAnnotation> annotationMapping,
                           Map<PDFFieldNode, PDFFieldNode> fieldMapping,
                           Map<PDFXObject, PDFXObject> xObjectMapping)
        {
            super(pageMapping,
                  annotationMapping,
                  fieldMapping,
                  xObjectMapping,
                  null,
                  null,
                  0,
                  new MCIDTracker());
        }
    }

    /**
     * Collects, in leave order, the structure elements that lie under pages in the removal set.
     * Only onLeave adds entries, and walkStructure only calls onLeave with elements, so every
     * collected entry is a PDFStructureElement. The collecting flag turns on at the first accepted
     * page and off at the first rejected one.
     */
    private static class PageFilterVisitor implements StructureVisitor
    {
        PDFPageWrapperSet pageSet;
        List<PDFStructureContentInterface> collected;
        boolean collecting;

        PageFilterVisitor(PDFPageWrapperSet pages,
                          List<PDFStructureContentInterface> collectList)
        {
            this.collected = collectList;
            this.collecting = false;
            this.pageSet = pages;
        }

        @Override
        public boolean acceptPage(PDFStructureContentInterface content) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // Retrieve the page object of the structure element
            PDFPage page = content.getPage();
            if (null == page)
                return true;

            // Check if the page is part of the set to remove
            if (this.pageSet.contains(page))
            {
                setCollecting(true);
                return true;
            }
            else
                return false;
        }

        @Override
        public PDFStructureContentInterface onVisit( PDFStructureNode parent, PDFStructureContentInterface content)
        {
            return content;
        }

        @Override
        public PDFStructureContentInterface onLeave( PDFStructureNode parent, PDFStructureContentInterface content)
        {
            // onVisit never prunes, so every accepted node is reached, and the flag alone decides
            // what is collected.
            if (this.collecting)
                this.collected.add(content);

            return content;
        }

        @Override
        public boolean setCollecting( boolean doCollect)
        {
            boolean collect = this.collecting;
            this.collecting = doCollect;
            return collect;
        }

    }
}
