/*
 * Packages a portfolio's navigator into a UCF container written to a ByteWriter. exportNavigator
 * checks its inputs, fetches the navigator and opens a container tagged with the navigator mime
 * type. It then calls its helpers in a fixed order: SWF, icon, strings, locales, the remaining
 * resources and finally navigator.xml, before saving and closing the container. A shared set of
 * names lets the resource pass skip the SWF and icon already written. The three XML entries come
 * from reader subclasses that push SAX events into wrapping content handlers, and writeXml
 * serializes those events into UTF-8 bytes.
 */
package com.adobe.pdfjt.services.portfolio;

import com.adobe.internal.io.ByteArrayByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.ucf.UCFContainer;
import com.adobe.internal.ucf.UCFFile;
import com.adobe.internal.ucf.UCFInvalidDocumentException;
import com.adobe.internal.ucf.UCFInvalidParameterException;
import com.adobe.internal.ucf.UCFInvalidStateException;
import com.adobe.internal.ucf.UCFOpenOptions;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionNavigator;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFCollectionResourcesTree;
import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFPortableCollection;
import com.adobe.pdfjt.xpdf.PDF2XMLReader;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFNavigatorContentHandler;
import com.adobe.pdfjt.xpdf.model.action.collection.XPDFCollectionNavigator;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A high-level API for exporting a PDFJT <code>PDFPortableCollection</code> to a ByteWriter in UCF format.
 * User code will typically call only the one method, 
 * <code>PortfolioWriter.exportNavigator(PDFPortableCollection, ByteWriter)</code>.
 */
public class PortfolioWriter extends NavigatorConstants {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private PortfolioWriter() {
    }

    /**
     * Exports the provided navigator to the specified output ByteWriter in UCF (Universal
     * Container Format) format.
     * 
     * @param portCollection the parsed PDF collection.
     * @param bw the output ByteWriter.
     * @return <b>true</b> if the navigator was exported, <b>false</b> if the portfolio has
     * no navigator.
     * @throws PDFInvalidParameterException if an invalid parameter is passed to a method.
     * @throws PDFInvalidDocumentException if a PDF object is malformed or if the document contains invalid metadata.
     * @throws PDFIOException if an I/O error occurs.
     * @throws PDFSecurityException if the caller lacks sufficient permission to perform a specified operation.
     * @throws PDFConfigurationException if a configuration error occurs.
     * @throws PDFInvalidXMLException if a XML document is malformed.
     */
    public static boolean exportNavigator(PDFPortableCollection portCollection,
                                          ByteWriter bw)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidParameterException,
                   PDFConfigurationException,
                   PDFInvalidXMLException {
        // Both arguments are checked before any container is created, so a null input leaves the
        // writer untouched.
        if (portCollection == null) {
            throw new PDFInvalidParameterException("No input portfolio was provided.");
        } else if (bw == null) {
            throw new PDFInvalidParameterException("No output ByteWriter was provided.");
        }

        // The try spans container creation and every helper, so UCF and I/O failures from any step
        // are converted into the PDF exception types this method declares.
        try {
            // Prepare UCF container
            PDFCollectionNavigator collectionNavigator = portCollection.getNavigator();
            // A portfolio without a navigator is not an error: the method returns false and
            // nothing is written to bw.
            if (collectionNavigator == null) {
                return false;
            }
            // Both flags are filled in by the icon and locales steps and then handed to
            // navigator.xml generation, so they must be set before addNavigatorFile runs.
            boolean hasIcon = false, hasLocales = false;
            // The tree may be null; addSwfFile rejects that case, while the icon and resource
            // steps treat it as having nothing to add.
            PDFCollectionResourcesTree resourceNameTree = collectionNavigator.getResources();

            // Keep list of entries for which the UCF files have been built so
            // that we don't write them twice in the UCF container
            Set resourcesAdded = new HashSet();

            // The container is created with the navigator mime type declared in
            // NavigatorConstants.
            UCFContainer outputUCF = new UCFContainer(new UCFOpenOptions(), mimeType);

            // The inner try/finally closes the container whether the helpers and save succeed or
            // throw; the outer catches then translate any exception.
            try {
                // SWF file
                addSwfFile(collectionNavigator, resourceNameTree, outputUCF,
                           resourcesAdded);

                // Icon file
                hasIcon = addIconFile(collectionNavigator, resourceNameTree, outputUCF,
                                      resourcesAdded);

                // Strings asfx file
                addStringsFile(collectionNavigator, outputUCF);

                // Locales file
                hasLocales = addLocalesFile(collectionNavigator, outputUCF);

                // content files
                addResourceFiles(collectionNavigator, resourceNameTree, outputUCF,
                                 resourcesAdded);

                // Navigator xml
                addNavigatorFile(collectionNavigator, portCollection, hasIcon,
                                 hasLocales, outputUCF);

                // Save UCF container to file
                outputUCF.save(bw);
            } finally {
                // Closing follows save on success and also runs when a helper throws midway, so a
                // partly built container is not left open.
                outputUCF.close();
            }
        } catch (PDFUnableToCompleteOperationException ucoe) {
            // An operation that could not be completed while building navigator.xml is reported as
            // an invalid document, keeping the cause.
            throw new PDFInvalidDocumentException(
                    "An error was encountered whiel trying to create the navigator UCF container.",
                    ucoe);
        } catch (UCFInvalidParameterException ucpe) {
            // UCF parameter, state and document errors are all reported as invalid-parameter
            // errors, each keeping its cause.
            throw new PDFInvalidParameterException(
                    "An error was encountered while trying to create the navigator UCF container.",
                    ucpe);
        } catch (UCFInvalidStateException ucse) {
            throw new PDFInvalidParameterException(
                    "An error was encountered while trying to create the navigator UCF container.",
                    ucse);
        } catch (UCFInvalidDocumentException ucde) {
            throw new PDFInvalidParameterException(
                    "An error was encountered while trying to create the navigator UCF container.",
                    ucde);
        } catch (IOException ioe) {
            // Plain I/O failures, whether reading stream data or saving the container, surface as
            // PDFIOException.
            throw new PDFIOException(
                    "An error was encountered while trying to create the navigator UCF Container.",
                    ioe);
        }

        // Made it to the end, we are good
        return true;
    }

