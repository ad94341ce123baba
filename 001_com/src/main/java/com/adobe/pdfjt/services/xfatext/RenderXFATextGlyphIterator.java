/*
 * Walks the glyphs of one shaped run and turns each into a RenderXFATextGlyphDescription holding
 * its glyph id, its character indices and a position. A pen position in penX carries over from one
 * call to the next, so glyphs must be taken in order through next(). Each step advances the pen by
 * the glyph advance plus twice the spacing, leftward for right-to-left runs and rightward
 * otherwise.
 */
package com.adobe.pdfjt.services.xfatext;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.afml.AFMLAnomalies;
import com.adobe.internal.afml.AFMLResultTree_WordCacheAttributedRun;

import java.util.Iterator;
import java.util.TreeSet;

public class RenderXFATextGlyphIterator implements Iterator 
{
    AFMLResultTree_WordCacheAttributedRun run;
    int index;
    int endIndex;
    double scaleX, scaleY;
    double penX, penY;
    boolean rightToLeft;
    double spacing;

    public RenderXFATextGlyphIterator(AFMLResultTree_WordCacheAttributedRun run, boolean rightToLeft, double fontSize, double fontSize2, double originX, double originY, int startIndex, int glyphCount, double scale, double spacing)
    {
        // Starts one before startIndex because next() increments before reading, so the first call
        // yields startIndex.
        this.index = startIndex - 1;
        this.run = run;
        penX = 0;
        penY = 0;
        this.rightToLeft = rightToLeft;
        scaleX = fontSize;
        scaleY = fontSize2;
        endIndex = glyphCount;
        this.spacing = spacing;
    }

    public void remove() 
    {
        AFMLAnomalies.AFMLErrorStop("RenderXFATextGlyphIterator.remove() is not allowed.");
    }

    public boolean hasNext() 
    {
        // With startIndex 2 and endIndex 5, the calls yield indices 2, 3 and 4.
        if (index + 1 < endIndex)
           return true;
        return false;
    }

    public Object next() 
    {
        ++index;

        int gidValue = run.elementAt(index);
        TreeSet cIndex = run.getCharSetIndexForElementAt(index);
        // The glyph advance, widened by the spacing on both sides
        double ptsx = 0;
        try
        {
           ptsx = run.getAdvanceXInScaledPoints(index);
           // Here the allowed spacing is extended to the advancement vector
           ptsx = ptsx + (spacing + spacing);
        }
        catch (UnsupportedFontException e)
        {
            // A font error on any of the three lookups makes this call return null. The index has
            // already moved on, but the pen has not.
            return null;
        }
        catch (InvalidFontException e)
        {
            return null;
        }
        catch (FontLoadingException e)
        {
            return null;
        }

        double dx, dy;
        try
        {
           dx = run.getPlacementXInScaledPoints(index);
        }
        catch (UnsupportedFontException e)
        {
            return null;
        }
        catch (InvalidFontException e)
        {
            return null;
        }
        catch (FontLoadingException e)
        {
            return null;
        }

        try
        {
           dy = run.getPlacementYInScaledPoints(index);
        }
        catch (UnsupportedFontException e)
        {
            return null;
        }
        catch (InvalidFontException e)
        {
            return null;
        }
        catch (FontLoadingException e)
        {
            return null;
        }

        // Right-to-left runs move the pen back before the glyph is placed
        double newPenX = penX;
        // Right-to-left glyphs sit at the pen after it moves, and left-to-right glyphs sit at the
        // pen before it moves. Example: an advance of 500 and spacing of 10 give 520, so a
        // left-to-right glyph lands at 0 and the next at 520, while a right-to-left glyph lands at
        // -520.
        if (rightToLeft)
        {
            penX -= ptsx;
            newPenX = penX;
        }
        else
            newPenX += ptsx;

        double tx = penX;
        tx += dx;
        // Dividing by the font size undoes the char matrix scaling, which uses the same size. penY
        // never changes, so ty depends only on the vertical placement.
        tx /= scaleX;
        
        double ty = penY;
        ty += dy;
        ty /= scaleY;

        RenderXFATextGlyphDescription gd = new RenderXFATextGlyphDescription(gidValue, tx, ty, cIndex);
        penX = newPenX;
        return gd;
    }
}
