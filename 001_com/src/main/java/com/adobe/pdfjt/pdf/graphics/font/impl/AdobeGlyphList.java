/*
 * Resolves glyph names to Unicode values and back through one shared instance and three tables
 * consulted in a fixed order: a hard-coded table of 16 base names, a name-to-code table, and a
 * name-to-code-list table, the last two supplied by GlyphNames. toUnicode stops at the first table
 * that knows the name and otherwise falls back to U+FFFD. fromUnicode scans every entry of all
 * three tables and gathers each name whose value matches. The two hasGlyphName overloads only test
 * whether any of the three tables holds the name as a key.
 */
package com.adobe.pdfjt.pdf.graphics.font.impl;

import com.adobe.fontengine.font.opentype.GlyphNames;
import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The AdobeGlyphList contains mapping information for all Adobe glyphs. It is
 * used primarily for converting glyph names into unicode characters.
 */
public class AdobeGlyphList
{
    /**
     * This must stay declared before instance, because static initializers run in text order and
     * the constructor replaces this empty map; placed after instance, this initializer would
     * overwrite the loaded list with an empty map.
     */
    private static Map<String, Integer> glyphCodes    = new HashMap<String, Integer>();

    private static Map<String, List<Integer>> multiGlyphCodes = new HashMap<String, List<Integer>>();

    /**
     * Created during class initialization; its constructor loads both static tables and fills the
     * base table.
     */
    private static AdobeGlyphList       instance      = new AdobeGlyphList();

    /**
     * Instance-owned table of base names, checked before the two static tables.
     */
    private HashMap<String, Integer>    baseCodes     = new HashMap<String, Integer>();

    private AdobeGlyphList()
    {
        glyphCodes = GlyphNames.getAdobeGlyphNameList();
        multiGlyphCodes = GlyphNames.getAdobeGlyphNameListMulti();
        populateBaseCodes(baseCodes);
    }

    public static AdobeGlyphList get()
    {
        return instance;
    }

    /**
     * Null gives false; otherwise the name counts if any of the three tables has it as a key.
     */
    public static boolean hasGlyphName(final ASName glyphName)
    {
        boolean hasGlyphName = false;
        if (glyphName != null)
        {
            final String name = glyphName.asString();
            hasGlyphName = instance.baseCodes.containsKey(name)
                    || glyphCodes.containsKey(name)
                    || multiGlyphCodes.containsKey(name);
        }
        return hasGlyphName;
    }

    public static boolean hasGlyphName(final String glyphName)
    {
        boolean hasGlyphName = false;
        if (glyphName != null)
        {
            final String name = glyphName;
            hasGlyphName = instance.baseCodes.containsKey(name)
                    || glyphCodes.containsKey(name)
                    || multiGlyphCodes.containsKey(name);
        }
        return hasGlyphName;
    }

    /**
     * Maps a glyph name to a unicode value.
     * 
     * @param glyphName The glyph name
     * @return The unicode value
     */
    public char[] toUnicode(final ASName glyphName)
    {
        // A null glyphName returns null; any non-null name returns at least one char, which is
        // U+FFFD when no table knows the name.
        char[] ucValue = null;
        if (glyphName != null)
        {
            final String name = glyphName.asString();

            Integer code = baseCodes.get(name);

            // The glyph name may be one of the base names
            // 0-9 [ ] , - . apple
            if (code != null)
            {
                ucValue = new char[1];
                ucValue[0] = (char) code.intValue();
            }
            // Otherwise it should be an AdobeGlyphList lookup
            else
            {
                code = glyphCodes.get(name);
                if (code != null)
                {
                    ucValue = new char[1];
                    ucValue[0] = (char) code.intValue();
                }
                else
                {
                    List<Integer> list = multiGlyphCodes.get(name);
                    // An empty list is treated like a missing one and so ends in U+FFFD; otherwise
                    // each value becomes one char, narrowed by the cast.
                    if (list != null && !list.isEmpty()){
                    	 int size = list.size();
                         ucValue = new char[size];
                         for (int i = 0; i < list.size(); i++ )
                         {
                             ucValue[i] = (char)list.get(i).intValue();
                         }
                    }
                }
            }
            if (ucValue == null)
            {
                ucValue = new char[1];
                ucValue[0] = '\ufffd';
            }
        }
        return ucValue;
    }

