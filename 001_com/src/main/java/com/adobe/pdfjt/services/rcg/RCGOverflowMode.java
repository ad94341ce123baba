/*
 * Two shared overflow-mode constants, each holding the token that RCGTargetRegion.toString writes
 * after "overflow:"; ShrinkToFit is the region default.
 */
package com.adobe.pdfjt.services.rcg;

public final class RCGOverflowMode 
{
	// constants for overflow mode
	public static final RCGOverflowMode ShrinkToFit = new RCGOverflowMode("shrink-or-grow-to-fit");
	public static final RCGOverflowMode Auto = new RCGOverflowMode("auto");
	
	private String value;
					
	private RCGOverflowMode(String value)
		{
			this.value = value;
		}
		
	/**
	 * A package-private reverse lookup: an unknown string or null gives null.
	 */
	static RCGOverflowMode getInstance(String value)
	{
		if((ShrinkToFit.getValue()).equals(value))
			return ShrinkToFit;
		if((Auto.getValue()).equals(value))
			return Auto;
		return null;
	}
	
	String getValue()
	{
		return value;
	}
	
	public String toString()
	{
		return value;
	}
}
