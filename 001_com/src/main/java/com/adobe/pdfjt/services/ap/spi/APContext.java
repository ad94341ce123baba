package com.adobe.pdfjt.services.ap.spi;

import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.services.ap.extension.APExtensionOptions;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

/**
 * APContext is the context for the Appearance Provider
 * Contains all information required for the AP to function properly
 */
public class APContext
{

	/**
	 * @param apResources the resources to use; an empty set is created when null
	 * @param buildFontSet whether a font set is to be built
	 * @param extensionOptions the appearance extension options
	 */
	public APContext(APResources apResources, boolean buildFontSet, APExtensionOptions extensionOptions)
	{
		// A null argument becomes an empty APResources, so the delegating getters always have a
		// target and the font map starts out empty.
		if (apResources==null)
			apResources=new APResources(null, null,null);
		this.apResources = apResources;
		this.buildFontSet = buildFontSet;
		this.extensionOptions = extensionOptions;
	}

	/**
	 * get the OCUsage AppEvent
	 */
	public ASName getOCUsageAppEvent () {
		return ocUsageAppEvent;
	}

	/**
	 * Set the OCUsage AppEvent value.
	 * @param OCUsageAppEvent The OCUsage AppEvent value
	 */
	public void setOCUsageAppEvent (ASName OCUsageAppEvent) {
		this.ocUsageAppEvent = OCUsageAppEvent;
	}
	
	/**
	 * Get the System Fonts PDFFontSet
	 * @return the system fonts
	 */
	public PDFFontSet getSystemFonts()
	{
		// System fonts, locale and font map live in APResources. Contexts built on one instance
		// therefore share every change made through these setters.
		return apResources.getSystemFonts();
	}

	/**
	 * Set the System Fonts PDFFontSet
	 * @param systemFonts
	 */
	public void setSystemFonts(PDFFontSet systemFonts)
	{
		apResources.setSystemFonts(systemFonts);
	}

	/**
	 * Get the system locale
	 * @return the locale
	 */
	public Locale getLocale()
	{
		return apResources.getLocale();
	}

	/**
	 * Set the system locale
	 * @param locale
	 */
	public void setLocale(Locale locale)
	{
		apResources.setLocale(locale);
	}

	/**
	 * @return whether a font set is to be built
	 */
	public boolean isBuildFontSet()
	{
		return buildFontSet;
	}

	/**
	 *
	 * @param buildFontSet
	 */
	public void setBuildFontSet(boolean buildFontSet){
		this.buildFontSet = buildFontSet;
	}

	/**
	 * A null map passed to the setter is replaced with an empty one, so this getter never returns
	 * null.
	 */
	public HashMap getAfePDFFontMap()
	{
		return apResources.getAfePDFFontMap();
	}

	public void setAfePDFFontMap(HashMap afePDFFontMap)
	{
		apResources.setAfePDFFontMap(afePDFFontMap);
	}

	public APExtensionOptions getExtensionOptions() {
		return extensionOptions;
	}

	public void setExtensionOptions(APExtensionOptions extensionOptions) {
		this.extensionOptions = extensionOptions;
	}

	/**
	 * Returns the held instance itself. Changes made through it are visible to this context.
	 */
	public APResources getApResources() {
		return this.apResources;
	}
	/**
	 * @return the value of annotationsToBeProcessed
	 */
	public EnumSet<PDFAnnotationEnum> getAnnotationsToBeProcessed() {
		return annotationsToBeProcessed;
	}

	/**
	 * Set a value
	 * @param annotationsToBeProcessed Value to assign to annotationsToBeProcessed
	 */
	public void setAnnotationsToBeProcessed(
			EnumSet<PDFAnnotationEnum> annotationsToBeProcessed) {
		this.annotationsToBeProcessed = annotationsToBeProcessed;
	}

	/**
	 * @return the annotationRotationType
	 */
	public PDFAnnotationRotationEnum getAnnotationRotationType() {
		return annotationRotationType;
	}

	/**
	 * @param annotationRotationType the annotationRotationType to set
	 */
	public void setAnnotationRotationType(PDFAnnotationRotationEnum annotationRotationType) {
		this.annotationRotationType = annotationRotationType;
	}

	/**
	 * By default only widget annotations are processed, with NoRotate.
	 */
	private PDFAnnotationRotationEnum annotationRotationType = PDFAnnotationRotationEnum.NoRotate;
	private EnumSet<PDFAnnotationEnum> annotationsToBeProcessed = EnumSet.of(PDFAnnotationEnum.Widget);
	private APResources apResources = null;
	private boolean buildFontSet;
	/**
	 * Stays null unless one is passed to the constructor or setter.
	 */
	private APExtensionOptions extensionOptions = null;
	private ASName ocUsageAppEvent = null;
}
