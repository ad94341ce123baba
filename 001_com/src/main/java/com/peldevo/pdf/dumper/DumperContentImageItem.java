/*
 * Dumps one image drawn on a page as an indented text block: its graphics state name, bounding
 * box, matrix, mask flag, and a summary of the image and of its soft mask. writeToDisplayArea
 * appends the block to the context's shared string buffer using the context's multiline style.
 * imageToString builds each image summary one indent level deeper, and colorSpaceToString names
 * the color space chain that summary lists.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.color.ColorSpace;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.graphicsDOM.ContentImageItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.image.ARGBImage;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceICCBased;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.impl.PDFColorSpaceWithTintTransform;
import com.adobe.pdfjt.pdf.utils.Checksum;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DumperContentImageItem extends ContentImageItem<DumperGraphicsState> implements DumperContentItem {

    /**
     * Custom construction.
     * 
     * @param graphicsState The state of the graphics.
     * @param elementId
     */
    public DumperContentImageItem(final DumperGraphicsState graphicsState, final int elementId) {
        super(graphicsState, elementId);
    }

    @Override
    public void writeToDisplayArea(final DocumentContext docCtx) {
        // The superclass writing runs first for every context, but only a DumperDocumentContext
        // gets the text block appended after it.
        super.writeToDisplayArea(docCtx);

        if (!(docCtx instanceof DumperDocumentContext)) {
            return;
        }

        final DumperDocumentContext aDocCtx = (DumperDocumentContext) docCtx;

        // Names are handed out on first sight within a context, so the first graphics state met
        // becomes "Gs0" and every later item sharing it prints the same name.
        final String gStateName = aDocCtx.graphicsStateName(getGState());

        // The builder writes straight into the context's shared buffer, so the fields land in the
        // dump itself, and the final build() closes the block.
        final ToStringBuilder tsb = new ToStringBuilder(this, aDocCtx.getToStringStyle(), aDocCtx.getStringBuffer());

        final String boundingBox = aDocCtx.rectangleToString(getBoundingBox(docCtx));
        tsb.append("graphicsState", gStateName)
                .append("boundingBox", boundingBox)
                .append("matrix", getTransformationMatrix())
                .append("isImageMask", getIsImageMask())
                .append("image", imageToString(getImage(), aDocCtx))
                .append("softMask", imageToString(getSoftMask(), aDocCtx))
                .build();
    }

    private String imageToString(final ARGBImage image, final DumperDocumentContext aDocCtx) {
        if (image == null) {
            return "<null>";
        }
        String checksum;
        try {
            // A SHA-1 of the image source bytes identifies the image content without printing
            // pixels; if hashing fails, the whole dump stops with an unchecked exception.
            checksum = Checksum.getSha1Checksum(image.getImageSource().getImageInputStream());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new PDFRuntimeException("error while dumping image", e);
        }
        // The indent is raised on the cached style object that all items share, so it must be
        // lowered again after building or every later block would print one level deeper.
        aDocCtx.getToStringStyle().increaseIndent(1);
        final String str = new ToStringBuilder(image, aDocCtx.getToStringStyle())
                .append("width", image.getWidth())
                .append("height", image.getHeight())
                .append("colorSpace", colorSpaceToString(image.getColorSpace()))
                .append("checksum", checksum)
                .build();
        aDocCtx.getToStringStyle().decreaseIndent(1);
        // Stripping removes the leading indent and trailing line break the multiline style adds,
        // so the nested block starts right after the field name.
        return StringUtils.strip(str);
    }

    private String colorSpaceToString(final ColorSpace cs) {
        final StringBuilder sb = new StringBuilder();
        // Nested names are appended with no separator, so an indexed space over another space
        // prints both names run together.
        sb.append(cs.getName().toString());
        try {
            if (cs instanceof PDFColorSpaceIndexed) {
                // Indexed and tint-transform spaces recurse, so a chain of several spaces prints
                // every name down to the last.
                sb.append(colorSpaceToString(((PDFColorSpaceIndexed) cs).getBaseColorSpace()));
            } else if (cs instanceof PDFColorSpaceWithTintTransform) {
                sb.append(colorSpaceToString(((PDFColorSpaceWithTintTransform) cs).getAlternateColorSpace()));
            } else if (cs instanceof PDFColorSpaceICCBased) {
                // ICC-based spaces append the alternate space's own text rather than recursing.
                sb.append(((PDFColorSpaceICCBased) cs).getAlternateColorSpace());
            }
        } catch (PDFIOException | PDFInvalidDocumentException | PDFSecurityException e) {
            // Lookup errors replace the color space text instead of failing the dump, unlike
            // checksum errors.
            return "<error: " + e.getMessage() + ">";
        }
        return sb.toString();
    }
}
