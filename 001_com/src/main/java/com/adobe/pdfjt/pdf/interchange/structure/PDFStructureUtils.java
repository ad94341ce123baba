/*
 * Static helpers that read and write the StructParent and StructParents keys and resolve them
 * through the structure root's parent tree. Every lookup follows the same path. It reads the
 * integer key from the object, finds the catalog's structure root and its parent tree, and fetches
 * the entry. It returns that entry only when it is of the expected kind, and gives null at any
 * missing step. setStructParentsInTree works in the other direction: it adds to the tree first and
 * then stores the key. getRole follows the role map from a custom type until it reaches a standard
 * role, and stops on cycles.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.HashSet;
import java.util.Set;

/**
 * Links between page objects and the structure tree. A page or form XObject with marked
 * content has StructParents, the parent tree key of the array of structure elements its marked
 * content identifiers belong to; an annotation or XObject that is a content item itself has
 * StructParent, the key of its structure element.
 */
public final class PDFStructureUtils
{
    /**
     * Private, so the class is never instantiated.
     */
    private PDFStructureUtils()
    {
    }

    public static boolean hasStructParent(PDFCosDictionary object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Tests only for presence; the value's kind is not checked.
        return object.dictionaryContains(ASName.k_StructParent);
    }

    public static boolean hasStructParents(PDFCosDictionary object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Tests only for presence; the value's kind is not checked.
        return object.dictionaryContains(ASName.k_StructParents);
    }

    /**
     * The StructParent key, or null.
     */
    public static Integer getStructParent(PDFCosDictionary object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return object.getDictionaryIntValue(ASName.k_StructParent);
    }

    /**
     * The StructParents key, or null.
     */
    public static Integer getStructParents(PDFCosDictionary object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return object.getDictionaryIntValue(ASName.k_StructParents);
    }

    /**
     * Null removes StructParents.
     */
    public static void setStructParents(Integer key, PDFCosDictionary object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (key == null)
        {
            object.removeValue(ASName.k_StructParents);
        }
        else
        {
            // The key is widened to long for the integer setter, and every int fits.
            object.setDictionaryIntValue(ASName.k_StructParents, key.longValue());
        }
    }

    public static void setStructParents(int key, PDFCosDictionary object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Boxes the key and delegates, so both overloads write it the same way.
        setStructParents(Integer.valueOf(key), object);
    }

    private static PDFStructureParentTree getParentTree(PDFCosDictionary object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The root is found through the object's own document on every call; a document without a
        // structure tree gives null.
        PDFStructureRoot root = object.getPDFDocument().requireCatalog().getStructureRoot();
        return root == null ? null : root.getParentTree();
    }

    /**
     * The page's array of structure elements (by marked content identifier), or null when the
     * page has none.
     */
    public static PDFStructureContentArray getStructParentArray(PDFCosDictionary page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Integer key = getStructParents(page);
        // The tree is looked up only when the page has a key, so a page without StructParents
        // never touches the structure root.
        PDFStructureParentTree tree = key == null ? null : getParentTree(page);
        if (tree == null)
        {
            return null;
        }
        PDFStructureContentInterface entry = tree.getEntry(key);
        // An entry of another kind, such as a single element, gives null.
        return entry instanceof PDFStructureContentArray ? (PDFStructureContentArray)entry : null;
    }

