package com.adobe.pdfjt.services.xmp;

import com.adobe.internal.xmp.options.ParseOptions;

import java.util.Date;
import java.util.Random;

/**
 * Options for the Metadata service.
 *
 */
public final class MetadataOptions
{
    /**
     * Builder will construct a <code>MetadataOptions</code> for us.
     *
     */
    public static final class MetadataOptionsBuilder
    {
        /**
         * Starts from the field initializer defaults. Auto update is on, forced update off and
         * filter removal off. Comparing more than the modification date is on, XMP is master on
         * equal dates, and there is a new ParseOptions. The ID generator stays null until build.
         */
        public static MetadataOptionsBuilder newInstance()
        {
            return new MetadataOptionsBuilder(new MetadataOptions());
        }

        /**
         * Copy the provided options
         * @param options Existing options to copy
         * @return A <code>MetadataOptionsBuilder</code> instance with the provided options.
         */
        public static MetadataOptionsBuilder newInstance(MetadataOptions options)
        {
            // The copy is shallow: the Random and the ParseOptions are shared with the source, so
            // changing the parse options through one affects the other.
            return new MetadataOptionsBuilder(new MetadataOptions(options));
        }

        private MetadataOptionsBuilder(MetadataOptions options)
        {
            this.options = options;
        }

        /**
         * @param autoUpdate Whether or not to update the metadata automatically
         */
        public void setAutoUpdate(boolean autoUpdate)
        {
            this.options.setAutoUpdate(autoUpdate);
        }

        /**
         * @param updateOnlyIfDocumentChanged Whether or not to update the XMP metadata associated with the PDFDocument only if changes occur
         */
        public void setUpdateOnlyIfDocumentChanged(boolean updateOnlyIfDocumentChanged)
        {
            // Stored inverted: passing true clears forceUpdateOnSave, and passing false sets it.
            this.options.setForceUpdateOnSave(!updateOnlyIfDocumentChanged);
        }

        /**
         * @param documentIdGenerator the Random instance used to generate IDs; a time-seeded
         * one is created on build if none is set.
         */
        public void setDocumentIdGenerator(Random documentIdGenerator)
        {
            this.options.setDocumentIdGenerator(documentIdGenerator);
        }

        /**
         * @param removeFiltersFromXMP Whether or not to remove filters listed in the XMP package.
         */
        public void setRemoveFiltersFromXMP(boolean removeFiltersFromXMP)
        {
            this.options.setRemoveFiltersFromXMP(removeFiltersFromXMP);
        }

        /**
         * @param filterRemovalMarksXMPDirty Whether or not removing filters marks the XMP as dirty.
         */
        public void setFilterRemovalMarksXMPDirty(boolean filterRemovalMarksXMPDirty)
        {
            this.options.setFilterRemovalMarksXMPDirty(filterRemovalMarksXMPDirty);
        }

        /**
         * @param compareMoreThanModDate When deciding which source is the master,
         * compare more than the modification dates.
         */
        public void setCompareMoreThanModificationDate(boolean compareMoreThanModDate)
        {
            this.options.setCompareMoreThanModDate(compareMoreThanModDate);
        }

        /**
         * @param xmpIsMasterSourceIfModDatesEqual If set to <code>true</code>,
         * XMP is considered the master source when the modification dates are equal.
         * Otherwise the document information dictionary is considered the master.
         */
        public void setXMPIsMasterSourceIfModDatesEqual(boolean xmpIsMasterSourceIfModDatesEqual)
        {
            this.options.setXMPIsMasterSourceIfModDatesEqual(xmpIsMasterSourceIfModDatesEqual);
        }

        /**
         * Single use: the options object is handed over and the field cleared. A second build or
         * any setter call on this builder then throws NullPointerException.
         */
        public MetadataOptions build()
        {
            if (this.options.getDocumentIdGenerator() == null)
            {
                // Seeded with the current time in milliseconds. Two builds in the same millisecond
                // get equal seeds and so produce identical ID sequences.
                this.options.setDocumentIdGenerator(new Random(new Date().getTime()));
            }
            MetadataOptions result = this.options;
            this.options = null;
            return result;
        }

        private MetadataOptions options;
    }

    /**
     * The setters are private, and only the nested builder reaches them, so a built instance
     * cannot be changed through them.
     */
    private void setAutoUpdate(boolean autoUpdate)
    {
        this.autoUpdate = autoUpdate;
    }

