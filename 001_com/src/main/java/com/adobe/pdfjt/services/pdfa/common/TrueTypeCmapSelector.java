package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.Cmap;

/**
 * Records the cmaps found in a TrueType font.
 * Whenever a cmap is found, cmapFound is called. We keep track of whether cmaps
 * with MS (3, 1), Mac Roman (platform 1, specificID0), and MS Symbol (3, 0)
 * are encountered. If any other cmap is encountered, this is also recorded.
 * The platform IDs of the first cmap and the number of cmaps are kept as well.
 *
 */
public class TrueTypeCmapSelector implements Cmap.CmapSelector {
        
        private int cmapCount = 0;
        private boolean threeOneFound;
        private boolean oneZeroFound;
        private boolean threeZeroFound;
        /**
         * -1 means no cmap has been reported; it stays -1 for a font with no cmap subtables.
         */
        private int firstPlatformID = -1;
        private int firstPlatformSpecificID = -1;
        private boolean unrecognizedCmapFound;
        
        public TrueTypeCmapSelector() {
            threeOneFound = false;
            oneZeroFound = false;
            threeZeroFound = false;
            unrecognizedCmapFound = false;
        }
        @Override
        public void cmapFound(int platformID, int platformSpecificID, int offset)
          throws InvalidFontException, UnsupportedFontException {
                // Only the first subtable reported is recorded, in the order the font engine
                // reports them.
                if (cmapCount == 0) {
                        // If this is the first cmap, remember its details
                        firstPlatformID = platformID;
                        firstPlatformSpecificID = platformSpecificID;
                }
                cmapCount ++;
                // Each subtable sets exactly one flag. A repeated (3, 1) still increments
                // cmapCount but sets the same flag again.
                if ( platformID == 3 && platformSpecificID == 1) {
                        threeOneFound = true;
                } else if (platformID == 1 && platformSpecificID == 0)  {
                        oneZeroFound = true;
                } else if (platformID == 3 && platformSpecificID == 0) {
                        threeZeroFound = true;
                } else {
                        // Every other platform and encoding pair, such as (3, 10) or (0, 3), sets
                        // only this catch-all flag.
                        unrecognizedCmapFound = true;
                }
        }
        
        public int getCmapCount() {
                return cmapCount;
        }
        
        public int getfirstPlatformID() { 
                return firstPlatformID;
        }
        
        public int getfirstPlatformSpecificID() {
                return firstPlatformSpecificID;
        }
        
        public boolean threeOneExists() {
                return threeOneFound;
        }
        
        public boolean oneZeroExists() {
                return oneZeroFound;
        }
        
        public boolean threeZeroExists() {
                return threeZeroFound;
        }
        
        public boolean unrecognizedcmapExists() {
                return unrecognizedCmapFound;
        }
}
