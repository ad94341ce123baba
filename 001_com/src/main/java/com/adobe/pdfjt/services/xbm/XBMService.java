package com.adobe.pdfjt.services.xbm;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkNode;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkUtils;
import com.adobe.pdfjt.xml.XMLUtils;
import com.adobe.pdfjt.xpdf.impl.XPDFSAXHandler;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * XBMService provides methods for importing and exporting bookmarks into PDF as
 * XML or vice versa.
 * 
 */
public class XBMService
{
	/**
	 * All members are static, so no instance is ever created.
	 */
	private XBMService()
	{
	}

	/**
	 * Writes XML representation of PDF bookmarks into a stream.
	 * 
	 * @param doc
	 *            the PDFDocument containing the bookmark data.
	 * @param outStream
	 *            the outStream where the output XML will be written.
	 * @exception PDFInvalidParameterException
	 *                thrown if doc or outStream is null.
	 * @exception PDFIOException
	 *                thrown if there is an IO error writing the data.
	 * @exception PDFSecurityException
	 *                thrown in the case of an encrypted document.
	 * @exception PDFInvalidXMLException
	 *                thrown if the XML output cannot be produced.
	 */
	public static void exportAllBookmarksToXML(final PDFDocument doc,
			final OutputStream outStream) throws PDFInvalidDocumentException,
			PDFIOException, PDFInvalidXMLException,
			PDFInvalidParameterException, PDFSecurityException,
			PDFConfigurationException
	{
		if (doc == null || outStream == null)
		{
			throw new PDFInvalidParameterException(
					"invalid input to com.adobe.pdfjt.services.xbm.exportAllBookmarksToXML");
		}

		final BookmarkXMLReader reader;

		final PDFCatalog cat = doc.requireCatalog();
		final PDFBookmarkNode rootNode = cat.getBookmarkRoot();
		// A document with no outline, or one whose root has no kids, reaches the reader as a null
		// first kid rather than causing an error.
		PDFBookmark firstKid = null;
		if (rootNode != null)
		{
			firstKid = rootNode.getFirstKid();
		}
		reader = new BookmarkXMLReader(firstKid);

		writeBookmarks(reader, outStream);
	}

	/**
	 * Writes XML representation of PDF bookmarks into a stream.
	 * 
	 * @param doc
	 *            PDFDocument containing the bookmark data.
	 * @param pageNums
	 *            a list of pages, in document order, for which the matching
	 *            bookmarks should be written out.
	 * @param outStream
	 *            the outStream where the output XML will be written.
	 * @exception PDFInvalidParameterException
	 *                thrown if doc, outStream or pageNums is null, or if
	 *                pageNums is empty.
	 * @exception PDFIOException
	 *                thrown if there is an IO error writing the data.
	 * @exception PDFSecurityException
	 *                thrown in the case of an encrypted document.
	 * @exception PDFInvalidXMLException
	 *                thrown if the XML output cannot be produced.
	 */
	public static void exportBookmarksToXML(final PDFDocument doc,
			final java.util.List pageNums, final OutputStream outStream)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFInvalidXMLException, PDFInvalidParameterException,
			PDFSecurityException, PDFConfigurationException
	{
		if (doc == null || outStream == null || pageNums == null
				|| pageNums.isEmpty())
		{
			throw new PDFInvalidParameterException(
					"invalid input to com.adobe.pdfjt.services.xbm.exportBookmarksToXML");
		}

		final PDFCatalog cat = doc.requireCatalog();
		final PDFBookmarkRoot rootNode = cat.getBookmarkRoot();
		final PDFBookmark firstKid = rootNode == null ? null : rootNode.getFirstKid();

		// Page filtering happens in the reader while it writes. Beyond the non-empty check,
		// pageNums is passed through unchecked.
		final BookmarkXMLReader reader = new BookmarkXMLReader(
				firstKid, pageNums);
		writeBookmarks(reader, outStream);
	}

