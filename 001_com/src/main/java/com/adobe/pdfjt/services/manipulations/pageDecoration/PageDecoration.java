/*
 * Base for decorations that read their settings from an XML element and apply them to a range of
 * pages of one PDF document. A subclass parses its own settings in parseXMLSettings, using the
 * shared helpers for font, colour, page range and page offset. decorateAllPages walks the chosen
 * zero-based index range and calls the subclass's decoratePage on each page that the even or odd
 * option allows. Page-number templates in pageFormatMap make output depend on the page, and
 * requireMimimumVersion raises the version used when saving.
 */
package com.adobe.pdfjt.services.manipulations.pageDecoration;

import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.page.PDFPageTree;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract class PageDecoration {

    protected PDFFontSet pdfFontSet;
    protected PDFDocument pdfDocument;
    protected CosStream docSettings;
    protected Element decorationElement;

    protected PDFRectangle pageBox;

    /**
     * Zero-based page indices, both inclusive; getPageRange sets them from the PageRange element
     * or to the whole document.
     */
    protected int startRange;
    protected int endRange;

    private enum PageRangeOption {

        APPLY_ALL, APPLY_EVEN, APPLY_ODD
    };

    protected PageRangeOption pageOption = PageRangeOption.APPLY_ALL;
    /**
     * Added to the page number shown by decorations, and set from a Page tag's "offset" attribute.
     */
    protected int pageOffset = 0;
    /**
     * Holds serialized Page tags mapped to templates; a non-empty map marks output as depending on
     * the page.
     */
    protected HashMap<String, String> pageFormatMap = new HashMap<String, String>();
    protected PDFVersion currentVersion;

    protected int numPages;

    PageDecoration(PDFDocument pdfDoc, Element element, CosStream docSettings, PDFFontSet fontSet) throws PDFException {

        pdfDocument = pdfDoc;
        this.docSettings = docSettings;
        pdfFontSet = fontSet;
        decorationElement = element;
        // Read once, so page counts stay fixed even if pages change later.
        numPages = pdfDocument.requirePages().getNumPages();
    }

    void decorateAllPages() throws Exception {
        PDFPageTree pages = pdfDocument.requirePages();

        // A start beyond the document decorates nothing; if endRange is below startRange, the loop
        // also runs zero times.
        if (startRange < numPages) {
            for (int pageIndex = startRange; pageIndex <= endRange; pageIndex++) {
                PDFPage page = pages.getPage(pageIndex);

                if (pageOption == PageRangeOption.APPLY_ALL) {
                    decoratePage(page);

                } else if (pageIndex % 2 != 0 && pageOption == PageRangeOption.APPLY_EVEN) {
                    decoratePage(page);

                } else if (pageIndex % 2 == 0 && pageOption == PageRangeOption.APPLY_ODD) {
                    decoratePage(page);
                }
            }
        }
    }

    /**
     * Abstract method implemented in overriding classes.
     *
     * @param page
     * @throws Exception
     */
    abstract void decoratePage(PDFPage page) throws Exception;

    /**
     * Abstract method implemented in overriding classes, but each class will
     * define its own signature.
     *
     * @param decorationElement
     * @throws PDFException
     */
    abstract void parseXMLSettings(Element decorationElement) throws PDFException, Exception;

    /**
     * Extract font family, size, and underline parameters
     *
     * @param docElement
     * @return font family, size and text decoration
     */
    protected String[] getXMLFont(Element docElement) {

        // When there is no Font element, family and size stay null and decoration stays empty.
        String fontFamily = null, fontSize = null, fontDecoration = "";
        NodeList nodeList2 = docElement.getElementsByTagName("Font");
        if (nodeList2.getLength() != 0) {
            Element font = (Element) nodeList2.item(0);
            fontFamily = font.getAttribute("name");
            fontSize = font.getAttribute("size");

            if (font.hasAttribute("underline")) {
                if (font.getAttribute("underline").equalsIgnoreCase("true")) {
                    fontDecoration = "underline";
                } else {
                    fontDecoration = "";
                }
            }
        }
        return new String[]{fontFamily, fontSize, fontDecoration};
    }

    /**
     * Extract RGB color as a hexadecimal color string, black if absent
     *
     * @param element Reference element
     * @return Color as "#rrggbb"
     */
    protected String getXMLColors(Element element) {
        double r = 0, g = 0, b = 0;
        String rgbString = null;
        NodeList nodeList2 = element.getElementsByTagName("Color");
        if (nodeList2.getLength() != 0) {
            Element colors = (Element) nodeList2.item(0);
            r = Double.parseDouble(colors.getAttribute("r")) * 255;
            g = Double.parseDouble(colors.getAttribute("g")) * 255;
            b = Double.parseDouble(colors.getAttribute("b")) * 255;

            // Components in 0 to 1 are scaled to 0 to 255 and truncated; for example r=1, g=0.5,
            // b=0 gives "#ff7f00".
            rgbString = String.format("#%02x%02x%02x", (int) r, (int) g, (int) b);

        } else {
            rgbString = String.format("#%02x%02x%02x", 0, 0, 0);
        }
        return rgbString;
    }

    /**
     * Same lookup as getXMLColors but returns the raw component values, defaulting to black.
     */
    protected double[] getXMLColorsRGB(Element docElement) {

        double[] rgbValues = {0, 0, 0};
        NodeList nodeList2 = docElement.getElementsByTagName("Color");
        if (nodeList2.getLength() != 0) {
            Element colors = (Element) nodeList2.item(0);
            rgbValues[0] = Double.parseDouble(colors.getAttribute("r"));
            rgbValues[1] = Double.parseDouble(colors.getAttribute("g"));
            rgbValues[2] = Double.parseDouble(colors.getAttribute("b"));


        }
        return rgbValues;
    }

    /**
     * Get page range and page range options. If PageRange does not exist in XML
     * file, entire PDF document is assumed. Option to apply to even pages. Odd
     * pages, or all pages is sought. Default is all pages.
     *
     * @param docElement
     */
    protected void getPageRange(Element docElement) throws Exception {
        // Defaults cover every page; a PageRange missing "start" or "end" gives an empty string,
        // and Integer.parseInt then throws.
        startRange = 0;
        endRange = numPages - 1;
        NodeList nodeList2 = docElement.getElementsByTagName("PageRange");

        if (nodeList2.getLength() != 0) {
            Element pageRange = (Element) nodeList2.item(0);
            int start = Integer.parseInt(pageRange.getAttribute("start"));
            int end = Integer.parseInt(pageRange.getAttribute("end"));
            String odd = pageRange.getAttribute("odd");// flag for odd pages
            String even = pageRange.getAttribute("even"); // flag for even pages
            // Setting both flags or neither leaves pageOption at its default, APPLY_ALL.
            if (even.equals("1") && !odd.equals("1")) {
                pageOption = PageRangeOption.APPLY_EVEN;
            } else if (odd.equals("1") && !even.equals("1")) {
                pageOption = PageRangeOption.APPLY_ODD;
            }

            if (start > 0) {
                startRange = start;
            }

            // The end can only shrink the range, so a value at or past the last page keeps the
            // full range.
            if (end >= 0 && end < endRange) {
                endRange = end;
            }
        }

    }

    void parsePageOffset(Element pageElement) throws PDFException {

        if (pageElement.hasAttribute("offset")) {
            pageOffset = Integer.parseInt(pageElement.getAttribute("offset"));

        } else {
            throw new PDFInvalidXMLException("Page tag missing \"offset\" attribute");
        }
    }

    /**
     * Stores the settings stream under PieceInfo, then ADBE_CompoundType, then DocSettings in the
     * form's dictionary.
     */
    void attachDocSettings(PDFXObjectForm xObjectForm) throws Exception {
        xObjectForm.getCosDictionary().
                getCosDictionary(ASName.k_PieceInfo).
                getCosDictionary(ASName.k_ADBE_CompoundType).
                put(ASName.k_DocSettings, docSettings);
    }

    protected boolean isPageDependent() {
        return pageFormatMap.size() > 0;
    }

    /**
     * The save version becomes the highest of the version already chosen, the document's original
     * version and minVersion.
     */
    protected void requireMimimumVersion(PDFVersion minVersion) throws Exception {
        PDFVersion originalVersion = pdfDocument.getOriginalVersion();
        if (currentVersion == null || currentVersion.lessThan(originalVersion)) {
            currentVersion = originalVersion;

        }
        if (currentVersion == null || currentVersion.lessThan(minVersion)) {
            currentVersion = minVersion;
        }

        pdfDocument.setToSaveVersion(currentVersion);
    }
}
