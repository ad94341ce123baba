/*
 * Turns a watermark settings XML element into a text, PDF-page or image XObject form and stamps it
 * onto each page it decorates. The constructor parses all settings once, reading placement,
 * opacity, rotation, scale, appearance and font before the source, because a text source embeds
 * the font family and size in its rich-text body. For each page, decoratePage measures the
 * rotation-adjusted crop box and builds the form on the first call, caching it. It then derives a
 * scale factor and an anchor point with getPosition and applies the form as background or
 * foreground. Files named by a SourceFile element are found through resolveExistingPath before
 * loading.
 */
package com.adobe.pdfjt.services.manipulations.pageDecoration;

import com.adobe.internal.io.InputStreamByteReader;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.pdf.document.PDFVersion;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationEnum;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.ap.StyleAttributes;
import com.adobe.pdfjt.services.ap.extension.APExtensionOptions;
import com.adobe.pdfjt.services.ap.spi.APContext;
import com.adobe.pdfjt.services.formflattener.FormFlattener;
import com.adobe.pdfjt.services.imageconversion.ImageManager;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFADefaultConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAOCConversionMode;
import com.adobe.pdfjt.services.pdfa.PDFAService;
import com.adobe.pdfjt.services.rcg.RCGAlignment;
import com.adobe.pdfjt.services.rcg.RCGOptions;
import com.adobe.pdfjt.services.rcg.RCGOverflowMode;
import com.adobe.pdfjt.services.rcg.RCGWrapOption;
import com.adobe.pdfjt.services.rcg.RichTextContentGenerator;
import com.adobe.pdfjt.services.xfatext.FormatXFAText;
import com.adobe.pdfjt.services.xfatext.RegionAndAnnotInfo;
import com.adobe.pdfjt.services.xobjhandler.PageContentXObject;
import com.adobe.pdfjt.services.xobjhandler.XObjectApplyOptions;
import com.adobe.pdfjt.services.xobjhandler.XObjectContentType;
import com.adobe.pdfjt.services.xobjhandler.XObjectUseOptions;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class contains all fields specific to Watermark decorations.
 *
 */
public class Watermark extends PageDecoration {

    // Font styling properties
    private String fontFamily;

    /**
     * Point size as a string, placed in the rich-text body style; fixed at 12.0 when scaling is
     * negative.
     */
    private String fontSize;

    /**
     * CSS-like default style string handed to the rich-text generator as its default style.
     */
    private String fontStyle;

    // The text of the watermark
    private String text;

    // The page for the watermark (if the source is a PDF file)
    protected PDFPage pageWatermark;

    // The image to use as a watermark (if the source is an image)
    protected BufferedImage imageWatermark;

    // The types of watermarks we can have
    protected static enum WATERMARK_TYPE {
        /**
         * Set by parseWatermarkSource: TEXT by default, replaced by PDFPAGE or IMAGE when a
         * SourceFile element is present.
         */
        TEXT, PDFPAGE, IMAGE
    };

    /**
     * Holds the crop box of the page most recently passed to decoratePage.
     */
    PDFRectangle cropBox = null;

    // Size of the (rotation-adjusted) crop box of the page being decorated
    protected double sectionWidth;

    /**
     * For pages rotated 90 or 270 degrees these hold the crop box height and width swapped, so
     * placement works in the page's viewed orientation.
     */
    protected double sectionHeight;

    // The settings XML section respectively gives us a zero or one value
    // indicating onTop if 0 we add the watermark underneath the document and if
    // it's 1 we add it on top.
    protected double onTop = 0.0;

    // Tells whether printing and viewing relative to the watermark are turned
    // on or not
    protected boolean viewOn = true;

    /**
     * Both flags start true and parseAppearance only ever turns them off.
     */
    protected boolean printOn = true;

    // The transparency value can range only between 0 and 1
    protected double opacity;

    // Determines how the vertical border of the watermark would be defined
    protected static enum VertAlignment {
        /**
         * The declaration order matters: parseAlignment maps the numeric vertalign attribute by
         * index, so 0 is FROMTOP, 1 FROMCENTER and 2 FROMBOTTOM.
         */
        FROMTOP, FROMCENTER, FROMBOTTOM
    };

    // Determines how horizontal border of the watermark would be defined
    protected static enum HorizAlignment {
        /**
         * Indexed the same way by horizalign: 0 FROMLEFT, 1 FROMCENTER, 2 FROMRIGHT.
         */
        FROMLEFT, FROMCENTER, FROMRIGHT
    };

