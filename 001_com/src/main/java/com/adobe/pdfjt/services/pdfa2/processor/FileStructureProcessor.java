/*
 * Scans a PDF's raw bytes and object graph for PDF/A-2 file-structure violations and hands the
 * collected errors to a validation or conversion handler. scanFileStructure is the only
 * non-private entry point. It runs the header, trailer, cross-reference, object-graph and
 * indirect-object checks in that order on the document's one shared byte stream, restoring the
 * stream position after each. Every check records problems through reportError into a single
 * FileStructureErrorCollector, whose ignoredErrors set receives the errors marked convertible and
 * is dropped when there is no conversion handler. Conversion-mode checks may also change streams
 * in place, by swapping output filters or removing the DL key, and buildScanFlags finally turns
 * the error set into the save-type flags passed to the handler at the end of the scan.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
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
import com.adobe.pdfjt.core.filter.FilterParams;
import com.adobe.pdfjt.core.filter.FilterStream;
import com.adobe.pdfjt.core.traverser.GeneralDispatcher;
import com.adobe.pdfjt.core.traverser.GeneralTraverser;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.ByteOps;
import com.adobe.pdfjt.core.util.ParseOps;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorCryptDecodeFilterPresentWithoutIdentity;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEndobjKwdNotFollowedByEOL;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEndobjKwdNotPrecededByEOL;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorEndstreamNotPrecededByEOL;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorHeaderCommentNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorHeaderPercentCharPosNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorHeaderVersionInvalid;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorHexStrEvenNumCharsNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorIncorrectSpaceBtwObjKwdAndGenNum;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorIncorrectSpaceBtwObjNumAndGenNum;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorIndirectObjectNumberIncorrect;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorIntegerNumberValueTooHigh;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorIntegerNumberValueTooLow;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorLZWDecodeFilterPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorNameLengthIncorrect;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorNegativeValueTooCloseToZero;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorNonStandardFilterUsed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorObjKwdNotFollowedByEOL;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorObjectNumberNotPrecededByEOL;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorObjectNumberPrecededByMultipleEOL;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorPositiveValueTooCloseToZero;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorRealNumberValueTooHigh;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorRealNumberValueTooLow;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorStreamDLKeyInvalid;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorStreamEOLMarkerNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorStreamFDecodeParamsKeyPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorStreamFFilterKeyPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorStreamFKeyPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorStreamLengthIncorrect;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorStreamSuffixCharsNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorStringLengthIncorrect;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorTrailerAdditionalDataPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorTrailerEncryptKwdPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorTrailerIDKwdNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorXRefTableEOLMarkerNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrorXrefTableDamagedNeedsRepair;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FileStructureErrormisMatchedKeyValuePairsInDict;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds only static checks plus the inner StructureVisitor; an instance is created in
 * checkCosGraph only because the non-static inner visitor class needs an enclosing object.
 */
class FileStructureProcessor
{

  /**
   * Maps each filter name, full or inline-image abbreviation, to the category that
   * checkStreamFilters switches on; names missing from it count as unknown.
   */
  private final static HashMap<ASName, SupportedFilters> filterTypes;

  /**
   * Categories a stream filter name can fall into; ValidStandardFilter and
   * ValidStandardInlineImageFilter pass without further checks, while LZW has no case of its own
   * in checkStreamFilters and so takes the unknown-filter path.
   */
  enum SupportedFilters
  {
    ValidStandardFilter, LZWDecode, LZW, Crypt, ValidStandardInlineImageFilter, UnknownFilter;

    /**
     * Looks up the category of a filter name, falling back to UnknownFilter for any name not in
     * the map, so the result is never null. Because filterTypes is a static field of the enclosing
     * class, the first call initializes that class, which fills the map in its static block before
     * the lookup runs.
     */
    static SupportedFilters getInstance(ASName filterName)
    {
      SupportedFilters filter = filterTypes.get(filterName);
      return filter != null ? filter : UnknownFilter;
    }
  }

  /**
   * Fills the filter map once when the class is loaded. LZWDecode, LZW and Crypt get categories of
   * their own so they can be handled apart from the plain standard filters, which all share one
   * category.
   */
  static
  {
    filterTypes = new HashMap<ASName, SupportedFilters>();

    filterTypes.put(ASName.k_ASCIIHexDecode, SupportedFilters.ValidStandardFilter);
    filterTypes.put(ASName.k_ASCII85Decode, SupportedFilters.ValidStandardFilter);
    filterTypes.put(ASName.k_LZWDecode, SupportedFilters.LZWDecode);
    filterTypes.put(ASName.k_FlateDecode, SupportedFilters.ValidStandardFilter);
    filterTypes.put(ASName.k_RunLengthDecode, SupportedFilters.ValidStandardFilter);
    filterTypes.put(ASName.k_CCITTFaxDecode, SupportedFilters.ValidStandardFilter);
    filterTypes.put(ASName.k_JBIG2Decode, SupportedFilters.ValidStandardFilter);
    filterTypes.put(ASName.k_DCTDecode, SupportedFilters.ValidStandardFilter);
    filterTypes.put(ASName.k_JPXDecode, SupportedFilters.ValidStandardFilter);
    filterTypes.put(ASName.k_Crypt, SupportedFilters.Crypt);

    // Abbreviated names as used in inline images; the map holds no abbreviation for JBIG2Decode,
    // JPXDecode or Crypt, so those are recognized only by their full names.
    filterTypes.put(ASName.k_AHx, SupportedFilters.ValidStandardInlineImageFilter);
    filterTypes.put(ASName.k_A85, SupportedFilters.ValidStandardInlineImageFilter);
    filterTypes.put(ASName.k_LZW, SupportedFilters.LZW);
    filterTypes.put(ASName.k_Fl, SupportedFilters.ValidStandardInlineImageFilter);
    filterTypes.put(ASName.k_RL, SupportedFilters.ValidStandardInlineImageFilter);
    filterTypes.put(ASName.k_CCF, SupportedFilters.ValidStandardInlineImageFilter);
    filterTypes.put(ASName.k_DCT, SupportedFilters.ValidStandardInlineImageFilter);
  }

