package com.adobe.pdfjt.xml;

import com.adobe.internal.io.NullOutputStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

public class XMLUtils
{

   private XMLUtils()
   {
   }
   private static final Pattern HEX_ENTITY_PATTERN = Pattern.compile("&#x([\\da-fA-F]+);");

   public static final String XML_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

   public static final String NAMESPACES_PREFIXES = "http://xml.org/sax/features/namespace-prefixes";
   public static final String NAMESPACES = "http://xml.org/sax/features/namespaces";
   public static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";
   public static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";
   
   private static final TransformerFactory transformerFactory;
   static
   {
      TransformerFactory tmp = TransformerFactory.newInstance();
      // A rejected feature ends the try block. The setFeature calls after it are skipped, the ones
      // before it stay applied, and the factory is used either way.
      try
      {
         tmp.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         tmp.setFeature(NAMESPACES, true);
         tmp.setFeature(NAMESPACES_PREFIXES, true);
      }
      catch (TransformerConfigurationException | UnsupportedOperationException e)
      {
         // eat it
      }
      transformerFactory = tmp;
   }
   
   private static final SAXParserFactory namespaceAwareParserFactory;
   static
   {
      SAXParserFactory tmp = SAXParserFactory.newInstance();
      // As above, a failure skips every setting that follows it in this block.
      try
      {
         tmp.setNamespaceAware(true);
         tmp.setValidating(false);
         tmp.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         tmp.setFeature(DISALLOW_DOCTYPE, true);
      }
      catch (SAXNotRecognizedException | SAXNotSupportedException | ParserConfigurationException e)
      {
         // eat it
      }
      namespaceAwareParserFactory = tmp;
   }

   private static final SAXParserFactory nonValidatingParserFactory;
   static
   {
      // As above, a failure skips every setting that follows it in this block.
      SAXParserFactory tmp = SAXParserFactory.newInstance();
      try
      {
         tmp.setValidating(false);
         tmp.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         tmp.setFeature(DISALLOW_DOCTYPE, true);
      }
      catch (SAXNotRecognizedException | SAXNotSupportedException | ParserConfigurationException e)
      {
         // eat it
      }
      nonValidatingParserFactory = tmp;
   }
   
   private static final SAXParserFactory xmlReaderParserFactory;
   static
   {
      // As above, a failure skips every setting that follows it in this block.
      SAXParserFactory tmp = SAXParserFactory.newInstance();
      try
      {
         tmp.setFeature(NAMESPACES, true);
         tmp.setFeature(NAMESPACES_PREFIXES, true);
         tmp.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         tmp.setFeature(DISALLOW_DOCTYPE, true);
      }
      catch (SAXNotRecognizedException | SAXNotSupportedException | ParserConfigurationException e)
      {
         // eat it
      }
      xmlReaderParserFactory = tmp;
   }
   
