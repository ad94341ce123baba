package com.adobe.pdfjt.services.rcg.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldUtils;
import com.adobe.pdfjt.services.ap.AppearanceAttributes;
import com.adobe.pdfjt.services.impl.ServicesUtil;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.TransformerException;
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
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * styleSet, entryCounter and inheritedStyle are static, so all instances and all SpanStyleHandler
 * objects share them. getStyleSet clears styleSet and entryCounter before each parse and returns
 * that shared map, not a copy.
 */
public final class RichTextHandler {

	/** map of entries - each entry contains: map of style properties for a particular span */
	private static HashMap<Integer, HashMap<String,String>> styleSet = new HashMap<Integer, HashMap<String, String>>();

	public static final String TEXTALIGNKEY= "text-align";

	/** number of entries currently in styleSet collection */
	private static int entryCounter=0;

	private static HashMap<String, String> inheritedStyle= new HashMap<String, String>();

	// default attributes of the generated body element
	private static final XmlAttributeSpec[] defaultAttributes = new XmlAttributeSpec[] {
		new XmlAttributeSpec("", "xmlns", "", "CDATA", "http://www.w3.org/1999/xhtml"),
		new XmlAttributeSpec("http://www.w3.org/1999/xhtml", "xfa", "APIVersion", "CDATA", "Acroform:2.2"),
		new XmlAttributeSpec("http://www.w3.org/1999/xhtml", "xfa", "spec", "CDATA", "2.1"),
		new XmlAttributeSpec("http://www.w3.org/1999/xhtml", "xmlns", ":xfa", "CDATA", "http://www.xfa.org/schema/xfa-data/1.0/")
	};
	private ByteArrayOutputStream output=null;
	private String rawContent=null;
	/**
	 * Drops everything up to the first '<' after "<?xml", including any earlier text, and puts a
	 * fixed declaration in front. Input without a declaration only gains the prefix. Example:
	 * "<?xml version="1.0" encoding="UTF-8"?><body/>" becomes "<?xml version="1.0"?><body/>".
	 */
	public static String removeXMLPrefix(String richText) {
		if (richText==null) {
			return null;
		}
		int startXmlDecl = richText.indexOf("<?xml");
		if (startXmlDecl >= 0) {
			richText = richText.substring(richText.indexOf('<', startXmlDecl + 1));
		}

		return "<?xml version=\"1.0\"?>" + richText;
	}
	/**
	 * Keeps both the output stream and the raw content on this instance, and getRichText reads
	 * output after this call. Returns null on null input or when the transform throws.
	 */
	public  String getRawContent(String richText){
		if(richText==null)
			return null;

		output = new ByteArrayOutputStream();
		BlobContentReader bcr=new BlobContentReader(richText);
		try {
			ServicesUtil.transformToXML(bcr, null, output);
		} catch (Exception e) {
			return null;
		}
		rawContent=bcr.getRawContent2();
		return rawContent;
	}
	public String getRawContent(){
		return rawContent;
	}
	/** returns rich text in form of an xml with sections, paragraph, spans*/
	public  String getRichText(String richText){
		if(richText==null)
			return null;
		if(richText.indexOf("<body")<0)
			return null;

		getRawContent(richText);

		try {
			// Every Java platform must support UTF-8, so this exception does not occur in
			// practice.
			return output.toString ("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException ("encoding not supported.", e);
		}
	}

    /**
     * Sets up the RichTextAppearance string for a PDF Field.
     *
     * @param field The PDF Field
     * @param passwordEchoChar
     * @throws PDFInvalidDocumentException
     * @throws PDFInvalidParameterException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static String getRichTextForValue(PDFField field,
                                            char passwordEchoChar, boolean isAppearanceIteration,
                                            AppearanceAttributes attrs)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException
    {

        // For text fields the list holds the field's lines after splitting. For password fields
        // each line is replaced by passwordEchoChar repeated to its length. Combo boxes give at
        // most their one selected value, and list boxes give their whole option list. Returns null
        // when no value remains.
        List valueList = null;
        if (field instanceof PDFFieldText) {
            valueList = field.getValueList();

            // DV replaces a missing V only outside the appearance iteration, and only in a form
            // with an XFA entry.
            if (isAppearanceIteration == false) {
                // check whether the is an XFA entry and if the document is an XFA document
                if (field.getPDFDocument().getInteractiveForm().dictionaryContains(ASName.k_XFA)) {
                    // if there is such a document, the field could be an XFA field and so merge V and DV
                    if (valueList == null) {
                        valueList = field.getDefaultValueList();
                    }
                }
            }

            if (valueList != null) {
                //separate lines
                List sepLines = new ArrayList();
                // Empty values are skipped before splitting, but empty lines between breaks
                // survive: "a\n\nb" adds "a", "" and "b".
                for (int k = 0; k < valueList.size(); k++) {
                    String node = (String)valueList.get(k);
                    if (node != null && node.length() > 0) {
                        appendSplitLines(sepLines, node);
                    }
                }
                // If after separating based on lines, if value is null, return null without constructing rich text AP
                if (sepLines.isEmpty()) return null;
                valueList = sepLines;
                if (((PDFFieldText)field).isPassword()) {

                    List passtValues = new ArrayList();

                    for (int k = 0; k < valueList.size(); k++) {
                        String node = (String)valueList.get(k);
                        if (node != null && node.length() > 0) {
                            // Example: "abc" with '*' becomes "***". Empty lines are dropped here.
                            char[] passChars = new char[node.length()];
                            Arrays.fill(passChars,passwordEchoChar);
                            String newNode = new String(passChars) ;
                            passtValues.add(newNode);
                        }
                    }
                    if(passtValues.isEmpty()) return null;
                    valueList = passtValues;
                }
            }
        } else if (field instanceof PDFFieldChoice) {
            if (((PDFFieldChoice)field).isComboBox()) {
                valueList = getComboBoxValueList((PDFFieldChoice)field);
            } else {
                valueList = ((PDFFieldChoice)field).getOptionList();
            }
        }

        // attrs receives the list before the null check, so it may receive null. For a password
        // field it holds the echo characters rather than the value.
        if(attrs!=null)
        attrs.setRawValuesList(valueList);

        if (valueList == null) {
            return null;
        }

        String output = convertString2RichText(valueList);
        return output;
    }

    public static String getRichTextForValue(PDFField field,
            char passwordEchoChar, boolean isAppearanceIteration)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException
    {
        return getRichTextForValue(field, passwordEchoChar, isAppearanceIteration, null);
    }

    /**
     * Function to take a multiline value that needs to be split up into multiple lines
     *
     * @param lineList
     * @param lineStr
     */
    private static void appendSplitLines(List lineList, String lineStr) {
        //regex that splits on all possible line separators(eg CRLF, CR, LF)
        String[] lines = lineStr.split("(\n\r)|(\r\n)|[\n\r]");
        // "\n\r", "\r\n", "\n" and "\r" each count as one break, so "a\r\nb\rc" gives "a", "b" and
        // "c".
        lineList.addAll(Arrays.asList(lines));
    }

    /**
     * Emits one <p> per list item inside a <body> that carries defaultAttributes. Null or empty
     * input gives null.
     */
    public static String convertString2RichText(List valueList) throws PDFInvalidParameterException {
        if (valueList == null || valueList.isEmpty()) {
            return null;
        }

        //convert to rich text
        XMLReader copyBlob2DOM = new ListContentReader(valueList);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // ListContentReader.setFeature ignores both settings.
            copyBlob2DOM.setFeature("http://xml.org/sax/features/namespace-prefixes",true);
            copyBlob2DOM.setFeature("http://xml.org/sax/features/namespaces",true);
            ServicesUtil.transformToXML(copyBlob2DOM, null, output);

            String richText = output.toString ("UTF-8");
            String strippedXMLPrefix = removeXMLPrefix(richText);
            return strippedXMLPrefix;

        } catch (PDFInvalidXMLException e) {
            throw new PDFInvalidParameterException ("Unable to build XML from the text.", e);
        } catch (org.xml.sax.SAXException e) {
            // setFeature on the list reader
            throw new PDFInvalidParameterException ("Unable to build XML from the text.", e);
        } catch (UnsupportedEncodingException e) {
            // Should not happen
            throw new RuntimeException ("UTF8 encoding is not supported.", e);
        }
    }

