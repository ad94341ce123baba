package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.internal.io.stream.CroppedImageInputByteStream;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASHexString;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.Glyph;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.Type3Glyph;
import com.adobe.pdfjt.graphicsDOM.XObject;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.content.processor.GStateStack;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamFilterImpl;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamReader;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamWriter;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceDeviceGray;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectPostScript;
import com.adobe.pdfjt.pdf.inlineimage.InlineImage;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.optionalcontent.OCManager;
import com.adobe.pdfjt.services.optionalcontent.OCUsageAppHandler;
import com.adobe.pdfjt.services.pdfParser.ParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Content stream filter that drops hidden or invisible content, crops partially
 * hidden images and rewrites partially hidden form XObjects, writing the result
 * through a ContentStreamWriter.
 *
 * Graphics state changing operators are recorded in a stack of SanitizationGState
 * objects, which write them out before the painting operators that are kept.
 */
class ContentOperatorProcessor extends ContentStreamFilterImpl
{
    private List<ASCoordinate> pathPoints;

    /*
     * Current point in a active path.
     */
    private ASCoordinate lastPoint = null;

    private PDFResources resources;

    // Decides which optional content groups are visible.
    // null if the document has no usable optional content properties.
    private OCManager ocManager = null;
    // This is used to determine whether the output from certain operators should be active or not
    // null if nothing ever needs it.
    private ArrayListStack<Boolean> visibilityStack = null;

    // Sanitization settings and shared state.
    private SanitizationContext context = null;

    // Alphas of the content items, indexed by content item ID.
    //  -1 - marked for removal
    private double[] itemAlphas = null;
    // Current content item index in loop, starting from 0.
    private int itemIndex = 0;

    /*
     * Content items of the hidden content manager for this content stream.
     * null if hidden content is not being removed.
     */
    private ContentItemsList<GraphicsState, ContentItem<GraphicsState>> contentItems;

    /**
     * Shared with the processors for nested forms, so q and Q in a form move the same stack.
     */
    private GStateStack<SanitizationGState> graphicsStateStack;
    private HiddenContentManager hiddenContentManager;
    private PDFPage page = null;

    // Path construction instructions not yet written out.
    private List<Instruction> pendingInstructions = new ArrayList<Instruction>();

    // Set when W or W* has already written the current path ahead of its painting operator.
    private boolean clipFlushedPath = false;

    /**
     * The unit square of image space. An image is painted into it, so transforming it by the CTM
     * gives the image's bounds on the page.
     */
    private static final ASRectangle UNIT_RECT = new ASRectangle(0.0, 0.0, 1.0, 1.0);

    /**
     * Constructor.
     *
     * @param operatorHandler the writer that receives the output content stream
     */
    ContentOperatorProcessor(
        ContentStreamWriter operatorHandler,
        ContentStreamReader parent,
        PDFResources resources,
        SanitizationContext context,
        PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super.setContentStreamHandler(operatorHandler);
        super.setParent(parent);
        this.page = page;

        this.resources = resources;
        this.context = context;
        graphicsStateStack = new GStateStack<SanitizationGState>(new SanitizationGState());
        hiddenContentManager = context.getHiddenContent();

        if(hiddenContentManager != null)
        {
            try
            {
                itemAlphas = context.getHiddenContent().computeCoverage();
                if(itemAlphas == null)
                {
                    // nothing computed; every item starts at 0
                    itemAlphas = new double[hiddenContentManager.getItemIdCount() + 1];
                }

                Map simplifiedResults = context.getHiddenContent().getScanner().getResultRegions();
                if(simplifiedResults != null)
                {
                    Set<Map.Entry> entries = simplifiedResults.entrySet();
                    Iterator<Map.Entry> itr = entries.iterator();
                    Map.Entry entry = null;
                    HashSet overlapIDs = null;
                    Iterator<Integer> iter = null;
                    while (itr.hasNext())
                    {
                        entry = itr.next();
                        overlapIDs = (HashSet) entry.getKey();
                        iter = overlapIDs.iterator();
                        while(iter.hasNext())
                        {
                            // Each key of the overlap map is a set of item IDs, and every ID in it
                            // is marked -1, which means removal. The map's values are not read.
                            itemAlphas[iter.next()] = -1;
                        }
                    }
                }
                // contentItems is only set here. When there is no hidden content manager, it stays
                // null and every later contentItems check takes the pass-through path.
                contentItems = hiddenContentManager.getDisplayArea().getContentItems();
            }
            finally
            {
                // The manager is released even when coverage or overlap computation throws, so the
                // items and alphas above must be taken before this runs.
                hiddenContentManager.release();
            }
        }
    }

    /**
     * This is used for form XObjects.
     *
     * @param parent The processor whose state is shared
     * @param resources The new xobject resources to use
     * @param operatorHandler The destination for the new content stream
     * @param xobject The reader of the form's content stream
     * @param contentItems Content items for this content stream.
     */
    ContentOperatorProcessor(
        ContentOperatorProcessor parent,
        PDFResources resources,
        ContentStreamWriter operatorHandler,
        ContentStreamReader xobject,
        ContentItemsList<GraphicsState, ContentItem<GraphicsState>> contentItems)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super.setContentStreamHandler(operatorHandler);
        super.setParent(xobject);
        this.contentItems = contentItems;
        this.resources = resources;

