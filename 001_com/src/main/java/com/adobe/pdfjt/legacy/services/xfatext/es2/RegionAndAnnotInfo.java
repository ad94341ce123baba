/*
 * Holds one measured region: its page or panel index, region name and link destination, the raw
 * box, the box pushed out by padding, its y orientation, and its scale, rotation and graphic-key
 * values. The constructor sets every field, and the getters only read them.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

public class RegionAndAnnotInfo {

	/**
	 * Zero-based count of pages or panels that preceded the region.
	 */
	private int pageOrPanelIndex;
	private String linkDestination;
	private String regionName;
	/**
	 * Raw content edges. When plusYIsUp is true, top is numerically greater than bottom; otherwise
	 * top is the smaller value.
	 */
	private double left;
	private double right;
	private double top;
	private double bottom;
	/**
	 * The same edges moved outward by the region's padding, in the direction given by plusYIsUp.
	 */
	private double withPaddingLeft;
	private double withPaddingRight;
	private double withPaddingTop;
	private double withPaddingBottom;
	/**
	 * Tells readers which way the top and bottom values grow.
	 */
	private boolean plusYIsUp;
	/**
	 * Rotation, scale and graphic key are stored as passed.
	 */
	private double rotation;
	private double scaleX;
	private double scaleY;
	private String graphicKeyString;

	/**
	 * Edges are passed in left, top, right, bottom order, which differs from the field declaration
	 * order, and the padded edges follow the same order. Scale X, scale Y and then rotation come
	 * after plusYIsUp.
	 */
	public RegionAndAnnotInfo(	int pageOrPanelIndex,
								String regionName,
								String linkDestination,
								double left,
								double top,
								double right,
								double bottom,
								double withPaddingLeft,
								double withPaddingTop,
								double withPaddingRight,
								double withPaddingBottom,
								boolean plusYIsUp,
								double scaleX,
								double scaleY,
								double rotation,
								String graphicKeyString)
	{
		this.pageOrPanelIndex = pageOrPanelIndex;
		this.regionName = regionName;
		this.linkDestination = linkDestination;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.withPaddingLeft = withPaddingLeft;
		this.withPaddingTop = withPaddingTop;
		this.withPaddingRight = withPaddingRight;
		this.withPaddingBottom = withPaddingBottom;
		this.plusYIsUp = plusYIsUp;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rotation;
		this.graphicKeyString = graphicKeyString;
	}

	/**
	 * @return the pageOrPanelIndex
	 */
	public int getPageOrPanelIndex() {
		return pageOrPanelIndex;
	}

	/**
	 * @return the regionName
	 */
	public String getRegionName() {
		return regionName;
	}

	/**
	 * @return the linkDestination
	 */
	public String getLinkDestination() {
		return linkDestination;
	}

	/**
	 * @return the left
	 */
	public double getLeft() {
		return left;
	}
	
	/**
	 * @return the top
	 */
	public double getTop() {
		return top;
	}

	/**
	 * @return the right
	 */
	public double getRight() {
		return right;
	}

	/**
	 * @return the bottom
	 */
	public double getBottom() {
		return bottom;
	}
	
	/**
	 * @return the withPaddingLeft
	 */
	public double getWithPaddingLeft() {
		return withPaddingLeft;
	}
	

	/**
	 * @return the withPaddingTop
	 */
	public double getWithPaddingTop() {
		return withPaddingTop;
	}

	/**
	 * @return the withPaddingRight
	 */
	public double getWithPaddingRight() {
		return withPaddingRight;
	}

	/**
	 * @return the withPaddingBottom
	 */
	public double getWithPaddingBottom() {
		return withPaddingBottom;
	}

	/**
	 * @return the plusYIsUp
	 */
	public boolean getPlusYIsUp() {
		return plusYIsUp;
	}

	/**
	 * @return the graphicKeyString
	 */
	public String getGraphicKeyString() {
		return graphicKeyString;
	}
	
	/**
	 * Rotation exactly as passed to the constructor.
	 */
	public double getRotation() {
		return rotation;
	}

	/**
	 * @return the scaleX
	 */
	public double getScaleX() {
		return scaleX;
	}

	/**
	 * @return the scaleY
	 */
	public double getScaleY() {
		return scaleY;
	}

}
