/*
 * Renders one display area into an SWF byte stream. writeArea builds a root sprite and, when
 * rotation or a box offset is present, nests a transformed sprite to carry them. Every content
 * item then writes itself through a shared SWFContext, after which the collected font tables are
 * turned into arrays and the context is released. writeSwf then writes the root sprite, with a
 * frame sized from the area's box. It reads rootSprite and currentArea, which writeArea sets just
 * before calling it.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;
import com.adobe.pdfjt.graphicsDOM.DocumentInterface;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.MetaData;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.swf.utils.SWFSprite;
import com.adobe.pdfjt.services.swf.utils.SWFUtils;
import com.adobe.pdfjt.services.swf.utils.SWFWriter;

import flash.swf.types.Matrix;
import flash.swf.types.z;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/* SWFDocument - Document Object
 */
class SWFDocument implements DocumentInterface<ClipGraphicsState,
                                               EmptyTextState,
                                               SWFContentItem,
                                               SWFDisplayArea>
{

    /* root sprite
     */
    private SWFSprite rootSprite = null;

    /* current display area
     */
    private DisplayArea<ClipGraphicsState, EmptyTextState, SWFContentItem> currentArea = null;

    private SWFVersion version;
    private PDFDocument pdfDocument;

    private MetaData metadata = null;
    private List<SWFDisplayArea> displayAreas = null;

    private SWFFactory factory = null;
    
    public SWFDocument(PDFDocument pdfDocument, SWFVersion version)
    {
        this.version = version;
        this.pdfDocument = pdfDocument;
    }

    /* writeArea - render a display area to the SWF sprite
     */
    public void writeArea (SWFDisplayArea area, ByteWriter writer)
    {
        SWFSprite primarySprite = SWFUtils.createDefineSprite("Graphic");

        // The context height is the box height, which text items use to flip y coordinates.
        SWFContext context = new SWFContext(primarySprite,
                                            area.getBBox()[3] -
                                            area.getBBox()[1]);

        // The angle is kept in degrees so it can be compared exactly with 90, 180 and 270; any
        // other nonzero angle gets the sine and cosine terms but no extra translation here.
        final double dAngle = area.getDisplayRotation();
        double drtRotation = Math.toRadians(area.getDisplayRotation());

        SWFSprite mainSprite = null;

        Matrix transformMatrix = new Matrix(); //placeobject matrix for rotation

        if (drtRotation != 0.) {
            mainSprite = SWFUtils.createDefineSprite("transformedSprite");
            transformMatrix.a(Math.sin(drtRotation), -1. * Math.sin(drtRotation));
            transformMatrix.b(Math.cos(drtRotation), Math.cos(drtRotation));
            // Only exact right angles add a size-based shift: 90 puts the box height in g, 180
            // puts the width in g and the height in h, and 270 puts the width in h.
            if (dAngle==90)
                transformMatrix.g = flash.swf.m.a(area.getBBox()[3] - area.getBBox()[1]);
            else if (dAngle==180) {
                    transformMatrix.g = flash.swf.m.a(area.getBBox()[2] - area.getBBox()[0]);
                    transformMatrix.h = flash.swf.m.a(area.getBBox()[3] - area.getBBox()[1]);
                }
                else
                    if (dAngle==270)
                        transformMatrix.h = flash.swf.m.a(area.getBBox()[2] - area.getBBox()[0]);
        }

        //translate by the offset of the bbox
      if (area.getBBox()[0] != 0 || area.getBBox()[1] != 0) {
            if (mainSprite == null)
                mainSprite = SWFUtils.createDefineSprite("transformedSprite");
            // Traced: at 0 degrees g gets -bbox[0] and h gets +bbox[1]; at 90, g gets -bbox[1] and
            // h gets -bbox[0]; at 180, g gets +bbox[0] and h gets -bbox[1]; at 270, g gets
            // +bbox[1] and h gets +bbox[0].
            final int iScaleSignX = dAngle != 0 && dAngle != 90? 1 : -1;
            final int iScaleSignY = dAngle != 90 && dAngle != 180? 1 : -1;
            transformMatrix.g += iScaleSignX * flash.swf.m.a(area.getBBox()[dAngle == 0 || dAngle == 180 ? 0 : 1]);
            transformMatrix.h += iScaleSignY * flash.swf.m.a(area.getBBox()[dAngle == 90 || dAngle == 270 ? 0 : 1]);
        }
      
        // With a transform, the transformed sprite is placed in the root using the matrix and
        // becomes the context target, so items draw inside it; otherwise they draw directly into
        // the root.
        if (mainSprite != null) {
                SWFUtils.placeObject(mainSprite.getDefineSprite(), transformMatrix, primarySprite);   
                context.setSprite(mainSprite);
        }

        for (Iterator i = area.getContentItems().iterator(); i.hasNext(); ) {
            AbstractContentItem item = (AbstractContentItem)i.next();
            item.writeToDisplayArea(context);
        }

        rootSprite = primarySprite;
        currentArea = area;

        // This runs only after all items are written, because any later text item can still add
        // glyphs to a font already in the table; it must also precede writeSwf.
        convertFontTables(context);

        context.destroy();

        writeSwf(writer);
    } //end writeArea

    /**
     * For each font, copies pathRecords into t and the charList characters into p in the same
     * order, so index k in both arrays refers to the glyph at index k of that font's charCodes
     * list.
     */
    private static void convertFontTables(SWFContext swfContext) {

        Set<Map.Entry<String, SWFTextItem.GlyphData>> tblSet = swfContext.getFontDefinitions().entrySet();

        Iterator itrTbl = null;

        for (itrTbl = tblSet.iterator(); itrTbl.hasNext(); ){

            SWFTextItem.GlyphData gData = ((Map.Entry<String, SWFTextItem.GlyphData>) itrTbl.next()).getValue();
            gData.t = gData.pathRecords.toArray(new z[gData.pathRecords.size()]);

            Iterator iter = gData.charList.iterator();
            int i = 0;

            gData.p = new char[gData.charList.size()];

            for ( ; iter.hasNext(); )
                gData.p[i++] = ((Character) iter.next()).charValue();
        }
    }
    
    public List<SWFDisplayArea> getDisplayAreaList() {
        return this.displayAreas;
    }

    public void setDisplayAreaList(List<SWFDisplayArea> displayAreaList) {
        this.displayAreas = displayAreaList;
    }

    public MetaData getMetadata() {
        return this.metadata;
    }

    public void setMetadata(MetaData metadata) {
        this.metadata = metadata;
    }

    public FactoryInterface<ClipGraphicsState, EmptyTextState, SWFContentItem, SWFDisplayArea> getFactory() {

        // Creates one factory on first use and reuses it, so its id counter carries over across
        // calls.
        return this.factory == null? this.factory = new SWFFactory() : factory;
    }

    private void writeSwf(ByteWriter byteWriter)
    {
        OutputByteStream outByteStream = null;
        OutputStream out = null;
        try
        {
            outByteStream = pdfDocument.getStreamManager().getUnregisteredOutputByteStream(byteWriter);

            out = outByteStream.toOutputStream();        

            // The frame is the box size rounded up to whole units; for example, a 100.2 by 50 box
            // gives 101 by 50.
            int width = (int)Math.ceil(currentArea.getBBox()[2] - currentArea.getBBox()[0]);
            int height = (int)Math.ceil(currentArea.getBBox()[3] - currentArea.getBBox()[1]);
            //swap width and height
            if (currentArea.getDisplayRotation() != 0 && currentArea.getDisplayRotation()/90. % 2. != 0) {
                 // Only angles whose quotient by 90 is odd, such as 90 and 270, swap here; 180
                 // does not. Traced with width 101 and height 50: the sum 151 is taken first, then
                 // width becomes 50, so height = 151 - 50 = 101.
                 height = (width + height - (width = height));
            }

            SWFWriter swfWriter = new SWFWriter(width, height, version.getVersion());
            swfWriter.write(rootSprite.getDefineSprite(), out);
        }
        catch (IOException ex)
        {
            // Callers see I/O failures as unchecked exceptions.
            throw new RuntimeException(ex);
        }
        finally
        {
            try
            {
                // Each flush and close sits in its own finally, so a failing step does not skip
                // the closes after it; any IOException from them is discarded.
                try
                {
                    if (out != null)
                    out.flush();
                }
                finally
                {
                    try
                    {
                        if (out != null)
                            out.close();
                    }
                    finally
                    {

                        if (outByteStream != null)
                            outByteStream.close();
                    }
                }
            }
            catch (IOException ignored){}
        }
    }

} //end class SWFDocument
