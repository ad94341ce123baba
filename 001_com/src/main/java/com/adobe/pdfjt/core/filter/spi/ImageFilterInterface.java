/*
 * Lets a custom decode filter report an image's bit depth and number of color components, read
 * from an input stream, through an ImageInfo holder whose two fields start unset.
 */
package com.adobe.pdfjt.core.filter.spi;

import java.io.IOException;
import java.io.InputStream;

public interface ImageFilterInterface extends CustomDecodeFilter
{
    ImageInfo getImageInfo(InputStream inputStream) throws IOException;

    class ImageInfo
    {
        // -1 means the value has not been set
        private int bitDepth = -1;
        /**
         * Like bitDepth, this stays -1 until its setter runs, so callers must check for -1 before
         * using it.
         */
        private int numberOfColorComponents = -1;
        
        public int getBitDepth()
        {
            return bitDepth;
        }
        public void setBitDepth(int bitDepth)
        {
            this.bitDepth = bitDepth;
        }
        public int getNumberOfColorComponents()
        {
            return numberOfColorComponents;
        }
        public void setNumberOfColorComponents(int numberOfColorComponents)
        {
            this.numberOfColorComponents = numberOfColorComponents;
        }
    }
}
