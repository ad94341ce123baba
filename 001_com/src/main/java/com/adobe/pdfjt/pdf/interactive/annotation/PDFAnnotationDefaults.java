/*
 * Builds maps of default JavaScript annotation properties. constructAnnotationDefaults returns a
 * fresh map on each call. addQuadPointsToDefaults changes the map it is given and returns that
 * same map, so calls can be chained onto the first one.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import java.util.HashMap;

/**
 * Default property values that the JavaScript layer applies to an annotation before the caller's
 * own properties are laid over them. Keys are JavaScript annotation property names.
 */
public class PDFAnnotationDefaults
{
    public PDFAnnotationDefaults()
    {
    }

    /**
     * Returns a new map with the defaults shared by all annotation types. Page, rect, popupRect
     * and strokeColor are left out on purpose, since the caller treats their absence specially.
     */
    public HashMap<String, Object> constructAnnotationDefaults()
    {
        // A new map each time, so one caller's changes never reach another caller's defaults.
        HashMap<String, Object> defaults = new HashMap<String, Object>();
        defaults.put("opacity", Double.valueOf(1.0));
        defaults.put("hidden", Boolean.FALSE);
        defaults.put("noView", Boolean.FALSE);
        defaults.put("readOnly", Boolean.FALSE);
        defaults.put("lock", Boolean.FALSE);
        return defaults;
    }

    /**
     * Adds the default for annotations that carry quad points, a single quad with all eight
     * values at zero, and returns the same map.
     */
    public HashMap<String, Object> addQuadPointsToDefaults(HashMap<String, Object> defaults)
    {
        // A fresh Double[] is made on each call and stored by reference in the map, not copied.
        Double[] quad = new Double[8];
        for (int i = 0; i < quad.length; i++)
            quad[i] = Double.valueOf(0.0);
        defaults.put("quads", quad);
        return defaults;
    }
}
