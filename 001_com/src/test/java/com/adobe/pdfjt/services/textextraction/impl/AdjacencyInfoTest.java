package com.adobe.pdfjt.services.textextraction.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.pdf.content.processor.PDFCharacter;
import com.adobe.pdfjt.pdf.content.processor.TextObjectList;

import org.junit.jupiter.api.Test;

class AdjacencyInfoTest
{
    /** A character of space height 10 and font size 10, at the given y distance from any other. */
    private static PDFCharacter character(final double yDistance)
    {
        return new PDFCharacter(null, 0, new byte[] {0x41}, new ASCoordinate(0, 0), new ASCoordinate(10, 0), 0)
        {
            @Override public double getSpaceCharHeight() { return 10.0; }
            @Override public double getVerticalFontSize() { return 10.0; }
            @Override public double getXDistanceTo(PDFCharacter other) { return 0.0; }
            @Override public double getYDistanceTo(PDFCharacter other) { return yDistance; }
            @Override public boolean areCentersAlignedinYDir(PDFCharacter other) { return true; }
        };
    }

    @Test
    void overlapFollowsTheSameDirectionsAsTheXTests() throws Exception
    {
        // Overlap within the space height: the next character is below, like Next_Char_To_Right for x.
        LineAdjacencyInfo near = new LineAdjacencyInfo(character(-1.0), character(1.0), null);
        assertEquals(AdjacencyInfo.YAdjacency.Next_Char_To_Bottom, near.getYAdjacency());

        // Overlap past the space height by less than half of it: the next character is above.
        LineAdjacencyInfo past = new LineAdjacencyInfo(character(-12.0), character(12.0), null);
        assertEquals(AdjacencyInfo.YAdjacency.Next_Char_To_Top, past.getYAdjacency());
    }

    @Test
    void wordOverlapFollowsTheSameDirectionsAsTheXTests() throws Exception
    {
        Wordafier wordafier = new Wordafier(1, new TextObjectList(false), null, false)
        {
            @Override double getSpaceWidth(PDFCharacter character) { return 10.0; }
        };
        WordAdjacencyInfo near = new WordAdjacencyInfo(character(-1.0), character(1.0), null, wordafier);
        assertEquals(AdjacencyInfo.YAdjacency.Next_Char_To_Bottom, near.getYAdjacency());

        WordAdjacencyInfo past = new WordAdjacencyInfo(character(-11.0), character(11.0), null, wordafier);
        assertEquals(AdjacencyInfo.YAdjacency.Next_Char_To_Top, past.getYAdjacency());
    }
}