   public static void transformToXML(Source source, Result output, boolean
           omitXMLDeclaration) throws TransformerException
      {
         Transformer transf = createTransformer();
         // The transformer is new for this call, so this output property does not carry over to
         // other calls.
         transf.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclaration? "yes": "no" );
         transf.transform(source, output);
      }
   
   public static void transformToXML(InputSource input, ContentHandler handler, 
         Result output, boolean omitXMLDeclaration) throws SAXException, TransformerException
   {
      XMLReader xr = getXMLReader();
      xr.setContentHandler(handler);
      xr.setFeature(XMLUtils.NAMESPACES, true);
      xr.setFeature(XMLUtils.NAMESPACES_PREFIXES, true);
      transformToXML( new SAXSource(xr, input), output, omitXMLDeclaration );
   }
   
   /** Constructs a null result for use in performing a dummy transformation
    *  where we want a boolean result in some transformers (e.g. for success  
    *  or failure in extraction, insertion or removal), but don't want or need
    *  to produce a real result.
    * 
    * @return a null result for use in dummy transformation.
    */
   public static Result createNullResult()
   {
      // All output is discarded. Only side results, such as a filter's succeeded() flag, carry
      // meaning.
      return new StreamResult(new NullOutputStream());
   }
   
   public static Source createSource(InputSource input, XMLFilter filter) throws SAXException
   {
      return createSource(input, filter, true);
   }

   public static Source createSource(InputSource input, XMLFilter filter, boolean initReader)
           throws SAXException
   {
      return createSource(input, filter, initReader, false);
   }

   public static Source createSource(InputSource input, XMLFilter filter, boolean initReader, boolean allowDocType)
           throws SAXException
   {
      // With initReader false, the caller must already have given the filter its parent.
      if( initReader )
      {
         // The parent is set before the features, so the filter has a reader to pass them to.
         filter.setParent( getXMLReader() );
      }
      filter.setFeature(NAMESPACES, true);
      filter.setFeature(NAMESPACES_PREFIXES, true);
      if (allowDocType)
      {
         // This can only lift the doctype ban. The reader from getXMLReader asks for the ban by
         // default.
         filter.setFeature(DISALLOW_DOCTYPE, false);
      }
      return new SAXSource(filter, input);
   }

   public static Source createSource(InputSource input, XMLFilter[] filters) throws SAXException
   {
      return createSource( input, filters, true );
   }
   
   public static Source createSource(InputSource input, XMLFilter[] filters, boolean initFirstReader)
      throws SAXException
   {
      return new SAXSource( chainFilters( filters, initFirstReader ), input );
   }

   public static XMLFilter chainFilters(XMLFilter[] filters, boolean initFirstReader)
           throws SAXException
   {
   //
   // Design Notes:
   //
   // Assumption that the collection filters[] is in the order of nesting. If the
   // caller orders them in the order of XSLT-like served items, they will be 
   // reversed.  Being a degenerate case of XSLT combinations, the routine does 
   // not check for this.
   //
      XMLReader chainReader = null;
      // filters[0] is the innermost filter and is the only one that gets the base reader. With
      // initFirstReader false, it keeps whatever parent the caller gave it.
      if( initFirstReader )
      {
         chainReader = getXMLReader();
      }
      
      for ( int i=0; i<filters.length; i++ )
      {
         if( chainReader != null )
         {
         filters[i].setParent( chainReader );
         }
         filters[i].setFeature(NAMESPACES, true);
         filters[i].setFeature(NAMESPACES_PREFIXES, true);
         // Each later filter wraps the one before it.
         chainReader = filters[i];
      }
      
      // The last filter is the outermost and is what callers read from. An empty array throws
      // ArrayIndexOutOfBoundsException here.
      return filters[ filters.length - 1 ];
   }

   public static Source createExtractionSource(InputSource input, XMLElement element, boolean keepPreviousInfo) throws SAXException
   {
      XMLReader xr = getXMLReader();
      XMLElementCopier xecopy = new XMLElementCopier( xr, element, keepPreviousInfo);
      xecopy.setParent( xr );
      xecopy.setFeature(NAMESPACES, true);
      xecopy.setFeature(NAMESPACES_PREFIXES, true);
      return new SAXSource( xecopy, input );
   }

   public static Result createInsertionResult(ContentHandler output)
   {
      SubtreeContentHandler subtreeContentHandler = new SubtreeContentHandler(output);
      return new SAXResult(subtreeContentHandler);
   }

   public static Result createInsertionResult(ContentHandler output, XMLElement siblingElement)
   {
      SubtreeContentHandler subtreeContentHandler = new SubtreeContentHandler( output, siblingElement );
      return new SAXResult( subtreeContentHandler );
   }

   public static void applyXMLFilter(InputSource input, XMLFilter filter, Result output, boolean omitXmlDecl)
      throws SAXException, TransformerException
   {
      Source source = createSource( input, filter );
      transformToXML( source, output, omitXmlDecl );
   }

   public static boolean extractXMLElement(InputSource input, Result output, XMLElement element, 
           boolean keepPrev, boolean omitXmlDecl ) 
   throws TransformerException, SAXException
   {
      XMLReader xr = getXMLReader();
      XMLElementCopier xecopy = new XMLElementCopier( xr, element, keepPrev);
      xecopy.setFeature(NAMESPACES, true);
      xecopy.setFeature(NAMESPACES_PREFIXES, true);
      transformToXML( new SAXSource( xecopy, input ), output, omitXmlDecl );
      // Read after transform returns, so the flag covers the whole document.
      return xecopy.succeeded();
   }
   
   public static boolean replaceXMLElement
   (
      InputSource sourceInput, Source replacementInput, Result output,
      XMLElement topElem, boolean checkLocation, boolean performingExtraction,
      boolean omitXmlDecl                                  
   )
   throws TransformerException, SAXException
   {
      XMLReader xr = getXMLReader();
      XMLElementReplacer xlr = new XMLElementReplacer( 
      xr, topElem, replacementInput, checkLocation, performingExtraction);
      xlr.setFeature(XMLUtils.NAMESPACES, true);
      xlr.setFeature(XMLUtils.NAMESPACES_PREFIXES, true);
      transformToXML( new SAXSource(xlr, sourceInput), output, omitXmlDecl );
      // Read after transform returns, so the flag covers the whole document.
      return xlr.succeeded();
   }

   public static boolean removeXMLElements(InputSource input, Result output, boolean omitXmlDecl, 
      XMLElementsRemover xer ) throws TransformerException, SAXException
   {
      transformToXML( new SAXSource( xer, input ), output, omitXmlDecl );
      // The remover must already have its parent reader set by the caller. Its result is read
      // after the whole transform.
      return xer.succeeded();
   }
   
   public static boolean insertXML( Source insertInput, ContentHandler siblingOutput )
   throws SAXException, IOException
   {
      return parseIntoHandler( insertInput, new SubtreeContentHandler( siblingOutput) );
   }
   
   public static boolean insertXML( Source insertInput, ContentHandler output, XMLElement siblingTag )
   throws SAXException, IOException
   {
      return parseIntoHandler( insertInput, new SubtreeContentHandler( output, siblingTag) );
   }
   
   private static boolean parseIntoHandler( Source input, SubtreeContentHandler subtreeContentHandler)
   throws SAXException, IOException
   {
      XMLReader sourceXR = null;
      
      // A SAXSource that carries its own reader is parsed with that reader, keeping its
      // configuration. Otherwise a fresh reader is used.
      if ((input instanceof SAXSource)
              && (((SAXSource)input).getXMLReader() != null))
      {
         sourceXR = ((SAXSource)input).getXMLReader();
      }
      else
      {
         sourceXR = getXMLReader();
      }
      
      sourceXR.setContentHandler(subtreeContentHandler);
      try
      {
         // Lexical events such as comments and CDATA are optional. A reader that rejects the
         // property still parses, just without them.
         sourceXR.setProperty(XMLUtils.LEXICAL_HANDLER, subtreeContentHandler);
      }
      catch (SAXNotRecognizedException | SAXNotSupportedException e)
      {
         // eat it
      }
      sourceXR.setFeature(XMLUtils.NAMESPACES, true);
      sourceXR.setFeature(XMLUtils.NAMESPACES_PREFIXES, true);
      sourceXR.parse(SAXSource.sourceToInputSource(input));
      // Reports whether the handler found its target during this parse.
      return subtreeContentHandler.isMatched();
   }
   
   public static boolean conformXML(InputSource sourceInput, Source cnfInput, Result output,
         XMLElement topElem, boolean omitXmlDecl) throws SAXException, TransformerException
   {
      XMLReader xr = getXMLReader();
      XMLConformer xlr = new XMLConformer(xr, cnfInput, topElem);
      xlr.setFeature(XMLUtils.NAMESPACES, true);
      xlr.setFeature(XMLUtils.NAMESPACES_PREFIXES, true);
      transformToXML(new SAXSource(xlr, sourceInput), output, omitXmlDecl);
      return xlr.succeeded();
   }

   public static boolean conformXML(InputSource sourceInput, Source cnfInput,
           Result output, boolean omitXmlDecl) throws SAXException, TransformerException
   {
      XMLReader xr = getXMLReader();
      XMLConformer xlr = new XMLConformer(xr, cnfInput);
      xlr.setFeature(XMLUtils.NAMESPACES, true);
      xlr.setFeature(XMLUtils.NAMESPACES_PREFIXES, true);
      transformToXML(new SAXSource(xlr, sourceInput), output, omitXmlDecl);
      return xlr.succeeded();
   }
   
   public static String stripTrailingCharacter( String str, char ch )
   {
      // Removes at most one trailing character. Example: "a//" with '/' gives "a/". An empty
      // string comes back unchanged, and null throws.
      if( !str.isEmpty() && str.charAt( str.length() - 1) == ch )
      {
         return str.substring( 0, str.length() - 1 );
      }
      return str;
   }
   
   // Parses the input using a default XML reader and first setting several sax
   // features.
   public static void parse(InputSource input) throws SAXException, IOException
   {
      XMLReader parser = getXMLReader();
      parser.setFeature(NAMESPACES,true);
      parser.setFeature(NAMESPACES_PREFIXES,true);
      parser.parse(input);
   }

   /*
    * Convert non-BMP chars to XML hex escapes with indicated code point.
    */
   public static String convertStringToXMLString( String str )
   {
      final int count = str.codePointCount( 0, str.length() );
      // The capacity is only a starting size; escapes make the result longer than count.
      final StringBuilder buf = new StringBuilder( count );
      int offset = 0;
      for ( int i=0; i<count; i++ )
      {
         // offset advances in chars while i counts code points. An unpaired surrogate has
         // charCount 1 and is copied unchanged.
         final int codePoint = str.codePointAt( offset );
         final int len = Character.charCount( codePoint );
         offset += len;
         // Only supplementary code points (two chars) are escaped. BMP characters, including '<'
         // and '&', are copied unchanged, so this is not general XML escaping. Example: U+1F600
         // becomes "&#x1f600;" with lowercase hex, which convertXMLStringToString reads back.
         if ( len > 1 )
         {
            buf.append( "&#x" );
            buf.append( Integer.toHexString( codePoint ) );
            buf.append( ";" );
         }
         else
         {
            buf.append( Character.toChars( codePoint ) );
         }
      }
      return buf.toString();
   }

   /**
    *    Convert from XML representation (including Hex Escapes for high Unicode code points)
    *   to a String.
    * @param in  The XML representation of the text as a String.
    * @return A String containing the translated data.
    */
   public static String convertXMLStringToString( String in ) throws PDFInvalidXMLException
   {
      StringBuilder buf = new StringBuilder();
      boolean translation = false;
      Matcher m = HEX_ENTITY_PATTERN.matcher( in );
      int lastIndex = 0;
      char[] pairs = new char[2];
      char[] single = new char[1];
      // Each search resumes at the end of the previous match, so the text between escapes is
      // copied once and in order.
      while ( m.find( lastIndex ) )
      {
         translation = true;
         int startIndex = m.start();
         if ( startIndex > lastIndex )
         {
            buf.append( in.substring( lastIndex, startIndex ) );
         }
         // The hex digits have no length limit, so a value beyond int range makes parseInt throw
         // NumberFormatException, which is not caught here. Values 0x10000 to 0x10FFFF become a
         // surrogate pair. Anything at or below 0xFFFF is stored as one char as it stands.
         int codepoint = Integer.parseInt( m.group( 1 ), 16 );
         if ( codepoint > 0x10FFFF )
         {
            // For example "&#x110000;" is rejected here.
            throw new PDFInvalidXMLException( "Value is bigger than allowed in Unicode." );
         }
         else if ( codepoint > 0xFFFF )
         {
            // 0xD7C0 == 0xD800 - (0x10000 >> 10)
            pairs[0] = (char)( 0xD7C0 + ( codepoint >> 10 ) );
            // The low surrogate takes the bottom 10 bits. Example U+1F600: high is 0xD7C0 + 0x7D =
            // 0xD83D, low is 0xDC00 + 0x200 = 0xDE00.
            pairs[1] = (char)( 0xDC00 + ( codepoint & 0x03FF ) );
            buf.append( pairs );
         }
         else
         {
            single[0] = (char)codepoint;
            buf.append( single );
         }
         lastIndex = m.end();
      }
      pairs = null;
      single = null;
      // Only the hex form "&#x...;" is decoded. Decimal and named references stay as written.
      if ( translation )
      {
         buf.append( in.substring( lastIndex ) );
         return buf.toString();
      }
      else
      {
         // With no escape found, the input instance itself is returned rather than a copy.
         return in;
      }
   }
   
   /*
   * Output a string as character content.
   */
   public static void outputChars(ContentHandler contentHandler, String str) throws SAXException
   {
      char[] data = str.toCharArray();
      contentHandler.characters(data, 0, data.length);
   }
   
   public static String getQualifiedName( String uri, String localName, NamespaceSupport namespaceSupport )
   {
      final StringBuilder builder = new StringBuilder();
      // NamespaceSupport.getPrefix gives null for the default namespace and for unbound URIs, so
      // those produce the bare local name.
      final String prefix = namespaceSupport.getPrefix(uri);
      if ( prefix != null )
      {
         builder.append(prefix);
         builder.append(":");
      }
      builder.append(localName);
      return builder.toString();
   }
   
   public static SAXParser getNonValidatingNameSpaceAwareSaxParser() 
      throws ParserConfigurationException, SAXException
   {
      try
      {
         // JAXP factories are not guaranteed thread-safe, so creation is serialized on the shared
         // factory. Each call still returns a new parser owned by the caller.
         synchronized(namespaceAwareParserFactory)
         {
            return namespaceAwareParserFactory.newSAXParser();
         }
      }
      catch (ParserConfigurationException e)
      {
         throw new SAXException(e);
      }
   }

   public static SAXParser getNonValidatingSaxParser() 
      throws ParserConfigurationException, SAXException
   {
      try
      {
         synchronized(nonValidatingParserFactory)
         {
            return nonValidatingParserFactory.newSAXParser();
         }
      }
      catch (ParserConfigurationException e)
      {
         throw new SAXException(e);
      }
   }

   /**
    * Returns a new reader on every call, so readers are never shared between parses.
    */
   public static XMLReader getXMLReader() throws SAXException
   {
      try
      {
         synchronized(xmlReaderParserFactory)
         {
            return xmlReaderParserFactory.newSAXParser().getXMLReader();
         }
      }
      catch (ParserConfigurationException e)
      {
         throw new SAXException(e);
      }
   }
   
   /**
    * Transformer objects are not thread-safe, so each caller gets its own, made under the factory
    * lock.
    */
   private static Transformer createTransformer() throws TransformerException
   {
      synchronized(transformerFactory)
      {
         return transformerFactory.newTransformer();
      }
   }


   /**
    * Class used to convert an internal XML blob.
    *
    * The blob items are passed through the content handler and
    * their character data may be collected as raw content.
    * You must provide an especially designed processElement or use
    * null for pure copy mode.
    */
   public final static class CopyBlob2String implements XMLReader 
   {
     

    /**
       * A Constructor
       * @param processElement This interface specially designed for handling
       *    the internal XML blobs. To be set prior to parse.
       *    If the processElement is null, CopyBlob2String just copies
       *    the blob.
       * @see #parse( InputSource )
       *
       * @exception PDFConfigurationException Cannot create a transformer.
       * @exception PDFInvalidXMLException Incorrect XML when parsing.
       */
      public CopyBlob2String(final CopyBlobProcessElement processElement)
      throws PDFInvalidXMLException, PDFConfigurationException 
      {
         this.setFeature( NAMESPACES_PREFIXES,true);
         this.setFeature( NAMESPACES,true);
         TransformerFactory tfactory = TransformerFactory.newInstance();
         Transformer transformer;
         try
         {
            transformer = tfactory.newTransformer();
         }
         catch ( TransformerConfigurationException e )
         {
            throw new PDFConfigurationException(e);
         }
         
         blobWriter = new StringWriter();
         if (processElement != null)
         {
            // setCaller runs before the transform, so the processor is linked to this reader from
            // the start.
            processElement.setCaller(this);
         }

         // Transforming with this object as the reader installs the transformer's handler through
         // setContentHandler. parse emits no events, so nothing is written to blobWriter at this
         // point.
         SAXSource source = new SAXSource( this, new InputSource() );
         StreamResult result = new StreamResult( blobWriter );
         try
         {
            transformer.transform( source, result );
         }
         catch ( TransformerException e )
         {
            throw new PDFInvalidXMLException(e);
         }
         // Assigned only after the transform, so processElement stays null while it runs.
         this.processElement = processElement;
      }

      /**
       * Returns the process element.
       * @return The processElement.
       *@see #CopyBlob2String(CopyBlobProcessElement)
       */
      public CopyBlobProcessElement getProcessElement()
      {
         return processElement;
      }
      
      /**
       * Performed as we process each element.
       * @param namespaceURI      The Namespace URI, or the empty string if the
       *                         element has no Namespace URI or
       *                         if Namespace processing is not being performed.
       * @param localName          The local name (without prefix), or the
       *                         empty string if Namespace processing is not
       *                         being performed.
       * @param qName             The qualified name (with prefix), or the
       *                         empty string if qualified names are not available.
       * @param attributes    The specified or defaulted attributes.
      * @exception SAXException     Any SAX exception, possibly	wrapping another exception.
       */
      public void startElement( String namespaceURI, String localName, String qName, Attributes attributes) 
         throws SAXException
      {
         Attributes processElementAtts = null;
         if (processElement != null)
         {
             // Attributes returned by processElement replace the originals, both for isCopyMode
             // and for the handler. A null return keeps the originals.
             processElementAtts = processElement.processElement(namespaceURI, localName, qName, attributes);
             if ((processElementAtts != null))
                 attributes = processElementAtts;

             copyMode = processElement.isCopyMode(namespaceURI, localName, qName, attributes);
             // The stack holds one copy mode per open element, so endElement can restore the
             // enclosing element's mode.
             copyModeStack.push(copyMode);
         }
         contentHandler.startElement(namespaceURI, localName, qName, attributes);
      }

      /**
       * Receive notification of the end of an element.
       * 
       * <p>The SAX parser will invoke this method at the end of every
       * element in the XML document; there will be a corresponding
       * startElement() event for every endElement() event (even when the
       * element is empty).</p>
       * @param namespaceURI      The Namespace URI, or the empty string if the
       *                         element has no Namespace URI or
       *                         if Namespace processing is not being performed.
       * @param localName          The local name (without prefix), or the
       *                         empty string if Namespace processing is not
       *                         being performed.
       * @param qName             The qualified name (with prefix), or the
       *                         empty string if qualified names are not available.
      * @exception SAXException     Any SAX exception, possibly	wrapping another exception.
       */
      public void endElement(String namespaceURI, String localName, String qName) throws SAXException
      {
         if (processElement != null)
            copyModeStack.pop();
         
         // Returns to the enclosing element's mode, or turns copying off when no element is left
         // open.
         copyMode = (copyModeStack.size()) != 0 ? copyModeStack.peek().booleanValue() : false;
         contentHandler.endElement(namespaceURI, localName, qName);
      }

      
      public void parse( InputSource input ) throws IOException, SAXException
      {
         // parse only checks for a handler. Events reach the handler through direct calls to the
         // methods of this class.
         if (contentHandler == null)
            throw new SAXException("No content handler");
      }
      
      
      /**
       * Receive notification of character data inside an element.
       * 
       * <p>In copy mode the characters are passed to the content handler
       * and appended to the raw content.</p>
       *
       * @param ch The characters.
       * @param start The start position in the character array.
       * @param length The number of characters to use from the
       *               character array.
      * @exception SAXException     Any SAX exception, possibly	wrapping another exception.
       * @see org.xml.sax.ContentHandler#characters
       */
      public void copyCharacters(char ch[],int start,int length) throws SAXException
      {
         if (contentHandler == null)
            throw new SAXException("No content handler");
         // Outside copy mode, characters are dropped from both the handler and the raw content.
         if (copyMode)
         {
            contentHandler.characters(ch, start, length);
            // Raw content stays null until the first characters arrive, so getRawContent returns
            // null rather than "" for a blob with no copied text.
            if (rawContent == null)
            {
               rawContent = new StringBuilder(length);
            }
            rawContent.append(ch, start, length);
         }         
      }

      /**
       * Add raw characters from a character array without escaping them.
       * @param ch The characters.
       * @param start The start position in the character array.
       * @param length The number of characters to use from the
       *               character array.
      * @exception SAXException     Any SAX exception, possibly	wrapping another exception.
       */
      public void addRawContent(char ch[],int start,int length) throws SAXException
      {
         if (contentHandler == null)
            throw new SAXException("No content handler");
         if (rawContent == null)
         {
            rawContent = new StringBuilder(length);
         }
         // Raw text goes into the collected content only, never to the handler.
         rawContent.append(ch, start, length);
      }

      /**
       * Get the blob
       *
       * @return the blob
       */
      public String getBlob()
      {
         return blobWriter != null ? blobWriter.toString() : null;
      }
      
      /**
       * Get the content
       *
       * @return the content
       */
      public String getRawContent()
      {
         return rawContent != null ? rawContent.toString() : null;
      }
      
      /**
       * Allow an application to register a content event handler.
       *
       * @param handler The content handler.
       * @see org.xml.sax.XMLReader#setContentHandler
       * @see #getContentHandler
       */
      public void setContentHandler(ContentHandler handler)
      {
         contentHandler = handler;
      }

      /**
       * Return the current content handler.
       *
       * @return The current content handler, or null if none
       *         has been registered.
       * @see org.xml.sax.XMLReader#setContentHandler(org.xml.sax.ContentHandler)
       */
      public ContentHandler getContentHandler()
      {
         return contentHandler;
      }
      
      final static Attributes emptyAttributes = new AttributesImpl();
      
      private CopyBlobProcessElement processElement = null;
      
      private ContentHandler contentHandler;
      
      private boolean copyMode;

      private Stack<Boolean> copyModeStack = new Stack<Boolean>();
   
      public void parse(String systemId) throws IOException, SAXException
      {

      }

      public void setEntityResolver(EntityResolver resolver)
      {
      }

      public EntityResolver getEntityResolver()
      {
         return null;
      }

      public void setDTDHandler(DTDHandler handler)
      {
      }

      public DTDHandler getDTDHandler()
      {
         return null;
      }

      public void setErrorHandler(ErrorHandler handler)
      {
      }

      public ErrorHandler getErrorHandler()
      {
         return null;
      }

      public Object getProperty(String name)
      {
         return null;
      }

      public void setProperty(String name, Object value)
      {
      }

      public void setFeature(String name, boolean value)
      {
      }

      public boolean getFeature(String name)
      {
         return false;
      }
 
      private StringWriter blobWriter = null;
      private StringBuilder rawContent = null;
   }
   
   
   public static class CopyString2Blob extends DefaultHandler
   {
      public CopyString2Blob(ContentHandler handler, CopyBlobProcessElement processor)
      {
         contentHandler = handler;
         processElement = processor;
      }

      public boolean copyBlob(String blob) 
         throws PDFIOException, PDFInvalidXMLException, PDFConfigurationException
      {
         SAXParser saxParser;
         try
         {
         	saxParser = XMLUtils.getNonValidatingNameSpaceAwareSaxParser();
         }
         catch (ParserConfigurationException e)
         {
            throw new PDFConfigurationException(e);
         }
         catch (SAXException e)
         {
            throw new PDFConfigurationException(e);
         }
         StringReader stringReader = new StringReader(blob);
         InputSource inputSource = new InputSource( stringReader );
         try
         {
            saxParser.getXMLReader().setFeature(XMLUtils.NAMESPACES_PREFIXES,true);
         }
         catch (SAXNotRecognizedException e)
         {
            throw new PDFConfigurationException(e);
         }
         catch (SAXNotSupportedException e)
         {
            throw new PDFConfigurationException(e);
         }
         catch (SAXException e)
         {
            throw new PDFInvalidXMLException(e);
         }
         try
         {
            // The factory behind this parser rejects DOCTYPE declarations, and this handler
            // rethrows warnings and errors. Any of these surfaces as PDFInvalidXMLException.
            saxParser.parse( inputSource, this );
         }
         catch (SAXException e)
         {
            throw new PDFInvalidXMLException(e);
         }
         catch (IOException e)
         {
            throw new PDFIOException(e);
         }
         // Reaching this line means the whole blob parsed. Failures throw rather than return
         // false.
         return true;
      }

      public String getRawContent()
      {
         return rawContent != null ? rawContent.toString() : null;
      }

      public void startElement( String namespaceURI, String localName, String qName, Attributes attributes) 
         throws SAXException
      {
         Attributes processedAttrs = null;
         // Same rule as CopyBlob2String: non-null processed attributes replace the originals.
         if (processElement != null)
            processedAttrs = processElement.processElement(namespaceURI, localName, qName, attributes);
         if (processedAttrs != null)
            attributes = processedAttrs;
         contentHandler.startElement(namespaceURI, localName, qName, attributes);
      }

      public void endElement(String namespaceURI, String localName, String qName) 
         throws SAXException
      {
        contentHandler.endElement(namespaceURI, localName, qName);
      }

      public void characters(char ch[],int start,int length) 
         throws SAXException
      {
        contentHandler.characters(ch, start, length);
        if (rawContent == null)
        {
           rawContent = new StringBuilder(length);
        }
        // Every character chunk is forwarded and accumulated. getRawContent is null if the blob
        // had no character data.
        rawContent.append(ch, start, length);
      }
      
      /**
       * Rethrowing makes recoverable errors stop the parse instead of being reported and skipped.
       */
      public void error(SAXParseException e) throws SAXParseException
      {
          throw e;
      }

      /**
       * Warnings stop the parse too, just like errors.
       */
      public void warning(SAXParseException e) throws SAXParseException
      {
          throw e;
      }
      
      /**
       * Ignorable whitespace is neither forwarded nor added to the raw content.
       */
      public void ignorableWhitespace(char ch[],int start,int length) 
         throws SAXException
      {
         // We ignore it
      }
      
      /**
       * Processing instructions are not forwarded to the handler.
       */
      public void processingInstruction(String target, 
         String data) 
         throws SAXException
      {
        // We ignore it
      }
      
      private ContentHandler contentHandler = null;
      private StringBuilder rawContent = null;
      private CopyBlobProcessElement processElement = null;
  }
   
   public static boolean matchNamespaces(String namespaceA, String namespaceB)
   {
      // Two empty namespaces match, and an empty one never matches a non-empty one. Null arguments
      // throw NullPointerException.
      if (namespaceA.isEmpty() && namespaceB.isEmpty())
         return true;
      
      if (namespaceA.isEmpty() || namespaceB.isEmpty())
         return false;
      
      // Equal lengths are required before the endings are compared, so a trailing '#' can only
      // stand in for a trailing '/', never for a missing separator. Example: "a#" matches "a/",
      // but "a#" does not match "a".
      if (namespaceA.length() != namespaceB.length())
         return false;
      
      if (namespaceA.endsWith("#") && namespaceB.endsWith("/") ||
          namespaceA.endsWith("/") && namespaceB.endsWith("#"))
      {
         // Compares all but the last char, which is '#' on one side and '/' on the other.
         return namespaceA.regionMatches(0, namespaceB, 0, namespaceA.length() - 1);
      }
      else
      {
         return namespaceA.regionMatches(0, namespaceB, 0, namespaceA.length());
      }
   }
}
