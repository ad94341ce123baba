package com.adobe.pdfjt.services.xfa;

import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFDocument.PDFDocumentType;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAArray;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAPacket;
import com.adobe.pdfjt.services.xfa.form.CosDocument;
import com.adobe.pdfjt.services.xfa.impl.PDFFormSupport;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLUtils;
import com.adobe.xfa.ut.BooleanHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The <code>XFAService</code> class gives access to the XFA packets of a PDF document:
 * import and export of single XFA elements, export of the full XFA stream, removal
 * of the XFA form and classification of the document type.<br>
 * <br>
 * The full XFA data is an XDP document whose root element <code>xdp</code>
 * (namespace "http://ns.adobe.com/xdp") holds the packets, among them:<br>
 *  - config<br>
 *  - connectionSet<br>
 *  - datasets<br>
 *  - localeSet<br>
 *  - sourceSet<br>
 *  - template<br>
 */
public class XFAService
{
    /**
     * Details for the XFA elements we are working with for import and export
     */
    public static final class XFAElement extends XMLElement
    {
        public static final XFAElement TEMPLATE = new XFAElement("http://www.xfa.org/schema/xfa-template/", "template", true /*implicitly embeds other namespaces*/);
        public static final XFAElement CONFIG = new XFAElement("http://www.xfa.org/schema/xci/", "config", true /*implicitly embeds other namespaces*/);
        public static final XFAElement DATASETS = new XFAElement("http://www.xfa.org/schema/xfa-data/", "datasets", true /*implicitly embeds other namespaces*/);
        public static final XFAElement CONNECTIONSET = new XFAElement("http://www.xfa.org/schema/xfa-connection-set/", "connectionSet", true /*implicitly embeds other namespaces*/);
        public static final XFAElement LOCALESET = new XFAElement("http://www.xfa.org/schema/xfa-locale-set/", "localeSet", true /*implicitly embeds other namespaces*/);
        public static final XFAElement SOURCESET = new XFAElement("http://www.xfa.org/schema/xfa-source-set/", "sourceSet", true /*implicitly embeds other namespaces*/);
        public static final XFAElement FORM = new XFAElement("http://www.xfa.org/schema/xfa-form/", "form", true /*implicitly embeds other namespaces*/);

        /**
         * FORM is not in this list, so findElement returns null for the form packet. The other six
         * are searched in this order and the first match wins.
         */
        private static final XFAElement[] elements = new XFAElement[] // this array has elements in alphbetical order
            {
                CONFIG, CONNECTIONSET, DATASETS, LOCALESET, SOURCESET, TEMPLATE
            };

        public XFAElement(String namespace, String localName, boolean implicitlyEmbedsNamespaces)
        {
            super(namespace, localName, implicitlyEmbedsNamespaces);
        }

        /**
         * Returns the first listed element whose namespace and local name match. Returns null when
         * none does, which includes FORM and XDP.
         */
        public static XFAElement findElement(String namespace, String localName)
        {
            for(int i=0;i<elements.length;i++) {
                if (elements[i].matches(namespace, localName))
                    return elements[i];
            }
            return null;
        }
    }

    /** Root element for XFA element export, with XDP prefix for namespace */
    private static final XFAElement XDP = new XFAElement("http://ns.adobe.com/xdp", "xdp", true /*implicitly embeds other namespaces*/);

    /**
     * All members are static. The private constructor keeps the class from being instantiated.
     */
    private XFAService() {}

    /**
     * Imports an XML element into either the XFA stream or the XFA array, depending on what
     * is present in the document.
     * @param doc The document to import the element into
     * @param expectedElement The type of element to import, see {@link XFAElement}.
     * @param is Stream with the XML element the caller wants implanted into the PDF
     * @return true, when import was successful
     * @throws PDFInvalidDocumentException Invalid PDF document
     * @throws PDFIOException An I/O error has occured
     * @throws PDFInvalidXMLException Unable to parse source as XML
     * @throws PDFSecurityException A security error occurred
     */
    public static boolean importElement(PDFDocument doc, XFAElement expectedElement, InputStream is)
                       throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException
    {
        return importElement(doc, expectedElement, new StreamSource(is));
    }

