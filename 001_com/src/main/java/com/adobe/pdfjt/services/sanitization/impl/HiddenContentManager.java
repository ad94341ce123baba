/*
 * Measures, for each drawing item on a page, how much of what it paints still matches the page
 * raster, by acting as a rasterizer callback. start runs first: it walks the render tree, asks a
 * RegionMerger for per-item flags and decides whether rasterizing is worth doing at all.
 * initialize then allocates one tracker slot per page pixel and a pixel counter per item id, so it
 * must follow start, which sets itemIdCount. The process callbacks choose which items get special
 * handling, and the drawn callbacks paint each chosen item alone into an offscreen buffer and
 * compare it pixel by pixel with the page. computeCoverage turns the collected counts into
 * per-item ratios, and release drops all references.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.ContentType;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.Glyph;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.PathPainting;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;
import com.adobe.pdfjt.graphicsDOM.Type3Glyph;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.rasterizer.RasterCallBackInterface;
import com.adobe.pdfjt.services.rasterizer.RasterizationOptions;
import com.adobe.pdfjt.services.rasterizer.impl.RasterDocumentContext;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** @hide */
public class HiddenContentManager implements RasterCallBackInterface {

    /**
     * Outcome recorded for a pixel: Complete when the page pixel equals the item's own offscreen
     * pixel, Mixed when it differs.
     */
    public enum ContentEffect {Nothing, Complete, Mixed};

	/**
	 * Indexed by item id; counts every non-transparent offscreen pixel of that item that falls on
	 * the page, which becomes the denominator in computeCoverage.
	 */
	private int [] itemCounts = null;
	/**
	 * Cached result of computeCoverage, one ratio per item id.
	 */
	private double [] coverageRatios = null;
	private DisplayArea displayArea = null;
	/**
	 * The page raster handed to initialize; markCells reads its int pixel data directly, so it
	 * must be backed by a DataBufferInt.
	 */
	private BufferedImage image = null;
    /**
     * Canvas transform captured in initialize; item coordinates are mapped through it to page
     * pixel coordinates before being painted offscreen.
     */
    private AffineTransform baseTransform = null;
    private FactoryInterface factory = null;

    /**
     * Highest item id reported by the factory in start; arrays indexed by item id are sized
     * itemIdCount + 1.
     */
    private int itemIdCount = 0;
    /**
     * One tracker per page pixel, indexed [row][column], created only when a pixel is first
     * recorded.
     */
    private ContentEffectTracker[][] pixelCells;

	/**
	 * Paints one image item into a buffer just big enough for its page-space bounds, then hands
	 * the pixels to markCells with tiling-pattern filtering off.
	 */
	public void drawnImage(AffineTransform transform, BufferedImage image, ContentImageItem item)
	{
		// The checks below skip work when the page is fully covered, when the item's first flag is
		// set, when its second flag is clear, or when the page has no text.
		if (scanner.getFullyCovered() == true) return;
		if (hiddenFlags[item.getID()][0] == true) return;
		if (hiddenFlags[item.getID()][1] == false) return;
		if (scanner.getTextPresent() == false) return;

        // Item transform applied after the page transform, so the image lands in page pixel space.
        AffineTransform newTransform = new AffineTransform(baseTransform);
        newTransform.concatenate(transform);
        AffineTransformOp transformOp = new AffineTransformOp(newTransform, null);
        Rectangle2D bounds = transformOp.getBounds2D(image);

        int [] dims = new int[4];
        // Origin of the offscreen buffer in page pixels, floored and clamped at zero; for example,
        // bounds starting at x = 12.7 give 12, and x = -3.2 gives 0.
        dims[0] = (int) Math.max(Math.floor(bounds.getMinX()), 0);
        dims[1] = (int) Math.max(Math.floor(bounds.getMinY()), 0);
        // Returning here keeps a zero or negative size out of the BufferedImage constructor, which
        // rejects such sizes.
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) return;
        dims[2] = (int) Math.ceil(bounds.getWidth());
        dims[3] = (int) Math.ceil(bounds.getHeight());

