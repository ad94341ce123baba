package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * <p>A SignatureAppearanceOptions specifies the characteristics of the
 * signature.</p>

 * <p>A SignatureAppearanceOptions is merely a container for a set of
 * SignatureHandler information. Depending on the signature handler type,
 * either all or portions may be ignored. Users of the SignatureAppearanceOptions
 * will generally call newInstance() and use the set*() and remove*() methods
 * to setup each of the items described expected to be rendered in the
 * signature appearance. </p>
 * 
 */
public class SignatureAppearanceOptions {


    /**
     * A null value means no size has been set, and hasInvisibleAppearanceSize reports false.
     */
    private ASRectangle invisibleAppearanceSize = null;

    private PDFPage logo = null;
    /**
     * Both opacities default to 1.0. The setters do not check or clamp the 0.0 to 1.0 range.
     */
    private double logoOpacity = 1.0;

    private PDFPage graphicImage = null;
    private double graphicsOpacity = 1.0;

    /**
     * A boolean flag indicating (if true) that the default graphic style
     * should be used.
     */
    private boolean graphicName = false;

    /**
     * Each options object gets its own set, starting with all items enabled.
     */
    private SignatureAppearanceDisplayItemsSet displayItems =
        SignatureAppearanceDisplayItemsSet.newInstance();

    private PDFFontSet fontSet = null;
    private java.util.Locale locale = null;
    private java.util.Locale ambientLocale = null;

    /**
     * The default directionality is set explicitly as a non-null value.
     */
    private SignatureAppearanceDirectionality directionality = SignatureAppearanceDirectionality.LTR;

    private String signatureUserName = null;
    /**
     * Used by default until setSignatureLabel replaces it. The setter accepts any string,
     * including null.
     */
    private String signatureLabel = "Digitally signed by {0}";

    /**
     * The constructor is intentionally supressed.
     *
     * Use newInstance() to construct this object.
     */
    private SignatureAppearanceOptions() {}

    /**
     * Construct a new SignatureAppearanceOptions instance.
     * @return the new SignatureAppearanceOptions instance.
     */
    public static SignatureAppearanceOptions newInstance() {
        // Every call returns a new object holding the defaults declared above.
        return new SignatureAppearanceOptions();
    }

    /**
     * Sets the size of an invisible signature appearance.
     * <p>Invisible signatures are still to have an appearance. In order to effectively
     * set up an appearance stream which is not in a specific location, the width and
     * heights are to be set.
     * </p>
     * @param invisibleAppearanceSize A rectangle with only width and height specified.
     *        llx and lly are set to 0.0f.
     */
    public void setInvisibleAppearanceSize(ASRectangle invisibleAppearanceSize) {
        this.invisibleAppearanceSize = invisibleAppearanceSize;
    }

    /**
     * Gets the size of an invisible signature appearance.
     * @return the size of the invisible signature appearance as a rectangle.
     */
    public ASRectangle getInvisibleAppearanceSize() {
        return invisibleAppearanceSize;
    }

    /**
     * Returns true if the size of the invisible appearance of this signature handler have
     * been previously set (with setInvisibleAppearanceSize()).
     * @return true if a size is set, false if not.
     */
    public boolean hasInvisibleAppearanceSize() {
        return (invisibleAppearanceSize != null);
    }

    /**
     * Removes the invisible appearance options.
     */
    public void removeInvisibleAppearanceSize() {
        this.invisibleAppearanceSize = null;
    }

    /**
     * Set the logo for the graphic represented in the signature.
     * @param logo the logo to set for the graphic represented in the signature.
     */
    public void setLogo(PDFPage logo) {
        this.logo = logo;
    }


    /**
     * Get the logo for the graphic represented in the signature.
     * @return the logo, or null if none is set
     */
    public PDFPage getLogo() {
        return logo;
    }

    /**
     * Returns true if the appearance has a logo set, false if not.
     * @return true if there has been a logo set.
     */
    public boolean hasLogo() {
        return (logo != null);
    }

    /**
     * Removes the logo from the appearance.
     */
    public void removeLogo() {
        this.logo = null;
    }

    /**
     * Set the opacity, from 0.0 to 1.0 of the logo.
     * @param logoOpacity a double representing the opacity of the logo represented in the signature.
     */
    public void setLogoOpacity(double logoOpacity) {
        // Stored without a range check, so values outside 0.0 to 1.0 are kept as given.
        this.logoOpacity = logoOpacity;
    }

    /**
     * Get the opacity, from 0.0 to 1.0 of the logo.
     * @return the opacity of the logo
     */
    public double getLogoOpacity() {
        return this.logoOpacity;
    }

    /**
     * Set the graphic to be displayed during the signing. Note that,
     * only one of GraphicImage or GraphicName can be set at a time.
     * Calling setGraphicName resets the previous call to setGraphicImage()
     * and vice-versa.
     * @param graphicImage the image to set as the signature image
     */
    public void setGraphicImage(PDFPage graphicImage) {
        // Setting an image clears the default-graphic flag, so an image and the graphic name are
        // never both set. Passing null clears both, and hasGraphic then returns false.
        this.graphicImage = graphicImage;
        this.graphicName = false;
    }

    /**
     * Get the graphic set to be displayed during the signing.
     * @return the graphic image that will be displayed during the signing
     */
    public PDFPage getGraphicImage() {
        return this.graphicImage;
    }

    /**
     * Indicates whether or not a graphic image has been set.
     * @return true if an image has been set, false if not.
     */
    public boolean hasGraphicImage() {
        return (this.graphicImage != null);
    }

