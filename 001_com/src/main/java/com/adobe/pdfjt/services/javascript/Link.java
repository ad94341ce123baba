/*
 * Exposes a PDF link annotation to JavaScript run through Rhino, so that scripts can read and
 * change its highlight mode, border color, border width and rectangle, and give it a JavaScript
 * action. Script property reads and calls are routed through the static script table, which maps
 * each JavaScript name to the getter, setter or method of the same class. Each of those methods
 * works on the wrapped annotation, so one must be attached first, either through the constructor
 * or through setLinkAnnot.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLink;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorder;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.LinkParams;

import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class Link extends ESObject
{
    private static final long serialVersionUID = 1637666695819416980L;

    /** Delegate to get the property values
     */
    public Object get(final String name, final Scriptable start)
    {
        return super.get(name, start);
    }

    /**
     * Registers one callable function and four properties for the base class to dispatch on, each
     * property naming the Java getter and setter that it calls by name.
     */
    protected static final ScriptTable scriptTable = new ScriptTable(
	"Link.class",
	new HashMap<String, Function>(1) {
	    private static final long serialVersionUID = 1L;
	    {
		put("setAction", new Function(Link.class, "setAction", Param.Type.Object, LinkParams.setAction, 1, false, false));
	    }
	},
	new HashMap<String, Property>(4) {
	    private static final long serialVersionUID = 1L;
	    {
		put("highlightMode", new Property(Link.class, "highlightMode", "getHighlightMode", "setHighlightMode", LinkParams.highlightMode, false, false));
		put("borderColor", new Property(Link.class, "borderColor", "getBorderColor", "setBorderColor", LinkParams.borderColor, false, false));
		put("borderWidth", new Property(Link.class, "borderWidth", "getBorderWidth", "setBorderWidth", LinkParams.borderWidth, false, false));
		put("rect", new Property(Link.class, "rect", "getRect", "setRect", LinkParams.rect, false, false));
	    }
	}
    );

    @Override
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }
	
    /**
     * Every accessor dereferences this annotation directly, so it must be set before any property
     * is read or written from script.
     */
    PDFAnnotationLink linkAnnot;
    
    public Link()
    {
    }
    
    /**
     * Any accessor other than a link annotation is ignored, and the object is left with no
     * annotation.
     */
    public Link(Object accessor)
    {
    	if(accessor instanceof PDFAnnotationLink)
    	{
    		linkAnnot = (PDFAnnotationLink)accessor;
    	}
    }

    public String getClassName()
    {
        return "Link";
    }
   
    public double[] getBorderColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return linkAnnot.getColor();
    }
    
    /**
     * Only a script array is accepted; any other value leaves the color unchanged.
     */
    public void setBorderColor(Object val) throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	if(val instanceof NativeArray)
    	{
    		NativeArray inp=(NativeArray)val;
    		// The first array element is skipped, so an Acrobat-style array such as ["RGB", 1, 0,
    		// 0] gives the three-component color {1, 0, 0}.
    		double []color=new double[Integer.valueOf((int)inp.getLength()) - 1];
            Context ctx=Context.getCurrentContext();
            Object []obj=(Object [])JSUtils.scriptableToJava(inp,ctx);
            for(int i=1;i<obj.length;i++)
            {
            	color[i-1]=(Double)obj[i];
            }
    		linkAnnot.setColor(color);
    	}
    }

    public double getBorderWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return linkAnnot.getBorder().getWidth();
    }

    /**
     * The border is fetched or created through procureBorder, given the new width and stored back
     * on the annotation.
     */
    public void setBorderWidth(Double val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	PDFBorder border=linkAnnot.procureBorder();
    	linkAnnot.setBorder(border);
    	border.setWidth(val);
    	linkAnnot.setBorder(border);
    }

    public String getHighlightMode() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return linkAnnot.getHighlight();
    }

    public void setHighlightMode(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
		linkAnnot.setHighlight(val);
    }

    public double[] getRect() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	return linkAnnot.getRect().getValues();
    }

    /**
     * Only a script array is accepted. It must hold at least four numbers, which are passed on as
     * the four rectangle coordinates; any further elements are converted but not used.
     */
    public void setRect(Object val) throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	if(val instanceof NativeArray)
    	{
    		NativeArray inp=(NativeArray)val;
    		double []rect=new double[Integer.valueOf((int)inp.getLength())];
            Context ctx=Context.getCurrentContext();
            Object []obj=(Object [])JSUtils.scriptableToJava(inp,ctx);
            for(int i=0;i<obj.length;i++)
            {
            	// Going through Number accepts both integer and floating-point script values.
            	rect[i]=((Number)obj[i]).doubleValue();
            }
    		linkAnnot.setRect(rect[0], rect[1], rect[2], rect[3]);
    	}
    }

    /**
     * Wraps the script text in a new JavaScript action that belongs to the annotation's own
     * document and makes it the link's action.
     */
    public void setAction(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	linkAnnot.setAction(PDFActionJavaScript.newInstance(linkAnnot.getPDFDocument(), PDFText.newInstance(linkAnnot.getPDFDocument(), val)));
	}

    public PDFAnnotationLink getLinkAnnot() {
        return linkAnnot;
    }

    public void setLinkAnnot(PDFAnnotationLink linkAnnot) {
        this.linkAnnot = linkAnnot;
    }
}