    /**
     * Unlike the icon, the SWF is required: a missing resource tree or a missing entry for the
     * navigator's SWF name raises an invalid-document error. On success the decoded stream bytes
     * become an uncompressed container entry named exactly as in the tree, and the name is
     * recorded in resourcesAdded.
     */
    private static void addSwfFile(PDFCollectionNavigator collectionNavigator,
                                   PDFCollectionResourcesTree resourceNameTree,
                                   UCFContainer outputUCF, Set resourcesAdded)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   IOException,
                   UCFInvalidStateException,
                   UCFInvalidParameterException {
        // Get SWF file name
        String swfFileName = collectionNavigator.getSWF();

        // Get SWF stream
        if (resourceNameTree == null) {
            throw new PDFInvalidDocumentException(
                    "The SWF cannot be found because the navigator's resource name tree is missing.");
        }

        // The lookup uses the SWF name as the tree key, so the entry name and the key are the same
        // string.
        PDFStream swfStream = resourceNameTree.getEntry(new ASString(
                                                                    swfFileName));
        if (swfStream == null) {
            throw new PDFInvalidDocumentException(
                    "The SWF stream was not found in the navigator's resource name tree.");
        } else {
            // Get SWF stream data
            long sanityLength = swfStream.getLength();
            // The stream's stored length is passed as the size hint for a growable writer from the
            // navigator's stream manager.
            ByteWriter bwStreamData = collectionNavigator.getStreamManager().getByteWriter(
                    ByteWriterFactory.Fixed.GROWABLE, sanityLength);
            swfStream.getStreamData(bwStreamData);

            // Add new UCF file to the container
            UCFFile swfFile = new UCFFile(outputUCF, swfFileName);
            // Stored uncompressed here, whereas addResourceFiles chooses per stream according to
            // its input filters.
            swfFile.setDataUncompressed(bwStreamData);
            outputUCF.addFile(swfFile);
            // Recording the name is what keeps addResourceFiles from adding the SWF a second time.
            resourcesAdded.add(swfFileName);
        }
    }

