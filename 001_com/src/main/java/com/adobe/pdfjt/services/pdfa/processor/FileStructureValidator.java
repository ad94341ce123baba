/*
 * Checks the byte-level layout of a PDF document against PDF/A file-structure rules and reports
 * what it finds to a validation or conversion handler. validate runs the header, trailer,
 * cross-reference, object-graph and indirect-object checks in turn over the document's single raw
 * input stream, restoring the stream position after each one. Every check writes error codes into
 * one shared FileStructureErrorFilter. In conversion mode, many codes are also written to its
 * excludedErrors set; with no conversion handler that set is null and only errors is filled.
 * buildScanResult then turns the collected codes into save-type flags that go to the handler's
 * endFileStructureScan, while low-level byte reading goes through StreamParser helpers and the COS
 * graph is walked by a GeneralTraverser driven by ObjectLimitsChecker.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosSaveParams;
import com.adobe.pdfjt.core.cos.CosScalarOps;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.cos.CosToken;
import com.adobe.pdfjt.core.cos.REPAIRTYPE;
import com.adobe.pdfjt.core.exceptions.PDFCosNumberParseRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFCosUnexpectedTypeException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.traverser.GeneralDispatcher;
import com.adobe.pdfjt.core.traverser.GeneralTraverser;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.core.util.ParseOps;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFileStructure;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAFileStructureErrorCode;

import java.io.IOException;

/**
 * Has no instance fields; every check is static and all results pass through the
 * FileStructureErrorFilter argument, so one filter collects the codes from the whole scan.
 */
class FileStructureValidator
{

