/*
 * Holds text-style settings for a generated appearance and turns them into one semicolon-separated
 * style string in getStyleString. Callers set values through the setters or a constructor, and
 * then read the composed string. An optional base style string is copied first, and most
 * attributes are added only when their key text is not already found in the text built so far.
 * Most length-like values are kept as bare numeric strings and get their unit, pt or em, only when
 * the string is composed. The copy constructor carries every field over to a new instance, so the
 * two can then be changed separately.
 */
package com.adobe.pdfjt.services.ap;

public class StyleAttributes {
    /**
     * Base style text that starts the composed string; any attribute whose key text appears in it
     * is not emitted again. When it is non-null, the line-height precedence override and the
     * line-height conditionality entries are left out.
     */
    private String styleString;
    private double fontSize;
    private String realFontName;
    private String fontName;
    private String fontFamily;
    private String fontStyle;
    private String fontWeight;
    private String fontVariant;
    /**
     * Index into alignmentNames, so it must be 0 to 4 or getStyleString throws
     * ArrayIndexOutOfBoundsException. The default 0 emits text-align:left.
     */
    private int textAlignment;
    private String fontColor;
    private String baselineShift;
    private String lineHeight;
    private String letterSpacing;
    /**
     * Only TEXT_MEASUREMENT_TYPE_LENGTH (0) gives letter spacing a pt suffix. Any other value,
     * including TEXT_MEASUREMENT_TYPE_PERCENT (2), gives em.
     */
    private int letterSpacingUnit;
    private String wordSpacing;
    private String fontStretchFactor;
    private String fontForceMonospacePitch;
    private String locale;
    private String lineHeightPrecedenceOverride;
    private String textDecorationUnderline;
    private String textDecorationStrikeThrough;
    private String textIndent;
    /**
     * These four flags are the only boolean style settings. The first three are written on every
     * call to getStyleString; the last only adds an entry when it is true and there is no base
     * style string.
     */
    private boolean collapsibleTrailingSpaces = true;
    private boolean deleteTrailingSpaces = false;
    private boolean includeTrailingSpacesToComputeFontSize = false;
    private boolean discardLineHeightConditionality = true;
    private String spaceBefore;
    private String spaceAfter;
    private String leftIndent;
    private String rightIndent;
    /**
     * Alignment keywords, in the order that textAlignment indexes them.
     */
    private static final String[] alignmentNames = new String[]{"left", "center", "right", "justify", "justify-all"};
    public static final String UNDERLINE_SINGLE_ALL = "underline";
    public static final String UNDERLINE_SINGLE_WORD = "word";
    public static final String UNDERLINE_DOUBLE_ALL = "double";
    public static final String UNDERLINE_DOUBLE_WORD = "double word";
    public static final String STRIKE_THROUGH_SINGLE = "line-through";
    public static final String STRIKE_THROUGH_DOUBLE = "double-line-through";
    public static final int TEXT_MEASUREMENT_TYPE_LENGTH = 0;
    public static final int TEXT_MEASUREMENT_TYPE_PERCENT = 2;

    public StyleAttributes(String _styleString) {
        this.styleString = _styleString;
    }

    public StyleAttributes(StyleAttributes _styleAttributes) {
        // The new copy's styleString is the other instance's fully composed output, not its raw
        // base string. Calling getStyleString on the copy will therefore find most keys already
        // present and skip re-adding them.
        this.styleString = _styleAttributes.getStyleString();
        this.fontSize = _styleAttributes.getFontSize();
        this.realFontName = _styleAttributes.getRealFontName();
        this.fontName = _styleAttributes.getFontName();
        this.textAlignment = _styleAttributes.getTextAlignment();
        this.fontColor = _styleAttributes.getFontColor();
        this.baselineShift = _styleAttributes.getBaselineShift();
        this.lineHeight = _styleAttributes.getLineHeight();
        this.letterSpacing = _styleAttributes.getLetterSpacing();
        this.wordSpacing = _styleAttributes.getWordSpacing();
        this.fontStretchFactor = _styleAttributes.getFontStretchFactor();
        this.fontForceMonospacePitch = _styleAttributes.getFontForceMonospacePitch();
        this.locale = _styleAttributes.getLocale();
        this.lineHeightPrecedenceOverride = _styleAttributes.getLineHeightPrecedenceOverride();
        this.textDecorationUnderline = _styleAttributes.getTextDecorationUnderline();
        this.textDecorationStrikeThrough = _styleAttributes.getTextDecorationStrikeThrough();
        this.textIndent = _styleAttributes.getTextIndent();
        this.letterSpacingUnit = _styleAttributes.getLetterSpacingUnit();
        this.collapsibleTrailingSpaces = _styleAttributes.collapsibleTrailingSpaces;
        this.deleteTrailingSpaces = _styleAttributes.deleteTrailingSpaces;
        this.includeTrailingSpacesToComputeFontSize = _styleAttributes.includeTrailingSpacesToComputeFontSize;
        this.discardLineHeightConditionality = _styleAttributes.discardLineHeightConditionality;
        this.spaceAfter = _styleAttributes.getSpaceAfter();
        this.spaceBefore = _styleAttributes.getSpaceBefore();
        this.leftIndent = _styleAttributes.getLeftIndent();
        this.rightIndent = _styleAttributes.getRightIndent();
        this.fontFamily = _styleAttributes.getFontFamily();
        this.fontStyle = _styleAttributes.getFontStyle();
        this.fontWeight = _styleAttributes.getFontWeight();
        this.fontVariant = _styleAttributes.getFontVariant();
    }

