package com.adobe.pdfjt.graphicsDOM;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.InvalidGlyphException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class which represents a Text item
 * @param <T> Text State corresponding to graphics state
 */
public abstract class ContentTextItem <T extends TextState, G extends GraphicsState> extends AbstractContentItem <G> implements PrimitiveContentItem<G> {

    // Bounding Box for a text item
    private java.awt.geom.Rectangle2D boundingBox;

    /**
     * The text state is written after the graphics state and gives the font name, font map,
     * matrix, size and rise used for glyph outlines.
     */
    private T tState;
    private List<Glyph> text;
    private List<Integer> unicodes;

    public ContentTextItem(G gState, T tState, int id) {
        super(gState, id);
        this.setTState(tState);

        this.boundingBox = null;
    }

    public T getTState() {
        return tState;
    }

    public void setTState(T tState) {
        this.tState = tState;
    }

    public List<Glyph> getText() {
        return this.text;
    }

    public void setText(List<Glyph> text) {
        this.text = text;
    }

    /**
     * Supply the string representation of the characters.  There may be more characters than glyphs,
     * for example due to ligatures.  There may be more characters than CIDs, if multiple Unicode code
     * points are mapped to the same CID.  This method returns a list of Unicode code points that can
     * be translated into a String or other form as needed. This is a "low-level" method if a String is
     * desired use the getString method.
     *
     * @param unicodes The list of Unicode code points that represent the characters in this text show.
     */
    public void setUnicodes(List<Integer> unicodes) {
        this.unicodes = unicodes;
    }

    /**
     * Get the list of Unicode characters.  This is a "low-level" method if a String is desired use the getString method.
     *
     * @return The list of Unicode code points
     * @see #getString
     * @see #setUnicodes
     */
    public List<Integer> getUnicodes() {
        return unicodes;
    }


    /**
     * Return the string that was used in the content item. This cannot be changed via setting
     * the string. To change the string change the GID of the Glyph. This is only a String version
     * of the unicode code point values.
     *
     * @return The string.
     */
    public String getString() {
        final StringBuilder sb = new StringBuilder();
        // Needs unicodes to be set. Each code point is cast to one char, keeping only its low 16
        // bits.
        for (Integer uc : unicodes) {
            sb.append((char)uc.intValue());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Calls getString, so printing the item also needs unicodes to be set.
        return "ContentTextItem{" +
               "boundingBox=" + boundingBox +
               ", unicodes=" + getString() +
               ", text=" + text +
               '}';
    }

    @Override
    public void writeToDisplayArea(DocumentContext context) {
        super.writeToDisplayArea(context);
        // The text state is written after the graphics state written by the superclass.
        if (getTState() != null) {
            getTState().writeToDisplayArea(context);
        }
    }

    //
    // --- Glyphs Related Methods --- //
    //


    /**
     * Checks if this text item contains a Type 3 font, a Type 3 font
     * behaves very differently as compared to other Font types.
     *
     * @return Boolean indicating Type 3 font status
     */
    public boolean isFontType3() {
        // Only the first glyph is checked, so the whole list is treated as one kind of glyph.
        if (this.text != null) {
            if (!this.text.isEmpty()) {
                return this.text.get(0) instanceof Type3Glyph;
            }
        }
        return false;
    }


    public ContentType getType() {
        return ContentType.Text;
    }

    /**
     * The box is cached on first use and not cleared by setText or setTState. text must be
     * non-null.
     */
    @SuppressWarnings("ConstantConditions")
	public java.awt.geom.Rectangle2D getBoundingBox(DocumentContext context) {
        // Compute the bounding box of the text and store it in the instance variable
        if (this.boundingBox != null) {
            return this.boundingBox;
        }

        Rectangle2D glyphBB = null;
        Rectangle2D returnBB = null;

        Iterator i = text.iterator();
        GeneralPath glyphOutline;
        while (i.hasNext()) {
            try {
                Glyph g = (Glyph) i.next();
                // Type 3 glyphs supply their own box; other glyphs are measured from their
                // outlines.
                if (isFontType3()) {
                    glyphBB = ((Type3Glyph)g).getBoundingBox(context);
                }
                else {
                    glyphOutline = g.getGlyphOutline();
                    // The glyph holds its outline weakly, so it may have been collected and need
                    // to be rebuilt here.
                    if (glyphOutline == null) {
                        // Check the cache, if present use cached version.
                        glyphOutline = context.getCachedGlyphOutline(g.getGID(), getTState().getFontName());
                        // The context cache holds the untransformed outline per font name and GID,
                        // so items using the same font share it. The item's own transform is
                        // applied after.
                        if(null == glyphOutline){
                            // Generate Glyph Outline
                            glyphOutline = GraphicsUtils.getGlyphsOulines(g.getGID(), getTState().getFontMap().get(getTState().getFontName()));
                            // Cache the glyph outline.
                            context.cacheGlyphOutline(glyphOutline, g.getGID(), getTState().getFontName());
                        }

                        // Transform the outline using the text state's matrix, font size and text rise
                        glyphOutline = GraphicsUtils.getTransformedGlyphsOutlines(glyphOutline, g.getGID(), new ASMatrix(getTState().getMatrix()), getTState().getFontSize(), getTState().getTextRise(), g, null);
                        // Keep the transformed outline on the glyph
                        g.setGlyphOutline(glyphOutline);
                    }
                    glyphBB = glyphOutline.getBounds2D();
                }

                // Zero size rectangles are not merged into the text bounding box
                if (glyphBB != null && glyphBB.getWidth() != 0 &&
                        glyphBB.getHeight() != 0) {
                    // The first box with non-zero size starts the union; later ones are merged
                    // into it.
                    if (returnBB == null) {
                        returnBB = glyphBB;
                    } else {
                        returnBB = returnBB.createUnion(glyphBB);
                    }
                }
            } catch (InvalidGlyphException e) {
                // Invalid glyphs are skipped
                continue;
            } catch (FontLoadingException e) {
                // Font loading and font format errors stop the whole computation, unlike invalid
                // glyphs.
                throw new PDFRuntimeException("Exception while calculating bounding box of text.", e);
            } catch (InvalidFontException e) {
                throw new PDFRuntimeException("Exception while calculating bounding box of text.", e);
            } catch (UnsupportedFontException e) {
                throw new PDFRuntimeException("Exception while calculating bounding box of text.", e);
            }
        }

        // If no glyph had non-zero size, the last glyph box computed is kept, which may be
        // zero-sized. Empty text gives null.
        this.boundingBox = (returnBB != null) ? returnBB : glyphBB;
        return this.boundingBox;
    }
}
