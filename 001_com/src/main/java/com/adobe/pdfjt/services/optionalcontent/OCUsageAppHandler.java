package com.adobe.pdfjt.services.optionalcontent;

import com.adobe.pdfjt.core.types.ASName;

import java.util.Locale;

/**
 * This interface provides an event reference and locale
 * for the Optional Content Usage Application on application
 * of a new configuration to the OCManager.
 */
public interface OCUsageAppHandler
{
	/**
	 * Override this method to return the locale appropriate for
	 * viewing the PDF document.
	 */
	public Locale getLocale();

	/**
	 * Override this method to return the current application
	 * event for the optional content usage application.
	 */
	public ASName getAppEvent();
}
