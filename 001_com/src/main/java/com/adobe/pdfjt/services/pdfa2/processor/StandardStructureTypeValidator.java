/*
 * Checks that each structure element type used in a tagged document's structure tree is either one
 * of a fixed set of standard names or is role-mapped directly to one. StructureNameCollector
 * gathers the distinct names from the tree under the structure root. Each name that is not
 * standard is then resolved once through the root's role map. Any name that fails both tests
 * becomes a catalog error, which carries the structure root's object number and generation and is
 * added to the caller's error set.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoleMap;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractCatalogErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2CatalogErrorElementDoesNotUseStandardType;

import java.util.HashSet;
import java.util.Iterator;

class StandardStructureTypeValidator
{
    /**
     * Names accepted without role mapping, built once when the class loads and only read
     * afterwards. Lookups rely on ASName equality and hashing, so a name created elsewhere with
     * the same text matches an entry here.
     */
    private static final HashSet<ASName> standardTypes;

    static
    {
        standardTypes = new HashSet<ASName>();
        standardTypes.add(ASName.create("Document"));
        standardTypes.add(ASName.create("Part"));
        standardTypes.add(ASName.create("Art"));
        standardTypes.add(ASName.create("Sect"));
        standardTypes.add(ASName.create("Div"));
        standardTypes.add(ASName.create("BlockQuote"));
        standardTypes.add(ASName.create("Caption"));
        standardTypes.add(ASName.create("TOC"));
        standardTypes.add(ASName.create("TOCI"));
        standardTypes.add(ASName.create("Index"));
        standardTypes.add(ASName.create("NonStruct"));
        standardTypes.add(ASName.create("Private"));
        standardTypes.add(ASName.create("P"));
        standardTypes.add(ASName.create("H1"));
        standardTypes.add(ASName.create("H2"));
        standardTypes.add(ASName.create("H3"));
        standardTypes.add(ASName.create("H4"));
        standardTypes.add(ASName.create("H5"));
        standardTypes.add(ASName.create("H6"));
        standardTypes.add(ASName.create("L"));
        standardTypes.add(ASName.create("Lbl"));
        standardTypes.add(ASName.create("LI"));
        standardTypes.add(ASName.create("LBody"));
        standardTypes.add(ASName.create("Table"));
        standardTypes.add(ASName.create("H"));
        standardTypes.add(ASName.create("H1\u2013H6"));
        standardTypes.add(ASName.create("TR"));
        standardTypes.add(ASName.create("TH"));
        standardTypes.add(ASName.create("TD"));
        standardTypes.add(ASName.create("THead"));
        standardTypes.add(ASName.create("TBody"));
        standardTypes.add(ASName.create("TFoot"));
        standardTypes.add(ASName.create("Span"));
        standardTypes.add(ASName.create("Quote"));
        standardTypes.add(ASName.create("Note"));
        standardTypes.add(ASName.create("Reference"));
        standardTypes.add(ASName.create("BibEntry"));
        standardTypes.add(ASName.create("Code"));
        standardTypes.add(ASName.create("Link"));
        standardTypes.add(ASName.create("Annot"));
        standardTypes.add(ASName.create("Ruby"));
        standardTypes.add(ASName.create("Warichu"));
        standardTypes.add(ASName.create("Ruby"));
        standardTypes.add(ASName.create("RB"));
        standardTypes.add(ASName.create("RT"));
        standardTypes.add(ASName.create("RP"));
        standardTypes.add(ASName.create("WT"));
        standardTypes.add(ASName.create("WP"));
        standardTypes.add(ASName.create("Figure"));
        standardTypes.add(ASName.create("Formula"));
        standardTypes.add(ASName.create("Form"));
    }
    
    /**
     * Walks the collected names and, for each one that is neither standard nor mapped to a
     * standard name, adds one error. Errors are recorded only when handler is null; when a handler
     * is passed, the loop still runs but adds nothing to errorSet.
     */
    static void validateStandardTypes(PDFStructureRoot root, 
                                      PDFA2ErrorSet<PDFA2AbstractCatalogErrorCode> errorSet,
                                      PDFA2ConversionHandler handler)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Errors point at the structure root's object, not at the offending element, so every
        // error from one call carries the same object number and generation.
        int objNum = root.getCosObject().getObjNum();
        int objGen = root.getCosObject().getObjGen();
        // The role map is optional in the structure root; a null map means every non-standard name
        // is reported.
        PDFStructureRoleMap roleMap = root.getRoleMap();

        // The collector returns a set, so a type used by many elements is checked and reported
        // only once.
        StructureNameCollector namesCollector = new StructureNameCollector(root);
        Iterator<ASName> nameIterator = namesCollector.getStructureNames().iterator();
        while (nameIterator.hasNext())
        {
            ASName name = nameIterator.next();
            if (!standardTypes.contains(name))
            {
                // Only one level of mapping is followed: "Heading" mapped to "H1" passes, but
                // "Heading" mapped to "Title", which is itself mapped to "H1", is reported because
                // "Title" is not in the standard set.
                ASName mapped = (roleMap == null) ? (null) : (roleMap.getRole(name));
                if ((mapped == null) || (!standardTypes.contains(mapped)))
                {
                    if (handler == null)
                    {
                        errorSet.addErrorCode(
                            new PDFA2CatalogErrorElementDoesNotUseStandardType(name.asString(), 
                                                                               objNum, objGen));
                    }
                }
            }
        }
    }
}
