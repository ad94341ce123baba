/*
 * Moves XFA XML between a PDF form's XFA entry and caller-supplied streams. The entry is stored
 * either as one stream or as an array of named packets, and most methods branch on which form is
 * present. Export paths copy decoded packet bytes into memory, wrap them through the document's
 * stream manager, and run them through a SAX filter or an XMLUtils extractor. Import paths parse
 * the existing XML through an inserting or replacing XMLReader into an OutputByteStream, then
 * write the result back with setStreamData or add it as a new packet. All members are static, and
 * temporary streams are closed in nested finally blocks so that each close still runs when an
 * earlier one throws.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.core.util.Utility;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAArray;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAStream;
import com.adobe.pdfjt.services.impl.ServicesUtil;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.xml.XMLElemContentReplacer;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PDFFormSupport {
  /**
   * Private, so the class is reached only through its static methods.
   */
  private PDFFormSupport()
  {
  }

  /**
   * Exports all contained XFA data into the OutputStream provided by the
   * caller.
   * 
   * @param form
   *          A PDF document's form
   * @param xfaData
   *          The XFA data as XML. We don't setStreamData or de-/encrypt. The
   *          caller is responsible to close xfaData after this call!
   * @return True if there were output parts written to the OutputStream.
   */
  public static boolean
  exportXFAData( PDFInteractiveForm form, OutputStream xfaData )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFInvalidXMLException
  {
    // Stays false when the form is null, when no packet name matches, or when the filter writes
    // nothing.
    boolean result = false;

    // Both streams are declared outside the try so the finally block can close whichever of them
    // was opened, on any exit path.
    InputByteStream xfaStream = null;
    ByteArrayOutputStream dataset = null;

    try {
      if( form == null ) {
        return result;
      }

      if( form.xfaIsArray()) {
        final PDFXFAArray xfaArray = form.getXFAAsArray();
        // Pattern bytes searched for inside each packet name.
        final byte[] content = {'d', 'a', 't', 'a', 's', 'e', 't', 's'};
        // Failure table handed to KMPFindFirst together with the pattern; it has one entry per
        // pattern byte.
        final int[] failure = new int[] {-1, 0, 0, 0, 0, 0, 0, 0};

        // take the first packet whose name contains "datasets"
        for( int i = 0; i < xfaArray.getNumPackets(); i++ ) {
          // KMPFindFirst returns -1 when there is no match, so any other value means the name
          // contains the pattern at some position, not only as the whole name. getBytes uses the
          // platform default charset.
          if( Utility.KMPFindFirst( content, failure,
                                    xfaArray.getPacketName( i ).getBytes()) != -1 ) {
            final PDFStream datasets = xfaArray.getStream( i );
            // getLength is a long, so it is clamped to Integer.MAX_VALUE before the cast; a larger
            // length would otherwise wrap to a negative capacity, which ByteArrayOutputStream
            // rejects. It is only an initial capacity, and the buffer still grows as data is
            // written.
            dataset = new ByteArrayOutputStream( (int)( datasets.getLength() <= Integer.MAX_VALUE
                                                                               ? datasets.getLength()
                                                                               : Integer.MAX_VALUE ));
            // Decoded packet bytes are buffered in memory and then rewrapped as an InputByteStream
            // owned by the form's stream manager.
            datasets.getStreamData( dataset );
            xfaStream = form.getStreamManager().getInputByteStream(
                                                                    dataset.toByteArray() );
            // Only the first matching packet is exported; later matches are ignored.
            break;
          }
        }
      }
      else if( form.xfaIsStream()) {
        // In the single-stream form the whole XFA document is read, and the filter below picks out
        // the datasets element.
        xfaStream = getStreamFromXFAStream( form.getXFAAsStream());
      }
      else {
        // Neither an array nor a stream: the forms dictionary is malformed, so the method throws
        // instead of returning false.
        throw new PDFInvalidDocumentException(
                                               "Invalid object for the XFA entry in the forms dictionary." );
      }

      // Reached with null only in the array form when no packet name matched; nothing has been
      // written to xfaData.
      if( xfaStream == null ) {
        return result;
      }

      final XfaElementFilter filter = new XfaElementFilter( true,
                                                            "xfa:datasets" );
      // Parses the XFA bytes through the filter as an XMLReader and serialises the filtered events
      // into the caller's stream, which is left open.
      ServicesUtil.transformToXML( filter, xfaStream.toInputStream(), xfaData );

      // Closed and nulled here so the finally block does not close it a second time.
      xfaStream.close();
      xfaStream = null;

      // hasOutput reports whether the filter passed anything through, which tells a written
      // datasets element apart from an empty result.
      if( filter.hasOutput()) {
        result = true;
      }
    }
    catch( final IOException e ) {
      // Checked IOExceptions from reading or transforming are rethrown as the library's
      // PDFIOException.
      throw new PDFIOException( e );
    }
    finally {
      // Close failures are swallowed so they cannot replace an exception already leaving the try;
      // the nested finally still closes dataset when closing xfaStream fails.
      try {
        if( xfaStream != null ) {
          xfaStream.close();
        }
      }
      catch( final IOException e ) {
        // ignore here, there's either no exception, or if there was one,
        // once thrown it's "final"
      }
      finally {
        if( dataset != null ) {
          try {
            dataset.close();
          }
          catch( final IOException e ) {
            // see above
          }
        }
      }
    }

    return result;
  }

  /**
   * Imports the XML tag into the XFA package of a PDF document, where it may
   * already exist or not. The existing element will be replaced when tagName is
   * already present at the right xfa package packetName. If the tagName wasn't
   * found, it will be inserted as last element in the xfa package packetName.
   * If the package packetName wasn't found in the XFAArray, a new package will
   * be added, with content as element. There will be no error, if tagName
   * exists, but multiple times.
   */
  public static void
  importXFAData( PDFInteractiveForm form, String packetName, String tagName,
                 InputStream xmlTag )
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException,
           PDFSecurityException
  {
    // replace=false selects XfaDataInserter, which replaces or appends the whole element.
    importXFAContentInternal( form, packetName, tagName, xmlTag, false );
  }

  /**
   * As importXFAData, but only replaces the content of the XML elementtag
   * tagName. If there was no tag, it will be inserted. The XML tag, or it's
   * content, in xmlTag must be well formed.
   */
  public static void
  importXFADataContent( PDFInteractiveForm form, String packetName,
                        String tagName, InputStream xmlContent )
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException,
           PDFSecurityException
  {
    // replace=true selects XMLElemContentReplacer, which swaps only the element's content.
    importXFAContentInternal( form, packetName, tagName, xmlContent, true );
  }

  /**
   * Shared body of both import methods. A null form or null content returns silently and leaves
   * the document unchanged.
   */
  private static void
  importXFAContentInternal( PDFInteractiveForm form, String packetName,
                            String tagName, InputStream xmlContent,
                            boolean replace )
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException,
           PDFSecurityException
  {
    if( form == null ) {
      return;
    }

    if( xmlContent == null ) {
      return;
    }

    ByteArrayOutputStream xfaBytes = null;
    ByteArrayInputStream xfaIn = null;
    XMLReader insertingContentHandler = null;
    OutputStream xfaOut = null;
    InputByteStream inXMLStream = null;

    try {
      // available() is only an estimate of the remaining bytes; here it just sizes the growable
      // output buffers.
      final int inXMLStreamLength = xmlContent.available();
      final PDFDocument pdf = form.getPDFDocument();

      // The reader built here is used by the single-stream branch; the array branch builds its own
      // reader inside transformAndSliceXFAStream.
      if( replace ) {
        insertingContentHandler = new XMLElemContentReplacer( tagName,
                                                              xmlContent );
      }
      else {
        insertingContentHandler = new XfaDataInserter( form, tagName,
                                                       xmlContent );
      }

      // Single-stream form: the whole XFA document is parsed, modified and written back in one
      // pass.
      if( form.xfaIsStream()) {
        final PDFXFAStream xfaStream = form.getXFAAsStream();
        // Same long-to-int capacity clamp as in exportXFAData.
        xfaBytes = new ByteArrayOutputStream( (int)( xfaStream.getLength() <= Integer.MAX_VALUE
                                                                                               ? xfaStream.getLength()
                                                                                               : Integer.MAX_VALUE ));
        xfaStream.getStreamData( xfaBytes );
        xfaIn = new ByteArrayInputStream( xfaBytes.toByteArray());

        // The capacity hint is the existing size plus the incoming size, e.g. 4000 + 500 = 4500
        // bytes; GROWABLE lets it grow past that if the result is larger.
        final OutputByteStream out = form.getStreamManager().getOutputByteStreamDecryptedDocument(
                                                                                                   ByteWriterFactory.Fixed.GROWABLE,
                                                                                                   xfaBytes.size() + inXMLStreamLength );
        xfaOut = out.toOutputStream();

        // Reads xfaIn through the inserting or replacing reader and writes the modified XML to
        // xfaOut.
        ServicesUtil.transformToXML( insertingContentHandler, xfaIn, xfaOut );

        // Read the data only after closing the output byte stream.
        inXMLStream = out.closeAndConvert();
        // Replaces the XFA stream's contents with the rewritten document.
        xfaStream.setStreamData( inXMLStream.toInputStream());

      } // Stream
      else if( form.xfaIsArray()) {
        final PDFXFAArray xfaArray = form.getXFAAsArray();
        // Looks up the packet by name; -1 means no packet has that name.
        final int insertIndex = xfaArray.find( new ASString( packetName ));

        // Existing packet: its own bytes are the source document, and the transformed output is
        // sliced to begin just before tagName.
        if( insertIndex != -1 ) {
          final PDFStream xfaStream = xfaArray.getStream( insertIndex );
          xfaBytes = new ByteArrayOutputStream( (int)( xfaStream.getLength() <= Integer.MAX_VALUE
                                                                                                 ? xfaStream.getLength()
                                                                                                 : Integer.MAX_VALUE ));
          xfaStream.getStreamData( xfaBytes );
          xfaIn = new ByteArrayInputStream( xfaBytes.toByteArray());

          // The capacity hint here is only the incoming length, since the buffer is GROWABLE.
          inXMLStream = transformAndSliceXFAStream(
                                                    form,
                                                    xfaIn,
                                                    tagName,
                                                    xmlContent,
                                                    form.getStreamManager().getOutputByteStreamDecryptedDocument(
                                                                                                                   ByteWriterFactory.Fixed.GROWABLE,
                                                                                                                   inXMLStreamLength ),
                                                    replace );

          // Overwrites the packet with the sliced result.
          xfaStream.setStreamData( inXMLStream.toInputStream());
        } // existing packet
        else {
          // No such packet: the transform runs with a null source document, and the sliced output
          // becomes the body of a new packet.
          inXMLStream = transformAndSliceXFAStream(
                                                    form,
                                                    null,
                                                    tagName,
                                                    xmlContent,
                                                    form.getStreamManager().getOutputByteStreamDecryptedDocument(
                                                                                                                   ByteWriterFactory.Fixed.GROWABLE,
                                                                                                                   inXMLStreamLength ),
                                                    replace );

          final PDFStream newXFAPacket = PDFStream.newInstance( pdf );

          // The new packet gets a Flate output filter, so it is stored compressed.
          final PDFFilterFlate mFilterFlate = PDFFilterFlate.newInstance( pdf,
                                                                          null );
          final PDFFilterList filters = PDFFilterList.newInstance( pdf );
          filters.add( mFilterFlate );
          newXFAPacket.setOutputFilters( filters );
          newXFAPacket.setStreamData( inXMLStream.toInputStream());

          // Registers the new stream in the XFA array under packetName.
          xfaArray.insert( new ASString( packetName ), newXFAPacket );
        }

      } // Array
    }
    catch( final IOException e ) {
      // Wraps IOExceptions from available(), reading the stream data or transforming.
      throw new PDFIOException( "Unable to read XML Stream.", e );
    }
    finally {
      // Closes inXMLStream, xfaOut, xfaIn and xfaBytes in that order; each nested finally makes
      // the next close run even if the previous one threw, and an IOException from any close is
      // rethrown as PDFIOException.
      try {
        try {
          try {
            try {
              if( inXMLStream != null ) {
                inXMLStream.close();
              }
            }
            finally {
              if( xfaOut != null ) {
                xfaOut.close();
              }
            }
          }
          finally {
            if( xfaIn != null ) {
              xfaIn.close();
            }
          }
        }
        finally {
          if( xfaBytes != null ) {
            xfaBytes.close();
          }
        }
      }
      catch( final IOException e ) {
        throw new PDFIOException( e );
      }

    }
  }

  // replace selects the content replacer; otherwise the content is inserted.
  // The result is sliced to start just before the first occurrence of tagName.
  private static InputByteStream
  transformAndSliceXFAStream( PDFInteractiveForm form, InputStream srcDoc,
                              String tagName, InputStream xmlContent,
                              OutputByteStream outputContentStream,
                              boolean replace )
    throws PDFIOException, PDFInvalidXMLException
  {
    // Declared outside the try so the outer finally can close it after slicing.
    InputByteStream contents = null;
    InputByteStream sliced;

    try {
      try {
        // Same reader choice as in the caller: content replacer when replace is true, otherwise
        // the element inserter.
        if( replace ) {
          ServicesUtil.transformToXML( new XMLElemContentReplacer( tagName,
                                                                   xmlContent ),
                                       srcDoc,
                                       outputContentStream.toOutputStream());
        }
        else {
          ServicesUtil.transformToXML( new XfaDataInserter( form, tagName,
                                                            xmlContent ),
                                       srcDoc,
                                       outputContentStream.toOutputStream());
        }
      }
      catch( final IOException e ) {
        throw new PDFIOException( e );
      }
      finally {
        // closeAndConvert runs in a finally block, so the output stream is closed even when the
        // transform throws; contents then holds whatever was written.
        contents = outputContentStream.closeAndConvert();
      }

      // Searches the transformed bytes for tagName encoded in PDFDocEncoding, using a fixed
      // failure table; the result is the offset of the first match, or -1.
      final long offset = Utility.KMPFindFirst(
                                                PDFDocEncoding.fromUnicodeString( tagName ),
                                                new int[] {-1, 0, 0, 0, 0, 0, 0,
                                                           0, 0, 0, 0, 0, 0},
                                                contents );

      // Both -1 (not found) and 0 are rejected, because a match at 0 leaves no byte before it for
      // the slice to start at.
      if( offset < 1 ) {
        throw new PDFInvalidXMLException(
                                          "XML tag couldn't be found." );
      }

      // Keeps everything from one byte before the match to the end, so an element name keeps the
      // byte just before it, such as its opening '<'. For example, with contents of length 100 and
      // a match at 40, the call is slice(39, 61), covering bytes 39 to 99.
      sliced = contents.slice( offset - 1, contents.length() - offset + 1 );
    }
    catch( final IOException e ) {
      throw new PDFIOException( e );
    }
    finally {
      // contents is closed whether or not slicing succeeded, and a close failure surfaces as
      // PDFIOException.
      try {
        if( contents != null ) {
          contents.close();
        }
      }
      catch( final IOException e ) {
        throw new PDFIOException( e );
      }
    }

    return sliced;
  }

  /*
   * gets all the XFA packets and merges them into a single buffer
   */
  public static InputByteStream
  getFullXFAStream( PDFInteractiveForm form )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // A null form yields null rather than an exception.
    if( form == null ) {
      return null;
    }

    if( form.xfaIsArray()) {
      // Array form: every packet's data is concatenated in array order.
      return getStreamFromXFAArray( form.getXFAAsArray());

    }
    else if( form.xfaIsStream()) {
      return getStreamFromXFAStream( form.getXFAAsStream());
    }
    // Neither form is present: returns null, whereas exportXFAData throws in the same case.
    return null;

  }

  /**
   * returns an inputStream from a CosObject
   */
  public static InputByteStream
  getStream( CosObject xfaEntry )
    throws PDFCosParseException, PDFIOException, PDFSecurityException
  {
    try {
      // Dispatches on the COS type of the raw XFA entry.
      switch( xfaEntry.getType()) {
        case CosObject.t_String:
          // A string entry's bytes are wrapped directly.
          return xfaEntry.getStreamManager().getInputByteStream(
                                                                 ((CosString)xfaEntry).byteArrayValue());

        case CosObject.t_Array:
          // combine arrays into a single stream
          return getStreamFromCosArray( (CosArray)xfaEntry );

        case CosObject.t_Stream:
          // A stream entry is returned decoded, with its filters applied.
          return ((CosStream)xfaEntry).getStreamDecoded();

        default:
          // Any other COS type, such as a name or dictionary, is rejected.
          throw new PDFCosParseException( "Invalid XFA entry" );
      }
    }
    catch( final IOException e ) {
      throw new PDFIOException( e );
    }
  }

  /**
   * Concatenates the decoded data of every packet into one logical stream, in packet order.
   */
  public static InputByteStream
  getStreamFromXFAArray( PDFXFAArray xfaArray )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if( xfaArray == null ) {
      return null;
    }

    ByteArrayOutputStream xfaData = null;

    try {
      // one input stream for each packet
      final InputByteStream isList[] = new InputByteStream[xfaArray.getNumPackets()];
      // Both indexes advance together once per packet, so every slot of isList is filled.
      int curInputIndex = 0;
      int streamIndex = 0;

      // One buffer is reused for all packets; the reset after each copy keeps each entry to its
      // own packet, e.g. packets of 10 and 20 bytes give entries of 10 and 20 bytes and a combined
      // stream of 30.
      xfaData = new ByteArrayOutputStream();

      for( streamIndex = 0; streamIndex < isList.length; streamIndex++ ) {
        final PDFStream packetStream = xfaArray.getStream( streamIndex );
        packetStream.getStreamData( xfaData );
        isList[curInputIndex++] = xfaArray.getStreamManager().getInputByteStream(
                                                                                  xfaData.toByteArray());
        xfaData.reset();
      }

      // The stream manager joins the per-packet streams into one stream read in array order.
      return xfaArray.getStreamManager().getInputByteStream( isList );

    }
    catch( final IOException e ) {
      throw new PDFIOException( e );
    }
    finally {
      // A close failure on the in-memory buffer is swallowed so it cannot replace an exception
      // from the try.
      try {
        if( xfaData != null ) {
          xfaData.close();
        }
      }
      catch( final IOException e ) {
        // ignore here, there's either no exception, or if there was one,
        // once thrown it's "final"
      }
    }
  }

  /**
   * Copies the single XFA stream's decoded data into memory and wraps it with the document's
   * stream manager.
   */
  public static InputByteStream
  getStreamFromXFAStream( PDFXFAStream xfaStream )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if( xfaStream == null ) {
      return null;
    }

    ByteArrayOutputStream xfaData = null;

    try {
      // Same long-to-int capacity clamp as elsewhere in this class.
      xfaData = new ByteArrayOutputStream( (int)( xfaStream.getLength() <= Integer.MAX_VALUE
                                                                                             ? xfaStream.getLength()
                                                                                             : Integer.MAX_VALUE ) );
      xfaStream.getStreamData( xfaData );

      return xfaStream.getPDFDocument().getStreamManager().getInputByteStream(
                                                                               xfaData.toByteArray());
    }
    catch( final IOException e ) {
      throw new PDFIOException( e );
    }
    finally {
      try {
        if( xfaData != null ) {
          xfaData.close();
        }
      }
      catch( final IOException e ) {
        // ignore
      }
    }
  }

  /**
   * The raw XFA array alternates packet names and streams, so only the elements at odd indexes
   * hold data.
   */
  private static InputByteStream
  getStreamFromCosArray( CosArray xfaEntry )
    throws PDFCosParseException, PDFIOException, PDFSecurityException
  {
    try {
      // need an input stream for each of the odd numbered elements
      final InputByteStream[] isList = new InputByteStream[xfaEntry.size() / 2];
      int curInputIndex = 0;
      int streamIndex = 0;

      // Starting at 1 and stepping by 2 visits indexes 1, 3, 5 for a size of 6 and indexes 1, 3
      // for a size of 5; both cases match the size / 2 slots.
      for( streamIndex = 1; streamIndex < xfaEntry.size(); streamIndex += 2 ) {
        isList[curInputIndex++] = xfaEntry.getStream( streamIndex );
      }

      // Joins the collected streams into one stream in array order.
      return xfaEntry.getStreamManager().getInputByteStream( isList );
    }
    catch( final IOException e ) {
      throw new PDFIOException( e );
    }
  }

  /*
   * Conforms the source data against the first and last packets of the array
   * and stores the result in the packet named like the target element.
   */
  public static boolean
  importXFAElementIntoArray( PDFInteractiveForm form, XFAService.XFAElement targetData,
                             Source sourceData )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFInvalidXMLException
  {
    // Assumes a non-null form whose XFA entry is an array.
    final PDFXFAArray xfaArray = form.getXFAAsArray();

    // we need to check for the existence of targetData in the array
    // if it is not there, then we put it in

    OutputByteStream obsOut = null;
    OutputStream oStream = null;
    InputByteStream inbsIn = null;

    try {
      // Growable output buffer with a 1024-byte initial capacity; it receives the conformed XML.
      obsOut = form.getStreamManager().getOutputByteStreamClearDocument(
                                                                         ByteWriterFactory.Fixed.GROWABLE,
                                                                         1024 );
      oStream = obsOut.toOutputStream();

      // Conforms with inserting=true and contentOnly=true; if conforming reports false, the method
      // returns before the array is touched.
      if( !conformXFAArrayElement( xfaArray, sourceData, new StreamResult(
                                                                           oStream ),
                                   true, targetData, true )) {
        return false;
      }

      // The target packet is named after the element, so an element named datasets maps to the
      // packet named datasets.
      final ASString srcName = new ASString( targetData.getElementName());
      // now that we have the new data see if the old data is part of the array
      final int numberedStream = xfaArray.find( srcName );

      PDFStream newContent = null;
      if( numberedStream == -1 ) {
        // this is OK - means we need to add the content
        newContent = PDFStream.newInstance( form.getPDFDocument());
        // Converted only after conforming has finished writing, so the input view holds the
        // complete result.
        inbsIn = obsOut.closeAndConvert();

        newContent.setStreamData( inbsIn.toInputStream());
        if( inbsIn.length() >= 15 ) { // compress only non-trivial content
          newContent.setOutputFilter( ASName.k_FlateDecode );
        }
        // Nulled after conversion so the finally block does not close the converted output stream
        // again.
        obsOut = null;
        // No packet with that name existed, so the new stream is added to the array under the
        // element name.
        xfaArray.insert( srcName, newContent );
      }
      else {
        // this is OK too - means we should replace the data
        newContent = xfaArray.getStream( numberedStream );
        // The existing packet keeps its place in the array; only its data and output filter
        // change.
        inbsIn = obsOut.closeAndConvert();

        newContent.setStreamData( inbsIn.toInputStream());
        if( inbsIn.length() >= 15 ) { // compress only non-trivial content
          newContent.setOutputFilter( ASName.k_FlateDecode );
        }
        obsOut = null;
      }
    }
    catch( final IOException e ) {
      throw new PDFIOException( e );
    }
    finally {
      try {
        try {
          try {
            if( obsOut != null ) {
              obsOut.close();
            }
          }
          finally {
            if( oStream != null ) {
              oStream.close();
            }
          }
        }
        finally {
          if( inbsIn != null ) {
            inbsIn.close();
          }
        }
      }
      catch( final IOException e ) {
        throw new PDFIOException( e );
      }
    }

    // Reached on both the insert and replace paths.
    return true;
  }

  /**
   * Builds the reference document from the first packet's bytes followed by the last packet's
   * bytes and hands it, with sourceData, to XMLUtils.conformXML, which writes into contentBuffer.
   * contentOnly selects the overload that also takes targetData; SAX and transformer failures
   * surface as PDFInvalidXMLException.
   */
  private static boolean
  conformXFAArrayElement( PDFXFAArray xfaArray, Source sourceData,
                          Result contentBuffer, boolean inserting,
                          XFAService.XFAElement targetData, boolean contentOnly )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFInvalidXMLException
  {

    final PDFStream firstStream = xfaArray.getStream( 0 );
    // Index getNumPackets() - 1 is the last packet; with one packet, both variables refer to the
    // same stream.
    final PDFStream lastStream = xfaArray.getStream( xfaArray.getNumPackets()
                                                     - 1 );

    ByteArrayOutputStream destinationBAOS = null;
    ByteArrayInputStream firstStreamBAIS = null;
    ByteArrayOutputStream secondStreamBAOS = null;
    ByteArrayInputStream secondStreamBAIS = null;
    SequenceInputStream combinedStream = null;

    try {
      destinationBAOS = new ByteArrayOutputStream( (int)( firstStream.getLength() <= Integer.MAX_VALUE
                                                                                                       ? firstStream.getLength()
                                                                                                       : Integer.MAX_VALUE ) );
      // Decoded bytes of the first packet.
      firstStream.getStreamData( destinationBAOS );

      firstStreamBAIS = new ByteArrayInputStream( destinationBAOS.toByteArray());

      secondStreamBAOS = new ByteArrayOutputStream( (int)( lastStream.getLength() <= Integer.MAX_VALUE
                                                                                                      ? lastStream.getLength()
                                                                                                      : Integer.MAX_VALUE ) );
      // Decoded bytes of the last packet.
      lastStream.getStreamData( secondStreamBAOS );
      secondStreamBAIS = new ByteArrayInputStream( secondStreamBAOS.toByteArray());

      // Reads the first packet's bytes and then the last packet's bytes with nothing between them,
      // parsed as one input.
      combinedStream = new SequenceInputStream( firstStreamBAIS,
                                                secondStreamBAIS );

      // Selects the targetData overload of conformXML; otherwise the element argument is not
      // passed.
      if( contentOnly ) {
        return XMLUtils.conformXML( new InputSource( combinedStream ),
                                    sourceData, contentBuffer, targetData,
                                    inserting );
      }

      return XMLUtils.conformXML( new InputSource( combinedStream ),
                                  sourceData, contentBuffer, inserting );

    }
    catch( final SAXException e ) {
      // Parser errors in the packets or the source become PDFInvalidXMLException.
      throw new PDFInvalidXMLException( e );
    }
    catch( final TransformerException e ) {
      throw new PDFInvalidXMLException( e );
    }
    finally {
      // Closes the combined stream and the four buffers in order; each close runs even if an
      // earlier one throws, and an IOException becomes PDFIOException.
      try {
        try {
          try {
            try {
              try {
                if( combinedStream != null ) {
                  combinedStream.close();
                }
              }
              finally {
                if( secondStreamBAIS != null ) {
                  secondStreamBAIS.close();
                }
              }
            }
            finally {
              if( secondStreamBAOS != null ) {
                secondStreamBAOS.close();
              }
            }
          }
          finally {
            if( firstStreamBAIS != null ) {
              firstStreamBAIS.close();
            }
          }
        }
        finally {
          if( destinationBAOS != null ) {
            destinationBAOS.close();
          }
        }
      }
      catch( final IOException e ) {
        throw new PDFIOException( e );
      }
    }
  }

  public static boolean
  importXFAElementIntoStream( PDFInteractiveForm form, XFAService.XFAElement targetData,
                              Source sourceData )
    throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException,
           PDFInvalidXMLException
  {
    // grab the data from the stream
    // replace the tag and its contents with the new
    // set the stream data on the stream

    PDFXFAStream inputSource = null;
    ByteArrayOutputStream currentContentStream = null;
    ByteArrayInputStream currentContentInputStream = null;
    InputByteStream logicalStreamForData = null;
    OutputStream obsOut = null;
    OutputByteStream obsLogicalStreamForData = null;

    // Assumes the XFA entry is a single stream.
    inputSource = form.getXFAAsStream();

    try {
      currentContentStream = new ByteArrayOutputStream( (int)( inputSource.getLength() <= Integer.MAX_VALUE
                                                                                                               ? inputSource.getLength()
                                                                                                               : Integer.MAX_VALUE ) );
      inputSource.getStreamData( currentContentStream );
      // An empty XFA stream yields false and leaves the document unchanged.
      if( currentContentStream.size() == 0 ) {
        return false;
      }
      currentContentInputStream = new ByteArrayInputStream( currentContentStream.toByteArray());
      // Capacity hint is the current size plus 1024 bytes of headroom; GROWABLE lets the buffer
      // exceed it.
      obsLogicalStreamForData = form.getStreamManager().getOutputByteStreamClearDocument(
                                                                                         ByteWriterFactory.Fixed.GROWABLE,
                                                                                         currentContentStream.size() + 1024 );
      obsOut = obsLogicalStreamForData.toOutputStream();

      // The stream data is replaced only when replaceXMLElement returns true; a false result
      // leaves the stream as it was.
      if( XMLUtils.replaceXMLElement(
                                      new InputSource( currentContentInputStream ),
                                      sourceData, new StreamResult( obsOut ),
                                      targetData, false, true, false )) {
        logicalStreamForData = obsLogicalStreamForData.closeAndConvert();
        inputSource.setStreamData( logicalStreamForData.toInputStream());
        // Nulled after conversion so the finally block skips it; the converted input view is
        // closed there instead.
        obsLogicalStreamForData = null;
        return true;
      }

      // Also nulled on the false path, so the finally block does not close it.
      obsLogicalStreamForData = null;
    }
    catch( final IOException e ) {
      throw new PDFIOException( e );
    }
    catch( final SAXException e ) {
      throw new PDFInvalidXMLException( e );
    }
    catch( final TransformerException e ) {
      throw new PDFInvalidXMLException( e );
    }
    finally {
      try {
        try {
          try {
            try {
              try {
                if( logicalStreamForData != null ) {
                  logicalStreamForData.close();
                }
              }
              finally {
                if( obsOut != null ) {
                  obsOut.close();
                }
              }
            }
            finally {
              if( obsLogicalStreamForData != null ) {
                obsLogicalStreamForData.close();
              }
            }
          }
          finally {
            if( currentContentInputStream != null ) {
              currentContentInputStream.close();
            }
          }
        }
        finally {
          if( currentContentStream != null ) {
            currentContentStream.close();
          }
        }
      }
      catch( final IOException e ) {
        throw new PDFIOException( e );
      }
    }
    // Reached only when replaceXMLElement returned false.
    return false;
  }

  /**
   * This should get the top level XML element
   */
  public static boolean
  exportXFAElementFromArray( PDFInteractiveForm form, XFAService.XFAElement srcData,
                             Result result )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFInvalidXMLException
  {

    ByteArrayOutputStream xfaArrayBytes = null;
    ByteArrayInputStream xfaArrayIn = null;
    PDFStream newContent = null;
    final PDFXFAArray xfaArray = form.getXFAAsArray();
    final ASString srcName = new ASString( srcData.getElementName());

    // nothing to export if srcData is not in the array
    final int streamIndex = xfaArray.find( srcName );
    // No packet is named after the element, so nothing is written to result.
    if( streamIndex == -1 ) {
      return false;
    }
    newContent = xfaArray.getStream( streamIndex );

    try {
      xfaArrayBytes = new ByteArrayOutputStream( (int)( newContent.getLength() <= Integer.MAX_VALUE
                                                                                                    ? newContent.getLength()
                                                                                                    : Integer.MAX_VALUE ) );
      newContent.getStreamData( xfaArrayBytes );
      xfaArrayIn = new ByteArrayInputStream( xfaArrayBytes.toByteArray());

      // The packet's own bytes are the source, conformed against the first and last packets with
      // inserting=false; the result is written to the caller's Result.
      return conformXFAArrayElement( xfaArray, new StreamSource( xfaArrayIn ),
                                     result, false, srcData, true );
    }
    finally {
      // Closes both in-memory streams; an IOException from closing becomes PDFIOException.
      try {
        try {
          if( xfaArrayIn != null ) {
            xfaArrayIn.close();
          }
        }
        finally {
          if( xfaArrayBytes != null ) {
            xfaArrayBytes.close();
          }
        }
      }
      catch( final IOException e ) {
        throw new PDFIOException( e );
      }
    }
  }

  public static boolean
  exportXFAElementFromStream( PDFInteractiveForm form, XFAService.XFAElement srcData,
                              Result result )
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
           PDFInvalidXMLException
  {

    // Assumes the XFA entry is a single stream.
    final PDFXFAStream inputSource = form.getXFAAsStream();

    ByteArrayOutputStream xfaStreamBytes = null;
    ByteArrayInputStream xfaStreamIn = null;

    try {
      // Same long-to-int capacity clamp as elsewhere in this class.
      xfaStreamBytes = new ByteArrayOutputStream( (int)( inputSource.getLength() <= Integer.MAX_VALUE
                                                                                                        ? inputSource.getLength()
                                                                                                        : Integer.MAX_VALUE ) );
      inputSource.getStreamData( xfaStreamBytes );
      xfaStreamIn = new ByteArrayInputStream( xfaStreamBytes.toByteArray());

      // Extracts the element named by srcData from the whole XFA document into result and returns
      // XMLUtils' boolean outcome.
      return XMLUtils.extractXMLElement( new InputSource( xfaStreamIn ),
                                         result, srcData, true, false );
    }
    catch( final SAXException e ) {
      throw new PDFInvalidXMLException( e );
    }
    catch( final TransformerException e ) {
      throw new PDFInvalidXMLException( e );
    }
    finally {
      // Closes the input view and then the buffer; a close failure surfaces as PDFIOException.
      try {
        try {
          if( xfaStreamIn != null ) {
            xfaStreamIn.close();
          }
        }
        finally {
          if( xfaStreamBytes != null ) {
            xfaStreamBytes.close();
          }
        }
      }
      catch( final IOException e ) {
        throw new PDFIOException( e );
      }
    }
  }
}
