/*
 * Abstract pattern that carries a shading's settings as plain fields with accessors: bounding box,
 * background, domain, extend flags, anti-aliasing, matrix, width and height. Subclasses report
 * which ShadingType they are and keep the colours. Every field starts unset, with arrays and the
 * Boolean null and the sizes zero, and getType always reports ContentType.ShadingPattern.
 */
package com.adobe.pdfjt.graphicsDOM;

import java.awt.Color;
import java.awt.DisplayMode;
import java.util.ArrayList;

public abstract class ShadingPattern<G extends GraphicsState, T extends TextState, C extends ContentItem<G>> extends Pattern<G, T, C> {

	public ShadingPattern(G gs, int patternType) {
		super(gs, patternType);
	}

	// Sh
	public enum ShadingType {
		FunctionBased, // Type 1
		Axial, // Axial Type 2
		Radial, // Radial Type 3
		FreeFormGouraudShadedTriangleMeshes, // Type 4
		LatticeFormGouraudShadedTriangleMeshes, // Type 5
		CoonsPatchMeshes, // Type 6
		TensorProductPatchMeshes, // Type 7
	}

	public abstract ShadingType getShadingType();

	/**
	 * Protected so subclass implementations of getColorValues and setColorValues can store colours
	 * here; nothing in this class reads it.
	 */
	protected Color[] colorValues;
	
	public abstract Color[] getColorValues();
	
	public abstract void setColorValues( Color[] values );

	// BBox
	// Array
	private double bbox[];

	public double[] getBBox() {
		return bbox;
	}

	public void setBBox(double[] bBox) {
		bbox = bBox;
	}

	// The display mode is ignored.
	public void setDisplayMode(DisplayMode dispMode) {

	}

	// background
	// array
	private double[] background;

	public double[] getBackground() {
		return background;
	}

	public void setBackground(double[] background) {
		this.background = background;
	}

	// Domain
	// Array
	private double domain[];

	public double[] getDomain() {
		return domain;
	}

	public void setDomain(double[] domain) {
		this.domain = domain;
	}

	// Extend
	// Array of booleans
	private ArrayList<Boolean> extend;

	public ArrayList<Boolean> getExtend() {
		return extend;
	}

	public void setExtend(ArrayList<Boolean> extend) {
		this.extend = extend;
	}

	// anti-aliasing
	// boolean
	private Boolean antialias;

	/**
	 * Returns the boxed Boolean, which stays null until setAntialias is called, so unboxing it
	 * straight into a boolean would throw a NullPointerException.
	 */
	public Boolean getantialiasing() {
		return antialias;
	}

	public void setAntialias(Boolean antialias) {
		this.antialias = antialias;
	}

	private int height;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private int width;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	private double[] matrix;

	public double[] getMatrix() {
		return matrix;
	}

	public void setMatrix(double[] matrix) {
		this.matrix = matrix;
	}

	@Override
	public ContentType getType() {
		return ContentType.ShadingPattern;
	}
}
