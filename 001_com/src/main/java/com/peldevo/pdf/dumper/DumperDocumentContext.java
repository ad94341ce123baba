package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.graphicsDOM.AbstractContentItem;
import com.adobe.pdfjt.graphicsDOM.ContentItemsList;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.TextState;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 
 * The <code>DumperDocumentContext</code> class represents the document context for a document being dumped to text.
 */
public class DumperDocumentContext extends DocumentContext {

    /**
     * The custom to string style.
     */
    public static final DumperToStringStyle TO_STRING_STYLE = new DumperToStringStyle();

    /**
     * Styles are cached per indent level in a static map that all contexts share. increaseIndent
     * and decreaseIndent change the cached instance itself, so every increase must be paired with
     * a decrease.
     */
    private static final Map<Integer, MultilineDumperToStringStyle> styleCache = new TreeMap<>();

    /** A map of graphics states to state names. */
    private final Map<GraphicsState, String> graphicsStateNames = new HashMap<>();

    /** The graphics state counter. */
    private int graphicsStateCounter;

    /** A map of text states to state names. */
    private final Map<TextState, String> textStateNames = new HashMap<>();

    /* The Counter for Tiling Patterns */
    private int tilingCounter;

    /* The Map that contains Tiling keys and names */
    private final Map<String, String> tilingNames = new HashMap<>();

    /** The text state counter. */
    private int textStateCounter;

    /**
     * The buffer the dump is written to.
     */
    private StringBuffer stringBuffer;

    /**
     * Sets the string buffer.
     *
     * @param stringBuffer the new string buffer
     */
    public void setStringBuffer(final StringBuffer stringBuffer) {
        this.stringBuffer = stringBuffer;
    }

    /**
     * Gets the string buffer.
     *
     * @return the string buffer
     */
    public StringBuffer getStringBuffer() {
        return stringBuffer;
    }

    /**
     * Checks if the document context knows about a graphics state.
     * 
     * @param gstate the graphics state that may have been used before
     * @return true if the graphics state is present, false otherwise
     */
    public boolean hasGraphicsState(final GraphicsState gstate) {
        // Any state that has a name counts as present. graphicsStateName gives a name without
        // writing a record, so a state named earlier also counts here.
        return graphicsStateNames.get(gstate) != null;
    }

    /**
     * Names are handed out in first-seen order: Gs0, Gs1, and so on. Lookup uses the state's
     * equals and hashCode.
     */
    String graphicsStateName(final GraphicsState graphicsState) {
        String gStateName = graphicsStateNames.get(graphicsState);
        if (gStateName == null) {
            gStateName = "Gs" + graphicsStateCounter;
            graphicsStateCounter++;
            graphicsStateNames.put(graphicsState, gStateName);
        }
        return gStateName;
    }

    /**
     * Checks if the document context knows about a text state.
     * 
     * @param tState the text state that may have been used before
     * @return true if the text state is present, false otherwise
     */
    public boolean hasTextState(final TextState tState) {
        return textStateNames.get(tState) != null;
    }

    String textStateName(final TextState textState) {
        String tStateName = textStateNames.get(textState);
        if (tStateName == null) {
            tStateName = "Ts" + textStateCounter;
            textStateCounter++;
            textStateNames.put(textState, tStateName);
        }
        return tStateName;
    }

    /**
     * Patterns are keyed by resource name. On first sight a pattern gets the name TilingN and is
     * written at once, in the middle of whatever record is being written at that moment.
     */
    String tilingPatternName(final String tilingKeyName, final DumperTilingPattern tilingPattern) {
        String tName = tilingNames.get(tilingKeyName);
        if (tName == null) {
            // Each tiling pattern is written only once per context.
            tName = "Tiling" + tilingCounter++;
            tilingNames.put(tilingKeyName, tName);
            tilingPattern.setName(tName);
            tilingPattern.writeToDisplayArea(this);
        }
        return tName;
    }

