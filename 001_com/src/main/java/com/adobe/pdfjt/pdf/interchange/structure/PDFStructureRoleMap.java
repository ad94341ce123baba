/*
 * Wraps a role map dictionary whose keys are structure types and whose values are the names those
 * types map to. getRole and addRole each read or write one entry. collectRoles walks every key and
 * gathers the distinct values. Only one mapping step is taken at a time here; following a chain of
 * mappings to a standard type is done in PDFStructureUtils.getRole.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The structure tree root's RoleMap: the structure types a document uses, each mapped to the
 * (standard or other) type it stands for.
 */
public class PDFStructureRoleMap extends PDFCosDictionary
{
    private PDFStructureRoleMap(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFStructureRoleMap getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A cache hit returns the wrapper made before; only a miss builds a new one.
        PDFStructureRoleMap instance = PDFCosObject.getCachedInstance(cosObject, PDFStructureRoleMap.class);
        if (instance == null)
        {
            instance = new PDFStructureRoleMap(cosObject);
        }
        return instance;
    }

    public static PDFStructureRoleMap newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDocument);
        // No Type entry is written; the map is a plain dictionary of type names.
        return new PDFStructureRoleMap(dict);
    }

    /**
     * The type the given one is mapped to, or null.
     */
    public ASName getRole(ASName type) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // One step only: a type mapped to another non-standard type gives that type, not the
        // standard one at the end of the chain.
        return getDictionaryNameValue(type);
    }

    /**
     * Maps the type to the role, replacing a mapping there was.
     */
    public void addRole(ASName type, ASName role) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryNameValue(type, role);
    }

    /**
     * The roles types are mapped to, each once.
     */
    public Set<ASName> collectRoles() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // LinkedHashSet keeps the order in which roles are first seen and drops repeats, so with
        // P1 to P and P2 to P, P is held once.
        Set<ASName> roles = new LinkedHashSet<ASName>();
        for (ASName key : getCosDictionary().getKeys())
        {
            ASName role = getDictionaryNameValue(key);
            // Keys whose lookup gives null add nothing to the set.
            if (role != null)
            {
                roles.add(role);
            }
        }
        return roles;
    }
}
