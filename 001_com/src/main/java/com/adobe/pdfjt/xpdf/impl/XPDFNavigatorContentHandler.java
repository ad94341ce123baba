/*
 * XPDFContentHandler variant for a navigator root element. It writes the source, id, version, load
 * mode and minimum viewer version as root attributes. It also carries icon and locales flags, a
 * locales path and a portable collection, which callers read back through getters.
 */
package com.adobe.pdfjt.xpdf.impl;

import com.adobe.pdfjt.pdf.interactive.navigation.collection.PDFPortableCollection;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XPDFNavigatorContentHandler extends XPDFContentHandler {
	public XPDFNavigatorContentHandler(ContentHandler handler,
			String namespace, String src, String id, String version,
			String loadAs, String minimumViewerVersion, boolean addedIconFile,
			boolean addedLocalesFile, String localesFilePath,
			PDFPortableCollection collection) {
		super(handler, namespace, version);
		this.src = src;
		this.id = id;
		// loadAs must not be null, since it is lowercased here; it is written to the root in that
		// lowercased form.
		this.loadAs = loadAs.toLowerCase();
		this.apiVersion = minimumViewerVersion;
		this.iconFileAdded = addedIconFile;
		this.localesFileAdded = addedLocalesFile;
		this.localesFileLocation = localesFilePath;
		this.portfolio = collection;
	}

	public boolean getIconFileAdded() {
		return iconFileAdded;
	}

	public boolean getLocalesFileAdded() {
		return localesFileAdded;
	}

	public String getLocalesFileLocation() {
		return localesFileLocation;
	}

	public PDFPortableCollection getPortfolio() {
		return portfolio;
	}

	/**
	 * Writes six attributes when writeDefaultNamespace is true and none otherwise; the version
	 * attribute comes from schemaVersion set by the superclass constructor.
	 */
	public void startRootElement(String localName,
			boolean writeDefaultNamespace) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		if (writeDefaultNamespace) {
			atts.addAttribute("", "", "xmlns", "CDATA", namespace);
			atts.addAttribute("", "", "src", "CDATA", src);
			atts.addAttribute("", "", "id", "CDATA", id);
			atts.addAttribute("", "", "version", "CDATA", schemaVersion);
			atts.addAttribute("", "", "loadAs", "CDATA", loadAs);
			// The apiVersion attribute carries the minimumViewerVersion constructor argument.
			atts.addAttribute("", "", "apiVersion", "CDATA", apiVersion);
		}
		startElement(localName, atts);
	}

	private final String src;
	private final String id;
	private final String loadAs;
	private final String apiVersion;
	private final boolean iconFileAdded;
	private final boolean localesFileAdded;
	private final String localesFileLocation;
	private final PDFPortableCollection portfolio;
}