    protected VertAlignment vertAlign = VertAlignment.FROMCENTER;

    protected HorizAlignment horizAlign = HorizAlignment.FROMCENTER;

    /*
     * These two variables hold the distance of the horizontal and vertical
     * margins from the appropriate fromLeft/fromRight and fromTop/fromBottom
     * alignment indicated by horizAlign and vertAlign
     */
    protected double vertValue;

    protected double horizValue;

    // Indicates whether the distances of the margins are absolute values or
    // percentage of the page dimensions.
    protected boolean isAlignUnitPercent = false;

    protected double rotation = 0.0;

    /**
     * A negative value means fit to the page, multiplied by its magnitude; a positive value is a
     * direct factor. If no Scale element exists it keeps the field default of 0.
     */
    protected double scaling;

    /**
     * Built on the first decoratePage call and reused for every later page, so the source is
     * rendered only once.
     */
    PDFXObjectForm watermarkForm = null;

    protected WATERMARK_TYPE currentWMType;

    // Sets up our watermark for use.
    Watermark(PDFDocument currentDoc, Element adocSettings, CosStream metDocPtr, PDFFontSet docFonts)
        throws PDFException, Exception {

        // The superclass must be set up first because parsing calls its getXMLColors and
        // getXMLFont helpers.
        super(currentDoc, adocSettings, metDocPtr, docFonts);

        parseXMLSettings(adocSettings);

        // Asks for at least PDF 1.4 only after the settings and source have been parsed.
        super.requireMimimumVersion(PDFVersion.v1_4);
    }

    // Decorates the given page
    @Override
    void decoratePage(PDFPage page)
        throws Exception {

        cropBox = page.getCropBox();
        sectionWidth = cropBox.width();
        sectionHeight = cropBox.height();
        PDFRotation rotType = page.getRotation();

        // Only quarter turns swap the dimensions; ROTATE_0 and ROTATE_180 keep width and height as
        // they are.
        if (rotType == PDFRotation.ROTATE_90 || rotType == PDFRotation.ROTATE_270) {
            sectionWidth = cropBox.height();
            sectionHeight = cropBox.width();
        }

        XObjectUseOptions useOpt = new XObjectUseOptions();
        useOpt.setContentType(XObjectContentType.Watermark);

        // Only an ontop value of exactly 0.0 places the watermark behind the content; any other
        // value puts it in front.
        if (onTop == 0.0) {
            useOpt.makeBackground();
        } else {
            useOpt.makeForeground();
        }
        useOpt.setPrintOn(printOn);
        useOpt.setViewOn(viewOn);

        InputStream watermarkContentStream = null;
        ASRectangle xformBbox = null;

        if (currentWMType == WATERMARK_TYPE.TEXT) {
            try {
                // Java's UTF-16 encoder writes a byte-order mark followed by big-endian units, so
                // the generator gets self-describing Unicode bytes.
                watermarkContentStream = new ByteArrayInputStream(text.getBytes("UTF-16"));
            } catch (UnsupportedEncodingException e) {
                throw new PDFException("Cannot convert text to Unicode", e);
            }
            // First pass: lay the text out in a page-sized region only to measure it; NoWrap keeps
            // lines unbroken, so the measured box follows the text itself.
            RCGOptions tmpOpt = createTextOptions(fontStyle, RCGAlignment.Middle, sectionWidth, sectionHeight);
            ASRectangle wmarkSize = measureText(text, tmpOpt);

            // Second pass: options sized to the measured box, so the generated form's bounds match
            // the text rather than the page.
            RCGOptions textWatermarkOptions = createTextOptions(fontStyle, RCGAlignment.Middle, wmarkSize.width(),
                    wmarkSize.height());

            // The form is created only on the first page, but the text is measured again on every
            // page and xformBbox is refreshed from that measurement.
            if (watermarkForm == null) {
                watermarkForm = RichTextContentGenerator.generateXObject(pdfDocument, watermarkContentStream,
                        pdfFontSet, textWatermarkOptions, useOpt);
            }
            xformBbox = wmarkSize;
        } else if (currentWMType == WATERMARK_TYPE.PDFPAGE) {
            // For a PDF source the art box of the source page gives the size, falling back to its
            // crop box.
            xformBbox = getPageBoundingBox();
            if (watermarkForm == null) {
                watermarkForm = PageContentXObject.generateContentXObject(pdfDocument, pageWatermark, useOpt);
            }
        } else {
            xformBbox = getImageBoundingBox();
            if (watermarkForm == null) {
                watermarkForm = ImageManager.getXObjPDFImage(pdfDocument, imageWatermark, useOpt);
            }
        }

        XObjectApplyOptions watermarkApplyOpt = new XObjectApplyOptions();
        watermarkApplyOpt.setRotation(rotation);

        // scale: negative means to fit the watermark, >0 means a factor
        double factor = 1.0;

        // Example: scaling -0.5 gives half of the fit factor, while scaling 2 leaves factor at 1
        // and gives 2.
        if (scaling < 0) {
            factor = DecorationUtil.scaleRotatedRectToFit(sectionWidth, sectionHeight, xformBbox.width(),
                    xformBbox.height(), rotation);
        }

        watermarkApplyOpt.setOpacity(opacity);
        // Horizontal and vertical scale are always equal, so the watermark keeps its aspect ratio.
        double actualScaleFactor = factor * Math.abs(scaling);

        watermarkApplyOpt.setHScale(actualScaleFactor);
        watermarkApplyOpt.setVScale(actualScaleFactor);

        // Placement uses the unrotated box size together with the rotation; getPosition widens the
        // box to its rotated extent itself.
        ASCoordinate finalCoord = this.getPosition(actualScaleFactor, xformBbox.width(), xformBbox.height(), rotation);

        watermarkApplyOpt.setPosition(finalCoord.x(), finalCoord.y());

        watermarkApplyOpt.applyXObjectForm(page, watermarkForm, useOpt);

        // Runs after every application, each time passing the same cached form.
        attachDocSettings(watermarkForm);
    }

