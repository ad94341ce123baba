/*
 * Parses a PDF file's cross-reference data and serves object lookups from it. readXRef finds the
 * last %%EOF, reads the startxref number just before it, and then follows the Prev chain through
 * xref tables or xref streams. Along the way it collects subsections and trailer dictionaries,
 * newest section first. Subsections then map an object number to its in-use flag, its generation,
 * and either a file position or an object-stream slot; readObject, fillObjectInfos and
 * fillObjectIDs all build on that. When the chain is unusable, rebuildXRef scans the whole file
 * for object headers, trailers and startxref keywords instead. Nearly every helper moves the
 * shared m_stream position, so callers seek explicitly before reading. m_startOffsets keeps the
 * ascending positions after each %%EOF so callers can tell which update a position belongs to.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASObject;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.ByteOps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Package-private parser owned by a CosDocument. One instance holds the subsection list and
 * trailers for the whole file, so readXRef, readFromStream or rebuildXRef must run before any
 * lookup method is used.
 */
class CosXRefParser
{
    // Document associated with this reader.
    private CosDocument m_document;
    // Subsections in this xref section.
    private ArrayList m_subsections;
    // Base stream.
    private InputByteStream m_baseStream;
    // Current stream.
    private InputByteStream m_stream;
    // Trailer dictionary.
    private CosDictionary m_trailer;
    // List of trailer dictionaries.
    private ArrayList m_trailers;
    // Type of first found xref section: 0 table, 1 stream, 2 table with XRefStm.
    private int m_xrefType;
    /**
     * When true and m_startOffsets is known, fillObjectInfos stops at the first subsection whose
     * own offset lies before the earliest recorded end-of-update offset.
     */
    private boolean m_checkOffsets;
    /**
     * When true, readXRef goes straight to rebuildXRef, and rebuildXRef does not throw if no
     * trailer can be found or generated.
     */
    private boolean m_rebuildOnly;

    // Table of object start positions.
    private long m_startOffsets[];

    // Largest found object number.
    private int m_maxObjectNumber = 0;

    // First table subsection of the most recently read xref table.
    // Used by the xref repair to rebase that subsection to object 0.
    // Cleared when the table is combined with an xref stream.
    private TableXRefSubsection m_lastTableSubsection = null;

    /**
     * Set only at the end of readXRef, so an exception anywhere in reading leaves it false.
     */
    private boolean m_parsed;

    //
    // Construction/Destruction.
    //

    CosXRefParser(CosDocument document, InputByteStream stream, boolean checkOffsets, boolean rebuildOnly)
    {
        // m_stream starts as the same object as m_baseStream; closeStream depends on that identity
        // to avoid closing the base stream twice.
        m_baseStream = stream;
        m_stream     = m_baseStream;
        m_document  = document;

        // The two flags are fixed for the parser's lifetime and decide between chain reading and a
        // full rebuild.
        m_checkOffsets = checkOffsets;
        m_rebuildOnly = rebuildOnly;
    }

    //
    // Public methods.
    //

