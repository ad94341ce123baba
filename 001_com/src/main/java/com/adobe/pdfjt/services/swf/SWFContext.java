/*
 * Holds the state that content items share while one display area is written. It tracks the sprite
 * that currently receives placements and the area height, and keeps lazily created maps of placed
 * shapes by sprite and of sprites by name. It also holds the per-font glyph tables that text items
 * fill and the document converts afterwards. SWFDocument creates one context per writeArea call
 * and may point it at a transformed sprite with setSprite. It then hands the context to each item
 * and finally calls destroy.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.services.swf.utils.SWFSprite;

import flash.swf.tags.PlaceObject;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/* SWFContext
 */
class SWFContext extends DocumentContext
{
    /**
     * Pairs a placement tag with the geometric area it covers, so that a later shape can be
     * compared against it through matchesArea.
     */
    static class PlacedShape
    {
        PlaceObject placeObject;
        Area area;

        PlacedShape(PlaceObject placeObject, Area area)
        {
            this.placeObject = placeObject;
            this.area = area;
        }

        //check area
        public boolean matchesArea(Area a)
        {
            // Area.equals(Area) compares the enclosed geometry of the two areas, not object
            // identity.
            return this.area.equals(a);
        }
    }

    private SWFSprite sprite;
    /**
     * Both maps stay null until their first put, so the getters return null rather than creating
     * an empty map.
     */
    private HashMap<SWFSprite, PlacedShape> placedShapes;
    private HashMap<String, SWFSprite> namedSprites;
    /**
     * Set from the display box height (bbox[3] - bbox[1]); text items subtract glyph y positions
     * from it to flip the vertical axis.
     */
    private double height = 0.;

    /**
     * Created eagerly and returned by reference, so text items add fonts and char codes straight
     * into these maps, keyed by font name.
     */
    private HashMap<String, SWFTextItem.GlyphData> fontDefinitions = new HashMap<String, SWFTextItem.GlyphData>();
    private HashMap<String, ArrayList<Integer>> fontCharCodes = new HashMap<String, ArrayList<Integer>>();

    public SWFContext(SWFSprite sprite, double height)
    {
        this.sprite = sprite;
        this.height = height;
    }

    public void graphicsStateChanged()
    {
        // nothing to do
    }

    SWFSprite getSprite()
    {
        return sprite;
    }

    void setSprite(SWFSprite sprite)
    {
        this.sprite = sprite;
    }

    void putPlacedShape(SWFSprite sprite, PlacedShape po)
    {
        if (placedShapes == null)
            placedShapes = new HashMap<SWFSprite, PlacedShape>();
        placedShapes.put(sprite, po);
    }

    PlacedShape getPlacedShape(SWFSprite sprite)
    {
        if (placedShapes == null)
            return null;
        return placedShapes.get(sprite);
    }

    double getHeight()
    {
        return height;
    }

    HashMap<String, SWFTextItem.GlyphData> getFontDefinitions()
    {
       return fontDefinitions;
    }
    
    HashMap<String, ArrayList<Integer>> getFontCharCodes()
    {
       return fontCharCodes;
    }
    
    SWFSprite getNamedSprite(String name)
    {
        if (namedSprites == null)
            return null;
        return namedSprites.get(name);
    }

    void putNamedSprite(String name, SWFSprite sprite)
    {
        if (namedSprites == null)
            namedSprites = new HashMap<String, SWFSprite>();
        namedSprites.put(name, sprite);
    }

    /* destroy - release any resources the context maintains
                 like freeing placedShapes
     */
    public void destroy()
    {
        // There is nothing to release when no shape was ever placed.
        if (placedShapes == null || placedShapes.isEmpty() )
            return;

        Iterator<Map.Entry<SWFSprite, PlacedShape>> i = placedShapes.entrySet().iterator();
        SWFSprite sprite = null;
        PlacedShape placedShape = null;
        while (i.hasNext()) 
        {
            Map.Entry<SWFSprite, PlacedShape> entry = i.next();
            sprite = entry.getKey();         
            placedShape = entry.getValue();

            // Entries holding a null value skip this call and are only removed.
            if (placedShape != null)
                placedShape.placeObject.a(sprite.getDefineSprite().f);
            // Removing through the iterator empties the map during the loop without a
            // ConcurrentModificationException.
            i.remove();
            sprite = null;
            placedShape = null;
        }
        // After reset, a second destroy returns at the first check and getPlacedShape returns
        // null.
        placedShapes = null;
    }
}
