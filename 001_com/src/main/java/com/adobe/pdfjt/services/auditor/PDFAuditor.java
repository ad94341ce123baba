/*
 * Breaks a parsed PDF's bytes down by category and returns a map from category name to byte count.
 * auditPDF first walks every indirect object by number and classifies it (graphics states, images,
 * fonts, forms, links, thumbnails, piece info, object streams). It then walks the pages for
 * resources, annotations and content, reads catalog-level entries such as embedded files, the
 * structure tree, outlines, AcroForm and named destinations, and ends with an estimated xref size
 * and a remainder called overhead. The boolean array visitedObjects is indexed by object number
 * and shared by every helper, so measureObjectSize and the resource pass count an indirect object
 * only the first time they reach it. Because of this, the order of the passes decides which
 * category an object shared between features lands in.
 */
package com.adobe.pdfjt.services.auditor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosObjectStream;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRoot;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PDFAuditor {

    /**
     * Indexed by object number and set to true once an object's bytes have been charged to a
     * category. After that, measureObjectSize returns 0 for the object and the resource pass skips
     * it. It is reallocated at the start of each auditPDF, so one instance running two audits at
     * the same time would mix their marks.
     */
    private boolean[] visitedObjects;
    /**
     * Object count read from the CosDocument at the start of an audit. It sizes visitedObjects and
     * bounds the object-number loops in auditPDF and getCrossReferenceTableSize, both of which
     * start at 1.
     */
    private int numObjects;

    /**
     * Keys of the returned map. createCategoryMap seeds each of them with 0 except EMBEDDED_FILES,
     * which appears in the result only when the catalog has an embedded-files name tree.
     */
    public final static String ACRO_FORMS               = "Acrobat Forms*";
    public final static String BOOKMARKS                = "Bookmarks";
    public final static String COMMENTS_AND_3D          = "Comments and 3D Content";
    public final static String CONTENT_STREAMS          = "Content Streams";
    public final static String COLOR_SPACES             = "Color Spaces*";
    public final static String DOC_OVERHEAD             = "Document Overhead*";
    public final static String EMBEDDED_FILES           = "Embedded Files*";
    public final static String EXT_GRAPHIC_STATES       = "Extended Graphic States";
    public final static String FILE_SIZE                = "Total file Size";
    public final static String FONTS                    = "Fonts";
    public final static String IMAGES                   = "Images";
    public final static String LINK_ANNOTATIONS         = "Link Annotations";
    public final static String NAMED_DESTINATIONS       = "Named Destinations*";
    public final static String OBJECT_COMPRESSION       = "Object compression size reduction";    
    public final static String STRUCTURE_INFO           = "Structure Info*";
    public final static String THUMBNAILS               = "Thumbnails";
    public final static String XOBJECT_FORMS            = "XObject Forms";
    public final static String XREF_TABLE               = "Cross Reference Table";
    public final static String SHADING                  = "Shading Info*";
    public final static String PATTERN                  = "Pattern Info*";
    public final static String WEB_CAPTURE              = "Web Capture Info";
    public final static String PIECE_INFO               = "Piece Info";
    
    /**
     * This method audits the input PDF document
     * and returns a <Code>HashMap<String, Long></Code>
     * containing the audit results. 
     * Where: key is Category name, and value is Size in Bytes     
     * @return Hashmap Containing the results of the audit
     * @throws PDFIOException when problems are encountered with the input stream.
     * @throws PDFSecurityException when the document is password protected.
     * @throws PDFInvalidDocumentException when the parameter is not a representation 
     *          of a valid PDF document.
     * @throws IOException when problems are encountered reading decoded object streams        
     */
    public HashMap<String, Long> auditPDF(final PDFDocument inputDoc) 
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, IOException {
        
        //Initialize the map of results
        HashMap<String, Long> auditMap = createCategoryMap();     
        // Read before any walking. At the end it becomes the FILE_SIZE value and the total from
        // which DOC_OVERHEAD is derived.
        long docFileSize = inputDoc.getFileSize();
        
        final CosDocument cosDoc = inputDoc.getCosDocument();
        numObjects = cosDoc.getNumObjects(); 
        // A fresh all-false array, so this audit starts with nothing counted; every number the
        // loop below visits, 1 to numObjects-1, is a valid index.
        visitedObjects = new boolean[numObjects];
  
        //indirect objects
        for (int objNum = 1; objNum < numObjects; objNum++)
        {
            CosObject obj = cosDoc.getIndirectObjectByNumber(objNum);
            if (obj != null)
            {
                // An object already charged while measuring an earlier-numbered one, such as a
                // font file stream reached through its font dictionary, is skipped entirely and
                // not classified a second time.
                if (visitedObjects[objNum])
                    continue;
                
                if (obj instanceof CosObjectStream)
                {
                    CosObjectStream objStm = (CosObjectStream)obj;
                    // The object stream itself is not marked visited here; its saving is summed
                    // with that of every other object stream into OBJECT_COMPRESSION.
                    long objStmSavings = getObjectStreamSavings(objStm);                        
                    long current = auditMap.get(OBJECT_COMPRESSION);
                    auditMap.put(OBJECT_COMPRESSION, current + objStmSavings);
                }
                     
                //Extended Graphic States    
                if(hasExtGStateKeys(obj))
                {
                    CosDictionary extGStates = getDictionaryEntry((CosDictionary)obj, ASName.k_ExtGState);
                    for (ASName key : extGStates.getKeys())
                    {
                        long extGStateSize = measureObjectSize(extGStates.get(key));
                        long current = auditMap.get(EXT_GRAPHIC_STATES);
                        auditMap.put(EXT_GRAPHIC_STATES, current + extGStateSize);
                    }
                }
                
                // Catches graphics-state objects found directly by number through their /Type,
                // including ones no resource dictionary seen so far refers to.
                if (isExtGState(obj))
                {
                    long extGStateSize = measureObjectSize(obj);
                    long current = auditMap.get(EXT_GRAPHIC_STATES);
                    auditMap.put(EXT_GRAPHIC_STATES, current + extGStateSize);
                } 
                
                //Image XObjects
                if (isImageXObject(obj))
                { 
                    // measureObjectSize also walks the image's stream dictionary, so indirect
                    // objects it references, such as a color space stream, are charged to IMAGES
                    // and later skipped by the color space pass.
                    long imageSize = measureObjectSize(obj);
                    long current = auditMap.get(IMAGES);
                    auditMap.put(IMAGES, current + imageSize);
                } 
                
                //Font
                if(isFont(obj))
                {
                    // Includes everything the font dictionary reaches indirectly, such as
                    // descriptors and embedded font programs, because measureObjectSize recurses
                    // through them.
                    long fontSize = measureObjectSize(obj);
                    long current = auditMap.get(FONTS);
                    auditMap.put(FONTS, current + fontSize);
                }
                
                //Form XObject
                if (isFormXObject(obj))
                {                                            
                    // The recursion reaches the form's /Resources as well. Fonts or images with a
                    // higher object number than the form are therefore charged to XOBJECT_FORMS,
                    // not to their own categories.
                    long formXObjectSize = measureObjectSize(obj);
                    long current = auditMap.get(XOBJECT_FORMS);
                    auditMap.put(XOBJECT_FORMS, current + formXObjectSize);
                }
                
                //Link Annotations               
                if (isLinkAnnotation(obj))
                {               
                    // Uses getSizeInBytes instead of measureObjectSize, so only the annotation's
                    // own bytes count and nothing it references is walked or marked. Marking it
                    // visited makes any later measureObjectSize walk that reaches it add nothing.
                    long linkAnnotationSize = obj.getSizeInBytes();
                    visitedObjects[objNum] = true;
                    long current = auditMap.get(LINK_ANNOTATIONS);
                    auditMap.put(LINK_ANNOTATIONS, current + linkAnnotationSize);
                }
                
                //Thumbnails
                if (hasThumbnail(obj))
                {            
                    // The /Thumb value is measured rather than the page dictionary holding it, so
                    // the page itself stays unmarked.
                    long thumbNailSize = measureObjectSize(((CosDictionary)obj).get(ASName.k_Thumb));
                    long current = auditMap.get(THUMBNAILS);
                    auditMap.put(THUMBNAILS, current + thumbNailSize);
                }      
         
                //PieceInfo
                if (hasPieceInfo(obj))
                {
                   // Same pattern for /PieceInfo on any dictionary or stream. When the catalog is
                   // among the numbered objects, its entry is charged here, and getRootPieceInfo
                   // later measures to 0 because everything under it is already visited.
                   long pieceInfoSize = measureObjectSize(((CosDictionary)obj).get(ASName.k_PieceInfo));
                   long current = auditMap.get(PIECE_INFO);
                   auditMap.put(PIECE_INFO, current + pieceInfoSize);
                }
             }   
        }
        
        PDFCatalog cat = inputDoc.requireCatalog();
        //Pages and content streams
        long contentSize = 0;  
        // The page pass runs after the object pass, so resources and contents already charged
        // there are skipped through visitedObjects.
        for (java.util.Iterator<PDFPage> pageIter = inputDoc.requirePages().iterator(); pageIter.hasNext(); )
        {
            PDFPage page = pageIter.next();         
            //Form XObjects
            //Color spaces
            //Shading
            //Patterns                
            PDFResources rsc = page.getResources();
            // Passing null gives each page a fresh set of entered forms. A form shared by several
            // pages is rewalked for each page, but visitedObjects keeps its resources from being
            // counted twice.
            if (rsc != null)
                auditMap = collectResourceSizes(rsc, auditMap, null);
         
            //Annotations         
            auditMap = collectAnnotationSizes(page, auditMap);
                
            //Content Streams 
            PDFContents content = page.getContents();
            // contentSize is a local running total over all pages and is then stored with put,
            // replacing the seeded CONTENT_STREAMS value. For example, pages with 3000 bytes, no
            // contents (0) and 1200 bytes give 4200.
            contentSize += getContentsSize(content);
        }           
        auditMap.put(CONTENT_STREAMS, contentSize);
    
        //EmbeddedFiles
        long embeddedFileSize = 0;
        PDFNameDictionary nameDictionary = cat.getNameDictionary();
        if (nameDictionary != null)
        {
            PDFNamedEmbeddedFiles embeddedFiles = nameDictionary.getNamedEmbeddedFiles();
            if (embeddedFiles != null)
            {
                // The name tree is estimated by the length of its string form, and each embedded
                // file's getLength() is added to that. Nothing here reads or marks visitedObjects.
                // For example, a 120-character string form with files of 5000 and 800 gives 5920.
                embeddedFileSize += embeddedFiles.toString().length();
                Iterator<ASString> embeddedFilesKeyIterator = embeddedFiles.keyIterator();
                while ( embeddedFilesKeyIterator.hasNext() )
                {
                   ASString key = embeddedFilesKeyIterator.next();
                   embeddedFileSize += embeddedFiles.getEntry(key).getEmbeddedFile().getLength();
                }   
                // Written with put because EMBEDDED_FILES has no seeded value; when there is no
                // embedded-files tree the key stays out of the map.
                auditMap.put(EMBEDDED_FILES, embeddedFileSize);
            }
        }                                      
      
        //StructureInfo
        final PDFStructureRoot structRoot = cat.getStructureRoot();
        if (structRoot != null)
        {
            // measureObjectSize walks the whole structure tree from its root, skipping elements
            // already charged elsewhere.
            long structRootSize = measureObjectSize(structRoot.getCosObject());
            auditMap.put(STRUCTURE_INFO, structRootSize);
        }
             
        //Bookmarks (Outlines)  
        long outlinesSize = 0;
        final PDFBookmarkRoot bookMarkRoot = cat.getBookmarkRoot();
        if (bookMarkRoot != null)
        {
            // The outline tree is walked the same way, so only outline items not yet counted add
            // bytes.
            outlinesSize = measureObjectSize(bookMarkRoot.getCosObject());
            auditMap.put(BOOKMARKS, outlinesSize);
        }
         
        //AcroForms
        if (cosDoc.getRoot().containsKey(ASName.k_AcroForm))
        {
            // By now widgets have been charged to ACRO_FORMS and marked visited by
            // collectAnnotationSizes. Walking /AcroForm, whose fields may be those same widget
            // dictionaries as the PDF format allows, therefore adds only what was not counted yet.
            // The result is added to the running value rather than replacing it.
            long acroFormSize = measureObjectSize((cosDoc.getRoot().get(ASName.k_AcroForm)));
            long current = auditMap.get(ACRO_FORMS);
            auditMap.put(ACRO_FORMS, current + acroFormSize);
        }
  
        //WebCapture - SpiderInfo 
        CosDictionary spiderInfo = cat.getDictionaryDictionaryValue(ASName.k_SpiderInfo);
        if (spiderInfo != null)
        {
            // The /SpiderInfo dictionary from the catalog is measured with the same once-only
            // walk.
            long webCaptureSize = measureObjectSize(spiderInfo);
            auditMap.put(WEB_CAPTURE, webCaptureSize);
        }
            
        //XRef Table     
        long xRefTableSize = getCrossReferenceTableSize(cosDoc);
        // An estimate from the object count, not a measurement of the xref section; see
        // getCrossReferenceTableSize.
        auditMap.put(XREF_TABLE,  xRefTableSize);
        
        // Named Destinations
        if (hasNamedDestinations(cosDoc) )
        {
            // Only reached when the catalog's /Names has /Dests, so NAMED_DESTINATIONS otherwise
            // keeps its seeded 0.
            long namedDests = getNamedDestinationsSize(cosDoc);
            auditMap.put(NAMED_DESTINATIONS, namedDests);
        }
            
        // Root Piece Info
        CosObject pieceInfo = getRootPieceInfo(cosDoc);
        if (pieceInfo != null)
        {
            // Often 0 when the object pass already charged the catalog's piece info through
            // hasPieceInfo.
            long rootPieceInfo = measureObjectSize(pieceInfo);
            long current = auditMap.get(PIECE_INFO);
            auditMap.put(PIECE_INFO,  current + rootPieceInfo);
        }
        
        //DocOverhead
        //This is difference between docSize and track sizes
        long docOverhead = docFileSize - sumSizes(auditMap);
        auditMap.put(DOC_OVERHEAD, docOverhead);      
              
        // FILE_SIZE is stored last so that it is not part of the sum above.
        auditMap.put(FILE_SIZE, docFileSize);
   
        return auditMap;        
    }
 
    /**
     * Seeding zeros lets every "current + size" update unbox auditMap.get without meeting a null.
     * A new category updated that way must be added here; EMBEDDED_FILES is absent and is only
     * ever written with put.
     */
    private HashMap<String, Long> createCategoryMap() 
    {
        HashMap<String, Long> map = new HashMap<String, Long>();
        map.put(ACRO_FORMS, 0L);
        map.put(BOOKMARKS, 0L);
        map.put(COLOR_SPACES, 0L);
        map.put(COMMENTS_AND_3D, 0L);
        map.put(SHADING, 0L);
        map.put(PATTERN, 0L);        
        map.put(CONTENT_STREAMS, 0L);
        map.put(DOC_OVERHEAD, 0L);
        map.put(EXT_GRAPHIC_STATES, 0L);
        map.put(FILE_SIZE, 0L);
        map.put(FONTS, 0L);
        map.put(IMAGES, 0L);
        map.put(LINK_ANNOTATIONS, 0L);
        map.put(NAMED_DESTINATIONS, 0L);
        map.put(THUMBNAILS, 0L);
        map.put(STRUCTURE_INFO, 0L);
        map.put(XOBJECT_FORMS, 0L);
        map.put(PIECE_INFO, 0L);
        map.put(XREF_TABLE, 0L);
        map.put(WEB_CAPTURE, 0L);
        map.put(OBJECT_COMPRESSION, 0L);
        return map;
    }

    /**
     * Decodes the whole object stream and returns its getLength() minus the number of decoded
     * bytes available; for example, 1000 and 600 give 400.
     */
    private long getObjectStreamSavings(CosObjectStream objStm) throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException {   
        final InputByteStream stream = objStm.getStreamDecoded(); 
        final long decodedLen = stream.bytesAvailable();  
        return objStm.getLength() - decodedLen; 
    }

    /**
     * Widgets go to ACRO_FORMS, and markup or 3D annotations go to COMMENTS_AND_3D, each by its
     * own getSizeInBytes without walking its children. Other annotation classes are not counted
     * here. The same map is mutated and returned.
     */
    private HashMap<String, Long> collectAnnotationSizes(PDFPage page, HashMap<String, Long> auditMap )               
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (page.hasAnnotations())
        {
            PDFAnnotationIterator annotIter = page.getAnnotationList().iterator();
            while ( annotIter.hasNext() )
            {
                final PDFAnnotation annot = annotIter.next();
                if (annot instanceof PDFAnnotationWidget)
                {
                    //AcroForms widgets
                    CosObject annotObj = annot.getCosObject();
                    auditMap.put(ACRO_FORMS, auditMap.get (ACRO_FORMS) + (annotObj.getSizeInBytes()));                                          
                    // Marking the widget visited is what lets the later AcroForm walk skip it.
                    visitedObjects[annotObj.getObjNum()] = true;
                    
                } else if ( (annot instanceof PDFAnnotationMarkup ) 
                    || (annot instanceof PDFAnnotation3D))
                {
                    //Comments and 3D Annotations 
                    CosObject annotObj = annot.getCosObject();
                    auditMap.put(COMMENTS_AND_3D, auditMap.get(COMMENTS_AND_3D) + (annotObj.getSizeInBytes()));                                        
                    visitedObjects[annotObj.getObjNum()] = true;
                }                
            }
        }
        return auditMap;
    }

    /**
     * True for a dictionary or stream that has /ExtGState among its keys, which is how the object
     * pass recognizes resource dictionaries. The type of the value is not checked here.
     */
    private boolean hasExtGStateKeys(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (obj != null)
        {
            int inObjType = obj.getType();        
            // 6: dictionary, 7: stream
            if ((inObjType == CosObject.t_Dictionary || inObjType == CosObject.t_Stream))
            {
                CosDictionary extGStateDict = (CosDictionary) obj;
                if ( extGStateDict.getKeys().contains(ASName.k_ExtGState))
                    return true;
            }
         }
         return false;
    }

    /**
     * Requires the catalog to have /Names and that dictionary to have /Dests; auditPDF uses it to
     * decide whether NAMED_DESTINATIONS is written at all.
     */
    private boolean hasNamedDestinations(CosDocument doc) throws PDFCosParseException, PDFIOException, PDFSecurityException 
    {  
        CosDictionary docRoot = doc.getRoot();
        if (docRoot.containsKey(ASName.k_Names))
        {
            CosDictionary docNames = docRoot.getCosDictionary (ASName.k_Names);
            return docNames.containsKey(ASName.k_Dests);
        } 
        else
        {
            return false;
        }
    }

    /**
     * Measures the /Dests tree under the catalog's /Names. It returns 0 if either key is missing,
     * or if everything it reaches was already counted.
     */
    private long getNamedDestinationsSize(CosDocument doc) throws PDFCosParseException, PDFIOException, PDFSecurityException 
    {  
        long sizeInBytes = 0;
        CosDictionary docRoot = doc.getRoot();
        if (docRoot.containsKey(ASName.k_Names))
        {
            CosDictionary docNames = (CosDictionary) docRoot.get(ASName.k_Names);
            if (docNames.containsKey(ASName.k_Dests))
            {
                sizeInBytes = measureObjectSize(docNames.get(ASName.k_Dests));
            }
        }
        return sizeInBytes;    
    }

    /**
     * Returns the catalog's /PieceInfo value, or null when the key is absent, in which case
     * auditPDF skips the root piece-info step.
     */
    private CosObject getRootPieceInfo(CosDocument doc) throws PDFCosParseException, PDFIOException, PDFSecurityException 
    {
        CosDictionary docRoot = doc.getRoot();
        if (docRoot.containsKey(ASName.k_PieceInfo))
        {
            return docRoot.get(ASName.k_PieceInfo);
        } 
        return null;    
    }

    /**
     * Matches by /Type ExtGState only. A graphics-state dictionary without /Type is counted only
     * when reached through a resource dictionary's /ExtGState entry.
     */
    private boolean isExtGState(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (obj != null)
        {
            int inObjType = obj.getType();
            if ((inObjType == CosObject.t_Dictionary || inObjType == CosObject.t_Stream))
            {
                CosDictionary extGStateDict = (CosDictionary) obj;
                if (extGStateDict.getTypeName() == ASName.k_ExtGState)
                    return true;
            }
        }
        return false;
    } 

    private boolean isImageXObject(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Only streams that have Subtype Image and either Type XObject or no Type entry match,
        // as in the form test below.
        if (obj != null && obj.getType() == CosObject.t_Stream)
        {   
            CosStream xObjStmDict = (CosStream)obj;
            if ((xObjStmDict.getTypeName() == ASName.k_XObject 
                    || xObjStmDict.getTypeName() == null)
                && xObjStmDict.getSubTypeName() == ASName.k_Image)
                return true;
        }
        return false;
    } 

    /**
     * Requires an explicit /Type of Font; a dictionary or stream with no /Type returns false.
     */
    private boolean isFont(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (obj != null)
        {
            int inObjType = obj.getType();        
            if ( (inObjType == CosObject.t_Dictionary) || (inObjType == CosObject.t_Stream))
            {
                CosDictionary fontDict = (CosDictionary)obj;
                if (fontDict.getTypeName() != null)
                {
                    return (fontDict.getTypeName() == ASName.k_Font);
                }
            }
        }
        return false;
    }

    /**
     * Any dictionary or stream with a /Thumb key qualifies, whatever its own /Type is.
     */
    private boolean hasThumbnail(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException
    { 
        if (obj != null)
        {
            int inObjType = obj.getType();        
            if ( (inObjType == CosObject.t_Dictionary) || (inObjType == CosObject.t_Stream))
            {
                CosDictionary pageDict = (CosDictionary)obj;
                return pageDict.getKeys().contains(ASName.k_Thumb);
            }
        }
        return false;           
    }

    /**
     * Same test as isImageXObject with /Form in place of /Image, so a stream without /Type still
     * matches when its /Subtype is Form.
     */
    private boolean isFormXObject(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        if (obj != null && obj.getType() == CosObject.t_Stream)
        {   
            CosStream xObjStmDict = (CosStream)obj;
            if ((xObjStmDict.getTypeName() == ASName.k_XObject 
                    || xObjStmDict.getTypeName() == null)
                 && xObjStmDict.getSubTypeName() == ASName.k_Form)
                return true;
        }
        return false;
    }

    /**
     * Needs both /Type Annot and /Subtype Link, so a link annotation that omits /Type is not
     * matched here.
     */
    private boolean isLinkAnnotation(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException 
    {
        if (obj != null)
        {
            int inObjType = obj.getType();        
            if ((inObjType == CosObject.t_Dictionary || inObjType == CosObject.t_Stream))
            {
                CosDictionary annotDict = (CosDictionary)obj;
                if (annotDict.getTypeName() == ASName.k_Annot && annotDict.getSubTypeName() == ASName.k_Link)
                    return true;
            }
        }
        return false;
    }

    /**
     * Any dictionary or stream with a /PieceInfo key qualifies; auditPDF measures that value, not
     * the holder.
     */
    private boolean hasPieceInfo(CosObject obj) throws PDFCosParseException, PDFIOException, PDFSecurityException
    { 
        if (obj != null)
        {
            int inObjType = obj.getType();        
            if ((inObjType == CosObject.t_Dictionary || inObjType == CosObject.t_Stream))
            {
                CosDictionary objDict = (CosDictionary)obj;
                return objDict.getKeys().contains(ASName.k_PieceInfo);
            }
        }
        return false;           
    }

    /**
     * Counts the non-null indirect objects and, unless some stream has /Type XRef, charges 20
     * bytes each; with such a stream the estimate is 0. For example, 150 objects and no xref
     * stream give 3000. It relies on numObjects having been set by auditPDF.
     */
    private long getCrossReferenceTableSize(CosDocument doc) throws PDFCosParseException, PDFIOException, PDFSecurityException 
    {
        long totalSlots = 0;
        long objectCount = 0;
        boolean hasXrefStream = false;
        for (int objNum = 1; objNum < numObjects; objNum++)
        {
            CosObject obj = doc.getIndirectObjectByNumber(objNum);
            if (obj != null)
            {
                ++objectCount;
                if (obj != null && obj.getType() == CosObject.t_Stream)
                {
                    CosDictionary objDict =  (CosDictionary)obj;
                    if (objDict.getTypeName() == ASName.k_XRef)
                        hasXrefStream = true;
                }
            }
        }
        // a classic xref table takes 20 bytes per entry
        if (!hasXrefStream)
            totalSlots = objectCount * 20;
        
        return totalSlots;
    }

    /**
     * Returns the bytes of every not-yet-visited indirect object reachable from obj, marking each
     * one as it goes. A direct object adds nothing itself, but its dictionary values or array
     * elements are still walked. For example, an indirect dictionary of 200 bytes holding a direct
     * dictionary that refers to a 50-byte indirect object gives 250 on the first call and 0 on a
     * repeat call.
     */
    private long measureObjectSize(CosObject obj) 
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        long size = 0;
        
        if (obj == null)
            return size;
        
        if (obj.isIndirect())
        {
            // Returning at once without walking children is enough, because they were walked on
            // the first visit. Setting the mark before recursing also ends reference cycles.
            if (visitedObjects[obj.getObjNum()] == true)
            {
                return 0;
            }
            visitedObjects[obj.getObjNum()] = true;
            size += obj.getSizeInBytes();
        }
        int inObjType = obj.getType();        
        // 7: stream, 6: dictionary, 5: array
        if (inObjType == CosObject.t_Stream || inObjType == CosObject.t_Dictionary)
        {
            //walk everything and get the sizes
            CosDictionary dictObj = (CosDictionary)obj;
            for(ASName key : dictObj.getKeys())
            {
                CosObject dictObjVal = dictObj.get(key);
                size += measureObjectSize(dictObjVal);
            }
        }
        else if (inObjType == CosObject.t_Array)
        {
            CosArray arrayObj = (CosArray)obj;
            Iterator<CosObject> arrayIter = arrayObj.iterator();
            while (arrayIter.hasNext())
            {
                CosObject arrayObjElem = arrayIter.next();
                size += measureObjectSize(arrayObjElem);
            }
        }
        
        return size;
      
    }

    /**
     * Color spaces, shadings and patterns count only when they are indirect and not yet visited,
     * using their own getSizeInBytes without walking what they reference; direct ones add nothing.
     * Forms are not sized here, since the object pass counts them, and only their resources are
     * walked recursively. formStreamObjNums holds the form object numbers already entered during
     * this page's walk, so a form that refers to itself, or a loop of forms, ends.
     */
    private HashMap<String, Long> collectResourceSizes(PDFResources rsc, HashMap<String, Long> auditMap, Set<Integer> formStreamObjNums) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (rsc == null)
            return auditMap;

        if (formStreamObjNums == null)
            formStreamObjNums = new HashSet<Integer>();
        
        //Color spaces
        PDFColorSpaceMap colorSpaceMap = rsc.getColorSpaceMap();
        if (colorSpaceMap != null)
        {
            for (ASName name : colorSpaceMap.keySet())
            { 
                CosObject colorSpaceCosObj = colorSpaceMap.get(name).getCosObject();
                if(colorSpaceCosObj.isIndirect())
                {
                    if (visitedObjects[colorSpaceCosObj.getObjNum()] ==  false)
                    {
                        long current = auditMap.get(COLOR_SPACES);
                        auditMap.put(COLOR_SPACES, current + colorSpaceCosObj.getSizeInBytes());
                        visitedObjects[colorSpaceCosObj.getObjNum()] = true;
                    }
                }
            }
         }
                  
         //Shading
         PDFShadingMap shadingMap = rsc.getShadingMap();
         if (shadingMap != null)
         {
             for (ASName shadingName : shadingMap.keySet())
             {
                 CosObject shadingCosObj = shadingMap.get(shadingName).getPDFCosObject().getCosObject();
                 if (shadingCosObj.isIndirect())
                 {
                     if (visitedObjects[shadingCosObj.getObjNum()] ==  false)
                     {
                         long current = auditMap.get(SHADING);
                         auditMap.put(SHADING, current + shadingCosObj.getSizeInBytes());
                         visitedObjects[shadingCosObj.getObjNum()] = true;
                     }
                 }                               
             }
         }
        //Patterns        
        PDFPatternMap patternMap = rsc.getPatternMap();
        if (patternMap != null)
        {
           for (ASName patName : patternMap.keySet())
           {
               CosObject patternCosObj =  patternMap.get(patName).getPDFCosObject().getCosObject();  
               if (patternCosObj.isIndirect())
               {
                   if (visitedObjects[patternCosObj.getObjNum()] ==  false)
                   {
                       long current = auditMap.get(PATTERN);
                       auditMap.put(PATTERN, current + patternCosObj.getSizeInBytes());
                       visitedObjects[patternCosObj.getObjNum()] = true;
                   }
               }
           }
        }
                           
       //XObject Forms
       PDFXObjectMap xObjMap = rsc.getXObjectMap();
       if (xObjMap != null)
       {
           for (ASName xObjectName : xObjMap.keySet())
           {
               final PDFXObject xObj = xObjMap.get(xObjectName);
               if ( xObj instanceof PDFXObjectForm )
               { 
                   int objNum = xObj.getCosObject().getObjNum();                                                                                
                   if (!formStreamObjNums.contains(objNum))
                   {
                       formStreamObjNums.add(objNum);
                       // The recursive call mutates the same map, so its return value need not be
                       // stored.
                       collectResourceSizes(((PDFXObjectForm)xObj).getResources(), auditMap, formStreamObjNums);
                   }                      
               }
           }
        }           
       return auditMap;            
    }

    /**
     * Returns obj's value under key as a dictionary when obj is a dictionary or stream; otherwise
     * it returns null.
     */
    private CosDictionary getDictionaryEntry(CosDictionary obj, ASName key) 
        throws PDFCosParseException, PDFIOException, PDFSecurityException 
    {
        CosDictionary dict = null;
        int inObjType = obj.getType();        
        if ((inObjType == CosObject.t_Dictionary || inObjType == CosObject.t_Stream))
        {
            CosDictionary extGStateDict = obj;                
            dict = extGStateDict.getCosDictionary(key);
        }
        return dict;

    }

    /**
     * A page with no contents adds 0. Otherwise the contents object, a single stream or an array
     * of streams, is walked by measureObjectSize, so streams already charged add nothing.
     */
    private long getContentsSize(PDFContents contents) 
        throws PDFCosParseException, PDFIOException, PDFSecurityException 
    {
        if (contents == null)
            return 0;
        
        return measureObjectSize(contents.getPDFCosObject().getCosObject());
    }

    /**
     * Sums every value currently in the map, whatever its category, with no check for overflow of
     * the long total.
     */
    private static long sumSizes(HashMap <String, Long> auditMap) 
    {
        long sum = 0;
        for (String key : auditMap.keySet())
        {
            sum += auditMap.get(key);            
        }
        return sum;
    }

}
