package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASQuad;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a single character inside a text run
 */
public class PDFCharacter implements Comparable
{
    private TextRun textRun;

    private int index;

    private byte[] charCode;

    private int[] unicodes;

    private ASCoordinate origin;

    private ASCoordinate end;

    private ASCoordinate center;

    private String unicodeString;

    private CharacterScript script;

    private boolean rtl;

    private Double baselineAngle = null;

    /**
     * Ordering key used when comparing characters.
     */
    private long sequence = 0;

    /**
     * This is a coordinate used for sorting characters on the page.
     */
    private ASCoordinate sortCoordinate;

    /**
     * This form leaves unicodes and script null and rtl false. Use the other constructor when
     * Unicode values are known.
     */
    public PDFCharacter( TextRun textRun,
                         int index,
                         byte[] charCode,
                         ASCoordinate origin,
                         ASCoordinate end
                         ,long sequence )
    {
        this.textRun = textRun;
        this.index = index;
        this.charCode = charCode;
        this.origin = origin;
        this.end = end;
        // Midpoint of the origin-to-end segment, e.g. origin (10,20) and end (16,20) give center
        // (13,20). Computed once here; the distance methods read this field rather than
        // recomputing it.
        this.center = new ASCoordinate( ((this.getEnd().x() - this.getOrigin().x())/2.0) + this.getOrigin().x(), ((this.getEnd().y() - this.getOrigin().y())/2.0) + this.getOrigin().y());
        this.sequence = sequence;
    }

    public PDFCharacter( TextRun textRun,
                         int index,
                         byte[] charCode,
                         int[] unicodes,
                         ASCoordinate origin,
                         ASCoordinate end,
                         long sequence )
    {
        this.textRun = textRun;
        this.index = index;
        this.charCode = charCode;
        this.unicodes = unicodes;
        this.origin = origin;
        this.end = end;

        // Requires unicodes to be non-null, since getCharacterScript reads its length.
        this.script = getCharacterScript( unicodes );
        this.rtl = TextRun.isCharacterRTL( unicodes );

        this.center = new ASCoordinate( ((this.getEnd().x() - this.getOrigin().x())/2.0) + this.getOrigin().x(), ((this.getEnd().y() - this.getOrigin().y())/2.0) + this.getOrigin().y());
        this.sequence = sequence;
    }

    /**
     * @return the textRun this character is inside of
     */
    public TextRun getTextRun()
    {
        return this.textRun;
    }

    /**
     * @return the index of this character in its TextRun,
     */
    int getIndex()
    {
        return this.index;
    }

    /**
     * Returns the byte array which is the character code for this character.
     * Do not modify the returned code.
     *
     * @return the charCode for this character
     */
    public byte[] getCharCode()
    {
        // The internal array itself is returned, so changes by a caller alter this character's
        // code.
        return this.charCode;
    }

    /**
     * Return the origin of this character.
     *
     * @return the origin of this character.
     */
    public ASCoordinate getOrigin()
    {
        return this.origin;
    }

    /**
     * Return the end of this character.
     *
     * @return the end of this character.
     */
    public ASCoordinate getEnd()
    {
        return this.end;
    }

    public void setSortCoordinate(ASCoordinate sortCoordinate)
    {
        this.sortCoordinate = sortCoordinate;
    }

    public ASCoordinate getSortCordinate()
    {
        return this.sortCoordinate;
    }

    public int[] getUnicodes()
    {
        return this.unicodes;
    }

    public String toString()
    {
        try
        {
            return getUnicodeString();
        }
        catch ( PDFException e)
        {
            // Any PDFException during the lookup turns into an empty string, so toString never
            // throws these checked exceptions.
            return "";
        }
    }

    public String getUnicodeString()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // The string is cached after the first successful lookup. The empty string returned under
        // ignoreErrors is not cached, so a later call tries the lookup again.
        if ( null == this.unicodeString )
        {
            try
            {
                this.unicodeString = textRun.getUnicodeString(charCode);
            }
            catch (PDFInvalidDocumentException e)
            {
                if (textRun.ignoreErrors())
                {
                    return "";
                }
                else
                {
                    // With errors not ignored, the invalid-document failure reaches the caller. IO
                    // and security exceptions always propagate.
                    throw e;
                }
            }
        }

