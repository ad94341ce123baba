package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.encodings.CharSetEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.Encoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.StandardCharSetEncodings;
import com.adobe.pdfjt.pdf.graphics.font.encodings.ZapfDingbatsEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.AdobeGlyphList;

import java.util.Map;

/**
 * A single-byte character encoding represented by the cos object wrapped by
 * this class. The object can be a predefined encoding name, i.e. CosName, or an
 * encoding dictionary, i.e. CosDictionary, optionally with a Differences array.
 */
public class PDFSimpleFontEncoding extends PDFCosObject implements Encoding {

    private PDFSimpleFontEncoding(CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    static PDFSimpleFontEncoding getInstance(CosObject cosObject) throws PDFInvalidDocumentException {
        PDFSimpleFontEncoding instance;

        if (checkNullCosObject(cosObject) == null) {
            return null;
        }

        instance = PDFCosObject.getCachedInstance(cosObject, PDFSimpleFontEncoding.class);
        if (instance == null) {
            instance = new PDFSimpleFontEncoding(cosObject);
        }

        return instance;
    }

    public static PDFSimpleFontEncoding newInstance(PDFDocument pdfDoc, CharSetEncoding baseEncoding)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Builds the dictionary form, which can later hold a Differences array.
        CosDictionary cosDict = PDFCosObject.newCosDictionary(pdfDoc);
        PDFSimpleFontEncoding instance = new PDFSimpleFontEncoding(cosDict);
        cosDict.put(ASName.k_Type, ASName.k_Encoding);  //write Type info on the encoding dict
        // When baseEncoding is null, BaseEncoding is omitted. getBaseEncoding() then returns null
        // and decoding falls back to StandardEncoding.
        if (baseEncoding!=null)
            cosDict.put(ASName.k_BaseEncoding, baseEncoding.getName());
        return instance;
    }

    public static PDFSimpleFontEncoding newInstance(PDFDocument pdfDoc, ASName baseEncoding)
    throws PDFInvalidDocumentException {
        // Builds the name form. setDifferences casts to CosDictionary, so instances created here
        // cannot take a Differences array.
        CosName name = PDFCosObject.newCosName(pdfDoc, baseEncoding);
        return new PDFSimpleFontEncoding(name);
    }

    public static PDFSimpleFontEncoding newInstance(PDFDocument pdfDoc, CharSetEncoding baseEncoding, Map<Integer,String> differences)
    throws PDFInvalidDocumentException,PDFIOException,PDFSecurityException {
        PDFSimpleFontEncoding instance = newInstance(pdfDoc, baseEncoding);
        // A null or empty map writes no Differences array, leaving the plain base encoding.
        if ( differences != null && ! differences.isEmpty() ) {
            PDFEncodingDifferences diffs = PDFEncodingDifferences.newInstance(pdfDoc, differences);
            instance.setDifferences(diffs);
        }
        return instance;
    }

    /**
     * Get the base character encoding scheme of the current encoding object.
     *
     *@return a known standard encoding scheme, null if no name found
     * or not in StandardCharSetEncodings.
     */
    public CharSetEncoding getBaseEncoding() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // The name form names the encoding directly. A dictionary names it only through an
        // optional BaseEncoding entry, and any other cos type has no base.
        if (this.getCosObject() instanceof CosName) {
            try {
                return StandardCharSetEncodings.get(((CosName)getCosObject()).nameValue());
            } catch (PDFInvalidParameterException e) {
                throw new PDFInvalidDocumentException("Could not get a pre-defined character set encoding", e);
            }
        } else if (this.getCosObject() instanceof CosDictionary) {
            try {
                // A dictionary without BaseEncoding yields null, not StandardEncoding. Callers
                // that need a default must choose one themselves.
                if (!((CosDictionary)getCosObject()).containsKey(ASName.k_BaseEncoding))
                    return null;
                return StandardCharSetEncodings.get(((CosDictionary)getCosObject()).getName(ASName.k_BaseEncoding));
            } catch (PDFInvalidParameterException e) {
                throw new PDFInvalidDocumentException("Could not get a pre-defined character set encoding", e);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the base encoding, or StandardEncoding when none is given and
     * neither flag is set; otherwise null.
     */
    CharSetEncoding getEncodingOrStandard(boolean fontContainsCffTable, boolean isSynthesizedFont)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CharSetEncoding result = getBaseEncoding();
        if (result != null)
            return result;

        // StandardEncoding is the fallback only when both flags are false. If either is true, a
        // missing base stays null.
        if (! fontContainsCffTable && ! isSynthesizedFont) {
            try {
                result = StandardCharSetEncodings.get(ASName.k_StandardEncoding);
            } catch (PDFInvalidParameterException e) {
                throw new PDFInvalidDocumentException("Could not get a pre-defined character set encoding", e);
            }
        }

        return result;
    }

    /**
     * Get the base character encoding scheme of a font. If there is no
     * base encoding specified, then a default encoding for the desired
     * font name is used. This method may return null.
     *@return a known standard encoding scheme, null if no name found
     * or not in StandardCharSetEncodings.
     */
    public CharSetEncoding getBaseEncoding(final ASName baseFontName, final boolean fontContainsLiteralCharset)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CharSetEncoding result = getBaseEncoding();
        if (result != null)
            return result;

        // With a literal charset no font-specific default is chosen, so the result may remain
        // null.
        if (! fontContainsLiteralCharset) {
            // Return a default encoding specific to the desired font
            result = StandardCharSetEncodings.getDefaultCharsetForFont(baseFontName);
        }
        return result;
    }

