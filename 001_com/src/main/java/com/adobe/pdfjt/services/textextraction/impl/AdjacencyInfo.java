package com.adobe.pdfjt.services.textextraction.impl;

/**
 * Holds the adjacency of the next character along the X and Y axes, plus a
 * flag recording whether an adjacency was detected.
 */
abstract class AdjacencyInfo {


    /**
     * Both axes start at None and the flag starts false, so a new instance reports no adjacency
     * until a setter is called. The flag is separate from the axis values; setting an axis does
     * not change it.
     */
    enum YAdjacency {
        Next_Char_To_Bottom,
        Next_Char_To_Top,
        None
    };
    /**
     * Adjacency of the next character along the Y axis
     */
    private YAdjacency yAdjacency = YAdjacency.None;
    enum XAdjacency {
        Next_Char_To_Left,
        Next_Char_To_Right,
        None
    };
    /**
     * Adjacency of the next character along the X axis
     */
    private XAdjacency xAdjacency = XAdjacency.None;
    
    /**
     * Set when an adjacency was detected
     */
    private boolean adjacencyFlag = false;

    /**
     * Method to set Y Axis Adjacency value
     * @param yAdjacency 
     */
    public void setYAdjacency(YAdjacency yAdjacency) {
        this.yAdjacency = yAdjacency;
    }
    
    /**
     * Method to get Y Axis Adjacency
     * @return the Y axis adjacency
     */
    public YAdjacency getYAdjacency() {
        return this.yAdjacency;
    }
    
    /**
     * Method to set X Axis Adjacency value
     * @param xAdjacency 
     */
    public void setXAdjacency(XAdjacency xAdjacency) {
        this.xAdjacency = xAdjacency;
    }
    
    
    /**
     * Method to get X Axis Adjacency
     * @return the X axis adjacency
     */
    public XAdjacency getXAdjacency() {
        return this.xAdjacency;
    }
    
    /**
     * Method to set Adjacency flag value
     * @param adjacencyFlag 
     */
    public void setAdjacencyFlag(boolean adjacencyFlag) {
        this.adjacencyFlag = adjacencyFlag;
    }
    
    /**
     * Method to check if adjacency flag is set on
     * @return the adjacency flag
     */
    public boolean isAdjacencyFlag() {
        return this.adjacencyFlag;
    }
}