	/**
	 * Internal method to derive multi line value list from combo box
	 */
	private static List getComboBoxValueList(PDFFieldChoice fieldChoice)
	throws PDFInvalidDocumentException, PDFIOException,
	PDFSecurityException {

		List valueList = null;

		if (fieldChoice.isComboBox()) {
			String value = null;
			if (!fieldChoice.hasIndexArray()) {
				// if the I array is not present, there should noly be one value in the V
				// so try to map V into the option
				if ((fieldChoice.getValueList() != null)
						&& (fieldChoice.getValueList().size() > 0)) {
					if (fieldChoice.getValueList().size() > 1) {
						throw new PDFInvalidDocumentException("There are " + fieldChoice.getIndexArray().length + " values selected for comb box " + fieldChoice.getQualifiedName());
					}
					if ((fieldChoice.getOptionList() != null)
							&& (fieldChoice.getOptionList().size() > 0)) {
							try {
								value = PDFFieldUtils.getSelectedNameForChoiceField((String)fieldChoice.getValueList().get(0), fieldChoice.getOptionList(), fieldChoice.getQualifiedName());
								// if the V value in not found, this indicates a problem in the document
								if (value == null) {
									return null;
								}
							}
							catch (PDFInvalidDocumentException idoex) {
								// if no UR value is found in option, try to use the raw V value, even when the I array is not present
								value = (String)fieldChoice.getValueList().get(0);
							}
					}
				}
			}
			else {
				// with an I array, get the selected values from the options list
				if (fieldChoice.getIndexArray() != null) {
					String name = null;
					if(fieldChoice.getIndexArray().length != 1) {
						throw new PDFInvalidDocumentException("There are " + fieldChoice.getIndexArray().length + " values selected for comb box " + fieldChoice.getQualifiedName());
					}

					int[] indexArray = fieldChoice.getIndexArray();
					// get the selected values content from the options list - only if there are selected choice entries
					if (indexArray.length > 0) {
						if ((fieldChoice.getOptionList() != null) && (fieldChoice.getOptionList().size() > 0)) {
							int index = indexArray[0];

							List items = fieldChoice.getOptionList();
							// An index past the option list is looked up inside the first option
							// when that option is an ArrayList. Otherwise name stays null and null
							// is returned.
							if (items.size() > index) {
								name = PDFFieldUtils.getValueFromOptions(fieldChoice.getOptionList().get(index), fieldChoice.getQualifiedName());
							}
							else if (items.get(0) instanceof ArrayList ) {
								// Option array is not uniform
								name = PDFFieldUtils.getValueFromOptions(((ArrayList)(items.get(0))).get(index), fieldChoice.getQualifiedName());
							}
						}
					}
					value = name;
				}
			}
			if (value != null) {
				valueList = new ArrayList();
				valueList.add(value);
			}
		}
		return valueList;
	}

	/**
	 * Local class describing a default attribute of the generated <code>&lt;body></code> element
	 */
	private static class XmlAttributeSpec
	{
		private String namespaceUri;
		private String prefix;
		private String localName;
		private String attributeType;
		private String attributeValue;

		private XmlAttributeSpec(String namespaceUri, String prefix, String localName, String attributeType, String attributeValue)
		{
			this.namespaceUri = namespaceUri;
			this.prefix = prefix;
			this.localName = localName;
			this.attributeType = attributeType;
			this.attributeValue = attributeValue;
		}

		String getNamespaceUri()
		{
			return this.namespaceUri;
		}

		String getPrefix()
		{
			return this.prefix;
		}

		String getLocalName()
		{
			return this.localName;
		}

		String getAttributeType()
		{
			return this.attributeType;
		}

		String getAttributeValue()
		{
			return this.attributeValue;
		}
	}



	/**
	 * Local class to convert the multi line value which is a list of string into rich text
	 *
	 */
	private static class ListContentReader implements XMLReader
	{

		private List items = null;

		private ListContentReader(List items) {
			this.items = items;
		}

