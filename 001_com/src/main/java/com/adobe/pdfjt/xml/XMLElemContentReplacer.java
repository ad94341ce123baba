/*
 * An XMLReader that re-emits a parsed document to the set ContentHandler. It swaps the content of
 * every element whose qualified name equals elementName for the XML read from replacementStream.
 * parse runs a non-validating SAX parser into ContentReplacingHandler, which forwards events
 * except inside the target. When the outermost target ends, the handler emits the start tag with
 * the saved attributes. It then parses the replacement bytes with a second handler that forwards
 * everything, and finally emits the end tag. setContentHandler must be called before parse, and a
 * document without the target ends in a SAXException.
 */
package com.adobe.pdfjt.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is an XMLReader which replaces the contents of a given element with the xml file denoted by 
 * the InputStream 
 */
public class XMLElemContentReplacer implements XMLReader
{
	
	/**
	 * found, depth and the replacement bytes belong to the enclosing reader and are shared by all
	 * handlers. replacing and the saved attributes are per instance, so the handler used for
	 * replacement content starts with replacing false and forwards its events.
	 */
	class ContentReplacingHandler extends DefaultHandler
	{

		//replacing is done between startElement for the 'elementName' and endElement for same. 
		private boolean replacing;  

		Attributes attributes = new AttributesImpl();
		
		public ContentReplacingHandler()
		{
			super();
		}
		@Override
		public void fatalError(SAXParseException exception) throws SAXException 
		{
			throw exception;
		}

		@Override
		public void setDocumentLocator(Locator locator)
		{
		}

		/**
		 * parse sends startDocument to the output itself, so nothing is forwarded here. This also
		 * keeps the replacement parse from emitting a second one.
		 */
		@Override
		public void startDocument() throws SAXException 
		{
		}
		
		/**
		 * Runs at the end of every parse that uses this handler class, including the replacement
		 * parse. Replacement only happens after found is set, so only the main document can fail
		 * here.
		 */
		@Override
		public void endDocument() throws SAXException 
		{
			if(!found)
			{
				throw new SAXException("The tag " + elementName + " is not present in the xml. Cannot replace it's contents");
			}
		}
		