    private RCGOptions createTextOptions(String style, RCGAlignment align, double width, double height)
        throws Exception {

        RCGOptions watermarkOpt = new RCGOptions(width, height);
        watermarkOpt.setDefaultStyle(style);
        watermarkOpt.setOverflow(RCGOverflowMode.Auto);
        watermarkOpt.setVerticalAlignment(align);
        watermarkOpt.setWrap(RCGWrapOption.NoWrap);

        return watermarkOpt;
    }

    private void parseWatermarkSource(Element watermarkElem) throws Exception {

        String replaceWith  = "<br/>";
        // The ampersand is escaped first so that the entities added next are not escaped again;
        // newlines become line breaks in the rich-text markup.
        this.text = watermarkElem.getTextContent().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", replaceWith);
        if (this.text != null) {
            currentWMType = WATERMARK_TYPE.TEXT;
            // Needs fontSize and fontFamily, which parseXMLSettings sets before calling this
            // method.
            this.text = String.format("<body style=\"font-size:%spt;font-family:%s,sans-serif\"><p>%s</p></body>", fontSize, fontFamily, text);
        }

        // A SourceFile element, if present, overrides the text type chosen above.
        Element sourceFile = (Element) watermarkElem.getElementsByTagName("SourceFile").item(0);

        if (sourceFile != null) {
            String watermarkFileName = sourceFile.getAttribute("name");
            String watermarkFilePath = sourceFile.getAttribute("path");
            // The name is appended directly to the path with no separator, so the path attribute
            // must end with one.
            String file = watermarkFilePath + watermarkFileName;

            // get extension of the watermark
            if (watermarkFileName.endsWith("pdf")) {
                // The suffix test is case-sensitive; every other name, including one ending in
                // PDF, goes down the image branch.
                currentWMType = WATERMARK_TYPE.PDFPAGE;

                // Now find out the page number for the watermark PDF
                String pageNumStr = sourceFile.getAttribute("page");
                // Used as given when present; a non-numeric attribute makes parseInt throw
                // NumberFormatException.
                int pageNum = 0;

                // a missing attribute comes back as an empty string
                if (pageNumStr != null && !pageNumStr.isEmpty()) {
                    pageNum = Integer.parseInt(pageNumStr);
                }
                // Check that the PDF file is of a supported type
                PDFDocument doc = loadDocument(file);
                DecorationUtil.validatePDFType(doc);

                //check for Form data in PDF document and flatten forms
                APContext flattenContext = new APContext(null,false,APExtensionOptions.newInstance());
                flattenContext.setAnnotationsToBeProcessed(EnumSet.allOf(PDFAnnotationEnum.class));
                // Every annotation type is flattened into page content before the page is taken,
                // so form fields appear in the watermark.
                FormFlattener.flattenDocument(flattenContext,doc,null);

                pageWatermark = doc.requirePages().getPage(pageNum);
            } else {
                currentWMType = WATERMARK_TYPE.IMAGE;

                // now get the image
                String sourceFileName = resolveExistingPath(file);
                imageWatermark = ImageIO.read(new FileInputStream(new File(sourceFileName)));
            }
        }
    }