		public void parse(String name)
		{
			// does nothing
		}
		public boolean getFeature(String name)
		{
			return false;
		}
		public void setFeature(String name,
				boolean value)
		{
			// does nothing
		}
		ContentHandler contentHandler;
		public ContentHandler getContentHandler()
		{
			return this.contentHandler;
		}
		public void setContentHandler(ContentHandler handler)
		{
			this.contentHandler = handler;
		}
		public DTDHandler getDTDHandler()
		{
			return null;
		}
		public void setDTDHandler(DTDHandler handler)
		{
			// does nothing
		}
		public EntityResolver getEntityResolver()
		{
			return null;
		}
		public void setEntityResolver(EntityResolver resolver)
		{
			// does nothing
		}
		public ErrorHandler getErrorHandler()
		{
			return null;
		}
		public void setErrorHandler(ErrorHandler handler)
		{
			// does nothing
		}

		/**
		 * The input source is ignored, and events come from items. Without a content handler,
		 * nothing is emitted.
		 */
		public void parse(InputSource input) throws SAXException
		{
			if (this.contentHandler == null)
			{
				return;
			}

			this.contentHandler.startDocument();

			// attributes of the body element and of the paragraphs
			AttributesImpl attrs1 = new AttributesImpl();
			AttributesImpl attrs2 = new AttributesImpl();

			// add all default attributes to the body element
			for (int i = 0; i < defaultAttributes.length ; i++ )
			{
				attrs1.addAttribute(defaultAttributes[i].getNamespaceUri(),           // the attributes namespace
						defaultAttributes[i].getLocalName(),                      // the attributes local name
						defaultAttributes[i].getPrefix()+ defaultAttributes[i].getLocalName(), // the attribute qname
						defaultAttributes[i].getAttributeType(),                  // the attribute type
						defaultAttributes[i].getAttributeValue());                // the attribute value
			}

			if (items ==null) return;
			Iterator itms= items.iterator ();
			if (itms ==null) return;

			this.contentHandler.startElement("http://www.w3.org/1999/xhtml", "body", "body", attrs1);
			while(itms.hasNext ()){
				String text=null;
				Object listItem=itms.next ();
				// Strings are used as they are. A one-element ArrayList gives its element, and a
				// two-element one gives its second element, the display text of a PDF [export,
				// display] option pair. Any other item produces no paragraph.
				if(!(listItem instanceof String || listItem instanceof ArrayList ) )continue;
				if(listItem instanceof String ) text=(String)listItem;
				if(listItem instanceof ArrayList ){
					if( ((ArrayList)listItem).size() ==1 )
						text=(String)((ArrayList)listItem).get (0);
					if( ((ArrayList)listItem).size() ==2 )
						text=(String)((ArrayList)listItem).get (1);

				}
				if(text!=null){

					this.contentHandler.startElement("", "p", "p", attrs2);
					String stringXML = XMLUtils.convertStringToXMLString(text);
					char[] charBlobs = stringXML.toCharArray();
					this.contentHandler.characters (charBlobs, 0, charBlobs.length);
					this.contentHandler.endElement("", "p", "p");
					}
			}

			this.contentHandler.endElement("http://www.w3.org/1999/xhtml", "body", "body");
			this.contentHandler.endDocument();
		}

		public Object getProperty(String name)
		throws SAXNotRecognizedException,
        SAXNotSupportedException
        {
	    	return null;
	    }
	    public void setProperty(String name,
                                Object value)
        throws SAXNotRecognizedException,
        SAXNotSupportedException
        {
	    	// does nothing
	    }
	}


	/**
	 * Local class to convert a blob of string into rich text
	 *
	 */
	private static class BlobContentReader implements XMLReader
	{

		private String sourceText;
		private String rawContent;

		public BlobContentReader(String sourceBlob)
		{
			 this.sourceText= sourceBlob;
			 rawContent=null;
	    }
		public  String getRawContent2(){
			return rawContent;
		}
		public void parse(String name)
		{
			// does nothing
		}
		public boolean getFeature(String name)
        throws SAXNotRecognizedException,
        SAXNotSupportedException
        {
	    	return false;
	    }
	    public void setFeature(String name,
                               boolean value)
        throws SAXNotRecognizedException,
        SAXNotSupportedException
        {
	    	// does nothing
	    }
	    ContentHandler contentHandler;
	    public ContentHandler getContentHandler()
	    {
	    	return this.contentHandler;
	    }
	    public void setContentHandler(final ContentHandler handler)
	    {
	    	this.contentHandler = handler;
	    }
	    public DTDHandler getDTDHandler()
	    {
	    	return null;
	    }
	    public void setDTDHandler(final DTDHandler handler)
	    {
	    	// does nothing
	    }
	    public EntityResolver getEntityResolver()
	    {
	    	return null;
	    }
	    public void setEntityResolver(EntityResolver resolver)
	    {
	    	// does nothing
	    }
	    public ErrorHandler getErrorHandler()
	    {
	    	return null;
	    }
	    public void setErrorHandler(ErrorHandler handler)
	    {
	    	// does nothing
	    }

	    /**
	     * The input source is ignored, and sourceText is copied to the content handler with
	     * RichTextBodyAttributes. Exceptions from the copy do not propagate out of parse.
	     */
	    public void parse(InputSource input)
		{
		    XMLUtils.CopyString2Blob cpy2Blob = new XMLUtils.CopyString2Blob(this.getContentHandler (),new RichTextBodyAttributes ());
		    try{
            cpy2Blob.copyBlob(sourceText);
		    }catch(Exception e){
		    	rawContent=null;
		    }
            rawContent=cpy2Blob.getRawContent();
		}

	    public Object getProperty(String name)
		throws SAXNotRecognizedException,
        SAXNotSupportedException
        {
	    	return null;
	    }
	    public void setProperty(String name,
                                Object value)
        throws SAXNotRecognizedException,
        SAXNotSupportedException
        {
	    }
	}


	/**
	 * Local class to handle the markup elements of the source document
	 *
	 */
	public class SpanStyleHandler extends DefaultHandler {
		/** string builder object used to build the text value in each tag */
		private StringBuilder spanContent = null;

		/** boolean representing whether an instance of text is active*/
		private boolean textInstance = false;

		/** String representing the value of the style attribute*/
		private String styleStringGlobal = null;

		private boolean paraHandle = false;

		private boolean spanHandle = false;

		private HashMap<String, String> spanMap = new HashMap<String, String>();

		private boolean embeddedParaFlag = false;

		private int paraSeqCount = 0;