    /**
     * @return Whether or not to update the metadata automatically
     */
    public boolean getAutoUpdate()
    {
        return this.autoUpdate;
    }

    private void setForceUpdateOnSave(boolean forceUpdateOnSave)
    {
        this.forceUpdateOnSave = forceUpdateOnSave;
    }

    /**
     * @return true if unchanged document metadata should be updated anyway
     */
    public boolean getForceUpdateOnSave()
    {
        return this.forceUpdateOnSave;
    }

    private void setDocumentIdGenerator(Random documentIdGenerator)
    {
        this.documentIdGenerator = documentIdGenerator;
    }

    /**
     * @return the {@link Random} instance to use if you require randomly generated IDs.
     */
    public Random getDocumentIdGenerator()
    {
        return this.documentIdGenerator;
    }

    private void setRemoveFiltersFromXMP(boolean removeFiltersFromXMP)
    {
        this.removeFiltersFromXMP = removeFiltersFromXMP;
    }

    /**
     * @return Whether or not to remove filters listed in the XMP package.
     */
    public boolean getRemoveFiltersFromXMP()
    {
        return this.removeFiltersFromXMP;
    }

    private void setFilterRemovalMarksXMPDirty(boolean filterRemovalMarksXMPDirty)
    {
        this.filterRemovalMarksXMPDirty = filterRemovalMarksXMPDirty;
    }

    /**
     * @return Whether or not removing filters marks the XMP as dirty.
     */
    public boolean getFilterRemovalMarksXMPDirty()
    {
        return this.filterRemovalMarksXMPDirty;
    }

    private void setCompareMoreThanModDate(boolean compareMoreThanModDate)
    {
        this.compareMoreThanModDate = compareMoreThanModDate;
    }

    /**
     * @return When deciding which source is the master,
     * whether to compare more than the modification dates.
     */
    public boolean getCompareMoreThanModDate()
    {
        return this.compareMoreThanModDate;
    }

    private void setXMPIsMasterSourceIfModDatesEqual(boolean xmpIsMasterSourceIfModDatesEqual)
    {
        this.xmpIsMasterSourceIfModDatesEqual = xmpIsMasterSourceIfModDatesEqual;
    }

    /**
     * @return <code>true</code> if XMP is considered the master source when the
     * modification dates are equal, otherwise the document information dictionary is.
     */
    public boolean getXMPIsMasterSourceIfModDatesEqual()
    {
        return this.xmpIsMasterSourceIfModDatesEqual;
    }

    /**
     * Public, unlike the other setters, so it stays changeable after build. Replacing the instance
     * here does not affect copies already made, though they keep sharing the old one.
     */
    public void setXMPParseOptions(ParseOptions xmpParseOptions)
    {
        this.xmpParseOptions = xmpParseOptions;
    }

    public ParseOptions getXMPParseOptions()
    {
        return xmpParseOptions;
    }

    /**
     * Default options.
     */
    protected MetadataOptions()
    {
        // Only the parse options need setting here. The other defaults come from the field
        // initializers, which run before this body.
        xmpParseOptions = new ParseOptions();
    }

    /**
     * @param copyMe copy me
     */
    protected MetadataOptions(MetadataOptions copyMe)
    {
        this.autoUpdate = copyMe.autoUpdate;
        this.forceUpdateOnSave = copyMe.forceUpdateOnSave;
        this.documentIdGenerator = copyMe.documentIdGenerator;
        this.removeFiltersFromXMP = copyMe.removeFiltersFromXMP;
        this.filterRemovalMarksXMPDirty = copyMe.filterRemovalMarksXMPDirty;
        this.compareMoreThanModDate = copyMe.compareMoreThanModDate;
        this.xmpIsMasterSourceIfModDatesEqual = copyMe.xmpIsMasterSourceIfModDatesEqual;
        this.xmpParseOptions = copyMe.xmpParseOptions;
    }

    private boolean autoUpdate = true;
    private boolean forceUpdateOnSave;
    private Random documentIdGenerator;
    private boolean removeFiltersFromXMP;
    private boolean filterRemovalMarksXMPDirty;
    private boolean compareMoreThanModDate = true;
    private boolean xmpIsMasterSourceIfModDatesEqual = true;
    private ParseOptions xmpParseOptions;
}