	/**
	 * Imports bookmarks, as XML, from a stream into a PDF.
	 * <P>
	 * All imported bookmarks are added as the next siblings of the last
	 * pre-existing bookmark, at the top level.
	 * 
	 * @param doc
	 *            PDFDocument into which the bookmark data will be written.
	 * @param inputStream
	 *            stream containing the XML data.
	 * 
	 * @exception PDFInvalidParameterException
	 *                thrown if doc or inputStream is null.
	 * @exception PDFIOException
	 *                thrown if there is an IO error reading the data.
	 * @exception PDFInvalidXMLException
	 *                thrown if the internal XML parser encounters a parsing
	 *                exception.
	 * @exception PDFSecurityException
	 *                thrown in the case of an encrypted document.
	 * @exception PDFConfigurationException
	 *                The xml parser was not configured correctly.
	 */
	public static void importXMLBookmarks(final PDFDocument doc,
			final InputStream inputStream) throws PDFInvalidDocumentException,
			PDFIOException, PDFInvalidParameterException,
			PDFInvalidXMLException, PDFSecurityException,
			PDFConfigurationException
	{
		if (doc == null || inputStream == null)
		{
			throw new PDFInvalidParameterException(
					"invalid input to com.adobe.pdfjt.services.xbm.importXMLBookmarks");
		}

		final PDFBookmarkRoot parsedRoot;
		// Parsing runs before the document is touched, so malformed XML throws before any bookmark
		// changes.
		parsedRoot = parseBookmarkRoot(doc, inputStream, null);

		// Fix the counts of the parsed bookmarks before they are appended to
		// the bookmark root.
		fixBookmarkCounts(parsedRoot);

		final PDFCatalog cat = doc.requireCatalog();
		final PDFBookmarkRoot actualRoot = cat.getBookmarkRoot();
		if (actualRoot != null)
		{
			// Update the count for the actual bookmark root.
			if (actualRoot.hasCount())
			{
				// The root's count grows by the number the parsed root carries, and abs keeps that
				// addition positive. For example, an existing count of 4 plus a parsed count of 3
				// gives 7. A root without a count stays without one.
				final int totalCount = actualRoot.getCount()
						+ Math.abs(parsedRoot.getCount());
				actualRoot.setCount(totalCount);
			}

			// Insert our new bookmarks at the end.
			PDFBookmarkUtils.insertAfterKid(actualRoot.getLastKid(), parsedRoot
					.getFirstKid(), actualRoot);
		}
		else
		{
			// Associate the new root with the catalog.
			cat.setBookmarkRoot(parsedRoot);
		}
	}

	/**
	 * Insert XML bookmarks at the top level position.
	 * 
	 * @param doc
	 *            PDFDocument into which the bookmark data will be written.
	 * @param inputStream
	 *            stream containing the XML data.
	 * 
	 * @exception PDFInvalidParameterException
	 *                thrown if doc or inputStream is null.
	 * @exception PDFIOException
	 *                thrown if there is an IO error reading the data.
	 * @exception PDFInvalidXMLException
	 *                thrown if the internal XML parser encounters a parsing
	 *                exception.
	 * @exception PDFSecurityException
	 *                thrown in the case of an encrypted document.
	 * @exception PDFConfigurationException
	 *                The xml parser was not configured correctly.
	 */
	public static void insertFirstXMLBookmarks(final PDFDocument doc,
			final InputStream inputStream)
			throws PDFInvalidParameterException, PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidXMLException,
			PDFConfigurationException
	{
		if (doc == null || inputStream == null)
		{
			throw new PDFInvalidParameterException(
					"invalid input to com.adobe.pdfjt.services.xbm.insertFirstXMLBookmarks");
		}

		final PDFBookmarkRoot parsedRoot;
		// Counts from the parser are kept as they are. fixBookmarkCounts runs only in
		// importXMLBookmarks.
		parsedRoot = parseBookmarkRoot(doc, inputStream, null);
		final PDFCatalog cat = doc.requireCatalog();
		final PDFBookmarkRoot actualRoot = cat.getBookmarkRoot();

		if (actualRoot != null)
		{
			// A null predecessor puts the parsed kids ahead of all existing top-level bookmarks.
			PDFBookmarkUtils.insertAfterKid(null, parsedRoot.getFirstKid(),
					actualRoot);
		}
		else
		{
			cat.setBookmarkRoot(parsedRoot);
		}
	}

