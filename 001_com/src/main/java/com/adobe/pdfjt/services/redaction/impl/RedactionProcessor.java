/*
 * Applies the redaction annotations of a PDF document page by page, then cleans up what the whole
 * document still refers to. redactDocument walks every page and turns its redaction annotations
 * into shapes. It unions those shapes, redacts the annotations against that union and, on pages
 * with marks, rewrites the content through ContentRedactor, RedactionXObjectWriter and a
 * RedactionContentWriter. One RedactionState and the annotationPaths and redactedPages fields are
 * shared by all pages. redactPages reads them again after the loop, and only if some page had
 * marks. redactPages also uses the DocumentRedactor that redactDocument creates, so it can only
 * run from there.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureContentArray;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureMCID;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureParentTree;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureType;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.fontresources.PDFFontListener;
import com.adobe.pdfjt.services.redaction.RedactionHandler;
import com.adobe.pdfjt.services.redaction.RedactionOptions;
import com.adobe.pdfjt.services.textextraction.TextExtractor;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RedactionProcessor
{
    private RedactionOptions options;
    private PDFDocument document;
    private DocumentRedactor annotationRedactor;
    /**
     * Shared with every redactor and writer created here; pruneStructureTree later reads its
     * object references.
     */
    private RedactionState state;
    private RedactionHandler handler;

    /**
     * Maps the object number of each redaction annotation that has quad points to the closed paths
     * built from them. collectRedactionShapes fills it and it is handed to
     * RedactionXObjectWriter.redactPage; entries from earlier pages stay in the map while later
     * pages are processed.
     */
    private Map<Integer, Set<GeneralPath>> annotationPaths = new LinkedHashMap<Integer, Set<GeneralPath>>();

    /**
     * Stays null unless the catalog has optional-content properties; it is passed as is to every
     * redactor and writer, and redactPages checks it before use.
     */
    private OCRedactor ocRedactor;

    /**
     * Fails before any work if the document has no font listener; otherwise font errors are
     * switched to be ignored for the rest of the run. With null options the handler stays null.
     */
    public RedactionProcessor(PDFDocument document, RedactionOptions options)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException
    {
        state = new RedactionState();
        this.document = document;
        final PDFFontListener fontListener = PDFFontListener.getFontListener(document);
        if (fontListener == null) 
        { 
            throw new PDFUnableToCompleteOperationException("Font Listener seems to be disabled. Redaction can't proceed ahead"); 
        }
        fontListener.setIgnoreErrors(true);
        this.options = options;
        if (options != null)
        {
            this.handler = options.getRedactionHandler();
        }
        
        // The optional-content redactor is only created when the catalog declares optional
        // content.
        if (document.requireCatalog().getOCProperties() != null)
        {
            ocRedactor = new OCRedactor(document);
        }

    }

    /**
     * The DocumentRedactor is created here, once per call, and reused for every page and by
     * redactPages at the end.
     */
    public void redactDocument() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException, PDFFontException
    {
        annotationRedactor = new DocumentRedactor(state, document, handler, ocRedactor);
        boolean hasMarkedObjects = false;
        for (Iterator iterator = document.requirePages().iterator(); iterator.hasNext();)
        {
            PDFPage page = (PDFPage) iterator.next();
            // Null pages are skipped and are not recorded in redactedPages either.
            if (page == null)
            {
                continue;
            }

            List<Shape> markedShapes = collectRedactionShapes(page);
            // All marks on a page are merged into one Area, so overlapping rectangles and quads
            // act as a single region.
            Area unionShape = RedactionUtils.unionShapes(markedShapes);
            int pageIndex = page.getPageNumber();

            // Null when the page has no resources, and that null is passed on to every redactor
            // below.
            ResourcesState resourcesState = createResourcesState(page);

            annotationRedactor.setCurrentResources(resourcesState);
            annotationRedactor.setPageIndex(pageIndex);
            // Annotations are redacted on every page, whether or not the page has marks, and the
            // returned list is later given to RedactionXObjectWriter.
            PDFAnnotationList processedAnnotationList = annotationRedactor.redactAnnotations(page.getAnnotationList(),
                    unionShape);

            if (!markedShapes.isEmpty())
            {
                hasMarkedObjects = true;
                // Identity matrix: content processing starts in default user space with no
                // transform.
                ASMatrix ctm = new ASMatrix(1, 0, 0, 1, 0, 0);
                RedactionContentWriter contentWriter = RedactionContentWriter.newInstance(page.getPDFDocument(),
                        resourcesState, resourcesState, state, pageIndex, ocRedactor);

                if (page.getContents() != null && page.getContents().hasContents())
                {
                    ContentRedactor redactor = new ContentRedactor(document, unionShape, resourcesState, options, handler,
                            state, pageIndex, ocRedactor);
                    RedactionAdditionalInfo info = new RedactionAdditionalInfo();
                    LinkedHashMap xObjectsInfo = new LinkedHashMap();
                    Content content = Content.newInstance(page);
                    // The redactor writes the surviving content into contentWriter and fills info
                    // and xObjectsInfo, which the next calls consume.
                    redactor.process(content, contentWriter, ctm, null, info, xObjectsInfo, new XObjectsNumberWrapper());

                    RedactionXObjectWriter.redactPage(document, contentWriter, annotationPaths, pageIndex, options,
                            processedAnnotationList, xObjectsInfo);
                    // The writer must be closed before its stream is read.
                    InputByteStream redactedContentStream = contentWriter.close().getContentStream();

                    try
                    {
                        PDFContents contents = null;
                        // An empty result sets the page contents to null, so the page keeps no
                        // content stream at all.
                        if (redactedContentStream.bytesAvailable() > 0L)
                        {
                            contents = createContents(redactedContentStream);
                        }
                        page.setContents(contents);
                    }
                    catch (IOException e)
                    {
                        throw new PDFIOException(e);
                    }
                    // Resources are pruned only after the new contents are set, using what the
                    // content pass recorded in info.
                    resourcesState.removeRedactedResources(info);
                }
                else
                {
                    // Content might be there only in Appearance Streams
                    RedactionXObjectWriter.redactPage(document, contentWriter, annotationPaths, pageIndex, options,
                            processedAnnotationList, null);
                    PDFContents contents = createContents(contentWriter.close().getContentStream());
                    page.setContents(contents);
                    // Only removing resources that become unused due to redaction of annotations.
                    resourcesState.removeRedactedResources(null);
                }
            }
            else
            {
                // Pages without any redaction marks are collected here; redactPages processes them
                // later and pruneStructureTree skips their parent-tree entries.
                redactedPages.add(pageIndex);
            }
        }
        // With no marks anywhere, the final pass, annotation cleanup, structure pruning and
        // optional-content redaction all do not run.
        if (hasMarkedObjects)
        {
            redactPages(redactedPages);
        }
    }

    /**
     * Builds a new contents object with a Flate filter set as its output filter, so the stream is
     * compressed when it is written.
     */
    private PDFContents createContents(InputByteStream redactedContentStream)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        try
        {
            PDFContents contents = PDFContents.newInstance(document);
            PDFFilterFlate filterFlate = PDFFilterFlate.newInstance(document, null);
            PDFFilterList filtersList = PDFFilterList.newInstance(document);
            filtersList.add(filterFlate);
            contents.setOutputFiltersList(filtersList.getCosArray());
            contents.setContents(redactedContentStream);
            return contents;
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Holds the page numbers of pages whose annotations yielded no redaction shapes.
     */
    private Set<Integer> redactedPages = new HashSet<Integer>();

    /**
     * Installs the object returned by RedactionUtils.copyResources as the page's resources and
     * wraps it in a ResourcesState, so later edits go to that object; a page without resources
     * gets null.
     */
    private ResourcesState createResourcesState(PDFPage page) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFResources cpr = page.getResources();
        PDFResources resources = null;
        ResourcesState resourcesState = null;
        if (cpr != null)
        {
            resources = RedactionUtils.copyResources(cpr);
            resourcesState = new ResourcesState(resources, handler, page.getPageNumber());
            page.setResources(resources);
        }
        return resourcesState;
    }

    /**
     * Builds one shape per quad of every redaction annotation that has a rectangle, or one
     * rectangle when the annotation has fewer than eight quad numbers; annotations without a
     * rectangle add nothing.
     */
    private List<Shape> collectRedactionShapes(PDFPage page) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        List<Shape> shapes = new ArrayList<Shape>();
        PDFAnnotationIterator iter = page.getAnnotationsIterator();

        while (iter.hasNext())
        {
            PDFAnnotation annot = iter.next();
            if (annot instanceof PDFAnnotationRedaction)
            {
                PDFAnnotationRedaction rAnnot = (PDFAnnotationRedaction) annot;
                PDFRectangle rect = rAnnot.getRect();
                if (rect != null)
                {
                    double[] cp = rAnnot.getQuadPoints();
                    // With no usable quad points the whole normalized Rect is used as the region,
                    // and no entry goes to annotationPaths.
                    if (cp == null || cp.length < 8)
                    {
                        PDFRectangle nRect = rect.normalized(page.getPDFDocument());

                        shapes.add(new Rectangle2D.Double(nRect.left(), nRect.bottom(), nRect.width(), nRect
                                .height()));
                    }
                    else
                    {
                        Set<GeneralPath> pathSet = new LinkedHashSet<GeneralPath>();
                        // Each run of eight numbers describes one quadrilateral; for example, 16
                        // numbers give two paths.
                        for (int i = 0; i < cp.length; i += 8)
                        {
                            // The corners are reordered before drawing; connected in the order
                            // given, points listed in a zigzag order would make a self-crossing
                            // path.
                            float[] rcp = sortQuadPoints(Arrays.copyOfRange(cp, i, i + 8));

                            GeneralPath path = new GeneralPath();
                            path.moveTo(rcp[0], rcp[1]);
                            path.lineTo(rcp[2], rcp[3]);
                            path.lineTo(rcp[4], rcp[5]);
                            path.lineTo(rcp[6], rcp[7]);
                            path.closePath();
                            pathSet.add(path);
                            shapes.add(path);
                        }
                        // The paths are stored under the annotation's object number for the
                        // XObject writer.
                        annotationPaths.put(annot.getCosObject().getObjNum(), pathSet);
                    }
                }
            }
        }

        return shapes;
    }

    // Sorts the four quad points by their angle around the centre point
    private float[] sortQuadPoints(double[] qp)
    {
        double[] angles = new double[4];
        int[] index = new int[] { 0, 1, 2, 3 };
        float[] rq = new float[8];
        // The centre is the mean of the four corners, for example (0.5, 0.5) for the unit square.
        double centerX = (qp[0] + qp[2] + qp[4] + qp[6]) * 0.25;
        double centerY = (qp[1] + qp[3] + qp[5] + qp[7]) * 0.25;

        for (int i = 0; i < 4; ++i)
        {
            double x = qp[2 * i];
            double y = qp[2 * i + 1];
            double angle;
            // Points level with or straight above or below the centre would make the division
            // below degenerate, so they get fixed angles.
            if (y == centerY)
            {
                angle = x - centerX > 0.0D ? 0.0D : 1 * Math.PI;
            }
            else if (x == centerX)
            {
                angle = (y - centerY > 0.0D) ? 0.5 : 1.5;
                angle *= Math.PI;
            }
            else
            {
                // atan of dx/dy measures from the y axis; with the unit square, (1,1) gives π/4,
                // (1,0) gives -π/4+π=3π/4, (0,0) gives π/4+π=5π/4 and (0,1) gives -π/4+2π=7π/4.
                angle = Math.atan((x - centerX) / (y - centerY));
                // Points below the centre get π added and points up and to the left get 2π added,
                // so every angle lands in one turn of 0 to 2π.
                if (centerY - y > 0.0D)
                {
                    angle += Math.PI;
                }
                else if (centerX - x > 0.0D)
                {
                    angle += 2 * Math.PI;
                }
            }
            angles[i] = angle;
        }

        // bubble sort
        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < 3 - i; ++j)
            {
                // Only the index array is swapped, so qp keeps its order and each angle stays with
                // its point.
                if (angles[index[j]] > angles[index[j + 1]])
                {
                    int tmp = index[j];
                    index[j] = index[j + 1];
                    index[j + 1] = tmp;
                }
            }
        }

        // copy the points in sorted order
        for (int i = 0; i < 4; ++i)
        {
            // For the unit square example the output order is (1,1), (1,0), (0,0), (0,1).
            int i1 = 2 * index[i];
            rq[2 * i] = (float) qp[i1];
            rq[2 * i + 1] = (float) qp[i1 + 1];
        }

        return rq;
    }

    /**
     * Runs after every page has been handled: first the collected pages, then annotation cleanup,
     * structure pruning and optional-content pages, in that order.
     */
    private void redactPages(Set<Integer> redactedPages) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException, PDFInvalidParameterException
    {
        for (Integer pageIndex : redactedPages)
        {
            PDFPage page = document.requirePages().getPage(pageIndex);
            // A fresh ResourcesState without a handler is built from the page's current resources.
            ResourcesState resourcesState = new ResourcesState(page.getResources(), null, pageIndex);
            RedactionUtils.redactContent(Content.newInstance(page), resourcesState, resourcesState, null, false,
                    pageIndex, null, null, true);
        }
        // Relies on annotationRedactor having been created by redactDocument.
        annotationRedactor.redact();

        // Must follow the passes above, since it reads the object references they recorded in
        // state.
        pruneStructureTree();
        if (ocRedactor != null)
        {
            ocRedactor.redactPages(redactedPages);
        }
    }

    /**
     * Trims the structure parent tree using the sets that state recorded per key.
     */
    private void pruneStructureTree() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Map<Integer, Set<Integer>> structureAnchors = state.getObjectReferences();
        PDFCatalog catalog = document.requireCatalog();
        // requireCatalog's result is still null-checked before use.
        if (catalog != null)
        {
            PDFStructureRoot root = catalog.getStructureRoot();
            if (root != null && !root.isEmpty())
            {
                PDFStructureParentTree parentTree = root.getParentTree();
                if (parentTree != null && !parentTree.isEmpty())
                {
                    for (Iterator itr = parentTree.iterator(); itr.hasNext();)
                    {
                        PDFTree.Entry entry = (PDFTree.Entry) itr.next();
                        Object key = entry.getKey();
                        if (key instanceof Integer)
                        {
                            Integer pageIndex = (Integer) key;
                            // Entries whose key is in redactedPages are left untouched.
                            if (!redactedPages.contains(pageIndex))
                            {
                                Set<Integer> mcids = structureAnchors.get(pageIndex);
                                // A key with no recorded set loses its whole parent-tree entry,
                                // removed through the iterator.
                                if (mcids == null)
                                {
                                    itr.remove();
                                    continue;
                                }

                                Object value = entry.getValue();
                                if (value instanceof PDFStructureContentArray)
                                {
                                    PDFStructureContentArray array = (PDFStructureContentArray) value;
                                    if (array != null && !array.isEmpty())
                                    {
                                        Iterator i = array.iterator();
                                        while (i.hasNext())
                                        {
                                            Object element = i.next();
                                            if (element instanceof PDFStructureElement)
                                            {
                                                PDFStructureElement structElem = (PDFStructureElement) element;
                                                // Only elements of the Element structure type are
                                                // inspected; others keep their kids.
                                                if (structElem.getStructureType().equals(PDFStructureType.Element))
                                                {
                                                    Object content = structElem.getContent();
                                                    Integer mcid = null;
                                                    if (content instanceof PDFStructureMCID)
                                                    {
                                                        PDFStructureMCID mcidObj = (PDFStructureMCID) content;
                                                        mcid = mcidObj.getMCID();
                                                    }
                                                    // An element whose content is not an MCID leaves
                                                    // mcid null, which no recorded set holds, so its
                                                    // kids are removed too.
                                                    if (!mcids.contains(mcid))
                                                    {
                                                        structElem.removeKids();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates directly to RedactionUtils.getMarkedQuads with the same arguments and returns its
     * quad numbers.
     */
    public static double[] adjustBoundingBox(PDFPage page, TextExtractor textExtractor, Set<String> regex, RedactionOptions redactionOptions,
            boolean wordLevel) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFFontException
    {
        return RedactionUtils.getMarkedQuads(page, textExtractor, regex, redactionOptions, wordLevel);
    }
}