    /**
     * Returns true for a null document and false as soon as a handler callback declines to
     * continue; otherwise it returns what endFileStructureScan returns. IOExceptions from the
     * raw-stream checks are wrapped in PDFIOException, while most parse problems inside the checks
     * become pdfGeneralFailure codes instead of exceptions.
     */
    public static boolean validate(PDFDocument doc, PDFAConformanceLevel conformanceLevel,
            PDFAValidationOptions validationOptions, PDFAValidationHandler handler,
            PDFAConversionOptions convOpts, PDFAConversionHandler convHandler)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        // A null document counts as passing, and the handler receives neither the begin nor the
        // end callback.
        if (doc == null)
            return true;
        // The handler can stop the scan before any work is done; endFileStructureScan is then
        // never called.
        if (!handler.beginFileStructureScan())
            return false;
        FileStructureErrorFilter errors = new FileStructureErrorFilter();
        // A null excludedErrors is the signal every check below uses for validation-only mode:
        // each "excludedErrors != null" test then records a code only in errors.
        if (convHandler == null)
            errors.excludedErrors = null;
        CosDocument cosDoc = doc.getCosDocument();
        // A cross-reference stream, alone or in a hybrid file, means the file has no plain xref
        // table of its own, so nonCompressedXRefNotPresent is recorded.
        if (cosDoc.getXRefType() == CosSaveParams.XREFSTREAM || cosDoc.getXRefType() == CosSaveParams.XREFHYBRID) {
            logMessage("File is not using the table xref.");
            errors.errors.addErrorCode(PDFAFileStructureErrorCode.nonCompressedXRefNotPresent);
            if (errors.excludedErrors !=null)
                errors.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.nonCompressedXRefNotPresent);
        }
        // Unreferenced objects are freed only when converting, and before any object is scanned; a
        // parse failure here aborts the whole validation rather than becoming an error code.
        if (convHandler != null) {
            try {
                cosDoc.freeUnreferencedObjects();
            } catch (PDFCosParseException e) {
                throw new PDFInvalidDocumentException("Exception encountered while freeing unreferenced cos objects.", e);
            }
        }
        // All five checks read and seek within this one stream, so the position is saved before
        // each step and restored after it; without the restores a check would start wherever the
        // previous one stopped. The order is header, trailer, cross references, object graph, then
        // the indirect objects themselves.
        InputByteStream inp = cosDoc.getStream();
        try {
            long pos1 = inp.getPosition();
            checkHeader(inp, cosDoc, errors);
            inp.seek(pos1);
            long pos2 = inp.getPosition();
            checkTrailer(inp, doc, cosDoc, errors, validationOptions);
            inp.seek(pos2);
            long pos3 = inp.getPosition();
            checkCrossReferences(cosDoc, inp, errors);
            inp.seek(pos3);
            long pos4 = inp.getPosition();
            traverseCosGraph(cosDoc, errors);
            inp.seek(pos4);
            long pos5 = inp.getPosition();
            checkIndirectObjects(inp, cosDoc, errors, convOpts);
            inp.seek(pos5);
        } catch (IOException ex) {
            throw new PDFIOException(ex);
        }
        // These default flags are the fallback if buildScanResult throws; the failure is then
        // reported as pdfGeneralFailure and the defaults still reach endFileStructureScan.
        SaveTypeFlags flags = new SaveTypeFlags();
        try {
            flags = buildScanResult(doc, errors.errors, validationOptions);
        } catch (PDFInvalidDocumentException e) {
            errors.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
        }
        // In conversion mode the handler first receives both sets, the codes found and the ones
        // marked in excludedErrors; a second fileStructureError callback follows only if
        // getRemainingErrors reports any. A false from either callback ends the scan with false.
        if (convHandler != null) {
            if (!convHandler.fileStructureErrorsFixed(errors.errors, errors.excludedErrors))
                return false;
            if (errors.getRemainingErrors().hasErrors()) {
                if (!convHandler.fileStructureError(errors.getRemainingErrors()))
                    return false;
            }
        }
        else {
            // In validation mode the full errors set is reported once, and only when it holds at
            // least one code.
            if (errors.errors.hasErrors()) {
                if (!handler.fileStructureError(errors.errors))
                    return false;
            }
        }
        // getSaveType condenses the flags into the value given to the handler, and the handler's
        // answer becomes the result of validate.
        return handler.endFileStructureScan(SaveTypeFlags.getSaveType(flags));
    }

    /**
     * Starts from default flags and applies rules in a fixed order, each keyed to error codes in
     * the given set. Rules either clear flag 1, or clear flag 1 and set flag 8, or clear all
     * flags; each also turns linearization blocking off. Because clearFlags comes later than
     * setFlag(8), order matters: an odd-length hex string alone leaves flag 8 set, but if invalid
     * hex characters are also reported, clearFlags at the later rule removes flag 8 again. Throws
     * only from the version and linearization queries.
     */
    static SaveTypeFlags buildScanResult(PDFDocument pdf, PDFAErrorSetFileStructure errorSet, PDFAValidationOptions validationOptions)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        SaveTypeFlags flags = new SaveTypeFlags();
        PDFAErrorSetFileStructure errors = new PDFAErrorSetFileStructure(errorSet);
        // The version rule applies only when checkDocVersion is enabled; a file whose original
        // version is above 1.4 loses flag 1 and gains flag 8.
        if (validationOptions.checkDocVersion()) {
            if (pdf.getOriginalVersion().greaterThan(PDFVersion.v1_4)) {
                flags.clearFlag(1);
                flags.setLinearizationBlocking(false);
                flags.setFlag(8);
            }
        }
        // ID problems and a missing plain xref table clear flag 1 only, without setting flag 8.
        if (errors.IDKwdNotPresentInMainTrailer() || errors.IDKwdNotPresentInZeroUpdateTrailer() ||
                errors.IDValuesNotEqual()) {
            flags.clearFlag(1);
            flags.setLinearizationBlocking(false);
        }
        if( errors.nonCompressedXRefNotPresent()) {
            flags.clearFlag(1);
            flags.setLinearizationBlocking(false);
        }
        // Header, trailer, xref-table, stream, indirect-object and odd hex-string layout errors
        // all share the same effect: clear flag 1, set flag 8.
        if (errors.fileHeaderCommentNotPresent() || errors.fileHeaderPercentCharPositionNotAllowed()) {
            flags.clearFlag(1);
            flags.setFlag(8);
            flags.setLinearizationBlocking(false);
        }
        if (errors.fileTrailerAdditionalDataPresent() || errors.fileTrailerEncryptKwdPresent() || errors.fileTrailerIDKwdNotPresent()) {
            flags.clearFlag(1);
            flags.setFlag(8);
            flags.setLinearizationBlocking(false);
        }
        if (errors.crossRefTableEOLMarkerNotPresent() || errors.crossRefTableSpaceCharNotPresent()) {
            flags.clearFlag(1);
            flags.setFlag(8);
            flags.setLinearizationBlocking(false);
        }
        if (errors.streamEOLMarkerNotPresent() || errors.streamSuffixCharsNotAllowed() || errors.streamLengthIncorrect()) {
            flags.clearFlag(1);
            flags.setFlag(8);
            flags.setLinearizationBlocking(false);
        }
        if (errors.indirectObjEOLMarkerNotPresent() || errors.indirectObjNumWhitespaceCharsIncorrect()) {
            flags.clearFlag(1);
            flags.setFlag(8);
            flags.setLinearizationBlocking(false);
        }
        if (errors.hexStrEvenNumCharsNotPresent()) {
            flags.clearFlag(1);
            flags.setFlag(8);
            flags.setLinearizationBlocking(false);
        }
        // These last groups, invalid hex characters, F/FFilter/FDecodeParms keys, EF entries in
        // file specs, and object-count, integer or name-length limits, clear every flag.
        if (errors.hexStrInvalidChrsPresent()) {
            flags.clearFlags();
            flags.setLinearizationBlocking(false);
        }
        if (errors.streamFDecodeParamsKeyPresent() || errors.streamFFilterKeyPresent() || errors.streamFKeyPresent()) {
            flags.clearFlags();
            flags.setLinearizationBlocking(false);
        }
        if (errors.fileSpecDictContainsEF()) {
            flags.clearFlags();
            flags.setLinearizationBlocking(false);
        }
        if (errors.indirectObjectNumberIncorrect() || errors.integerNumberFormatIncorrect() || errors.nameLengthIncorrect()) {
            flags.clearFlags();
            flags.setLinearizationBlocking(false);
        }
        // This runs regardless of the errors: a linearized file always loses flag 1, and a
        // non-linearized one always has linearization blocking turned off.
        if (pdf.getCosDocument().isLinearized())
            flags.clearFlag(1);
        else
            flags.setLinearizationBlocking(false);
        // If hasStructureFlag reports true, blocking is turned off as well; blocking therefore
        // stays on only for a linearized file where that query is false and no rule above fired.
        if(flags.hasStructureFlag() != false){
            flags.setLinearizationBlocking(false);
        }
        return flags;
    }

    /**
     * Runs four checks in turn: the hex form of ID strings in every trailer, equality of the ID
     * entries in the two trailers of a linearized file, ID present and Encrypt absent in the main
     * trailer, and nothing but EOL bytes after the end-of-file marker. Parse failures in each part
     * become pdfGeneralFailure so the remaining parts still run.
     */
    static void checkTrailer(InputByteStream inp, PDFDocument pdf,CosDocument db,FileStructureErrorFilter errorOut, PDFAValidationOptions validationOptions) throws PDFIOException, IOException, PDFSecurityException {
        try {
        checkTrailers(db.getTrailerList(), errorOut);
        } catch (PDFCosParseException e) {
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
        }

        // Only a linearized file with exactly two trailers is compared, and only when checkDocID
        // is enabled; if either trailer has no ID entry nothing is reported here.
        if(db.isLinearized() && validationOptions.checkDocID()) {
            CosDictionary[] trailerList = db.getTrailerList();
            if(trailerList != null && trailerList.length == 2) {
                try {
                    CosObject idObject1 = getIdObject(trailerList[0]);
                    CosObject idObject2 = getIdObject(trailerList[1]);

                    if((idObject1 != null && idObject2 != null) && (! sameIdValues(trailerList[0], trailerList[1]))) {
                        errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.IDValuesNotEqual);
                        logMessage("ID values in both trailer dicts of linearized file are not identical");
                        if(errorOut.excludedErrors != null)
                            errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.IDValuesNotEqual);
                    }
                } catch (PDFCosParseException e) {
                    errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
                }
            }
        }

        // The main trailer is checked separately from the trailer list; each missing or present
        // key adds its code to both sets in conversion mode.
        CosDictionary trailer = db.getTrailer();
        if(! trailer.containsKey(ASName.k_ID)){
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerIDKwdNotPresent);
            logMessage("ID keyword not present in File Trailer");
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerIDKwdNotPresent);
        }

        if(trailer.containsKey(ASName.k_Encrypt)){
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerEncryptKwdPresent);
            logMessage("Encrypt keyword present in File Trailer");
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerEncryptKwdPresent);
        }

        try {

            // only EOL markers may follow the end-of-file marker
            inp.seek(StreamParser.findEofMarker(inp) + 5L);
            // At most two bytes after the marker are allowed and each must be an EOL byte; a third
            // byte of any kind is extra data. For example "%%EOF\r\n" passes, "%%EOF\n\n\n" fails
            // on the third read, and "%%EOF x" fails on the first. Reading stops quietly at the
            // end of the stream.
            byte tab1 = (byte) inp.read();
            if (tab1 == -1)
                return;
            if(!StreamParser.isEol(tab1)){
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerAdditionalDataPresent);
                // The logged trash count comes from the document, but the decision itself rests
                // only on the bytes just read.
                logMessage("Invalid Trailer: Trailer Trash Count > 0. Value = " + db.getTrailerTrashCount());
                if(errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerAdditionalDataPresent);
            }
            byte tab2 = (byte) inp.read();
            if (tab2 == -1)
                return;
            if(!StreamParser.isEol(tab2)){
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerAdditionalDataPresent);
                logMessage("Invalid Trailer: Trailer Trash Count > 0. Value = " + db.getTrailerTrashCount());
                if(errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerAdditionalDataPresent);
            }
            // Any third byte that is not end of stream is reported, even if it is another EOL.
            if((byte) inp.read() != -1){
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerAdditionalDataPresent);
                logMessage("Invalid Trailer: Trailer Trash Count > 0. Value = " + db.getTrailerTrashCount());
                if(errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.fileTrailerAdditionalDataPresent);
            }

        } catch (PDFCosParseException e) {
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
        }

    }

    /**
     * Both ID entries must pass hasValidIdArray; then element 0 is compared with element 0 and
     * element 1 with element 1 through CosScalarOps.equivalent. Any malformed entry makes the
     * result false, which checkTrailer reports as IDValuesNotEqual.
     */
    private static boolean sameIdValues(CosDictionary dict1, CosDictionary dict2)
            throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosObject idObject1 = dict1.get(ASName.k_ID);
        CosObject idObject2 = dict2.get(ASName.k_ID);
        if (hasValidIdArray(idObject1) && hasValidIdArray(idObject2)){
            CosArray idArray1 = (CosArray)idObject1;
            CosArray idArray2 = (CosArray)idObject2;
            return (CosScalarOps.equivalent(idArray1.getCosString(0), idArray2.getCosString(0)) && CosScalarOps.equivalent(idArray1.getCosString(1), idArray2.getCosString(1)));
        }
        return false;
    }

    /**
     * True only for a CosArray of exactly two entries that are both CosString and both readable as
     * strings; null, other object types and other lengths give false.
     */
    private static boolean hasValidIdArray(CosObject idObject) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if(idObject == null)
            return false;
        if(idObject instanceof CosArray){
            CosArray idArray = (CosArray)idObject;
            if( (idArray.size() == 2) && (idArray.get(0) instanceof CosString) && (idArray.get(1) instanceof CosString)
                    && (idArray.getCosString(0) != null && idArray.getCosString(1) != null)){
                return true;
            }
        }
        return false;
    }

    /**
     * A null trailer list is skipped; otherwise every trailer's ID strings are checked for odd hex
     * length.
     */
    private static void checkTrailers(CosDictionary[] trailerList, FileStructureErrorFilter errorOut) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        if(trailerList != null){
            for(int i = 0; i < trailerList.length; i++){
                checkIdEntries(trailerList[i], errorOut);
            }
        }
    }

    /**
     * A missing or non-array ID returns without a code; otherwise at most the first two entries
     * are checked, and only those that are CosString. Extra entries and other types are ignored.
     */
    private static void checkIdEntries(CosDictionary trailer, FileStructureErrorFilter errorOut) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        CosArray array;
        CosObject idObject = trailer.get(ASName.k_ID);
        if(idObject == null || (! (idObject instanceof CosArray)) )
            return;
        if ((array = (CosArray) trailer.get(ASName.k_ID)) != null) {
            CosObject id0 = (array.size() > 0) ? array.get(0) : null;
            if (id0 instanceof CosString)
                checkHexString((CosString) id0, errorOut);
            CosObject id1 = (array.size() > 1) ? array.get(1) : null;
            if (id1 instanceof CosString)
                checkHexString((CosString) id1, errorOut);
        }
    }

    /**
     * Makes three header checks: no bytes before the header, an EOL right after the version, and a
     * second line that is a binary comment. Each failure adds a code to errors and, in conversion
     * mode, to excludedErrors.
     */
    static void checkHeader(InputByteStream inp, CosDocument db, FileStructureErrorFilter errorOut) throws PDFIOException, IOException {
        // Any header trash at all fails this check, since hasNoHeaderTrash treats a count above
        // zero as present.
        if(! hasNoHeaderTrash(db)){
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileHeaderPercentCharPosNotAllowed);
            logMessage("Header InValid: Header trash count = " + db.getHeaderTrashCount());
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.fileHeaderPercentCharPosNotAllowed);
        }
        else
            logMessage("Header valid: Header trash count = " + db.getHeaderTrashCount());

        // Offset 8 is the byte right after the eight characters of a header such as "%PDF-1.4", so
        // for "%PDF-1.4\n" it reads the LF and passes; a header followed by a space or by anything
        // else fails.
        if(! StreamParser.isEol((byte) StreamParser.readByteAt(inp, 8L)) ){
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileHeaderCommentNotPresent);
            logMessage("Header Invalid: Second Line is not comment with 4 chars. There is some char after the %PDF-m.n");
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.fileHeaderCommentNotPresent);
        }

        // Reads past one line so that checkHeaderComment starts at the following line.
        StreamParser.readLine(inp);
        if(! checkHeaderComment(inp)){
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileHeaderCommentNotPresent);
            logMessage("Header Invalid: Second Line is not comment with 4 chars");
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.fileHeaderCommentNotPresent);
        }
        else
            logMessage("Header Valid: Second Line is comment with 4 chars");
    }

    /**
     * Requires a '%' followed by four bytes each above 127, that is with the high bit set; a
     * comment such as "%abcd" fails at 'a', which is 97. It returns on the first failing byte
     * without reading the rest. The mask turns the signed byte into 0 to 255; without it every
     * high byte would be negative and fail the test.
     */
    private static boolean checkHeaderComment(InputByteStream inp)throws IOException{
        byte tab0 = ((byte) inp.read());
        if(tab0 != '%')
            return false;
        for(int i = 0;i < 4;i++){
            int t = ((byte)inp.read()) & 0xFF;
            if(t <= 127)
                return false;
        }
        return true;
    }

    /**
     * Any byte counted before the header is trash, so only a count of exactly zero passes.
     */
    private static boolean hasNoHeaderTrash(CosDocument db)throws IOException{
        if(db.getHeaderTrashCount() > 0)
            return false;
        return true;
    }

    /**
     * Reads the startxref offset and checks the table found there, records
     * crossRefTableDamagedNeedsRepair if loading the document needed xref repair, then follows
     * each trailer's Prev offset to check the earlier tables. A parse or security exception adds
     * pdfGeneralFailure and skips whatever checks remain.
     */
    private static void checkCrossReferences(CosDocument db, InputByteStream inp, FileStructureErrorFilter errorOut) throws PDFIOException, IOException {
        try {
            long startXref = StreamParser.readStartXref(inp);
            inp.seek(startXref);
            checkXrefTable(inp, errorOut);
            if (db.getRepairTypes().contains(REPAIRTYPE.xrefRepair)) {
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.crossRefTableDamagedNeedsRepair);
                if (errorOut.excludedErrors !=null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.crossRefTableDamagedNeedsRepair);
            }

            CosDictionary[] trailerList =db.getTrailerList();
            // Only a Prev entry that is a direct number is followed; each such offset is handed to
            // checkXrefTable just like the startxref one.
            for (int i = 0; i <trailerList.length; i++) {
                CosDictionary trailer = trailerList[i];
                CosObject prev = trailer.get(ASName.k_Prev);
                if (trailer != null && prev instanceof CosNumeric) {
                    inp.seek(((CosNumeric)prev).longValue());
                    checkXrefTable(inp, errorOut);
                }
            }
        } catch (PDFCosParseException | PDFSecurityException e) {
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
        }
    }

    /**
     * From the current offset, skips whitespace and reads one line; a line starting "xref" must be
     * followed by a subsection header of a number, one space byte (32) and another number. Only
     * the first subsection header is examined. For example "xref\n0 12" passes, while
     * "xref\n0\t12" fails the space test because a tab is byte 9. Any other line at that offset
     * means the recorded offset does not point at a table.
     */
    private static void checkXrefTable(InputByteStream inp, FileStructureErrorFilter errorOut) throws PDFIOException, IOException {
        StreamParser.skipWhitespace(inp);
        String line = StreamParser.readLine(inp);
        if ((line.startsWith("xref"))) {
            try{
                // A number that cannot be parsed here means "xref" was not followed by an EOL and
                // the subsection header, so it is reported as a missing EOL marker.
                StreamParser.parseNumber(inp, (byte)43, true);
            }catch(PDFCosParseException ex){
                logMessage("CrossRefTable Invalid: xref<eol> not followed by number");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.crossRefTableEOLMarkerNotPresent);
                if(errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.crossRefTableEOLMarkerNotPresent);
            }
            byte tab = (byte)inp.read();
            if(tab != 32){
                logMessage("CrossRefTable Invalid: xref subsection header not separated by single SPACE");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.crossRefTableSpaceCharNotPresent);
                if(errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.crossRefTableSpaceCharNotPresent);
            }
            // A failure to parse the second number is treated as a bad separator, the same code as
            // the space test above, so one malformed header can add that code twice.
            try{
                StreamParser.parseNumber(inp, (byte)43, true);
            }catch(PDFCosParseException ex){
                logMessage("CrossRefTable Invalid: xref subsection header not separated by single SPACE");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.crossRefTableSpaceCharNotPresent);
                if(errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.crossRefTableSpaceCharNotPresent);
            }

        }else {
            logMessage("Incorrect offset mentioned for Cross Reference Table in startXref");
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.incorrectOffsetofCrossRefTable);
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.incorrectOffsetofCrossRefTable);
        }
        logMessage("Finished xref scan");
    }


    /**
     * Walks the object graph from the document root, with ObjectLimitsChecker checking each value
     * visited. The listed exceptions end the walk and add pdfGeneralFailure; problems the
     * traverser passes to continueTraversing are recorded the same way but the walk goes on.
     */
    private static void traverseCosGraph(CosDocument db, FileStructureErrorFilter errorOut)throws IOException, PDFIOException, PDFSecurityException {
        GeneralDispatcher dispatch = new ObjectLimitsChecker(errorOut);
        GeneralTraverser traverser = new GeneralTraverser(dispatch);
        try {
            traverser.traverseCosGraph(db.getRoot(), null);
        } catch (PDFInvalidDocumentException | PDFInvalidParameterException | PDFFontException | PDFCosNumberParseRuntimeException e) {
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
        }
    }

    /**
     * Visits every object number from 0 up to getNumObjects minus one and skips numbers with no
     * object. For each present object, it checks the raw layout (only if the object is not dirty),
     * the hex form of string objects, stream data and filters, and file specifications; it then
     * compares the count of present objects with the limit.
     */
    private static void checkIndirectObjects(InputByteStream inp, CosDocument db, FileStructureErrorFilter errorOut, PDFAConversionOptions convOpts) throws PDFIOException, PDFSecurityException, IOException {

        try {
            int objCount = 0;
            int totalDefinedObjects = db.getNumObjects();
            for (int i = 0; i < totalDefinedObjects; i++) {
                CosObject indirObjRef = db.getIndirectObjectByNumber(i);
                if (indirObjRef != null) {
                    objCount += 1;
                    // The raw-byte checks on layout and stream data run only for objects that are
                    // not dirty, while the filter, key and file-spec checks run for every object.
                    if (!indirObjRef.isDirty())
                        checkIndirectObject(indirObjRef, errorOut);
                    if (indirObjRef instanceof CosString)
                        checkHexString((CosString) indirObjRef, errorOut);
                    if (indirObjRef instanceof CosStream) {
                        CosStream stmObj = (CosStream) indirObjRef;
                        long objPos = stmObj.getObjPos();
                        final Integer length = stmObj.getInt(ASName.k_Length);
                        // A stream without a Length throws here, and the catch below turns it into
                        // pdfGeneralFailure; that ends the whole loop, so later objects and the
                        // count check are skipped.
                        if (length == null)
                            throw new PDFInvalidDocumentException("Stream does not contain length entry.");
                        long dataOffset = stmObj.getStreamDataOffset();
                        if (!indirObjRef.isDirty())
                            checkStreamData(inp, objPos, length.intValue(), errorOut, dataOffset);
                        checkStreamFilters(stmObj, errorOut, convOpts);
                        checkStreamKeys(stmObj, errorOut);

                    }
                    checkFileSpec(indirObjRef, errorOut);
                }
            }
            checkObjectCount(objCount, errorOut);
        } catch (PDFCosUnexpectedTypeException | PDFInvalidDocumentException e) {
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
        }
    }

    /**
     * Only a dictionary whose Type is the name Filespec and which also holds an EF key is
     * reported; this code goes only into errors, never into excludedErrors.
     */
    private static void checkFileSpec(CosObject object, FileStructureErrorFilter errorOut) throws PDFIOException, PDFSecurityException {
        if(object instanceof CosDictionary){
            CosDictionary dict = (CosDictionary)object;
            if(dict.containsKey(ASName.k_Type)){
                try {
                    CosObject typeObject = dict.get(ASName.k_Type);
                    if( ((typeObject instanceof CosName) && (((CosName)typeObject).nameValue().equals(ASName.k_Filespec)) ) && dict.containsKey(ASName.k_EF)){
                        logMessage("EmbeddedFile reference found in file spec dictionary");
                        errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.fileSpecDictContainsEF);
                    }
                } catch (PDFInvalidDocumentException e) {
                    errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
                }
            }
        }
    }

    /**
     * Seeks to the object's recorded position and checks the layout of "num gen obj" through the
     * closing endobj: exactly one EOL before it, single spaces between tokens, an EOL after obj,
     * and EOLs on both sides of endobj. For example "\n12 0 obj\n<<>>\nendobj\n" at object 12
     * passes. If either number cannot be parsed the check stops, adding pdfGeneralFailure only in
     * validation mode.
     */
    private static void checkIndirectObject(CosObject obj,FileStructureErrorFilter errorOut)  throws PDFIOException, PDFCosParseException, PDFSecurityException {
        try {
            Number objPos;
            InputByteStream inp = obj.getDocument().getStream();
            inp.seek(obj.getObjPos());
            // Looks at the byte just before the object's position, which must be an EOL.
            if (!StreamParser.isPrecededByEol(inp)) {
                logMessage("IndirectObj Invalid: Indirect Obj not preceeded by EOL");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
            }
            // Each further EOL skipped adds the multiple-EOL code again, once per extra EOL.
            while (StreamParser.skipEol(inp)) {
                logMessage("IndirectObj Invalid: Indirect Obj preceded by Multiple EOL");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjPrecededByMultipleEOLMarker);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjPrecededByMultipleEOLMarker);
            }
            // Whitespace in front of the object number is consumed one byte at a time, adding the
            // missing-EOL code for each byte.
            while (ByteOps.isWhitespace((byte) StreamParser.peek(inp))) {
                logMessage("IndirectObj Invalid: Indirect Obj not preceeded by EOL");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                inp.read();
            }
            try {
                objPos = StreamParser.parseNumber(inp, (byte) 43, true);
            } catch (PDFCosParseException ex) {
                logMessage("IndirectObj Invalid: First string is not a number in this object");
                if (errorOut.excludedErrors == null)
                    errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
                return;
            }
            // The number written in the file must equal the object number the document looked it
            // up by; a mismatch means the xref entry points at a different object.
            if (objPos.intValue() != obj.getObjNum()) {
                logMessage("IndirectObject Invalid: Object Number mismatch between XRef and definition ");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjectNumberMismatchFromCrossRefTable);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjectNumberMismatchFromCrossRefTable);
            }
            // Exactly one space must follow the number; any further whitespace is consumed and
            // reported once per byte, so "12  0 obj" adds the whitespace code once for the second
            // space.
            if (!(StreamParser.matchesByte(inp, (byte) 32))) {
                logMessage("IndirectObj Invalid: <num> not followed by space");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
            }
            while (ByteOps.isWhitespace((byte) StreamParser.peek(inp))) {
                logMessage("IndirectObj Invalid: <num> not followed by space");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
                inp.read();
            }
            Number genNo;
            try { //if there is no number at here than it should return
                genNo = StreamParser.parseNumber(inp, (byte) 43, true);
            } catch (PDFCosParseException ex) {
                logMessage("IndirectObj Invalid: Number did not follow the space");
                if (errorOut.excludedErrors == null)
                    errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
                return;
            }
            if (!(StreamParser.matchesByte(inp, (byte) 32))) {
                logMessage("IndirectObj Invalid: <genno> not followed by space");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
            }
            while (ByteOps.isWhitespace((byte) StreamParser.peek(inp))) {
                logMessage("IndirectObj Invalid: <genno> not followed by space");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
                inp.read();
            }
            // A missing obj keyword is reported with the same whitespace code as a bad separator,
            // and the check carries on.
            if (!(StreamParser.matchesString(inp, "obj"))) {
                logMessage("IndirectObj Invalid: <genno><space> not followed by obj");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);
            }
            // Consumes one byte after obj, which must be an EOL.
            if (!(StreamParser.isEol((byte) inp.read()))) {
                logMessage("Offset at problem location EOL: " + inp.getPosition() + " objno:" + objPos.intValue() + " genno: " + genNo.intValue());
                logMessage("IndirectObj Invalid: <obj> not followed by EOL");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
            }

            // Skips leading whitespace and then the object's body, so that getEndObjPos can locate
            // the endobj keyword from there; -1 means none was found.
            int t = CosToken.skipWhitespace(inp);
            CosToken.skipObject(obj.getDocument(),inp, (byte) t);
            long endObjPos = ParseOps.getEndObjPos(inp);

            boolean validEndObjExists = false;
            if (endObjPos != -1) {
                validEndObjExists = true;
                // The byte before endobj and the byte after its six letters must both be EOL; with
                // endobj starting at offset 500 this reads offsets 499 and 506.
                inp.seek(endObjPos - 1);
                if (!(StreamParser.isEol((byte) inp.read()))) {
                    logMessage("IndirectObj Invalid: <endobj> not preceeded by EOL");
                    errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                    if (errorOut.excludedErrors != null)
                        errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                }
                inp.seek(endObjPos + 6);
                if (!(StreamParser.isEol((byte) inp.read()))) {
                    logMessage("IndirectObj Invalid: <endobj> not followed by EOL");
                    errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                    if (errorOut.excludedErrors != null)
                        errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                }
            }
            // A missing endobj is reported as a missing EOL marker, the same code as a badly
            // placed one.
            if (validEndObjExists == false) {
                logMessage("IndirectObj Invalid: <endobj> not preceeded by EOL");
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);
            }
        }
        catch(IOException e)
        {
            throw new PDFIOException("IOException occured while validating indirect objects for PDF/A-1b.", e);
        }
    }

    /**
     * Each entry of the input filter list is itself an array whose element 0 is the filter name.
     * JPXDecode and LZWDecode are both reported; in conversion mode a replacement list is set as
     * the stream's output filters, and success adds the code to excludedErrors. With no
     * replacement available the code is simply added to errors a second time.
     */
    private static void checkStreamFilters(CosStream stmObj, FileStructureErrorFilter errorOut, PDFAConversionOptions convOpts) throws PDFIOException, PDFSecurityException{
        try {
            CosArray filterArray = stmObj.getInputFiltersList();
            for (int i = 0; i < filterArray.size(); i++) {
                CosName flname = (CosName)((CosArray)filterArray.get(i)).get(0);
                // Names are compared by reference, so this relies on ASName.create returning the
                // same instance that nameValue gives for that name.
                if (flname.nameValue() == ASName.create("JPXDecode")) {
                    logMessage("Stream Filters Invalid : JPXDecode Filter used");
                    errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.jpxDecodeFilterPresent);
                    if (errorOut.excludedErrors!= null) {
                        if (!applyFilterList(stmObj, getJpxReplacementFilterList(convOpts))) {
                            logMessage("Stream Filters Invalid : JPXDecode Filter used");
                            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.jpxDecodeFilterPresent);
                        }
                        else {
                            errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.jpxDecodeFilterPresent);
                        }
                    }
                }
                if(flname.nameValue() == ASName.k_LZWDecode) {
                    logMessage("Stream Filters Invalid: LZWDecode Filter used");
                    errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.lzwDecodeFilterPresent);
                    if (errorOut.excludedErrors!= null) {
                        if (!applyFilterList(stmObj, getLzwReplacementFilterList(convOpts))) {
                            logMessage("Stream Filters Invalid: LZWDecode Filter used");
                            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.lzwDecodeFilterPresent);
                        }
                        else {
                            errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.lzwDecodeFilterPresent);
                        }
                    }
                }
            }
        }
        catch(PDFCosParseException | IOException ex) {
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
        }
    }

    /**
     * A null list returns false and leaves the stream unchanged; otherwise the list's array
     * becomes the stream's output filter list and true is returned.
     */
    private static boolean applyFilterList(CosStream stmObj, PDFFilterList replacementFilterList)
            throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException{
        if(replacementFilterList == null)
            return false;
        CosArray filterArray = replacementFilterList.getCosArray();
        stmObj.setOutputFiltersList(filterArray);
        return true;
    }

    /**
     * A JPX-specific replacement list takes priority, then the default substitute list; null,
     * including when no options were given, makes applyFilterList fail so the JPX code stays out
     * of excludedErrors.
     */
    private static PDFFilterList getJpxReplacementFilterList(PDFAConversionOptions convOpts) {
        PDFFilterList replacementList=null;
        if(convOpts != null){
            replacementList = convOpts.getJPXDecodeReplacementFilterList();
            if(replacementList != null)
                return replacementList;
            else {
                replacementList = convOpts.getDefaultSubstituteFilterList();
                if(replacementList != null)
                    return replacementList;
            }
        }
        return null;
    }

    /**
     * Same priority as for JPX: the LZW-specific list first, then the default substitute list,
     * else null.
     */
    private static PDFFilterList getLzwReplacementFilterList(PDFAConversionOptions convOpts) {
        PDFFilterList replacementList=null;
        if(convOpts != null){
            replacementList = convOpts.getLZWReplacementFilterList();
            if(replacementList != null)
                return replacementList;
            else {
                replacementList = convOpts.getDefaultSubstituteFilterList();
                if(replacementList != null)
                    return replacementList;
            }
        }
        return null;
    }

    /**
     * Each of the three keys is tested on its own, so a stream can add up to three codes; none of
     * them go into excludedErrors.
     */
    private static void checkStreamKeys(CosStream stmObj, FileStructureErrorFilter errorOut) {
        if(stmObj.containsKey(ASName.k_FFilter)) {
            logMessage("Streams Invalid : FFilter key present");
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.streamFFilterKeyPresent);
        }
        if(stmObj.containsKey(ASName.k_FDecodeParms)) {
            logMessage("Streams Invalid : FDecodeParams key present");
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.streamFDecodeParamsKeyPresent);
        }
        if(stmObj.containsKey(ASName.k_F)) {
            logMessage("Streams Invalid : F key present");
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.streamFKeyPresent);
        }
    }

    /**
     * Only a count strictly above MAX_INDIRECT_OBJECTS fails; exactly 8388607 objects passes.
     */
    private static void checkObjectCount(int DefinedObjCount, FileStructureErrorFilter errorOut) {
        if (DefinedObjCount > MAX_INDIRECT_OBJECTS) {
            logMessage("Implementation Limits Violated : Allowed num indirect objects exceeded");
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.indirectObjectNumberIncorrect);
        }
    }

    /**
     * The data offset is taken as relative to the object's position, so the absolute start of the
     * data is their sum. With an object at 1000 and a data offset of 40, checkStreamEnd inspects
     * the bytes at 1039 and 1038, and checkStreamLength looks at 1040 plus Length.
     */
    private static void checkStreamData(InputByteStream inp, long streamBegin, long streamLengthToRead, FileStructureErrorFilter errorOut, long streamDataBegin) throws IOException, PDFIOException {
        inp.seek(streamBegin);
        logMessage("Stream Begin = " + streamBegin + " Data Offset = " + streamDataBegin);
        checkStreamEnd(inp, streamBegin +  streamDataBegin, errorOut);
        checkStreamLength(inp, streamBegin +streamDataBegin, streamLengthToRead, errorOut);
    }

    /**
     * Walks backwards from the first data byte: that byte's predecessor must be LF (10); stepping
     * back once more, and over one CR if present, must land on 'm' (109), the last letter of
     * "stream". For example "stream\r\n" and "stream\n" pass, "stream \n" fails the second test on
     * the space, and "stream\r" fails the first test but passes the second.
     */
    private static void checkStreamEnd(InputByteStream inp, long posAfterStreamKeyword, FileStructureErrorFilter errorOut) throws IOException, PDFIOException {
        inp.seek(posAfterStreamKeyword);
        if (posAfterStreamKeyword != -1) {
            long peekPos = posAfterStreamKeyword;
            --peekPos;  //the byte just before the stream data is expected to be LF
            logMessage("\nAt curPos Position we have: " + (char)StreamParser.readByteAt(inp,peekPos));
            byte peekValue = (byte) StreamParser.readByteAt(inp,peekPos);
            if (!(peekValue == 10)) {
                logMessage("Stream Invalid: Extra Characters after stream keyword at:" + inp.getPosition() + "Extra Char: " + peekValue);
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.streamSuffixCharsNotAllowed);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.streamSuffixCharsNotAllowed);
            }
            --peekPos;
            peekValue = (byte) StreamParser.readByteAt(inp,peekPos);
            logMessage("\nAt curPos Position we have: " + (char)StreamParser.readByteAt(inp,peekPos));
            if (peekValue == 13) { //CR LF after the keyword: step back over the CR
                peekValue = (byte) StreamParser.readByteAt(inp,--peekPos);
            }
            if (!(peekValue == 109)) {
                logMessage("Stream Invalid: Extra Characters after stream keyword at:" + inp.getPosition() + "Extra Char: " + peekValue);
                errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.streamSuffixCharsNotAllowed);
                if (errorOut.excludedErrors != null)
                    errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.streamSuffixCharsNotAllowed);
            }
        }
    }

    /**
     * Looks at the byte at data start plus Length, where the EOL before endstream should be. An
     * LF, or a CR optionally followed by LF, must be followed by 'e'; otherwise
     * endstreamNotPrecededByEOL. For a non-EOL byte, an 'e' in the next position sets eolMissing
     * and anything else sets noEndstream. With data at 1040, Length 100 and "\r\nendstream" at
     * 1140, the check steps to 1141 for the LF and finds 'e' at 1142.
     */
    private static void checkStreamLength(InputByteStream inp,long streamPos,long streamLengthToRead, FileStructureErrorFilter errorOut)throws IOException {
        boolean noEndstream = false;
        boolean notPrecededByEol = false; //EOL present but not followed by endstream
        boolean eolMissing = false; //endstream follows the data without an EOL

        long peekPos = streamPos + streamLengthToRead;
        byte peekValue = (byte) StreamParser.readByteAt(inp,peekPos);
        if(!(peekValue == 10)) //not direct EOL
        {
            if(peekValue == 13) { //CR, possibly followed by LF
                peekValue = (byte) StreamParser.readByteAt(inp,peekPos + 1);
                if (peekValue == 10)
                    ++peekPos;
            } else {
                //no eol present
                peekValue = (byte) StreamParser.readByteAt(inp,peekPos + 1);
                if(peekValue == 101) { //e
                    eolMissing = true;
                }else
                    noEndstream = true;
            }
        }
        // notPrecededByEol is set only when neither other flag is, so the three outcomes exclude
        // each other and at most one code is added.
        if(! (noEndstream || eolMissing)) {
            ++peekPos;
            if (!((byte) StreamParser.readByteAt(inp,peekPos) == 101))
                notPrecededByEol = true;
        }

        if(noEndstream)
        {
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.streamLengthIncorrect);
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.streamLengthIncorrect);
            logMessage("Stream length: No endstream:" + inp.getPosition() + "Extra Char: " + peekValue);
            logMessage("Stream Invalid: Incorrect Length Property set");
            logMessage("StreamLength:" + streamLengthToRead);
        }
        else if(notPrecededByEol) {
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.endstreamNotPrecededByEOL);
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.endstreamNotPrecededByEOL);
            logMessage("Stream Invalid: Stream start = " + streamPos + " Stream length = " + streamLengthToRead);
            logMessage("Stream Invalid: peeked char = " + peekValue + " Cur pos = " + peekPos);

        }
        else if(eolMissing){
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.streamEOLMarkerNotPresent);
            if(errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.streamEOLMarkerNotPresent);
            logMessage("Stream Invalid: Stream start = " + streamPos + " Stream length = " + streamLengthToRead);
            logMessage("Stream Invalid: peeked char = " + peekValue + " Cur pos = " + peekPos);
        }
    }

    /**
     * Traverser dispatcher: isCandidate accepts every entry and startDispatch checks each value,
     * so every value the traverser visits is checked; finishDispatch does nothing.
     * continueTraversing records pdfGeneralFailure for each problem it receives and returns true
     * so the walk goes on.
     */
    static class ObjectLimitsChecker implements GeneralDispatcher{
        FileStructureErrorFilter errors;
        ObjectLimitsChecker(FileStructureErrorFilter errorsIn)
        {
            errors=errorsIn;
        }

        public boolean continueTraversing(PDFInvalidDocumentException e) {
            errors.errors.addErrorCode(PDFAFileStructureErrorCode.pdfGeneralFailure);
            return true;
        }

        public boolean isCandidate(CosContainerValuesIterator.Entry pathEntry, ArrayListStack objectPath, boolean alreadyDispatchedDeeper) {
            return true;
        }

        public boolean startDispatch(CosContainerValuesIterator.Entry pathEntry, ArrayListStack objectPath, boolean lastDispatchReturned) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            checkValue(pathEntry.getValue());
            return true;
        }

        /**
         * Applies fixed limits to each value: integers within the signed 32-bit range, reals
         * within plus or minus 32767, strings up to 65535 bytes, names up to 127 bytes, arrays up
         * to 8191 entries and dictionaries up to 4095 entries. For example 3000000000 fails as an
         * integer, and 32767.0 passes as a real while 32767.5 fails. Only the hex-string and
         * key/value-mismatch codes also go into excludedErrors.
         */
        void checkValue(CosObject object) throws PDFSecurityException{
            if(object instanceof CosNumeric){
                Number numObj = object.numberValue();
                // An Integer always lies within the range, so only a Long value can fail this
                // test.
                if (numObj instanceof Integer || numObj instanceof Long) {
                    long integer = numObj.longValue();
                    if (integer < -2147483648L || integer > 2147483647L) {
                        logMessage("Integer Invalid: Value of given integer outside limits");
                        errors.errors.addErrorCode(PDFAFileStructureErrorCode.integerNumberFormatIncorrect);
                    }
                } else if (numObj instanceof Double || numObj instanceof Float) {
                    double realNumVal = numObj.doubleValue();
                    if (realNumVal > 32767.0 || realNumVal < -32767.0) {
                        logMessage("RealNumber Invalid: Value of given real number outside limits");
                        errors.errors.addErrorCode(PDFAFileStructureErrorCode.realNumberFormatIncorrect);
                    }
                }
            }
            else if(object instanceof CosString) {
                // Strings get the odd-length hex check as well as the length limit, the same hex
                // check applied to trailer IDs and string objects.
                checkHexString((CosString) object, errors);
                if (((CosString) object).byteArrayValue().length > 65535) {
                    logMessage("CosString Invalid: CosString has a byte length > 65535");
                    errors.errors.addErrorCode(PDFAFileStructureErrorCode.stringLengthIncorrect);
                }
            }
            else if(object instanceof CosName) {
                if(((CosName)object).nameValue().getBytes().length > 127) {
                    logMessage("CosName Invalid: CosName has a length > 127");
                    errors.errors.addErrorCode(PDFAFileStructureErrorCode.nameLengthIncorrect);
                }
            } else if (object instanceof CosArray) {
                if(((CosArray)object).size() > 8191) {
                    logMessage("CosArray Invalid: CosArray has a length > 8191");
                    errors.errors.addErrorCode(PDFAFileStructureErrorCode.arrayLengthIncorrect);
                }
            }
            else if (object instanceof CosDictionary) {
                if(((CosDictionary)object).size() > 4095) {
                    logMessage("CosDictionary Invalid: CosDictionary has a size > 4095");
                    errors.errors.addErrorCode(PDFAFileStructureErrorCode.dictionarySizeIncorrect);
                }
                // A dictionary is checked both for size and for isInvalidDict; the two codes are
                // independent, so one dictionary can add both.
                if(((CosDictionary)object).isInvalidDict()) {
                    logMessage("CosDictionary Invalid: Number of keys differ from value");
                    errors.errors.addErrorCode(PDFAFileStructureErrorCode.misMatchedKeyValuePairsInDict);
                    if(errors.excludedErrors != null)
                        errors.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.misMatchedKeyValuePairsInDict);
                }
            }
        }

        public boolean finishDispatch(CosContainerValuesIterator.Entry pathEntry, ArrayListStack objectPath) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
            return true;
        }
    }

    /**
     * When isOddBall reports true on the string, hexStrEvenNumCharsNotPresent is added to errors
     * and, in conversion mode, to excludedErrors.
     */
    private static void checkHexString(CosString cosObj, FileStructureErrorFilter errorOut) {
        if (cosObj.isOddBall()) {
            logMessage("HexString Invalid: Hex String has odd number of chars");
            errorOut.errors.addErrorCode(PDFAFileStructureErrorCode.hexStrEvenNumCharsNotPresent);
            if (errorOut.excludedErrors != null)
                errorOut.excludedErrors.addErrorCode(PDFAFileStructureErrorCode.hexStrEvenNumCharsNotPresent);
        }
    }

    private static void logMessage(String message) {
    }

    /**
     * Returns the trailer's ID entry, which checkTrailer treats as absent when null.
     */
    static CosObject getIdObject(CosDictionary trailerDict) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return trailerDict.get(ASName.k_ID);
    }

    /**
     * Inclusive upper bound on the number of present indirect objects counted by
     * checkIndirectObjects.
     */
    private static int MAX_INDIRECT_OBJECTS = 8388607;
}