		private boolean spanClosedFlag = false;

		public HashMap<String, String> getStyle () {
			return inheritedStyle;
	    }

		public HashMap<Integer, HashMap<String,String>> getStyleSet (String richTextEntry)
		{

	        // A null entry skips parsing and returns the shared styleSet as the last call left it.
	        // Otherwise the shared collections and inlineStyleEnabled are reset, and a fresh
	        // SpanStyleHandler bound to this RichTextHandler parses the input. Any parse,
	        // configuration or I/O failure becomes a RuntimeException.
	        try {
	        	if(richTextEntry!=null){
	        		SAXParser parser = XMLUtils.getNonValidatingSaxParser();
	        		ByteArrayInputStream source = new ByteArrayInputStream(richTextEntry.getBytes("UTF-8"));

	        		styleSet.clear();
        			spanMap.clear();
        			entryCounter=0;
        			inlineStyleEnabled=false;
        			parser.parse(source, new SpanStyleHandler());

	        	}
				return styleSet;
			} catch (SAXException e) {
				throw new RuntimeException("A parsing error occurred. rich text isn't a valid input",e);
			}catch (ParserConfigurationException e)  {
						throw new RuntimeException("Issues in parser configuration",e);
			}catch (IOException e)  {
						throw new RuntimeException("Exception in accessing xml input files",e);
			}
	    }
	    /** Invoked when a new element starts */
		public void startElement (String uri, String elementName, String entityName, Attributes attributes)
		throws SAXException
			{

				// Text that came after a closed span was not saved by that span's end.
				boolean entrySaved = spanClosedFlag && !textInstance;
				textInstance = false;
				// Text collected inside a paragraph but outside any span is saved as its own entry
				// when the next element starts. This does not happen once a second paragraph has
				// begun, or right after a span closes, because that span's end already saved the
				// text.
				if(spanContent != null && paraHandle && !spanHandle)	{
					// formulate the hashmap for the content inside the tags
					spanMap.put("text", spanContent.toString());
					/**
					 * saving of the set upon encountering a new paragraph
					 * when there is a new paragraph containing only one span
					 */
					if(!embeddedParaFlag && !spanClosedFlag)
					{
					saveStyleEntry ();
					entrySaved = true;
					}
				}
				// spanClosedFlag holds back only the one save that comes right after a span end.
				spanClosedFlag = false;
				// Names are matched on the qualified name: "p" exactly, while body and span ignore
				// case. The long forms cover names joined to the XHTML namespace URI.
				if(entityName.equals("p") || entityName.equalsIgnoreCase("http://www.w3.org/1999/xhtmlp"))
				{
					paraHandle = true;
					// Once a second paragraph starts, embeddedParaFlag stays set for the rest of
					// the parse and moves saving to endElement.
					if(paraSeqCount > 0)
					{
						embeddedParaFlag=true;
					}
					spanMap.put("paraNumber", String.valueOf(paraSeqCount++));
					if(parseStyleAttribute (attributes)){
						HashMap<String, String> inheritedMap = new HashMap<String, String> ();
						inheritedMap.putAll (spanMap);
						inheritedStyle = inheritedMap;
					}
				}
				else if(entityName.equalsIgnoreCase("body") || entityName.equalsIgnoreCase("http://www.w3.org/1999/xhtmlbody")){
						// The body style counts only while no paragraph is open.
						if(!paraHandle){
							styleStringGlobal = attributes.getValue ("style");
							if (styleStringGlobal==null) inlineStyleEnabled=true;
							if(parseStyleAttribute (attributes)){
								HashMap<String, String> inheritedMap = new HashMap<String, String> ();
								inheritedMap.putAll (spanMap);
								inheritedStyle = inheritedMap;
							}
						}
			    }

				else if(entityName.equalsIgnoreCase("span")|| entityName.equalsIgnoreCase("http://www.w3.org/1999/xhtmlspan")){
					spanMap=new HashMap<String, String>();
					//decrementing paraseq count since an increment upon the existence of para tag occurs
					spanMap.put("paraNumber", String.valueOf(--paraSeqCount));
					//after modifying set value back to same
					paraSeqCount++;
					// A span starts from the inherited paragraph or body style, and its own style
					// attribute, parsed next, overrides matching keys.
					spanMap.putAll(inheritedStyle);
					parseStyleAttribute (attributes);
					spanHandle = true;
				}

			   // For a span element, spanHandle is already true here, so this block runs only for
			   // other elements.
			   if(paraHandle == true && spanContent!=null && ! spanHandle){
				   	if(spanContent != null && !embeddedParaFlag && !entrySaved)
				   	{
					spanMap.put("text", spanContent.toString());
					//	 saving the spanmap upon encountering a new element
					saveStyleEntry ();
					}
				}
		}
		/**
		 * This function applies the cumulative style of all the paragraphs
		 * stored in the element self closing case.
		 * @param spanMap
		 */
		private void applyInheritedStyle(HashMap<String, String> spanMap) {

			// Once a second paragraph has started, and spanMap is null or empty, the inherited
			// style becomes the properties shared by every saved entry. The loop starts from an
			// empty map, so the first entry is taken whole and each later one narrows it. Example:
			// {font-size:10pt, color:#FF0000} and {font-size:10pt, color:#000000} leave
			// {font-size:10pt}.
			if(embeddedParaFlag && !styleSet.isEmpty ())
			{
				HashMap<String, String> inheritedMap = new HashMap<String, String> ();
				if(spanMap!=null && !spanMap.isEmpty ()){
					inheritedMap = spanMap;
				}
				for(int i = 0; i < styleSet.size (); i++){
					inheritedMap=intersectStyles(styleSet.get (i),inheritedMap);
				}
				inheritedStyle = inheritedMap;
			}
			else
			{
				if(spanMap!=null && !spanMap.isEmpty ()){
					inheritedStyle = spanMap;
				}
			}
			return;

		}
		/**
		 * this function returns a merged map of cumulative style of all the paragraphs till date
		 * stores the data in intersection map and returns it.
		 * @param entryStyle
		 * @param sharedStyle
		 * @return
		 */
		private HashMap<String, String> intersectStyles (HashMap<String, String> entryStyle, HashMap<String, String> sharedStyle)
		{
			// Keeps a key only when both maps hold it with equal values, "text" and "paraNumber"
			// included. When one map is null or empty, the other is returned as it is.
			if(entryStyle!=null && sharedStyle!=null && !entryStyle.isEmpty ()  && !sharedStyle.isEmpty ())
			{
				HashMap<String, String> intersectMap = new HashMap<String, String>();
				Set<Map.Entry<String, String>> entryStyleSet = entryStyle.entrySet ();
				Iterator<Map.Entry<String,String>> entryStyleIt = entryStyleSet.iterator();
				while(entryStyleIt.hasNext ())
				{
					Map.Entry<String,String> entryStyleMap = entryStyleIt.next();
					String key = entryStyleMap.getKey();
					String value = entryStyleMap.getValue();

					String test = sharedStyle.get (key);
					if(test!=null && test.equals (value)){

						intersectMap.put (key, value) ;
					}
				}
				return intersectMap;
			}
			else if(entryStyle!=null && !entryStyle.isEmpty () ){
				if(sharedStyle!=null && !sharedStyle.isEmpty ()){
					return null;
				}
				else
				return entryStyle;
			}
			else
			return sharedStyle;
		}
		/**
		 * This function handles the parsing of style attribute
		 * @param attributes
		 * @return
		 */
		private boolean parseStyleAttribute (Attributes attributes)
		{
				// This also overwrites styleStringGlobal and writes into the handler's current
				// spanMap, so the moment of the call decides which map receives the properties.
				// Declarations are split on ';' and then ':' without trimming, and only piece [1]
				// is used as the value. text-align is kept only for left, right or center,
				// lowercased. Example: "font-size:12pt;text-align:Center" adds font-size=12pt and
				// text-align=center. Returns true only when a style attribute is present.
				styleStringGlobal = attributes.getValue ("style");
				if(styleStringGlobal!=null){
				String[] styleArray = styleStringGlobal.split(";");
				for(int i = 0; i < styleArray.length ; i++)
				{
					String[] styleValues = styleArray[i].split (":");
					if (styleValues[0].equalsIgnoreCase (TEXTALIGNKEY))
					{
						String styleValue = styleValues[1];
						if ((styleValue.equalsIgnoreCase(LEFT)||styleValue.equalsIgnoreCase("right")||styleValue.equalsIgnoreCase("center")))
						{
							spanMap.put(styleValues[0],styleValue.toLowerCase());
						}
					}
					else
					{
						spanMap.put(styleValues[0], styleValues[1]);
					}
				}
				return true;
				}
		 return false;

		}

