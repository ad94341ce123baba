package com.adobe.pdfjt.services.rasterizer.impl;

/**
 * Raster document context that carries a boolean flag.
 */
class RasterFlaggedDocumentContext extends RasterDocumentContext {
    /**
     * False until setFlag is called.
     */
    private boolean flag = false;
    
    void setFlag(boolean flag) {
        this.flag = flag;
    }
    
    boolean getFlag() {
        return flag;
    }
}
