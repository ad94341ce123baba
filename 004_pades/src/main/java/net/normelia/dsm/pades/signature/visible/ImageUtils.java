/*
 * Builds the picture for a visible PDF signature by loading bundled logos, fonts and SVG artwork
 * from the classpath, scaling them, and combining text images and logos onto one canvas through
 * ImagesMerger. There is one layout when the parameters flag an NDI signature and another
 * otherwise. Each merge returns an image that replaces target, so the order of the calls fixes
 * placement and stacking. A second entry point only rescales a caller-supplied picture, and the
 * remaining helpers convert between images and encoded bytes.
 */
package net.normelia.dsm.pades.signature.visible;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import net.normelia.dsm.pades.signature.VisibleSignatureParameters;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.commons.io.IOUtils;

public class ImageUtils {

    /**
     * Shared mutable state: every call to the first generateSignatureImage reloads four of these
     * arrays from classpath resources, so all callers write the same fields.
     */
    public static byte[] normelia_logo;
    public static byte[] singpass_logo;
    public static byte[] singpass_watermark;
    public static byte[] normelia_3d;
    public static byte[] nsign_logo;

    /**
     * identity is drawn as the signer line in both layouts, while maskedIdNum is drawn only in the
     * non-NDI layout and only when the DN has a serial number. The parameters object is both read
     * and modified.
     */
    public static BufferedImage generateSignatureImage(String maskedIdNum, String identity, VisibleSignatureParameters visibleImageParameter) throws IOException, FontFormatException, TranscoderException {

        normelia_logo = IOUtils.toByteArray(ImageUtils.class.getResourceAsStream("/assets/normelia.png"));
        nsign_logo = IOUtils.toByteArray(ImageUtils.class.getResourceAsStream("/assets/nsign.png"));
        singpass_logo = IOUtils.toByteArray(ImageUtils.class.getResourceAsStream("/assets/singpass_logo.svg"));
        singpass_watermark = IOUtils.toByteArray(ImageUtils.class.getResourceAsStream("/assets/pdf_watermark.svg"));

        // Regular is used for the lead-in phrase, semibold for identity, date and ID number, and
        // extra light for the branding line; each is rendered with the DPI below.
        Font poppinsRegular = Font.createFont(Font.TRUETYPE_FONT, ImageUtils.class.getResourceAsStream("/fonts/Poppins-Regular.ttf")).deriveFont(5f);
        Font poppinsSemiBold = Font.createFont(Font.TRUETYPE_FONT, ImageUtils.class.getResourceAsStream("/fonts/Poppins-SemiBold.ttf")).deriveFont(6f);
        Font poppinsExtraLight = Font.createFont(Font.TRUETYPE_FONT, ImageUtils.class.getResourceAsStream("/fonts/Poppins-ExtraLight.ttf")).deriveFont(4f);
        final int DPI = 300;

        BufferedImage logoBI = null;
        BufferedImage singpassBI = null;
        BufferedImage watermarkBI = null;
        BufferedImage nsignBI = null;

        // A picture of five bytes or fewer counts as absent, and the flag is written back into the
        // caller's parameters, so it stays off for later use of the same object.
        if ((visibleImageParameter.getSignaturePicture() == null) || (visibleImageParameter.getSignaturePicture().length <= 5)) {
            visibleImageParameter.setSignatureImage(false);
        }

        if (visibleImageParameter.isSignatureImage()) {
            logoBI = ImageIO.read(new ByteArrayInputStream(visibleImageParameter.getSignaturePicture()));
        }
        else {
            logoBI = ImageIO.read(new ByteArrayInputStream(normelia_logo));
        }

        nsignBI = ImageIO.read(new ByteArrayInputStream(nsign_logo));

        if (visibleImageParameter.isNDISignature()) {
            singpassBI = resize(singpassBI, 160, 400, 0.30, 0.30);

            // A scale of 2 into a 160 by 160 canvas keeps only the top-left 80 by 80 source
            // pixels.
            logoBI = resize(logoBI, 160, 160, 2.00, 2.00);
            nsignBI = resize(nsignBI, 160, 210, 0.08, 0.08);
            // Both SVGs are rendered by Batik directly at 160 by 160 and 110 by 110 pixels rather
            // than scaled from a bitmap.
            watermarkBI = resizeSvg(singpass_watermark, 160, 160);
            singpassBI = resizeSvg(singpass_logo, 110, 110);

        }
        else {
            // The non-NDI canvas is 160 wide and 140 high, with the logo at one fifth scale; a 700
            // by 700 source becomes 140 by 140, leaving a transparent 20-pixel strip on the right.
            logoBI = resize(logoBI, 140, 160, 0.20, 0.20);
            nsignBI = resize(nsignBI, 140, 210, 0.08, 0.08);
        }

        // target starts blank and transparent at the logo canvas's size; the NDI layout never
        // merges logoBI, so there it only supplies these dimensions.
        BufferedImage target = new BufferedImage(logoBI.getWidth(), logoBI.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = target.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g.dispose();

        if (visibleImageParameter.isNDISignature()) {

            // Each later merge takes the current target, so everything in this layout is combined
            // onto the watermark result.
            target = ImagesMerger.mergeExtendImg(target, watermarkBI, java.awt.Color.WHITE, 0, 0, 300, 0);

            BufferedImage digitallySignedWith = ImageTextWriter.createTextImage("Digitally signed with ", poppinsRegular, Color.BLACK, null, DPI, true);
            target = ImagesMerger.mergeNoExtend(target, digitallySignedWith, java.awt.Color.WHITE, 118, 0);

            // merge singpass logo
            target = ImagesMerger.mergeNoExtend(target, singpassBI, java.awt.Color.WHITE, 347, -32);

            // merge client name
            BufferedImage digitalIdentity = ImageTextWriter.createTextImage(identity, poppinsSemiBold, Color.BLACK, null, DPI, true);
            target = ImagesMerger.mergeExtendImg(target, digitalIdentity, java.awt.Color.WHITE, 120, 27, 0, 0);
            BufferedImage normeliaBrandingPt1 = ImageTextWriter.createTextImage("Powered by ACME", poppinsExtraLight, Color.BLACK, null, DPI, true);

            // merge datetime
            final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy, hh:mm a z");
            // The timestamp is taken when the image is built, uses a 12-hour clock with AM/PM and
            // the zone abbreviation, and is in Asia/Singapore time regardless of the server
            // default.
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
            BufferedImage dateLine = ImageTextWriter.createTextImage(formatter.format(new Date(System.currentTimeMillis())).toString(), poppinsSemiBold, Color.BLACK, null, DPI,
                    true);
            // Offsets come from rendered heights of earlier text images, so a taller identity
            // image pushes later rows down; with a 40-pixel identity the date goes at y=50 with 55
            // as the last argument.
            target = ImagesMerger.mergeExtendImg(target, dateLine, java.awt.Color.WHITE, 120, digitalIdentity.getHeight() + 10, 0, digitalIdentity.getHeight() + 15);

            // Branding placement depends on whether ImageTextWriter wraps the identity: a reported
            // line count of 1 passes 0 as the last argument, any other count passes branding
            // height minus 13.
            if (ImageTextWriter.isMultiLineText(identity, poppinsSemiBold, Color.BLACK, null, DPI)) {

                if (ImageTextWriter.getNumberOfMultiLines(identity, poppinsSemiBold, Color.BLACK, null, DPI) == 1) {

                    target = ImagesMerger.mergeExtendImgByNewLength(target, normeliaBrandingPt1, java.awt.Color.WHITE, 185,
                            digitalIdentity.getHeight() + dateLine.getHeight(), 0, 0);
                }
                else {
                    target = ImagesMerger.mergeExtendImgByNewLength(target, normeliaBrandingPt1, java.awt.Color.WHITE, 185,
                            digitalIdentity.getHeight() + dateLine.getHeight(), 0, normeliaBrandingPt1.getHeight() - 13);
                }

                target = ImagesMerger.mergeNoExtend(target, nsignBI, java.awt.Color.WHITE, 363, digitalIdentity.getHeight() + dateLine.getHeight());

            }
            else {
                // merge branding
                target = ImagesMerger.mergeExtendImg(target, normeliaBrandingPt1, java.awt.Color.WHITE, 181, digitalIdentity.getHeight() + dateLine.getHeight() + 25, 0,
                        normeliaBrandingPt1.getHeight());
                // For a single-line identity, branding and the nsign logo sit 25 and 22 pixels
                // below the summed identity and date heights.
                target = ImagesMerger.mergeNoExtend(target, nsignBI, java.awt.Color.WHITE, 363, digitalIdentity.getHeight() + dateLine.getHeight() + 22);

            }
        }
        else {
            // merge logo
            target = ImagesMerger.mergeNoExtend(target, logoBI, java.awt.Color.WHITE, 3, 15);

            // merge nsign
            target = ImagesMerger.mergeExtendImg(target, nsignBI, java.awt.Color.WHITE, 313, 7, 220, 0);

            BufferedImage line1 = ImageTextWriter.createTextImage("Digitally signed with ", poppinsRegular, Color.BLACK, null, DPI, true);
            target = ImagesMerger.mergeExtendImg(target, line1, java.awt.Color.WHITE, 89, 5, 0, 0);

            // merge client name
            BufferedImage digitalIdentity = ImageTextWriter.createTextImage(identity, poppinsSemiBold, Color.BLACK, null, DPI, true);
            target = ImagesMerger.mergeExtendImg(target, digitalIdentity, java.awt.Color.WHITE, 89, 32, 0, 0);

            // merge datetime
            final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy, hh:mm a z");
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
            BufferedImage dateLine = ImageTextWriter.createTextImage(formatter.format(new Date(System.currentTimeMillis())).toString(), poppinsSemiBold, Color.BLACK, null, DPI,
                    true);

            // With a serial number, the masked ID takes the row under the identity and the date
            // moves below it; without one, the date sits 30 pixels above the summed heights.
            if (visibleImageParameter.getDnHasSerialNumber()) {
                // merge nric
                BufferedImage nricBI = ImageTextWriter.createTextImage(maskedIdNum, poppinsSemiBold, Color.BLACK, null, DPI, true);
                target = ImagesMerger.mergeExtendImg(target, nricBI, java.awt.Color.WHITE, 89, digitalIdentity.getHeight() + 15, 0, digitalIdentity.getHeight() + 15);
                target = ImagesMerger.mergeExtendImg(target, dateLine, java.awt.Color.WHITE, 89, digitalIdentity.getHeight() + dateLine.getHeight(), 0,
                        digitalIdentity.getHeight() + dateLine.getHeight());
            }
            else {
                // merge datetime
                if (ImageTextWriter.isMultiLineText(identity, poppinsSemiBold, Color.BLACK, null, DPI)) {
                    target = ImagesMerger.mergeExtendImg(target, dateLine, java.awt.Color.WHITE, 89, digitalIdentity.getHeight() + dateLine.getHeight() - 30, 0,
                            digitalIdentity.getHeight() + dateLine.getHeight() - 30);
                }
                else {
                    target = ImagesMerger.mergeNoExtend(target, dateLine, java.awt.Color.WHITE, 89, digitalIdentity.getHeight() + dateLine.getHeight() - 30);

                }
            }
        }

        return target;
    }

    /**
     * The picture is stretched to exactly the configured width and height without keeping its
     * aspect ratio, and no text or branding is added.
     */
    public static BufferedImage generateSignatureImage(VisibleSignatureParameters visibleImageParameter) throws IOException {

        BufferedImage logoBI = ImageIO.read(new ByteArrayInputStream(visibleImageParameter.getSignaturePicture()));
        logoBI = resize(logoBI, visibleImageParameter.getSignaturePictureHeight(), visibleImageParameter.getSignaturePictureWidth());

        return logoBI;
    }

    /* resize the icon given into the given height and width. */
    private static BufferedImage resize(BufferedImage img, int height, int width) {
        // Height comes before width in this signature, but getScaledInstance takes width first;
        // the scaled Image is painted into an ARGB buffer to obtain a BufferedImage.
        Image tmp = img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = resized.createGraphics();

        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();

        return resized;
    }

    /**
     * Output size is fixed by width and height, and the scale factors only set the drawn size, so
     * any overflow is cut off and unused area stays transparent.
     */
    private static BufferedImage resize(BufferedImage img, int height, int width, double scaleX, double scaleY) {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // paint image
        Graphics2D grph = (Graphics2D) bi.getGraphics();
        grph.scale(scaleX, scaleY);
        grph.drawImage(img, 0, 0, null);
        grph.dispose();
        return bi;
    }

    /**
     * The SVG bytes become a PNG of width by height pixels, which is then decoded back into a
     * BufferedImage.
     */
    private static BufferedImage resizeSvg(byte[] svgByteArray, int height, int width) throws TranscoderException, IOException {

        try (InputStream svgByteArrayIS = new ByteArrayInputStream(svgByteArray)) {
            TranscoderInput input_svg_image = new TranscoderInput(svgByteArrayIS);

            OutputStream png_ostream = new ByteArrayOutputStream();
            TranscoderOutput output_png_image = new TranscoderOutput(png_ostream);

            // Create PNGTranscoder and define hints
            PNGTranscoder my_converter = new PNGTranscoder();
            my_converter.addTranscodingHint(PNGTranscoder.KEY_WIDTH, new Float(width));
            my_converter.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, new Float(height));

            // Convert and write output
            my_converter.transcode(input_svg_image, output_png_image);

            // close / flush output stream
            png_ostream.flush();
            // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read below.
            png_ostream.close();

            try (InputStream inputStream = new ByteArrayInputStream(((ByteArrayOutputStream) png_ostream).toByteArray())) {

                return ImageIO.read(inputStream);
            }
        }
    }

    /**
     * format is an ImageIO format name such as "png"; if no writer supports it, ImageIO.write
     * returns false and an empty array comes back.
     */
    public static byte[] toByteArray(BufferedImage bi, String format) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(bi, format, baos);
        return baos.toByteArray();
    }

    /**
     * Returns null when no ImageIO reader recognises the bytes.
     */
    public static BufferedImage toBufferedImage(byte[] bytes) throws IOException {
        InputStream is = new ByteArrayInputStream(bytes);
        return ImageIO.read(is);
    }
}