	/**
	 * Replaces every pre-existing bookmark in the document.
	 * 
	 * @param doc
	 *            PDFDocument into which the bookmark data will be written.
	 * @param inputStream
	 *            stream containing the XML data.
	 * 
	 * @exception PDFInvalidParameterException
	 *                thrown if doc or inputStream is null.
	 * @exception PDFIOException
	 *                thrown if there is an IO error reading the data.
	 * @exception PDFInvalidXMLException
	 *                thrown if the internal XML parser encounters a parsing
	 *                exception.
	 * @exception PDFSecurityException
	 *                thrown in the case of an encrypted document.
	 * @exception PDFConfigurationException
	 *                The xml parser was not configured correctly.
	 */
	public static void replaceAllXMLBookmarks(final PDFDocument doc,
			final InputStream inputStream)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFInvalidXMLException, PDFInvalidParameterException,
			PDFSecurityException, PDFConfigurationException
	{
		if (doc == null || inputStream == null)
		{
			throw new PDFInvalidParameterException(
					"invalid input to com.adobe.pdfjt.services.xbm.replaceAllXMLBookmarks");
		}

		final PDFBookmarkRoot parsedRoot;
		// Parsing comes first, so the old outline stays in place if the XML fails to parse.
		parsedRoot = parseBookmarkRoot(doc, inputStream, null);

		final PDFCatalog cat = doc.requireCatalog();

		// Simply associate the new root with the current PDFCatalog instance.
		cat.setBookmarkRoot(parsedRoot);
	}

	/**
	 * Replaces the bookmark having the title matchTxt with the imported items
	 * from the XML.
	 * 
	 * @param doc
	 *            PDFDocument into which the bookmark data will be written.
	 * @param inputStream
	 *            stream containing the XML data.
	 * @param matchTxt
	 *            The title to replace.
	 * 
	 * @exception PDFInvalidParameterException
	 *                thrown if doc or inputStream is null or if matchTxt is
	 *                null or an empty string.
	 * @exception PDFIOException
	 *                thrown if there is an IO error reading the data.
	 * @exception PDFInvalidXMLException
	 *                thrown if the internal XML parser encounters a parsing
	 *                exception.
	 * @exception PDFSecurityException
	 *                thrown in the case of an encrypted document.
	 * @exception PDFConfigurationException
	 *                The xml parser was not configured correctly.
	 * 
	 */
	public static void replaceXMLBookmark(final PDFDocument doc,
			final InputStream inputStream, final String matchTxt)
			throws PDFInvalidParameterException, PDFInvalidDocumentException,
			PDFIOException, PDFInvalidXMLException, PDFSecurityException,
			PDFConfigurationException
	{
		if (doc == null || inputStream == null || matchTxt == null
				|| matchTxt.length() == 0)
		{
			throw new PDFInvalidParameterException(
					"invalid input to com.adobe.pdfjt.services.xbm.replaceXMLBookmark");
		}

		// The XML is parsed and consumed from the stream even when no outline or no match exists
		// and the method returns without changes.
		final PDFBookmarkRoot parsedRoot = parseBookmarkRoot(doc, inputStream,
				null);

		final PDFCatalog cat = doc.requireCatalog();
		final PDFBookmarkRoot bmRoot = cat.getBookmarkRoot();
		if (bmRoot == null)
		{
			return;
		}
		// Only the first depth-first match is replaced, and later bookmarks with the same title
		// are untouched. The match may be nested, so it is replaced within its own parent.
		final PDFBookmark matchBM = bmRoot.findDepthFirst(matchTxt);

		if (matchBM == null)
		{
			return;
		}

		// Replace the matching bookmark with the parsed bookmarks.
		PDFBookmarkUtils.replaceKid(matchBM, parsedRoot.getFirstKid(), matchBM
				.getParent());
	}

	/**
	 * Inserts imported bookmarks after the specified bookmark, as its
	 * siblings.
	 * 
	 * @param doc
	 *            PDFDocument into which the bookmark data will be written.
	 * @param inputStream
	 *            stream containing the XML data.
	 * @param matchTxt
	 *            The title of the bookmark after which we will add items.
	 * 
	 * @exception PDFInvalidParameterException
	 *                thrown if doc or inputStream is null or if matchTxt is
	 *                null or an empty string.
	 * @exception PDFIOException
	 *                thrown if there is an IO error reading the data.
	 * @exception PDFInvalidXMLException
	 *                thrown if the internal XML parser encounters a parsing
	 *                exception.
	 * @exception PDFSecurityException
	 *                thrown in the case of an encrypted document.
	 * @exception PDFConfigurationException
	 *                The xml parser was not configured correctly.
	 */
	public static void insertXMLBookmarks(final PDFDocument doc,
			final InputStream inputStream, final String matchTxt)
			throws PDFInvalidParameterException, PDFInvalidDocumentException,
			PDFIOException, PDFInvalidXMLException, PDFSecurityException,
			PDFConfigurationException
	{
		if (doc == null || inputStream == null || matchTxt == null
				|| matchTxt.length() == 0)
		{
			throw new PDFInvalidParameterException(
					"invalid input to com.adobe.pdfjt.services.xbm.insertXMLBookmarks");
		}

		final PDFBookmarkRoot parsedRoot = parseBookmarkRoot(doc, inputStream,
				null);

		final PDFCatalog cat = doc.requireCatalog();
		final PDFBookmarkRoot bmRoot = cat.getBookmarkRoot();
		if (bmRoot == null)
		{
			return;
		}
		final PDFBookmark matchBM = bmRoot.findDepthFirst(matchTxt);

		if (matchBM == null)
		{
			return;
		}

		// Insert the parsed bookmarks as siblings following the matching
		// bookmark.
		final PDFBookmarkNode parent = matchBM.getParent();
		// The new siblings go into the match's own parent, at whatever depth the match sits.
		PDFBookmarkUtils.insertAfterKid(matchBM, parsedRoot.getFirstKid(),
				parent);
	}

