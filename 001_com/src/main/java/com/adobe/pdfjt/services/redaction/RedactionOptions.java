package com.adobe.pdfjt.services.redaction;

import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.services.redaction.handler.PDFColorSpaceContainer;
import com.adobe.pdfjt.services.redaction.handler.RedactedObjectInfo;
import com.adobe.pdfjt.services.redaction.impl.WordMatchingCriteria;

/**
 * Options read by RedactionProcessor. After construction the handler is never null.
 */
public class RedactionOptions
{
    private final RedactionHandler redactionHandler;

    /**
     * Both "all occurrences" flags default to true. Marked-content property removal defaults to
     * false.
     */
    private boolean redactAllOccurencesOfFormXObject = true;

    private boolean removeAllMPDP = false;    
    
    private boolean redactAllOccurencesOfXObjectImage = true;

    // Specifies whether the image XObject should be completely redacted if there is at least one
    // unsupported filter on it.
    private boolean redactWholeImageForUnsupportedFilter = true;
    
    /**
     * fontSet and wordMatch stay null until set. No setter rejects null.
     */
    private PDFFontSet fontSet = null;
    
    /**
     * Defaults to false because it is never initialised.
     */
    private boolean applyRedactionMarksOverAllOccurencesOfXObject;

    /**
     * Defaults to three zero components, matching the three-element RGB layout the setter
     * documents.
     */
    private double[] unsupportedFilterImageRedactedColor = new double[3];
    
    private WordMatchingCriteria wordMatch;
    
    /**
     * Returns the WordMatching Criteria used fo searching a word over the Whole document
     */
    public WordMatchingCriteria getWordMatch() {
		return wordMatch;
	}

    /**
     * Sets the WordMatching Criteria used fo searching a word over the Whole document
     */
	public void setWordMatch(WordMatchingCriteria wordMatch) {
		this.wordMatch = wordMatch;
	}
	
	public boolean isApplyRedactionMarksOverAllOccurencesOfXObject() {
		return applyRedactionMarksOverAllOccurencesOfXObject;
	}
    
    /**
     * Gets the color used for redacting images with unsupported filters
     */
    public double[] getUnsupportedFilterImageRedactedColor() {
		// Returns the stored array itself, so the caller's changes alter these options.
		return unsupportedFilterImageRedactedColor;
	}

    /**
     * Sets the color for redacting the Image Xobjects with unsupported filters.
     * @param unsupportedFilterImageRedactedColor
     * 		This specifies the color in RGB format. i.e. array's length should be 3
     */
	public void setUnsupportedFilterImageRedactedColor(
			double[] unsupportedFilterImageRedactedColor) {
		// Null resets to a fresh three-element zero array, so the getter never returns null. A
		// non-null array is stored as given, and its length is not checked.
		if (unsupportedFilterImageRedactedColor != null)
			this.unsupportedFilterImageRedactedColor = unsupportedFilterImageRedactedColor;
		else {
			this.unsupportedFilterImageRedactedColor = new double[3];
		}
	}

	/**
	 * Specifies that if redaction marks are to be applied over the XObjects. 
	 * @param applyRedactionMarksOverAllOccurencesOfXObject <b>true</b> if the redaction marks to be applied on XObjects, otherwise <b>false</b>
	 */
	public void setApplyRedactionMarksOverAllOccurencesOfXObject(
			boolean applyRedactionMarksOverAllOccurencesOfXObject) {
		this.applyRedactionMarksOverAllOccurencesOfXObject = applyRedactionMarksOverAllOccurencesOfXObject;
	}

	/**
	 * Get the {@link PDFFontSet} used for creating redaction marks.
	 * @return Fontset
	 */
	public PDFFontSet getFontSet() {
		return fontSet;
	}
	
	/**
	 * Set the {@link PDFFontSet} used for creating redaction marks.
	 * @param fontSet
	 */
	public void setFontSet(PDFFontSet fontSet) {
		this.fontSet = fontSet;
	}

	/**
	 * A null handler is replaced by a no-op one, so code using getRedactionHandler needs no null
	 * check.
	 */
	public RedactionOptions(RedactionHandler redactionHandler)
    {
        if (redactionHandler == null)
        {
            this.redactionHandler = new RedactionHandler()
            {
                @Override
                public final void objectRedacted(RedactedObjectInfo containedObjectInfo)
                {
                }

				@Override
				public final boolean getColorSpaceBasedOnColorComponents(
						int componentsCount,
						PDFColorSpaceContainer pdfColorSpaceContainer) {
					// False tells the caller that no color space was put in the container.
					return false;
				}

            };
        }
        else
            this.redactionHandler = redactionHandler;
    }    

    public RedactionHandler getRedactionHandler()
    {
        return redactionHandler;
    }

    /**
     * True to mark the Form XObject for redaction everywhere it is used in the document. 
     * False to mark only that specific usage of the Form XObject for redaction.
     */
    public void setRedactAllOccurencesOfFormXObject(boolean redactAllOccurencesOfFormXObject)
    {
        this.redactAllOccurencesOfFormXObject = redactAllOccurencesOfFormXObject;
    }

    public boolean isRedactAllOccurencesOfFormXObject()
    {
        return redactAllOccurencesOfFormXObject;
    }
    
    public boolean isRemoveAllMPDP() {
		return removeAllMPDP;
	}

    /**
     * If set to true, removes all the marked-content properties (MPDP) in the document.  
     * If set to false, does not affect the marked-content properties in the document.
     *
     * @param removeAllMPDP True/false
     */
	public void setRemoveAllMPDP(boolean removeAllMPDP) {
		this.removeAllMPDP = removeAllMPDP;
	}
    
    public boolean getRedactWholeImageForUnsupportedFilter()
    {
        return redactWholeImageForUnsupportedFilter;
    }
    
    /**
     * Sets whether the whole image XObject is redacted when it has an unsupported filter.
     */
    public void setRedactWholeImageForUnsupportedFilter(boolean redactWholeImageForUnsupportedFilter)
    {
        this.redactWholeImageForUnsupportedFilter = redactWholeImageForUnsupportedFilter;
    }
    
    /**
     * True to mark the Image XObject for redaction everywhere it is used in the document. False to mark only that specific usage of the Image XObject for redaction.
     */
    public void setRedactAllOccurencesOfXObjectImage(boolean redactAllOccurencesOfXObjectImage)
    {
        this.redactAllOccurencesOfXObjectImage = redactAllOccurencesOfXObjectImage;
    }

    public boolean isRedactAllOccurencesOfXObjectImage()
    {
        return redactAllOccurencesOfXObjectImage;
    }

}