    // Parse the scale of the watermark, if defined in the xml
    private void parseScale(Element adocSettings) {
        NodeList scaleList = adocSettings.getElementsByTagName("Scale");
        if (scaleList.getLength() != 0) {
            Element scaleElem = (Element)scaleList.item(0);
            // A value that does not parse as a double makes parseDouble throw
            // NumberFormatException.
            scaling = Double.parseDouble(scaleElem.getAttribute("value"));
        }
    }

    // Parse the settings and initialize our watermark
    @Override
    void parseXMLSettings(Element adocSettings)
        throws PDFException, Exception {

        // Scale must be known before the font is read below, because negative scaling replaces the
        // font size.
        parseAlignment(adocSettings);

        getPageRange(adocSettings);

        parseLocation(adocSettings);

        parseOpacity(adocSettings);

        parseRotation(adocSettings);

        parseScale(adocSettings);

        parseAppearance(adocSettings);

        String fontColor = super.getXMLColors(adocSettings);

        String[] font = super.getXMLFont(adocSettings);
        this.fontFamily = font[0];
        // In fit mode the layout uses a fixed 12-point size, because the final size comes from the
        // fit factor rather than from the configured font size.
        if (scaling >= 0)
            this.fontSize = font[1];
        else
            this.fontSize = "12.0";//this is some default value
        // The style string always uses font[1] as the size, even in fit mode, and font[2] as the
        // text decoration.
        this.fontStyle = String.format("font: %s,sans-serif %spt; color: %s; text-decoration: %s;",
                font[0], font[1], fontColor, font[2]);

        // Determine the type (text, image or pdf) and parse it
        parseWatermarkSource(adocSettings);
    }

    // Parse the opacity of the watermark, if defined in the xml
    private void parseOpacity(Element adocSettings) {
        NodeList opacityList = adocSettings.getElementsByTagName("Opacity");
        if (opacityList.getLength() != 0) {
            Element opacityElem = (Element)opacityList.item(0);
            opacity = Double.parseDouble(opacityElem.getAttribute("value"));
        }
        else
            opacity = 1.0; // no transparency by default
    }

    // Parse the alignment of the watermark, if defined in the xml
    private void parseAlignment(Element adocSettings) {
        NodeList alignList = adocSettings.getElementsByTagName("Alignment");
        if (alignList.getLength() != 0) {

            Element alignElem = (Element)alignList.item(0);

            // Indexes outside 0 to 2 throw ArrayIndexOutOfBoundsException.
            vertAlign = VertAlignment.values()[Integer.parseInt(alignElem.getAttribute("vertalign"))];
            horizAlign = HorizAlignment.values()[Integer.parseInt(alignElem.getAttribute("horizalign"))];
            vertValue = Double.parseDouble(alignElem.getAttribute("vertvalue"));
            horizValue = Double.parseDouble(alignElem.getAttribute("horizvalue"));
            // A unit code of 10 marks the margin values as fractions of the page size; any other
            // code means absolute units.
            isAlignUnitPercent = Integer.parseInt(alignElem.getAttribute("unit")) == 10;
        }
    }

    // Parse the rotation of the watermark, if defined in the xml
    private void parseRotation(Element adocSettings) {
        NodeList rotationList = adocSettings.getElementsByTagName("Rotation");
        if (rotationList.getLength() != 0) {
            Element rotElem = (Element)rotationList.item(0);
            rotation = Double.parseDouble(rotElem.getAttribute("value"));
        }
    }

    // Parse the location (on top or underneath) of the watermark, if defined in the xml
    private void parseLocation(Element adocSettings) {

        NodeList locationList = adocSettings.getElementsByTagName("Location");
        if (locationList.getLength() != 0) {
            Element locElem = (Element)locationList.item(0);
            // Parsed as a double, so decoratePage compares it against 0.0.
            onTop = Double.parseDouble(locElem.getAttribute("ontop"));
        }
    }