	/**
	 * Inserts imported bookmarks as a child of the specified bookmark.
	 * 
	 * @param doc
	 *            PDFDocument into which the bookmark data will be written.
	 * @param inputStream
	 *            stream containing the XML data.
	 * @param matchTxt
	 *            Title of the bookmark where we will add the items as children.
	 * 
	 * @exception PDFInvalidParameterException
	 *                thrown if doc or inputStream is null or if matchTxt is
	 *                null or an empty string.
	 * @exception PDFIOException
	 *                thrown if there is an IO error reading the data.
	 * @exception PDFInvalidXMLException
	 *                thrown if the internal XML parser encounters a parsing
	 *                exception.
	 * @exception PDFSecurityException
	 *                thrown in the case of an encrypted document.
	 * @exception PDFConfigurationException
	 *                The xml parser was not configured correctly.
	 */
	public static void insertChildXMLBookmarks(final PDFDocument doc,
			final InputStream inputStream, final String matchTxt)
			throws PDFInvalidParameterException, PDFInvalidDocumentException,
			PDFIOException, PDFInvalidXMLException, PDFSecurityException,
			PDFConfigurationException
	{
		if (doc == null || inputStream == null || matchTxt == null
				|| matchTxt.length() == 0)
		{
			throw new PDFInvalidParameterException(
					"invalid input to com.adobe.pdfjt.services.xbm.insertChildXMLBookmarks");
		}

		final PDFBookmarkRoot parsedRoot = parseBookmarkRoot(doc, inputStream,
				null);

		final PDFCatalog cat = doc.requireCatalog();
		final PDFBookmarkRoot bmRoot = cat.getBookmarkRoot();
		if (bmRoot == null)
		{
			return;
		}
		final PDFBookmark matchBM = bmRoot.findDepthFirst(matchTxt);

		if (matchBM == null)
		{
			return;
		}

		// The bookmarks are inserted after the last child of the matching
		// node.
		final PDFBookmark insertPoint = matchBM.getLastKid();
		// For a bookmark without children, insertPoint is null. That is the same predecessor
		// insertFirstXMLBookmarks passes to put kids first.
		PDFBookmarkUtils.insertAfterKid(insertPoint,
				parsedRoot.getFirstKid(), matchBM);
	}

	/**
	 * err may be null, and every public caller passes null. Factory and parser configuration
	 * failures become PDFConfigurationException, SAX failures become PDFInvalidXMLException and
	 * read failures become PDFIOException.
	 */
	static PDFBookmarkRoot parseBookmarkRoot(final PDFDocument doc,
			final InputStream inputStream, final ErrorHandler err)
			throws PDFInvalidParameterException, PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidXMLException,
			PDFConfigurationException
	{
		if (doc == null)
		{
			throw new PDFInvalidParameterException("No target document supplied.");
		}

		if (inputStream == null)
		{
			throw new PDFInvalidParameterException("No input XML supplied.");
		}

		final BookmarkRootHandler bmRootHandler = new BookmarkRootHandler(doc);
		try
		{
			// The parser is non-validating, so no DTD or schema check takes place.
			final SAXParser saxParser = XMLUtils
					.getNonValidatingNameSpaceAwareSaxParser();
			final XPDFSAXHandler xFormHandler = new XPDFSAXHandler(bmRootHandler,
					err);
			saxParser.parse(inputStream, xFormHandler);
		}
		catch (final FactoryConfigurationError cErr)
		{
			throw new PDFConfigurationException("Factory configuration error", cErr);
		}
		catch (final ParserConfigurationException pErr)
		{
			throw new PDFConfigurationException("Parser configuration error", pErr);
		}
		catch (final SAXException saxErr)
		{
			throw new PDFInvalidXMLException("SAX Exception", saxErr);
		}
		catch (final IOException ioExc)
		{
			throw new PDFIOException("IO Exception", ioExc);
		}

		return bmRootHandler.getBookmarkRoot();
	}

