/*
 * Checks that break finding on two empty word maps still yields one group, keyed "1", that holds
 * no words.
 */
package com.adobe.pdfjt.services.readingorder.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class FindHVBreaksTest
{
    @Test
    void pageWithoutWordsGivesTheSingleFallbackGroup() throws Exception
    {
        FindHVBreaks breaks = new FindHVBreaks();
        breaks.processDetermineBreaks(new TreeMap<Double, SortedWord>(), new TreeMap<Double, SortedWord>());
        assertEquals(1, breaks.allGroupsWithPrior.size());
        assertEquals(0, breaks.allGroupsWithPrior.get("1").getWords().size());
    }
}
