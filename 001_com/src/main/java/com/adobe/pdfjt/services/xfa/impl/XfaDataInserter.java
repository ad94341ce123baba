/*
 * Produces an XDP stream in which a data-set element is replaced by, or added from, a second XML
 * stream. It does this by acting as a SAX XMLReader whose parse sends events to the registered
 * content handler. parse runs DataSetInsertingHandler over the input document and forwards
 * everything except any dataSetName element at the top two levels. At that element, or at the end
 * of an xdp:xdp root if none was seen, insertNewData parses inputStream with
 * DataSetLocatingHandler, which forwards only the first dataSetName child of its xdp:xdp root, or
 * the whole document if the root has another name. Both handlers write to the outer
 * contentHandler, and only parse sends it startDocument and endDocument, so the nested parses add
 * body events alone.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.xml.XMLUtils;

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
import org.xml.sax.helpers.DefaultHandler;

final class XfaDataInserter implements XMLReader{
  /**
   * Matched against each element's local name, or its qualified name when the local name is empty,
   * in both streams.
   */
  final String dataSetName;
  ContentHandler contentHandler; 
  /**
   * Source of the new data; each call to insertNewData parses it.
   */
  InputStream inputStream;

  // Filter handler that forwards SAX events to the content handler
  // while copying is on. Subclasses decide, for elements at the top
  // two levels, where copying starts, stops and resumes.
abstract class AbstractFilterHandler extends DefaultHandler{
/**
 * A fatal parse error aborts the parse; errors and warnings fall through to DefaultHandler, which
 * ignores them.
 */
public void fatalError(SAXParseException s) throws SAXException {
  throw s;
}

public void setDocumentLocator(Locator locator) {
    // we don't care
}

public void startDocument() throws SAXException {
  // The parser's startDocument is not passed on, because XfaDataInserter.parse sends startDocument
  // to the content handler itself.
  depth=0;
}
public void endDocument() throws SAXException {
}
// Element nesting depth; 1 for the root element.
  int depth;
  /**
   * While true, element, text, whitespace and processing-instruction events go to contentHandler;
   * each subclass sets the starting value.
   */
  boolean copying;

/**
 * Asked only while not copying, at depth 1 or 2: 1 turns copying on before the start tag is
 * forwarded, and 2 turns it on just after, so the tag itself is skipped but its content is copied.
 */
abstract int classifyStart(String name)  throws SAXException;
/**
 * Asked only while copying, at depth 1 or 2; true turns copying off before the start tag, which
 * drops that tag and everything inside it.
 */
abstract boolean checkResume(String name)  throws SAXException;
/**
 * Asked at a depth-2 end tag while not copying; true skips that end tag and then turns copying
 * back on for the following siblings.
 */
abstract boolean isInsertTrigger(String name)  throws SAXException;
/**
 * Asked at a depth-2 end tag while copying: 1 drops the end tag and stops copying, and 2 forwards
 * the end tag and then stops.
 */
abstract int classifyEnd(String name)  throws SAXException;
/**
 * Runs at every end tag before any copying decision, so anything it emits comes before that end
 * tag is forwarded.
 */
abstract void onEndElement(String name)  throws SAXException;

public void startElement(String uri, String localName, String qName,
                             Attributes attributes)  throws SAXException{
    String name = null;
    // Incremented first, so depth is this element's own level: 1 for the root and 2 for its
    // children.
    depth++;
    int action = 0;
    name = localName;
    // A parser without namespace processing may report an empty local name, so the qualified name
    // is used instead.
    if (name == null || name.length() == 0) {
      name = qName;
    }

    if (name != null && name.length() != 0) {
      // Only the root and its children can change the copying state; deeper elements follow
      // whatever state is current.
      if(depth <= 2){
        //depth 1 == <xdp:xdp> name=="xdp:xdp"   
        if(!copying){
          action = classifyStart(name);
          if(action == 1){
            copying = true;
          }
        }else{
          if(checkResume(name)){
            copying = false;
          }
        }
      }
      // Forward the element while copying
      if (copying) {
        contentHandler.startElement(uri, localName, qName, attributes);
      }
      if(action == 2){ // Resume marker
        copying = true;
      }
    } else {
      // An element with no name at all aborts the parse.
      throw new SAXException(" Wrong XML structure");
    }
}

public void endElement(String uri, String localName,
                           String qName)
    throws SAXException
{
    String name = null;
    int action = 0;

    name = localName;
    if (name == null || name.length() == 0) {
      name = qName;
    }
    if (name != null && name.length() != 0) {
      // Because this runs before forwarding, data inserted at the root's end tag becomes the
      // root's last child.
      onEndElement(name);
      if(depth == 2){
        if(copying){
          action = classifyEnd(name);
          if(action == 1 ){ // special marker, end copying
            copying = false;
          }
        }else{  
           if(isInsertTrigger(name)){
             action = 2;
          }
        }
      }

      if(copying){
        contentHandler.endElement(uri, localName, qName);
      }
      // Toggle copying at a marker
      if(action == 2) {
        if(copying){
          copying = false;
        }else{
          copying = true;
        }
      }
      // Record that we've left another element
      depth--;
    }else{  
      throw new SAXException(" Wrong XML structure");
    }
    return;
}


// The following methods revert to just passing things on
// when we are copying, and ignoring them when we are not copying.

public void characters(char[] ch, int start, int length)
    throws SAXException
{
    if (copying)
        contentHandler.characters(ch, start, length);
}

public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
{
    if (copying)
        contentHandler.ignorableWhitespace(ch, start, length);
}


public void processingInstruction(String target, String data)
    throws SAXException
{
    if (copying)
        contentHandler.processingInstruction(target, data);
}
}