    private ASRectangle measureText(String content, RCGOptions options) throws Exception {

        FormatXFAText formatService = new FormatXFAText();
        InputStream textInputStream = new ByteArrayInputStream(content.getBytes("UTF-16"));
        StyleAttributes stAttributes = new StyleAttributes();
        // Only the first region size returned by the formatter is used; the target region comes
        // from the options and the style from a fresh StyleAttributes.
        RegionAndAnnotInfo rsinfo = (RegionAndAnnotInfo) formatService.processXFAText(
                        options.getTargetRegion().toString(),
                        stAttributes.getStyleString(),
                        textInputStream,
                        null,
                        pdfFontSet).getRegionSizes().get(0);
        double x1 = rsinfo.getLeft();
        double x2 = rsinfo.getRight();
        double y1 = rsinfo.getTop();
        double y2 = rsinfo.getBottom();
        // Arguments go in left, bottom, right, top order, built from the formatter's region edges.
        return new ASRectangle(x1, y2, x2, y1);
    }

    // Get the bounding box of the watermark pdf page
    protected ASRectangle getPageBoundingBox()
        throws PDFException {

        ASRectangle retval = null;

        retval = pageWatermark.getArtBox().getRectangle();

        // Falls back to the crop box when the art box rectangle is null.
        if (retval == null) {
            retval = pageWatermark.getCropBox().getRectangle();
        }

        return retval;
    }

    // Get the bounding box of the watermark image
    protected ASRectangle getImageBoundingBox()
        throws PDFException {

        // The image's pixel dimensions serve directly as its box, anchored at the origin.
        return new ASRectangle(0, 0, imageWatermark.getWidth(), imageWatermark.getHeight());
    }

    /**
     * Returns the lower-left anchor of the watermark in section coordinates, combining margin,
     * alignment, scale and rotation.
     */
    protected ASCoordinate getPosition(double scale, double width, double height, double rotationAngle) {

        double lx = 0, ly = 0, xformUrX = 0, xformUrY = 0;
        // The rotation is in degrees and is converted to radians for the trigonometric functions.
        double cosine = Math.cos(Math.toRadians(rotationAngle));
        double sine = Math.sin(Math.toRadians(rotationAngle));

        if (isAlignUnitPercent) { //if margin values were specified in percentages
            // Percent mode multiplies by the section size, so a horizValue of 0.1 on a 612-wide
            // section gives a margin of 61.2.
            lx = sectionWidth * horizValue;
            ly = sectionHeight * vertValue;
        } else {
            lx = horizValue;
            ly = vertValue;
        }
        //save the margin values after adjusting according to alignment values

        //set the upper right of page box coordinates (transformed)
        xformUrX = width * cosine - height * sine;
        xformUrY = width * sine + height * cosine;

        // The box corners are rotated about the origin; the larger absolute x and y across the two
        // corners give the rotated box's extent.
        double xformLrX = width * cosine + height * sine;
        double xformLrY = width * sine - height * cosine;
        // Example: a 200 by 50 box at 90 degrees gives corner x values of -50 and 50, so the
        // scaled width is 50 times scale and the scaled height 200 times scale.
        double scalexformWidth = scale * Math.max(Math.abs(xformUrX), Math.abs(xformLrX));
        double scalexformHeight = scale * Math.max(Math.abs(xformUrY), Math.abs(xformLrY));

        if (horizAlign == HorizAlignment.FROMLEFT) {
            // Adds half the difference between rotated and unrotated widths; at 0 degrees this is
            // 0, and for the 200 by 50 box at 90 degrees and scale 1 it is -75.
            lx = lx +  0.5 * (scalexformWidth - scale * width);
        } else if (horizAlign == HorizAlignment.FROMCENTER) {
            // Centering: on a 612-wide section, a 200-wide box at scale 1 starts at 306 - 100 =
            // 206, plus the margin.
            lx = lx + 0.5 * sectionWidth - 0.5 * scale * width;
        } else if (horizAlign == HorizAlignment.FROMRIGHT) {
            // Mirrors the FROMLEFT case against the right edge of the section.
            lx = lx + sectionWidth - scale * width - 0.5 * (scalexformWidth - scale * width);
        }

        if (vertAlign == VertAlignment.FROMBOTTOM) {
            // The same correction as FROMLEFT, applied to the heights.
            ly = ly + 0.5 * (scalexformHeight - scale * height);
        } else if (vertAlign == VertAlignment.FROMTOP) {
            ly = ly + sectionHeight - scale * height - 0.5 * (scalexformHeight - scale * height);
        } else if (vertAlign == VertAlignment.FROMCENTER) {
            // Centering: on a 792-high section, a 50-high box at scale 1 starts at 396 - 25 = 371,
            // plus the margin.
            ly = ly + 0.5 * sectionHeight - 0.5 * scale * height;
        }

        return new ASCoordinate(lx, ly);
    }

