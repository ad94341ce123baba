package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.types.ASName;

/**
 * An enumeration type of valid signature field actions
 * 
 */
public enum PDFFieldAction
{
	/**
	 * All reuses the shared ASName.k_All. Include and Exclude create their names here.
	 */
	All(ASName.k_All), Include(ASName.create("Include")), Exclude(ASName
			.create("Exclude"));

	private final ASName action;

	private PDFFieldAction(ASName action)
	{
		this.action = action;
	}

	/**
	 * Gets an instance matching input action.
	 * 
	 * @param action
	 * @return Instance or null if no matching instance available.
	 */
	public final static PDFFieldAction getInstance(ASName action)
	{
		// Matching is by reference (==), so an equal but distinct ASName object, or null, gives
		// null.
		if (action == All.getValue())
		{
			return All;
		}
		else if (action == Include.getValue())
		{
			return Include;
		}
		else if (action == Exclude.getValue())
		{
			return Exclude;
		}
		return null;
	}

	public ASName getValue()
	{
		return this.action;
	}

	@Override
	public String toString()
	{
		return this.action.asString(true);
	}
}