  /**
   * Runs every file-structure check and reports to the handlers, returning false as soon as any
   * handler callback returns false so the caller can stop. A non-null cvtHandler switches to
   * conversion mode: unreferenced objects are freed, repairable errors are tracked separately, and
   * some checks change streams; with a null cvtHandler the scan only reads. alreadyValidated is
   * passed through unchanged to embedded-file validation.
   */
  public static boolean scanFileStructure(final PDFDocument document, final PDFA2ConformanceLevel conformanceLevel, final PDFA2ValidationOptions options,
      final PDFA2ValidationHandler handler, final PDFA2ConversionOptions cvtOptions, final PDFA2ConversionHandler cvtHandler, HashSet<CosObject> alreadyValidated)
          throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
  {
    // Returns before beginFileStructureScan, so the handler gets neither a begin nor an end
    // callback for a null document.
    if (document == null)
    {
      return true; // empty documents are considered valid.
    }

    if (!handler.beginFileStructureScan())
      return false;

    final FileStructureErrorCollector collector = new FileStructureErrorCollector();

    // With no conversion handler there is nothing to repair, so ignoredErrors is dropped;
    // reportError then records only into allErrors, and checkIndirectObject records a general
    // failure for unparsable object numbers.
    if (cvtHandler == null)
    {
      collector.ignoredErrors = null;
    }

    final CosDocument cosDocument = document.getCosDocument();
    boolean hasUnreferencedObjects = false;

    if (cvtHandler != null) // free unreferenced objects only when conversion is to be done
    {
      try
      {
        // The result is kept so that buildScanFlags can remove flag 1 when objects were freed.
        hasUnreferencedObjects = cosDocument.freeUnreferencedObjects();
      }
      catch (final PDFCosParseException e)
      {
        // A parse failure while freeing aborts the whole scan with an exception rather than being
        // recorded as an error.
        throw new PDFInvalidDocumentException("Exception encountered while freeing unreferenced cos objects.", e);
      }
    }

    // All byte-level checks share this one stream and each moves its position, so the calls below
    // save and restore it around every check to keep the checks independent of each other.
    final InputByteStream fileStream = cosDocument.getStream();

    try
    {
      long outerPos = fileStream.getPosition();
      checkHeader(fileStream, cosDocument, collector);
      fileStream.seek(outerPos);

      outerPos = fileStream.getPosition();
      checkTrailer(fileStream, cosDocument, collector);
      fileStream.seek(outerPos);

      outerPos = fileStream.getPosition();
      checkXrefTables(cosDocument, fileStream, collector);
      fileStream.seek(outerPos);

      outerPos = fileStream.getPosition();
      checkCosGraph(cosDocument, collector);
      fileStream.seek(outerPos);

      outerPos = fileStream.getPosition();
      // False comes back only when the conversion handler declines a DL-key removal; the scan then
      // ends at once, with no fileStructureError or endFileStructureScan callback and without
      // restoring the stream position.
      if (!checkIndirectObjects(fileStream, cosDocument, collector, handler, cvtHandler, cvtOptions, conformanceLevel, alreadyValidated))
        return false;
      fileStream.seek(outerPos);
    }
    catch (final IOException ie)
    {
      throw new PDFIOException(ie);
    }

    // Starts from default flags so that a failure inside buildScanFlags still leaves a save type
    // to report.
    SaveTypeFlags flags = new SaveTypeFlags();

    try
    {
      flags = buildScanFlags(document, collector.allErrors, options, hasUnreferencedObjects);
    }
    catch (final PDFInvalidDocumentException e)
    {
      // A document error while building flags is recorded as a general failure, and the default
      // flags created above stay in use.
      collector.allErrors.addErrorCode(new PDFA2FileStructureErrorPDFGeneralFailure(0, 0));
    }

    if (cvtHandler != null)
    {
      // In conversion mode the handler first sees every error together with the set marked
      // convertible, then separately the remaining errors, only when there are any.
      if (!cvtHandler.fileStructureErrorsFixed(collector.allErrors, collector.ignoredErrors))
        return false;

      if (collector.getRemainingErrors().hasErrors())
      {
        if (!cvtHandler.fileStructureError(collector.getRemainingErrors()))
          return false;
      }
    }
    else
    {
      // In validation mode the full error set goes to the validation handler only when it is
      // non-empty.
      if (collector.allErrors.hasErrors())
      {
        if (!handler.fileStructureError(collector.allErrors))
          return false;
      }
    }

    // Reached only when no earlier callback asked to stop; the save type passed here is derived
    // from the flags.
    if (!handler.endFileStructureScan(SaveTypeFlags.toSaveType(flags)))
      return false;

    return true;
  }

  /**
   * Derives save-type flags from the collected errors. Each syntax-level error group removes flag
   * 1 and adds flag 8, while F-key and implementation-limit errors clear every flag; because those
   * clearing checks run after the others, they also wipe any flag 8 set earlier. For example, a
   * missing trailer ID alone leaves flag 8 set and flag 1 removed, but the same document with an F
   * key on a stream ends with no flags. Freed unreferenced objects and linearization are applied
   * last.
   */
  private static SaveTypeFlags buildScanFlags(final PDFDocument document, final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> errorSet,
      final PDFA2ValidationOptions options, final boolean hasUnRefObjs) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    final SaveTypeFlags flags = new SaveTypeFlags();

    final PDFDocument doc = document;
    final PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> eset = errorSet;

    //If options.checkDocVersion(DocVersion>1.7)
    if (options.checkDocVersion() && doc.getOriginalVersion().greaterThan(PDFVersion.v1_7))
    {
      // This change depends only on the option and the version returned by getOriginalVersion, not
      // on any recorded error.
      flags.removeFlags(1);
      flags.addFlags(8);
    }

    //If (HeaderComment Not Present or HeaderPercentCharPos Not Allowed or HeaderVersion Invalid)
    if ((eset.errorCodeSet(PDFA2FileStructureErrorHeaderCommentNotPresent.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorHeaderPercentCharPosNotAllowed.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorHeaderVersionInvalid.class)))
    {
      flags.removeFlags(1);
      flags.addFlags(8);
    }

    //If (Trailer Additional Data Present or Encrypt Kwd present or ID Kwd not present)
    if ((eset.errorCodeSet(PDFA2FileStructureErrorTrailerAdditionalDataPresent.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorTrailerEncryptKwdPresent.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorTrailerIDKwdNotPresent.class)))
    {
      flags.removeFlags(1);
      flags.addFlags(8);
    }

    //If (XRef Table EOL Marker Not Present)
    if (eset.errorCodeSet(PDFA2FileStructureErrorXRefTableEOLMarkerNotPresent.class))
    {
      flags.removeFlags(1);
      flags.addFlags(8);
    }

    //If (Stream EOL Marker Not Present or Stream Suffix Chars Not Allowed or Stream Length Incorrect or Endstream Not Preceeded by EOL)
    if ((eset.errorCodeSet(PDFA2FileStructureErrorStreamEOLMarkerNotPresent.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorStreamSuffixCharsNotAllowed.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorStreamLengthIncorrect.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorEndstreamNotPrecededByEOL.class)))
    {
      flags.removeFlags(1);
      flags.addFlags(8);
    }

    //If (Endobj Kwd Not Followed By EOL or Obj Num Kwd not preceded by EOL or EndobjKwd Not Preceded by EOL 
    //	or Obj Kwd not followed by EOL or Space between obj and objnum not present or Space between objnum and objgen not present)
    if ((eset.errorCodeSet(PDFA2FileStructureErrorEndobjKwdNotFollowedByEOL.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorObjectNumberNotPrecededByEOL.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorEndobjKwdNotPrecededByEOL.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorObjKwdNotFollowedByEOL.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorIncorrectSpaceBtwObjKwdAndGenNum.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorIncorrectSpaceBtwObjNumAndGenNum.class)))
    {
      flags.removeFlags(1);
      flags.addFlags(8);
    }

    //If (HexString even number of chars not present)
    if (eset.errorCodeSet(PDFA2FileStructureErrorHexStrEvenNumCharsNotPresent.class))
    {
      flags.removeFlags(1);
      flags.addFlags(8);
    }

    //If (FDecodeParams Key or FFilterKey or FKey Present)
    if ((eset.errorCodeSet(PDFA2FileStructureErrorStreamFDecodeParamsKeyPresent.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorStreamFFilterKeyPresent.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorStreamFKeyPresent.class)))
    {
      flags.clearFlags();
    }

    //If indirect object count, number value limits or string/name length limits are violated
    if ((eset.errorCodeSet(PDFA2FileStructureErrorIndirectObjectNumberIncorrect.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorIntegerNumberValueTooHigh.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorIntegerNumberValueTooLow.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorRealNumberValueTooHigh.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorRealNumberValueTooLow.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorPositiveValueTooCloseToZero.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorNegativeValueTooCloseToZero.class)) || (eset.errorCodeSet(PDFA2FileStructureErrorStringLengthIncorrect.class))
        || (eset.errorCodeSet(PDFA2FileStructureErrorNameLengthIncorrect.class)))
    {
      flags.clearFlags();
    }

    //If unreferenced objects were freed
    if (hasUnRefObjs)
    {
      flags.removeFlags(1);
    }

    // A linearized document that would still keep flag 1 loses it here and is marked as
    // linearization-blocked instead, so flag 1 never survives this method for a linearized file.
    if (document.getCosDocument().isLinearized() && flags.hasFlags(1))
    {
      flags.removeFlags(1);
      flags.setLinearizationBlocking(true);
    }

