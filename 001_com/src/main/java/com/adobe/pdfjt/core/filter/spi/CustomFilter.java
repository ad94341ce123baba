package com.adobe.pdfjt.core.filter.spi;

import com.adobe.pdfjt.core.types.ASName;

/**
 * Common base of plugin filters; getName tells which filter a plugin provides.
 */
public interface CustomFilter {
	
	/**
	 * @return the name of the filter provided by the plugin. 
	 */
	ASName getName();
}
