/*
 * Holds an actual-text replacement string with its line feeds stripped, together with a counter
 * that callers raise, lower and reset as text runs are attributed to it.
 */
package com.adobe.pdfjt.pdf.content.processor;

public class ActualText 
{
    private String text;
    private int textRunCount;

    public ActualText(String text)
    {
        // Only line feed characters are removed; carriage returns and other whitespace stay in the
        // string.
        if(text.contains("\n"))
        {
            // newline characters are removed from the actual text
            this.text = text.replaceAll("\n", ""); 
        }else
        {
            this.text = text;
        }
        this.textRunCount = 0;
    }

    public String getActualTextString()
    {
        return  this.text;
    }
    
    public int getNumTextruns()
    {
        return this.textRunCount;
    }
    
    public void incrementTextRunCount()
    {
        this.textRunCount = this.textRunCount + 1;
    }

    public void decrementTextRunCount()
    {
        this.textRunCount = this.textRunCount - 1;
    }   
    
    public void setTextRunCountZero()
    {   
        this.textRunCount = 0;
    }
}
