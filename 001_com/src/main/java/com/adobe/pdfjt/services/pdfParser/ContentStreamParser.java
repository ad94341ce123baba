/*
 * Converts PDF content-stream operators into display items (paths, text runs, images, form
 * XObjects, tiling patterns and shadings) for a document model whose concrete types come from a
 * factory. A StatefulContentStreamProcessor built around this object calls the operator methods
 * below. State operators change the PDFGState on top of the inherited graphics-state stack.
 * Painting operators snapshot that state into a new factory graphics state through
 * buildGraphicsState and append an item to contentItems. The entry points processObjectsInPage and
 * processObjectsInXObjectForm set the current page, then parseContent recreates most caches and
 * the root state before the item list is attached to a display area. Fonts, patterns, shadings,
 * images and color spaces are cached in maps, and marked-content operators keep a visibility
 * stack, driven by optional content, that decides which items are added.
 */
package com.adobe.pdfjt.services.pdfParser;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.color.ColorSpaceCache;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.DisplayArea;
import com.adobe.pdfjt.graphicsDOM.DocumentInterface;
import com.adobe.pdfjt.graphicsDOM.FactoryInterface;
import com.adobe.pdfjt.graphicsDOM.Glyph;
import com.adobe.pdfjt.graphicsDOM.GraphicsCallBackInterface;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.GraphicsState.BlendingMode;
import com.adobe.pdfjt.graphicsDOM.PathPainting;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.TextState;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;
import com.adobe.pdfjt.graphicsDOM.Type3Glyph;
import com.adobe.pdfjt.graphicsDOM.XObject;
import com.adobe.pdfjt.graphicsDOM.shading.AxialShadingPattern;
import com.adobe.pdfjt.graphicsDOM.shading.CoonsPatchMeshesShading;
import com.adobe.pdfjt.graphicsDOM.shading.FunctionBasedShadingPattern;
import com.adobe.pdfjt.graphicsDOM.shading.RadialShadingPattern;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.graphicsDOM.utils.ImageInputSourceImpl;
import com.adobe.pdfjt.image.ARGBImage;
import com.adobe.pdfjt.image.ImageResamplingMethod;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.StatefulOperatorHandler;
import com.adobe.pdfjt.pdf.content.XObjectProcessingFunction;
import com.adobe.pdfjt.pdf.content.XObjectsCycleDetector;
import com.adobe.pdfjt.pdf.content.processor.ContentStreamProcessor;
import com.adobe.pdfjt.pdf.content.processor.GStateStack;
import com.adobe.pdfjt.pdf.content.processor.Path;
import com.adobe.pdfjt.pdf.content.processor.StatefulContentStreamProcessor;
import com.adobe.pdfjt.pdf.content.processor.TextObject;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceCMYK;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceN;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceRGB;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpacePattern;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceSeparation;
import com.adobe.pdfjt.pdf.graphics.font.PDFEncodingDifferences;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFWritingMode;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.graphics.impl.ColorSpaceCacheImpl;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternShading;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShading;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingAxial;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingCoons;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingFunction;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingMeshes;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingNoMeshes;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingRadial;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFGroupAttributes;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.inlineimage.InlineImage;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.transparency.PDFSoftMask;
import com.adobe.pdfjt.pdf.transparency.PDFSoftMaskLuminosity;
import com.adobe.pdfjt.services.Jpeg2000.Jpeg2000Parser;
import com.adobe.pdfjt.services.fontresources.FontMatchingParameters;
import com.adobe.pdfjt.services.fontresources.FontResources;
import com.adobe.pdfjt.services.optionalcontent.OCManager;
import com.adobe.pdfjt.services.optionalcontent.OCUsageAppHandler;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.IllegalPathStateException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * This is the parser for content stream. It extends StatefulOperatorHandler so
 * that processing of content items can benefit from the exact graphic state at that point.
 */
