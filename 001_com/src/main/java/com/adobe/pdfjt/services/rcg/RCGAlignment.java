/*
 * Three shared vertical alignment constants, each holding the token that RCGTargetRegion.toString
 * writes after "text-valign:"; Middle is the region default.
 */
package com.adobe.pdfjt.services.rcg;

public final class RCGAlignment 
{
	// constants for alignment
	public static final RCGAlignment Top = new RCGAlignment("top");
	public static final RCGAlignment Middle = new RCGAlignment("middle-capital");
	public static final RCGAlignment Bottom = new RCGAlignment("bottom");
	
	private String value;
	
	private RCGAlignment(String value)
		{
			this.value = value;
		}
		
	/**
	 * Checks the tokens in a fixed order and returns the matching constant; an unknown string or
	 * null gives null.
	 */
	public static RCGAlignment getInstance(String value)
	{
		if((Top.getValue()).equals(value))
			return Top;
		if((Middle.getValue()).equals(value))
			return Middle;
		if((Bottom.getValue()).equals(value))
			return Bottom;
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