    /**
     * Imports an XML element into either the XFA stream or the XFA array, depending on what
     * is present in the document.
     * @param doc The document to import the element into
     * @param expectedElement The type of element to import, see {@link XFAElement}.
     * @param source Source corresponding to the XML element the caller wants implanted into the PDF
     * @return true, when import was successful; false when the document has no interactive form
     *         or no XFA array or stream
     * @throws PDFInvalidDocumentException Invalid PDF document
     * @throws PDFIOException An I/O error has occured
     * @throws PDFInvalidXMLException Unable to parse source as XML
     * @throws PDFSecurityException A security error occurred
     */
    public static boolean importElement(PDFDocument doc, XFAElement expectedElement, Source source)
			               throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException
    {
        PDFInteractiveForm pif = doc.getInteractiveForm();

        if(pif == null) {
            return false;
        }

        //Do we have an XFA Xml or an XFA array?
        if(pif.xfaIsArray()) {
            // The array form is tested first, so it takes precedence. When the XFA is neither an
            // array nor a stream, false is returned and the source is never read.
            return PDFFormSupport.importXFAElementIntoArray(doc.getInteractiveForm(), expectedElement, source); 
        }
        else if(pif.xfaIsStream()) {
            return PDFFormSupport.importXFAElementIntoStream(doc.getInteractiveForm(), expectedElement, source);
        }
        
        return false;
    }

    /**
     * Wraps the stream in a StreamResult. The stream is not closed here, so the caller keeps
     * ownership of it.
     */
    public static boolean exportElement(PDFDocument doc, XFAElement expectedElement, OutputStream os)
	           throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException
    {
        return exportElement(doc, expectedElement, new StreamResult(os));
    }

    /**
     * Exports an XML element from either the XFA stream or the XFA array, depending on what
     * is present in the document.
     * @param doc The source document containing the XFA form 
     * @param expectedElement The type of element to export, see {@link XFAElement}.
     * @param result The result receiving the exported element
     * @return true when the element was exported, false otherwise
     * @throws PDFInvalidDocumentException Invalid PDF document
     * @throws PDFIOException An I/O error occurred
     * @throws PDFSecurityException A security error occurred
     * @throws PDFInvalidXMLException The packet does not contain proper XML such that the result cannot be created
     */
    public static boolean exportElement(PDFDocument doc, XFAElement expectedElement, Result result)
		           throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException
    {
        PDFInteractiveForm pif = doc.getInteractiveForm();

        if(pif == null) {
            return false;
        }

        //Do we have an XFA Xml or an XFA array?
        if(pif.xfaIsArray()) {
            return PDFFormSupport.exportXFAElementFromArray(doc.getInteractiveForm(), expectedElement, result); 
        }
        else if(pif.xfaIsStream()) {
            return PDFFormSupport.exportXFAElementFromStream(doc.getInteractiveForm(), expectedElement, result);
        }
        
        return false;
    }