    void readXRef()
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // Chain mode: fresh lists, because the chain readers only append to m_subsections and
        // m_trailers.
        if (!m_rebuildOnly)
        {
            m_subsections = new ArrayList();
            m_trailers = new ArrayList();
            
            // Offsets following each %%EOF marker of the xref chain.
            ArrayList offsets = new ArrayList();
            
             // read successive xref and trailer tables
            long xrefStart = findStartXRefOffset();
            // findStartXRefOffset leaves the stream in the middle of the file tail, so it must be
            // repositioned at the xref section before peeking.
            m_stream.seek(xrefStart);

            // skipWhitespace consumes and returns the first non-whitespace byte; unget gives it
            // back so the chain reader sees the whole keyword or header.
            byte b = CosToken.skipWhitespace(m_stream);
            m_stream.unget();
            // A startxref value of 0 cannot point at an xref section, because offset 0 holds the
            // file header; the check runs after the peek, but nothing is parsed before it fails.
            if (xrefStart == 0)
            {
                throw new PDFCosParseException("could not find xref section");
            }

            // A section that begins with 'x' is the "xref" keyword of a classic table; a digit is
            // the object number of an "N G obj" header, which is what an xref stream starts with.
            if (b == 'x')
            {
                m_xrefType = 0;
                readTableChain(xrefStart, offsets);
            }
            else if (ByteOps.isDigit(b))
            {
                // Chain reading of streams never sets type 2; only readTableChain upgrades a table
                // to the hybrid type when it meets XRefStm.
                m_xrefType = 1;
                readStreamChain(xrefStart, offsets);
            }
            else
            {
                throw new PDFCosParseException("could not find xref section");
            }
            
            // The chain readers append EOF offsets newest section first, that is, in descending
            // file order; sortOffsets turns them into the ascending m_startOffsets array.
            sortOffsets(offsets);

            // Declared here for the missing-Size branch below.
            XRefSubsection subsection;

            // On xref repair, rebase the last table subsection so that it starts at object 0
            if (m_document.getRepairTypes().contains(REPAIRTYPE.xrefRepair) && (m_lastTableSubsection != null) )
            {
                // Example: a header "1 4" gives start 1 and end 5; after rebasing, start is 0 and
                // end is 4, so the same 20-byte entries at tableOffset are read as objects 0 to 3.
                m_lastTableSubsection.end = m_lastTableSubsection.end - m_lastTableSubsection.start;
                m_lastTableSubsection.start = 0;
            }

            // Fix for missing /size entry - pick first xref entry as size
            if (!m_trailer.containsKey(ASName.k_Size))
            {
                // Size in trailer should be highest object ID defined
                subsection = (XRefSubsection)m_subsections.get(0);
                // The first subsection in the list belongs to the newest section, so a header "0
                // 12" there yields a Size of 12.
                m_trailer.put(ASName.k_Size, subsection.getEnd());
            }
        }
        else
        {
            // Rebuild mode ignores startxref and xref data altogether.
            rebuildXRef();
        }
        // Reached only when every step above completed without throwing.
        m_parsed = true;
    }

    /**
     * Rebuild the xref tables and trailers.  This method will scan for
     * offsets of all objects, will associate object numbers and offsets,
     * store the trailer (the last one found in the document).
     */
    void rebuildXRef()
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // Everything from an earlier read is discarded; m_startOffsets stays null until
        // sortOffsets runs at the end.
        m_subsections = new ArrayList();
        m_trailers        = new ArrayList();
        m_startOffsets    = null;

        // These arrays remember any trailer dictionaries and startxref tables
        // we encounter
        ArrayList rebuildTrailers = new ArrayList();
        // Positions collected here are the offsets after the %%EOF that follows each startxref
        // keyword, in file order.
        ArrayList rebuildStartXRefs = new ArrayList();
        
        // The scan reads every token from the first byte, so its cost grows with the file size.
        m_stream.seek(0);
        
        // Flag set to false when first object definition is parsed
        boolean firstOffset = true;
        /*
         *   This is to see whether the doc is linearized and whether we need to swap the order of the first and second trailer (if any)
         */
        boolean firstIsLinearised = false;
        /*
         *  This is to keep track of the catalog object number, hence the root object id.
         */
        int rootObjectNumber = 0;
        
        // Scan file from beginning to end
        while (true)
        {
            // The offset of the first byte of each token is recorded, because readIndirectObject
            // stores it as the object's position.
            CosToken.skipWhitespace(m_stream);
            m_stream.unget();
            long offset = m_stream.getPosition();

            // Read object (indirect object, trailer or startxref)
            ASObject o = CosToken.readBasicObject(m_stream);
            // A null token ends the scan, and whatever was collected so far is used.
            if (o == null)
                break;
            
            // A number may be the start of an "N G obj" header; if it is not, readIndirectObject
            // restores the position and the scan goes on with the next token.
            if (o instanceof ASNumber)
            {
                // Try to read as an indirect object
                CosObject obj = readIndirectObject((ASNumber) o, offset);
                // Only the first object that parses decides linearization; numbers that do not
                // start an object leave firstOffset set.
                if(firstOffset && obj!=null){
                    firstOffset=false;
        			// Need to check if the first reference says it's linearised
                    if(obj instanceof CosDictionary)
                    	firstIsLinearised = ((CosDictionary)obj).containsKey(ASName.k_Linearized);
                }
                /*
                 *  check if this is the catalog to get the root object number to be used if we have to generate a trailer
                 */
                if(obj instanceof CosDictionary){
                	// Every dictionary with /Type /Catalog overwrites rootObjectNumber, so the
                	// catalog found last in file order is the one used for Root.
                	CosDictionary dAux = (CosDictionary)obj;
                	CosObject oAux = dAux.get(ASName.k_Type);
                    // The /Type value is compared by identity with ASName.k_Catalog.
                    if((oAux instanceof CosName) && (((CosName)oAux).nameValue() == ASName.k_Catalog) ){
                    	// We found the catalog so save the object number
                    	rootObjectNumber = ((ASNumber)o).intValue();
                    }
                }


            }
            else if (o instanceof ASString)
            {
                // Check if its a known keyword
                String s = o.toString();
                // Only the two keywords startxref and trailer are acted on; any other string token
                // is skipped.
                if ("startxref".equals(s))
                {
                    // Read startxref
                    // 1) search for EOF and seek behind it
                    // 2) if EOF seeking fails, use the current position
                    long p;
                    // findEofOffset moves the stream past the line that holds the next %%EOF, so
                    // the scan resumes after it.
                    try
                    {
                        p = findEofOffset();
                        m_stream.seek(p);
                    }
                    catch (PDFCosParseException e)
                    {
                        // If no %%EOF follows, findSequence has read to the end, so the recorded
                        // position is where reading stopped, and the next readBasicObject ends the
                        // loop.
                        p = m_stream.getPosition();
                    }
                    // Boxed as Long because sortOffsets expects Long elements.
                    rebuildStartXRefs.add(new Long(p));
                }
                else if ("trailer".equals(s))
                {
                    // The position just after the keyword, so a failed parse can resume tokenizing
                    // from there.
                    long tp = m_stream.getPosition();
                    // Try to read trailer
                    try
                    {
                        // The trailer dictionary is parsed directly; it carries no object number.
                        CosObject trailer = CosToken.parseObjectPlain(
                                m_document, m_stream, null);
                        
                        // Verify we found a valid object AND THAT IT
                        // IS A CosDictionary
                        if (trailer instanceof CosDictionary)
                        {
                            rebuildTrailers.add(trailer);
                        }
                        else
                        {
                            // A non-dictionary value is routed into the catch below, so it is
                            // handled like any other unparsable trailer.
                            throw new PDFCosParseException("Invalid trailer dictionary");
                        }
                    }
                    catch (PDFCosParseException e)
                    {
                        // Reset and continue with next tokens, internal nested "trailer" token...
                        m_stream.seek(tp);
                    }
                }
            }
        }

        // No trailer found but a catalog was: generate a trailer for it
        if (rebuildTrailers.isEmpty() && rootObjectNumber > 0)
        {
            // The generated trailer points Root at the catalog's object info and takes Size from
            // the document's current object-info count. It also gets a fresh file ID. Afterwards
            // the trailers are reversed into m_trailers, so the trailer found last in the file
            // comes first.
            CosDictionary generated = m_document.createDirectCosDictionary();
            generated.put(ASName.k_Root, new CosObjectRef(m_document, m_document.getObjectInfo(rootObjectNumber)));
            generated.put(ASName.k_Size, m_document.createCosNumeric(m_document.getObjectInfoCount()));
            generated.put(ASName.k_ID, m_document.createFileId(true));
            rebuildTrailers.add(generated);
        }

        // Restore trailer order in case we found xref streams
        while (!rebuildTrailers.isEmpty())
            m_trailers.add(rebuildTrailers.remove(rebuildTrailers.size() - 1));

        /*
         *  Since we found a linearised doc then the second trailer becomes the first and the first becomes the second in the trailers list
         *  this is important because if the document has been updated the trailers should be in chronological order
         *  oldest first and more recent last.
         */
        if(firstIsLinearised && m_trailers.size()>1)
		{
	        // m_trailers is now in reverse file order, and this swaps its last two entries. Two
	        // trailers [T1, T2] in file order become [T2, T1] after the reversal, and the swap
	        // puts them back to [T1, T2]. Three trailers become [T3, T1, T2].
	        Object aux = m_trailers.get(m_trailers.size()-1);
	        m_trailers.set(m_trailers.size()-1,m_trailers.get(m_trailers.size()-2));
	        m_trailers.set(m_trailers.size()-2,aux);
		}
		
		// Ensure "Root" and "Size" properties
        if (!m_trailers.isEmpty())
        {
          // Retrieve last freshly generated trailer
          m_trailer = (CosDictionary)m_trailers.get(0);
          // Whatever trailer ends up at index 0 gets its Root overwritten when a catalog was
          // found; Size is then set to the object-info count in every case.
          if(rootObjectNumber > 0) // Was the catalog found ?
        	  m_trailer.put(ASName.k_Root, new CosObjectRef(m_document, m_document.getObjectInfo(rootObjectNumber)));
          // Make sure the size is correct
          m_trailer.put(ASName.k_Size, m_document.getObjectInfoCount());
        }
        
        // Sort xref start offsets
        ArrayList startXRefPositions = new ArrayList();
        // The startxref positions are reversed into descending order, which is the newest-first
        // order that sortOffsets expects, matching what the chain readers produce.
        while (!rebuildStartXRefs.isEmpty())
            startXRefPositions.add(rebuildStartXRefs.remove(rebuildStartXRefs.size()-1));
        // Swap the last two offsets of a linearized document, as with the trailers
        if(firstIsLinearised && startXRefPositions.size()>1){
	        // Same swap of the last two entries as for the trailers, so offsets and trailers stay
	        // in matching order for linearized files.
	        Object aux = startXRefPositions.get(startXRefPositions.size()-1);
	        startXRefPositions.set(startXRefPositions.size()-1, startXRefPositions.get(startXRefPositions.size()-2));
	        startXRefPositions.set(startXRefPositions.size()-2, aux);
		}
		// Trap an invalid trailer situation unless rebuildxref is enabled
		// when rebuildxref is enabled, we actually only care about bad
		// objects being in the xref table, not that we can't find a trailer!
		if (m_trailer == null && !m_rebuildOnly) 
		{
			// When m_trailers is empty, m_trailer is not assigned in this method, so this check
			// sees whatever value it already held.
			throw new PDFCosParseException("Rebuilt document still has no trailer");
		}
		// This method fills the startPositions array so we can
        // quickly identify a destination offset from the file position
        // This assumes that each object/object stream is within the offset boundaries
        sortOffsets(startXRefPositions); 
    }

    /**
     * Read an indirect object from the document.
     *
     * @param value The object number already read from the stream.
     * @param start The offset where the object starts.
     * @return The object that was read from the document, or null if
     *         no indirect object starts here.
     *
     */
    CosObject readIndirectObject(ASNumber value, long start)
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // The position after the object-number token; every path that yields null restores it, so
        // the caller's scan resumes right after that number.
        long pos = m_stream.getPosition();
        // obj_id receives the token after the object number, which is the generation, and obj_gen
        // receives the token after that, which should be the keyword.
        ASObject obj_id  = CosToken.readBasicObject(m_stream);
        ASObject obj_gen = CosToken.readBasicObject(m_stream);

        // Check for a generation number followed by a keyword
        if ((obj_id instanceof ASNumber) &&
            (obj_gen instanceof ASString))
        {
            CosObject object = null;
            // Check number and keyword
            Number num = value.numberValue();
            // gen and keyword are taken from obj_id and obj_gen respectively, following the token
            // order described above.
            Number gen = ((ASNumber)obj_id).numberValue();
            String keyword = ((ASString)obj_gen).toString();
            // Only integral numbers qualify; a real such as 1.5 in either place rejects the
            // header.
            if (((num instanceof Integer  || num instanceof Long)) &&
                ((gen instanceof Integer ||  gen instanceof Long)))
            {
                int objNum = num.intValue();
                int objGen = gen.intValue();
                // Example: "12 0 obj" is accepted, while "0 0 obj", "5 65535 obj" and "5 0 R" are
                // rejected and return null.
                if ((objNum > 0) &&
                    (objGen >= 0) && (objGen < 65535) &&
                    ("obj".equals(keyword)))
                {
                    // Read indirect object
                    object = null;
                    try
                    {
                        // A parse failure is swallowed and leaves object null, so a damaged object
                        // does not abort a file scan; the method then returns null with the
                        // position restored.
                        object = CosToken.parseIndirectObject(
                            m_document, m_stream, null);
                    }
                    catch (PDFCosParseException e)
                    {
                        // Ignore
                    }

                    if (object != null)
                    {
                        // Make or update the corresponding object info
                        CosObjectInfo info =
                            new CosObjectInfo(m_document, objNum, objGen);
                        // The stored position is the offset of the object number, not of the
                        // keyword or body.
                        info.setPos(start);
                        info.setAddressed();
                        // Called once for every definition found, so an object number defined in
                        // several updates is registered again for each one, in file order.
                        m_document.registerObjectInfo(objNum, info);
                        // Seek endobj keyword unless in a stream
                        if (object instanceof CosStream)
                        {
                            // Only a direct numeric Length is used to jump over the data; any
                            // other Length value skips both the jump and the endstream search.
                            CosObject l = ((CosStream)object).get(ASName.k_Length);
                            if (l instanceof CosNumeric)
                            {
                                int length = ((CosNumeric)l).intValue();
                                // The position parseIndirectObject leaves behind; Length is
                                // measured from here.
                                long afterDict = m_stream.getPosition();
                                // Try length first
                                m_stream.seek(afterDict + length);
                                // If Length is accurate, the very next token is endstream and the
                                // scan can continue past the stream data at once.
                                ASObject t = CosToken.readBasicObject(m_stream);
                                if ((t instanceof ASString) && (t.toString().equals("endstream")))
                                    return object;

                                // Scan for endstream
                                m_stream.seek(afterDict);
                                // Fallback when Length is wrong: stream data is tokenized until
                                // endstream or the end of the file, so the outer scan never treats
                                // binary data as new objects.
                                while (true)
                                {
                                    CosToken.skipWhitespace(m_stream);
                                    m_stream.unget();
                                    t = CosToken.readBasicObject(m_stream);
                                    if (t == null)
                                        break;
                                        
                                    if ((t instanceof ASString) && (t.toString().equals("endstream")))
                                        break;
                                }
                            }
                        }
                        else
                        {
                            // Gives back the last byte the parser consumed, so the caller's next
                            // token starts at it.
                            m_stream.unget();
                        }
                        // Returned for non-streams, for streams without a numeric Length, and
                        // after the endstream search.
                        return object;
                    }
                }
            }
        }
        // Reached for anything that is not a valid "N G obj" header, including unparsable objects.
        m_stream.seek(pos);
        return null;
    }

    // This method scans the entire document, searching for indirect
    // objects and registering their object infos.
    void scanObjects()
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // Seek to beginning of the file
        m_stream.seek(0);

        // Search for indirect objects
        while (true)
        {
            // Same token loop as rebuildXRef, except that only numbers are acted on and trailers
            // or startxref are ignored.
            CosToken.skipWhitespace(m_stream);
            m_stream.unget();
            long offset = m_stream.getPosition();
            // Null marks the end of the data and stops the scan.
            ASObject value = CosToken.readBasicObject(m_stream);
            if (value == null)
                break;
            if (value instanceof ASNumber)
            {
                // The position just after the number token, kept as the place to resume if
                // something goes wrong.
                long obj_gen = m_stream.getPosition();
                try
                {
                    // The returned object is discarded; the scan only needs the object infos that
                    // readIndirectObject registers.
                    readIndirectObject((ASNumber) value, offset);
                }
                catch (PDFCosParseException e)
                {
                    // With skipCorruptObjects enabled, a failing object is dropped and the scan
                    // goes on; otherwise the exception reaches the caller.
                    if (!m_document.getOptions().skipCorruptObjects())
                        throw e;
                }
                finally
                {
                    // Advance on serious error
                    long m_stream_pos = m_stream.getPosition();
                    // If the stream ended up before the object's own start, seeking to just after
                    // the number keeps the loop moving forward.
                    if (m_stream_pos < offset)
                        m_stream.seek(obj_gen);
                }
            }
        }
    }

    // Construct empty xref parser.
    CosXRefParser(CosDocument document)
    throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Parser for a document built in memory: no streams, no subsections, and an empty direct
        // trailer; m_trailers is left null.
        m_document = document;
        m_subsections = new ArrayList();
        // The trailer here is a direct dictionary, not an indirect object.
        m_trailer = m_document.createCosDictionary(CosObject.DIRECT);
    }

    // Clean up.
    void close()
  throws  IOException
    {
        // The finally block makes sure subsection cleanup runs even if closing a stream throws.
        try
        {
            // Streams are released first.
            closeStream();
        }
        finally
        {
            // Subsections are released even when closeStream failed.
            closeSubsections();
        }
    }

    //
    // Helper methods.
    //
    private void closeStream() throws IOException
    {
        try
        {
            // A separate m_stream is closed only when it is a different object; the base stream is
            // closed in the finally block either way.
            if (m_stream != null && m_stream != m_baseStream)
            {
                m_stream.close();
                m_stream = null;
            }
        }
        finally
        {
            // Runs even if closing m_stream threw.
            if (m_baseStream != null)
            {
                m_baseStream.close();
                m_baseStream = null;
            }
        }
    }

    /**
     * Every subsection is closed even if some fail. Only the last IOException is rethrown, and in
     * that case the list is not cleared.
     */
    private void closeSubsections() throws IOException
    {
        // Holds the most recent failure while the loop carries on.
        IOException ex = null;
        for (Iterator iter = m_subsections.iterator(); iter.hasNext();)
        {
            XRefSubsection sub = (XRefSubsection)iter.next();
            try
            {
                // Null entries in the list are skipped.
                if (sub != null)
                    sub.close();
            }
            catch (IOException e)
            {
                // Earlier failures are overwritten, so only the last one survives.
                ex = e;
            }
        }
        if (ex != null)
            throw ex;
        // Reached only when no subsection failed to close.
        m_subsections.clear();
    }

    /**
     * Reads forward byte by byte and returns the stream offset of the first byte of a match,
     * leaving the stream just after it. When nothing matches it returns -1, and the stream has
     * been read to the end.
     */
    private long findSequence(InputByteStream ibs, char[] sequence) throws IOException
    {
        long pos = -1;
        // The scan stops once bytesAvailable reports nothing left.
        while (ibs.bytesAvailable() > 0)
        {
            char ch = (char)ibs.read();
            // A match begins only where the first character lines up.
            if (sequence[0] == ch)
            {
                // The current position is already one past the byte just read.
                pos = ibs.getPosition() - 1;
                for (int i = 1; i < sequence.length; ++i)
                {
                    ch = (char)ibs.read();
                    if (sequence[i] != ch)
                    {
                        // On a mismatch the outer loop goes on from the byte after the one that
                        // failed to match.
                        pos = -1;
                        break;
                    }
                }
                if (pos != -1) 
                    break;
            }
        }
        // Either the match offset or -1.
        return pos;
    }

    // This function reads a chained set of xref tables.
    // A chain is started by the initial table and subsequently
    // continued by the optional trailer Prev entry.
    private void readTableChain(long offset, ArrayList offsets)
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // One pass reads a table, its trailer, an optional XRefStm stream and the offset after the
        // following %%EOF, then moves to Prev. The loop ends when a section has no Prev.
        do
        {
            m_stream.seek(offset);
            // The subsection count before this table, so the table's own subsections are the ones
            // at this index and above.
            int subsections = m_subsections.size();
            CosDictionary trl;
            // Returns the byte after the last subsection, which should be the 't' of "trailer".
            byte b = readTableHeader();
            // remember the first subsection of this table for the xref repair
            if (m_subsections.size() > subsections)
                m_lastTableSubsection =
                    (TableXRefSubsection)m_subsections.get(subsections);
            // The first trailer read is the newest one, so it becomes m_trailer; older trailers
            // are only appended to m_trailers.
            trl = readTrailer(b);
            m_trailers.add(trl);
            if (m_trailer == null)
                m_trailer = trl;
            // Try get Prev entry.
            CosNumeric val = (CosNumeric)trl.get(ASName.k_Prev);
            // The loop guard only catches a section whose Prev points at its own offset; 0 ends
            // the chain.
            if (val != null)
            {
                long p = val.longValue();
                // Without this check, a self-referencing Prev would make the do-while loop run
                // forever.
                if (p == offset)
                {
                    throw new PDFCosParseException(
                        "Fatal XRef chain loop at position " +
                            Long.toString(p));
                }
                offset = p; 
            }
            else
            {
                // A zero offset ends the do-while loop.
                offset = 0;
            }
            // Check if trailer has optional XRefStm entry.
            val = (CosNumeric)trl.get(ASName.k_XRefStm);
            // Hybrid file: the stream's subsections are appended after this table's, and the
            // position is restored because the EOF search below starts from the end of the
            // trailer.
            if (val != null)
            {
                // Remember where we are.
                long pos = m_stream.getPosition();
                // The finally block restores the position even when the stream fails to read.
                try
                {
                    readXRefStream(val.longValue());
                }
                finally
                {
                    // Restores the position saved before the stream was read.
                    m_stream.seek(pos);
                    // clear our last known table subsection
                    // if it was used with a stream xref in a hybrid xref
                    // file
                    m_lastTableSubsection = null;
                }
                // Table combined with an xref stream
                m_xrefType = 2;
            }
            // An offset is recorded only when the next section lies before the current position,
            // that is, when the chain runs backwards in the file. Example: if the trailer ends at
            // 5000 and "%%EOF\n" sits at 5020, then 5026 is added.
            if ((offsets != null)&&(m_stream.getPosition()>offset))
                offsets.add(new Long(findEofOffset()));
        }
        while (offset != 0);
        // The first (oldest) table subsection must start with object 0.
        if (m_subsections.size() > 0)
        {
            // The last subsection in the list comes from the oldest section or its XRefStm; only a
            // table subsection there is checked.
            XRefSubsection section = (XRefSubsection)m_subsections.get(m_subsections.size() - 1);
            if (section instanceof TableXRefSubsection &&
                ((TableXRefSubsection)section).start != 0)
            {
                // A non-zero start here aborts the whole chain read.
                throw new PDFCosParseException("Main XRefSubsection should start with object num 0.");
            }
        }
    }

    /**
     * Expects the stream at the "xref" line, and leaves it just past the byte it returns.
     */
    private byte readTableHeader()
  throws  PDFCosParseException, IOException
    {
        try
        {
            // Leading whitespace is skipped and the first byte pushed back, so readLine sees the
            // whole keyword.
            CosToken.skipWhitespace(m_stream);
            m_stream.unget();

            // Only the prefix is checked, so other text on the same line is tolerated.
            String s = CosToken.readLine(m_stream, false);
            if (!s.startsWith("xref"))
                throw new PDFCosParseException("Expected 'xref' : " + Long.toString(m_stream.getPosition()));

            // Each subsection header starts with a digit, and the constructor reads it and skips
            // the entries; a non-digit ends the list.
            byte b = CosToken.skipWhitespace(m_stream);
            while (ByteOps.isDigit(b))
            {
                m_subsections.add(new TableXRefSubsection(b));
                // The constructor leaves the stream past its entries, so this returns the first
                // byte of the next header, or the 't' of "trailer".
                b = CosToken.skipWhitespace(m_stream);
            }
            // Already consumed from the stream; readTrailer treats it as the 't'.
            return b;
        }
        catch (IOException e)
        {
            // I/O failures here are reported as parse errors.
            throw new PDFCosParseException(e);
        }
    }

    // This function reads a chained set of xref streams.
    // A chain is started by the initial stream and subsequently
    // continued by the optional stream Prev entry.
    private void readStreamChain(long offset, ArrayList offsets)
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // Same shape as readTableChain, but the stream dictionary itself serves as the trailer.
        do
        {
            // readXRefStream seeks again, so this seek only matters for the position checks below.
            m_stream.seek(offset);
            // Also appends this stream's subsections to m_subsections.
            CosStream strm = readXRefStream(offset);
            // Xref streams are dictionaries, so they go into the trailer list as they are.
            m_trailers.add(strm);
            // Only the first, newest stream becomes m_trailer.
            if (m_trailer == null)
                m_trailer = strm;
            // Try get Prev entry.
            CosNumeric val = (CosNumeric)strm.get(ASName.k_Prev);
            // Same self-loop guard and end-of-chain rule as for tables.
            if (val != null)
            {
                long p = val.longValue();
                // Only a Prev equal to the current offset is detected.
                if (p == offset)
                {
                	throw new PDFCosParseException("Fatal XRef chain loop at position " + Long.toString(p));
                }
                // Continue with the older section.
                offset = p;
                
                
            }
            else
            {
                // Zero ends the loop.
                offset = 0;
            }
            // Same backwards-only EOF recording as for tables.
            if ((offsets != null)&&(m_stream.getPosition()>offset))
                offsets.add(new Long(findEofOffset()));
        }
        while (offset != 0);
    }

    /**
     * Parses the indirect stream object at start, checks /Type, /W and /Index, and appends one or
     * more stream subsections that cover its entries. Returns the stream object.
     */
    private CosStream readXRefStream(long start)
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        CosObjectInfo info;
        // The object header is read from here.
        m_stream.seek(start);
        // Read the object header of the xref stream.
        CosParseBuffer parseBuff = new CosParseBuffer(m_stream, 128);
        // Try to find the object info in existing object infos, if not
        // then allocate a new object info.
        int[] ids = CosToken.readObjectHeader(m_document, parseBuff,
            CosToken.skipWhitespace(parseBuff));
        // An existing info for this number is reused with the header's number and generation;
        // otherwise a new one is created.
        info = m_document.getObjectInfo(ids[0]);
        if (info != null)
        {
            // The header's values overwrite whatever the existing info held.
            info.setObjNum(ids[0]);
            info.setObjGen(ids[1]);
        }
        else
        {
            // A new info is created when none exists yet.
            info = m_document.getOrCreateObjectInfo(ids[0], ids[1]);
        }
        // Read indirect object.
        CosObject o = CosToken.parseIndirectObject(m_document, parseBuff, info);
        // Position and loaded state are set once the parse has finished.
        parseBuff.close();
        // The info is then removed from the document, as the comment below notes.
        info.setPos(start);
        // Marks the info loaded before the document's entry for ids[0] is cleared.
        info.setLoaded();
        // Remove the object info again; it is added back when the object loads.
        m_document.insertObjectInfo(ids[0], null);
        // Anything other than a stream at this position is a parse error.
        if (!(o instanceof CosStream))
        {
            throw new
                PDFCosParseException("Expected CosStream : " + Long.toString(start));
        }
        // Cast is safe after the check above.
        CosStream strm = (CosStream)o;
        // The decoded data is opened once here, and each subsection copies its own slice of it;
        // the stream is closed at the end of this method.
        InputByteStream stream = strm.getStreamDecoded();
        // The object must declare /Type /XRef.
        CosObject dataField = strm.get(ASName.k_Type);
        if ((dataField == null) ||
            (!(dataField instanceof CosName)) ||
            (!((CosName)dataField).nameValue().equals(ASName.k_XRef)))
        {
            // The type field is wrong.
            throw new
                PDFCosParseException("Expected CosName: " + Long.toString(start));
        }
        // W must be an array of exactly three field widths.
        dataField = strm.get(ASName.k_W);
        if ((dataField == null) ||
            (!(dataField instanceof CosArray)) ||
            (((CosArray)dataField).size() != 3))
        {
            // Bad W array.
            throw new
                PDFCosParseException("UExpected CosArray : " + Long.toString(start));
        }
        // Each width gives the byte count of one field in an entry.
        CosArray wArr = (CosArray)dataField;
        int[] widths = new int[3];
        int entrySize = 0;
        // Get field widths.
        for (int i = 0; i < 3; i++)
        {
            // Each width must be non-negative, and the running total must stay within
            // k_XRefStreamLimit (262144); subtracting keeps the comparison free of overflow.
            // Example: W [1 2 1] gives entrySize 4.
            widths[i] = ((CosNumeric)wArr.get(i)).intValue();
            if ((widths[i] < 0) || (widths[i] > k_XRefStreamLimit - entrySize))
            {
                throw new
                    PDFCosParseException("Invalid W array : " + Long.toString(start));
            }
            entrySize += widths[i];
        }
        // The variable is reused for the Index lookup.
        dataField = null;
        int[] index = null;
        // Get the index array, if available.
        dataField = strm.get(ASName.k_Index);
        // Without /Index, one range covers objects 0 to Size-1; for example, Size 20 gives the
        // range 0..19.
        if (dataField == null)
        {
            // Index array is not available, use default.
            index = new int[2];
            index[0] = 0; // Initial object number is zero.
            // Get Size field for information about the number of objects.
            dataField = strm.get(ASName.k_Size);
            // Size must then be present and numeric.
            index[1] = ((CosNumeric)dataField).intValue(); // Total object count
        }
        else
        {
            // A present Index must be an array.
            if (!(dataField instanceof CosArray))
            {
                // Bad format: not valid index array.
                throw new
                    PDFCosParseException("Expected CosArray : " + Long.toString(start));
            }

            // Index is read as pairs of first object number and count.
            CosArray i = (CosArray)dataField;
            // An odd length cannot form pairs.
            if ((i.size() % 2) != 0)
            {
                // Bad format: index array must contain pairs.
                throw new
                    PDFCosParseException("Invalid Index array : " + Long.toString(start));
            }
            // Values are copied in order, so even slots hold bases and odd slots hold counts.
            index = new int[i.size()];
            for (int itor = 0; itor < i.size(); itor++)
            {
                // Parse the index array.  The size must be even.
                index[itor] = ((CosNumeric)i.get(itor)).intValue();
            }
        }
        // Byte offset into the decoded data; ranges follow each other with no gaps, so it keeps
        // running across all Index pairs.
        long offset = 0;
        // Get all subsections, from the index entry.
        for (int i = 0; i < index.length; i += 2)
        {
            // base and size come from the current pair.
            int base = index[i];
            int size = index[i + 1];
            // Rejects negative values and any base+size that would overflow int.
            if ((base < 0) || (size < 0) || (base > Integer.MAX_VALUE - size))
            {
                throw new
                    PDFCosParseException("Invalid xref stream subsection : " + Long.toString(start));
            }
            // Large ranges are split so that no subsection copies more than k_XRefStreamLimit
            // bytes.
            while (size > 0)
            {
                // Example: entrySize 4 and size 100000 need 400000 bytes, above 262144, so chunks
                // of 65536 and then 34464 entries are made. With entrySize 0 the product is 0, so
                // the division is never reached.
                int sssize = k_XRefStreamLimit; // Number of entries in this subsection.
                if ((long)size * entrySize <= k_XRefStreamLimit)
                    sssize = size;
                else
                    sssize = k_XRefStreamLimit / entrySize;
                // Each chunk copies its bytes from the decoded stream at offset when it is
                // constructed.
                m_subsections.add(new StreamXRefSubsection(base, sssize,strm, stream, offset, widths, entrySize));
                // Next chunk starts after this one's objects.
                base += sssize;
                // Remaining entries in this range.
                size -= sssize;
                // sssize*entrySize never exceeds the limit, so the int product cannot overflow.
                offset += sssize * entrySize;
            }
        }
        // Subsections already hold their own copies, so the decoded stream can be closed here.
        stream.close();
        // Returned so chain readers can use it as the trailer.
        return strm;
    }

    CosDictionary getTrailer()
    {
        // The newest trailer in chain mode; the one at index 0 of m_trailers after a rebuild.
        return m_trailer;
    }

    CosDictionary[] getTrailers()
    {
        // Null rather than an empty array when no trailers were read.
        if (m_trailers.isEmpty())
        {
            return null;
        }
        else
        {
            // The array gets the reverse of m_trailers' order.
            CosDictionary[] trailers = new CosDictionary[m_trailers.size()];
            for (int i = 0; i < m_trailers.size(); i++)
            {
                // Store the trailers in reverse order because the last one is the first one
                trailers[i] = (CosDictionary)m_trailers.get(
                    m_trailers.size() - i - 1);
            }
            // In chain mode m_trailers is newest first, so this array is oldest first.
            return trailers;
        }
    }

    /**
     * Synchronously read an object from the cross reference stream.
     * @param objectInfo the object info containing all the location info
     */
    CosObject readObject(CosObjectInfo objectInfo)
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // Returned unchanged for null, unresolvable or free objects.
        CosObject o = null;
        // Null input gives null.
        if (objectInfo == null)
            return o;
        // Used only for objects stored inside object streams.
        CosLinearization linearization = null; 
        // Unaddressed infos are resolved through findObjectInfo, which returns null when the entry
        // is free or its generation differs.
        if (!objectInfo.isAddressed()) // CosObjectInfo is resolved from the subsections
        {
            // May replace objectInfo with a filled-in one.
            objectInfo = findObjectInfo(objectInfo);
            // Not found, free, or a different generation.
            if (objectInfo == null)
                return o;
        }

        // Free objects produce null and are not marked loaded.
        if (!objectInfo.isFree())
        {
            // Objects inside an object stream are parsed from that stream's data instead of the
            // file.
            if (objectInfo.isInObjectStream())
            {
                // The object resides in an object stream,
                // Use the streams InputByteStream
                // Find the object number inside the stream
                int ix = objectInfo.getObjNum();
                // find the stream object number these objects reside in
                CosObjectInfo streamno = objectInfo.getStreamInfo();
                // With a linearization object list, the object number is mapped through
                // mapTertiary and the container is taken from the linearization; otherwise the
                // document loads the container stream.
                linearization = m_document.getLinearization();
                CosObject object_stream = null;
                // Both the linearization and its object list must be present.
                if ((linearization!=null) && linearization.getObjectList()!=null ) 
                {
                    // The mapped index replaces the plain object number.
                    ix = linearization.mapTertiary(objectInfo.getObjNum());
                    object_stream = linearization.getObjectAt(streamno.getObjNum());
                } else {
                    // The container stream is loaded as a normal object.
                    object_stream = m_document.loadObject(streamno);
                }
                
                // Anything other than an object stream here is a parse error.
                if (!(object_stream instanceof CosObjectStream))
                {
                    throw new  PDFCosParseException("Expected cosobject stream.");
                }
                
                // A reader for object ix within the container.
                InputByteStream stream = ((CosObjectStream) object_stream).openObjectReader(ix);
                // No stream limit is set on objects read this way.
                objectInfo.setStreamLimit(Long.MAX_VALUE);
                // Embedded objects carry no "obj" header, so a plain parse is used.
                o = CosToken.parseObjectPlain(m_document, stream, objectInfo);
            }
            else
            {
                // Direct objects are read from the base stream at the recorded position.
                long ptr = objectInfo.getPos();
                // Offset 0 holds the file header, so it cannot be an object position.
                if (ptr == 0)
                    throw new  PDFCosParseException("The position 0 for an object is not valid.");
                // A position at or beyond the file length is rejected before seeking.
                if (ptr >= m_baseStream.length())
                    throw new  PDFCosParseException("The position of (obj " + objectInfo.getObjNum() + " 0) lies outside the file boundary");
                // The base stream is read directly, not the current stream.
                m_baseStream.seek(ptr);
                // Read the object from the byte stream
                CosParseBuffer parseBuff = new CosParseBuffer(m_baseStream, 128);
                // Passes over the "N G obj" header so the body parse starts at the value.
                CosToken.skipObjectHeader(
                    m_document, parseBuff, CosToken.skipWhitespace(parseBuff));
                // The body is parsed into the given info.
                o = CosToken.parseIndirectObject(m_document, parseBuff, objectInfo);
                // Releases the parse buffer.
                parseBuff.close();
            }
            // Only objects that were actually read are marked loaded.
            objectInfo.setLoaded();
        }
        // Null when the object was free.
        return o;
    }

  /**
     * Return a new object info for the given object number, loaded from the
     * first subsection that contains the object as in use, or null.
     */
    CosObjectInfo getObjectInfo(int ix)
  throws  PDFCosParseException, IOException, PDFSecurityException
    {
        // List order puts the newest section first, so its in-use entry wins; subsections that
        // mark ix free are passed over and the search continues.
        XRefSubsection subsection = null;
        // Walks m_subsections in list order.
        Iterator itor = m_subsections.iterator();
        // Search for object with requested ID in any xref section.
        while (itor.hasNext())
        {
            // Each subsection covers object numbers from start up to end-1.
            subsection = (XRefSubsection)itor.next();
            // Entry indexes are relative to start.
            int start = subsection.getStart();
            // Example: a subsection with start 10 and end 15 covers objects 10 to 14, and object
            // 12 is its entry 2.
            if ((start <= ix) && (ix < subsection.getEnd()) && subsection.isInUse(ix - start))
            {
                // Object is created and updated in loadObjectInfo().
                return subsection.loadObjectInfo(ix - start,
                    new CosObjectInfo(m_document, ix,
                        subsection.getGeneration(ix - start)));
            }
        }
        // No subsection has this object in use.
        return null;
    }

    /**
     * Populate the given object info from the first subsection containing
     * its object number, if generation matches and the object is in use.
     */
    private CosObjectInfo findObjectInfo(CosObjectInfo objectInfo)
  throws  PDFCosParseException, IOException, PDFSecurityException
    {
        // The object number is looked up.
        int ix = objectInfo.getObjNum();
        // The generation the caller expects.
        int generation = objectInfo.getObjGen();
        // Current subsection in the walk.
        XRefSubsection subsection = null;
        // Stays null unless a matching, in-use entry is found.
        CosObjectInfo eofObjectInfo = null;
        // Walks m_subsections in list order.
        Iterator itor = m_subsections.iterator();
        // Search for object with requested ID in any xref section.
        while (itor.hasNext() && (eofObjectInfo == null))
        {
            // Next candidate subsection.
            subsection = (XRefSubsection)itor.next();
            // Entry indexes are relative to start.
            int start = subsection.getStart();
            // Unlike getObjectInfo, the search stops at the first subsection covering ix, even
            // when its generation differs or its entry is free.
            if ((start <= ix) && (ix < subsection.getEnd()))
            {
                // Example: if the first covering entry for object 7 has generation 1 while the
                // info asks for 0, the result is null.
                if (subsection.getGeneration(ix - start) == generation 
                	&& subsection.isInUse(ix - start))
                {
                   // Fills the caller's own info rather than a new one.
                   eofObjectInfo = subsection.loadObjectInfo(ix - start, objectInfo);
                }
                // Leaves the loop after the first covering subsection.
                break;
            }
        }
        // Null unless the entry matched and was in use.
        return eofObjectInfo;
    }

    // Create and fill object infos for all objects of all subsections
    // which are not yet addressed, loaded or dirty.
    void fillObjectInfos()
    throws    PDFCosParseException, IOException, PDFSecurityException
    {
        // Create object info for all objects.
        XRefSubsection subsection;
        // Info for the current object number.
        CosObjectInfo info;
        // Absolute object number in the inner loop.
        int ix;
        // Newest subsections come first, so infos filled by them count as addressed and are not
        // overwritten by older entries.
        Iterator itor = m_subsections.iterator();
        // Every subsection is visited unless the offset check stops the loop.
        while (itor.hasNext())
        {
            // Next subsection.
            subsection = (XRefSubsection)itor.next();
            // This check runs only when offset checking is enabled and EOF offsets exist.
            if (m_checkOffsets && m_startOffsets != null)
            {
                // For a subsection that lies before every recorded end-of-update offset, this and
                // all later (older) subsections are skipped.
                long offset = getSubsectionOffset(subsection);
                // Check that the xref subsection actually starts
                // at the head of one of our objects.  If not it
                // has probably been fabricated with added entries
                if (offset < m_startOffsets[0])
                    break;
            }
            // Entry indexes are relative to start.
            int start = subsection.getStart();

            // Covers every object number of this subsection.
            for (ix = start; ix < subsection.getEnd(); ix++)
            {
                // Object 0 is skipped.
                if (ix == 0) // Object number 0 is never used
                    continue;
                // Free entries are created with generation 65535.
                int generation = 65535;
                // Only in-use entries supply their real generation.
                if (subsection.isInUse(ix - start))
                    generation = subsection.getGeneration(ix - start);
                // Returns the document's info for this number and generation.
                info = m_document.getOrCreateObjectInfo(ix, generation);
                // Addressed, Loaded or Dirty objects have all info they need
                if (info == null ||
                    !info.isAddressed() && !info.isLoaded() && !info.isDirty())
                    subsection.loadObjectInfo(ix - start, info);
            }
        }
    }

    // Re-read the xref chain from the given stream.
    void readFromStream(InputByteStream stream)
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // New streams replace the old ones; the stream fields are simply reassigned.
        m_baseStream = stream;
        // Reading starts from the new base stream.
        m_stream = m_baseStream;

        // The list is cleared directly, without calling close on its subsections.
        m_subsections.clear();
        // Collects EOF offsets for sortOffsets.
        ArrayList offsets = new ArrayList();
        // Trailers are rebuilt from scratch.
        m_trailers = new ArrayList();
        // Reset so the first trailer read becomes m_trailer again.
        m_trailer = null;

        // Same startxref lookup as readXRef.
        long xrefStart = findStartXRefOffset();
        // Positions at the xref section to peek its first byte.
        m_stream.seek(xrefStart);
        // Peeks the first byte and gives it back.
        byte b = CosToken.skipWhitespace(m_stream);
        // The chain reader needs the whole token.
        m_stream.unget();
        
        // Same decision between table and stream as in readXRef; unlike readXRef, a startxref
        // value of 0 is not rejected here.
        if (b == 'x')
        {
            // Classic table.
            m_xrefType = 0;
            // May upgrade the type to 2 if XRefStm is present.
            readTableChain(xrefStart, offsets);
        }
        else if (ByteOps.isDigit(b))
        {
            // Xref stream.
            m_xrefType = 1;
            // Reads the stream chain.
            readStreamChain(xrefStart, offsets);
        }
        else
        {
            // Neither 'x' nor a digit at the startxref position.
            throw new PDFCosParseException("could not find xref section");
        }
        // Rebuilds m_startOffsets for the new stream.
        sortOffsets(offsets);
    }

  // Function returns the offset of the line following the next %%EOF marker.
  private long findEofOffset()
  throws  PDFCosParseException, IOException
    {
	// Byte most recently read.
	int c;
	// Search pattern for the marker.
	char[] mask = {'%', '%', 'E', 'O', 'F'};

	// Leaves the stream just past "%%EOF" when found.
	long pos = findSequence(m_stream, mask);
	// A missing marker is an error; rebuildXRef catches it.
	if (pos < 0)
	    throw new
	    PDFCosParseException("Could not find EOF");

	// Now find end of that line containing %%EOF.
	c = 0;
        // c starts at 0 so the loop runs at least once; it reads up to and including the first CR
        // or LF.
        while (!m_stream.eof() && (c != 0x0A) && (c != 0x0D))
        {
            // Each byte read is tested by the loop condition.
            c = m_stream.read();
        }
	// A marker on the last line returns the file length.
	if (m_stream.eof())
	    return m_stream.length();

	// Here we read and test the next charcter if end of line was detected.
	c = m_stream.read();
	// Also the length if the line break was the last byte.
	if (m_stream.eof())
	    return m_stream.length();

	// One past the byte just read.
	pos = m_stream.getPosition();

	// A second CR or LF is kept, as in CRLF. Otherwise the position moves back so that byte starts
	// the next update. Example: "%%EOF\r\nX" gives the offset of X, and "%%EOF\nX" also gives X's
	// offset.
	if ((c != 0x0A) && (c != 0x0D))
	    pos -= 1;
	// Offset of the line after the marker.
	return pos;
    }

    // This function gets the next object offset which is greater than
    // the offset of the given object info, or 0 if there is none.
    long getNextOffset(CosObjectInfo info)
    {
        // 0 also covers files for which no offsets were collected.
        if ((info == null) || (m_startOffsets == null))
            return 0;
        
        // if the object is an embedded object we will have to get the 
        // offset of the containing stream.
        if (info.isInObjectStream())
            info = info.getStreamInfo();
        // Position of the object or of its containing stream.
        long startPos = info.getPos();
        
        // m_startOffsets is ascending, so the first larger value is the end of the update that
        // holds startPos.
        for (int i = 0; i < m_startOffsets.length; i++)
        {
            // Example: with offsets [500, 900], a position of 620 returns 900.
            if (startPos < m_startOffsets[i])
                return m_startOffsets[i];
        }
        // Positions past the last recorded offset also give 0.
        return 0;
    }
    
    // Given an index between 0 and getOffsetCount(), this method returns
    // the offset at that index within the array.  If index is out of
    // range it returns 0.
    long getStartOffset(int index)
    {
        // Any out-of-range index or a missing table gives 0.
        if ((m_startOffsets == null) || (index < 0) || (index >= m_startOffsets.length))
            return 0;
        else
            return m_startOffsets[index];
    }
    
    // This function gets the index of the next object offset which is
    // greater than the offset of the given object info.
    int getSubsectionIndex(CosObjectInfo info)
    {
        // -1 when either input is missing.
        if ((info == null) || (m_startOffsets == null))
            return -1;
        // Objects inside object streams use the container's position, as in getNextOffset.
        if (info.isInObjectStream())
            info = info.getStreamInfo();
        
        // Compared against the ascending offsets.
        long startPos = info.getPos();
        
        // Same search as getNextOffset, returning the index instead of the value.
        for (int i = 0; i < m_startOffsets.length; i++)
        {
            // Example: offsets [500, 900] with position 620 return 1.
            if (startPos < m_startOffsets[i])
                return i;
        }
        // Beyond every recorded offset.
        return -1;
    }

    // This function gets a count of the offsets calculated.
    int getOffsetCount()
    {
        // Zero when no offsets were recorded.
        return (m_startOffsets == null) ? 0 : m_startOffsets.length;
    }

    /**
     * Fills objectids with IDs from every subsection whose offset is at or after the given offset,
     * newest first, stopping at the first older one. Slots already set are kept, so newer entries
     * win, and free entries get generation -1.
     */
    void fillObjectIDs(long offset, CosList objectids)
    throws  PDFCosParseException, IOException, PDFSecurityException
    {
        // Current subsection.
        XRefSubsection subsection;
        // Walks subsections newest first.
        Iterator itor = m_subsections.iterator();
        // Stops early at the first subsection older than offset.
        while (itor.hasNext())
        {
            // Next subsection.
            subsection = (XRefSubsection)itor.next();
            // Example: sections at 5000, 3000 and 1000 with an offset of 3000 process the first
            // two only.
            if (getSubsectionOffset(subsection) < offset)
                break;
            // Object number of entry 0.
            int start = subsection.getStart();
            // Number of entries in this subsection.
            int size = subsection.getEnd() - start;
            // i is the entry index relative to start.
            for (int i = 0; i < size; ++i)
            {
                // Absolute object number.
                int index = start + i;
                // Only empty slots are filled.
                if (objectids.get(index) == null)
                {
                    // The ID stored for this slot.
                    CosObjectID obj_id;
                    // In-use entries carry their real generation.
                    if (subsection.isInUse(i))
                    {
                        // In-use entry.
                        obj_id = new CosObjectID(index, subsection.getGeneration(i));
                    }
                    else
                    {
                        // Free entries are stored with generation -1.
                        obj_id = new CosObjectID(index, -1);
                    }
                    // Stored at the object number as its index.
                    objectids.add(index, obj_id);
                }
            }
        }
    }

    /**
     * A table subsection reports where its entries begin; a stream subsection reports the position
     * of its xref stream object.
     */
    private long getSubsectionOffset(XRefSubsection subsec)
  throws  PDFCosParseException, IOException, PDFSecurityException
    {
        // Table subsections know their own offset.
        if (subsec instanceof TableXRefSubsection)
        {
            // Offset of the first entry byte.
            return ((TableXRefSubsection)subsec).tableOffset;
        }
        else
        {
            // Every other subsection is a stream subsection.
            StreamXRefSubsection ssec = (StreamXRefSubsection)subsec;
            // The xref stream's own object info.
            CosObjectInfo info = ssec.stream.getObjectInfo();
            // Only a position stored directly in the file is meaningful here.
            if (!info.isFree() && !info.isInObjectStream())
            {
                // File offset of the xref stream object.
                return info.getPos();
            }
        }
        // Free or embedded xref stream objects report 0.
        return 0;
    }
    
    // Drops entries not greater than their successor, then stores
    // the remaining offsets in reverse order in m_startOffsets.
    private void sortOffsets(ArrayList al)
    {
        // Expects descending input. Example: [900, 500, 500] loses its second 500 and becomes
        // [500, 900] after reversal.
        for (int i = 0; i < al.size() - 1; i++)
        {
            // An entry not greater than the next one is removed.
            if (((Long)al.get(i)).longValue() <= ((Long)al.get(i + 1)).longValue())
            {
                // remove the duplicate occurrence
                al.remove(i);
            }
        }
        
        // An empty list leaves m_startOffsets null, which the offset lookups treat as "no
        // offsets".
        if (!al.isEmpty())
        {
            // reverse and convert to array
            int size = al.size();
            // The array is rebuilt on every call.
            m_startOffsets = new long[size];
            // Copies in reverse order.
            for (int i=0; i<size; i++)
            {
                // Reverse copy, giving ascending order.
                m_startOffsets[i] = ((Long)al.get(size-i-1)).longValue();
            }
        }
        else
        {
            // No offsets were recorded.
            m_startOffsets = null;
        }
    }

    /**
     * Parses the trailer dictionary that follows an xref table; b is the byte readTableHeader
     * already consumed and must be 't'.
     */
    private CosDictionary readTrailer(byte b)
  throws  PDFCosParseException, IOException, PDFSecurityException,
            PDFIOException
    {
        // Read trailer dictionary.
        CosParseBuffer parseBuff = new CosParseBuffer(m_stream, 128);

    // Verify the "trailer" keyword, then parse the following CosDictionary.

        if (((b) != 't') || (parseBuff.read() != 'r') ||
            (parseBuff.read() != 'a') || (parseBuff.read() != 'i') ||
            (parseBuff.read() != 'l') || (parseBuff.read() != 'e') ||
            ((b = (byte)parseBuff.read()) != 'r'))
        {
            // Spec say trailer must follow xref table.
            throw new
                PDFCosParseException("Expected 'trailer' : " + Long.toString(parseBuff.getPosition() - 1));
        }
        // The local m_trailer only holds the parse result; it is not the field, which
        // readTableChain sets.
        CosObject m_trailer = CosToken.parseObjectPlain(m_document, parseBuff, null);
        // Releases the parse buffer.
        parseBuff.close();
        // Anything other than a dictionary is rejected.
        if (!(m_trailer instanceof CosDictionary))
            throw new PDFCosParseException("Invalid trailer dictionary");
        
        // Returned to readTableChain.
        return (CosDictionary)m_trailer;
    }

    long findStartXRefOffset()
  throws  PDFCosParseException, IOException
    {
        // File offset while scanning backwards.
        long offset;
        // Accumulated startxref value.
        long startXRefOffset;
        // Place value of the current digit.
        long multiplier;
        // Byte at the current offset.
        byte b;
        // Offset of the first '%' of the last %%EOF.
        offset = findEofMarker();
        
        // Walks backwards from the marker to the last digit of the startxref value.
        while (true)
        {
            // Step back one byte.
            --offset;
            // Reads the byte at that offset.
            m_stream.seek(offset);
            // Read as a single byte.
            b = (byte)m_stream.read();
            // The first digit found is the last digit of the number.
            if (ByteOps.isDigit(b))
                break;
        }
        
        // Value built from the digits.
        startXRefOffset = 0;
        // Starts with the units digit.
        multiplier = 1;
        
        // Digits are added right to left with growing place values.
        while (true)
        {
            // Example: "1234" before %%EOF is read as 4, 3, 2, 1, giving 4 + 30 + 200 + 1000 =
            // 1234.
            startXRefOffset += (((char)b) - '0') * multiplier;
            // Next place value.
            multiplier *= 10;
            // Next byte to the left.
            --offset;
            // Reads it.
            m_stream.seek(offset);
            // The loop ends at the first non-digit.
            b = (byte)m_stream.read();
            // The byte before the number ends it.
            if (!ByteOps.isDigit(b))
                break;
        }
        
        // The startxref value.
        return startXRefOffset;
    }

    private long findEofMarker()
  throws  PDFCosParseException, IOException
    {
        // Only the last 1024 bytes, or the whole file if it is shorter, are searched.
        long fileLength = m_stream.length();
        // Size of the tail buffer.
        int stringLength = (fileLength >= 1024) ? 1024 : (int)fileLength;
        // Count of bytes after the marker, reported to the document.
        long trailingBytes = 0;
        // File length, used to turn buffer indexes into file offsets.
        long pos = fileLength;
        // Index scanned backwards.
        int offset = stringLength;
        // offset before the current step.
        int eofIx = stringLength;

        // Tail buffer.
        byte str[] = new byte[stringLength];
        
        // The tail is read once into str.
        m_stream.seek(fileLength - stringLength);
        // The search then runs on the buffer.
        m_stream.read(str, 0, stringLength);
        
        // Search backwards for the EOF marker
        while (offset >= 4)
        {
            // eofIx records the index before this step, so eofIx - offset is the number of bytes
            // the step consumed.
            eofIx = offset;
            // Steps to the next byte to test.
            --offset;
            // The marker is matched backwards, from 'F' to the first '%'.
            if (str[offset] == 'F')
            {
                // Partial matches consume bytes; they are counted below and not tested again.
                --offset;
                // Second letter from the end.
                if (str[offset] == 'O')
                {
                    // Next to the left.
                    --offset;
                    // Third letter from the end.
                    if (str[offset] == 'E')
                    {
                        // Next to the left.
                        --offset;
                        // First '%' from the right.
                        if (str[offset] == '%')
                        {
                            // Next to the left.
                            --offset;
                            // Complete marker.
                            if (str[offset] == '%')
                            {
                                // EOF is found
                                m_document.setTrailingBytes(trailingBytes);
                                // Converts a buffer index to a file offset. Example: a length of
                                // 2000 and '%' at index 1010 give 2000 - 14 = 1986, the same as
                                // 976 + 1010.
                                return pos - (stringLength - offset);
                            }
                        }
                    }
                }
            }
            // A single whitespace byte at the very end is not counted until some other byte has
            // been counted. Example: "%%EOF\nXY\n" counts 3 trailing bytes, while "%%EOF\r\n"
            // counts 0.
            if ((trailingBytes != 0) || (eofIx - offset != 1) || !ByteOps.isWhitespace(str[offset]))
            {
                // Adds every byte this step consumed.
                trailingBytes += eofIx - offset;
            }
        }
        
        // The whole tail was searched without finding the marker.
        throw new PDFCosParseException("could not find %%EOF");
    }

    void disableTrailerEncryption()
  throws  PDFCosParseException, PDFIOException, PDFSecurityException
    {
    // for each trailer that we have in our array we turn off encryption
        if (m_trailers != null)
        {
            // Each trailer is handled on its own.
            for (int i = 0; i < m_trailers.size(); i++)
            {
                // Trailers are stored as dictionaries.
                CosDictionary trailer = (CosDictionary)m_trailers.get(i);
                // Null entries are skipped.
                if (trailer != null)
                {
          // make sure we retain the current state of encryption
          // to restore on a trailer by trailer basis
                    boolean encryptionState =
                        m_document.getEncryption().setEncryptionState(false);
                    // The trailer's /ID array is marked as not encrypted.
                    if (trailer.containsKey(ASName.k_ID))
                    {
                        // Marks the /ID array unencrypted.
                        trailer.getCosArray(ASName.k_ID).setEncryptionState(false);
                    }
                    // The /Encrypt dictionary is marked as well.
                    if (trailer.containsKey(ASName.k_Encrypt))
                    {
                        // Marks /Encrypt unencrypted.
                        trailer.getCosDictionary(ASName.k_Encrypt).setEncryptionState(false);
                    }
                    // Hands back the value returned by the first setEncryptionState call, so the
                    // document's encryption state is restored after each trailer.
                    m_document.getEncryption().setEncryptionState(encryptionState);
                }
            }
        }
    }

    public CosDictionary getLinearizationDictionary()
    throws  PDFCosParseException, PDFSecurityException, PDFIOException,
            IOException
  {
    // Only the first subsection is used, which comes from the newest section.
    Iterator itor = m_subsections.iterator();
    // With no subsections the result is null.
    if ( itor.hasNext() ) {
      // Newest section's first subsection.
      XRefSubsection subsection  = (XRefSubsection)itor.next();
      // First object number of that subsection.
      int start = subsection.start;
      // Reads the object whose number is that subsection's start; null or non-dictionary results
      // give null.
      CosObject o = readObject(getObjectInfo(subsection.start));
      // Holds the dictionary to return.
      CosObject catalog = null;
      // Null when the object is missing or free.
      if ( o != null ) {
        // Must be a dictionary.
        if ( o instanceof CosDictionary ) {
          // The dictionary must contain a Linearized key.
          if( ((CosDictionary)o).containsKey(ASName.create("Linearized")) ) {
            // The object is read a second time, and that copy is returned.
            catalog = readObject(getObjectInfo(subsection.start));
          }else
            return null;
        }
        else return null;
      }else
        return null;
      // The linearization dictionary.
      return (CosDictionary)catalog;
    }
    // No subsections.
    return null;
  }

    //
    // Helper classes.
    //

    private abstract class XRefSubsection
    {
        // Starting object number for this section.
        int start;
        // First object number after this section.
        // (start + number of entries in this section).
        int end;

        // Returns true if object with given ID is in use.
        abstract boolean isInUse(int ix) 
        	throws  PDFCosParseException, IOException, PDFSecurityException;
        // Store ObjectInfo for object id
        abstract CosObjectInfo loadObjectInfo(int ix, CosObjectInfo oi)
        	throws  PDFCosParseException, IOException, PDFSecurityException;
        // Returns generation for the given object in this subection.
        abstract int getGeneration(int ix)
                throws  PDFCosParseException, IOException,
                PDFSecurityException;
        
        // Functions.
        abstract void close() throws IOException;
        
        /**
         * First object number covered.
         */
        final int getStart()
        {
            // First object number covered.
            return this.start;
        }
        /**
         * One past the last object number covered; entry indexes run from 0 to end - start - 1.
         */
        final int getEnd()
        {
            // Exclusive end.
            return this.end;
        }
    }

    // Class to represent a table subsection.
    private class TableXRefSubsection extends XRefSubsection
    {
        // Offset of data in subsection.
        private long tableOffset;
        // Cache data to reduce seeks.
        // Index is the object ID being cached - start.
        private long cachedIndex = -1;
        /**
         * Holds exactly one 20-byte table entry: bytes 0-9 are the offset, 11-15 the generation,
         * and 17 the 'n' or 'f' flag.
         */
        private byte[] cachedData = new byte[20];

        // Construct new table subsection.
        // next_byte is first character different from '\n' in the section header.
        TableXRefSubsection(byte next_byte)
        throws  PDFCosParseException, IOException
        {
            // Reads the "start count" header line; the first byte was already consumed by the
            // caller and is passed in.
            this.start = (int)readNumber(m_stream, next_byte);
            // end = start + count.
            this.end = start + (int)readNumber(m_stream, CosToken.skipWhitespace(m_stream));
            // Consumes the first byte of the first entry, so the position is one past it.
            CosToken.skipWhitespace(m_stream);
            // Tracks the largest end seen across all subsections.
            m_maxObjectNumber = m_maxObjectNumber > end ? m_maxObjectNumber : end;
            // Backs up one byte to point at the first entry. Example: for "0 3" the entries span
            // 60 bytes from here, and the stream is left just past them.
            this.tableOffset = m_stream.getPosition() - 1;
            // Beyond data
            m_stream.seek(this.tableOffset + 20 * (this.end - start));
        }
        
        /**
         * Nothing to release; entries are read from the shared stream on demand.
         */
        void close() throws IOException
        {
        }

        /**
         * Reads entry ix from the stream unless it is the cached one.
         */
        boolean isInUse(int ix)
  throws    PDFCosParseException, IOException
        {
            // Load data into cache if the requested ID is not cached.
            if (ix != this.cachedIndex)
            {
                // 20L keeps the multiplication in long arithmetic for large indexes.
                long offset = this.tableOffset + 20L * ix + 0;
                // Moves the shared stream.
                m_stream.seek(offset);
                // Reads one full entry.
                m_stream.read(cachedData, 0, 20);
                // Only 'n' and 'f' are valid flags.
                byte flag = this.cachedData[17];
                // The cache index is set only for an entry with a valid flag.
                if ((flag == 'n') || (flag == 'f'))
                    // This xref table entry is either used or free.
                    this.cachedIndex = ix;
                else
                    throw new
                  PDFCosParseException("Bad xref table entry");
            }
            // 'n' means in use.
            return (this.cachedData[17] == 'n');
        }

        /**
         * Fills oi from entry ix: a position for in-use entries, or the free state. Null or
         * unassigned infos are returned unchanged.
         */
        CosObjectInfo loadObjectInfo(int ix, CosObjectInfo oi)
  throws  PDFCosParseException, IOException
        {
            // Load data into cache if the requested ID is not cached.
            if ((oi == null) || (!oi.isAssigned()))
                return oi;
            // isInUse already caches the entry, so the reload below normally does not run.
            if (isInUse(ix))
            {
                // Set stream position, except when in cache.
                if (ix != this.cachedIndex)
                {
                    // Same entry arithmetic as isInUse.
                    long offset = this.tableOffset + 20L * ix + 0;
                    // Moves the shared stream.
                    m_stream.seek(offset);
                    // Reads one full entry.
                    m_stream.read(cachedData, 0, 20);
                    // Only 'n' and 'f' are valid flags.
                    byte flag = this.cachedData[17];
                    if ((flag == 'n') || (flag == 'f'))
                        // This xref table entry is either used or free.
                        this.cachedIndex = ix;
                    else
                        throw new
                    PDFCosParseException("Bad xref table entry");
                }
                
                // Example: "0000001234" yields 1234.
                long pos = 0;
                
                // The first ten bytes are the offset digits.
                for (int ndx = 0; ndx < 10; ndx++)
                {
                    // Accumulated as decimal.
                    pos = pos * 10 + (cachedData[ndx] - '0');
                }
                // The position is stored on the info.
                oi.updatePos(pos);
                // Marks the info as having a file position.
                oi.setAddressed();
            }
            else
            {
                // Free entry.
                oi.setFree();
            }
            // The caller's info, updated.
            return oi;
        }

        // Returns generation for the given object in this subection.
        int getGeneration(int ix)
        throws  PDFCosParseException, IOException
        {
            // Load data into cache if the requested ID is not cached.
            if (ix != this.cachedIndex)
            {
                // Same entry arithmetic and caching as isInUse.
                long offset = this.tableOffset + 20L * ix + 0;
                // Moves the shared stream.
                m_stream.seek(offset);
                // Reads one full entry.
                m_stream.read(cachedData, 0, 20);
                
                // Only 'n' and 'f' are valid flags.
                byte flag = cachedData[17];
                // The cache index is set only for a valid entry.
                if ((flag == 'n') || (flag == 'f'))
                    // This xref table entry is either used or free.
                    this.cachedIndex = ix;
                else
                    throw new
                PDFCosParseException("Bad xref table entry");
            }
            // Built from the digits.
            int generation = 0;

            // xxxxxxxxxx ggggg
            // Read the five digits representing the generation number.
            for (int ndx = 11; ndx < 16; ndx++)
            {
                // Example: "00000" gives 0 and "65535" gives 65535.
                generation = generation * 10 + (cachedData[ndx] - '0');
            }
            // Returned for free entries too.
            return generation;
        }

        /**
         * Shows the covered object range.
         */
        public String toString()
        {
            // Uses the start and end fields.
            return "TableXRefSubSection (base=" + start + " end=" + end + ")";
        }
    }

    // Class to represent a stream subsection.
    private class StreamXRefSubsection extends XRefSubsection
    {
        /**
         * Byte offset of this subsection's first entry within the decoded stream data.
         */
        long streamOffset;
        /**
         * Array of the three field widths, shared with the other subsections of the same stream.
         */
        int[] widths;
        /**
         * Total bytes per entry, the sum of the three widths.
         */
        int entrySize;
        /**
         * Byte index of the third field within an entry.
         */
        int field2Offset;
        
        /**
         * The xref stream object, used by getSubsectionOffset to find its file position.
         */
        CosStream stream;
        
        // The byte array to hold stream data.
        byte[] data;
        
        // Construct xref stream sub section.
        StreamXRefSubsection(int base, int size, CosStream strm, InputByteStream stream, long pos, int[] w, int entrySize)
        throws  PDFCosParseException, IOException, PDFSecurityException
        {
            // Object range covered by this chunk.
            this.start = base;
            // Exclusive end.
            this.end = base + size;
            // Tracks the largest end seen.
            m_maxObjectNumber = m_maxObjectNumber > this.end ? m_maxObjectNumber : this.end;
            // Where this chunk's bytes start in the decoded data.
            this.streamOffset = pos;
            // Field widths.
            this.widths = w;
            // Bytes per entry.
            this.entrySize = entrySize;
            // Third field starts after the first two.
            this.field2Offset = w[0] + w[1];
            // The owning stream object.
            this.stream = strm;
            
            // read the entries of this subsection into the data array
            this.data = new byte[size * entrySize];
            // All entries are copied in the constructor, so later lookups do not touch the stream.
            stream.seek(this.streamOffset);
            // Copies size*entrySize bytes.
            stream.read(this.data, 0, size * entrySize);

        }
        
        /**
         * Drops the copied entries; the subsection must not be queried afterwards.
         */
        void close()
        {
            // Frees the entry bytes.
            this.data = null;
        }

        /**
         * Fields are big-endian. Example: with W [1 2 1], the entry 01 00 0F 00 has type 1, offset
         * 15 and generation 0.
         */
        int getGeneration(int ix)
        throws  PDFCosParseException, IOException, PDFSecurityException
        {
            // Stays 0 when the third field is missing.
            int generation = 0;
            // A zero-width third field means generation 0.
            if (this.widths[2] != 0)
            {
                // Start byte of entry ix.
                int base = ix * this.entrySize;
                // Only type 1 entries carry a generation number
                if (getEntryType(ix) == 1)
                {
                    // The third field is accumulated big-endian.
                    for (int i = base + this.field2Offset; i < base + this.entrySize; i++)
                    {
                        // Bytes are masked to unsigned values.
                        generation = (generation << 8) | (this.data[i] & 0xff);
                    }
                }
            }
            // Type 0 and type 2 entries also report 0.
            return generation;
        }

        /**
         * Fills oi according to the entry type; null or unassigned infos are returned unchanged.
         */
        CosObjectInfo loadObjectInfo(int ix, CosObjectInfo oi)
  throws  PDFCosParseException, IOException, PDFSecurityException
        {
            // Null or unassigned infos pass through unchanged.
            if ((oi == null) || !oi.isAssigned())
                return oi;
            // Start byte of entry ix.
            int base = ix * this.entrySize;
            // Check that object is in use
            int type = getEntryType(ix);
            // Type 0 marks a free object.
            if (type == 0)
            {
                // The object is free.
                oi.setFree();
            }
            else if (type == 1)
            {
                // Index into data.
                int i;
                // The object is full.
                long pos = 0;
                // Type 1: the second field is the file offset.
                for (i = base + this.widths[0]; i < base + this.field2Offset; i++)
                {
                    // Big-endian accumulation.
                    pos = (pos << 8) | (this.data[i] & 0xff);
                }
                // The position is stored on the info.
                oi.updatePos(pos);
                // Marks the info as addressed.
                oi.setAddressed();
            }
            else if (type == 2)
            {
                // The object resides in an object stream.
                // Get stream object id and stream ndx.
                int obj = 0, i;
                // Type 2: the second field is the object stream's number, and the third is the
                // index inside it. Example: 02 00 05 03 means object stream 5, index 3.
                for (i = base + this.widths[0]; i < base + this.field2Offset; i++)
                {
                    // Big-endian accumulation of the stream number.
                    obj = (obj << 8) | (this.data[i] & 0xff);
                }
                // Position inside the object stream.
                int ndx = 0;
                // The third field holds the index.
                for (i = base + this.field2Offset; i < base + this.entrySize; i++)
                {
                    // Big-endian accumulation.
                    ndx = (ndx << 8) | (this.data[i] & 0xff);
                }
                // The container's info is looked up or created with generation 0.
                oi.setStreamInfo(m_document.getOrCreateObjectInfo(obj, 0));
                // Records the position inside the stream.
                oi.setStreamNdx(ndx);
                // Marks the info as addressed.
                oi.setAddressed();
            }
            else
            {
                // Any type other than 0, 1 or 2 is an error.
                throw new
               PDFCosParseException("Undefined XRef stream entry type");
            }
            // The caller's info, updated.
            return oi;
        }
        
        // Helper function to get entry type.
        // Returns the type of the object.
        // 0 means the object is free.
        // 1 means the object is full and its position in the file can be found.
        // 2 means the object is in an object stream.
        private int getEntryType(int ix)
        {
            // With a zero-width first field, every entry counts as type 1.
            if (this.widths[0] == 0)
                return 1;
            // Start byte of entry ix.
            int base = ix * this.entrySize;
            // Built from the first field.
            int type = 0, i;
            // The first field is read big-endian.
            for (i = base; i < base + this.widths[0]; i++)
            {
                // Unsigned byte accumulation.
                type = (type << 8) | (this.data[i] & 0xff);
            }
            // Returned as is; values other than 0, 1 and 2 are rejected by loadObjectInfo.
            return type;
        }
        
        /**
         * Type 1 and type 2 entries count as in use.
         */
        boolean isInUse(int ix)
        throws  PDFCosParseException, PDFSecurityException
        {
            // Only type 0 is free.
            return getEntryType(ix) != 0;
        }
    }

    // Functions.
    // Reads successive numbers until terminator is reached.
    // The method will return with the stream pointer located
    // to the next non-numerical char.
    private static long readNumber(InputByteStream stream, byte currentByte)
    throws PDFCosParseException, IOException
    {
        // Scan successive numbers until terminator is reached.
        int factor = 1;
        // The current byte was already read by the caller.
        byte b = currentByte;
        // Skip an optional leading '+'.
        if (b == '+')
        {
            // A leading '+' is consumed and the number continues with the next byte.
            factor = 1;
            // Reads the first digit.
            b = (byte)stream.read();
        }
        // At least one digit is required.
        if (!ByteOps.isDigit(b))
        {
            throw new
                PDFCosParseException("Expected digit : " + Long.toString(stream.getPosition() - 1));
        }
        
        // Accumulated value.
        long n = 0;

            // Example: "12 " yields 12, and the space is pushed back.
            while(ByteOps.isDigit(b)){
        // Decimal accumulation.
        n = n*10 + (b-'0');
                // Reads the next byte.
                b = (byte)stream.read();
        }
            
        // Applies the factor.
        n *= factor;
        // Back off the terminating byte read from the stream.
        stream.unget();
        // The stream is now positioned at the terminating byte.
        return n;
    }

    // constants
    
    // Limit, in bytes of entry data, of a single xref stream subsection.
    private final static int k_XRefStreamLimit = 1024*256;

    // API
    // Returns 0 for an xref table, 1 for an xref stream,
    // 2 for an xref table combined with an xref stream.
    int getXRefType()
    {
      // Set by readXRef and readFromStream; rebuildXRef leaves it unchanged.
      return m_xrefType;
    }

    boolean isEmpty()
    {
        // True when no subsections exist, for example after a rebuild or for an in-memory
        // document.
        boolean result = false;
        // Checks the subsection list.
        if (m_subsections.isEmpty())
        {
            // No subsections.
            result = true;
        }
        // False when at least one subsection exists.
        return result;
    }

    // API
    // Returns the largest object number found in the subsections plus one.
    int getMaxObjectCount()
    {
        // m_maxObjectNumber holds the largest subsection end, so a single subsection "0 12" gives
        // 12 + 1 = 13.
        return m_maxObjectNumber + 1;
    }
  
    // Returns true once readXRef() has completed.
    boolean isParsed()
    {
    // False until readXRef completes; rebuildXRef and readFromStream do not set it.
    return m_parsed;
    }
}