        return this.unicodeString;
    }

    public void setUnicodeString( String unicodeString )
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        this.unicodeString = unicodeString;
    }

    public double getHorizontalFontSize()
    {
        return textRun.getScaledFontSizeHorizontal();
    }

    public double getVerticalFontSize()
    {
        return textRun.getScaledFontSizeVertical();
    }

    public PDFFont getFont()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return textRun.getTextState().getFont();
    }

    public double getSpaceCharWidth( byte[] charCode )
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        double charWidth = textRun.getScaledCharWidth( charCode );
        return charWidth;
    }

    public double getSpaceCharWidth()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        PDFFont font = textRun.getTextState().getFont();
        byte[] spaceCharCode = font.getSpaceCharCode();
        double charWidth = textRun.getScaledCharWidth( spaceCharCode );
        return charWidth;
    }


    public double getSpaceCharWidth(PDFCharacter previousChar)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // The argument is not read; the result matches the no-argument form.
        PDFFont font = textRun.getTextState().getFont();
        byte[] spaceCharCode = font.getSpaceCharCode();
        double charWidth = textRun.getScaledCharWidth( spaceCharCode );
        return charWidth;
    }

    public double getSpaceCharHeight()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFFont font = textRun.getTextState().getFont();
        byte[] spaceCharCode = font.getSpaceCharCode();
        double charWidth = textRun.getScaledCharHeight(spaceCharCode);
        return charWidth;
    }

    public double getWidth()
    {
        return origin.distanceTo( end );
    }

    public double getBaselineAngle()
    {
        // A null field means not yet computed. Origin and end never change after construction, so
        // the cached angle stays valid.
        if ( null == baselineAngle )
        {
            baselineAngle = origin.angleTo( end );
        }
        return baselineAngle;
    }

    /**
     * Distance from this character to the given character in the reading direction.
     */

    public double getXDistanceTo(PDFCharacter charater)
    {
        //BASED ON CENTER X
        if (getEnd().x() != charater.getEnd().x() && areCentersAlignedinYDir(charater) ||
            charater.getTextRun().isHorizontalWritingMode() && !charater.getTextRun().isRotatedOrSkewed() && areCentersAlignedinYDir(charater)    )

        {
            // When centers line up, the center-to-center distance along this baseline is used
            // instead of the end-to-origin gap.
            return getCenterXDistanceTo(charater);
        }

        //For a vertical textRun with a zero baseline angle and equal end x, use the center distance
        if (!charater.getTextRun().isHorizontalWritingMode() && (charater.getTextRun().getTsBaselineAngle()  == 0.0) && (getEnd().x() == charater.getEnd().x()))
        {
            return getCenterXDistanceTo(charater);
        }


        //For a vertical textRun with centers on the same line, return half the center distance orthogonal to the baseline
        if (!charater.getTextRun().isHorizontalWritingMode() && areCentersOnSameLine(charater))
            return getCenterYDistanceTo(charater)/2.0;

        // Fallback: the gap from this character's end to the other's origin, measured along this
        // character's baseline.
        double a1 = getBaselineAngle();

        if ( a1 == 0.0 && a1 == charater.getBaselineAngle() )
        {
            // With both baselines at angle zero, the plain x difference is used. It is negative
            // when the other character starts before this one ends.
            return charater.origin.x() - end.x();
        }

        double a2 = end.angleTo( charater.origin );
        double d = end.distanceTo( charater.origin );
        if ( a1 == a2 )
        {
            // Equal angles give cos(0) = 1, so d is returned directly.
            return d;
        }

        // Projection onto the baseline: a horizontal baseline and a gap vector of (3,4) give d = 5
        // and a result of 3.
        return d*Math.cos( a2 - a1 );
    }

    private double getCenterXDistanceTo(PDFCharacter charater)
    {
        double a1 = this.getBaselineAngle();
        ASCoordinate cCenter = this.center;
        ASCoordinate charaterCenter = charater.center;

        double a2 = cCenter.angleTo(charaterCenter);
        // Component of the center-to-center vector along this character's baseline. It is signed,
        // so the order of the two characters matters.
        double requiredXDistance = cCenter.distanceTo(charaterCenter)*Math.cos( a2 - a1 );

        return requiredXDistance;
    }

    private double getCenterYDistanceTo(PDFCharacter charater)
    {
        double a1 = this.getBaselineAngle();
        ASCoordinate cCenter = this.center;
        ASCoordinate charaterCenter = charater.center;

        double a2 = cCenter.angleTo(charaterCenter);
        // Component perpendicular to this character's baseline, for example 4 for a center offset
        // of (3,4) on a horizontal baseline.
        double requiredYDistance = cCenter.distanceTo(charaterCenter)*Math.sin( a2 - a1 );

        return requiredYDistance;
    }

    public boolean areCentersAlignedinYDir(PDFCharacter charater)
    {
        ASCoordinate cCenter = this.center;
        ASCoordinate charaterCenter = charater.center;

        // Exact floating-point equality. Centers that differ by any rounding error do not count as
        // aligned.
        if (cCenter.x() == charaterCenter.x())
            return true;
        // Also aligned when the vertical center offset is nonzero and exactly equals this
        // character's vertical font size.
        if (Math.abs(cCenter.y() - charaterCenter.y()) != 0.0 && Math.abs(cCenter.y() - charaterCenter.y()) == this.getVerticalFontSize())
            return true;
        return false;
    }

    private boolean areCentersOnSameLine(PDFCharacter charater)
    {
        // Same midpoint formula as the center field, recomputed for both characters; only exact
        // equality of y counts.
        ASCoordinate cCenter = new ASCoordinate( ((this.getEnd().x() - this.getOrigin().x())/2.0) + this.getOrigin().x(), ((this.getEnd().y() - this.getOrigin().y())/2.0) + this.getOrigin().y());
        ASCoordinate charaterCenter = new ASCoordinate( ((charater.getEnd().x() - charater.getOrigin().x())/2.0) + charater.getOrigin().x(), ((charater.getEnd().y() - charater.getOrigin().y())/2.0) + charater.getOrigin().y());

        if (cCenter.y() == charaterCenter.y())
            return true;
        return false;
    }

    public double getAbsXDistanceTo(PDFCharacter charater)
    {
        return Math.abs( getXDistanceTo( charater ) );
    }

    /**
     * Distance from this character to the given character in the orthogonal
     * direction to the reading direction.
     */
    public double getYDistanceTo(PDFCharacter character)
    {
        //Use the distance between the centers of the two characters when they are aligned,
        //else use the end of this character and the origin of the other one

        if ( ( getEnd().x() != character.getEnd().x() && areCentersAlignedinYDir(character) ) ||
              character.getTextRun().isHorizontalWritingMode() && !character.getTextRun().isRotatedOrSkewed() && areCentersAlignedinYDir(character) )
        {
            // Order of these checks matters: the first matching case decides, and it mirrors
            // getXDistanceTo with the X and Y roles swapped.
            return getCenterYDistanceTo(character);
        }

        if (!character.getTextRun().isHorizontalWritingMode() && areCentersOnSameLine(character))
            return getCenterXDistanceTo(character);

        if (!character.getTextRun().isHorizontalWritingMode() && (character.getTextRun().getTsBaselineAngle()  == 0.0) && (getEnd().x() == character.getEnd().x()))
        {
            return getCenterXDistanceTo(character);
        }

        double a1 = getBaselineAngle();
        if ( a1 == 0.0 && a1 == character.getBaselineAngle() )
        {
            // With both baselines at angle zero, the plain y difference between the other origin
            // and this end is used, with its sign.
            return character.origin.y() - end.y();
        }

        double a2 = end.angleTo( character.origin );
        double d = end.distanceTo( character.origin );
        if ( a2 == a1 )
        {
            // A gap lying exactly along the baseline has no orthogonal component, since sin(0) =
            // 0.
            return 0.0;
        }

        double requiredYDistance = d*Math.sin( a2 - a1 );

        return requiredYDistance;
    }

    public double getAbsYDistanceTo(PDFCharacter charater)
    {
        return Math.abs( getYDistanceTo( charater ) );
    }

    /**
     * Calculates and returns the maximum vertical distance in device space between two PDFCharecters.
     * It takes into account the y co-ordinates of the origin and end of both characters.
     */
    public double getMaxVerticalDistanceTo(PDFCharacter character)
    {
        //Obtain y co-ordinate for this pdfCharacter
        double thisLeftBottomX = this.getOrigin().y();
        // These locals hold y values despite their X names. Only y coordinates take part in this
        // method.
        double thisRightTopX = this.getEnd().y();

        //Obtain y co-ordinate for the character which is being passed as an argument
        double thisLeftTopX1 = character.getOrigin().y();
        double thisRightBottomX1 = character.getEnd().y();

        double firstPairValOfY = Math.abs(thisLeftBottomX - thisLeftTopX1);
        double secondPairValOfY = Math.abs(thisLeftBottomX - thisRightBottomX1);
        double thirdPairValOfY = Math.abs(thisRightTopX - thisLeftTopX1);
        double fourthPairValOfY = Math.abs(thisRightTopX - thisRightBottomX1);

        // Largest of the four absolute y differences between the endpoints, e.g. y values 10,12
        // against 3,5 give 9.
        double maxVerticalDistance = firstPairValOfY;
        if(secondPairValOfY > maxVerticalDistance)
            maxVerticalDistance = secondPairValOfY;
        if(thirdPairValOfY > maxVerticalDistance)
            maxVerticalDistance = thirdPairValOfY;
        if(fourthPairValOfY > maxVerticalDistance)
            maxVerticalDistance = fourthPairValOfY;
        return maxVerticalDistance;
    }

    /**
     * Needs a non-empty list of ASQuad, since element 0 seeds the bounds. Only p1 and p3 of each
     * quad are read, taken as opposite corners.
     */
    private static ASQuad unionQuad( ArrayList quads )
    {
        double left = 0.0;
        double right = 0.0;
        double top = 0.0;
        double bottom = 0.0;

        int count = quads.size();
        ASQuad[] quadArray = (ASQuad[])quads.toArray( new ASQuad[count] );
        ASCoordinate c0 = quadArray[0].p1();
        left = c0.x();
        right = left;
        top = c0.y();
        bottom = top;
        for( int i = 0; i < count; ++i )
        {
            ASQuad quad = quadArray[i];
            double leftX = quad.p1().x();
            double rightX = quad.p3().x();
            double topY = quad.p1().y();
            double bottomY = quad.p3().y();
            // Each corner's x is tested against both left and right, so the result does not depend
            // on which corner lies further left.
            if ( leftX < left )
            {
                left = leftX;
            }
            if ( rightX < left )
            {
                left = rightX;
            }
            if ( leftX > right )
            {
                right = leftX;
            }
            if ( rightX > right )
            {
                right = rightX;
            }
            // Here top tracks the largest y and bottom the smallest, so the rectangle is built as
            // (left, bottom, right, top).
            if ( topY > top )
            {
                top = topY;
            }
            if ( bottomY > top )
            {
                top = bottomY;
            }
            if ( topY < bottom )
            {
                bottom = topY;
            }
            if ( bottomY < bottom )
            {
                bottom = bottomY;
            }
        }
        // The union is axis-aligned in device space, whatever the shape of the quads it covers.
        ASRectangle rect = new ASRectangle( left, bottom, right, top );
        ASQuad quad = new ASQuad( rect );

        return quad;
    }

    /**
     * Utility function that takes a List of PdfCharacters and returns a List of ASQuads (in Device Space)
     * that represent the bounding area for all the Characters in the List.
     *
     * @param characters the List of Characters.
     * @return A List of ASQuads, in Device Space, that define the bounding
     * area for all the Object's Characters.
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */

    public static List<ASQuad> createBoundingQuads( List<PDFCharacter> characters )
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Non-rotated spans wait in horizontalQuads and are merged into one quad. Rotated or
        // skewed spans each keep their own quad. An empty input yields an empty list.
        ArrayList<ASQuad> quads = new ArrayList<ASQuad>();
        ArrayList horizontalQuads = new ArrayList();
        TextRun currentRun = null;
        ASMatrix textSpaceToDeviceSpaceCTM = null;
        int startIndex = 0;
        int currentIndex = 0;
        for ( PDFCharacter character : characters )
        {
            if ( null == currentRun )
            {
                currentRun = character.getTextRun();
                // The transform is taken from the run that starts the span and is used for every
                // character in that span.
                textSpaceToDeviceSpaceCTM = currentRun.getTextSpaceToDeviceSpaceCTM();
                startIndex = character.getIndex();
                currentIndex = startIndex;
            }
            else if ( character.getTextRun() == currentRun && (character.getIndex() == currentIndex + 1 ) )
            {
                // The character is in the same run. The end of this contiguous text string is extended
                currentIndex++;
            }
            else
            {
                // The character is in a different TextRun or not contiguous. This is the point at which we
                // finalize the quad representing the previous run.
                ASQuad textSpaceQuad = currentRun.getTextSpaceBoundingQuad( startIndex, ( currentIndex - startIndex ) + 1, false );
                ASQuad deviceSpaceQuad = textSpaceQuad.transform( textSpaceToDeviceSpaceCTM );
                if ( currentRun.isRotatedOrSkewed() )
                {
                    // Pending horizontal quads are emitted before the rotated one so the output
                    // keeps the order of the input.
                    if ( ! horizontalQuads.isEmpty() )
                    {
                        if ( horizontalQuads.size() > 1 )
                        {
                            quads.add( unionQuad( horizontalQuads ) );
                        }
                        else
                        {
                            quads.add( (ASQuad)horizontalQuads.get(0) );
                        }
                        horizontalQuads.clear();
                    }
                    quads.add( deviceSpaceQuad );
                }
                else
                {
                    horizontalQuads.add( deviceSpaceQuad );
                }
                currentRun = character.getTextRun();
                textSpaceToDeviceSpaceCTM = currentRun.getTextSpaceToDeviceSpaceCTM();
                startIndex = character.getIndex();
                currentIndex = startIndex;
            }
        }
        if ( null != currentRun )
        {
            // The last span is never closed inside the loop, so it is emitted here.
            ASQuad textSpaceQuad = currentRun.getTextSpaceBoundingQuad( startIndex, ( currentIndex - startIndex ) + 1, false );
            ASQuad deviceSpaceQuad = textSpaceQuad.transform( textSpaceToDeviceSpaceCTM );
            if ( currentRun.isRotatedOrSkewed() )
            {
                if ( ! horizontalQuads.isEmpty() )
                {
                    if ( horizontalQuads.size() > 1 )
                    {
                        quads.add( unionQuad( horizontalQuads ) );
                    }
                    else
                    {
                        quads.add( (ASQuad)horizontalQuads.get(0) );
                    }
                    horizontalQuads.clear();
                }
                quads.add( deviceSpaceQuad );
            }
            else
            {
                horizontalQuads.add( deviceSpaceQuad );
            }
            // Flushes horizontal quads still pending after the last span.
            if ( ! horizontalQuads.isEmpty() )
            {
                if ( horizontalQuads.size() > 1 )
                {
                    quads.add( unionQuad( horizontalQuads ) );
                }
                else
                {
                    quads.add( (ASQuad)horizontalQuads.get(0) );
                }
            }
        }

        return quads;
    }

    /**
     *  Utility function that returns the boundingQuad for a single Character.
     *
     * @return An ASQuad, in Device Space, that defines the bounding
     * area for the character.
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     * @throws PDFSecurityException
     */
    public ASQuad getBoundingQuad()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        TextRun currentTextRun = this.getTextRun();
        // One-character span starting at this character's index in its run.
        ASQuad textSpaceQuad = currentTextRun.getTextSpaceBoundingQuad( this.getIndex() , 1, false );
        ASMatrix textSpaceToDeviceSpaceCTM = currentTextRun.getTextSpaceToDeviceSpaceCTM();
        ASQuad deviceSpaceQuad = textSpaceQuad.transform( textSpaceToDeviceSpaceCTM );
        return deviceSpaceQuad;
    }

    //This function checks for a character's base character and chosen replacement character (if any),
    //looks the replacement up in the private use area substitution tables and returns its mapping,
    //or -1 if there is none.
        public static int getPUASubstituteHost(char basechar, char replacement)
    {

        // Only replacements in the private use area U+E000..U+F8FF are looked up. Any other value
        // returns -1.
        if (replacement >= 0xE000 && replacement <= 0xF8FF)
        {
            PuaSubstituteTable thisTable = null;
            for( int i = 0; i < puaSubstituteTables.length; ++i)
            {
                // The first table whose base range and PUA range both contain the pair is used.
                if ( (basechar <=  puaSubstituteTables[i].baseEnd) &&
                     (basechar >=  puaSubstituteTables[i].baseStart) &&
                     (replacement <= puaSubstituteTables[i].puaEnd) &&
                     (replacement >= puaSubstituteTables[i].puaStart) )
                {
                    thisTable = puaSubstituteTables[i];
                    break;
                }
            }

            if ((thisTable != null) && (thisTable.substitutes.length > 0) )
            {
                // Indexed by offset from puaStart, e.g. 0xF705 with a Thai base gives
                // substitutes[5] = 0x0e48.
                return thisTable.substitutes[ replacement - thisTable.puaStart];
            }
        }
        return -1;
    }

    // Corrected values of the substitutions when Combining CIDs are used
    private static final int[] substituteCodes = {0x0e10, 0x0e34, 0x0e35, 0x0e36, 0x0e37,
                                                  0x0e48, 0x0e49, 0x0e4a, 0x0e4b, 0x0e4c,
                                                  0x0e48, 0x0e49, 0x0e4a, 0x0e4b, 0x0e4c,
                                                  0x0e0d, 0x0e31, 0x0e4d, 0x0e47, 0x0e48,
                                                  0x0e49, 0x0e4a, 0x0e4b, 0x0e4c, 0x0e38,
                                                  0x0e39, 0x0e3a};

    private static PuaSubstituteTable[] puaSubstituteTables =
        {
            // Thai base characters mapped from the private use area range 0xf700..0xf71a
            new PuaSubstituteTable( 0x0e00, 0x0e7f, 0xf700, 0xf71a, substituteCodes )
        };

    /**
     * The list passed in is modified: a character merged into the previous one is removed from it.
     */
    public static String createUnicodeString( final ArrayList chars )
        throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException
    {
        StringBuilder unicodeString = new StringBuilder();

        int size = chars.size();
        for( int i = 0; i < size; ++i )
        {
            PDFCharacter c = (PDFCharacter)chars.get( i );

            //The base char is taken from the next char, or from the previous one for the last char.

            PDFCharacter replacedChar = c;

            //If the's only one char in this run...
            PDFCharacter nextChar = null;
            if (i < (size - 1) )
                nextChar  = (PDFCharacter)chars.get( i+1);

            // The host character is the next one, or the previous one for the last character. A
            // single character is its own host.
            if (size > 1)
                if ( i == (size - 1) )
                    replacedChar = (PDFCharacter)chars.get( i - 1);
                else
                    replacedChar = (PDFCharacter)chars.get( i + 1);

            char[] ch0 = c.getUnicodeString().toCharArray();

            if (replacedChar.getUnicodeString().length() != 0)
                for ( int j = 0; j < ch0.length; j++)
                {
                    int unicodeChar = getPUASubstituteHost( replacedChar.getUnicodeString().charAt( 0 ), ch0[j] );
                    if (unicodeChar != -1)
                        ch0[j] = (char) unicodeChar;
                        //Is this a Thai character...
                        char ch = ch0[0];



                    if (nextChar != null)
                    {
                        if ( (ch >= 0x0e00) && (ch <= 0x0e7f) )
                        {
                            char nextCh = nextChar.getUnicodeString().charAt( 0 );
                            if (ch == 0x0e4d) //Thai Character NIKHAHIT
                            {
                                if (nextCh == 0x0e32) // .. if next char is AA
                                {
                                    // NIKHAHIT followed by AA becomes SARA AM. The AA entry is
                                    // removed and size is reduced so the loop bound follows the
                                    // shortened list.
                                    ch0[j] = (char) 0x0e33;
                                    //Remove the next char, it is now merged into this one
                                    chars.remove( i + 1 );
                                    --size;
                                }
                            }
                        }
                    }
                }

            unicodeString.append( ch0 );
        }

        return unicodeString.toString();
    }

    /**
     * Method takes the (predominately) unicode integer code and returns its first value as a char.
     *
     * @param intCharArray int[]
     * @return char
     */
    public char getUnicodeChar( final int[] intCharArray)
    {
        // Needs at least one element. The cast keeps only the low 16 bits of the value.
        char unicodeChar = (char) intCharArray[0];

        return unicodeChar;
    }

    /**
     * Method to determine if a character has regional script specification. The whole array
     * must be passed (not just one element); the last value other than -1 is checked.
     * @param chars int[]
     * @return CharacterScript
     */

    public CharacterScript getCharacterScript( final int[] chars )
    {
        CharacterScript charType;

        //Assume Roman (NA)
        charType = CharacterScript.ROMAN;

        char ch1 = 0;
        // The last value other than -1 decides. An empty array or one holding only -1 leaves 0,
        // which classifies as ROMAN.
        for ( int j = 0; j < chars.length; j++ )
        {
            if (chars[j] != -1)
                ch1 = (char) chars[j];
        }

        char[] ch0 = new char[chars.length];
        for ( int j = 0; j < chars.length; j++ )
        {
            ch0[j] = (char) chars[j];
        }
         // Ranges are tested in order; values outside every listed range fall through as ROMAN.
         if (ch1 <= 0x007F)
        {
            //ROMAN Latin ASCII
            charType = CharacterScript.ROMAN;
            return charType;
        }
        else
        if ((ch1 >= 0x600) && (ch1 <= 0x6FF)
          || (ch1 >= 0x750) && (ch1 <= 0x77F)
          || (ch1 >= 0xFB50) && (ch1 <= 0xFDFF)
          || (ch1 >= 0xFE70) && (ch1 <= 0xFEFF))

        {
            // Arabic = Arabic (plus extensions) + Arabic Presentation Form-A + Arabic Presentation Form-B
            charType = CharacterScript.ARABIC;
            return charType;
        }
        else
        if ((ch1 >= 0x590) && (ch1 <= 0x5FF))
        {
            // Hebrew
            charType = CharacterScript.HEBREW;
            return charType;
        }
         else
        if ((ch1 >= 0x0e00) && (ch1 <= 0x0e7f))
         {
            // Thai
            charType  = CharacterScript.THAI;
            return charType;
        }
        else
            // Combining diacritical marks
            if ((ch1 >= 0x300) && (ch1 <= 0x036F)
            || (ch1 >= 0x1DC0 && ch1 <= 0x1DFF)
            || (ch1 >= 0x20D0 && ch1 <= 0x20FF)
            || (ch1 >= 0xfe20 && ch1 <= 0xFE2F))
        {
            // Combining marks get UNKNOWN rather than a script of their own.
            charType = CharacterScript.UNKNOWN;
        }

        return charType;
    }

    public CharacterScript getScript()
    {
        return this.script;
    }

    public boolean isRTL()
    {
        return this.rtl;
    }

    public int compareTo( Object object )
    {
        if (! (object instanceof PDFCharacter) )
        {
            // Comparing with anything other than a PDFCharacter throws rather than returning an
            // order.
            throw new PDFRuntimeException( "Expected comparisons only of objects of class Character" );
        }
        PDFCharacter otherCharacter = (PDFCharacter) object;
        // Ordered only by sequence. Characters with equal sequence compare as 0 whatever their
        // position or text.
        if ( this.sequence < otherCharacter.sequence )
        {
            return -1;
        }
        if ( this.sequence > otherCharacter.sequence )
        {
            return 1;
        }
        return 0;
    }

}
