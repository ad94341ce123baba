/*
 * Gives typed access to the sub-dictionaries of a resource dictionary. Each kind of resource
 * follows one pattern: a map getter wraps the entry under its key, and the set, remove, procure
 * and single-name getters are built on that getter and on setDictionaryValue and removeValue, so a
 * change made through one is seen by the others. The ProcSet entry is an array of names rather
 * than a map and is converted to and from ASName[] directly.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFExtGStateMap;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShading;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCPropertyMap;

/**
 * A resource dictionary: the named fonts, XObjects, colour spaces, patterns, shadings, graphics
 * states and marked-content property lists a content stream refers to, and its ProcSet list. Each
 * map has a get (null when absent), a set, a remove and a procure that creates and stores an
 * empty map when none is there. The single-resource getters give null when the map or the name is
 * missing.
 */
public class PDFResources extends PDFCosDictionary
{
    private PDFResources(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFResources getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            // A missing dictionary gives null, not an empty resource set, so callers must check
            // for null.
            return null;
        }
        PDFResources instance = PDFCosObject.getCachedInstance(cosObject, PDFResources.class);
        if (instance == null)
        {
            instance = new PDFResources(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty resource dictionary in the document.
     */
    public static PDFResources newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // All maps start absent; a procure call is what first adds one.
        return new PDFResources(PDFCosObject.newCosDictionary(pdfDocument));
    }

    // Font

    public PDFFontMap getFontMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Reads the Font entry on each call rather than keeping a field, so it always reflects the
        // dictionary's current content.
        return PDFFontMap.getInstance(getDictionaryCosObjectValue(ASName.k_Font));
    }

