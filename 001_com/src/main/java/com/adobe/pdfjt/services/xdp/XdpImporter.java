/*
 * Scans an XDP package with a SAX filter that records its top-level packets and can base64-decode
 * the embedded PDF chunk into a byte sink. openXdpDocument decodes and opens that PDF, then
 * imports the XDP's other packets into it. importXdp imports the packets into an already open
 * document and decodes no PDF. Import walks the recorded packets in document order and rewinds the
 * XDP stream for each one. Annotations are replaced through the XFDF importer, while datasets (and
 * other packets when the flag is set) are copied into the form's XFA array, which is created first
 * if the form has none.
 */
package com.adobe.pdfjt.services.xdp;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.NullOutputStream;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.SkippingOutputStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.filter.Base64Engine;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAArray;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAService.XFAElement;
import com.adobe.pdfjt.services.xfdf.impl.XFDFObject;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLElementCopier;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Static helpers only; all parsing state lives in a per-call XdpChunkFilter, so no state is shared
 * between calls.
 */
class XdpImporter
{

	/**
	 * Parses the XDP once, writing decoded chunk bytes into pdfSaf, opens pdfSaf as the PDF, then
	 * imports the remaining packets; datasetsAllowed becomes importParts' importXFA flag. Throws
	 * PDFInvalidXMLException if pdfSaf is still empty after parsing.
	 */
	static PDFDocument openXdpDocument(ByteReader xdpFile, ByteWriter pdfSaf, PDFOpenOptions opos, boolean datasetsAllowed)
		throws PDFInvalidDocumentException, PDFIOException, PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException
	{
		PDFDocument document = null;
		InputByteStream inputObuff = null;
		InputStream inputStream = null;
		StreamManager manager = null;
		OutputByteStream obuff = null;
		try
		{
			// The manager is built over pdfSaf, so the output stream below writes into the same
			// ByteWriter that is later opened as the PDF.
			manager = StreamManager.newInstance(opos.getByteWriterFactory(), pdfSaf);
			obuff = manager.getOutputByteStream(pdfSaf);
			SkippingOutputStream pdfOutput = obuff.toOutputStream();
			inputObuff = manager.getInputByteStream(xdpFile);
			inputStream = inputObuff.toInputStream();
			// Parsing reads inputObuff to its end; importParts seeks it back to 0 before each
			// packet it reads.
			Map packets = parseXdpElements(inputStream, pdfOutput);
			ByteReader fileForPDF = pdfSaf;

			if (fileForPDF.length() != 0)
			{
				document = PDFDocument.newInstance(fileForPDF, opos);
			}
			else
			{
				throw new PDFInvalidXMLException(
					"Required PDF element missing from XDP");
			}
			// The seekable inputObuff is passed rather than inputStream because each packet import
			// rereads the XDP from the start.
			importParts(document, inputObuff, packets, datasetsAllowed);
			return document;
		}
		catch (SAXParseException spe)
		{
			throw new PDFInvalidXMLException("Input XDP is not valid.", spe);
		}
		catch (SAXException se)
		{
			throw new PDFConfigurationException("General SAX error while processing input XDP.", se);
		}
		catch (IOException ioe)
		{
			throw new PDFIOException("IO exception while reading input XDP file.", ioe);
        }
		catch (TransformerException tex)
		{
			throw new PDFConfigurationException("General SAX error while processing input XDP.", tex);
		}
		finally
		{
			// The nested finally blocks run every close even if an earlier one throws, and the
			// manager closes last, after the streams it handed out. A close failure becomes
			// PDFIOException and replaces any exception already being thrown.
			try
			{
				try
				{
					if (inputObuff != null)
					{
						inputObuff.close();
					}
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
					finally
					{
						try
						{
							if (obuff != null)
							{
								obuff.close();
							}
						}
						finally
						{
							// must close the manager
							if (manager != null)
								manager.close(true);
						}
					}
				}
			}
			catch (IOException e)
			{
				throw new PDFIOException(e);
			}
		}
	}

