/*
 * Holds resource names grouped by kind, each with the values recorded for it. Graphics states,
 * XObjects and patterns map each name to a list of the GState passed with every add. Fonts and
 * invisible fonts map a name to either null or a list of font objects, and graphics-state, shading
 * and colour-space names are plain sets. Each collection is created lazily on its first add, so
 * getters return null until then, while the has methods and isEmpty treat null and empty alike.
 * The ensure methods fill every field with a Linked map or set, so iteration follows the order
 * names were first added.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Collects referenced resources by kind: graphics states, fonts,
 * invisible fonts, xobjects, patterns, shadings and color spaces.
 */
public class ReferencedResources
{
    private LinkedHashMap<ASName,ArrayList<GState>> graphicsStates;
    private HashSet<ASName> graphicsStateNames;
    /**
     * Values are null or a List of font objects, never a bare font; see addFont.
     */
    private HashMap<ASName, Object> fonts;
    private HashMap<ASName, Object> invisibleFonts;
    private LinkedHashMap<ASName,ArrayList<GState>> xObjects;
    private LinkedHashMap<ASName,ArrayList<GState>> patterns;
    private HashSet<ASName> shadingNames;
    private HashSet<ASName> colorSpaceNames;

    /**
     * Each ensure method creates its collection only once, so later adds share it; a getter called
     * before any add returns null.
     */
    private void ensureGraphicsStates() {
        if (this.graphicsStates == null) {
            this.graphicsStates = new LinkedHashMap<ASName,ArrayList<GState>>();
        }
    }

    private void ensureGraphicsStateNames() {
        if (graphicsStateNames == null) {
            graphicsStateNames = new LinkedHashSet<ASName>();
        }
    }

    private void ensureFonts() {
        if (fonts == null) {
            fonts = new LinkedHashMap<ASName, Object>();
        }
    }

    private void ensureInvisibleFonts() {
        if (invisibleFonts == null) {
            invisibleFonts = new LinkedHashMap<ASName, Object>();
        }
    }

    private void ensureXObjects() {
        if (xObjects == null) {
            xObjects = new LinkedHashMap<ASName,ArrayList<GState>>();
        }
    }

    private void ensurePatterns() {
        if (patterns == null) {
            patterns = new LinkedHashMap<ASName,ArrayList<GState>>();
        }
    }

    private void ensureShadingNames() {
        if (shadingNames == null) {
            shadingNames = new LinkedHashSet<ASName>();
        }
    }

    private void ensureColorSpaceNames() {
        if (colorSpaceNames == null) {
            colorSpaceNames = new LinkedHashSet<ASName>();
        }
    }

    boolean hasGraphicsStates() {
        return (graphicsStates != null) && (!graphicsStates.isEmpty());
    }
            
    LinkedHashMap<ASName,ArrayList<GState>> getGraphicsStates() {
        return this.graphicsStates;
    }

    void addGraphicsState(ASName gs, GState gstate) {
        ensureGraphicsStates();
        // Adding twice under one name appends: addGraphicsState(n, a) then addGraphicsState(n, b)
        // leaves n mapped to [a, b].
        ArrayList<GState> gstates = graphicsStates.get(gs);
        if (gstates == null)
            gstates = new ArrayList<GState>();
        gstates.add(gstate);
        // The put matters only for a newly created list; for an existing one it stores the same
        // list again.
        graphicsStates.put(gs, gstates);
    }

    boolean hasGraphicsStateNames() {
        return (graphicsStateNames != null) && (!graphicsStateNames.isEmpty());
    }

    /**
     * Returns the internal set itself, or null before any add, so changes made by the caller
     * affect this object.
     */
    Set getGraphicsStateNames() {
        return graphicsStateNames;
    }

    void addGraphicsStateName(ASName gs) {
        ensureGraphicsStateNames();
        graphicsStateNames.add(gs);
    }

    public boolean hasFonts() {
        return (fonts != null) && (!fonts.isEmpty());
    }

    /**
     * The live font map, typed raw, or null when no font was ever added.
     */
    public HashMap getFontMap() {
        return fonts;
    }

    public Set getFontNames() {
        if (fonts == null)
            return null;
        else
            return fonts.keySet();
    }

