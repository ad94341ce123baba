/*
 * Holds one line of extracted text: a position, the first and last words of the line, and a
 * TreeMap of SortedWord entries that toString walks to rebuild the line's text. The four links to
 * neighbouring words (left, right, up, down) are not set by the constructor. They stay null until
 * their setters are called, so code that reads them must allow for null.
 */
package com.adobe.pdfjt.services.readingorder.impl;

import com.adobe.pdfjt.services.textextraction.Word;

import java.util.TreeMap;

class TextLine
{    
    /**
     * The -1.0 default is always replaced, because the only constructor assigns the position.
     */
    double position = -1.0;
    
    //Links to the first and last words in the text line
    Word firstWord = null;
    Word lastWord = null;
    
    //Links to the adjacent words
    Word leftWord = null;
    Word rightWord = null;
    Word upWord = null;
    Word downWord = null;
    
    /**
     * Keyed by Double, so values() yields words in ascending key order, which is the order
     * toString prints them in. The map may be null.
     */
    TreeMap<Double, SortedWord> sortedWords = null;

    /**
     * The map is kept by reference, so later changes the caller makes to it show through
     * getSortedWords and toString.
     */
    public TextLine(double position, Word firstWord, Word lastWord, TreeMap<Double, SortedWord> sortedWords)
    {
        this.position = position;
        this.firstWord = firstWord;
        this.lastWord = lastWord;
        this.sortedWords = sortedWords;
    }

    public TreeMap<Double, SortedWord> getSortedWords()
    {
        return sortedWords;
    }
    
    public void setLeftWord(Word leftWord)
    {
        this.leftWord = leftWord;
    }

    public void setRightWord(Word rightWord)
    {
        this.rightWord = rightWord;
    }

    public void setUpWord(Word upWord) 
    {
        this.upWord = upWord;
    }
    
    public void setDownWord(Word downWord) 
    {
        this.downWord = downWord;
    }
    
    public Word getLeftWord()
    {
        return leftWord;
    }

    public Word getRightWord()
    {
        return rightWord;
    }
    
    public Word getUpWord() 
    {
        return upWord;
    }
    
    public Word getDownWord() 
    {
        return downWord;
    }    
    
    public Word getFirstWord()
    {
        return firstWord;
    }

    public Word getLastWord()
    {
        return lastWord;
    }

    public double getPosition()
    {
        return position;
    }

    public String toString()
    {
        // A null or empty map yields an empty string rather than a lone space.
        if (sortedWords != null && !sortedWords.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            for (SortedWord sortedWord : sortedWords.values())
            {
                // Every word is followed by a space, so the result ends with one; two words
                // printing as A and B give "A B ".
                sb.append(sortedWord.toString()).append(" ");
            }
            
            return sb.toString();
        }
        
        return "";            
    }
}
