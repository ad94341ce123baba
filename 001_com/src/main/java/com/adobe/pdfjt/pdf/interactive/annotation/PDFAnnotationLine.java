package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around a Line annotation dictionary. The class keeps no fields of its own, so every
 * getter reads the dictionary directly and always reflects the latest setter or transform.
 */
public class PDFAnnotationLine extends PDFAnnotationMarkup implements PDFAnnotationWithIntent
{
    /**
     * Caption position stored under CP. Each constant's string equals its constant name, so
     * toString() output is accepted back by getInstance. Changing a value string without renaming
     * the constant would break that round trip.
     */
    public enum CaptionPosition
    {
        /**
         * The enum Inline.
         */
        Inline("Inline"),
        /**
         * The enum Top.
         */
        Top("Top");

        private final String value;

        CaptionPosition(final String value)
        {
            this.value = value;
        }

        /**
         * Gets the caption position for the given token.
         *
         * @param token the token
         * @return the caption position
         */
        public static CaptionPosition getInstance(final String token)
        {
            // valueOf is exact and case-sensitive. "Inline" and "Top" map to constants, while
            // "inline", "" or any other token throws IllegalArgumentException, and null throws
            // NullPointerException.
            return valueOf(token);
        }

        @Override
        public String toString()
        {
            return this.value;
        }
    }

    /**
     * A pseudo-enumeration type for Line annotation endings (line annotation,
     * arrow types).
     */

    public static final class LineEnding
    {
        /**
         * This is an open set rather than an enum. The constants cover the predefined names, and
         * any other name is carried unchanged, so an unknown ending read by getLineEnds is written
         * back as the same name by setLineEnds.
         */
        private final ASName name;

        private LineEnding(final ASName name)
        {
            this.name = name;
        }

        ASName getName()
        {
            return this.name;
        }

        @Override
        public String toString()
        {
            return this.name.asString(true);
        }

        /**
         * Gets an instance of a {@code LineEnding} with given name. If one
         * of the predefined line ending names is specified, the corresponding
         * constants will always be returned by this method.
         *
         * @param name The name for the {@code LineEnding}.
         * @return An instance of {@code LineEnding}.
         */
        public static LineEnding getInstance(final String name)
        {
            // Every call goes through fromName, so a predefined name yields the shared constant
            // and any other name yields a new instance.
            return fromName(ASName.create(name));
        }

        private static LineEnding fromName(final ASName name)
        {
            // Names are compared by reference, not equals(). A constant comes back only when
            // ASName.create returns the same instance for the same text. Constants can be compared
            // with ==, but two LineEndings built for the same unknown name are distinct objects.
            if (name == Square.getName())
            {
                return Square;
            }
            else if (name == Circle.getName())
            {
                return Circle;
            }
            else if (name == Diamond.getName())
            {
                return Diamond;
            }
            else if (name == OpenArrow.getName())
            {
                return OpenArrow;
            }
            else if (name == ClosedArrow.getName())
            {
                return ClosedArrow;
            }
            else if (name == None.getName())
            {
                return None;
            }
            else if (name == Butt.getName())
            {
                return Butt;
            }
            else if (name == ROpenArrow.getName())
            {
                return ROpenArrow;
            }
            else if (name == RClosedArrow.getName())
            {
                return RClosedArrow;
            }
            else if (name == Slash.getName())
            {
                return Slash;
            }
            // Fallback for names outside the predefined set. A new object is made on every call,
            // so such endings must not be compared with ==.
            return new LineEnding(name);
        }

        /**
         * The predefined line ending of "Square".
         */
        public static final LineEnding Square =
            new LineEnding(ASName.create("Square"));
        /**
         * The predefined line ending of "Circle".
         */
        public static final LineEnding Circle = new LineEnding(ASName.create("Circle"));
        /**
         * The predefined line ending of "Diamond".
         */
        public static final LineEnding Diamond = new LineEnding(ASName.create("Diamond"));
        /**
         * The predefined line ending of "OpenArrow".
         */
        public static final LineEnding OpenArrow =
            new LineEnding(ASName.create("OpenArrow"));
        /**
         * The predefined line ending of "ClosedArrow".
         */
        public static final LineEnding ClosedArrow =
            new LineEnding(ASName.create("ClosedArrow"));
        /**
         * The predefined line ending of "None".
         */
        public static final LineEnding None = new LineEnding(ASName.create("None"));
        /**
         * The predefined line ending of "Butt".
         */
        public static final LineEnding Butt = new LineEnding(ASName.create("Butt"));
        /**
         * The predefined line ending of "ROpenArrow".
         */
        public static final LineEnding ROpenArrow =
            new LineEnding(ASName.create("ROpenArrow"));
        /**
         * The predefined line ending of "RClosedArrow".
         */
        public static final LineEnding RClosedArrow =
            new LineEnding(ASName.create("RClosedArrow"));
        /**
         * The predefined line ending of "Slash".
         */
        public static final LineEnding Slash =
            new LineEnding(ASName.create("Slash"));
    }