		public void endElement(String uri, String localName, String entityName) throws SAXException
		{
			textInstance = false;

			// check for unclosed span tags for the above case where spanmap is passed on as an inherited style
			if(paraHandle && spanContent != null){
					spanMap.put("text",spanContent.toString ());
					if(embeddedParaFlag)
					{
					//	add the span map to styleSet
						saveStyleEntry ();
					}
			}


			if(entityName.equalsIgnoreCase("body")|| entityName.equalsIgnoreCase("http://www.w3.org/1999/xhtmlbody"))
			{
				// A body with no saved entry still yields one entry from the current spanMap. With
				// several paragraphs, the style shared by all entries becomes the inherited style.
				if(styleSet.isEmpty ())
				// add the span map to styleSet
					saveStyleEntry ();
				else if(embeddedParaFlag){
					applyInheritedStyle (null);
				}
			}

			else if(entityName.equals("p")|| entityName.equalsIgnoreCase("http://www.w3.org/1999/xhtmlp"))
			{
				paraHandle = false;
				if(spanContent!=null){
					spanMap.put("text", spanContent.toString ());
				}
				// A paragraph is saved here only when nothing has been saved yet. This covers a
				// first paragraph with plain text and no span.
				if(styleSet.isEmpty ()){
					saveStyleEntry ();
					spanMap.clear ();
				}
			}
			else if(entityName.equalsIgnoreCase("span") || entityName.equalsIgnoreCase("http://www.w3.org/1999/xhtmlspan"))
			{
				// Each closed span becomes one entry, and spanClosedFlag stops the next
				// startElement from saving the same text again.
				spanHandle = false;
				saveStyleEntry ();
				spanClosedFlag=true;
			}
		}
		private void saveStyleEntry ()
		{

			HashMap<String, String> mySpanMap = new HashMap<String, String> ();
			mySpanMap.putAll (spanMap);
			// Entries are keyed 0, 1, 2 and so on, with no gaps. createRichValue and
			// applyInheritedStyle read them by position with get(i) for i below size(). The copy
			// keeps later changes to spanMap out of the saved entry.
			styleSet.put (entryCounter, mySpanMap);
			entryCounter++;
		}

		/**
		 * Invoked when a text instance is found
		 *
		 * @param start The start of the text instance in the char array
		 * @param length The length of the text instance in the char array
		 */
		public void characters(char[] textChar, int start, int length) throws SAXException
		{
			String tempString = new String(textChar,start,length);
			if ( textInstance ) {
				spanContent = spanContent.append(tempString);
			}
			else {
				spanContent = new StringBuilder(tempString);
			}
			textInstance = true;

		}
	}

	/**
	 * SpanStyleHandler sets this during getStyleSet, and createRichValue reads it. Both must run
	 * on the same RichTextHandler, with getStyleSet first. It is true only when the body start tag
	 * has no style attribute.
	 */
	private boolean inlineStyleEnabled = false;

	public static final String FONTFAMILY = "font-family";

	public static final String TEXT = "text";

	public static final String UNDERLINE = "underline";

	public static final String FONTSIZE = "font-size";

	public static final String COLOR = "color";

	public static final String FONTWEIGHT = "font-weight";

	public static final String LINETHROUGH = "line-through";

	public static final String UNDERLINELINETHROUGH = "underline line-through";

	public static final String SUPERSCRIPTVALUE = "+0.0pt";

	public static final String SUBSCRIPTVALUE = "-0.0pt";

	public static final String LEFT = "left";

	public static final String NORMAL = "normal";

	public static final String FONTSTRETCHKEY = "font-stretch";

	public static final String FONTSTYLEKEY = "font-style";

	public static final String TEXTDECORATION = "text-decoration";

	public static final String VERTICALALIGN = "vertical-align";

