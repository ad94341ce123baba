/*
 * Holds four boolean switches for ExtGState corrections, set by the constructor or copied from
 * another instance and then read or changed through getters and setters.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

/**
 * This class is used to combine configuration flags about ExtGState
 * corrections.
 *
 */
class ExtGStateOptionFlags {
    private boolean removeHtp;
    private boolean removeTransfer;
    private boolean overrideIntent;
    private boolean fixHalftone;

    /**
     * Argument order differs from field order: removeTransfer comes first and removeHtp third.
     */
    public ExtGStateOptionFlags(boolean removeTransfer, boolean overrideIntent, boolean removeHtp, boolean fixHalftone) {
        this.removeTransfer = removeTransfer;
        this.overrideIntent = overrideIntent;
        this.removeHtp = removeHtp;
        this.fixHalftone = fixHalftone;
    }

    /**
     * Copies through the source's getters; a null source throws NullPointerException.
     */
    public ExtGStateOptionFlags(ExtGStateOptionFlags eoflgs) {
        removeTransfer = eoflgs.getRemoveTransfer();
        overrideIntent = eoflgs.getOverrideIntent();
        removeHtp = eoflgs.getRemoveHtp();
        fixHalftone = eoflgs.getFixHalftone();
    }

    /**
     * True when at least one of the HTP, transfer or intent switches is on; fixHalftone is not
     * consulted, so flags built as (false, false, false, true) give false.
     */
    public boolean anyEnabled() {
        return (removeHtp || removeTransfer || overrideIntent);
    }

    public boolean getRemoveHtp() {
        return removeHtp;
    }

    public void setRemoveHtp(boolean rh) {
        removeHtp = rh;
    }

    public boolean getRemoveTransfer() {
        return removeTransfer;
    }

    public void setRemoveTransfer(boolean rt) {
        removeTransfer = rt;
    }

    public boolean getOverrideIntent() {
        return overrideIntent;
    }

    public void setOverrideIntent(boolean oi) {
        overrideIntent = oi;
    }

    public boolean getFixHalftone() {
        return fixHalftone;
    }

    public void setFixHalftone(boolean fh) {
        fixHalftone = fh;
    }
}