    /**
     * Indicates that the current graphics state has changed. Nothing is done here.
     */
    @Override
    public void graphicsStateChanged() {
    }

    /**
     * Destroys the DocumentContext. Nothing is done here.
     */
    @Override
    public void destroy() {
    }

    /**
     * Gets the to string style.
     *
     * @return the to string style
     */
    public MultilineDumperToStringStyle getToStringStyle() {
        // Level 1 puts two spaces before each field and none before the record start or the
        // closing bracket.
        return getToStringStyle(1);
    }

    /**
     * Gets the to string style with the specified indentation.
     *
     * @param indent the indent level
     * @return the to string style
     */
    public MultilineDumperToStringStyle getToStringStyle(final int indent) {
        MultilineDumperToStringStyle style = styleCache.get(indent);
        if (style == null) {
            style = new MultilineDumperToStringStyle(indent);
            styleCache.put(indent, style);
        }
        return style;
    }

    /**
     * Gets the to string style.
     * 
     * @return the toString style
     */
    public ToStringStyle getInlineToStringStyle() {
        return TO_STRING_STYLE;
    }

    /**
     * The Class DumperToStringStyle.
     */
    private static class DumperToStringStyle extends ToStringStyle {

        /** The Constant serialVersionUID. */
        private static final long serialVersionUID = -589750411561537852L;

        /**
         * Instantiates a new dumper to string style.
         */
        public DumperToStringStyle() {
            // Inline style: all fields on one line after the short class name, e.g.
            // [x=..,y=..,width=..,height=..], with no identity hash.
            setContentStart("[");
            setFieldSeparator(",");
            setFieldSeparatorAtStart(false);
            setContentEnd("]");
            setUseShortClassName(true);
            setUseIdentityHashCode(false);
        }

        @Override
        protected void appendDetail(final StringBuffer buffer, final String fieldName, final double value) {
            // Numbers are printed with CosNumeric.formatNumber rather than Java's default text.
            // Elements of double and float arrays also pass through these overloads.
            buffer.append(CosNumeric.formatNumber(Double.valueOf(value)));
        }

        @Override
        protected void appendDetail(final StringBuffer buffer, final String fieldName, final float value) {
            buffer.append(CosNumeric.formatNumber(Float.valueOf(value)));
        }

        @Override
        protected void appendDetail(final StringBuffer buffer, final String fieldName, final Object value) {
            // Boxed numbers are formatted the same way as primitives. Every other value keeps the
            // base formatting.
            if (value instanceof Number) {
                buffer.append(CosNumeric.formatNumber((Number) value));
            } else {
                super.appendDetail(buffer, fieldName, value);
            }
        }
    }

    /**
     * Multiline style prints one field per line, with two spaces per level. At level 2, for
     * example, fields are indented four spaces and the closing bracket two.
     */
    static class MultilineDumperToStringStyle extends DumperToStringStyle {

        /** The Constant serialVersionUID. */
        private static final long serialVersionUID = -5951779372296567537L;

        /** The indent. */
        private int indent;

        /** The field start indent. */
        private String fieldStartIndent;

        /** The start indent. */
        private String startIndent;

        /** The indented by field. */
        private boolean indentedByField;

        /**
         * Instantiates a new multiline dumper to string style.
         */
        public MultilineDumperToStringStyle() {
            this(1);
        }

        /**
         * Instantiates a new multiline dumper to string style with an initial indent size.
         * 
         * @param indent the starting indentation
         */
        public MultilineDumperToStringStyle(final int indent) {
            this.indent = indent;
            // Turning on the separator at start puts a line break before the first field too, so
            // every field begins its own line.
            setFieldSeparatorAtStart(true);

            updateIndents();
        }

        /**
         * Increase indent.
         *
         * @param amount the amount
         */
        public void increaseIndent(final int amount) {
            indent += amount;

            updateIndents();
        }

        /**
         * Decrease indent.
         *
         * @param amount the amount
         */
        public void decreaseIndent(final int amount) {
            indent -= amount;

            updateIndents();
        }