    /**
     * Maps a unicode value to a glyph name.
     * 
     * @param unicode The unicode value
     * @return The glyph name
     */
    public ASName[] fromUnicode(final char unicode)
    {
        final ArrayList<ASName> nameList = new ArrayList<ASName>();
        // Boxing lets Integer.equals compare by value against the table entries; for example, '0'
        // becomes 48 and matches the base name "0" along with any other entry mapped to 48.
        final Integer unicodeVal = Integer.valueOf(unicode);

        // One list passes through all three collectors, so base names come first, then single-code
        // names, then multi-code names, each group in its map's iteration order.
        ArrayList<ASName> nList = collectSingleMatches(unicodeVal, baseCodes
                .entrySet(), nameList);
        nList = collectSingleMatches(unicodeVal, glyphCodes.entrySet(), nList);
        nList = collectMultiMatches(unicodeVal, multiGlyphCodes.entrySet(),
                nList);

        final int size = nList.size();
        final ASName[] nameArray = new ASName[size];
        for (int i = 0; i < size; i++)
        {
            nameArray[i] = nList.get(i);
        }

        return nameArray;
    }

    /**
     * Each value is the code point of the name's own character; for example, "0" is 48 and "[" is
     * 91.
     */
    private static void populateBaseCodes(final HashMap<String, Integer> baseCodes)
    {
        baseCodes.put("0", Integer.valueOf(48));
        baseCodes.put("1", Integer.valueOf(49));
        baseCodes.put("2", Integer.valueOf(50));
        baseCodes.put("3", Integer.valueOf(51));
        baseCodes.put("4", Integer.valueOf(52));
        baseCodes.put("5", Integer.valueOf(53));
        baseCodes.put("6", Integer.valueOf(54));
        baseCodes.put("7", Integer.valueOf(55));
        baseCodes.put("8", Integer.valueOf(56));
        baseCodes.put("9", Integer.valueOf(57));
        baseCodes.put("[", Integer.valueOf(91));
        baseCodes.put("]", Integer.valueOf(93));
        baseCodes.put(",", Integer.valueOf(44));
        baseCodes.put("-", Integer.valueOf(45));
        baseCodes.put(".", Integer.valueOf(46));

        // private use area code point U+F8FF
        baseCodes.put("apple", Integer.valueOf(63743));
    }

    /**
     * Appends to the list it is given and returns that same list; a null or empty set leaves the
     * list unchanged.
     */
    private ArrayList<ASName> collectSingleMatches(
            final Integer unicodeVal, final Set<Map.Entry<String, Integer>> codeSet,
            final ArrayList<ASName> nameList)
    {
        if (codeSet != null && !codeSet.isEmpty())
        {
            for (final Map.Entry<String, Integer> entry : codeSet)
            {
                if (entry != null)
                {
                    if (entry.getValue().equals(unicodeVal))
                    {
                        nameList.add(ASName.create(entry.getKey()));
                    }
                }
            }
        }
        return nameList;
    }

    /**
     * A name is added once for each matching element, so a list holding the code twice yields that
     * name twice, and a match at any position in the list counts.
     */
    private ArrayList<ASName> collectMultiMatches(
            final Integer unicodeVal, final Set<Map.Entry<String, List<Integer>>> codeSet,
            final ArrayList<ASName> nameList)
    {
        if (codeSet != null && !codeSet.isEmpty())
        {
            for (final Map.Entry<String, List<Integer>> entry : codeSet)
            {
                List<Integer> vals = entry.getValue();

                if (vals != null && !vals.isEmpty())
                {
                    for (Integer val : vals)
                    {
                        if (val.equals(unicodeVal))
                        {
                            nameList.add(ASName.create(entry.getKey()));
                        }
                    }
                }
            }
        }
        return nameList;
    }
}
