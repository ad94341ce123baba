/*
 * Calls the private reorderBidi step of Wordafier by reflection with a single right-to-left word
 * and checks that the word comes back once.
 */
package com.adobe.pdfjt.services.textextraction.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.pdfjt.pdf.content.processor.TextObjectList;
import com.adobe.pdfjt.services.textextraction.Word;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WordafierTest
{
    @Test
    void singleRightToLeftWordIsKeptOnce() throws Exception
    {
        Wordafier wordafier = new Wordafier(1, new TextObjectList(false), null, false);
        // The lookup names the ArrayList parameter type exactly, and a List parameter would not
        // match it.
        Method reorderBidi = Wordafier.class.getDeclaredMethod("reorderBidi", ArrayList.class);
        reorderBidi.setAccessible(true);
        ArrayList<Word> words = new ArrayList<>();
        words.add(new Word(new ArrayList<>(), "\u05e9\u05dc\u05d5\u05dd", 1));

        List<?> reordered = (List<?>) reorderBidi.invoke(wordafier, words);

        // A size of 1 shows that reordering neither dropped nor repeated the lone word.
        assertEquals(1, reordered.size());
    }
}