	private StringBuilder appendSpanMarkup (HashMap<String, String> prevSpanMap, StringBuilder spanMarkup,
											HashMap<String, String> inheritedStyle,
											StringBuilder listValue)
	{
		if(prevSpanMap != null && !prevSpanMap.isEmpty () ){
			boolean propertyAppended = false;
			spanMarkup.append("<span style=\"");
		Set<Map.Entry<String, String>> prevSpanMapSet = prevSpanMap.entrySet ();
		Iterator<Map.Entry<String, String>> prevSpanMapSetIt = prevSpanMapSet.iterator ();
		String text = null;

		// Font-family reaches the span either here or in the loop below. Here it comes from the
		// inherited style when the entry has none, or from the entry when both agree. The loop
		// writes it when it differs from the inherited value. The loop skips an equal value, so it
		// is never written twice.
		String prevSpanFontFamily = prevSpanMap.get (FONTFAMILY);

		if(prevSpanFontFamily == null)
		{
			String inheritedFontFamily = inheritedStyle.get (FONTFAMILY);
			if(inheritedFontFamily!= null)
			{
				spanMarkup = appendStyleProperty (spanMarkup, propertyAppended, FONTFAMILY, inheritedFontFamily);
				propertyAppended = true;
			}
		}
		else
		{
			String inheritedFontFamily = inheritedStyle.get (FONTFAMILY);
			if (prevSpanFontFamily.equals (inheritedFontFamily))
			{
				spanMarkup = appendStyleProperty (spanMarkup, propertyAppended, FONTFAMILY, prevSpanFontFamily);
				propertyAppended = true;
			}
		}

		while(prevSpanMapSetIt.hasNext ()){
			Map.Entry<String,String> prevSpanEntry = prevSpanMapSetIt.next ();
			String key = prevSpanEntry.getKey ();
			String value = prevSpanEntry.getValue ();
			if(key.equals ("paraNumber")) continue;
			else if(key.equalsIgnoreCase (TEXT))
			{
				String inherited = inheritedStyle.get (TEXT);
				if(inherited != null && inherited.equalsIgnoreCase (value)){
					text = inherited;
					continue;
				}
				else{
					//the cumulative style for this poarticular text, in this span
					text = value;
					continue;
				}
			}
			else if(inheritedStyle.containsKey (key) && inheritedStyle.get (key).equals (value))
			{
				continue;
			}

			else if(key.equalsIgnoreCase (TEXTALIGNKEY)){
				if(value.equalsIgnoreCase (LEFT)||value.equalsIgnoreCase("right")||value.equalsIgnoreCase("center"))
				{
					spanMarkup =  appendStyleProperty (spanMarkup, propertyAppended, key, value);
					propertyAppended = true;
				}
				continue;
			}
			spanMarkup =  appendStyleProperty (spanMarkup, propertyAppended, key, value);
			propertyAppended = true;


		}

		spanMarkup.append("\">");
		// The text goes both into the markup and, unchanged, into listValue, so listValue collects
		// the plain text of all spans in order.
		if (text != null) {
			spanMarkup.append(text);
			listValue.append(text);
		}
		spanMarkup.append("</span>");
		}
		return spanMarkup;
	}
	/**
	 * This function converts the incoming basic style params into
	 * a finalized key pair values that can be utilized by the appendSpanmarkup function.
	 * @param spanMap - the incoming map with basic style parameters
	 * @return exMap - a map of key value params of extended style
	 */
	public HashMap<String, String> convertIntoSpanMap (HashMap<String, String> spanMap)
	{

		HashMap<String, String> spanMapClone = new HashMap<String, String> ();
		spanMapClone.putAll(spanMap);
		Boolean subscriptFlag=null;
		Boolean superscriptFlag=null;
		Boolean strikeFlag=null;
		Boolean underlineFlag=null;

		// The loop walks a copy because spanMap itself is emptied and refilled inside it. Every
		// key but "text" is removed first, so keys that no branch below matches, paraNumber
		// included, are dropped. The caller's map is changed in place.
		Set<Map.Entry<String, String>> styleEntrySet = spanMapClone.entrySet ();
		Iterator<Map.Entry<String,String>> styleEntrySetIt = styleEntrySet.iterator();
		while(styleEntrySetIt.hasNext ())
		{
		   Map.Entry<String,String> styleEntry = styleEntrySetIt.next();
		   if(styleEntry!=null)
		   {
		      String key = styleEntry.getKey();
		      String value = styleEntry.getValue();
		      if(!key.equalsIgnoreCase("text"))
		    	  spanMap.remove(key);
		      if(key.equalsIgnoreCase ("alignment"))
		      {
		    	  spanMap.put("text-align", value);
		      }
		      else if (key.equalsIgnoreCase (FONTFAMILY))
		      {
		    	  spanMap.put (FONTFAMILY, value);
		      }
		      else if (key.equalsIgnoreCase ("fontStretch"))
		      {
		    	  spanMap.put("fontStretch",value);
		      }
		      else if (key.equalsIgnoreCase ("fontStyle"))
		      {
		    	  spanMap.put("fontStyle",value);
		      }
		      else if (key.equalsIgnoreCase (FONTWEIGHT))
		      {
		    	  spanMap.put(FONTWEIGHT, value);
		      }
		      else if (key.equalsIgnoreCase ("strikethrough"))
		      {
		    	  // A value containing "line-through" counts as true. Otherwise only "true", in
		    	  // any case, sets the flag, and any other text clears it. A flag stays null when
		    	  // its key is absent.
		    	  if(value.contains (LINETHROUGH))
		    		  strikeFlag=true;
		    	  else
		    		  strikeFlag=Boolean.valueOf(value);
		      }
		      else if (key.equalsIgnoreCase ("subscript"))
		      {
		    	  subscriptFlag=Boolean.valueOf(value);
		      }
		      else if (key.equalsIgnoreCase ("superscript"))
		      {
		    	  superscriptFlag=Boolean.valueOf(value);
		      }
		      else if (key.equalsIgnoreCase ("textColor"))
		      {
		    	  // Components 1 to 3 are scaled by 255, truncated and written as two uppercase
		    	  // hex digits; element 0 is skipped. Example: "0,1,0.5,0" gives 255, 127 and 0,
		    	  // so "#FF7F00". A component below 16/255 gets a leading zero.
		    	  String[] quantity=value.split(",");
		    	  StringBuilder stringBuilder = new StringBuilder("#");
		    	  for (int i=1; i<=3; i++)
		    	  {
		    		  String thisExpValue = quantity[i];
		    		  Integer thisQuantity = Double.valueOf(Double.valueOf(thisExpValue).doubleValue() * 255).intValue();
		    		  String hexString = Integer.toString(thisQuantity, 16).toUpperCase();
		    		  if(hexString.length()<2)
		    		  {
		    			  stringBuilder.append("0");
		    		  }
		    		  stringBuilder.append(hexString);
		    	  }
		    	  spanMap.put(COLOR, stringBuilder.toString() );
		      }
		      else if (key.equalsIgnoreCase ("textSize"))
		      {
		    	  // A textSize of "12" becomes "12pt".
		    	  spanMap.put(FONTSIZE, value+"pt");
		      }
		      else if (key.equalsIgnoreCase (UNDERLINE))
		      {
		    	  if(value.contains (UNDERLINE))
		    	  {
		    		  underlineFlag=true;
		    	  }

		    	  else
		    	  {
		    		  underlineFlag=Boolean.valueOf(value);
		    	  }
		      }
		   }

		}

		//for further finalizing the style value, forwarding the map to a common utility function
		spanMap = ServicesUtil.finalizeSpanMap (spanMap,strikeFlag, underlineFlag, superscriptFlag,
											   subscriptFlag);

		return spanMap;

}


/**
 * This function appends a key:value style property, preceded by a separator
 * when a property was already appended.
 * @param styleProp
 * @param propertyAppended
 * @param key
 * @param value
 * @return
 */

private StringBuilder appendStyleProperty (StringBuilder styleProp, boolean propertyAppended,
		String key, String value) {


	// The separator goes only between properties, giving for example
	// "font-size:10pt;color:#FF0000" with no leading or trailing ';'.
	if(propertyAppended)
		styleProp.append(";");

	styleProp.append(key + ":" + value);
	return styleProp;
}