		@Override		
		public void startElement(String uri, String localName, String qName, Attributes att) throws SAXException
		{
			if(qName.equals(elementName))
			{
				// depth counts open elements with the target name. Only the outermost one turns
				// replacing on and keeps its attributes, so nested ones are swallowed with the rest.
				if(depth == 0)
				{
					replacing = true;
					this.attributes = new AttributesImpl(att);
				}
				found = true;
				depth++;
			}

			//Forward only if replacing is not set and tag name is other than 'elementName'
            if(!replacing && !qName.equals(elementName)) 
            {
                contentHandler.startElement(uri, localName, qName, att);
            }
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if(qName.equals(elementName)) 
			{
				// Only the end of the outermost target triggers the replacement; depth is 1 there,
				// before the decrement below. Ends of nested targets are swallowed.
				if(replacing && depth == 1)
				{
					replacing = false;
					//send the start tag of the element
					contentHandler.startElement(uri,"",elementName,attributes);
					
			    	// A fresh handler has replacing false, so every element and text event of the
			    	// replacement document reaches contentHandler between the start and end tags
			    	// sent here.
			    	ContentReplacingHandler crh = new ContentReplacingHandler();
					SAXParser sp;
					try 
					{
						sp = XMLUtils.getNonValidatingSaxParser();
					}
					catch (ParserConfigurationException e) 
					{
						throw new SAXException(" SAX Parser configuration exception" + e.getMessage(),e);
					}
					
					try
			    	{
				   		// replacementStream is read and closed here, at the end of the first target
				   		// element. Its bytes are kept, so each later sibling target gets the same content.
				   		if(replacementBytes == null)
				   		{
				   			replacementBytes = replacementStream.readAllBytes();
				   			replacementStream.close();
				   		}
				   		sp.parse(new ByteArrayInputStream(replacementBytes), crh);
			    	}
			    	catch (IOException e) 
			    	{
			    		throw new SAXException(" IO exception when creating new nodes" + e.getMessage(),e);
					}
					//send the end tag of the element
					contentHandler.endElement(uri,"",elementName);
					// The next outermost target start finds depth at 0 and stores its own
					// attributes copy.
					attributes = null;
				}
				// Decremented for every target end, matching the increment in startElement, so
				// depth is back at 0 once the outermost target closes.
				depth--;
			}
            else if(!replacing) 
            {
            	contentHandler.endElement(uri,localName,qName);
            }
  
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException 
		{
			if(! replacing) 
            {
                contentHandler.characters(ch,start,length);
            }
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException 
		{
			if(! replacing) 
            {
                contentHandler.ignorableWhitespace(ch,start,length);
            }				
		}

		@Override
		public void processingInstruction(String target, String data)
				throws SAXException 
		{
			if(! replacing) 
            {
                contentHandler.processingInstruction(target, data);
            }				
		}
		
	}

	ContentHandler contentHandler;
	final String elementName;
	InputStream replacementStream;
	byte[] replacementBytes;
	/**
	 * Set when any target element starts; the handler's endDocument throws while it is still
	 * false.
	 */
	boolean found;
	int depth=0;
	
	@Override
	public ContentHandler getContentHandler() 
	{
		return contentHandler;
	}

	@Override
	public DTDHandler getDTDHandler() 
	{
		return null;
	}

	@Override
	public EntityResolver getEntityResolver() 
	{
		return null;
	}

	@Override
	public ErrorHandler getErrorHandler() 
	{
		return null;
	}

	@Override
	public boolean getFeature(String arg0) throws SAXNotRecognizedException,SAXNotSupportedException 
	{
		return false;
	}

	@Override
	public Object getProperty(String arg0) throws SAXNotRecognizedException,SAXNotSupportedException 
	{
		return null;
	}

	@Override
	public void parse(InputSource src) throws IOException, SAXException 
	{
		// The document start and end are sent here rather than by the handler, so they wrap the
		// output exactly once even though two parses may run.
		contentHandler.startDocument();
		InputStream xmlStream = src.getByteStream();
		// Only the byte stream is read. An InputSource carrying only a character stream or a
		// system id produces just the start and end document events.
		if(xmlStream!=null)
		{
			ContentReplacingHandler crh = new ContentReplacingHandler();
			SAXParser sp;
			try 
			{
				sp = XMLUtils.getNonValidatingSaxParser();
			}
			catch (ParserConfigurationException e) 
			{
				throw new SAXException(" SAX Parser configuration exception" + e.getMessage(),e);
			}
			
	    	sp.parse(xmlStream, crh);
		}
		contentHandler.endDocument();
	}

	@Override
	public void parse(String systemId) throws IOException, SAXException 
	{
	
	}

	@Override
	public void setContentHandler(ContentHandler handler) 
	{
		contentHandler = handler;
	}

	@Override
	public void setDTDHandler(DTDHandler handler) 
	{
	
	}

	@Override
	public void setEntityResolver(EntityResolver resolver) 
	{
	
	}

	@Override
	public void setErrorHandler(ErrorHandler handler) 
	{
	
	}

	@Override
	public void setFeature(String arg0, boolean arg1)throws SAXNotRecognizedException, SAXNotSupportedException 
	{
	
	}

	@Override
	public void setProperty(String arg0, Object arg1)throws SAXNotRecognizedException, SAXNotSupportedException 
	{
	}

	/**
	 * The constructor stores replacementStream without reading it. The stream is read in full and
	 * closed only when the first target element closes.
	 */
	public XMLElemContentReplacer(final String elementName, final InputStream replacementStream)
	{
		this.replacementStream = replacementStream;
		this.elementName = elementName;
		found = false;
		depth  = 0;
	}
}