/**
 * Copies the input but replaces each dataSetName element found at depth 1 or 2 with the new data,
 * or appends the data inside an xdp:xdp root when no such element appears. Copying is on from the
 * start.
 */
class DataSetInsertingHandler extends AbstractFilterHandler {

  /**
   * Set once the new data has been emitted, so the fallback at the root's end does not insert a
   * second copy.
   */
  boolean dataSetInserted;

  DataSetInsertingHandler(){
    copying = true;
    dataSetInserted  = false;
  }
  int classifyStart(String name)  throws SAXException{
     
     return 0;
  }
  boolean isInsertTrigger(String name)  throws SAXException{
     if(name.equals(dataSetName)){
       return true;
     }else{
       return false;
     }
  }

  int classifyEnd(String name)  throws SAXException{
     return 0;
  }
  /**
   * Insertion happens at the old data set's start tag: the new data is emitted first, then
   * returning true switches copying off so the old element and its content are dropped.
   */
  boolean checkResume(String name)  throws SAXException {
     if(name.equals(dataSetName)){
        try{
          insertNewData();
        }catch(PDFIOException ioe) {
            // Checked exceptions from insertNewData are wrapped so they can pass through the SAX
            // callback signature.
            throw new SAXException(" IO exception when creating new data sets" + ioe.getMessage(), ioe);
        }catch(PDFConfigurationException pe) {
            throw new SAXException(" Configuration exception when creating new data sets" + pe.getMessage(), pe);
        }
        dataSetInserted = true;
        return true;
     }else{
        return false;
     }
  }
  /**
   * Fallback when no data-set element was met: the new data is placed just before the xdp:xdp end
   * tag is forwarded. Roots with any other name get nothing inserted.
   */
  void onEndElement(String name)  throws SAXException{
     if("xdp:xdp".equals(name)){
       // If we haven't already inserted the dataset, e.g. it wasn't found,
       // then try to add it to the root.
       if(dataSetInserted == false){
        try{
          insertNewData();
        }catch(PDFIOException ioe) {
            throw new SAXException(" IO exception when creating new data sets" + ioe.getMessage(), ioe);
        }catch(PDFConfigurationException pe) {
            throw new SAXException(" Configuration exception when creating new data sets" + pe.getMessage(), pe);
        }
        dataSetInserted = true;
       }
     }
  }


};

/* This class goes thru the entire document locating the position
 * of the first occurence of the datasets xdp element.
 * At the end of this process, we have the depth of the first occurence.
 * This handler is also used for counting datasets elements
 */
class DataSetLocatingHandler extends AbstractFilterHandler
{
  boolean rootFound;
  boolean finished;
  /**
   * Set to 1 when the xdp:xdp root is seen and raised once for the matched data set; finished
   * blocks any later match, so it reaches at most 2.
   */
  int matchCount;
  /**
   * Data sets are looked for only at depth 2, among the children of the xdp:xdp root.
   */
  int targetDepth;
  /**
   * Level of the matched element, which classifyEnd uses to find its end tag; it is 0 for a
   * non-xdp root, so classifyEnd then never matches.
   */
  int matchDepth;

  DataSetLocatingHandler(){
    super();
    copying = false;
    finished = false;
    matchCount = 0;
  }

  void onEndElement(String name)  throws SAXException{

  }