	/**
	 * Builds the result from the opening markup of the input plus one span per saved entry, in key
	 * order, closed by "</p></body>". Returns null for a null or empty styleSet and for a null
	 * inputRichTextValue.
	 */
	public String createRichValue (HashMap<Integer,HashMap<String,String>> styleSet,
			HashMap<String,String> inheritedStyle, StringBuilder listValue, String inputRichTextValue)
	{
		if(styleSet==null||styleSet.isEmpty ())
			return null;
		HashMap<String,String> prevSpanMap;
		int numOfSpanSets=styleSet.size ();
		StringBuilder spanMarkup = new StringBuilder("") ;
		// appendStyleAttribute closes the opening quote. Without inlineStyleEnabled this builder
		// is not used.
		StringBuilder initBodyTag = new StringBuilder(" style=\"");
		//apply the inherited style at body level when the body had no style attribute

		if(inlineStyleEnabled)
		{
			// Defaults are merged into inheritedStyle here, before the span loop, and
			// applyDefaultStyles changes that map in place. Span properties that equal a default,
			// such as color #000000, are then left out of the spans, because the body tag already
			// carries them.
			initBodyTag = appendStyleAttribute (inheritedStyle, initBodyTag);
		}

		for (int i = 0; i < numOfSpanSets; i++) {
			prevSpanMap = styleSet.get (i);
			// A missing paraNumber counts as 0. Every entry whose paraNumber is above 0 opens its
			// own new paragraph, even when several entries share the same number. Its paraNumber
			// is then set to 0 in the caller's map, so a second pass over the same styleSet adds
			// no paragraph breaks.
			if(prevSpanMap != null){
					//set the value to default 0 when there exists no paraseqcount for a span
				if(prevSpanMap.get ("paraNumber") == null)
					prevSpanMap.put ("paraNumber", String.valueOf (0));
				else if((Integer.valueOf (prevSpanMap.get ("paraNumber")) > 0))
					//start a new paragraph
				{
					spanMarkup.append ("</p><p dir=\"ltr\">");
					prevSpanMap.put ("paraNumber", String.valueOf (0));
				}
				if(!prevSpanMap.isEmpty () && Integer.valueOf (prevSpanMap.get("paraNumber")) == 0)
				{
						spanMarkup = appendSpanMarkup (prevSpanMap, spanMarkup, inheritedStyle,
							listValue);
				}
			}
		}
		/**return the unmatched highest tag*/
		spanMarkup.append ("</p></body>");

		if(inputRichTextValue!=null)
		{
			if(inlineStyleEnabled)
			{
				// The input is cut just before the '>' of the body start tag, so the style
				// attribute lands inside that tag. "<body xmlns=...>" becomes "<body xmlns=...
				// style=...>" followed by a new "<p dir="ltr">".
				int startIndex = inputRichTextValue.indexOf('>',inputRichTextValue.indexOf ("<body"));
				return (inputRichTextValue.substring (0, startIndex))+initBodyTag+"><p dir=\"ltr\">"+spanMarkup.toString ();
			}
			else
			{
				// Otherwise the input is kept up to the end of its first <p start tag, and the
				// spans follow inside that paragraph.
				int pindex=inputRichTextValue.indexOf("<p");
				int startIndex = inputRichTextValue.indexOf('>',pindex+1)+1;
				return (inputRichTextValue.substring (0, startIndex))+spanMarkup.toString ();
			}
		}
		return null;
	}

	/**
	 * This function handles the initial body tag attributes
	 * @param inheritedStyle
	 * @param initBodyTag
	 */
	private StringBuilder appendStyleAttribute (HashMap<String, String> inheritedStyle,
			StringBuilder initBodyTag)
	{
		boolean propertyAppended = false;
		/**loop through the attached map*/
		inheritedStyle = applyDefaultStyles (inheritedStyle);
		Set<Map.Entry<String, String>> attrMapSet = inheritedStyle.entrySet ();
		Iterator<Map.Entry<String, String>> attrMapIt = attrMapSet.iterator ();
		while(attrMapIt.hasNext ()){
			Map.Entry<String, String> inheritedStyleEntry = attrMapIt.next ();

			String key = inheritedStyleEntry.getKey ();
			String value = inheritedStyleEntry.getValue ();

			// paraNumber and text are bookkeeping keys, not CSS, so they stay off the body tag.
			if(key.equals ("paraNumber"))
				continue;
			else if(key.equals (TEXT))
				continue;
			initBodyTag = appendStyleProperty (initBodyTag, propertyAppended, key, value);
			propertyAppended = true;

		}

		initBodyTag.append("\"");

		return initBodyTag;

		}