public class ContentStreamParser<G extends GraphicsState, CO extends ContentItem<G>,
  T extends TextState, D extends DisplayArea<G, T, CO>> extends StatefulOperatorHandler
{
    /**
     * Size, in default user-space units, given to a display box edge whose crop box has zero
     * height or zero width but not both; see computeDisplayBox.
     */
    public static final int DEFAULT_WIDTH_AND_HEIGHT = 9;

    /**
     * Fallback display box, as llx, lly, urx, ury, used when the page has no box and no explicit
     * extent. The same array instance is returned each time.
     */
    private static final double[] DEFAULT_PAGE_BOX =
    {0.0, 0.0, 612.0, 792.0 };

    /**
     * Fixed origin that buildGraphicsState measures transformed unit vectors against when it
     * scales the line width into device space.
     */
    private static final ASCoordinate ORIGIN = new ASCoordinate(0, 0);

    /**
     * Stores the font instances, by font name (an alias for font dictionaries).
     */
    private Map<String, Font> fontMap;
    /**
     * Stores the font description of each PDFFont, by the same key as the fontMap.
     */
    private Map<String, String> fontDescriptionMap;

    /**
     * Tiling patterns already built, keyed by the string from GraphicsUtils.generateKey (object
     * number, resource name and, for uncolored patterns, the RGB color). The same map instance is
     * handed to every graphics state built, so states can resolve pattern names later.
     */
    private Map<String, TilingPattern<? extends GraphicsState, ? extends TextState,
      ? extends ContentItem<? extends GraphicsState>>> tilingPatterns;

    /**
     * Shading patterns already built, keyed by the full shading name, and shared with every built
     * graphics state in the same way as tilingPatterns.
     */
    private Map<String, ShadingPattern<? extends GraphicsState, ? extends TextState,
      ? extends ContentItem<? extends GraphicsState>>> shadingPatterns;

    /**
     * Image items already decoded, keyed by object number plus XObject resource name, so a
     * repeated Do of the same image reuses a slice of the earlier image. Created lazily on the
     * first image XObject and not reset by parseContent.
     */
    private Map<String, ContentImageItem<G>> imageItems;

    /**
     * The list of content items parsed out of the page.
     */
    ContentItemsList<G, CO> contentItems = null;

    /**
     * Optional two-element scale pair; when non-null, index 0 and 1 are passed to
     * ARGBImage.downsample for every image and soft mask decoded here.
     */
    private double[] downsampleFactors = null;

    /**
     * Stores the fill alpha value and stroke alpha value pushed down by
     * the parents;
     * it takes the form of Point2, meaning the x position stores fill alpha and
     * the y position
     * stores stroke alpha
     */
    ArrayListStack<Point2> alphaStack = new ArrayListStack<Point2>();

    /**
     * Color space caches keyed by name; parseContent seeds it with device gray, RGB and CMYK, and
     * images and inline images add their own entries to it.
     */
    private Map<String, ColorSpaceCacheImpl> colorSpaceCache;

    /**
     * The embedded <code>ContentStreamProcessor</code> to parse the
     * entire content. This class itself is just a callback class to
     * convey the right details. The parsing is actually done via the
     * delegate <code>streamProcessor</code>
     */
    private ContentStreamProcessor streamProcessor;

    /**
     * Supplies the factory that creates every graphics state, text state, item, pattern and
     * display area produced by this parser.
     */
    private DocumentInterface<G, T, CO, D> document;

    /**
     * When false, processAnnotations returns at once and no annotation appearances are added.
     */
    private boolean renderAnnotations = false;

    /**
     * Stays null until marked content or an optional-content check is met; null means every item
     * is treated as visible. Once created, its bottom entry is true and each BMC/BDC pushes a
     * value that EMC pops.
     */
    private ArrayListStack<Boolean> visibilityStack = null; // stack of content
                                                            // visibility

    private GraphicsCallBackInterface errorReporter = null;

    /**
     * True only while buildGraphicsState evaluates a luminosity soft-mask form, so nested state
     * builds do not start the same evaluation again.
     */
    private boolean insideSoftMask = false;
    /**
     * When true, a failure to build an image XObject's color space is swallowed and the fallback
     * color space logic is used instead of throwing.
     */
    private boolean ignoreErrors3 = false;
    /**
     * Gates the mapping of overprint settings to overprint blending modes in buildGraphicsState
     * and in image handling.
     */
    private boolean overprintEnabled = false;

    /**
     * Only stores its arguments and builds the stream processor; nothing is parsed until
     * processObjectsInPage or processObjectsInXObjectForm is called.
     */
    public ContentStreamParser(
      DocumentInterface<G, T, CO, D> document,
      PDFFontSet fontSet,
      final double[] downsampleFactors,
      final boolean renderAnnotations,
      GraphicsCallBackInterface errorReporter,
      final boolean renderSoftMask
      ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
      IOException
    {
        this.downsampleFactors = downsampleFactors;
        this.fontSet = fontSet;
        this.document = document;
        // The processor receives this object as its operator handler, so every operator it reads
        // comes back into the methods of this class.
        this.streamProcessor = new StatefulContentStreamProcessor(this);
        this.renderAnnotations = renderAnnotations;
        this.errorReporter = errorReporter;
        // The flag is set from the last constructor argument as it stands.
        this.overprintEnabled = renderSoftMask;
    }

    /**
     * If set to true, error of certain content will be ignored if possible.
     *
     * @param b
     *            true to ignore such errors
     */
    public void setIsIgnoreError(final boolean b)
    {
        this.ignoreErrors3 = b;
    }

    /**
     * Parse the content of the current page. The parsed content items will be placed
     * in {@link #contentItems}.
     */
    private void parsePageContent(double box[]) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Relies on currentPage having been set by processObjectsInPage; the page's content is
        // wrapped in a Content and parsed with the given clip box.
        final PDFPage page = this.currentPage;
        parseContent(page.getPDFDocument(), Content.newInstance(page), box);
    }

    private void parseContent(PDFDocument pdfDoc, Content content, double box[]) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        /* Init color space cache */
        colorSpaceCache = new HashMap<String, ColorSpaceCacheImpl>();
        // Registers the three device color spaces under their names so that later lookups, such as
        // the JPX fallback in XObjectHandler, find them in the cache.
        ColorSpaceCacheImpl.newInstance(PDFColorSpaceDeviceGray.newInstance(pdfDoc), colorSpaceCache, ASName.k_DeviceGray);
        ColorSpaceCacheImpl.newInstance(PDFColorSpaceDeviceRGB.newInstance(pdfDoc), colorSpaceCache, ASName.k_DeviceRGB);
        ColorSpaceCacheImpl.newInstance(PDFColorSpaceDeviceCMYK.newInstance(pdfDoc), colorSpaceCache, ASName.k_DeviceCMYK);

        // Replaces any previous stack, so state left over from an earlier page or form is
        // discarded; the root state uses the freshly seeded color space cache.
        gStateStack = new GStateStack<>(new PDFGState(colorSpaceCache));
        // The box is cast to int before building the clip, so fractions are truncated: a box of
        // 0.5, 0, 612.9, 792 gives x 0 and width (int) 612.4 = 612.
        getGState().intersectClippingArea(
          new Area(new Rectangle((int) box[0], (int) box[1],
          (int) (box[2] - box[0]),
          (int) (box[3] - box[1]))));
        // Font, pattern and cosObject caches are recreated per parse, so keys from one page never
        // resolve against objects loaded for another.
        fontMap = new HashMap<String, Font>();
        fontDescriptionMap = new HashMap<String, String>();
        tilingPatterns = new HashMap<String,
          TilingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>>>();
        shadingPatterns = new HashMap<String,
          ShadingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>>>();
        fontCache = new HashMap<>();
        cosToFontMap = new HashMap<>();

        // The root alpha pair is 1.0 for both fill and stroke, so the first level of content keeps
        // its own alpha unchanged when buildGraphicsState multiplies by the top of alphaStack.
        Point2 pt = new Point2();
        pt.setX(1.0);
        pt.setY(1.0);
        alphaStack.push(pt);
        // Builds the item list around the processor, the content and the root state; the
        // annotation flag is handed on with them.
        contentItems = new LazyContentItemsList<G, CO>(streamProcessor, content, getGState(), pt, renderAnnotations);
    }

    /**
     * Compute the display box from the page's crop box, or from the
     * intersection of its trim box and crop box. Without a box, a
     * 612 by 792 page is used.
     *
     * @param extendx if non-zero together with extendy, the width of the display box
     * @param extendy if non-zero together with extendx, the height of the display box
     * @param renderTrimBoxOnly whether the trim box limits the display box
     */
    private double[] computeDisplayBox(final double extendx, final double extendy, final boolean renderTrimBoxOnly)
      throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
        // Chooses which page box limits the display; with renderTrimBoxOnly the trim box is
        // intersected with the crop box so nothing outside either is shown.
        final PDFRectangle box;
        if (renderTrimBoxOnly)
        {
            // The intersection of the two boxes is taken before the null check below, which
            // handles a page that yields no box.
            box = this.currentPage.getTrimBox().createIntersection(this.currentPage.getCropBox());
        }
        else
        {
            box = this.currentPage.getCropBox();
        }
        if (box == null)
        {
            // No page boxes. Make up our own values.
            if (extendx != 0.0 && extendy != 0.0)
            {
                // Without a page box, a non-zero width and height define a box anchored at the
                // origin; if either is zero the shared default letter-size box is used.
                return new double[] {0.0, 0.0, extendx, extendy };
            }
            else
            {
                return DEFAULT_PAGE_BOX;
            }
        }
        // Normalizing makes lower-left and upper-right ordered, so the width and height tests
        // below work on the box's actual extent.
        final PDFRectangle normalizedCropBox = box.normalized(this.currentPage.getPDFDocument());

        if (extendx != 0.0 && extendy != 0.0)
        {
            // An explicit extent keeps the box's lower-left corner and replaces its size: a box at
            // 36, 36 with extent 200 by 100 becomes 36, 36, 236, 136.
            return new double[] {normalizedCropBox.llx(), normalizedCropBox.lly(), normalizedCropBox.llx() + extendx, normalizedCropBox.lly() + extendy };
        }
        else
        {
            final double[] ret = normalizedCropBox.getValues();
            // A box with zero width and zero height is returned unchanged; only a box with exactly
            // one zero dimension is widened.
            if (normalizedCropBox.height() == 0.0 && normalizedCropBox.width() == 0.0)
            {
                // Do nothing
            }
            else if (normalizedCropBox.height() == 0.0)
            {
                // A flat box such as 0, 50, 100, 50 becomes 0, 50, 100, 59, so the display area
                // never has zero height when it has width.
                ret[3] = ret[1] + DEFAULT_WIDTH_AND_HEIGHT;
            }
            else if (normalizedCropBox.width() == 0.0)
            {
                ret[2] = ret[0] + DEFAULT_WIDTH_AND_HEIGHT;
            }
            return ret;
        }
    }

    /**
     * Sets the cycle detector and current page before computing the box, since computeDisplayBox
     * and later XObject handling read them. The display area gets the page rotation and the parsed
     * item list.
     */
    public D processObjectsInPage(
      final PDFPage cPage,
      final double displayWidth,
      final double displayHeight,
      final boolean renderTrimBoxOnly) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFFontException, PDFConfigurationException, PDFInvalidParameterException
    {
        // The detector is taken per document, so form XObjects that refer back to each other are
        // checked during this parse.
        this.xobjectsCycleDetector = XObjectsCycleDetector.getInstance(cPage.getPDFDocument());
        this.currentPage = cPage;
        // The display box only sizes the display area; the content clip set while parsing comes
        // from the crop box values passed to parsePageContent.
        final double[] displayBox = this.computeDisplayBox(displayWidth, displayHeight, renderTrimBoxOnly);
        final D displayArea = this.document.getFactory().createDisplayArea(displayBox);
        displayArea.setDisplayRotation(cPage.getRotation().getValue());

        // Now parse general content operations
        this.parsePageContent(cPage.getCropBox().getValues());
        // contentItems was just replaced by parseContent, so the display area receives the list
        // for this page and not one from an earlier call.
        displayArea.setContentItems(this.contentItems);
        return displayArea;
    }

    /**
     * Parses a single form XObject as if it were a page; xobjectPage is still needed because
     * resource fallbacks, optional content and annotations read currentPage.
     */
    public D processObjectsInXObjectForm(
      final PDFPage xobjectPage,
      final PDFXObjectForm form) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException, PDFFontException, PDFConfigurationException, PDFInvalidParameterException
    {
        final PDFDocument pdfDoc = form.getPDFDocument();
        this.xobjectsCycleDetector = XObjectsCycleDetector.getInstance(pdfDoc);
        this.currentPage = xobjectPage;
        // The form's BBox both sizes the display area and becomes the clip rectangle used by
        // parseContent.
        final double[] box = form.getBBox().getValues();
        final D displayArea = this.document.getFactory().createDisplayArea(box);
        this.parseContent(pdfDoc, Content.newInstance(form), box);
        displayArea.setContentItems(this.contentItems);
        return displayArea;
    }

    /**
     * Adds each annotation's normal appearance as a form XObject item, placed at the annotation
     * rectangle and skipped when optional content hides it. Checked PDF exceptions are rethrown as
     * unchecked RuntimeException.
     */
    void processAnnotations()
    {
        /* If renderAnnotations is false, return immediately */
        if (!this.renderAnnotations)
        {
            return;
        }

        try
        {
            // The page must already be set; annotations are read from currentPage, not from the
            // content being parsed.
            final PDFAnnotationIterator annotationIterator = this.currentPage.getAnnotationsIterator();
            while (annotationIterator.hasNext())
            {
                final PDFAnnotation annotation = annotationIterator.next();

                // Check the visibility based on optional content.
                if (annotation.getDictionaryCosObjectValue(ASName.k_OC) instanceof CosDictionary)
                {
                    // The OC entry is only consulted when it is a dictionary; if no manager could
                    // be built, the annotation is treated as visible.
                    final PDFOCObject ocObj = PDFOCObject.getOC(annotation);
                    if (ocObj != null)
                    {
                        // Also creates the visibility stack, so from this point addPathItem and
                        // the other painters consult it.
                        initOptionalContent();
                        if (this.ocManager != null)
                        {
                            if (!this.ocManager.isVisible(ocObj))
                            {
                                continue;
                            }
                        }
                    }
                }

                // Get the normal appearance
                final PDFXObjectForm xobjectForm = annotation.getNormalStateAppearance();
                // Annotations without a normal appearance stream add nothing.
                if (xobjectForm == null)
                {
                    continue;
                }
                // The state push keeps the CTM and color changes below local to this annotation; Q
                // restores the enclosing state afterwards.
                this.q(null);
                // Push the state and place the appearance at the annotation rectangle.
                this.getGState().setCTM(
                  new ASMatrix(xobjectForm.getMatrix())
                    .concat(new ASMatrix(1, 0, 0, 1,
                    annotation.getRect().llx(),
                    annotation.getRect().lly())));
                // The fill RGB values live in the state's dash-array slot and the stroke RGB
                // values in its second dash-pattern slot, which is how the color operators store
                // them in this class.
                final double[] savedFillColor = this.getGState().getDashArray();
                final double[] savedStrokeColor = this.getGState().getDashPattern2();
                // Reset colors to the default of their color spaces
                this.getGState().setDashPattern2(this.getGState().getStrokeColorSpace().toRGB(null));
                // Passing null to toRGB asks the color space for its default color. Fill is reset
                // only when a fill color had been set; stroke is always reset.
                if (savedFillColor != null)
                {
                    this.getGState().setDashArray(this.getGState().getFillColorSpace().toRGB(null));
                }
                // The XObject item gets a snapshot of the state with the annotation CTM and reset
                // colors, built before the pop below.
                final XObject<G, T, CO> xobject = this.document.getFactory().createXObject(
                  this.buildGraphicsState());
                Content content = Content.newInstance(xobjectForm);

                // Unlike form XObjects, no alpha pair is given for the annotation's content list.
                xobject.setContentItems(new LazyContentItemsList<G, CO>(this.streamProcessor,
                  content, this.getGState(), null));
                ((ContentItemsList) this.contentItems).add(xobject);
                // After the pop, the saved colors are written back into the enclosing state that
                // is now on top.
                this.Q(null);
                this.getGState().setDashArray(savedFillColor);
                this.getGState().setDashPattern2(savedStrokeColor);
            }
        }
        catch (final PDFIOException pdfEx)
        {
            // Each checked PDF exception is wrapped unchanged, so callers see a RuntimeException
            // whose cause is the original.
            throw new RuntimeException(pdfEx);
        }
        catch (final PDFInvalidDocumentException pdfEx)
        {
            throw new RuntimeException(pdfEx);
        }
        catch (final PDFSecurityException pdfEx)
        {
            throw new RuntimeException(pdfEx);
        }
    }

    /**
     * Resources come from the content on top of the content stack, so a form XObject or Type 3
     * glyph procedure being parsed resolves names against its own resources.
     */
    @Override
    protected PDFResources getResources() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return this.contentStack.peek().getResources();
    }

    /**
     * The cast holds because every state pushed in this class is a PDFGState.
     */
    @Override
    public PDFGState getGState()
    {
        return (PDFGState) this.gStateStack.peek();
    }

    /**
     * Pushes a copy of the current state, so changes made after q do not reach the saved state.
     */
    @Override
    public void pushGState()
    {
        final PDFGState gs = new PDFGState((PDFGState) this.gStateStack.peek());
        this.gStateStack.push(gs);
    }

    /**
     * Returns the state removed from the top; the caller gets the state that was in effect before
     * the pop.
     */
    @Override
    public PDFGState popGState()
    {
        return (PDFGState) this.gStateStack.pop();
    }

    /**
     * Push state.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void q(final Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.pushGState();
    }

    /**
     * Pop state.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void Q(final Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.popGState();
    }

    /**
     * Concatenate matrix to current transformation matrix.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void cm(
      double a,
      double b,
      double c,
      double d,
      double e,
      double f,
      Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new matrix is concatenated in front of the current CTM; for example, cm 1 0 0 1 10
        // 20 on an identity CTM gives a translation of 10, 20.
        final ASMatrix mat = new ASMatrix(a, b, c, d, e, f);
        final PDFGState gs = this.getGState();
        gs.setCTM(mat.concat(gs.getCTM()));
    }

    /**
     * Begin new sub-path by moving the current point to coordinate (a, b),
     * omitting any connecting line segment.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void m(double a, double b, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // Path construction starts a path lazily, so the first path operator after a painting
        // operator always has a Path to add to.
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.currentPath.getPath().moveTo((float) a, (float) b);
    }

    /**
     * Append straight line segment from the current point to the coordinate (a,
     * b). The new current point is (a, b).
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void l(double a, double b, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        try
        {
            this.currentPath.getPath().lineTo((float) a, (float) b);
        }
        catch (IllegalPathStateException e)
        {
            // No current point yet; the segment is ignored.
        }
    }

    /**
     * Append cubic bezier curve to the current path. Two bezier control points
     * are given. The bezier is (a, b), (c, d), (e, f). The new current point
     * is, thus, (e, f).
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void c(
      double a,
      double b,
      double c,
      double d,
      double e,
      double f,
      Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.currentPath.getPath().curveTo((float) a, (float) b, (float) c, (float) d, (float) e, (float) f);
    }

    /**
     * Append a curve to the current path, approximated by a quadratic segment
     * with control point (a, b). The new current point is (c, d).
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void v(double a, double b, double c, double d, Instruction inst) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.currentPath.getPath().quadTo((float) a, (float) b, (float) c, (float) d);
    }

    /**
     * Append a curve to the current path, approximated by a quadratic segment
     * with control point (a, b). The new current point is (c, d).
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void y(double a, double b, double c, double d, Instruction inst) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.currentPath.getPath().quadTo((float) a, (float) b, (float) c, (float) d);
    }

    /**
     * Close the current sub-path by appending a straight line segment from the
     * current point to the initial point.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void h(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        // Closing is delegated to closeCurrentSubpath, which ignores a close with no current
        // point.
        this.closeCurrentSubpath();
    }

    /**
     * Append a rectangle to the current path as a complete sub-path. The path
     * defined two corners, (x, y) defines a left-bottom corner of the
     * rectangle. (x + width, y + height) defines the right-top corner of the
     * rectangle. Then, close the sub-path.
     *
     * @param x
     *            X-coordinate.
     * @param y
     *            Y-coordinate.
     * @param width
     *            Width.
     * @param height
     *            Height.
     * @param inst
     *            The instruction.
     */
    @Override
    public void re(
      double x,
      double y,
      double width,
      double height,
      Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        // A call with x 10, y 20, width 30, height 40 traces 10,20 to 40,20 to 40,60 to 10,60 and
        // then closes back to 10,20.
        this.currentPath.getPath().moveTo((float) x, (float) y);
        this.currentPath.getPath().lineTo((float) (x + width), (float) y);
        this.currentPath.getPath().lineTo((float) (x + width), (float) (y + height));
        this.currentPath.getPath().lineTo((float) x, (float) (y + height));
        this.closeCurrentSubpath();
    }

    /**
     * A new path starts with winding rule 0; the fill and clip operators below set the rule they
     * need before use.
     */
    @Override
    protected void createNewPath() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.currentPath = new Path();
        this.currentPath.setWindingRule(0);
    }

    /**
     * Dropping the path means the next construction operator starts a fresh one through
     * createNewPath.
     */
    @Override
    protected void endPath() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.currentPath = null;
    }

    /**
     * Stroke path
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void S(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // With no path an empty one is created, so a stroke still produces an item, with an empty
        // path.
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.addPathItem(PathPainting.STROKE);
        this.endPath();
    }

    /**
     * Shared by the close, fill and clip operators; a closePath with no current point throws
     * inside Path's GeneralPath, and that case is ignored.
     */
    private void closeCurrentSubpath()
    {
        try
        {
            this.currentPath.getPath().closePath();
        }
        catch (Exception e1)
        {
            // No current point yet; nothing to close.
        }
    }

    /**
     * Close and stroke path.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void s(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.closeCurrentSubpath();
        this.addPathItem(PathPainting.STROKE);
        this.endPath();
    }

    /**
     * Fill path used the non-zero winding rule.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void f(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Unlike the other painters, this one does nothing at all when there is no current path,
        // and adds no item.
        if (this.currentPath != null)
        {
            this.closeCurrentSubpath();
            this.currentPath.setWindingRule(1);
            this.addPathItem(PathPainting.FILL);
            this.endPath();
        }
    }

    /**
     * Fill path used the non-zero winding rule.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void F(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // F is handled exactly like f.
        this.f(inst);
    }

    /**
     * Converts the current path into a path item with the given painting mode and the current CTM,
     * adding it only when the visibility stack is absent or its top is true.
     */
    private void addPathItem(PathPainting paintType) throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // The state is built before the visibility test, so soft-mask evaluation and the
        // exception-mode checks in buildGraphicsState run even for hidden paths.
        final G gs = this.buildGraphicsState();
        if (this.currentPath != null)
        {
            // A null visibility stack means no optional content has been seen, and every path is
            // added.
            if (this.visibilityStack == null || this.visibilityStack.peek())
            {
                ContentPathItem<G> cgpi = ((FactoryInterface) this.document.getFactory()).createContentPathItem(gs);
                cgpi.setPath(this.currentPath.getPath(), paintType);
                cgpi.setTransformationMatrix(this.getGState().getCTM());
                ((ContentItemsList) this.contentItems).add(cgpi);
            }
        }
    }

    /**
     * Fill path use the even odd winding rule.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void fStar(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Closes the current sub-path, sets winding rule 0 and paints with the odd-even fill mode.
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.closeCurrentSubpath();
        this.currentPath.setWindingRule(0);
        this.addPathItem(PathPainting.FILLODDEVEN);
        this.endPath();
    }

    /**
     * Fill and stroke path, using the non-zero winding rule to determine what
     * to fill.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void B(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Fills and strokes without closing the sub-path first; b below is the same but closes.
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.currentPath.setWindingRule(1);
        this.addPathItem(PathPainting.FILLANDSTROKE);
        this.endPath();
    }

    /**
     * Fill and stroke path, using the even odd winding rule to determine what
     * to fill.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void BStar(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.currentPath.setWindingRule(0);
        this.addPathItem(PathPainting.FILLANDSTROKEODDEVEN);
        this.endPath();
    }

    /**
     * Close, fill and stroke path, using the non-zero winding rule to determine
     * what to fill.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void b(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Closes the sub-path before painting, then uses winding rule 1 with the fill-and-stroke
        // mode.
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.closeCurrentSubpath();
        this.currentPath.setWindingRule(1);
        this.addPathItem(PathPainting.FILLANDSTROKE);
        this.endPath();
    }

    /**
     * Close, fill and stroke path, using the even odd winding rule to
     * determine what to fill.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void bStar(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.closeCurrentSubpath();
        this.currentPath.setWindingRule(0);
        this.addPathItem(PathPainting.FILLANDSTROKEODDEVEN);
        this.endPath();
    }

    /**
     * End the path object without filling or stroking it. This operator is a
     * path-painting no-op.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void n(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Creating a path only to drop it keeps currentPath null afterwards in every case.
        if (this.currentPath == null)
        {
            this.createNewPath();
        }
        this.endPath();
    }

    /**
     * Set the current clipping path to the intersection of the current clipping
     * path and the current path.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void W(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Clipping uses the path at the moment of W; the path is not ended, so a following
        // painting operator still paints and then clears it.
        if (this.currentPath == null)
        {
            return;
        }
        this.closeCurrentSubpath();
        this.currentPath.setWindingRule(1);
        // A clone is transformed so that the stored path stays in user space for any painting
        // operator that follows.
        GeneralPath path = (GeneralPath) this.currentPath.getPath().clone();
        // The clip area is kept in device space: the path is mapped through the CTM before it is
        // intersected with the existing clip.
        path.transform(new AffineTransform(this.getGState().getCTM().getValues()));
        this.getGState().intersectClippingArea(new Area(path));
    }

    /**
     * Set the current clipping path to the intersection of the current clipping
     * path and the current path.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void WStar(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.currentPath == null)
        {
            return;
        }
        this.closeCurrentSubpath();
        this.currentPath.setWindingRule(0);
        GeneralPath path = (GeneralPath) this.currentPath.getPath().clone();
        path.transform(new AffineTransform(this.getGState().getCTM().getValues()));
        this.getGState().intersectClippingArea(new Area(path));
    }

    /**
     * Show text.
     *
     * @param text
     *            Text.
     * @param inst
     *            The instruction.
     */
    @Override
    public void Tj(ASString text, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        this.showString(text);
    }

    /**
     * Move to the next line then show text.
     *
     * @param text
     *            Text.
     * @param inst
     *            The instruction.
     */
    @Override
    public void SingleQuote(ASString text, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // Moves to the next line with T*, then shows the string through Tj.
        this.TStar(null);
        this.Tj(text, null);
    }

    /**
     * Set the given word and character spacing, then show text.
     *
     * @param wordSpacing
     *            Word space.
     * @param characterSpacing
     *            Character space.
     * @param text
     *            Text.
     * @param inst
     *            The instruction.
     */
    @Override
    public void DoubleQuote(
      double wordSpacing,
      double characterSpacing,
      ASString text,
      Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Word and character spacing are stored in the text state before T*, so the string shown
        // right after already uses the new spacing.
        this.Tw(wordSpacing, null);
        this.Tc(characterSpacing, null);
        this.TStar(null);
        this.showString(text);
    }

    /**
     * Show text
     *
     * @param textArr
     *            Text array.
     * @param inst
     *            The instruction.
     */
    @Override
    public void TJ(ASArray textArr, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // The whole array, strings and positioning numbers, is handled by showText.
        this.showText(textArr);
    }

    /**
     * Wraps one string in an array so Tj and " share the TJ path. A MissingResourceException goes
     * to the error reporter, which may swallow it; every other exception becomes a
     * PDFInvalidDocumentException.
     */
    private void showString(ASString text) throws PDFInvalidDocumentException
    {
        final ASArray array = new ASArray();
        array.add(text);

        try
        {
            this.showText(array);
        }
        catch (MissingResourceException e)
        {
            // With no reporter, or when the reporter returns null, the missing resource is ignored
            // and the string is skipped.
            if (errorReporter != null)
            {
                Throwable actual = e;
                Throwable exc = errorReporter.reportError(actual);
                if (exc != null)
                    throw new PDFInvalidDocumentException(exc);
            }
        }
        catch (final Exception e)
        {
            // This also catches PDFInvalidDocumentException and other checked exceptions from
            // showText and wraps them again.
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Copies the current PDFGState into a new factory state: colors as RGB, line settings in
     * device units, alpha combined with the parent pair, clip, pattern names and caches, dash,
     * overprint, rendering intent, soft mask and blend mode. In exception mode it throws for
     * transparency features it cannot represent.
     */
    private G buildGraphicsState() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final G gs = this.document.getFactory().createGraphicsState();
        // The fill color RGB values are read from the dash-array slot, where the fill color
        // operators store them; when none was set, the fill color space's default color is used.
        double[] a = this.getGState().getDashArray();
        if (a == null)
        {
            a = this.getGState().getFillColorSpace().toRGB(null);
        }
        gs.setFillColorValues(a);

        // The stroke RGB values come from the second dash-pattern slot in the same way, with the
        // stroke color space's default as fallback.
        double[] b = this.getGState().getDashPattern2();
        if (b == null)
        {
            b = this.getGState().getStrokeColorSpace().toRGB(null);
        }
        gs.setStrokeColorValues(b);
        gs.setLineCap(ParserUtils.convertLineCap(this.getGState().getLineCap()));
        gs.setLineJoin(ParserUtils.convertLineJoin(this.getGState().getLineJoin()));
        final ASMatrix ctm = this.getGState().getCTM();
        // compute transformation factor, which is the average of
        // transformations along two axes
        final double sourceLineWidth = this.getGState().getLineWidth();
        // The width is scaled by the average length of the two transformed axis vectors; for a
        // width of 2 and a CTM scaling x by 3 and y by 1 the lengths are 6 and 2, giving 4.
        gs.setLineWidth((ORIGIN.distanceTo(new ASCoordinate(sourceLineWidth, 0).deltaTransform(ctm))
          + ORIGIN.distanceTo(new ASCoordinate(0, sourceLineWidth).deltaTransform(ctm))) / 2.0);
        gs.setMiterLimit(this.getGState().getMiterLimit());
        gs.setStrokeAdjustment(this.getGState().getStrokeAdjustment());
        // Stroke alpha is multiplied by the parent's stroke alpha; for example 0.5 times 0.8 gives
        // 0.4.
        double sAlpha = this.getGState().getStrokeAlpha() * this.alphaStack.peek().getY();
        if (sAlpha != 0.0)
        {
            // A non-zero product below 0.01 falls back to the state's own alpha: 0.5 times 0.01 is
            // 0.005, so 0.5 is used. A product of exactly zero is kept.
            sAlpha = sAlpha < 0.01 ? this.getGState().getStrokeAlpha() : sAlpha;
        }
        gs.setStrokeAlpha(sAlpha);

        // Fill alpha follows the same rule, using the x value of the parent pair.
        double nsAlpha = this.getGState().getNonStrokeAlpha() * this.alphaStack.peek().getX();
        if (nsAlpha != 0.0)
        {
            nsAlpha = nsAlpha < 0.01 ? this.getGState().getNonStrokeAlpha() : nsAlpha;
        }
        gs.setNonStrokeAlpha(nsAlpha);

        gs.setSmoothness(this.getGState().getSmoothness());
        // With no clip area the factory state keeps its own default clip path.
        Area clipArea = this.getGState().getClippingArea();
        if (clipArea != null)
        {
            gs.setClipPath(clipArea);
        }

        gs.setFillTilingPatternName(this.getGState().getFillColorName());
        gs.setStrokeTilingPatternName(this.getGState().getStrokeColorName());
        // Tiling and shading patterns are passed as the shared map instances, so patterns loaded
        // later are also visible through states built earlier.
        gs.setLoadedTilingPatterns(this.tilingPatterns);

        gs.setFillShadingPatternName(this.getGState().getFillPatternName());
        gs.setStrokeShadingPatternName(this.getGState().getStrokePatternName());
        gs.setLoadedShadingPatterns(this.shadingPatterns);

        gs.setDashArray(this.getGState().getDashPattern().getPattern());
        gs.setDashPhase(this.getGState().getDashPattern().getPhase());

        gs.setOverPrintMode(this.getGState().getOverprintMode());

        gs.setFlatnessTolerance(this.getGState().getFlatness());

        gs.setTextKnockoutFlag(this.getGState().getTextKnockout());
        gs.setRenderingIntent(ParserUtils.convertRenderingIntent(this.getGState().getRenderingIntent()));

        // Read before the soft-mask branch; the blend names are applied after the mask is handled.
        final ASName blendModeName[] = this.getGState().getBlendMode();
        final PDFSoftMask softMaskInstance = PDFSoftMask.getInstance(this
          .getGState().getSoftMask());
        // The factory state is new, so whatever getCachedSoftMask returns comes from the factory's
        // own logic; a non-null value is used instead of evaluating the mask again.
        final ContentItem<G> cachedSoftMaskImage = gs.getCachedSoftMask();

        if (cachedSoftMaskImage != null)
        {
            gs.setGraphicsStateSoftMask(cachedSoftMaskImage);
        }
        else if ((softMaskInstance != null) && !this.insideSoftMask
          && (softMaskInstance.getSubtype() == ASName.k_Luminosity))
        {
            PDFSoftMaskLuminosity gSoftMask = (PDFSoftMaskLuminosity) softMaskInstance;

            PDFXObject g = gSoftMask.getG();
            if (g instanceof PDFXObjectForm)
            {
                PDFXObjectForm f = (PDFXObjectForm) g;

                // handle transparency group backdrop color
                if (gSoftMask.hasBackdropColor())
                {
                    final CosArray ar = gSoftMask.getBackdropColor();
                    // Backdrop arrays of 1, 3 or 4 components set a packed RGB backdrop; other
                    // sizes leave it unset. The four-component case is converted through the
                    // current fill color space.
                    switch (ar.size())
                    {
                        case 1: // gray value
                        {
                            final Color tmp = new Color(ar.getInt(0));
                            gs.setBackdropColor(tmp.getRGB());
                        }
                            break;

                        case 3: // RGB
                        {
                            final Color tmp = new Color(ar.getInt(0), ar.getInt(1), ar.getInt(2));
                            gs.setBackdropColor(tmp.getRGB());
                        }
                            break;

                        case 4: // CMYK
                        {
                            final double[] in = {ar.getInt(0), ar.getInt(1), ar.getInt(2), ar.getInt(3)};
                            double[] colorValue = this.getGState().getFillColorSpace().toRGB(in);
                            final Color tmp = new Color((int) colorValue[0], (int) colorValue[1],
                              (int) colorValue[2]);
                            gs.setBackdropColor(tmp.getRGB());
                        }
                            break;

                        default:
                            break;
                    }
                }

                // Only a non-isolated, non-knockout group is evaluated as a mask; other groups
                // leave the state without a soft mask.
                final PDFGroupAttributes group = f.getGroup();
                if (!group.getIsolated() && !group.getKnockout())
                {
                    // This flag is set before the mask form is evaluated. buildGraphicsState calls
                    // made while the mask content is evaluated then skip this branch instead of
                    // evaluating the mask again. It is cleared once the mask form is evaluated,
                    // and in XObjectHandler.process after a form XObject.
                    this.insideSoftMask = true;
                    XObject<G, T, CO> softMaskXObject;
                    try
                    {
                        softMaskXObject = this.createFormXObject(f, gs);
                    }
                    finally
                    {
                        this.insideSoftMask = false;
                    }
                    // The mask XObject takes the mask form's BBox and is stored both as the
                    // state's soft mask and as its cached soft mask.
                    softMaskXObject.setBBox(f.getBBox().getValues());
                    gs.setGraphicsStateSoftMask(softMaskXObject);
                    gs.setCachedSoftMask(softMaskXObject);
                }
            }
        }
        // Each recognised name overwrites the mode, so when several names are given the last
        // recognised one wins; Normal and unknown names leave the mode unchanged.
        if (blendModeName != null)
        {
            for (int i = 0; i < blendModeName.length; i++)
            {
                if (blendModeName[i] == ASName.k_Multiply)
                {
                    gs.setBlendingMode(BlendingMode.MULTIPLY);
                }
                else if (blendModeName[i] == ASName.k_Screen)
                {
                    gs.setBlendingMode(BlendingMode.SCREEN);
                }
                else if (blendModeName[i] == ASName.k_Darken)
                {
                    gs.setBlendingMode(BlendingMode.DARKEN);
                }
                else if (blendModeName[i] == ASName.k_Lighten)
                {
                    gs.setBlendingMode(BlendingMode.LIGHTEN);
                }
                else if (blendModeName[i] == ASName.k_Difference)
                {
                    gs.setBlendingMode(BlendingMode.DIFFERENCE);
                }
                else if (blendModeName[i] == ASName.k_Exclusion)
                {
                    gs.setBlendingMode(BlendingMode.EXCLUSION);
                }
                else if (blendModeName[i] == ASName.k_ColorDodge)
                {
                    gs.setBlendingMode(BlendingMode.COLORDODGE);
                }
                else if (blendModeName[i] == ASName.k_ColorBurn)
                {
                    gs.setBlendingMode(BlendingMode.COLORBURN);
                }
                else if (blendModeName[i] == ASName.k_HardLight)
                {
                    gs.setBlendingMode(BlendingMode.HARDLIGHT);
                }
                else if (blendModeName[i] == ASName.k_SoftLight)
                {
                    gs.setBlendingMode(BlendingMode.SOFTLIGHT);
                }
                else if (blendModeName[i] == ASName.k_Overlay)
                {
                    gs.setBlendingMode(BlendingMode.OVERLAY);
                }
                else if (blendModeName[i] == ASName.k_Luminosity)
                {
                    gs.setBlendingMode(BlendingMode.LUMINOSITY);
                }
                else if (blendModeName[i] == ASName.k_Color)
                {
                    gs.setBlendingMode(BlendingMode.COLOR);
                }
                else if (blendModeName[i] == ASName.k_Saturation)
                {
                    gs.setBlendingMode(BlendingMode.SATURATION);
                }
                else if (blendModeName[i] == ASName.k_Hue)
                {
                    gs.setBlendingMode(BlendingMode.HUE);
                }
            }
        }

        final boolean overPrintFlag = this.getGState().getNonStrokeOverprint();
        // Overprint is applied only with the constructor flag set and the fill overprint flag
        // true; the blend modes set here replace any chosen by the loop above.
        if (overprintEnabled == true && overPrintFlag == true)
        {
            final int overPrintMode = this.getGState().getOverprintMode();
            gs.setOverPrintMode(overPrintMode);
            gs.setOverPrint(overPrintFlag);

            // Map overprint to a blending mode by the stroking color space
            final ASName name = this.getGState().getStrokeColorSpace().getUnderlyingColorspace().getName();
            // The mapping goes by the stroke color space's underlying name: for CMYK, mode 1 gives
            // OVERPRINTSrc and other modes OVERPRINTDst.
            if (name == ASName.k_CMYK)
            {
                if (overPrintMode == 1)
                {
                    gs.setBlendingMode(BlendingMode.OVERPRINTSrc);
                }
                else
                {
                    gs.setBlendingMode(BlendingMode.OVERPRINTDst);
                }
            }
            // For DeviceN and Separation the mapping is the reverse: mode 1 gives OVERPRINTDst and
            // other modes OVERPRINTSrc.
            if ((name == ASName.k_DeviceN) || (name == ASName.k_Separation))
            {
                if (overPrintMode == 1)
                {
                    gs.setBlendingMode(BlendingMode.OVERPRINTDst);
                }
                else
                {
                    gs.setBlendingMode(BlendingMode.OVERPRINTSrc);
                }
            }
        }

        // Runs on every state build, so in exception mode any painting with one of these features
        // throws UnsupportedOperationException instead of producing an item.
        if (this.exceptionMode == true)
        {
            StringBuilder buf = new StringBuilder();
            boolean flag = false;
            if (blendModeName != null)
            {
                for (int i = 0; i < blendModeName.length; i++)
                {
                    if (blendModeName[i] != ASName.k_Normal)
                    {
                        if (blendModeName[i] == ASName.k_Hue
                          || blendModeName[i] == ASName.k_Saturation)
                        {
                            buf.append(blendModeName[i].asString()
                              + " blending mode in Transparency unsupported, ");
                            flag = true;
                        }

                    }
                }
            }

            if (this.getGState().getAlphaSource() == true)
            {
                buf.append("alpha parameters are to be interpreted as shape values");
                flag = true;
            }

            if (this.getGState().getAlphaConstant() != 1.0)
            {
                buf.append("constant shape or constant opacity value to be used in the transparent imaging model");
                flag = true;
            }

            final PDFSoftMask softMask = PDFSoftMask.getInstance(this.getGState().getSoftMask());
            if (softMask != null)
            {
                // The message names Alpha and Luminosity masks, but any soft mask present sets the
                // flag and causes the throw.
                if (softMask.getType() == ASName.create("Alpha"))
                {
                    buf.append("Soft Mask from Group Alpha");
                }
                if (softMask.getType() == ASName.k_Luminosity)
                {
                    buf.append("Soft Mask from Group Luminosity");
                }
                flag = true;
            }

            if (flag)
            {
                throw new UnsupportedOperationException(buf.toString());
            }
        }

        return gs;
    }

    /**
     * Lays out one TJ array: creates a text item with a fresh graphics state and text state, then
     * walks the array, turning numbers into position shifts and strings into glyphs. Each glyph is
     * placed at the current rendering-matrix origin, then the text matrix is advanced. For Type 3
     * fonts fontInstance is null and glyph outlines come from character procedures.
     */
    private void showTextItems(
      final ASArray textItems,
      final PDFFont currentFont,
      Font fontInstance) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
      PDFFontException, InvalidFontException, UnsupportedFontException, FontLoadingException
    {
        GeneralPath textClipPath = null;
        Glyph cti = null;
        PDFEncodingDifferences differences = null;
        PDFResources resources = null;
        // All spacing values are read once, so changes to the text state inside a Type 3 glyph
        // procedure do not affect the rest of this array.
        final double fontSize = this.getTextState().getFontSize();
        final double hScaling = this.getTextState().getHorizScaling() / 100.0;
        final double cSpace = this.getTextState().getCharSpacing();
        final double wSpace = this.getTextState().getWordSpacing();
        // Horizontal scaling is stored as a percentage: a 12 point font at 50 percent gives an
        // effective size of 6, and spacing is scaled the same way.
        final double sFontSize = fontSize * hScaling;
        final double sCSpace = cSpace * hScaling;
        final double sWSpace = wSpace * hScaling;
        double tx = 0.0;
        double ty = 0.0;
        boolean isVertical = false;

        final double rise = this.getGState().getTextState().getRise();
        final int renderingMode = this
          .getGState()
          .getTextState()
          .getRenderingMode();

        // The text item is created before any glyph is handled, so the state captured is the one
        // at the start of the string.
        final T textState = this.document.getFactory().createTextState();
        final G gs = this.buildGraphicsState();
        final ContentTextItem ctx = ((FactoryInterface) document
          .getFactory()).createContentTextItem(gs, textState);

        // Vertical writing is recognised only for Type 0 fonts; every other font is laid out
        // horizontally.
        if ((currentFont instanceof PDFFontType0)
          && (((PDFFontType0) currentFont).getWritingMode() == PDFWritingMode.VERTICAL))
        { // vertical writing
            isVertical = true;
            // Adjust the text matrix for vertical writing.
            final ASMatrix writingModeFix = this.getCurrentTextObject().getTextMatrix()
              .preMultiply(hScaling / -2.0, -sFontSize);
            this.getCurrentTextObject().setTextMatrix(writingModeFix);
        }

        // The rendering matrix is the text matrix followed by the CTM; its translation gives the
        // device position of the next glyph.
        ASMatrix renderingMatrix =
          this.getCurrentTextObject().getTextMatrix().concat(this.getGState().getCTM());

        // handle Type3 fonts
        if (currentFont instanceof PDFFontType3)
        {
            // Type 3 glyphs are looked up by name through the encoding differences, and their
            // procedures use the font's resources or, when it has none, the page's resources.
            differences = ((PDFFontType3) currentFont).getEncoding()
              .getDifferences();
            resources = ((PDFFontType3) currentFont).getResources();
            if (resources == null)
            {
                resources = this.currentPage.getResources();
            }
        }
        else
        {
            // The font instance and description are stored under a key built from the font
            // object's number and the resource font name; the shared maps are then given to the
            // text state.
            final String fontName = GraphicsUtils.generateKey(currentFont.getCosObject()
              .getObjNum(), this.getTextState().getFontName(), null);
            this.fontDescriptionMap.put(fontName, currentFont.toString());
            this.fontMap.put(fontName, fontInstance);

            // A matrix that cannot be inverted gets any zero a or d replaced by 0.01, and the text
            // state is flagged as having its scaling adjusted.
            if (!renderingMatrix.isInvertable())
            {
                final double a = renderingMatrix.geta() == 0 ? 0.01 : renderingMatrix
                  .geta();
                final double d = renderingMatrix.getd() == 0 ? 0.01 : renderingMatrix
                  .getd();
                renderingMatrix =
                  new ASMatrix(a, renderingMatrix.getb(), renderingMatrix.getc(), d,
                    renderingMatrix.getx(), renderingMatrix.gety());
                textState.setIsTextScalingAdjusted(true);
            }
            textState.setFontName(fontName);
            textState.setFontDescriptionMap(this.fontDescriptionMap);
            textState.setFontMap(this.fontMap);

            textState.setFontSize(fontSize);
        }
        final double a = renderingMatrix.geta();
        final double b = renderingMatrix.getb();
        final double c = renderingMatrix.getc();
        final double d = renderingMatrix.getd();
        final double x = renderingMatrix.getx();
        final double y = renderingMatrix.gety();
        textState.setMatrix(new double[] {a, b, c, d, x, y });
        ctx.setText(new ArrayList<>());
        ctx.setUnicodes(new ArrayList<>());

        textState.setTextRenderingMode(renderingMode);
        textState.setTextRise(rise);
        final double textLeading = this.getTextState().getLeading();
        // Leading is copied only when isTD is false.
        if (this.isTD == false)
        {
            textState.setTextLeading(textLeading);
        }
        // The text item is added before its glyphs are filled in, so it keeps its place in the
        // item order even though its lists grow afterwards.
        if (this.visibilityStack == null || (!this.visibilityStack.isEmpty() && this.visibilityStack.peek()))
        {
            ((ContentItemsList) this.contentItems).add(ctx);
        }

        for (final ASObject textItem : textItems)
        {
            // A number shifts the text position by minus offset over 1000 times the effective font
            // size: 250 with a 12 point font at 100 percent moves it by -3.
            if (textItem instanceof ASNumber)
            {
                // A non-zero value of this number will move the
                // text position to the left for horizontal
                // writing, or upward for vertical writing
                double offset = ((ASNumber) textItem).doubleValue();
                if (isVertical)
                {
                    ty = -(offset / 1000.0) * sFontSize;
                }
                else
                {
                    tx = -(offset / 1000.0) * sFontSize;
                }

                final ASMatrix tmp = this.getCurrentTextObject().getTextMatrix()
                  .preMultiply(tx, ty);
                this.getCurrentTextObject().setTextMatrix(tmp);
            }
            else
            {
                if (textItem instanceof ASString)
                {
                    // The string's raw bytes are decoded by the font into character codes and
                    // Unicode values.
                    final byte[] glyphCodes = ((ASString) textItem).getBytes();

                    try
                    {
                        // Each element of the returned list is itself a list whose first entry is
                        // the code bytes and whose second is an int array of Unicode values.
                        final List positionedGlyphs = currentFont
                          .getCharCodes(glyphCodes, true);
                        final int positionedGlyphsSize = positionedGlyphs.size();
                        for (int glyphIndex = 0; glyphIndex < positionedGlyphsSize; glyphIndex++)
                        {
                            final byte[] glyphCodeBytes = (byte[]) ((List) positionedGlyphs
                              .get(glyphIndex)).get(0);
                            final int[] unicodes = (int[]) ((List) positionedGlyphs
                              .get(glyphIndex)).get(1);
                            // The glyph id stays 0 when no font instance is available or the font
                            // is neither simple nor Type 0.
                            int gid = 0;
                            int code = 0;

                            // build int code from byte array..
                            for (int j = 0; j < glyphCodeBytes.length; j++)
                            {
                                // Bytes are combined big-endian: bytes 0x01 and 0x02 give 0x0102,
                                // which is 258.
                                if (j > 0)
                                {
                                    code = code << 8;
                                }
                                code = code | (glyphCodeBytes[j] & 0xff);
                            }

                            // Simple fonts go from code to glyph name to glyph id through the font
                            // data; Type 0 fonts map the code to a glyph id directly.
                            if (fontInstance != null)
                            {
                                if (currentFont instanceof PDFFontSimple)
                                {
                                    final String cosFontName = PDFFontUtils
                                      .charCode2glyphName(
                                        code,
                                        (PDFFontSimple) currentFont,
                                        ((FontImpl) fontInstance)
                                          .getFontData());

                                    gid =
                                      PDFFontUtils.getSimpleFontGidFromCharCode(
                                        code,
                                        cosFontName,
                                        ((PDFFontSimple) currentFont)
                                          .getEncoding(),
                                        ((FontImpl) fontInstance).getFontData(),
                                        currentFont.getFontDescriptor());
                                }
                                else
                                {
                                    if (currentFont instanceof PDFFontType0)
                                    {
                                        gid = PDFFontUtils.charCode2gid(code,
                                          (PDFFontType0) currentFont,
                                          ((FontImpl) fontInstance)
                                            .getFontData());
                                    }
                                }
                            }

                            tx = 0.0;
                            ty = 0.0;
                            // The shifts are reset and the rendering matrix recomputed for each
                            // glyph, because the text matrix moved after the previous one.
                            renderingMatrix =
                              this.getCurrentTextObject().getTextMatrix().concat(this.getGState().getCTM());

                            // In vertical mode the glyph height, character spacing and, for a
                            // space, word spacing are added and then negated, so the position
                            // moves down.
                            if (isVertical)
                            {
                                ty += Math.abs(currentFont
                                  .getGlyphHeight(glyphCodeBytes) / 1000.0)
                                  * sFontSize;
                                ty += sCSpace;
                                if (isWordSpaceCode(glyphCodeBytes, code))
                                {
                                    ty += sWSpace;
                                }
                                ty *= -1;
                            }
                            else
                            {
                                // The horizontal advance is width times effective size plus
                                // spacing: a width of 500 at 12 points with 1 point character
                                // spacing gives 6 + 1 = 7.
                                tx += glyphAdvance(currentFont, glyphCodeBytes)
                                  * sFontSize;
                                tx += sCSpace;
                                if (isWordSpaceCode(glyphCodeBytes, code))
                                {
                                    tx += sWSpace;
                                }
                            }

                            // A Type 3 glyph is evaluated under a pushed state whose CTM is the
                            // font matrix followed by the rendering matrix; the state is popped
                            // again once its item list is built.
                            if (currentFont instanceof PDFFontType3)
                            {
                                cti = null;
                                this.q(null);
                                this
                                  .getGState()
                                  .setCTM(
                                    ((PDFFontType3) currentFont).getFontMatrix()
                                      .concat(renderingMatrix));

                                if (this.visibilityStack == null || this.visibilityStack.peek())
                                {
                                    Content content = null;
                                    // When the code has no name in the differences or no character
                                    // procedure exists, the glyph item stays null and nothing is
                                    // added to the text for it.
                                    ASName key = differences.toGlyphName(code);
                                    if (key != null)
                                    {
                                        final PDFContents charProc = ((PDFFontType3) currentFont)
                                          .getCharProcs().get(key);
                                        if (charProc != null)
                                        {
                                            content = Content.newInstance(
                                              charProc,
                                              resources);
                                            final LazyContentItemsList contentItems = new LazyContentItemsList<G, CO>(
                                              this.streamProcessor, content,
                                              this.getGState(),
                                              this.alphaStack.peek());
                                            cti =
                                              new Type3Glyph<>(
                                                contentItems, this.document
                                                  .getFactory()
                                                  .getCurrentID());
                                            cti.setXPos(
                                              renderingMatrix.getx());
                                            cti.setYPos(
                                              renderingMatrix.gety());
                                        }
                                    }
                                }
                                this.Q(null);
                            }
                            else
                            {
                                // Other fonts produce a glyph carrying the code, the glyph id and
                                // the device position from the rendering matrix.
                                cti = new Glyph(code,
                                  gid, renderingMatrix.getx(),
                                  renderingMatrix.gety(), document
                                    .getFactory().getCurrentID());
                            }
                            // Unicode values are recorded even when the glyph item is null, so the
                            // text and Unicode lists can differ in length.
                            if (unicodes != null)
                            {
                                for (int j = 0; j < unicodes.length; j++)
                                {
                                    ctx.getUnicodes().add(unicodes[j]);
                                }
                            }
                            if (cti != null)
                            {
                                ctx.getText().add(cti);
                            }

                            // Rendering modes above 3 add glyphs to the clip; once set, the flag
                            // stays true until ET, so later glyphs in the same text object add
                            // outlines too.
                            if (renderingMode > 3)
                            {
                                this.textClipping = true;
                            }
                            if (this.textClipping)
                            {
                                if (this.textClipPath == null)
                                {
                                    this.textClipPath = new GeneralPath();
                                }
                                // The local variable holds this glyph's transformed outline, which
                                // is appended to the field that gathers the clip for the text
                                // object.
                                textClipPath =
                                  GraphicsUtils.getTransformedGlyphsOutlines(null, gid,
                                    renderingMatrix, fontSize,
                                    rise, cti, fontInstance);
                                this.textClipPath.append(
                                  textClipPath.getPathIterator(null),
                                  false);

                            }
                            // The text matrix is advanced after the glyph is placed, so the next
                            // glyph starts where this one ends.
                            final ASMatrix tmp = this.getCurrentTextObject().getTextMatrix()
                              .preMultiply(tx, ty);
                            this.getCurrentTextObject().setTextMatrix(tmp);
                        }
                    }
                    catch (PDFInvalidDocumentException e)
                    {
                        // Ignore this error and continue with the decoded output.
                    }
                }
            }
        }
    }

    /**
     * Is the given character code a single-byte character code corresponding to
     * the ASCII space character? This is used to determine whether to apply word
     * spacing.
     *
     * @param glyphCode
     *            The byte array for this glyph code
     * @param code
     *            The glyph code for this glyph
     * @return true if the given glyph code should be regarded as a word space.
     */
    private boolean isWordSpaceCode(final byte[] glyphCode, final int code)
    {
        // Only a one-byte code equal to 32 counts as a space; a two-byte code such as 0x00 0x20
        // gets no word spacing.
        if (glyphCode.length != 1)
        {
            return false;
        }
        return code == 32;
    }

    /**
     * Width of the glyph in text space.
     */
    private double glyphAdvance(
      PDFFont currentFont,
      final byte[] glyphCode) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns the advance as a fraction of the font size, which showTextItems multiplies by
        // the effective size.
        double gAdvance = 0;

        if (currentFont instanceof PDFFontType3)
        {
            double sFactor = 1.0;
            final ASMatrix fMatrix = ((PDFFontType3) currentFont).getFontMatrix();
            // A Type 3 width is scaled by the font matrix a value rounded to four decimals: an a
            // of 0.001 with width 500 gives 0.5.
            sFactor = Math.round(fMatrix.geta() * 10000.0) * 0.0001;

            gAdvance = this.glyphWidth(currentFont, glyphCode) * sFactor;
        }
        else
        {
            // For other fonts widths are in thousandths of a unit: width 600 gives 0.6.
            gAdvance = this.glyphWidth(currentFont, glyphCode) / 1000.0;
        }
        return gAdvance;
    }

    private double glyphWidth(PDFFont currentFont, final byte[] glyphCode) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        // Width lookup is delegated to the font using the raw code bytes.
        return currentFont.getGlyphWidth(glyphCode);
    }

    /**
     * Retrieves the text state, currently active on graphics state stack.
     *
     * @return - the text state.
     */
    @Override
    public com.adobe.pdfjt.pdf.content.processor.TextState getTextState()
    {
        // The text state lives inside the graphics state, so q and Q save and restore it together
        // with the rest.
        return this.getGState().getTextState();
    }

    /**
     * Retrieves the current text object.
     *
     * @return - the current text object.
     */
    @Override
    public TextObject getCurrentTextObject()
    {
        // Returns the text object last stored by setCurrentTextObject.
        return this.currentTextObj;
    }

    /**
     * Builds an image item from an inline image. It returns early when the innermost marked
     * content is hidden, detects image masks and falls back to the fill color space when none is
     * found. IO and parameter errors are rethrown as PDF exceptions.
     */
    @Override
    public void ID(ASDictionary inlineDict,
      final InputByteStream imageStream, final Instruction instruction)
      throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        try
        {
            // The visibility test happens before the image item is created, so hidden inline
            // images never build a graphics state.
            if (this.visibilityStack != null)
            {
                if (!this.visibilityStack.peek()) // for the picture inside BDC
                    return;
            }
            ContentImageItem<G> cii = this.createImageItem();

            // /IM is the abbreviated form of /ImageMask
            if (inlineDict.containsKey(ASName.k_IM) && inlineDict.getBoolean(ASName.k_IM).isTrue()
              || inlineDict.containsKey(ASName.k_ImageMask) && inlineDict.getBoolean(ASName.k_ImageMask).isTrue())
                cii.setIsImageMask(true);

            // The inline image is tied to the content on top of the content stack, which supplies
            // its context.
            final InlineImage img = InlineImage.newInstance(this.contentStack
              .peek(), inlineDict, imageStream);
            final PDFResources tmpResources = this.getResources();

            // Resources fall back to the page's when the current content has none.
            ColorSpaceCache csc = ParserUtils.createPDFColorSpaceForInlineImage(inlineDict,
              tmpResources != null ? tmpResources : this.currentPage.getResources(),
              colorSpaceCache, cii.getIsImageMask(), img.getImageDecodeArray());

            // Without a resolvable color space the fill color space is used, which is how an image
            // mask takes on the current fill color.
            if (csc == null)
            {
                csc = this.getGState().getFillColorSpace();
            }

            // Image masks are read as 1 bit per component whatever the dictionary says; other
            // images use their declared depth.
            final ARGBImage txImg = new ARGBImage(new ImageInputSourceImpl(
                    img.getImageData(), false), img.getWidth(), img.getHeight(),
                    cii.getIsImageMask() ? 1 : img.getBitsPerComponent().intValue(), csc, true,
                    cii.getIsImageMask(), null);

            cii.setImage(txImg);
            // Downsampling happens after the image is attached to the item.
            if (this.downsampleFactors != null)
            {
                txImg.downsample(this.downsampleFactors[0],
                  this.downsampleFactors[1],
                  ImageResamplingMethod.kResampleNearestNeighbor);
            }

            // Add a new ContentImageItem to current ContentItemsList
            ((ContentItemsList) this.contentItems).add(cii);
        }
        catch (final PDFUnableToCompleteOperationException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        catch (PDFInvalidParameterException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        catch (final IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Creates an image item with a fresh state snapshot and the current CTM as its image
     * transform.
     */
    private ContentImageItem<G> createImageItem() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final G gs = this.buildGraphicsState();
        final ContentImageItem<G> cii = ((FactoryInterface) this.document.getFactory())
          .createContentImageItem(gs);
        final double[] ctm = this.getGState().getCTM().getValues();
        // A non-invertible CTM gets any zero a or d replaced by 0.1, so a degenerate matrix of 0,
        // 0, 0, 5, 0, 0 becomes 0.1, 0, 0, 5, 0, 0.
        if (!this.getGState().getCTM().isInvertable())
        {
            if (ctm[0] == 0.0)
                ctm[0] = 0.1;
            if (ctm[3] == 0.0)
                ctm[3] = 0.1;
        }

        cii.setTransformationMatrix(ctm);
        return cii;

    }

    @Override
    public void Do(ASName name, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // Resolution of the name and calling into XObjectHandler.process is done by the inherited
        // processXObject.
        this.processXObject(name, inst, new XObjectHandler(name));
    }

    /**
     * Clear the tiling and shading pattern names of the fill or stroke color.
     */
    private void clearPatternNames(final boolean isFill)
    {
        // A new color space or color makes earlier pattern names on that side stale; clearing both
        // the tiling and the shading name keeps buildGraphicsState from applying them.
        if (isFill)
        {
            this.getGState().setFillColorName(null);
            this.getGState().setFillPatternName(null);
        }
        else
        {
            this.getGState().setStrokeColorName(null);
            this.getGState().setStrokePatternName(null);
        }
    }

    /**
     * The literal name Pattern only clears pattern names and leaves the color space as it was; any
     * other name is resolved through the resources and cached in the color space cache.
     */
    private void setColorSpace(final ASName name, final boolean isFill) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        this.clearPatternNames(isFill);
        if (name != ASName.k_Pattern)
        {
            this.applyColorSpace(ColorSpaceCacheImpl.newInstance(this.getResources().getColorSpace(name),
              this.colorSpaceCache, name), isFill);
        }
    }

    /**
     * Chooses the fill or stroke color space on the current state, depending on isFill.
     */
    private void applyColorSpace(final ColorSpaceCache csc, final boolean isFill)
    {
        if (isFill)
        {
            this.getGState().setFillColorSpace(csc);
        }
        else
        {
            this.getGState().setStrokeColorSpace(csc);
        }
    }

    @Override
    public void cs(ASName name, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // Sets only the fill color space; the color values stay as they were until a color
        // operator runs.
        this.setColorSpace(name, true);
    }

    @Override
    public void CS(ASName name, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        this.setColorSpace(name, false);
    }

    @Override
    public void g(float gray, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // The device operators switch the color space first, so the RGB conversion uses device
        // gray, RGB or CMYK; gray 0.5 is passed as a one-element array.
        this.setColorSpace(ASName.k_DeviceGray, true);
        this.getGState().setDashArray(this.getGState().getFillColorSpace().toRGB(new double[] {gray }));
    }

    @Override
    public void G(float gray, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        this.setColorSpace(ASName.k_DeviceGray, false);
        this.getGState().setDashPattern2(this.getGState().getStrokeColorSpace().toRGB(new double[] {gray }));
    }

    @Override
    public void rg(float red, float green, float blue, Instruction inst) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        this.setColorSpace(ASName.k_DeviceRGB, true);
        this.getGState().setDashArray(this.getGState().getFillColorSpace().toRGB(new double[] {red, green, blue }));
    }

    @Override
    public void RG(float red, float green, float blue, Instruction inst) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        this.setColorSpace(ASName.k_DeviceRGB, false);
        this.getGState().setDashPattern2(this.getGState().getStrokeColorSpace().toRGB(new double[] {red, green, blue }));
    }

    @Override
    public void k(float cyan, float magenta, float yellow, float black, Instruction inst)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // CMYK values are converted to RGB at once and stored in the fill color slot.
        this.setColorSpace(ASName.k_DeviceCMYK, true);
        this.getGState().setDashArray(
          this.getGState().getFillColorSpace().toRGB(new double[] {cyan, magenta, yellow, black }));
    }

    @Override
    public void K(float cyan, float magenta, float yellow, float black, Instruction inst)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.setColorSpace(ASName.k_DeviceCMYK, false);
        this.getGState().setDashPattern2(
          this.getGState().getStrokeColorSpace().toRGB(new double[] {cyan, magenta, yellow, black }));
    }

    /**
     * The converted RGB values replace the fill color; the fill color space is not changed.
     */
    @Override
    public void sc(float[] components, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // Copy the components in reverse order
        final double[] values = new double[components.length];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = components[values.length - 1 - i];
        }
        final double[] rgb = this.getGState().getFillColorSpace().toRGB(values);
        this.getGState().setDashArray(rgb);
    }

    @Override
    public void scn(float[] components, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // Without a pattern name, scn is handled exactly like sc.
        this.sc(components, null);
    }

    @Override
    public void SC(float[] components, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // Copy the components in reverse order
        final double[] values = new double[components.length];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = components[values.length - 1 - i];
        }
        // The stroke RGB values are stored in the second dash-pattern slot, which
        // buildGraphicsState reads as the stroke color.
        final double[] rgb = this.getGState().getStrokeColorSpace().toRGB(values);
        this.getGState().setDashPattern2(rgb);
    }

    @Override
    public void SCN(float[] components, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        this.SC(components, null);
    }

    /**
     * Set the tiling pattern as the current fill or stroke pattern and load it
     * if it is not cached yet.
     */
    private void setTilingPattern(
      final PDFPatternTiling tiling,
      final float[] components,
      final ASName patternName,
      final boolean isFill) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Records the tiling pattern's key on the current state and, on first use, builds the
        // pattern under a separate root state clipped to the transformed BBox. Uncolored patterns
        // take their color from the components in the pattern's base color space, which becomes
        // part of the key.
        final ASMatrix patternMatrix = tiling.hasMatrix() ? new ASMatrix(tiling.getMatrix().getArrayDouble())
          : ASMatrix.createIdentityMatrix();
        double[] rgb = null;
        // Paint type 2 is uncolored; it requires the current color space to be a Pattern color
        // space with a base space, or it throws.
        if (tiling.getPaintType() == 2)
        {
            // Uncolored pattern: the color is given in the underlying color space
            final ColorSpaceCache csc = isFill ? this.getGState().getFillColorSpace()
              : this.getGState().getStrokeColorSpace();
            PDFColorSpace baseColorSpace;
            if (csc == null || csc.getUnderlyingColorspace().getName() != ASName.k_Pattern
              || (baseColorSpace = ((PDFColorSpacePattern) csc.getUnderlyingColorspace())
                .getPatternColorSpace()) == null)
            {
                throw new PDFInvalidDocumentException("Uncolored tiling pattern is applied with the current colorspace either non-pattern or invalid.");
            }
            final double[] values = new double[components.length];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = components[values.length - 1 - i];
            }
            rgb = baseColorSpace.toRGB(values);
        }
        else if (components != null && components.length != 0)
        {
            // A colored pattern rejects any color components.
            throw new PDFInvalidDocumentException("colors applied to colored tiling pattern");
        }
        // Different colors of the same uncolored pattern get different keys, so each color is
        // built and cached separately.
        final String patternKey = GraphicsUtils.generateKey(tiling.getCosObject().getObjNum(), patternName, rgb);
        if (isFill)
        {
            this.getGState().setFillColorName(patternKey);
        }
        else
        {
            this.getGState().setStrokeColorName(patternKey);
        }
        // A hit in the cache only updates the state's pattern name.
        if (this.tilingPatterns != null && this.tilingPatterns.containsKey(patternKey))
        {
            return;
        }
        // A fresh root state keeps the caller's clip, CTM and colors out of the pattern's
        // contents; the finally block pops it again.
        this.gStateStack.push(new PDFGState(this.colorSpaceCache));
        try
        {
            if (rgb != null)
            {
                this.getGState().setDashArray(rgb);
                this.getGState().setDashPattern2(rgb);
            }
            // The translation is split off as the phase: a matrix 2, 0, 0, -2, 10, 20 gives phase
            // 10, 20 and an untranslated matrix 2, 0, 0, -2, 0, 0, with scale signs 1 and -1.
            final double phaseX = patternMatrix.getx();
            final double phaseY = patternMatrix.gety();
            final ASMatrix untranslated = patternMatrix.setTranslate(0.0, 0.0);
            // The clip is the pattern BBox mapped through the untranslated matrix, so pattern
            // contents are cut to one tile.
            this.getGState().setClippingArea(new Area(ParserUtils.createRectanglePath(untranslated, tiling.getBBox())));
            this.getGState().setCTM(untranslated);
            final G gs = this.buildGraphicsState();
            final TilingPattern pattern = ((FactoryInterface) this.document.getFactory()).createTilingPattern(gs);
            pattern.setPhase(new double[] {phaseX, phaseY });
            pattern.setScale(new double[] {untranslated.geta() > 0.0 ? 1.0 : -1.0,
              untranslated.getd() > 0.0 ? 1.0 : -1.0 });
            pattern.setBBox(tiling.getBBox().getValues());
            // Steps are mapped by the untranslated matrix: with the example matrix, XStep 5
            // becomes 10, 0 and YStep 5 becomes 0, -10.
            final ASCoordinate xStep = new ASCoordinate(tiling.getXStep(), 0.0).transform(untranslated);
            pattern.setXStep(new double[] {xStep.x(), xStep.y() });
            final ASCoordinate yStep = new ASCoordinate(0.0, tiling.getYStep()).transform(untranslated);
            pattern.setYStep(new double[] {yStep.x(), yStep.y() });
            // The pattern's contents inherit the fill and stroke alpha of the state built for the
            // pattern.
            final Point2 pt = new Point2();
            pt.setX(gs.getNonStrokeAlpha());
            pt.setY(gs.getStrokeAlpha());
            final ModifiableContent content = ModifiableContent.newInstance(tiling);
            pattern.setContentItems(new LazyContentItemsList<G, CO>(this.streamProcessor, content,
              this.getGState(), pt));
            // The key is stored only after the pattern is fully set up; an exception leaves no
            // cache entry.
            this.tilingPatterns.put(patternKey, pattern);
        }
        finally
        {
            // The pop always runs, so the caller's state is back on top even after an exception.
            this.gStateStack.pop();
        }
    }

    @Override
    public void scn(float[] components, ASName name, Instruction inst) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        this.setPattern(components, name, true);
    }

    @Override
    public void SCN(float[] components, ASName name, Instruction inst) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
    {
        this.setPattern(components, name, false);
    }

    /**
     * Dispatches on the pattern type; a name that resolves to neither a shading nor a tiling
     * pattern is ignored.
     */
    private void setPattern(final float[] components, final ASName patternName, final boolean isFill)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final PDFPattern pattern = this.getResources().getPattern(patternName);
        if (pattern instanceof PDFPatternShading)
        {
            this.setShadingPattern((PDFPatternShading) pattern, patternName, isFill);
        }
        else if (pattern instanceof PDFPatternTiling)
        {
            this.setTilingPattern((PDFPatternTiling) pattern, components, patternName, isFill);
        }
    }

    /**
     * Callback that turns one resolved XObject into an item: form XObjects become XObject items
     * evaluated on the spot, and image XObjects become image items with caching, overprint mapping
     * and soft masks.
     */
    class XObjectHandler implements XObjectProcessingFunction
    {

        private ASName xobjectName;

        public XObjectHandler(ASName name)
        {
            this.xobjectName = name;
        }

        /**
         * Returns null unless the first filter is JPXDecode; otherwise it reads the number of
         * color components from the JPEG 2000 stream and maps 1, 3 and 4 to device gray, RGB and
         * CMYK.
         */
        private ColorSpaceCache resolveJpxColorSpace(final PDFXObjectImage obj)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
        {
            ColorSpaceCache csc = null;
            final PDFFilterList filters = obj.getInputFilters();
            // Only the first filter is checked, so a JPX stream behind another filter is not
            // detected.
            boolean nextJpx = filters != null && !filters.isEmpty()
              && filters.get(0).getFilterName() == ASName.k_JPXDecode;
            if (!nextJpx)
            {
                return csc;
            }

            final InputByteStream isr = obj.getCosStream().getStreamEncoded();
            try
            {
                try
                {
                    final int numberOfChannels = Jpeg2000Parser.getImageInfo(Jpeg2000Parser.parse(isr))
                      .getNumberOfColorComponents();
                    // A component count other than 1, 3 or 4 leaves the result null.
                    switch (numberOfChannels)
                    {
                        case 1:
                            csc = (ColorSpaceCache) ContentStreamParser.this.colorSpaceCache.
                              get(GraphicsUtils.DeviceGray);
                            break;
                        case 3:
                            csc = (ColorSpaceCache) ContentStreamParser.this.colorSpaceCache.
                              get(GraphicsUtils.DeviceRGB);
                            break;
                        case 4:
                            csc = (ColorSpaceCache) ContentStreamParser.this.colorSpaceCache.
                              get(GraphicsUtils.DeviceCMYK);
                            break;
                        case 0:
                        default:
                            break;
                    }
                }
                finally
                {
                    // The encoded stream is closed whether or not parsing succeeds.
                    if (isr != null)
                    {
                        isr.close();
                    }
                }
            }
            catch (final IOException e)
            {
                throw new PDFIOException(e);
            }
            return csc;
        }

        @Override
        public void process(final PDFXObject xobj)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
        {
            // Hidden marked content stops any XObject before work is done.
            if (ContentStreamParser.this.visibilityStack != null
              && !ContentStreamParser.this.visibilityStack.peek())
            {
                return;
            }

            if (xobj == null)
            {
                return;
            }

            if (xobj instanceof PDFXObjectForm)
            {
                final PDFXObjectForm form = (PDFXObjectForm) xobj;

                // Check against oc in Content item
                final PDFOCObject oco = PDFOCObject.getOC(form);
                // A form with an OC entry is skipped when the manager says it is hidden; with no
                // manager it is shown.
                if (oco != null)
                {
                    ContentStreamParser.this.initOptionalContent();
                    if (ContentStreamParser.this.ocManager != null)
                    {
                        if (!ContentStreamParser.this.ocManager.isVisible(oco))
                        {
                            return;
                        }
                    }
                }

                // The form is evaluated completely inside createFormXObject, using a state
                // snapshot taken before the form matrix is applied.
                final XObject<G, T, CO> xObject = ContentStreamParser.this
                  .createFormXObject(form,
                    ContentStreamParser.this.buildGraphicsState());
                xObject.setBBox(form.getBBox().getValues());
                // The item's CTM is the form matrix followed by the current CTM, which
                // createFormXObject has already restored.
                xObject.setCTM(new ASMatrix(form.getMatrix())
                  .concat(ContentStreamParser.this.getGState().getCTM()).getValues());
                ((ContentItemsList) ContentStreamParser.this.contentItems).add(xObject);
                // Clears the soft-mask flag after each form, in addition to the finally block in
                // buildGraphicsState.
                ContentStreamParser.this.insideSoftMask = false;
            }
            else if (xobj instanceof PDFXObjectImage)
            {
                final PDFXObjectImage imgXObj = (PDFXObjectImage) xobj;

                // The cache key combines the image's object number with the resource name, so the
                // same image under two names is decoded twice.
                final String fontName = GraphicsUtils.generateKey(
                  imgXObj.getCosObject().getObjNum(), this.xobjectName, null);
                final ContentImageItem<G> cii =
                  ContentStreamParser.this.createImageItem();

                // Map overprint of the image to a blending mode by its color space
                if (overprintEnabled == true && cii.getGState().getOverPrint() == true)
                {
                    // Overprint blend mapping here reads the item's state, whose overprint flag
                    // was set only when buildGraphicsState applied overprint.
                    final int overPrintMode = cii.getGState().getOverPrintMode();

                    // The color space for this image object
                    final PDFColorSpace pdfCS = imgXObj.getColorSpace();

                    if (pdfCS instanceof PDFColorSpaceDeviceCMYK)
                    {
                        if (overPrintMode == 1)
                        {
                            cii.getGState().setBlendingMode(GraphicsState.BlendingMode.OVERPRINTSrc);
                        }
                        else
                        {
                            cii.getGState().setBlendingMode(GraphicsState.BlendingMode.OVERPRINTSrc);
                        }
                    }
                    else if (pdfCS instanceof PDFColorSpaceSeparation)
                    {
                        if (overPrintMode == 1)
                        {
                            cii.getGState().setBlendingMode(GraphicsState.BlendingMode.OVERPRINTSrc);
                        }
                        else
                        {
                            cii.getGState().setBlendingMode(GraphicsState.BlendingMode.OVERPRINTSrc);
                        }
                    }
                    else if (pdfCS instanceof PDFColorSpaceDeviceN)
                    {
                        cii.getGState().setBlendingMode(GraphicsState.BlendingMode.OVERPRINTDst);
                    }
                    else if (cii.getGState().getBlendingMode().equals(GraphicsState.BlendingMode.OVERPRINTDst)
                            || cii.getGState().getBlendingMode().equals(GraphicsState.BlendingMode.OVERPRINTSrc))
                    {
                        // For other color spaces an overprint blending mode set earlier is reset
                        // to NORMAL.
                        cii.getGState().setBlendingMode(GraphicsState.BlendingMode.NORMAL);
                    }
                }

                // The image cache is created lazily on the first image XObject.
                if (ContentStreamParser.this.imageItems == null)
                {
                    ContentStreamParser.this.imageItems = new HashMap<String, ContentImageItem<G>>();
                }
                // A hit means this image was decoded before, and this item can share its data
                // through a slice.
                final ContentImageItem<G> oldCii = ContentStreamParser.this.imageItems.get(fontName);

                ARGBImage image = null;
                final PDFXObjectImage mask = imgXObj.getSoftMask();
                final boolean isImageMask = imgXObj.getIsImageMask();
                ImageInputSourceImpl imageSignal = null;
                ImageInputSourceImpl maskSignal = null;
                // When the earlier image's source has been closed, a new source is opened so the
                // slice can read the data again; the soft mask gets the same treatment.
                if (oldCii != null)
                {
                    if (!isImageMask && oldCii.getImage().isClosed())
                    {
                        // Is slice by image backing, it is already closed by ARGBImage
                        // It needs to obtain a new image source.
                        imageSignal = new ImageInputSourceImpl(imgXObj.getCosObject(), true);
                    }
                    if (mask != null && oldCii.getSoftMask().isClosed())
                    {
                        //same as above
                        maskSignal = new ImageInputSourceImpl(mask.getImageStreamData(), false);
                    }
                    // A null signal means the earlier source is still open and the slice reuses
                    // it.
                    image = oldCii.getImage().slice(imageSignal);
                }
                if (image != null)
                {
                    cii.setImage(image);
                    cii.setSoftMask(mask != null ? oldCii.getSoftMask().slice(maskSignal) : null);
                }
                else
                {
                    // The first item for a key is stored before decoding, so later Do operators
                    // with the same key find it.
                    ContentStreamParser.this.imageItems.put(fontName, cii);
                    if (imageSignal == null)
                    {
                        // An image mask is read from its decoded stream data, while other images
                        // are read from their stream object.
                        imageSignal = new ImageInputSourceImpl(
                          isImageMask ? imgXObj.getImageStreamData() : imgXObj.getCosObject(),
                          !isImageMask); // Do not close image data for image mask
                    }
                    try
                    {
                        ColorSpaceCache csc = null;
                        final PDFColorSpace colorSpace = imgXObj.getColorSpace();
                        // A color space failure is rethrown unless errors are being ignored, in
                        // which case the fallback below applies.
                        if (colorSpace != null)
                        {
                            try
                            {
                                csc = ColorSpaceCacheImpl.newInstance(colorSpace,
                                  ContentStreamParser.this.colorSpaceCache, null, imgXObj.getDecode());
                            }
                            catch (Exception e)
                            {
                                if (!ContentStreamParser.this.ignoreErrors3)
                                {
                                    throw new PDFIOException(e);
                                }
                            }
                        }
                        // Image masks use device gray; other images without a color space try the
                        // JPEG 2000 component count, which may also leave it null.
                        if (csc == null)
                        {
                            if (imgXObj.getIsImageMask())
                            {
                                csc = (ColorSpaceCache) ContentStreamParser.this.colorSpaceCache.get(GraphicsUtils.DeviceGray);
                            }
                            else
                            {
                                csc = resolveJpxColorSpace(imgXObj);
                            }
                        }

                        // The decode array is passed only when the image has one.
                        final ARGBImage txImg = new ARGBImage(imageSignal,
                          imgXObj.getWidth(), imgXObj.getHeight(),
                          imgXObj.getBitsPerComponent(),
                          csc, false, imgXObj.getIsImageMask(),
                          imgXObj.hasDecodeArray() ? imgXObj.getDecode() : null);
                        cii.setImage(txImg);
                        if (ContentStreamParser.this.downsampleFactors != null)
                        {
                            txImg.downsample(
                              ContentStreamParser.this.downsampleFactors[0],
                              ContentStreamParser.this.downsampleFactors[1],
                              ImageResamplingMethod.kResampleNearestNeighbor);
                        }
                        // Process image mask
                        if (mask != null)
                        {
                            // A soft mask without a reopened source reads its image stream data
                            // directly.
                            if (maskSignal == null)
                            {
                                maskSignal = new ImageInputSourceImpl(
                                  mask.getImageStreamData(), false);
                            }
                            // The soft mask gets its own color space from the cache and is
                            // downsampled with the same factors as the image.
                            final ARGBImage maskImage = new ARGBImage(maskSignal,
                              mask.getWidth(), mask.getHeight(), mask
                                .getBitsPerComponent(),
                              ColorSpaceCacheImpl.newInstance(
                                mask.getColorSpace(),
                                ContentStreamParser.this.colorSpaceCache, null,
                                mask.getDecode()),
                              imgXObj.hasDecodeArray() ? imgXObj.getDecode()
                                : null);

                            cii.setSoftMask(maskImage);
                            if (ContentStreamParser.this.downsampleFactors != null)
                            {
                                maskImage.downsample(
                                  ContentStreamParser.this.downsampleFactors[0],
                                  ContentStreamParser.this.downsampleFactors[1],
                                  ImageResamplingMethod.kResampleNearestNeighbor);
                            }
                        }
                    }
                    catch (final IOException e)
                    {
                        throw new PDFIOException(e);
                    }
                }
                // The image mask flag is set on every item, whether it was decoded or sliced.
                cii.setIsImageMask(imgXObj.getIsImageMask());
                ((ContentItemsList) ContentStreamParser.this.contentItems)
                  .add(cii);
            }
        }
    }

    /**
     * Evaluates a form XObject's content immediately under the form matrix and returns an XObject
     * item holding the resulting list. contentItems, the state stack and the CTM are restored
     * afterwards, even when evaluation throws.
     */
    private XObject<G, T, CO> createFormXObject(
      final PDFXObjectForm xobjectForm,
      final G gs) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final XObject<G, T, CO> tmp = this.document.getFactory().createXObject(gs);

        // The form matrix is concatenated onto the current state's CTM while the form is
        // evaluated, and the previous CTM is restored afterwards.
        final ASMatrix savedCTM = this.getGState().getCTM();
        this.getGState().setCTM(
          new ASMatrix(xobjectForm.getMatrix()).concat(this.getGState().getCTM()));
        // Group attributes are copied only for forms that have a group.
        final PDFGroupAttributes ga = xobjectForm.getGroup();
        if (ga != null)
        {
            tmp.setIsIsolatedGroup(ga.getIsolated());
            tmp.setIsKnockoutGroup(ga.getKnockout());
        }

        // The form's contents receive the fill and stroke alpha of the given state as their parent
        // alpha pair.
        final Point2 pt = new Point2();
        pt.setX(gs.getNonStrokeAlpha());
        pt.setY(gs.getStrokeAlpha());
        Content content = Content.newInstance(xobjectForm);
        final LazyContentItemsList<G, CO> lazyItems = new LazyContentItemsList<G, CO>(
          this.streamProcessor, content, this.getGState(), pt);

        // Iterating the list is what evaluates the content here, while the CTM set above is still
        // in effect.
        final Iterator<?> iter = lazyItems.iterator();
        // Evaluate the content items right here in order to
        // avoid conflicts in GraphicsState.
        final ContentItemsList<G, CO> saveContentItems = contentItems;
        GStateStack saveGStateStack = this.gStateStack;
        // A new stack seeded with the current top state keeps the form's q and Q from popping
        // states that belong to the caller.
        this.gStateStack = new GStateStack<>((PDFGState) this.gStateStack.peek());
        try
        {
            while (iter.hasNext())
            {
                iter.next();
            }
        }
        finally
        {
            // Restoring contentItems undoes any list switch made while the form was evaluated, so
            // later items go to the caller's list.
            contentItems = saveContentItems;
            this.gStateStack = saveGStateStack;
            this.getGState().setCTM(savedCTM);
        }
        // The list set on the item is the one already iterated, so its items reflect the state at
        // the time of the Do.
        tmp.setContentItems(lazyItems);
        return tmp;
    }

    /**
     * Paint a shading over the current clipping area.
     */
    @Override
    public void sh(
      final ASName s,
      final Instruction instruction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Paints a shading over the current clip; if the shading type is supported, a fill path
        // item flagged as shading is added using the clip path.
        if (this.visibilityStack != null)
        {
            if (!this.visibilityStack.peek()) // for the picture inside BDC
                return;
        }

        final PDFShading pdfShading = this.getResources().getShading(s);
        // The key uses the shading object's number and the resource name; the path item's ID is
        // appended below to form the full shading name.
        final String afsName = GraphicsUtils.generateKey(pdfShading
          .getPDFCosObject().getCosObject()
          .getObjNum(), s, null);

        final G gs = this.buildGraphicsState();
        final ContentPathItem<G> shadePath =
          ((FactoryInterface) this.document.getFactory())
            .createContentPathItem(gs);
        // The full name is also left on the current state as the fill pattern name after sh
        // returns.
        final String shadingName = afsName.concat(new Integer(shadePath.getID())
          .toString());
        this.getGState().setFillPatternName(shadingName);

        // Only a shading object that is itself a shading pattern supplies a matrix; plain shadings
        // pass null.
        if (this.paintShading(pdfShading, s, shadingName,
          (pdfShading instanceof PDFPatternShading) ?
          ((PDFPatternShading) pdfShading).getMatrix() : null, gs))
        {
            // The painted region is the clip path of the state just built, filled with the
            // shading.
            shadePath.setPath(new GeneralPath(gs.getClipPath()), PathPainting.FILL);
            shadePath.setIsShadingPresent(true);
            shadePath.setTransformationMatrix(this.getGState().getCTM());
            ((ContentItemsList) this.contentItems).add(shadePath);
        }
    }

    /**
     * The base method to paint the shaded with graphics state
     */
    private boolean paintShading(final PDFShading pdfShading, final ASName shadingName,
      final String fullShadingName, final CosArray patternMatrix, final G gs) throws PDFIOException,
      PDFSecurityException, PDFInvalidDocumentException
    {
        // Builds and caches a shading pattern under the full name and returns true for types 1, 2,
        // 3 and 6. Types 4, 5 and 7 throw in exception mode and otherwise return false, as do
        // unknown types.
        if (pdfShading instanceof PDFShadingNoMeshes)
        {
            gs.setFillShadingPatternName(fullShadingName);
            final PDFShadingNoMeshes pdfShdg = (PDFShadingNoMeshes) pdfShading;
            // First, check if the shading pattern is already loaded and
            // cache it if it is not
            if ((this.shadingPatterns != null) && this.shadingPatterns.containsKey(fullShadingName))
            {
                // An already cached shading returns true without building anything.
                return true;
            }
            final int shadingType = pdfShdg.getShadingType();
            switch (shadingType)
            {
                // Type 1 is function-based; types 2 and 3 are axial and radial and also take the
                // pattern matrix and the color space cache.
                case 1:
                {
                    final FunctionBasedShadingPattern fbs =
                      ((FunctionBasedShadingPattern) this.document.getFactory()
                        .createShadingPattern(gs,
                          ShadingPattern.ShadingType.FunctionBased));
                    if (fbs != null)
                    {
                        ParserUtils.applyFunctionBasedShading(
                          (PDFShadingFunction) pdfShdg, fbs);
                        this.shadingPatterns.put(fullShadingName, fbs);
                    }
                }
                    // True is returned even when the factory returns null and nothing is cached.
                    return true;

                case 2:
                {
                    final AxialShadingPattern ash = (AxialShadingPattern) this.document.getFactory()
                      .createShadingPattern(gs, ShadingPattern.ShadingType.Axial);
                    if (ash != null)
                    {
                        ParserUtils.applyAxialShading(
                          (PDFShadingAxial) pdfShdg, ash,
                          this.currentPage.getCropBox(),
                          this.colorSpaceCache, patternMatrix != null ?
                            patternMatrix.getArrayDouble() : null,
                          this.getGState().getCTM());
                        this.shadingPatterns.put(fullShadingName, ash);
                    }
                }
                    return true;
                case 3:
                {
                    final RadialShadingPattern rsp = (RadialShadingPattern) this.document.getFactory()
                      .createShadingPattern(gs, ShadingPattern.ShadingType.Radial);
                    if (rsp != null)
                    {
                        ParserUtils.applyRadialShading(
                          (PDFShadingRadial) pdfShdg, rsp,
                          patternMatrix != null ?
                            patternMatrix.getArrayDouble() : null,
                            this.colorSpaceCache, gs.getClipPath());
                        this.shadingPatterns.put(fullShadingName, rsp);
                    }
                }
                    return true;
                default: // For unsupported shading pattern
                {
                    break;
                }
            }
        }
        else if (pdfShading instanceof PDFShadingMeshes)
        {
            PDFShadingMeshes pdfMeshes = (PDFShadingMeshes) pdfShading;
            gs.setFillShadingPatternName(fullShadingName);
            final int sdgtp = pdfMeshes.getShadingType();
            switch (sdgtp)
            {
                // Types 4, 5 and 7 are not built; outside exception mode they fall through and
                // return false, so sh adds no item.
                case 4: // Free form Gouraud triangle meshes shading
                    if (this.exceptionMode)
                    {
                        throw new UnsupportedOperationException(
                          "Free-Form Gouraud-Shaded Triangle Meshes shading Pattern Unsupported.");
                    }
                    break;
                case 5: // Lattice form Gouraud triangle meshes shading
                    if (this.exceptionMode)
                    {
                        throw new UnsupportedOperationException(
                          "Lattice-Form Gouraud-Shaded Triangle Meshes shading Pattern Unsupported.");
                    }
                    break;
                case 6: // Coons Patch meshes shading
                    CoonsPatchMeshesShading cmph;

                    // Coons patches receive the integer height of the clip bounds along with the
                    // pattern matrix and the color space cache.
                    cmph = (CoonsPatchMeshesShading) this.document.getFactory()
                      .createShadingPattern(gs, ShadingPattern.ShadingType.CoonsPatchMeshes);
                    if (cmph != null)
                    {
                        ParserUtils.applyCoonsShading((PDFShadingCoons) pdfMeshes,
                          cmph,
                          patternMatrix != null ?
                            patternMatrix.getArrayDouble() : null,
                            this.colorSpaceCache, (int) gs.getClipPath().getBounds2D().getHeight());

                        this.shadingPatterns.put(fullShadingName, cmph);
                    }
                    return true;
                case 7: // Tensor product patch meshes shading
                    if (this.exceptionMode)
                    {
                        throw new UnsupportedOperationException(
                          "Tensor-Product Patch Meshes shading Pattern Unsupported.");
                    }
                    break;

                default:
                    break;
            }
        }
        // Reached for unsupported types and for shadings that are neither mesh nor non-mesh.
        return false;
    }

    /**
     * Set the shading pattern as the current fill or stroke pattern and load it.
     *
     * @param shadingPattern
     *            the <code>PDFPatternShading</code> object
     * @param patternName
     *            the name of shading pattern
     * @param isFillShadingPattern
     *            true for the fill pattern, false for the stroke pattern
     */
    private void setShadingPattern(
      PDFPatternShading shadingPattern,
      final ASName patternName,
      final boolean isFillShadingPattern) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Records the pattern's name on the fill or stroke side, then builds and caches the
        // shading; the result of paintShading is not used.
        final PDFShading pdfShading = shadingPattern.getShading();
        final String shadingName = GraphicsUtils.generateKey(shadingPattern.getCosObject().getObjNum(),
          patternName, null);

        if (isFillShadingPattern)
        {
            this.getGState().setFillPatternName(shadingName);
        }
        else
        {
            this.getGState().setStrokePatternName(shadingName);
        }
        final G gs = this.buildGraphicsState();
        // The state built above already carries the new pattern name, since it was set before
        // buildGraphicsState.
        this.paintShading(pdfShading, patternName, shadingName,
          shadingPattern.getMatrix(), gs);
    }

    /**
     * Show text.
     *
     * @param textArr
     *            Text array.
     */
    private void showText(final ASArray textArr) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Resolves a font instance for the current font and hands the array to showTextItems. Type
        // 3 fonts need none; other fonts try their embedded font first and then a fallback from
        // the font set, reporting when both fail.
        final PDFFont currentFont = this.getTextState().getFont();

        try
        {
            // Text shown without a font is skipped.
            if (currentFont == null)
            {
                return;
            }

            if (currentFont instanceof PDFFontType3)
            {
                this.showTextItems(textArr, currentFont, null);
            }
            else
            {
                Font fontInstance = null;
                try
                {
                    // A load failure is ignored here so that the fallback lookup below can run.
                    fontInstance = currentFont.getAFEFont(false);
                }
                catch (final FontLoadingException e)
                {
                    // A fallback font is looked up below.
                }

                // Find a fallback font
                if (fontInstance == null)
                {
                    // The fallback is matched by base font name and the font's locale through the
                    // configured font set.
                    fontInstance = FontResources.findFont(currentFont.getPDFDocument(),
                      (PDFFontSetImpl) this.fontSet, new FontMatchingParameters(currentFont.getBaseFont().asString(),
                        FontResources.getFontLocale(currentFont)), true);
                }

                // When no font is found the error goes to the reporter; a null return lets the
                // text be laid out with a null font instance, so glyph ids stay 0.
                if (fontInstance == null)
                {
                    Throwable exc = new PDFInvalidDocumentException("AFE font couldn't be found for the pdf font with object id: "
                      + currentFont.getCosObject().getObjNum());

                    if (errorReporter != null)
                        exc = errorReporter.reportError(exc);

                    if (exc != null)
                        throw new PDFRuntimeException(null, exc);
                }

                this.showTextItems(textArr, currentFont, fontInstance);
            }
        }
        catch (final InvalidFontException e)
        {
            // Font engine exceptions are all rethrown as PDFInvalidDocumentException.
            throw new PDFInvalidDocumentException(e);
        }
        catch (final UnsupportedFontException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        catch (final FontLoadingException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        catch (final PDFFontException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Whether unsupported transparency and shading features throw an
     * UnsupportedOperationException.
     */
    private boolean exceptionMode = false;

    /**
     * Turns on the UnsupportedOperationException checks in buildGraphicsState and paintShading.
     */
    public void setIsExceptionMode(final boolean b)
    {
        this.exceptionMode = b;
    }

    /**
     * Text clip state for the current text object: the flag is set by rendering modes above 3, and
     * the path gathers glyph outlines until ET applies them.
     */
    private boolean textClipping = false;
    private GeneralPath textClipPath = null;

    @Override
    public void ET(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The gathered outlines, already in device space, are intersected with the clip when the
        // text object ends; the flag and path are reset so the next BT starts clean.
        if (this.textClipPath != null)
        {
            this.getGState().intersectClippingArea(new Area(textClipPath));
        }
        this.textClipping = false;
        this.textClipPath = null;
    }

    /**
     * Created by initOptionalContent only when the catalog has optional content groups and a
     * default configuration; while null, every optional content check counts as visible.
     */
    private OCManager ocManager = null;

    /*
     * Sets up the optional content manager, if the document has valid optional
     * content properties, and the visibility stack.
     */
    private void initOptionalContent()
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Builds the manager once per parser and the visibility stack once, so calls after the
        // first are cheap.
        if (ocManager == null)
        {
            final PDFDocument doc = this.currentPage.getPDFDocument();
            final PDFOCProperties cosOCProperties =
              doc.requireCatalog().getOCProperties();
            // Without groups or a default configuration no manager is built, and content stays
            // visible.
            if (cosOCProperties != null && cosOCProperties.getOCGs() != null)
            {
                if (cosOCProperties.getDefaultOCConfigDict() != null)
                {// For broken pdf should ignore them
                    ocManager =
                      OCManager.newInstance(cosOCProperties,
                        new OCUsageAppHandler()
                    {
                        @Override
                        public Locale getLocale()
                        {
                            return cosOCProperties.getPDFDocument()
                              .getCosDocument().getOptions().getDocLocale();
                        }

                        @Override
                        public ASName getAppEvent()
                        {
                            // The application event comes from the error reporter when there is
                            // one.
                            return errorReporter != null ? errorReporter
                              .getOCUsageAppEvent() : null;
                        }
                    });
                }
            }
        }

        // The stack starts with true so content outside any marked sequence is visible.
        if (this.visibilityStack == null)
        {
            this.visibilityStack = new ArrayListStack<Boolean>();
            this.visibilityStack.push(true);
        }
    }

    @Override
    public void BMC(ASName name, Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A plain marked sequence inherits the enclosing visibility; EMC pops it again.
        initOptionalContent();
        this.visibilityStack.push(this.visibilityStack.peek()); // Propagate the
                                                            // current
                                                            // visibility to the
                                                            // current visibility
                                                            // stack
        super.BMC(name, inst);
    }

    @Override
    public void BDC(ASName tag, ASDictionary ps, Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A dictionary operand never changes visibility; the enclosing value is pushed again.
        initOptionalContent();
        this.visibilityStack.push(this.visibilityStack.peek()); // Propagate the
                                                            // current
                                                            // visibility to the
                                                            // current visibility
                                                            // stack
    }

    @Override
    public void BDC(ASName tag, ASName k, Instruction inst) throws PDFInvalidDocumentException, PDFIOException,
      PDFSecurityException
    {
        // Only the OC tag with a property found in the resources can hide content; any other tag
        // or a missing property pushes the enclosing value.
        initOptionalContent();
        if (tag == ASName.k_OC)
        { // Optional Content Group
            // Is there a property here.
            final PDFResources r = this.getResources();
            if (r != null)
            {
                final PDFMCProperty prop = r.getMCProperty(k);
                if (prop != null)
                {
                    final PDFOCObject ocg = PDFOCObject.getInstance(prop
                      .getCosObject());
                    // The new value is the enclosing value and the group's visibility combined: a
                    // visible parent with a hidden group pushes false, and a hidden parent stays
                    // false whatever the group says.
                    this.visibilityStack
                      .push(this.visibilityStack.peek()
                        & ((this.ocManager == null) || this.ocManager
                          .isVisible(ocg)));
                    return;
                }
            }
        }

        // Every BDC pushes exactly one value, so each EMC pops the entry its BDC added.
        this.visibilityStack.push(this.visibilityStack.peek());
    }

    /**
     * End a marked-content sequence begun by a BMC or BDC operator.
     *
     * @param inst
     *            The instruction.
     */
    @Override
    public void EMC(Instruction inst) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An EMC with no stack yet, or an empty stack, is ignored.
        if (this.visibilityStack != null && !this.visibilityStack.isEmpty())
        {
            this.visibilityStack.pop();
        }
    }

    /**
     * Package-private access to the inherited stack, returned with its PDFGState element type.
     */
    GStateStack<PDFGState> getGStateStack()
    {
        return this.gStateStack;
    }

    /**
     * Package-private setter for the text object that getCurrentTextObject returns and
     * showTextItems moves.
     */
    void setCurrentTextObject(TextObject currentText)
    {
        this.currentTextObj = currentText;
    }

}
