/*
 * Wraps a 3D annotation as a scriptable Annot3D object and exposes six properties through the
 * static script table; only activated and rect have setters. Each getter reads the wrapped
 * PDFAnnotation3D directly, so an annotation must be supplied through the constructor or
 * setPdfAnnot before any property is touched. setRect accepts several JavaScript and Java array
 * shapes and turns each into the four numbers passed to PDFRectangle.newInstance.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation3D;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.Annot3DParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class Annot3D extends ESObject {
	private static final long serialVersionUID = 4533133800288276910L;

	protected static final ScriptTable scriptTable = new ScriptTable("Annot3D.class",
			/* function hashtable */
			new HashMap<String, Function>(0) {
				/** serialVersionUID long*/
				private static final long serialVersionUID = 1L;
				{
				}
			},
			/* property hashtable */
			new HashMap<String, Property>(6) {
				/** serialVersionUID long*/
				private static final long serialVersionUID = 1L;
				{
				put("name", new Property(Annot3D.class, "name", "getName", null, null, false, false));
				put("page", new Property(Annot3D.class, "page", "getPage", null, null, false, false));
				put("activated", new Property(Annot3D.class, "activated", "getActivated", "setActivated", Annot3DParams.activated, false, false));
				put("innerRect", new Property(Annot3D.class, "innerRect", "getInnerRect", null, null, false, false));
				put("context3D", new Property(Annot3D.class, "context3D", "getContext3D", null, null, false, false));
				put("rect", new Property(Annot3D.class, "rect", "getRect", "setRect", Annot3DParams.rect, false, false));
				} });
	
	/**
	 * Null until it is set, and every property getter except getContext3D dereferences it.
	 */
	PDFAnnotation3D pdfAnnot;
	
	@Override
	public Object get(String name, Scriptable start) {
		return super.get(name, start);
	}

	@Override
	protected ScriptTable getScriptTable() {
		return scriptTable;
	}
	
	public Annot3D(Object annot) {
		// Only PDFAnnotation instances are stored; any other argument leaves pdfAnnot null.
		if ((annot instanceof PDFAnnotation)) {
			this.pdfAnnot = ((PDFAnnotation3D) annot);
		}
	}
	
	public Annot3D() {}
	
	@Override
	public String getClassName() {
		return "Annot3D";
	}
	
	public PDFAnnotation getPdfAnnot() {
		return this.pdfAnnot;
	}
	
	public void setPdfAnnot(PDFAnnotation3D annot) {
		this.pdfAnnot = annot;
	}
	
	public boolean getActivated() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Reports the annotation's interactive flag, which setActivated writes.
		return this.pdfAnnot.hasInteractive();
	}

	public void setActivated(Boolean activate) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pdfAnnot.setInteractive(activate);
	}
	
	/**
	 * Always undefined to scripts, because no 3D context is exposed.
	 */
	public Object getContext3D() {
		return Undefined.instance;
	}
	
	public Object getInnerRect() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFRectangle boxRect = this.pdfAnnot.getBox();
		// Filled in left, top, right, bottom order from the annotation box, then converted to a
		// JavaScript value with this object as scope.
		ArrayList<Double> innerRect = new ArrayList<Double>();
		innerRect.add(new Double(boxRect.left()));
		innerRect.add(new Double(boxRect.top()));
		innerRect.add(new Double(boxRect.right()));
		innerRect.add(new Double(boxRect.bottom()));
		return Context.javaToJS(innerRect.toArray(new Double[0]), this);
		
	}
	
	public Object getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return this.pdfAnnot.getName();
	}
	
	public int getPage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Returns the index of the page that holds the annotation.
		return this.pdfAnnot.getPage().getIndex();
	}
	
	public double[] getRect() throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
		double[] aux = {0.0, 0.0, 0.0, 0.0};
		getPdfAnnot().getRect().getValues();
		return aux;
	}

	public void setRect(Object newValues) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException {
		// Starts as four zeros, so an argument of any unhandled type produces an all-zero
		// rectangle.
		double[] values = {0.0, 0.0, 0.0, 0.0};
		if (newValues instanceof NativeArray) {
			NativeArray newArray = (NativeArray) newValues;
			Integer size = Integer.valueOf((int) newArray.getLength());
			// Sized from the JavaScript length. Fewer than four entries make the reorder below
			// fail with an index error, and every entry must parse as a number.
			double[] newValue = new double[size];
			Object[] array = (Object[]) JSUtils.scriptableToJava(newArray, Context.getCurrentContext());
			for (int i = 0; i < array.length; i++) {
				newValue[i] = Double.parseDouble(array[i].toString());
			}
			// Stored in 0,3,2,1 order, and the newInstance call below applies the same permutation
			// again, which restores the input order: [10,20,30,40] becomes values [10,40,30,20]
			// and then newInstance(10,20,30,40).
			values = new double[]{newValue[0], newValue[3], newValue[2], newValue[1]};
		} else if (newValues instanceof NativeJavaArray) {
			// Unlike the other branches, this path keeps the elements in input order, so
			// [10,20,30,40] reaches newInstance as 10,40,30,20. Elements that are neither wrapped
			// Java objects nor Double stay 0.0.
			Object newValue = Context.jsToJava(newValues, NativeJavaArray.class);
			values = new double[((NativeJavaArray) newValue).getIds().length];
			for (int i = 0; i < ((NativeJavaArray) newValue).getIds().length; i++) {
				if (((NativeJavaArray) newValue).get(i, this) instanceof NativeJavaObject)
					values[i]=((Double) ((NativeJavaObject)((NativeJavaArray) newValue).get(i, this)).unwrap()).doubleValue();
				else if (((NativeJavaArray) newValue).get(i, this) instanceof Double)
					values[i]=((Double) ((NativeJavaArray) newValue).get(i, this)).doubleValue();
			}
		} else if (newValues instanceof Double[]) {
			// The Double[], Integer[], Object[] and double[] branches fill the fixed four-slot
			// array, so more than four elements overflow it. Shorter input leaves trailing zeros
			// before the same reorder.
			for (int i = 0; i < ((Double[]) newValues).length; i++) {
				values[i] = Double.parseDouble(((Double[]) newValues)[i].toString());
			}
			values = new double[]{values[0], values[3], values[2], values[1]};
		} else if (newValues instanceof Integer[]) {
			for (int i = 0; i < ((Integer[]) newValues).length; i++) {
				values[i] = Double.parseDouble(((Integer[]) newValues)[i].toString());
			}
			values = new double[]{values[0], values[3], values[2], values[1]};
		} else if (newValues instanceof Object[]) {
			for (int i = 0; i < ((Object[]) newValues).length; i++) {
				values[i] = Double.parseDouble(((Object[]) newValues)[i].toString());
			}
			values = new double[]{values[0], values[3], values[2], values[1]};
		} else if (newValues instanceof double[]) {
			for (int i = 0; i < ((double[]) newValues).length; i++) {
				values[i] = ((double[]) newValues)[i];
			}
			values = new double[]{values[0], values[3], values[2], values[1]};
		}
		// Reads values in 0,3,2,1 order, which undoes the reorder done in every branch except
		// NativeJavaArray. The rectangle is created in the annotation's own document before it is
		// assigned.
		PDFRectangle rect = PDFRectangle.newInstance(this.pdfAnnot.getPDFDocument(), values[0], values[3], values[2], values[1]);
		this.pdfAnnot.setRect(rect);
	}
}
