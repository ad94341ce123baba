/*
 * Holds the settings a COS document is opened with: how byte writers are made, an EOF value,
 * whether to save in place or preload the cross-reference data, font set and locale, custom stream
 * filters, and switches for repair and font handling. Most members are plain getters and setters.
 * The copy constructor copies each field and shares the referenced objects instead of cloning
 * them. Both constructors are protected, so instances are made by subclasses or by code in this
 * package.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.SimpleByteWriterFactory;
import com.adobe.pdfjt.core.filter.CustomFilterRegistry;
import com.adobe.pdfjt.core.filter.spi.CustomFilter;
import com.adobe.pdfjt.core.fontset.PDFFontSet;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CosOpenOptions
{
    private ByteWriterFactory byteWriterFactory;
    /**
     * Defaults: Long.MAX_VALUE for the EOF value, US locale, repair and late repair on, and every
     * other flag off.
     */
    private long eofValue = Long.MAX_VALUE;
    private boolean saveInPlace = false;
    private boolean noPreloadXRef = false;
    private PDFFontSet fontSet;
    private Locale docLocale = Locale.US;
    private CustomFilterRegistry customFilterRegistry;
    private boolean repairEnabled = true;
    private boolean lateRepairEnabled = true;
    private boolean skipCorruptObjects = false;
    private boolean doNotEmbedFonts = false;
    private boolean disableFontTagRepair = false;


    /**
     * When true, CosObjectInfo.repairObject replaces an encrypted dictionary string that cannot be
     * decoded with an empty string during writing, instead of letting the decoding failure
     * propagate.
     */
    public boolean skipCorruptObjects()
    {
        return skipCorruptObjects;
    }

    public void setSkipCorruptObjects(final boolean skipCorruptObjects)
    {
        this.skipCorruptObjects = skipCorruptObjects;
    }

    protected CosOpenOptions()
    {
        // The factory starts as a SimpleByteWriterFactory, so it is non-null unless a caller later
        // sets null.
        this.byteWriterFactory = new SimpleByteWriterFactory();
    }

    protected CosOpenOptions(final CosOpenOptions other)
    {
        // The factory, font set and filter registry are shared with the source. A registry that
        // exists at copy time is the same instance in both, so filters registered on one show up
        // in the other; a registry still null is created separately by each later.
        this.byteWriterFactory = other.byteWriterFactory;
        this.eofValue = other.eofValue;
        this.saveInPlace = other.saveInPlace;
        this.noPreloadXRef = other.noPreloadXRef;
        this.fontSet = other.fontSet;
        this.docLocale = other.docLocale;
        this.customFilterRegistry = other.customFilterRegistry;
        this.repairEnabled = other.repairEnabled;
        this.lateRepairEnabled = other.lateRepairEnabled;
        this.skipCorruptObjects = other.skipCorruptObjects;
        this.doNotEmbedFonts = other.doNotEmbedFonts;
        this.disableFontTagRepair = other.disableFontTagRepair;
    }

    protected ByteWriterFactory getByteWriterFactory()
    {
        return byteWriterFactory;
    }

    public void setByteWriterFactory(final ByteWriterFactory byteWriterFactory)
    {
        this.byteWriterFactory = byteWriterFactory;
    }

    protected long getEofValue()
    {
        return eofValue;
    }

    public void setEofValue(final long value)
    {
        this.eofValue = value;
    }

    protected boolean getSaveInPlace()
    {
        return saveInPlace;
    }

    public void setSaveInPlace(final boolean value)
    {
        this.saveInPlace = value;
    }

    protected boolean getNoPreloadXRef()
    {
        return noPreloadXRef;
    }

    public void setNoPreloadXRef(final boolean value)
    {
        this.noPreloadXRef = value;
    }

    public Locale getDocLocale()
    {
        return this.docLocale;
    }

    public void setDocLocale(final Locale docLocale)
    {
        this.docLocale = docLocale;
    }

    public PDFFontSet getFontSet()
    {
        return this.fontSet;
    }

    public void setFontSet(final PDFFontSet fontSet)
    {
        this.fontSet = fontSet;
    }

    /**
     * Creates the registry on demand, whereas getCustomFilterRegistry returns null until something
     * creates it.
     */
    public List getRegisteredFilters()
    {
        return getOrCreateCustomFilterRegistry().getRegisteredFilters();
    }

    /**
     * A null list is ignored. Each element is cast to CustomFilter, so a foreign element throws
     * ClassCastException after the elements before it are already registered.
     */
    public void registerCustomFilters(final List filters)
    {
        if (filters == null)
        {
            return;
        }
        for (Iterator iter = filters.iterator(); iter.hasNext();)
        {
            CustomFilter filter = (CustomFilter) iter.next();
            getOrCreateCustomFilterRegistry().registerFilter(filter);
        }
    }

    public CustomFilterRegistry getCustomFilterRegistry()
    {
        return this.customFilterRegistry;
    }

    /**
     * Lazily creates the registry that both registration and the filter list use.
     */
    private CustomFilterRegistry getOrCreateCustomFilterRegistry()
    {
        if (this.customFilterRegistry == null)
        {
            this.customFilterRegistry = new CustomFilterRegistry();
        }
        return this.customFilterRegistry;
    }

    public void setRepairEnabled(boolean value)
    {
        this.repairEnabled = value;
    }

    public boolean getRepairEnabled()
    {
        return repairEnabled;
    }

    public void setLateRepairEnabled(boolean value)
    {
        this.lateRepairEnabled = value;
    }

    public boolean getLateRepairEnabled()
    {
        return lateRepairEnabled;
    }

    public boolean getDoNotEmbedFonts()
    {
        return doNotEmbedFonts;
    }

    public void setDoNotEmbedFonts(boolean value)
    {
        this.doNotEmbedFonts = value;
    }
    
    public boolean getDisableFontTagRepair()
    {
        return disableFontTagRepair;
    }

    public void setDisableFontTagRepair(boolean value)
    {
        this.disableFontTagRepair = value;
    }
}