    /**
     * Removes the setting of the graphic image.
     */
    public void removeGraphicImage() {
        // Leaves graphicName untouched. It is already false whenever an image is set.
        this.graphicImage = null;
    }

    /**
     * Sets to use the default ghosted graphic appearance. Note that,
     * only one of GraphicImage or GraphicName can be set at a time.
     * Calling setGraphicName resets the previous call to setGraphicImage()
     * and vice-versa.
     */
    public void setGraphicName() {
        // This clears the image, so after this call only the default graphic is in effect.
        this.graphicImage = null;
        this.graphicName = true;
    }

    /**
     * Indicates whether or not the default ghosted graphic appearance has been set.
     * @return true if the default graphic has been specified.
     */
    public boolean hasGraphicName() {
        return this.graphicName;
    }

   /**
    * Indicates whether a Graphic (either GraphicName or GraphicImage) has
    * been specified, if true, the specified appearance graphic will be
    * rendered.
    * @return true if either a graphic image or the graphic name is set
    */
    public boolean hasGraphic() {
        // True when either kind of graphic is set. The two are never set at once.
        return (this.hasGraphicImage() || this.hasGraphicName());
    }


    /**
     * Removes the graphic settings--both default and user set.
     */
    public void removeGraphic() {
        this.graphicImage = null;
        this.graphicName = false;
    }

    /**
     * Set the opacity for the graphic (if any).
     * @param graphicsOpacity the opacity of the logo represented in the signature as a percentage, starting at 0.0 to 1.0, inclusive.
     */
    public void setGraphicOpacity(double graphicsOpacity) {
        this.graphicsOpacity = graphicsOpacity;
    }

    /**
     * Gets the opacity for the graphic (if any).
     * @return the opacity for the rendering items as a percentage, starting at 0.0 to 1.0, inclusive.
     */
    public double getGraphicsOpacity() {
        return this.graphicsOpacity;
    }

    /**
     * Indicates which items to display in the signature rendering. By default
     * all items (kShowAll) are displayed.
     * @param displayItems the set of items to display
     */
    public void setDisplayItems(SignatureAppearanceDisplayItemsSet displayItems) {
        // Accepts null. After that, hasDisplayItems returns false and getDisplayItems returns
        // null.
        this.displayItems = displayItems;
    }

    /**
     * Gets the display items specified on this signature handler.
     * @return the set of items that were set as to be rendered (if any).
     */
    public SignatureAppearanceDisplayItemsSet getDisplayItems() {
        return this.displayItems;
    }

    /**
     * Returns true if display items are set.
     * @return true if the display items are not null.
     */
    public boolean hasDisplayItems() {
        return (this.displayItems != null);
    }


    /**
     * Set the directionality of the signature, left-to-right (LTR) or
     * right-to-left (RTL).
     * The default is left-to-right direction. A null value will cause this to be
     * reset to the LTR default value.
     * @param directionality the directionality for the signature appearance.
     */
    public void setDirectionality(SignatureAppearanceDirectionality directionality) {
        // A null argument maps back to LTR, so getDirectionality never returns null.
        if (directionality == null) {
            this.directionality = SignatureAppearanceDirectionality.LTR;
        } else {
            this.directionality = directionality;
        }
    }

    /**
     * Gets the directionality for the signature rendering displayed.
     * @return the directionality (left-to-right or right-to-left)
     */
    public SignatureAppearanceDirectionality getDirectionality() {
        return this.directionality;
    }

    /**
     * Set the font set that will be used for the signature rendering.
     * @param fontSet the font set to be set as the default.
     */
    public void setFontSet(PDFFontSet fontSet) {
        this.fontSet = fontSet;
    }

    /**
     * Get the font set that is set.
     * @return the default font set that was previously set.
     */
    public PDFFontSet getFontSet() {
        return fontSet;
    }

    /**
     * Set the locale to use to load font subsets.
     * @param locale the locale to use for loading the font.
     */
    public void setLocale(java.util.Locale locale) {
        this.locale = locale;
    }

    /**
     * Get the locale used to load the font. Note that, this may be null, in which
     * case, the getAmbientLocale should be used.
     * @return the locale set on the signature. This may be null.
     */
    public java.util.Locale getLocale() {
        // May be null. In that case getAmbientLocale is the fallback.
        return this.locale;
    }

    /**
     * Set the ambient locale (i.e. locale of the system) that was used to help load
     * the font for the document.
     * @param ambientLocale the ambient locale.
     */
    public void setAmbientLocale(java.util.Locale ambientLocale) {
        this.ambientLocale = ambientLocale;
    }

    /**
     * Get the ambient locale that was used to help load the font for the document.
     * @return the ambient locale used to help load the font for the document.
     */
    public java.util.Locale getAmbientLocale() {
        return this.ambientLocale;
    }

    /**
     * Sets the value for the user name (of the signer) to be rendered.
     * This will generally be the common name (CN) contained in the signers
     * signing certificate.
     * @param signatureUserName the user name of the person signing.
     */
    public void setSignatureUserName(String signatureUserName) {
        this.signatureUserName = signatureUserName;
    }

    /**
     * Gets the signature user name set
     * @return the signature user name that was set.
     */
    public String getSignatureUserName() {
        return( this.signatureUserName );
    }


    /**
     * Returns the signature label. By default, the label is
     * "Digitally signed by {0}".
     * @return the signature label to be displayed in the signature rendering
     */
    public String getSignatureLabel() {
        return this.signatureLabel;
    }

    /**
     * Sets the prefix that will be used in the signature, if kShowLabels is set.
     * This label may be something like "signed by" or "made by".
     * @param label the signature label to be set
     */
    public void setSignatureLabel(String label) {
        this.signatureLabel = label;
    }


}
