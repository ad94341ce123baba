/*
 * Four shared wrap-mode constants, each holding the token that RCGTargetRegion.toString writes
 * after "wrap-option:". Emergency is the default for a new region.
 */
package com.adobe.pdfjt.services.rcg;

public final class RCGWrapOption 
{
	// constants for wrapping
	public static final RCGWrapOption NoWrap = new RCGWrapOption("no-wrap");
	public static final RCGWrapOption Wrap = new RCGWrapOption("wrap");
	public static final RCGWrapOption SoftWrap = new RCGWrapOption("soft-wrap");
	public static final RCGWrapOption Emergency = new RCGWrapOption("emergency");
	
	private String value;
	
	private RCGWrapOption(String value)
	{
			this.value = value;
	}
	
	/**
	 * A package-private reverse lookup that tests Wrap first, then NoWrap, SoftWrap and Emergency.
	 * No two tokens are equal, so the order does not change the result. An unknown string or null
	 * gives null.
	 */
	static RCGWrapOption getInstance(String value)
	{
		if(Wrap.getValue().equals(value))
			return Wrap;
		if(NoWrap.getValue().equals(value))
			return NoWrap;
		if(SoftWrap.getValue().equals(value))
			return SoftWrap;
		if(Emergency.getValue().equals(value))
			return Emergency;
		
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