    // Parse the Appearance of the watermark which defines whether to
    // print the watermark or view it based on the value of the two
    // elements 'onprint' and 'onscreen'
    private void parseAppearance(Element adocSettings) {
        NodeList appList = adocSettings.getElementsByTagName("Appearance");
        if (appList.getLength() != 0) {
            Element rotElem = (Element)appList.item(0);
            // Only an explicit 0 turns a flag off; any other integer leaves it on, and a
            // non-integer throws NumberFormatException.
            double onprint = Integer.parseInt(rotElem.getAttribute("onprint"));
            double onscreen = Integer.parseInt(rotElem.getAttribute("onscreen"));
            if (onprint == 0)
                printOn = false;
            if (onscreen == 0)
                viewOn = false;
        }
    }

    // Load a pdf document and return a PDFDocument
    private PDFDocument loadDocument(String filePath) throws Exception {
        PDFDocument watermarkFileDocument = null;
        String sourceFileName = resolveExistingPath(filePath);
        InputStream sourceFileAsset = null;
        InputStreamByteReader iStreamReader = null;

        try {
            sourceFileAsset = new FileInputStream(sourceFileName);
            iStreamReader = new InputStreamByteReader(sourceFileAsset);
            PDFOpenOptions openOptions = PDFOpenOptions.newInstance();
            watermarkFileDocument = PDFDocument.newInstance(iStreamReader, openOptions);
            // Records the original version of the watermark file in the inherited currentVersion
            // field.
            currentVersion = watermarkFileDocument.getOriginalVersion();
            //Dictionary contains OCG entries
            if(watermarkFileDocument.requireCatalog().dictionaryContains(ASName.k_OCProperties) == true){
                // Only documents whose catalog has optional-content properties are converted,
                // using PDF/A-1a with that content converted through its default configuration.
                convertToPdfA(watermarkFileDocument);
            }

        } finally {
            if (sourceFileAsset != null) {
                // Both the file stream and the byte reader are closed whether or not loading
                // succeeded.
                sourceFileAsset.close();
            }

            if (iStreamReader != null) {
                iStreamReader.close();
            }
        }

        return watermarkFileDocument;
    }

    private void convertToPdfA(PDFDocument pdfDocument) throws Exception{
        PDFAConversionOptions pdfaConversionOptions = new PDFAConversionOptions();
        pdfaConversionOptions.setOCConversionMode(PDFAOCConversionMode.ConvertOCUsingDefaultConfigIncludingUsageApp,ASName.k_OC);
        PDFADefaultConversionHandler pdfaConversionHandler = new PDFADefaultConversionHandler();
        PDFAService.convert(pdfDocument,PDFAConformanceLevel.Level_1a,pdfaConversionOptions,pdfaConversionHandler);
    }

    // Given a path name (possibly invalid), strip leading path components
    // until the first remaining component exists as a root-level path,
    // and return the rest of the path.
    // Throws FileNotFoundException if no such component is left.
    private String resolveExistingPath(String filePath) throws FileNotFoundException {
        boolean foundValidPath = false;
        String filepath = filePath;

        while (!foundValidPath) {
            String [] tok = null;

            // Example with "/": "/a/b/c.pdf" splits into "", "a", "b", "c.pdf", so tok[1] is "a"
            // and "/a" is tested first.
            tok = filepath.split(Pattern.quote(File.separator));
            // note, the filepath is not correct if len < 2
            if (tok.length < 2) {
                // A path with no separator left, or one reduced to a single component, cannot be
                // resolved, and the original path is reported.
                throw new FileNotFoundException(filePath);
            }
            String pathsofar = File.separator + tok[1];
            File f = new File(pathsofar);

           if (f.exists()){
                foundValidPath =  true;
              } else {
                // Drops the missing leading component, so "/a/b/c.pdf" becomes "/b/c.pdf" and the
                // loop tries "/b" next.
                filepath = filepath.replaceFirst(Pattern.quote(pathsofar), "");
            }
        }
        // Returns the remaining path, whose first component exists at the root of the file system.
        return filepath;
    }
}