    public void setFontMap(PDFFontMap map)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any earlier Font map; fonts in the old map are no longer reachable through
        // these resources.
        setDictionaryValue(ASName.k_Font, map);
    }

    public void removeFontMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only the Font key is passed to removeValue; the other maps stay.
        removeValue(ASName.k_Font);
    }

    public PDFFontMap procureFontMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The lookup comes first so that an existing map, possibly shared or already filled, is
        // never replaced.
        PDFFontMap map = getFontMap();
        if (map == null)
        {
            // The new map is stored before it is returned, so fonts added to it later are part of
            // these resources and a second call finds it instead of making another.
            map = PDFFontMap.newInstance(getPDFDocument());
            setFontMap(map);
        }
        return map;
    }

    public PDFFont getFont(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFontMap map = getFontMap();
        // Null when there is no Font map; otherwise the map decides what a missing name gives.
        return map == null ? null : map.get(name);
    }

    // XObject

    public PDFXObjectMap getXObjectMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Same pattern as the Font map, keyed by XObject.
        return PDFXObjectMap.getInstance(getDictionaryCosObjectValue(ASName.k_XObject));
    }

    public void setXObjectMap(PDFXObjectMap map)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any earlier XObject map.
        setDictionaryValue(ASName.k_XObject, map);
    }

    public void removeXObjectMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Removes only the XObject entry.
        removeValue(ASName.k_XObject);
    }

    public PDFXObjectMap procureXObjectMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // As for fonts, an existing XObject map is reused and only a missing one is created and
        // stored.
        PDFXObjectMap map = getXObjectMap();
        if (map == null)
        {
            map = PDFXObjectMap.newInstance(getPDFDocument());
            setXObjectMap(map);
        }
        return map;
    }

    public PDFXObject getXObject(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFXObjectMap map = getXObjectMap();
        // Null for a missing XObject map; a present map handles a missing name itself.
        return map == null ? null : map.get(name);
    }

    // ColorSpace

    public PDFColorSpaceMap getColorSpaceMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Read under the ColorSpace key on each call.
        return PDFColorSpaceMap.getInstance(getDictionaryCosObjectValue(ASName.k_ColorSpace));
    }

    public void setColorSpaceMap(PDFColorSpaceMap map)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any earlier ColorSpace map.
        setDictionaryValue(ASName.k_ColorSpace, map);
    }

    public void removeColorSpaceMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        removeValue(ASName.k_ColorSpace);
    }

    public PDFColorSpaceMap procureColorSpaceMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Lookup before create, so repeated calls keep the one stored map.
        PDFColorSpaceMap map = getColorSpaceMap();
        if (map == null)
        {
            map = PDFColorSpaceMap.newInstance(getPDFDocument());
            setColorSpaceMap(map);
        }
        return map;
    }

    public PDFColorSpace getColorSpace(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFColorSpaceMap map = getColorSpaceMap();
        // Example: with no ColorSpace entry this returns null without looking at the name.
        return map == null ? null : map.get(name);
    }

    // Pattern

    public PDFPatternMap getPatternMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Read under the Pattern key on each call.
        return PDFPatternMap.getInstance(getDictionaryCosObjectValue(ASName.k_Pattern));
    }

    public void setPatternMap(PDFPatternMap map)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any earlier Pattern map.
        setDictionaryValue(ASName.k_Pattern, map);
    }

    public void removePatternMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        removeValue(ASName.k_Pattern);
    }

    public PDFPatternMap procurePatternMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFPatternMap map = getPatternMap();
        if (map == null)
        {
            map = PDFPatternMap.newInstance(getPDFDocument());
            // Stored at once, so patterns added through the returned map belong to these
            // resources.
            setPatternMap(map);
        }
        return map;
    }

    public PDFPattern getPattern(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFPatternMap map = getPatternMap();
        // Null when the Pattern map is absent.
        return map == null ? null : map.get(name);
    }

    // Shading

    public PDFShadingMap getShadingMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Read under the Shading key on each call.
        return PDFShadingMap.getInstance(getDictionaryCosObjectValue(ASName.k_Shading));
    }

    public void setShadingMap(PDFShadingMap map)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any earlier Shading map.
        setDictionaryValue(ASName.k_Shading, map);
    }

    public void removeShadingMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        removeValue(ASName.k_Shading);
    }

    public PDFShadingMap procureShadingMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFShadingMap map = getShadingMap();
        if (map == null)
        {
            map = PDFShadingMap.newInstance(getPDFDocument());
            // Stored at once, so shadings added through the returned map belong to these
            // resources.
            setShadingMap(map);
        }
        return map;
    }

    public PDFShading getShading(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFShadingMap map = getShadingMap();
        // Null when the Shading map is absent.
        return map == null ? null : map.get(name);
    }

    // ExtGState

    public PDFExtGStateMap getExtGStateMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Read under the ExtGState key on each call.
        return PDFExtGStateMap.getInstance(getDictionaryCosObjectValue(ASName.k_ExtGState));
    }

    public void setExtGStateMap(PDFExtGStateMap map)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any earlier ExtGState map.
        setDictionaryValue(ASName.k_ExtGState, map);
    }

    public void removeExtGStateMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        removeValue(ASName.k_ExtGState);
    }

    public PDFExtGStateMap procureExtGStateMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFExtGStateMap map = getExtGStateMap();
        if (map == null)
        {
            // Stored at once, so graphics states added through the returned map belong to these
            // resources.
            map = PDFExtGStateMap.newInstance(getPDFDocument());
            setExtGStateMap(map);
        }
        return map;
    }

    public PDFExtGState getExtGState(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFExtGStateMap map = getExtGStateMap();
        // Unlike the other single-resource getters, this one checks containsKey first, so a
        // missing name gives null here without calling get at all.
        if (map == null || !map.containsKey(name))
        {
            return null;
        }
        return map.get(name);
    }

    // Properties

    public PDFMCPropertyMap getMCPropertyMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The marked-content property lists live under the Properties key, not under a key named
        // after the class.
        return PDFMCPropertyMap.getInstance(getDictionaryCosObjectValue(ASName.k_Properties));
    }

    public void setMCPropertyMap(PDFMCPropertyMap map)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Replaces any earlier Properties map.
        setDictionaryValue(ASName.k_Properties, map);
    }

    public void removeMCPropertyMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        removeValue(ASName.k_Properties);
    }

    public PDFMCPropertyMap procureMCPropertyMap()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFMCPropertyMap map = getMCPropertyMap();
        if (map == null)
        {
            // Stored at once, so property lists added through the returned map belong to these
            // resources.
            map = PDFMCPropertyMap.newInstance(getPDFDocument());
            setMCPropertyMap(map);
        }
        return map;
    }

    public PDFMCProperty getMCProperty(ASName name)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFMCPropertyMap map = getMCPropertyMap();
        // Null when the Properties map is absent.
        return map == null ? null : map.get(name);
    }

    // ProcSet

    /**
     * The ProcSet names, or null when there is no ProcSet array.
     */
    public ASName[] getProcSetList()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray array = getDictionaryArrayValue(ASName.k_ProcSet);
        // Null only when there is no ProcSet array; an empty array gives whatever getArrayName
        // returns for it.
        return array == null ? null : array.getArrayName();
    }

    /**
     * Null removes the ProcSet entry.
     */
    public void setProcSetList(ASName[] procSets)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (procSets == null)
        {
            // Returning here keeps a null list from reaching the loop below.
            removeValue(ASName.k_ProcSet);
            return;
        }
        // A fresh array is built on every call, so the new list replaces the old one entirely
        // rather than adding to it; an empty list stores an empty array instead of removing the
        // entry.
        CosArray array = PDFCosObject.newCosArray(getPDFDocument());
        for (ASName procSet : procSets)
        {
            // Each name becomes its own COS name object in this document.
            array.add(PDFCosObject.newCosName(getPDFDocument(), procSet));
        }
        setDictionaryArrayValue(ASName.k_ProcSet, array);
    }
}
