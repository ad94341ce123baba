/*
 * Exposes a text span to scripts as CSS-style entries in one string map; the script table routes
 * each script property to a getter/setter pair that reads or writes a key such as "text-align",
 * "font-size" or "color". Getters turn stored strings into script values: numbers for size and
 * weight, Rhino arrays for font family and colour, and Undefined or a default when a key is
 * absent. Strikethrough, underline, subscript and superscript set by scripts live in separate
 * Boolean fields and reach the map only when getSpan runs ServicesUtil.finalizeSpanMap. The two
 * array getters return Delegator wrappers whose element writes rebuild the stored string, so an
 * indexed assignment on the returned array changes the map.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.impl.ServicesUtil;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.SpanParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Delegator;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

@SuppressWarnings("serial")
public class Span extends ESObject
{
	private static final long serialVersionUID = 5626537037326356660L;
	
	@Override
	public Object get(String name, Scriptable start) {
		return super.get(name, start);
	}

	@Override
	protected ScriptTable getScriptTable() {
		return scriptTable;
	}

	@Override
	public String getClassName() {
		return "Span";
	}

	/**
	 * Maps each of the twelve script property names to getter and setter method names on this
	 * class, with a parameter descriptor from SpanParams; the function map is empty, so scripts
	 * can call no methods on a Span.
	 */
	protected static final ScriptTable scriptTable = new ScriptTable("Span.class",
		    new HashMap<String, Function>(0) {
        	private static final long serialVersionUID = 1L;
    	},
    	new HashMap<String, Property>(12) {
	private static final long serialVersionUID = 1L;
	{
    	    put("subscript", new Property(Span.class,
                    "subscript",
                    "getSubscript",
                    "setSubscript",
                    SpanParams.subscript,
                    false, 
                    false));
    	    put("text", new Property(Span.class,
                    "text",
                    "getText",
                    "setText",
                    SpanParams.text,
                    false, 
                    false));
    	    put("alignment", new Property(Span.class,
                    "alignment",
                    "getAlignment",
                    "setAlignment",
                    SpanParams.alignment,
                    false, 
                    false));	    
    	    put("textColor", new Property(Span.class,
                    "textColor",
                    "getTextColor",
                    "setTextColor",
                    SpanParams.textColor,
                    false, 
                    false));
    	    put("fontFamily", new Property(Span.class,
                    "fontFamily",
                    "getFontFamily",
                    "setFontFamily",
                    SpanParams.fontFamily,
                    false, 
                    false));
    	    put("strikethrough", new Property(Span.class,
                    "strikethrough",
                    "getStrikethrough",
                    "setStrikethrough",
                    SpanParams.strikethrough,
                    false, 
                    false));
    	    put("fontStyle", new Property(Span.class,
                    "fontStyle",
                    "getFontStyle",
                    "setFontStyle",
                    SpanParams.fontStyle,
                    false, 
                    false));
    	    put("underline", new Property(Span.class,
                    "underline",
                    "getUnderline",
                    "setUnderline",
                    SpanParams.underline,
                    false, 
                    false));
    	    put("textSize", new Property(Span.class,
                    "textSize",
                    "getTextSize",
                    "setTextSize",
                    SpanParams.textSize,
                    false, 
                    false));
    	    put("fontWeight", new Property(Span.class,
                    "fontWeight",
                    "getFontWeight",
                    "setFontWeight",
                    SpanParams.fontWeight,
                    false, 
                    false));
    	    put("superscript", new Property(Span.class,
                    "superscript",
                    "getSuperscript",
                    "setSuperscript",
                    SpanParams.superscript,
                    false, 
                    false));
    	    put("fontStretch", new Property(Span.class,
                    "fontStretch",
                    "getFontStretch",
                    "setFontStretch",
                    SpanParams.fontStretch,
                    false, 
                    false));
		}
    });
	/**
	 * Holds keys "text-align", "font-family", "font-stretch", "font-style", "font-weight",
	 * "text-decoration", "vertical-align", "text", "color" and "font-size"; setSpan swaps in the
	 * caller's map by reference rather than copying it.
	 */
	private HashMap<String, String> span = new HashMap<>();
	/**
	 * Last split of the "font-family" entry, kept so writes through the returned delegator can
	 * update it and serialize it back.
	 */
	private String fontFamily[] = null;
	/**
	 * Null means unknown; set by setSubscript or cached as true by getSubscript once
	 * vertical-align shows a negative offset.
	 */
	private Boolean subscript = null;
	private Boolean superscript = null;
	/**
	 * Strikethrough flag from scripts; once set it takes priority over the map's text-decoration
	 * in getStrikethrough.
	 */
	private Boolean textDecorationValue = null;
	private Boolean underline = null;
	
    /**
     * Returns Undefined rather than null so scripts see an absent property.
     */
    public Object getAlignment()
    {
        String alignment = span.get("text-align");
        if (alignment != null) {
			return alignment;
		} else {
			return Undefined.instance;
		}
     }

    public void setAlignment(String alignment)
    {
        span.put("text-align", alignment);
    }
	
	/**
	 * A stored "Arial,Helvetica" becomes ["Arial","Helvetica"]; the split does not trim, so
	 * "Arial, Helvetica" yields " Helvetica". With no map entry, an array cached by an earlier
	 * call or delegator write is reused.
	 */
	public Object getFontFamily()
	{
		String ff = span.get("font-family");
        if (ff != null)
            fontFamily = ff.split(",");

        if (fontFamily!= null && fontFamily.length > 0)
        {
        	List<String> fontArray = new ArrayList<String>();
			Scriptable parentScope = getParentScope();
			fontArray.addAll(Arrays.asList(fontFamily));
			// Needs a Rhino Context entered on the current thread; the array is created in this
			// object's parent scope.
			Scriptable jsArray = Context.getCurrentContext().newArray(parentScope, fontArray.toArray());
     		// Reads pass through to the array; an indexed write hands the cached array, index and
     		// value to Util.setElementGrowing, keeps the array it returns, and rewrites
     		// "font-family" from it.
     		Delegator delegator = new Delegator(jsArray) {
     			@Override
     		    public void put(int index, Scriptable start, Object value) {
     		    	fontFamily = Util.setElementGrowing(fontFamily, index, value);
     		    	setFontFamilyFromArray(fontFamily);
     		    }
     		};
     		return delegator;
        } else
            return Undefined.instance;
	}

       /**
        * Unwraps a Delegator, such as a value taken from getFontFamily and assigned back, to its
        * underlying array; a value that is not a NativeArray is ignored by
        * setFontFamilyFromScriptable.
        */
       public void setFontFamily(Object fontFamily)
       {
    	   if (fontFamily instanceof Delegator) {
    		   setFontFamilyFromScriptable(((Delegator)fontFamily).getDelegee()); 
    	   } else {
    		   setFontFamilyFromScriptable(fontFamily);
    	   }    	   
       }
       
       /**
        * Unlike alignment, an absent entry reports "normal" instead of Undefined.
        */
       public Object getFontStretch()
       {
           String fontStretch = span.get("font-stretch");
           if (fontStretch != null)
               return fontStretch;
           else
               return "normal";
       }

       public void setFontStretch(String fontStretch)
       {
           span.put("font-stretch", fontStretch);
       }
       
	
	/**
	 * Also defaults to "normal" when no "font-style" entry exists.
	 */
	public Object getFontStyle()
	{
        String fontStyle = span.get("font-style");

        if (fontStyle != null)
            return fontStyle;
        else
            return "normal";
	}

       public void setFontStyle(String fontStyle)
       {
           span.put("font-style", fontStyle);
       }
       
	
	/**
	 * Keywords map case-insensitively, "Bold" to 700 and "normal" to 400; any other string is
	 * parsed, so "600" returns 600.0, and a non-numeric string makes Double.valueOf throw
	 * NumberFormatException.
	 */
	public Object getFontWeight()
	{
        String fontWeight = span.get("font-weight");
        if (fontWeight != null)
        {
            if (fontWeight.equalsIgnoreCase("bold"))
                return 700;
            else if (fontWeight.equalsIgnoreCase("normal"))
                return 400;
            else
                return Double.valueOf(fontWeight);
        }
        else {
            return Undefined.instance;
        }
	}

       /**
        * A value whose string form is "700.0" has its last two characters cut and is stored as
        * "700"; a value without ".0" is stored as given.
        */
       public void setFontWeight(Object fontWeight)
       {
           String fontWeightStr = fontWeight.toString();

           if (fontWeightStr.contains(".0"))
               fontWeightStr = fontWeightStr.substring(0, fontWeightStr.length() - 2);

           span.put("font-weight", fontWeightStr);
       }
	
	/**
	 * A script-set flag wins; otherwise a text-decoration containing "line-through" reports true.
	 */
	public Object getStrikethrough()
	{
        if (textDecorationValue != null)
            return textDecorationValue;
        
        String strikeThr = span.get("text-decoration");
        if (strikeThr != null)
        {
            if (strikeThr.contains("line-through"))
                return true;
            else
            {
                if (Boolean.getBoolean(strikeThr))
					return strikeThr;
            }
        }
        return Undefined.instance;
	}

	/**
	 * Context.jsToJava converts the script value; a null result leaves the previous flag in place.
	 */
	public void setStrikethrough(Object strikethrough)
	{
		Boolean st = (Boolean)Context.jsToJava(strikethrough, Boolean.class);
		
		if (st!=null) {
			textDecorationValue = st;
		}
	}
	
	/**
	 * The stored offset is taken to end in a two-character unit; "-3pt" is cut to "-3", contains
	 * "-", and is cached as true. A positive or missing offset yields Undefined, not false.
	 */
	public Object getSubscript()
	{
		if (subscript!=null) {
			return subscript;
		}
		String value = span.get("vertical-align");
        if (value != null)
        {
            value = value.substring(0, value.length() - 2);
            if (value.contains("-"))
            {
            	subscript = true;
            	return subscript;
            }
        }
        return Undefined.instance;
	}

	public void setSubscript(Object subscript)
	{
		Boolean ss = (Boolean)Context.jsToJava(subscript, Boolean.class);
		
		if (ss!=null) {
			this.subscript = ss;
		}
	}

	/**
	 * Mirrors getSubscript with "+": "+3pt" gives true, while an unsigned "3pt" gives Undefined.
	 */
	public Object getSuperscript()
	{
		if (superscript!=null) {
			return superscript;
		}
		
           String value = span.get("vertical-align");
           if (value != null)
           {
               value = value.substring(0, value.length() - 2);
               if (value.contains("+"))
               {
            	   superscript = true;
            	   return superscript;
               }
           }
           return Undefined.instance;	
	}
	
	public void setSuperscript(Boolean superscript)
	{
		Boolean ss = (Boolean)Context.jsToJava(superscript, Boolean.class);
		
		if (ss!=null) {
			this.superscript = ss;
		}
	}
	
    public Object getText() {
        String text = span.get("text");
        if (text != null)
            return text;
        else
            return Undefined.instance;
     }
       
    public void setText(String text) {
       span.put("text", text);
    }
       
    /**
     * Builds ["RGB", r, g, b] with each channel as a decimal string in 0..1, so "#FF8000" gives
     * ["RGB","1.0","0.5019607843137255","0.0"].
     */
    public Object getTextColor() {
        String textColor = span.get("color");
        if (textColor != null)
        {
        	String components[] = new String[4]; //first element is colorSpace
        	List<String> fontArray = new ArrayList<String>();
        	components = parseColor(textColor, components);
        	Scriptable parentScope = getParentScope();
        	// parseColor returns null for a hex string not seven characters long or an rgb list
        	// without three parts, and Undefined is returned then.
        	if (components != null)
        	{
    			fontArray.addAll(Arrays.asList(components));
    			Scriptable jsArray = Context.getCurrentContext().newArray(parentScope, fontArray.toArray());
         		// A write re-parses the colour currently in the map rather than the array, puts
         		// the string value at the given index and re-encodes as hex; index 0 (the colour
         		// space) is stored but setColorFromComponents reads only 1 to 3.
         		Delegator delegator = new Delegator(jsArray) {
         			@Override
         		    public void put(int index, Scriptable start, Object value) {
         				String tc = span.get("color");
         				if (tc != null) {
         					String cmp[] = new String[4]; //first element is colorSpace
         					cmp = parseColor(tc, cmp);
         					if (cmp != null)
         					{
         						cmp[index]=(String)value;
         						setColorFromComponents(cmp);
         					}
         				}
         		    };
         		};
         		return delegator;
        	}
        } 
        return Undefined.instance;
    }

    /**
     * Same Delegator unwrapping as setFontFamily; non-array values are ignored.
     */
    public void setTextColor(Object textColor)
    {
    	if (textColor instanceof Delegator) {
    		setTextColorFromScriptable(((Delegator)textColor).getDelegee());
    	} else {
    		setTextColorFromScriptable(textColor);
    	}
    }
       
       /**
        * Drops the last two characters, the "pt" that setTextSize appends, so "12pt" returns 12.0.
        */
       public Object getTextSize()
       {
           String ts = span.get("font-size");
           if (ts != null)
           {
               Double fontSizeDouble = Double.valueOf(ts.substring(0, ts.length() - 2));
               return fontSizeDouble;
           }
           else
               return Undefined.instance;
       }
       
       /**
        * Appends "pt" to the value's string form; a value printing as "12.0" is stored as "12.0pt"
        * and reads back as 12.0.
        */
       public void setTextSize(Object textSize)
       {
           span.put("font-size",
                   textSize.toString() + "pt");
       }
       
       /**
        * A script-set flag wins; otherwise returns the string "underline" rather than a Boolean
        * when the decoration contains it, or the raw decoration such as "line-through".
        */
       public Object getUnderline()
       {
    	   if (underline!=null) {
    		   return underline;
    	   }
           String value = span.get("text-decoration");
           if (value != null)
           {
               if (value.contains("underline"))
                   return "underline";
               else
                   return value;
           }
           else
               return Undefined.instance;
       }

       /**
        * A null conversion result keeps the existing flag.
        */
       public void setUnderline(Object underScore)
       {
   		Boolean us = (Boolean)Context.jsToJava(underScore, Boolean.class);
   		
   		if (us!=null) {
   			underline = us;
   		}
       }
       
	
	 /**
	  * Replaces only the map; the Boolean flags and cached font family from before stay as they
	  * were.
	  */
	 void setSpan(HashMap<String, String> span)
	 {
	     this.span = span;
	 }
	
	 /**
	  * Merges the four Boolean flags into the map and keeps the returned map as the new store, so
	  * later getters read the merged entries; call this to obtain the map with script changes
	  * applied.
	  */
	 public HashMap<String, String> getSpan() {
		 span = ServicesUtil.finalizeSpanMap(span, textDecorationValue, underline, superscript, subscript); 
		 return span;
	 }
	
    
    /**
     * JSUtils.scriptableToJava yields the elements, each cast to String, so a non-string element
     * throws ClassCastException; reflection exceptions are rethrown unchecked.
     */
    private void setFontFamilyFromScriptable(Object ffNativeArray)
    {
    	if(ffNativeArray instanceof NativeArray) {
    		NativeArray na = (NativeArray) ffNativeArray;
    		try {
				Object values[] = (Object[])JSUtils.scriptableToJava(na, Context.getCurrentContext());
				String temp[]=null;
				temp=new String[values.length];
				for(int i=0;i<values.length;i++)
				{
					temp[i]=(String)values[i];
				}
				setFontFamilyFromArray(temp);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			}
    	}
    }
    
    /**
     * Joins with bare commas, ["Arial","Courier"] becoming "Arial,Courier"; an empty array leaves
     * the existing entry untouched.
     */
    private void setFontFamilyFromArray(String ff[])
    {
        if (ff.length > 0) {
        	StringBuilder strBuilder = new StringBuilder("");
            for (int i = 0; i < ff.length - 1; i++) {
                strBuilder.append(ff[i]).append(",");
			}
            strBuilder.append(ff[ff.length - 1]);
            span.put("font-family", strBuilder.toString());
        }
    }

    /**
     * Accepts only "#RRGGBB"; each pair is parsed base 16 and divided by 255, so "80" gives
     * 128/255 = 0.5019607843137255. Shorthand "#F00" returns null.
     */
    private String[] parseHexColor(String color, String components[])
    {
        if (color.length()==7)
        {
            components[1] = String.valueOf((Integer.valueOf(Integer.parseInt(color.substring(1,3), 16))).doubleValue()/255);
            components[2] = String.valueOf((Integer.valueOf(Integer.parseInt(color.substring(3,5), 16))).doubleValue()/255);
            components[3] = String.valueOf((Integer.valueOf(Integer.parseInt(color.substring(5,7), 16))).doubleValue()/255);
            
            return components;
        } else {
            return null;
        }
    }

    /**
     * Cuts the first four characters and the last one by position, so "rgb(255,0,128)" becomes
     * "255,0,128", giving 1.0, 0.0 and 0.50196...; spaces such as "255, 0" make parseInt throw
     * NumberFormatException.
     */
    private String[] parseRgbColor(String color, String components[])
    {
        String comp[] = color.substring(4, color.length()-1).split(",");
        if (comp != null && comp.length == 3)
        {
            components[1] = String.valueOf((Integer.valueOf(Integer.parseInt(comp[0], 10))).doubleValue()/255);
            components[2] = String.valueOf((Integer.valueOf(Integer.parseInt(comp[1], 10))).doubleValue()/255);
            components[3] = String.valueOf((Integer.valueOf(Integer.parseInt(comp[2], 10))).doubleValue()/255);
            
            return components;
        } else {
            return null;
        }
    }
   
    /**
     * Each channel is multiplied by 255 and truncated, then written as two uppercase hex digits:
     * "1.0" gives 255 and "FF", "0.5" gives 127.5, truncated to 127 and "7F", and "0.05" gives 12
     * and "C", padded to "0C".
     */
    private void setColorFromComponents(String cmp[])
    {
    	StringBuilder strBuilder = new StringBuilder("#");
    	for(int i=1; i<=3; i++){
    		String hex = Integer.toString((Double.valueOf(Double.parseDouble(cmp[i])*255)).intValue(), 16).toUpperCase();
    		if (hex.length()<2) {
    			strBuilder.append("0");
    		}
    		strBuilder.append(hex);
    	}
    	span.put("color", strBuilder.toString());
    }
    
    /**
     * Slot 0 is always "RGB"; a first character other than '#' or 'r' throws, and an empty string
     * makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    private String[] parseColor(String color, String components[])
    {
    	components[0] = "RGB";
        switch (color.charAt(0))
        {
        case '#':
            return parseHexColor(color, components);
        case 'r':
            return parseRgbColor(color, components);
        default:
            throw new RuntimeException("Color is neither in decimal format nor in Hex format");
        }
    }

    /**
     * Expects ["RGB", r, g, b] with string channels in 0..1, so ["RGB","1","0","0"] is stored as
     * "#FF0000"; element 0 is not read.
     */
    private void setTextColorFromScriptable(Object tcNativeArray)
    {
        if(tcNativeArray instanceof NativeArray) {
    		NativeArray na = (NativeArray) tcNativeArray;
    		try {
				Object values[] = (Object[])JSUtils.scriptableToJava(na, Context.getCurrentContext());
				String temp[]=null;
				temp=new String[values.length];
				for(int i=0;i<values.length;i++)
				{
					temp[i]=(String)values[i];
				}
				setColorFromComponents(temp);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			}
    	}
    }
}
