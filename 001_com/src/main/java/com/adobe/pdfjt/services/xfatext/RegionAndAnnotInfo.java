package com.adobe.pdfjt.services.xfatext;

/**
 * The RegionAndAnnotInfo class is a simple class which provides for storing
 * the rectangle area and directly associated information for a result region 
 * result in the MeasureXFARegions class for XFA text.
 */
public class RegionAndAnnotInfo
{ 
	/**
	 * Fields are set once in the constructor and only read afterwards.
	 */
	private int pageOrPanelIndex;
	private String name;
	private String annotDestination;
	/**
	 * Read top and bottom together with plusYIsUp. When it is false, top is the smaller y.
	 */
	private double top;
	private double bottom;
	private double left;
	private double right;
	private double withPaddingTop;
	private double withPaddingBottom;
	private double withPaddingLeft;
	private double withPaddingRight;
	private boolean plusYIsUp;
	/**
	 * scaleX, scaleY, rotation and start are stored as given. MeasureXFARegions always passes 1,
	 * 1, 0 and "".
	 */
	private double scaleX;
	private double scaleY;
	private double rotation;
	private String start;
	
  	/**
	 * RegionAndAnnotInfo Constructor
	 *
	 * @param pageOrPanelIndex The page or panel index of the page and or panel
	 * 		  on which the result region for this object is located.
	 * @param name The name of the region defined in an XFA subform.
	 * @param annotDestination The destination name given on an annotation
	 * 		  associated with a region if any.
	 * @param left The left bound of this result region.
	 * @param top The top bound of this result region.
	 * @param right The right bound of this result region.
	 * @param bottom The bottom bound of this result region.
  	 */
 	public RegionAndAnnotInfo(int pageOrPanelIndex, 
							  String name, 
							  String annotDestination, 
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
							  String start)
	{
		// The padded bounds follow the unpadded ones in the same left, top, right, bottom order.
		// Swapping them silently mixes the boxes.
		this.pageOrPanelIndex = pageOrPanelIndex;
		this.name = name;
		this.annotDestination = annotDestination;
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.withPaddingTop = withPaddingTop;
		this.withPaddingLeft = withPaddingLeft;
		this.withPaddingRight = withPaddingRight;
		this.withPaddingBottom = withPaddingBottom;
		this.plusYIsUp = plusYIsUp;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rotation;
		this.start = start;
	}

	/**
	 * Returns the page or panel index.
	 *
	 * @return pageOrPanelIndex.
	 */
	public int getPageOrPanelIndex()
	{
		return 	pageOrPanelIndex;
	}
    
	/**
	 * Returns the name.
	 *
	 * @return name.
	 */
	public String getRegionName()
	{
		return name;
	}

    
	/**
	 * Returns the destination name for the annotation.
	 *
	 * @return annotDestination.
	 */
	public String getLinkDestination()
	{
		return annotDestination;
	}
    
	/**
	 * Returns the left.
	 *
	 * @return left.
	 */
	public double getLeft()
	{
		return left;
	}
    
	/**
	 * Returns the top.
	 *
	 * @return top.
	 */
	public double getTop()
	{
		return top;
	}
        
	/**
	 * Returns the right.
	 *
	 * @return right.
	 */
	public double getRight()
	{
		return right;
	}
    
	/**
	 * Returns the bottom.
	 *
	 * @return bottom.
	 */
	public double getBottom()
	{
		return bottom;
	}

	/**
	 * Returns the left with padding.
	 *
	 * @return left with padding.
	 */
	public double getWithPaddingLeft()
	{
		return withPaddingLeft;
	}
    
	/**
	 * Returns the top with padding.
	 *
	 * @return top with padding.
	 */
	public double getWithPaddingTop()
	{
		return withPaddingTop;
	}
        
	/**
	 * Returns the right with padding.
	 *
	 * @return right with padding.
	 */
	public double getWithPaddingRight()
	{
		return withPaddingRight;
	}
    
	/**
	 * Returns the bottom with padding.
	 *
	 * @return bottom with padding.
	 */
	public double getWithPaddingBottom()
	{
		return withPaddingBottom;
	}
	/**
	 * Returns plusYIsUp.
	 *
	 * @return plusYIsUp.
	 */
	public boolean getPlusYIsUp()
	{
		return plusYIsUp;
	}
	/**
	 * Returns start.
	 *
	 * @return start.
	 */
	public String getGraphicKeyString()
	{
		// This returns the value passed as start.
		return start;
	}
	/**
	 * Returns rotation.
	 *
	 * @return rotation.
	 */
	public double getRotation()
	{
		return rotation;
	}
	/**
	 * Returns scaleX.
	 *
	 * @return scaleX.
	 */
	public double getScaleX()
	{
		return scaleX;
	}   
	/**
	 * Returns scaleY.
	 *
	 * @return scaleY.
	 */
	public double getScaleY()
	{
		return scaleY;
	}
}