    public StyleAttributes() {
    }

    /**
     * The font clause of getStyleString uses realFontName and fontSize. fontName is only stored
     * and returned by its getter.
     */
    public StyleAttributes(double fontSize, String fontName, String realFontName) {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.realFontName = realFontName;
    }

    public String getStyleString() {
        // 35 is only the starting capacity; the builder grows as entries are added.
        StringBuilder sb = new StringBuilder(35);
        if (this.styleString != null) {
            sb.append(this.styleString);
        }

        // Any occurrence of "font" suppresses this clause, including "font-family" in the base
        // string. It is added with no leading separator. Example: realFontName "Helvetica" and
        // fontSize 12 give: font: "Helvetica" 12.0pt
        if (this.realFontName != null && sb.indexOf("font") == -1) {
            sb.append("font: \"").append(this.realFontName).append("\" ").append(this.fontSize).append("pt");
        }

        if (this.fontFamily != null && sb.indexOf("font-family") == -1) {
            sb.append("; font-family:").append(this.fontFamily);
        }

        if (this.fontStyle != null && sb.indexOf("font-style") == -1) {
            sb.append("; font-style:").append(this.fontStyle);
        }

        if (this.fontWeight != null && sb.indexOf("font-weight") == -1) {
            sb.append("; font-weight:").append(this.fontWeight);
        }

        // text-align is always emitted unless the base string already has it, so textAlignment
        // must hold a valid index even if nothing set it.
        if (sb.indexOf("text-align") == -1) {
            sb.append("; text-align:" + alignmentNames[this.textAlignment]);
        }

        // A null, empty or whitespace-only colour is skipped. The value is written after '#', so
        // it is expected without that prefix; for example "FF0000" becomes color:#FF0000.
        if (this.fontColor != null && sb.indexOf("color") == -1 && !this.fontColor.trim().equals("")) {
            sb.append("; color:#").append(this.fontColor).append("");
        }

        if (this.baselineShift != null && sb.indexOf("baseline-shift") == -1) {
            sb.append("; baseline-shift:").append(this.baselineShift).append("pt");
        }

        if (this.spaceBefore != null && sb.indexOf("space-before") == -1) {
            sb.append("; space-before:").append(this.spaceBefore).append("pt");
        }

        if (this.spaceAfter != null && sb.indexOf("space-after") == -1) {
            sb.append("; space-after:").append(this.spaceAfter).append("pt");
        }

        if (this.leftIndent != null && sb.indexOf("indent-start") == -1) {
            sb.append("; indent-start:").append(this.leftIndent).append("pt");
        }

        if (this.rightIndent != null && sb.indexOf("indent-end") == -1) {
            sb.append("; indent-end:").append(this.rightIndent).append("pt");
        }

        if (this.lineHeight != null && sb.indexOf("line-height") == -1) {
            sb.append("; line-height:").append(this.lineHeight).append("pt");
        }

        // This is tied only to the absence of a base string, not to a key search. A base string
        // that is present, even one without this key, blocks the entry.
        if (this.lineHeightPrecedenceOverride != null && this.styleString == null) {
            sb.append("; line-height-precedence-override:").append(this.lineHeightPrecedenceOverride);
        }

        // The duplicate checks search the builder as it grows, so key text inside an earlier value
        // can also suppress a later entry.
        if (this.letterSpacing != null && sb.indexOf("letterspacing") == -1) {
            if (this.letterSpacingUnit == TEXT_MEASUREMENT_TYPE_LENGTH) {
                sb.append("; letterspacing:").append(this.letterSpacing).append("pt");
            } else {
                sb.append("; letterspacing:").append(this.letterSpacing).append("em");
            }
        }

        if (this.wordSpacing != null && sb.indexOf("wordspacing") == -1) {
            // Word spacing always gets em, whatever letterSpacingUnit holds.
            sb.append("; wordspacing:").append(this.wordSpacing).append("em");
        }

        if (this.fontStretchFactor != null && sb.indexOf("font-stretch-factor") == -1) {
            sb.append("; font-stretch-factor:").append(this.fontStretchFactor);
        }

        if (this.fontForceMonospacePitch != null && sb.indexOf("font-force-monospace-pitch") == -1) {
            sb.append("; font-force-monospace-pitch:").append(this.fontForceMonospacePitch).append("pt");
        }

        if (this.textDecorationUnderline != null && sb.indexOf("underline") == -1) {
            sb.append("; text-decoration.underline:").append(this.textDecorationUnderline);
        }

        if (this.textDecorationStrikeThrough != null && sb.indexOf("line-through") == -1) {
            sb.append("; text-decoration.line-through:").append(this.textDecorationStrikeThrough);
        }

        if (this.textIndent != null && sb.indexOf("text-indent") == -1) {
            sb.append("; text-indent:").append(this.textIndent).append("pt");
        }

        // Locale is appended with no duplicate check, so a base string that already has a locale
        // entry ends up with two.
        if (this.locale != null) {
            sb.append("; locale:").append(this.locale);
        }

        // Unlike the other entries, this one has no space after its semicolon.
        if (this.styleString == null && this.discardLineHeightConditionality) {
            sb.append(";line-height.conditionality:discard");
        }

        // These three entries and the final space:preserve are added on every call, even when the
        // base string already has them. Example: new StyleAttributes(12, "H", "Helvetica") with
        // the other fields left at their defaults yields: font: "Helvetica" 12.0pt;
        // text-align:left;line-height.conditionality:discard; collapsible-trailing-spaces:true;
        // delete-trailing-spaces:false;
        // include-trailing-spaces-to-compute-font-size:false;space:preserve
        sb.append("; collapsible-trailing-spaces:").append(this.collapsibleTrailingSpaces);
        sb.append("; delete-trailing-spaces:").append(this.deleteTrailingSpaces);
        sb.append("; include-trailing-spaces-to-compute-font-size:").append(this.includeTrailingSpacesToComputeFontSize);
        String initialString = sb.toString();
        return initialString + ";space:preserve";
    }