    /**
     * The icon is optional: the method returns true only when the navigator names an icon, the
     * tree exists and it holds an entry under that name. Any other case adds nothing and returns
     * false, and that result becomes the hasIcon flag passed to navigator.xml.
     */
    private static boolean addIconFile(PDFCollectionNavigator collectionNavigator,
                                       PDFCollectionResourcesTree resourceNameTree,
                                       UCFContainer outputUCF, Set resourcesAdded)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   IOException,
                   UCFInvalidStateException,
                   UCFInvalidParameterException {
        // Get icon file name
        String iconFileName = collectionNavigator.getIcon();
        if (iconFileName != null && resourceNameTree != null) {

            // Get icon stream
            PDFStream iconStream = resourceNameTree.getEntry(new ASString(
                            iconFileName));
            if (iconStream != null) {
                // Get icon stream data
                long sanityLength = iconStream.getLength();
                ByteWriter bwStreamData = collectionNavigator.getStreamManager().getByteWriter(
                        ByteWriterFactory.Fixed.GROWABLE, sanityLength);
                iconStream.getStreamData(bwStreamData);

                // Add new UCF file to the container
                UCFFile iconFile = new UCFFile(outputUCF, iconFileName);
                iconFile.setDataUncompressed(bwStreamData);
                outputUCF.addFile(iconFile);
                // Recorded so the later resource pass does not write the icon again.
                resourcesAdded.add(iconFileName);
                return true;
            }

        }
        return false;
    }

