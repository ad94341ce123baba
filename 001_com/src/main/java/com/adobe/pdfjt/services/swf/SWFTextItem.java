/*
 * Writes one run of text into the sprite held by SWFContext. Type 3 glyphs are handed to their own
 * outline items. Tiling-filled and stroked text becomes separate path items. Plain filled text is
 * embedded as glyph shapes in a per-font table shared through the context, and each run is placed
 * as a text shape whose records index into that table. setupFont prepares the placement, matrix
 * and scale before glyphs are written, writeGlyph adds table entries and advance widths, and
 * commitTextShape, called from a finally block, completes or drops the placement.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.Glyph;
import com.adobe.pdfjt.graphicsDOM.PathPainting;
import com.adobe.pdfjt.graphicsDOM.Type3Glyph;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.services.swf.exceptions.SWFRuntimeException;
import com.adobe.pdfjt.services.swf.utils.SWFUtils;
import com.adobe.pdfjt.services.swf.utils.ShapeHelper;

import flash.swf.tags.PlaceObject;
import flash.swf.tags.o;
import flash.swf.types.Matrix;
import flash.swf.types.Rect;
import flash.swf.types.StyleChangeRecord;
import flash.swf.types.ae;
import flash.swf.types.s;
import flash.swf.types.z;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class SWFTextItem extends ContentTextItem<EmptyTextState, ClipGraphicsState> implements SWFContentItem {

    /**
     * Adds two lists that writeGlyph fills in step: the glyph shapes and their characters.
     * SWFDocument later copies both into arrays.
     */
    class GlyphData extends flash.swf.tags.j {
        List<z> pathRecords;
        List<Character> charList;
    }

    /**
     * These fields are set by setupFont; shapeRecords stays null when the plain-fill path is not
     * taken, and commitTextShape relies on that.
     */
    private ArrayList<s> shapeRecords = null;
    private HashMap<String, GlyphData> fontDefinitions = null;
    private HashMap<String, ArrayList<Integer>> fontCharCodes  = null;
    private ArrayList<Integer> charCodes  = null;
    private GlyphData currentFont = null;    
    private o placeTag = null;
    private ae shape = null;    
    private Font font = null;
    private Matrix matrix = null;
    private int fontHeight = 0;
    /**
     * Stays 1 unless the text matrix's x or y scale magnitude is below 1.
     */
    private double scale = 1.0;
    
    SWFTextItem(ClipGraphicsState currentGraphicsState,
            EmptyTextState currentTextState, int id) {
        super(currentGraphicsState, currentTextState, id);
    }

    private void setupFont(SWFContext swfContext) throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        fontDefinitions = swfContext.getFontDefinitions();
        fontCharCodes = swfContext.getFontCharCodes();     
        // Both lookups give null for a font name not seen yet in this context; writeGlyph creates
        // the entries on the first embedded glyph.
        charCodes = fontCharCodes.get(getTState().getFontName());
        currentFont = fontDefinitions.get(getTState().getFontName());
        shapeRecords = new ArrayList<s>();
        placeTag = new o(33);
        shape = new ae();

        final ASMatrix m = new ASMatrix(getTState().getMatrix());
        double dScaleX = Math.abs(m.geta());
        double dScaleY = Math.abs(m.getd());
        if (dScaleX < 1 || dScaleY < 1) {
            scale = computeScale();
            // The lower bound keeps 1 / scale finite in the font height and advance widths.
            if (scale < 0.001) {
                scale = 0.001;
            }
        }

        fontHeight = computeFontHeight();
        matrix = new Matrix();

        final double dAngle = Math.PI;
        // amr and amrb are rotations by pi, so about (-1, 0, 0, -1); amk is a shear built from
        // -b/a and -c/d of the text matrix.
        ASMatrix amr = new ASMatrix(Math.cos(dAngle), Math.sin(dAngle), -1. * Math.sin(dAngle), Math.cos(dAngle), 0, 0);
        ASMatrix amk = new ASMatrix(1, -1. * (m.getb() / m.geta()),
                -1. * (m.getc() / m.getd()), 1, 0, 0);
        ASMatrix amrb = new ASMatrix(Math.cos(dAngle), Math.sin(dAngle), -1. * Math.sin(dAngle), Math.cos(dAngle), 0, 0);

        //scale CTM is always positive, so check if it should be negative
        ASMatrix scaleCTM = null;
        final int iScaleSignX = m.geta() < 0 ? -1 : 1;
        final int iScaleSignY = m.getd() < 0 ? -1 : 1;
        // A negative or unequal x and y scale puts a sign-keeping scale in front, with y taken as
        // the ratio |d/a|; for example, a = 2 and d = -4 gives (1, 0, 0, -2).
        if (hasNonUniformScale(m))  {
             scaleCTM = new ASMatrix(iScaleSignX, 0.0, 0.0, iScaleSignY * Math.abs(m.getd() / m.geta()), 0.0, 0.0);
             scaleCTM = scaleCTM.concat(amr).concat(amk).concat(amrb);
        }    
        else
            scaleCTM = amr.concat(amk).concat(amrb);

        ASMatrix amkr = scaleCTM.concat(new ASMatrix(scale, 0.0, 0.0, scale, 0.0, 0.0));

        matrix.b(amkr.geta(), amkr.getd());
        matrix.a(amkr.getb(), amkr.getc());

        // The placement is added to the current sprite before any glyph, so commitTextShape can
        // later drop it as the sprite's last placed object.
        SWFUtils.placeObject(placeTag, matrix, swfContext.getSprite());
    }

    private double computeScale() throws UnsupportedFontException, InvalidFontException, FontLoadingException {
        final ASMatrix m = new ASMatrix(getTState().getMatrix());
        // Example: size 12, a = 0.5 and 1000 units per em give 12 * 0.5 * 1024 * 20 / (65535 *
        // 1000), about 0.001875.
        return (Math.abs ((getTState().getFontSize() * m.geta() * 1024.0 * 20.0) / (65535.0 * font.getUnitsPerEmY())));
    }

    private int computeFontHeight() throws UnsupportedFontException, InvalidFontException, FontLoadingException {        
        final ASMatrix m = new ASMatrix(getTState().getMatrix());
        // Dividing by scale undoes the shrink already applied through the placement matrix; with
        // scale 1, a = 1, size 12 and 1000 units per em, the value before conversion is 12.288.
        return flash.swf.m.a(Math.abs((1 / (double) scale) * m.geta() * getTState().getFontSize()) * 1024.0 / font.getUnitsPerEmY());
    }

    public void writeToDisplayArea(DocumentContext docContext) {
         if (isFontType3())
             writeType3Glyphs(docContext);
         else
            writeTextGlyphs(docContext);
    }

    private void writeType3Glyphs(DocumentContext context)
    {
        Iterator i = getText().iterator();

        while (i.hasNext()) {

            // The cast expects every text entry of a Type 3 font to be a Type3Glyph, whose outline
            // items write through the same context.
            Type3Glyph type3Glyph = (Type3Glyph) i.next();
            ContentItemsList contentItems = type3Glyph.getOutline();

            Iterator j = contentItems.iterator();
            while (j.hasNext()) {
                AbstractContentItem item = (AbstractContentItem)j.next();
                    item.writeToDisplayArea(context);
            }            
        }
    }

    private boolean hasNonUniformScale(ASMatrix m)
    {
        if (m.geta() < 0 || m.getd() < 0 || 
            m.geta() != m.getd())
            return true;
        else
            return false;
    }

    private void writeTextGlyphs(DocumentContext context)
    {
        super.writeToDisplayArea(context);
        try {

            final EmptyTextState eTState = getTState();

            font = (eTState.getFontMap().get(getTState().getFontName()));

            FontData fontData = null;

            // Without a font or its data the method returns early; the finally block still runs
            // commitTextShape, which does nothing while shapeRecords is null.
            if (font == null)
                return;
            else
                fontData =((FontImpl)font).getFontData();

            if (fontData == null)
                return;
            
            SWFContext swfContext;

            final ASMatrix m= new ASMatrix(getTState().getMatrix());

            Glyph glyph;

            // The font table and placement are prepared only for plain fills, meaning any mode
            // except 1 with no tiling pattern.
            if (!usesTilingFill() && isFillRendering()) {
                swfContext = (SWFContext)context;
                setupFont(swfContext);
            }

            double lastGlyphXpos = 0.0;
            OutlinePathBuilder opb = null;
            Iterator i = getText().iterator();

            while(i.hasNext()) {

                opb = null;
                glyph = (Glyph)i.next();

                // Glyphs with a GID of 0 or less are skipped, so they draw nothing and record no
                // advance.
                if (glyph.getGID() <= 0) { 
                    continue;
                }

                if (usesTilingFill()) {

                    // The builder's matrix is the text matrix moved to the glyph's position, so
                    // the outline comes out in display coordinates.
                    opb = new OutlinePathBuilder(new ASMatrix(
                                m.geta(), m.getb(),
                                m.getc(), m.getd(),
                                glyph.getXPos(), glyph.getYPos()));

                    fontData.getGlyphOutline(glyph.getGID(), opb);
                    writeFillPath(opb.getOutline(), (SWFContext)context);
                }
                else
                  if (isFillRendering()) {

                      swfContext = (SWFContext)context;

                      // A builder, and so a new table entry, is made only when the font has no
                      // table yet or lacks this char code; otherwise opb stays null and writeGlyph
                      // just references the existing entry.
                      if (currentFont == null || !fontCharCodes.get(getTState().getFontName()).contains(glyph.getCharCode()))
                        opb = new OutlinePathBuilder(new ASMatrix(
                                    m.geta(), m.getb(),
                                    m.getc(), m.getd(),
                                    glyph.getXPos(), glyph.getYPos()));

                      lastGlyphXpos = writeGlyph(swfContext, opb, glyph, lastGlyphXpos);
                  }

                 // Modes 1 and 2 also stroke, reusing an outline already loaded for this glyph or
                 // loading a new one.
                 if (isStrokeRendering()) {
                     if (opb == null) {                                       
                        opb = new OutlinePathBuilder(new ASMatrix(
                                    m.geta(), m.getb(),
                                    m.getc(), m.getd(),
                                    glyph.getXPos(), glyph.getYPos()));
                        fontData.getGlyphOutline(glyph.getGID(), opb);
                     }
                     writeStrokePath(opb.getOutline(), (SWFContext)context);
                 }
            }
         } catch (FontLoadingException je) {
                throw new SWFRuntimeException(je);
         } catch (InvalidFontException je) {
                throw new SWFRuntimeException(je);
         } catch (UnsupportedFontException je){
                throw new SWFRuntimeException(je);
         } finally {           
            // Running in finally means the shape is completed, or the empty placement removed,
            // even when a font exception propagates.
            commitTextShape((SWFContext)context);
         }
    }

    private void commitTextShape(SWFContext swfContext)
    {        
        if (shapeRecords != null)  {

            // With no glyph records, no tiling fill and no stroke, the placement from setupFont is
            // dropped: if the last placed object carries an o tag, it is removed and the sprite's
            // f field is lowered by one.
            if (shapeRecords.size() == 0 && !usesTilingFill() && !isStrokeRendering() ) { //remove, invisible
                List placeObjects = swfContext.getSprite().getDefineSprite().b.a;
                if (placeObjects != null
                    && !placeObjects.isEmpty()) {
                      if (((PlaceObject)placeObjects.get(placeObjects.size() - 1)).k instanceof o) {
                            placeObjects.remove(placeObjects.size() - 1); //last placed object
                            swfContext.getSprite().getDefineSprite().f--;
                      }
                 }
            } else {
                       shape.a(currentFont);
                       shape.g =  shapeRecords.toArray(new s[shapeRecords.size()]);

                       // rendering mode 3 is invisible text
                       final double dFillTransparency = getTState().getTextRenderingMode() == 3 ? 0 : getGState().getNonStrokeAlpha();
                       shape.b(GraphicsUtils.toARGB(getGState().getFillColorValues(), dFillTransparency) );

                       placeTag.c.add(shape);
                       // These bounds and the matrix below are fixed values, the same for every
                       // text run.
                       placeTag.a = new Rect(0, 16000, 0, 16000);

                       Matrix matrixIdentity = new Matrix();
                       placeTag.b = matrixIdentity;
                       matrixIdentity.d = false;
                       matrixIdentity.a = true;
                       matrixIdentity.e = 0;
                       matrixIdentity.f = 0;
                       matrixIdentity.b = 65536;
                       matrixIdentity.c = 65536;
                       matrixIdentity.g = 0;
                       matrixIdentity.h = 0;   
            }
        }

    }

    private void writeStrokePath( GeneralPath path, SWFContext context)
    {
        // Both helpers wrap the outline in an SWFPathItem that shares this item's graphics state
        // and id.
        SWFPathItem pathItem = new SWFPathItem(getGState(), getID());
        pathItem.setPath(path, PathPainting.STROKE);
        pathItem.writeToDisplayArea(context);
    }

    private void writeFillPath( GeneralPath path, SWFContext context)
    {
        SWFPathItem pathItem = new SWFPathItem(getGState(), getID());
        pathItem.setPath(path, PathPainting.FILL);
        pathItem.writeToDisplayArea(context);
    }

    private boolean usesTilingFill()
    {
        return isFillRendering() && getGState().getFillTilingPatternName() != null;
    }

    private boolean isStrokeRendering()
    {
        // Mode 1 is stroke only and mode 2 is fill plus stroke; isFillRendering is true for every
        // mode but 1, including 3.
        return getTState().getTextRenderingMode() == 1 || getTState().getTextRenderingMode() == 2;
    }

    private boolean isFillRendering()
    {
        return getTState().getTextRenderingMode() != 1;
    }

    private double writeGlyph(SWFContext context, OutlinePathBuilder opb, Glyph glyph, double lastGlyphXpos) throws UnsupportedFontException, InvalidFontException, FontLoadingException
    {
        // Returns this glyph's x position, which becomes the base for the next glyph's advance.
        double dShift = lastGlyphXpos;
        // A non-null builder means the glyph is new to the table, so its outline is loaded and
        // converted here.
        if (opb != null) {

            ((FontImpl)font).getFontData().getGlyphOutline(glyph.getGID(), opb);

            z shapeRecord = new z();

            shapeRecord.a = ShapeHelper.path(opb.getPath(), true);

            if (shapeRecord.a.isEmpty() == false) {
                ((StyleChangeRecord) shapeRecord.a.get(0)).h = 1;
                ((StyleChangeRecord) shapeRecord.a.get(0)).d = true;
            }
                       
            // On the first new glyph of a font, the table is created and registered under the font
            // name in both shared maps, so later text items in the same context reuse it.
            if (currentFont == null) {
                      currentFont = new GlyphData();
                      currentFont.F = getTState().getFontName();
                      currentFont.o = getTState().getFontName();
                      fontDefinitions.put(getTState().getFontName(), currentFont);
                      currentFont.pathRecords = new ArrayList<z>();
                      currentFont.charList = new ArrayList<Character>();
                      charCodes  = new ArrayList<Integer>();
                      fontCharCodes.put(getTState().getFontName(), charCodes);
            }

            // These three appends keep charCodes, pathRecords and charList aligned, so a char
            // code's position in charCodes is its glyph index in the table.
            charCodes.add(glyph.getCharCode());
            currentFont.pathRecords.add(shapeRecord);
            currentFont.charList.add((char)glyph.getCharCode());
        }

        //create the entry for the glyph
        s st = new s();
        // indexOf returns the first match, so a char code already in the table reuses its existing
        // entry.
        st.a(charCodes.indexOf(glyph.getCharCode()));
        
        if (!shapeRecords.isEmpty()) //previous character must have delta width if required
           shapeRecords.get(shapeRecords.size() - 1).a = (int)Math.rint(((1 / scale) * Math.abs(SWFUtils.toTwips(glyph.getXPos() - dShift))));
        shapeRecords.add(st); //add definition

        final ASMatrix m = new ASMatrix(getTState().getMatrix());
        dShift = glyph.getXPos();
        // The first glyph fixes the run's height and start point, with y flipped by the context
        // height; for example, height 792 and y 700 give 92 before conversion.
        if (shapeRecords.size() == 1) { //first character in row
              shape.a(fontHeight);
              shape.c(flash.swf.m.a(glyph.getXPos()));
              shape.d(flash.swf.m.a(context.getHeight() - glyph.getYPos()));

              ASCoordinate coords = new ASCoordinate(glyph.getXPos(), context.getHeight() - glyph.getYPos());
 
              final int iScaleSignX = m.geta() < 0 ? -1 : 1;
              final int iScaleSignY = m.getd() < 0 ? -1 : 1;
              
              // The placement matrix scales about the origin, so the start point would drift;
              // adding coords minus the scaled coords moves it back. For example, with scale 0.5
              // and x = 100, g gains 50 before conversion.
              ASMatrix scaleCTM = new ASMatrix(iScaleSignX * scale, 0.0, 0.0, iScaleSignY * scale * Math.abs(m.getd() / m.geta()), 0.0, 0.0);
              ASCoordinate dxScale = coords.transform(scaleCTM);                        
              matrix.g += flash.swf.m.a((coords.x() - dxScale.x()));
              matrix.h += flash.swf.m.a((coords.y() - dxScale.y()));

              // The shear terms shift the start point as well, so their displacement is added to g
              // and h in the same way.
              ASMatrix zCTM = new ASMatrix(1.0,  (scale * 1.0 * m.getb()) / Math.abs(m.geta()),
                                               (scale * m.getc()) / Math.abs(m.geta()), 1.0, 0.0, 0.0);
              ASCoordinate dxZ = coords.transform(zCTM);
              matrix.g += flash.swf.m.a((dxZ.x() - coords.x()));
              matrix.h += flash.swf.m.a((dxZ.y() - coords.y()));
        }        

        return dShift;
    }

}//end SWFTextItem