    public String getBaselineShift() {
        return this.baselineShift;
    }

    /**
     * Takes a bare number; getStyleString adds pt, so "3" becomes baseline-shift:3pt.
     */
    public void setBaselineShift(String _baselineShift) {
        this.baselineShift = _baselineShift;
    }

    public String getFontColor() {
        return this.fontColor;
    }

    /**
     * Blank values are dropped by getStyleString, so setting "" or spaces effectively clears the
     * colour.
     */
    public void setFontColor(String _fontColor) {
        this.fontColor = _fontColor;
    }

    public String getFontForceMonospacePitch() {
        return this.fontForceMonospacePitch;
    }

    public void setFontForceMonospacePitch(String _fontForceMonospacePitch) {
        this.fontForceMonospacePitch = _fontForceMonospacePitch;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setFontName(String _fontName) {
        this.fontName = _fontName;
    }

    public double getFontSize() {
        return this.fontSize;
    }

    /**
     * This is written only as part of the font clause, and only when realFontName is non-null. A
     * size of 0 still prints as 0.0pt.
     */
    public void setFontSize(double _fontSize) {
        this.fontSize = _fontSize;
    }

    public String getFontStretchFactor() {
        return this.fontStretchFactor;
    }

    public void setFontStretchFactor(String _fontStretchFactor) {
        this.fontStretchFactor = _fontStretchFactor;
    }

    public String getLetterSpacing() {
        return this.letterSpacing;
    }

    public void setLetterSpacing(String _letterSpacing) {
        this.letterSpacing = _letterSpacing;
    }

    public String getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Takes a bare number in points. For example, "14" becomes line-height:14pt, unless the base
     * string already has line-height.
     */
    public void setLineHeight(String _lineHeight) {
        this.lineHeight = _lineHeight;
    }

    public String getLineHeightPrecedenceOverride() {
        return this.lineHeightPrecedenceOverride;
    }

    public void setLineHeightPrecedenceOverride(String override) {
        this.lineHeightPrecedenceOverride = override;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String _locale) {
        this.locale = _locale;
    }

    public String getRealFontName() {
        return this.realFontName;
    }

    public void setRealFontName(String _realFontName) {
        this.realFontName = _realFontName;
    }

    public int getTextAlignment() {
        return this.textAlignment;
    }

    /**
     * Accepts any int without checking, but only 0 to 4 are valid for getStyleString.
     */
    public void setTextAlignment(int _textAlignment) {
        this.textAlignment = _textAlignment;
    }

    public String getWordSpacing() {
        return this.wordSpacing;
    }

    /**
     * The stored value is emitted with an em suffix, for example "0.5" becomes wordspacing:0.5em.
     */
    public void setWordSpacing(String _wordSpacing) {
        this.wordSpacing = _wordSpacing;
    }

    public int getLetterSpacingUnit() {
        return this.letterSpacingUnit;
    }

    /**
     * Pair this with setLetterSpacing: 0 makes the spacing value print in pt, anything else in em.
     */
    public void setLetterSpacingUnit(int _letterSpacingUnit) {
        this.letterSpacingUnit = _letterSpacingUnit;
    }

    public String getTextIndent() {
        return this.textIndent;
    }

    public void setTextIndent(String _textIndent) {
        this.textIndent = _textIndent;
    }

    public String getTextDecorationStrikeThrough() {
        return this.textDecorationStrikeThrough;
    }

    public void setTextDecorationStrikeThrough(String _textDecorationStrikeThrough) {
        this.textDecorationStrikeThrough = _textDecorationStrikeThrough;
    }

    public String getTextDecorationUnderline() {
        return this.textDecorationUnderline;
    }

    public void setTextDecorationUnderline(String _textDecorationUnderline) {
        this.textDecorationUnderline = _textDecorationUnderline;
    }

    public boolean isCollapsibleTrailingSpaces() {
        return this.collapsibleTrailingSpaces;
    }

    public void setCollapsibleTrailingSpaces(boolean collapsibleSpaces) {
        this.collapsibleTrailingSpaces = collapsibleSpaces;
    }

    public boolean isDeleteTrailingSpaces() {
        return this.deleteTrailingSpaces;
    }

    public void setDeleteTrailingSpaces(boolean _deleteTrailingSpaces) {
        this.deleteTrailingSpaces = _deleteTrailingSpaces;
    }

    public void setIncludeTrailingSpacesToComputeFontSize(boolean _includeTrailingSpaces) {
        this.includeTrailingSpacesToComputeFontSize = _includeTrailingSpaces;
    }

    public boolean isIncludeTrailingSpacesToComputeFontSize() {
        return this.includeTrailingSpacesToComputeFontSize;
    }

    public boolean isDiscardLineHeightConditionality() {
        return this.discardLineHeightConditionality;
    }

    public void setDiscardLineHeightConditionality(boolean discard) {
        this.discardLineHeightConditionality = discard;
    }

    public void setSpaceBefore(String _spaceBefore) {
        this.spaceBefore = _spaceBefore;
    }

    public String getSpaceBefore() {
        return this.spaceBefore;
    }

    public void setSpaceAfter(String _spaceAfter) {
        this.spaceAfter = _spaceAfter;
    }

    public String getSpaceAfter() {
        return this.spaceAfter;
    }

    public void setLeftIndent(String _leftIndent) {
        this.leftIndent = _leftIndent;
    }

    public String getLeftIndent() {
        return this.leftIndent;
    }

    public void setRightIndent(String _rightIndent) {
        this.rightIndent = _rightIndent;
    }

    public String getRightIndent() {
        return this.rightIndent;
    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    public void setFontFamily(String _fontFamily) {
        this.fontFamily = _fontFamily;
    }

    public String getFontStyle() {
        return this.fontStyle;
    }

    public void setFontStyle(String _fontStyle) {
        this.fontStyle = _fontStyle;
    }

    public String getFontWeight() {
        return this.fontWeight;
    }

    /**
     * The int weight is stored as its decimal string, so 700 is kept as "700" and later emitted as
     * font-weight:700.
     */
    public void setFontWeight(int weight) {
        this.fontWeight = (new Integer(weight)).toString();
    }

    public void setFontVariant(String variant) {
        this.fontVariant = variant;
    }

    public String getFontVariant() {
        return this.fontVariant;
    }
}
