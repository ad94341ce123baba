package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.PDFRotation;

/**
 * This final class contains some of the open/assemble document
 * options used by the
 * {@link com.adobe.pdfjt.services.manipulations.PMManipulator}&nbsp;class.
 *
 * @see		com.adobe.pdfjt.services.manipulations.PMManipulator
 */
public final class PMMOptions extends PMMOptionsBase
{
	/**
	 *  Includes bookmarks/outlines in combined documents.
	 */
	public static final PMMOptionsBase Bookmarks =
											new PMMIntOptions(1);

	/**
	 *  Includes annotations and form fields in combined documents.
	 */
	public static final PMMOptionsBase AnnotationsForms =
												new PMMIntOptions(2);
	/**
	 *  Copies all OCGs from the source document into the
	 *  target document whether or not they are used in the page
	 *  descriptions.
	 */
	public static final PMMOptionsBase CopyAllOCGs =
											new PMMIntOptions(4);

	/**
	 *  Uses target document as the basis for the OCG configuration
	 *  information.
	 */
	public static final PMMOptionsBase UseTargetOCConfig =
											new PMMIntOptions(8);

	/**
	 *  Includes structure tree in combined document.
	 */
	public static final PMMOptionsBase Structure =
											new PMMIntOptions(16);

	/**
	 *  Includes page labels tree in combined document.
	 */
	public static final PMMOptionsBase PageLabels =
											new PMMIntOptions(32);
	/**
	 *  Merges OCG configuration information in both source and
	 *  target documents to produce the target document's configuration
	 *  information.
	 */
	public static final PMMOptionsBase MergeOCConfig =
											new PMMIntOptions(64);
	/**
	 * When this option is set an attempt is made to keep the height
	 * of the page tree balanced.
	 */
	public static final PMMOptionsBase BalancePageTree =
											new PMMIntOptions(128);
	/**
	 * Combines the Bookmarks, AnnotationsForms, CopyAllOCGs,
	 * UseTargetOCConfig, Structure and PageLabels options.
	 */
	public static final PMMOptionsBase AllOptions =
			 new PMMIntOptions(Bookmarks.getValue() |
			 		AnnotationsForms.getValue() |
			 			CopyAllOCGs.getValue() |
			 				UseTargetOCConfig.getValue()	|
			 					Structure.getValue() |
			 						PageLabels.getValue());

	/**
	 * The defaults describe an untouched page: opacity 1, no rotation, scale 1, translation (0,0),
	 * no clip and no repair. The has... methods test against these values.
	 */
	private double opacity = 1.0;
	private PDFRotation rotation = PDFRotation.ROTATE_0;
	private double scalingFactor = 1.0;
	private ASCoordinate translationCoords = new ASCoordinate(0.0, 0.0);
	private ASRectangle clipBox = null;
	private boolean repairDocument;
	
	/**
	 * Private: instances come only from the newInstance factories, which start from a bit mask.
	 */
	private PMMOptions(int someOptions)
	{
		mOption = someOptions;
	}
	
	/**
	 * Returns a new options object having the same options as the given &quot;opt&quot; parameter.
	 * 
	 * @param opt - the options to be set.
	 */
	public static PMMOptions newInstance(PMMOptionsBase opt)
	{
		// Copies the int mask, so later changes to opt do not reach the new object.
		return new PMMOptions(opt.getValue());
	}
	
	public static PMMOptions newInstanceAll()
	{
		// AllOptions is 1|2|4|8|16|32 = 63; MergeOCConfig (64) and BalancePageTree (128) are not
		// in it.
		return new PMMOptions(PMMOptions.AllOptions.getValue());
	}
	
	public static PMMOptions newInstanceNone()
	{
		return new PMMOptions(0);
	}
	
	/**
	 *  Sets the PMMOptions. Any options previously set will be cleared.
	 */
	public void set(PMMOptionsBase a)
	{
		// Replaces the whole mask, unlike enable, which ORs bits in.
		mOption = a.getValue();
	}
	
	/**
	 *  Enables the PMMOptions.
	 */
	public void enable(PMMOptionsBase a)
	{
		mOption |= a.getValue();
	}
	
	/**
	 *  Disables the PMMOptions.
	 */
	public void disable(PMMOptionsBase a)
	{
		// XOR with all ones is a bitwise NOT, so only a's bits are cleared. Example: mask 7 with
		// CopyAllOCGs (4) disabled gives 3.
		mOption &= (0xffffffff ^ a.getValue());
	}
	
	/**
	 *  Enables all the PMMOptions.
	 */
	public void enableAllOptions()
	{
		// Same value as AllOptions, so MergeOCConfig and BalancePageTree end up cleared.
		mOption = AllOptions.getValue();
	}
	
	/**
	 *  Disables all the PMMOptions.
	 */
	public void disableAllOptions()
	{
		mOption = 0;
	}

	/**
	 * Sets the opacity.
	 * @param opacityArg - a value between 0 and 1 inclusive with 0 being
	 * invisible and 1 being opaque. The default is 1. A value less than 0 is clipped to 0.
	 * A value greater than 1 is clipped to 1.
	 */
	public void setOpacity(double opacityArg)
	{
		// NaN fails both tests and is stored unchanged.
		if (opacityArg > 1.0)
		{
			opacityArg = 1.0;
		}
		else if (opacityArg < 0.0)
		{
			opacityArg = 0.0;
		}
		
		opacity = opacityArg;
	}
	
