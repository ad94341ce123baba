/*
 * Stateless helpers for the XFA form code. They edit field names in place inside a caller's
 * StringBuilder, convert Color values to lists of RGB components, look up named XML children, and
 * pass error text to the document's XFA processing options. No state is kept between calls. Two of
 * the color helpers rethrow any failure wrapped in ExFull, so callers catch only that type.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.javascript.Color;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.XFA;
import com.adobe.xfa.ut.ExFull;

import java.util.List;

public final class Utils
{
	/**
	 * Removes only ASCII spaces, not tabs or other whitespace. It returns the same builder so the
	 * call can be chained, and an input of only spaces ends up empty.
	 */
	private static StringBuilder trimLeadingSpaces(StringBuilder sbFieldName)
	{
		while (sbFieldName.length() > 0 && sbFieldName.charAt(0) == ' ')
		{
			sbFieldName.deleteCharAt(0);
		}
		return sbFieldName;
	}

	/**
	 * Edits the builder in place, stripping leading spaces and any run of dots at either end, then
	 * returns whether any name is left. For example, " ..a.b." becomes "a.b" and returns true, and
	 * " . " becomes empty and returns false. Trailing spaces are kept and stop trailing-dot
	 * removal, so "a. " is left unchanged.
	 */
	public static boolean scrubFieldName(StringBuilder sbFieldName)
	{
		if (sbFieldName.length() > 0)
		{
			trimLeadingSpaces(sbFieldName);

			// Repeats while a pass removed a dot, because removing a dot at one end can expose
			// another dot or leading spaces behind it.
			boolean continueScanning = true;
			while (continueScanning && sbFieldName.length() > 0)
			{
				continueScanning = false;
				
				int lastIndex = sbFieldName.length() - 1;
				if (sbFieldName.charAt(lastIndex) == '.')
				{
					sbFieldName.deleteCharAt(lastIndex);
					continueScanning = true;
				}

				if (sbFieldName.charAt(0) == '.')
				{
					sbFieldName.deleteCharAt(0);
					continueScanning = true;
				}

				trimLeadingSpaces(sbFieldName);
			}
		}
		return (sbFieldName.length() > 0);
	}

	/**
	 * Reads the decimal digits that directly follow the last delim. On success it cuts the builder
	 * at that delimiter and returns the number; otherwise it returns -1 and leaves the builder
	 * unchanged. With '#', "name#12" becomes "name" and returns 12, while "name#" and "na#me" both
	 * return -1.
	 */
	public static int separateFieldNameFromWidgetNum(StringBuilder sbFieldName,
			char delim)
	{
		int widNum = -1;
		// Quick exit when the delimiter appears nowhere. The delimiter that matters later is the
		// one just before the final digits, not this first occurrence.
		int delimIndex = sbFieldName.indexOf(String.valueOf(delim));
		if (delimIndex < 0)
		{
			return widNum;
		}
		int index = sbFieldName.length() - 1;

		boolean foundDigit = false;
		int factor = 1;
		widNum = 0;
		// Walks from right to left, adding each digit times a growing power of ten. The loop stops
		// before position 0, so the first character is never read as a digit.
		while (index > 0 && Character.isDigit(sbFieldName.charAt(index)))
		{
			foundDigit = true;
			// 0x30 is the character code of '0', so subtracting it turns a digit character into
			// its value.
			widNum += ((sbFieldName.charAt(index--) - 0x30) * factor);
			factor *= 10;
		}
		
		if (foundDigit == false || sbFieldName.charAt(index) != delim)
		{
			widNum = -1;
		}
		else
		{
			sbFieldName.delete(index, sbFieldName.length());
		}	
		return widNum;
	}

	/**
	 * Builds a Color from the raw argument array through setValue with false as the second
	 * argument. Any failure is rethrown as ExFull.
	 */
	public static Color unloadColor(Object[] args)
	{
		Color clr;
		try
		{
			clr = new Color();
			clr.setValue(args, false);
		}
		catch (Exception e)
		{
			throw new ExFull(e);
		}

		return clr;
	}

	/**
	 * Converts a gray, CMYK or RGB color value to an RGB color value.
	 * @param clr the color to convert
	 * @return the color space name followed by the RGB components
	 */
	public static Object[] getRGBColorValue(Color clr)
	{
		Object[] clrVal;
		try
		{
			// The color value is a list: its first item names the color space and the remaining
			// items are the components.
			List<Object> colorList = (List<Object>) clr.getValue();
			Object[] colorData = colorList.toArray();

			Object[] retVal = new Object[4];

			retVal[0] = ("RGB"); 
			String fs = (String) colorData[0];

			if ("G".equals(fs))
			{
				// Gray copies its single level into all three RGB slots.
				retVal[3] = retVal[2] = retVal[1] = colorData[1];
			}
			else if ("CMYK".equals(fs))
			{
				// Each RGB channel is one minus the matching cyan, magenta or yellow plus black,
				// capped so it never falls below zero. For example, C=0.2 and K=0.5 give
				// R=1-0.7=0.3, and C=0.8 with K=0.5 gives 0.
				double[] vals = new double[3]; 
				vals[0] = (((Double) colorData[1]).doubleValue() + ((Double) colorData[4]).doubleValue());
				vals[1] = (((Double) colorData[2]).doubleValue() + ((Double) colorData[4]).doubleValue());
				vals[2] = (((Double) colorData[3]).doubleValue() + ((Double) colorData[4]).doubleValue());

				retVal[1] = 1.0 - Math.min(1.0, vals[0]);
				retVal[2] = 1.0 - Math.min(1.0, vals[1]);
				retVal[3] = 1.0 - Math.min(1.0, vals[2]);
			}
			else if ("RGB".equals(fs))
			{
				// RGB input is returned as the color's own data array, space name included.
				clrVal = colorData;
				retVal = clrVal;
			}

			// For any other space name, only entry 0 is set and entries 1 to 3 stay null.
			clrVal = retVal;
		}
		catch (Exception e)
		{
			throw new ExFull(e);
		}
		return clrVal;
	}

	/**
	 * Scales integer channels from 0–255 to 0–1, so 255,128,0 becomes 1.0, about 0.502 and 0.0. It
	 * returns the value list of a Color set in the "RG" space. Unlike the helpers above, failures
	 * here propagate unwrapped.
	 */
	public static Object getRGBColorObject(int r, int g, int b) throws Exception
	{
		double[] vals = {
                ((r * 1.) / 255),
                ((g * 1.) / 255),
                ((b * 1.) / 255)
            };

		Color clr = new Color(); 
		clr.setValue("RG", vals);
		return clr.getValue();
	}

	// Returns the first child element with the given name and, unless the
	// attribute value is empty, the given name attribute.
	static Node findChildByName(Node parent, String childTypeName,
			String childNameTypeAttrVal)
	{
		// Any null argument, or an empty type name, yields null rather than an exception.
		if (null==childTypeName || null==childNameTypeAttrVal || null==parent || "".equals(childTypeName))
		{
			return null;
		}
		for (Node child = parent.getFirstXMLChild(); child != null; child = child.getNextXMLSibling())
		{
			// Only elements are matched; text and other XML nodes between them are skipped.
			if (child instanceof Element)
			{
				if (childTypeName.equals(child.getName()))
				{
					if ("".equals(childNameTypeAttrVal))
					{
						return child;
					}
					else if (childNameTypeAttrVal.equals(((Element) child)
							.getAttribute(XFA.NAMETAG, true, false)
							.toString()))
					{
						return child;
					}
				}
			}
		}
		return null;
	}
	
	/** 
	 * Adds an error message to the XFA processing options of the document.
	 * @param errMessage the message to add
	 * @param iError the error level
	 * @param mpdDoc the document
	 */
	public static void AlertNote(String errMessage, int iError, PDFDocument mpdDoc)
	{
		// With no document, or no processing options, the message is dropped without an error.
		if(mpdDoc != null)
		{
			XFAProcessingOptions pxPo = XFADOMService.getXFAProcessingOptions(mpdDoc);
			if(pxPo != null)
			{
				pxPo.addErrorMessage(errMessage);
			}
		}
	}	
}