    /**
     * Gets an instance of a {@code PDFAnnotationLine} from a {@code CosObject} of
     * type {@code CosDict}.
     *
     * @param obj A {@code CosObject} of type {@code CosDict}.
     * @return An instance of {@code PDFAnnotationLine} represented by the CosDict.
     * @throws PDFIOException         cannot resolve the indirect object that contains
     *                                the dictionary.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public static PDFAnnotationLine getInstance(final CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null obj, as judged by checkNullCosObject, yields null rather than an exception, so
        // callers must handle a null result.
        CosObject cosObj = PDFCosObject.checkNullCosObject(obj);
        if (cosObj == null)
        {
            return null;
        }
        // Reuses the wrapper already cached for this dictionary, so repeated lookups of the same
        // CosObject return the same PDFAnnotationLine. A new one is built only on a cache miss.
        PDFAnnotationLine annot =
            PDFCosObject.getCachedInstance(obj, PDFAnnotationLine.class);
        if (annot == null)
        {
            annot = new PDFAnnotationLine(obj);
        }
        return annot;
    }

    private PDFAnnotationLine(final CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(obj);
    }

    private PDFAnnotationLine(final PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(document);
        // The subtype is set only when creating a new annotation; the CosObject constructor keeps
        // whatever subtype the dictionary already has.
        setSubtype(ASName.k_Line);
    }

    /**
     * Creates a new instance of a PDFAnnotationLine for a specific
     * <code>PDFDocument</code>.
     * This instance is not part of the document yet.
     *
     * @param document The document for which to create a PDFAnnotationLine.
     * @return A new instance of a PDFAnnotationLine.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public static PDFAnnotationLine newInstance(final PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return (new PDFAnnotationLine(document));
    }

    /**
     * Creates a new instance of a PDFAnnotationLine for a specific
     * <code>PDFDocument</code>.
     * This instance is not part of the document yet.
     *
     * @param document The document for which to create a PDFAnnotationLine.
     * @param l line coordinate list.
     * @return A new instance of a PDFAnnotationLine.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFInvalidParameterException the line coordinates are null or invalid
     */
    public static PDFAnnotationLine newInstance(final PDFDocument document, final List l)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
    PDFInvalidParameterException {
        // The list is rejected before the annotation is created, so a null list never produces a
        // fresh annotation without coordinates. The list's contents are checked only later, by
        // setDictionaryArrayValue.
        if (l == null) {
            throw new PDFInvalidParameterException("Line Co-ordinates cann't be null");
        }
        // If setLineCoords throws, the new annotation is dropped with the exception; it was never
        // added to the document.
        PDFAnnotationLine line = PDFAnnotationLine.newInstance(document);

        line.setLineCoords(l);
        return (line);
    }
    /**
     * Returns line interior color.
     *
     * @return line interior color.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public double[] getInteriorColor() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (PDFAnnotationUtils.getInteriorColor(this));
    }
    /**
     * Sets a new interior color to the line annotation.
     *
     * @param icolor Indicates the new interiorColor.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public void setInteriorColor(final double[] icolor) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFAnnotationUtils.setInteriorColor(icolor, this);
    }
    /**
     * Indicates whether the line coordinates exist.
     *
     * @return true if line coordinates exists, false otherwise.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public boolean hasLineCoords() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (dictionaryContains(ASName.k_L));
    }

    /**
     * Returns line coordinates.
     *
     * @return line coordinates as double array.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public double[] getLineCoords() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // An absent L yields null, not an empty array. Callers that iterate must check for null or
        // call hasLineCoords first.
        CosArray aL = getDictionaryArrayValue(ASName.k_L);
        if (aL == null)
            return (null);
        return (aL.getArrayDouble());
    }

    /**
     * Sets new line coordinates.
     *
     * @param l line coordinate list.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFInvalidParameterException invalid parameter.
     */
    public void setLineCoords(final List l) throws
    PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // Replaces the whole L array with the list's values, in list order.
        setDictionaryArrayValue(ASName.k_L, l);
    }

    /**
     * Applies the matrix point by point. L is read as x,y pairs, so it must hold an even count;
     * with an odd count vals[i+1] runs past the end. Worked example: a translation by (10, 20)
     * turns [0, 0, 100, 50] into [10, 20, 110, 70]. When L is absent nothing is written.
     */
    private void transformLineCoords(final ASMatrix matrix)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidParameterException {
        if (hasLineCoords())
        {
            double[] vals = getLineCoords();
            // The argument is only a capacity hint; the list starts empty.
            List newLine = new ArrayList(vals.length);
            for (int i = 0; i < vals.length; i+=2)
            {
                ASCoordinate srcCoord = new ASCoordinate(vals[i],vals[i+1]);
                ASCoordinate destPoint = srcCoord.transform(matrix);

                Double x = Double.valueOf(destPoint.x());
                Double y = Double.valueOf(destPoint.y());
                // Pairs are appended in order, so i always equals the list's current size and
                // add(i, ...) acts as an append. For example, i=0 fills slots 0 and 1, and i=2
                // fills slots 2 and 3.
                newLine.add(i, x);
                newLine.add(i+1, y);
            }
            // L is replaced in one write after every point is transformed, so an exception during
            // the loop leaves the original L in place.
            this.setLineCoords(newLine);
        }
    }

    /**
     * Sets new line coordinates.
     *
     * @param x1 line coordinate.
     * @param y1 line coordinate.
     * @param x2 line coordinate.
     * @param y2 line coordinate.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public void setLineCoords(final double x1,
                              final double y1, final double x2, final double y2)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Builds a fresh four-element array. Any points beyond the second that L held before are
        // dropped.
        CosArray aL = PDFCosObject.newCosArray(getPDFDocument());
        aL.addDouble(x1);
        aL.addDouble(y1);
        aL.addDouble(x2);
        aL.addDouble(y2);
        setDictionaryArrayValue(ASName.k_L, aL);
    }

    /**
     * Indicates whether the line endings style exist.
     *
     * @return true if line endings style exists, false otherwise.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public boolean hasLineEnds() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (dictionaryContains(ASName.k_LE));
    }
    /**
     * Indicates whether the leader line extend exist.
     *
     * @return true if leader line extend exists, false otherwise.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public boolean hasLeaderLineExtend() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (dictionaryContains(ASName.k_LLE));
    }
    /**
     * Indicates whether the leader line exists.
     *
     * @return true if leader line exists, false otherwise.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public boolean hasLeaderLine() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (dictionaryContains(ASName.k_LL));
    }
    /**
     * Returns length of leader line extension.
     *
     * @return leader line extension length
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public double getLeaderLineExtend() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // An absent LLE reads as 0, the same as an explicit zero; use hasLeaderLineExtend to tell
        // them apart.
        Number lle = getDictionaryNumericValue(ASName.k_LLE);
        if (lle == null)
            return (0);
        return (lle.doubleValue());
    }
    /**
     * Returns length of leader line.
     *
     * @return leader line length
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public double getLeaderLength() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // An absent LL reads as 0; use hasLeaderLine to tell that apart from a stored zero.
        Number lle = getDictionaryNumericValue(ASName.k_LL);
        if (lle == null)
            return (0);
        return (lle.doubleValue());
    }
    /**
     * Sets the leader line extension length.
     *
     * @param expansion leader line extension length
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public void setLeaderLineExtend(final double expansion) throws
    PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryDoubleValue(ASName.k_LLE, expansion);
    }
    /**
     * Sets the leader line length.
     *
     * @param length leader line length
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public void setLeaderLength(final double length) throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException {
        setDictionaryDoubleValue(ASName.k_LL, length);
    }

    /**
     * Indicates whether the caption flag exists.
     *
     * @return true if the caption flag exists, false otherwise
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public boolean hasCaption() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (dictionaryContains(ASName.k_Cap));
    }

    /**
     * Indicates whether the leader line offset exist.
     *
     * @return true if leader line offset exists, false otherwise.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    public boolean hasLeaderLineOffset() throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException {
        return (dictionaryContains(ASName.k_LLO));
    }
    /**
     * Indicates whether the caption style exist.
     *
     * @return true if caption style exists, false otherwise.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    public boolean hasCaptionStyle() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (dictionaryContains(ASName.k_CSTYLE));
    }
    /**
     * Indicates whether the measure exist.
     *
     * @return true if measure exists, false otherwise.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    public boolean hasMeasure() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (dictionaryContains(ASName.k_MEASURE));
    }
    /**
     * Indicates whether the caption offset exist.
     *
     * @return true if caption offset exists, false otherwise.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public boolean hasCaptionOffset() throws
    PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (dictionaryContains(ASName.k_COFF));
    }

    /**
     * Returns whether caption should be shown.
     *
     * @return true if caption need's to be shown, false otherwise
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public boolean getCaption() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // Unlike the numeric getters, this one applies no default, so Cap is expected to be
        // present; check hasCaption first.
        Boolean cap = getDictionaryBooleanValue(ASName.k_Cap);
        return (cap.booleanValue());
    }
    /**
     * Returns length of leader line offset.
     *
     * @return leader line offset
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public double getLeaderLineOffset() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // An absent entry reads as 0; use hasLeaderLineOffset to tell that apart from a stored
        // zero.
        Number lll = getDictionaryNumericValue(ASName.k_LLO);
        if (lll == null)
            return (0);
        return (lll.doubleValue());
    }
    /**
     * Gets caption style
     *
     * @return caption style
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    public String getCaptionStyle() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return (getDictionaryNameValueAsString(ASName.k_CSTYLE));
    }
    /**
     * Gets measurement data.
     *
     * @return measurement data
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
    */
    public PDFMeasure getMeasure() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return (PDFMeasure.getInstance(getDictionaryDictionaryValue(ASName.k_MEASURE)));
    }
    /**
     * Gets caption offset.
     *
     * @return caption offset
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    public double[] getCaptionOffset() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Expects the offset entry to be present with at least two values. Only the first two are
        // read and any extra are ignored.
        CosArray arr = getDictionaryArrayValue(ASName.k_COFF);
        double[] val = new double[2];
        val[0] = arr.getDouble(0);
        val[1] = arr.getDouble(1);
        return (val);
    }
    /**
     * Sets leader line offset .
     *
     * @param offset "leader line offset"
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    public void setLeaderLineOffset(final double offset) throws
    PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryDoubleValue(ASName.k_LLO, offset);
    }
    /**
     * Sets caption style.
     *
     * @param style "caption style"
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public void setCaptionStyle(final String style) throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        setDictionaryNameValue(ASName.k_CSTYLE, ASName.create(style));
    }

    /**
     * Sets measurement data.
     *
     * @param measure measurement data
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public void setMeasure(final PDFMeasure measure) throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        setDictionaryValue(ASName.k_MEASURE, measure);
    }
    /**
     * Sets caption offset.
     *
     * @param coord caption offset
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public void setCaptionOffset(final double[]coord) throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // coord must hold at least two values, and only the first two are written. A shorter array
        // throws ArrayIndexOutOfBoundsException before the dictionary is touched.
        CosArray arr = PDFCosObject.newCosArray(getPDFDocument());
        arr.addDouble(coord[0]);
        arr.addDouble(coord[1]);
        setDictionaryArrayValue(ASName.k_COFF, arr);
    }
    /**
     * Returns the line ending styles.
     *
     * @return The line ending styles. If no line ending styles exist,
     * both array elements are {@code LineEnding.None}.
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public LineEnding[] getLineEnds() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        CosArray aLE = getDictionaryArrayValue(ASName.k_LE);
        // An absent LE gives two None values, so callers always receive a two-element array.
        if (aLE == null)
            return (new LineEnding[]{LineEnding.None,LineEnding.None});
        LineEnding[] le = new LineEnding[2];
        // Only the first two names are read. Each passes through fromName, so predefined names
        // come back as the shared constants.
        le[0] = LineEnding.fromName(aLE.getName(0));
        le[1] = LineEnding.fromName(aLE.getName(1));
        return (le);
    }

    /**
     * Sets new line ending styles.
     *
     * @param lineEnds new line ending styles
     * @throws PDFIOException         cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     */
    public void setLineEnds(final LineEnding[] lineEnds)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // lineEnds needs at least two non-null entries, and any later entries are ignored. The
        // array is built in full before it is stored, so a short input leaves LE unchanged.
        CosArray aLE = PDFCosObject.newCosArray(getPDFDocument());
        aLE.addName(lineEnds[0].getName());
        aLE.addName(lineEnds[1].getName());
        setDictionaryArrayValue(ASName.k_LE, aLE);
    }

    /**
     * Sets caption flag.
     *
     * @param caption caption flag
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public void setCaption(final String caption)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Only the exact, case-sensitive string "yes" stores true; "Yes", "true", "" and null all
        // store false. Calling equals on the literal makes a null argument safe.
        setDictionaryBooleanValue(ASName.k_Cap, Boolean.valueOf("yes".equals(caption)));
    }
    /**
     * Sets caption flag.
     *
     * @param caption caption flag
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     */
    public void setCaption(final boolean caption)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        setDictionaryBooleanValue(ASName.k_Cap, Boolean.valueOf(caption));
    }
    /**
     * Transforms this line annotation.
     *
     * @param mtx the matrix.
     * @param strokeScaling the stroke scaling passed on to the appearance transformation
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     * @throws PDFInvalidParameterException invalid parameter.
     */
    @Override
    public void transform(final ASMatrix mtx, final double strokeScaling)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Transform line coordinates
        transformLineCoords(mtx);
        // The line coordinates, the Rect and the appearance streams all take the same matrix, so
        // the drawn line stays aligned with its bounding rectangle. Leaving one step out would put
        // them in different frames.
        transformRect(mtx);
        transformAppearances(mtx, strokeScaling);
    }

    @Override
    protected boolean isIntentTypeValid(String type)
    {
        // A type counts as valid exactly when PDFLineIntentValue.getInstance recognises it, that
        // is, returns non-null.
        return PDFLineIntentValue.getInstance(type) != null;
    }

    public void setCP(CaptionPosition pos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // null removes CP rather than storing an empty value, so getCP then falls back to Inline.
        if(pos == null)
        {
            removeValue(ASName.k_CP);
        }
        else
        {
            // Stored as a name built from toString, the same form getCP parses back through
            // getInstance.
            setDictionaryNameValue(ASName.k_CP, ASName.create(pos.toString()));
        }
    }

    /*
     * Get the caption Position
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException cannot read the object from the file.
     * @throws PDFSecurityException   an encrypted object could not
     *                                be decrypted due to insufficient
     *                                permissions.
     */
    public CaptionPosition getCP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        String cp = getDictionaryNameValueAsString(ASName.k_CP);
        // An absent CP reads as Inline. A present value other than "Inline" or "Top" makes
        // getInstance throw IllegalArgumentException.
        if(cp == null)
        {
            return CaptionPosition.Inline;
        }
        return CaptionPosition.getInstance(cp);
    }

    /**
     * Applies the specified rotation to this annotation.
     *
     * @param mediaBox   the box whose width and height bound the rotation.
     * @param rotation   the rotation that should be applied to this annotation.
     *                   Should be 90, 180 or 270. If 0 the annotation is rotated
     *                   as specified by the page that it is on.
     * @throws PDFInvalidDocumentException a fatal error occurred.
     * @throws PDFIOException              cannot read the object from the file
     * @throws PDFSecurityException        an encrypted object could not
     *                                     be decrypted due to insufficient
     *                                     permission.
     * @throws PDFInvalidParameterException if parameters are invalid
     */
    @Override
    public void applyRotation(final PDFRectangle mediaBox,
            final int rotation) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        int rot = rotation;
        // A rotation of 0 defers to getRotation().
        if (rot == 0)
        {
            rot = this.getRotation();
        }

        // The media box width and height are the bounds passed to rotatePoints. Using the same
        // maxX and maxY for the Rect, the line and the popup keeps all three in one frame.
        double maxY = mediaBox.height();
        double maxX = mediaBox.width();

        double[] points;
        double[] linePoints;
        double[] popupPoints = null;
        PDFAnnotationPopup popup = this.getPopup();

        // Every rotated value, including the popup's, is computed before any setter runs. An
        // exception from rotatePoints therefore leaves the Rect, L and the popup unchanged.
        points = PDFAnnotationUtils.rotatePoints(this.getRect().getValues(),
                maxX, maxY, rot);
        linePoints = PDFAnnotationUtils.rotatePoints(this.getLineCoords(),
                maxX, maxY, rot);

        if (popup != null)
        {
            popupPoints = PDFAnnotationUtils.rotatePoints(this.getPopup()
                    .getRect().getValues(), maxX, maxY, rot);
        }

        this.setRect(PDFRectangle.newInstance(this.getPDFDocument(),
                points[0], points[1], points[2], points[3]));

        // Only the first four rotated values are written back, so after rotation L holds exactly
        // two points.
        this.setLineCoords(linePoints[0], linePoints[1], linePoints[2],
                linePoints[3]);

        if (popup != null)
        {
            // The popup's rectangle is rotated with the same box and angle, so it keeps its
            // placement relative to the line.
            this.getPopup().setRect(
                    PDFRectangle.newInstance(this.getPDFDocument(),
                            popupPoints[0], popupPoints[1], popupPoints[2],
                            popupPoints[3]));
        }
    }

}