    /**
     * The structure element the object (an annotation, XObject or page) is a content item of,
     * or null.
     */
    public static PDFStructureElement getStructParentElement(PDFCosDictionary object)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Uses StructParent, the key of one element, not StructParents, the key of an array.
        Integer key = getStructParent(object);
        PDFStructureParentTree tree = key == null ? null : getParentTree(object);
        if (tree == null)
        {
            return null;
        }
        PDFStructureContentInterface entry = tree.getEntry(key);
        // An entry of another kind, such as an array, gives null.
        return entry instanceof PDFStructureElement ? (PDFStructureElement)entry : null;
    }

    /**
     * Puts the array into the parent tree under the next free key and makes that the page's
     * StructParents.
     */
    public static void setStructParentsInTree(PDFStructureContentArray array, PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFStructureRoot root = page.getPDFDocument().requireCatalog().getStructureRoot();
        if (root == null)
        {
            // The readers give null for a missing tree, but writing needs one, so its absence is
            // an error here.
            throw new PDFInvalidDocumentException("The document has no structure tree.");
        }
        try
        {
            // The returned value is taken as the next free key, so the array's own key is one
            // less: a return of 5 gives the page StructParents 4.
            int nextKey = root.addParentTree(array);
            setStructParents(nextKey - 1, page);
        }
        catch (PDFInvalidParameterException e)
        {
            // A rejected parameter is rethrown as an invalid document, so callers see only the
            // declared exception kinds.
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Removes, from the kids of the annotation's structure element, the object references to
     * the annotation.
     */
    public static void removeOBJReference(PDFAnnotation annotation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An annotation with no StructParent, or whose key gives no element, leaves the tree
        // unchanged.
        PDFStructureElement element = getStructParentElement(annotation);
        if (element == null)
        {
            return;
        }
        CosObject kids = element.getDictionaryCosObjectValue(ASName.k_K);
        // K may hold a single kid; when that kid is the reference, all of the element's kids are
        // removed.
        if (isReferenceTo(kids, annotation.getCosObject()))
        {
            element.removeKids();
        }
        else if (kids instanceof CosArray)
        {
            CosArray array = (CosArray)kids;
            // Walks from the end so that a removal does not shift the indices still to be checked:
            // with kids [A, R, R], the references at 2 and 1 both go, leaving [A].
            for (int i = array.size() - 1; i >= 0; i--)
            {
                if (isReferenceTo(array.get(i), annotation.getCosObject()))
                {
                    array.remove(i);
                }
            }
        }
    }

    private static boolean isReferenceTo(CosObject kid, CosObject target)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (!(kid instanceof CosDictionary))
        {
            return false;
        }
        CosDictionary dict = (CosDictionary)kid;
        // A kid matches when its Type is OBJR and its Obj is the very object of the annotation;
        // both tests compare by reference.
        return dict.getName(ASName.k_Type) == ASName.k_OBJR && dict.get(ASName.k_Obj) == target;
    }

    /**
     * The structure tree root or the structure element the dictionary is.
     */
    public static PDFStructureNode getNode(CosDictionary dict)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Any dictionary not typed as the root is taken as an element.
        if (dict.getName(ASName.k_Type) == ASName.k_StructTreeRoot)
        {
            return PDFStructureRoot.getInstance(dict);
        }
        return PDFStructureElement.getInstance(dict);
    }

    /**
     * The standard role of the element: its structure type, followed through the role map until
     * a standard type is reached; null when none is.
     */
    public static PDFStructureRole getRole(PDFStructureElement element)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ASName type = element.requireStructureType();
        // A type that is already standard is returned without looking at the role map.
        PDFStructureRole role = PDFStructureRole.getRole(type);
        if (role != null)
        {
            return role;
        }
        PDFStructureRoot root = element.getPDFDocument().requireCatalog().getStructureRoot();
        PDFStructureRoleMap roleMap = root == null ? null : root.getRoleMap();
        // seen stops the walk on a cycle: with A mapped to B and B mapped to A, the third pass
        // finds A already seen and the loop ends with null.
        Set<ASName> seen = new HashSet<ASName>();
        while (roleMap != null && type != null && seen.add(type))
        {
            // One mapping step per pass; a type with no mapping gives null and ends the loop.
            type = roleMap.getRole(type);
            role = type == null ? null : PDFStructureRole.getRole(type);
            if (role != null)
            {
                return role;
            }
        }
        // Reached when there is no role map, when the chain ends at a type with no mapping, or
        // when a cycle is found.
        return null;
    }
}
