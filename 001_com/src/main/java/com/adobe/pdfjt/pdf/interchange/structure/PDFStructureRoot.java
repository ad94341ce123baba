/*
 * Wraps a document's structure tree root dictionary and gives typed access to its parent tree,
 * role map, class map and ID tree entries. getInstance reuses a cached wrapper for an existing
 * dictionary and creates one only on a cache miss. newInstance builds a root only when the catalog
 * has none, and it also installs a MarkInfo dictionary with Marked set. procureParentTree creates
 * the parent tree lazily. addParentTree hands out integer keys for it and keeps the
 * ParentTreeNextKey entry one past the last key used.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;

public class PDFStructureRoot extends PDFStructureNode
{
    /**
     * Wraps an existing dictionary; getInstance uses it when no cached wrapper exists.
     */
    private PDFStructureRoot(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Builds a fresh root for the document and tags it with Type StructTreeRoot. Only newInstance
     * calls it, after checking that the catalog has no root.
     */
    private PDFStructureRoot(PDFDocument document)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        super(document);
        setDictionaryNameValue(ASName.k_Type, ASName.k_StructTreeRoot);
    }

    /**
     * Returns null for a null COS object. Otherwise it returns the wrapper already cached for that
     * dictionary, constructing a new one only when the cache has none.
     */
    public static PDFStructureRoot getInstance(CosDictionary cosStructureRoot)
    throws PDFInvalidDocumentException
    {
        if(PDFCosObject.checkNullCosObject(cosStructureRoot) == null)
        {
            return null;
        }

        PDFStructureRoot ret = PDFCosObject.getCachedInstance(cosStructureRoot, PDFStructureRoot.class);
        if (ret == null)
        {
            ret = new PDFStructureRoot(cosStructureRoot);
        }
        return ret;
    }

    /**
     * Creates and attaches a structure root. If the catalog already has one, it returns null
     * without changing anything, so it never replaces an existing tree.
     */
    public static PDFStructureRoot newInstance(PDFDocument document)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        PDFCatalog catalog = document.requireCatalog();

        if(catalog.hasStructureRoot())
        {
            return null;
        }
        PDFStructureRoot structureRoot = new PDFStructureRoot(document);

        //Mark the CatalogDictionary
        PDFMarkInfo markInfo = PDFMarkInfo.getInstance(document.getCosDocument().createDirectCosDictionary());
        // The MarkInfo is built as a direct dictionary with Marked true, then set on the catalog
        // alongside the new root.
        markInfo.setMarked(true);

        catalog.setStructureRoot(structureRoot);
        catalog.setMarkInfo(markInfo);

        return structureRoot;
    }

    /**
     * Same as newInstance(document), but also adds structureElement to the new root's content.
     * When a root already exists it returns null, and the element is not added anywhere.
     */
    public static PDFStructureRoot newInstance(PDFDocument document,
                                               PDFStructureElement structureElement)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        PDFStructureRoot structureRoot = PDFStructureRoot.newInstance(document);
        if(structureRoot == null)
        {
            return null;
        }

        structureRoot.addContent(structureElement);

        return structureRoot;
    }

    // ==================================================
    // = All available accessor methods for this object =
    // ==================================================
    @Override
    public PDFStructureType getStructureType()
    {
        // Always Root for this class.
        return PDFStructureType.Root;
    }
    public PDFStructureParentTree getParentTree()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return PDFStructureParentTree.getInstance(getCosDictionary().get(ASName.k_ParentTree));
    }

    /**
     * Returns the existing parent tree, or creates one, stores it under ParentTree and resets the
     * next key, so later addParentTree calls start numbering at 0.
     */
    public PDFStructureParentTree procureParentTree()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        PDFStructureParentTree parentTree = getParentTree();
        if (parentTree == null)
        {
            parentTree = PDFStructureParentTree.newInstance(getPDFDocument());
            getCosDictionary().put(ASName.k_ParentTree, parentTree.getCosObject());
            // a new parent tree starts with ParentTreeNextKey=0
            setNextParentKey(0);
        }
        return parentTree;
    }

    /**
     * Registers content in the parent tree under a fresh integer key. It returns the updated
     * ParentTreeNextKey, which is one more than the key just used. When ParentTreeNextKey is
     * absent, the key is derived from the largest existing key. Keys 0 and 3 give key 4, store 5
     * and return 5. An empty tree gives key 0 and returns 1.
     */
    public int addParentTree(PDFStructureContentInterface content)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFInvalidParameterException,
           PDFSecurityException
    {
        PDFStructureParentTree parentTree = procureParentTree();
        Integer nextKey = getNextParentKey();
        if (nextKey == null)
        {
            // Starts at -1 so that an empty tree yields key 0.
            Integer nextKeyMax = -1;
            for (Iterator keys = parentTree.keyIterator(); keys.hasNext();)
            {
                // Each key is cast to Integer; a key of any other type throws ClassCastException.
                nextKeyMax = Math.max(nextKeyMax, (Integer) keys.next());
            }

            nextKey = nextKeyMax + 1;
        }
        int key = nextKey;
        nextKey++;
        parentTree.addEntry(key, content);
        // Written back so the next call continues from here without rescanning the tree.
        setNextParentKey(nextKey);
        return nextKey;
    }

    public PDFStructureRoleMap getRoleMap()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return PDFStructureRoleMap.getInstance(getCosDictionary().get(ASName.k_RoleMap));
    }

    public void setRoleMap(PDFStructureRoleMap roleMap)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        getCosDictionary().put(ASName.k_RoleMap, roleMap.getCosObject());
    }

    public PDFStructureClassMap getClassMap()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return PDFStructureClassMap.getInstance(getCosDictionary().get(ASName.k_ClassMap));
    }

    public void setClassMap(PDFStructureClassMap classMap)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        getCosDictionary().put(ASName.k_ClassMap, classMap.getCosObject());
    }

    /**
     * Removes only the ParentTree entry and leaves ParentTreeNextKey in place. A tree later
     * created through procureParentTree sets the key back to 0.
     */
    public void removeParentTree()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        getCosDictionary().remove(ASName.k_ParentTree);
    }

    public PDFStructureIDTree getIdTree()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return PDFStructureIDTree.getInstance(getCosDictionary().get(ASName.k_IDTree));
    }

    public void setIDTree(PDFStructureIDTree idTree)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        getCosDictionary().put(ASName.k_IDTree, idTree.getCosObject());
    }

    /**
     * addParentTree treats a null result here as the signal to scan existing keys.
     */
    public Integer getNextParentKey()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_ParentTreeNextKey);
    }

    public void setNextParentKey(int value)
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        getCosDictionary().put(ASName.k_ParentTreeNextKey, value);
    }

    /**
     * Returns the value associated with key Type as an ASName.
     * 
     * @return PDFStructureRoot Type.
     * @throws PDFInvalidDocumentException If the document is corrupted.
     * @throws PDFIOException Exception while reading or writing to the document.
     * @throws PDFSecurityException Security settings do not allow this operation.
     */
    public ASName getType()
    throws PDFInvalidDocumentException,
           PDFIOException,
           PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }
}