	/**
	 * Import a portion of an XDP file or a complete file into a PDF.
	 * 
	 * @param pdfdoc
	 *            PDF document to import the parts from XDP
	 * @param xdpSaf
	 *            XDP file to imported
	 * @param importXFA
	 *            whether the XFA packets should be imported
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFInvalidXMLException
	 * @throws PDFSecurityException
	 * @throws PDFConfigurationException
	 */
	static void importXdp(PDFDocument pdfdoc, InputByteStream xdpSaf, boolean importXFA)
		throws PDFInvalidDocumentException, PDFIOException,
            PDFInvalidXMLException, PDFSecurityException, PDFConfigurationException
	{
		InputStream inputStream = null;
		try
		{
			inputStream = xdpSaf.toInputStream();
			// A null PDF output means chunk text is not decoded; packets are only recorded.
			importParts(pdfdoc, xdpSaf, parseXdpElements(inputStream, null), importXFA);
		}
		catch (SAXParseException spe)
		{
			throw new PDFInvalidXMLException("Input XDP is not valid.", spe);
		}
		catch (SAXException se)
		{
			throw new PDFConfigurationException("General SAX error while processing input XDP.", se);
		}
		catch (IOException ioe)
		{
			throw new PDFIOException("IO error with the XDP stream.", ioe);
		}
		catch (TransformerException tex)
		{
			throw new PDFConfigurationException("General SAX error while processing input XDP.", tex);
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
				throw new PDFIOException("IO error with the XDP stream.", e);
            }
        }
    }

	/**
	 * Passes SAX events through unchanged while tracking nesting, both to record the packets
	 * directly under the xdp root and to stream chunk text into decodedOut.
	 */
	private static class XdpChunkFilter extends XMLFilterImpl
	{
		XdpChunkFilter(OutputStream decodedOut)
		{
			this.decodedOut = decodedOut;
		}

		/**
		 * Returns the live map in first-insertion order; a value of TRUE means the packet held a
		 * child element or character data.
		 */
		public Map<XMLElement, Boolean> getSeenElements()
		{
			return seenElements;
		}

		/**
		 * Nesting level of the current element, 1 for the document element.
		 */
		private int depth;

		/**
		 * Depth of the first xdp:xdp start tag, or -1 until one is seen; packets are the elements
		 * one level below it.
		 */
		private int rootDepth;

		private Map<XMLElement, Boolean> seenElements;

		private XMLElement currentElement;

		private boolean inPdf;

		/**
		 * inChunk is only set inside a document element that is inside a pdf element.
		 */
		private boolean inDocument;

		private boolean inChunk;

		private final OutputStream decodedOut;

		/**
		 * Reused scratch space for each write to decodedOut.
		 */
		private byte[] buffer;
		{
			depth = 0;
			rootDepth = -1;
			seenElements = new LinkedHashMap<XMLElement, Boolean>();
			buffer = new byte[4096];
		}

		public void startElement(String namespace, String localName, String qName, Attributes attributes)
			throws SAXException
		{
			++depth;
			// A nested start tag inside a recorded packet marks the packet as non-empty.
			if (currentElement != null && seenElements.containsKey(currentElement))
			{
				seenElements.put(currentElement, Boolean.TRUE);
			}
			if (xdpElement.matches(namespace, localName) && rootDepth == -1)
			{
				rootDepth = depth;
			}
			// Example: xdp:xdp at depth 1 sets rootDepth to 1, so its children at depth 2 are
			// recorded and grandchildren at depth 3 are not. Before the root is seen this tests
			// depth == 0, which never holds after the increment.
			if (depth == (rootDepth + 1))
			{
				currentElement = XFAElement.findElement(namespace, localName);
				if (currentElement == null)
				{
					// Unknown packet names get a new XFAElement, so they are still recorded and
					// later imported.
					currentElement = new XFAElement(namespace, localName,
						true);
				}
				seenElements.put(currentElement, Boolean.FALSE);
			}
			if (pdfElement.matches(namespace, localName))
			{
				inPdf = true;
			}
			else if (inPdf && documentElement.matches(namespace, localName))
			{
				inDocument = true;
			}
			else if (inDocument && chunkElement.matches(namespace, localName))
			{
				inChunk = true;
			}
			else if (annotsElement.matches(namespace, localName))
			{
				currentElement = annotsElement;
				seenElements.put(annotsElement, Boolean.FALSE);
			}
			super.startElement(namespace, localName, qName, attributes);
		}

		public void characters(char[] ch, int start, int length)
			throws SAXException
		{
			if (inChunk && decodedOut != null)
			{
				while (length > 0)
				{
					// Text is sent in slices no larger than the buffer, e.g. 10000 chars go as
					// 4096, 4096 and 1808. Each char is cast to a byte, keeping its low 8 bits,
					// which holds base64's ASCII letters unchanged.
					int numberToDecode = Math.min(length, buffer.length);
					for (int byteIndex = 0; byteIndex < numberToDecode; byteIndex++)
					{
						buffer[byteIndex] = (byte) ch[start++];
					}
					try
					{
						decodedOut.write(buffer, 0, numberToDecode);
						length -= numberToDecode;
					}
					catch (IOException ioe)
					{
						throw new SAXException("Trouble decoding Base64 encoded chunk of XDP file.", ioe);
					}
				}
			}
			else if (currentElement != null && seenElements.containsKey(currentElement))
			{
				seenElements.put(currentElement, Boolean.TRUE);
			}
			super.characters(ch, start, length);
		}

		public void endElement(String namespace, String localName, String qName)
			throws SAXException
		{
			if (pdfElement.matches(namespace, localName))
			{
				inPdf = false;
			}
			else if (inDocument && documentElement.matches(namespace, localName))
			{
				inDocument = false;
			}
			else if (inChunk && chunkElement.matches(namespace, localName))
			{
				inChunk = false;
				try
				{
					if (decodedOut != null)
					{
						// Closing the decoder at the end of the chunk lets it flush its final
						// decoded bytes.
						decodedOut.close();
					}
				}
				catch (IOException e)
				{
					throw new SAXException("Trouble decoding Base64 encoded chunk of XDP file.", e);
				}
			}
			else if (currentElement != null && currentElement.matches(namespace, localName))
			{
				// Clearing the packet here keeps later text from being charged to it.
				currentElement = null;
			}
			--depth;
			super.endElement(namespace, localName, qName);
		}
	}

	/**
	 * Runs the filter over the whole input, discarding the transformed XML into a
	 * NullOutputStream, so only the recorded packets and the decoded bytes matter.
	 */
	private static Map parseXdpElements(InputStream inputStream, OutputStream pdfOutput)
		throws SAXException, TransformerException, IOException
	{
		OutputStream base64Decoder = null;
		try
		{
			if (pdfOutput != null)
			{
				base64Decoder = new Base64Engine.OutputDecodeStream(pdfOutput);
			}
			XdpChunkFilter packetScanner = new XdpChunkFilter(base64Decoder);
			final InputSource is = new InputSource(inputStream);
			XMLUtils.applyXMLFilter(is, packetScanner, new StreamResult(new NullOutputStream()), false);
			return packetScanner.getSeenElements();
		}
		finally
		{
			// Also closes the decoder when parsing fails before the chunk end tag.
			if (base64Decoder != null)
			{
				base64Decoder.close();
			}
		}
	}

	/**
	 * Imports each recorded packet in the order it first appeared in the XDP.
	 */
	private static void importParts(PDFDocument pdfdoc, InputByteStream xdpSaf, Map packets, boolean importXFA)
		throws IOException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidXMLException, PDFConfigurationException, SAXException
	{
		boolean isXfaOpen = false;
		for (Iterator i = packets.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry packet = (Map.Entry) i.next();
			XFAElement element = (XFAElement) packet.getKey();
			if (xfdfElement.equals(element) || pdfElement.equals(element))
			{
				// we do not import XFDF or the PDF
			}
			else if (annotsElement.equals(element))
			{
				// Existing annotations are deleted whenever an annots element was seen, even an
				// empty one; new ones are imported only if it had content.
				XFDFObject.deleteAnnotations(pdfdoc);
				if (Boolean.TRUE.equals(packet.getValue()))
				{
					// The XFDF importer reads the whole XDP from the start, so the stream is
					// rewound first.
					xdpSaf.seek(0L);
					InputStream inputStream = null;
					try
					{
						inputStream = xdpSaf.toInputStream();
						XFDFObject.importAnnotations(inputStream, pdfdoc);
					}
					finally
					{
						inputStream.close();
					}
				}
			}
			else if (importXFA || XFAElement.DATASETS.equals(element))
			{
				// XFA setup runs at most once per call, before the first packet is imported.
				if (!isXfaOpen)
				{
					addXfaPackets(pdfdoc);
					isXfaOpen = true;
				}
				xdpSaf.seek(0L);
				InputStream inputStream = null;
				try
				{
					inputStream = xdpSaf.toInputStream();
					// XMLElementCopier pulls just this element out of the full XDP, which
					// XFAService then imports into the document.
					XFAService.importElement(
						pdfdoc,
						element,
						XMLUtils.createSource(
							new InputSource(inputStream),
							new XMLElementCopier(
								element,
								true)));
				}
				finally
				{
					inputStream.close();
				}
			}
		}
	}

	/**
	 * Ensures an interactive form exists, creating one with an empty field list. If the form has
	 * no XFA, installs an XFA array holding only a preamble and a postamble.
	 */
	private static void addXfaPackets(PDFDocument pdfdoc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IOException, PDFInvalidXMLException
	{
		PDFInteractiveForm acroForm = pdfdoc.getInteractiveForm();
		if (acroForm == null)
		{
			acroForm = PDFInteractiveForm.newInstance(pdfdoc,
				PDFFieldList.newInstance(pdfdoc));
			pdfdoc.setInteractiveForm(acroForm);
		}
		if (!acroForm.hasXFA())
		{
			try
			{
				PDFXFAArray xfaArray = PDFXFAArray.newInstance(pdfdoc);
				// The preamble holds the XML declaration, an xfa processing instruction and the
				// opening xdp:xdp tag that the postamble closes.
				byte[] xfaXMLPreambleData = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<?xfa generator=\"AdobeDesigner_V7.1\" APIVersion=\"2.4.5277.0\"?>\n"
					+ "<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\" timeStamp=\"2006-12-11T15:41:27Z\" uuid=\"498435c1-4a47-4d72-9c6f-75e966555df6\">\n").getBytes("UTF-8");
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xfaXMLPreambleData);
				PDFStream xfaXMLPreamble = PDFStream.newInstance(pdfdoc);
				xfaXMLPreamble.setStreamData(byteArrayInputStream);
				// Flate is set only for data of at least 15 bytes, so the preamble is compressed
				// and the 10-byte postamble is stored as is.
				if (xfaXMLPreambleData.length >= 15L)
				{
					xfaXMLPreamble.setOutputFilter(ASName.k_FlateDecode);
				}
				xfaArray.insert(0, PDFXFAArray.PREAMBLE, xfaXMLPreamble);
				byte[] xfaXMLPostamble = "</xdp:xdp>".getBytes("UTF-8");
				ByteArrayInputStream postambleInputStream = new ByteArrayInputStream(xfaXMLPostamble);
				PDFStream xfaXMLPostambleStream = PDFStream.newInstance(pdfdoc);
				xfaXMLPostambleStream.setStreamData(postambleInputStream);
				if (xfaXMLPostamble.length >= 15L)
				{
					xfaXMLPostambleStream.setOutputFilter(ASName.k_FlateDecode);
				}
				xfaArray.insert(1, PDFXFAArray.POSTAMBLE, xfaXMLPostambleStream);
				acroForm.setXFA(xfaArray);
				// Saving as PDF 1.7 accompanies the newly added XFA.
				pdfdoc.setToSaveVersion(PDFVersion.v1_7);
				// force the rendering implied by /NeedsRendering in the Catalog
				// only if we're adding XFA to a PDF that hasn't got XFA already
				pdfdoc.requireCatalog().setNeedsRendering(true);
			}
			catch (UnsupportedEncodingException uee)
			{
				// Java requires every platform to support UTF-8, so this is wrapped as an
				// unchecked exception.
				throw new RuntimeException("UTF-8 encoding is not supported.",
						uee);
			}
		}
	}

	/**
	 * XDP root element; only the first occurrence sets rootDepth.
	 */
	private static final XMLElement xdpElement = new XMLElement("http://ns.adobe.com/xdp/", "xdp", true);

	private static final XMLElement pdfElement = new XFAService.XFAElement("http://ns.adobe.com/xdp/pdf/", "pdf", true);

	private static final XMLElement chunkElement = new XFAService.XFAElement("http://ns.adobe.com/xdp/pdf/", "chunk", true);

	private static final XMLElement documentElement = new XFAService.XFAElement("http://ns.adobe.com/xdp/pdf/", "document", true);

	private static final XMLElement xfdfElement = new XFAService.XFAElement("http://ns.adobe.com/xfdf/", "xfdf", true);

	private static final XMLElement annotsElement = new XFAService.XFAElement("http://ns.adobe.com/xfdf/", "annots", true);

}
