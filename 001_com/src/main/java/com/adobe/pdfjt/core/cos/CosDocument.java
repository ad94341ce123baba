package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.NullOutputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.core.util.StringOps;
import com.adobe.pdfjt.core.util.Utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.rmi.server.UID;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a PDF Cos document.
 */
public final class CosDocument {

    // "%PDF-"
    private static final byte[] pdfHeaderMarker = { 37, 80, 68, 70, 45 };
    private static final int[] pdfHeaderKmpNext = Utility
            .ComputeKMPNextArray(pdfHeaderMarker);

    // "%FDF-"
    private static final byte[] fdfHeaderMarker = { 37, 70, 68, 70, 45 };
    private static final int[] fdfHeaderKmpNext = Utility
            .ComputeKMPNextArray(fdfHeaderMarker);

    static final HashSet<ASName> signedTypeNames;

    /**
     * The options used to open the Cos Document.
     */
    private CosOpenOptions options;

    /**
     * A reference to the main stream manager for ByteReader and ByteWriter
     * creation.
     */
    private StreamManager streamManager;

    /**
     * The ByteReader mapped to the PDF
     */
    private ByteReader byteReader;

    /**
     * The Cos Encryption used by this Cos document
     */
    private CosEncryption encryption;

    /**
     * The ByteStream mapped to the PDF document.
     */
    private InputByteStream inputStream;

    /**
     * This is the cross reference table that is used to navigate to the PDF
     * objects.
     */
    private CosXRefParser xrefTable;

    /**
     * Holds a reference to external document objects.
     */
    private Object[] externalDocuments = new Object[2];

    /**
     * List of all CosObjects currently in use.
     */
    private CosList objectInfos;

    /**
     * List of CosObjectInfos mapped to pending objects stored in streams.
     */
    private CosList pendingSaveList;

    /**
     * The total number of objects found in the cross reference table.
     */
    private int numObjects;

    /**
     * Number of objects recorded in the cross reference data at parsing time.
     */
    private int xrefSize;

    /**
     * The CosLinearization object is used to help linearize the document.
     */
    private CosLinearization linearization;

    /**
     * User-Specified version of the document to be saved.
     */
    private String toSaveVersion;

    /**
     * User-specified map of extensions to save.
     */
    private Map toSaveExtensions;

    /**
     * Flag used to indicate whether the user specifically set extensions. This
     * is used so that the extension array can be set to null.
     */
    private boolean toSaveExtensionsInitialized;

    /**
     * The header for the document.
     */
    private String header = "%PDF-1.7\r\n";

    /**
     * Optional token written on a comment line after the header.
     */
    private String headerToken;

    /**
     * The dictionary containing the trailer keys. This is the starting point
     * for all subsequent object lookups.
     */
    private CosDictionary trailer;

    /**
     * The root dictionary of the document.
     */
    private CosDictionary root;

    /**
     * Whether the document is an FDF document.
     */
    private boolean fdfDocument;

    /**
     * Flag to control caching of contents in CosStream objects.
     */
    private boolean cacheEnabled = true;

    /**
     * The number of characters before the document header.
     */
    private int headerTrashCount;

    /**
     * The number of characters after the start of the last xref section.
     */
    private int trailerTrashCount;

    /**
     * Indicates whether the document has been changed.
     */
    private boolean dirty;

    /**
     * Flag to tell the document to save to an external copy.
     */
    private boolean saveToCopy;

    /**
     * Indicates whether the document is linearized.
     */
    private boolean linearized;

    /**
     * Whether the document was linearized prior to any modifications.
     */
    private boolean linearizedOnLoad;

    /**
     * Whether compression is forced for the current save.
     */
    private boolean forceCompress;

    /**
     * Number of trailing junk bytes in the underlying stream.
     */
    private long trailingBytes = 0;

    /**
     * Cache of repaired objects.
     */
    private CosObjectCache repairList;
    private boolean repairListInUse;

    /**
     * Flag to indicate that the repair list should be used.
     */
    private boolean useRepairList = true;

    /**
     * Used during partial incremental saves for linearized documents when the
     * xref associated with the next increment is not at the end of the
     * document.
     */
    private long nextIncrementalSectionOffset = -1;

    /**
     * Path prefix of the save log file, or null when logging is off.
     */
    private static String loggingPath = null;

    /**
     * Repair types found during parsing.
     */
    private EnumSet<REPAIRTYPE> repairTypes = EnumSet.noneOf(REPAIRTYPE.class);

    static {
        // Dictionaries with /Type /Sig or /DocTimeStamp are never moved into object streams by the
        // xref stream collection.
        signedTypeNames = new HashSet<ASName>();
        signedTypeNames.add(ASName.k_Sig);
        signedTypeNames.add(ASName.k_DocTimeStamp);
    }

    /**
     * Constructs a new PDF document. This is the constructor called from the
     * CosDocument.newDocument API that does not take a reader.
     */
    private CosDocument(CosOpenOptions opts) throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        options = opts;
        streamManager = StreamManager.newInstance(
                opts.getByteWriterFactory(), null);

