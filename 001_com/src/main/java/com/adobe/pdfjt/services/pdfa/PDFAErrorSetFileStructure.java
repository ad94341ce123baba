/*
 * Tracks the PDF/A file-structure errors found in the header, trailer, cross-reference table,
 * strings, streams, indirect objects, filters and implementation limits, keyed by
 * PDFAFileStructureErrorCode. A set can start empty, start with one code, or start as a merge of
 * another file-structure set. Every query method hands one constant to the inherited errorCodeSet.
 * toString runs all 38 queries in a fixed order, which differs from the order the queries are
 * declared in, and joins the matching reasons after the superclass text.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFileStructureErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetFileStructure extends PDFAErrorSet
{
    public PDFAErrorSetFileStructure()
    {
        super(PDFAFileStructureErrorCode.class);
    }
    /**
     * Builds a fresh set bound to the file-structure code class and then merges the codes from
     * other into it through mergeErrorSet. The order matters because the merge needs the code
     * class set up by this() first.
     */
    public PDFAErrorSetFileStructure(PDFAErrorSetFileStructure other)
    {
        this();
        mergeErrorSet(other);
    }
    /**
     * As with the other constructor, this() must run before addErrorCode so errCode is added to a
     * set that already knows its code class.
     */
    public PDFAErrorSetFileStructure(PDFAErrorCode errCode)
    {
        this();
        addErrorCode(errCode);
    }

    /**
     * Each one-line query below returns errorCodeSet's answer for a single
     * PDFAFileStructureErrorCode constant. The method name does not always match the constant, as
     * here, where the method says Position and the constant says Pos.
     */
    public boolean fileHeaderPercentCharPositionNotAllowed() {return errorCodeSet(PDFAFileStructureErrorCode.fileHeaderPercentCharPosNotAllowed);}
    public boolean fileHeaderCommentNotPresent() {return errorCodeSet(PDFAFileStructureErrorCode.fileHeaderCommentNotPresent);}
    public boolean fileTrailerIDKwdNotPresent() {return errorCodeSet(PDFAFileStructureErrorCode.fileTrailerIDKwdNotPresent);}
    public boolean fileTrailerEncryptKwdPresent() {return errorCodeSet(PDFAFileStructureErrorCode.fileTrailerEncryptKwdPresent);}
    public boolean fileTrailerAdditionalDataPresent() {return errorCodeSet(PDFAFileStructureErrorCode.fileTrailerAdditionalDataPresent);}
    public boolean crossRefTableSpaceCharNotPresent() {return errorCodeSet(PDFAFileStructureErrorCode.crossRefTableSpaceCharNotPresent);}
    public boolean crossRefTableEOLMarkerNotPresent() {return errorCodeSet(PDFAFileStructureErrorCode.crossRefTableEOLMarkerNotPresent);}
    public boolean hexStrEvenNumCharsNotPresent() {return errorCodeSet(PDFAFileStructureErrorCode.hexStrEvenNumCharsNotPresent);}
    public boolean hexStrInvalidChrsPresent() {return errorCodeSet(PDFAFileStructureErrorCode.hexStrInvalidChrsPresent);}
    public boolean streamSuffixCharsNotAllowed() {return errorCodeSet(PDFAFileStructureErrorCode.streamSuffixCharsNotAllowed);}
    public boolean streamEOLMarkerNotPresent() {return errorCodeSet(PDFAFileStructureErrorCode.streamEOLMarkerNotPresent);}
    public boolean endstreamNotPrecededByEOL() {return errorCodeSet(PDFAFileStructureErrorCode.endstreamNotPrecededByEOL);}
    public boolean streamLengthIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.streamLengthIncorrect);}
    public boolean streamFKeyPresent() {return errorCodeSet(PDFAFileStructureErrorCode.streamFKeyPresent);}
    public boolean streamFFilterKeyPresent() {return errorCodeSet(PDFAFileStructureErrorCode.streamFFilterKeyPresent);}
    public boolean streamFDecodeParamsKeyPresent() {return errorCodeSet(PDFAFileStructureErrorCode.streamFDecodeParamsKeyPresent);}
    public boolean indirectObjNumWhitespaceCharsIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.indirectObjNumWhitespaceCharsIncorrect);}
    public boolean indirectObjEOLMarkerNotPresent() {return errorCodeSet(PDFAFileStructureErrorCode.indirectObjEOLMarkerNotPresent);}
    /**
     * Both filter queries are stored as file-structure codes, separate from the inline-image LZW
     * code that the content set keeps under its own code type.
     */
    public boolean lzwDecodeFilterPresent() {return errorCodeSet(PDFAFileStructureErrorCode.lzwDecodeFilterPresent);}
    public boolean jpxDecodeFilterPresent() {return errorCodeSet(PDFAFileStructureErrorCode.jpxDecodeFilterPresent);}
    /**
     * The implementation-limit queries share names with those in the content set, but they look up
     * file-structure constants, so a code added to one set has no effect on the other.
     */
    public boolean integerNumberFormatIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.integerNumberFormatIncorrect);}
    public boolean realNumberFormatIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.realNumberFormatIncorrect);}
    public boolean nameLengthIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.nameLengthIncorrect);}
    public boolean indirectObjectNumberIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.indirectObjectNumberIncorrect);}
    public boolean arrayLengthIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.arrayLengthIncorrect);}
    public boolean dictionarySizeIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.dictionarySizeIncorrect);}
    public boolean misMatchedKeyValuePairsInDict() {return errorCodeSet(PDFAFileStructureErrorCode.misMatchedKeyValuePairsInDict);}
    public boolean stringLengthIncorrect() {return errorCodeSet(PDFAFileStructureErrorCode.stringLengthIncorrect);}
    public boolean fileSpecDictContainsEF() {return errorCodeSet(PDFAFileStructureErrorCode.fileSpecDictContainsEF);}
    /**
     * These three queries cover linearized files, which have a main trailer and a zero-update
     * trailer whose ID entries are checked against each other.
     */
    public boolean IDKwdNotPresentInMainTrailer() {return errorCodeSet(PDFAFileStructureErrorCode.IDKwdNotPresentInMainTrailer);}
    public boolean IDKwdNotPresentInZeroUpdateTrailer() {return errorCodeSet(PDFAFileStructureErrorCode.IDKwdNotPresentInZeroUpdateTrailer);}
    public boolean IDValuesNotEqual() {return errorCodeSet(PDFAFileStructureErrorCode.IDValuesNotEqual);}
    public boolean nonCompressedXRefNotPresent() {return errorCodeSet(PDFAFileStructureErrorCode.nonCompressedXRefNotPresent);}

    /**
     * Overridden so the general-failure query uses the PDFAFileStructureErrorCode constant,
     * keeping it in the same code class the set was built with.
     */
    @Override
    public boolean pdfGeneralFailure()
    {
        return errorCodeSet(PDFAFileStructureErrorCode.pdfGeneralFailure);
    }

    /**
     * These four cross-reference and object-placement queries are declared after the
     * general-failure override, and toString also reports them last.
     */
    public boolean crossRefTableDamagedNeedsRepair() {return errorCodeSet(PDFAFileStructureErrorCode.crossRefTableDamagedNeedsRepair);}
    public boolean incorrectOffsetofCrossRefTable() {return errorCodeSet(PDFAFileStructureErrorCode.incorrectOffsetofCrossRefTable);}
    public boolean indirectObjectNumberMismatchFromCrossRefTable() {return errorCodeSet(PDFAFileStructureErrorCode.indirectObjectNumberMismatchFromCrossRefTable);}
    public boolean indirectObjPrecededByMultipleEOLMarker() {return errorCodeSet(PDFAFileStructureErrorCode.indirectObjPrecededByMultipleEOLMarker);}
    @Override
    public String toString()
    {
        // Thirty is only the starting capacity: toString can add up to 38 reasons, and the
        // ArrayList grows past 30 when needed.
        ArrayList<String> errorReasonsList = new ArrayList<String>(30);
        // General failure is reported first. Header and trailer problems follow, then the
        // linearized-file ID checks, even though those queries are declared later in the class.
        if (pdfGeneralFailure())
            errorReasonsList.add("pdf general failure");
        if (fileHeaderPercentCharPositionNotAllowed())
            errorReasonsList.add("File Header - % character is not present at byte offset 0");
        if (fileHeaderCommentNotPresent())
            errorReasonsList.add("File Header - Comment line does not follow the file header line");
        if (fileTrailerIDKwdNotPresent())
            errorReasonsList.add("File Trailer - Does not contain the ID keyword");
        if (fileTrailerEncryptKwdPresent())
            errorReasonsList.add("File Trailer - ENCRYPT keyword is present");
        if (fileTrailerAdditionalDataPresent())
            errorReasonsList.add("File Trailer - More data after the last end-of-file marker. ");
        if (IDKwdNotPresentInMainTrailer())
            errorReasonsList.add("Linearized file - Main trailer dict does not contain ID kwd");
        if (IDKwdNotPresentInZeroUpdateTrailer())
            errorReasonsList.add("Linearized file - Zero update trailer dict does not contain ID kwd");
        if (IDValuesNotEqual())
            errorReasonsList.add("Linearized file - ID values in both trailers not identical");
        // This reason covers files that use compressed object streams but lack a classic or hybrid
        // cross-reference table.
        if (nonCompressedXRefNotPresent())
            errorReasonsList.add("Compressed ObjectStreams -  Table/Hybrid XRef not present");
        if (crossRefTableSpaceCharNotPresent())
            errorReasonsList.add("Cross Ref - object number,range not separated by a single SPACE char");
        if (crossRefTableEOLMarkerNotPresent())
            errorReasonsList.add("Cross Ref - xref keyword , cross ref subsection header not separated by a SPACE char");
        if (hexStrEvenNumCharsNotPresent())
            errorReasonsList.add("Hex Strings - Even number of non-white-space valid characters not present");
        if (hexStrInvalidChrsPresent())
            errorReasonsList.add("Hex Strings - Characters not in the range 0 to 9, A to F, or a to f are present");
        // Several messages below are split across string literals, which Java joins into one
        // string at compile time. The text of each reason is unaffected.
        if (streamSuffixCharsNotAllowed())
            errorReasonsList.add("Streams - The stream keyword is not followed " +
                    "by either by a CR and LF or by a single LF");
        if (streamEOLMarkerNotPresent())
            errorReasonsList.add("Streams - EOL marker is not present.");
        if (endstreamNotPrecededByEOL())
            errorReasonsList.add("Streams - The endstream keyword is not " +
                    "preceded by an EOL marker.");
        if (streamLengthIncorrect())
            errorReasonsList.add("Streams - Length incorrect");
        if (streamFKeyPresent())
            errorReasonsList.add("Streams - A stream object dictionary contains the F key");
        if (streamFFilterKeyPresent())
            errorReasonsList.add("Streams - A stream object dictionary contains the FFilter key");
        if (streamFDecodeParamsKeyPresent())
            errorReasonsList.add("Streams - A stream object dictionary contains the FDecodeParams key");
        if (indirectObjNumWhitespaceCharsIncorrect())
            errorReasonsList.add("Indirect Objects - obj, gen number not " +
                    "separated by a single white-space character");
        if (indirectObjEOLMarkerNotPresent())
            errorReasonsList.add("Indirect Objects - obj num and endobj " +
                    "keyword not preceded/followed by an EOL");
        if (lzwDecodeFilterPresent())
            errorReasonsList.add("Filters - The LZWDecode filter is present " +
                    "and is not permitted");
        if (jpxDecodeFilterPresent())
            errorReasonsList.add("Filters - The JPXDecode filter is present " +
                    "and is not permitted");
        if (integerNumberFormatIncorrect())
            errorReasonsList.add("Implementation Limits - integer number size out of bounds");
        if (realNumberFormatIncorrect())
            errorReasonsList.add("Implementation Limits - real number size out of bounds");
        if (nameLengthIncorrect())
            errorReasonsList.add("Implementation Limits - name length exceeds size 127");
        // Like the other limit messages, the object-count bound here is fixed text. This class
        // only reports that the code is present and does no counting itself.
        if (indirectObjectNumberIncorrect())
            errorReasonsList.add("Implementation Limits - number of indirect objects > 8,388,607");
        if (arrayLengthIncorrect())
            errorReasonsList.add("Implementation Limits - array length exceeds 8191");
        if (dictionarySizeIncorrect())
            errorReasonsList.add("Implementation Limits - dictionary size exceeds 4095");
        // This reason is not labelled as an implementation limit. It reports a dictionary whose
        // keys and values do not pair up, which is placed among the size checks.
        if (misMatchedKeyValuePairsInDict())
            errorReasonsList.add("Invalid Dict : Mismatch in number of key/values in Dictionary");
        if (stringLengthIncorrect())
            errorReasonsList.add("Implementation Limits - string byte length exceeds 65535");
        if (fileSpecDictContainsEF())
            errorReasonsList.add("EmbeddedFiles - File spec dictionary contains EF entry");
        // The last four reasons match the queries declared after the general-failure override, and
        // they are appended in that same order.
        if (crossRefTableDamagedNeedsRepair())
            errorReasonsList.add("Cross Ref table of Document is Damaged , Needs Repair");
        if (incorrectOffsetofCrossRefTable())
            errorReasonsList.add("Incorrect Offset Specified for Cross Ref table in startXref");
        if (indirectObjectNumberMismatchFromCrossRefTable())
            errorReasonsList.add("Object number mismatch between Cross Refernce Table and Definition");
        if (indirectObjPrecededByMultipleEOLMarker())
            errorReasonsList.add("Indirect Object Preceded By Multiple End of Line Markers");
        // The result is the superclass text, a space, and the bracketed reasons. For example, a
        // set holding fileTrailerEncryptKwdPresent and streamLengthIncorrect ends with "[File
        // Trailer - ENCRYPT keyword is present, Streams - Length incorrect]", and a set holding
        // neither ends with "[]".
        return super.toString() + " " + errorReasonsList;
    }

}