	/**
	 * Returns the opacity.
	 */
	public double getOpacity()
	{
		return opacity;
	}
	
	/**
	 * Sets the page rotation angle.
	 * @param rotationAngle - the rotation angle to be applied, in degrees.
	 * The default rotationAngle value is 0, which leaves the pages unchanged.
	 * @throws PDFInvalidParameterException - If the page rotation
	 * angle is not a valid rotation.
	 */
	public void setRotationAngle(int rotationAngle)
			throws PDFInvalidParameterException
	{
		// An invalid angle throws before rotation is assigned, so the previous rotation stays.
		rotation = PDFRotation.getInstance(rotationAngle);
	}

	/**
	 * Returns the rotation to be applied.
	 * @return The rotation to be applied.
	 */
	public PDFRotation getRotation()
	{
		return rotation;
	}

	/**
	 * Returns true if the rotation angle is set to a non-zero value.
	 * @return If true, the rotation angle is set to a non-zero value
	 */
	public boolean hasRotation()
	{
		boolean doesHaveRotation = true;
		
		if (rotation.getValue() == 0)
		{
			doesHaveRotation = false;
		}

		return doesHaveRotation;
	}
	
	/**
	 * Sets the value to be used to scale pages. By default, the scaling
	 * factor is set to 1. That is, pages are unscaled.
	 */
	public void setScalingFactor(double scalingFactor)
	{
		this.scalingFactor = scalingFactor;
	}

	/**
	 * Returns the value to be used to scale pages.
	 */
	public double getScalingFactor()
	{
		return scalingFactor;
	}

	/**
	 * Returns true if the scaling factor differs from 1.
	 */
	public boolean hasScaling()
	{
		boolean hasScaling = true;
		// Exact comparison: 1.0000001 counts as scaling.
		if (scalingFactor == 1.0)
		{
			hasScaling = false;
		}
		
		return hasScaling;
	}

	/**
	 * Sets the coordinates to be used to translate pages. By
	 * default, the translation coordinates are at the origin and
	 * set to (0,0).
	 */
	public void setTranslationCoords(ASCoordinate translationCoords)
	{
		this.translationCoords = translationCoords;
	}

	/**
	 * Returns the coordinates to be used to translate pages.
	 * @see #setTranslationCoords
	 */
	public ASCoordinate getTranslationCoords()
	{
		return translationCoords;
	}

	/**
	 * Returns true if the translation coordinates are not at the origin.
	 * @see #setTranslationCoords
	 */
	public boolean hasTranslation()
	{
		boolean hasTranslation = true;
		// Both coordinates must be exactly 0 for no translation; (0, 5) still translates.
		if (translationCoords.x() == 0
				&& translationCoords.y() == 0)
		{
			hasTranslation = false;
		}
		
		return hasTranslation;
	}

	/**
	 * Sets the rectangle to be used to clip pages. By default, no clipping
	 * area is defined. Passing null removes the clipping area.
	 * @param clipBox - The rectangle defining the clipping area.
	 */
	public void setClipBox(PDFRectangle clipBox)
			throws PDFInvalidDocumentException,
					PDFIOException,
						PDFSecurityException
	{
		// Null clears the clip. Otherwise the rectangle read from the PDF object is kept as an
		// ASRectangle, and that read is where the checked exceptions come from.
		if (clipBox != null)
		{
			this.clipBox = clipBox.getRectangle();
		}
		else
		{
			this.clipBox = null;
		}
	}

	/**
	 * Sets the rectangle to be used to clip pages. By
	 * default, no clipping area is defined.
	 * @param llx - the X coordinate of the lower-left corner of the
	 * clipping rectangle.
	 * @param lly - the Y coordinate of the lower-left corner of the
	 * clipping rectangle.
	 * @param urx - the X coordinate of the upper-right corner of the
	 * clipping rectangle.
	 * @param ury - the Y coordinate of the upper-right corner of the
	 * clipping rectangle.
	 */
	public void setClipBox(double llx, double lly, double urx, double ury)
	{
		// Corners are stored as given, with no check that llx < urx or lly < ury.
		this.clipBox = new ASRectangle(llx, lly, urx, ury);
	}

	/**
	 * Returns the rectangle defining the clipping area. Returns null if no clipping is
	 * specified.
	 */
	ASRectangle getClipBox()
	{
		// Package-private, so only classes in this package read the clip.
		return clipBox;
	}

	/**
	 * Returns true if a clipping box has been set, i.e., if the
	 * clipping box is not null.
	 */
	public boolean hasClipBox()
	{
		boolean bRet = false;
		// Any box counts, even a zero-size one.
		if (this.clipBox != null) bRet = true;
		return bRet;
	}

	/**
	 * Sets whether the written document will be repaired or not.
	 * Default is false.
	 * 
	 * @param repair - if set to true, the document will be repaired.
	 */
	public void setRepairDocument(boolean repair)
	{
		this.repairDocument = repair;
	}

	/**
	 * Get the repair document flag.
	 * 
	 * @return The repairDocument flag.
	 */
	public boolean isRepairDocument()
	{
		return this.repairDocument;
	}
}
