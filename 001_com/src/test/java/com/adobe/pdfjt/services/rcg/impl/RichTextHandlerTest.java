/*
 * Feeds small rich text bodies through the span style handler and compares the text saved in each
 * style entry, in order.
 */
package com.adobe.pdfjt.services.rcg.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Splits rich text into style entries with RichTextHandler.SpanStyleHandler.getStyleSet.
 */
class RichTextHandlerTest
{
    private static List<String> texts(String richText)
    {
        // SpanStyleHandler is an inner class, so it needs an enclosing RichTextHandler instance.
        HashMap<Integer, HashMap<String, String>> set =
            new RichTextHandler().new SpanStyleHandler().getStyleSet(richText);
        List<String> texts = new ArrayList<String>();
        // Entries are keyed 0 to size minus 1, and the loop relies on that to read them in order.
        for (int i = 0; i < set.size(); i++)
        {
            texts.add(set.get(i).get(RichTextHandler.TEXT));
        }
        return texts;
    }

    @Test
    void keepsTextDeliveredInSeveralChunks()
    {
        // A parser may report the text around the entity reference in separate chunks; they must
        // end up in one entry.
        assertEquals(List.of("a&b"), texts("<body><p>a&amp;b</p></body>"));
    }

    @Test
    void savesPlainTextBeforeAnElementOnce()
    {
        assertEquals(List.of("abc"), texts("<body><p>abc<br/></p></body>"));
    }

    @Test
    void savesSpanTextBeforeAnElementOnce()
    {
        assertEquals(List.of("a"), texts("<body><p><span>a</span><br/></p></body>"));
    }

    @Test
    void savesTextBetweenSpanAndElement()
    {
        // Text after a closed span and before the br forms its own entry, following the span's
        // entry.
        assertEquals(List.of("a", "b"), texts("<body><p><span>a</span>b<br/></p></body>"));
    }
}
