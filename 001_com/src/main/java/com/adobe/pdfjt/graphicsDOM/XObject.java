/*
 * Content item that also serves as a display area: it owns a list of content items along with a
 * matrix, a bounding box, a separate CTM array, and isolated and knockout group flags. It passes
 * the graphics state and rTask to its superclass. Values are stored as given without copying;
 * arrays start null, the flags false, and getType always reports ContentType.XObject.
 */
package com.adobe.pdfjt.graphicsDOM;

public abstract class XObject<G extends GraphicsState, T extends TextState, C extends ContentItem<G>> extends AbstractContentItem<G> 
                                                          implements ContentItem<G>, DisplayArea<G, T, C>{
	
	public XObject(G gs, int rTask) {
		super(gs, rTask);
	}

	private ContentItemsList<G, C> contentItems;
	private double matrix[];
	private double bbox[];
	/**
	 * Kept apart from matrix; the two arrays are set independently and neither setter checks their
	 * length.
	 */
	private double ctm[] = null;
	private boolean isIsolatedGroup;
	private boolean isKnockoutGroup;

	@Override
	public ContentItemsList<G, C> getContentItems() {
		return contentItems;
	}

	@Override
	public void setContentItems(ContentItemsList<G, C> contentItems) {
		this.contentItems = contentItems;
	}

	public double[] getMatrix() {
		return matrix;
	}

	public void setMatrix(double[] matrix) {
		this.matrix = matrix;
	}

	@Override
	public double[] getBBox() {
		return bbox;
	}

	@Override
	public void setBBox(double[] bBox) {
		this.bbox = bBox;
	}

	public double[] getCTM() {
		return ctm;
	}

	public void setCTM(double[] ctm) {
		this.ctm = ctm;
	}

	public boolean getIsIsolatedGroup() {
		return isIsolatedGroup;
	}
	
	public void setIsIsolatedGroup(boolean iso) {
		isIsolatedGroup = iso;
	}
	
	public boolean getIsKnockoutGroup() {
		return isKnockoutGroup;
	}
	
	public void setIsKnockoutGroup(boolean knock) {
		isKnockoutGroup = knock;
	}

	@Override
	public ContentType getType() {
		return ContentType.XObject;
	}
	

}
