/*
 * Builds header and footer text boxes from an XML settings element and stamps them onto PDF pages
 * as form XObjects. The constructor parses margins, appearance, page range, font, colour and the
 * Left/Center/Right sections of Header and Footer into HTML strings keyed like "headLeft". Date
 * tags are resolved to fixed text at parse time, while page-number tags become "$I"/"$T"
 * templates. For each page, decoratePage can first shrink the page content into the margins. It
 * then renders each HTML string through the rich text generator, or reuses a cached form, and
 * places the form with getPosition.
 */
package com.adobe.pdfjt.services.manipulations.pageDecoration;

import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentModifier;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationIterator;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGWrapOption;
import com.adobe.pdfjt.services.rcg.RichTextContentGenerator;
import com.adobe.pdfjt.services.xobjhandler.XObjectApplyOptions;
import com.adobe.pdfjt.services.xobjhandler.XObjectContentType;
import com.adobe.pdfjt.services.xobjhandler.XObjectUseOptions;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HeaderFooter extends PageDecoration {

    /**
     * Inline CSS built once in parseXMLSettings and passed as the default style for every
     * generated text box.
     */
    private String cssStyle;
    /**
     * Created lazily by ensureTransformer and reused together with xmlWriter by serializeElement,
     * so serializations must not overlap.
     */
    private Transformer transformer = null;
    private StringWriter xmlWriter = new StringWriter();
    /**
     * Maps the serialized text of a Date tag to the current date formatted by that tag's pattern;
     * collectSection substitutes these strings into section HTML.
     */
    private final HashMap<String, String> dateFormats = new HashMap<String, String>();
    /**
     * Keys are "head" or "foot" followed by the section name, such as "footCenter"; values are the
     * section HTML wrapped in a body and a paragraph with text-align.
     */
    private HashMap<String, String> headFootHtml;
    private HashMap<String, String> pageFormats;
    /**
     * Holds one generated form per section key, reused across pages only when no section depends
     * on the page number.
     */
    private HashMap<String, PDFXObjectForm> xObjectCache;
    /**
     * Written by decoratePage before getPosition reads it for the page height, so getPosition is
     * only valid during a decoratePage call.
     */
    PDFRectangle cropBox;
    /**
     * Box widths for the side and centre sections, recomputed for each page from the crop width
     * and margins.
     */
    private double sideWidth, centerWidth;
    /**
     * The form last generated or fetched in decoratePage; getPosition reads its bounding box.
     */
    PDFXObjectForm currentForm = null;
    private boolean shrinkToFit = false;
    private double marginLeft, marginRight, marginTop, marginBottom;

    /**
     * Lower-case forms of the date patterns that buildDateFormat accepts after assembling letters
     * and separators from a Date tag.
     */
    private static final List<String> DATE_PATTERNS = Arrays.asList(new String[]{
        "m/d", "m/d/yy", "m/d/yyyy", "mm/dd/yy", "mm/dd/yyyy", "d/m/yy", "d/m/yyyy", "dd/mm/yy", "dd/mm/yyyy", "mm/yy", "mm/yyyy", // slash
        "m.d.yy", "m.d.yyyy", "mm.dd.yy", "mm.dd.yyyy", "d.m.yy", "d.m.yyyy", "dd.mm.yy", "dd.mm.yyyy", "mm.yy", "mm.yyyy", //dot
        "yy-mm-dd", "yyyy-mm-dd"}); //hyphen

    private static final List<String> SEPARATORS = Arrays.asList(new String[]{
        "/", ".", "-"
    });

    private static final List<String> DATE_PARTS = Arrays.asList(new String[]{
        "Month", "Day", "Year"
    });

    /**
     * Text children of a Page tag that are copied literally into the page-number template.
     */
    private static final List<String> PAGE_TOKENS = Arrays.asList(new String[]{
        "Page", "of", "/"
    });

    /**
     * Element children of a Page tag that become "$I" or "$T", taken from the fifth character of
     * the name.
     */
    private static final List<String> PAGE_TOKEN_NAMES = Arrays.asList(new String[]{
        "PageIndex", "PageTotalNum"
    });

    /**
     * The superclass must set numPages before parseXMLSettings runs, because getPageRange reads
     * it; the saved PDF version is then raised to at least 1.4.
     */
    HeaderFooter(PDFDocument pdfDoc, Element element,
                 CosStream headerFooterDocSettings, PDFFontSet fontSet) throws com.adobe.pdfjt.core.exceptions.PDFException, TransformerConfigurationException,
                                                                               Exception {
        super(pdfDoc, element, headerFooterDocSettings, fontSet);
        parseXMLSettings(decorationElement);
        requireMimimumVersion(PDFVersion.v1_4);
    }

    /**
     * Builds an identity transformer that omits the XML declaration, so serialized elements can be
     * matched textually inside larger serializations.
     */
    private void ensureTransformer() throws TransformerConfigurationException {
        if (transformer == null) {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }
    }

    @Override
    void decorateAllPages() throws Exception {

        super.decorateAllPages();
    }

    /**
     * For a page rotated 90 or 270 degrees, the visible width is the crop box height, so every
     * width and offset below is measured in the rotated frame.
     */
    @Override
    public void decoratePage(PDFPage pdfpage) throws Exception {
        
        cropBox = pdfpage.getCropBox();
        double cropWidth = cropBox.width();
        ASMatrix pageOrientatedFrame;
        PDFRotation pageRotation = pdfpage.getRotation();
        if (pageRotation == PDFRotation.ROTATE_90 || pageRotation == PDFRotation.ROTATE_270) {
            cropWidth = cropBox.height();
        }

        // Example: crop width 612 with left 36 and right 72 gives sideWidth 504 and centerWidth
        // 612 - 144 = 468, so the centre box sits symmetrically from 72 to 540.
        sideWidth = cropWidth - marginLeft - marginRight;
        centerWidth = cropWidth - 2 * Math.max(marginLeft, marginRight);
        XObjectUseOptions xoUseOpts = new XObjectUseOptions();
        xoUseOpts.setContentType(XObjectContentType.Header);
        // Shrinking scales the existing page content uniformly so that its height fits between the
        // top and bottom margins, leaving room for the header and footer.
        if (shrinkToFit) {

            PDFRectangle cropBox = pdfpage.getCropBox();
           
            double height = cropBox.height();
            double width = cropBox.width();

            if (pageRotation == PDFRotation.ROTATE_90 || pageRotation == PDFRotation.ROTATE_270) {
                height = cropBox.width();
                width = cropBox.height();

            }
            double availableHeight = height - marginTop - marginBottom;
            // Example: height 792 with top and bottom margins of 36 gives availableHeight 720 and
            // scaleFactor of about 0.909.
            double scaleFactor = availableHeight / (height);
            double xTranslation = 0.0d;
            double yTranslation = 0.0d;

            switch (pageRotation) {
                case ROTATE_0:
                    // The term 0.5 * (1 - scale) * width centres the scaled content horizontally,
                    // and the first term shifts for unequal side margins; with width 612 and equal
                    // margins of 36, the x shift is about 27.8 and the y shift is 36.
                    xTranslation = 0.5 * (marginLeft - marginRight) + 0.5d * (1 - scaleFactor) * width;
                    yTranslation = marginBottom;
                    break;
                case ROTATE_180:
                    xTranslation = 0.5 * (marginRight - marginLeft) + 0.5d * (1 - scaleFactor) * width;
                    yTranslation = marginTop;
                    break;
                case ROTATE_90:
                    // In rotated frames the vertical margin becomes the x shift and the centring
                    // term moves to y.
                    xTranslation = marginBottom;
                    yTranslation = 0.5 * (marginRight - marginLeft) + 0.5d * (1 - scaleFactor) * width;
                    break;
                case ROTATE_270:
                    xTranslation = marginTop;
                    yTranslation = 0.5 * (marginLeft - marginRight) + 0.5d * (1 - scaleFactor) * width;
                    break;
                default:
                    break;
            }

            // A negative available height (margins larger than the page) would give a negative
            // scale, so no transform is applied then.
            if (availableHeight >= 0) {
                pageOrientatedFrame = new ASMatrix(scaleFactor, 0, 0, scaleFactor, xTranslation, yTranslation);
                applyTransform(pdfpage, pageOrientatedFrame);
                
            }
        }

        for (String key : headFootHtml.keySet()) {
            String align;
            String html = headFootHtml.get(key); //contains unprocessed page elements
            RCGOptions rcgOpts;
            // Centre sections get the narrower symmetric width, and left and right sections get
            // the full width between the margins.
            double boxWidth = key.toLowerCase().endsWith("center") ? centerWidth : sideWidth;

            if (key.startsWith("head")) {               
                // Headers align to the bottom of a box based on the top margin, and footers align
                // to the top of a box based on the bottom margin.
                rcgOpts = createOptions(cssStyle, marginTop, RCGAlignment.Bottom, boxWidth);   
            } else {                
                rcgOpts = createOptions(cssStyle, marginBottom, RCGAlignment.Top, boxWidth);
            }

            // When any Page tag was collected, the page-number text is rebuilt for each page, and
            // the forms below are regenerated instead of being taken from the cache.
            if (isPageDependent()) {
                // Example: with getPageNumber returning 5, startRange 2 and offset 0, the index is
                // "4"; with 10 pages, the total is 10 - 2 + 0 = "8".
                String pageIndex = String.valueOf(pdfpage.getPageNumber() - startRange + 1 + pageOffset);
                String totalPages = String.valueOf(numPages - startRange + pageOffset);

                String elementText = html;
                // Each serialized Page tag in the HTML is replaced by its template with "$I" and
                // "$T" filled in; this depends on the tag serializing to the same text here as
                // inside the section.
                for (Map.Entry<String, String> p : pageFormatMap.entrySet()) {
                    String format = p.getValue().replace("$I", pageIndex).replace("$T", totalPages);
                    elementText = elementText.replace(p.getKey(), format);
                }

                // Strips "head" or "foot" from the key to get the alignment word, for example
                // "footRight" becomes "Right".
                align = key.replace("head", "").replace("foot", "");
                html = String.format("<body><p style='text-align:%s'>%s</p></body>", align, elementText);
            }

            // Newlines in the section text become HTML line breaks so the generator keeps them as
            // separate lines.
            String replacedHTML = html.replace("\n", "<br/>");
            ByteArrayInputStream inputStream;
            try {
                // Java's "UTF-16" encoder writes big-endian bytes with a byte order mark, which
                // lets the generator detect the encoding.
                inputStream = new ByteArrayInputStream(replacedHTML.getBytes("UTF-16"));
               
            } catch (UnsupportedEncodingException e1) {
                throw new PDFException("Cannot convert text to Unicode", e1);
            }

            currentForm = xObjectCache.get(key);
            // A cached form is reused only for page-independent text; otherwise a fresh form is
            // generated and replaces the cache entry.
            if (isPageDependent() || currentForm == null) {
               
                currentForm = RichTextContentGenerator.generateXObject(pdfDocument,
                                                                      inputStream, pdfFontSet, rcgOpts, xoUseOpts);               
                xObjectCache.put(key, currentForm);
            }
            
            // Must follow the assignment of currentForm, because getPosition reads that form's
            // bounding box.
            double[] xyPos = getPosition(pdfpage, key);
            XObjectApplyOptions xoApplyOpts = new XObjectApplyOptions();
            xoApplyOpts.setPosition(xyPos[0], xyPos[1]);
            xoApplyOpts.applyXObjectForm(pdfpage, currentForm, xoUseOpts);
            // Stores this decoration's settings stream on every placed form, including a cached
            // one applied again.
            attachDocSettings(currentForm);
        }
    }

    /**
     *
     * Compute the bottom-left coordinate using the form bounding box and
     * margins
     *
     * @param pdfpage Contained page element to extract coordinate info
     * @param key alignment of text, i.e., "headLeft", "footCenter", or
     * "footRight"
     * @return x and y of the form's position
     * @throws Exception
     */
    public double[] getPosition(PDFPage pdfpage, String key) throws Exception {

        // Gives the bottom-left corner for placing the form; it reads cropBox and currentForm,
        // which decoratePage sets first.
        PDFRectangle bbox = currentForm.getBBox();

        double x, y;
        double cropPageHeight = cropBox.height();
        PDFRotation pageRotation = pdfpage.getRotation();
        if (pageRotation == PDFRotation.ROTATE_90 || pageRotation == PDFRotation.ROTATE_270) {
            cropPageHeight = cropBox.width();
        }

        if (key.startsWith("head")) {
            // A header's lower edge is placed at the top margin line, measured from the bottom of
            // the page.
            y = cropPageHeight - marginTop;
        } else {
            // Subtracting the form height puts the footer's top edge on the bottom margin line.
            y = marginBottom - bbox.height();
        }

        // Centre boxes start at the larger margin to stay symmetric, and left and right boxes both
        // start at the left margin and rely on text-align within their width.
        if (key.endsWith("Center")) {
            x = Math.max(marginLeft, marginRight);
        } else {
            x = marginLeft;
        }
        double[] values = {x, y};

        return values;
    }

    /**
     *
     * @param element Element containing the header or footer
     * @param elementName Whether to process "Header" or "Footer"
     * @throws PDFException
     */
    public void getHeadFoot(Element element, String elementName) throws PDFException {
        // Only the first Header or Footer element is read; each element child is offered to
        // collectSection three times, and only the call whose name matches stores anything.
        NodeList nodeList_hf = element.getElementsByTagName(elementName);
        String key = null;
        if (elementName.equals("Header")) {
            key = "head";
        } else {
            key = "foot";
        }

        if (nodeList_hf.getLength() != 0) {
            Node headerFooter = nodeList_hf.item(0);
            for (int i = 0; i < headerFooter.getChildNodes().getLength(); i++) {

                Node child = headerFooter.getChildNodes().item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    collectSection(child, "Left", key);
                    collectSection(child, "Center", key);
                    collectSection(child, "Right", key);
                }

            }

        }
    }

    /**
     * Read the left, right, top and bottom margins from the "Margin" element.
     *
     * @param decorationElement
     */
    private void parseMargins(Element decorationElement) {

        NodeList nodeList2 = decorationElement.getElementsByTagName("Margin");
        Element margin;
        if (nodeList2.getLength() != 0) {
            margin = (Element) nodeList2.item(0);
            // When Margin is absent, all margins keep their default of zero; a missing attribute
            // yields an empty string, which Double.parseDouble rejects with NumberFormatException.
            marginLeft = Double.parseDouble(margin.getAttribute("left"));
            marginRight = Double.parseDouble(margin.getAttribute("right"));
            marginTop = Double.parseDouble(margin.getAttribute("top"));
            marginBottom = Double.parseDouble(margin.getAttribute("bottom"));
        }
    }

    /**
     *
     * Collect Header/Footer parameters in class members.
     *
     * @param decorationElement Root element for the Header/Footer specific
     * portion of the XML parameters
     * @throws PDFException
     */
    @Override
    public void parseXMLSettings(Element decorationElement) throws PDFException, Exception {

        // The maps are created fresh on every parse, so a re-parse drops earlier sections,
        // templates and cached forms.
        headFootHtml = new HashMap<String, String>();
        pageFormats = new HashMap<String, String>();
        xObjectCache = new HashMap<String, PDFXObjectForm>();

        //get settings which will be used by the decorator 
        getPageRange(decorationElement);
        parseMargins(decorationElement);
        parseAppearance(decorationElement);
        getHeadFoot(decorationElement, "Header");
        getHeadFoot(decorationElement, "Footer");

        String rgbColor = getXMLColors(decorationElement);
        String[] fontSet = getXMLFont(decorationElement);
        // Example: font "Arial", size "12", colour "#ff0000" and no underline give "font:
        // Arial,sans-serif 12pt; color: #ff0000; text-decoration: ;".
        cssStyle = String.format("font: %s,sans-serif %spt; color: %s; text-decoration: %s;", fontSet[0], fontSet[1], rgbColor, fontSet[2]);

    }

    private void collectSection(Node child, String type, String key) throws PDFException {

        Element section = (Element) child;

        // The node name is used with String.matches, so it must equal the section name exactly,
        // such as "Left".
        if (section.getNodeName().matches(type)) {

            processDateTags(section);
            // Date tags are resolved before this check. A section is dropped only when it has no
            // non-whitespace text and no child nodes at all.
            if (section.getTextContent().replaceAll("\\s", "").isEmpty() && !section.hasChildNodes()) {
                return; //empty section
            }

            // Serialized with the section's own plain open and close tags removed, leaving only
            // its inner markup and text.
            String outputString = serializeElement(section, true);

            // Substitutes the formatted date for each serialized Date tag, so dates are fixed at
            // parse time and are the same on every page.
            for (Map.Entry<String, String> p : dateFormats.entrySet()) {
                outputString = outputString.replace(p.getKey(), p.getValue());
            }

            // Always returns the shared pageFormats map, so pageFormatMap ends up holding the
            // templates from every section parsed so far.
            pageFormatMap = buildPageFormats(section);

            String html = String.format("<body><p style='text-align:%s'>%s</p></body>", type.toLowerCase(), outputString);
            headFootHtml.put(key + type, html);

        }
    }

    /**
     * Throws for an empty Date tag, which also guarantees that buildDateFormat always gets at
     * least one child.
     */
    private void processDateTags(Element section) throws PDFInvalidXMLException {

        NodeList dateNodeList = section.getElementsByTagName("Date");

        for (int dateNodeIndex = 0; dateNodeIndex < dateNodeList.getLength(); dateNodeIndex++) {
            Element dateElement = (Element) dateNodeList.item(dateNodeIndex);

            if (!dateElement.hasChildNodes()) {
                throw new PDFInvalidXMLException("Date tag missing children: " + serializeElement(dateElement, false));
            }

            if (!dateFormats.containsKey(dateElement)) {
                buildDateFormat(dateElement);
            }
        }
    }

    /**
     * Map the serialized date tag to the formatted current date
     */
    private void buildDateFormat(Element dateElement) throws PDFInvalidXMLException {

        // Example: <Month format="2"/>/<Day format="2"/>/<Year format="4"/> builds "MM/DD/YYYY",
        // which is accepted as "mm/dd/yyyy" and becomes the SimpleDateFormat pattern "MM/dd/yyyy".
        String format = "";
        Date date = new Date();
        Node dateChild = dateElement.getFirstChild();

        do {
            // A separator must be the whole text node, so whitespace-only text between tags adds
            // nothing.
            if (dateChild.getNodeType() == Node.TEXT_NODE && SEPARATORS.contains(dateChild.getTextContent())) {
                format = format + dateChild.getTextContent();
            } else if (dateChild.getNodeType() == Node.ELEMENT_NODE && DATE_PARTS.contains(dateChild.getNodeName())) {
                Element child = (Element) dateChild;
                // A date part counts only when "format" is its only attribute; its value (0 to 4)
                // repeats the part's first letter, such as two 'M's for format="2".
                if (child.hasAttribute("format") && dateChild.getAttributes().getLength() == 1) { //format as # digits or char
                    int nDigits = parseDigitCount(dateChild.getAttributes().item(0).getNodeValue());
                    for (int i = 0; i < nDigits; i++) {
                        format = format + dateChild.getNodeName().charAt(0);
                    }
                }
            }
        } while ((dateChild = dateChild.getNextSibling()) != null);

        // The check is case-insensitive because parts contribute the upper-case letters M, D and
        // Y.
        if (!DATE_PATTERNS.contains(format.toLowerCase())) {
            throw new PDFInvalidXMLException("Unsupported date format requested: " + format);
        }

        // Keeps 'M' for months, because a lower-case 'm' would mean minutes in SimpleDateFormat,
        // and lowers day and year letters to 'd' and 'y'.
        String patternString = format.replace('D', 'd').replace('m', 'M').replace('Y', 'y');
        SimpleDateFormat sdf = new SimpleDateFormat(patternString);
        String dateString = sdf.format(date);
        String lookupKey = serializeElement(dateElement, false);
        // Keyed by the tag's full serialization, so identical Date tags share one entry.
        dateFormats.put(lookupKey, dateString);
    }

    private String serializeElement(Element element, boolean clip) throws PDFInvalidXMLException {

        try {
            ensureTransformer();
            // Clears the shared writer so its text holds only this element.
            xmlWriter.getBuffer().setLength(0);

            transformer.transform(new DOMSource(element), new StreamResult(xmlWriter));
        } catch (TransformerException e) {
            throw new PDFInvalidXMLException("xmlTransformer failed to write XML element to xmlStringWriter", e);
        }

        String elementString = xmlWriter.toString();

        // Only tags written exactly as "<name>" and "</name>" are removed; a tag written with
        // attributes or self-closed stays.
        if (clip) {
            String nodeName = element.getNodeName();
            elementString = elementString.replace("<" + nodeName + ">", "");
            elementString = elementString.replace("</" + nodeName + ">", "");
        }
        return elementString;
    }

    /**
     * Accepts 0 to 4 and otherwise throws NumberFormatException, as does text that is not a
     * number.
     */
    private int parseDigitCount(String nodeValue) {

        int value = Integer.parseInt(nodeValue);
        if (value < 0 || value > 4) {
            throw new NumberFormatException();
        }
        return value;
    }

    /**
     *
     * "Appearance" is an optional XML element which if absent may not scale the
     * page to fit the artifact (header and footer) within the margins defined
     * for modification.
     */
    private void parseAppearance(Element element) {

        // Reset first, so shrinking applies only when an Appearance element has shrink="1".
        shrinkToFit = false;
        NodeList nodeList = element.getElementsByTagName("Appearance");
        if (nodeList.getLength() != 0) {

            Element appearance = (Element) nodeList.item(0);
            if (appearance.hasAttribute("shrink") && appearance.getAttribute("shrink").equals("1")) {
                shrinkToFit = true;
            }
        }
    }

    /**
     *
     * @param cssStyle CSS styles for the RCG
     * @param baseline height of the text box
     * @param vAlign vertical alignment within modified page margins
     * @param maxWidth width of the text box
     * @return options for the rich text content generator
     */
    private RCGOptions createOptions(String cssStyle, double baseline,
                                     RCGAlignment vAlign, double maxWidth) throws Exception {

        // The generator gets the box width and the margin value used as the baseline; overflow is
        // automatic and lines do not wrap, so only explicit breaks split lines.
        RCGOptions rcgOptions = new RCGOptions(maxWidth, baseline);
        rcgOptions.setDefaultStyle(cssStyle);
        rcgOptions.setOverflow(RCGOverflowMode.Auto);
        rcgOptions.setVerticalAlignment(vAlign);
        rcgOptions.setWrap(RCGWrapOption.NoWrap);
        return rcgOptions;
    }

    /**
     * The offset comes from the last Page tag in the section, which must carry an "offset"
     * attribute or parsePageOffset throws.
     */
    private HashMap<String, String> buildPageFormats(Element section) throws PDFException {

        NodeList pageNodeList = section.getElementsByTagName("Page");
        if (pageNodeList.getLength() > 0) {
            Element lastPageElement = (Element) pageNodeList.item(pageNodeList.getLength() - 1);
            parsePageOffset(lastPageElement);
        }

        for (int pgNodeIndex = 0; pgNodeIndex < pageNodeList.getLength(); pgNodeIndex++) {
            String pageString = "";
            Element pageElement = (Element) pageNodeList.item(pgNodeIndex);


            if (!pageElement.hasChildNodes()) {
                continue; //ignore empty pageElement
            }

            String format = serializeElement(pageElement, false);
            // A Page tag whose serialization was already seen keeps its first template.
            if (pageFormats.containsKey(format)) {
                continue;
            }

            // Children are walked in document order, so the template keeps the order of literal
            // words and numbers.
            Node pageChild = pageElement.getFirstChild();
            do {
                String nodeName = pageChild.getTextContent().trim();
                if (pageChild.getNodeType() == Node.TEXT_NODE && PAGE_TOKENS.contains(nodeName)) { //show page
                    pageString = pageString + nodeName;

                } else if (pageChild.getNodeType() == Node.ELEMENT_NODE
                        && PAGE_TOKEN_NAMES.contains(pageChild.getNodeName())) {

                    Element child = (Element) pageChild;
                    if (child.hasAttribute("format") && pageChild.getAttributes().getLength() == 1) { //I.e., show page/total pages
                        pageString = pageString + "$" + pageChild.getNodeName().charAt(4);
                    }
                }
            } while ((pageChild = pageChild.getNextSibling()) != null);

            pageString = pageString.replace("Page", "Page ").replace("of", " of ");

            pageFormats.put(format, pageString);
        }
        return pageFormats;
    }

    /**
     * Prepends the matrix to the page content inside a save/restore pair, so the header and footer
     * forms added later are not scaled.
     */
    private void applyTransform(PDFPage page, ASMatrix transform)
               throws PDFInvalidDocumentException, PDFIOException,
                      PDFSecurityException,
                      PDFInvalidParameterException {

        ContentWriter contentWriter = ContentWriter.newInstance(ModifiableContent.newInstance(page));

        ContentModifier.modifyCurrentTransformationMatrix(contentWriter, page.getResources(), transform);
        //Wrap the instructions with graphic state instructions in order to not to disturb the contents of the source pdf
        contentWriter.prepend(InstructionFactory.newGSave());
        contentWriter.write(InstructionFactory.newGRestore());
        Content contents = contentWriter.close();
        // The writer's output replaces the page's resources and content streams.
        page.setResources(contents.getResources());
        page.setContents(contents.getContents());

        PDFAnnotationList annotList = page.getAnnotationList();
        if (annotList != null) {
            PDFAnnotationIterator it = annotList.iterator();
            while (it.hasNext()) {
                // Annotations get the same matrix so they stay over the scaled content they belong
                // to.
                it.next().transform(transform, 0.0);
            }
        }
    }
}