    /**
     * Traced for one name: addFont(F1, null) stores F1 -> null; addFont(F1, a) then replaces that
     * null with [a]; a further addFont(F1, null) appends, giving [a, null]. A null font stays a
     * bare null only while it is the first and only add.
     */
    void addFont(ASName fontname, Object font) {
        ensureFonts();
        if (fonts.containsKey(fontname) == false) {
            if (font == null) {
                fonts.put(fontname, font);
            } else {
                // First entry for this font name: start a new list
                List<Object> fontCosObjects = new LinkedList<Object>();
                fontCosObjects.add(font);
                fonts.put(fontname, fontCosObjects);
            }
        } else {
            // If key exists then add to the List if there already exists a list for this fontname entry
            final Object fontCosObject = fonts.get(fontname);
            // The key exists with a null value, so only null was added before; that null is
            // dropped and a list holding the new font takes its place.
            if (fontCosObject == null) {
                List<Object> fontCosObjects = new LinkedList<Object>();
                fontCosObjects.add(font);
                fonts.put(fontname, fontCosObjects);
            } else {
                // Every non-null value was stored by this method as a List, so the cast holds.
                final List<Object> fontCosObjects = (List<Object>)fontCosObject;
                fontCosObjects.add(font);
            }
        }
    }

    public HashMap getInvisibleFontMap() {
        return invisibleFonts;
    }

    public Set getInvisibleFontNames() {
        if (invisibleFonts == null)
            return null;
        else
            return invisibleFonts.keySet();
    }

    /**
     * Follows the same rules as addFont, applied to the invisible-font map.
     */
    void addInvisibleFont(ASName fontname, Object invisibleFont) {
        ensureInvisibleFonts();
        if (invisibleFonts.containsKey(fontname) == false) {
            if (invisibleFont == null) {
                invisibleFonts.put(fontname, invisibleFont);
            } else {
                // First entry for this font name: start a new list
                List<Object> fontCosObjects = new LinkedList<Object>();
                fontCosObjects.add(invisibleFont);
                invisibleFonts.put(fontname, fontCosObjects);
            }
        } else {
            // If key exists then add to the List if there already exists a list for this fontname entry
            final Object fontCosObject = invisibleFonts.get(fontname);
            if (fontCosObject == null) {
                List<Object> fontCosObjects = new LinkedList<Object>();
                fontCosObjects.add(invisibleFont);
                invisibleFonts.put(fontname, fontCosObjects);
            } else {
                final List<Object> fontCosObjects = (List<Object>)fontCosObject;
                fontCosObjects.add(invisibleFont);
            }
        }
    }

    LinkedHashMap<ASName,ArrayList<GState>> getXObjects() {
        return xObjects;
    }

    /**
     * Same append rule as addGraphicsState: repeated names collect every GState in call order.
     */
    void addXObject(ASName name, GState xf) {
        ensureXObjects();
        ArrayList<GState> xobjs = xObjects.get(name);
        if (xobjs == null)
            xobjs = new ArrayList<GState>();
        xobjs.add(xf);
        xObjects.put(name, xobjs);
    }

    boolean hasPatterns() {
        return (patterns != null) && (!patterns.isEmpty());
    }
            
    LinkedHashMap<ASName,ArrayList<GState>> getPatterns() {
        return patterns;
    }

    void addPattern(ASName name, GState pattern) {
        ensurePatterns();
        ArrayList<GState> pats = patterns.get(name);
        if (pats == null)
            pats = new ArrayList<GState>();
        pats.add(pattern);
        patterns.put(name, pats);
    }

    boolean hasShadingNames() {
        return (shadingNames != null) && (!shadingNames.isEmpty());
    }

    Set getShadingNames() {
        return shadingNames;
    }

    /**
     * A name already present is not added again, so the set records only which shadings are named,
     * not how often.
     */
    void addShadingName(ASName sh) {
        ensureShadingNames();
        shadingNames.add(sh);
    }

    boolean hasColorSpaceNames() {
        return ((colorSpaceNames != null) && (!colorSpaceNames.isEmpty()));
    }
    
    Set getColorSpaceNames() {
        return colorSpaceNames;
    }

    void addColorSpaceName(ASName sh) {
        ensureColorSpaceNames();
        colorSpaceNames.add(sh);
    }
    
    /**
     * Only the six has checks count; XObjects and invisible fonts are not consulted, so an object
     * holding only those still reports empty.
     */
    boolean isEmpty() {
        return (!hasGraphicsStates() && !hasGraphicsStateNames() && !hasFonts() && !hasPatterns() && !hasColorSpaceNames() && !hasShadingNames());
    }
    
 }