    return flags;
  }

  /**
   * Checks the ID hex strings of every listed trailer, requires an ID key and forbids an Encrypt
   * key in the trailer from getTrailer, then inspects the bytes after %%EOF. Only nothing, a
   * single LF, a single CR or CR LF may follow; for example %%EOF CR LF then end of file passes,
   * while %%EOF LF LF or %%EOF CR CR is reported as additional trailer data. The decision rests on
   * those bytes alone; the trailer trash count appears only in the log text.
   */
  private static void checkTrailer(final InputByteStream fileStream, final CosDocument document, final FileStructureErrorCollector collector)
      throws PDFIOException, IOException, PDFSecurityException
  {
    // Stay 0 when the trailer cannot be read, so a parse failure is then attributed to object 0
    // generation 0.
    int objNum = 0;
    int objGen = 0;

    try
    {
      checkTrailerList(document.getTrailerList(), collector);
      final CosDictionary trailer = document.getTrailer();
      objNum = trailer.getObjNum();
      objGen = trailer.getObjGen();
      if (!trailer.containsKey(ASName.k_ID))
      {
        reportError(collector, true, new PDFA2FileStructureErrorTrailerIDKwdNotPresent(objNum, objGen),
            "ID keyword not present in File Trailer");
      }
      if (trailer.containsKey(ASName.k_Encrypt))
      {
        reportError(collector, true, new PDFA2FileStructureErrorTrailerEncryptKwdPresent(objNum, objGen),
            "Encrypt keyword present in File Trailer");
      }

      // skip past "%%EOF" and check that at most one EOL follows it
      final long eofOffSet = PdfParseUtils.findEofOffset(fileStream);
      // Five is the length of "%%EOF", so the read below gets the first byte after the marker; -1
      // means the file ends right there, which is accepted.
      fileStream.seek(eofOffSet + 5);
      final byte curByte = (byte) fileStream.read();
      if (curByte == -1)
        return;

      // A CR may be followed by an LF to form one EOL; any other second byte counts as extra data.
      if (curByte == 13)
      {
        final byte nextByte = (byte) fileStream.read();
        if (nextByte == -1)
          return;
        if (nextByte != 10)
        {
          reportError(collector, true, new PDFA2FileStructureErrorTrailerAdditionalDataPresent(objNum, objGen),
              "Invalid Trailer: Trailer Trash Count > 0. Value = " + document.getTrailerTrashCount());
          return;
        }
      }
      else
      {
        if (curByte != 10)
        {
          reportError(collector, true, new PDFA2FileStructureErrorTrailerAdditionalDataPresent(objNum, objGen),
              "Invalid Trailer: Trailer Trash Count > 0. Value = " + document.getTrailerTrashCount());
          return;
        }
      }
      // After one accepted EOL, any further byte at all counts as additional data.
      final byte nextByte = (byte) fileStream.read();
      if (nextByte != -1)
      {
        reportError(collector, true, new PDFA2FileStructureErrorTrailerAdditionalDataPresent(objNum, objGen),
            "Invalid Trailer: Trailer Trash Count > 0. Value = " + document.getTrailerTrashCount());
      }
    }
    catch (final PDFCosParseException se)
    {
      // Parse problems in the trailer checks bypass reportError, so the general failure lands only
      // in allErrors and is never treated as convertible.
      collector.allErrors.addErrorCode(new PDFA2FileStructureErrorPDFGeneralFailure(objNum, objGen));
    }
  }

  /**
   * Runs the ID hex-string check on each trailer in the list; a null list means there is nothing
   * to check.
   */
  private static void checkTrailerList(final CosDictionary[] trailerList, final FileStructureErrorCollector collector) throws PDFCosParseException, PDFIOException,
      PDFSecurityException
  {
    if (trailerList == null)
    {
      return;
    }
    for (int i = 0; i < trailerList.length; i++)
    {
      checkTrailerIds(trailerList[i], collector);
    }
  }

  /**
   * Only an ID value that is an array is checked, and only its first two strings, each tested for
   * an odd number of hex characters.
   */
  private static void checkTrailerIds(final CosDictionary trailer, final FileStructureErrorCollector collector) throws PDFCosParseException, PDFIOException,
      PDFSecurityException
  {
    final CosObject idObj = trailer.get(ASName.k_ID);
    if (idObj != null && idObj instanceof CosArray)
    {
      final CosArray id = (CosArray) trailer.get(ASName.k_ID);
      if (id != null)
      {
        checkHexString(id.getCosString(0), collector);
        checkHexString(id.getCosString(1), collector);
      }
    }
  }

  /**
   * Checks the first two lines: no bytes before the header, a version of 1.0 to 1.7, an EOL right
   * after the eight-byte "%PDF-1.x", and a second line that is a binary comment. The EOL check and
   * the comment check both report HeaderCommentNotPresent, so either failure yields that code.
   */
  private static void checkHeader(final InputByteStream fileStream, final CosDocument document, final FileStructureErrorCollector collector) throws PDFIOException,
      IOException
  {
    if (!hasNoHeaderTrash(document))
    {
      reportError(collector, true,
          new PDFA2FileStructureErrorHeaderPercentCharPosNotAllowed(0, 0), "Header InValid: Header trash count = " + document.getHeaderTrashCount());
    }
    else
    {
      logMessage("Header Valid: Header at 0 offset.");
    }

    //checks the version
    checkHeaderVersion(fileStream, collector);

    // Offsets 0 to 7 hold "%PDF-1.x", so offset 8 must be the EOL that ends the header line; any
    // other byte means extra characters follow the version.
    final int marker = PdfParseUtils.readByteAt(fileStream, 8);
    if (!PdfParseUtils.isEolByte((byte) marker))
    {
      reportError(collector, true, new PDFA2FileStructureErrorHeaderCommentNotPresent(0, 0),
          "Header Invalid: Second Line is not comment with 4 chars. There is some char after the %PDF-m.n");
    }

    //Move on to the second line of the header
    PdfParseUtils.readLine(fileStream);
    //checks if the comment conforms to the pdf/a2 requirements 
    if (!hasValidHeaderComment(fileStream))
    {
      reportError(collector, true, new PDFA2FileStructureErrorHeaderCommentNotPresent(0, 0),
          "Header Invalid: Second Line is not comment with at least 4 chars");
    }
    else
    {
      logMessage("Header Valid: Second Line is comment with at least 4 chars");
    }
  }

  /**
   * Reads from the current position, which checkHeader has moved to the second line. It requires a
   * percent sign followed by four bytes each above 127; for example, a percent sign plus bytes
   * 200, 201, 202 and 203 passes, while "%abcd" fails at 'a' (97). Only the four bytes after the
   * sign are read, so what follows them on the line is not checked.
   */
  private static boolean hasValidHeaderComment(final InputByteStream fileStream) throws IOException
  {
    final byte first = (byte) fileStream.read();
    if (first != '%')
    {
      return false;
    }
    int i = first & 0xFF;
    // the comment must be followed by four bytes with values above 127
    for (int j = 0; j < 4; j++)
    {
      i = (byte) fileStream.read() & 0xFF;
      if (i <= 127)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Accepts only "1." at offset 5 followed by a digit 0 to 7 at offset 7, so "%PDF-1.4" passes
   * while "%PDF-1.8" and "%PDF-2.0" fail. On failure the three characters at offset 5 go into the
   * error code, with the stream position saved and restored around that read.
   */
  private static void checkHeaderVersion(final InputByteStream fileStream, final FileStructureErrorCollector collector) throws IOException
  {
    int versionByte;
    int szByte;
    // Short-circuit evaluation keeps the order: the byte at offset 7 is read only after "1."
    // matched, and its numeric value is taken only when it is a digit.
    if (!PdfParseUtils.matchesAt(fileStream, "1.", 5) || !Character.isDigit(versionByte = PdfParseUtils.readByteAt(fileStream, 7))
        || (szByte = Character.getNumericValue(versionByte)) < 0
        || szByte > 7)
    {
      final long curPos = fileStream.getPosition();
      fileStream.seek(5);
      final String pdfVersion = PdfParseUtils.readChars(fileStream, 3);
      fileStream.seek(curPos);
      reportError(collector, true, new PDFA2FileStructureErrorHeaderVersionInvalid(pdfVersion, 0, 0),
          "Header Invalid: Header version is not between 1.0 and 1.7");
    }
    else
    {
      logMessage("Header Valid: Header version is between 1.0 and 1.7");
    }
  }

  /**
   * True when the header trash count is zero or less, meaning nothing precedes the header.
   */
  private static boolean hasNoHeaderTrash(final CosDocument document) throws IOException
  {
    return document.getHeaderTrashCount() > 0 ? false : true;
  }

  /**
   * Single sink for findings: every code goes into allErrors, and also into ignoredErrors when the
   * check marks it convertible and that set exists, which is only in conversion mode. So
   * isConvertible has no effect in pure validation. The log text goes to logMessage, which
   * discards it.
   */
  private static void reportError(final FileStructureErrorCollector collector, final boolean isConvertible, final PDFA2AbstractFileStructureErrorCode s,
      final String log)
  {
    collector.allErrors.addErrorCode(s);
    if (log != null)
    {
      logMessage(log);
    }

    if ((isConvertible) && (collector.ignoredErrors != null))
    {
      collector.ignoredErrors.addErrorCode(s);
    }
  }

  /**
   * Checks the section at the startxref offset and then the one at each trailer's Prev offset, so
   * a section is examined once for startxref or for each trailer that points to it. A
   * cross-reference repair recorded on the document is reported as a damaged table. Parse or
   * security failures here go through reportError as a convertible general failure, unlike most
   * other checks, which add general failures to allErrors directly.
   */
  private static void checkXrefTables(final CosDocument document, final InputByteStream fileStream, final FileStructureErrorCollector collector) throws PDFIOException,
      IOException
  {
    try
    {
      final long startXrefValue = PdfParseUtils.readStartXrefOffset(fileStream);
      checkXrefAt(startXrefValue, fileStream, collector);

      if (document.getRepairTypes().contains(REPAIRTYPE.xrefRepair))
      {
        reportError(collector, true, new PDFA2FileStructureErrorXrefTableDamagedNeedsRepair(0, 0),
            "CrossRef Table is damaged, Needs Repair");
      }

      final CosDictionary[] trailerList = document.getTrailerList();
      for (int i = 0; i < trailerList.length; i++)
      {
        final CosObject prVal = trailerList[i].get(ASName.k_Prev);
        // Prev is followed only when it is numeric; a missing or non-numeric Prev is skipped.
        if (trailerList[i] != null && prVal instanceof CosNumeric)
        {
          final long value = ((CosNumeric) prVal).longValue();
          checkXrefAt(value, fileStream, collector);
        }
      }
      logMessage("Finished xref scan");
    }
    catch (PDFCosParseException | PDFSecurityException pe)
    {
      reportError(collector, true, new PDFA2FileStructureErrorPDFGeneralFailure(0, 0),
          "Problem While validating Xref tables.");
    }
  }

  /**
   * Checks a classic xref section at the given offset: after leading whitespace it must read
   * "xref", then an EOL, then a number. LF and CR LF pass, and a lone CR also passes because the
   * offset steps back when the byte after CR is not LF. Example: for "xref" CR '0', curOffset
   * moves from CR to '0', steps back to CR, and the increment lands on '0'. For "xref 0" the space
   * is reported and parsing still starts one byte later. Without "xref" at that spot nothing is
   * reported.
   */
  private static void checkXrefAt(final long prevAt, final InputByteStream fileStream, final FileStructureErrorCollector collector) throws IOException
  {
    fileStream.seek(prevAt);
    PdfParseUtils.skipWhitespace(fileStream);
    if (PdfParseUtils.matchesNext(fileStream, "xref"))
    {
      long curOffset = fileStream.getPosition();
      int nextVal = PdfParseUtils.readByteAt(fileStream, curOffset);
      if (nextVal == 13)
      {
        nextVal = PdfParseUtils.readByteAt(fileStream, ++curOffset);
        if (nextVal != 10)
        {
          curOffset--;
        }
      }
      else
      {
        if (nextVal != 10)
        {
          reportError(collector, true, new PDFA2FileStructureErrorXRefTableEOLMarkerNotPresent(0, 0),
              "CrossRefTable Invalid: xref not followed by eol");
        }
      }
      curOffset++;
      fileStream.seek(curOffset);
      try
      {
        // Only that a number parses here is checked; its value is discarded, and a failure reuses
        // the EOL error code.
        PdfParseUtils.parseNumber(fileStream, (byte) '+', true);
      }
      catch (final PDFCosParseException pe)
      {
        reportError(collector, true, new PDFA2FileStructureErrorXRefTableEOLMarkerNotPresent(0, 0),
            "CrossRefTable Invalid: xref<eol> not followed by number");
      }
    }
  }

  /**
   * Walks everything reachable from the catalog and then from the Info dictionary, if there is
   * one, with a StructureVisitor that checks each value against limits. A listed exception stops
   * the walk and is recorded as a single general failure, while errors handed to the visitor's
   * continueTraversing are recorded there and the walk goes on.
   */
  private static void checkCosGraph(final CosDocument document, final FileStructureErrorCollector collector) throws IOException, PDFIOException, PDFSecurityException
  {
    final StructureVisitor visitor = new FileStructureProcessor().new StructureVisitor(collector);
    final GeneralTraverser traverser = new GeneralTraverser(visitor);
    try
    {
      traverser.traverseCosGraph(document.getRoot(), null);
      final CosDictionary infoDict = document.getInfo();
      if (infoDict != null)
      {
        traverser.traverseCosGraph(infoDict, null);
      }
    }
    catch (PDFInvalidDocumentException | PDFInvalidParameterException | PDFFontException | PDFCosNumberParseRuntimeException e)
    {
      collector.allErrors.addErrorCode(new PDFA2FileStructureErrorPDFGeneralFailure(0, 0));
    }
  }

  /**
   * Visits object numbers 0 up to getNumObjects minus one, skipping empty slots, and counts the
   * rest for the object-count limit. Each object gets the byte-level syntax check, then stream
   * checks if it is a stream, then embedded-file validation. Returns false only when
   * checkStreamLength reports a declined DL removal. A stream without Length throws inside the
   * loop, so that error, like a type error, ends the loop, skips the object-count check and is
   * recorded as one general failure, while the method still returns true.
   */
  private static boolean checkIndirectObjects(final InputByteStream fileStream, final CosDocument document, final FileStructureErrorCollector collector,
      final PDFA2ValidationHandler handler, final PDFA2ConversionHandler cvtHandler, final PDFA2ConversionOptions cvtOptions, final PDFA2ConformanceLevel conformanceLevel,
      HashSet<CosObject> alreadyValidated) throws PDFIOException, PDFSecurityException, IOException
  {
    try
    {
      int numIndObjs = 0;
      final int numObjs = document.getNumObjects();
      for (int i = 0; i < numObjs; i++)
      {
        final CosObject cosObject = document.getIndirectObjectByNumber(i);
        if (cosObject != null)
        {
          numIndObjs++;
          // The byte-level check reads the object at its recorded file position, so it runs only
          // for objects whose isDirty is false.
          if (!cosObject.isDirty())
          {
            checkIndirectObject(cosObject, collector);
          }

          if (cosObject instanceof CosStream)
          {
            final CosStream cosStream = (CosStream) cosObject;
            final long objPos = cosStream.getObjPos();
            // Length is required because the endstream check starts from the data start plus
            // Length.
            final Integer length = cosStream.getInt(ASName.k_Length);
            if (length == null)
            {
              throw new PDFInvalidDocumentException("Stream does not contain length entry.");
            }

            final long streamDataOffset = cosStream.getStreamDataOffset();
            long begin = 0;
            long end = 0;

            if (!cosObject.isDirty())
            {
              // begin is the absolute file offset of the first data byte: the object's position
              // plus the data's offset within the object.
              begin = objPos + streamDataOffset;
              // end is begin plus Length when endstream was found where expected and -1 otherwise,
              // which makes checkStreamLength skip decoding.
              end = prepareStreamData(cosStream, fileStream, objPos, length.intValue(), collector, streamDataOffset);
              if (!checkStreamLength(cosStream, fileStream, begin, end, collector, cvtOptions, cvtHandler))
              {
                return false;
              }
            }

            // Filter and key checks use the parsed dictionary, so they also run for dirty streams,
            // and in conversion mode they may change the stream's output filters.
            checkStreamFilters(cosStream, collector, cvtOptions, cvtHandler);
            checkStreamKeys(cosStream, collector);
          }

          // validate embedded file objects
          final EmbeddedFileProcessor embeddedProcessor = EmbeddedFileProcessor.getInstance(conformanceLevel);
          // Every non-null object is passed here, stream or not, together with the shared
          // alreadyValidated set.
          embeddedProcessor.validateObject(cosObject, collector.allErrors, handler, cvtHandler, alreadyValidated);
        }
      }
      checkObjectCount(numIndObjs, collector);
    }
    catch (final PDFCosUnexpectedTypeException | PDFInvalidDocumentException pe)
    {
      collector.allErrors.addErrorCode(new PDFA2FileStructureErrorPDFGeneralFailure(0, 0));
    }
    return true;
  }

  /**
   * Checks the bytes of one indirect object in the form EOL, object number, one space, generation,
   * one space, "obj", EOL, body, EOL, "endobj", EOL. Each surplus whitespace byte is reported once
   * per loop pass, so a run of them produces repeated reports. Errors carry the numbers stored on
   * obj, not those parsed from the file, which only feed a log message. An unparsable number ends
   * the check early, with a general failure recorded only in validation mode.
   */
  private static void checkIndirectObject(final CosObject obj, final FileStructureErrorCollector collector) throws PDFIOException, PDFCosParseException,
      PDFSecurityException
  {
    try
    {
      final InputByteStream fileStream = obj.getDocument().getStream();
      fileStream.seek(obj.getObjPos());
      final int objNum = obj.getObjNum(), objGen = obj.getObjGen();

      //verifying: obj start preceeded by EOL
      if (!PdfParseUtils.isPrecededByEol(fileStream))
      {
        reportError(collector, true, new PDFA2FileStructureErrorObjectNumberNotPrecededByEOL(objNum, objGen),
            "IndirectObj Invalid: Indirect Obj not preceeded by EOL");
      }
      // Each extra EOL consumed here is reported as a multiple-EOL error.
      while (PdfParseUtils.skipEol(fileStream))
      {
        reportError(collector, true, new PDFA2FileStructureErrorObjectNumberPrecededByMultipleEOL(objNum, objGen),
            "IndirectObj Invalid: Indirect Obj preceeded by multiple EOL");
      }
      // Other whitespace before the object number, such as spaces, is reported as a missing EOL,
      // once per byte skipped.
      while (ByteOps.isWhitespace((byte) PdfParseUtils.peekByte(fileStream)))
      {
        reportError(collector, true, new PDFA2FileStructureErrorObjectNumberNotPrecededByEOL(objNum, objGen),
            "IndirectObj Invalid: Indirect Obj not preceeded by EOL");

        fileStream.read();
      }

      //parse the <objNum>
      Number objNumber = null;
      Number genNumber = null;
      try
      {
        objNumber = PdfParseUtils.parseNumber(fileStream, (byte) '+', true);
      }
      catch (final PDFCosParseException e1)
      {
        logMessage("IndirectObj Invalid: First string is not a number in this object");
        // Only in validation mode, where ignoredErrors is null, is the unparsable number recorded;
        // in conversion mode the object's check just stops without any record.
        if (collector.ignoredErrors == null)
        {
          collector.allErrors.addErrorCode(new PDFA2FileStructureErrorPDFGeneralFailure(objNum, objGen));
        }
        return;
      }

      // After this test, each further whitespace byte is reported with the same code and skipped,
      // so two spaces give at least one extra report.
      if (!PdfParseUtils.nextByteEquals(fileStream, (byte) ' '))
      {
        reportError(collector, true, new PDFA2FileStructureErrorIncorrectSpaceBtwObjNumAndGenNum(objNum, objGen),
            "IndirectObj Invalid: <num> not followed by single space");
      }
      while (ByteOps.isWhitespace((byte) PdfParseUtils.peekByte(fileStream)))
      {
        reportError(collector, true, new PDFA2FileStructureErrorIncorrectSpaceBtwObjNumAndGenNum(objNum, objGen),
            "IndirectObj Invalid: <num> not followed by single space");
        fileStream.read();
      }

      //parse the <genNo>
      try
      {
        genNumber = PdfParseUtils.parseNumber(fileStream, (byte) '+', true);
      }
      catch (final PDFCosParseException e1)
      {
        logMessage("IndirectObj Invalid: Number did not follow the space");
        if (collector.ignoredErrors == null)
        {
          collector.allErrors.addErrorCode(new PDFA2FileStructureErrorPDFGeneralFailure(objNum, objGen));
        }
        return;
      }

      if (!PdfParseUtils.nextByteEquals(fileStream, (byte) ' '))
      {
        reportError(collector, true, new PDFA2FileStructureErrorIncorrectSpaceBtwObjKwdAndGenNum(objNum, objGen),
            "IndirectObj Invalid: <genno> not followed by space");
      }
      while (ByteOps.isWhitespace((byte) PdfParseUtils.peekByte(fileStream)))
      {
        reportError(collector, true, new PDFA2FileStructureErrorIncorrectSpaceBtwObjKwdAndGenNum(objNum, objGen),
            "IndirectObj Invalid: <genno> not followed by space");
        fileStream.read();
      }

      //parse the <obj>
      if (!PdfParseUtils.matchesNext(fileStream, "obj"))
      {
        reportError(collector, true, new PDFA2FileStructureErrorIncorrectSpaceBtwObjKwdAndGenNum(objNum, objGen),
            "IndirectObj Invalid: <genno><space> not followed by obj");
      }
      if (!PdfParseUtils.isEolByte((byte) fileStream.read()))
      {
        logMessage("Offset at problem location EOL: " + fileStream.getPosition() + " objno:" + objNumber.intValue() + " genno: " + genNumber.intValue());
        reportError(collector, true, new PDFA2FileStructureErrorObjKwdNotFollowedByEOL(objNum, objGen),
            "IndirectObj Invalid: <obj> not followed by EOL");
      }

      // Skips past the object body so that the search for endobj starts after it.
      CosToken.skipObject(obj.getDocument(), fileStream, CosToken.skipWhitespace(fileStream));

      //Verifying: endobj keyword preceded by eol
      boolean isEndobjFound = false;

      // getEndObjPos yields the offset of the "endobj" keyword or -1; the bytes just before and
      // just after it must both be EOL bytes, so LF endobj LF passes while a ">" right before the
      // keyword fails the first test.
      final long endObjPos = ParseOps.getEndObjPos(fileStream);
      if (endObjPos != -1)
      {
        isEndobjFound = true;
        fileStream.seek(endObjPos - 1);
        final int before_Endobj = fileStream.read();
        if (!PdfParseUtils.isEolByte((byte) before_Endobj))
        {
          reportError(collector, true, new PDFA2FileStructureErrorEndobjKwdNotPrecededByEOL(objNum, objGen),
              "IndirectObj Invalid: <endobj> not preceeded by EOL");
        }
        //Verifying: endobj keyword followed by eol
        fileStream.seek(endObjPos + "endobj".length());
        final int after_Endobj = fileStream.read();
        if (!PdfParseUtils.isEolByte((byte) after_Endobj))
        {
          reportError(collector, true, new PDFA2FileStructureErrorEndobjKwdNotFollowedByEOL(objNum, objGen),
              "IndirectObj Invalid: <endobj> not followed by EOL");
        }
      }
      // A missing endobj keyword is recorded with the not-preceded-by-EOL code.
      if (!isEndobjFound)
      {
        reportError(collector, true, new PDFA2FileStructureErrorEndobjKwdNotPrecededByEOL(objNum, objGen),
            "IndirectObj Invalid: <endobj> not preceeded by EOL");
      }
    }
    catch (final IOException ie)
    {
      throw new PDFIOException("IOException occured while validating indirect objects for PDF/A-2b.", ie);
    }
  }

  /**
   * Classifies each entry of the stream's input filter list, where every entry is an array holding
   * the filter name first and its decode parameters, if any, second. Standard names pass,
   * LZWDecode and Crypt get their own checks, and every other name, including the abbreviation
   * LZW, goes to checkNonStandardFilter.
   */
  private static void checkStreamFilters(final CosStream cosStream, final FileStructureErrorCollector collector, final PDFA2ConversionOptions cvtOptions,
      final PDFA2ConversionHandler cvtHandler) throws PDFIOException, PDFSecurityException
  {
    try
    {
      //verifying if the filters used are standard or not.
      final CosArray filters = cosStream.getInputFiltersList();
      for (int i = 0; i < filters.size(); ++i)
      {
        final CosArray tmpParam = (CosArray) filters.get(i);
        final CosName cosName = (CosName) tmpParam.get(0);

        switch (SupportedFilters.getInstance(cosName.nameValue()))
        {
        case ValidStandardFilter:
        case ValidStandardInlineImageFilter:
          break;
        case LZWDecode:
          checkLzwFilter(cosStream, collector, cvtOptions);
          break;
        case Crypt:
          checkCryptFilter(cosStream, tmpParam, collector, cvtOptions);
          break;
        default:
          checkNonStandardFilter(cosStream, cosName.nameValue(), collector, cvtOptions, cvtHandler);
          break;
        }
      }
    }
    catch (final PDFCosParseException pe)
    {
      collector.allErrors.addErrorCode(new PDFA2FileStructureErrorEndobjKwdNotPrecededByEOL(cosStream.getObjNum(), cosStream.getObjGen()));
    }
    catch (final IOException ie)
    {
      throw new PDFIOException(ie);
    }
  }

  /**
   * The error is non-convertible unless there is a conversion handler and the document's custom
   * filter registry, the same one applyDecodeFilters passes to FilterStream.applyFilter, has a
   * decoder for this name. With such a decoder, a configured default substitute list replaces the
   * output filters and the error becomes convertible; without that list it stays non-convertible.
   */
  private static void checkNonStandardFilter(final CosStream cosStream, final ASName name, final FileStructureErrorCollector collector, final PDFA2ConversionOptions cvtOptions,
      final PDFA2ConversionHandler cvtHandler) throws PDFCosParseException, PDFIOException,
      PDFSecurityException, IOException
  {
    int objNum = cosStream.getObjNum();
    int objGen = cosStream.getObjGen();
    if (cvtHandler == null || cosStream.getDocument().getOptions().getCustomFilterRegistry() == null
        || !cosStream.getDocument().getOptions().getCustomFilterRegistry().isDecodeFilterRegistered(name))
    {
      reportError(collector, false, new PDFA2FileStructureErrorNonStandardFilterUsed(name.asString(), objNum, objGen),
          "Stream Filters Invalid: " + name.toString() + "is not a standard filter");
    }
    else if (applyReplacementFilters(cosStream, cvtOptions.getDefaultSubstituteFilterList()))
    {
      reportError(collector, true, new PDFA2FileStructureErrorNonStandardFilterUsed(name.asString(), objNum, objGen),
          "Stream Filters Invalid: " + name.toString() + "is not a standard filter");
    }
    else
    {
      reportError(collector, false, new PDFA2FileStructureErrorNonStandardFilterUsed(name.asString(), objNum, objGen),
          "Stream Filters Invalid: " + name.toString() + "is not a standard filter");
    }
  }

  /**
   * Without conversion options LZWDecode is a non-convertible error. Otherwise the LZW replacement
   * list is tried first and the default substitute list second; the first non-null one becomes the
   * stream's output filters and makes the error convertible, and with both null it stays
   * non-convertible. The error is recorded on every path, so LZWDecode always shows up in
   * allErrors.
   */
  private static void checkLzwFilter(final CosStream cosStream, final FileStructureErrorCollector collector, final PDFA2ConversionOptions cvtOptions)
      throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
  {
    int objNum = cosStream.getObjNum();
    int objGen = cosStream.getObjGen();
    if (cvtOptions == null)
    {
      reportError(collector, false, new PDFA2FileStructureErrorLZWDecodeFilterPresent(objNum, objGen),
          "Stream Filters Invalid: LZWDecode Filter used");
    }
    else if (applyReplacementFilters(cosStream, cvtOptions.getLZWReplacementFilterList()))
    {
      reportError(collector, true, new PDFA2FileStructureErrorLZWDecodeFilterPresent(objNum, objGen),
          "Stream Filters Invalid: LZWDecode Filter used");
    }
    else if (applyReplacementFilters(cosStream, cvtOptions.getDefaultSubstituteFilterList()))
    {
      reportError(collector, true, new PDFA2FileStructureErrorLZWDecodeFilterPresent(objNum, objGen),
          "Stream Filters Invalid: LZWDecode Filter used");
    }
    else
    {
      reportError(collector, false, new PDFA2FileStructureErrorLZWDecodeFilterPresent(objNum, objGen),
          "Stream Filters Invalid: LZWDecode Filter used");
    }
  }

  /**
   * A Crypt filter passes when its parameters have no Name or Name is Identity; a missing or
   * non-dictionary parameter entry counts as having no Name. Otherwise a crypt replacement list
   * from the conversion options replaces the output filters and makes the error convertible, and
   * without one the error is non-convertible. For example, Name /Identity returns at once, while
   * Name /StdCF gets the error.
   */
  private static void checkCryptFilter(final CosStream cosStream, final CosArray tmpParam, final FileStructureErrorCollector collector, final PDFA2ConversionOptions cvtOptions)
      throws PDFCosParseException, PDFIOException, PDFSecurityException, IOException
  {
    int objNum = cosStream.getObjNum();
    int objGen = cosStream.getObjGen();
    final CosDictionary decodeParms = tmpParam.size() > 1 && tmpParam.get(1) instanceof CosDictionary ? tmpParam.getCosDictionary(1) : null;
    final ASName cryptName = decodeParms == null ? null : decodeParms.getName(ASName.k_Name);

    if (cryptName == null || cryptName == ASName.k_Identity)
    {
      return;
    }
    else if ((cvtOptions == null) || (!applyReplacementFilters(cosStream, cvtOptions.getCryptReplacementFilterList())))
    {
      reportError(collector, false, new PDFA2FileStructureErrorCryptDecodeFilterPresentWithoutIdentity(cryptName.asString(),
          objNum, objGen), "Stream Filters Invalid: Crypt Filter's Name key in parameters dictionary is not Identity");
    }
    else
    {
      reportError(collector, true, new PDFA2FileStructureErrorCryptDecodeFilterPresentWithoutIdentity(cryptName.asString(),
          objNum, objGen), "Stream Filters Invalid: Crypt Filter's Name key in parameters dictionary is not Identity");
    }
  }

  /**
   * Returns false and leaves the stream as it is when no list is configured; otherwise it sets the
   * stream's output filter list from the given list and returns true, which callers treat as
   * making the error convertible. Only the output filter list is changed here.
   */
  private static boolean applyReplacementFilters(final CosStream cosStream, final PDFFilterList filterSet) throws PDFCosParseException, PDFIOException,
      PDFSecurityException, IOException
  {
    if (filterSet == null)
    {
      return false;
    }

    cosStream.setOutputFiltersList(filterSet.getCosArray());
    return true;
  }

  /**
   * Reports each of FFilter, FDecodeParms and F on the stream dictionary separately and as
   * non-convertible; any one of them later makes buildScanFlags clear all flags.
   */
  private static void checkStreamKeys(final CosStream cosStream, final FileStructureErrorCollector collector)
  {
    int objNum = cosStream.getObjNum(), objGen = cosStream.getObjGen();
    if (cosStream.containsKey(ASName.k_FFilter))
    {
      reportError(collector, false, new PDFA2FileStructureErrorStreamFFilterKeyPresent(objNum, objGen),
          "Streams Invalid : FFilter key present");

    }
    if (cosStream.containsKey(ASName.k_FDecodeParms))
    {
      reportError(collector, false, new PDFA2FileStructureErrorStreamFDecodeParamsKeyPresent(objNum, objGen),
          "Streams Invalid : FDecodeParams key present");
    }
    if (cosStream.containsKey(ASName.k_F))
    {
      reportError(collector, false, new PDFA2FileStructureErrorStreamFKeyPresent(objNum, objGen),
          "Streams Invalid : F key present");
    }

  }

  /**
   * More than 8388607 non-empty object slots is reported, with the count carried in the error.
   */
  private static void checkObjectCount(final int numIndObjs, final FileStructureErrorCollector collector)
  {
    if (numIndObjs > 8388607)
    {
      reportError(collector, false, new PDFA2FileStructureErrorIndirectObjectNumberIncorrect(numIndObjs, 0, 0),
          "Implementation Limits Violated : Allowed num indirect objects exceeded");
    }
  }

  /**
   * Runs the stream-keyword check and then the endstream check for one stream, returning
   * checkEndstream's result: begin plus length, or -1 when endstream is not where expected. The
   * seek to objPos is followed by checkStreamKeyword's own seek to the data start.
   */
  private static long prepareStreamData(final CosStream cosStream, final InputByteStream fileStream, final long objPos, final long length,
      final FileStructureErrorCollector collector, final long streamDataOffset)
          throws IOException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException
  {
    fileStream.seek(objPos);

    final long begin = objPos + streamDataOffset;
    logMessage("Stream Begin = " + objPos + " Data Offset = " + streamDataOffset);

    checkStreamKeyword(fileStream, begin, collector, cosStream);
    return checkEndstream(fileStream, begin, length, collector, cosStream);
  }

  /**
   * Compares the stream's DL entry with the number of bytes its data actually decodes to. The raw
   * bytes from begin to end, exactly Length bytes, run through the stream's decode filters and are
   * counted; DL 1000 with 998 decoded bytes is a mismatch. In conversion mode with the remove-DL
   * option on, DL is removed, the error is convertible and the handler is told, and a false answer
   * makes this return false and stops the scan. Otherwise the mismatch is non-convertible.
   */
  private static boolean checkStreamLength(final CosStream cosStream, final InputByteStream fileStream, final long begin, final long end, final FileStructureErrorCollector collector,
      final PDFA2ConversionOptions cvtOptions, final PDFA2ConversionHandler cvtHandler) throws PDFIOException, PDFSecurityException, IOException,
      PDFInvalidDocumentException
  {
    // Nothing to compare when the data bounds are unknown or the stream has no DL entry.
    if (begin == -1 || end == -1 || cosStream.get(ASName.k_DL) == null)
    {
      return true;
    }

    final int streamLengthValue = cosStream.getInt(ASName.k_DL);
    InputByteStream data = null;
    InputStream istr = null, cin = null;
    try
    {
      data = fileStream.slice(begin, end - begin);
      istr = data.toInputStream();
      cin = applyDecodeFilters(istr, cosStream);

      final byte[] buf = new byte[32 * 1024]; // 32k buffer
      int nread = 0;
      int tot = 0;

      // Only the running count is kept; the buffer is reused and the decoded data is discarded.
      while ((nread = cin.read(buf)) > 0)
      {
        tot += nread;
      }

      if (tot != streamLengthValue)
      {
        // cvtOptions is read only after a conversion handler was found, since the && stops at a
        // null handler.
        if ((cvtHandler != null) && (cvtOptions.getRemoveStreamObjectDLKey()))
        {
          cosStream.remove(ASName.k_DL);
          reportError(collector, true, new PDFA2FileStructureErrorStreamDLKeyInvalid(streamLengthValue, tot,
              cosStream.getObjNum(), cosStream.getObjGen()),
              "Streams Invalid : DL key value is not equal to number of decoded bytes of stream in document");
          if (!cvtHandler.streamObjectDLKeyRemoved(PDFStream.getInstance(cosStream)))
            return false;
        }
        else
        {
          reportError(collector, false, new PDFA2FileStructureErrorStreamDLKeyInvalid(streamLengthValue, tot,
              cosStream.getObjNum(), cosStream.getObjGen()),
              "Streams Invalid : DL key value is not equal to number of decoded bytes of stream in document");
        }
      }
    }
    finally
    {
      // Nested finally blocks close the decoded stream, the raw input stream and the slice in that
      // order, so each close still runs even when an earlier one throws.
      try
      {
        if (cin != null)
        {
          cin.close();
        }
      }
      finally
      {
        try
        {
          if (istr != null)
          {
            istr.close();
          }
        }
        finally
        {
          if (data != null)
          {
            data.close();
          }
        }
      }
    }
    return true;
  }

  /**
   * Builds the decoding chain from the Filter entry, which may be a single name, absent, or an
   * array of names. Each filter wraps the stream produced by the previous one, so for
   * [/ASCII85Decode /FlateDecode] the raw bytes pass through ASCII85 first and Flate second. Crypt
   * entries are skipped, one FilterParams built from the whole DecodeParms value goes to every
   * filter, and an absent Filter returns the raw stream as it is.
   */
  private static InputStream applyDecodeFilters(final InputStream data, final CosStream cosStream) throws PDFCosParseException, IOException, PDFIOException,
  PDFSecurityException
  {
    InputStream retVal = data;
    final CosObject filterObj = cosStream.get(ASName.k_Filter);
    final FilterParams decodeParams = FilterStream.buildFilterParams(cosStream.get(ASName.k_DecodeParms));

    final Iterator filtersIter;

    if (filterObj instanceof CosName)
    {
      // A single name is wrapped in a new array so that one loop handles both forms.
      final CosArray ca = cosStream.getDocument().createCosArray();
      ca.add(filterObj);
      filtersIter = ca.iterator();
    }
    else if (filterObj == null)
    {
      filtersIter = cosStream.getDocument().createCosArray().iterator();
    }
    else
    {
      filtersIter = ((CosArray) filterObj).iterator();
    }

    while (filtersIter.hasNext())
    {
      final ASName curFilterSpec = ((CosName) filtersIter.next()).nameValue();
      if (curFilterSpec != ASName.k_Crypt)
      {
        retVal = FilterStream.applyFilter(retVal, curFilterSpec, decodeParams, cosStream.getDocument().getOptions().getCustomFilterRegistry());
      }
    }

    return retVal;
  }

  /**
   * Checks the bytes just before the stream data at curPos: the byte before must be LF, and
   * "stream" must end right before the EOL. When the byte at curPos minus 2 is CR the keyword is
   * read from curPos minus 8, otherwise from curPos minus 7. Example: "stream" CR LF with data at
   * 100 puts CR at 98, and bytes 92 to 97 read "stream"; "stream" plus a space and LF reads "tream
   * " from 93 and is reported. A lone CR before the data fails the first test.
   */
  private static void checkStreamKeyword(final InputByteStream fileStream, final long curPos, final FileStructureErrorCollector collector, final CosStream cosStream)
      throws IOException, PDFIOException
  {
    final int objNum = cosStream.getObjNum();
    final int objGen = cosStream.getObjGen();

    fileStream.seek(curPos);
    if (curPos == -1)
      return;

    // Seven bytes: the six-byte keyword plus one EOL byte, counted back from the data start.
    int nIgnored = "stream".length() + 1;
    int nCheckValue = 0;

    logMessage("\nAt curPos Position we have: " + (char) PdfParseUtils.readByteAt(fileStream, curPos - 1));

    //		Check 1: the stream data is preceded by a line feed
    nCheckValue = (byte) PdfParseUtils.readByteAt(fileStream, curPos - 1);
    if (nCheckValue != 10)
    {
      reportError(collector, true, new PDFA2FileStructureErrorStreamSuffixCharsNotAllowed(objNum, objGen),
          "Stream Invalid: Extra Characters after stream keyword at:" + fileStream.getPosition() + "Extra Char: " + nCheckValue);
    }
    //		Check 2: the stream keyword sits right before the EOL
    nCheckValue = (byte) PdfParseUtils.readByteAt(fileStream, curPos - 2);
    logMessage("\nAt curPos Position we have: " + (char) PdfParseUtils.readByteAt(fileStream, curPos - 2));

    String readChar = null;
    if (nCheckValue == 13)
    {
      readChar = PdfParseUtils.readCharsAt(fileStream, "stream".length(), curPos - nIgnored - 1);
    }
    else
    {
      readChar = PdfParseUtils.readCharsAt(fileStream, "stream".length(), curPos - nIgnored);
    }
    if (!"stream".equals(readChar))
    {
      reportError(collector, true, new PDFA2FileStructureErrorStreamSuffixCharsNotAllowed(objNum, objGen),
          "Stream Invalid: Extra Characters after stream keyword at:" + fileStream.getPosition() + "Extra Char: " + nCheckValue);
    }
  }

  /**
   * Looks at the byte at begin plus Length. After LF, CR LF or a lone CR, "endstream" must follow;
   * "endstream" right at that byte means the EOL is missing but the length fits; any other byte
   * means Length is wrong. Example: begin 500, Length 100, CR at 600, LF at 601 and "endstream" at
   * 602 returns 600 with no error. At most one error is reported per stream, the length error
   * first in precedence.
   */
  private static long checkEndstream(final InputByteStream fileStream, final long streamBegin, final long streamLength, final FileStructureErrorCollector collector,
      final CosStream cosStream) throws IOException
  {
    final int objNum = cosStream.getObjNum(), objGen = cosStream.getObjGen();
    // curPos starts on the first byte after Length bytes of data.
    long curPos = streamBegin + streamLength;
    // end of the stream data, or -1 when endstream could not be located
    long nStreamLength = curPos;
    int nCheckValue = 0;
    boolean isStreamLengthIncorrect = false;
    boolean isEndStreamNotPrecededByEOL = false;
    boolean isEndWithStream = false;

    final String endstream = "endstream";
    nCheckValue = (byte) PdfParseUtils.readByteAt(fileStream, curPos);
    if (nCheckValue != 10)
    {
      if (nCheckValue == 13)
      {
        nCheckValue = (byte) PdfParseUtils.readByteAt(fileStream, curPos + 1);
        if (nCheckValue == 10)
        {
          curPos = curPos + 1;
        }
      }
      else
      {
        if (PdfParseUtils.matchesAt(fileStream, endstream, curPos))
        {
          isEndWithStream = true;
        }
        else
        {
          isStreamLengthIncorrect = true;
          nStreamLength = -1;
        }
      }
    }
    // Here curPos is on the last EOL byte, so one more step reaches where "endstream" must start.
    if ((!isStreamLengthIncorrect) && (!isEndWithStream))
    {
      curPos = curPos + 1;
      if (!PdfParseUtils.matchesAt(fileStream, endstream, curPos))
      {
        nStreamLength = -1;
        isEndStreamNotPrecededByEOL = true;
      }
    }

    if (isStreamLengthIncorrect)
    {
      reportError(collector, true, new PDFA2FileStructureErrorStreamLengthIncorrect(objNum, objGen),
          "Stream length: No endstream:" + fileStream.getPosition() + "Extra Char: " + nCheckValue + "\nStream Invalid: Incorrect Length Property set" + "\nStreamLength:"
              + streamLength);
    }
    else if (isEndStreamNotPrecededByEOL)
    {
      reportError(collector, true, new PDFA2FileStructureErrorEndstreamNotPrecededByEOL(objNum, objGen),
          "Stream Invalid: Stream start = " + streamBegin + " Stream length = " + "\nStream Invalid: peeked char = " + nCheckValue + " Cur pos = " + curPos);
    }
    else if (isEndWithStream)
    {
      reportError(collector, true, new PDFA2FileStructureErrorStreamEOLMarkerNotPresent(objNum, objGen),
          "Stream Invalid: Stream start = " + streamBegin + " Stream length = " + streamLength + "\nStream Invalid: peeked char = " + nCheckValue + " Cur pos = " + curPos);
    }
    return nStreamLength;
  }

  /**
   * Records a convertible odd-length hex string error, carrying the string's text, when isOddBall
   * reports true for the string.
   */
  private static void checkHexString(final CosString cosString, final FileStructureErrorCollector collector) throws PDFSecurityException
  {
    if (cosString.isOddBall())
    {
      reportError(collector, true, new PDFA2FileStructureErrorHexStrEvenNumCharsNotPresent(cosString.asString(),
          cosString.getObjNum(), cosString.getObjGen()), "HexString Invalid: Hex String has odd number of chars");
    }
  }

  // Checks every value reached in the cos graph against the PDF/A limits.
  class StructureVisitor implements GeneralDispatcher
  {
    /**
     * The enclosing scan's collector; every finding about a visited value is reported into it.
     */
    FileStructureErrorCollector scanState;

    StructureVisitor(final FileStructureErrorCollector collector)
    {
      this.scanState = collector;
    }

    @Override
    public boolean finishDispatch(final CosContainerValuesIterator.Entry entry, final ArrayListStack containerStack) throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
      return true;
    }

    /**
     * Keys are never candidates, so only values reach startDispatch and the names used as
     * dictionary keys are not length-checked here.
     */
    @Override
    public boolean isCandidate(final CosContainerValuesIterator.Entry kvPair, final ArrayListStack containerStack, final boolean isKey)
    {
      return !isKey;
    }

    /**
     * Every candidate value is checked and the walk always continues.
     */
    @Override
    public boolean startDispatch(final CosContainerValuesIterator.Entry entry, final ArrayListStack containerStack, final boolean isKey)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      checkValue(entry.getValue(), this.scanState);
      return true;
    }

    /**
     * Applies implementation limits by type. Integers outside the 32-bit range, reals beyond plus
     * or minus 3.4028234663852886E38, the largest finite float, and non-zero reals with magnitude
     * below 1.175e-38 are reported; 5e-40 is too close to zero while 0.0 passes. Strings are
     * checked for odd hex length and for more than 32767 bytes, names for more than 127 bytes,
     * dictionaries for mismatched keys and values. Only the hex-string and dictionary findings are
     * convertible.
     */
    void checkValue(final CosObject value, final FileStructureErrorCollector collector) throws PDFSecurityException
    {
      final int objNum = value.getObjNum(), objGen = value.getObjGen();

      if (value instanceof CosNumeric)
      {
        final Number number = value.numberValue();
        // Integer and Long share this check; only a Long can lie outside the 32-bit range.
        if (number instanceof Integer || number instanceof Long)
        {
          final long intVal = number.longValue();
          if (intVal < -2147483648L)
          {
            reportError(collector, false,
                new PDFA2FileStructureErrorIntegerNumberValueTooLow(number, objNum, objGen), "Integer Invalid: Value of given integer outside limits");
          }
          else if (intVal > 2147483647L)
          {
            reportError(collector, false,
                new PDFA2FileStructureErrorIntegerNumberValueTooHigh(number, objNum, objGen), "Integer Invalid: Value of given integer outside limits");
          }
        }
        else if (number instanceof Double || number instanceof Float)
        {
          final double realVal = number.doubleValue();
          if (realVal > 3.4028234663852886E38)
          {
            reportError(collector, false, new PDFA2FileStructureErrorRealNumberValueTooHigh(number, objNum, objGen),
                "RealNumber Invalid: Value of given real number outside limits");
          }
          else if (realVal < -3.4028234663852886E38)
          {
            reportError(collector, false, new PDFA2FileStructureErrorRealNumberValueTooLow(number, objNum, objGen),
                "RealNumber Invalid: Value of given real number outside limits");
          }
          else if ((realVal < 1.175e-38) && (realVal > 0))
          {
            reportError(collector, false, new PDFA2FileStructureErrorPositiveValueTooCloseToZero(number, objNum, objGen),
                "RealNumber Invalid: Value of given real number outside limits");
          }
          else if ((realVal > -1.175e-38) && (realVal < 0))
          {
            reportError(collector, false, new PDFA2FileStructureErrorNegativeValueTooCloseToZero(number, objNum, objGen),
                "RealNumber Invalid: Value of given real number outside limits");
          }
        }
      }
      else if (value instanceof CosString)
      {
        final CosString str = (CosString) value;

        //Check for HexString lengths
        checkHexString(str, collector);

        // The limit counts raw bytes of the string, not characters.
        if (str.byteArrayValue().length > 32767)
        {
          reportError(collector, false, new PDFA2FileStructureErrorStringLengthIncorrect(str.asString(), objNum, objGen),
              "CosString Invalid: CosString has a byte length > 32,767");
        }
      }
      else if (value instanceof CosName)
      {
        final CosName str = (CosName) value;

        // The limit is measured on the bytes of the name value.
        if (str.nameValue().getBytes().length > 127)
        {
          reportError(collector, false,
              new PDFA2FileStructureErrorNameLengthIncorrect(str.nameValue().asString(), objNum, objGen), "CosName Invalid: CosName has a length > 127");
        }
      }
      else if (value instanceof CosDictionary)
      {
        final CosDictionary str = (CosDictionary) value;
        if (str.isInvalidDict())
        {
          logMessage("CosDictionary Invalid: Number of keys differ from number of value");
          reportError(collector, true, new PDFA2FileStructureErrormisMatchedKeyValuePairsInDict(objNum, objGen),
              "Invalid Dict object: Number of keys differ from number of values");
        }
      }
    }

    /**
     * Records each document error met during the walk as a general failure and returns true so the
     * traversal goes on.
     */
    @Override
    public boolean continueTraversing(final PDFInvalidDocumentException pidex)
    {
      this.scanState.allErrors.addErrorCode(new PDFA2FileStructureErrorPDFGeneralFailure(0, 0));
      return true;
    }
  }

  /**
   * Has an empty body, so every message passed in is dropped, though each call site still builds
   * its string.
   */
  private static void logMessage(final String str)
  {
    // diagnostic messages are discarded
  }
}
