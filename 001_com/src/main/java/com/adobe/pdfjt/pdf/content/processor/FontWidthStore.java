package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.fontengine.font.Font;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * font is transient, so stores read back from serialized form, such as the base 14 resources, have
 * a null font.
 */
class FontWidthStore implements Serializable
{
    private static final long serialVersionUID = 3376437248636466239L;

    private transient Font font;
    private HashMap<Integer, Double> widthMap;

    public FontWidthStore(Font font, HashMap<Integer,Double> widthMap)
    {
        this.font = font;
        this.widthMap = widthMap;
    }

    /**
     * Returns a view of the map's keys, so removing a code from it also removes its width.
     */
    public Set<Integer> getCharCodes()
    {
        return widthMap.keySet();
    }

    /*
     * Returns width of char with code "charCode", in the current font.
     * Returns -1, if char code not found.
     */
    double getWidth(int charCode)
    {
        // Missing codes give -1; averageWidthRatio skips any width at or below zero.
        Double width = widthMap.get(charCode);
        if(width == null)
        {
            return -1;
        }

        return width;
    }
}
