/*
 * Declares parameter arrays for Sound's stop, pause, toString, valueOf and play, plus a single
 * name Param; the static block sets all of them to null.
 */
package com.adobe.pdfjt.services.javascript.params;

import com.adobe.pdfjt.services.javascript.model.Param;

public class SoundParams
{
	public static final Param[] stop;
	public static final Param[] pause;
	public static final Param[] toString;
	public static final Param[] valueOf;
	public static final Param[] play;
	
	public static final Param name;
	
	static
	{
		name  = null;
		stop  = null;
		pause = null;
		toString = null;
		valueOf = null;
		play  = null;
	}
}
