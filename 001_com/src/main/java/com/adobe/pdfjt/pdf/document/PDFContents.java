/*
 * Wraps a content entry that is either a single content stream or an array of content streams, and
 * offers reading, appending, prepending, replacing and iterating over it through one interface.
 * Each public method first checks which kind of COS object it wraps and takes the stream or array
 * path. Reading an array joins each member's bytes into one sequential InputByteStream, with a
 * linefeed inserted between parts where needed. Writes go through decoded data, and for arrays new
 * streams are created in the owning document and then added or inserted. The inner iterator hands
 * out each stream's decoded data one at a time.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class PDFContents extends PDFCosObject
{

    private PDFContents (final CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    public static PDFContents getInstance (final CosObject cosObj)
        throws PDFInvalidDocumentException
    {

    // A null or COS-null object yields null, so callers must check the result before use.
    if (PDFCosObject.checkNullCosObject(cosObj) == null)
    {
        return null;
    }
        // Reuses a wrapper already cached for this CosObject when there is one, and builds a new
        // wrapper only otherwise.
        PDFContents contents =  PDFCosObject.
            getCachedInstance(cosObj, PDFContents.class);
        if (contents == null)
        {

            contents = new PDFContents(cosObj);
        }
        return contents;
    }

    /**
     *  Creates a new instance of a PDFContents object. The PDFContent is
     *  created as a Cos Stream by this method.
     *  @return  An instance of the PDFContents entry
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     *  @exception  PDFInvalidDocumentException
     */
    public static PDFContents newInstance(final PDFDocument doc)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException
    {

        // The new content is stream-backed, so later addContents calls grow this one stream rather
        // than adding array entries.
        final CosStream cosStream = PDFCosObject.newCosStream(doc);
        return new PDFContents(cosStream);
    }

    /**
     *  Creates a new instance of a PDFContents object. The PDFContent is
     *  created as a Cos Array by this method.
     *  @return  An instance of the PDFContents entry
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     *  @exception  PDFInvalidDocumentException
     */
    public static PDFContents newInstanceArray(final PDFDocument doc)
        throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException
    {

        // The new content is array-backed and starts empty; addContents appends a new stream to it
        // and prependContents inserts one at the front.
        final CosArray cosArray = PDFCosObject.newCosArray(doc);
        return new PDFContents(cosArray);
    }

    /**
     *  Returns the decoded content of the stream as an InputByteStream.
     *  @return InputByteStream
     *  @exception  PDFInvalidDocumentException
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     */
    public InputByteStream getContents()
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        try
        {
            // A single stream is decoded directly. An array is turned into a list of parts by
            // toInputStreams, and the stream manager presents them as one stream read in order.
            // Any other object kind throws PDFInvalidContentException.
            if (getCosObject() instanceof CosStream)
            {
                return getCosStream().getStreamDecoded();
            }
            else if (getCosObject() instanceof CosArray)
            {
                final InputByteStream [] inputStreams = toInputStreams(
                    getCosArray());
                return getStreamManager().getInputByteStream(inputStreams);
            }
            else
            {
                throw new PDFInvalidContentException(
                    "PDFContents should either be " +
                    "a content stream or an array of content streams.");
            }
        }
        catch (final IOException ioe){
            throw new PDFIOException(ioe);
        }
    }

    public boolean hasContents()
    {
        // Only the kind of COS object is checked, not its size, so an empty stream or an empty
        // array still counts as having contents.
        if (getCosObject() instanceof CosStream ||
            getCosObject() instanceof CosArray)
            return true;
        return false;
    }

    /**
     * Builds the ordered list of parts for getContents. When the part just added does not end in
     * '0' or a linefeed, a one-byte linefeed stream goes before the next member. For example, with
     * members A ending in 'Q' and B, the result is [A, linefeed, B]; if A ends in a linefeed, it
     * is [A, B]. A null array returns null, and an empty array returns a zero-length array.
     */
    private InputByteStream [] toInputStreams (final CosArray arrayIn)
        throws PDFIOException
    {
        try
        {
            if (arrayIn == null)
            {
                return null;
            }
            final ArrayList al = new ArrayList();
            for (int ii=0; ii<arrayIn.size(); ++ii)
            {
                try
                {
                    if (ii > 0)
                    {
                        // The last list entry is always a real member here, because a linefeed
                        // part is only ever added just before a member. Its final byte is read by
                        // seeking to length minus one.
                        final InputByteStream ibsLastStream =
                        (InputByteStream) al.get(al.size() - 1);
                        ibsLastStream.seek(ibsLastStream.length() - 1L);
                        final int nLastChar = ibsLastStream.read();

                       /*  if the last stream does not end with '0'
                           or a linefeed, a linefeed is added
                           between it and the next stream
                       */

                       if ((nLastChar == '0') ||
                           (nLastChar == 0x0a))
                        {
                            ; //do nothing
                        }
                        else
                        {
                            final InputByteStream linefeed =
                            getStreamManager().getInputByteStream(new byte [] {0x0a});
                            al.add(linefeed);
                        }
                    }
                    al.add(arrayIn.getStream(ii));
                }
                catch (final PDFException pdfse)
                {
                    // A PDFException raised while reading any member is rethrown as
                    // PDFIOException, keeping its message and cause.
                    throw new PDFIOException ("Error with Cos Array (" +
                        pdfse.getMessage() + ").", pdfse);
                }
                }
            // Copies into a typed array in the same order. Null list entries are left as null
            // slots.
            final InputByteStream []  arr = new InputByteStream[al.size()];
            for (int i =0; i < arr.length; i++)
            {
                if (al.get(i) != null)
                {
                    arr[i] = (InputByteStream) al.get(i);
                }
            }

            return arr;
        }
        catch (final IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
    }

    /**
     * When the existing decoded data is missing or empty, the new input simply becomes the
     * stream's data. Otherwise the old bytes, a carriage return (0x0d), and then the new bytes are
     * written to a growable buffer, initially sized to the old length. The buffer is then turned
     * back into an input stream and stored. The separator stops the last token of the old data
     * from running into the first token of the new data.
     */
    private void appendToStream (final InputByteStream ibsIn,
        final CosStream cosStream)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, IOException
    {
        final InputByteStream oldStream = cosStream.getStreamDecoded();
        if ((oldStream == null) || (oldStream.length() == 0))
        {
            if (oldStream != null)
                oldStream.close();
            cosStream.newDataDecoded(ibsIn);
        }
        else
        {

            OutputByteStream obsNew = null;
            InputByteStream ibsResult = null;
            obsNew = getStreamManager().getOutputByteStreamClearDocument(
                ByteWriterFactory.Fixed.GROWABLE, oldStream.length());

            //Copying old stream and a white space
            IO.copy(oldStream, obsNew);
            obsNew.write(0x0d);

            //Now the new stream should be appended here
            IO.copy(ibsIn, obsNew);
            ibsResult = obsNew.closeAndConvert();
            obsNew = null;
            cosStream.newDataDecoded(ibsResult);
        }
    }

    /**
     * Stores ibsIn followed directly by the existing decoded bytes, with no separator byte between
     * them. On every path that reads or combines data, ibsIn is closed if something fails. After a
     * successful combine, both inputs are closed.
     */
    private void prependToStream (final InputByteStream ibsIn,
        final CosStream cosStream)
        throws PDFCosParseException, PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, IOException
    {
        InputByteStream oldStream = null;
        try
        {
            oldStream = cosStream.getStreamDecoded();
        }
        catch (final Exception e)
        {
            // If decoding the existing data fails, the caller's stream is closed first, ignoring
            // any close error. The failure is then rethrown as PDFIOException.
            try
            {
                if (ibsIn != null)
                {
                    ibsIn.close();
                }
            }
            catch (final IOException eclose)
            {
            }
            throw new PDFIOException(e);
        }

        if ((oldStream == null) || (oldStream.length() == 0))
        {
            // If closing an empty old stream fails, ibsIn is closed and the original IOException
            // is rethrown, so neither stream stays open.
            try
            {
                if (oldStream != null)
                    oldStream.close();
            }
            catch (final IOException e)
            {
                if (ibsIn != null)
                {
                    try
                    {
                        ibsIn.close();
                    }
                    catch (final IOException ex)
                    {
                    }
                }
                throw e;
            }
            cosStream.newDataDecoded(ibsIn);
        }
        else
        {
            InputByteStream ibsResult = null;
            OutputByteStream obsNew = null;
            try
            {
                // A size hint of -1 is passed because the combined length is not computed before
                // copying.
                obsNew = getStreamManager().getOutputByteStreamClearDocument(
                    ByteWriterFactory.Fixed.GROWABLE, -1);
                IO.copy(ibsIn, obsNew);
                IO.copy(oldStream, obsNew);
            }
            finally
            {
                // The nested finally closes oldStream even when closing ibsIn throws.
                try
                {
                    if (ibsIn != null)
                        ibsIn.close();
                }
                finally
                {
                    if (oldStream != null)
                        oldStream.close();
                }
            }
            // Runs only if both copies succeeded, since any copy failure propagates after the
            // closes above. closeAndConvert turns the written bytes into the input stream that
            // replaces the data.
            ibsResult = obsNew.closeAndConvert();
            obsNew = null;
            cosStream.newDataDecoded(ibsResult);
        }
    }

    /** This PDFContents can be eiter a CosStream or a CosArray. If it is a
        CosStream, the additional contents are appended to that Stream. otherwise
        this additional content is appended to the CosArray as a new CosStream

        @param ibsIn this additional content to be appended to this content.

        @exception PDFInvalidDocumentException
        @exception PDFIOException
        @exception PDFSecurityException
     */
    public void addContents (final InputByteStream ibsIn)
        throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        try
        {
            // Zero-length input changes nothing. ibsIn must not be null because its length is read
            // first. If the object is neither a stream nor an array, the call also does nothing.
            if (ibsIn.length() > 0)
            {
                if (getCosObject() instanceof CosStream)
                {
                    appendToStream(ibsIn, getCosStream());
                }
                else if (getCosObject() instanceof CosArray)
                {
                    // An array gets a fresh stream, created in the owning document, holding the
                    // input and added as the last member. No separator byte is written here;
                    // getContents inserts a linefeed where needed when it joins the members.
                    final CosArray cosArray = getCosArray();
                    final CosStream cosStream = PDFCosObject.
                        newCosStream(getPDFDocument());
                    cosStream.newDataDecoded(ibsIn);
                    cosArray.add(cosStream);
                }
            }
        }
        catch (final IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
    }

    /**
     *  Give new content to replace the old content of the CosStream
     *  @param ibsIn The new content
     *  @exception  PDFInvalidDocumentException
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     */
    public void setContents(final InputByteStream ibsIn)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // A stream has its decoded data replaced outright. An array is emptied through its
        // iterator and then given one new stream, created by the array's own document, that holds
        // ibsIn. Any other object kind is left unchanged.
        if (getCosObject() instanceof CosStream)
            getCosStream().newDataDecoded(ibsIn);
        else if (getCosObject() instanceof CosArray)
        {

            final CosArray cosArray = getCosArray();
            final java.util.Iterator iter = cosArray.iterator();

            // Remove all elements of the array and add a single new stream
                while (iter.hasNext())
            {
                iter.next();
                iter.remove();
            }
            final CosStream streamNew = cosArray.getDocument().
                createCosStream();
            streamNew.newDataDecoded(ibsIn);
            cosArray.add(streamNew);
        }
    }

    /**
     *  Prepends the given content to this content. If this is a CosStream,
     *  the content is put before the existing data; otherwise it is inserted
     *  at the start of the CosArray as a new CosStream.
     *  @param ibsIn The content to be prepended.
     *  @exception  PDFInvalidDocumentException
     *  @exception  PDFIOException
     *  @exception  PDFSecurityException
     */
    public void prependContents(final InputByteStream ibsIn)
        throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // A stream-backed content is combined in place by prependToStream. An array-backed content
        // gets a new stream that holds ibsIn and is placed at index 0.
        try
        {
            if (getCosObject() instanceof CosStream)
            {
                prependToStream(ibsIn, getCosStream());
            }
            else if (getCosObject() instanceof CosArray)
            {
                final InputByteStream ibsOld = null;
                InputByteStream ibsResult = null;
                final CosArray cosArray;
                final CosStream cosStream;
                // If fetching the array or creating the new stream fails, ibsIn is closed,
                // ignoring close errors, and the same exception type is rethrown in each of the
                // three handlers.
                try
                {
                    cosArray = getCosArray();

                    cosStream =
                    PDFCosObject.newCosStream(getPDFDocument());
                }
                catch (final PDFInvalidDocumentException e)
                {
                    try
                    {
                        if (ibsIn != null)
                            ibsIn.close();
                    }
                    catch (final IOException eclose)
                    {
                    }
                    throw e;
                }
                catch (final PDFIOException e)
                {
                    try
                    {
                        if (ibsIn != null)
                            ibsIn.close();
                    }
                    catch (final IOException eclose)
                    {
                    }
                    throw e;
                }
                catch (final PDFSecurityException e)
                {
                    try
                    {
                        if (ibsIn != null)
                            ibsIn.close();
                    }
                    catch (final IOException eclose)
                    {
                    }
                    throw e;
                }
                cosStream.newDataDecoded(ibsIn);

                // Shifts every member up one slot to free index 0. The last member is duplicated
                // at index size, and then each slot copies from the one before it, working
                // downward. With [A,B,C]: add gives [A,B,C,C], ii=2 gives [A,B,B,C], ii=1 gives
                // [A,A,B,C], and the set at 0 gives [N,A,B,C]. The last member is read with
                // getCosStream, so it must be a stream.
                final int nArraySize = cosArray.size();
                if ( 0 < nArraySize)
                {
                    cosArray.add(nArraySize,
                                 cosArray.getCosStream(nArraySize - 1));

                    for (int ii=nArraySize - 1; 0 < ii; ii--)
                        cosArray.set(ii, cosArray.get(ii - 1));

                }

                cosArray.set(0, cosStream);
            }
        }
        catch (final IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
    }

    public PDFContentStreamsIterator listIterator()
    {
        return new PDFContentStreamsIterator();

    }

    /**
     * Gives read-only list iteration over the content streams, with each element returned as
     * freshly decoded data. For an array, each call is passed to a list iterator over the
     * CosArray. A single stream is treated as a one-element list tracked by position, and any
     * other object kind as an empty list. add, set and remove always throw
     * UnsupportedOperationException.
     */
    public class PDFContentStreamsIterator implements ListIterator<InputByteStream>
    {
        /**
         * When true, every call goes to arrayIter; when false, position and total stand in for it.
         */
        private boolean isArray;

        /**
         * Fixed when the iterator is built: 1 for a single stream and 0 for anything else. It is
         * read only outside the array case.
         */
        private int total;

        /**
         * Used only when not iterating an array. It stays within 0..total, going 0 to 1 on next
         * and back on previous.
         */
        private int position;

        public ListIterator arrayIter;

        PDFContentStreamsIterator()
        {
            if (PDFContents.this.getCosObject() instanceof CosArray)
            {
                this.isArray = true;
                this.total = PDFContents.this.getCosArray().size();
                this.arrayIter = PDFContents.this.getCosArray().listIterator();
            }
            else
            if (PDFContents.this.getCosObject() instanceof CosStream)
            {
                this.isArray = false;
                this.total = 1;
                this.arrayIter = null;
            }
            else
            {
                this.isArray = false;
                this.total = 0;
                this.arrayIter = null;
            }
            this.position = 0;
        }

        /**
         * For a single stream this is 0 once the element has been returned, and -1 before that.
         */
        public int previousIndex()
        {
            if (this.isArray)
                return this.arrayIter.previousIndex();
            else
                return (this.position > 0) ? 0 : -1;
        }

        /**
         * Outside the array case position never exceeds total, so this returns position: 0 before
         * the element, then 1 after it, or 0 when empty.
         */
        public int nextIndex()
        {
            if (this.isArray)
                return this.arrayIter.nextIndex();
            else
                return (this.position < this.total ) ? this.position : this.total;
        }

        public boolean hasNext()
        {
            if (this.isArray)
                return this.arrayIter.hasNext();
            else
                return this.position < this.total;
        }

        /**
         * Array elements are cast to CosStream and decoded on each call, so calling next again on
         * the same element decodes it again. A PDFException is wrapped in NoSuchElementException
         * with its cause kept, because next cannot throw checked exceptions.
         */
        public InputByteStream next()
        {
            try
            {
                if (this.isArray)
                {
                    return ( (CosStream)this.arrayIter.next()).
                        getStreamDecoded();
                }
                else
                {
                    if (!this.hasNext())
                        throw new NoSuchElementException();
                    position++;
                    return PDFContents.this.getCosStream().getStreamDecoded();
                }
            }
            catch(final PDFException e)
            {
                final NoSuchElementException nsee =
                    new NoSuchElementException(
                        "Error occured while getting next element."
                        );
                nsee.initCause(e);
                throw nsee;
            }
        }

        public boolean hasPrevious()
        {
            if (this.isArray)
                return this.arrayIter.hasPrevious();
            else
                return this.position > 0;
        }

        /**
         * Mirrors next. Following the ListIterator cursor rules, previous right after next returns
         * the same stream again.
         */
        public InputByteStream previous()
            {
                try
                {
                    if (this.isArray)
                        return ((CosStream) this.arrayIter.previous()).
                            getStreamDecoded();
                    else
                    {
                        if (!this.hasPrevious())
                        throw new NoSuchElementException();
                        this.position--;
                        return PDFContents.this.getCosStream().getStreamDecoded();
                    }
                }
                catch(final PDFException e)
                {
                    final NoSuchElementException nsee =
                        new NoSuchElementException(
                            "Error occured while getting next element."
                            );
                    nsee.initCause(e);
                    throw nsee;
                }
            }

            /**
             * The list cannot be changed through this iterator.
             */
            public void remove()
            {
                throw new UnsupportedOperationException();
            }

            public void set(final InputByteStream o)
            {
                throw new UnsupportedOperationException();
            }

            public void add(final InputByteStream o)
            {
                throw new UnsupportedOperationException();
            }
        }

   /**
    * Internally loops throught CosArray or CosStream
    * (whatever was set) and changes the ending filter list.
    *
    * @param list CosArray for revised list
    * @throws PDFCosParseException
    * @throws PDFIOException
    * @throws IOException
    */
   public void setOutputFiltersList(CosArray list)
      throws PDFCosParseException, PDFIOException, IOException, PDFSecurityException
   {
      // Applies the same filter list to the single stream, or to each member of an array, with
      // each member cast to CosStream. Other object kinds are left unchanged.
      CosObject obj = this.getCosObject();
      if (obj instanceof CosStream) ((CosStream)obj).setOutputFiltersList(list);
      if (obj instanceof CosArray)
      {
         for (Iterator it = ((CosArray)obj).iterator();it.hasNext();)
         {
            CosStream currStream = (CosStream)it.next();
            currStream.setOutputFiltersList(list);
         }
      }
  }
}