        this.context = parent.context;
        // The alphas array and the graphics state stack are shared with the parent, so q, cm and
        // gs inside the form act on the same stack. itemIndex, ocManager and visibilityStack are
        // not copied, so the form starts at item 0 with visibility not yet set up.
        this.itemAlphas = parent.itemAlphas;
        this.graphicsStateStack = parent.graphicsStateStack;
        this.hiddenContentManager = parent.hiddenContentManager;
        this.page = parent.page;
    }

    private void initVisibility()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // While no usable OC properties exist, ocManager stays null and the catalog is checked
        // again on every call.
        if (ocManager == null)
        {
            final PDFOCProperties ocProperties =
                resources.getPDFDocument().requireCatalog().getOCProperties();

            // If OCProperties dictionary is not specified it means ALL the OC are visible.
            if (ocProperties != null && ocProperties.getOCGs() != null
                && ocProperties.getDefaultOCConfigDict() != null)
            {
                // Initialize the OCG's
                ocManager = OCManager.newInstance
                (
                    resources.getPDFDocument().requireCatalog().getOCProperties(),
                    new OCUsageAppHandler()
                    {
                        public Locale getLocale()
                        {
                            return ocProperties.getPDFDocument()
                                .getCosDocument().getOptions().getDocLocale();
                        }

                        public ASName getAppEvent()
                        {
                            return context.getOptions().getHandler().getOCUsageAppEvent();
                        }
                    }
                );
            }
        }

        if (visibilityStack == null)
        {
            visibilityStack = new ArrayListStack<Boolean>();
            // The seed value true makes content outside any marked content sequence visible, and
            // keeps peek from running on an empty stack.
            visibilityStack.push(true);
        }
    }

    /**
     * DP - Define Marked Content
     *
     * @param tag     Mark Type
     * @param propertiesDictionaryName    the name of the properties dictionary
     */
    public void DP(
        final ASName tag,
        final ASName propertiesDictionaryName,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // do nothing
    }


    /**
     * BMC - Begin marked content sequence
     *
     * @param tag Type of mark
     */
    public void BMC(
        final ASName tag,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        initVisibility();
        // Assume visibility is still the same...
        visibilityStack.push(visibilityStack.peek());
    }

    /**
     * BDC - Begin marked content sequence with Property List
     *
     * @param tag      Type of mark
     * @param props    the inline property list
     */
    public void BDC(
        final ASName tag,
        final ASDictionary props,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        initVisibility();
        // Assume visibility is still the same...
        visibilityStack.push(visibilityStack.peek());
    }

    /**
     * BDC - Begin marked content sequence with Property List
     *
     * @param tag     Type of mark
     * @param propertyListName      The name of the property list
     */
    public void BDC(
        final ASName tag,
        final ASName propertyListName,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        initVisibility();

        if (tag == ASName.k_OC)
        {
            PDFMCProperty pdfMCProp = null;

            if ((resources != null) && (pdfMCProp = resources.getMCProperty(propertyListName)) != null)
            {
                final PDFOCObject ocObj =
                    PDFOCObject.getInstance(pdfMCProp.getCosObject());
                // Content inside a hidden sequence stays hidden even when its own group is
                // visible.
                final boolean visible = visibilityStack.peek().booleanValue() &
                    (ocManager == null || ocManager.isVisible(ocObj));
                visibilityStack.push(visible);

                return;
            }
        }

        // Assume visibility is still the same...
        visibilityStack.push(visibilityStack.peek());
    }


    /**
     * EMC - End marked content sequence
     */
    public void EMC(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This relies on an earlier BMC or BDC in the same stream having created the stack.
        visibilityStack.pop();
    }

    /**
     * MP - Marked Content point
     *
     * @param tag     Mark Type
     */
    public void MP(final ASName tag, final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (visibilityStack == null || visibilityStack.size() == 0)
        {
            return;
        }

        if (operatorHandler != null)
        {
            operatorHandler.MP(tag, instruction);
        }
    }


    /**
     * q - Graphics state save
     */
    public void q(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Push a copy of the current state.
        graphicsStateStack.push(new SanitizationGState(graphicsStateStack.peek()));
        super.q(instruction);
    }

    /**
     * Q - Graphics state restore
     */
    public void Q(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // pop the state pushed by q
        graphicsStateStack.pop();
        super.Q(instruction);
    }

    /**
     * cm - Concatenate matrix
     */
    public void cm(
        final double ma,
        final double mb,
        final double mc,
        final double md,
        final double me,
        final double mf,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // transform ctm with concat matrix;
        final ASMatrix mtx = new ASMatrix(ma, mb, mc, md, me, mf);
        final GState gstate = graphicsStateStack.peek();
        gstate.setCTM(mtx.concat(gstate.getCTM()));
        attachToParent().recordMatrixOperator(SanitizationGState.GraphicsOperator.cm, instruction, mtx);
    }

    // Bounding box of the rectangle after transforming it with the given matrix.
    private ASRectangle transformRectangle(ASMatrix ctm, ASRectangle rect)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // All four corners are transformed and their minimum and maximum are taken, so a rotated
        // or flipped matrix still gives a covering box. Example: the unit square rotated by 90
        // degrees gives x from -1 to 0 and y from 0 to 1.
        ASCoordinate topleft = new ASCoordinate(rect.left(), rect.bottom()).transform(ctm);
        ASCoordinate bottomleft = new ASCoordinate(rect.left(), rect.top()).transform(ctm);
        ASCoordinate topright = new ASCoordinate(rect.right(), rect.bottom()).transform(ctm);
        ASCoordinate bottomright = new ASCoordinate(rect.right(), rect.top()).transform(ctm);
        return new ASRectangle(
            Math.min(Math.min(topleft.x(), bottomleft.x()), Math.min(topright.x(), bottomright.x())),
            Math.min(Math.min(topleft.y(), bottomleft.y()), Math.min(topright.y(), bottomright.y())),
            Math.max(Math.max(topleft.x(), bottomleft.x()), Math.max(topright.x(), bottomright.x())),
            Math.max(Math.max(topleft.y(), bottomleft.y()), Math.max(topright.y(), bottomright.y()))
        ).normalized();
    }

    /**
     * Do - Invoke the named XObject
     *
     * @param xObjectName XObject name
     */
    public void Do(
        final ASName xObjectName,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Look up the XObject.
        if (visibilityStack != null && !visibilityStack.peek().booleanValue())
        {
            return;
        }

        final PDFXObject xObject = resources.getXObject(xObjectName);
        if (xObject != null)
        {
            final PDFOCObject ocObj = PDFOCObject.getOC(xObject);
            if (ocObj != null)
            {
                initVisibility();
                if (ocManager != null && !ocManager.isVisible(ocObj))
                {
                    return;
                }
                // The /OC entry is removed once the XObject has been found visible, so the written
                // output no longer depends on that optional content group.
                xObject.removeValue(ASName.k_OC);
            }
        }

        //
        // If the option to remove hidden content being run is not
        // active don't bother cutting out anything hidden.
        //
        try
        {
            PDFXObject xobj = null;
            if(this.contentItems != null)
            {
                xobj = resources.getXObject(xObjectName);
            }
            boolean isFormCut = false;
            SanitizationUtils.ImageVisibility imgVisibility = null;
            // isFormCut is only computed when there are content items and the XObject is a form.
            // The content item at itemIndex must be the one produced by this Do.
            if(this.contentItems != null
               &&  xobj instanceof PDFXObjectForm
               && (isFormCut = SanitizationUtils.sanitizeXObject(page,
                                                                   (XObject)this.contentItems.get(this.itemIndex), this.itemAlphas,
                                                                   (PDFXObjectForm)xobj, context)))
            {
                // Part of the form is hidden: write a rewritten copy of it instead.
                PDFXObjectForm form = (PDFXObjectForm)resources.getXObject(xObjectName);
                // The form's /Matrix is applied here through cm, and q/Q keeps it from reaching
                // the content after the Do.
                q(InstructionFactory.newGSave());
                final double[] mtx = form.getMatrix();
                cm(mtx[0], mtx[1], mtx[2], mtx[3], mtx[4], mtx[5],
                   InstructionFactory.newConcatMatrix(
                      mtx[0], mtx[1], mtx[2], mtx[3], mtx[4], mtx[5]));
                attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, true);

                form = SanitizationUtils.cloneFormWithContent(context, form, itemIndex, contentItems, this, page);
                if(form != null)
                {
                    int count = 0;
                    ASName name = null;
                    while(resources.getXObjectMap().containsKey(name = ASName.create("Fm" + count++))){};
                    resources.getXObjectMap().put(name, form);
                    context.recordResourceName(resources.getCosObject(), ASName.k_XObject, name);
                    super.Do(name, InstructionFactory.newInvokeNamedXObject(name));
                }
                // Q is written even when rewriteForm returns null, so the q above stays balanced.
                Q(InstructionFactory.newGRestore());
                return;
            }
            else if(this.contentItems != null
                    && xobj instanceof PDFXObjectImage)
            {
                if(itemAlphas != null && itemAlphas[this.contentItems.get(this.itemIndex).getID()] == -1)
                {
                    // The finally block still advances itemIndex for this removed image.
                    return; // marked for removal
                }
                ContentImageItem item = (ContentImageItem)this.contentItems.get(this.itemIndex);
                PDFXObjectImage img = (PDFXObjectImage)resources.getXObject(xObjectName);
                final int imgHeight = img.getHeight();
                final int imgWidth = img.getWidth();

                final double bounds[] = SanitizationUtils.computeVisibleArea(page, item);
                imgVisibility = SanitizationUtils.classifyVisibility(item, bounds);
                if(imgVisibility == SanitizationUtils.ImageVisibility.completelyHidden)
                {
                    // do nothing
                    return;
                }
                else if(imgVisibility == SanitizationUtils.ImageVisibility.partiallyCropped)
                {
                    final ASMatrix ctm = graphicsStateStack.peek().getCTM();
                    // calculate cropping boundary and apply it
                    final ASRectangle transformedClip =
                        transformRectangle(
                            ctm.getInverse(),
                            new ASRectangle(bounds[0], bounds[1], bounds[0]+bounds[2], bounds[1]+bounds[3])
                        ).transform(
                            new ASMatrix(imgWidth, 0, 0, imgHeight, 0, 0)
                        );
                    // The crop rectangle is turned into whole pixels by rounding outward (floor on
                    // low edges, ceil on high edges) and clamping to the image. Example: a 200x100
                    // image with CTM [400 0 0 200 100 100] and visible bounds x=100, y=100, w=200,
                    // h=200 maps through the inverse CTM to unit rectangle (0,0)-(0.5,1). Scaled
                    // by (200,100), that becomes pixels (0,0)-(100,100), so the crop is left 0,
                    // bottom 0, right 100, top 100 and the new image is 100x100.
                    final int croppedLeft = (int)Math.max(Math.floor(transformedClip.left()) , 0);
                    final int croppedBottom = (int)Math.max(Math.floor(transformedClip.bottom()) , 0);
                    final int croppedRight = (int)Math.min(Math.ceil(transformedClip.right()) , imgWidth);
                    final int croppedTop = (int)Math.min(Math.ceil(transformedClip.top()), imgHeight);
                    final int bpc = img.getBitsPerComponent();
                    PDFColorSpace colorSpace = img.getColorSpace();

                    // An image mask may carry no colour space. One component of DeviceGray is used
                    // so the cropper can still work out the sample layout.
                    if(colorSpace == null && img.getIsImageMask())
                    {
                        colorSpace = PDFColorSpaceDeviceGray.newInstance(img.getPDFDocument());
                    }

                    final int numberOfComponent =
                        (colorSpace.getName() == ASName.k_Indexed) ? 1 : colorSpace.getNumberOfComponents();

                    final InputStream imageSteamData = img.getImageStreamData();
                    final CroppedImageInputByteStream croppedIBS =
                        new CroppedImageInputByteStream(bpc, numberOfComponent, imageSteamData, imgWidth, imgHeight,
                                                        croppedLeft, croppedBottom, croppedRight, croppedTop);
                    final CosCloneMgr mgr =
                        new CosCloneMgr(img.getPDFDocument().getCosDocument());
                    final PDFXObjectImage image =
                        PDFXObjectImage.getInstance(mgr.clone(img.getCosObject()));
                    // The cropped data and new size go into the clone, not into img, so the object
                    // behind xObjectName is left as it was.
                    image.setImageStreamData(croppedIBS);
                    //set new width, height information
                    image.setWidth(croppedRight - croppedLeft);
                    image.setHeight(croppedTop - croppedBottom);

                    final ASMatrix adjMatrix1 = ctm.getInverse();
                    // The crop matrix is combined with the inverse of the current CTM. It is
                    // applied through cm inside its own q/Q, so the change affects only the
                    // cropped image.
                    final ASMatrix adjMatrix2 =
                        SanitizationUtils.computeScaleMatrix(
                            ctm, imgWidth, imgHeight,
                            new ASRectangle(croppedLeft, croppedBottom, imgWidth-croppedRight, imgHeight-croppedTop)
                        ).concat(adjMatrix1);

                    this.q(InstructionFactory.newGSave());
                    this.cm(
                        adjMatrix2.geta(), adjMatrix2.getb(), adjMatrix2.getc(), adjMatrix2.getd(), adjMatrix2.getx(), adjMatrix2.gety(),
                        InstructionFactory.newConcatMatrix(
                            adjMatrix2.geta(), adjMatrix2.getb(), adjMatrix2.getc(), adjMatrix2.getd(), adjMatrix2.getx(), adjMatrix2.gety()));
                    // flush out any rewritten stuff based on current GS stack.
                    attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);
                    // operatorHandler is a ContentStreamWriter
                    final ASName newName = ((ContentStreamWriter)operatorHandler).getContentWriter().write(image);
                    context.recordResourceName(resources.getCosObject(), ASName.k_XObject, newName);
                    // An image fills the unit square of its space, so transforming UNIT_RECT by
                    // the CTM gives its bounding box on the page.
                    context.getImageOptimizer().optimizeImage(image, page, transformRectangle(attachToParent().getCTM(), UNIT_RECT), true);
                    this.Q(InstructionFactory.newGRestore());
                    return;
                }
                // completely visible images are written unchanged below
            }

            if(this.contentItems != null)
            {
                if(xobj instanceof PDFXObjectForm)
                {
                    // No part of the form is hidden: write it unchanged.
                    if (!isFormCut)
                    {
                        // pass thru
                        context.recordResourceName(resources.getCosObject(), ASName.k_XObject, xObjectName);
                        attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);
                        super.Do(xObjectName, instruction);
                    }
                }
                else if(xobj instanceof PDFXObjectImage)
                {
                    if(imgVisibility == SanitizationUtils.ImageVisibility.completelyVisible)
                    {
                        context.recordResourceName(resources.getCosObject(), ASName.k_XObject, xObjectName);
                        // Image completelyVisible. Only write instructions to stream.
                        attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);
                        super.Do(xObjectName, instruction);
                        if(xObject instanceof PDFXObjectImage)
                        {
                            context.getImageOptimizer().optimizeImage(
                                (PDFXObjectImage) xObject, page, transformRectangle(attachToParent().getCTM(), UNIT_RECT),
                                this.contentItems != null);
                        }
                    }
                }
            }
            else    // no cut, pass thru
            {
                context.recordResourceName(resources.getCosObject(), ASName.k_XObject, xObjectName);
                attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);
                super.Do(xObjectName, instruction);
                if(xObject instanceof PDFXObjectImage)
                {
                    context.getImageOptimizer().optimizeImage(
                        (PDFXObjectImage) xObject, page, transformRectangle(attachToParent().getCTM(), UNIT_RECT),
                        this.contentItems != null);
                }
            }
        }
        catch(final IOException e)
        {
            throw new PDFIOException(e);
        }
        catch(final PDFFontException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        catch(final PDFInvalidParameterException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
        finally
        {
            // PostScript XObjects take no content item and are written out here.
            if (xObject instanceof PDFXObjectPostScript)
            {
                context.recordResourceName(resources.getCosObject(), ASName.k_XObject, xObjectName);
                attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);
                super.Do(xObjectName, instruction);
            }
            else
            {
                // Every Do that reaches the try block, except for PostScript XObjects, consumes
                // one content item here. This covers the early returns for removed, hidden,
                // cropped and rewritten XObjects.
                itemIndex++;
            }
        }
    }

    /**
     * Tf - Set text font and size
     *
     * @param fontName The name of the font resource
     */
    public void Tf(
        final ASName fontName,
        final double size,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Update the graphics state...
        attachToParent().getTextState().setFontName(fontName);
        // The font is kept in the current text state so TJ can split strings into character codes.
        // Tf itself is only recorded.
        attachToParent().getTextState().setFont(resources.getFont(fontName));
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.Tf, instruction);
    }

    /**
     * CS - Set the colour space for stroking operations
     *
     * @param colorSpaceName The colorspace name
     */
    public void CS(
        final ASName colorSpaceName,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.CS, instruction);
    }

    /**
     * cs - Set the colour space for nonstroking operations
     *
     * @param colorSpaceName The colorspace name
     */
    public void cs(
        final ASName colorSpaceName,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.cs, instruction);
    }

    /**
     * SCN - Set stroking colour with a pattern name
     *
     * @param components the color components
     * @param pattern the pattern name
     */
    public void SCN(
        final float[] components,
        final ASName pattern,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.SCN, instruction);
    }

    /**
     * scn - Set nonstroking colour with a pattern name
     *
     * @param components the color components
     * @param pattern the pattern name
     */
    public void scn(
        final float[] components,
        final ASName pattern,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.scn, instruction);
    }

    /**
     * sh - Shading color
     *
     * @param patternName pattern name
     */
    public void sh(
        final ASName patternName,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // if the thing is supposed to be hidden, just don't write this.
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            // A shading paints without a path, so only the graphics state is flushed before sh.
            // Its resource name is recorded so the shading is kept.
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);
            // Write out this instruction too
            context.recordResourceName(resources.getCosObject(), ASName.k_Shading, patternName);
            super.sh(patternName, instruction);
            itemIndex++; // increase item index
        }
    }

    /**
     * gs - Set graphics state parameters from an ExtGState resource
     *
     * @param extGStateName ExtGState name
     */
    public void gs(
        final ASName extGStateName,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.gs, instruction);
        // The ExtGState values are loaded into the current state, and the gs operator is recorded
        // for writing.
        graphicsStateStack.peek().loadExtGState(resources.getExtGState(extGStateName));
    }

    /**
     * m - Move to
     *
     * @param x
     * @param y
     */
    public void m(final double x, final double y, final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
        beginPath();
        lastPoint = new ASCoordinate(x, y);
        pathPoints.add(lastPoint);
        pendingInstructions.add(instruction);
    }

    /**
     * l - Line to
     *
     * @param x
     * @param y
     */
    public void l(final double x, final double y, final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {

        if(pathPoints == null)
        {
            this.beginPath();
            this.pathPoints.add(lastPoint); // add the start point
        }
        lastPoint = new ASCoordinate(x, y);
        pathPoints.add(lastPoint);
        pendingInstructions.add(instruction);
    }

    /**
     * c - Cubic bezier curve
     *
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    public void c(
        final double x0, final double y0,
        final double x1, final double y1,
        final double x2, final double y2, final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);

        lastPoint = new ASCoordinate(x2, y2);

        pendingInstructions.add(instruction);
        this.endPath();
    }

    /**
     * v - Cubic bezier curve
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    public void v(
        final double x1, final double y1,
        final double x2, final double y2,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);

        lastPoint = new ASCoordinate(x2, y2);
        pendingInstructions.add(instruction);

        this.endPath();
    }

    /**
     * y - Cubic bezier curve
     *
     * @param x0
     * @param y0
     * @param x2
     * @param y2
     */
    public void y(
        final double x0, final double y0,
        final double x2, final double y2,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);

        lastPoint = new ASCoordinate(x2, y2);
        pendingInstructions.add(instruction);

        this.endPath();
    }

    /**
     * h - Close path
     */
    public void h(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
        pendingInstructions.add(instruction);

        this.endPath();
    }

    /**
     * re - Rectangle
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void re(
        final double x,
        final double y,
        final double width,
        final double height,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);

        lastPoint = new ASCoordinate(x, y);
        pendingInstructions.add(instruction);

        this.endPath();
    }

    private void beginPath()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        pathPoints = new ArrayList<ASCoordinate>();
    }

    private void endPath()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        pathPoints = null;
    }

    /**
     * Writes the pending path construction instructions straight to the content writer, in stream
     * order.
     */
    private void flushPending() throws PDFIOException {
        if(this.pendingInstructions == null)
        {
            return;
        }

        for(Instruction inst : pendingInstructions)
        {
            ((ContentStreamWriter)operatorHandler).getContentWriter().write(inst);
        }
        this.pendingInstructions.clear();
    }

    /**
     * Returns true when the current content item is marked for removal. It is always false when
     * hidden content is not being removed.
     */
    private boolean skipHiddenItem()
    {
        if(this.contentItems == null)
        {
            return false;
        }

        // When an item marked -1 is skipped, itemIndex advances here, so callers advance it
        // themselves only after writing the operator.
        ContentItem item = this.contentItems.get(this.itemIndex);
        final boolean skip = (itemAlphas != null && itemAlphas[item.getID()] == -1);
        if(skip)
            this.itemIndex++;
        return skip;
    }

    /**
     * S - Stroke path
     */
    public void S(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            // The recorded graphics state is written first, then the pending path construction,
            // then the painting operator. When the operator is not written, the pending path is
            // discarded below.
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.S(instruction);
            itemIndex++; // increase item index
        }
        this.endPath();
        pendingInstructions.clear();
    }

    /**
     * s - Close, stroke path
     */
    public void s(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.s(instruction);
            itemIndex++; // increase item index
        }
        this.endPath();
        pendingInstructions.clear();
    }

    /**
     * f - Fill current path with nonzero rule
     */
    public void f(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // f is written only when path construction instructions are pending or were already
        // written by a clipping operator.
        if (pendingInstructions != null && (!pendingInstructions.isEmpty() || clipFlushedPath)
            && (visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.f(instruction);
            itemIndex++; // increase item index
        }
        this.endPath();
        pendingInstructions.clear();
        clipFlushedPath = false;
    }

    /**
     * F - Fill current path with nonzero rule
     */
    public void F(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.F(instruction);
            itemIndex++;
        }
        this.endPath();
        pendingInstructions.clear();
    }

    /**
     * f* - Fill current path with even/odd rule
     */
    public void fStar(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.fStar(instruction);
            itemIndex++; // increase item index
        }
        this.endPath();
        pendingInstructions.clear();
    }

    /**
     * B - Fill, then stroke the current path with nonzero rule
     */
    public void B(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.B(instruction);
            itemIndex++; // increase item index
        }
        this.endPath();
        pendingInstructions.clear();
    }

    /**
     * B* - Fill, then stroke the current path with even-odd rule
     */
    public void BStar(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.BStar(instruction);
            itemIndex++; // increase item index
        }
        this.endPath();
        pendingInstructions.clear();
    }

    /**
     * b - Close, fill then stroke the current path with nonzero rule
     */
    public void b(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.b(instruction);
            itemIndex++; // increase item index
        }
        this.endPath();
        pendingInstructions.clear();
    }

    /**
     * b* - Close, fill then stroke the current path with even-odd rule
     */
    public void bStar(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((visibilityStack == null || visibilityStack.peek().booleanValue()) && !skipHiddenItem())
        {
            attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

            SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
            this.flushPending();
            super.bStar(instruction);
            itemIndex++; // increase item index
        }
        this.endPath();
        pendingInstructions.clear();
    }

    /**
     * n - End the current path, but do not fill or stroke it
     */
    public void n(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        super.n(instruction);
        this.endPath();
        clipFlushedPath = false;
    }

    /**
     * W - Modify the clipping path using the nonzero winding number rule
     */
    public void W(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Clipping is written even inside hidden content, because the clip applies to painting
        // that comes later.
        attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

        SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
        // flushPending empties the list after writing it, so the path is not written again by the
        // painting operator that follows.
        this.flushPending();
        super.W(instruction);
        this.endPath();
        clipFlushedPath = true;
    }

    /**
     * WStar - Modify the clipping path using the even/odd winding number rule
     */
    public void WStar(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

        SanitizationHelper.checkInstructions(pathPoints, pendingInstructions);
        this.flushPending();
        super.WStar(instruction);
        this.endPath();
        clipFlushedPath = true;
    }

    /**
     * BI - Begin the inline image parsing process
     */
    public void BI(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // BI is written from ID when the image is kept.
    }

    /**
     * EI - End inline image.
     */
    public void EI(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The inline image's content item is consumed here.
        if (visibilityStack == null || visibilityStack.peek().booleanValue())
        {
            // The inline image's content item is consumed here and not in ID. This keeps ID's
            // early returns from changing the index.
            itemIndex++;
        }
    }

    /**
     * Inline images may name their colour space under CS or ColorSpace. Only a named space that is
     * not one of the device spaces, full or abbreviated, points at a resource and is recorded.
     * Array colour spaces are not recorded.
     */
    private void recordColorSpace(ASDictionary dict, SanitizationContext context)
    {
        ASObject cs = dict.get(ASName.k_CS);
        if(cs == null)
        {
            // try again for less abbreviated dictionary
            cs = dict.get(ASName.k_ColorSpace);
        }
        if(cs != null && cs instanceof ASName && cs != ASName.k_DeviceRGB && cs != ASName.k_RGB
           && cs != ASName.k_DeviceGray && cs != ASName.k_G
           && cs != ASName.k_DeviceCMYK && cs != ASName.k_CMYK)
        {
            context.recordResourceName(
                this.resources.getCosObject(),
                ASName.k_ColorSpace,
                (ASName)cs);
        }
    }


    /**
     * ID - Begin the image data parsing process
     */
    public void ID(
        final ASDictionary imageDict,
        final InputByteStream imageByteStream,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        /*
         * The behavior of this function is similar to handling image XObject
         */
        if(visibilityStack != null && !visibilityStack.peek().booleanValue()) {
            return;
        }

        try
        {
            ContentImageItem item;
            SanitizationUtils.ImageVisibility imgVisibility = SanitizationUtils.ImageVisibility.completelyVisible;

            if(this.contentItems != null)
            {
                int itemID = this.contentItems.get(this.itemIndex).getID();

                if(itemAlphas != null && itemAlphas[itemID] == -1)
                {
                    // EI still advances itemIndex for this removed image.
                    return; // marked for removal
                }

                item = (ContentImageItem)this.contentItems.get(this.itemIndex);
                final InlineImage inlineImage = InlineImage.newInstance(null, imageDict, imageByteStream);
                final int imgHeight = inlineImage.getHeight();
                final int imgWidth = inlineImage.getWidth();
                final double bounds[] = SanitizationUtils.computeVisibleArea(page, item);
                imgVisibility = SanitizationUtils.classifyVisibility(item, bounds);
                if(imgVisibility == SanitizationUtils.ImageVisibility.completelyHidden)
                {
                    // do nothing
                    return;
                }
                else if(imgVisibility == SanitizationUtils.ImageVisibility.partiallyCropped)
                {
                    final ASMatrix ctm = graphicsStateStack.peek().getCTM();
                    // calculate cropping boundary and apply it
                    final ASRectangle transformedClip =
                        transformRectangle(
                            ctm.getInverse(),
                            new ASRectangle(bounds[0], bounds[1], bounds[0]+bounds[2], bounds[1]+bounds[3])
                        ).transform(
                            new ASMatrix(imgWidth, 0, 0, imgHeight, 0, 0)
                        );
                    final int croppedLeft = (int)Math.max(Math.floor(transformedClip.left()) , 0);
                    final int croppedBottom = (int)Math.max(Math.floor(transformedClip.bottom()) , 0);
                    final int croppedRight = (int)Math.min(Math.ceil(transformedClip.right()) , imgWidth);
                    final int croppedTop = (int)Math.min(Math.ceil(transformedClip.top()), imgHeight);
                    final int bpc = inlineImage.getBitsPerComponent();

                    boolean isImageMask = false;
                    // Inline image dictionaries may use either IM or ImageMask, so both keys are
                    // checked.
                    if(imageDict.containsKey(ASName.k_IM) && imageDict.getBoolean(ASName.k_IM).isTrue())
                    {
                        isImageMask = true;
                    }
                    else if(imageDict.containsKey(ASName.k_ImageMask) && imageDict.getBoolean(ASName.k_ImageMask).isTrue())
                    {
                        isImageMask = true;
                    }
                    PDFColorSpace colorSpace = (PDFColorSpace) ParserUtils.createPDFColorSpaceForInlineImage(imageDict, resources, null, isImageMask, inlineImage.getImageDecodeArray()).getUnderlyingColorspace();
                    final int numberOfComponent =
                        (colorSpace.getName() == ASName.k_Indexed) ? 1 : colorSpace.getNumberOfComponents();

                    final InputStream imageSteamData = inlineImage.getImageData();
                    final CroppedImageInputByteStream croppedIBS =
                        new CroppedImageInputByteStream(bpc, numberOfComponent, imageSteamData, imgWidth, imgHeight,
                                                        croppedLeft, croppedBottom, croppedRight, croppedTop);
                    // remove filter information, and reset width/height
                    InlineImage image;
                    // The cropped data replaces the original filtered bytes, so the old filter and
                    // size keys are removed. The abbreviated W and H keys take the new pixel size.
                    imageDict.remove(ASName.k_Filter);
                    imageDict.remove(ASName.k_F);
                    imageDict.remove(ASName.k_Width);
                    imageDict.remove(ASName.k_Height);
                    imageDict.put(ASName.k_W, new ASNumber(croppedRight - croppedLeft));
                    imageDict.put(ASName.k_H, new ASNumber(croppedTop - croppedBottom));
                    image = InlineImage.newInstance(null, imageDict, croppedIBS);
                    // The new inline image is written with FlateDecode. F is put back into
                    // imageDict to match, because imageDict is changed in place and is read again
                    // after writing.
                    image.setStreamFilters(ASName.k_FlateDecode, null);
                    imageDict.put(ASName.k_F, ASName.k_FlateDecode); // for later usage, add filter information back

                    final ASMatrix adjMatrix1 = ctm.getInverse();
                    final ASMatrix adjMatrix2 =
                        SanitizationUtils.computeScaleMatrix(
                            ctm, imgWidth, imgHeight,
                            new ASRectangle(croppedLeft, croppedBottom, imgWidth-croppedRight, imgHeight-croppedTop)
                        ).concat(adjMatrix1);

                    this.q(InstructionFactory.newGSave());
                    this.cm(
                        adjMatrix2.geta(), adjMatrix2.getb(), adjMatrix2.getc(), adjMatrix2.getd(), adjMatrix2.getx(), adjMatrix2.gety(),
                        InstructionFactory.newConcatMatrix(
                            adjMatrix2.geta(), adjMatrix2.getb(), adjMatrix2.getc(), adjMatrix2.getd(), adjMatrix2.getx(), adjMatrix2.gety()));
                    // flush out any rewritten stuff based on current GS stack.
                    attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);
                    // operatorHandler is a ContentStreamWriter
                    ((ContentStreamWriter)operatorHandler).getContentWriter().write(image);
                    this.Q(InstructionFactory.newGRestore());
                    recordColorSpace(imageDict, this.context);
                    return;
                }
            }
            if(imgVisibility == SanitizationUtils.ImageVisibility.completelyVisible)
            {
                // Add BI
                final Instruction bi = InstructionFactory.newInlineImageBegin();
                attachToParent().flushState(bi, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);
                recordColorSpace(imageDict, this.context);
                // BI is not written by BI(). It is written here, with the flushed graphics state
                // in front of it, only when the whole image is kept.
                super.BI(bi);
                super.ID(imageDict, imageByteStream, instruction);
                super.EI(InstructionFactory.newInlineImageEnd());
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        catch (PDFUnableToCompleteOperationException e)
        {
            throw new PDFInvalidDocumentException(e);
        }
    }

    /**
     * Tj - Show a text string
     *
     * @param str String to show
     */
    public void Tj(
        final ASString str,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The string is wrapped in a one-element array so that Tj goes through the same glyph
        // filtering as TJ.
        final ASArray arr = new ASArray();
        arr.add(str);
        TJ(arr, instruction);
    }

    /**
     * TJ - Show text
     *
     * Elements of the array are String objects and numbers
     * indicating displacement.
     *
     * @param elements The elements of the text, string or displacement
     */
    public void TJ(
        final ASArray elements,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // if this item is supposed to be hidden, don't write it out.
        if((visibilityStack != null && !visibilityStack.peek().booleanValue()) || skipHiddenItem())
        {
            return;
        }

        // Strings may be cut on glyph boundaries that differ from
        // the boundaries between the original operators.

        // Get the current font
        final PDFFont currentFont = graphicsStateStack.peek().getTextState().getFont();
        // A font must have been set by Tf in the current graphics state, because char codes are
        // split using it.
        if (currentFont == null)
        {
            throw new PDFInvalidDocumentException("Could not find font " +
                graphicsStateStack.peek().getTextState().getFontName() + " while writing text instruction.");
        }

        if(hiddenContentManager != null)
        {
            // Marking Tm before flushState writes the text matrix ahead of the rewritten runs,
            // which emit their own Tm for each run.
            attachToParent().markOperator(SanitizationGState.GraphicsOperator.Tm);
        }

        attachToParent().flushState(instruction, ((ContentStreamWriter)operatorHandler).getContentWriter(), context, resources, false);

        try
        {
            if(hiddenContentManager != null)
            {
                ContentTextItem textItem = (ContentTextItem)this.contentItems.get(this.itemIndex);
                final List glyphs = textItem.getText();
                final Iterator itr = elements.iterator();
                ASObject obj;
                int glyphID = 0; // to track glyph being processed.
                final List<Byte> bytes = new ArrayList<Byte>(); // recording bytes of unmodified glyphs
                final double[] mtx = textItem.getTState().getMatrix();
                boolean shouldSetTextTrans = true;
                Glyph curGlyph;
                ASMatrix matrixOffset;
                final ASMatrix revertedCTM = graphicsStateStack.peek().getCTM().getInverse();

                while (itr.hasNext())
                {
                    obj = (ASObject) itr.next();
                    if(obj instanceof ASNumber)
                    {
                        // A number in the TJ array ends the current run. Collected bytes are
                        // written as one Tj, the number itself is never written, and the next kept
                        // glyph gets a fresh Tm.
                        final byte[] byteData = new byte[bytes.size()];
                        for (int i = 0; i < bytes.size(); i++)
                        {
                            byteData[i] = bytes.get(i).byteValue();
                        }
                        bytes.clear();
                        // still follow the instruction given by the original one;
                        super.Tj(null, InstructionFactory.newShowText(new ASHexString(byteData)));
                        shouldSetTextTrans = true;
                    }
                    else if(obj instanceof ASString)
                    {
                        final List codels = currentFont.getCharCodes(((ASString) obj).getBytes(), false);
                        final int codeLengthCount = codels.size();
                        for (int i = 0; i < codeLengthCount; i++, glyphID++)
                        {
                            // glyphID runs across every string in the TJ array, not per string.
                            // The glyph list of the text item must therefore hold exactly one
                            // glyph per character code, in stream order.
                            curGlyph = (Glyph)glyphs.get(glyphID);
                            // A glyph is dropped only when all three tests fail: it is not a space
                            // (char code 0x20), it is not a visible Type 3 glyph, and its alpha is
                            // below 0.6. An alpha of 0.5 or -1 drops it, while 0.6 or more keeps
                            // it. For a font that is not Type 3, the middle test is always true,
                            // so only the space and alpha tests decide.
                            if(curGlyph.getCharCode() != 0x20
                               && (!textItem.isFontType3()
                                   || SanitizationUtils.hasHiddenGlyph(page, (Type3Glyph)curGlyph, itemAlphas))
                               && !(itemAlphas[curGlyph.getID()] >= 0.6))
                            {
                                // glyph is dropped; write out the glyphs collected so far
                                if(bytes.size() > 0)
                                {
                                    byte[] charCodes = new byte[bytes.size()];
                                    for (int j = 0; j < bytes.size(); j++)
                                    {
                                        charCodes[j] = bytes.get(j).byteValue();
                                    }
                                    bytes.clear();
                                    super.Tj(null, InstructionFactory.newShowText(new ASHexString(charCodes)));
                                    shouldSetTextTrans = true;
                                }
                            }
                            else // glyph is kept
                            {
                                if(shouldSetTextTrans)
                                {
                                    // Each run of kept glyphs starts with its own Tm. The text
                                    // item's matrix, with the glyph's position as translation, is
                                    // combined with the inverse of the current CTM to place the
                                    // run. This is why dropped glyphs and TJ displacements can be
                                    // left out without shifting the glyphs that follow.
                                    matrixOffset = new ASMatrix(mtx[0], mtx[1], mtx[2], mtx[3], curGlyph.getXPos(), curGlyph.getYPos()).concat(revertedCTM);
                                    super.Tm(0,0,0,0,0,0, InstructionFactory.newTextMatrix(
                                        matrixOffset.geta(), matrixOffset.getb(),
                                        matrixOffset.getc(), matrixOffset.getd(),
                                        matrixOffset.getx(), matrixOffset.gety())); // specify offset
                                    shouldSetTextTrans = false;
                                }

                                // The first element of each char code entry is the byte array of
                                // that code. A multi-byte code is copied whole, so a run never
                                // splits a code.
                                byte[] curBytes = (byte[])((List)codels.get(i)).get(0);
                                for (int k = 0; k < curBytes.length; k++)
                                {
                                    bytes.add(curBytes[k]);
                                }
                            }
                        }
                    }
                }

                final byte[] byteData = new byte[bytes.size()];
                for (int i = 0; i < bytes.size(); i++)
                {
                    byteData[i] = bytes.get(i).byteValue();
                }
                bytes.clear();

                if (byteData.length != 0)
                {
                    // still follow the instruction given by the original one;
                    super.Tj(null, InstructionFactory.newShowText(new ASHexString(byteData)));
                }
            }
            else
            {
                // Without a hidden content manager, the original TJ array is written unchanged.
                super.TJ(elements, instruction);
            }
        }
        catch(PDFInvalidParameterException exc)
        {
            throw new PDFInvalidDocumentException(exc);
        }
        finally
        {
            // Each text-showing operator owns one content item. The index advances here even when
            // writing throws, so the next operator still lines up with its item.
            itemIndex++;
        }
    }

    /**
     * SingleQuote
     *
     * @param str
     */
    public void SingleQuote(
        final ASString str,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.Tj(str, instruction);
    }

    /**
     * DoubleQuote
     *
     * @param wordSpacing
     * @param charSpacing
     * @param str
     */
    public void DoubleQuote(
        final double wordSpacing,
        final double charSpacing,
        final ASString str,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        this.Tj(str, instruction);
    }


    /**
     * w - Set line width
     *
     * @param width the width of lines
     */
    public void w(
        final double width,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.w, instruction);
    }

    /**
     * J - Set line cap.
     *
     * @param lineCap the line cap
     */
    public void J(
        final PDFLineCap lineCap,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.J, instruction);
    }

    /**
     * j - Set line join.
     *
     * @param lineJoin the line join
     */
    public void j(
        final PDFLineJoin lineJoin,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.j, instruction);
    }

    /**
     * M - Miter limit.
     *
     * @param miterLimit the miter limit
     */
    public void M(
        final double miterLimit,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.M, instruction);
    }

    /**
     * d - Set dash pattern
     *
     * @param dashArray the pattern
     */
    public void d(
        final PDFDashPattern dashArray,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.d, instruction);
    }

    /**
     * ri - Rendering intent.
     *
     * @param intent The rendering intent
     */
    public void ri(
        final PDFRenderingIntent intent,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.ri, instruction);
    }

    /**
     * i - Flatness tolerance
     *
     * @param tolerance the tolerance for paths
     */
    public void i(
        final double tolerance,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.i, instruction);
    }

    /**
     * Tc - Set character spacing
     *
     * @param charSpacing the character spacing
     */
    public void Tc(
        final double charSpacing,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.Tc, instruction);
    }

    /**
     * Tw - Set word spacing
     *
     * @param ws
     */
    public void Tw(
        final double ws,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.Tw, instruction);
    }

    /**
     * Tz - Set horizontal text scaling
     *
     * @param scale
     */
    public void Tz(
        final double scale,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.Tz, instruction);
    }

    /**
     * TL - Set text leading
     */
    public void TL(
        final double textLead,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.TL, instruction);
    }

    /**
     * Tr - Set text rendering mode
     *
     * @param mode the text rendering mode
     */
    public void Tr(
        final int mode,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.Tr, instruction);
    }

    /**
     * Ts - Set the text rise
     *
     * @param rise the Text Rise
     */
    public void Ts(
        final double rise,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.Ts, instruction);
    }

    /**
     * Td - Move text position (Relative)
     *
     * @param x the horizontal displacement
     * @param y the vertical displacement
     */
    public void Td(
        final double x, final double y,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.Td, instruction);
    }

    /**
     * TD - Move text position and set leading (Relative)
     *
     * @param x the relative horizontal position
     * @param y the relative vertical position
     */
    public void TD(
        final double x, final double y,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.TD, instruction);
    }

    /**
     * Tm - Set text transformation matrix
     *
     * @param a the a
     * @param b the b
     * @param c the c
     * @param d the d
     * @param e the e
     * @param f the f
     */
    public void Tm(
        final double a, final double b, final double c,
        final double d, final double e, final double f,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.Tm, instruction);
    }

    /**
     * TStar - Move to start of next line using current text leading
     *
     */
    public void TStar(final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.TStar, instruction);
    }

    /**
     * SC - Set stroking colour
     *
     * @param components the color components
     */
    public void SC(
        final float[] components,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.SC, instruction);
    }

    /**
     * SCN - Set stroking colour
     *
     * @param components the color components
     */
    public void SCN(
        final float[] components,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.SCN, instruction);
    }

    /**
     * sc - Set nonstroking colour
     *
     * @param components the color components
     */
    public void sc(
        final float[] components,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.sc, instruction);
    }

    /**
     * scn - Set nonstroking colour
     *
     * @param components the color components
     */
    public void scn(
        final float[] components,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.scn, instruction);
    }


    /**
     * G
     */
    public void G(
        final float gray,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // set gray consume 2 operator. 1 parameter, 1 operator
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.G, instruction);
    }

    /**
     * g - Set gray.
     *
     */
    public void g(
        final float gray,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.g, instruction);
    }


    /**
     * RG
     */
    public void RG(
        final float r, final float g, final float b,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // set rgb need 4 operator. 3 parameter, 1 operator
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.RG, instruction);
    }

    /**
     * rg
     *
     */
    public void rg(
        final float r, final float g, final float b,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // set rgb need 4 operator. 3 parameter, 1 operator
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.rg, instruction);
    }


    /**
     * K
     */
    public void K(
        final float c, final float m, final float y, final float k,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.K, instruction);
    }

    /**
     * k - Set CMYK.
     */
    public void k(
        final float c, final float m, final float y, final float k,
        final Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        attachToParent().recordOperator(SanitizationGState.GraphicsOperator.k, instruction);
    }

    /**
     * Returns the current (topmost) sanitization graphics state.
     * @return The GState where new items should be recorded.
     */
    SanitizationGState attachToParent()
    {
        // Operators recorded on this state are dropped when Q pops it, unless a painting operator
        // that is kept flushes them first.
        return graphicsStateStack.peek();
    }
}
