/*
 * Holds a DefineSprite as a sprite handle; the reference is set once in the constructor and never
 * replaced.
 */
package com.adobe.pdfjt.services.swf.utils;

import flash.swf.tags.DefineSprite;

public class SWFSprite {
	
	private DefineSprite defineSprite;
	
	public SWFSprite(DefineSprite defineSprite) {
		this.defineSprite = defineSprite;
	}
	
	public DefineSprite getDefineSprite() {
		return defineSprite;
	}

}
