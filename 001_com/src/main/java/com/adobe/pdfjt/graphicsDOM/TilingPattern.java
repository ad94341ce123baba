/*
 * Pattern that is also a content item and a display area, so it owns its own list of content items
 * along with a bounding box, a rotation in degrees and arrays for x step, y step, phase and scale.
 * Every value is stored as given, arrays without copying. Everything starts null except the
 * rotation, which starts at 0, and getType always reports ContentType.TilingPattern.
 */
package com.adobe.pdfjt.graphicsDOM;

public abstract class TilingPattern<G extends GraphicsState, T extends TextState, C extends ContentItem<G>> extends Pattern<G, T, C> 
                                                implements ContentItem<G>, DisplayArea<G, T, C> {

	public TilingPattern(G gs, int patternType) {
		super(gs, patternType);
	}

	/**
	 * Null until setContentItems is called, so anything reading the list before then gets null.
	 */
	private ContentItemsList<G, C> contentItems;
	private double bbox[];
	private double displayRotation = 0;
	private double[] xStep = null;
	private double[] yStep = null;
	private double[] phase = null;
        private double[] scale = null;
	
	@Override
	public double[] getBBox() {
		return bbox;
	}

	@Override
	public ContentItemsList<G, C> getContentItems() {
		return contentItems;
	}

	@Override
	public double getDisplayRotation() {
		return displayRotation;
	}

	@Override
	public void setBBox(double[] bBox) {
		this.bbox = bBox;

	}

	@Override
	public void setContentItems(ContentItemsList<G, C> contentItems) {
		this.contentItems = contentItems;

	}

	@Override
	public void setDisplayRotation(double degreeRotation) {
		this.displayRotation = degreeRotation;

	}

	public double[] getXStep() {
		return xStep;
	}

	public void setXStep(double[] xStep) {
		this.xStep = xStep;
	}

	public double[] getYStep() {
		return yStep;
	}

	public void setYStep(double[] yStep) {
		this.yStep = yStep;
	}

	public double[] getPhase() {
		return phase;
	}

	public void setPhase(double[] phase) {
		this.phase = phase;
	}
        
        public void setScale(double[] scale) {
            this.scale = scale;
        }
        
        public double[] getScale() {
            return scale;
        }

	@Override
	public ContentType getType() {
		return ContentType.TilingPattern;
	}

}
