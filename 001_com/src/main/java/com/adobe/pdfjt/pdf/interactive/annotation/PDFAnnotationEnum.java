/*
 * Names the annotation subtypes and marks each one as allowing appearance generation or not.
 * getInstance turns a subtype ASName into its constant by testing it against each known name in
 * turn, and returns null for any name it does not list.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.types.ASName;

/**
 * 
 * Enum to represent annotation subtypes which will be used while referring to type of <code>PDFAnnotation</code> object
 *
 */
public enum PDFAnnotationEnum 
{
    
    
    /**
     * The first fifteen constants, Widget through Stamp, are built with true, so
     * isAPGenerationSupported returns true for them and false for the ones from Link onward.
     */
    Widget (true), 
    Circle (true), 
    Square (true), 
    PolyLine (true), 
    Polygon (true),
    Caret (true), 
    FreeText (true), 
    Highlight (true), 
    Ink (true), 
    Line (true), 
    Squiggly (true), 
    StrikeOut (true), 
    Underline (true),
    Redact (true),
    Stamp (true),
    
    //AP generation is not supported for the following annotation types
    Link (false), 
    Sound (false), 
    Movie (false), 
    Screen (false), 
    TrapNet (false), 
    Watermark (false), 
    /**
     * ThreeD is returned for the subtype name ASName.k_3D, since a Java identifier cannot begin
     * with a digit.
     */
    ThreeD (false), 
    PrinterMark (false), 
    FileAttachment (false), 
    Popup (false),
    Projection (false),
    RichMedia (false),
    StickyNote (false), 
    Text (false); 
    
    /**
     * Set once by the constructor and never changed afterwards, since nothing else assigns it.
     */
    private boolean apGenSupported;
    
    PDFAnnotationEnum(boolean apGen)
    {
        apGenSupported = apGen;
    }
    
    public boolean isAPGenerationSupported()
    {
        return apGenSupported;
    }
    
    /**
     * Each test uses ==, so a subtype matches only when it is the very ASName constant, not merely
     * an equal object. A null subtype matches no branch. For example, passing ASName.k_Caret
     * returns Caret, whose flag is true, while ASName.k_Link returns Link, whose flag is false.
     */
    public static PDFAnnotationEnum getInstance(ASName subtype)
    {
        if (subtype == ASName.k_Widget)
            return Widget;
        else if (subtype == ASName.k_Circle)
            return Circle;
        else if (subtype == ASName.k_Square)
            return Square;
        else if (subtype == ASName.k_PolyLine)
            return PolyLine;
        else if (subtype == ASName.k_Polygon)
            return Polygon;
        else if (subtype == ASName.k_Caret)
        	return Caret;
        else if(subtype == ASName.k_FreeText)
        	return FreeText;
        else if (subtype == ASName.k_Highlight)
            return Highlight;
        else if (subtype == ASName.k_Ink)
            return Ink;
        else if (subtype == ASName.k_Line)
            return Line;
        else if (subtype == ASName.k_Squiggly)
            return Squiggly;
        else if (subtype == ASName.k_StrikeOut)
            return StrikeOut;
        else if (subtype == ASName.k_Underline)
            return Underline;
        else if (subtype == ASName.k_Stamp)
            return Stamp;
        
        else if (subtype == ASName.k_Link)
            return Link;
        else if (subtype == ASName.k_Sound)
            return Sound;
        else if (subtype == ASName.k_Movie)
            return Movie;
        else if (subtype == ASName.k_Screen)
            return Screen;
        else if (subtype == ASName.k_TrapNet)
            return TrapNet;
        else if (subtype == ASName.k_Watermark)
            return Watermark;
        else if (subtype == ASName.k_3D)
            return ThreeD;
        else if (subtype == ASName.k_Redact)
            return Redact;
        else if (subtype == ASName.k_PrinterMark)
            return PrinterMark;
        
        else if (subtype == ASName.k_FileAttachment)
            return FileAttachment;
        
        else if (subtype == ASName.k_Popup)
            return Popup;
        else if (subtype == ASName.k_Projection)
            return Projection;
        else if (subtype == ASName.k_RichMedia)
            return RichMedia;
        else if (subtype == ASName.k_StickyNote)
            return StickyNote;
        else if (subtype == ASName.k_Text)
            return Text;
       
        // Reached for a null or unlisted subtype, so callers must check for null before calling
        // isAPGenerationSupported on the result.
        return null;
    }
}