	/**this function sets default values for text alignment, font family, font weight,
	 * font style, font stretch, font color, font size*/
	private HashMap<String, String> applyDefaultStyles (HashMap<String, String> inheritedStyle)
	{


		// Fills in the map passed in and returns the same map; null passes through. A family list
		// such as "Arial,Helvetica" gets ",sans-serif" appended, while a single family is kept as
		// it is. The default size is "12.0", with no unit.
		if(inheritedStyle!=null) {

		if (inheritedStyle.get (TEXTALIGNKEY)==null)
			inheritedStyle.put (TEXTALIGNKEY, LEFT);

		if (inheritedStyle.get (FONTFAMILY)==null){
			inheritedStyle.put (FONTFAMILY, "sans-serif");
		}
		else if(inheritedStyle.get (FONTFAMILY).contains (",")) {
			inheritedStyle.put (FONTFAMILY, inheritedStyle.get (FONTFAMILY)+","+"sans-serif");
		}

		if (inheritedStyle.get (FONTSTRETCHKEY)==null){
			inheritedStyle.put (FONTSTRETCHKEY, NORMAL);
		}

		if (inheritedStyle.get (FONTSTYLEKEY)==null){
			inheritedStyle.put (FONTSTYLEKEY, NORMAL);
		}

		if (inheritedStyle.get (FONTWEIGHT)==null){
			inheritedStyle.put (FONTWEIGHT, "400");
		}

		if (inheritedStyle.get (COLOR)==null)
			inheritedStyle.put (COLOR, "#000000");

		if (inheritedStyle.get (FONTSIZE)==null)
			inheritedStyle.put (FONTSIZE, "12.0");
		}
		return inheritedStyle;
	}

    /**
     * The match is non-greedy, and without DOTALL '.' does not match line terminators. Each match
     * therefore ends at the first "</p>", and a paragraph whose content holds a newline is not
     * matched.
     */
    private static final Pattern paragraphPattern=Pattern.compile("(<p[^>]*>.*?</p>)");
    private static final Pattern emptyBodyPattern=Pattern.compile("<body[^>]*?/>");

    /*
     * Removes the first N paragraph nodes from the rich text
     *
     * @param N
     * @param inputRichTextStr
     */
    public static String removeFirstNParaNodesFromRichText(int N, String inputRichTextStr){

            Matcher matcher = paragraphPattern.matcher(inputRichTextStr);

            int count=0;
            StringBuffer finalString = new StringBuffer();
            // N of 0 or less removes nothing, and with fewer than N paragraphs all of them go.
            // Matched paragraphs are replaced with nothing, and appendTail copies the rest.
            while(matcher.find() && count<N ){
                        matcher.appendReplacement(finalString,"");

                        count++;
            }
            matcher.appendTail(finalString);
            return finalString.toString ();
    }

    /**
     * This function processes the rich text value by intuitively formulating
     * the proper rich text element.
     * @param rawValue
     * @return
     * @throws PDFInvalidParameterException
     */
	public static  String processRichTextString(String rawValue)
        			throws PDFIOException, PDFInvalidParameterException {

		//convert <br> and </br> variations to the XML compatible form (<br/>), carriage returns to <br/>.
		String xmlValue = rawValue.replaceAll("<br>","<br/>");
		// Only these exact lowercase spellings are rewritten. "</br>" is dropped because "<br>"
		// has already become an empty element, and the carriage-return reference "&#13;" becomes a
		// line-break element.
		xmlValue = xmlValue.replaceAll("</br>","");
		xmlValue = xmlValue.replaceAll("&#13;", "<br/>");

		StringReader reader = new StringReader(xmlValue);
		StringWriter out = new StringWriter();
		try
		{
			StreamResult result = new StreamResult(out);

			XMLFilter[] filters =
			{
				RichTextRootTagCorrector.getInstance(),
				RichTextHrefToSpanConverter.getInstance(),
				RichTextRedundantSpaceRemover.getInstance(),
				RichTextEmptyLineReplacer.getInstance()
			};
			XMLUtils.transformToXML(XMLUtils.createSource(new InputSource(reader), filters), result, true);

		}
		catch (SAXException e)
		{
			throw new PDFInvalidParameterException(
						"Error processing Rich Text XML : "+rawValue, e);
		}
		catch (TransformerException e)
		{
			throw new PDFInvalidParameterException(
						"Error processing Rich Text XML : "+rawValue, e);

		}
		finally
		{	try {
			// reader is closed before out, even when an earlier step threw. StringWriter.close has
			// no effect but declares IOException, which is wrapped as PDFIOException.
			reader.close();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				throw new PDFIOException(e);
			}
		}

		}

		String richTextStr = out.toString();
	    //this step is to handle cases where the content is marked up as <body>. <div> tags are to be
		// replaced by <p> tags in those cases
		String tmpStr = richTextStr.replaceAll("<div([^>]*)>","<p$1>");
		richTextStr = tmpStr.replaceAll("</div>","</p>");

		// When no complete paragraph is found, the body content is wrapped in one <p>. A
		// self-closing body is opened first so there is content to wrap. Example: <body a="1"/>
		// becomes <body a="1"><p></p></body>.
		if(!paragraphPattern.matcher(richTextStr).find()){
			//If there are no <p> in the richText, then wrap the whole richText with <p> tags.
			Matcher matcher = emptyBodyPattern.matcher(richTextStr);
			if(matcher.find()){
				//if the content is of the form <body /> we need to convert it to the form <body></body>

				tmpStr=richTextStr.replaceFirst("(<body[^>]*?)/>", "$1></body>");
				richTextStr=tmpStr;
			}
			//wrapping the <p> tags around the <body>...</body> content
			tmpStr=richTextStr.replaceFirst("(<body[^>]*>)", "$1<p>");

			// String.replace changes every "</body>", not only the first.
			tmpStr=tmpStr.replace("</body>", "</p></body>");
			richTextStr = tmpStr;
		}

		return richTextStr;
		}

}
