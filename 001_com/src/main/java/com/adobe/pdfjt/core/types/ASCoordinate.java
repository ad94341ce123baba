/*
 * An immutable two-dimensional point. translate and both transform methods return a new coordinate
 * instead of changing this one. The distance and angle helpers measure from this point to another
 * point.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;

import java.io.IOException;

public class ASCoordinate extends ASObject{
	private double xValue;
	private double yValue;

	public ASCoordinate(double xValue, double yValue) {
		this.xValue = xValue;
		this.yValue = yValue;
	}

	public ASCoordinate(ASCoordinate coordinate) {
		this.xValue = coordinate.x();
		this.yValue = coordinate.y();
	}

	public ASCoordinate translate(double tx, double ty) {
		return new ASCoordinate(xValue + tx, yValue + ty);
	}

	/**
	 * Applies the whole matrix, translation included, by delegating to ASMatrix.preMultiply and
	 * reading getx and gety from the result.
	 */
	public ASCoordinate transform(ASMatrix matrix) {
		matrix = matrix.preMultiply(xValue, yValue);
		return new ASCoordinate(matrix.getx(), matrix.gety());
	}

	/**
	 * Applies only the linear part of the matrix and ignores translation: x' = x*a + y*c and y' =
	 * x*b + y*d. For example, (1, 0) with a=2, b=0, c=0, d=3 gives (2, 0).
	 */
	public ASCoordinate deltaTransform(ASMatrix matrix) {
		return new ASCoordinate(xValue * matrix.geta() + yValue * matrix.getc(),
			xValue * matrix.getb() + yValue * matrix.getd());
	}

	public double distanceTo(ASCoordinate coordinate) {
		double dx = coordinate.xValue - xValue;
		double dy = coordinate.yValue - yValue;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Skips the square root, which is enough when only comparing distances.
	 */
	public double distanceToSquare(ASCoordinate coordinate) {
		double dx = coordinate.xValue - xValue;
		double dy = coordinate.yValue - yValue;
		return dx * dx + dy * dy;
	}

	/**
	 * Returns radians. Axis-aligned cases get exact constants: dy 0 with dx negative gives PI, dx
	 * 0 with dy positive gives PI/2, and identical points give 0.
	 */
	public double angleTo(ASCoordinate coordinate) {
		double dx = coordinate.xValue - xValue;
		double dy = coordinate.yValue - yValue;
		if (dy == 0.0) {
			return (dx >= 0.0) ? 0.0 : Math.PI;
		} else if (dx == 0.0) {
			return (dy > 0.0) ? Math.PI / 2.0 : -Math.PI / 2.0;
		} else {
			return Math.atan2(dy, dx);
		}
	}

	public String toString() {
		return "(" + xValue + ", " + yValue + ")";
	}

	/**
	 * Writes the toString text, for example "(1.0, 2.5)".
	 */
	public void write(OutputByteStream outStream) throws PDFIOException {
		try {
			outStream.write(toString().getBytes());
		} catch (IOException ioe) {
			throw new PDFIOException(ioe);
		}
	}

	public double x() {
		return xValue;
	}

	public double y() {
		return yValue;
	}

}
