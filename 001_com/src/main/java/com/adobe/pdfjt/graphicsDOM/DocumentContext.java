package com.adobe.pdfjt.graphicsDOM;

import java.awt.geom.GeneralPath;
import java.util.HashMap;

public abstract class DocumentContext {

    // Cache of glyph outlines, the cache is a mapping of <String> representing unique font Name to a map between GID
    // and the GLYPH Outline <GeneralPath>
    private HashMap<String, HashMap<Integer, GeneralPath>> glyphOutlines;

    /**
     * The outline cache is created lazily on the first store.
     */
    public DocumentContext(){
        glyphOutlines = null;
    }

    // Used for signalling the current graphics state has changed
    public abstract void graphicsStateChanged();

    // Performs any clean up required by the document
    public abstract void destroy();

    /**
     * Caches the glyph outline under the given key
     *
     * @param glyphOutline The outline which needs to be mapped against the given key
     * @param gid The unique ID of the key
     * @param fontName The unique font name.
     */
    public void cacheGlyphOutline(final GeneralPath glyphOutline, final int gid, final String fontName){
        if(null == glyphOutlines){
            glyphOutlines = new HashMap<String, HashMap<Integer, GeneralPath>>();
        }

        // A font seen for the first time gets a new inner map, which is stored by the put below.
        HashMap<Integer, GeneralPath> gid2outline = glyphOutlines.get(fontName);
        if(null == gid2outline){
            gid2outline = new HashMap<Integer, GeneralPath>();
        }

        // Storing the same GID again for the same font replaces the earlier outline.
        gid2outline.put(gid, glyphOutline);
        glyphOutlines.put(fontName, gid2outline);
    }

    /**
     * Fetches the glyph Outline matching the given key.
     *
     * @param gid The unique ID of the Glyph.
     * @param fontName The unique font name.
     *
     * @return Glyph Outline cached for the given key
     */
    public GeneralPath getCachedGlyphOutline(final int gid, final String fontName){
        // Lookups before any store return null and do not create the cache.
        if(null == glyphOutlines){
            // No Glyphs cached
            return null;
        }

        HashMap<Integer, GeneralPath> gid2outline = glyphOutlines.get(fontName);
        if(null == gid2outline){
            // No glyphs for the given font
            return null;
        }
        return gid2outline.get(gid);
    }
}