    /**
     * Extracts the <code>xdp</code> element of the full XFA stream into the given result.
     * @param doc The source document containing the XFA form
     * @param xfaResult The result receiving the XFA data
     * @param doCopy Passed on to {@link XMLUtils#extractXMLElement}
     * @return true when the XFA data was found, false otherwise
     * @throws PDFInvalidDocumentException The document is invalid
     * @throws PDFIOException A general exception occurred
     * @throws PDFSecurityException An authorization error occurred
     * @throws PDFInvalidXMLException Internal document XML parsing error
     */
    public static boolean exportFullXFA(PDFDocument doc, Result xfaResult, boolean doCopy)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException
    {
        InputByteStream xfaIBSCopy = null;
        InputStream xfaInputStream = null;
        try
        {
            PDFInteractiveForm pif = doc.getInteractiveForm();

            if (pif == null || !pif.hasXFA())
            {
                return false;
            }

            xfaIBSCopy = PDFFormSupport.getFullXFAStream(pif);
    
            // A missing or zero-length XFA stream counts as no XFA data. Nothing is written to the
            // result and false is returned.
            if ((xfaIBSCopy == null) || (xfaIBSCopy.length() == 0)) return false;
    
            xfaInputStream = xfaIBSCopy.toInputStream();

            // Only the xdp root element and its content go to the result. doCopy is passed through
            // unchanged.
            XMLUtils.extractXMLElement(new InputSource(xfaInputStream), xfaResult, XDP, doCopy, false);
    
            return true;
    
        }
        catch(IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
        catch (TransformerException te)
        {
            throw new PDFInvalidXMLException(te);
        }
        catch(SAXException saxe)
        {
            throw new PDFInvalidXMLException(saxe);
        }
        finally    /* make sure we have cleaned up */
        {
            try
            {
                // The InputStream made from the copy is closed before the InputByteStream it came
                // from. An IOException while closing becomes a PDFIOException and replaces any
                // exception already being thrown.
                if (xfaInputStream != null)     xfaInputStream.close();
                if (xfaIBSCopy != null)         xfaIBSCopy.close();
            }
            catch (IOException exc)
            {
                throw new PDFIOException(exc);
            }
        }
    }

    /**
     * Copies the full XFA stream to the given output stream.
     * @param doc The source document containing the XFA form
     * @param os The output stream for the XFA data
     * @return true when the XFA data was found, false otherwise
     * @throws PDFInvalidDocumentException The document is invalid
     * @throws PDFIOException A general exception occurred
     * @throws PDFSecurityException An authorization error occurred
     */
    public static boolean getFullStream(PDFDocument doc, OutputStream os)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        InputByteStream xfaStream = null;
        try
        {
            PDFInteractiveForm pif = doc.getInteractiveForm();
            // Unlike exportFullXFA, this checks for a missing form. It also does not treat a
            // zero-length XFA stream as absent: an empty stream copies nothing and still returns
            // true.
            if (pif == null) return false;

            if (!pif.hasXFA()) return false;

            xfaStream = PDFFormSupport.getFullXFAStream(pif);
            if (xfaStream == null) return false;

            // os is written but not closed here, so the caller owns it.
            IO.copy(xfaStream, os);
        }
        catch (IOException ex)
        {
            throw new PDFIOException(ex);
        }
        finally    /* make sure we have cleaned up */
        {
            try
            {
                if (xfaStream != null)
                    xfaStream.close();
            }
            catch (IOException exc)
            {
                throw new PDFIOException(exc);
            }
        }

        return true;
    }

    /**
     * Removes the XFA form
     * @param pdfDoc The document to remove the XFA form from
     * @throws PDFInvalidDocumentException The document is invalid
     * @throws PDFIOException An I/O error occurred
     * @throws PDFSecurityException An authorization error occurred
     */
    public static void removeXFA(PDFDocument pdfDoc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFInteractiveForm pif = pdfDoc.getInteractiveForm();
        if (pif == null)
        {
            return;
        }
        // The cast selects the PDFXFAArray overload of setXFA for the null argument.
        pif.setXFA((PDFXFAArray)null);
    }