    /**
     * Runs only when the navigator has a strings tree. The strings XML is built in memory and
     * stored under a path keyed by locale. For Locale.US that path is
     * "strings/en_US/strings.asfx".
     */
    private static void addStringsFile(PDFCollectionNavigator collectionNavigator,
                                       UCFContainer outputUCF)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   IOException,
                   PDFInvalidXMLException,
                   PDFConfigurationException,
                   UCFInvalidStateException,
                   UCFInvalidParameterException {
        if (collectionNavigator.getStrings() != null) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            StringsXmlReader stringsReader = new StringsXmlReader(
                    collectionNavigator);
            writeXml(stringsReader, bao);
            ByteArrayByteReader bar = new ByteArrayByteReader(bao.toByteArray());
            Locale stringsLocale = collectionNavigator.getLocale();
            // When the navigator gives no locale, the JVM default locale names the folder, so the
            // entry name can differ from one machine to another.
            if (stringsLocale == null) {
                stringsLocale = Locale.getDefault();
            }
            UCFFile stringsFile = new UCFFile(outputUCF, new StringBuilder().append(
                    "strings/").append(stringsLocale.toString()).append(
                    "/").append("strings.asfx").toString());
            stringsFile.setDataCompressed(bar);
            outputUCF.addFile(stringsFile);
        }
    }

    /**
     * Runs only when hasLocale reports true, and writes a single locales.xml entry. The returned
     * flag tells navigator.xml generation whether a locales file exists.
     */
    private static boolean addLocalesFile(PDFCollectionNavigator collectionNavigator,
                                          UCFContainer outputUCF)
            throws PDFConfigurationException,
                   PDFInvalidXMLException,
                   IOException,
                   UCFInvalidParameterException,
                   UCFInvalidStateException {
        if (collectionNavigator.hasLocale()) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            LocalesXmlReader localesReader = new LocalesXmlReader(
                    collectionNavigator);
            writeXml(localesReader, bao);
            ByteArrayByteReader bar = new ByteArrayByteReader(bao.toByteArray());
            UCFFile localesFile = new UCFFile(outputUCF,
                                              "locales.xml");
            localesFile.setDataCompressed(bar);
            outputUCF.addFile(localesFile);
            return true;
        }
        return false;
    }

    /**
     * Copies every entry of the resource tree not already added by the SWF or icon step, under its
     * tree key. Keys whose entry lookup returns null are skipped. A null tree adds nothing.
     */
    private static void addResourceFiles(PDFCollectionNavigator collectionNavigator,
                                         PDFCollectionResourcesTree resourceNameTree,
                                         UCFContainer outputUCF, Set resourcesAdded)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   UCFInvalidParameterException,
                   UCFInvalidStateException,
                   IOException {
        if (resourceNameTree != null) {
            Iterator it = resourceNameTree.keyIterator();
            while (it.hasNext()) {
                ASString key = (ASString) it.next();
                String keyStr = key.asString();

                // resourcesAdded is only read here and is not updated inside the loop.
                if (!resourcesAdded.contains(keyStr)) {
                    // get entry
                    PDFStream value = resourceNameTree.getEntry(key);

                    if (value != null) {
                        // Get value stream data
                        long sanityLength = value.getLength();
                        // Streams with input filters get a doubled size hint. A filtered stream
                        // with length 1000 gets a 2000-byte hint, an unfiltered one gets 1000.
                        // Filtered streams are stored with setDataCompressed, the others with
                        // setDataUncompressed.
                        boolean isCompressed = value.hasInputFilters();
                        ByteWriter bwStreamData = collectionNavigator.getStreamManager().getByteWriter(
                                ByteWriterFactory.Fixed.GROWABLE,
                                isCompressed ? sanityLength * 2 : sanityLength);
                        value.getStreamData(bwStreamData);

                        // Add new UCF file to the container
                        UCFFile valueFile = new UCFFile(outputUCF, keyStr);
                        if (isCompressed) {
                            valueFile.setDataCompressed(bwStreamData);
                        } else {
                            valueFile.setDataUncompressed(bwStreamData);
                        }
                        outputUCF.addFile(valueFile);
                    }
                }
            }
        }
    }

    /**
     * Runs last so that hasIcon and hasLocales reflect what the earlier steps actually added. The
     * navigator's SWF name, ID, version, load type string and API version are read here and passed
     * to the reader, which uses them when setContentHandler builds its handler.
     */
    private static void addNavigatorFile(PDFCollectionNavigator collectionNavigator,
                                         PDFPortableCollection portCollection,
                                         boolean hasIcon, boolean hasLocales,
                                         UCFContainer outputUCF)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException,
                   PDFInvalidXMLException,
                   PDFConfigurationException,
                   PDFUnableToCompleteOperationException,
                   UCFInvalidParameterException,
                   UCFInvalidStateException,
                   IOException {

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        NavigatorXmlReader navigatorReader = new NavigatorXmlReader(
                                                                    collectionNavigator,
                                                                    portCollection,
                                                                    collectionNavigator.getSWF(),
                                                                    collectionNavigator.getID(),
                                                                    collectionNavigator.getVersion(),
                                                                    collectionNavigator.getLoadType().getLoadType().asString(),
                                                                    collectionNavigator.getAPIVersion(),
                                                                    hasIcon,
                                                                    hasLocales);
        writeXml(navigatorReader, bao);
        ByteArrayByteReader bar = new ByteArrayByteReader(bao.toByteArray());
        // The entry name matches the navigatorXML constant in NavigatorConstants.
        UCFFile navigatorFile = new UCFFile(outputUCF,
                                            "navigator.xml");
        navigatorFile.setDataCompressed(bar);
        outputUCF.addFile(navigatorFile);
    }

    /**
     * Serializes the XML produced by the given reader to the stream as indented UTF-8.
     */
    private static void writeXml(XMLReader reader, OutputStream out)
            throws PDFConfigurationException,
                   PDFInvalidXMLException {
        // Stays null until the UTF-8 writer is built, so the finally block only flushes and closes
        // a writer that exists.
        BufferedWriter writer = null;
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            try {
                // Some TransformerFactory implementations do not accept this attribute and throw
                // IllegalArgumentException, which is ignored so serialization still proceeds, just
                // possibly without this indent setting.
                factory.setAttribute("indent-number", Integer.valueOf("4"));
            } catch (IllegalArgumentException iae) {
                // Ignore
            }
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The Xalan output property asks for the same 4-space indent on implementations that
            // read it instead of the factory attribute.
            transformer.setOutputProperty(
                    "{http://xml.apache.org/xalan}indent-amount", "4");

            try {
                // Both namespace features are requested on the reader; a reader that does not
                // recognize or support them is used as it is.
                reader.setFeature("http://xml.org/sax/features/namespaces", true);
                reader.setFeature(
                        "http://xml.org/sax/features/namespace-prefixes", true);
            } catch (SAXNotRecognizedException nre) {
                // Ignore
            } catch (SAXNotSupportedException nse) {
                // Ignore
            }

            // With a SAXSource, the transformer installs its own handler through the reader's
            // setContentHandler and then calls parse(InputSource). The empty InputSource is enough
            // because each reader generates its events from the navigator rather than from input.
            writer = new BufferedWriter(new OutputStreamWriter(out,
                    "UTF-8"));
            transformer.transform(new SAXSource(reader, new InputSource()),
                                  new StreamResult(writer));
        } catch (TransformerConfigurationException tce) {
            throw new PDFConfigurationException("Transformer configuration error",
                                                tce);
        } catch (TransformerFactoryConfigurationError tfce) {
            throw new PDFConfigurationException(
                    "TransformerFactory configuration error", tfce);
        } catch (TransformerException te) {
            throw new PDFInvalidXMLException("Transformer error", te);
        } catch (FactoryConfigurationError fce) {
            throw new PDFConfigurationException("Factory configuration error",
                                                fce);
        } catch (UnsupportedEncodingException uee) {
            // Every Java platform must support UTF-8, so this branch is a safeguard and is turned
            // into an unchecked exception rather than a declared one.
            throw new RuntimeException(
                    "Could not create the OutputStreamWriter with "
                            + "UTF-8" + " encoding", uee);
        } finally {
            // The nested try/finally makes close run even if flush throws. A failure in either
            // becomes a RuntimeException, which replaces any exception already leaving the try
            // block.
            if (writer != null) {
                try {
                    try {
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    throw new RuntimeException("Error closing writer", e);
                }
            }
        }
    }

    // ///////////////////////////////////////////////////////////////
    // INNER CLASSES
    // ///////////////////////////////////////////////////////////////

    static class NavigatorXmlReader extends PDF2XMLReader {

        /**
         * These values are captured at construction and only used in setContentHandler, where they
         * configure the navigator content handler.
         */
        private final String swf;
        private final String id;
        private final String version;
        private final String loadType;
        private final String apiVersion;
        private final boolean hasIcon;
        private final boolean hasLocales;
        private final PDFCollectionNavigator navigator;
        private final PDFPortableCollection collection;

        public NavigatorXmlReader(PDFCollectionNavigator navigator,
                                  PDFPortableCollection collection, String swf,
                                  String id, String version, String loadType,
                                  String apiVersion, boolean hasIcon,
                                  boolean hasLocales) {
            this.navigator = navigator;
            this.collection = collection;
            this.swf = swf;
            this.id = id;
            this.version = version;
            this.loadType = loadType;
            this.apiVersion = apiVersion;
            this.hasIcon = hasIcon;
            this.hasLocales = hasLocales;
        }

        /**
         * Writes the navigator XML document to the content handler.
         */
        public void parse(InputSource input)
                throws IOException,
                       SAXException {
            // ch is set only through setContentHandler, so calling parse before a handler is
            // installed fails.
            if (ch == null) {
                throw new SAXException("No content handler");
            }

            // The document is a navigator root element whose body is written by
            // XPDFCollectionNavigator. A PDFException from that step is wrapped in a SAXException
            // so it can leave the SAX parse call.
            ch.startDocument();
            ch.startRootElement("navigator", namespacePrefixes);
            try {
                new XPDFCollectionNavigator(navigator).toXPDF(ch,
                                               "navigator");
            } catch (PDFException pe) {
                throw new SAXException(
                        "A PDFException occurred while generating the navigator XML.",
                        pe);
            }
            ch.endElement("navigator");
            ch.endDocument();
        }

        /**
         * writeXml only ever calls the InputSource overload, so this one produces no events.
         */
        public void parse(String systemId)
                throws IOException,
                       SAXException {
            // Ignore
        }

        /**
         * The handler supplied by the transformer is wrapped with the navigator namespace, the
         * captured metadata and the name "locales.xml". That name matches the entry addLocalesFile
         * writes.
         */
        public void setContentHandler(ContentHandler handler) {
            this.ch = new XPDFNavigatorContentHandler(
                    handler,
                    "http://ns.adobe.com/pdf/navigator/2007",
                    swf,
                    id,
                    version,
                    loadType,
                    apiVersion,
                    hasIcon,
                    hasLocales,
                    "locales.xml",
                    collection);
        }
    }

    static class LocalesXmlReader extends PDF2XMLReader {

        /**
         * The navigator is read at parse time, so its locale is taken when the transform runs
         * rather than at construction.
         */
        private final PDFCollectionNavigator navigator;

        public LocalesXmlReader(PDFCollectionNavigator navigator) {
            this.navigator = navigator;
        }

        /**
         * Writes the locales XML document to the content handler.
         */
        public void parse(InputSource input)
                throws IOException,
                       SAXException {
            if (ch == null) {
                throw new SAXException("No content handler");
            }

            ch.startDocument();
            // The root is always emitted, so a navigator with a null locale yields an empty
            // locales element.
            ch.startRootElement("locales", namespacePrefixes);
            try {
                Locale locale = navigator.getLocale();
                // At most one locale element is written. For a locale of fr_FR its id is "fr_FR"
                // and its strings attribute is "strings/fr_FR/strings.asfx", the same path
                // addStringsFile builds from a non-null locale.
                if (locale != null) {
                    AttributesImpl atts = new AttributesImpl();
                    String strLocale = locale.toString();
                    atts.addAttribute("", "id",
                            "id", "CDATA",
                            strLocale);
                    atts.addAttribute("", "strings",
                            "strings",
                            "CDATA",
                            "strings/" + strLocale + "/"
                                    + "strings.asfx");
                    ch.startElement("locale", atts);
                    ch.endElement("locale");
                    atts.clear();
                }
            } catch (PDFException pe) {
                throw new SAXException(
                        "A PDFException occurred while generating the locales XML file.",
                        pe);
            }
            ch.endElement("locales");
            ch.endDocument();
        }

        /**
         * Not implemented.
         */
        public void parse(String systemId)
                throws IOException,
                       SAXException {
            // Ignore
        }

        /**
         * The transformer's handler is wrapped with the locales namespace.
         */
        public void setContentHandler(ContentHandler handler) {
            this.ch = new XPDFContentHandler(handler,
                    "http://ns.adobe.com/pdf/navigator/locales/2007");
        }
    }

    static class StringsXmlReader extends PDF2XMLReader {

        private final PDFCollectionNavigator navigator;

        public StringsXmlReader(PDFCollectionNavigator navigator) {
            this.navigator = navigator;
        }

        /**
         * Writes the strings.asfx XML document to the content handler.
         */
        public void parse(InputSource input)
                throws IOException,
                       SAXException {
            // As in the other readers, a content handler must be installed before parse is called.
            if (ch == null) {
                throw new SAXException("No content handler");
            }

            // The try covers the whole document, so a PDFException from reading the strings tree
            // or the locale becomes a SAXException.
            try {
                ch.startDocument();
                AttributesImpl atts = new AttributesImpl();
                // The xmlns, version and optional locale attributes go on the asf root only when
                // namespacePrefixes is set; otherwise the root has no attributes.
                if (namespacePrefixes) {
                    atts.addAttribute("", "", "xmlns",
                            "CDATA",
                            "http://ns.adobe.com/asf");
                    atts.addAttribute("", "", "version",
                            "CDATA", "1.0");
                    // getLocale is dereferenced directly here, so this relies on hasLocale being
                    // true only when a locale is present.
                    if (navigator.hasLocale()) {
                        atts.addAttribute("", "locale",
                                "locale",
                                "CDATA",
                                navigator.getLocale().toString());
                    }
                }
                ch.startElement("asf", atts);
                // The attribute object is cleared after each element so it can be reused for every
                // str.
                atts.clear();

                // Each tree entry becomes a str element named by its key, holding one val element
                // with the text. A key "title" with value "My Files" gives a str named "title"
                // whose val holds "My Files". Keys must be ASString and values PDFText, or the
                // casts throw ClassCastException, which is not wrapped.
                Iterator it = navigator.getStrings().iterator();
                while (it.hasNext()) {
                    PDFTree.Entry entry = (PDFTree.Entry) it.next();
                    atts.addAttribute("", "name",
                            "name", "CDATA",
                            ((ASString) entry.getKey()).asString());
                    ch.startElement("str", atts);
                    atts.clear();

                    PDFText value = (PDFText) entry.getValue();
                    ch.startElement("val");
                    String valueStr = value.stringValue();
                    ch.characters(valueStr);
                    ch.endElement("val");
                    ch.endElement("str");
                }
                ch.endElement("asf");
                ch.endDocument();
            } catch (PDFException pe) {
                throw new SAXException(
                        "A PDFException occurred while generating the strings.asfx XML file.",
                        pe);
            }
        }

        /**
         * Not implemented.
         */
        public void parse(String systemId)
                throws IOException,
                       SAXException {
            // Ignore
        }

        /**
         * The transformer's handler is wrapped with the asf namespace and version "1.0".
         */
        public void setContentHandler(ContentHandler handler) {
            this.ch = new XPDFContentHandler(handler,
                    "http://ns.adobe.com/asf", "1.0");
        }
    }
}
