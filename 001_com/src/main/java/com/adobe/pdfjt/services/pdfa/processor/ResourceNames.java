/*
 * Records which resource names a content stream refers to, with one collection per resource
 * category, so the resource checks can limit themselves to names that were actually used. Each
 * collection is created on its first add and keeps names in first-insertion order. Until then its
 * getter returns null, which stands for no usage. The getters return the live collections, not
 * copies.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class ResourceNames
{
    /**
     * Each set is created as a LinkedHashSet, so iteration follows the order in which names were
     * first added.
     */
    private HashSet colorSpaceNames;
    private HashSet extGStateNames;
    /**
     * Maps each font name to either null or a list of the objects passed with its uses.
     */
    private HashMap fontUsages;
    private HashSet shadingNames;
    private HashSet xObjectNames;
    private HashSet patternNames;
    private HashSet propertyNames;

    /**
     * Each init method creates its collection only on first need, so a category that is never used
     * stays null rather than empty.
     */
    private void initColorSpaceNames()
    {
        if (colorSpaceNames == null)
            { colorSpaceNames = new LinkedHashSet(); }
    }

    private void initExtGStateNames()
    {
        if (extGStateNames == null)
            { extGStateNames = new LinkedHashSet(); }
    }

    private void initFontUsages()
    {
        if (fontUsages == null)
            { fontUsages = new LinkedHashMap(); }
    }

    private void initShadingNames()
    {
        if (shadingNames == null)
            { shadingNames = new LinkedHashSet(); }
    }

    private void initXObjectNames()
    {
        if (xObjectNames == null)
            { xObjectNames = new LinkedHashSet(); }
    }

    private void initPatternNames()
    {
        if (patternNames == null)
            { patternNames = new LinkedHashSet(); }
    }

    private void initPropertyNames()
    {
        if (propertyNames == null)
            { propertyNames = new LinkedHashSet(); }
    }

    Set getColorSpaceNames()
    {
        return colorSpaceNames;
    }

    void addColorSpaceName(ASName colorSpaceName)
    {
        initColorSpaceNames();
        // Adding a name that is already present leaves both the set and its order unchanged.
        if (!colorSpaceNames.contains(colorSpaceName))
            { colorSpaceNames.add(colorSpaceName); }
    }

    Set getExtGStateNames()
    {
        return extGStateNames;
    }

    void addExtGStateName(ASName extGStateName)
    {
        initExtGStateNames();
        if (!extGStateNames.contains(extGStateName))
            { extGStateNames.add(extGStateName); }
    }

    HashMap getFontUsages()
    {
        return fontUsages;
    }

    /**
     * Returns null when no font was ever added, like the other name getters.
     */
    Set getFontUsageNames()
    {
        if (fontUsages == null)
            { return null; }

        return fontUsages.keySet();
    }

    /**
     * A null object on a font's first use is stored as a bare null value; any later use turns the
     * value into a list. For example, adding F1 with null, then a, then b gives F1 mapped to [a,
     * b], while adding a and then null gives [a, null].
     */
    void addFontUsage(ASName fontName, Object cos)
    {
        initFontUsages();
        if (fontUsages.containsKey(fontName) == false)
        {
            if (cos == null)
                            { fontUsages.put(fontName, cos); }
            else
            {
                List list = new LinkedList();
                list.add(cos);

                fontUsages.put(fontName, list);
            }
        }
        else
        {
            // An existing null value is replaced by a new list holding this use; otherwise the use
            // is appended to the list already stored.
            Object o = fontUsages.get(fontName);
            if (o == null)
            {
                List list = new LinkedList();
                list.add(cos);

                fontUsages.put(fontName, list);
            }
            else
            {
                ((List) o).add(cos);
            }
        }
    }

    Set getShadingNames()
    {
        return shadingNames;
    }

    void addShadingName(ASName shadingName)
    {
        initShadingNames();
        if (!shadingNames.contains(shadingName))
            { shadingNames.add(shadingName); }
    }

    Set getXObjectNames()
    {
        return xObjectNames;
    }

    void addXObjectName(ASName xObjectName)
    {
        initXObjectNames();
        if (!xObjectNames.contains(xObjectName))
            { xObjectNames.add(xObjectName); }
    }

    Set getPatternNames()
    {
        return patternNames;
    }

    void addPatternName(ASName patternName)
    {
        initPatternNames();
        if (!patternNames.contains(patternName))
            { patternNames.add(patternName); }
    }

    Set getPropertyNames()
    {
        return propertyNames;
    }

    void addPropertyName(ASName propertyName)
    {
        initPropertyNames();
        if (!propertyNames.contains(propertyName))
            { propertyNames.add(propertyName); }
    }
}
