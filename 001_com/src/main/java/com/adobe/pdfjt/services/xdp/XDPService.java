package com.adobe.pdfjt.services.xdp;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.TagSearchingOutputStream;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.SkippingOutputStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.pdf.document.PDFSaveOptions;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureRole;
import com.adobe.pdfjt.pdf.page.PDFPageTree;
import com.adobe.pdfjt.services.impl.SimpleText;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The xdp package enables conversion between XDP and PDF documents with XFA forms.
 */
public final class XDPService
{
    // Warning text for the boilerplate page of the shell XFA.
    private static final String[] warningMessages =
    {
        "Warning: This form is not supported at all with the current version of "
            + "Acrobat or Adobe Reader.",
        "Upgrade to the latest version for full support."
    };

    public static final ASName k_Draw = ASName.create("Draw");
    public static final ASName k_Field = ASName.create("Field");
    public static final ASName k_Page = ASName.create("Page");
    public static final ASName k_Subform = ASName.create("Subform");

    private XDPService()
    {
        /* Nop, this is a static class. */
    }

    /**
     * Converts an XDP stream into a PDF document.
     *
     * @param input only input stream allowed.
     * @param output output stream.
     * @param openOptions options for the opening.
     * @return new PDF document.
     * @throws PDFInvalidDocumentException if unable to complete import.
     * @throws PDFIOException if stream is damaged.
     */
    public static PDFDocument convert(ByteReader input, ByteWriter output, PDFOpenOptions openOptions) throws PDFIOException, PDFInvalidXMLException, PDFInvalidDocumentException, PDFSecurityException, PDFConfigurationException
    {
        return XdpImporter.openXdpDocument(input, output, openOptions, true);
    }

    /**
     * Converts a PDF document into XDP stream.
     *
     * @param document the PDF document to be converted.
     * @param options which of the document is to be converted
     * @param output output stream.
     * @param saveOptions options for extra data to be added to the document on save
     * @throws PDFIOException if unable to complete export.
     * @throws PDFInvalidXMLException if the XDP is invalid
     */
    public static void convert(PDFDocument document, XDPOptions options, ByteWriter output, PDFSaveOptions saveOptions) throws PDFIOException, PDFInvalidXMLException
    {
        try
        {
            // Output stream that can skip the data written directly to the writer.
            SkippingOutputStream outputStream = document.getStreamManager().getOutputByteStream(output).toOutputStream();

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            String encoding = transformer.getOutputProperty(OutputKeys.ENCODING);

            XDPExportFilter filter = new XDPExportFilter(document, output, outputStream, options, saveOptions);

            byte[] tagBytes = null;
            tagBytes = (new String(XDPExportFilter.EMPTY_CHARS)).getBytes(encoding);

            // Watch the output for the tag where the PDF data is inserted.
            TagSearchingOutputStream tagStream = new TagSearchingOutputStream(outputStream, tagBytes, filter);

            transformer.transform(XMLUtils.createSource(new InputSource(), filter), new StreamResult(tagStream));
        }
        catch (TransformerConfigurationException tce)
        {
            throw new RuntimeException(tce);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new PDFIOException("Unable to get the encoding for the XML output.", uee);
        }
        catch (TransformerException te)
        {
            throw new PDFInvalidXMLException(te);
        }
        catch (IOException ioe)
        {
            throw new PDFIOException("Unable to create needed stream.", ioe);
        }
        catch (SAXException e)
        {
            throw new RuntimeException("Unable to set required XML features.", e);
        }
    }

    /**
     * Imports an XFA stream in the PDF file.
     *
     * @param input only input stream allowed.
     * @throws PDFInvalidDocumentException if unable to complete import.
     * @throws PDFIOException if stream is damaged.
     */
    public static void importXFA(PDFDocument document, ByteReader input) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException
    {
        InputByteStream inputStream = null;
        try
        {
            inputStream = document.getStreamManager().getInputByteStream(input);

            XdpImporter.importXdp(document, inputStream, true);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }

    }

    /**
     * Creates a PDF document with a proper shell XFA stream.
     *
     * @param input only input stream allowed.
     * @param openOptions options for the opening.
     * @return new PDF document.
     * @throws PDFInvalidDocumentException if unable to complete import.
     * @throws PDFIOException if stream is damaged.
     */
    public static PDFDocument createShellPDF(ByteReader input, PDFOpenOptions openOptions) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException, PDFInvalidParameterException
    {
        PDFDocument document = null;
        InputByteStream inputStream = null;

        try
        {
            document = PDFDocument.newInstance(openOptions);
            inputStream = document.getStreamManager().getInputByteStream(input);

            if (!XFAService.isShellXFA(inputStream))
            {
                throw new PDFInvalidXMLException("");
            }
            if (XFAService.hasPDFChunk(inputStream))
            {
                throw new PDFInvalidXMLException("Shell XFA contains PDF chunk");
            }

            // Map XFA tags into PDF structure tags.
            HashMap tagRoleMap = new HashMap();
            tagRoleMap.put(k_Draw, PDFStructureRole.k_Div);
            tagRoleMap.put(k_Field, PDFStructureRole.k_Div);
            tagRoleMap.put(k_Page, PDFStructureRole.k_Part);
            tagRoleMap.put(k_Subform, PDFStructureRole.k_Sect);

            PDFPageTree.newInstance(document, SimpleText.createBoilerplatePage(document, warningMessages, 0, tagRoleMap));

            // Just import the XFA as if we were importing a regular stream.
            XdpImporter.importXdp(document, inputStream, true);
            return document;
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    throw new PDFIOException("Unable to close ByteReader", e);
                }
            }
            else
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    throw new PDFIOException("Unable to close ByteReader", e);
                }
            }
        }
    }

}
