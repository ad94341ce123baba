package com.adobe.pdfjt.services.xdp;

import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.RangedByteWriter;
import com.adobe.internal.io.TagSearchingOutputStream;
import com.adobe.internal.io.stream.SkippingOutputStream;
import com.adobe.internal.util.base64.ToBase64ByteWriter;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFSaveIncrementalOptions;
import com.adobe.pdfjt.pdf.document.PDFSaveOptions;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAService.XFAElement;
import com.adobe.pdfjt.services.xfdf.impl.PDF2XFDFAnnotationsReader;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;

import javax.xml.transform.Result;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

final class XDPExportFilter extends XMLFilterImpl implements TagSearchingOutputStream.Callback
{
    static final char[] EMPTY_CHARS = {};

    private final PDFDocument document;
    private final ByteWriter writer;
    private final SkippingOutputStream skippingStream;
    private final XDPOptions options;
    private final PDFSaveOptions saveOptions;

    XDPExportFilter(PDFDocument document, ByteWriter writer, SkippingOutputStream skippingStream, XDPOptions options, PDFSaveOptions saveOptions)
    {
        super();
        this.document = document;
        this.writer = writer;
        this.skippingStream = skippingStream;
        this.options = options;
        if (saveOptions == null)
        {
            this.saveOptions = PDFSaveIncrementalOptions.newInstance();
        }
        else
        {
            this.saveOptions = saveOptions;
        }
    }

    private void writeXFAElement(XFAElement xfaElement) throws IOException, SAXException
    {
        Result result = XMLUtils.createInsertionResult(getContentHandler(), xfaElement);

        try
        {
            XFAService.exportElement(document, xfaElement, result);
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new SAXException(e);
        }
        catch (PDFIOException e)
        {
            IOException exception = new IOException("Error during XFA processing.");
            exception.initCause(e);
            throw exception;
        }
        catch (PDFInvalidXMLException e)
        {
            throw new SAXException(e);
        }
        catch (PDFSecurityException e)
        {
            throw new SAXException(e);
        }
    }

    public void parse(InputSource input) throws IOException, SAXException
    {
        if (getContentHandler() == null)
            throw new SAXException("No content handler");

        try
        {
            // Start Document.
            getContentHandler().startDocument();
            getContentHandler().processingInstruction("", "generator=\"Peldevo PDF Java Toolkit 1.0\" APIVersion=\"2.2.4330.0\"");

            AttributesImpl attributes = new AttributesImpl();
            AttributesImpl startAttributes = new AttributesImpl();

            startAttributes.addAttribute("", "", "", "CDATA", "");

            getContentHandler().startElement("", "", "", startAttributes);
            if (document.getInteractiveForm() != null)
            {
                if (options.contains(XDPOptionsSet.kFullXFA))
                {
                    Result result = XMLUtils.createInsertionResult(getContentHandler());
                    try
                    {
                        XFAService.exportFullXFA(document, result, false);
                    }
                    catch (PDFInvalidDocumentException e)
                    {
                        throw new SAXException(e);
                    }
                    catch (PDFIOException e)
                    {
                        IOException exception = new IOException("Error during XFA processing.");
                        exception.initCause(e);
                        throw exception;
                    }
                    catch (PDFInvalidXMLException e)
                    {
                        throw new SAXException(e);
                    }
                    catch (PDFSecurityException e)
                    {
                        throw new SAXException(e);
                    }
                }
                else
                {
                    // Output the various XFA directives.
                    if (options.contains(XDPOptionsSet.kConfig))
                    {
                        writeXFAElement(XFAElement.CONFIG);
                    }

                    if (options.contains(XDPOptionsSet.kTemplate))
                    {
                        writeXFAElement(XFAElement.TEMPLATE);
                    }

                    if (options.contains(XDPOptionsSet.kLocaleSet))
                    {
                        writeXFAElement(XFAElement.LOCALESET);
                    }

                    if (options.contains(XDPOptionsSet.kSourceSet))
                    {
                        writeXFAElement(XFAElement.SOURCESET);
                    }

                    if (options.contains(XDPOptionsSet.kDatasets))
                    {
                        writeXFAElement(XFAElement.DATASETS);
                    }
                }
            }

            AttributesImpl uriAttribute = new AttributesImpl();
            uriAttribute.addAttribute("", "", "", "CDATA", "http://ns.adobe.com/xdp/pdf/");
            getContentHandler().startElement("", "", "pdf", uriAttribute);
            //   <document>
            getContentHandler().startElement("", "", "document", attributes);

            // Add the directive. 
            getContentHandler().startElement("", "", "chunk", attributes);
            getContentHandler().characters(EMPTY_CHARS, 0, EMPTY_CHARS.length);
            getContentHandler().characters(new char[] {'\n'}, 0, 1);
            getContentHandler().endElement("", "", "chunk");

            getContentHandler().endElement("", "", "document");
            getContentHandler().endElement("", "", "pdf");

            if (options.contains(XDPOptionsSet.kXfdf))
            {
                // <xfdf>
                PDF2XFDFAnnotationsReader reader = new PDF2XFDFAnnotationsReader(document);
                reader.setContentHandler(getContentHandler());
                reader.HandleAnnotations(false);
            }

            getContentHandler().endElement("", "", "");

            getContentHandler().endDocument();
        }
        catch (PDFIOException e)
        {
            IOException exception = new IOException("Error during parsing.");
            exception.initCause(e);
            throw exception;
        }
        catch (PDFException e)
        {
            throw new SAXException("Error during parsing.", e);
        }
    }

    public boolean tagFound(TagSearchingOutputStream tso) throws IOException
    {
        long startWriteOffset = writer.length();
        RangedByteWriter rbw = new RangedByteWriter(writer, startWriteOffset);
        rbw.setCloseOriginal(false);
        ToBase64ByteWriter base64Writer = new ToBase64ByteWriter(rbw);

        saveOptions.setSaveToCopy(true);

        try
        {
            document.save(base64Writer, saveOptions);
        }
        catch (PDFException e)
        {
            IOException exception = new IOException("Problems saving PDFDocument to Base64 format for XDP.");
            exception.initCause(e);
            throw exception;
        }

        // Offset the stream with the amount of data written.
        skippingStream.skip(writer.length() - startWriteOffset);
        return false;
    }
}
