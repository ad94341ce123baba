/*
 * Renders text into a new ARGB image sized to fit it, and reports how many lines the text would
 * wrap onto. Both paths first scale the font from points to pixels at the given DPI and measure it
 * on a throwaway 1x1 graphics context, then split the text into lines. createTextImage goes on to
 * draw each line one font height below the previous one, while the line-count methods stop after
 * splitting. The two agree on wrapping because they share scale, metrics and splitLines.
 */
package net.normelia.dsm.pades.signature.visible;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders text to an image. The font's point size is scaled to the given DPI (points are 1/72
 * inch), and text wider than {@link #MAX_LINE_WIDTH} pixels is wrapped at spaces.
 */
public class ImageTextWriter {

    /**
     * Widest line in pixels before the text wraps.
     */
    public static final int MAX_LINE_WIDTH = 290;

    /**
     * A null background leaves the image transparent behind the text. With wrap false the text
     * stays on one line whatever its width.
     */
    public static BufferedImage createTextImage(String text, Font font, Color color, Color background, int dpi, boolean wrap) {
        Font scaled = scale(font, dpi);
        FontMetrics metrics = metrics(scaled);
        List<String> lines = wrap ? splitLines(text, metrics) : singleLine(text);

        // Starts at 1 because a BufferedImage needs positive dimensions; empty text measures 0
        // wide and would otherwise fail here, and the height is clamped the same way.
        int width = 1;
        for (String line : lines) {
            width = Math.max(width, metrics.stringWidth(line));
        }
        int height = Math.max(1, metrics.getHeight() * lines.size());

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, width, height);
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(scaled);
        g.setColor(color);
        // drawString takes the baseline, so the first line sits at the ascent to keep its tops
        // inside the image; each later baseline is one font height lower, matching the height
        // computed above.
        int y = metrics.getAscent();
        for (String line : lines) {
            g.drawString(line, 0, y);
            y += metrics.getHeight();
        }
        g.dispose();
        return image;
    }

    /**
     * True when the text would wrap onto more than one line.
     */
    public static boolean isMultiLineText(String text, Font font, Color color, Color background, int dpi) {
        return getNumberOfMultiLines(text, font, color, background, dpi) > 0;
    }

    /**
     * The number of lines the text wraps onto beyond the first: 0 for text that fits on one line.
     */
    public static int getNumberOfMultiLines(String text, Font font, Color color, Color background, int dpi) {
        // splitLines always returns at least one line, even for null or empty text, so this never
        // goes below 0.
        return splitLines(text, metrics(scale(font, dpi))).size() - 1;
    }

    private static Font scale(Font font, int dpi) {
        // Points are scaled by dpi / 72: a 10 pt font at 144 DPI becomes 20 px, and at 72 DPI it
        // stays 10. The float divisor keeps fractional sizes, so 9 pt at 96 DPI gives exactly 12
        // px.
        return font.deriveFont(font.getSize2D() * dpi / 72f);
    }

    private static FontMetrics metrics(Font font) {
        // Measures with the same antialiasing hint that createTextImage draws with, so wrapping
        // decisions and drawn widths come from matching render settings.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics metrics = g.getFontMetrics(font);
        g.dispose();
        return metrics;
    }

    private static List<String> singleLine(String text) {
        List<String> lines = new ArrayList<>();
        lines.add(text == null ? "" : text);
        return lines;
    }

    /**
     * Fills each line with as many words as fit; a single word wider than a line gets a line of its
     * own.
     */
    private static List<String> splitLines(String text, FontMetrics metrics) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splitting on single spaces keeps empty words from runs of spaces, so "a  b" comes back
        // with both spaces; trailing spaces are dropped, and null becomes one empty word.
        for (String word : (text == null ? "" : text).split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            // The length check stops an overlong first word from emitting an empty line before it.
            // For example, with two words each 200 px wide, the candidate is over 290 px, so the
            // first word is flushed and the second starts a new line.
            if (line.length() > 0 && metrics.stringWidth(candidate) > MAX_LINE_WIDTH) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        // The last line is flushed after the loop, which is why the list is never empty.
        lines.add(line.toString());
        return lines;
    }
}
