package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;

/**
 * This class contains the methods to find the adjacency of two lines
 *
 */

class LineAdjacencyInfo extends AdjacencyInfo
{
    private double xDistance;

    private double fontSize;

    /**
     * Parameterized constructor to compute the adjacency of the given
     * pdfCharacters
     *
     * @param c1 The first of the two characters to compare
     * @param c2 The second of the two characters to compare
     *
     * @throws PDFIOException PDFIOException.
     * @throws PDFSecurityException PDFSecurityException.
     * @throws PDFInvalidDocumentException PDFInvalidDocumentException.
     */
    public LineAdjacencyInfo(PDFCharacter c1, PDFCharacter c2, Wordafier wordafier)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // All fields are computed here, so they are valid as soon as the object exists.
        computeAdjacency(c1, c2, wordafier);
    }

    /**
     * Compute the adjacency of the two characters and stores the data members
     * of the class.
     *
     * @param leftChar The first of the two characters to compare
     * @param rightChar The second of the two characters to compare
     *
     * @throws PDFIOException PDFIOException.
     * @throws PDFSecurityException PDFSecurityException.
     * @throws PDFInvalidDocumentException PDFInvalidDocumentException.
     */
    void computeAdjacency(PDFCharacter leftChar, PDFCharacter rightChar, Wordafier wordafier)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {

        double fontSize = 0.0;
        double vSpace = 0.0;
        double hSpace = 0.0;
        double xDistance = 0.0;
        double yDistance = 0.0;

        // if the two characters belong to the same group
        if (leftChar.getTextRun() == rightChar.getTextRun())
        {
            // Here vSpace is the space-character height, which bounds y, and hSpace is the
            // vertical font size, which bounds x, both taken from leftChar for a shared run.
            vSpace = Math.abs(leftChar.getSpaceCharHeight());
            hSpace = leftChar.getVerticalFontSize();
        }
        else // else they belong to different groups
        {
            // find the lesser of the two space heights
            double leftHSpace = leftChar.getSpaceCharHeight();
            double rightHSpace = rightChar.getSpaceCharHeight();
            // The minimum is taken on signed heights before abs is applied; for example, -8 and
            // -10 give -10, so yMax is 5.
            vSpace = leftHSpace < rightHSpace ? leftHSpace : rightHSpace;
            // find the lesser of the two vertical font sizes
            double leftVSpace = leftChar.getVerticalFontSize();
            double rightVSpace = rightChar.getVerticalFontSize();
            hSpace = leftVSpace < rightVSpace ? leftVSpace : rightVSpace;
        }
        // consider pixel distances that are within 0.5 of spaceHeight as being near enough
        double yMax = 0.5 * Math.abs(vSpace);
        // consider pixel distances that are within 0.2 of the vertical font size as being near enough
        double xMax = 0.2 * hSpace;

        // get the x and y pixel distances between the two characters

        yDistance = leftChar.getYDistanceTo(rightChar);
        xDistance = leftChar.getXDistanceTo(rightChar);

        // The stored x distance is the absolute value, and the line font size is hSpace.
        setXDistance(Math.abs(xDistance));
        // set the font size of current line
        setFontSize(hSpace);

        // set the initial conditions for y Adjacency
        setYAdjacency(YAdjacency.None);

        // if yDistance is non-negative
        if (yDistance >= 0)
        {
            // check if y distance is within 0.5 of the space height
            if (yDistance <= yMax)
            {
                // A non-negative gap of at most half the space height puts rightChar below
                // leftChar.
                setYAdjacency(YAdjacency.Next_Char_To_Bottom);
            }
        }
        else  //yDistance is negative
        {
            // A negative distance means overlap. Up to the space height counts as below, up to the
            // height plus yMax as above, and beyond that the distance is measured again from
            // rightChar.
            if (Math.abs(yDistance) <= leftChar.getSpaceCharHeight())
            {
                setYAdjacency(YAdjacency.Next_Char_To_Bottom);
            }
            else if (Math.abs(yDistance) < (leftChar.getSpaceCharHeight() + yMax))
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
                        setYAdjacency(YAdjacency.Next_Char_To_Top);
                    }
                }
                else
                {
                    if (Math.abs(yDistance) <= rightChar.getSpaceCharHeight())
                    {
                        setYAdjacency(YAdjacency.Next_Char_To_Top);
                    }
                    else if (Math.abs(yDistance) <= (rightChar.getSpaceCharHeight() + yMax))
                    {
                        setYAdjacency(YAdjacency.Next_Char_To_Bottom);
                    }
                }
            }
        }

        // The x tests follow the same overlap scheme, using widths and xMax.
        setXAdjacency(XAdjacency.None);
        if (xDistance >= 0)
        {
            if (xDistance <= xMax)
            {
                setXAdjacency(XAdjacency.Next_Char_To_Right);
            }
            else
            {
                // no adjacency
            }
        }
        else // xDistance is negative
        {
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
                xDistance = rightChar.getXDistanceTo(leftChar);
                if (xDistance > 0)
                {
                    if (xDistance <= xMax)
                    {
                        setXAdjacency(XAdjacency.Next_Char_To_Left);
                    }
                }
                else // xDistance is not positive
                {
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
                }
            }
        }

        // Lines are adjacent only when both directions found adjacency.
        boolean b = (getYAdjacency() != YAdjacency.None) &&
                    (getXAdjacency() != XAdjacency.None);
        setAdjacencyFlag(b);
    }
    /**
     * Set the xDistance
     *
     * @param xDistance x distance between the two characters
     */
    public void setXDistance(double xDistance)
    {
        this.xDistance = xDistance;
    }
    /**
     * Get the x distance between the two characters
     *
     * @return x distance between the two characters
     *
     */
    public double getXDistance()
    {
        return xDistance;
    }

    /**
     * Set the font size
     *
     * @param fontSize font size of the current line
     */
    public void setFontSize(double fontSize)
    {
        this.fontSize = fontSize;
    }

    /**
     * Get the font size of the current line
     *
     * @return font size of the current line
     *
     */
    public double getFontSize()
    {
        return fontSize;
    }

}