    /**
     * Returns the config packet as a new InputByteStream. It returns null when there is no form,
     * no XFA, or, in the array form, no config packet. The caller owns the returned stream and
     * must close it.
     */
    private static InputByteStream getConfigStream(PDFDocument document) throws PDFInvalidDocumentException,
            PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException
    {
        ByteArrayOutputStream baos = null;
        InputByteStream configInputStream = null;

        PDFInteractiveForm pif= document.getInteractiveForm();
        try
        {
            if ((pif == null) || !(pif.hasXFA()))
            {
                return null;
            }
            if (pif.xfaIsArray())
            {
                PDFXFAArray xfaArray = pif.getXFAAsArray();
                PDFStream aDoc = xfaArray.getStream(new ASString("config"));
                if (aDoc == null)
                {
                    return null;
                }
                int len;
                // getLength is wider than int, but ByteArrayOutputStream takes an int initial
                // size. For example, a 3,000,000,000-byte stream is capped at 2,147,483,647. This
                // only sizes the buffer, and getStreamData still writes all the data.
                if (aDoc.getLength()> Integer.MAX_VALUE)
                {
                    len = Integer.MAX_VALUE;
                }
                else
                {
                    len = (int) aDoc.getLength();
                }
                baos =  new ByteArrayOutputStream(len);
                aDoc.getStreamData(baos);
                byte[] conf = baos.toByteArray();
                // The packet is read fully into memory and returned as a stream over those bytes.
                configInputStream = document.getStreamManager().getInputByteStream(conf);
            }
            else
            {
                // For the single-stream form, the config is taken out of the full XFA stream.
                configInputStream = PDFFormSupport.getStreamFromXFAStream(pif.getXFAAsStream());
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        finally {
            try {
               // Closing a ByteArrayOutputStream has no effect, so ignoring its exception loses
               // nothing.
               if(baos != null) {
                   baos.close();
               }    
            }
            catch(IOException e) {
                //can't close output stream
                //can't do anything about it anyway
            }
        }
        return configInputStream;
    }

    /** 
     * Parses the config stream with an XmlPathTextHandler that looks for the given XML path
     * and, optionally, for the given text value at that path.
     * @param configInputStream The config stream to parse
     * @param path The path of nodes to look for
     * @param pathToScanFor The optional text of the path node: if null will not check this
     * @return the handler after parsing, or null if there is no config stream
     * @throws PDFConfigurationException 
     */
    private static XmlPathTextHandler scanConfig(InputByteStream configInputStream, ArrayList path, String pathToScanFor) 
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException
    {
        // A null stream gives a null handler. Every caller reads null as "no config" and answers
        // false.
        if(configInputStream == null) {
            return null;
        }
        XmlPathTextHandler handler = new XmlPathTextHandler(path, pathToScanFor);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setValidating(false);
        // With namespace awareness on, the parser reports local names and namespace URIs
        // separately to the handler.
        spf.setNamespaceAware(true);
        try {
            // the config comes from the document: do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This is a parser-specific feature. If the parser does not recognise it, setFeature
            // throws SAXNotRecognizedException. That is a SAXException, so it surfaces as
            // PDFInvalidXMLException rather than as a configuration error.
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = spf.newSAXParser();
            parser.parse(configInputStream.toInputStream(), handler);
        }
        catch (SAXException e)
        {
            throw new PDFInvalidXMLException("Invalid XML present when determining if the document contains dynamic forms",e);
        }
        catch (IOException e)
        {
            throw new PDFIOException("IO error encountered when determining if the document contains dynamic forms",e);
        }
        catch (ParserConfigurationException e)
        {
            throw new PDFConfigurationException("Configuration error encountered when determining if the document contains dynamic forms",e);
        }
        return  handler;
     }

    /**
     * Scans the config stream of the document for the dynamicRender setting and closes the stream afterwards.
     * @param document The source document containing the XFA form
     * @param path The optional text value to look for at the dynamicRender node
     * @return the handler after parsing, or null if there is no config stream
     * @throws PDFInvalidDocumentException The document is invalid
     * @throws PDFIOException An I/O error occurred
     * @throws PDFInvalidXMLException Invalid XML contained in the config stream
     * @throws PDFSecurityException An authorization error occurred
     * @throws PDFConfigurationException 
     */
    private static XmlPathTextHandler scanDocument(PDFDocument document, String path)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException,
            PDFConfigurationException
    {
        // The path argument is the expected text value, not a node path. The config stream is
        // closed even when the scan throws. A failing close raises PDFIOException in place of the
        // scan's own exception.
        InputByteStream configInputStream = getConfigStream(document);
        try
        {
            return scanStream(configInputStream, path);
        }
        finally
        {
            try
            {
                if(configInputStream != null) {
                    configInputStream.close();
                }
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }
    }
    
    
    /** 
     * Scans the config stream for the dynamicRender setting, first under "acrobat", then under "agent".
     * @param configInputStream The config stream to parse
     * @param pathToScanFor The optional text of the path node: if null will not check this
     * @return the handler after parsing, or null if there is no config stream
     * @throws PDFConfigurationException 
     */
    private static XmlPathTextHandler scanStream(InputByteStream configInputStream, String pathToScanFor)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException,
            PDFConfigurationException
    {
        //Search the config for the dynamicRender setting
        ArrayList shellPath = new ArrayList();
        // The acrobat location is tried first. Agent is tried only when the acrobat path is
        // absent, not when it is present with some other value. With no config stream, the first
        // handler is null and the second scan returns null as well.
        shellPath.add("config");
        shellPath.add("acrobat");
        shellPath.add("acrobat7");
        shellPath.add("dynamicRender");
        XmlPathTextHandler handler = scanConfig(configInputStream, shellPath, pathToScanFor);
        if (handler == null || !handler.isPathMatched()) {
            shellPath = new ArrayList(); //clear out old path...
            shellPath.add("config");
            shellPath.add("agent");
            shellPath.add("acrobat7");
            shellPath.add("dynamicRender");
            // Both scans are given the same stream, rewound to the start between them.
            if (configInputStream != null) {
                try {
                    configInputStream.seek(0);
                }
                catch (IOException e) {
                    throw new PDFIOException(e);
                }
            }
            handler = scanConfig(configInputStream, shellPath, pathToScanFor);
        }
        return handler;
    }
    
    /**
     * Checks to see if we have a PDFChunk in our configuration.
     * @param configInputStream The config stream to check
     * @return true if it does, false otherwise
     * @throws PDFInvalidDocumentException Invalid PDF document
     * @throws PDFIOException An I/O error has occured
     * @throws PDFInvalidXMLException Unable to parse source as XML
     * @throws PDFSecurityException A security error occurred
     * @throws PDFConfigurationException 
     */
    public static boolean hasPDFChunk(InputByteStream configInputStream) throws PDFInvalidDocumentException,
            PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException 
    {
        ArrayList chunkPath;
        XmlPathTextHandler handler;
    
        try
        {
            // Rewinds so the scan starts at the beginning of the config however much of it was
            // read before. The stream is not closed here, so the caller keeps it.
            configInputStream.seek(0);
            chunkPath = new ArrayList();
            // This path starts at pdf, not config. No text is given, so only the presence of the
            // path is tested.
            chunkPath.add("pdf");
            chunkPath.add("document");
            chunkPath.add("chunk");
            handler = XFAService.scanConfig(configInputStream, chunkPath, null);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        if (handler == null)
        {
            return false;
        }
        return handler.isPathMatched();
    }

    /**
     * Checks to see if the config's dynamicRender setting is "required".
     * @param document The source document containing the XFA form
     * @return <code>true</code> if the dynamicRender setting is "required", <code>false</code> otherwise
     * @throws PDFInvalidDocumentException Invalid PDF document
     * @throws PDFIOException An I/O error has occured
     * @throws PDFInvalidXMLException Unable to parse source as XML
     * @throws PDFSecurityException A security error occurred
     * @throws PDFConfigurationException 
     */
    public static boolean isDynamic(PDFDocument document) throws PDFInvalidDocumentException,
             PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException 
    {
        // True only when dynamicRender, under acrobat or agent, carries the text "required". No
        // XFA or no config gives false.
        XmlPathTextHandler handler = scanDocument(document, "required");
        if (handler == null)
        {
            return false;
        }
        return handler.isValueMatched();
    }

    /**
     * Checks whether the config has a dynamicRender setting under either <acrobat> or <agent>.
     * @param configInputStream The config stream to check
     * @return true if the setting is present
     * @throws PDFConfigurationException 
     */
    public static boolean isShellXFA(InputByteStream configInputStream) 
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException,
            PDFConfigurationException 
    {
        XmlPathTextHandler handler;
        try
        {
            configInputStream.seek(0);
            // No text is given, so any dynamicRender value counts, including an empty one.
            handler = scanStream(configInputStream, null);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        if (handler == null || !handler.isPathMatched()) return false;
        return true;
    }
    
    public static boolean isStaticXFANonShell(PDFDocument doc)
         throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException,
         PDFConfigurationException
    {
        PDFInteractiveForm pif = doc.getInteractiveForm();
        if (pif == null || !pif.hasXFA()) 
            return false;
        // The four classifiers split documents by the catalog's NeedsRendering flag and by
        // isDynamic. Static non-shell is neither, static shell is NeedsRendering only, dynamic
        // non-shell is dynamic only, and dynamic shell is both.
        if (doc.requireCatalog().getNeedsRendering())
            return false;
        
        return !isDynamic(doc);
    }
    
    public static boolean isStaticXFAShell(PDFDocument doc)
         throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException,
         PDFConfigurationException
    {
        // && short-circuits, so the config is parsed only when NeedsRendering is set. There is no
        // XFA check here. A document without XFA but with NeedsRendering set therefore returns
        // true.
        return doc.requireCatalog().getNeedsRendering() && !isDynamic(doc);
    }
    
    public static boolean isDynamicXFANonShell(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException,
            PDFConfigurationException
    {
        // The config is parsed only when NeedsRendering is not set.
        return !doc.requireCatalog().getNeedsRendering() && isDynamic(doc);
    }
    
    public static boolean isDynamicXFAShellNoAGMRender(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException,
            PDFConfigurationException
    {
        return doc.requireCatalog().getNeedsRendering() && isDynamic(doc);
    }
    
    /**
     * Checks whether the config marks the XFA form as interactive
     * @param document The PDF document
     * @return true if the interactive setting is "1", false if not
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException
     * @throws PDFInvalidXMLException
     * @throws PDFSecurityException 
     * @throws PDFConfigurationException 
     */
    public static boolean isInteractive(PDFDocument document) throws PDFInvalidDocumentException,
            PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException 
    {
        XmlPathTextHandler handler;
        ArrayList interactivePath;
   
        interactivePath = new ArrayList();
        interactivePath.add("config");
        interactivePath.add("present");
        interactivePath.add("pdf");
        interactivePath.add("interactive");
        // This first config stream is closed in the finally block below, even if parsing fails.
        InputByteStream configStream = getConfigStream(document);
        try
        {
            handler = scanConfig(configStream, interactivePath, "1");
        }
        finally
        {
            try
            {
                if(configStream != null) {
                    configStream.close();
                }
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }
        // No config stream means not interactive. The older location is not tried in that case,
        // since it would read the same missing config.
        if (handler == null)
        {
            return false;
        }
        if(!handler.isValueMatched()) {
            //look here for the older location of the setting
            ArrayList oldInteractivePath = new ArrayList();
            oldInteractivePath.add("config");
            oldInteractivePath.add("pa");
            oldInteractivePath.add("pdf");
            oldInteractivePath.add("interactive");
            // A second config stream is built, so this scan starts from the first byte of the
            // config. The older location counts only when it carries the text "1".
            XmlPathTextHandler oldHandler = scanConfig(getConfigStream(document), oldInteractivePath, "1");
            if (oldHandler == null)
            {
                return false;
            }
            return oldHandler.isValueMatched();
        } else {
            return true;    
        }
    }
    
    /**
     * Only the array form is checked. It is proper when it holds a template packet and no XDC
     * packet. The holders keep their state across packets, so one template packet anywhere in the
     * array is enough. The loop stops at the first XDC packet.
     */
    private static boolean hasProperXFAPackets(PDFInteractiveForm pif) 
        throws  PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        //if we have an xfaDOM, the test is skipped
        if(XFADOMService.isXFADOMCreated(pif.getPDFDocument())) {
            return true;
        }
        if (pif.xfaIsArray()) {
            //we have an array
            BooleanHolder hasTemplate = new BooleanHolder(false);
            BooleanHolder hasLocaleSet = new BooleanHolder(false);
            BooleanHolder hasConfig = new BooleanHolder(false);
            BooleanHolder hasConnectionSet = new BooleanHolder(false);
            BooleanHolder hasSourceSet = new BooleanHolder(false);
            BooleanHolder hasDatasets = new BooleanHolder(false);
            BooleanHolder hasPDF = new BooleanHolder(false);
            BooleanHolder hasXDC = new BooleanHolder(false);
            
            Iterator itr = pif.getXFAAsArray().iterator();
            while(itr.hasNext()) {
                PDFXFAPacket pack = (PDFXFAPacket)itr.next();
                CosDocument.isProperXFAPacket(pack.getPacketName().asString(), 
                                              hasTemplate, 
                                              hasLocaleSet, 
                                              hasConfig, 
                                              hasConnectionSet, 
                                              hasSourceSet, 
                                              hasDatasets, 
                                              hasPDF, 
                                              hasXDC);
                if(hasXDC.value) { //an XDC packet makes the array not proper
                    return false;
                }
            }
            // Reaching this line means no XDC packet was seen, so the result depends only on
            // whether a template packet was found.
            return hasTemplate.value && !hasXDC.value;
        } else {
            //not an array: nothing to check
            return true;
        }
    }
    
    /**
     * Returns the document type of the document. The getPDFDocumentType on the document caches the enumeration 
     * value - this function has the lookup functions needed to determine the cached value.
     * @param document The PDF document
     * @return The type of this PDF document
     * @throws PDFInvalidDocumentException Invalid PDF document
     * @throws PDFIOException An I/O error has occured
     * @throws PDFSecurityException 
     */
    public static PDFDocumentType getDocumentType(PDFDocument document) 
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFInteractiveForm pif = document.getInteractiveForm();
        if (pif != null)
        {
            if (!pif.hasXFA()) {
                // A form without XFA is always Acroform, and this overrides any cached type.
                document.setPDFDocumentType(PDFDocumentType.Acroform);
            }
            else if(document.getPDFDocumentType() == null) {
                try {
                    // Full classification runs only when no type is cached yet. An array without a
                    // template packet, or with an XDC packet, is classed as Acroform.
                    if(!XFAService.hasProperXFAPackets(pif)) {
                        document.setPDFDocumentType(PDFDocumentType.Acroform);
                    }
                    else if (XFAService.isDynamic(document))
                    {
                        // isDynamicXFANonShell calls isDynamic again, so on this path the config
                        // of a dynamic document is parsed twice.
                        if (XFAService.isDynamicXFANonShell(document))
                        {
                            document.setPDFDocumentType(PDFDocumentType.DynamicNonShellXFA);
                        }
                        else
                        {
                            document.setPDFDocumentType(PDFDocumentType.DynamicShellXFA);
                        }
                    }
                    else if (XFAService.isStaticXFANonShell(document))
                    {
                        document.setPDFDocumentType(PDFDocumentType.StaticNonShellXFA);
                    }
                    else
                    {
                        document.setPDFDocumentType(PDFDocumentType.StaticShellXFA);
                    }
                }
                catch (PDFInvalidXMLException e)
                {
                   // This method does not declare the XML and configuration exceptions, so they
                   // are wrapped as PDFInvalidDocumentException.
                   throw new PDFInvalidDocumentException(e);
                }
                catch (PDFConfigurationException e)
                {
                    throw new PDFInvalidDocumentException(e);
                }
            } else {
                // With a cached type, only the shell half is recomputed from NeedsRendering. The
                // static or dynamic half is kept and the config is not read again. A cached
                // Acroform or Flat type is left unchanged.
                PDFDocumentType type = document.getPDFDocumentType();
                if(type == PDFDocumentType.DynamicNonShellXFA || type == PDFDocumentType.DynamicShellXFA) {
                    if (document.requireCatalog().getNeedsRendering()) {
                        document.setPDFDocumentType(PDFDocumentType.DynamicShellXFA);
                    }
                    else
                    {
                        document.setPDFDocumentType(PDFDocumentType.DynamicNonShellXFA);
                    }
                } else if (type == PDFDocumentType.StaticNonShellXFA || type == PDFDocumentType.StaticShellXFA) {
                    if (document.requireCatalog().getNeedsRendering()) {
                        document.setPDFDocumentType(PDFDocumentType.StaticShellXFA);
                    }
                    else
                    {
                        document.setPDFDocumentType(PDFDocumentType.StaticNonShellXFA);
                    }  
                }
            }
        } else {
            // No interactive form at all means Flat, whatever type was cached before.
            document.setPDFDocumentType(PDFDocumentType.Flat);
        } 
        return document.getPDFDocumentType();
    }
}