	/**
	 * Runs an identity Transformer over the SAX events from reader and writes them to outStream as
	 * UTF-8.
	 */
	static void writeBookmarks(final XMLReader reader,
			                   final OutputStream      outStream)
		throws PDFInvalidXMLException, PDFConfigurationException
	{
		try
		{
			// Use a Transformer for output
			final TransformerFactory tFactory = TransformerFactory.newInstance();

			try
			{
				// Some implementations reject this factory attribute with
				// IllegalArgumentException. In that case output is produced without it.
				tFactory
						.setAttribute("indent-number", Integer.valueOf("2"));
			}
			catch (final IllegalArgumentException iae)
			{
				// Not every transformer implementation supports this attribute.
			}

			final Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");

			// The key is namespace-qualified, so a transformer that does not know it ignores it
			// instead of throwing.
			transformer.setOutputProperty(
					"{http://xml.apache.org/xalan}indent-amount", "2");
			// The namespace features are best effort. A reader that does not recognise or support
			// them still produces output.
			try
			{
				reader.setFeature("http://xml.org/sax/features/namespaces", true);
				reader
						.setFeature(
								"http://xml.org/sax/features/namespace-prefixes",
								true);
			}
			catch (final SAXNotRecognizedException se1)
			{
			}
			catch (final SAXNotSupportedException se1)
			{
			}

			// The InputSource is empty because the reader was constructed with the bookmark data
			// it reports. Neither the writer nor outStream is closed here.
			transformer.transform(new SAXSource(reader, new InputSource()),
					new StreamResult(new BufferedWriter(
							new OutputStreamWriter(outStream, "UTF-8"))));
		}
		catch (final TransformerConfigurationException e)
		{
			throw new PDFConfigurationException(
					"Transformer configuration error", e);
		}
		catch (final TransformerFactoryConfigurationError e)
		{
			throw new PDFConfigurationException(
					"TransformerFactory configuration error", e);
		}
		catch (final TransformerException e)
		{
			throw new PDFInvalidXMLException("Transformer error", e);
		}
		catch (final FactoryConfigurationError e)
		{
			throw new PDFConfigurationException("Factory configuration error", e);
		}
		catch (UnsupportedEncodingException ueErr)
		{
		    // UTF-8 is required on every Java platform, so this path is not expected to run. It is
		    // rethrown as an unchecked exception.
		    throw new RuntimeException("Could not create the OutputStreamWriter with UTF-8 encoding", ueErr);
		}
	}

	/**
	 * Manual step of calculating bookmark count.
	 */
	private static void fixBookmarkCounts(PDFBookmarkNode parent)
		throws PDFInvalidDocumentException, PDFIOException,
		       PDFSecurityException
	{
		if (parent == null)
		{
			return;
		}

		// The walk stops at any item that already has a count, and at a root whose count is
		// nonzero. Their subtrees are not visited.
		final boolean hasCount = parent.hasCount();
		if ((hasCount) && !(parent instanceof PDFBookmarkRoot))
		{
			return;
		}
		else if ((hasCount) && (parent.getCount() != 0))
		{
			return;
		}

		// Only direct children are counted, each once, and each child's subtree is fixed as it is
		// visited. Recursion depth equals nesting depth.
		int count = 0;
		for (PDFBookmark bm = parent.getFirstKid(); bm != null; bm = bm.getNext())
		{
			count++;
			fixBookmarkCounts(bm);
		}

		// A node with no children is given no count at all.
		if (count != 0)
		{
			// The root gets a positive count and every other item a negative one. For example, a
			// root with 2 top-level items gets 2, and an item with 3 children gets -3.
			if (parent instanceof PDFBookmarkRoot)
			{
				parent.setCount(count);
			}
			else
			{
				parent.setCount(-1 * count);
			}
		}
	}
}
