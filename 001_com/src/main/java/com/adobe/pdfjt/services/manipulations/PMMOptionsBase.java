package com.adobe.pdfjt.services.manipulations;

/**
 * One integer option for the
 * {@link com.adobe.pdfjt.services.manipulations.PMManipulator}
 * functions.
 * 
 * @see
	 *
	 * {@link com.adobe.pdfjt.services.manipulations.PMMOptions},&nbsp;
	 *
	 * {@link com.adobe.pdfjt.services.manipulations.PMMIntOptions}
 *
 */
public abstract class PMMOptionsBase
{
	protected int mOption;

	protected int getValue()
	{
		return mOption;
	}

	/**
	 * True if any bit is shared, so contains(AllOptions) is true when even one option is set.
	 */
	public boolean contains(PMMOptionsBase aField)
	{
		return (getValue() & aField.getValue()) != 0;
	}
}
