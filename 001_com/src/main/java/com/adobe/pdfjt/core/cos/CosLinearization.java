/*
 * Decides where each indirect object of a PDF document goes in a linearized file, and later writes
 * the binary hint tables into the hint stream. The constructor walks the catalog and page tree
 * through addObject, an explicit-stack walk that passes each indirect object to registerObject.
 * registerObject files the object under a group by kind and stamps it with the current pass, so it
 * is handled once per pass. prepare turns the groups into ordered first-page and body output
 * lists, packing objects into object streams in some modes. After the file is laid out,
 * writeOutput measures sizes from the final positions and writes the tables, so the calls must
 * come in that order.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Optimizes PDF documents by linearizing them. See Appendix F in the PDF spec.
 */
class CosLinearization
{
    //
    // Linearization proceeds in three steps:
    //
    //     1. The constructor walks the catalog, the page tree and the
    //        other parts of the document and sorts every indirect
    //        object into a group (root, page, file specification,
    //        thumbnail, AcroForm, structure tree, ...).
    //
    //     2. prepare() splits the movable groups into the objects
    //        needed by the first page and the rest, and orders all
    //        objects for output.
    //
    //     3. writeOutput() writes the hint tables into the hint
    //        stream.
    //
    CosLinearization(CosDocument document)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        this.document = document;
        // Groups are appended in the numeric order of the kind constants, so groups.get(kind)
        // returns the group for that kind. The PAGE and FILESPEC slots hold plain lists that later
        // receive one group per page or per embedded-file specification.
        groups.add(new LinearizationGroup(ROOT));
        groups.add(new CosList()); // PAGE
        groups.add(new CosList()); // FILESPEC
        groups.add(new LinearizationGroup(SHARED));
        groups.add(new LinearizationGroup(ACROFORM));
        groups.add(new LinearizationGroup(STRUCTTREE));
        groups.add(new LinearizationGroup(RENDITIONS));
        groups.add(new LinearizationGroup(CLIPS));
        groups.add(new LinearizationGroup(OUTLINES));
        groups.add(new LinearizationGroup(THREADS));
        groups.add(new LinearizationGroup(DESTINATIONS));
        groups.add(new LinearizationGroup(INFO));
        groups.add(new LinearizationGroup(PAGELABELS));
        groups.add(new LinearizationGroup(NAMES));
        // The Info dictionary is fetched before any walking so it can be collected into the INFO
        // group near the end. The Pages entry must be a dictionary, because walkPageTree
        // dereferences it at once.
        root = document.getRoot();
        CosDictionary info = document.getInfo();
        CosDictionary pages = root.getCosDictionary(ASName.k_Pages);
        // Only the exact name UseOutlines sets this. A missing or non-name PageMode gives null,
        // and the outlines then go to their own OUTLINES group instead of being collected with the
        // catalog.
        pageModeOutlines = getNameValue(root, ASName.k_PageMode) == ASName.k_UseOutlines;
        includeStreams = true;

        // Catalog entries are claimed first. The ROOT group is not movable, so objects it
        // registers stay ROOT entries and are never added to the page groups walked next, although
        // their children can still be.
        collectRootEntries();
        // Defaults for pages whose ancestors supply no inherited value: an empty direct resource
        // dictionary, a media box of 0 0 612 792 that also serves as the crop box, and a rotation
        // of 0.
        CosDictionary baseResources = document.createDirectCosDictionary();
        CosArray baseMediaBox = document.createCosArray();
        baseMediaBox.addInt(0);
        baseMediaBox.addInt(0);
        baseMediaBox.addInt(612);
        baseMediaBox.addInt(792);
        CosArray baseCropBox = baseMediaBox;
        CosNumeric baseRotate = document.createCosNumeric(0);
        // pageIndex counts leaf pages as processPage runs, so after the walk it equals the number
        // of pages. It is then set back to -1, so it no longer equals firstPageIndex.
        pageIndex = 0;
        walkPageTree(pages, baseResources, baseMediaBox, baseCropBox, baseRotate);
        pageCount = pageIndex;
        pageIndex = -1;
        // Each increment starts a new marking generation. registerObject ignores an object already
        // stamped with the current pass, so an object is handled once per pass but can be offered
        // again, to another group, in a later pass.
        ++pass;
        // KIDS_ONLY descends into the AcroForm dictionary without registering it. The dictionary
        // itself was registered in ROOT by collectRootEntries, so only what hangs below it lands
        // in ACROFORM.
        addObject(getDictValue(root, ASName.k_AcroForm),
                  ACROFORM, KIDS_ONLY, false, false);
        ++pass;
        // Streams are excluded while the structure tree is walked, so a stream reached only
        // through it is not registered in this pass. The flag is restored right after.
        includeStreams = false;
        addObject(getDictValue(root, ASName.k_StructTreeRoot),
                  STRUCTTREE, ALLKIDS, false, false);
        includeStreams = true;

        CosDictionary names = getDictValue(root, ASName.k_Names);
        if (names != null)
        {
            // Renditions and media clips come from the name dictionary, each in a pass of its own.
            // An object reached from both trees is therefore offered to each group in turn.
            ++pass;
            addObject(getDictValue(names, ASName.k_Renditions),
                      RENDITIONS, ALLKIDS, false, false);
            ++pass;
            addObject(getDictValue(names, ASName.k_MediaClips),
                      CLIPS, ALLKIDS, false, false);
        }

        if (!pageModeOutlines)
        {
            // This walk has no pass of its own. It shares the media-clip pass, or the
            // structure-tree pass when there is no name dictionary, so objects already marked
            // there are skipped here. When pageModeOutlines is set, the outlines were already
            // collected with the catalog.
            addObject(getDictValue(root, ASName.k_Outlines),
                      OUTLINES, ALLKIDS, false, false);
        }

        // The Dests tree of the name dictionary is preferred. The catalog's own Dests dictionary
        // is used only when there is no name dictionary or it has no Dests dictionary.
        CosDictionary dests = null;
        if (names != null) {
            dests = getDictValue(names, ASName.k_Dests);
        }
        if (dests == null) {
            dests = getDictValue(root, ASName.k_Dests);
        }
        ++pass;
        addObject(dests, DESTINATIONS, ALLKIDS, false, false);

        ++pass;
        // The name dictionary was registered in ROOT with NONE, so KIDS_ONLY skips it and walks
        // the trees below. Objects already owned by other groups are walked through but not added,
        // because NAMES is not movable.
        addObject(names, NAMES, KIDS_ONLY, false, false);
        ++pass;
        addObject(info, INFO, ALLKIDS, false, false);
        ++pass;
        addObject(getDictValue(root, ASName.k_PageLabels), PAGELABELS, ALLKIDS, false, false);

