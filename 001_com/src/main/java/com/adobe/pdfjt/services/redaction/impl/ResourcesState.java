/*
 * Prunes one resource dictionary down to the names that callers mark as kept. The constructor
 * snapshots every non-null key of seven sub-dictionaries into per-category sets, and the remove
 * methods take kept names out of those sets. removeRedactedResources then deletes every name still
 * left in a set and reports each deleted entry to the handler, tagged with infoIndex. It also
 * drops sub-dictionaries left empty and trims the ProcSet list. Order matters: names must be
 * removed from the sets before removeRedactedResources runs, since anything still listed is
 * deleted.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionaryMap;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.services.redaction.RedactionHandler;
import com.adobe.pdfjt.services.redaction.handler.RedactedResourceInfo;

import java.util.HashSet;
import java.util.Set;

class ResourcesState {

    /**
     * These sets are package-visible and hold names pending deletion; taking a name out keeps that
     * resource.
     */
    Set<ASName> xObjectNames = new HashSet<ASName>();

    Set<ASName> fontNames = new HashSet<ASName>();

    Set<ASName> shadingNames = new HashSet<ASName>();

    Set<ASName> colorSpaceNames = new HashSet<ASName>();

    Set<ASName> patternNames = new HashSet<ASName>();

    Set<ASName> extGStateNames = new HashSet<ASName>();

    Set<ASName> mcPropertyNames = new HashSet<ASName>();

    private PDFResources resources;

    private RedactionHandler handler;

    /**
     * Passed to RedactedResourceInfo.getInstance with each deleted entry.
     */
    private int infoIndex;


    void removeFont(final ASName key) {
        fontNames.remove(key);
    }

    void removeXObject(final ASName key) {
        xObjectNames.remove(key);
    }

    void removeShading(final ASName key) {
        shadingNames.remove(key);
    }

    void removeColorSpace(final ASName key) {
        colorSpaceNames.remove(key);
    }

    void removePattern(final ASName key) {
        patternNames.remove(key);
    }

    void removeExtGState(final ASName key) {
        extGStateNames.remove(key);
    }

    void removeMCProperty(final ASName key) {
        mcPropertyNames.remove(key);
    }

    PDFResources getResources() {
        return this.resources;
    }

    /**
     * The sets reflect the dictionary at construction, so entries added later are never in a set
     * and never deleted.
     */
    ResourcesState(final PDFResources resources,
                   final RedactionHandler handler,
                   final int infoIndex) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        this.resources = resources;
        this.handler = handler;
        this.infoIndex = infoIndex;
        collectNames(resources.getXObjectMap(), xObjectNames);
        collectNames(resources.getFontMap(), fontNames);
        collectNames(resources.getShadingMap(), shadingNames);
        collectNames(resources.getColorSpaceMap(), colorSpaceNames);
        collectNames(resources.getPatternMap(), patternNames);
        collectNames(resources.getExtGStateMap(), extGStateNames);
        collectNames(resources.getMCPropertyMap(), mcPropertyNames);
    }

    void removeRedactedResources(RedactionAdditionalInfo redactionAdditionalInfo)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        redactEntries(resources.getXObjectMap(), xObjectNames);
        // A sub-dictionary emptied by the deletions is removed from the resources altogether.
        if (resources.getXObjectMap() != null && resources.getXObjectMap().isEmpty()) {
            resources.removeXObjectMap();
        }
        redactEntries(resources.getFontMap(), fontNames);
        if (resources.getFontMap() != null && resources.getFontMap().isEmpty()) {
            resources.removeFontMap();
        }
        redactEntries(resources.getShadingMap(), shadingNames);
        if (resources.getShadingMap() != null && resources.getShadingMap().isEmpty()) {
            resources.removeShadingMap();
        }
        redactEntries(resources.getColorSpaceMap(), colorSpaceNames);
        if (resources.getColorSpaceMap() != null && resources.getColorSpaceMap().isEmpty()) {
            resources.removeColorSpaceMap();
        }
        redactEntries(resources.getPatternMap(), patternNames);
        if (resources.getPatternMap() != null && resources.getPatternMap().isEmpty()) {
            resources.removePatternMap();
        }
        redactEntries(resources.getExtGStateMap(), extGStateNames);
        if (resources.getExtGStateMap() != null && resources.getExtGStateMap().isEmpty()) {
            resources.removeExtGStateMap();
        }
        redactEntries(resources.getMCPropertyMap(), mcPropertyNames);
        if (resources.getMCPropertyMap() != null && resources.getMCPropertyMap().isEmpty()) {
            resources.removeMCPropertyMap();
        }

        // When the version to save is above 1.3, the ProcSet list is dropped. Otherwise, if the
        // info is present and reports no change, a list holding both PDF and Text is cut to PDF
        // alone; for example, [/PDF /Text /ImageB] becomes [/PDF].
        if (resources.getProcSetList() != null) {
            final PDFVersion version = resources.getPDFDocument().getToSaveVersion();
            if ((version != null && version.greaterThan(PDFVersion.v1_3))) {
                resources.setProcSetList(null);
            } else {
                if (redactionAdditionalInfo != null && !redactionAdditionalInfo.getChanged()) {
                    boolean pdfExist = false;
                    boolean textExist = false;
                    ASName[] procSetList = resources.getProcSetList();
                    for (int i = 0; i < procSetList.length; i++) {
                        // Names are compared with ==, so a match needs the same instances as
                        // ASName.k_PDF and ASName.k_Text.
                        if (procSetList[i] == ASName.k_PDF) {
                            pdfExist = true;
                        } else if (procSetList[i] == ASName.k_Text) {
                            textExist = true;
                        }
                    }
                    if (pdfExist && textExist) {
                        resources.setProcSetList(new ASName[]{ASName.k_PDF});
                    }
                }
            }
        }
    }

    /**
     * A missing or empty map adds nothing, and null keys are skipped.
     */
    private void collectNames(final PDFCosDictionaryMap resourceMap, final Set<ASName> resourceSet) {
        if (resourceMap != null && !resourceMap.isEmpty()) {
            final Set<ASName> names = resourceMap.keySet();
            for (ASName name : names) {
                if (name != null) {
                    resourceSet.add(name);
                }
            }
        }
    }

    /**
     * Each listed name is removed from the map, and the handler is told only when getInstance
     * yields info for the removed object.
     */
    private void redactEntries(final PDFCosDictionaryMap resources, final Set<ASName> names)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (names != null && !names.isEmpty()) {
            for (ASName name : names) {
                RedactedResourceInfo info = RedactedResourceInfo.getInstance(resources.remove(name), infoIndex);
                if (info != null) {
                    handler.objectRedacted(info);
                }
            }
        }
    }
}