        // Moves the translation so the bounds origin maps to the buffer's (0,0), while keeping
        // scale and shear.
        newTransform.setTransform(newTransform.getScaleX(), newTransform.getShearY(), newTransform.getShearX(),
            newTransform.getScaleY(), newTransform.getTranslateX() - dims[0], newTransform.getTranslateY() - dims[1]);

        // ARGB buffer starts fully transparent, so pixels the image does not reach read as 0 and
        // are skipped in markCells.
        BufferedImage offscreenBuffer = new BufferedImage(dims[2], dims[3],
            BufferedImage.TYPE_INT_ARGB);
		Graphics2D offscreen = offscreenBuffer.createGraphics();
        offscreen.drawRenderedImage(image,newTransform);

    	int[]data = ((DataBufferInt)offscreenBuffer.getRaster().getDataBuffer()).getData();
    	// Images never ignore repeated pixel values, because they carry no tiling pattern.
    	markCells(data, dims, item.getID(), ContentType.Image,false);

	}

	/**
	 * Rasterizes a path item for comparison. It uses the same early exits as drawnImage, then
	 * delegates to rasterizeItem.
	 */
	public void drawnPath(AffineTransform matrix, GeneralPath path, ContentPathItem contentItem,
	    HashMap<String, BufferedImage> tilingPatterns)
	{
		if (scanner.getFullyCovered() == true) return;
		if (hiddenFlags[contentItem.getID()][0] == true) return;
		if (hiddenFlags[contentItem.getID()][1] == false) return;
		if (scanner.getTextPresent() == false) return;
    	rasterizeItem(matrix, path, contentItem, ContentType.Path, tilingPatterns);
	}

	/**
	 * Rasterizes a text outline for comparison. Unlike paths and images, it does not check the
	 * item's first flag, and it first drops text that lies mostly outside the crop box.
	 */
	public void drawnText(AffineTransform matrix, GeneralPath path, ContentPathItem contentItem,
	    HashMap<String, BufferedImage> tilingPatterns)
	{
		if (scanner.getFullyCovered() == true) return;
		if (hiddenFlags[contentItem.getID()][1] == false) return;
		if (scanner.getTextPresent() == false) return;
    	
    	// Text that is not at least half contained by the crop box in each direction is left alone.
    	Rectangle2D originalTextBounds = path.getBounds2D();

    	// Flips the text bounds vertically against the page image height; for example, height 792,
    	// maxY 700 and height 10 give y = 92.
    	Rectangle2D originalTextRect = new Rectangle2D.Double(originalTextBounds.getMinX(), image.getHeight()-originalTextBounds.getMaxY(), originalTextBounds.getWidth(), originalTextBounds.getHeight());
        try
        {
        	PDFRectangle cropBox=page.getCropBox();
        	double [] cropBoxExtents={cropBox.llx(),cropBox.lly(),cropBox.urx(),cropBox.ury()};
        	double [] newCropBoxExtents=new double[4];
        	// Only the lower-left and upper-right crop box corners are mapped, so the box is the
        	// one spanned by those two transformed points.
        	matrix.transform(cropBoxExtents, 0, newCropBoxExtents, 0, 2);
        	Rectangle2D.Double transCropBox=new Rectangle2D.Double(newCropBoxExtents[0],
        			newCropBoxExtents[1],newCropBoxExtents[2]-newCropBoxExtents[0],newCropBoxExtents[3]-newCropBoxExtents[1]);
        	Rectangle2D intersection=new Rectangle2D.Double();
        	Rectangle2D.intersect(transCropBox, originalTextRect, intersection);
        	// Disjoint rectangles give a negative intersection size, which also fails this test.
        	// Text 10 wide with only 4 units inside the box is skipped.
        	if ((intersection.getWidth()<0.5*originalTextRect.getWidth())
        			||(intersection.getHeight()<0.5*originalTextRect.getHeight()))
        			return;
        }
        catch (PDFInvalidDocumentException ex)
        {
            // Checked document errors from reading the crop box are rethrown unchecked, because
            // the callback signature declares none.
            throw new PDFRuntimeException(ex);
        }
        catch (PDFIOException ex)
        {
            throw new PDFRuntimeException(ex);
        }
        catch (PDFSecurityException ex)
        {
            throw new PDFRuntimeException(ex);
        }
    	rasterizeItem(matrix, path, contentItem, ContentType.Text ,tilingPatterns);
	}

	/**
	 * Repaints one path or text item alone into an offscreen buffer sized to its stroked bounds,
	 * using a private display context. It temporarily neutralises graphics state that would change
	 * its pixels, then passes the buffer to markCells.
	 */
	private void rasterizeItem(AffineTransform matrix, GeneralPath path, ContentPathItem contentItem, ContentType contentType,
	    HashMap<String, BufferedImage> tilingPatterns)
	{
    	// Compute the bounds of the path transformed to page coordinates including stroke width and end caps
    	GraphicsState gState = contentItem.getGState();
    	PathPainting pathPaint = contentItem.getPathPaintingType();
    	
    	GeneralPath transformedPath = new GeneralPath(path);
    	transformedPath.transform(baseTransform);
    	
    	BasicStroke stroke = new BasicStroke((float)gState.getLineWidth(),
    			gState. getLineCap().getValue(),
    			gState.getLineJoin().getValue());
    	// Stroking the page-space path with the item's width, cap and join makes the bounds
    	// include the stroke extent, not just the geometry.
    	Rectangle2D bounds = stroke.createStrokedShape(transformedPath).getBounds2D();
    	
    	// A zero-width or zero-height extent would produce an empty buffer, so such items record
    	// nothing.
    	if ((bounds.getWidth() == 0)||(bounds.getHeight() == 0)) return;
    	int [] dims = new int[4];
    	dims[0] = Math.max((int) Math.floor(bounds.getMinX()),0);
    	dims[1] = Math.max((int) Math.floor(bounds.getMinY()),0);
    	// The extra pixel covers the fractional start; for example, minX 10.3 and width 5.2 give
    	// origin 10 and width ceil(6.2) = 7, spanning columns 10 to 16, which includes the end at
    	// 15.5.
    	dims[2] = (int) Math.ceil(bounds.getWidth()+1);
    	dims[3] = (int) Math.ceil(bounds.getHeight()+1);


        RasterDocumentContext context = new RasterDocumentContext();
        // Create the offscreen canvas to paint the item and move it to the offset position.
        BufferedImage offscreenBuffer = new BufferedImage(dims[2], dims[3],
        	BufferedImage.TYPE_INT_ARGB);
        Graphics2D offscreen = offscreenBuffer.createGraphics();
        context.setImage(offscreenBuffer);
        context.setGraphics2d(offscreen);
        if (contentType == ContentType.Text) offscreen.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        RasterizationOptions options = new RasterizationOptions();
        // The options for this private paint are given a null callback manager.
        options.registerCallBackManager(null);
        context.setOptions(options);
        // Copies already-rendered pattern tiles so that pattern fills can be painted in the
        // private context.
        if (tilingPatterns != null) context.getLoadedTilingPatternsTiles().putAll(tilingPatterns);

        // Build the transform that moves the path to the offscreen origin
        AffineTransform newTransform = new AffineTransform();
        // Starts from the identity, so this is a pure shift by minus the buffer origin.
        newTransform.setTransform(newTransform.getScaleX(), newTransform.getShearY(), newTransform.getShearX(),
            newTransform.getScaleY(), newTransform.getTranslateX() - dims[0], newTransform.getTranslateY() - dims[1]);
       
        transformedPath.transform(newTransform);

        // Update the path component
        ContentPathItem pathItem = factory.createContentPathItem(gState);
        pathItem.setPath(transformedPath, pathPaint);
    
     	// Save the graphics state values that are reset while painting
    	Area clip = gState.getClipPath();
    	double nonStrokeAlpha = gState.getNonStrokeAlpha();
    	double strokeAlpha = gState.getStrokeAlpha();
    	GraphicsState.BlendingMode blendingMode = gState.getBlendingMode();
    	double [] phase = (gState.getFillTilingPatternName() != null)
    	   ? ((TilingPattern)gState.getLoadedTilingPatterns().get(gState.getFillTilingPatternName())).getPhase()
    	   : null;
    	double [] strokePhase = (gState.getStrokeTilingPatternName() != null)
    	   ? ((TilingPattern)gState.getLoadedTilingPatterns().get(gState.getStrokeTilingPatternName())).getPhase()
    	   : null;
        try
        {

        	// Without a clip, blending or transparency, each offscreen pixel is the item's own
        	// opaque colour over its whole shape, which is what markCells compares against the
        	// page.
        	gState.setClipPath(null);
        	gState.setBlendingMode(null);
        	gState.setNonStrokeAlpha(1.0f);
        	gState.setStrokeAlpha(1.0f);
           	// Pattern phase is moved by the buffer origin so that tiles line up with where they
           	// fall on the page.
           	if (gState.getFillTilingPatternName() != null) 
           	{
           		((TilingPattern)gState.getLoadedTilingPatterns().get(gState.getFillTilingPatternName())).setPhase(
    				new double[] {-dims[0], -dims[1]});
           	}
           	if (gState.getStrokeTilingPatternName() != null) 
           	{
           		((TilingPattern)gState.getLoadedTilingPatterns().get(gState.getStrokeTilingPatternName())).setPhase(
    				new double[] {-dims[0], -dims[1]});
           	}

        	// Any exception here still runs the restore below, since the graphics state is shared
        	// with the real page paint.
        	pathItem.writeToDisplayArea(context);
        }
        finally
        {
            gState.setClipPath(clip);
            gState.setBlendingMode(blendingMode);
            gState.setNonStrokeAlpha(nonStrokeAlpha);
            gState.setStrokeAlpha(strokeAlpha);
           	if (gState.getFillTilingPatternName() != null) 
           	{
           		((TilingPattern)gState.getLoadedTilingPatterns().get(gState.getFillTilingPatternName())).setPhase(phase);
           	}
           	if (gState.getStrokeTilingPatternName() != null) 
           	{
           		((TilingPattern)gState.getLoadedTilingPatterns().get(gState.getStrokeTilingPatternName())).setPhase(strokePhase);
           	}

        	if (context != null) context.destroy();

        }

    	int[]data = ((DataBufferInt)offscreenBuffer.getRaster().getDataBuffer()).getData();
    	// When a fill or stroke uses a tiling pattern, markCells skips pixels whose value matches
    	// the id last recorded for that cell.
    	boolean ignorePathId =
    			((pathPaint.isFill() && gState.getFillTilingPatternName() != null)
    			|| (pathPaint.isStroke() && gState.getStrokeTilingPatternName() != null));
    	markCells(data, dims, contentItem.getID(), contentType, ignorePathId);
	}

	/**
	 * Compares an item's offscreen pixels (data, placed at dims) with the page pixels at the same
	 * spot. It counts each painted pixel and records Complete or Mixed in the pixel's tracker when
	 * that page pixel has not already been seen with the same value.
	 */
	private void markCells(int[] data, int[] dims, int itemID,
			ContentType contentType, boolean ignorePathId) {

    	// Page raster rows are laid out width ints apart, so a pixel is at row * width + column.
    	int pageDim = image.getWidth();
    	int[]pageData = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();


		ContentEffectTracker cell = null;
    	// The loop covers only the overlap of the item buffer with the page; for example, a buffer
    	// at x 590 and 30 wide on a 600-wide page covers columns 590 to 599.
    	int minX = Math.max(dims[0],0);
    	int maxX = Math.min(image.getWidth(), dims[0]+dims[2]);
    	int minY = Math.max(dims[1],0);
    	int maxY = Math.min(image.getHeight(), dims[1]+dims[3]);
    	int offsetY = 0;
    	for (int row = minY; row < maxY; row++, offsetY++)
    	{
    		// These breaks guard against a tracker grid smaller than the page image.
    		if (row >= pixelCells.length) break;
    		int offsetX = 0;
        	for (int col = minX; col < maxX; col++, offsetX++)
        	{
        		if (col >= pixelCells[0].length) break;
				int pageValue = pageData[row*pageDim + col];
        		cell = pixelCells[row][col];
        		// offsetX and offsetY walk the buffer in step with the page coordinates, starting
        		// at 0 for the clamped origin.
        		int pathValue = data[offsetY * dims[2] + offsetX];
        		int lastSeenPathId = (cell != null) ? cell.pathId : -1;
        		// A value of 0 is a fully transparent pixel that the item never painted.
        		if (pathValue == 0) continue;
        		if ((ignorePathId == true) && (lastSeenPathId == pathValue)) continue;

        		// Counted before the change check, so pixels whose page value was already recorded
        		// still add to the denominator.
        		itemCounts[itemID]++;

        		if (cell == null || pageValue != cell.currentId)
        		{
                	// An exact ARGB match means the page pixel shows this item's own colour.
                	if (pageValue == pathValue)
                	{
                		if (pixelCells[row][col] == null)
                		{
                			pixelCells[row][col] = new ContentEffectTracker();
                		}
                		pixelCells[row][col].recordContent(pageValue, itemID, ContentEffect.Complete,contentType);
                    }
                	else
                	{
                		if (pixelCells[row][col] == null)
                		{
                			pixelCells[row][col] = new ContentEffectTracker();
                		}
                		pixelCells[row][col].recordContent(pageValue, itemID, ContentEffect.Mixed,contentType);
                	}
        		}
        	}
    	}
    }

    /**
     * Called with the page raster and its canvas after start, because the counter array size
     * depends on itemIdCount.
     */
    public void initialize(BufferedImage image, Graphics2D canvas) 
	{
    	pixelCells = new ContentEffectTracker[image.getHeight()][image.getWidth()];
		
    	itemCounts = new int[itemIdCount+1];
    	this.image = image;
    	// Captured once, so later canvas transform changes do not affect how items are placed
    	// offscreen.
    	baseTransform = canvas.getTransform();
	}

	DisplayArea getDisplayArea() {
		return displayArea;
	}

	int getItemIdCount() {
		return itemIdCount;
	}

	/**
	 * Produces, per item id, the share of its counted pixels whose tracker lists the id in
	 * pendingIds. It frees the per-pixel data afterwards. It returns null if initialize never ran
	 * or a previous call has already cleared the counts.
	 */
	double[] computeCoverage() 
	{
		hiddenFlags = null;
		if (itemCounts == null) return null;
		if (coverageRatios != null) return coverageRatios;

		int[]actualCounts = new int[itemCounts.length];
		
		// Here x runs over rows and y over columns, matching the [row][column] layout of
		// pixelCells.
		for (int x = 0; x < pixelCells.length; x++)
		{
			for (int y = 0; y < pixelCells[0].length; y++)
			{
				if (pixelCells[x][y] != null)
				{
					Iterator<Integer> iter = pixelCells[x][y].pendingIds.iterator();
					while (iter.hasNext())
					{
						int actualCountIndex = iter.next();
						actualCounts[actualCountIndex]++;
					}
				}
			}
		}
		coverageRatios = new double[itemCounts.length];
		for (int i = 0; i < actualCounts.length; i++)
		{
			// Items with no counted pixels get 0 rather than dividing by zero; for example, 50
			// tracker hits out of 200 counted pixels give 0.25.
			coverageRatios[i] = (itemCounts[i] == 0) ? 0 : (1.0*actualCounts[i])/itemCounts[i];
		}
		// The per-pixel grid can be large, so it is dropped once the ratios exist.
		itemCounts = null;
		pixelCells = null;
		return coverageRatios;
	}

	/**
	 * Drops every reference so that the page raster, render tree and trackers can be
	 * garbage-collected.
	 */
	void release() {
		itemCounts = null;
		coverageRatios = null;
		pixelCells = null;
		displayArea = null;
		image = null;
		factory = null;

		scanner = null;
		context = null;
		hiddenFlags = null;

	}
	
    /**
     * Hands back the same throwable unchanged.
     */
    public Throwable reportError(Throwable e) {
        return e;
    }


    /**
     * Construct the manager. Save page and context as private variables.
     *
     * @param page             The page to be rasterized
     * @param context         The sanitization context
     */
    HiddenContentManager(PDFPage page, SanitizationContext context) {
        this.page = page;
        this.context = context;
    }

    RegionMerger getScanner() {
  return scanner;
 }

    /**
     * Created fresh in each start call; supplies the fully-covered and text-present state plus the
     * per-item flags.
     */
    private RegionMerger scanner;

    private SanitizationContext context;

    /**
     * Per item id, two booleans taken from the scanner; index 0 and index 1 gate which items are
     * processed and compared, and processText rewrites them for glyphs.
     */
    private boolean[][] hiddenFlags = null;

    private PDFPage page;

    /**
     * Walks the item tree depth first, descending into nested display areas and into the outline
     * items of every Type 3 glyph. It casts each glyph of a Type 3 text item to Type3Glyph.
     */
    private void collectType3Outlines(ContentItemsList<GraphicsState, ContentItem<GraphicsState>> outlines)
    {
        for (Iterator<?> elements = outlines.iterator(); elements.hasNext();)
        {
        	ContentItem<?> item = (ContentItem<?>)elements.next();
        	
        	if ((item instanceof DisplayArea))
            {
        		collectType3Outlines(((DisplayArea)item).getContentItems());
            }
        	else if ((item.getType() == ContentType.Text) && ((ContentTextItem) item).isFontType3())
        	{
        		List<?> glyphs = ((ContentTextItem) item).getText();
        		for (int i = 0; i < glyphs.size(); i++) 
        		{
        			Type3Glyph glyph = (Type3Glyph)glyphs.get(i);
        			collectType3Outlines(glyph.getOutline());
        		}
        	}
        }
    }

    /**
     * Initialize the rasterizer. This method is invoked once when rasterizer in ready to start the actual rasterization
     * process.
     *
     * @param displayArea         The render-tree to rasterize
     * @param graphicsInterface   The factory that can be used by the rasterizer to access GraphicsState definitions,
     *                            tiling pattern definitions, etc.
     * @return                    true iff the rasterizer should paint
     */

    public boolean start(DisplayArea displayArea, FactoryInterface graphicsInterface) {
        // Sets up state for the coming paint and returns whether rasterization should happen. It
        // paints when the page is fully covered, when the scanner found regions, or when text is
        // present.
        this.displayArea = displayArea;
        collectType3Outlines(displayArea.getContentItems());
        // The factory's current id is the highest id handed out, which sizes all id-indexed
        // arrays.
        itemIdCount = graphicsInterface.getCurrentID();
        this.factory = graphicsInterface;

 	    scanner = new RegionMerger();
        try
        {
			Map<?, ?> results = scanner.computeRegions(this.page, displayArea, itemIdCount);
		    // The flags are taken over by this manager and the scanner's reference is cleared, so
		    // the scanner no longer holds them.
		    hiddenFlags = scanner.visibleFlags;
		    scanner.visibleFlags = null;
  		    return (scanner.getFullyCovered() || (results.isEmpty() == false)|| (scanner.getTextPresent() == true));
        }
        catch (PDFInvalidDocumentException ex)
        {
            // Every checked exception from region computation is wrapped unchecked, because start
            // declares none.
            throw new PDFRuntimeException(ex);
        }
        catch (PDFIOException ex)
        {
            throw new PDFRuntimeException(ex);
        }
        catch (PDFSecurityException ex)
        {
            throw new PDFRuntimeException(ex);
        }
        catch (PDFFontException ex)
        {
            throw new PDFRuntimeException(ex);
        }
        catch (PDFConfigurationException ex)
        {
            throw new PDFRuntimeException(ex);
        }
        catch (PDFInvalidParameterException ex)
        {
            throw new PDFRuntimeException(ex);
        }

    }

    /**
     * Method to paint bitmap images.
     *
     * @param canvas  The canvas on which to paint
     * @param item  The bitmap image represented as a ContentImageItem
     * @return  true if painting was done, false for the default behavior.
     */
    public boolean processImage(Graphics2D canvas, ContentImageItem item){
        // Returning false leaves default painting to the rasterizer; the item is handled here only
        // when the page is fully covered or either flag is set. Antialiasing is turned off so
        // edges keep exact colours.
        if (!scanner.getFullyCovered() && !hiddenFlags[item.getID()][0] && !hiddenFlags[item.getID()][1]) return false;

        canvas.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);

        return true;

    }

    /**
     * Method to paint paths.
     *
     * @param canvas          The canvas on which to paint
     * @param contentItem     The path to be painted in an easy format.
     * @return             true if painting was done, false for the default behavior.
     */
    public boolean processPath(Graphics2D canvas, ContentPathItem contentItem) 	{
        // Same gate as processImage. Qualifying filled rectangles are first snapped to whole
        // pixels so that their edges produce no blended pixels.
        if (!scanner.getFullyCovered() && !hiddenFlags[contentItem.getID()][0] && !hiddenFlags[contentItem.getID()][1]) return false;

        convertFilledPath(contentItem);

        canvas.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);

        return true;

    }

    /**
     * Method to paint rasterized text.
     *
     * @param canvas   The canvas on which to paint
     * @param contentItem   The painted text represented as a ContentTextItem
     * @return            true if painting was done, false for the default behavior.
     */

    public boolean processText(Graphics2D canvas, ContentTextItem contentItem) {
        // Spreads the text item's flags to its glyphs so the later drawn callbacks judge each
        // glyph. This always returns true, with antialiasing on.
        Iterator<?> iter = contentItem.getText().iterator();
        if (contentItem.isFontType3()) 
        {
            while (iter.hasNext()) 
            {
            	Type3Glyph glyph = (Type3Glyph) iter.next();
            	for (Iterator<?> glyphsIter = glyph.getOutline().iterator(); glyphsIter.hasNext() ;) 
            	{
            		AbstractContentItem item = (AbstractContentItem) glyphsIter.next();
            		int itemID = item.getID();
            		// Each Type 3 outline item copies flag 0 from the text item and gets flag 1 as
            		// its inverse, so exactly one of the two is set.
            		hiddenFlags[itemID][0] = hiddenFlags[contentItem.getID()][0];
                	hiddenFlags[itemID][1] = (hiddenFlags[contentItem.getID()][0]) ? false : true;
            	}
            }
        }
        else 
        {
            while (iter.hasNext()) 
            {
            	Glyph glyph = (Glyph) iter.next();
            	
                // Ordinary glyphs only get flag 1, as the inverse of the text item's flag 0.
                hiddenFlags[glyph.getID()][1] = (hiddenFlags[contentItem.getID()][0]) ? false : true;
            }
        }

        canvas.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        return true;

    }

    /**
     * Method to get current OCUsage application event.
     *
     * @return  ASname of current OCUsage application event.
     */
    public ASName getOCUsageAppEvent() {
        // Delegates to the handler in the sanitization context's options.
        ASName eventName = context.getOptions().getHandler().getOCUsageAppEvent();

    	return eventName;

    }


	// Replaces a filled path that forms a rectangle with its pixel-aligned bounds
	// and clears the item's transformation matrix
    private void convertFilledPath( ContentPathItem contentItem)
    {

		GeneralPath filledPath = contentItem.getPath();
		GeneralPath newPath = null;
		if (contentItem.getPathPaintingType().isFill() == true) {
			// The item's own matrix is applied while iterating, so the rectangle test works in
			// device space.
			AffineTransform matrix = new AffineTransform(contentItem.getTransformationMatrix().getValues());
			newPath = toAxisAlignedRect(filledPath, matrix);
		}
		if (newPath!= null)
		{
			contentItem.setPath(newPath,contentItem.getPathPaintingType());
			// The replacement path is already in device coordinates, so keeping the matrix would
			// apply it twice.
			contentItem.setTransformationMatrix(null);
		}
    }
    
	// Returns the pixel-aligned bounds if the transformed path is a single closed rectangle,
    // or else returns null
    private GeneralPath toAxisAlignedRect(GeneralPath path, AffineTransform matrix)
    {
        // Accepts only exactly one moveto and three linetos followed by a close. Any curve, a
        // second subpath, or a fifth point returns null.
        PathIterator i = path.getPathIterator(matrix);
        double[] coords = new double[6];
		ASCoordinate[] roundedCoords = new ASCoordinate[5];
		int nCoords = 0;
		boolean first = true;
        while (!i.isDone()) 
        {
            switch (i.currentSegment(coords))
             {
              
                case PathIterator.SEG_CLOSE :
                    // At the close, slot 4 is set to the very object in slot 0, which the
                    // reference check after the loop depends on.
                    if (nCoords != 4) return null;
                    roundedCoords[4] = roundedCoords[0];
                    break;
                case PathIterator.SEG_CUBICTO :
                    return null;
                case PathIterator.SEG_MOVETO :
                    if (first == false) return null;
                    first = false;
                    roundedCoords[nCoords++] = new ASCoordinate(coords[0],coords[1]);
                    break;
                case PathIterator.SEG_LINETO :
                	if ((first == true)|| (nCoords >= 4)) return null;
                 	roundedCoords[nCoords++] = new ASCoordinate(coords[0],coords[1]);
                    break;
                case PathIterator.SEG_QUADTO :
                    return null;
                default :
                    break;
            }
            i.next();
        }
        // This compares references, so a path that never closes leaves slot 4 null and is
        // rejected.
        if    ((nCoords != 4) || (roundedCoords[0] != roundedCoords[4]))  return null;

		// The diagonals must share their midpoint and have equal length, within a small tolerance
		ASCoordinate midPoint1 = new ASCoordinate(
				(roundedCoords[0].x()+roundedCoords[2].x())/2.0,
				(roundedCoords[0].y()+roundedCoords[2].y())/2.0);
		ASCoordinate midPoint2 = new ASCoordinate(
				(roundedCoords[1].x()+roundedCoords[3].x())/2.0,
				(roundedCoords[1].y()+roundedCoords[3].y())/2.0);
		// A quadrilateral whose diagonals bisect each other and have equal length is a rectangle,
		// possibly rotated; a rotated one is replaced by its axis-aligned bounds.
		if (midPoint1.distanceTo(midPoint2) > 0.001) return null;
		if (Math.abs(roundedCoords[0].distanceTo(roundedCoords[2])-roundedCoords[1].distanceTo(roundedCoords[3])) > .001) return null;

        GeneralPath newPath = new GeneralPath();
        // For example, corners (0.2,0.3), (0.2,5.7), (10.6,5.7) and (10.6,0.3) have their diagonal
        // midpoints both at (5.4,3.0) and snap outward to the box (0,0) to (11,6).
        double xMin = Math.min(Math.min(roundedCoords[0].x(), roundedCoords[1].x()),
        							Math.min(roundedCoords[2].x(), roundedCoords[3].x()));
        double xMax = Math.max(Math.max(roundedCoords[0].x(), roundedCoords[1].x()),
                				Math.max(roundedCoords[2].x(), roundedCoords[3].x()));
        double yMin = Math.min(Math.min(roundedCoords[0].y(), roundedCoords[1].y()),
        							Math.min(roundedCoords[2].y(), roundedCoords[3].y()));
        double yMax = Math.max(Math.max(roundedCoords[0].y(), roundedCoords[1].y()),
                Math.max(roundedCoords[2].y(), roundedCoords[3].y()));              

        // Snap to the enclosing pixel bounds
        newPath.moveTo((float)Math.floor(xMin), (float)Math.floor(yMin));
        newPath.lineTo((float)Math.floor(xMin), (float)Math.ceil(yMax));
        newPath.lineTo((float)Math.ceil(xMax), (float)Math.ceil(yMax));
        newPath.lineTo((float)Math.ceil(xMax), (float)Math.floor(yMin));
        newPath.closePath(); 
        // Keeps the original winding rule, so the replacement path fills the same way as the
        // source.
        newPath.setWindingRule(path.getWindingRule());
        return newPath;
	}
    
 	 /**
 	  * Reports false to the rasterizer in every case.
 	  */
 	 public boolean removeRasterizedGraphicsItems()
	 {
    	return false;
	 }

  
}