    /**
     * Get the base character encoding scheme of a font. If there is no
     * base encoding specified, then a default encoding for the desired
     * font name is used. This method may return null.
     *@return a known standard encoding scheme, null if no name found
     * or not in StandardCharSetEncodings.
     */
    public CharSetEncoding getBaseEncoding(final ASName baseFontName)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Equivalent to passing fontContainsLiteralCharset = false, which lets the font-specific
        // default apply.
        return this.getBaseEncoding(baseFontName, false);
    }

    public PDFEncodingDifferences getDifferences() throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException {
        PDFEncodingDifferences result = null;
        // The name form cannot hold Differences, so it always yields null here.
        if (this.getCosObject() instanceof CosDictionary) {
            if (((CosDictionary)getCosObject()).containsKey(ASName.k_Differences)) {
                result = PDFEncodingDifferences.getInstance(((CosDictionary)getCosObject()).getCosArray(ASName.k_Differences));
            }
        }
        return result;
    }

    public void setDifferences(PDFEncodingDifferences diff) throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException {
        // Precondition: the wrapped object is a dictionary. On the name form this cast throws
        // ClassCastException.
        CosDictionary dict = (CosDictionary) getCosObject();
        dict.put(ASName.k_Differences, diff.getCosArray());
    }

    /**
     * This method returns the Unicode characters that have been mapped to byte value in
     * the string provided.
     *
     *@param str The byte string
     *@return A unicode string
     */
    @Override
    public String toUnicode(ASString str)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        byte[] ba = str.getBytes();
        // Decodes the whole string, from 0 to its length.
        return this.toUnicode(ba, 0, ba.length);
    }

    /**
     * This method returns the Unicode characters that have been mapped to byte value in
     * the string provided.
     *
     *@param str The byte string
     *@param nameIfAvailable The BaseFont
     *@return A unicode string
     */
    public String toUnicode(ASString str, ASName nameIfAvailable)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        byte[] ba = str.getBytes();
        return this.toUnicode(ba, 0, ba.length, nameIfAvailable);
    }

    /**
     * This method returns the Unicode characters that have been mapped to byte values in
     * the range from index to end.
     *
     *@param buffer A byte array
     *@param index Beginning index into the buffer
     *@param end End index (exclusive) into the buffer
     *@return A unicode string
     */
    @Override
    public String toUnicode(byte[] buffer, final int index, final int end)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return decodeBytes(buffer, index, end, getBaseEncoding());
    }

    /**
     * This method returns the Unicode characters that have been mapped to byte values in
     * the range from index to end.
     *
     *@param buffer A byte array
     *@param index Beginning index into the buffer
     *@param end End index (exclusive) into the buffer
     *@param nameIfAvailable the baseFont
     *@return A unicode string
     */
    public String toUnicode(byte[] buffer, final int index, final int end, final ASName nameIfAvailable)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return decodeBytes(buffer, index, end, getBaseEncoding(nameIfAvailable));
    }

    private String decodeBytes(byte[] buffer, int index, int end, CharSetEncoding baseEncoding)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFEncodingDifferences differences = getDifferences();
        // A missing base encoding is replaced by StandardEncoding, so unmapped codes are decoded
        // through it rather than becoming U+FFFD.
        if (baseEncoding == null)
            try {
                baseEncoding = StandardCharSetEncodings.get(ASName.k_StandardEncoding);
            } catch (PDFInvalidParameterException e) {
                throw new RuntimeException("Could not get a pre-defined character set encoding", e);
            }
        String result = null;
        // When end is 0 or less, or buffer is null, the result is null rather than an empty
        // string. Callers must handle null.
        if ( end > 0 && buffer != null ) {
            final StringBuilder sb = new StringBuilder(buffer.length);
            for ( int i = index ; i < end ; i++ ) {
                char [] chars = new char[1];
                // Masking makes the code unsigned for the Differences lookup. For example, byte -1
                // becomes 255. The base encoding still receives the raw signed byte.
                int c = buffer[i] & 0xFF ;

                // Differences entries take precedence over the base encoding, one code at a time.
                if (differences != null && differences.contains(c)) {
                    chars = differences.toUnicode(c);
                } else if ((baseEncoding != null)) {
                    chars = baseEncoding.toUnicode(buffer[i]);
                } else {
                    // U+FFFD is the Unicode replacement character, used when no table maps the
                    // code.
                    chars[0] = 0xFFFD;
                }
                // A mapping may yield more than one char, so the output can be longer than end -
                // index.
                sb.append(chars);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Convert a character to a Unicode character.
     *
     * @param c The byte value
     * @return A unicode character(s)
     */
    @Override
    public char[] toUnicode(final byte c)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return decodeByte(c, getBaseEncoding());
    }

    /**
     * Convert a character to a Unicode character.
     *
     * @param c The byte value
     * @param nameIfAvailable The baseFont
     * @return A unicode character(s)
     */
    @Override
    public char[] toUnicode(final byte c, final ASName nameIfAvailable)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return decodeByte(c, getBaseEncoding(nameIfAvailable));
    }

    private char[] decodeByte(final byte c, final CharSetEncoding baseEncoding)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Unlike decodeBytes, this method does not substitute StandardEncoding. With no base
        // encoding and no Differences entry, the result is U+FFFD.
        final PDFEncodingDifferences differences = getDifferences();
        char[] chars = new char [1];
        if (differences != null && differences.contains(c & 0xFF)) {
            chars = differences.toUnicode(c & 0xFF);
        } else if (baseEncoding != null) {
            chars = baseEncoding.toUnicode(c);
        } else {
            chars[0] = 0xFFFD;
        }
        return chars;
    }

    /**
     * Convert the given character from Unicode into a code of this encoding.
     * The Differences table is checked first, then the base encoding
     * (or StandardEncoding if there is none).
     *
     * @param c the character
     * @return the code of the character
     */
    @Override
    public int fromUnicode(char c)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return fromUnicodeWithDifferences(c, getBaseEncoding());
    }

    /**
     * Looks up the code for a glyph name, checking the Differences table first
     * and the base encoding second.
     */
    public int fromGlyphName(ASString name)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CharSetEncoding baseEncoding = getBaseEncoding();
        return fromGlyphNameWithDifferences(name.asString(), baseEncoding);
    }

    /**
     * Looks up the code for a glyph name, checking the Differences table first
     * and the base encoding second.
     */
    public int fromGlyphName(String str)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return fromGlyphNameWithDifferences(str, getBaseEncoding());
    }

    /**
     * Looks up the code for a glyph name, checking the Differences table first
     * and the base encoding for the given font second.
     */
    public int fromGlyphName(String str, ASName nameIfAvailable)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return fromGlyphNameWithDifferences(str, getBaseEncoding(nameIfAvailable));
    }

    // Like fromUnicode, but uses the base encoding chosen for the given font name.
    int fromUnicodeForName(char c, ASName nameIfAvailable)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return fromUnicodeWithDifferences(c, getBaseEncoding(nameIfAvailable));
    }

    private int fromUnicodeWithDifferences(char c, CharSetEncoding baseEncoding)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFEncodingDifferences differences = this.getDifferences();
        boolean result1_good = false;
        int result1 = 0;  // Character as found via Unicode to glyph name to code through Differences
        if (differences != null) {
            // Only the first glyph name listed for the character is tried against Differences. A
            // match under any later name falls through to the base encoding.
            final ASName[] names = AdobeGlyphList.get().fromUnicode(c);
            if (names.length > 0 && differences.contains(names[0])) {
                result1 = differences.fromGlyphName(names[0]);
                result1_good = true;
            }
        }

        if (result1_good) {
            return result1;
        } else {
            // A missing base encoding means StandardEncoding for the reverse lookup too, so this
            // method never reads a null base.
            if (baseEncoding == null)
                try {
                    baseEncoding = StandardCharSetEncodings.get(ASName.k_StandardEncoding);
                } catch (PDFInvalidParameterException e) {
                    throw new RuntimeException("Could not get a pre-defined character set encoding", e);
                }
            return baseEncoding.fromUnicode(c);
        }
    }

    private int fromGlyphNameWithDifferences(String name, CharSetEncoding baseEncoding)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFEncodingDifferences differences = getDifferences();
        boolean result1_good = false;
        int result1 = 0;  // Code found for the glyph name through Differences

        // if the name is in the differences table we will use that rather than the base encoding
        final ASName gn = ASName.create(name);
        // A name present in Differences wins even if the base encoding also maps it to a different
        // code.
        if ( differences != null && differences.contains(gn) ) {
            result1 = differences.fromGlyphName(gn);
            result1_good = true;
        }
        if (result1_good) {
            return result1;
        } else {
            if (baseEncoding == null)
                try {
                    baseEncoding = StandardCharSetEncodings.get(ASName.k_StandardEncoding);
                } catch (PDFInvalidParameterException e) {
                    throw new RuntimeException("Could not get a pre-defined character set encoding", e);
                }
            // The base encoding's result is then checked against Differences. If base maps "A" to
            // 65 but Differences redefines code 65, returning 65 would select the wrong glyph, so
            // 0 (not found) is returned instead.
            int result = baseEncoding.fromGlyphName(name);
            // a code remapped by the Differences table no longer stands for this name
            if ((differences != null) && (result != 0) && differences.contains(result))
                result = 0;
            return result;
        }
    }

    /**
     * Convert a code to its glyph name, checking the Differences table first
     * and the base encoding second.
     *
     * @param code The code to get a glyph name for
     * @return string name of the glyph
     */
    @Override
    public String getGlyphName(final int code)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFEncodingDifferences differences = getDifferences();
        if (differences != null) { // Check for glyph name in Differences table
            // A null name means Differences does not cover this code, so the base encoding is
            // consulted next.
            final ASName name = differences.toGlyphName(code);
            if (name != null)
                return name.asString(true);
        }

        final CharSetEncoding baseEncoding = getBaseEncoding();
        if (baseEncoding != null) { // Check the base Encoding object for glyph name
            return baseEncoding.getGlyphName(code);
        }

        // Unlike the decode methods, this overload applies no StandardEncoding default. Without a
        // base encoding, uncovered codes give null.
        return null;
    }

    /**
     * Convert a code to its glyph name, checking the Differences table first
     * and then the base encoding, falling back to StandardEncoding when
     * neither flag is set.
     *
     * @param code              the code to look up
     * @param doesFontHaveSymbolicFlagSet first flag passed to the fallback choice
     * @param doesFontHaveNonsymbolicFlagSet second flag passed to the fallback choice
     *
     * @return string name of the glyph
     */
    public String getGlyphName(final int code,
            final boolean doesFontHaveSymbolicFlagSet,
            final boolean doesFontHaveNonsymbolicFlagSet)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFEncodingDifferences differences = getDifferences();
        if (differences != null) { // Check for glyph name in Differences table
            final ASName name = differences.toGlyphName(code);
            if (name != null)
                return name.asString(true);
        }

        // The flags are passed in the order getEncodingOrStandard expects, so StandardEncoding is
        // the fallback only when both are false.
        final CharSetEncoding baseEncoding = getEncodingOrStandard(doesFontHaveSymbolicFlagSet, doesFontHaveNonsymbolicFlagSet);
        if (baseEncoding != null) {
            return baseEncoding.getGlyphName(code);
        } else {
            return null;
        }
    }

    /**
     * Convert a code to its glyph name for the given font. For ZapfDingbats,
     * names from the Differences table are mapped to Pi names.
     */
    public String getGlyphName(final int code,
            final ASName nameIfAvailable,
            final boolean doesFontHaveLiteralCharset)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFEncodingDifferences differences = getDifferences();
        // Only codes Differences covers are looked up here. For ZapfDingbats the name is mapped to
        // a Pi name, and a null mapping falls through to the base encoding.
        if (differences != null && differences.contains(code)) { // Check for glyph name in Differences table
            String result = differences.toGlyphName(code).asString(true);
            if (nameIfAvailable==ASName.k_ZapfDingbats)
                result = ZapfDingbatsEncoding.zapfNameToPiName(result);
            if (result != null)
                return result;
        }

        final CharSetEncoding baseEncoding = this.getBaseEncoding(nameIfAvailable, doesFontHaveLiteralCharset);
        if (baseEncoding != null) {
            return baseEncoding.getGlyphName(code);
        }

        return null;
    }

    public String getGlyphName(final int code, final ASName nameIfAvailable)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Equivalent to doesFontHaveLiteralCharset = false, so a font-specific default base may be
        // used.
        return this.getGlyphName(code, nameIfAvailable, false);
    }

    /**
     * Convert a code to its glyph name as an ASName.
     * @param code  The code to get a glyph name for
     * @return The glyph name as an ASName
     */
    public ASName getGlyphNameAsASName(final int code)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFEncodingDifferences differences = getDifferences();
        if (differences != null) { // Check for glyph name in Differences table
            final ASName name = differences.toGlyphName(code);
            if (name != null)
                return name;
        }

        final CharSetEncoding baseEncoding = getBaseEncoding();
        if (baseEncoding != null) {
            // The base encoding's glyph name is wrapped with ASName.create, so the return type
            // matches the Differences branch.
            return ASName.create(baseEncoding.getGlyphName(code));
        }

        return null;
    }

    /**
     * Convert a code to its glyph name as an ASName.
     * See <i>getGlyphName(int code,boolean doesFontHaveSymbolicFlagSet,boolean doesFontHaveNonsymbolicFlagSet)</i>.
     *
     * @param code The code to get a glyph name for
     * @param doesFontHaveSymbolicFlagSet first flag passed to the fallback choice
     * @param doesFontHaveNonsymbolicFlagSet second flag passed to the fallback choice
     *
     * @return The glyph name as an ASName
     */
    public ASName getGlyphNameAsASName(final int code,
            final boolean doesFontHaveSymbolicFlagSet,
            final boolean doesFontHaveNonsymbolicFlagSet)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFEncodingDifferences differences = getDifferences();
        if (differences != null) { // Check for glyph name in Differences table
            final ASName name = differences.toGlyphName(code);
            if (name != null)
                return name;
        }

        // Same fallback rule as the three-argument getGlyphName.
        final CharSetEncoding baseEncoding = getEncodingOrStandard(doesFontHaveSymbolicFlagSet, doesFontHaveNonsymbolicFlagSet);
        if (baseEncoding != null) {
            return ASName.create(baseEncoding.getGlyphName(code));
        } else {
            return null;
        }
    }

    /**
     * @return T if this encoding is MacRomanEncoding, or based on it without differences.
     */
    public boolean isMacRomanEncoding() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        if (this.getCosObject() instanceof CosName) {
            // A name-form encoding matches only by its own name. A dictionary matches only when
            // its base is MacRoman and it has no Differences, since any Differences entry changes
            // the mapping.
            if (ASName.k_MacRomanEncoding.equals(((CosName)getCosObject()).nameValue()))
                return true;
        } else {
            final CharSetEncoding baseEncoding = this.getBaseEncoding();
            if ((baseEncoding != null) && (this.getDifferences() == null)
                    && (ASName.k_MacRomanEncoding.equals(baseEncoding.getName())))
                return true;
        }
        return false;
    }

    /**
     * @return T if this encoding is MacExpertEncoding, or based on it without differences.
     */
    public boolean isMacExpertEncoding() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        if (this.getCosObject() instanceof CosName) {
            // Same rule as isMacRomanEncoding, applied to MacExpertEncoding.
            if (ASName.k_MacExpertEncoding.equals(((CosName)getCosObject()).nameValue()))
                return true;
        } else {
            final CharSetEncoding baseEncoding = this.getBaseEncoding();
            if ((baseEncoding != null) && (this.getDifferences() == null)
                    && (ASName.k_MacExpertEncoding.equals(baseEncoding.getName())))
                return true;
        }
        return false;
    }

    /**
     * @return T if this encoding is WinAnsiEncoding, or based on it without differences.
     */
    public boolean isWinAnsiEncoding() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        if (this.getCosObject() instanceof CosName) {
            // Same rule as isMacRomanEncoding, applied to WinAnsiEncoding.
            if (ASName.k_WinAnsiEncoding.equals(((CosName)getCosObject()).nameValue()))
                return true;
        } else {
            final CharSetEncoding baseEncoding = this.getBaseEncoding();
            if ((baseEncoding != null) && (this.getDifferences() == null)
                    && (ASName.k_WinAnsiEncoding.equals(baseEncoding.getName())))
                return true;
        }
        return false;
    }
}
