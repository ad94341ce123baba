/*
 * Holds the layout settings for a text region of fixed width and height, plus a default style
 * string. The constructor creates one RCGTargetRegion with that region's defaults, and every
 * layout setter and getter here forwards to it, so this object and the region share one state.
 * Only the default style is stored in this class, and it starts as an empty string.
 */
package com.adobe.pdfjt.services.rcg;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

public class RCGOptions {
	
   // Default values are specified in this constructor and
   // may be overwritten individually via setters in this class
   public RCGOptions( 
		   double width, 
		   double height)
   {
	    // fill in default values
		this.targetRegion = new RCGTargetRegion(width, height);
		this.defaultStyle = "";
   }
   
   /**
    * The setWrap, setOverflow and setVerticalAlignment forwarders pass any value through without
    * checks, including null.
    */
   public void setWrap( RCGWrapOption wo) {
	targetRegion.setWrap(wo);
   }
   
   public void setOverflow( RCGOverflowMode om) {
	targetRegion.setOverflow(om);
   }
   
   public void setVerticalAlignment( RCGAlignment al) {
		  targetRegion.setVerticalAlignment(al);
	}
 
   /**
    * Each padding setter throws when its value is negative; zero and positive values are stored. A
    * failed call leaves the old padding unchanged.
    */
   public void setPaddingAll( double padding) throws PDFInvalidParameterException {
		  targetRegion.setPaddingAll(padding);
	}

   public void setPaddingLeft( double padding) throws PDFInvalidParameterException {
		  targetRegion.setPaddingLeft(padding);
	}
   
   public void setPaddingRight( double padding) throws PDFInvalidParameterException {
		  targetRegion.setPaddingRight(padding);
	}
   
   public void setPaddingTop( double padding) throws PDFInvalidParameterException {
		  targetRegion.setPaddingTop(padding);
	}
   
   public void setPaddingBottom( double padding) throws PDFInvalidParameterException {
		  targetRegion.setPaddingBottom(padding);
	}
   
   /**
    * The region stores the factor as given, so the declared exception is never raised by this
    * call.
    */
   public void setAdjustmentBelowBaselineFactor( double baselineFactor) throws PDFInvalidParameterException {
		  targetRegion.setAdjustmentBelowBaselineFactor(baselineFactor);
	}
   
   public double getAdjustmentBelowBaselineFactor(){
	   return targetRegion.getAdjustmentBelowBaselineFactor();
   }
   
   /**
    * Null becomes an empty string, so getDefaultStyle never returns null.
    */
   public void setDefaultStyle( String defStyle) {
		if( defStyle == null) defStyle = "";
		this.defaultStyle = defStyle;
	}
   
   /**
    * Returns the region object itself, not a copy, so changes made through it also show up in this
    * object's getters.
    */
   public RCGTargetRegion getTargetRegion() {
		 return targetRegion;
	   }
	   
	public String getDefaultStyle()  {
		 return defaultStyle;
	   }
	
	public double getWidth() {
		return targetRegion.getWidth();
   }
   
	public double getHeight() {
		return targetRegion.getHeight();
   }
	
	public double getPaddingTop() {
		return targetRegion.getPaddingTop();
   }
	
	public double getPaddingBottom() {
		return targetRegion.getPaddingBottom();
 }
	
	
	public double getPaddingLeft() {
		return targetRegion.getPaddingLeft();
  }
	
	
	public double getPaddingRight() {
		return targetRegion.getPaddingRight();
  }
	
	/**
	 * The region names this getter getVert_alignment; it returns what setVerticalAlignment last
	 * stored, Middle by default.
	 */
	public RCGAlignment getVerticalAlignment(){
		   return targetRegion.getVert_alignment();
	}
	
	public RCGOverflowMode getOverflowMode(){
		   return targetRegion.getOverflow();
	}
   
   private RCGTargetRegion targetRegion;
   private String defaultStyle;
}
