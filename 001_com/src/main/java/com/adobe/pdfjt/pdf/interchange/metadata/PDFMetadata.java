/*
 * Wraps a PDF stream that holds XMP metadata and gets its bytes in and out. getInstance reuses a
 * cached wrapper for an existing COS object, while both newInstance overloads first build a fresh
 * stream whose dictionary has Type Metadata and Subtype XML, then fill it with data. getData does
 * not copy the whole stream: it decodes it, finds the x:xmpmeta element (or the x:xapmeta element
 * if that fails) with byte-pattern searches, and copies only that slice. getXMLData copies the
 * whole stream, and setData replaces its contents with padded bytes.
 */
package com.adobe.pdfjt.pdf.interchange.metadata;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.PaddedInputByteStream;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.Utility;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.io.IOException;
import java.io.InputStream;

public class PDFMetadata extends com.adobe.pdfjt.pdf.document.PDFCosStream
{
    /**
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException When this constructor encounters a problem loading the CosObject from the underlying representation
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFIOException When this constructor encounters a problem loading the CosObject from the underlying representation
     *
     * @throws com.adobe.pdfjt.core.exceptions.PDFSecurityException When this constructor encounters a problem loading the CosObject from the underlying representation
     */
    private PDFMetadata(CosObject param)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(param);
    }

    public static PDFMetadata getInstance(CosObject param)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null result from checkNullCosObject yields null, and no wrapper is built.
        if(checkNullCosObject(param) == null) return null;
        // Reuses a wrapper already cached for this COS object; a new one is built only when none
        // exists.
        PDFMetadata ret_val = getCachedInstance(param, PDFMetadata.class);
        if(ret_val == null) ret_val = new PDFMetadata(param);
        return ret_val;
    }

    // Creates an empty metadata stream with Type Metadata and Subtype XML
    private static PDFMetadata newMetadata(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosStream cosStream = PDFCosObject.newCosStream(doc);
        PDFMetadata ret_val = new PDFMetadata(cosStream);
        ret_val.setDictionaryNameValue(ASName.k_Type, ASName.k_Metadata);
        ret_val.setDictionaryNameValue(ASName.k_Subtype, ASName.k_XML);
        return ret_val;
    }

    public static PDFMetadata newInstance(PDFDocument doc, InputByteStream data)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        // A null source returns null before newMetadata runs, so no empty stream is made in the
        // document.
        if(data == null) return null;
        PDFMetadata ret_val = newMetadata(doc);
        try
        {
            // The bytes are stored as given, with no padding, unlike the InputStream overload.
            ret_val.setStreamData(data.toInputStream());
            return ret_val;
        }
        catch(IOException x)
        {
            throw new PDFIOException(x);
        }
    }

    public static PDFMetadata newInstance(PDFDocument doc, InputStream data, int padding)
        throws PDFInvalidXMLException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        PDFMetadata ret_val = newMetadata(doc);
        // The padding value has the same meaning here as in setData, which does the copying.
        ret_val.setData(data, padding);
        return ret_val;
    }

    //-------------Method getData--------------------------------------------
    /**
     * Writes the x:xmpmeta element of the metadata stream to the given stream.
     *
     * @return boolean value true if successful
     */
    public boolean getData(java.io.OutputStream os)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            InputByteStream data = getMetadataSlice();
            // False means neither the x:xmpmeta nor the x:xapmeta start tag was found.
            if(data == null) return false;
            com.adobe.internal.io.stream.IO.copy(data, os);
            data.close();
            data = null;
            return true;
        }
        // Stream errors
        catch(java.io.IOException x)
        {
            throw new PDFIOException(x);
        }
     }

    private InputByteStream getMetadataSlice()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      try{
        // Searches run on the decoded bytes, so tags are matched after any stream filters are
        // removed.
        InputByteStream fullData = getCosStream().getStreamDecoded();
        long[] dataStartFinish = findMetadataRange(fullData);
        if(null == dataStartFinish || 2 != dataStartFinish.length || -1 == dataStartFinish[0] || -1 == dataStartFinish[1])
          return null;

        // The end offset is inclusive, so the length is end - start + 1; for example, start 10 and
        // end 50 give a 41-byte slice.
        InputByteStream retVal = fullData.slice(dataStartFinish[0], dataStartFinish[1] - dataStartFinish[0] + 1);
        fullData.close();
        fullData = null;

          return retVal;
      }
      catch(java.io.IOException x)
      {
          throw new PDFIOException(x);
      }
    }

    /**
     * Start tags have no closing '>', so a start tag still matches when attributes follow the
     * element name.
     */
    private static final byte[] startTagFirst = {'<', 'x', ':', 'x', 'm', 'p', 'm', 'e', 't', 'a'};
    private static final byte[] startTagSecond = {'<', 'x', ':', 'x', 'a', 'p', 'm', 'e', 't', 'a'};

    private static final byte[] endTagFirst = {'<', '/', 'x', ':', 'x', 'm', 'p', 'm', 'e', 't', 'a'};
    private static final byte[] endTagSecond = {'<', '/', 'x', ':', 'x', 'a', 'p', 'm', 'e', 't', 'a'};

    /**
     * Searched for after the closing tag so that the returned range ends on that tag's final '>'.
     */
    private static final byte[] endMarker = {'>'};

    private long[] findMetadataRange(InputByteStream inStrm) throws IOException
    {
        long[] retVal={-1, -1};

        // The xmpmeta spelling is tried first; the xapmeta pair is searched only when the first
        // result has a -1 bound.
        long[] rangeFirst = findTaggedRange(inStrm, startTagFirst, endTagFirst);
        if(null == rangeFirst || 2 != rangeFirst.length || -1 == rangeFirst[0] || -1 == rangeFirst[1])
          rangeFirst = findTaggedRange(inStrm, startTagSecond, endTagSecond);
        retVal = rangeFirst;

        return retVal;
    }

    private long[] findTaggedRange(InputByteStream inStrm, byte[] start, byte[] end) throws IOException
    {
        long[] retVal = {-1, -1};

        // Rewinding is needed because the xapmeta retry reuses the stream after the first search
        // has advanced it.
        inStrm.seek(0);

        int[] nextActionTable = Utility.ComputeKMPNextArray(start);
        // startLoc is the offset of the first start-tag match, or -1 when there is none.
        long startLoc = Utility.KMPFindFirst(start, nextActionTable, inStrm);
        if(-1 != startLoc)
        {
            nextActionTable = Utility.ComputeKMPNextArray(end);
            long endLoc = -1;

            // There is no seek between the two searches, so this one resumes wherever the start
            // search left the stream.
            endLoc = Utility.KMPFindFirst(end, nextActionTable, inStrm);

            if(-1 != endLoc)
            {
              // Seeking to the closing tag and searching for '>' moves the end to that tag's last
              // byte; "</x:xmpmeta>" at offset 100 gives an end of 111.
              inStrm.seek(endLoc);
              nextActionTable = Utility.ComputeKMPNextArray(endMarker);
              endLoc = Utility.KMPFindFirst(endMarker, nextActionTable, inStrm);
            }

            // If the closing tag or its '>' is missing, the range runs to the stream's last byte.
            if(-1 == endLoc)
              endLoc = inStrm.length()-1;

            // Both bounds are set only when the start tag was found; otherwise the result stays
            // {-1, -1}.
            retVal[0] = startLoc;
            retVal[1] = endLoc;
        }

        return retVal;
    }

    //-------------Method setData--------------------------------------------
    /**
     * Replaces the stream data with the content of the given stream, padded by the given amount.
     */
    public void setData(java.io.InputStream inStream, final int padding)
        throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException
    {
        try
        {
         // The buffer can grow, and available() only sizes it at the start, so input longer than
         // that figure still fits.
         OutputByteStream obs = getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, inStream.available());
         IO.copy(inStream, obs);
          // The copied bytes are wrapped in a stream that adds the caller's padding.
          PaddedInputByteStream ibs = new PaddedInputByteStream(obs.closeAndConvert(), 32, padding);
         obs=null;

         // The padded bytes become the stream's new decoded data, replacing any earlier contents.
         getCosStream().newDataDecoded(ibs);
         ibs=null;
        }
        catch(IOException iox)
        {
            throw new PDFIOException(iox);
        }
    }

    /**
     * Copies the whole stream data, unlike getData() which only writes the x:xmpmeta element.
     *
     * @return boolean value true of successful
     */
    public boolean getXMLData(java.io.OutputStream os)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosStream().copyStream(os, false);
    }


    /**
     * The Type entry, k_Metadata for a well-formed metadata stream, or null when missing.
     */
    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }
}
