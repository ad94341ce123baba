/*
 * Walks the AFMLTree given at construction with a different callback for each request. Each list
 * getter creates a fresh ArrayList and passes it to a measuring callback, which appends
 * RegionAndAnnotInfo entries as the walk visits nodes; the getter returns the filled list when the
 * walk ends. renderRegion walks the same tree with a RenderXFAText callback that draws into the
 * supplied graphics object. Nothing is cached between calls, so the getters can be called in any
 * order and any number of times, and each call walks the whole tree again.
 */
package com.adobe.pdfjt.services.xfatext;

import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.internal.afml.AFMLException;
import com.adobe.internal.afml.AFMLExceptionInvalidParameter;
import com.adobe.internal.afml.AFMLTree;
import com.adobe.pdfjt.agm.AGMException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

import java.util.ArrayList;

public class FormatXFAResultInfo {
	
	/**
	 * Set once at construction. Every method runs a full walk over this tree.
	 */
	private AFMLTree tree;
	
	public FormatXFAResultInfo( AFMLTree tree ) {
        this.tree = tree;
	}

	/**
	 * Builds the list of region sizes by walking the result tree.
	 * @return the list of RegionAndAnnotInfo entries
	 * @throws AFMLException
	 */
	public ArrayList getRegionSizes() throws AFMLException {
		
        boolean debug = false;

        if ( debug ) System.out.println( "Build RegionSizes List:" );

        ArrayList resultList = new ArrayList();

        MeasureXFARegions callback =
            new MeasureXFARegions( resultList, true );

        try {
        	// Any exception from the walk, checked or unchecked, is rethrown wrapped in
        	// AFMLException, so callers only have to handle that one type.
        	this.tree.staticWalkResultTree( callback );
        } catch ( Exception e ) {
            throw new AFMLException( e );
        }

        if ( debug ) {
            System.out.println( "\nRegionSizes List:" );
            for ( int i = 0; i < resultList.size(); i++ ) {
                RegionAndAnnotInfo regInfo =
                    (RegionAndAnnotInfo)resultList.get( i );
                System.out.println( "RegionResultArray[" + i + "]: " +
                    "\n  PageOrPanelIndex=" +
                    regInfo.getPageOrPanelIndex() +
                    "  RegionName=\"" +
                    regInfo.getRegionName() + "\"" +
                    "  LinkDestination=\"" +
                    regInfo.getLinkDestination() + "\"" +
                    "\n  Left=" + regInfo.getLeft() +
                    "  Top=" + regInfo.getTop() +
                    "  Right=" + regInfo.getRight() +
                    "  Bottom=" + regInfo.getBottom() +
                    "\n" );
            }
        }

        return resultList;
	}

	/**
	 * The Result ArrayList of Annotations returned
	 * @return the list of RegionAndAnnotInfo entries
	 * @throws AFMLException
	 */
	public ArrayList getAnnotationsList() throws AFMLException {

        ArrayList resultList = new ArrayList();

        // Passing true selects +Y-up coordinates: each y value is mirrored against freeAreaHeight.
        // Adjacent words that share a link destination come back as one merged rectangle.
        MeasureXFALinkAnnotations callback =
            new MeasureXFALinkAnnotations( resultList, true );

        try {
        	this.tree.staticWalkResultTree( callback );
        } catch ( Exception e ) {
            throw new AFMLException( e );
        }
        return resultList;
	}
	
	/**
	 * Returns one entry for each inline graphic that has a usable content key, in the order the
	 * walk reaches them. It uses the same +Y-up flag and the same exception wrapping as the other
	 * getters.
	 */
	public ArrayList getGraphicsList() throws AFMLException {
			
        ArrayList resultList = new ArrayList();

        MeasureXFAGraphics callback =
            new MeasureXFAGraphics( resultList, true );
        try {
          this.tree.staticWalkResultTree( callback );
        } catch ( Exception e ) {
            throw new AFMLException( e );
        }
        return resultList;
	}
	
	/**
	 * Does nothing when graphics is null. An AFMLException from the walk is rethrown as
	 * AGMException, and the other declared exceptions pass through unchanged.
	 */
	public void renderRegion(Object graphics, int regionNumber, int pageregionNumber) throws UnsupportedFontException, InvalidFontException, FontLoadingException, AFMLExceptionInvalidParameter, AGMException, PDFInvalidParameterException {
		if (graphics != null) {
			final RenderXFAText callback = new RenderXFAText( graphics, true, regionNumber, pageregionNumber);
			try {
				this.tree.staticWalkResultTree( callback );
			} catch (AFMLException ex) {
				throw new AGMException(ex);
			}
		}
	}
}
