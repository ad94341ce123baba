package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class contains the methods to find the adjacency of two characters with
 * in a word
 *
 */
class WordAdjacencyInfo extends AdjacencyInfo
{
    private double fontSize;

    private double yDistance;

    /**
     * Constructor to initialize the data members and compute the adjacency
     *
     * @param leftChar The first of the two characters to compare
     * @param rightChar The second of the two characters to compare
     * @param adjacencyChars The list of the previous characters which
     *                         contains the spaces (if any) in the current
     *                         word before leftChar and rightChar and will be
     *                         used to compute adjacency of these chars.
     *
     * @throws PDFIOException PDFIOException.
     * @throws PDFSecurityException PDFSecurityException.
     * @throws PDFInvalidDocumentException PDFInvalidDocumentException.
     */
    WordAdjacencyInfo(PDFCharacter leftChar,
                      PDFCharacter rightChar,
                      ArrayList<PDFCharacter> adjacencyChars,
                      Wordafier wordafier)
            throws PDFIOException, PDFSecurityException,
                   PDFInvalidDocumentException
    {
        // All fields are computed here, so they are valid as soon as the object exists.
        computeAdjacency(leftChar, rightChar, adjacencyChars, wordafier);
    }

    /**
     * Compute the adjacency of the two characters and stores the data members
     * of the class.
     *
     * @param leftChar The first of the two characters to compare
     * @param rightChar The second of the two characters to compare
     * @param adjacencyChars The list of the previous characters which
     *                         contains the spaces (if any) in the current
     *                         word before leftChar and rightChar and will be
     *                         used to compute adjacency of these chars.
     *
     * @throws PDFIOException PDFIOException.
     * @throws PDFSecurityException PDFSecurityException.
     * @throws PDFInvalidDocumentException PDFInvalidDocumentException.
     */
    private void computeAdjacency(PDFCharacter leftChar,
                                  PDFCharacter rightChar,
                                  ArrayList<PDFCharacter> adjacencyChars,
                                  Wordafier wordafier)
            throws PDFIOException, PDFSecurityException,
                   PDFInvalidDocumentException
    {
        double hSpace = 0.0;
        double vSpace = 0.0;
        double fontSize = 0.0;
        double xDistance = 0.0;
        double yDistance = 0.0;

        // create a character classifier
        CharacterClassifier cc = new CharacterClassifier();

        // if the two characters belong to the same group
        if (leftChar.getTextRun() == rightChar.getTextRun())
        {
            // Characters of the same text run share one space width and vertical size, taken from
            // leftChar.
            hSpace = wordafier.getSpaceWidth(leftChar);
            vSpace = leftChar.getVerticalFontSize();
        }
        else // else they belong to different groups
        {
            // Both indices are meaningful only if adjacencyChars is sorted by
            // Wordafier.coordinateOrder. A character missing from the list yields a negative
            // insertion point.
            int rightIndex = Collections.binarySearch(adjacencyChars,
                    rightChar, Wordafier.coordinateOrder);
            int leftIndex = Collections.binarySearch(adjacencyChars,
                    leftChar, Wordafier.coordinateOrder);

            // chars are not contiguous
            PDFCharacter adjChar = null;
            // A gap of 2 means exactly one character lies between them, at the mean index; for
            // example, indices 4 and 6 check index 5.
            if (Math.abs(rightIndex - leftIndex) == 2)
            {
                // if the char in between them is a word char use it's hSpace
                adjChar = adjacencyChars.get((rightIndex + leftIndex) / 2);
                if (cc.isWordChar(adjChar) == true)
                {
                    hSpace = wordafier.getSpaceWidth(adjChar);
                }
            }
            // otherwise use the lesser of the two hspaces
            if (hSpace == 0.0)
            {
                // Also reached when the middle character's own space width is 0.
                double leftHSpace = wordafier.getSpaceWidth(leftChar);
                double rightHSpace = wordafier.getSpaceWidth(rightChar);
                hSpace = leftHSpace < rightHSpace ? leftHSpace : rightHSpace;
            }
            // find the lesser of the two vspaces
            double leftVSpace = leftChar.getVerticalFontSize();
            double rightVSpace = rightChar.getVerticalFontSize();
            vSpace = leftVSpace < rightVSpace ? leftVSpace : rightVSpace;
        }

        // fontsize is taken to be the vertical font size
        fontSize = vSpace;

        // consider pixel distances that are within 0.5 of a space width as being near enough
        double xMax = 0.5 * hSpace;
        // consider pixel distances that are within 0.2 of the vertical font size as being near enough
        double yMax = 0.2 * vSpace;

        // get the x and y pixel distances between the two characters
        xDistance = leftChar.getXDistanceTo(rightChar);
        yDistance = leftChar.getYDistanceTo(rightChar);

        // take the absolute value of yDistance
        double absYDistance = Math.abs(yDistance);

        // set the yDistance and fontSize
        setYDistance(absYDistance);
        // The stored y distance is the absolute value, and the font size is the vSpace chosen
        // above.
        setFontSize(fontSize);

        // initially assume the two characters are not adjacent.
        setXAdjacency(XAdjacency.None);

        // x distance is non-negative
        if (xDistance >= 0)
        {
            // A positive gap of at most half a space means rightChar follows leftChar.
            if (xDistance <= xMax)
            {
                // left char comes immediately before right
                setXAdjacency(XAdjacency.Next_Char_To_Right);
            }
            else
            {
                // no adjacency
            }
        }
        else // xDistance is negative
        {
            // get the width of leftChar
            double leftWidth = leftChar.getWidth();

            xDistance = Math.abs(xDistance);
            if (xDistance <= leftWidth)
            {
                setXAdjacency(XAdjacency.Next_Char_To_Right);
            }
            else if (xDistance < (leftWidth + xMax))
            {
                setXAdjacency(XAdjacency.Next_Char_To_Left);
            }
            else // get xDistance from the right char
            {
                // The test is repeated from rightChar's side with the roles swapped, using
                // rightChar's width.
                xDistance = rightChar.getXDistanceTo(leftChar);
                // x distance from the right char is positive
                if (xDistance > 0)
                {
                    if (xDistance <= xMax)
                    {
                        setXAdjacency(XAdjacency.Next_Char_To_Left);
                    }
                    else
                    {
                        // no adjacency
                    }
                }
                else // xDistance is not positive
                {
                    // get the width of rightChar
                    double rightWidth = rightChar.getWidth();

                    xDistance = Math.abs(xDistance);
                    if (xDistance <= rightWidth)
                    {
                        setXAdjacency(XAdjacency.Next_Char_To_Left);
                    }
                    else if (xDistance <= (rightWidth + xMax))
                    {
                        setXAdjacency(XAdjacency.Next_Char_To_Right);
                    }
                    else
                    {
                        // no adjacency
                    }
                }
            }
        }

        // find if the two characters are on same line
        boolean onSameLine = true;
        // Characters are on the same line when their vertical offset is within a fifth of the font
        // size.
        if (absYDistance <= yMax)
        {
            onSameLine = true;
        }
        else
        {
            onSameLine = false;
        }

        // This flag stands only when the centres are not aligned in y; otherwise it is replaced
        // below.
        boolean b = (getXAdjacency() != XAdjacency.None) &&
                      onSameLine;
        setAdjacencyFlag(b);

        // if the centres of the two characters are aligned in the y direction
        // then check for y adjacency
        if (leftChar.areCentersAlignedinYDir(rightChar))
        {
            if (yDistance >= 0)
            {
                if (yDistance <= yMax)
                {
                    // right char comes immediately after left
                    setYAdjacency(YAdjacency.Next_Char_To_Bottom);
                }
                else
                {
                    // no adjacency
                }
            }
            else // neg values of yDistance
            {
                // get the height of leftChar
                double leftCharHeight = Math.abs(leftChar.getSpaceCharHeight());

                // The same overlap scheme as for x, with the space-character height in place of
                // the width.
                yDistance = Math.abs(yDistance);
                if (yDistance <= leftCharHeight)
                {
                    setYAdjacency(YAdjacency.Next_Char_To_Bottom);
                }
                else if (yDistance < Math.abs(leftChar.getSpaceCharHeight() + yMax))
                {
                    setYAdjacency(YAdjacency.Next_Char_To_Top);
                }
                else // get yDistance from the right char
                {
                    yDistance = rightChar.getYDistanceTo(leftChar);
                    if (yDistance > 0)
                    {
                        if (yDistance <= yMax)
                        {
                            // left char comes immediately below right
                            setYAdjacency(YAdjacency.Next_Char_To_Top);
                        }
                        else
                        {
                            // no adjacency
                        }
                    }
                    else // neg values of yDistance
                    {
                        // the height of the left char is used here as well
                        double rightCharHeight = Math.abs(leftChar.getSpaceCharHeight());

                        yDistance = Math.abs(yDistance);
                        if (yDistance <= rightCharHeight)
                        {
                            setYAdjacency(YAdjacency.Next_Char_To_Top);
                        }
                        else if (yDistance <= (rightCharHeight + yMax))
                        {
                            setYAdjacency(YAdjacency.Next_Char_To_Bottom);
                        }
                    }
                }
            }

            // Here the same-line test no longer counts: x and y adjacency must both be set.
            b = (getXAdjacency() != XAdjacency.None) &&
                (getYAdjacency() != YAdjacency.None);
            setAdjacencyFlag(b);
        }
    }

    /**
     * Set the font size
     *
     * @param fontSize font size to set
     */
    public void setFontSize(double fontSize)
    {
        this.fontSize = fontSize;
    }

    /**
     * Get the font size of the character
     *
     * @return font size of the character
     *
     */
    public double getFontSize()
    {
        return fontSize;
    }
    /**
     * Set the YDistance
     *
     * @param yDistance YDistance to set
     */
    public void setYDistance(double yDistance)
    {
        this.yDistance = yDistance;
    }

    /**
     * Get the YDistance of the character
     *
     * @return YDistance of the character
     *
     */
    public double getYDistance()
    {
        return yDistance;
    }
}