        private void updateIndents() {
            // %n uses the platform line separator, so line endings in the dump depend on the JVM's
            // platform.
            setFieldSeparator(String.format("%n"));
            // The closing bracket is indented one level less than the fields. At level 1 it has no
            // indent and is followed by a line break.
            setContentEnd(String.format("%n%s]%n", indentSpaces(2 * (indent - 1))));
            fieldStartIndent = indentSpaces(2 * indent).toString();
            startIndent = indentSpaces(2 * (indent - 1)).toString();
        }

        @Override
        public void appendStart(final StringBuffer buffer, final Object object) {
            // When a nested record starts right after a field name, the start indent is skipped so
            // the record continues on that same line.
            if (!indentedByField) {
                buffer.append(startIndent);
            }

            this.indentedByField = false;

            super.appendStart(buffer, object);
        }

        @Override
        protected void appendFieldStart(final StringBuffer buffer, final String fieldName) {
            buffer.append(fieldStartIndent);

            // The flag is set after the field indent and cleared at the field's end. Only a record
            // that starts inside a field's value skips its start indent.
            indentedByField = true;

            super.appendFieldStart(buffer, fieldName);
        }

        @Override
        protected void appendFieldEnd(final StringBuffer buffer, final String fieldName) {
            indentedByField = false;

            super.appendFieldEnd(buffer, fieldName);
        }

        private StringBuilder indentSpaces(final int indent) {
            final StringBuilder sb = new StringBuilder(indent);

            for (int i = 0; i < Math.max(indent, 0); i++) {
                sb.append(' ');
            }
            return sb;
        }

    }

    void appendPath(final Shape path, final ToStringBuilder tsb) {

        // A null transform gives the segments in the path's own coordinates.
        final PathIterator pathIterator = path.getPathIterator(null);
        // Six values hold the largest segment, a cubic with three points. Move and line copy 2
        // values, quad copies 4, cubic copies 6.
        final double[] results = new double[6];

        while (!pathIterator.isDone()) {
            switch (pathIterator.currentSegment(results)) {
                case PathIterator.SEG_MOVETO:
                    tsb.append("moveto", Arrays.copyOfRange(results, 0, 2));
                    break;

                case PathIterator.SEG_LINETO:
                    tsb.append("lineto", Arrays.copyOfRange(results, 0, 2));
                    break;

                case PathIterator.SEG_QUADTO:
                    tsb.append("quadto", Arrays.copyOfRange(results, 0, 4));
                    break;

                case PathIterator.SEG_CUBICTO:
                    tsb.append("cubicto", Arrays.copyOfRange(results, 0, 6));
                    break;

                case PathIterator.SEG_CLOSE:
                    // Close has no coordinates and is appended as a bare value without a field
                    // name.
                    tsb.append("close");
                    break;

            }

            pathIterator.next();
        }

    }

    /**
     * Nested items are written one level deeper. A null list writes nothing, but the indent is
     * still restored.
     */
    void appendContentItems(final ContentItemsList<DumperGraphicsState, DumperContentItem> contentItems) {
        getToStringStyle().increaseIndent(1);

        if (contentItems != null) {
            for (final Iterator i = contentItems.iterator(); i.hasNext();) {
                final AbstractContentItem<?> item = (AbstractContentItem<?>) i.next();

                item.writeToDisplayArea(this);
            }
        }

        getToStringStyle().decreaseIndent(1);
    }

    /**
     * Rectangle to string.
     *
     * @param rect the rect
     * @return the string
     */
    String rectangleToString(final Rectangle2D rect) {
        // The inline style keeps the rectangle on one line, so it can be used as the value of a
        // single field.
        return new ToStringBuilder(rect, this.getInlineToStringStyle())
                .append("x", rect.getX())
                .append("y", rect.getY())
                .append("width", rect.getWidth())
                .append("height", rect.getHeight())
                .toString();
    }
}