        // initNewDocument replaces this instance, and the setupDecryption call below reads the
        // field again, so it acts on the replacement.
        encryption = new CosEncryption(null);
        initNewDocument();
        encryption.setupDecryption();
    }

    /**
     * Constructs a new document given a reader and read options.
     */
    private CosDocument(ByteReader reader, CosOpenOptions opts)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        options = opts;
        byteReader = reader;

        streamManager = StreamManager.newInstance(
                opts.getByteWriterFactory(), reader);

        parseFromReader(reader);
    }

    /**
     * Returns a CosDocument bound to a ByteReader and initialized by the
     * options provided.
     * 
     * @param reader
     *            The ByteReader to be used as the data source for the document
     *            being instantiated.
     * @param options
     *            Open Options to define the behavior of the parsing process.
     */
    public static CosDocument newDocument(ByteReader reader,
            CosOpenOptions options) throws PDFCosParseException, PDFIOException,
            PDFSecurityException {
        return new CosDocument(reader, options);
    }

    /**
     * Returns a new empty document using the given options.
     */
    public static CosDocument newDocument(CosOpenOptions options)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return new CosDocument(options);
    }

    /**
     * Returns the document associated with a PDFCore instance.
     */
    public static CosDocument newDocument(PDFCore pdfCore)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (pdfCore == null) {
            throw new PDFUnsupportedFeatureException(
                    "PDFCore must be non-null");
        }
        return pdfCore.takeDocument();
    }

    /**
     * Returns a reference to the stream manager associated with the document.
     */
    public StreamManager getStreamManager() {
        return this.streamManager;
    }

    /**
     * Sets the /W and /DecodeParms entries of a XRef stream and returns the
     * field widths.
     */
    private int[] setXrefStreamFormat(Object obj, CosStream stream,
            long xrefStreamPos) throws PDFCosParseException, PDFIOException,
            PDFSecurityException {
        // Field widths: the type field takes one byte. The offset field is sized for the largest
        // file offset or object stream number, starting from the xref stream's own position. The
        // last field is sized for the largest generation or index within an object stream. Free
        // entries are skipped.
        int[] w = new int[3];
        long maxPos = xrefStreamPos;
        int maxGeneration = 0;
        ArrayList tmpObjList = new ArrayList();
        // determine the largest offset and generation to size the fields
        if (obj instanceof ArrayList) {
            tmpObjList = (ArrayList) obj;
        } else {
            tmpObjList.add(obj);
        }
        Iterator xrefSectionIter = tmpObjList.iterator();
        while (xrefSectionIter.hasNext()) {
            CosList cList = (CosList) xrefSectionIter.next();
            Iterator listIter = cList.iterator();
            while (listIter.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) listIter.next();
                if (oi.isFree()) {
                    continue;
                }
                long n = 0;
                int g = 0;
                if (oi.isInObjectStream()) {
                    n = oi.getStreamInfo().getObjNum();
                    g = oi.getStreamNdx();
                } else {
                    n = oi.getPos();
                    g = oi.getObjGen();
                }
                if (n > maxPos) {
                    maxPos = n;
                }
                if (g > maxGeneration) {
                    maxGeneration = g;
                }
            }
        }
        // assign max values to byte sizes
        w[0] = 1;
        int sizeInBytes = 1;
        // Counts the bytes needed, e.g. 70000 shifts to 273 and then 1, giving width 3. Any value
        // up to 255, including 0, needs one byte.
        while (maxPos > 255) {
            sizeInBytes++;
            maxPos >>= 8;
        }
        w[1] = sizeInBytes;
        sizeInBytes = 1;
        while (maxGeneration > 255) {
            sizeInBytes++;
            maxGeneration >>= 8;
        }
        w[2] = sizeInBytes;
        CosArray wArray = this.createCosArray();
        wArray.addInt(w[0]);
        wArray.addInt(w[1]);
        wArray.addInt(w[2]);
        // put values into the stream dictionary
        stream.put(ASName.k_W, wArray);
        // /Columns must equal the width of one entry, e.g. widths 1, 3, 1 give 5. Predictor 12
        // selects PNG Up prediction, which works row by row.
        CosDictionary decode = this.createDirectCosDictionary();
        decode.put(ASName.k_Columns, 1 + w[1] + w[2]);
        decode.put(ASName.k_Predictor, 12);
        stream.put(ASName.k_DecodeParms, decode);
        return w;
    }

    /**
     * Creates a handle to the PDFCore object mapped to the CosDocument.
     */
    public PDFCore finish() {
        return new PDFCore(this);
    }

    /**
     * Closes the Cos document.
     */
    public void close() throws PDFIOException, PDFCosParseException,
            PDFSecurityException {
        // Nested finally blocks make every close step run even if an earlier one throws: input
        // stream, objects, xref parser, then stream manager. The fields below are cleared only
        // when all steps succeed.
        try {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                try {
                    if (objectInfos != null) {
                        closeObjects();
                    }
                } finally {
                    try {
                        if (xrefTable != null) {
                            xrefTable.close();
                        }
                    } finally {
                        if (streamManager != null) {
                            streamManager.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
        inputStream = null;
        encryption = null;
        objectInfos = null;
        root = null;
        trailer = null;
        xrefTable = null;
        streamManager = null;
    }

    /**
     * Searches the first 1024 bytes of the document for a PDF header.
     */
    private long findPdfHeader(InputByteStream bs) throws IOException {
        byte[] marker = { 0x25, 0x50, 0x44, 0x46, 0x2D };// "%PDF-"
        // Only the first 1024 bytes are searched, or the whole stream when it is shorter. The
        // result is the offset of "%PDF-", negative when absent.
        int partialSize = 1024;
        if (partialSize > bs.length()) {
            partialSize = (int) bs.length();
        }
        byte[] streamData = new byte[partialSize];
        bs.seek(0);
        bs.read(streamData);

        int[] next = Utility.ComputeKMPNextArray(marker);
        long index = Utility.KMPFindFirst(marker, next, streamData);

        if (index >= 0) { // Found PDF header
            // "/Linearized 1"
            byte[] linearizedMarker = { 0x2F, 0x4C, 0x69, 0x6E, 0x65, 0x61,
                    0x72, 0x69, 0x7A, 0x65, 0x64, 0x20, 0x31 };
            next = Utility.ComputeKMPNextArray(linearizedMarker);

            // Linearization is detected only when "/Linearized 1" appears in the same window, and
            // both flags start from this value.
            linearized = linearizedOnLoad = (Utility.KMPFindFirst(
                    linearizedMarker, next, streamData) >= 0);
        }

        return index;

    }

    /**
     * Searches the first 1024 bytes of the document for an FDF header.
     */
    private long findFdfHeader(InputByteStream bs) throws IOException {
        byte[] marker = { 0x25, 0x46, 0x44, 0x46, 0x2D }; // "%FDF-"
        int partialSize = 1024;
        if (partialSize > bs.length()) {
            partialSize = (int) bs.length();
        }
        byte[] streamData = new byte[partialSize];
        bs.seek(0);
        bs.read(streamData);

        int[] next = Utility.ComputeKMPNextArray(marker);
        long index = Utility.KMPFindFirst(marker, next, streamData);

        return index;
    }

    /**
     * Perform the majority of the actual parsing. Parses out the cross
     * reference table, header, and root.
     */
    private void parseFromReader(ByteReader reader)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            InputByteStream bs = streamManager.getInputByteStream(reader);
            resetState();

            long pdfHeaderIndex = findPdfHeader(bs); // First header
            // Recorded before the FDF search, so an FDF file keeps the negative value from the
            // failed PDF search.
            headerTrashCount = (int) pdfHeaderIndex;
            if (pdfHeaderIndex < 0) { // No header?
                pdfHeaderIndex = findFdfHeader(bs);
                if (pdfHeaderIndex >= 0) {
                    fdfDocument = true;
                }
            }

            long endOfFile = options.getEofValue();

            // xref offset too large?
            if (endOfFile > bs.length()) {
                // A requested end beyond the data is clamped, and the clamped value is written
                // back into the options.
                endOfFile = bs.length();
                options.setEofValue(endOfFile);
            }

            if (pdfHeaderIndex < 0) {
                throw (new PDFCosParseException(
                        "Stream does not represent a PDF document."));
            }

            // if there is trash at the beginning or end then the stream is
            // sliced so that the PDF header is at 0
            if (pdfHeaderIndex == 0 && endOfFile == bs.length()) {
                // From here on, offsets are relative to the header. With junk before it, or an end
                // cut short, the document reads a slice from the header to endOfFile, and the full
                // stream is closed.
                inputStream = bs; // no trash at start or end
            } else { // the header is not at 0
                inputStream = streamManager.getInputByteStream(reader,
                        pdfHeaderIndex, endOfFile - pdfHeaderIndex);
                bs.close();
            }

            encryption = new CosEncryption(this);

            xrefTable = new CosXRefParser(this, inputStream.slice(),
                    options.getNoPreloadXRef(), fdfDocument);

            try {
                xrefTable.readXRef();
                xrefTable.fillObjectInfos();
                // Object lengths are computed only when corrupt objects are to be skipped.
                if (options != null && options.skipCorruptObjects()) {
                    computeObjectLengths();
                }
                // Trailing bytes found while reading the xref count as an xref repair, which later
                // rules out incremental saves.
                if (trailingBytes > 0) {
                    repairTypes.add(REPAIRTYPE.xrefRepair);
                }
            } catch (PDFCosParseException cpe) {
                // Without repair enabled, a damaged xref fails the open. Otherwise the table is
                // rebuilt and the repair recorded.
                if (!options.getRepairEnabled()) {
                    throw new PDFCosParseException(
                            "XRef repair required but not enabled", cpe);
                }
                xrefTable.rebuildXRef();
                repairTypes.add(REPAIRTYPE.xrefRepair);
            }

            xrefTable.disableTrailerEncryption();
            CosDictionary tDict = xrefTable.getTrailer();

            if (!fdfDocument) {
                int sizeInXref = ((CosNumeric) tDict.get(ASName.k_Size))
                        .intValue();
                int maxObjNum = xrefTable.getMaxObjectCount();

                // With repair enabled, /Size is trusted only when it is at most one below the
                // highest number found. /Size 10 with 11 found keeps 10; 12 found uses 12 and
                // records a size repair. Without repair, /Size is used as is.
                if (options.getRepairEnabled()) {

                    // If sizeInXref is already large enough then it can be
                    // used, otherwise use the computed count.
                    if ((sizeInXref + 1) >= maxObjNum) {
                        numObjects = sizeInXref; // use the size in the Xref
                        xrefSize = sizeInXref;
                    } else {
                        numObjects = maxObjNum; // use the computed count
                        xrefSize = maxObjNum;
                        repairTypes.add(REPAIRTYPE.sizeEntryRepair);
                    }
                } else {
                    numObjects = sizeInXref;
                    xrefSize = sizeInXref;
                }
                // FDF files skip both the /Size check and decryption setup.
                getEncryption().setupDecryption();
            }
            // set trailerTrashCount here
            long streamEnd = inputStream.length();
            // trailerTrashCount is the distance from the start of the last xref section to the end
            // of the data.
            long xrefStrtOff = xrefTable.getStartOffset(xrefTable
                    .getOffsetCount() - 1);
            this.trailerTrashCount = (int) (streamEnd - xrefStrtOff);

            // Any start offset count other than one clears linearized; linearizedOnLoad keeps the
            // value found in the header bytes.
            if (xrefTable.getOffsetCount() != 1) {
                linearized = false;
            }

            // We only set the Trailer at load time if we succeed
            trailer = tDict;

        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Compute the length of each object by the CosObjectInfo offset of the next
     * object in the file.
     */
    private void computeObjectLengths() {
        // Sorts all object infos by file position. Objects in object streams have position 0, so
        // the containing stream's position is used for them. Each object is then bounded by the
        // next one's position, and the last gets no limit.
        Iterator objectInfoIterator = objectInfos.iterator();

        CosObjectInfo[] infoArray = new CosObjectInfo[objectInfos.count()];

        int ndx = 0;
        while (objectInfoIterator.hasNext()) {
            infoArray[ndx++] = (CosObjectInfo) objectInfoIterator.next();
        }

        Arrays.sort(infoArray, new Comparator() {
            public int compareInfos(CosObjectInfo o1, CosObjectInfo o2) {
                Object value1;
                Object value2;
                long pos1 = o1.getPos();
                if (pos1 == 0 && o1.getStreamInfo() != null) {
                    pos1 = o1.getStreamInfo().getPos();
                }
                value1 = new Long(pos1);
                long pos2 = o2.getPos();
                if (pos2 == 0 && o2.getStreamInfo() != null) {
                    pos2 = o2.getStreamInfo().getPos();
                }
                value2 = new Long(pos2);
                return ((Comparable<Object>) value1).compareTo(value2);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareInfos((CosObjectInfo) o1, (CosObjectInfo) o2);
            }
        });
        for (int index = 0; index < infoArray.length - 1; index++) {
            // When the next object sits in an object stream, the limit is that stream's start.
            if (infoArray[index + 1].getPos() == 0) {
                if (infoArray[index + 1].getStreamInfo() != null) {
                    infoArray[index].setStreamLimit(infoArray[index + 1]
                            .getStreamInfo().getPos());
                }
                // else object is in stream
            } else {
                infoArray[index].setStreamLimit(infoArray[index + 1].getPos());
            }
        }
    }

    /**
     * Initializes a new Cos document in memory.
     */
    private void initNewDocument() throws PDFCosParseException, PDFIOException,
            PDFSecurityException {
        resetState();
        inputStream = null;
        xrefTable = new CosXRefParser(this);
        // Moves past free entry 0, so the catalog becomes object 1 and numObjects ends at 2.
        numObjects++;
        CosDictionary catalog = createCosDictionary(CosObject.INDIRECT);
        catalog.put(ASName.k_Type, ASName.k_Catalog);
        xrefTable.getTrailer().put(ASName.k_Root, catalog);
        // Replaces the constructor's placeholder encryption with one bound to this document.
        encryption = new CosEncryption(this);
        this.trailer = xrefTable.getTrailer();
    }

    /**
     * Resets the contents of a document object cache.
     */
    private void resetState() {
        numObjects = 0;
        objectInfos = new CosList();
        // Object 0 is the head of the free list with generation 65535; getOrCreateObjectInfo
        // accepts only that generation for number 0.
        CosObjectInfo oi = getOrCreateObjectInfo(0, 65535);
        oi.setFree();
    }

    /**
     * Lists the version of the PDF document prior to any possible modifications
     * that may have been made.
     */
    public String getOriginalVersion() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        String catalogVersion = null;
        String headerVersion = null;
        String result = null;

        // Get catalog version
        CosObject o = this.getRoot().get(ASName.k_Version);
        if (o instanceof CosName) {
            catalogVersion = ((CosName) o).nameValue().asString(true);
        }

        try {
            if (catalogVersion != null) {
                // The catalog value is kept only if it parses as a number and starts with '1'.
                // /1.6 is kept, while /2.0 or /abc fall back to the header.
                Float.parseFloat(catalogVersion);
                if (catalogVersion.charAt(0) != '1') {
                    catalogVersion = null;
                }
            }
        } catch (NumberFormatException e) {
            catalogVersion = null; // If catalog version is bogus, fall back to
                                   // header
        }

        try {
            if (inputStream != null) {
                // Searches the first 1024 bytes of the current input for "%PDF-", then for
                // "%FDF-".
                long maxPos = 1024;
                if (maxPos > inputStream.length()) {
                    maxPos = inputStream.length();
                }

                InputByteStream bs = inputStream.slice(0, maxPos);
                long index = Utility.KMPFindFirst(pdfHeaderMarker,
                        pdfHeaderKmpNext, bs);
                if (index < 0) { // Failed to find PDF? (could be FDF)
                    bs.seek(0);
                    index = Utility.KMPFindFirst(fdfHeaderMarker,
                            fdfHeaderKmpNext, bs);
                }

                String line = CosToken.readLine(bs.seek(index), true);
                // Takes three characters from "1.", e.g. "1.7" from "%PDF-1.7". A line without
                // "1." gives no header version.
                int verMatch = line.indexOf("1.");
                if (verMatch > 0) {
                    headerVersion = line.substring(verMatch, verMatch + 3);
                }
            }
        } catch (IOException e) {
            throw new PDFIOException(e);
        }

        // Use the higher of the catalog and header versions
        if ((catalogVersion != null) && (headerVersion != null)) {
            // The larger version wins, and a tie returns the header version. A new document has no
            // input stream, so only a catalog /Version can be found.
            if (Float.compare(Float.parseFloat(catalogVersion),
                    Float.parseFloat(headerVersion)) > 0) {
                result = catalogVersion;
            } else {
                result = headerVersion;
            }
        } else if (catalogVersion != null) {
            result = catalogVersion;
        } else if (headerVersion != null) {
            result = headerVersion;
        }

        return result;
    }

    /**
     * Determines the original version of the document. The default version
     * whenever an original version cannot be determined is 1.7.
     * 
     * @return The document version before any modifications took place.
     */
    public String procureOriginalVersion() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        String ver = getOriginalVersion();
        if (ver == null) {
            ver = "1.7";
        }

        return ver;
    }

    /**
     * Retrieves the extensions.
     */
    public Map getToSaveExtensions() {
        return toSaveExtensions;
    }

    /**
     * Sets the extensions to use when saving.
     */
    public void setToSaveExtensions(Map toSaveExtensions) {
        this.toSaveExtensions = toSaveExtensions;
        this.toSaveExtensionsInitialized = true;
    }

    /**
     * Flag indicating if the extensions member has been set by the user
     */
    public boolean isToSaveExtensionsInitialized() {
        return this.toSaveExtensionsInitialized;
    }

    /**
     * Retrieves the PDF version to use when saving.
     */
    public String getToSaveVersion() {
        return toSaveVersion;
    }

    /**
     * Sets the PDF version to use when saving.
     */
    public void setToSaveVersion(String toSaveVersion) {
        this.toSaveVersion = toSaveVersion;
    }

    /**
     * Determines the version of the document being saved. The default version
     * whenever a version cannot be determined is 1.7.
     */
    public String procureToSaveVersion() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        String ver = getToSaveVersion();
        if (ver == null) {
            ver = getOriginalVersion();
        }
        if (ver == null) {
            ver = "1.7";
        }

        return ver;
    }

    /**
     * Resolves saving parameters by filling out defaults based off of the
     * original source document.
     * 
     * @param params
     *            A client-constructed set of save parameters.
     * @return A resolved set of save parameters.
     */
    private CosSaveParams prepareSaveParams(CosSaveParams params)
            throws PDFCosParseException, PDFInvalidParameterException,
            PDFIOException, PDFSecurityException {

        // Works on a clone, so the caller's parameters stay untouched; the resolved clone is
        // returned.
        params = (CosSaveParams) params.clone();

        String origVersion = getOriginalVersion(); // Get original version;
                                                   // default to null

        if (origVersion == null) {
            origVersion = "1.7"; // Default orig version to 1.7
        }

        String saveVersion = (this.toSaveVersion == null) ? params.getVersion()
                : this.toSaveVersion;

        if (saveVersion == null) { // If not set by user, default to
                                   // origVersion
            saveVersion = origVersion;
        }

        int xrefMode = params.getXrefStyle();

        int saveStyle = params.getSaveStyle();

        boolean saveToCopy = params.getSaveToCopy();

        // Save styles are 1 incremental, 2 full and 3 linearized; 0 means full. Xref styles are 1
        // table, 2 stream and 3 hybrid.
        if (saveStyle == CosSaveParams.SAVE_STYLE_DEFAULT) { // default style is a full save
            saveStyle = CosSaveParams.SAVE_STYLE_FULL;
        }

        if (saveStyle == CosSaveParams.SAVE_STYLE_INCREMENTAL) { // incremental
            // An incremental save keeps the existing cross reference format and overrides any
            // requested style. Parser type 0 gives a table, 1 a stream, anything else hybrid.
            int xrefTableType = xrefTable.getXRefType();
            if (xrefTableType == 0) {
                xrefMode = CosSaveParams.XREFTABLE;
            } else if (xrefTableType == 1) {
                xrefMode = CosSaveParams.XREFSTREAM;
            } else {
                xrefMode = CosSaveParams.XREFHYBRID;
            }

            if (!origVersion.equals(saveVersion)) {
                // Versions are compared as integer major and minor parts. 1.4 to 1.6 is allowed;
                // 1.7 to 1.5, or any change to 1.3 or lower, is rejected.
                String[] origPieces = origVersion.split("\\.");
                int origMajor = Integer.parseInt(origPieces[0]);
                int origMinor = 0;
                if (origPieces.length > 1) {
                    origMinor = Integer.parseInt(origPieces[1]);
                }
                String[] newPieces = saveVersion.split("\\.");
                int newMajor = Integer.parseInt(newPieces[0]);
                int newMinor = 0;
                if (newPieces.length > 1) {
                    newMinor = Integer.parseInt(newPieces[1]);
                }
                if (newMajor == 1 && newMinor < 4)
                    throw new PDFInvalidParameterException(
                            "Cannot change the version during an incremental "
                                    + "save to PDF 1.3 and earlier");
                // The version cannot be lowered in an incremental save
                if (newMajor < origMajor)
                    throw new PDFInvalidParameterException(
                            "Cannot lower version in incremental save");
                if (newMajor == origMajor && newMinor < origMinor)
                    throw new PDFInvalidParameterException(
                            "Cannot lower version in incremental save");
                // The header is not rewritten in an incremental save, so the new version goes into
                // the catalog /Version.
                getRoot().put(ASName.k_Version, ASName.create(saveVersion));
            }

        } else {
            if (saveToCopy && saveStyle == CosSaveParams.SAVE_STYLE_LINEAR)
                throw new PDFInvalidParameterException(
                        "SaveToCopy mode does not support linear save");
            // An explicit header wins and the header token is ignored. Otherwise a header is built
            // from the save version.
            if (params.getHeader() != null) {
                header = params.getHeader();
            } else {
                headerToken = params.getHeaderToken();

                // Verify user headerToken
                if (headerToken != null) {
                    if (headerToken.length() > 10) {
                        throw new PDFInvalidParameterException(
                                "Header token too long");
                    }

                    for (int ndx = 0; ndx < headerToken.length(); ndx++) {
                        char c = headerToken.charAt(ndx);

                        // Each token character must fit in one byte and must not end the comment
                        // line, since the header is written as bytes.
                        if (c == 0x0D || c == 0x0A || (c & 0xff00) != 0) {
                            throw new PDFInvalidParameterException(
                                    "Illegal header token");
                        }
                    }
                }

                buildHeader(saveVersion); // Construct the header
            }
            if (xrefMode == CosSaveParams.CURRENT_XREF) { // default xref style
                // A new document has no xref data and defaults to a table.
                if (xrefTable.isEmpty()) {
                    xrefMode = CosSaveParams.XREFTABLE;
                } else {
                    int xrefTableType = xrefTable.getXRefType();
                    if (xrefTableType == 0) {
                        xrefMode = CosSaveParams.XREFTABLE;
                    } else if (xrefTableType == 1) {
                        xrefMode = CosSaveParams.XREFSTREAM;
                    } else {
                        xrefMode = CosSaveParams.XREFHYBRID;
                    }
                }
            }
            if (xrefMode == CosSaveParams.XREFSTREAM) {
                float fltVer = 0;
                // Xref streams need PDF 1.5, so for an older save version the hybrid form is used
                // instead.
                if (Float.parseFloat(saveVersion) < 1.5) {
                    xrefMode = CosSaveParams.XREFHYBRID;
                }
            }
            if (xrefMode == CosSaveParams.XREFHYBRID) {
                // Hybrid saves move only structure tree elements into object streams, so without
                // /StructTreeRoot a plain table is written.
                if (getRoot().get(ASName.k_StructTreeRoot) == null) {
                    xrefMode = CosSaveParams.XREFTABLE;
                }
            }
            // In a full or linearized save the header carries the version, so the catalog /Version
            // is dropped.
            getRoot().remove(ASName.k_Version);
        }

        // Make sure we have an FDF file
        if (header.indexOf("%FDF-") >= 0) {
            this.fdfDocument = true;
        }
        if (this.fdfDocument) {
            if (saveStyle != CosSaveParams.SAVE_STYLE_FULL) {
                throw new PDFInvalidParameterException(
                        "FDF mode supports full save only");
            }
            xrefMode = CosSaveParams.XREFTABLE;
        }

        params.setHeader(this.header);
        params.setVersion(saveVersion);
        params.setXrefStyle(xrefMode);
        params.setSaveStyle(saveStyle);
        forceCompress = params.getForceCompress();
        this.saveToCopy = saveToCopy;

        return params;
    }

    /**
     * Fetches the trailer for the document.
     */
    public CosDictionary getTrailer() {
        if (trailer == null && xrefTable != null) {
            trailer = xrefTable.getTrailer();
        }
        return trailer;
    }

    /**
     * Fetches a list of the trailers in the document
     */
    public CosDictionary[] getTrailerList() {
        CosDictionary[] retval = null;

        if (xrefTable != null) {
            retval = xrefTable.getTrailers();
        }
        return retval;
    }

    /**
     * Fetches the root of catalog node for the document.
     */
    public CosDictionary getRoot() throws PDFCosParseException, PDFIOException,
            PDFSecurityException {
        CosObject cosDict;

        // The catalog is cached after the first lookup, and restoreObjectInfos clears the cache.
        if (root != null) {
            cosDict = root;
        } else {
            cosDict = getTrailer().get(ASName.k_Root);
            if (cosDict instanceof CosDictionary) {
                root = (CosDictionary) cosDict;
            } else {
                throw new PDFCosParseException(
                        "Document does not have a catalog of type dictionary.");
            }
        }
        return (CosDictionary) cosDict;
    }

    /**
     * Fetches the document information dictionary
     */
    public CosDictionary getInfo() throws PDFCosParseException, PDFIOException,
            PDFSecurityException {
        CosObject info = getTrailer().get(ASName.k_Info);
        if (info instanceof CosDictionary) {
            return (CosDictionary) info;
        }
        return null;
    }

    /**
     * Fetches a new valid InputByteStream from this document's input stream.
     */
    public InputByteStream getStream(long offset, long length)
            throws PDFIOException {
        try {
            return inputStream.slice(offset, length);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Fetches a new valid InputByteStream from this document's input stream.
     */
    public InputByteStream getStream() throws PDFIOException {
        try {
            return inputStream.slice();
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Provide access to this document's InputByteStream.
     */
    InputByteStream getInputByteStream() {
        return inputStream;
    }

    /**
     * Fetches the number of objects in this PDF document.
     */
    public int getNumObjects() {
        return numObjects;
    }

    /**
     * Fetches the number of object information entries for this PDF Document.
     */
    int getObjectInfoCount() {
        return objectInfos.size();
    }

    /**
     * Gets the open options associated with this document.
     */
    public CosOpenOptions getOptions() {
        return options;
    }

    /**
     * Fetches whether or not the document is linearized.
     */
    public boolean isLinearized() {
        return linearized;
    }

    /**
     * Indicates whether a document was linearized prior to any modifications.
     */
    public boolean wasLinearized() {
        return linearizedOnLoad;
    }

    /**
     * Distinguishes whether or not the document was repaired or not.
     */
    public boolean wasRepaired() {
        return !repairTypes.isEmpty() || repairListInUse;
    }

    /**
     * Fetches the types of repair (if any) used when opening the document.
     */
    public EnumSet<REPAIRTYPE> getRepairTypes() {
        return repairTypes;
    }

    /**
     * Sets the number of trailing junk bytes found in the underlying stream.
     */
    void setTrailingBytes(long trailingBytes) {
        this.trailingBytes = trailingBytes;
    }

    /**
     * Whether compression is forced for the current save.
     */
    boolean isForceCompress() {
        return forceCompress;
    }

    /**
     * Fetches the Cos Cross Reference Parser associated with the document.
     */
    CosXRefParser getXrefTable() {
        return xrefTable;
    }

    /**
     * Returns a CosObjectInfo given an object number.
     */
    CosObjectInfo getObjectInfo(int objectNumber) {
        return (CosObjectInfo) objectInfos.get(objectNumber);
    }

    /**
     * Adds a CosObjectInfo to the internal list of object info's.
     */
    void insertObjectInfo(int ndx, CosObjectInfo info) {
        objectInfos.add(ndx, info);
    }

    /**
     * Synchronizes a CosObjectInfo that is created during the course of the
     * document's life.
     */
    void registerObjectInfo(int ndx, CosObjectInfo info) {
        // numObjects grows to cover ndx, e.g. ndx 12 with 10 objects gives 13.
        if (ndx >= numObjects) {
            numObjects = ndx + 1;
        }

        CosObjectInfo oi = getObjectInfo(ndx);

        if (oi == null) {
            insertObjectInfo(ndx, info);
        } else {
            // Loaded or modified objects keep their in-memory state. Only an unloaded info takes
            // the new generation and position.
            if (oi.isLoaded() || oi.isDirty()) {
                return;
            }

            oi.setAddressed();
            oi.setObjGen(info.getObjGen());
            oi.updatePos(info.getPos());
        }
    }

    /**
     * Retrieves a CosObjectInfo for an object with the given generation and
     * object number, creating it if it does not exist yet.
     */
    CosObjectInfo getOrCreateObjectInfo(int objectNumber, int objectGeneration) {
        // Object 0 is handed out only as the free head, with generation 0xFFFF.
        if (objectNumber == 0 && objectGeneration != 0xFFFF) {
            return null;
        }

        CosObjectInfo objNdx = getObjectInfo(objectNumber);

        // A negative generation only looks up and never creates.
        if (objectGeneration < 0) {
            return objNdx;
        }

        if (objNdx == null) {
            objNdx = new CosObjectInfo(this, objectNumber, objectGeneration);
            insertObjectInfo(objectNumber, objNdx);
        } else if (objectNumber != objNdx.getObjNum()
                || objectGeneration != objNdx.getObjGen()) {
            // A slot held by a different number or generation gives null rather than a mismatched
            // info.
            objNdx = null;
        }

        return objNdx;
    }

    /**
     * Returns an object reference.
     */
    CosObjectRef getObjectRef(CosObjectInfo objNdx) {
        CosObjectRef ref = objNdx.getRef();
        // Each info keeps one reference object, created on first use.
        if (ref == null) {
            ref = new CosObjectRef(this, objNdx);
            objNdx.setRef(ref);
        }
        return ref;
    }

    /**
     * Fetches an object info for a newly allocated object.
     */
    CosObjectInfo allocateObjectInfo() {
        // numObjects is the next unused number, e.g. 5 gives object 5 and leaves 6.
        return getOrCreateObjectInfo(numObjects++, 0);
    }

    /**
     * Sets the FDF document associated with this document.
     */
    public void setFDFDocument(Object obj) {
        // Slot 1 holds the FDF document and slot 0 the PDF document.
        externalDocuments[1] = obj;
    }

    /**
     * Fetches the FDF document associated with this document.
     */
    public Object getFdfDocument() {
        return externalDocuments[1];
    }

    /**
     * Sets the PDF document associated with this document.
     */
    public void setPDFDocument(Object obj) {
        externalDocuments[0] = obj;
    }

    /**
     * Fetches the PDF document associated with this document.
     */
    public Object getPdfDocument() {
        return externalDocuments[0];
    }

    // Resolves an object reference.
    CosObject resolveObjectRef(CosObjectRef r) throws PDFCosParseException,
            IOException, PDFSecurityException, PDFIOException {
        CosObjectInfo oi = r.getObjectInfo();
        CosObject result = null;
        result = oi.getObject();
        if (result == null) {
            result = loadObject(oi);
        }
        // Never returns null: an unresolvable reference yields CosNull.
        if (result == null) {
            result = createCosNull();
        }
        return result;
    }

    /**
     * Builds the header of a PDF document for the given version. The header
     * is only replaced when the version starts with "1.".
     */
    void buildHeader(String version) {
        StringBuilder headerbld = new StringBuilder("%PDF-");
        headerbld.append(version);
        // The second line is a comment with four characters above 127, the usual marker that the
        // file holds binary data.
        headerbld.append("\r%");
        headerbld.append((char) 0xE2).append((char) 0xE3).append((char) 0xCF)
                .append((char) 0xD3).append("\r\n");
        if (headerToken != null) {
            headerbld.append('%').append(headerToken).append("\r\n");
        }
        // The new header is kept only if "1." occurs anywhere in it, token line included. For
        // example, version "2.0" leaves the previous header.
        if (headerbld.indexOf("1.") > 0) {
            header = headerbld.toString();
        }
    }

    /**
     * Eliminates duplicate resources that exist within the document.
     */
    public void freeDuplicateResources() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        CosPDFOptimizer opt = CosPDFOptimizer.newInstance(this);
        try {
            opt.optimize();
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Removes objects from the document that are not reachable from the
     * document root or other well-known document root dictionaries.
     */
    public boolean freeUnreferencedObjects() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        CosContainer[] roots = new CosContainer[] { getRoot(), getInfo(),
                getEncryptionDictionary(), getTrailer() };

        try {
            return CosObjectPruner.removeUnreferenced(this, roots, false);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Collects the objects that are not reachable from the document root or
     * other well-known document root dictionaries.
     */
    public CosObject[] getUnreferencedObjects() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        CosContainer[] roots = new CosContainer[] { getRoot(), getInfo(),
                getEncryptionDictionary(), getTrailer() };

        try {
            return CosObjectPruner.collectReferenced(this, roots);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * <p>
     * A method to write the contents of a CosDocument.
     * </p>
     * 
     * @param byteWriter
     *            The output stream to which contents of the document will be
     *            written. When null, an in-place incremental save will be done
     *            if possible.
     * @param saveParams
     *            The save parameters.
     */
    public void save(ByteWriter byteWriter, CosSaveParams saveParams)
            throws PDFCosParseException, PDFInvalidParameterException,
            PDFIOException, PDFSecurityException {
        OutputByteStream out = null;

        try {
            long t1 = 0;
            long originalLength = 0;
            if (loggingPath != null) {
                t1 = System.currentTimeMillis();
            }

            String saveType = null;

            // pendingSaveList must exist for the whole save: groupObjectsForStreams adds to it and
            // isPendingSave reads it.
            pendingSaveList = new CosList();

            // Writing back to the source reader means an in-place save. The writer is dropped here
            // and fetched through getInPlaceByteWriter in the incremental branch.
            if (byteWriter == byteReader) { // In-place write?
                byteWriter = null; // will be replaced with real one in
                                   // Incremental case
            }

            saveParams = prepareSaveParams(saveParams);

            int style = saveParams.getSaveStyle();

            CosList copies = null;

            // Copy object infos so we can restore them later
            if (saveToCopy || fdfDocument) {
                // A save to a copy or an FDF save changes object numbers and positions. The copies
                // let them be restored, so the open document keeps its own state.
                copies = copyObjectInfos();
            }

            if (byteWriter != null) {
                out = getStreamManager().getOutputByteStream(byteWriter);
            }

            if (style == CosSaveParams.SAVE_STYLE_INCREMENTAL) { // Incremental Save?
                if (byteWriter == null) { // In-place write?
                    // Possible only when the reader is also a ByteWriter and the options allow
                    // saving in place.
                    byteWriter = getInPlaceByteWriter();
                    if (byteWriter == null) {
                        throw new PDFInvalidParameterException(
                                "In-place incremental save requires ByteWriter as source ByteReader");
                    }

                    // We need this for log
                    if (inputStream != null && loggingPath != null)
                        originalLength = inputStream.length();

                    saveType = "In-place incremental save";
                    out = getStreamManager().getOutputByteStream(byteWriter);
                } else {
                    saveType = "Incremental save";
                }

                // The appended section links back through /Prev to the source's cross reference
                // data, which cannot be relied on after an xref repair.
                if (repairTypes.contains(REPAIRTYPE.xrefRepair)) {
                    throw new PDFInvalidParameterException(
                            "File cannot be saved incrementally if xref in original PDF stream was damaged.");
                }

                saveIncremental(out, saveParams, byteWriter);
            } else if (style == CosSaveParams.SAVE_STYLE_FULL) { // Full Save
                saveType = "Full save";
                saveFull(out, saveParams);
            } else if (style == CosSaveParams.SAVE_STYLE_LINEAR) { // Linear Save
                saveLinearized(out, saveParams);
                if (saveParams.getTempByteWriter() != null) { // Temp file?
                    saveType = "Linear save with temp file";
                } else {
                    saveType = "Linear save without temp file";
                }
            } else { // Default is full save
                saveType = "Full save";
                saveFull(out, saveParams);
            }

            if (saveParams.getCloseAfterSave() || this.saveToCopy
                    || this.fdfDocument) {
                // Do nothing
            } else { // Document stays open on the newly written data

                // Object streams read their raw data before postSaveCleanup closes the old input
                // stream.
                Iterator osis = getObjectStreamInfos().iterator();

                while (osis.hasNext()) { // Make sure ObjectStreams generate
                                         // live source data
                    CosObjectInfo oi = (CosObjectInfo) osis.next();
                    CosObjectStream os = (CosObjectStream) oi.getObject();
                    os.restoreSavedState();
                }

                out.flush();
                postSaveCleanup(out, byteWriter); // Update internal state

                // The encryption just used for writing becomes the decryption for the new input,
                // ready for the next save.
                encryption.setDecryptionAsEncryption(); // Ready for next save
            }

            if (this.saveToCopy || this.fdfDocument) {
                restoreObjectInfos(copies);
                Iterator osis = getObjectStreamInfos().iterator();

                while (osis.hasNext()) { // Make sure ObjectStreams generate
                                         // live source data
                    CosObjectInfo oi = (CosObjectInfo) osis.next();
                    CosObjectStream os = (CosObjectStream) oi.getObject();
                    os.restoreSavedState();
                }
            }

            if (loggingPath != null) {
                long t2 = System.currentTimeMillis();
                StringBuilder sb = new StringBuilder(saveType);
                sb.append(" took ").append(t2 - t1).append("ms");
                // For an in-place save, originalLength holds the old size, so this reports the
                // bytes appended; otherwise it reports the whole length.
                if (inputStream != null)
                    sb.append(", ")
                            .append(inputStream.length() - originalLength)
                            .append(" bytes");
                appendLogEntry(sb.toString());
            }
        } catch (IOException e) {
            throw new PDFIOException(e);
        } finally {
            // Runs even when the save fails, so linearized always reflects the last requested
            // style. An incremental save leaves linearizedOnLoad alone.
            linearized = saveParams.getSaveStyle() == CosSaveParams.SAVE_STYLE_LINEAR;

            if (saveParams.getSaveStyle() != CosSaveParams.SAVE_STYLE_INCREMENTAL) {
                linearizedOnLoad = linearized;
            }

            pendingSaveList = null; // Release for GC
            saveParams.setTempByteWriter(null); // release for GC

            if (saveParams.getCloseAfterSave()) {
                close();
            }

            // Otherwise the output stays open, since it has become the document's input.
            if (saveParams.getCloseAfterSave() || this.saveToCopy) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        throw new PDFIOException(e);
                    }
                }
            }
        }
    }

    /**
     * Appends a log entry.
     */
    static void appendLogEntry(String text) {
        if (loggingPath != null) {
            // loggingPath is used as a plain prefix, so it needs its trailing separator. The file
            // is reopened and appended to for each entry, and any failure becomes a
            // RuntimeException.
            String logFile = loggingPath + "CosDocument.log";
            RandomAccessFile ral = null;

            try {
                ral = new RandomAccessFile(new File(logFile), "rw");
                ral.seek(ral.length());
                ral.writeBytes(text + "\r\n");
            } catch (Exception e) {
                throw new RuntimeException("Cannot make logger entry", e);
            } finally {
                if (ral != null) {
                    try {
                        ral.close();
                    } catch (IOException e) {
                        throw new RuntimeException("Error closing log file", e);
                    }
                }
            }
        }
    }

    /**
     * This routine iterates through all objectinfos and creates and returns a
     * copy list.
     */
    private CosList copyObjectInfos() {
        CosList retval = new CosList();
        int ndx = 0;

        int oiCount = objectInfos.size();
        while (ndx < oiCount) {
            CosObjectInfo oi = (CosObjectInfo) objectInfos.get(ndx);
            if (oi != null) {
                // Copies keep their index, so restoreObjectInfos can match them slot by slot.
                // Empty slots stay empty.
                CosObjectInfo clone = new CosObjectInfo(this, 0, 0);
                clone.copyValuesFrom(oi);
                retval.add(ndx, clone);
            }
            ndx++;
        }

        return retval;
    }

    /**
     * This routine restores the list of object infos based off of the list
     * passed in.
     */
    private void restoreObjectInfos(CosList oiList)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // We need to resize objectInfos list to size we are going to restore
        int oiSize = oiList.size();
        // Drops infos created during the save, such as new object streams or the xref stream.
        while (objectInfos.size() > oiSize) {
            objectInfos.delete(objectInfos.size() - 1);
        }

        // Restore values of the original infos only.
        int indx = 0;
        while (indx < oiSize) {
            CosObjectInfo dst = (CosObjectInfo) objectInfos.get(indx);
            if (dst != null) {
                CosObjectInfo src = (CosObjectInfo) oiList.get(indx);
                // Values are copied back into the existing instances, so objects holding these
                // infos stay connected.
                dst.copyValuesFrom(src);
            }
            indx++;
        }

        // numObjects returns to the restored slot count.
        numObjects = oiSize; // Restore original value
        root = null; // Regenerate if necessary
    }

    /**
     * Returns a list of all object stream CosObjectInfos that are not free.
     */
    CosList getObjectStreamInfos() {
        CosList cl = new CosList();
        for (Iterator it = objectInfos.iterator(); it.hasNext();) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            if (oi.isObjectStream() && (!oi.isFree())) // Only object streams
                                                       // not deleted
            {
                cl.add(oi);
            }
        }
        return cl;
    }

    /**
     * Indicates whether the object with this object number is pending to be
     * stored in an object stream during the current save.
     */
    boolean isPendingSave(int objNum) {
        // Outside a save the list is null, so nothing is pending.
        if (pendingSaveList == null) {
            return false;
        }

        return pendingSaveList.containsIndex(objNum);
    }

    /**
     * Sets the log path.
     */
    public static void setLoggingPath(String logPath) {
        // The loggingPath must include the trailing '/'
        loggingPath = logPath;
    }

    /**
     * Fetches the log path.
     */
    public static String getLoggingPath() {
        return loggingPath;
    }

    /**
     * Fetches a byte writer to be used to do an in-place incremental save.
     * This is only possible when the source ByteReader also implements
     * ByteWriter and saving in place is enabled in the options.
     */
    public ByteWriter getInPlaceByteWriter() {
        if (byteReader instanceof ByteWriter && options.getSaveInPlace()) {
            return (ByteWriter) byteReader;
        }
        return null;
    }

    /**
     * Returns the byte reader associated with a cos document.
     */
    public ByteReader getByteReader() {
        return byteReader;
    }

    /**
     * Sets the offset at which the next incremental section is written.
     */
    public void setNextIncrementalSectionOffset(long nextOffset) {
        nextIncrementalSectionOffset = nextOffset;
    }

    /**
     * Truncates the document at the next incremental section offset and
     * reparses it from there.
     */
    private void trimToIncrementalOffset(OutputByteStream os,
            boolean inPlaceSave) throws PDFCosParseException,
            PDFSecurityException, PDFIOException {
        try {
            // The data up to the offset is kept, either by seeking the in-place output or by
            // copying that prefix. The xref is then reparsed from the shortened input, and the
            // offset is reset so the trim happens once.
            if (inPlaceSave)
                os.seek(nextIncrementalSectionOffset); // os is in-place
            else
                IO.copy(inputStream, 0, nextIncrementalSectionOffset, os);

            InputByteStream is = inputStream.slice(0,
                    nextIncrementalSectionOffset);

            inputStream.close();
            inputStream = is;
            xrefTable.readFromStream(inputStream); // Reparse starting with
                                                   // this offset

            nextIncrementalSectionOffset = -1;
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Appends the changes to the original document instead of writing the
     * entire document out.
     * 
     * @param byteWriter
     *            When this is the source ByteReader the save is done in
     *            place.
     */
    private void saveIncremental(OutputByteStream out, CosSaveParams params,
            ByteWriter byteWriter) throws PDFCosParseException,
            PDFInvalidParameterException, IOException, PDFIOException,
            PDFSecurityException {
        if (inputStream == null) {// New file to save?
            throw new PDFInvalidParameterException(
                    "Incremental save can be used with existing files only");
        }

        // Cached repair values are dropped. An incremental save writes only objects marked dirty.
        if (repairListInUse) {
            repairListInUse = false;
            if (repairList != null) {
                repairList.clear();
            }
        }
        int xrefStyle = params.getXrefStyle();

        getEncryption().setupEncryption(); // Support encrypted files

        long xrefOffset = 0;

        // Append input stream up EOF, and remove trailing junk.
        if (byteWriter != byteReader) // Write to different file?
        {

            inputStream.seek(0);
            if (nextIncrementalSectionOffset != -1) {
                trimToIncrementalOffset(out, false);
            } else {
                // Copies the source data up to its trailing junk, which is dropped. The appended
                // section follows directly.
                IO.copy(inputStream, 0, inputStream.length() - trailingBytes,
                        out);
            }
        } else // In-place incremental write
        {
            if (nextIncrementalSectionOffset != -1) {
                trimToIncrementalOffset(out, true);
            } else {
                // In place, writing resumes where the trailing junk began, so the junk is
                // overwritten.
                out.seek(out.length() - trailingBytes);
                // Truncate since we are writing to same stream
            }
        }

        // Separate the appended data from the trailing junk.
        if (trailingBytes > 0) {
            out.write('\r');
            out.write('\n');
        }

        // Force regeneration of FileId in trailer
        CosArray fileId = createFileId(false);
        // Keeps the first /ID string of a valid pair and replaces the second.
        getTrailer().put(ASName.k_ID, fileId);

        CosObjectPruner.removeBelow(this, xrefSize);
        Iterator it = groupObjectsForStreams(xrefStyle).iterator();
        while (it.hasNext()) {
            CosList streamMembers = (CosList) it.next();
            // Each group becomes an object stream holding its dirty members.
            createCosObjectStream().setObjects(streamMembers);
        }

        // Get the dirty objects to write to the file
        CosList inObjectStreamInfos = collectObjectInfos(true);
        // With nothing dirty, the output is the source data without trailing junk, and no new xref
        // section is written.
        if (inObjectStreamInfos.isEmpty()) { // Nothing to add for
                                             // Incremental
            return;
        }

        CosDictionary xrefTrailer = null;
        CosList xrefStreamInfoList = null; // list of all info objects that
                                           // belong in an xref stream

        out.getPosition();

        CosList infosToWrite = inObjectStreamInfos;

        if (xrefStyle == CosSaveParams.XREFHYBRID) {
            xrefStreamInfoList = partitionForXrefStream(inObjectStreamInfos,
                    null, null);
        } else {
            // Table and stream modes write only objects outside object streams. Members are
            // written inside their stream.
            infosToWrite = inObjectStreamInfos.copy(); // working list

            Iterator it_os = infosToWrite.iterator(); // Iterate list
            while (it_os.hasNext()) // Remove all objects that are written
                                    // inside Object Streams
            {
                CosObjectInfo oi = (CosObjectInfo) it_os.next();
                if (!oi.isInObjectStream()
                        && !pendingSaveList.containsIndex(oi.getObjNum())) {
                    continue;
                }
                it_os.remove();
            }
        }
        // Save the specified objects - returns new write offset
        long writeOffset = writeObjects(infosToWrite, out,
                params.getSaveToCopy());

        // In place, old bytes may remain past the written position. They are overwritten with
        // spaces so the xref starts after them, e.g. length 1000 at position 940 gives 60 spaces
        // and an xref at 1000.
        if (out.length() - out.getPosition() > 0) {
            byte[] b = new byte[(int) (out.length() - out.getPosition())];
            Arrays.fill(b, (byte) ' ');
            out.write(b);
            writeOffset = out.getPosition();
        }

        // Set the file offset where the reference table is to be written.
        xrefOffset = writeOffset;

        // Group the Xref tables
        ArrayList groupList = groupIntoSections(inObjectStreamInfos, false);

        // Write the xref table and save the offset needed for startxref
        if (xrefStyle == CosSaveParams.XREFTABLE) {
            // The incremental table lists only changed objects, one subsection per run of
            // consecutive numbers.
            writeXrefTable(groupList, out);

            // Create a trailer to write
            xrefTrailer = createCosDictionary(CosObject.DIRECT);

            copyTrailerEntries(xrefTrailer, getNumObjects());
            // Put in Prev value
            long prevValue = xrefTable.findStartXRefOffset();
            // /Prev chains this section to the previous startxref target.
            xrefTrailer.put(ASName.k_Prev, prevValue);

            writeTrailer(xrefTrailer, out);

            if (!saveToCopy) {
                trailer = xrefTrailer;
            }
            writeStartXref(xrefOffset, out);
        } else if (xrefStyle == CosSaveParams.XREFSTREAM) {
            // Write the Xref stream
            writeXrefStream(groupList, out, null);

            try {
                out.write(StringOps.toByteArray("startxref\n"));
                out.write(StringOps.toByteArray(Long.toString(xrefOffset)));
                out.write(StringOps.toByteArray("\n%%EOF\n"));
            } catch (IOException e) {
                throw new PDFIOException("Unable to write the XRef.", e);
            }
        } else if (xrefStyle == CosSaveParams.XREFHYBRID) {
            // Write the Xref Table
            writeXrefTable(groupList, out);

            xrefTrailer = createCosDictionary(CosObject.DIRECT);

            // Create a trailer to write
            copyTrailerEntries(xrefTrailer, getNumObjects());
            // Put in Prev value

            long prevValue = xrefTable.findStartXRefOffset();
            xrefTrailer.put(ASName.k_Prev, prevValue);

            writeTrailer(xrefTrailer, out);

            if (xrefStreamInfoList.isEmpty()) {
                writeStartXref(xrefOffset, out);
                return;
            }

            // partitionForXrefStream always puts the new xref stream last.
            CosObjectInfo xrefStreamOi = (CosObjectInfo) xrefStreamInfoList
                    .get(xrefStreamInfoList.size() - 1);

            CosStream xrefStream = (CosStream) xrefStreamOi.getObject();

            xrefStream.put(ASName.k_Prev, xrefOffset);

            // Copy xref cosobject list
            CosList streamInfosList = xrefStreamInfoList.copy();

            Iterator it2 = streamInfosList.iterator();

            while (it2.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) it2.next();
                // This leaves the object streams to be written here. Their members and the xref
                // stream are not top-level objects at this point.
                if (!oi.isInObjectStream() && oi != xrefStreamOi) {
                    continue;
                }
                // Objects in object streams and the xref stream itself are
                // not written here.
                it2.remove();
            }

            // Write the objects specified to the output
            writeOffset = writeObjects(streamInfosList, out,
                    params.getSaveToCopy());

            // partition the subsections into lists based on contiguity
            ArrayList sectionList = new ArrayList();
            Iterator xrefStreamIter = xrefStreamInfoList.iterator();
            CosList subList = new CosList();
            int sectionPos = 0;
            sectionList.add(sectionPos, subList);
            int last = 0;
            while (xrefStreamIter.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) xrefStreamIter.next();
                int t = oi.getObjNum();
                // first check to see if there is a break
                int diff = t - last;
                // Runs of consecutive numbers form /Index pairs, e.g. 5, 6, 7, 10 give [5 3 10 1].
                // last is 0 only before the first entry, so no empty run starts the list.
                if ((diff != 1) && (last != 0)) { // don't start a new list when
                                                  // last is 0
                    subList = new CosList();
                    sectionPos++; // increment the position for the next section
                    sectionList.add(sectionPos, subList);
                }
                subList.add(oi);
                last = t;
            }
            // now populate the actual Index array using this data
            CosArray Index = createCosArray();
            Iterator sectionListIter = sectionList.iterator();
            while (sectionListIter.hasNext()) {
                CosList cl = (CosList) sectionListIter.next();
                CosObjectInfo oi = (CosObjectInfo) cl.get(0);
                int start = oi.getObjNum();
                int count = cl.size();
                Index.addInt(start);
                Index.addInt(count);
            }
            xrefStream.put(ASName.k_Index, Index);
            // assign the W and DecodeParms values
            int[] fieldLengths = setXrefStreamFormat(xrefStreamInfoList,
                    xrefStream, out.getPosition());

            // Entries are encoded into an in-memory buffer and set as the stream's decoded data.
            OutputByteStream streamObjs = getStreamManager()
                    .getOutputByteStreamClearDocument(
                            ByteWriterFactory.Fixed.GROWABLE, -1);
            // go through each of the lists filling out the binary data

            Iterator lizt = xrefStreamInfoList.iterator();
            while (lizt.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) lizt.next();
                oi.writeXrefStreamEntry(streamObjs, fieldLengths);
            }
            InputByteStream objbis = streamObjs.closeAndConvert();

            // put all those values into the stream
            xrefStream.newDataDecoded(objbis);

            long xrefStreamEnd;
            try {
                // The xref stream is written, then an empty classic section "xref 0 0". Its
                // trailer points to the table above through /Prev and to the stream through
                // /XRefStm, and startxref names this empty section.
                xrefStreamEnd = xrefStreamOi.writeObject(out, writeOffset);
                // write out the xref
                out.write(StringOps.toByteArray("xref\n"));
            } catch (PDFIOException e) {
                throw new PDFIOException("Unable to write the XRef stream.", e);
            }

            // write out the header info
            try {
                out.write('0');
                out.write(' ');
                out.write('0');
                out.write(' ');
                out.write('\n');
            } catch (IOException e) {
                throw new PDFIOException("Unable to write the header info.", e);
            }

            long xrefStrmOffset = xrefStreamOi.getPos();

            // write the trailer - including the xrefstm value
            xrefTrailer = createCosDictionary(CosObject.DIRECT);

            // Set pointer to old xref
            copyTrailerEntries(xrefTrailer, getNumObjects());
            xrefTrailer.put(ASName.k_Prev, xrefOffset);
            xrefTrailer.put(ASName.k_XRefStm, xrefStrmOffset);
            writeTrailer(xrefTrailer, out);
            if (!saveToCopy) {
                trailer = xrefTrailer;
            }
            writeStartXref(xrefStreamEnd, out);
        }
    }

    /**
     * Performs a full save of the document.
     */
    private void saveFull(OutputByteStream out, CosSaveParams params)
            throws PDFCosParseException, PDFInvalidParameterException,
            IOException, PDFIOException, PDFSecurityException {
        try {
            out.write(StringOps.toByteArray(header)); // Write
                                                      // header
        } catch (IOException e) {
            throw new PDFIOException("Unable to write the header.", e);
        }

        if (fdfDocument) { // Need to remove type value if present
            // FDF catalogs are written without /Type.
            getRoot().remove(ASName.k_Type);
        }

        // Regenerate the FileId
        CosArray fileId = createFileId(false);
        getTrailer().put(ASName.k_ID, fileId);

        int xrefStyle = params.getXrefStyle();

        getEncryption().setupEncryption();

        CosContainer[] roots = new CosContainer[] { this.getRoot(),
                this.getInfo(), this.getEncryptionDictionary(), null };

        long previousXRef = 0;
        // Looks for an earlier xref offset: /XRefStm for hybrid data, startxref for stream data.
        // The trailer serves as a pruning root only when none is found.
        if (xrefTable.isEmpty() == false) {
            if (xrefTable.getXRefType() == 2) {
                CosDictionary dict = getTrailer();
                if (dict.containsKey(ASName.k_XRefStm)) {
                    previousXRef = dict.getInt(ASName.k_XRefStm).intValue();
                }
            } else if (xrefTable.getXRefType() == 1) {
                previousXRef = xrefTable.findStartXRefOffset();
            }
        }

        if (previousXRef == 0) {
            roots[3] = getTrailer();
        }

        // Objects not reachable from these roots are removed before anything is written.
        CosObjectPruner.removeUnreferenced(this, roots, true);

        // For hybrid data these are the structure tree elements; for xref streams, every eligible
        // non-stream object.
        pendingSaveList = collectXrefObjects(xrefStyle);

        // Allocate CosObjectStreams as necessary (reusing existing ones
        // first), and add objects to them, at most 200 per stream.
        Iterator oscIt = getObjectStreamInfos().iterator();
        // Existing object streams are reused first, with /Extends removed, and new ones are
        // created when they run out. Each holds at most 200 objects, e.g. 450 pending objects fill
        // streams of 200, 200 and 50.
        CosObjectStream os = null;
        int count = 200;

        Iterator saveIt = this.pendingSaveList.iterator();

        while (saveIt.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) saveIt.next();
            CosObject co = oi.getObject();

            if (count == 200) {
                count = 0;

                if ((oscIt != null) && (oscIt.hasNext())) {
                    CosObjectInfo oi2 = (CosObjectInfo) oscIt.next();
                    os = (CosObjectStream) oi2.getObject();
                    os.remove(ASName.k_Extends);
                } else {
                    oscIt = null;
                    os = createCosObjectStream();
                }
            }

            os.addObject(co);

            count++;
        }

        CosList freeObjectStreamList = new CosList();
        // Object streams not reused now hold nothing. They are kept out of the written objects,
        // listed as free in an xref stream, and freed at the end.
        if (oscIt != null) { // We have residual object streams
            while (oscIt.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) oscIt.next();
                freeObjectStreamList.add(oi.getObjNum(), oi);
            }
        }

        CosList infosToWrite = null; // list of all objects to write
        CosList infosForTable = null; // list of all objects to list in xref
                                      // table
        CosDictionary xrefTrailer = null;
        CosList xrefStreamInfoList = null; // list of all info objects that
                                           // belong in an xref stream

        // All non-free objects
        infosForTable = collectObjectInfos(false);

        if (xrefStyle == CosSaveParams.XREFHYBRID) {
            xrefStreamInfoList = partitionForXrefStream(infosForTable,
                    pendingSaveList, freeObjectStreamList);
            infosToWrite = infosForTable;
        } else {
            // Members of object streams and the unused object streams are not written as top-level
            // objects.
            infosToWrite = infosForTable.copy(); // working list
            Iterator it_os = infosToWrite.iterator(); // Iterate list
            while (it_os.hasNext()) {// Remove objects written inside Object
                                     // Streams and residual object streams
                int objnum = ((CosObjectInfo) it_os.next()).getObjNum();
                if (!pendingSaveList.containsIndex(objnum)
                        && !freeObjectStreamList.containsIndex(objnum)) {
                    continue;
                }
                it_os.remove();
            }
        }

        // Save the specified objects - returns new write offset
        long objOffset = writeObjects(infosToWrite, out, params.getSaveToCopy());

        CosDictionary encDict = null;

        // The encryption dictionary is written after the other objects and added to the table.
        if (needsEncryption2()) {
            Map encryptionData = getEncryption().getEncryptionMap();
            if (encryptionData == null) {
                throw new PDFInvalidParameterException(
                        "New encryption data not provided.");
            }
            encDict = createCosDictionaryFromNonCosData(encryptionData);
            encDict.setEncryptionState(false);
            CosObjectInfo encDictOI = encDict.getObjectInfo();
            if (encDictOI != null) {
                objOffset = encDictOI.writeObject(out, objOffset);
                infosForTable.add(encDictOI.getObjNum(), encDictOI);
            }

        }

        // Adjust the table to be written
        CosList tableList = null;
        if (freeObjectStreamList.isEmpty()) {
            tableList = infosForTable;
        } else { // remove the residual object streams
            tableList = infosForTable.copy(); // working list
            Iterator it_os = tableList.iterator(); // Iterate list
            while (it_os.hasNext()) {
                int i = ((CosObjectInfo) it_os.next()).getObjNum();
                if (freeObjectStreamList.containsIndex(i)) {
                    it_os.remove();
                }
            }
        }

        // The full table forms a single section from 0, with gaps filled by free entries.
        ArrayList infoByGroup = groupIntoSections(tableList, true);

        // The trailer's /Encrypt is updated before copyTrailerEntries copies it into the new
        // trailer.
        if (!needsEncryption2()) {
            removeEncryptionDictionary();
        } else {
            setEncryptionDictionary(encDict);
        }

        if (xrefStyle == CosSaveParams.XREFTABLE) {
            // FDF output has no xref table and ends with "%%EOF" instead of startxref.
            if (!this.fdfDocument) {
                writeXrefTable(infoByGroup, out);
            }

            // Create a trailer to write
            xrefTrailer = createCosDictionary(CosObject.DIRECT);
            copyTrailerEntries(xrefTrailer, getNumObjects());
            writeTrailer(xrefTrailer, out);
            if (!saveToCopy) {
                trailer = xrefTrailer;
            }

            if (this.fdfDocument) {
                out.write(StringOps.toByteArray("%%EOF\n"));
            } else {
                writeStartXref(objOffset, out);
            }

        } else if (xrefStyle == CosSaveParams.XREFSTREAM) {
            // Write the Xref stream
            writeXrefStream(infoByGroup, out, freeObjectStreamList);

            try {
                out.write(StringOps.toByteArray("startxref\n"));
                out.write(StringOps.toByteArray(Long.toString(objOffset)));
                out.write(StringOps.toByteArray("\n%%EOF\n"));
            } catch (IOException e) {
                throw new PDFIOException("Unable to write XRef.", e);
            }

        } else if (xrefStyle == CosSaveParams.XREFHYBRID) {
            // Write the Xref Table
            writeXrefTable(infoByGroup, out);

            xrefTrailer = createCosDictionary(CosObject.DIRECT);

            copyTrailerEntries(xrefTrailer, getNumObjects());

            writeTrailer(xrefTrailer, out);

            // Residual object streams are freed here too, because this path returns early.
            if (xrefStreamInfoList.isEmpty()) {
                // Free the residual object streams, then write the startxref.
                Iterator it2 = freeObjectStreamList.iterator();
                while (it2.hasNext()) {
                    CosObjectInfo oi = (CosObjectInfo) it2.next();
                    oi.setFree();
                }
                writeStartXref(objOffset, out);
                return;
            }

            CosObjectInfo xrefStreamOi = (CosObjectInfo) xrefStreamInfoList
                    .get(xrefStreamInfoList.size() - 1);

            CosStream xrefStream = (CosStream) xrefStreamOi.getObject();

            xrefStream.put(ASName.k_Prev, objOffset);

            // Copy xref cosobject list
            CosList streamInfosList = xrefStreamInfoList.copy();

            Iterator it2 = streamInfosList.iterator();

            while (it2.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) it2.next();
                // Only object streams remain to be written. Their members and the xref stream are
                // not top-level objects at this point.
                if (oi.isObjectStream()) {
                    // Do nothing, do not remove from list
                } else { // Remove any element that should not be written.
                    it2.remove();
                }
            }

            // Save the objects to write to the output
            long streamObjOffset = writeObjects(streamInfosList, out,
                    params.getSaveToCopy());

            // partition the subsections into lists based on contiguity
            ArrayList sectionList = new ArrayList();
            Iterator xrefStreamIter = xrefStreamInfoList.iterator();
            CosList subList = new CosList();
            int sectionPos = 0;
            sectionList.add(sectionPos, subList);
            int last = 0;
            while (xrefStreamIter.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) xrefStreamIter.next();
                int t = oi.getObjNum();
                // first check to see if there is a break
                int diff = t - last;
                if ((diff != 1) && (last != 0)) { // don't start a new list when
                                                  // last is 0
                    subList = new CosList();
                    sectionPos++; // increment the position for the next section
                    sectionList.add(sectionPos, subList);
                }
                subList.add(oi);
                last = t;
            }
            // now populate the actual Index array using this data
            CosArray Index = createCosArray();
            Iterator sectionListIter = sectionList.iterator();
            while (sectionListIter.hasNext()) {
                CosList cl = (CosList) sectionListIter.next();
                CosObjectInfo oi = (CosObjectInfo) cl.get(0);
                int start = oi.getObjNum();
                int count2 = cl.size();
                Index.addInt(start);
                Index.addInt(count2);
            }
            xrefStream.put(ASName.k_Index, Index);
            // The xref stream's position is set before its field widths are computed, so its own
            // offset is counted.
            xrefStream.getObjectInfo().updatePos(out.getPosition());
            // assign the W and DecodeParms values
            int[] fieldLengths = setXrefStreamFormat(xrefStreamInfoList,
                    xrefStream, out.getPosition());

            OutputByteStream streamObjs = getStreamManager()
                    .getOutputByteStreamClearDocument(
                            ByteWriterFactory.Fixed.GROWABLE, -1);
            // go through each of the lists filling out the binary data

            Iterator lizt = xrefStreamInfoList.iterator();

            while (lizt.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) lizt.next();
                oi.writeXrefStreamEntry(streamObjs, fieldLengths);
            }
            InputByteStream objbis = streamObjs.closeAndConvert();

            // put all those values into the stream
            xrefStream.newDataDecoded(objbis);

            long xrefStreamEnd;
            // write out the xref marker
            try {
                // Writes the xref stream, then an empty table whose trailer points to the table
                // above through /Prev and to the stream through /XRefStm.
                xrefStreamEnd = xrefStreamOi.writeObject(out, streamObjOffset);
                out.write(StringOps.toByteArray("xref\n"));
            } catch (PDFIOException e) {
                throw new PDFIOException("Unable to write the XRef Stream.", e);
            }

            // write out the header info
            try {
                out.write('0');
                out.write(' ');
                out.write('0');
                out.write(' ');
                out.write('\n');
            } catch (IOException e) {
                throw new PDFIOException(
                        "Unable to write the empty XRef section.", e);
            }

            long xrefStrmOffset = xrefStreamOi.getPos();

            // write the trailer - including the xrefstm value
            xrefTrailer = createCosDictionary(CosObject.DIRECT);

            // Set pointer to old xref
            copyTrailerEntries(xrefTrailer, getNumObjects());
            xrefTrailer.put(ASName.k_Prev, objOffset);
            xrefTrailer.put(ASName.k_XRefStm, xrefStrmOffset);
            writeTrailer(xrefTrailer, out);
            if (!saveToCopy) {
                trailer = xrefTrailer;
            }

            writeStartXref(xrefStreamEnd, out);
        }

        // Free the residual object streams
        Iterator it2 = freeObjectStreamList.iterator();
        // Residual object streams become free entries in the document.
        while (it2.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it2.next();
            oi.setFree();
        }

    }

    /**
     * Collects the objects to be stored in object streams for the given xref
     * style: the structure tree elements for hybrid files, or all eligible
     * non-stream objects for xref streams.
     */
    private CosList collectXrefObjects(int xrefStyle)
            throws PDFCosParseException, PDFIOException, PDFSecurityException,
            IOException {
        CosList retval = new CosList();

        if (xrefStyle == CosSaveParams.XREFHYBRID) {
            // walk the structure tree without recursion, using an explicit
            // stack of containers and iterators
            CosObject structRoot = getRoot().get(ASName.k_StructTreeRoot);
            // Walks the structure tree iteratively with an explicit stack of container and
            // iterator pairs. The 65536 slots allow 32768 nested containers.
            if (structRoot != null) {
                CosList structTreeElements = new CosList();
                int stackSize = 0;

                Object[] stack = new Object[65536];

                CosContainer container = null;
                Iterator iter = null;

                CosObject obj = structRoot;

                do {
                    skip: if (obj != null) {
                        // Streams and nulls are neither collected nor entered.
                        if (obj instanceof CosNull || obj instanceof CosStream) {
                            break skip;
                        }

                        int n = obj.getObjNum();

                        // Indirect objects are collected once by number, which also stops cycles.
                        // Direct objects have number 0 and are walked but not collected.
                        if (n != 0) {
                            if (structTreeElements.get(n) != null) {
                                break skip;
                            }

                            structTreeElements.add(n, obj.getObjectInfo());
                        }

                        if (obj instanceof CosContainer) {
                            // The parent's container and iterator are pushed only when one is
                            // being walked; the root starts without one.
                            if (iter != null) {
                                stack[stackSize++] = container;
                                stack[stackSize++] = iter;
                            }

                            container = (CosContainer) obj;

                            if (container instanceof CosArray) {
                                iter = ((CosArray) container).iterator();
                            } else {
                                iter = ((CosDictionary) container).getKeys()
                                        .iterator();
                            }
                        }
                    }

                    obj = null;

                    // An exhausted container pops its parent. An empty stack ends the walk and
                    // returns the collected elements.
                    while (iter == null || iter.hasNext() == false) {
                        if (stackSize == 0) {
                            return structTreeElements;
                        }

                        iter = (Iterator) stack[--stackSize];
                        container = (CosContainer) stack[--stackSize];
                    }

                    if (container instanceof CosArray) {
                        obj = (CosObject) iter.next();
                    } else {
                        ASName key = (ASName) iter.next();

                        // These keys lead to the parent element, pages, content streams or
                        // referenced objects outside the tree, so they are not followed.
                        if (key != ASName.k_Pg && key != ASName.k_P
                                && key != ASName.k_Stm
                                && key != ASName.k_StmOwn
                                && key != ASName.k_Obj) { // Skip unwanted keys
                            obj = ((CosDictionary) container).get(key);
                        }
                    }
                } while (true);
            }
        } else if (xrefStyle == CosSaveParams.XREFSTREAM) {
            // add all objects except streams, the catalog, the encryption
            // dictionary and signature dictionaries
            retval = new CosList();

            // Streams and the encryption dictionary may not be stored in object streams under the
            // PDF format. The catalog and signature dictionaries are kept as top-level objects as
            // well.
            CosDictionary root = getRoot(); // Get Root
            CosDictionary encDict = getEncryptionDictionary();
            Iterator iter = objectInfos.iterator(); // Get object info iterator
            while (iter.hasNext()) { // For each object info
                CosObjectInfo oi = (CosObjectInfo) iter.next();
                CosObject obj = oi.getObject();

                if (obj == null) { // Skip if null
                    continue;
                }

                if (obj instanceof CosStream) { // Skip if stream
                    continue;
                }

                if (obj == root) { // Skip if root
                    continue;
                }

                if (obj == encDict) { // Skip if encryption dict
                    continue;
                }

                if (obj instanceof CosDictionary) {
                    CosObject type = ((CosDictionary) obj).get(ASName.k_Type);
                    if (type instanceof CosName) {
                        // Skip Sig and DocTimeStamp
                        if (signedTypeNames.contains(type.nameValue())) {
                            continue;
                        }
                    }
                }
                retval.add(oi.getObjNum(), oi); // Add object to list
            }
        }
        return retval;
    }

    /**
     * Saves document in a linear manner.
     */
    private void saveLinearized(OutputByteStream out, CosSaveParams params)
            throws PDFCosParseException, PDFInvalidParameterException,
            IOException, PDFIOException, PDFSecurityException {
        // Regenerate the FileId
        CosArray fileId = createFileId(false);
        getTrailer().put(ASName.k_ID, fileId);

        int xrefStyle = params.getXrefStyle();

        // Final layout: header, linearization dictionary padded to a measured size, first-page
        // cross reference data, spaces up to the estimated hint offset, the hint stream, then the
        // first-page objects, the remaining objects and the main cross reference data. Every
        // object position is fixed before the head of the file is written, so everything before
        // the hint stream has to fit the estimate.
        linearization = new CosLinearization(this);
        linearization.prepare(xrefStyle);

        getEncryption().setupEncryption();

        CosObjectInfo oldObjStrm = null;
        CosList mainObjects = linearization.getBodyOutput();
        CosList compressedObjects = linearization.getBodyTail();
        CosList firstPageObjects = linearization.getFirstPageOutput();
        CosList firstPageCompressedObjects = linearization
                .getFirstPageTail();

        // Hybrid data only adds an xref stream for compressed objects. With none, a plain table is
        // written instead.
        if (xrefStyle == CosSaveParams.XREFHYBRID && compressedObjects.isEmpty()) {
            xrefStyle = CosSaveParams.XREFTABLE;
        }

        // isLater covers the styles that need xref streams from PDF 1.5: a pure xref stream (2)
        // and a table plus stream (3).
        boolean isLater = (xrefStyle == CosSaveParams.XREFSTREAM) || (xrefStyle == CosSaveParams.XREFHYBRID);

        CosList objectStreamList = null;

        // Only parser types 1 and 2 can hold object streams. Each one is keyed by its own number
        // and handed to the linearization.
        if (xrefTable.getXRefType() == 1 || xrefTable.getXRefType() == 2) {
            // Collect the object streams by object number
            objectStreamList = new CosList();

            Iterator it = objectInfos.iterator();
            while (it.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) it.next();
                CosObjectInfo osi = oi.getStreamInfo();

                if (osi != null) {
                    objectStreamList.add(osi.getObjNum(), osi.getObject());
                }
            }

        }

        // This list will contain all objectinfos in the order that they will be
        // saved.
        CosList saveObjList = new CosList();

        saveObjList.addAll(mainObjects);

        if (isLater) {
            saveObjList.addAll(compressedObjects);
            if (xrefStyle == CosSaveParams.XREFSTREAM) {
                // In pure stream mode this extra stream is reserved now and becomes the main xref
                // stream when the tail section is written.
                CosStream linXref = createCosStream();
                oldObjStrm = linXref.getObjectInfo();

                saveObjList.add(oldObjStrm);
            }
        }

        CosDictionary linObj = createCosDictionary(); // Create linearization
                                                      // cosdictionary
        CosObjectInfo linObjInfo = linObj.getObjectInfo();

        CosStream xrefstrm = null;
        CosObjectInfo firstObjInfo = null;
        if (isLater) {
            xrefstrm = createCosStream();
            firstObjInfo = xrefstrm.getObjectInfo();
        }

        CosStream hStrm = createCosStream();
        CosObjectInfo hStrmInfo = hStrm.getObjectInfo();

        CosDictionary encDict = null;
        if (needsEncryption2()) {
            Map encryptionData = getEncryption().getEncryptionMap();
            if (encryptionData == null) {
                throw new PDFInvalidParameterException(
                        "New encryption data not provided.");
            }
            encDict = createCosDictionaryFromNonCosData(encryptionData);
            // Do decrypted version
            encDict.setEncryptionState(false);
            setEncryptionDictionary(encDict);
        } else {
            removeEncryptionDictionary();
        }

        // len counts the first-page entries added here besides the first-page objects: the
        // linearization dictionary and hint stream, plus the first-page xref stream and the
        // encryption dictionary when present. It feeds the hint offset estimate.
        int len = 2;

        if (xrefstrm != null)
            len++;

        if (encDict != null)
            len++;

        // Build the saveObjlist
        saveObjList.add(linObjInfo); // Linearization dictionary
        if (xrefstrm != null) {
            saveObjList.add(firstObjInfo); // First page cross reference stream
        }
        // Slot 0 of the first-page list holds the encryption dictionary, or null for an
        // unencrypted file. This keeps it ahead of the first-page objects in the save order.
        firstPageObjects.add(0, encDict == null ? null : encDict
                .getObjectInfo());
        saveObjList.addAll(firstPageObjects);
        saveObjList.addAll(firstPageCompressedObjects);
        saveObjList.add(hStrmInfo); // hint stream

        CosListInt saveIndex = new CosListInt(); // new object number to old
                                                 // object number
        CosListInt generationIndex = new CosListInt(); // new object number to
                                                       // old generation
        CosListInt objectIndex = new CosListInt(); // old object number to new
                                                   // object number
        numObjects = saveObjList.size();

        // Objects are renumbered by their position in saveObjList, so the save order is also the
        // numbering order. Index 0 is skipped because object 0 is the free list head. Generations
        // are reset to 0, and the old numbers and generations are recorded for the linearization
        // in both directions. Cached repair values are remapped to follow the new numbers.
        HashMap remaprepairList = new HashMap();
        // Renumber the objects in save order
        for (int i = 1; i < numObjects; i++) { // Do not add zero to list!!!
            CosObjectInfo oi = (CosObjectInfo) saveObjList.get(i);

            saveIndex.add(i, oi.getObjNum());
            generationIndex.add(i, oi.getObjGen());
            objectIndex.add(oi.getObjNum(), i);

            if (repairListInUse
                    && repairList.contains(Integer.valueOf(oi.getObjNum())))
                remaprepairList.put(oi.getObjNum(), i);
            oi.setObjNum(i); // Set the new object number
            oi.setObjGen(0);
        }
        // Remap the repairList so that it traces to the new object numbers
        if (repairListInUse && !remaprepairList.isEmpty()) {
            repairList.remap(remaprepairList);
        }
        linearization.setFirstRemap(saveIndex);
        linearization.setSecondRemap(generationIndex);
        linearization.setObjectList(objectStreamList);
        linearization.setThirdRemap(objectIndex);
        // From here the document's object table is the renumbered save list, and later lookups by
        // number use the new numbers.
        objectInfos = saveObjList; // Store saved list in document

        // Write the objects to a second stream which is appended after the
        // first page section and the hint stream
        ByteWriter tempByteWriter = params.getTempByteWriter();
        OutputByteStream secondFile = null;
        // Without a temp writer, the first-page and main objects are buffered in memory.
        if (tempByteWriter == null) {
            secondFile = getStreamManager().getOutputByteStreamClearDocument(
                    ByteWriterFactory.Fixed.GROWABLE, -1);
        } else {
            secondFile = getStreamManager().getOutputByteStream(
                    tempByteWriter);
        }

        // Positions recorded while writing to secondFile are relative to its start. They are
        // shifted once the hint stream size is known.
        writeObjects(firstPageObjects, secondFile, params.getSaveToCopy());

        int firstPageLastObjNum = ((CosObjectInfo) firstPageObjects.last())
                .getObjNum();

        long secondFileLength = writeObjects(mainObjects, secondFile,
                params.getSaveToCopy());

        int mainLastObjNum = ((CosObjectInfo) mainObjects.last()).getObjNum();

        long hintOffset;

        // Get an estimate for the offset of the hint stream
        if (xrefStyle == CosSaveParams.XREFTABLE) {
            // Estimated start of the hint stream, leaving room for the header, the linearization
            // dictionary and the first-page table. A table entry takes 20 bytes, e.g. 10
            // first-page objects with len 3 give 400 + 13 * 20 = 660.
            hintOffset = 400 + ((firstPageObjects.size() + len) * 20);
        } else if (xrefStyle == CosSaveParams.XREFSTREAM) {
            // Xref stream entries are estimated at 4 bytes each, with 500 bytes for the header and
            // dictionaries.
            hintOffset = (long) (500 + ((firstPageObjects.size() + len) * 4))
                    + firstPageCompressedObjects.size() * 4;
        } else {
            // Hybrid: 20 bytes per table entry plus 4 for each compressed object held only in the
            // xref stream.
            hintOffset = (long) (500 + ((firstPageObjects.size() + len) * 20))
                    + compressedObjects.size() * 4;
        }

        linearization.writeOutput(objectInfos, hStrm, mainLastObjNum,
                firstPageLastObjNum, hintOffset, secondFileLength);

        // The hint stream is written alone into a buffer starting at 0, so the returned position
        // is its length.
        OutputByteStream hintOut = getStreamManager()
                .getOutputByteStreamClearDocument(
                        ByteWriterFactory.Fixed.GROWABLE, -1);
        // Write the hint stream at position 0
        long streamPos = hStrmInfo.writeObject(hintOut, 0);

        // Add the offset of the hint stream end to the objects
        Iterator it = firstPageObjects.iterator();
        // Objects follow the hint stream in the final file, so each offset grows by hintOffset
        // plus the hint length. For example, an object at 40 in secondFile, with hintOffset 660
        // and a 150-byte hint stream, lands at 850.
        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();

            long loc = oi.getPos() + hintOffset + streamPos;
            oi.updatePos(loc);
        }

        it = mainObjects.iterator();
        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();

            long loc = oi.getPos() + hintOffset + streamPos;
            oi.updatePos(loc);
        }
        // write out header to real file
        out.write(StringOps.toByteArray(header));

        // bMk is where the linearization dictionary starts, right after the header.
        long bMk = out.getPosition();

        linObj.put(ASName.k_Linearized, 1);
        // Ten-digit placeholders for /L and /T make the measured dictionary as long as the final
        // one for any length of up to ten digits. The real values are set below, and any
        // difference is padded with spaces.
        linObj.put(ASName.k_L, 1234567890); // placeholder
        CosArray hOffset = createCosArray();
        hOffset.addInt((int) hintOffset);
        hOffset.addInt((int) streamPos);
        linObj.put(ASName.k_H, hOffset);
        int firstPageObjNum = linearization.getFirstPageDict().getObjNum();

        linObj.put(ASName.k_O, firstPageObjNum);

        // /E comes from the already shifted position of the object at index 1 of the main list.
        int firstPageEnd = (int) ((CosObjectInfo) mainObjects.get(1)).getPos();
        linObj.put(ASName.k_E, firstPageEnd);

        linObj.put(ASName.k_N, linearization.getPageCount());
        linObj.put(ASName.k_T, 1234567890); // placeholder

        // Measure the linearization dictionary without writing it
        OutputByteStream bc = new NullOutputByteStream();
        // Writing to a NullOutputByteStream only measures the dictionary. linEnd is where the
        // first-page cross reference data will start.
        long linEnd = bMk + linObjInfo.writeObject(bc, bMk);

        // Entry 0, free with generation 65535, doubles as filler for hybrid tables.
        CosObjectInfo tmpxrefOI = getOrCreateObjectInfo(0, 0xFFFF);

        // The main cross reference data follows the hint stream and all objects in the final file.
        long xrefOffset = hintOffset + streamPos + secondFileLength;

        long mainXrefOffset;
        if (xrefStyle == CosSaveParams.XREFTABLE) {
            // The main section's startxref points back at the first-page section at linEnd. In a
            // linearized file, the closing startxref names the first-page section.
            mainXrefOffset = writeXrefEntries(secondFile, mainObjects);
            CosDictionary tmp = createCosDictionary(CosObject.DIRECT); // xref trailer

            tmp.put(ASName.k_Size, mainObjects.size());
            tmp.put(ASName.k_ID, fileId);
            if (encDict != null) {
                tmp.put(ASName.k_Encrypt, encDict);
            }

            writeTrailer(tmp, secondFile);

            writeStartXref(linEnd, secondFile);

        } else if (xrefStyle == CosSaveParams.XREFSTREAM) {
            // The reserved stream becomes the main xref stream. It and the compressed objects are
            // listed by number in the main section.
            compressedObjects.add(oldObjStrm);
            it = compressedObjects.iterator();
            while (it.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) it.next();
                mainObjects.add(oi.getObjNum(), oi);
            }

            mainXrefOffset = writeLinearizedXrefStream(secondFile, oldObjStrm,
                    mainObjects, xrefOffset, encDict, null, null, fileId, 0,
                    false);
            secondFile.write(StringOps.toByteArray("startxref\n"));
            secondFile.write(StringOps.toByteArray(Long.toString(linEnd)));
            secondFile.write(StringOps.toByteArray("\n%%EOF\n"));

        } else { // HYBRID

            int len2 = compressedObjects.size();
            // One free entry per compressed object keeps the table's count covering the numbers
            // that only the xref stream describes.
            while (len2-- != 0) {
                mainObjects.add(tmpxrefOI);
            }

            mainXrefOffset = writeXrefEntries(secondFile, mainObjects);

            CosDictionary tmp = createCosDictionary(CosObject.DIRECT); // xref trailer
            tmp.put(ASName.k_Size, mainObjects.size());
            tmp.put(ASName.k_ID, fileId);
            if (encDict != null) {
                tmp.put(ASName.k_Encrypt, encDict);
            }

            writeTrailer(tmp, secondFile);

            writeStartXref(linEnd, secondFile);

        }

        // /L is the total file length and /T the position returned by the main xref writer, both
        // shifted by the hint offset and hint length.
        linObj.put(ASName.k_L, hintOffset + streamPos
                + secondFile.getPosition());
        linObj.put(ASName.k_T, hintOffset + streamPos + mainXrefOffset);

        // Write out the linearization dictionary, padded to its measured size
        for (long pos = linObjInfo.writeObject(out, bMk); pos < linEnd - 1; pos++) {
            out.write(' ');
        }
        out.write('\n');

        // The first-page section lists the linearization dictionary and the first-page objects by
        // their new numbers. The hint stream is listed at hintOffset.
        CosList newO = copyByObjNum(firstPageObjects);
        newO.add(linObjInfo.getObjNum(), linObjInfo);
        linObjInfo.updatePos(bMk);
        hStrmInfo.updatePos(hintOffset);

        CosList newOi = copyByObjNum(compressedObjects);

        if (xrefStyle == CosSaveParams.XREFTABLE) {
            // Write the first page xref table
            newO.add(hStrmInfo.getObjNum(), hStrmInfo);
            CosDictionary tmp = createCosDictionary(CosObject.DIRECT);
            copyTrailerEntries(tmp, numObjects);
            tmp.put(ASName.k_Prev, xrefOffset);

            writeXrefEntries(out, newO);

            writeTrailer(tmp, out);
            trailer = tmp;
            // The first-page trailer carries startxref 0. The section is found through the closing
            // startxref at the end of the file.
            writeStartXref(0, out);
        } else if (xrefStyle == CosSaveParams.XREFSTREAM) {
            // Write the first page xref stream
            newO.add(firstObjInfo.getObjNum(), firstObjInfo);
            firstObjInfo.updatePos(linEnd);
            newO.addAll(firstPageCompressedObjects);
            newO.add(hStrmInfo.getObjNum(), hStrmInfo);
            // In pure stream mode the first-page stream also carries /Root, /Info and /ID, and
            // becomes the document trailer.
            writeLinearizedXrefStream(out, firstObjInfo, newO, linEnd,
                    encDict, getRoot(), getInfo(), fileId, xrefOffset, true);

        } else { // HYBRID
            // Write the first page xref table followed by an xref stream
            newO.add(firstObjInfo.getObjNum(), firstObjInfo);
            newO.add(hStrmInfo.getObjNum(), hStrmInfo);
            CosDictionary tmp = createCosDictionary(CosObject.DIRECT);
            copyTrailerEntries(tmp, numObjects);
            tmp.put(ASName.k_Prev, xrefOffset);

            // Measure the table and trailer first
            bc.seek(0);
            // There are two measuring passes. The first uses a /XRefStm guessed 500 bytes ahead,
            // so the trailer is measured with a number at least as wide as the final one. The
            // second gives the real size: the xref stream starts right after the table, trailer
            // and startxref.
            writeXrefEntries(bc, newO);

            long entriesSize = bc.getPosition();
            tmp.put(ASName.k_XRefStm, linEnd + entriesSize + 500);

            writeTrailer(tmp, bc);
            writeStartXref(0, bc);
            entriesSize = bc.getPosition();
            tmp.put(ASName.k_XRefStm, linEnd + entriesSize);

            firstObjInfo.updatePos(linEnd + entriesSize);
            writeXrefEntries(out, newO);
            writeTrailer(tmp, out);
            trailer = tmp;
            writeStartXref(0, out);

            // Adds one byte when the final /XRefStm value came out a digit shorter than the
            // measured one.
            if (out.getPosition() < linEnd + entriesSize) {
                out.write('\n');
            }

            writeLinearizedXrefStream(out, firstObjInfo, newOi, linEnd
                    + entriesSize, encDict, null, null, null, 0, false);
        }

        // Pad up to the estimated hint stream offset
        for (long pos = out.getPosition(); pos < hintOffset - 1; pos++) {
            out.write(' ');
        }
        // A newline at hintOffset - 1 makes the hint stream begin exactly at hintOffset.
        // Everything written above must end before that point, because every object position was
        // computed from it.
        out.write('\n');

        // Copy the hint stream and then the remaining objects
        InputByteStream tempRangeReader = null;
        try {
            tempRangeReader = hintOut.closeAndConvert();
            // The hint buffer's reader is closed even if copying fails.
            IO.copy(tempRangeReader, out);
        } finally {
            if (tempRangeReader != null)
                tempRangeReader.close();
        }

        tempRangeReader = secondFile.closeAndConvert();
        IO.copy(tempRangeReader, out);
        tempRangeReader.close();
    }

    /**
     * Writes an xref table for a linearized document.
     * 
     * @return the position right after the subsection header numbers
     */
    private long writeXrefEntries(OutputByteStream out, CosList saveData)
            throws IOException {
        long retval = 0;

        // Writes one subsection covering every slot from the first object number on. Size counts
        // index slots, so a list holding objects 5 through 9 gives the header "5 5".
        out.write(StringOps.toByteArray("xref\n"));
        int low = 0;
        int high = saveData.size();
        if (high != 0) {
            CosObjectInfo firstObjInfo = (CosObjectInfo) saveData.first();
            low = firstObjInfo.getObjNum();
            high -= low;
        }

        out.write(StringOps.toByteArray(Integer.toString(low)));
        out.write(' ');
        out.write(StringOps.toByteArray(Integer.toString(high)));
        // The returned position is just before the newline that precedes the first entry, which is
        // the offset /T refers to.
        retval = out.getPosition();

        out.write('\n');

        Iterator it = saveData.iterator();
        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            oi.writeXrefEntry(out);
        }
        return retval;
    }

    /**
     * Writes the xref stream for a linearized document.
     * 
     * @param b
     *            whether the xref stream becomes the document trailer
     * @return the position before the xref stream was written, minus one
     */
    private long writeLinearizedXrefStream(OutputByteStream out,
            CosObjectInfo firstObjInfo, CosList saveData, long offset,
            CosDictionary encDict, CosDictionary root, CosDictionary info,
            CosArray fileId, long previousOffset, boolean b)
            throws PDFCosParseException, IOException, PDFIOException,
            PDFSecurityException {
        long retval = out.getPosition() - 1;
        firstObjInfo.updatePos(offset);
        CosStream xrefStream = (CosStream) firstObjInfo.getObject();

        int low2 = 0;
        int high2 = saveData.size();
        if (high2 != 0) {
            CosObjectInfo objXrefLow = (CosObjectInfo) saveData.first();
            low2 = objXrefLow.getObjNum();
            high2 -= low2;
        }
        // Write the xref stream's entries
        xrefStream.put(ASName.k_Type, ASName.k_XRef);
        // /Size is the highest listed number plus one, e.g. low 5 with count 5 gives 10.
        xrefStream.put(ASName.k_Size, low2 + high2);
        xrefStream.put(ASName.k_Filter, ASName.k_FlateDecode);

        CosArray Index = createCosArray();
        Index.addInt(low2);
        Index.addInt(high2);
        xrefStream.put(ASName.k_Index, Index);

        if (encDict != null) {
            xrefStream.put(ASName.k_Encrypt, encDict);
        }

        if (root != null) {
            xrefStream.put(ASName.k_Root, root);
        }

        if (info != null) {
            xrefStream.put(ASName.k_Info, info);
        }

        if (fileId != null) {
            xrefStream.put(ASName.k_ID, fileId);
        }

        if (previousOffset != 0) {
            xrefStream.put(ASName.k_Prev, previousOffset);
        }

        // Field widths are sized with offset as a floor, so the stream's own position fits its
        // offset field.
        int[] fieldLengths = setXrefStreamFormat(saveData, xrefStream, offset);

        OutputByteStream streamObjs = getStreamManager()
                .getOutputByteStreamClearDocument(
                        ByteWriterFactory.Fixed.GROWABLE, -1);

        // write each entry as binary data into streamObjs
        Iterator it = saveData.iterator();

        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            oi.writeXrefStreamEntry(streamObjs, fieldLengths);
        }
        xrefStream.newDataDecoded(streamObjs.closeAndConvert());

        firstObjInfo.writeObject(out, offset);

        // When b is true, the stream becomes the trailer used by later lookups.
        if (b) {
            trailer = xrefStream;
        }

        return retval;
    }

    /**
     * Tells whether we are caching content or not.
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Writes the objects in the list to the given stream.
     * 
     * @param p
     *            A list of objects that will be written to the stream
     * @param out
     *            The stream to write the objects to.
     * @param saveCopy
     *            Whether the save is to a copy
     * @return The new write offset
     */
    long writeObjects(CosList p, OutputByteStream out, boolean saveCopy)
            throws PDFCosParseException, IOException, PDFIOException,
            PDFSecurityException {
        // Each object is written at the running offset and the new offset is returned. An empty
        // list returns the current position.
        long retval = out.getPosition();

        if (p.isEmpty() == true) {// if the list is empty return
            return retval;
        }

        Iterator it = p.iterator();

        while (it.hasNext()) { // Iterate through the list of cosobjectinfos
            CosObjectInfo oi = (CosObjectInfo) it.next();

            if (oi.isDirty()) {
                CosObject co = oi.getObject();

                if (co instanceof CosObjectStream) {
                    ((CosObjectStream) co).rebuildStream();
                }
            }

            retval = oi.writeObject(out, retval, saveCopy);
        }

        return retval;
    }

    /**
     * Copies a cos object info list into a new list indexed by object number.
     */
    CosList copyByObjNum(CosList oiList) {
        CosList retval = new CosList();
        Iterator it = oiList.iterator();

        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            retval.add(oi.getObjNum(), oi);
        }

        return retval;
    }

    /**
     * Groups a list of objects into sets of contiguous objects.
     * 
     * @param last
     *            when true, gaps are filled with free entries so that a
     *            single section results
     */
    ArrayList groupIntoSections(CosList objInfos, boolean last) {
        // With last true, every gap, including the numbers before the first object, gets free
        // entry 0, giving one section from 0. Objects 1, 2, 5 become [free 1 2 free free 5]. With
        // last false, each run of consecutive numbers gets its own section: 3, 4, 7 become [3 4]
        // and [7].
        ArrayList infoList = new ArrayList();
        CosList subList = new CosList();
        infoList.add(subList);
        // the free entry for object number 0
        CosObjectInfo freeInfo = getOrCreateObjectInfo(0, 0xFFFF);

        // An empty list still yields one section, holding the free entry.
        if (objInfos.isEmpty()) {
            subList.add(freeInfo);
        } else {
            int last2 = 0;
            Iterator iter = objInfos.iterator();
            CosObjectInfo temp = (CosObjectInfo) objInfos.iterator().next();
            int firstObj = temp.getObjNum();
            if (last) {
                for (; last2 < firstObj; last2++) {
                    subList.add(freeInfo);
                }
            } else {
                last2 = firstObj;
            }
            while (iter.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) iter.next();
                int thisobj = oi.getObjNum();
                if (last2 < thisobj) {
                    if (last) {
                        for (; last2 < thisobj; last2++) {
                            subList.add(freeInfo);
                        }
                    } else {
                        subList = new CosList();
                        infoList.add(subList);
                        last2 = thisobj;
                    }
                }
                subList.add(oi);

                last2++;
            }
        }
        return infoList;
    }

    /**
     * Writes the xref table to a given stream, one subsection per group of
     * contiguous objects.
     * 
     * @param groups
     *            The groups of objects to list
     * @param out
     *            The stream to write the table to.
     * @return The offset of the stream after the xref table is written.
     */
    long writeXrefTable(ArrayList groups, OutputByteStream out)
            throws IOException {
        out.write(StringOps.toByteArray("xref\n"));
        Iterator it = groups.iterator();
        // iterate through each of the groups writing the xref table subsections
        while (it.hasNext()) {
            CosList sectionList = (CosList) it.next();
            CosObjectInfo oi = (CosObjectInfo) sectionList.get(0);
            int low = oi.getObjNum();
            // Each subsection header is the first number and the entry count, e.g. "0 6".
            int high = sectionList.size();
            // write out the object subsection information
            out.write(StringOps.toByteArray(Integer.toString(low)));
            // write out the delimiter space
            out.write(' ');
            // write out the number of objects in this sub-section
            out.write(StringOps.toByteArray(Integer.toString(high)));
            // write out the delimiter space
            out.write(' ');
            // write out the delimiter newline
            out.write('\n');
            // write out the xref entries
            Iterator iter = sectionList.iterator();
            while (iter.hasNext()) {
                oi = (CosObjectInfo) iter.next();
                oi.writeXrefEntry(out);
            }
        }
        // return the offset of the new file position
        long fPos = out.getPosition();
        return fPos;
    }

    /**
     * Writes an Xref Stream for the grouped object infos.
     * 
     * @param freeObjectStreamList
     *            object streams whose entries are written as free; when null,
     *            a /Prev entry is added
     * @return the stream position after the xref stream
     */
    long writeXrefStream(ArrayList groups, OutputByteStream out,
            CosList freeObjectStreamList) throws PDFCosParseException,
            IOException, PDFIOException, PDFSecurityException {
        long xrefOffset = out.getPosition();
        // create xref stream object
        CosStream xrefStream = createCosStream();
        // The stream takes the next object number before copyTrailerEntries reads numObjects, so
        // /Size covers its number.
        xrefStream.put(ASName.k_Type, ASName.k_XRef);
        // shared record type keys between xref table and stream
        copyTrailerEntries(xrefStream, getNumObjects());

        // A null list marks an incremental save, which chains to the previous section through
        // /Prev.
        if (freeObjectStreamList == null) {
            long prev = xrefTable.findStartXRefOffset();
            xrefStream.put(ASName.k_Prev, prev);
        }
        // populate the Index array with values
        CosArray Index = createCosArray();
        Iterator groupIter = groups.iterator();
        while (groupIter.hasNext()) {
            CosList groupList = (CosList) groupIter.next();
            CosObjectInfo oi = (CosObjectInfo) groupList.get(0);
            int start = oi.getObjNum();
            int count = groupList.size();
            Index.addInt(start);
            // The last group is extended with the xref stream's own entry. If the stream is
            // adjacent, a group 10-12 with stream 13 gets count 4. In a full save with a gap,
            // stream 15 adds free entries for 13 and 14, giving count 6. In an incremental save
            // with a gap, a separate [15 1] subsection is added.
            if (!groupIter.hasNext()) {
                // the xref stream also needs an entry for itself
                int myObjNum = xrefStream.getObjNum();
                if (myObjNum == start + count) {
                    // myObj within group, add 1 to size
                    count += 1;
                } else {
                    if (freeObjectStreamList != null) {
                        // fill the gap up to the xref stream with free
                        // entries
                        oi = getOrCreateObjectInfo(0, 0xFFFF);

                        while (myObjNum > start + count++) {
                            groupList.add(oi);
                        }

                    } else {
                        // close this group and start one for the xref stream
                        Index.addInt(count);
                        Index.addInt(myObjNum);
                        count = 1;
                    }
                }
            }
            Index.addInt(count);
        }
        xrefStream.put(ASName.k_Index, Index);
        // assign max values to byte sizes
        int[] fieldLengths = setXrefStreamFormat(groups, xrefStream, xrefOffset);

        xrefStream.put(ASName.k_Filter, ASName.k_FlateDecode);

        // create streamObjs
        OutputByteStream streamObjs = getStreamManager()
                .getOutputByteStreamClearDocument(
                        ByteWriterFactory.Fixed.GROWABLE, -1);
        // for each subsection,
        groupIter = groups.iterator();
        while (groupIter.hasNext()) {
            CosList groupList = (CosList) groupIter.next();
            Iterator iter = groupList.iterator();
            // assign the value to streamObjs
            while (iter.hasNext()) {
                CosObjectInfo oi = (CosObjectInfo) iter.next();
                // residual object streams are written as free entries
                if (freeObjectStreamList != null) {
                    if (freeObjectStreamList.containsIndex(oi.getObjNum())) {
                        oi = getOrCreateObjectInfo(0, 0xFFFF);
                    }
                }
                oi.writeXrefStreamEntry(streamObjs, fieldLengths);
            }
        }
        // internal reference to self.
        CosObjectInfo oi = xrefStream.getObjectInfo();
        // The stream's own entry is written last, after all group entries, with the offset it is
        // about to be written at.
        oi.markDirty();
        oi.updatePos(xrefOffset);

        oi.writeXrefStreamEntry(streamObjs, fieldLengths);

        xrefStream.newDataDecoded(streamObjs.closeAndConvert());
        // write out xrefStream to document
        oi.writeObject(out, xrefOffset);

        // Unless saving to a copy, the stream becomes the trailer.
        if (!saveToCopy) {
            trailer = xrefStream;
        }

        // return offset of stream
        return out.getPosition();
    }

    /**
     * Partitions the list of Cos Objects such that all those objects which
     * should be listed in an xref stream are placed in a new list and removed
     * from the given list. A new cos stream is created to hold the xref
     * information and added at the end of the new list.
     * 
     * @param objectList
     *            the main list of cos objects
     * @param pendingList
     *            objects going into object streams, or null to use the
     *            objects' current state
     * @param freeObjectStreamList
     *            objects to drop from the main list, may be null
     * @return the list of xref stream entries, ending with the xref stream
     */
    CosList partitionForXrefStream(CosList objectList, CosList pendingList,
            CosList freeObjectStreamList) throws PDFCosParseException,
            PDFIOException, PDFSecurityException, IOException {
        CosList retval = new CosList();
        Iterator iter = objectList.iterator();

        while (iter.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) iter.next();
            int objNum = oi.getObjNum();
            if (freeObjectStreamList != null) {
                if (freeObjectStreamList.containsIndex(objNum)) {
                    iter.remove();
                    continue;
                }
            }
            boolean added = false;
            CosObject term = oi.getObject();

            // Objects going into object streams, judged by pendingList or by current placement
            // when it is null, move to the returned list. Object streams themselves move too, and
            // entries with no loaded object stay.
            if (term != null) {
                if (pendingList != null) {
                    added = pendingList.containsIndex(objNum);
                } else {
                    added = oi.isInObjectStream();
                }

                if (added || term instanceof CosObjectStream) {
                    retval.add(objNum, oi);
                    iter.remove();
                }
            }
        }

        // The xref stream is always last, because callers take it from the end of the list.
        CosStream xrefStream = createCosStream();
        CosObjectInfo oi = xrefStream.getObjectInfo();
        // Add Type key, Size key and Filter - NO DECODE PARAMS

        xrefStream.put(ASName.k_Type, ASName.k_XRef);
        xrefStream.put(ASName.k_Size, retval.size() + 1);
        xrefStream.put(ASName.k_Filter, ASName.k_FlateDecode);

        // add the xref object info to the list retval
        retval.add(oi.getObjNum(), oi);

        return retval;
    }

    /**
     * Writes a trailer to a given stream.
     */
    void writeTrailer(CosDictionary trailerInfo, OutputByteStream out)
            throws PDFCosParseException, PDFIOException, IOException,
            PDFSecurityException {
        // write out trailer keyword
        out.write(StringOps.toByteArray("trailer\n"));
        // write out trailer dictionary
        trailerInfo.writeTo(out);
        // write an line feed to separate the trailer from startxref
        out.write('\n');
    }

    /**
     * Writes the startxref section with the given xref offset and the end of
     * file marker.
     */
    void writeStartXref(long offset, OutputByteStream out) throws IOException {
        out.write(StringOps.toByteArray("startxref\n"));
        out.write(StringOps.toByteArray(Long.toString(offset)));
        out.write(StringOps.toByteArray("\n%%EOF\n"));
    }

    /**
     * Indicates that the trailer of this document has an /Encrypt entry.
     */
    public boolean isEncrypted() {
        CosDictionary trailerDict = getTrailer();
        return (trailerDict != null) ? trailerDict
                .containsKey(ASName.k_Encrypt) : false;
    }

    /**
     * Fetches this document's encryption values.
     */
    public CosEncryption getEncryption() {
        return encryption;
    }

    /**
     * Fetches the encryption dictionary.
     */
    CosDictionary getEncryptionDictionary() {
        return encryption.getEncryption();
    }

    /**
     * Puts the encryption dictionary into the trailer while keeping the
     * trailer's state.
     */
    void setEncryptionDictionary(CosDictionary enc)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (enc != null) {
            int encState = 0;

            CosDictionary b = getTrailer();
            CosObjectInfo boi = b.getObjectInfo();

            // The trailer's state is saved and restored, so adding /Encrypt does not change it.
            if (boi != null) {
                encState = boi.getState();
            }

            b.put(ASName.k_Encrypt, enc);

            if (boi != null) {
                boi.setState(encState);
            }
        }
    }

    /**
     * Removes encryption dictionary from the trailer while keeping the
     * trailer's state.
     */
    void removeEncryptionDictionary() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        int encState = 0;

        CosDictionary b = getTrailer();
        CosObjectInfo boi = b.getObjectInfo();

        if (boi != null) {
            encState = boi.getState();
        }

        b.remove(ASName.k_Encrypt);

        if (boi != null) {
            boi.setState(encState);
        }
    }

    /**
     * Indicates whether the document needs to be encrypted on save.
     */
    boolean needsEncryption2() {
        return getEncryption().needsEncryption();
    }

    /**
     * Fetches the underlying linearization object.
     */
    protected CosLinearization getLinearization() {
        return linearization;
    }

    /**
     * Takes the objNum and returns the CosObject with that object number in
     * this PDF file or returns null if none exists.
     */
    public CosObject getIndirectObjectByNumber(int objNum)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            // Numbers up to numObjects are tried, and a free entry returns null.
            if (objNum > numObjects) {
                return null;
            }

            CosObjectInfo objInfo = getObjectInfo(objNum);
            CosObjectInfo src = objInfo; // Use for load Object if necessary

            if (src == null) {
                // An unknown number is looked up in the xref parser and cached in the table.
                src = xrefTable.getObjectInfo(objNum);
            } else if (src.isFree()) {
                return null;
            }

            if (src == null) {
                return null;
            }

            if (objInfo == null) { // Only add info to table if it was not
                                   // already there
                insertObjectInfo(objNum, src);
            }

            CosObject res = src.getObject();

            if (res == null) { // If object has not been loaded yet
                try {
                    res = xrefTable.readObject(src);
                } catch (PDFCosParseException e) {
                    // With late repair, objects are scanned once per document. If a scan already
                    // happened, or the retry fails, null is returned.
                    if (!options.getLateRepairEnabled()) {
                        throw new PDFCosParseException(
                                "XRef repair required but not enabled", e);
                    }
                    if (!this.repairTypes.contains(REPAIRTYPE.xrefRepair)) {
                        xrefTable.scanObjects();
                        repairTypes.add(REPAIRTYPE.xrefRepair);

                        try {
                            res = xrefTable.readObject(src);
                        } catch (PDFCosParseException e1) {
                            // Do nothing
                        }
                    }
                }
            }
            return res;
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Takes the objNum and returns the CosObjectInfo with that object number or
     * null if none exists.
     */
    public CosObjectInfo getIndirectObjectInfoByNumber(int objNum)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            // Same lookup as getIndirectObjectByNumber, without loading the object.
            if (objNum > numObjects) {
                return null;
            }
            CosObjectInfo objInfo = getObjectInfo(objNum);
            CosObjectInfo src = objInfo; // Use for load Object if necessary

            if (src == null) {
                src = xrefTable.getObjectInfo(objNum);
            } else if (src.isFree()) { // Removed?
                return null;
            }
            if (src == null) {
                return null;
            }
            if (objInfo == null) { // Only add info if it was not already there
                insertObjectInfo(objNum, src);
            }
            return src;
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    // Load an object
    CosObject loadObject(CosObjectInfo src) throws PDFCosParseException,
            IOException, PDFSecurityException, PDFIOException {
        if (src == null)
            return null;

        CosObject res = src.getObject();

        if (res == null) { // If object has not been loaded yet
            try {
                res = xrefTable.readObject(src);
            } catch (PDFCosParseException e) {
                // A number parse error is rethrown without attempting a scan.
                if (e.hasErrorType(PDFCosParseException.CosParseErrorType.NumberParseError)) {
                    throw e;
                }
                if (!options.getLateRepairEnabled()) {
                    throw new PDFCosParseException(
                            "XRef repair required but not enabled", e);
                }
                if (!repairTypes.contains(REPAIRTYPE.xrefRepair)) {
                    // The repair is recorded before scanning, so a failing scan is not repeated.
                    repairTypes.add(REPAIRTYPE.xrefRepair);
                    xrefTable.scanObjects();
                    try {
                        res = xrefTable.readObject(src);
                    } catch (PDFCosParseException e1) {
                        // Do nothing
                    }
                }
            }
        }

        // If no object is found, a null object is returned
        if (res == null) {
            // Never returns null: a missing object becomes CosNull.
            res = createCosNull();
        }

        return res;
    }

    /**
     * Fetches the offset at which the definition of this object ends.
     */
    public long getObjEOF(CosObject obj) {
        return xrefTable.getNextOffset(obj.getObjectInfo());
    }

    /**
     * Gets the revision in which the specified object is defined.
     */
    public int getObjRevision(CosObject obj) {
        return xrefTable.getSubsectionIndex(obj.getObjectInfo());
    }

    /**
     * Gets the number of characters before the first '%PDF-n.n' header.
     */
    public int getHeaderTrashCount() {
        return headerTrashCount;
    }

    /**
     * Fetches the number of characters following the start of the last xref
     * section.
     */
    public int getTrailerTrashCount() {
        return trailerTrashCount;
    }

    /**
     * Gets the number of Xref sections in this document.
     */
    public int getNumRevisions() {
        return xrefTable.getOffsetCount();
    }

    /**
     * Fetches the length of the document stream in bytes.
     */
    public long getFileSize() throws PDFIOException {
        try {
            return inputStream.length();
        } catch (IOException e) {
            throw new PDFIOException("Error with stream underlying document.", e);
        }
    }

    /**
     * Locates the modified Cos Objects, filling in their locations relative to
     * the given offset.
     */
    public CosList getChangedObjects(long offset) throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        // Get ObjectInfos of all dirty CosObjects
        CosList objInfos = collectObjectInfos(true /* dirty only */);

        // Generate a temporary CosObjectId for each CosObjectInfo
        CosList result = new CosList();
        Iterator it = objInfos.iterator();
        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            int num = oi.getObjNum();
            int gen = oi.getObjGen();

            if (oi.isFree()) {
                gen = -1; // To prevent unexpected id matches...
            }
            // add to the result set
            result.add(num, new CosObjectID(num, gen));
        }

        try {
            xrefTable.fillObjectIDs(offset, result);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }

        result.delete(0); // Do not send a CosObjectId for object 0
        return result;
    }

    /**
     * Gets the offset of the CosObjectInfo that is associated with the given
     * CosObject, or 0 if the CosObject has no CosObjectInfo.
     */
    long getObjectOffset(CosObject obj) {
        CosObjectInfo oi = obj.getObjectInfo();
        if (oi == null) {
            return 0;
        } else if (oi.isInObjectStream()) {
            return oi.getStreamInfo().getPos();
        }

        return oi.getPos();
    }

    /**
     * Copies the needed trailer information to a trailer dictionary
     */
    private void copyTrailerEntries(CosDictionary dict, int sizeVal)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosDictionary trailerInfo = getTrailer();

        // /Prev and /XRefStm are not copied; callers add them for the section being written.
        if (trailerInfo.containsKey(ASName.k_Root)) {
            dict.put(ASName.k_Root, trailerInfo.get(ASName.k_Root));
        }
        if (trailerInfo.get(ASName.k_Info) instanceof CosDictionary) {
            CosDictionary tmp = (CosDictionary) trailerInfo.get(ASName.k_Info);
            // A direct /Info dictionary is cloned, so the new trailer does not share it with the
            // old one.
            if (!tmp.isIndirect()) {
                tmp = (CosDictionary) new CosCloneMgr(this).clone(tmp);
            }
            dict.put(ASName.k_Info, tmp);
        }
        if (trailerInfo.containsKey(ASName.k_Encrypt)) {
            dict.put(ASName.k_Encrypt, trailerInfo.get(ASName.k_Encrypt));
        }
        // FDF trailers get neither /ID nor /Size.
        if (!this.fdfDocument) {
            if (trailerInfo.containsKey(ASName.k_ID)) {
                dict.put(ASName.k_ID, trailerInfo.get(ASName.k_ID));
            }

            dict.put(ASName.k_Size, sizeVal);
        }
    }

    /**
     * Feeds every written byte into an MD5 digest, so a DataOutputStream can hash the UID.
     */
    private static class Md5OutputStream extends OutputStream {
        MessageDigest md5;

        Md5OutputStream() {
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("MD5 is not available.", e);
            }
        }

        @Override
        public void write(int b) {
            md5.update((byte) b);
        }

        byte[] getDigest() {
            return md5.digest();
        }
    }

    /**
     * Generate the FileID array for a document. The first string is a permanent
     * ID and the second string uniquely identifies this version of the
     * document.
     */
    CosArray createFileId(boolean regenerate) throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        CosObject fileId = null;

        // Without regenerate, an existing two-element /ID keeps its first string. Anything else
        // counts as missing, and both strings are made new.
        if (!regenerate) { // Generate if necessary
            CosObject obj = getTrailer().get(ASName.k_ID);

            if (obj instanceof CosArray && ((CosArray) obj).size() == 2) {
                fileId = obj;
            } else {
                regenerate = true; // Invalid value has same effect as not
                                   // found.
                fileId = null;
            }
        }

        // The new second string is the MD5 of a fresh UID plus the previous second string, so each
        // save gets a different value.
        final Md5OutputStream md5out = new Md5OutputStream();
        final DataOutputStream dataOut = new DataOutputStream(md5out);

        // A new UID is hashed on every save.
        final UID uid = new UID();

        try {
            uid.write(dataOut);

            // Include the previous second ID string.
            if (fileId != null) {
                md5out.write(((CosArray) fileId).getString(1).getBytes());

            }
        } catch (IOException ioe) {
            throw new PDFIOException(ioe);
        }

        byte[] digest = md5out.getDigest();

        // A missing /ID is created with a null placeholder that is replaced by the digest next.
        if (fileId == null) {
            fileId = createCosArray(CosObject.DIRECT);
            ((CosArray) fileId).addString(new ASString(digest));
            ((CosArray) fileId).add(createCosNull());
        }

        ((CosArray) fileId).setString(1, new ASString(digest));

        if (regenerate) {
            // Need to update first string as well
            ((CosArray) fileId).setString(0, ((CosArray) fileId).getString(1));
        }

        // Force fileId strings
        // to be saved as hex and unencrypted.

        for (int a = 0; a < 2; a++) {
            CosString str;
            str = ((CosArray) fileId).getCosString(a);
            str.setWriteHex(true);
            str.setToEncrypt(false);
        }

        return (CosArray) fileId;

    }

    /**
     * Marks this document as dirty.
     */
    public void markDirty() {
        dirty = true;
    }

    /**
     * @return if the document is dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Marks the document as {@code not dirty}.
     * 
     * @return whether the document was dirty before
     */
    public boolean markNotDirty() {
        boolean prev = dirty;
        dirty = false;
        return prev;
    }

    /**
     * Returns the file length of the underlying ByteStream, or 0 if there is
     * none.
     */
    public long getEOF() throws PDFIOException {
        if (inputStream == null) {
            return 0;
        }

        try {
            return inputStream.length();
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    /**
     * Distinguishes the type of cross reference data of the document.
     * 
     * @return 2 for the parser's type 1, 3 for the parser's type 2, otherwise 1
     */
    public int getXRefType() {
        if (this.xrefTable != null) {
            int type = this.xrefTable.getXRefType();
            if (type == 1) {
                return CosSaveParams.XREFSTREAM;
            } else if (type == 2) {
                return CosSaveParams.XREFHYBRID;
            }
        }

        return CosSaveParams.XREFTABLE;
    }

    /**
     * Collects the infos of the dirty objects, or of all non-free objects.
     */
    CosList collectObjectInfos(boolean modifiedOnly) {
        CosList ret = new CosList();
        Iterator it = objectInfos.iterator();
        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            if ((modifiedOnly && oi.isDirty())
                    || (!modifiedOnly && !oi.isFree())) {
                ret.add(oi.getObjNum(), oi);
            }
        }

        return ret;
    }

    /**
     * Groups the dirty objects for insertion into object streams.
     */
    CosList groupObjectsForStreams(int xrefStyle) throws PDFCosParseException,
            PDFIOException, PDFSecurityException, IOException {
        // Collect objectstreams and all objects going into them.
        CosList saveList = new CosList();
        // Dirty members of existing object streams are grouped under their stream's number. With
        // xref streams (style 2), other eligible dirty objects go into pendingSaveList, which
        // save() must already have created.
        Iterator it = objectInfos.iterator();

        CosDictionary root = getRoot();
        CosDictionary encryptDict = getEncryptionDictionary();

        while (it.hasNext()) { // Send all dirty items
            CosObjectInfo oi = (CosObjectInfo) it.next();

            if (oi.isDirty()) {
                if (oi.isInObjectStream()) {
                    CosObjectInfo streamInfo = oi.getStreamInfo();
                    CosList os = (CosList) saveList.get(streamInfo.getObjNum());
                    if (os == null) {
                        os = new CosList();
                        saveList.add(streamInfo.getObjNum(), os);
                    }
                    os.add(oi.getObjNum(), oi);
                    continue;
                }
                if (xrefStyle == CosSaveParams.XREFSTREAM) {
                    CosObject co = oi.getObject();
                    if (co != null && !(co instanceof CosStream)
                            && co != root && co != encryptDict) {
                        if (co instanceof CosDictionary) {
                            CosObject type = ((CosDictionary) co)
                                    .get(ASName.k_Type);
                            if (type instanceof CosName
                                    && signedTypeNames.contains(type
                                            .nameValue())) {
                                continue;
                            }
                        }
                        pendingSaveList.add(oi.getObjNum(), oi);
                    }
                }
            }
        }

        CosObjectStream os = null;
        CosList list = null;
        // at most 200 objects per object stream
        int objectsInStream = 200;

        // Pending objects fill new object streams of up to 200 each, and each finished stream is
        // marked not dirty. The result maps each stream's number to its members.
        it = pendingSaveList.iterator();

        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            CosObject co = oi.getObject();
            if (objectsInStream == 200) {
                objectsInStream = 0;
                if (os != null) {
                    os.markNotDirty();
                }
                os = createCosObjectStream();
                list = new CosList();
                saveList.add(os.getObjectInfo().getObjNum(), list);
            }

            os.addObject(co);

            list.add(oi.getObjNum(), oi);

            objectsInStream++;
        }

        if (os != null) {
            os.markNotDirty();
        }

        return saveList;
    }

    /**
     * Cleanup after a save: the document continues on the newly written data.
     */
    protected void postSaveCleanup(OutputByteStream out, ByteWriter byteWriter)
            throws PDFCosParseException, IOException, PDFIOException,
            PDFSecurityException {
        // Order matters: the old input is closed, objects are marked clean, the written output
        // becomes the reader and input stream, and the xref is reparsed from it.
        if (inputStream != null) {
            inputStream.close();
        }
        releaseObjects(); // Mark all loaded CosObjects clean
        if (byteReader != byteWriter) {
            streamManager.resetMasterByteReader(byteWriter); // New byteWriter
                                                             // is used as
                                                             // reader
            byteReader = byteWriter;
        }
        inputStream = out.closeAndConvert(); // Reset input stream
        // After reparsing, xrefSize takes every current object number as part of the stored data
        // for the next incremental save.
        xrefTable.readFromStream(inputStream.slice()); // Re-parse new document
                                                       // from input stream
        xrefSize = numObjects;

        linearization = null;
        dirty = false;

        if (repairList != null) {
            repairList.clear();
        }

        repairTypes.clear();
        repairListInUse = false;
        nextIncrementalSectionOffset = -1;
    }

    /**
     * Detaches all loaded CosObjects, rethrowing the last failure.
     */
    private void closeObjects() throws PDFIOException, PDFCosParseException,
            PDFSecurityException, IOException {
        Exception savedEx = null;

        // Detach the objects from the ByteReader before closing
        Iterator it = objectInfos.iterator();
        // Every loaded object is detached even after a failure. The last exception is rethrown
        // with its own type where possible.
        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            try {
                CosObject co = oi.getObject(false);
                if (co != null) {
                    co.detach();
                }
            } catch (Exception ex) {
                savedEx = ex; // Ensure we close as many as we can
            }
        }

        if (savedEx != null) {
            if (savedEx instanceof PDFIOException) {
                throw (PDFIOException) savedEx;
            }
            if (savedEx instanceof PDFCosParseException) {
                throw (PDFCosParseException) savedEx;
            }
            if (savedEx instanceof PDFSecurityException) {
                throw (PDFSecurityException) savedEx;
            }
            if (savedEx instanceof IOException) {
                throw (IOException) savedEx;
            }
            throw new PDFIOException(savedEx);
        }
    }

    /**
     * Marks all loaded CosObjects clean (without forcing objects to load).
     */
    private void releaseObjects() throws PDFIOException, PDFCosParseException,
            PDFSecurityException, IOException {
        Iterator it = objectInfos.iterator();
        while (it.hasNext()) {
            CosObjectInfo oi = (CosObjectInfo) it.next();
            CosObject co = oi.getObject(false);
            if (co != null) {
                co.markClean();
            }
        }
    }

    /**
     * Creates an array; a type of 1 makes it indirect.
     */
    public CosArray createCosArray(ArrayList list, int type)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosArray arr = null;
        // Type 1 allocates the next object number and marks it dirty so it is written on save. Any
        // other type makes a direct array.
        if (type == CosObject.INDIRECT) {
            CosObjectInfo indOI = allocateObjectInfo();
            arr = new CosArray(this, list, indOI);
            try {
                indOI.markDirty();
            } catch (IOException e) {
                throw new PDFIOException(e);
            }
        } else {
            arr = new CosArray(this, list, null);
        }
        return arr;
    }

    public CosArray createIndirectCosArray(ArrayList list)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosArray(list, CosObject.INDIRECT);
    }

    public CosArray createCosArray(ArrayList list)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosArray(list, CosObject.DIRECT);
    }

    /**
     * Creates an array from a list that may contain values other than
     * CosObjects.
     */
    public CosArray createCosArrayFromNonCosData(ArrayList list, int type)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // Map all values to CosObjects before building the array
        CosArray arr = createCosArray(type);
        CosObject obj = null;

        for (Iterator it = list.iterator(); it.hasNext();) {
            obj = convertToCosObject(it.next());

            // Unconvertible values are skipped, so the array can be shorter than the list.
            if (obj != null) {
                arr.add(obj);
            }
        }
        return arr;
    }

    public CosArray createIndirectCosArrayFromNonCosData(ArrayList hm)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosArrayFromNonCosData(hm, CosObject.INDIRECT);
    }

    public CosArray createCosArrayFromNonCosData(ArrayList hm)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosArrayFromNonCosData(hm, CosObject.DIRECT);
    }

    public CosArray createCosArray(int type) throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        ArrayList list = new ArrayList();
        return createCosArray(list, type);
    }

    public CosArray createIndirectCosArray() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        return createCosArray(CosObject.INDIRECT);
    }

    public CosArray createCosArray() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        return createCosArray(CosObject.DIRECT);
    }

    public CosBoolean createCosBoolean(boolean val) {
        CosBoolean newBool = new CosBoolean(this, val, null);
        return newBool;
    }

    public CosBoolean createCosBoolean(Boolean val) {
        CosBoolean newBool = new CosBoolean(this, val, null);
        return newBool;
    }

    public CosDictionary createCosDictionary(int type)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosDictionary dict = null;
        if (type == CosObject.INDIRECT) {
            CosObjectInfo indOI = allocateObjectInfo();
            dict = new CosDictionary(this, new LinkedHashMap(), indOI);
            try {
                indOI.markDirty();
            } catch (IOException e) {
                throw new PDFIOException(e);
            }
        } else {
            dict = new CosDictionary(this, new LinkedHashMap(), null);
        }
        return dict;
    }

    public CosDictionary createCosDictionary() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        // Unlike createCosArray(), this no-argument form makes an indirect dictionary.
        return createCosDictionary(CosObject.INDIRECT);
    }

    public CosDictionary createDirectCosDictionary()
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosDictionary(CosObject.DIRECT);
    }

    public CosDictionary createCosDictionary(Map map, int type)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosDictionary dict = null;
        if (type == CosObject.INDIRECT) {
            CosObjectInfo indOI = allocateObjectInfo();
            dict = new CosDictionary(this, map, indOI);
            try {
                indOI.markDirty();
            } catch (IOException e) {
                throw new PDFIOException(e);
            }
        } else {
            dict = new CosDictionary(this, map, null);
        }
        return dict;
    }

    public CosDictionary createCosDictionary(Map map)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosDictionary(map, CosObject.INDIRECT);
    }

    public CosDictionary createDirectCosDictionary(Map map)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosDictionary(map, CosObject.DIRECT);
    }

    /**
     * Creates a dictionary from a map that may contain values other than
     * CosObjects.
     */
    public CosDictionary createCosDictionaryFromNonCosData(Map hm, int type)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        // Map all values to CosObjects before building the dictionary

        CosDictionary dict = createCosDictionary(type);

        Iterator it = hm.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            if (entry == null) {
                continue;
            }

            // Null entries, null keys and values that cannot be converted are skipped. Keys must
            // be Strings.
            if (entry.getKey() == null) {
                continue;
            }

            CosObject obj = convertToCosObject(entry.getValue());
            if (obj != null)
                dict.put(ASName.create((String) entry.getKey()), obj);
        }

        return dict;
    }

    /**
     * Creates an indirect dictionary from a map that may contain values other
     * than CosObjects.
     */
    public CosDictionary createCosDictionaryFromNonCosData(Map hm)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosDictionaryFromNonCosData(hm, CosObject.INDIRECT);
    }

    public CosDictionary createDirectCosDictionaryFromNonCosData(Map hm)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return createCosDictionaryFromNonCosData(hm, CosObject.DIRECT);
    }

    public CosName createCosName(ASName objectName) {
        CosName newbyt = new CosName(this, objectName, null);
        return newbyt;
    }

    public CosNull createCosNull() {
        return new CosNull(this);
    }

    public CosNumeric createCosNumeric(Number num) {
        return new CosNumeric(this, num, null);
    }

    public CosNumeric createCosNumeric(int num) {
        return new CosNumeric(this, Integer.valueOf(num), null);
    }

    public CosNumeric createCosNumeric(long num) {
        return new CosNumeric(this, Long.valueOf(num), null);
    }

    public CosNumeric createCosNumeric(double num) {
        return new CosNumeric(this, new Double(num), null);
    }

    public CosNumeric createCosNumeric(byte[] num) throws PDFCosParseException {
        return new CosNumeric(this, num, null);
    }

    public CosNumeric createCosNumeric(CosNumeric num)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            return new CosNumeric(this, num);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    public CosObjectStream createCosObjectStream() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        try {
            return new CosObjectStream(this);
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    public CosStream createCosStream() throws PDFCosParseException,
            PDFIOException, PDFSecurityException {
        try {
            // Streams are always indirect. Their data is not decrypted on read and is encrypted on
            // save.
            CosObjectInfo indOI = allocateObjectInfo();
            indOI.markDirty();

            CosStream retval = new CosStream(this, indOI);

            retval.setDecryptOnRead(false);
            retval.setEncryptOnWrite(true); // Encrypt on save

            return retval;
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    public CosStream createCosStream(InputByteStream bs)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        try {
            CosObjectInfo indOI = allocateObjectInfo();
            indOI.markDirty();

            CosStream retval = new CosStream(this, indOI, bs);

            retval.setDecryptOnRead(false);
            retval.setEncryptOnWrite(true); // Encrypt on save

            return retval;
        } catch (IOException e) {
            throw new PDFIOException(e);
        }

    }

    public CosString createCosString(ASString val) {
        return createCosString(val.getBytes());
    }

    public CosString createCosString(byte[] val) {
        CosString newstring = new CosString(this, val, 0, val.length, false,
                null);
        return newstring;
    }

    public CosString createCosString(String val) {
        // Text is encoded with PDFDocEncoding.
        byte[] byts = PDFDocEncoding.fromUnicodeString(val);
        CosString newstring = new CosString(this, byts, 0, byts.length, false,
                null);
        return newstring;
    }

    public CosString createHexCosString(ASString val) {
        return createHexCosString(val.getBytes());
    }

    public CosString createHexCosString(byte[] val) {
        CosString newstring = new CosString(this, val, 0, val.length, false,
                null, true);
        return newstring;
    }

    public CosString createHexCosString(String val) {
        byte[] byts = PDFDocEncoding.fromUnicodeString(val);
        CosString newstring = new CosString(this, byts, 0, byts.length, false,
                null, true);
        return newstring;
    }

    /**
     * Converts a plain Java value to a direct CosObject, or returns null if
     * the value type is not supported.
     */
    protected CosObject convertToCosObject(Object obj)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if (obj instanceof CosObject) {
            return (CosObject) obj;
        }
        CosObject result = null;
        if (obj instanceof Boolean) {
            result = createCosBoolean((Boolean) obj);
        } else if (obj instanceof Number) {
            result = createCosNumeric((Number) obj);
        } else if (obj instanceof byte[]) {
            result = createCosString((byte[]) obj);
        } else if (obj instanceof String) {
            result = createCosName(ASName.create((String) obj));
        } else if (obj instanceof ASName) {
            result = createCosName((ASName) obj);
        } else if (obj instanceof HashMap) {
            result = createCosDictionaryFromNonCosData((HashMap) obj, CosObject.DIRECT);
        } else if (obj instanceof ArrayList) {
            result = createCosArrayFromNonCosData((ArrayList) obj, CosObject.DIRECT);
        }
        return result;
    }

    /*
     * Methods for manipulating the repair list.
     */

    void addToRepairList(CosDictionary dict, ASName key, CosObject obj) {
        if (repairListInUse == false) {
            repairList = new CosObjectCache(this);

            repairListInUse = true;
        }
        repairList.putEntry(dict, key, obj);
    }

    void addToRepairList(Integer objNum, CosObject obj) {
        if (obj == null)
            return;
        if (repairListInUse == false) {

            repairList = new CosObjectCache(this);

            repairListInUse = true;
        }
        repairList.cacheObject(objNum, obj);
    }

    CosObject getFromRepairList(Integer objNum, ASName key) {
        return repairListInUse ? repairList.getEntry(objNum, key) : null;
    }

    CosObject getFromRepairList(Integer objNum) {
        return repairListInUse && repairList != null ? repairList
                .getObject(objNum) : null;
    }

    boolean isRepairListInUse() {
        return repairListInUse;
    }

    void enableRepairList() {
        repairListInUse = true;
    }

    CosObjectCache getRepairList() {
        return repairList;
    }

    public void setUseRepairList(boolean val) {
        useRepairList = val;
    }

    boolean isUseRepairList() {
        return useRepairList;
    }

    boolean isFdfDocument() {
        return fdfDocument;
    }

    /**
     * Fetches the linearization dictionary from the cross reference parser.
     */
    public CosDictionary getLinearizationDictionary()
            throws PDFCosParseException, PDFSecurityException, PDFIOException,
            IOException {
        return xrefTable.getLinearizationDictionary();
    }
}