        // Final sweep with pages and streams allowed. traverseRoot(NAMES) walks every catalog
        // entry with ALLKIDS, so any object still unregistered ends up in the NAMES group. Objects
        // registered earlier are only walked through.
        ++pass;
        includePages = true;
        includeStreams = true;
        traverseRoot(NAMES);
        includePages = false;
        includeStreams = false;

    }

    /**
     * Registers the catalog and the entries it needs on opening into the ROOT group, all in one
     * pass. Depth varies per entry: the AcroForm and name dictionaries are taken alone (NONE), the
     * Threads array with its own elements only (OWNKIDS), and the rest with everything reachable.
     */
    private void collectRootEntries()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        ++pass;
        traverseRoot(ROOT);
        addObject(root.get(ASName.k_PageMode), ROOT, ALLKIDS, false, false);
        addObject(root.get(ASName.k_OpenAction), ROOT, ALLKIDS, false, false);
        addObject(root.get(ASName.k_AcroForm), ROOT, NONE, false, false);
        addObject(root.get(ASName.k_Names), ROOT, NONE, false, false);
        addObject(root.get(ASName.k_Threads), ROOT, OWNKIDS, false, false);
        addObject(root.get(ASName.k_OCProperties), ROOT, ALLKIDS, false, false);

        // With PageMode UseOutlines the whole outline tree joins the ROOT group, and the
        // constructor then skips its OUTLINES walk.
        if (pageModeOutlines)
        {
            addObject(getDictValue(root, ASName.k_Outlines),
                      ROOT, ALLKIDS, false, false);
        }
    }

    /**
     * Recursively walks the page tree and pushes inherited attributes down to the leaves. An
     * intermediate node's Resources, MediaBox, CropBox and Rotate replace the values passed in and
     * are removed from the node, and each leaf is given whatever it lacks. Leaves reach
     * processPage in tree order, and that order defines the page indexes.
     */
    private void walkPageTree(CosDictionary dict, CosDictionary parentResources,
                              CosArray parentMediaBox, CosArray parentCropBox,
                              CosNumeric parentRotate)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Every node, leaf or not, gets a fresh pass. An object used by several pages is therefore
        // offered to each page's group, while within one page it is still handled once.
        ++pass;
        // Any node with a Kids key is treated as intermediate, whatever its Type says.
        if (dict.containsKey(ASName.k_Kids))
        {
            CosDictionary resources = getDictValue(dict, ASName.k_Resources);
            if (resources != null)
            {
                parentResources = resources;
                dict.remove(ASName.k_Resources);
            }

            CosArray mediaBox = getArrayValue(dict, ASName.k_MediaBox);
            if (mediaBox != null)
            {
                // A MediaBox on an intermediate node also becomes the inherited crop box. A
                // CropBox inherited from higher up then no longer applies beneath this node unless
                // the node has its own CropBox.
                parentCropBox = parentMediaBox = mediaBox;
                dict.remove(ASName.k_MediaBox);
            }

            CosArray cropBox = getArrayValue(dict, ASName.k_CropBox);
            if (cropBox != null)
            {
                parentCropBox = cropBox;
                dict.remove(ASName.k_CropBox);
            }

            CosNumeric rotate = getNumericValue(dict, ASName.k_Rotate);
            if (rotate != null)
            {
                parentRotate = rotate;
                dict.remove(ASName.k_Rotate);
            }

            // The node goes into NAMES with OWNKIDS: the node and its direct values, such as the
            // Kids array, are registered, but the Kids array is not descended. Parent is always
            // skipped, so the pages below are left to the recursion.
            addObject(dict, NAMES, OWNKIDS, false, false);

            CosArray kidsArray = dict.getCosArray(ASName.k_Kids);
            Iterator iter = kidsArray.iterator();
            // pageTreePath holds, by reference, the nodes on the current path from the root. A kid
            // already on the path is skipped, so a cyclic Kids array cannot recurse forever, while
            // a node reached through two different parents is still walked twice. The finally
            // block keeps the path correct when a walk throws.
            pageTreePath.add(dict);
            try
            {
                for (; iter.hasNext(); )
                {
                    // Every kid must be a dictionary, or the cast throws.
                    CosDictionary nextKid = (CosDictionary)iter.next();
                    if (pageTreePath.contains(nextKid))
                        continue;
                    walkPageTree(nextKid, parentResources, parentMediaBox,
                                 parentCropBox, parentRotate);
                }
            }
            finally
            {
                pageTreePath.remove(dict);
            }
        }
        else
        {
            // Only missing entries are filled, so values a page sets itself are kept.
            if (!dict.containsKey(ASName.k_Resources))
                dict.put(ASName.k_Resources, parentResources);

            // A page's own MediaBox becomes its default crop box. With an inherited CropBox of 0 0
            // 500 500, a page MediaBox of 0 0 300 300 and no page CropBox, the page gets CropBox 0
            // 0 300 300.
            if (dict.containsKey(ASName.k_MediaBox))
                parentCropBox = getArrayValue(dict, ASName.k_MediaBox);
            else
                dict.put(ASName.k_MediaBox, parentMediaBox);

            if (!dict.containsKey(ASName.k_CropBox))
                dict.put(ASName.k_CropBox, parentCropBox);

            if (!dict.containsKey(ASName.k_Rotate))
                dict.put(ASName.k_Rotate, parentRotate);

            processPage(dict);
        }
    }

    /**
     * Builds one page's group and registers the page's objects in a fixed order, which sets their
     * sequence numbers and so their output order. The order is page, annotations, beads,
     * resources, contents, objects the annotations refer to, and thumbnail. A final KIDS_ONLY
     * sweep files anything else the page reaches under NAMES.
     */
    private void processPage(CosDictionary page)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // The page met at index 0 becomes the first page. If the same dictionary is reached again
        // through another parent, firstPageIndex moves to that later index.
        if (pageIndex == 0 && firstPageDict == null)
            firstPageDict = page;

        if (page == firstPageDict)
            firstPageIndex = pageIndex;

        // registerObject puts PAGE objects into currentGroup, which is valid only until this
        // method ends.
        currentGroup = new LinearizationGroup(PAGE);
        ((CosList)groups.get(PAGE)).add(currentGroup);
        // Only the first page asks for its objects to be flagged as first-page objects. On other
        // pages the flag comes only from registerObject, when an object turns out to be used by
        // more than one movable group.
        boolean movablePage = (firstPageIndex == pageIndex);

        // Page object
        addObject(page, PAGE, NONE, movablePage,false);

        // Annotations.
        CosArray annots = getArrayValue(page, ASName.k_Annots);
        // OWNKIDS registers the Annots array and each annotation, but not what the annotations
        // point to. Those are taken later with GRANDKIDS_ONLY, after the contents, so they come
        // after the content stream in sequence.
        addObject(annots, PAGE, OWNKIDS, movablePage,false);

        // Bead array.
        addObject(getArrayValue(page, ASName.k_B), PAGE, OWNKIDS, movablePage,false);

        // Resources.
        processResources(getDictValue(page, ASName.k_Resources));

        // Content stream.
        CosObject contents = page.get(ASName.k_Contents);
        // contentObjects records each page's Contents value, including null when it is absent.
        contentObjects.add(contents);
        // ALLKIDS registers the content stream, or the array of streams, and everything reachable
        // from it.
        addObject(contents, PAGE, ALLKIDS, movablePage,false);

        // Objects referenced by the annotations.
        addObject(annots, PAGE, GRANDKIDS_ONLY, movablePage,false);

        // Thumbnails.
        CosDictionary thumb = getDictValue(page, ASName.k_Thumb);
        // thumbObjects gets exactly one element per page, null when there is no thumbnail, so its
        // positions match page indexes. writeOutput relies on this to count pages without
        // thumbnails.
        thumbObjects.add(thumb);
        if (thumb != null)
        {
            CosArray alternate = getArrayValue(thumb, ASName.k_ColorSpace);
            // A new thumbnail ColorSpace array goes to SHARED flagged as a first-page object, so
            // splitDeferred moves it into sharedDeferred. The thumbnail image itself is registered
            // unflagged and stays in sharedObjects.
            addObject(alternate, SHARED, ALLKIDS, true, false);
            addObject(thumb, SHARED, ALLKIDS, false,false);
        }
        // KIDS_ONLY walks all of the page's entries again without registering the page. Values
        // already marked in this pass are not descended, so only objects not yet reached are
        // registered, in NAMES; Parent is skipped as always.
        addObject(page, NAMES, KIDS_ONLY, false, false);

        // currentGroup is cleared so no later registration can be filed under this page;
        // ++pageIndex moves on to the next page.
        currentGroup = null;
        ++pageIndex;
    }

    /**
     * Registers one page's resources into its page group in order: color spaces, then selected
     * fonts and image XObjects with the deferred flag, then the whole resource dictionary, which
     * sweeps up everything else. Does nothing when the page has no resource dictionary.
     */
    private void processResources(CosDictionary resources)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (resources == null)
            return;

        // Recomputed here instead of being passed in; it is true only while the first page is
        // being processed.
        boolean movableResources = (firstPageIndex == pageIndex);
        // ColorSpace
        addObject(getDictValue(resources, ASName.k_ColorSpace),
                  PAGE, ALLKIDS, movableResources,false);

        // Fonts
        CosDictionary fontDict = getDictValue(resources, ASName.k_Font);
        if (fontDict != null)
        {
            Iterator fontNames = fontDict.keyIterator();
            for ( ; fontNames.hasNext(); )
            {
                ASName fontName = (ASName)fontNames.next();
                CosDictionary currentFont = getDictValue(fontDict, fontName);
                if (currentFont == null)
                    continue;

                ASName baseFont = getNameValue(currentFont, ASName.k_BaseFont);
                // Fonts whose BaseFont is Symbol or ZapfDingbats are not picked out here. Like
                // every font that fails the descriptor test below, they are still registered
                // without the deferred flag by the whole-dictionary walk at the end.
                if ( (baseFont != ASName.k_Symbol) &&
                     (baseFont != ASName.k_ZapfDingbats) )
                {
                    // Only fonts without a descriptor or with the symbolic flag are added.
                    CosDictionary fontDesc = getDictValue(currentFont, ASName.k_FontDescriptor);
                    // Flags is tested against bit 0x20, and a missing or non-numeric Flags counts
                    // as 0. Flags 32 gives 32 & 0x20 = 32, so the font is taken. Flags 4 gives 0,
                    // so it is not.
                    if ( (fontDesc == null) ||
                         ( (getIntValue(fontDesc, ASName.k_Flags) & 0x020 ) != 0) )
                        addObject(currentFont, PAGE, ALLKIDS, movableResources,true);
                }
            }
        }

        // Images
        CosDictionary xObjectDict = getDictValue(resources, ASName.k_XObject);
        if (xObjectDict != null)
        {
            Iterator xobjects = xObjectDict.keyIterator();
            for ( ; xobjects.hasNext(); )
            {
                ASName xobjectName = (ASName)xobjects.next();
                CosDictionary currentXObject = getDictValue(xObjectDict, xobjectName);
                // Only image XObjects are picked out with the deferred flag. Form XObjects and
                // other entries are reached later through the whole resource dictionary.
                if ( (currentXObject == null) ||
                     (getNameValue(currentXObject, ASName.k_Subtype) != ASName.k_Image) )
                    continue;

                addObject(currentXObject, PAGE, ALLKIDS, movableResources, true);
            }
        }

        // Walked last so that everything in the dictionary not already marked in this pass joins
        // the page group without the deferred flag. This covers the other resource categories and
        // the fonts skipped above.
        addObject(resources, PAGE, ALLKIDS, movableResources, false);
    }

    /**
     * Registers the catalog under objectKind. For any kind other than ROOT it also walks every
     * catalog entry with ALLKIDS, sending Threads through processThreads. inCatalog is raised for
     * the whole call so addObject accepts the Type Catalog dictionary, which it skips otherwise.
     */
    private void traverseRoot(int objectKind)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        inCatalog = true;
        // NONE registers only the catalog itself. For later kinds the catalog already has its ROOT
        // entry, so this only stamps it for the current pass.
        addObject(root, objectKind, NONE, false, false);
        if (objectKind != ROOT)
        {
            Iterator keys = root.keyIterator();
            for ( ; keys.hasNext(); )
            {
                ASName currentKey = (ASName)keys.next();
                CosObject currentValue = root.get(currentKey);
                // Threads are not walked generically: beads are chained through N, and
                // processThreads follows that chain explicitly.
                if (currentKey == ASName.k_Threads)
                {
                    processThreads(currentValue);
                }
                else
                {
                    addObject(currentValue, objectKind, ALLKIDS, false, false);
                }
            }
        }
        inCatalog = false;
    }

    private void processThreads(CosObject threadsObject)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (threadsObject instanceof CosArray)
        {
            CosArray threadsArray = (CosArray)threadsObject;
            Iterator iter = threadsArray.iterator();
            for ( ; iter.hasNext(); )
            {
                CosObject currentThreadObj = (CosObject)iter.next();
                if (currentThreadObj instanceof CosDictionary)
                {
                    CosDictionary currentThread = (CosDictionary)currentThreadObj;
                    CosDictionary firstBead = getDictValue(currentThread, ASName.k_F);
                    if (firstBead != null)
                    {
                        // Beads are registered directly rather than walked, so the objects they
                        // refer to are not reached from here.
                        registerObject(firstBead, THREADS, false, false);
                        CosDictionary nextBead = getDictValue(firstBead, ASName.k_N);
                        while ( (nextBead != firstBead) && (nextBead != null) )
                        {
                            // A bead lacking T is given one pointing to the enclosing thread; the
                            // first bead is left as it is.
                            if (!nextBead.containsKey(ASName.k_T))
                                nextBead.put(ASName.k_T, currentThreadObj);
                            registerObject(nextBead, THREADS, false, false);
                            nextBead = getDictValue(nextBead, ASName.k_N);
                        }
                    }
                    addObject(getDictValue(currentThread, ASName.k_I),
                              THREADS, ALLKIDS, false, false);
                }
            }
        }
    }

    /**
     * Depth-first walk from object that registers indirect objects into the group for objectKind,
     * descending as traversal allows. It keeps an explicit stack in stackBuffer instead of
     * recursing, so deep structures do not grow the call stack. Each frame is three slots: the
     * outer container, its element or key iterator, and the traversal level for that container's
     * remaining children.
     */
    private void addObject(CosObject object,
                           int objectKind, int traversal,
                           boolean inFirstPageObject, boolean inDeferredObject)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // The buffer is allocated on first use with 65536 slots and reused by later calls; the
        // nested file-spec walk below swaps it out.
        if (stackBuffer == null) {
            stackBuffer = new Object[65536];
        }
        CosContainer container = null;
        Iterator iter = null;
        CosObject currentObject = object;
        int currentTraversal = traversal;

        for ( ; ; )
        {
            boolean addObject = true;
            // A null reference or CosNull is neither registered nor descended, and the walk
            // continues with its siblings.
            if (currentObject == null || currentObject instanceof CosNull)
            {
                addObject = false;
            } else if (currentObject instanceof CosDictionary) {
                // Streams are skipped entirely while includeStreams is false, as during the
                // structure-tree pass.
                if ( (currentObject instanceof CosStream) && !includeStreams )
                {
                    addObject = false;
                }
                else
                {
                    CosDictionary dict = (CosDictionary)currentObject;
                    CosObject typeObject = dict.get(ASName.k_Type);
                    if (typeObject instanceof CosName)
                    {
                        ASName typeName = typeObject.nameValue();
                        // The catalog is accepted only inside traverseRoot. A Page dictionary met
                        // while descending is skipped unless includePages is set, so pages join
                        // only through processPage, which passes them with NONE, or through the
                        // final sweep.
                        if ( ( (typeName == ASName.k_Catalog) && !inCatalog ) ||
                             ( (typeName == ASName.k_Page) &&
                               !includePages &&
                               (currentTraversal != NONE)       ) )
                        {
                            addObject = false;
                        } else if ((typeName == ASName.k_Filespec) || (typeName == ASName.k_F)) {
                            CosDictionary embeddedFile = getDictValue(dict, ASName.k_EF);
                            if (embeddedFile != null)
                            {
                                // The nested traversal uses its own stack.
                                Object[] oldBuffer = stackBuffer;
                                // Saving and restoring stackTop matters because the nested
                                // addObject returns only when stackTop reaches 0. Sharing the
                                // buffer would make it pop and walk the outer frames as its own.
                                int oldTop = stackTop;
                                stackBuffer = null;
                                stackTop = 0;
                                processFileSpec(embeddedFile);
                                stackBuffer = oldBuffer;
                                stackTop = oldTop;
                            }
                        }
                    }

                    if (addObject)
                    {
                        // An indirect Length is replaced by a direct number with the same value
                        // before the keys are iterated, so the length object is no longer reached
                        // through this stream.
                        CosObject lengthObj = dict.get(ASName.k_Length);
                        if ( (lengthObj instanceof CosNumeric) &&
                             (lengthObj.isIndirect()) )
                        {
                            Number streamLength = ((CosNumeric)lengthObj).numberValue();
                            CosNumeric nonRefLength = document.createCosNumeric(streamLength);
                            dict.put(ASName.k_Length, nonRefLength);
                        }
                    }
                }
            }

            if (addObject) {
                // Descend when the object is direct, when the level is KIDS_ONLY or
                // GRANDKIDS_ONLY, or when registerObject returned an entry; NONE and
                // non-containers never descend. The || order means registerObject is never called
                // for direct objects or those two levels. An object already marked in this pass
                // returns null and is not walked again, which also stops reference cycles.
                if ( ( (currentObject.getObjNum() == 0) ||
                       (currentTraversal == KIDS_ONLY) ||
                       (currentTraversal == GRANDKIDS_ONLY) ||
                       (registerObject(currentObject, objectKind, inFirstPageObject, inDeferredObject) != null) ) &&
                     (currentTraversal != NONE) &&
                     (currentObject instanceof CosContainer) )
                {
                    // The starting object has no parent to resume, so nothing is pushed for it;
                    // each deeper container pushes its parent's frame before taking over. When
                    // three more slots would not fit, the buffer doubles, for example from 65536
                    // to 131072.
                    if (iter != null)
                    {
                        if (stackTop + 3 > stackBuffer.length)
                            stackBuffer = Arrays.copyOf(stackBuffer, stackBuffer.length * 2);
                        stackBuffer[stackTop++] = container;
                        stackBuffer[stackTop++] = iter;
                        stackBuffer[stackTop++] = currentTraversal;
                    }
                    container = (CosContainer)currentObject;
                    if (container instanceof CosArray)
                    {
                        iter = ((CosArray)container).iterator();
                    }
                    else
                    {
                        // A dictionary is walked by its key set, and each value is fetched only
                        // when its key comes up below.
                        iter = ((CosDictionary)container).getKeys().iterator();
                    }
                    // Level for the new container's children: OWNKIDS stops after one level
                    // (NONE), GRANDKIDS_ONLY becomes KIDS_ONLY, KIDS_ONLY becomes ALLKIDS, and
                    // ALLKIDS stays ALLKIDS.
                    if (currentTraversal == OWNKIDS)
                        currentTraversal = NONE;
                    else if (currentTraversal == GRANDKIDS_ONLY)
                        currentTraversal = KIDS_ONLY;
                    else if (currentTraversal == KIDS_ONLY)
                        currentTraversal = ALLKIDS;
                }
            }
            // iter is still null only when the starting object was not descended, so there is
            // nothing to walk.
            if (iter == null)
                break;

            // Exhausted iterators are popped in reverse push order, which restores the traversal
            // level for that container's remaining children; an empty stack ends the walk.
            while (!iter.hasNext())
            {
                if (stackTop == 0)
                {
                    return;
                }
                currentTraversal = ((Integer)stackBuffer[--stackTop]).intValue();
                iter = (Iterator)stackBuffer[--stackTop];
                container = (CosContainer)stackBuffer[--stackTop];
            }
            if (container instanceof CosArray)
            {
                currentObject = (CosObject)iter.next();
            }
            else
            {
                ASName key = (ASName)iter.next();
                currentObject = null;
                // Parent and SE entries are never followed, so walking a node does not climb back
                // to its ancestors. Those keys yield null, and the loop moves on.
                if ( (key != ASName.k_Parent) &&
                     (key != ASName.k_SE) )
                {
                    currentObject = ((CosDictionary)container).get(key);
                }
            }
        }
    }

    /**
     * Collects the embedded files of one file specification into a fresh FILESPEC group by walking
     * the F, DOS, Mac and Unix entries of EF with ALLKIDS, in the current pass. The group is kept
     * and counted only if it received an object, so fileSpecCount always equals the number of
     * groups in the FILESPEC list.
     */
    private void processFileSpec(CosDictionary fileSpecDict)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        fileSpecGroup = new LinearizationGroup(FILESPEC);
        addObject(getDictValue(fileSpecDict, ASName.k_F),
                  FILESPEC, ALLKIDS, false, false);
        addObject(getDictValue(fileSpecDict, ASName.k_DOS),
                  FILESPEC, ALLKIDS, false, false);
        addObject(getDictValue(fileSpecDict, ASName.k_Mac),
                  FILESPEC, ALLKIDS, false, false);
        addObject(getDictValue(fileSpecDict, ASName.k_Unix),
                  FILESPEC, ALLKIDS, false, false);

        if (fileSpecGroup.size() != 0)
        {
            ((CosList)groups.get(FILESPEC)).add(fileSpecGroup);
            ++fileSpecCount;
        }
        fileSpecGroup = null;
    }

    /**
     * Records an object under its object number and picks its group. Returns null when the object
     * is direct or already marked in this pass, which tells addObject not to descend. An existing
     * entry joins another group only if that group and the entry are both movable, and for SHARED
     * only if its own kind is SHARED. That second registration sets its first-page flag, which is
     * how objects used by more than one page are singled out.
     */
    private ObjectEntry registerObject(CosObject object,
                                       int objectKind, boolean inFirstPageObject, boolean inDeferredObject)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        int objNum = object.getObjNum();
        if (objNum == 0)
            return null;

        ObjectEntry objectEntry = (ObjectEntry)entriesByNum.get(objNum);
        if (objectEntry != null && objectEntry.getMark() == pass)
            return null;

        // PAGE and FILESPEC registrations go to the group being built, so PAGE is usable only
        // inside processPage and FILESPEC only inside processFileSpec.
        LinearizationGroup group;
        if (objectKind == PAGE)
            group = currentGroup;
        else if (objectKind == FILESPEC)
            group = fileSpecGroup;
        else
            group = (LinearizationGroup)groups.get(objectKind);

        boolean movable = group.isInSet();
        boolean addNew = false;
        if (objectEntry == null)
        {
            // A first-page request is dropped for non-movable groups, and the deferred flag is
            // kept only together with the first-page flag. A font first met on the first page gets
            // both flags; the same font first met on page 3 gets neither.
            if (!movable)
                inFirstPageObject = false;

            objectEntry = new ObjectEntry(objectKind, movable, object.getObjectInfo());
            if (inFirstPageObject)
                objectEntry.markInFirstPage();
            else
                inDeferredObject = false;

            if (inDeferredObject)
                objectEntry.markDeferredObject();
            entriesByNum.add(objNum, objectEntry);
            addNew = true;
        }
        else if ( movable &&
                  objectEntry.isInSet() )
        {
            if (objectKind == SHARED)
            {
                if (objectEntry.getKind() == SHARED)
                    addNew = true;
            }
            else
            {
                addNew = true;
            }

            if (addNew)
                objectEntry.markInFirstPage();
        }

        // contains keeps one object number from appearing twice in a group across passes. For
        // example, a thumbnail color space used by two pages is already in SHARED when the second
        // page offers it.
        if (addNew && !group.contains(objNum))
            group.add(objNum, objectEntry);

        // The stamp is updated even when the object was not added to this group, so it is walked
        // at most once per pass.
        objectEntry.setMark(pass);
        return objectEntry;
    }

    /**
     * Returns the integer at key, or 0 when the key is missing or not numeric.
     */
    private static final int getIntValue(CosDictionary dict, ASName key)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject object = dict.get(key);
        if (object instanceof CosNumeric)
            return object.intValue();

        return 0;
    }

    /**
     * Returns the name at key, or null when the key is missing or holds something else; the
     * getters below follow the same pattern.
     */
    private static final ASName getNameValue(CosDictionary dict, ASName key)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject object = dict.get(key);
        if (object instanceof CosName)
            return object.nameValue();

        return null;
    }

    private static final CosNumeric getNumericValue(CosDictionary dict, ASName key)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject object = dict.get(key);
        if (object instanceof CosNumeric)
            return (CosNumeric)object;

        return null;
    }

    private static final CosDictionary getDictValue(CosDictionary dict, ASName key)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject object = dict.get(key);
        if (object instanceof CosDictionary)
            return (CosDictionary)object;

        return null;
    }

    private static final CosArray getArrayValue(CosDictionary dict, ASName key)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObject object = dict.get(key);
        if (object instanceof CosArray)
            return (CosArray)object;

        return null;
    }

    /**
     * Meaningful only after prepare. The four output getters convert the ordered entries to their
     * CosObjectInfo through toObjectInfos.
     */
    CosList getBodyOutput()
    {
        return toObjectInfos(bodyOutput);
    }

    CosList getBodyTail()
    {
        return toObjectInfos(bodyTail);
    }

    CosList getFirstPageOutput()
    {
        return toObjectInfos(firstPageOutput);
    }

    CosList getFirstPageTail()
    {
        return toObjectInfos(firstPageTail);
    }

    int getPageCount()
    {
        return pageCount;
    }

    /**
     * The dictionary chosen as first page during the constructor's walk, or null when the tree had
     * no leaf page.
     */
    CosDictionary getFirstPageDict()
    {
        return firstPageDict;
    }

    /**
     * The remap tables and object list set here are only stored and read back through mapPrimary,
     * mapSecondary, mapTertiary and getObjectAt; nothing else in this class reads them.
     */
    void setFirstRemap(CosListInt remap)
    {
        firstRemap = remap;
    }

    void setSecondRemap(CosListInt remap)
    {
        secondRemap = remap;
    }

    void setObjectList(CosList newList)
    {
        objectList = newList;
    }

    CosList getObjectList()
    {
        return objectList;
    }

    void setThirdRemap(CosListInt remap)
    {
        thirdRemap = remap;
    }

    /**
     * Orders everything the constructor collected for a cross-reference mode: XREFTABLE,
     * XREFSTREAM or XREFHYBRID from CosSaveParams. buildGroups fixes each group's order,
     * splitDeferred separates flagged objects, and orderObjects fills the output lists. groups is
     * released at the end, so prepare runs once per instance and needs at least one page.
     */
    void prepare(int mode)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        this.mode = mode;
        buildGroups();
        splitDeferred();
        orderObjects();
        groups = null;
    }

    /**
     * Turns each group into a list keyed by sequence number, that is by order of first
     * registration, and releases the group's own list. Page groups are read for indexes 0 to
     * pageCount-1 and file-spec groups for 0 to fileSpecCount-1, which matches how many of each
     * were appended during the walk.
     */
    private void buildGroups()
    {
        firstPageObjects = ((LinearizationGroup)groups.get(ROOT)).finish();
        pageGroups = new CosList();
        CosList temp = (CosList)groups.get(PAGE);
        for (int i = 0; i < pageCount; ++i)
        {
            CosList currentSet = ((LinearizationGroup)temp.get(i)).finish();
            pageGroups.add(currentSet);
        }

        fileSpecGroups = new CosList();
        temp = (CosList)groups.get(FILESPEC);
        for (int i = 0; i < fileSpecCount; ++i)
        {
            CosList currentSet = ((LinearizationGroup)temp.get(i)).finish();
            fileSpecGroups.add(currentSet);
        }

        sharedObjects = ((LinearizationGroup)groups.get(SHARED)).finish();
        acroFormObjects = ((LinearizationGroup)groups.get(ACROFORM)).finish();
        structTreeObjects = ((LinearizationGroup)groups.get(STRUCTTREE)).finish();
        renditionObjects = ((LinearizationGroup)groups.get(RENDITIONS)).finish();
        mediaClipObjects = ((LinearizationGroup)groups.get(CLIPS)).finish();
        outlineObjects = ((LinearizationGroup)groups.get(OUTLINES)).finish();
        threadObjects = ((LinearizationGroup)groups.get(THREADS)).finish();
        destObjects = ((LinearizationGroup)groups.get(DESTINATIONS)).finish();
        infoObjects = ((LinearizationGroup)groups.get(INFO)).finish();
        pageLabelObjects = ((LinearizationGroup)groups.get(PAGELABELS)).finish();
        namesObjects = ((LinearizationGroup)groups.get(NAMES)).finish();
    }

    /**
     * Moves flagged entries out of their lists. For each page, entries with the first-page flag go
     * to that page's list in pageDeferred, and for the first page those also marked deferred go on
     * to firstPageDeferred. The same split runs for the SHARED, ACROFORM, STRUCTTREE, RENDITIONS
     * and CLIPS lists. Other groups are never movable, so their entries never carry the flag.
     */
    private void splitDeferred()
    {
        pageDeferred = new CosList();
        for (int i = 0; i < pageCount; ++i)
        {
            CosList originalSet = (CosList)pageGroups.get(i);
            CosList substituteSet = new CosList();
            Iterator iter = originalSet.iterator();
            for ( ; iter.hasNext(); )
            {
                ObjectEntry currentObject = (ObjectEntry)iter.next();
                // An entry shared by several pages sits in several page groups and is moved out of
                // each one. A font used on pages 2 and 3, for example, ends up in both pages'
                // pageDeferred lists.
                if (currentObject.isInFirstPage())
                {
                    iter.remove();
                    substituteSet.add(currentObject);
                }
            }
            pageDeferred.add(substituteSet);

            // firstPageDeferred is created only here, so it exists only when a first page was
            // found. Its entries leave the first page's deferred list, which keeps the other
            // flagged first-page objects.
            if (i == firstPageIndex)
            {
                firstPageDeferred = new CosList();
                iter = substituteSet.iterator();
                for ( ; iter.hasNext(); )
                {
                    ObjectEntry currentObject = (ObjectEntry)iter.next();
                    if (currentObject.isDeferredObject())
                    {
                        iter.remove();
                        firstPageDeferred.add(currentObject);
                    }
                }
            }
        }

        sharedDeferred = new CosList();
        Iterator iter = sharedObjects.iterator();
        for ( ; iter.hasNext(); )
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (currentObject.isInFirstPage())
            {
                iter.remove();
                sharedDeferred.add(currentObject);
            }
        }

        acroFormDeferred = new CosList();
        iter = acroFormObjects.iterator();
        for ( ; iter.hasNext(); )
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (currentObject.isInFirstPage())
            {
                iter.remove();
                acroFormDeferred.add(currentObject);
            }
        }

        structTreeDeferred = new CosList();
        iter = structTreeObjects.iterator();
        for ( ; iter.hasNext(); )
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (currentObject.isInFirstPage())
            {
                iter.remove();
                structTreeDeferred.add(currentObject);
            }
        }

        renditionDeferred = new CosList();
        iter = renditionObjects.iterator();
        for ( ; iter.hasNext(); )
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (currentObject.isInFirstPage())
            {
                iter.remove();
                renditionDeferred.add(currentObject);
            }
        }

        mediaClipDeferred = new CosList();
        iter = mediaClipObjects.iterator();
        for ( ; iter.hasNext(); )
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (currentObject.isInFirstPage())
            {
                iter.remove();
                mediaClipDeferred.add(currentObject);
            }
        }

    }

    /**
     * Builds the output order. The first-page section gets the ROOT objects and then the first
     * page's own, flagged and deferred objects. Flagged objects of other pages and of the form,
     * structure, rendition and clip groups that are not already in that section are gathered once
     * each into remainingObjects. The body then gets the other pages, remainingObjects, the other
     * groups in a fixed order, the file specifications, and the NAMES leftovers last.
     */
    private void orderObjects()
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        firstPageOutput = new CosList();
        firstPageTail = new CosList();
        addToOutput(firstPageObjects, ROOT, true);
        addToOutput((CosList)pageGroups.get(firstPageIndex), PAGE, true);
        addToOutput((CosList)pageDeferred.get(firstPageIndex), PAGE, true);
        addToOutput(firstPageDeferred, PAGE, true);

        // secondPageObjects and firstPageContent are keyed by sequence number, so an object
        // reached from several places is kept once; firstPageContent is only used to test
        // membership.
        CosList secondPageObjects = new CosList();
        CosList firstPageContent = new CosList();
        // pageOrders receives one list per page, in page order, of the flagged objects that page
        // refers to; the first page's list also holds its deferred fonts and images.
        // writeFirstPageHints turns these lists into shared-object references.
        pageOrders = new CosList();
        CosList firstOrder = new CosList();

        Iterator iter = ((CosList)pageDeferred.get(firstPageIndex)).iterator();
        while (iter.hasNext())
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            firstPageContent.add(currentObject.getSequence(), currentObject);
            firstOrder.add(currentObject.getSequence(), currentObject);
        }
        iter = firstPageDeferred.iterator();
        while (iter.hasNext())
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            firstPageContent.add(currentObject.getSequence(), currentObject);
            firstOrder.add(currentObject.getSequence(), currentObject);
        }

        int pageNum = 0;
        Iterator pageIter = pageDeferred.iterator();
        while (pageIter.hasNext())
        {
            CosList currentPage = (CosList)pageIter.next();
            // pageNum++ compares before incrementing. The first page's slot gets firstOrder, and
            // its objects are never added to secondPageObjects.
            if (pageNum++ == firstPageIndex)
            {
                pageOrders.add(firstOrder);
                continue;
            }

            CosList pageContent = new CosList();
            iter = currentPage.iterator();
            while (iter.hasNext())
            {
                ObjectEntry currentObject = (ObjectEntry)iter.next();
                if (firstPageContent.get(currentObject.getSequence()) == null)
                    secondPageObjects.add(currentObject.getSequence(), currentObject);
                pageContent.add(currentObject.getSequence(), currentObject);
            }
            pageOrders.add(pageContent);
        }

        iter = acroFormDeferred.iterator();
        while (iter.hasNext())
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (firstPageContent.get(currentObject.getSequence()) == null)
                secondPageObjects.add(currentObject.getSequence(), currentObject);
        }

        iter = structTreeDeferred.iterator();
        while (iter.hasNext())
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (firstPageContent.get(currentObject.getSequence()) == null)
                secondPageObjects.add(currentObject.getSequence(), currentObject);
        }

        iter = renditionDeferred.iterator();
        while (iter.hasNext())
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (firstPageContent.get(currentObject.getSequence()) == null)
                secondPageObjects.add(currentObject.getSequence(), currentObject);
        }

        iter = mediaClipDeferred.iterator();
        while (iter.hasNext())
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            if (firstPageContent.get(currentObject.getSequence()) == null)
                secondPageObjects.add(currentObject.getSequence(), currentObject);
        }

        remainingObjects = secondPageObjects;

        bodyOutput = new CosList();
        bodyTail = new CosList();
        pageNum = 0;
        pageIter = pageGroups.iterator();
        while (pageIter.hasNext())
        {
            CosList currentPage = (CosList)pageIter.next();
            // The first page is skipped because its group already went to the first-page section.
            if (pageNum++ != firstPageIndex)
                addToOutput(currentPage, PAGE, false);
        }

        // remainingObjects is passed as NAMES. In XREFSTREAM mode, dictionaries among them whose
        // Type is a signed type therefore stay out of object streams.
        addToOutput(remainingObjects, NAMES, false);
        addToOutput(sharedObjects, SHARED, false);
        addToOutput(sharedDeferred, SHARED, false);
        addToOutput(outlineObjects, OUTLINES, false);
        addToOutput(threadObjects, THREADS, false);
        addToOutput(destObjects, DESTINATIONS, false);
        addToOutput(infoObjects, INFO, false);
        addToOutput(pageLabelObjects, PAGELABELS, false);
        addToOutput(acroFormObjects, ACROFORM, false);
        addToOutput(structTreeObjects, STRUCTTREE, false);
        addToOutput(renditionObjects, RENDITIONS, false);
        addToOutput(mediaClipObjects, CLIPS, false);

        iter = fileSpecGroups.iterator();
        while (iter.hasNext())
        {
            CosList currentFileSpec = (CosList)iter.next();
            addToOutput(currentFileSpec, FILESPEC, false);
        }

        addToOutput(namesObjects, NAMES, false);
    }

    /**
     * Appends entries to the first-page or body lists according to the mode. XREFTABLE appends
     * everything. XREFSTREAM appends ROOT lists whole; otherwise streams, Page dictionaries in
     * PAGE lists, and signed-type dictionaries in PAGE or NAMES lists stay ordinary entries. All
     * other entries go to the tail and are packed into object streams, whose entries go to the
     * output. XREFHYBRID packs only STRUCTTREE that way. Any other mode adds nothing.
     */
    private void addToOutput(CosList objects, int objectKind, boolean inFirstPage)
        throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException
    {
        CosList output = inFirstPage ? firstPageOutput : bodyOutput;
        CosList tail = inFirstPage ? firstPageTail : bodyTail;
        if (mode == CosSaveParams.XREFTABLE) {
            appendAll(output, objects);
        } else if (mode == CosSaveParams.XREFSTREAM) {
            if (objectKind == ROOT)
            {
                appendAll(output, objects);
            }
            else
            {
                CosList sequestered = new CosList();
                Iterator iter = objects.iterator();
                while (iter.hasNext())
                {
                    ObjectEntry currentObject = (ObjectEntry)iter.next();
                    CosObject cosObject = currentObject.getInfo().getObject();
                    // Streams are never sequestered, since an object stream cannot hold another
                    // stream.
                    if (cosObject instanceof CosStream) {
                        output.add(currentObject);
                    } else if (cosObject instanceof CosDictionary) {
                        ASName typeName = getNameValue((CosDictionary)cosObject, ASName.k_Type);
                        if ((objectKind == PAGE) && (typeName == ASName.k_Page)) {
                            output.add(currentObject);
                        } else if (((objectKind == PAGE) || (objectKind == NAMES)) &&
                                   (CosDocument.signedTypeNames.contains(typeName))) {
                            output.add(currentObject);
                        } else {
                            sequestered.add(currentObject);
                        }
                    } else {
                        sequestered.add(currentObject);
                    }
                }
                appendAll(tail, sequestered);
                packObjectStreams(output, sequestered, objectKind);
            }
        } else if (mode == CosSaveParams.XREFHYBRID) {
            if (objectKind == STRUCTTREE)
            {
                appendAll(tail, objects);
                packObjectStreams(output, objects, objectKind);
            }
            else
                appendAll(output, objects);
        }
    }

    /**
     * Maps entries to their CosObjectInfo in list order. For the two output lists, which are
     * recognised by reference, the result starts with one extra new CosObjectInfo ahead of the
     * objects. The tail lists get no such element.
     */
    private CosList toObjectInfos(CosList objects)
    {
        CosList result = new CosList();
        if ( (objects == bodyOutput) ||
             (objects == firstPageOutput) )
            result.add(new CosObjectInfo());

        Iterator iter = objects.iterator();
        for ( ; iter.hasNext(); )
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            result.add(currentObject.getInfo());
        }
        return result;
    }

    /**
     * Packs the objects, in list order, into new object streams of at most 100 members each. One
     * non-movable entry of the given kind is appended to output per stream; 250 objects give
     * streams of 100, 100 and 50. An empty list creates no stream. Each new entry takes the next
     * sequence number.
     */
    private void packObjectStreams(CosList output, CosList objects, int objectKind)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        if (objects.count() == 0)
            return;

        Iterator iter = objects.iterator();
        while (iter.hasNext())
        {
            int packSize = 0;
            CosObjectStream streamObject = document.createCosObjectStream();
            while (iter.hasNext())
            {
                streamObject.addObject(((ObjectEntry)iter.next()).getInfo().getObject());
                if (++packSize == 100)
                    break;
            }
            output.add(new ObjectEntry(objectKind, false, streamObject.getObjectInfo()));
        }
    }

    /**
     * Fills the hint stream once the file has been laid out. firstPageOffsets must hold a
     * CosObjectInfo for every object number, with positions relative to prevBase. prevXRefId names
     * the object whose end is prevXRef, and prevHighId is the highest number, after which end
     * offsets wrap to object 1. Tables are written in a fixed order, and each one's start position
     * in the stream is stored under its key.
     */
    void writeOutput(CosList firstPageOffsets, CosStream linearizedStream,
                     int prevXRefId, int prevHighId, long prevBase, long prevXRef)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        objectInfos = firstPageOffsets;
        this.linearizedStream = linearizedStream;
        xrefObjNum = prevXRefId;
        lastObjNum = prevHighId;
        baseOffset = prevBase;
        xrefOffset = prevXRef;
        out = linearizedStream.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, -1L);
        // convertAll must run first. Every list then holds CosObjectInfo keyed by object number,
        // with object-stream members replaced by their stream, and the casts below rely on that.
        convertAll();
        // Builds the shared-object list. The first page's flagged and deferred objects come first,
        // and their count is firstPageObjCount; remainingObjects follows. An object's position in
        // this list is its shared-object index, recorded in objNumToIndex.
        CosList firstPageObjOffsets = new CosList();
        appendAll(firstPageObjOffsets, (CosList)pageDeferred.get(firstPageIndex));
        appendAll(firstPageObjOffsets, firstPageDeferred);
        firstPageObjCount = firstPageObjOffsets.count();
        appendAll(firstPageObjOffsets, remainingObjects);
        totalObjCount = firstPageObjOffsets.count();
        objectSizes = new int[totalObjCount];
        int nextIndex = 0;
        objNumToIndex = new CosListInt();
        Iterator iter = firstPageObjOffsets.iterator();
        while (iter.hasNext())
        {
            CosObjectInfo currentObject = (CosObjectInfo)iter.next();
            int objectNumber = currentObject.getObjNum();
            // A size is end offset minus start offset, where the end is the start of the next
            // object number. Object 12 at 1000 and object 13 at 1450 give a size of 450.
            objectSizes[nextIndex] = (int)(getEndOffset(objectNumber) - getOffset(objectNumber));
            objNumToIndex.add(objectNumber, nextIndex++);
        }
        pageObjCounts = new int[pageCount];
        pageOffsets = new int[pageCount];
        pageSharedCounts = new int[pageCount];
        for (int i = 0; i < pageCount; ++i)
        {
            CosList currentPage = (CosList)pageGroups.get(i);
            pageObjCounts[i] = currentPage.count();
            if (i == firstPageIndex)
            {
                pageObjCounts[i] += ((CosList)pageDeferred.get(i)).count();
                pageObjCounts[i] += firstPageDeferred.count();
                int objectNumber = firstPageDict.getObjNum();
                // For the first page, the value is the offset of object 1 minus the offset of the
                // first page dictionary.
                pageOffsets[i] = (int)(getOffset(1) - getOffset(objectNumber));
            }
            else if (pageObjCounts[i] != 0)
            {
                // Other pages span from the start of their first object to the end of the object
                // count-1 numbers later, which assumes a page's objects are numbered
                // consecutively. A page with objects 20 to 24 spans from the start of 20 to the
                // start of 25.
                int firstOffset = ((CosObjectInfo)currentPage.first()).getObjNum();
                int lastOffset = firstOffset + pageObjCounts[i] - 1;
                pageOffsets[i] = (int)(getEndOffset(lastOffset) - getOffset(firstOffset));
            }

            CosList currentOrder = (CosList)pageOrders.get(i);
            // A page's shared-reference count is the size of its pageOrders list.
            pageSharedCounts[i] = currentOrder.count();
        }

        writeFirstPageHints();
        writeSharedHints();
        // thumbCount counts pages with a thumbnail. The thumbnail table is built only when there
        // is at least one such page and sharedObjects is not empty.
        thumbCount = 0;
        int gap = 0;
        iter = thumbObjects.iterator();
        while (iter.hasNext())
        {
            Object currentThumbnail = iter.next();
            if (currentThumbnail != null)
                ++thumbCount;
        }

        if ( (thumbCount != 0) && !sharedObjects.isEmpty() )
        {
            thumbRefs = new CosObject[thumbCount];
            thumbGaps = new int[thumbCount];
            thumbIndexes = new int[thumbCount];
            thumbSizes = new int[thumbCount];
            int thumbIndex = 0;
            // thumbGaps[i] is the number of pages without a thumbnail since the previous
            // thumbnail, or since the start. A thumbObjects list of null, T1, null, null, T2 gives
            // gaps 1 and 2.
            iter = thumbObjects.iterator();
            while (iter.hasNext())
            {
                CosObject currentThumbnail = (CosObject)iter.next();
                if (currentThumbnail != null)
                {
                    thumbRefs[thumbIndex] = currentThumbnail;
                    thumbGaps[thumbIndex++] = gap;
                    gap = 0;
                }
                else
                {
                    ++gap;
                }
            }

            // A single forward scan finds each thumbnail's position in sharedObjects, so
            // thumbnails are expected there in page order.
            int sharedIndex = 0;
            int thumbIndex2 = 0;
            iter = sharedObjects.iterator();
            while (iter.hasNext() && (thumbIndex2 < thumbCount))
            {
                CosObjectInfo currentShared = (CosObjectInfo)iter.next();
                if (currentShared.getObjNum() == thumbRefs[thumbIndex2].getObjNum())
                    thumbIndexes[thumbIndex2++] = sharedIndex;
                ++sharedIndex;
            }

            // Positions become counts. thumbIndexes[i] becomes the number of shared objects from
            // thumbnail i up to the next one, and thumbSizes[i] the distance between their starts.
            // Positions 2 and 5 among 9 shared objects give counts 3 and 4.
            long lastOffset = getOffset(thumbRefs[0].getObjNum());
            for (int i = 0; i < thumbCount - 1; ++i)
            {
                thumbIndexes[i] = thumbIndexes[i + 1] - thumbIndexes[i];
                long olderOffset = lastOffset;
                lastOffset = getOffset(thumbRefs[i + 1].getObjNum());
                thumbSizes[i] = (int)(lastOffset - olderOffset);
            }

            // The last thumbnail runs to the end of the shared list: its count is what is left of
            // the list, and its size ends at the end of the last shared object.
            thumbIndexes[thumbCount - 1] = sharedObjects.count() - thumbIndexes[thumbCount - 1];
            int lastSharedOffset = ((CosObjectInfo)sharedObjects.last()).getObjNum();
            long endOffset = getEndOffset(lastSharedOffset);
            thumbSizes[thumbCount - 1] = (int)(endOffset - lastOffset);

            writeThumbHints();
        }

        // Each category table is written only when its list is non-empty; its start position is
        // stored under the key passed in.
        writeHintEntry(ASName.k_O, outlineObjects);
        writeHintEntry(ASName.k_A, threadObjects);
        writeHintEntryWithIndexes(ASName.k_V, acroFormObjects, acroFormDeferred);
        writeHintEntry(ASName.k_E, destObjects);
        writeHintEntry(ASName.k_L, pageLabelObjects);
        writeHintEntryWithIndexes(ASName.k_C, structTreeObjects, structTreeDeferred);
        writeHintEntryWithIndexes(ASName.k_R, renditionObjects, renditionDeferred);
        writeHintEntryWithIndexes(ASName.k_M, mediaClipObjects, mediaClipDeferred);
        // For each file-spec group this records its first object number, its object count, and the
        // byte span from the start of its first object to the end of its last.
        if (fileSpecCount != 0)
        {
            fileSpecFirstNums = new int[fileSpecCount];
            fileSpecCounts = new int[fileSpecCount];
            fileSpecOffsets = new int[fileSpecCount];
            for (int i = 0; i < fileSpecCount; ++i)
            {
                CosList fileSpec = (CosList)fileSpecGroups.get(i);
                int firstOffset = ((CosObjectInfo)fileSpec.first()).getObjNum();
                fileSpecFirstNums[i] = firstOffset;
                int count = fileSpec.count();
                fileSpecCounts[i] = count;
                int lastOffset = ((CosObjectInfo)fileSpec.last()).getObjNum();
                fileSpecOffsets[i] = (int)(getEndOffset(lastOffset) - getOffset(firstOffset));
            }

            writeFileSpecHints();
        }

        writeHintEntry(ASName.k_I, infoObjects);

        // The hint bytes are handed to the stream as decoded data with FlateDecode as its filter,
        // and out is cleared.
        linearizedStream.put(ASName.k_Filter, ASName.k_FlateDecode);
        linearizedStream.newDataDecoded(out.closeAndConvert());
        out = null;
    }

    /**
     * Writes the per-page table: a header of minimums and bit widths, then packed columns of
     * object counts, page lengths and shared-reference counts. Each page's shared-object indexes
     * follow, then a 4-bit zero per reference and the page-length column again. A column stores
     * value minus its minimum at width bitsNeeded(max - min), so counts 3, 7 and 5 give width 3
     * and values 0, 4, 2.
     */
    private void writeFirstPageHints()
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        int minPageObjs = minValue(pageObjCounts, pageCount);
        writeInt(minPageObjs);
        int firstPageOffset = (int)getOffset(firstPageDict.getObjNum());
        writeInt(firstPageOffset);
        int pageObjBits = bitsNeeded(maxValue(pageObjCounts, pageCount) - minPageObjs);
        writeShort(pageObjBits);
        int minOffsets = minValue(pageOffsets, pageCount);
        writeInt(minOffsets);
        int offsetBits = bitsNeeded(maxValue(pageOffsets, pageCount) - minOffsets);
        writeShort(offsetBits);
        // Three header fields are written as fixed zeros and offsetBits is repeated. The
        // shared-count and shared-index widths follow; the 4 written next matches the 4-bit
        // equivObjIds column below.
        writeInt(0);
        writeShort(0);
        writeInt(0);
        writeShort(offsetBits);
        int secondaryObjsBits = bitsNeeded(maxValue(pageSharedCounts, pageCount));
        writeShort(secondaryObjsBits);
        // Shared indexes are sized for totalObjCount rather than for the largest index; 9 objects
        // need bitsNeeded(9) = 4 bits.
        int secondaryIndexBits = bitsNeeded(totalObjCount);
        writeShort(secondaryIndexBits);
        writeShort(4);
        int bps = 8;
        writeShort(bps);

        writeBits(pageObjCounts, pageCount, minPageObjs, pageObjBits);
        writeBits(pageOffsets, pageCount, minOffsets, offsetBits);
        writeBits(pageSharedCounts, pageCount, 0, secondaryObjsBits);
        int totalPageSharedCount = 0;
        for (int i = 0; i < pageCount; ++i)
            totalPageSharedCount += pageSharedCounts[i];

        int[] secondaryIndexes = new int[totalPageSharedCount];
        int[] equivObjIds = new int[totalPageSharedCount];
        int arrayIndex = 0;
        Iterator iter = pageOrders.iterator();
        while (iter.hasNext())
        {
            CosList currentOrder = (CosList)iter.next();
            Iterator iter2 = currentOrder.iterator();
            while (iter2.hasNext())
            {
                CosObjectInfo currentObject = (CosObjectInfo)iter2.next();
                // Every object in a page order must be in objNumToIndex, which covers the first
                // page's flagged objects and remainingObjects; orderObjects places every flagged
                // page object in one of these.
                secondaryIndexes[arrayIndex] = objNumToIndex.get(currentObject.getObjNum());
                equivObjIds[arrayIndex++] = 0;
            }
        }
        writeBits(secondaryIndexes, totalPageSharedCount, 0, secondaryIndexBits);
        writeBits(equivObjIds, totalPageSharedCount, 0, 4);
        writeBits(pageOffsets, pageCount, minOffsets, offsetBits);
    }

    /**
     * Writes the shared-object table and stores its start under S. It holds the first remaining
     * object and its offset (both 0 when there is none), the first-page and total counts, a zero
     * width, and the minimum size with its width. Then come the size column and one zero bit per
     * object. Nothing is written when the shared list is empty.
     */
    private void writeSharedHints()
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        if (totalObjCount == 0)
            return;

        int offset = (int)out.getPosition();
        linearizedStream.put(ASName.k_S, offset);
        int firstRemainingObject = 0;
        int firstRemainingOffset = 0;
        if (remainingObjects.count() != 0)
        {
            firstRemainingObject = ((CosObjectInfo)remainingObjects.first()).getObjNum();
            firstRemainingOffset = (int)getOffset(firstRemainingObject);
        }
        writeInt(firstRemainingObject);
        writeInt(firstRemainingOffset);
        writeInt(firstPageObjCount);
        writeInt(totalObjCount);
        int signatureBits = 0;
        writeShort(signatureBits);
        int minObjectSize = minValue(objectSizes, totalObjCount);
        writeInt(minObjectSize);
        int objectSizeBits = bitsNeeded(maxValue(objectSizes, totalObjCount) - minObjectSize);
        writeShort(objectSizeBits);

        writeBits(objectSizes, totalObjCount, minObjectSize, objectSizeBits);

        int[] signatures = new int[totalObjCount];
        writeBits(signatures, totalObjCount, 0, 1);
    }

    /**
     * Writes the thumbnail table under T. It holds the first shared object and its offset, the
     * thumbnail count, and the widths and minimums for gaps, sizes and per-thumbnail object
     * counts. Then come the first object number, offset, count and span of sharedDeferred, all 0
     * when it is empty, followed by the three columns.
     */
    private void writeThumbHints()
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        if (thumbCount == 0)
            return;

        int offset = (int)out.getPosition();
        linearizedStream.put(ASName.k_T, offset);
        int startObj = ((CosObjectInfo)sharedObjects.first()).getObjNum();
        int startOfs = (int)getOffset(startObj);
        writeInt(startObj);
        writeInt(startOfs);
        writeInt(thumbCount);
        int gapBits = bitsNeeded(maxValue(thumbGaps, thumbCount));
        writeShort(gapBits);
        int minThumbLen = minValue(thumbSizes, thumbCount);
        writeInt(minThumbLen);
        int thumbLenBits = bitsNeeded(maxValue(thumbSizes, thumbCount) - minThumbLen);
        writeShort(thumbLenBits);
        int minXRefs = minValue(thumbIndexes, thumbCount);
        writeInt(minXRefs);
        int thumbXRefBits = bitsNeeded(maxValue(thumbIndexes, thumbCount) - minXRefs);
        writeShort(thumbXRefBits);
        int startDefObj = sharedDeferred.count();
        int startDefObjNum = 0;
        int startDefOfs = 0;
        int endDefOfs = 0;
        if (startDefObj != 0)
        {
            startDefObjNum = ((CosObjectInfo)sharedDeferred.first()).getObjNum();
            int endDefObjNum = ((CosObjectInfo)sharedDeferred.last()).getObjNum();
            startDefOfs = (int)getOffset(startDefObjNum);
            long endDefObjOffset = getEndOffset(endDefObjNum);
            endDefOfs = (int)(endDefObjOffset - getOffset(startDefObjNum));
        }
        writeInt(startDefObjNum);
        writeInt(startDefOfs);
        writeInt(startDefObj);
        writeInt(endDefOfs);

        writeBits(thumbGaps, thumbCount, 0, gapBits);
        writeBits(thumbIndexes, thumbCount, minXRefs, thumbXRefBits);
        writeBits(thumbSizes, thumbCount, minThumbLen, thumbLenBits);
    }

    /**
     * Writes the embedded-file table under B: the first group's start object and offset, the group
     * count, then widths taken from each maximum with minimums of 0, and a zero. The columns of
     * first object numbers, counts and spans follow.
     */
    private void writeFileSpecHints()
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        if (fileSpecCount == 0)
            return;

        int offset = (int)out.getPosition();
        linearizedStream.put(ASName.k_B, offset);
        writeInt(fileSpecFirstNums[0]);
        int objOffset = (int)getOffset(fileSpecFirstNums[0]);
        writeInt(objOffset);
        writeInt(fileSpecCount);
        int objNumBits = bitsNeeded(maxValue(fileSpecFirstNums, fileSpecCount));
        writeShort(objNumBits);
        int objCountBits = bitsNeeded(maxValue(fileSpecCounts, fileSpecCount));
        writeShort(objCountBits);
        int objLenBits = bitsNeeded(maxValue(fileSpecOffsets, fileSpecCount));
        writeShort(objLenBits);
        writeShort(0);

        writeBits(fileSpecFirstNums, fileSpecCount, 0, objNumBits);
        writeBits(fileSpecCounts, fileSpecCount, 0, objCountBits);
        writeBits(fileSpecOffsets, fileSpecCount, 0, objLenBits);
    }

    /**
     * Writes a fixed 16-byte record for one category and stores its start under key. The record
     * holds the first object number, its offset, the object count, and the span from the first
     * object's start to the last object's end. An empty list writes nothing and sets no key.
     */
    private void writeHintEntry(ASName key, CosList objects)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        if (objects.isEmpty())
            return;

        int offset = (int)out.getPosition();
        linearizedStream.put(key, offset);
        int outlineObj = ((CosObjectInfo)objects.first()).getObjNum();
        writeInt(outlineObj);
        long outlineOffset = getOffset(outlineObj);
        writeInt((int)outlineOffset);
        writeInt(objects.count());
        int lastOutlineObj = ((CosObjectInfo)objects.last()).getObjNum();
        long lastOutlineOffset = getEndOffset(lastOutlineObj);
        writeInt((int)(lastOutlineOffset - outlineOffset));
    }

    /**
     * Extends the record with the category's flagged objects: their count, a width sized for
     * totalObjCount, and each object's shared-object index. The index part is written only when
     * the category's own list is non-empty.
     */
    private void writeHintEntryWithIndexes(ASName key, CosList objects, CosList indexes)
        throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
    {
        if (objects.isEmpty())
            return;

        writeHintEntry(key, objects);
        int count = indexes.count();
        writeInt(count);
        int bits = bitsNeeded(totalObjCount);
        writeShort(bits);
        int[] actualIndexes = new int[count];
        int nextIndex = 0;
        Iterator iter = indexes.iterator();
        while (iter.hasNext())
        {
            CosObjectInfo objectInfo = (CosObjectInfo)iter.next();
            actualIndexes[nextIndex++] = objNumToIndex.get(objectInfo.getObjNum());
        }
        writeBits(actualIndexes, count, 0, bits);
    }

    /**
     * Replaces every list of entries, including pageOrders, with a list of CosObjectInfo keyed by
     * object number, so writeOutput works by object number from here on. bodyOutput, bodyTail,
     * firstPageOutput and firstPageTail are left as entries.
     */
    private void convertAll()
    {
        firstPageObjects = toStreamInfoList(firstPageObjects);
        CosList temp = new CosList();
        Iterator iter = pageGroups.iterator();
        while (iter.hasNext())
        {
            CosList pageSet = (CosList)iter.next();
            temp.add(toStreamInfoList(pageSet));
        }
        pageGroups = temp;

        temp = new CosList();
        iter = pageDeferred.iterator();
        while (iter.hasNext())
        {
            CosList pageSet = (CosList)iter.next();
            temp.add(toStreamInfoList(pageSet));
        }
        pageDeferred = temp;

        firstPageDeferred = toStreamInfoList(firstPageDeferred);

        temp = new CosList();
        iter = fileSpecGroups.iterator();
        while (iter.hasNext())
        {
            CosList fileSpecSet = (CosList)iter.next();
            temp.add(toStreamInfoList(fileSpecSet));
        }
        fileSpecGroups = temp;

        sharedObjects = toStreamInfoList(sharedObjects);
        sharedDeferred = toStreamInfoList(sharedDeferred);
        acroFormObjects = toStreamInfoList(acroFormObjects);
        acroFormDeferred = toStreamInfoList(acroFormDeferred);
        structTreeObjects = toStreamInfoList(structTreeObjects);
        structTreeDeferred = toStreamInfoList(structTreeDeferred);
        renditionObjects = toStreamInfoList(renditionObjects);
        renditionDeferred = toStreamInfoList(renditionDeferred);
        mediaClipObjects = toStreamInfoList(mediaClipObjects);
        mediaClipDeferred = toStreamInfoList(mediaClipDeferred);
        outlineObjects = toStreamInfoList(outlineObjects);
        threadObjects = toStreamInfoList(threadObjects);
        destObjects = toStreamInfoList(destObjects);
        infoObjects = toStreamInfoList(infoObjects);
        pageLabelObjects = toStreamInfoList(pageLabelObjects);
        namesObjects = toStreamInfoList(namesObjects);
        remainingObjects = toStreamInfoList(remainingObjects);

        temp = new CosList();
        iter = pageOrders.iterator();
        while (iter.hasNext())
        {
            CosList currentOrder = (CosList)iter.next();
            temp.add(toStreamInfoList(currentOrder));
        }
        pageOrders = temp;
    }

    /**
     * Members of object streams are replaced by their stream's info, and keying by object number
     * collapses several members of one stream into a single element. An empty list is returned
     * unchanged.
     */
    private CosList toStreamInfoList(CosList objects)
    {
        if (objects.isEmpty())
            return objects;

        CosList result = new CosList();
        Iterator iter = objects.iterator();
        for ( ; iter.hasNext(); )
        {
            ObjectEntry currentObject = (ObjectEntry)iter.next();
            CosObjectInfo objectInfo = currentObject.getInfo();
            if (objectInfo.isInObjectStream())
            {
                objectInfo = objectInfo.getStreamInfo();
            }
            result.add(objectInfo.getObjNum(), objectInfo);
        }
        return result;
    }

    /**
     * Absolute offset: the recorded position plus baseOffset, taken from the containing stream for
     * object-stream members. objectInfos must hold an entry for objNum.
     */
    private final long getOffset(int objNum)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObjectInfo currentObject = (CosObjectInfo)objectInfos.get(objNum);
        if (currentObject.isInObjectStream())
        {
            currentObject = currentObject.getStreamInfo();
        }

        return currentObject.getPos() + baseOffset;
    }

    /**
     * End of an object, taken as the start of the next object number. The highest number wraps to
     * object 1, and the cross-reference object ends at xrefOffset. This holds only when objects
     * are written in number order; with lastObjNum 40, object 40 ends where object 1 starts.
     */
    private final long getEndOffset(int objNum)
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        CosObjectInfo currentObject = (CosObjectInfo)objectInfos.get(objNum);
        if (currentObject.isInObjectStream())
            objNum = currentObject.getStreamInfo().getObjNum();

        if (objNum == xrefObjNum)
        {
            return xrefOffset + baseOffset;
        }

        objNum = (objNum == lastObjNum) ? 1 : objNum + 1;
        return getOffset(objNum);
    }

    /**
     * Minimum of the first arrayCount elements, or 0 when there are none.
     */
    private final int minValue(int[] array, int arrayCount)
    {
        if (arrayCount == 0)
            return 0;

        int min = Integer.MAX_VALUE;
        for (int i = 0; i < arrayCount; ++i)
        {
            if (array[i] < min)
                min = array[i];
        }

        return min;
    }

    /**
     * Maximum of the first arrayCount elements. Because it starts from 0, the result is never
     * negative and is 0 for an empty range.
     */
    private final int maxValue(int[] array, int arrayCount)
    {
        int max = 0;
        for (int i = 0; i < arrayCount; ++i)
        {
            if (array[i] > max)
                max = array[i];
        }

        return max;
    }

    /**
     * Counts bits up to and including the highest set bit: 0 gives 0, 1 gives 1, 4 gives 3 and 255
     * gives 8. Any negative value gives 32.
     */
    private final int bitsNeeded(int number)
    {
        int mask = 1 << 31;
        int bits = 32;
        for (int i = 0; i < 32; ++i)
        {
            if ((number & mask) != 0)
                return bits;
            number <<= 1;
            --bits;
        }

        return bits;
    }

    /**
     * Four bytes, most significant first; 0x01020304 is written as 01 02 03 04.
     */
    private final void writeInt(int numericValue)
        throws PDFIOException, IOException
    {
        out.write((byte)(numericValue >> 24));
        out.write((byte)(numericValue >> 16));
        out.write((byte)(numericValue >> 8));
        out.write((byte)numericValue);
    }

    /**
     * The low 16 bits, high byte first.
     */
    private final void writeShort(int shortValue)
        throws PDFIOException, IOException
    {
        out.write((byte)(shortValue >> 8));
        out.write((byte)shortValue);
    }

    /**
     * Packs each value minus min into bitCount bits, most significant first, running values on
     * across byte boundaries. Only the low bitCount bits of each difference are kept. The last
     * partial byte is padded with zeros, so each call starts and ends on a byte boundary. Values 5
     * and 2 at 3 bits give 101 and 010, written as the one byte 0xA8. bitCount 0 writes nothing.
     */
    private final void writeBits(int[] array, int arrayCount, int min,
                                 int bitCount)
        throws PDFIOException, IOException
    {
        int availBits = 8;
        byte outByte = 0;
        for (int arrayIndex = 0; arrayIndex < arrayCount; ++arrayIndex)
        {
            int bitsLeft = bitCount;
            int outValue = array[arrayIndex] - min;
            while (bitsLeft > 0)
            {
                // At a byte boundary, whole bytes are written directly while 8 or more bits
                // remain; a shorter rest starts a new partial byte.
                if (availBits == 8)
                {
                    if (bitsLeft >= 8)
                    {
                        bitsLeft -= 8;
                        out.write((byte)(outValue >> bitsLeft));
                    }
                    else
                    {
                        outByte = (byte)(outValue << (8 - bitsLeft));
                        availBits -= bitsLeft;
                        bitsLeft = 0;
                    }
                }
                else
                {
                    // Inside a partial byte, the value either fits in the free low bits or its top
                    // bits complete the byte, which is written before the rest continues.
                    if (availBits > bitsLeft)
                    {
                        outByte |=
                        (byte)((outValue << (availBits - bitsLeft) &
                                (0xFF >> (8 - availBits))));
                        availBits -= bitsLeft;
                        bitsLeft = 0;
                    }
                    else
                    {
                        out.write((byte)(outByte |
                                         ((outValue >> (bitsLeft - availBits) &
                                           (0xFF >> (8 - availBits))))));
                        bitsLeft -= availBits;
                        availBits = 8;
                        outByte = 0;
                    }
                }
            }
        }

        if (availBits < 8)
        {
            out.write(outByte);
        }
    }

    /**
     * Appends list2's elements to list1 in list2's iteration order.
     */
    private void appendAll(CosList list1, CosList list2)
    {
        Iterator iter = list2.iterator();
        while (iter.hasNext())
        {
            Object currentObject = iter.next();
            list1.add(currentObject);
        }
    }

    /**
     * Returns index mapped through firstRemap, or unchanged when no table was set.
     */
    int mapPrimary(int index)
    {
        if (firstRemap != null)
        {
            index = firstRemap.get(index);
        }
        return index;
    }

    /**
     * Unlike the other two maps, returns 0 rather than the index when no table was set.
     */
    int mapSecondary(int index)
    {
        int result = 0;
        if (secondRemap != null)
        {
            result = secondRemap.get(index);
        }
        return result;
    }

    int mapTertiary(int index)
    {
        if (thirdRemap != null)
        {
            index = thirdRemap.get(index);
        }
        return index;
    }

    /**
     * Returns the element at index of the list given to setObjectList, or null when no list was
     * set.
     */
    CosObject getObjectAt(int index)
    {
        CosObject result = null;
        if (objectList != null)
        {
            result = (CosObject)objectList.get(index);
        }
        return result;
    }

    /**
     * Entries of one kind, keyed by object number while the walk collects them. Whether the
     * group's objects may later move to the first-page or shared sections depends only on its
     * kind, through inSets.
     */
    private static final class LinearizationGroup
    {
        private final int kind;
        private CosList objects;

        private LinearizationGroup(int kind)
        {
            this.kind = kind;
            objects = new CosList();
        }

        boolean isInSet()
        {
            return inSets[kind];
        }

        boolean contains(int objectNum)
        {
            return objects.get(objectNum) != null;
        }

        void add(int objectNum, ObjectEntry entry)
        {
            objects.add(objectNum, entry);
        }

        int size()
        {
            return objects.size();
        }

        /**
         * Re-keys the entries by sequence number, giving first-registration order, and drops the
         * group's own list, so the group cannot be used afterwards.
         */
        CosList finish()
        {
            CosList result = new CosList();
            Iterator iter = objects.iterator();
            while (iter.hasNext())
            {
                ObjectEntry currentObject = (ObjectEntry)iter.next();
                result.add(currentObject.getSequence(), currentObject);
            }
            objects = null;
            return result;
        }

        /**
         * Indexed by kind: true for PAGE, SHARED, ACROFORM, STRUCTTREE, RENDITIONS and CLIPS,
         * whose objects may be flagged and moved out. Every other kind keeps an object in the
         * group that first registered it.
         */
        final boolean[] inSets =
        { false, true, false, true, true, true, true, true,
          false, false, false, false, false, false, false };
    }

    /**
     * Bookkeeping for one indirect object. It holds the kind and movability fixed at first
     * registration, the object's info, a sequence number from the enclosing instance's counter
     * that fixes output order, the first-page and deferred flags, and the last pass stamp.
     */
    final class ObjectEntry
        implements Comparable
    {
        private final int kind;
        private final boolean inSet;
        private final CosObjectInfo info;
        private final int sequence;
        private boolean inFirstPage;
        private boolean deferredObject;
        private int mark;

        private ObjectEntry(int kind, boolean inSet, CosObjectInfo info)
                throws PDFCosParseException, PDFIOException, PDFSecurityException
        {
            inFirstPage = false;
            deferredObject = false;
            this.kind = kind;
            this.inSet = inSet;
            this.info = info;
            this.sequence = ++sequenceCounter;
        }

        int getKind()
        {
            return kind;
        }

        boolean isInSet()
        {
            return inSet;
        }

        CosObjectInfo getInfo()
        {
            return info;
        }

        boolean isInFirstPage()
        {
            return inFirstPage;
        }

        /**
         * Has no effect on entries of non-movable kinds.
         */
        void markInFirstPage()
        {
            if (inSet)
                inFirstPage = true;
        }

        boolean isDeferredObject()
        {
            return deferredObject;
        }

        /**
         * Has an effect only after markInFirstPage has set the first-page flag.
         */
        void markDeferredObject()
        {
            if (inFirstPage)
                deferredObject = true;
        }

        int getMark()
        {
            return mark;
        }

        void setMark(int arg)
        {
            mark = arg;
        }

        int getSequence()
        {
            return sequence;
        }

        /**
         * Orders by sequence using subtraction; sequences are positive counts, so the difference
         * cannot overflow.
         */
        @Override
        public int compareTo(Object obj)
        {
            return sequence - ((ObjectEntry)obj).getSequence();
        }
    }

    private CosDocument document;
    private CosDictionary root;
    private int pageCount;
    private int pageIndex = -1;
    /**
     * Lets addObject accept the Type Catalog dictionary; only traverseRoot sets it.
     */
    private boolean inCatalog = false;
    private boolean includePages = false;
    private boolean includeStreams = false;
    private int fileSpecCount;
    /**
     * -1 until processPage meets the first page; every page-indexed list is later read at this
     * index.
     */
    private int firstPageIndex = -1;
    private CosDictionary firstPageDict;
    /**
     * Current marking generation, compared with each ObjectEntry's mark; it starts at 0 and only
     * grows.
     */
    private int pass;
    private boolean pageModeOutlines;
    private CosList contentObjects = new CosList();
    private CosList thumbObjects = new CosList();
    private LinearizationGroup currentGroup;
    private LinearizationGroup fileSpecGroup;
    /**
     * One ObjectEntry per indirect object number, shared by every group the object joins.
     */
    private CosList entriesByNum = new CosList();
    private CosList groups = new CosList();
    /**
     * addObject's explicit stack, three slots per frame; stackTop is the next free slot.
     */
    private Object[] stackBuffer = null;
    private int stackTop = 0;
    /**
     * Compares by reference, so only the very same dictionary object counts as being on the path.
     */
    private final Set<CosDictionary> pageTreePath =
        Collections.newSetFromMap(new IdentityHashMap<CosDictionary, Boolean>());

    private int mode;

    private CosListInt firstRemap;
    private CosListInt secondRemap;
    private CosList objectList;
    private CosListInt thirdRemap;

    /**
     * The lists below hold ObjectEntry values from prepare until convertAll, and CosObjectInfo
     * keyed by object number after it.
     */
    private CosList firstPageObjects;
    private CosList pageGroups;
    private CosList pageDeferred;
    private CosList firstPageDeferred;
    private CosList fileSpecGroups;
    private CosList sharedObjects;
    private CosList sharedDeferred;
    private CosList acroFormObjects;
    private CosList acroFormDeferred;
    private CosList structTreeObjects;
    private CosList structTreeDeferred;
    private CosList renditionObjects;
    private CosList renditionDeferred;
    private CosList mediaClipObjects;
    private CosList mediaClipDeferred;
    private CosList outlineObjects;
    private CosList threadObjects;
    private CosList destObjects;
    private CosList infoObjects;
    private CosList pageLabelObjects;
    private CosList namesObjects;
    private CosList bodyOutput;
    private CosList bodyTail;
    private CosList firstPageOutput;
    private CosList firstPageTail;
    /**
     * Flagged objects of the other pages and of the movable categories that are not already in the
     * first-page section.
     */
    private CosList remainingObjects;
    /**
     * Object infos indexed by object number, supplied to writeOutput.
     */
    private CosList objectInfos;
    private CosStream linearizedStream;
    private int xrefObjNum;
    private int lastObjNum;
    private long baseOffset;
    private long xrefOffset;
    private OutputByteStream out;
    private int firstPageObjCount;
    private int totalObjCount;
    private int[] objectSizes;
    /**
     * Maps an object number to its position in the shared-object list built in writeOutput.
     */
    private CosListInt objNumToIndex;
    private CosList pageOrders;
    private int[] pageObjCounts;
    private int[] pageOffsets;
    private int[] pageSharedCounts;
    private int thumbCount;
    private CosObject[] thumbRefs;
    private int[] thumbGaps;
    private int[] thumbIndexes;
    private int[] thumbSizes;
    private int[] fileSpecFirstNums;
    private int[] fileSpecCounts;
    private int[] fileSpecOffsets;
    /**
     * Counts ObjectEntry constructions; the first entry gets sequence 1.
     */
    private int sequenceCounter;

    // Object kinds; each is also the index of its group in "groups".
    private static final int ROOT = 0;
    private static final int PAGE = 1;
    private static final int FILESPEC = 2;
    private static final int SHARED = 3;
    private static final int ACROFORM = 4;
    private static final int STRUCTTREE = 5;
    private static final int RENDITIONS = 6;
    private static final int CLIPS = 7;
    private static final int OUTLINES = 8;
    private static final int THREADS = 9;
    private static final int DESTINATIONS = 10;
    private static final int INFO = 11;
    private static final int PAGELABELS = 12;
    /**
     * NAMES also receives page-tree nodes and every object reached only by the final sweep.
     */
    private static final int NAMES = 13;

    // Traversal modes of addObject.
    private static final int NONE = 0;           // register the object only
    private static final int OWNKIDS = 1;        // register the object and its direct kids
    private static final int ALLKIDS = 2;        // register everything reachable
    private static final int KIDS_ONLY = 3;      // skip the object, walk all of its kids
    private static final int GRANDKIDS_ONLY = 4; // skip the object and its kids, walk everything below

}
