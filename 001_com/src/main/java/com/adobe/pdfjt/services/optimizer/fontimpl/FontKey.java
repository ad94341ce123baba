/*
 * Value object that identifies a font by family, encoded text, encoding, PostScript name, font
 * file name, ascent, descent, bounding box and stretch. equals and hashCode cover the same nine
 * fields, which keeps it usable as a hash map key. Any field may be null, and two nulls count as
 * equal.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontStretch;

import java.util.Arrays;

/**
 * This class is used as a key identifying a font by various attributes 
 * like font family name, postscript name, stretch, font file name, bounding box, encoding 
 * and text it is being used to display.
 * Please add methods equals and hash code if adding any new fields to FontKey
 *
 */
class FontKey
{
    private String fontFamily;
    private ASString encodedText;
    private ASName encoding;
    private String postScriptName;
    private String fontFileName;
    /**
     * Boxed Double so that an absent value (null) is distinct from 0.0.
     */
    private Double ascent;
    private Double descent;
    /**
     * Compared and hashed by content through Arrays, not by array reference; a null array equals
     * only another null array.
     */
    private double[] fontBBox;
    private PDFFontStretch stretch;
    
    /**
     * Only these three fields and the PostScript name can be assigned by the shown members; all
     * other fields remain at their initial values.
     */
    public FontKey(String family, ASString encodedText, ASName encoding)
    {
        this.fontFamily = family;
        this.encodedText = encodedText;
        this.encoding = encoding;
    }
    
    /**
     * Changing the name changes hashCode, so set it before the key is placed in a hash-based
     * collection, or the entry can no longer be found.
     */
    public void setPostScriptName(String name){
    	postScriptName = name;
    }
    
    @Override
    public int hashCode() {

	    // Uses the usual multiply-by-31 fold over all nine fields, where a null field contributes
	    // 0 and the bounding box is hashed by its elements.
	    int result = 1;
	    result = 31 * result + ((this.ascent == null) ? 0 : this.ascent.hashCode());
	    result = 31 * result + ((this.postScriptName == null) ? 0 : this.postScriptName.hashCode());
	    result = 31 * result + ((this.fontFileName == null) ? 0 : this.fontFileName.hashCode());
	    result = 31 * result + ((this.descent == null) ? 0 : this.descent.hashCode());
	    result = 31 * result + Arrays.hashCode(this.fontBBox);
	    result = 31 * result + ((this.encodedText == null) ? 0 : this.encodedText.hashCode());
	    result = 31 * result + ((this.stretch == null) ? 0 : this.stretch.hashCode());
	    result = 31 * result + ((this.fontFamily == null) ? 0 : this.fontFamily.hashCode());
	    result = 31 * result + ((this.encoding == null) ? 0 : this.encoding.hashCode());
	    return result;
    }
    
    @Override
    public boolean equals(Object obj) {
	    if (this == obj)
	        return true;
	    if (obj == null)
	        return false;
	    // An exact class check, so an instance of a subclass never equals a FontKey, even with
	    // identical fields.
	    if (this.getClass() != obj.getClass())
	        return false;
	    
	    FontKey key = (FontKey) obj;
	    
	    // Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN;
	    // Arrays.equals on the bounding box follows the same rule.
	    if (this.ascent == null) {
	        if (key.ascent != null)
	            return false;
	    } else if (!this.ascent.equals(key.ascent))
	        return false;
	    
	    if (this.postScriptName == null) {
	        if (key.postScriptName != null)
	            return false;
	    } else if (!this.postScriptName.equals(key.postScriptName))
	        return false;
	    
	    if (this.fontFileName == null) {
	        if (key.fontFileName != null)
	            return false;
	    } else if (!this.fontFileName.equals(key.fontFileName))
	        return false;
	    
	    if (this.descent == null) {
	        if (key.descent != null)
	            return false;
	    } else if (!this.descent.equals(key.descent))
	        return false;
	    
	    if (!Arrays.equals(this.fontBBox, key.fontBBox))
	        return false;
	    
	    if (this.encodedText == null) {
	        if (key.encodedText != null)
	            return false;
	    } else if (!this.encodedText.equals(key.encodedText))
	        return false;
	    
	    // Stretch is compared by reference, and hashCode uses stretch.hashCode(), so keys that are
	    // equal here always produce equal hashes.
	    if (this.stretch != key.stretch)
	        return false;
	    
	    if (this.fontFamily == null) {
	        if (key.fontFamily != null)
	            return false;
	    }
	    else if (!this.fontFamily.equals(key.fontFamily))
	        return false;
	    
	    if (this.encoding == null) {
	        if (key.encoding != null)
	            return false;
	    } else if (!this.encoding.equals(key.encoding))
	        return false;
	    
	    return true;
    }   
    
}
