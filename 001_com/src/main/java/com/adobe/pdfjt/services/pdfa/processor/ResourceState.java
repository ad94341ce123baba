/*
 * Holds bookkeeping for one resource: validated, strict, inherited and pending flags, a count, a
 * color space name, its ConversionFlags, and default and alternate names. The values are only
 * stored and returned, with no checks between them. The copy constructor gives the copy its own
 * ConversionFlags so that device-color flags can change independently, while the ASName values are
 * shared.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.types.ASName;

class ResourceState
{
    private boolean validated;
    private boolean inherited;
    private boolean strict;
    private boolean pending;
    private int count;
    private ASName colorSpaceName;
    private ConversionFlags flags;
    private ASName defaultName;
    private ASName alternateName;

    /**
     * The parameter order is validated, strict, inherited, pending, which differs from the field
     * declaration order, so callers must follow this signature.
     */
    ResourceState(boolean validated,
                  boolean strict,
                  boolean inherited,
                  boolean pending,
                  int count,
                  ConversionFlags flags,
                  ASName defaultName,
                  ASName alternateName)
    {
        this.validated = validated;
        this.strict = strict;
        this.inherited = inherited;
        this.pending = pending;
        this.count = count;
        // The color space name always starts null here and is set only through setColorSpaceName.
        // The copy constructor carries it over.
        this.colorSpaceName = null;
        // The supplied flags object is stored as is, so the caller and this state share it until a
        // copy is made.
        this.flags = flags;
        this.setDefaultName(defaultName);
        this.setAlternateName(alternateName);
    }

    ResourceState(ResourceState supplied)
    {
        this.validated = supplied.validated;
        this.strict = supplied.strict;
        this.inherited = supplied.inherited;
        this.pending = supplied.pending;
        this.count = supplied.count;
        this.colorSpaceName = supplied.colorSpaceName;
        // This deep-copies the flags and needs non-null flags on the supplied state; otherwise the
        // ConversionFlags copy constructor fails.
        this.flags = new ConversionFlags(supplied.getFlags());
        this.defaultName = supplied.getDefaultName();
        this.alternateName = supplied.getAlternateName();
    }

    void setValidated(boolean validated)
    {
        this.validated = validated;
    }

    boolean isValidated()
    {
        return this.validated;
    }

    void setStrict(boolean strict)
    {
        this.strict = strict;
    }

    boolean isStrict()
    {
        return this.strict;
    }

    void setInherited(boolean inherited)
    {
        this.inherited = inherited;
    }

    boolean isInherited()
    {
        return this.inherited;
    }

    void setPending(boolean pending)
    {
        this.pending = pending;
    }

    boolean isPending()
    {
        return this.pending;
    }

    void setCount(int count)
    {
        this.count = count;
    }

    int getCount()
    {
        return this.count;
    }

    void setColorSpaceName(ASName colorSpaceName)
    {
        this.colorSpaceName = colorSpaceName;
    }

    ASName getColorSpaceName()
    {
        return this.colorSpaceName;
    }

    /**
     * Returns the live ConversionFlags object, so changes made through it alter this state.
     */
    public ConversionFlags getFlags()
    {
        return flags;
    }

    public ASName getDefaultName()
    {
        return defaultName;
    }

    public void setDefaultName(ASName defaultName)
    {
        this.defaultName = defaultName;
    }

    public ASName getAlternateName()
    {
        return alternateName;
    }

    public void setAlternateName(ASName alternateName)
    {
        this.alternateName = alternateName;
    }
}