  int classifyStart(String name)  throws SAXException{
    // Have we already found the first occurence
    if(finished){
      return 0;
    }
    if(depth==1){
      if("xdp:xdp".equals(name)){
        rootFound = true;
        matchCount = 1;
        targetDepth = depth+1;
      }else{ // Ensure that any non-root starts are ignored
        // Any other root starts copying at once, and since classifyEnd never matches depth 0, the
        // entire document is forwarded.
        matchDepth = 0;
        return 1;
      }
    }
    if(rootFound){
      if(depth==targetDepth){
        // Is this the datasets element. and at the proper depth
        if(name.equals(dataSetName)){
          matchCount++;
          matchDepth=depth;
          return 1;
        }
      }
    }

    return 0;
  }

  boolean isInsertTrigger(String name)  throws SAXException{
        return false;
  }

  boolean checkResume(String name)  throws SAXException{
    return false;
  }

  int classifyEnd(String name)  throws SAXException{
    // Reached only while copying, so this is the matched element's end tag: result 2 forwards it
    // and then stops copying, and finished prevents any later match.
    if(depth==matchDepth) {
      finished = true;
      return 2;
    }
   return 0; 
  }
};
  
/**
 * A parser setup failure becomes PDFConfigurationException, a read failure becomes PDFIOException,
 * and a parse error becomes PDFConfigurationException.
 */
private void insertNewData() throws PDFIOException, PDFConfigurationException
{
      // Parse once to locate the target position, and to count number of datasets
      DataSetLocatingHandler locator = new DataSetLocatingHandler();
      SAXParser reader;
      try{
        reader = XMLUtils.getNonValidatingSaxParser();
      }catch(ParserConfigurationException pe){
        throw new PDFConfigurationException("xfa: SAX Parser Configuration exception", pe);
      }catch(SAXException se){
        throw new PDFConfigurationException("xfa: SAX Parser Configuration exception", se);
      }

      try{
          reader.parse(inputStream, locator);
      }catch(IOException ioe) {
        throw new PDFIOException(" IO exception with XFA input", ioe);
      }catch(SAXException se) {
        throw new PDFConfigurationException(" Sax Parse exception in InsertNewData", se);
      }

  }

  
  /**
   * src names the element to replace; inputStream supplies the replacement data.
   */
  public XfaDataInserter( PDFInteractiveForm  intForm
                      , String src
                      ,InputStream inputStream){
    this.inputStream = inputStream;
    this.dataSetName = src;
  }

public void parse(InputSource i)
     throws IOException, SAXException
{
    // contentHandler must be set before this call; document start and end are sent only here,
    // never by the nested parses.
    contentHandler.startDocument();
    InputStream temp = i.getByteStream();
    // When the source has no byte stream, the output consists of the new data alone.
    if(temp != null){

      // Copy the input, inserting the new data set
      DataSetInsertingHandler inserter = new DataSetInsertingHandler();
      SAXParser reader;
      try{
        reader = XMLUtils.getNonValidatingSaxParser();
      }catch(ParserConfigurationException pe){
        throw new SAXException(" SAX Parser configuration exception" + pe.getMessage(),  pe);
      }

      reader.parse(temp, inserter);
    }else{
      try{
        insertNewData();
      }catch(PDFIOException ioe) {
        throw new SAXException(" IO exception when creating new data sets" + ioe.getMessage(), ioe);
      }catch(PDFConfigurationException pe) {
        throw new SAXException(" Configuration exception when creating new data sets" + pe.getMessage(), pe);
      }
    }
    contentHandler.endDocument();
}

/**
 * Parsing by system ID produces no events.
 */
public void parse(String p1)
    throws IOException, SAXException
{
}

/**
 * Features and properties are not supported: reads return false or null, and writes are ignored.
 * The same holds for the entity, DTD and error handlers below; only the content handler is kept.
 */
public boolean getFeature(String name)
    throws SAXNotRecognizedException, SAXNotSupportedException
{
    return false;
}

public void setFeature(String name, boolean state)
     throws SAXNotRecognizedException, SAXNotSupportedException
{
    return;
}

public Object getProperty(String name)
    throws SAXNotRecognizedException, SAXNotSupportedException
{
    return null;
}

public void setProperty(String name, Object value)
     throws SAXNotRecognizedException, SAXNotSupportedException
{
    return; 
}

public void setEntityResolver(EntityResolver resolver)
{
     return;
}

public EntityResolver getEntityResolver()
{
    return null;
}

public void setDTDHandler(DTDHandler handler)
{
    return;
}

public DTDHandler getDTDHandler()
{
    return null;
}

public void setContentHandler(ContentHandler handler)
{
      contentHandler = handler;
    return;
}

public ContentHandler getContentHandler()
{
    return contentHandler;
}

public void setErrorHandler(ErrorHandler handler)
{
    return;
}

public ErrorHandler getErrorHandler()
{
    return null;
}

} // end of class
