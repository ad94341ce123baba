/*
 * Presents one PDF annotation to scripts running in Rhino as a JavaScript Annotation object. A
 * static ScriptTable maps each script-visible function and property name to the Java method that
 * serves it, and getScriptTable hands that table to the ESObject base. Most accessors test the
 * runtime subtype of the wrapped pdfAnnot, then read or write the matching PDF entry; other
 * subtypes get a default value or no change. Setters that take arrays first turn Rhino
 * NativeArray, NativeJavaArray and Java arrays into double arrays. setProps lays script-supplied
 * values over library defaults, applies them one by one through putProperty, and then makes sure
 * the annotation sits in its page's annotation list.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCaret;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCircle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationDefaults;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFileAttachment;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMovie;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolygon;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolyline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationScreen;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSound;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquare;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStamp;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithBorderEffects;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithIcon;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWithQuadPoints;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorder;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderEffects;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle.Style;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFInkList;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFVertices;
import com.adobe.pdfjt.pdf.interactive.forms.PDFDefaultAppearance;
import com.adobe.pdfjt.pdf.interactive.forms.impl.PDFDefaultAppearanceWrapper;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.JSUtils;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.model.manual.AnnotationParams;
import com.adobe.pdfjt.services.xfdf.XFDFService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Wraps a single PDFAnnotation held in pdfAnnot. That field must be set, through the one-argument
 * constructor or setPdfAnnot, before any accessor that dereferences it directly; those accessors
 * throw NullPointerException otherwise.
 */
public class Annotation extends ESObject {

	private static final long serialVersionUID = 7469761384812984530L;

	/**
	 * Adds no lookup of its own: it returns exactly what ESObject.get returns for the same name
	 * and start object.
	 */
	@Override
	public Object get(String name, Scriptable start) {
		return super.get(name, start);
	}

	/**
	 * Static and shared by all instances. The first map registers the three script functions and
	 * the second registers the properties. Each property entry names the Java getter and setter,
	 * looked up by method name, plus its parameter descriptor from AnnotationParams. Renaming a
	 * Java accessor without updating its string here breaks the script binding for that name.
	 */
	protected static final ScriptTable scriptTable =

			new ScriptTable(Annotation.class.getSimpleName() + ".class", new HashMap<String, Function>(3) {
				private static final long serialVersionUID = 1L;

				{
					put("destroy", new Function(Annotation.class, "destroy", Param.Type.Object, AnnotationParams.destroy,
							0, false, false));

					// Registered like the other functions, but the Java getProps it names always
					// throws UnsupportedJavaScriptFeatureException.
					put("getProps", new Function(Annotation.class, "getProps", Param.Type.Object,
							AnnotationParams.getProps, 0, true, false));

					// setProps is the bulk entry point; it routes each supplied key back through
					// the property setters registered below.
					put("setProps", new Function(Annotation.class, "setProps", Param.Type.Object,
							AnnotationParams.setProps, 1, false, false));

				}
			}, new HashMap<String, Property>() {
				private static final long serialVersionUID = 1L;

				{

					put("soundIcon", new Property(Annotation.class, "soundIcon", "getSoundIcon", "setSoundIcon",
							AnnotationParams.soundIcon, false, false));

					put("arrowBegin", new Property(Annotation.class, "arrowBegin", "getArrowBegin", "setArrowBegin",
							AnnotationParams.arrowBegin, false, false));

					put("quads", new Property(Annotation.class, "quads", "getQuads", "setQuads", AnnotationParams.quads,
							false, false));

					put("author", new Property(Annotation.class, "author", "getAuthor", "setAuthor",
							AnnotationParams.author, false, false));

					put("rect", new Property(Annotation.class, "rect", "getRect", "setRect", AnnotationParams.rect,
							false, false));

					put("rotate", new Property(Annotation.class, "rotate", "getRotate", "setRotate",
							AnnotationParams.rotate, false, false));

					// Given a setter name only, so the binding exposes no getter for toggleNoView;
					// setToggleNoView writes the annotation's invisible flag.
					put("toggleNoView", new Property(Annotation.class, "toggleNoView", null, "setToggleNoView",
							AnnotationParams.toggleNoView, false, false));

					put("refType", new Property(Annotation.class, "refType", "getRefType", "setRefType",
							AnnotationParams.refType, false, false));

					put("inReplyTo", new Property(Annotation.class, "inReplyTo", "getInReplyTo", "setInReplyTo",
							AnnotationParams.inReplyTo, false, false));

					put("leaderLength", new Property(Annotation.class, "leaderLength", "getLeaderLength",
							"setLeaderLength", AnnotationParams.leaderLength, false, false));

					put("readOnly", new Property(Annotation.class, "readOnly", "getReadOnly", "setReadOnly",
							AnnotationParams.readOnly, false, false));

					put("subject", new Property(Annotation.class, "subject", "getSubject", "setSubject",
							AnnotationParams.subject, false, false));

					put("gestures", new Property(Annotation.class, "gestures", "getGestures", "setGestures",
							AnnotationParams.gestures, false, false));

					// Setter only; no getTextColor method exists in this class, and setTextColor
					// acts only on free-text annotations given a script array.
					put("textColor", new Property(Annotation.class, "textColor", null, "setTextColor",
							AnnotationParams.textColor, false, false));

					put("textSize", new Property(Annotation.class, "textSize", "getTextSize", "setTextSize",
							AnnotationParams.textSize, false, false));

					// Read-only: getDoc builds a new Doc around the annotation's document on every
					// read.
					put("doc", new Property(Annotation.class, "doc", "getDoc", null, null, false,
							false));

					put("lock", new Property(Annotation.class, "lock", "getLock", "setLock", AnnotationParams.lock,
							false, false));

					put("richContents", new Property(Annotation.class, "richContents", "getRichContents",
							"setRichContents", AnnotationParams.richContents, false, false));

					put("arrowEnd", new Property(Annotation.class, "arrowEnd", "getArrowEnd", "setArrowEnd",
							AnnotationParams.arrowEnd, false, false));

					// Read-only; the value is the PDF subtype name taken from the annotation
					// dictionary.
					put("type", new Property(Annotation.class, "type", "getType", null, null, false,
							false));

					put("modDate", new Property(Annotation.class, "modDate", "getModDate", "setModDate",
							AnnotationParams.modDate, false, false));

					put("delay", new Property(Annotation.class, "delay", "getDelay", "setDelay", AnnotationParams.delay,
							false, false));

					put("borderEffectStyle", new Property(Annotation.class, "borderEffectStyle", "getBorderEffectStyle",
							"setBorderEffectStyle", AnnotationParams.borderEffectStyle, false, false));

					put("points", new Property(Annotation.class, "points", "getPoints", "setPoints",
							AnnotationParams.points, false, false));

					put("opacity", new Property(Annotation.class, "opacity", "getOpacity", "setOpacity",
							AnnotationParams.opacity, false, false));

					// Read-only; it passes through the sequence number reported by the wrapped
					// annotation.
					put("seqNum", new Property(Annotation.class, "seqNum", "getSeqNum", null, null, false,
							false));

					put("leaderExtend", new Property(Annotation.class, "leaderExtend", "getLeaderExtend",
							"setLeaderExtend", AnnotationParams.leaderExtend, false, false));

					put("noteIcon", new Property(Annotation.class, "noteIcon", "getNoteIcon", "setNoteIcon",
							AnnotationParams.noteIcon, false, false));

					put("caretSymbol", new Property(Annotation.class, "caretSymbol", "getCaretSymbol", "setCaretSymbol",
							AnnotationParams.caretSymbol, false, false));

					put("vertices", new Property(Annotation.class, "vertices", "getVertices", "setVertices",
							AnnotationParams.vertices, false, false));

					put("state", new Property(Annotation.class, "state", "getState", "setState", AnnotationParams.state,
							false, false));

					put("lineEnding", new Property(Annotation.class, "lineEnding", "getLineEnding", "setLineEnding",
							AnnotationParams.lineEnding, false, false));

					put("name", new Property(Annotation.class, "name", "getName", "setName", AnnotationParams.name,
							false, false));

					put("callout", new Property(Annotation.class, "callout", "getCallout", "setCallout",
							AnnotationParams.callout, false, false));

					put("width", new Property(Annotation.class, "width", "getWidth", "setWidth", AnnotationParams.width,
							false, false));

					put("alignment", new Property(Annotation.class, "alignment", "getAlignment", "setAlignment",
							AnnotationParams.alignment, false, false));

					put("strokeColor", new Property(Annotation.class, "strokeColor", "getStrokeColor", "setStrokeColor",
							AnnotationParams.strokeColor, false, false));

					put("point", new Property(Annotation.class, "point", "getPoint", "setPoint", AnnotationParams.point,
							false, false));

					put("popupOpen", new Property(Annotation.class, "popupOpen", "getPopupOpen", "setPopupOpen",
							AnnotationParams.popupOpen, false, false));

					// Served by getDoCaption and setDoCaption, which act only on line annotations.
					put("doCaption", new Property(Annotation.class, "doCaption", "getDoCaption", "setDoCaption",
							AnnotationParams.doCaption, false, false));

					put("intent", new Property(Annotation.class, "intent", "getIntent", "setIntent",
							AnnotationParams.intent, false, false));

					// Served by getAP and setAP, which read and write the icon name of stamp
					// annotations only.
					put("aP", new Property(Annotation.class, "aP", "getAP", "setAP", AnnotationParams.aP,
							false, false));

					put("page", new Property(Annotation.class, "page", "getPage", "setPage", AnnotationParams.page,
							false, false));

					// Read-only; only markup annotations report a creation date.
					put("creationDate", new Property(Annotation.class, "creationDate", "getCreationDate", null, null,
							false, false));

					put("textFont", new Property(Annotation.class, "textFont", "getTextFont", "setTextFont",
							AnnotationParams.textFont, false, false));

					put("print", new Property(Annotation.class, "print", "getPrint", "setPrint", AnnotationParams.print,
							false, false));

					put("attachIcon", new Property(Annotation.class, "attachIcon", "getAttachIcon", "setAttachIcon",
							AnnotationParams.attachIcon, false, false));

					put("dash", new Property(Annotation.class, "dash", "getDash", "setDash", AnnotationParams.dash,
							false, false));

					put("contents", new Property(Annotation.class, "contents", "getContents", "setContents",
							AnnotationParams.contents, false, false));

					put("borderEffectIntensity", new Property(Annotation.class, "borderEffectIntensity",
							"getBorderEffectIntensity", "setBorderEffectIntensity", AnnotationParams.borderEffectIntensity,
							false, false));

					put("stateModel", new Property(Annotation.class, "stateModel", "getStateModel", "setStateModel",
							AnnotationParams.stateModel, false, false));

					put("hidden", new Property(Annotation.class, "hidden", "getHidden", "setHidden",
							AnnotationParams.hidden, false, false));

					put("noView", new Property(Annotation.class, "noView", "getNoView", "setNoView",
							AnnotationParams.noView, false, false));

					// The only property registered with both trailing flags true; both of its Java
					// accessors throw UnsupportedJavaScriptFeatureException.
					put("richDefaults", new Property(Annotation.class, "richDefaults", "getRichDefaults",
							"setRichDefaults", AnnotationParams.richDefaults, true,
							true));

					put("style", new Property(Annotation.class, "style", "getStyle", "setStyle", AnnotationParams.style,
							false, false));

					put("popupRect", new Property(Annotation.class, "popupRect", "getPopupRect", "setPopupRect",
							AnnotationParams.popupRect, false, false));

					put("fillColor", new Property(Annotation.class, "fillColor", "getFillColor", "setFillColor",
							AnnotationParams.fillColor, false, false));

				}
			});

	/**
	 * Returns the one static table instead of building a table for each instance.
	 */
	@Override
	protected ScriptTable getScriptTable() {
		return scriptTable;
	}

	/**
	 * Leaves pdfAnnot null; setPdfAnnot has to be called before accessors that dereference it.
	 */
	public Annotation() {

	}

	/**
	 * An argument that is not a PDFAnnotation, null included, is ignored, and pdfAnnot stays null.
	 */
	public Annotation(Object annot) {
		if (annot instanceof PDFAnnotation) {
			this.pdfAnnot = (PDFAnnotation) annot;
		}
	}

	/**
	 * Rhino reports this string as the class name of the object when it is used from script.
	 */
	@Override
	public String getClassName() {
		return "Annotation";
	}

	/**
	 * Does nothing with the page argument and has no effect.
	 */
	public void initAnnot(Object page) {
	};

	// Class Property members
	String AP;
	/**
	 * These fields act as caches or fallbacks for some getters. alignment, AP, arrowBegin,
	 * arrowEnd, attachIcon, fillColor, strokeColor and rect keep the last value a getter found.
	 * textFont, textSize and vertices are returned when the annotation has no matching entry. No
	 * setter in this class assigns any of them.
	 */
	String arrowBegin;
	String arrowEnd;
	String attachIcon;
	String author;
	int borderEffectIntensity;
	String borderEffectStyle;
	double[] callout;
	String caretSymbol;
	String contents;
	Date creationDate;
	double[] dash;
	boolean delay;
	Doc doc;
	boolean docCaption;
	Color fillColor;
	double[] gestures;
	boolean hidden;
	String inReplyTo;
	String intent;
	double leaderExtend;
	double leaderLength;
	String lineEnding;
	boolean lock;
	Date modDate;
	String name;
	double opacity;
	String noteIcon;
	boolean noView;
	int page;
	double[] point;
	double[] points;
	boolean popupOpen;
	double[] popupRect;
	boolean print;
	double[] quads;
	double[] rect;
	boolean readOnly;
	String refType;
	Object richContents;
	Object richDefaults;
	String soundIcon;
	String state;
	String stateModel;
	Color strokeColor;
	String style;
	String subject;
	String textFont;
	double textSize;
	String type;
	boolean toggleNoView;
	Object[][] vertices;
	double width;
	int seqNum;
	int alignment;

	// PDF Annotation
	PDFAnnotation pdfAnnot;

	// Class Property population methods

	public int getAlignment()
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Only free-text annotations that have a justification entry update the cached field. For
		// other cases the previous cached value comes back, which is 0 on a new instance.
		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			if (((PDFAnnotationFreeText) pdfAnnot).hasJustification())
				this.alignment = ((PDFAnnotationFreeText) pdfAnnot).getJustification();
		}
		return alignment;
	}

	/**
	 * Other subtypes ignore the value without error.
	 */
	public void setAlignment(Integer val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			((PDFAnnotationFreeText) pdfAnnot).setJustification(val);
		}

	}

	/**
	 * Only stamp annotations with an icon name refresh the AP field. Otherwise the last name
	 * found, or null, is returned.
	 */
	public String getAP() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationStamp) {
			if (((PDFAnnotationStamp) pdfAnnot).hasIconName())
				this.AP = ((PDFAnnotationStamp) pdfAnnot).getIconName();
		}
		return AP;
	}

	public void setAP(String val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationStamp) {
			((PDFAnnotationStamp) pdfAnnot).setIconName(val);
		}
	}

	/**
	 * Element 0 of the two-element line-endings array is the start ending. Line annotations are
	 * tested first and polylines second. When neither has endings, the cached arrowBegin is
	 * returned, null until a read succeeds.
	 */
	public String getArrowBegin()
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationLine) {
			if (((PDFAnnotationLine) pdfAnnot).hasLineEnds()) {
				this.arrowBegin = ((PDFAnnotationLine) pdfAnnot).getLineEnds()[0].toString();
			}
		} else if (pdfAnnot instanceof PDFAnnotationPolyline && ((PDFAnnotationPolyline) pdfAnnot).hasLineEnds()) {
			this.arrowBegin = ((PDFAnnotationPolyline) pdfAnnot).getLineEnds()[0].toString();
		}

		return this.arrowBegin;

	}

	/**
	 * Line endings are written as a pair, so the current end ending is read back through
	 * getArrowEnd and kept, falling back to None. Example: setting OpenArrow on a line whose
	 * endings are [None, Circle] writes [OpenArrow, Circle]. Both LineEnding lookups run before
	 * the subtype test, so they run even when the annotation is neither a line nor a polyline.
	 */
	public void setArrowBegin(String val) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidParameterException {

		PDFAnnotationLine.LineEnding[] endings = new PDFAnnotationLine.LineEnding[2];

		endings[0] = PDFAnnotationLine.LineEnding.getInstance(val);
		// This local shadows the field; calling getArrowEnd also refreshes the cached arrowEnd
		// field as a side effect.
		String arrowEnd = getArrowEnd();
		if (arrowEnd != null) {
			endings[1] = PDFAnnotationLine.LineEnding.getInstance(arrowEnd);
		} else {
			endings[1] = PDFAnnotationLine.LineEnding.getInstance("None");
		}

		if (pdfAnnot instanceof PDFAnnotationLine) {
			((PDFAnnotationLine) pdfAnnot).setLineEnds(endings);
		} else if (pdfAnnot instanceof PDFAnnotationPolyline) {
			((PDFAnnotationPolyline) pdfAnnot).setLineEnds(endings);
		}
	}

	/**
	 * Mirrors getArrowBegin but reads element 1, the end ending, and caches it in arrowEnd.
	 */
	public String getArrowEnd()
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationLine) {
			if (((PDFAnnotationLine) pdfAnnot).hasLineEnds()) {
				this.arrowEnd = ((PDFAnnotationLine) pdfAnnot).getLineEnds()[1].toString();
			}
		} else if (pdfAnnot instanceof PDFAnnotationPolyline && ((PDFAnnotationPolyline) pdfAnnot).hasLineEnds()) {
			this.arrowEnd = ((PDFAnnotationPolyline) pdfAnnot).getLineEnds()[1].toString();
		}

		return arrowEnd;
	}

	/**
	 * The mirror of setArrowBegin. The start ending is preserved through getArrowBegin and
	 * defaults to None, and val fills slot 1 of the pair.
	 */
	public void setArrowEnd(String val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {

		PDFAnnotationLine.LineEnding[] endings = new PDFAnnotationLine.LineEnding[2];

		endings[1] = PDFAnnotationLine.LineEnding.getInstance(val);
		String arrowBegin = getArrowBegin();
		if (arrowBegin != null) {
			endings[0] = PDFAnnotationLine.LineEnding.getInstance(arrowBegin);
		}

		else {
			endings[0] = PDFAnnotationLine.LineEnding.getInstance("None");
		}

		if (pdfAnnot instanceof PDFAnnotationLine) {
			((PDFAnnotationLine) pdfAnnot).setLineEnds(endings);
		} else if (pdfAnnot instanceof PDFAnnotationPolyline) {
			((PDFAnnotationPolyline) pdfAnnot).setLineEnds(endings);
		}
	}

	/**
	 * No presence check is made here, so the cached field takes whatever getIconName returns, null
	 * included, for file-attachment annotations.
	 */
	public String getAttachIcon()
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationFileAttachment) {
			this.attachIcon = ((PDFAnnotationFileAttachment) pdfAnnot).getIconName();
		}
		return attachIcon;
	}

	public void setAttachIcon(String val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		if (pdfAnnot instanceof PDFAnnotationFileAttachment) {
			((PDFAnnotationFileAttachment) pdfAnnot).setIconName(val);
		}
	}

	/**
	 * The script-level author is stored as the markup title entry; annotations that are not markup
	 * give null.
	 */
	public String getAuthor()
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			return ((PDFAnnotationMarkup) pdfAnnot).getTitle();
		}
		return null;
	}

	public void setAuthor(String val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setTitle(val);
		}
	}

	/**
	 * Returns 0 in three cases: the subtype has no border effects, the effects dictionary is
	 * absent, or it has no intensity entry.
	 */
	public double getBorderEffectIntensity()
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		if (pdfAnnot instanceof PDFAnnotationWithBorderEffects && ((PDFAnnotationWithBorderEffects) pdfAnnot).getBorderEffects() != null
				&& ((PDFAnnotationWithBorderEffects) pdfAnnot).getBorderEffects().hasIntensity()) {
			return ((PDFAnnotationWithBorderEffects) pdfAnnot).getBorderEffects().getIntensity();
		}
		return 0;
	}

	/**
	 * procureBorderEffects supplies the effects object, which is then stored back after the
	 * change. Intensity is written as the string form of val, so 1.5 becomes "1.5" and a null
	 * Double becomes "null".
	 */
	public void setBorderEffectIntensity(Double val) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidParameterException {
		if (pdfAnnot instanceof PDFAnnotationWithBorderEffects) {
			PDFBorderEffects effects = ((PDFAnnotationWithBorderEffects) pdfAnnot).procureBorderEffects();
			effects.setIntensity(String.valueOf(val));
			((PDFAnnotationWithBorderEffects) pdfAnnot).setBorderEffects(effects);
		}
	}

	/**
	 * Falls back to "S" when the subtype, the effects dictionary or its style entry is missing, so
	 * scripts never see null here.
	 */
	public String getBorderEffectStyle() throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFUnableToCompleteOperationException {

		if (pdfAnnot instanceof PDFAnnotationWithBorderEffects && ((PDFAnnotationWithBorderEffects) pdfAnnot).getBorderEffects() != null
				&& ((PDFAnnotationWithBorderEffects) pdfAnnot).getBorderEffects().hasStyle()) {
			return ((PDFAnnotationWithBorderEffects) pdfAnnot).getBorderEffects().getStyle()
					.asString();
		}
		return "S";
	}

	/**
	 * The raw script string becomes the style name through ASName.create without any check against
	 * known style names.
	 */
	public void setBorderEffectStyle(String val) throws PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		if (pdfAnnot instanceof PDFAnnotationWithBorderEffects) {
			PDFBorderEffects effects = ((PDFAnnotationWithBorderEffects) pdfAnnot).procureBorderEffects();
			effects.setStyle(ASName.create(val));
			((PDFAnnotationWithBorderEffects) pdfAnnot).setBorderEffects(effects);
		}
	}

	/**
	 * Returns the callout line array as the free-text annotation reports it, and null for other
	 * subtypes.
	 */
	public double[] getCallout() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			return ((PDFAnnotationFreeText) pdfAnnot).getCalloutLine();
		}
		return null;
	}

	/**
	 * Takes a script array or a Java Object array and parses the string form of each element as a
	 * double, so [10, 20, 30, 40] gives {10.0, 20.0, 30.0, 40.0}. An element that is not numeric
	 * throws NumberFormatException, and a null element throws NullPointerException.
	 */
	public void setCallout(Object val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException {
		// arr stays null unless val is a NativeArray or an Object[], and the null is passed on to setCalloutLine.
		double[] arr = null;

		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;

			// The target array is sized from the JavaScript length and then filled index by index
			// from the converted Java array.
			arr = new double[Integer.valueOf((int) sArr.getLength())];
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava(sArr,
					Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				arr[i] = Double.parseDouble(javaArr[i].toString());
			}
		} else if (val instanceof Object[]) {
			arr = new double[((Object[]) val).length];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = Double.parseDouble(((Object[]) val)[i].toString());
			}
		}

		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			((PDFAnnotationFreeText) pdfAnnot).setCalloutLine(arr);
		}

	}

	/**
	 * Returns null when the annotation is not a caret or when the caret has no symbol entry.
	 */
	public String getCaretSymbol()
			throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationCaret) {
			if (((PDFAnnotationCaret) pdfAnnot).hasSymbol())
				return ((PDFAnnotationCaret) pdfAnnot).getSymbol().asString();
		}
		;
		return null;
	}

	/**
	 * The script string becomes the symbol name through ASName.create.
	 */
	public void setCaretSymbol(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationCaret) {
			((PDFAnnotationCaret) pdfAnnot).setSymbol(ASName.create(val));
		}
	}

	/**
	 * Applies to every subtype and is read straight from the wrapped annotation.
	 */
	public String getContents() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return (this.pdfAnnot.getContents());
	}

	/**
	 * Plain contents are written for every subtype. Markup annotations also get rich contents
	 * built from the same text by PDFUtil.makeRichTextFromString, so the two entries match after
	 * the call.
	 */
	public void setContents(String val) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {

		this.pdfAnnot.setContents(val);
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setRichContents(PDFUtil.makeRichTextFromString(val));
		}

	}

	/**
	 * Converts the markup creation date with toDate; other subtypes give null.
	 */
	public Date getCreationDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			return ((PDFAnnotationMarkup) pdfAnnot).getCreationDate().toDate();
		}
		return null;
	}

	/**
	 * Reads the dash array from the annotation's border style; nothing here guards against an
	 * annotation that has no border style.
	 */
	public Object getDash() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return this.pdfAnnot.getBorderStyle().getDash();

	}

	/**
	 * Each element of a script array or Java Object array is parsed as a double, so [3, 2] gives
	 * the list [3.0, 2.0]. Any other input leaves the list empty, and an empty dash array is still
	 * written.
	 */
	public void setDash(Object val)
			throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		ArrayList<Double> arr = new ArrayList<Double>();

		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava(sArr, Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				arr.add(Double.parseDouble(javaArr[i].toString()));
			}
		} else if (val instanceof Object[]) {
			for (int i = 0; i < ((Object[]) val).length; i++) {
				arr.add(Double.parseDouble(((Object[]) val)[i].toString()));
			}
		}
		// The border style is procured, changed and then set back on the annotation, so the dash
		// takes effect even when no border style existed before.
		PDFBorderStyle pas = this.pdfAnnot.procureBorderStyle();
		pas.setDash(arr);
		this.pdfAnnot.setBorderStyle(pas);

	}

	/**
	 * Always throws; a delay property is registered but not implemented.
	 */
	public boolean getDelay() {
		throw new UnsupportedJavaScriptFeatureException("Unsupported JavaScript feature");
	}

	public void setDelay(Boolean val) {
		throw new UnsupportedJavaScriptFeatureException("Unsupported JavaScript feature");
	}

	/**
	 * Builds a new Doc bound to the annotation's document on every call, so two reads return
	 * different wrapper objects over the same document.
	 */
	public Doc getDoc() {
		Doc doc = new Doc();
		doc.setActiveDocument(this.pdfAnnot.getPDFDocument());
		return doc;
	}

	/**
	 * Reads the caption flag of line annotations; all other subtypes report false.
	 */
	public boolean getDoCaption() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationLine) {
			return ((PDFAnnotationLine) pdfAnnot).getCaption();
		}
		return false;
	}

	public void setDoCaption(Boolean val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationLine) {
			((PDFAnnotationLine) pdfAnnot).setCaption(val);
		}
	}

	/**
	 * Reads the markup color entry, the same one getStrokeColor reads, into a new Color through
	 * setValue("RG", ...) and caches it. Annotations that are not markup get the cached fillColor,
	 * null until one is read.
	 */
	public Color getFillColor() throws PDFInvalidDocumentException, PDFInvalidParameterException,
			PDFUnableToCompleteOperationException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			Color c = new Color();
			c.setValue("RG", ((PDFAnnotationMarkup) pdfAnnot).getColor());
			this.fillColor = c;
		}
		return this.fillColor;
	}

	/**
	 * Any input that is not a NativeArray is cast to Object[], so other types throw
	 * ClassCastException. Only circle and square annotations receive the color, as interior color
	 * made from its first three components; other subtypes are left unchanged.
	 */
	public void setFillColor(Object val)
			throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		Color fill = new Color();

		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			fill.setValue((Object[]) (Object[]) JSUtils.scriptableToJava(sArr, Context.getCurrentContext()),
					false);
		} else {
			fill.setValue((Object[]) (Object[]) val, false);
		}

		if (pdfAnnot instanceof PDFAnnotationCircle) {
			((PDFAnnotationCircle) pdfAnnot).setInteriorColor(fill.getColorValue()[0],
					fill.getColorValue()[1], fill.getColorValue()[2]);
			;

		}
		if (pdfAnnot instanceof PDFAnnotationSquare) {
			((PDFAnnotationSquare) pdfAnnot).setInteriorColor(fill.getColorValue()[0],
					fill.getColorValue()[1], fill.getColorValue()[2]);
		}

	}

	/**
	 * Returns the ink list as an Object array for ink annotations, and null for others.
	 */
	public Object getGestures() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationInk) {
			return ((PDFAnnotationInk) this.pdfAnnot).getInkList().toArray();
		}
		return null;
	}

	/**
	 * All input is flattened into one path. A script array [[1,2,3,4],[5,6]] yields the single
	 * path 1,2,3,4,5,6, so separate strokes are merged into one. Bare numbers at the top level are
	 * appended as they come.
	 */
	public void setGestures(Object val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException {

		List<Object> gestures = new ArrayList<Object>();

		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava(sArr, Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				if (javaArr[i] instanceof Object[]) {
					gestures.addAll(Arrays.asList((Object[]) javaArr[i]));
				} else
					gestures.add(Double.parseDouble(javaArr[i].toString()));
			}
		} else if (val instanceof Object[]) {
			// Only the first element of a Java array is read, and it must itself be an Object[]
			// holding points or nested point arrays, else ClassCastException.
			Object[] objArr = (Object[]) ((Object[]) val)[0];
			for (int i = 0; i < objArr.length; i++) {
				if (objArr[i] instanceof Object[]) {
					gestures.addAll(Arrays.asList((Object[]) objArr[i]));
				} else
					gestures.add(objArr[i]);
			}
		}

		if (pdfAnnot instanceof PDFAnnotationInk) {
			// A new ink list replaces the old one, holding exactly one path built from all
			// collected values.
			PDFInkList pil = PDFInkList.newInstance(this.pdfAnnot.getPDFDocument());

			List<Double> path = new ArrayList<Double>(gestures.size());
			for (Object g : gestures) {
				// Number values convert directly; anything else is parsed from its string form,
				// and a string that is not numeric throws NumberFormatException.
				path.add(g instanceof Number ? Double.valueOf(((Number) g).doubleValue()) : Double.valueOf(g.toString()));
			}
			pil.addPath(path);
			((PDFAnnotationInk) pdfAnnot).setInkList(pil);
		}
	}

	/**
	 * Passes through the annotation's hidden flag for every subtype.
	 */
	public boolean getHidden() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return (this.pdfAnnot.isHidden());
	}

	/**
	 * A null Boolean is unboxed and throws NullPointerException.
	 */
	public void setHidden(Boolean val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pdfAnnot.setHidden(val);
	}

	/**
	 * Returns the name of the annotation this one replies to, or null when there is none or the
	 * annotation is not markup.
	 */
	public String getInReplyTo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup && ((PDFAnnotationMarkup) pdfAnnot).getInReplyTo() != null) {
			return ((PDFAnnotationMarkup) pdfAnnot).getInReplyTo().getName();
		}
		return null;
	}

	/**
	 * The target is found by name through XFDFService.findAnnotationByName. For markup annotations
	 * an unknown name throws PDFInvalidParameterException; other subtypes ignore the call
	 * entirely, even for unknown names.
	 */
	public void setInReplyTo(String val) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidParameterException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			PDFAnnotation annot = XFDFService.findAnnotationByName(val, pdfAnnot);
			if (annot != null) {
				((PDFAnnotationMarkup) pdfAnnot).setInReplyTo(annot);
			} else {
				throw new PDFInvalidParameterException(
						"Annotation with name " + val + " does not exist in the PDf document");
			}
		}
	}

	/**
	 * Returns the markup intent string, or null for other subtypes.
	 */
	public String getIntent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			return ((PDFAnnotationMarkup) pdfAnnot).getIntent();
		}
		return null;
	}

	public void setIntent(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setIntent(val);
		}
	}

	/**
	 * Returns 0 for every subtype other than a line.
	 */
	public double getLeaderExtend() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationLine) {
			return ((PDFAnnotationLine) pdfAnnot).getLeaderLineExtend();
		}
		return 0;
	}

	public void setLeaderExtend(Double val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationLine) {
			((PDFAnnotationLine) pdfAnnot).setLeaderLineExtend(val);
		}
	}

	/**
	 * Returns 0 for every subtype other than a line.
	 */
	public double getLeaderLength() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationLine) {
			return ((PDFAnnotationLine) pdfAnnot).getLeaderLength();
		}
		return 0;
	}

	public void setLeaderLength(Double val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationLine) {
			((PDFAnnotationLine) pdfAnnot).setLeaderLength(val);
		}
	}

	/**
	 * Only free-text annotations have a single line ending here, returned as its name string;
	 * others give null.
	 */
	public String getLineEnding() throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			return ((PDFAnnotationFreeText) pdfAnnot).getLineEnds().asString();
		}
		return null;
	}

	/**
	 * The one-element endings array is built before the subtype test, so LineEnding.getInstance
	 * runs even for annotations that then ignore the value.
	 */
	public void setLineEnding(String val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		PDFAnnotationLine.LineEnding[] endings = new PDFAnnotationLine.LineEnding[1];

		endings[0] = PDFAnnotationLine.LineEnding.getInstance(val);

		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			((PDFAnnotationFreeText) pdfAnnot).setLineEnds(endings);
		}
	}

	/**
	 * lock and readOnly both read and write the same read-only flag, so changing either one
	 * changes the other.
	 */
	public boolean getLock() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return (this.pdfAnnot.isReadOnly());
	}

	public void setLock(Boolean val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pdfAnnot.setReadOnly(val);
		;
	}

	/**
	 * Converts the markup modification date with toDate; other subtypes give null.
	 */
	public Date getModDate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			return ((PDFAnnotationMarkup) pdfAnnot).getModificationDate().toDate();
		}
		return null;
	}

	/**
	 * The value is passed on as its toString form, so a script Date or string reaches
	 * setModificationDate unparsed; a null value throws NullPointerException for markup
	 * annotations.
	 */
	public void setModDate(Object val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setModificationDate(val.toString());
		}
	}

	/**
	 * Returns the annotation name, the same key setInReplyTo uses to find a reply target.
	 */
	public String getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return (this.pdfAnnot.getName());
	}

	public void setName(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pdfAnnot.setName(val);
	}

	/**
	 * Returns the icon name for text (note) annotations only, and null for others.
	 */
	public String getNoteIcon() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationText) {
			return ((PDFAnnotationText) pdfAnnot).getIconName();
		}
		return null;
	}

	public void setNoteIcon(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationText) {
			((PDFAnnotationText) pdfAnnot).setIconName(val);
		}
	}

	/**
	 * Reports the inverse of the viewable flag, so a viewable annotation gives false.
	 */
	public boolean getNoView() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return (!this.pdfAnnot.isViewable());
	}

	/**
	 * Inverts the value before writing, so true makes the annotation non-viewable; a null Boolean
	 * throws NullPointerException.
	 */
	public void setNoView(Boolean val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pdfAnnot.setViewable(!val);
	}

	/**
	 * Returns 0.0 both for subtypes that are not markup and for markup annotations without an
	 * opacity entry.
	 */
	public double getOpacity() throws NumberFormatException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup && ((PDFAnnotationMarkup) pdfAnnot).hasOpacity()) {
			return ((PDFAnnotationMarkup) pdfAnnot).getOpacity().doubleValue();
		}
		return 0.0d;
	}

	/**
	 * Only markup annotations accept the opacity value; other subtypes ignore it.
	 */
	public void setOpacity(Double val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setOpacity(val);
		}
	}

	/**
	 * Returns the index of the page that holds the annotation, or -1 when it is attached to no
	 * page.
	 */
	public int getPage() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (this.pdfAnnot.getPage() != null) {
			return this.pdfAnnot.getPage().getIndex();
		}
		return -1;
	}

	/**
	 * val is used as the same index that getPage returns, looked up in the document's page tree
	 * from requirePages.
	 */
	public void setPage(Integer val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFPage pg = this.pdfAnnot.getPDFDocument().requirePages().get(val);
		this.pdfAnnot.setPage(pg);

	}

	public PDFAnnotation getPdfAnnot() {
		return pdfAnnot;
	}

	public void setPdfAnnot(PDFAnnotation pdfAnnot) {
		this.pdfAnnot = pdfAnnot;
	}

	/**
	 * For icon annotations returns {top, left} of the rect, in that order; for example a rect with
	 * left 10 and top 50 gives {50.0, 10.0}. Other subtypes get {0, 0}.
	 */
	public double[] getPoint() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		double[] retValue = { 0, 0 };
		if (pdfAnnot instanceof PDFAnnotationWithIcon) {
			retValue[0] = ((PDFAnnotationMarkup) pdfAnnot).getRect().top();
			retValue[1] = ((PDFAnnotationMarkup) pdfAnnot).getRect().left();
		}

		return retValue;
	}

	/**
	 * Turns many array forms into p, then moves the rect of sound, text and file-attachment
	 * annotations. p[0] becomes the left edge and p[1] the top, and the existing width and height
	 * are kept. Other subtypes parse the input but change nothing.
	 */
	public void setPoint(Object val)
			throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		double[] p = { 0, 0 };
		if (val instanceof NativeArray) {

			NativeArray sArr = (NativeArray) val;
			// A script array replaces the two-slot default with one sized to its own length.
			p = new double[Integer.valueOf((int) sArr.getLength())];
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava(sArr,
					Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				p[i] = Double.parseDouble(javaArr[i].toString());
			}
		} else if (val instanceof NativeJavaArray) {
			// Wrapped NativeJavaObject elements are unwrapped and cast to double, so an unwrapped
			// value that is not a Double throws ClassCastException. Plain Double elements are
			// copied, and any other element leaves 0.
			NativeJavaArray point = (NativeJavaArray) Context.jsToJava(val,
					NativeJavaArray.class);
			p = new double[point.getIds().length];
			for (int i = 0; i < point.getIds().length; i++) {
				if (point.get(i, this) instanceof NativeJavaObject) {
					NativeJavaObject child = (NativeJavaObject) point
							.get(i, this);
					p[i] = (double) child.unwrap();
				} else if (point.get(i, this) instanceof Double) {
					p[i] = (double) point.get(i, this);
				}
			}
		} else if (val instanceof Double[]) {
			// p keeps its two default slots in this branch, so only two elements fit; a third
			// throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < ((Double[]) val).length; i++) {
				p[i] = Double.parseDouble(((Double[]) val)[i].toString());
			}
		} else if (val instanceof Integer[]) {
			for (int i = 0; i < ((Integer[]) val).length; i++) {
				p[i] = Double.parseDouble(((Integer[]) val)[i].toString());
			}
		} else if (val instanceof Object[]) {

			// Nested arrays are flattened into temp while flat elements go straight into p by
			// index. If any nested array was seen, p is replaced by a four-slot array holding
			// temp, so [[100, 200]] gives {100, 200, 0, 0} and flat entries are dropped.
			ArrayList<Double> temp = new ArrayList<Double>();
			for (int j = 0; j < ((Object[]) val).length; j++) {
				if (((Object[]) val)[j] instanceof Object[]) {
					int pLength = 0;
					for (int i = 0; i < ((Object[]) ((Object[]) val)[j]).length; i++) {
						temp.add(Double.parseDouble(((Object[]) ((Object[]) val)[j])[i]
								.toString()));
					}
				} else {
					p[j] = Double.parseDouble(((Object[]) val)[j].toString());
				}
			}

			if (!temp.isEmpty()) {
				p = new double[4];
				for (int i = 0; i < temp.size(); i++) {
					p[i] = temp.get(i);
				}
			}
		} else if (val instanceof double[]) {
			for (int i = 0; i < ((double[]) val).length; i++) {
				p[i] = ((double[]) val)[i];
			}
		}

		if (pdfAnnot instanceof PDFAnnotationSound || pdfAnnot instanceof PDFAnnotationText
				|| pdfAnnot instanceof PDFAnnotationFileAttachment) {
			// The new rect is derived from the old one. With p = [100, 200] and an existing rect
			// whose left is 10, bottom 20, right 60 and top 50, the four arguments are 100, 170, 150, 200.
			if (pdfAnnot.hasRect())
				pdfAnnot.setRect(p[0], (p[1] + pdfAnnot.getRect().getRectangle().bottom())
								- pdfAnnot.getRect().getRectangle().top(),
						(p[0] + pdfAnnot.getRect().getRectangle().right())
								- pdfAnnot.getRect().getRectangle().left(),
						p[1]);

			else {
				// Without an existing rect only the left and top edges come from p; bottom and
				// right are set to 0.
				pdfAnnot.setRect(p[0], 0, 0, p[1]);
			}
		}

	}

	/**
	 * Returns the line coordinates for line annotations, and null for other subtypes.
	 */
	public double[] getPoints() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (this.pdfAnnot instanceof PDFAnnotationLine) {
			PDFAnnotationLine l = ((PDFAnnotationLine) this.pdfAnnot);
			return l.getLineCoords();
		}
		return null;
	}

	/**
	 * Uses the same input normalisation as setPoint, but with a four-slot default; line
	 * annotations then get p[0] to p[3] as their line coordinates. For example [[10, 20], [110,
	 * 220]] becomes {10, 20, 110, 220}. A script array shorter than four throws
	 * ArrayIndexOutOfBoundsException for a line annotation.
	 */
	public void setPoints(Object val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException {
		double[] p = { 0, 0, 0, 0 };
		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			p = new double[Integer.valueOf((int) sArr.getLength())];
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava(sArr,
					Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				p[i] = Double.parseDouble(javaArr[i].toString());
			}
		} else if (val instanceof NativeJavaArray) {
			NativeJavaArray point = (NativeJavaArray) Context.jsToJava(val,
					NativeJavaArray.class);

			p = new double[point.getIds().length];
			for (int i = 0; i < point.getIds().length; i++) {
				if (point.get(i, this) instanceof NativeJavaObject) {
					NativeJavaObject child = (NativeJavaObject) point
							.get(i, this);
					p[i] = (double) child.unwrap();
				} else if (point.get(i, this) instanceof Double) {
					p[i] = (double) point.get(i, this);
				}
			}
		} else if (val instanceof Double[]) {
			for (int i = 0; i < ((Double[]) val).length; i++) {
				p[i] = Double.parseDouble(((Double[]) val)[i].toString());
			}
		} else if (val instanceof Integer[]) {
			for (int i = 0; i < ((Integer[]) val).length; i++) {
				p[i] = Double.parseDouble(((Integer[]) val)[i].toString());
			}
		} else if (val instanceof Object[]) {

			ArrayList<Double> temp = new ArrayList<Double>();
			for (int j = 0; j < ((Object[]) val).length; j++) {
				if (((Object[]) val)[j] instanceof Object[]) {
					int pLength = 0;
					for (int i = 0; i < ((Object[]) ((Object[]) val)[j]).length; i++) {
						temp.add(Double.parseDouble(((Object[]) ((Object[]) val)[j])[i]
								.toString()));
					}
				} else {
					p[j] = Double.parseDouble(((Object[]) val)[j].toString());
				}
			}

			if (!temp.isEmpty()) {
				p = new double[4];
				for (int i = 0; i < temp.size(); i++) {
					p[i] = temp.get(i);
				}
			}
		} else if (val instanceof double[]) {
			for (int i = 0; i < ((double[]) val).length; i++) {
				p[i] = ((double[]) val)[i];
			}
		}
		if (pdfAnnot instanceof PDFAnnotationLine) {
			PDFAnnotationLine lineAnnot = (PDFAnnotationLine) pdfAnnot;
			lineAnnot.setLineCoords(p[0], p[1], p[2], p[3]);
		}

	}

	/**
	 * Returns false when the annotation is not markup or has no popup.
	 */
	public boolean getPopupOpen() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup && ((PDFAnnotationMarkup) pdfAnnot).getPopup() != null) {
			return (((PDFAnnotationMarkup) pdfAnnot).getPopup().getOpenState());
		}
		return false;
	}

	/**
	 * Needs an existing popup: a markup annotation without one throws NullPointerException.
	 * Setting the open state also forces the popup to be printable and viewable.
	 */
	public void setPopupOpen(Boolean val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).getPopup().setOpenState(val);
			((PDFAnnotationMarkup) pdfAnnot).getPopup().setPrintable(true);
			((PDFAnnotationMarkup) pdfAnnot).getPopup().setViewable(true);
		}
	}

	/**
	 * Returns four zeros for subtypes that are not markup; markup annotations must have a popup,
	 * because getPopup is dereferenced directly.
	 */
	public double[] getPopupRect() throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
		double[] rect = new double[4];
		if (pdfAnnot instanceof PDFAnnotationMarkup) {

			rect = ((PDFAnnotationMarkup) pdfAnnot).getPopup().getRect().getValues();

		}

		return rect;
	}

	/**
	 * Builds and attaches a new popup with the given rectangle. Most branches read [a, b, c, d],
	 * reorder it to {a, d, c, b}, and the newInstance call then reads indices 0, 3, 2, 1, which
	 * restores a, b, c, d. So [0, 0, 100, 100] reaches the rectangle as 0, 0, 100, 100.
	 */
	public void setPopupRect(Object val)
			throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		double[] r = { 0, 0, 0, 0 };
		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			double[] p = new double[Integer.valueOf((int) sArr.getLength())];
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava(sArr,
					Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				p[i] = Double.parseDouble(javaArr[i].toString());
			}
			// The script array is parsed first into p, sized to its own length, so fewer than four
			// elements throw ArrayIndexOutOfBoundsException here.
			r = new double[] { p[0], p[3], p[2], p[1] };
		} else if (val instanceof NativeJavaArray) {
			NativeJavaArray point = (NativeJavaArray) Context.jsToJava(val,
					NativeJavaArray.class);

			// This branch does no reordering, so the later read at indices 0, 3, 2, 1 passes [a,
			// b, c, d] on as a, d, c, b.
			r = new double[point.getIds().length];
			for (int i = 0; i < point.getIds().length; i++) {
				if (point.get(i, this) instanceof NativeJavaObject) {
					NativeJavaObject child = (NativeJavaObject) point
							.get(i, this);
					r[i] = (double) child.unwrap();
				} else if (point.get(i, this) instanceof Double) {
					r[i] = (double) point.get(i, this);
				}
			}
		} else if (val instanceof Double[]) {
			for (int i = 0; i < ((Double[]) val).length; i++) {
				r[i] = Double.parseDouble(((Double[]) val)[i].toString());
			}
			r = new double[] { r[0], r[3], r[2], r[1] };
		} else if (val instanceof Integer[]) {
			for (int i = 0; i < ((Integer[]) val).length; i++) {
				r[i] = Double.parseDouble(((Integer[]) val)[i].toString());
			}
			r = new double[] { r[0], r[3], r[2], r[1] };
		} else if (val instanceof Object[]) {

			for (int i = 0; i < ((Object[]) val).length; i++) {
				r[i] = Double.parseDouble(((Object[]) val)[i].toString());
			}

			r = new double[] { r[0], r[3], r[2], r[1] };

		} else if (val instanceof double[]) {
			for (int i = 0; i < ((double[]) val).length; i++) {
				r[i] = ((double[]) val)[i];
			}

			r = new double[] { r[0], r[3], r[2], r[1] };
		}

		PDFRectangle rectangle = PDFRectangle.newInstance(this.pdfAnnot.getPDFDocument(), r[0],
				r[3], r[2], r[1]);
		// A new popup is created on each call and parented to this annotation. It becomes the
		// markup annotation's popup and is appended to the annotation list of the page at
		// getPage().
		PDFAnnotationPopup pp = PDFAnnotationPopup.newInstance(this.pdfAnnot.getPDFDocument());
		pp.setParent(this.pdfAnnot);

		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setPopup(pp);
		}
		pp.setRect(rectangle);
		// The new popup starts closed but printable and viewable, the same flags setPopupOpen
		// forces.
		pp.setOpenState(false);
		pp.setPrintable(true);
		pp.setViewable(true);
		(this.pdfAnnot.getPDFDocument().requirePages().get(getPage())).getAnnotationList().add(pp);

	}

	public boolean getPrint() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return (this.pdfAnnot.isPrintable());
	}

	public void setPrint(Boolean val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pdfAnnot.setPrintable(val);
	}

	/**
	 * Subtypes without quad points get eight zeros instead of null.
	 */
	public double[] getQuads() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationWithQuadPoints) {

			return ((PDFAnnotationWithQuadPoints) pdfAnnot).getQuadPoints();

		}
		return new double[8];
	}

	/**
	 * Defaults to eight zeros. Java arrays of nested quads are each padded to eight values and
	 * flattened into a fixed 32-slot array. For example [[1,2,3,4,5,6,7,8],[1,2,3,4]] gives 16
	 * values followed by 16 zeros. Only subtypes with quad points receive the result.
	 */
	public void setQuads(Object val)
			throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {
		double[] q = new double[8];
		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			q = new double[Integer.valueOf((int) sArr.getLength())];
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava(sArr,
					Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				q[i] = Double.parseDouble(javaArr[i].toString());
			}
		} else if (val instanceof NativeJavaArray) {
			NativeJavaArray point = (NativeJavaArray) Context.jsToJava(val,
					NativeJavaArray.class);

			q = new double[point.getIds().length];
			for (int i = 0; i < point.getIds().length; i++) {
				if (point.get(i, this) instanceof NativeJavaObject) {
					NativeJavaObject child = (NativeJavaObject) point
							.get(i, this);
					q[i] = (double) child.unwrap();
				} else if (point.get(i, this) instanceof Double) {
					q[i] = (double) point.get(i, this);
				}
			}
		} else if (val instanceof Double[]) {
			for (int i = 0; i < ((Double[]) val).length; i++) {
				q[i] = Double.parseDouble(((Double[]) val)[i].toString());
			}
		} else if (val instanceof Integer[]) {
			for (int i = 0; i < ((Integer[]) val).length; i++) {
				q[i] = Double.parseDouble(((Integer[]) val)[i].toString());
			}
		} else if (val instanceof Object[]) {

			ArrayList<Double> temp = new ArrayList<Double>();
			for (int j = 0; j < ((Object[]) val).length; j++) {
				if (((Object[]) val)[j] instanceof Object[]) {
					int pLength = 0;
					for (pLength = 0; pLength < ((Object[]) ((Object[]) val)[j]).length; pLength++) {
						temp.add(Double.parseDouble(((Object[]) ((Object[]) val)[j])[pLength]
								.toString()));
					}
					// Pads each quad shorter than eight values with zeros so the next quad starts
					// at a multiple of eight; a longer quad is not trimmed and shifts the ones
					// after it.
					for (int pl = pLength; pl < 8; pl++) {
						temp.add(0.00);
					}
				} else {

					q[j] = Double.parseDouble(((Object[]) val)[j].toString());

				}
			}

			if (!temp.isEmpty()) {
				// The array holds four quads at most; more than 32 collected values throws
				// ArrayIndexOutOfBoundsException, and unused slots stay 0 when written.
				q = new double[32];
				for (int i = 0; i < temp.size(); i++) {
					q[i] = temp.get(i);
				}
			}
		} else if (val instanceof double[]) {
			for (int i = 0; i < ((double[]) val).length; i++) {
				q[i] = ((double[]) val)[i];
			}
		}

		if (pdfAnnot instanceof PDFAnnotationWithQuadPoints) {
			((PDFAnnotationWithQuadPoints) pdfAnnot).setQuadPoints(q);
		}
	}

	/**
	 * Reads the same read-only flag as getLock.
	 */
	public boolean getReadOnly() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return (this.pdfAnnot.isReadOnly());

	}

	public void setReadOnly(Boolean val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pdfAnnot.setReadOnly(val);
	}

	/**
	 * Refreshes the cached rect field on each read; an annotation without a rect entry is not
	 * handled here.
	 */
	public double[] getRect() throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
		this.rect = this.pdfAnnot.getRect().getValues();
		return this.rect;
	}

	/**
	 * Uses the same reorder-then-restore as setPopupRect, so [a, b, c, d] reaches
	 * PDFRectangle.newInstance unchanged. The NativeJavaArray branch does not reorder, so there
	 * the values arrive as a, d, c, b.
	 */
	public void setRect(Object val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException {

		double[] r = { 0, 0, 0, 0 };

		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			double[] p = new double[Integer.valueOf((int) sArr.getLength())];
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava(sArr,
					Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				p[i] = Double.parseDouble(javaArr[i].toString());
			}
			r = new double[] { p[0], p[3], p[2], p[1] };
		} else if (val instanceof NativeJavaArray) {
			NativeJavaArray point = (NativeJavaArray) Context.jsToJava(val,
					NativeJavaArray.class);

			r = new double[point.getIds().length];
			for (int i = 0; i < point.getIds().length; i++) {
				if (point.get(i, this) instanceof NativeJavaObject) {
					NativeJavaObject child = (NativeJavaObject) point
							.get(i, this);
					r[i] = (double) child.unwrap();
				} else if (point.get(i, this) instanceof Double) {
					r[i] = (double) point.get(i, this);
				}
			}
		} else if (val instanceof Double[]) {
			for (int i = 0; i < ((Double[]) val).length; i++) {
				r[i] = Double.parseDouble(((Double[]) val)[i].toString());
			}
			r = new double[] { r[0], r[3], r[2], r[1] };
		} else if (val instanceof Integer[]) {
			for (int i = 0; i < ((Integer[]) val).length; i++) {
				r[i] = Double.parseDouble(((Integer[]) val)[i].toString());
			}
			r = new double[] { r[0], r[3], r[2], r[1] };
		} else if (val instanceof Object[]) {

			for (int i = 0; i < ((Object[]) val).length; i++) {
				r[i] = Double.parseDouble(((Object[]) val)[i].toString());

			}

			r = new double[] { r[0], r[3], r[2], r[1] };

		} else if (val instanceof double[]) {
			for (int i = 0; i < ((double[]) val).length; i++) {
				r[i] = ((double[]) val)[i];
			}

			r = new double[] { r[0], r[3], r[2], r[1] };
		}

		PDFRectangle rectangle = PDFRectangle.newInstance(this.pdfAnnot.getPDFDocument(), r[0],
				r[3], r[2], r[1]);
		this.pdfAnnot.setRect(rectangle);

	}

	/**
	 * refType is stored as the markup reply type; other subtypes give null.
	 */
	public String getRefType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			return ((PDFAnnotationMarkup) pdfAnnot).getReplyType();
		}
		return null;
	}

	public void setRefType(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setReplyType(val);
		}

	}

	/**
	 * Returns the markup rich contents as the library gives them, and null for other subtypes.
	 */
	public Object getRichContents() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			return (((PDFAnnotationMarkup) pdfAnnot).getRichContents());
		}
		return null;
	}

	/**
	 * Writes only the rich contents, from the string form of val; unlike setContents, the plain
	 * contents entry is left as it was.
	 */
	public void setRichContents(Object val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setRichContents(val.toString());
		}
	}

	/**
	 * Always throws; richDefaults is registered but not implemented.
	 */
	public Object getRichDefaults() {
		throw new UnsupportedJavaScriptFeatureException(" Unsupported JavaScript feature # getrichDefaults()");
	}

	public void setRichDefaults(Object val) {
		throw new UnsupportedJavaScriptFeatureException(" Unsupported JavaScript feature # setRichDefaults()");

	}

	/**
	 * Checks free text, caret, movie and screen in turn and returns the rotation of the first
	 * match; every other subtype reports 0.
	 */
	public int getRotate() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			return ((PDFAnnotationFreeText) pdfAnnot).getRotation();
		} else if (pdfAnnot instanceof PDFAnnotationCaret) {
			return ((PDFAnnotationCaret) pdfAnnot).getRotation();
		} else if (pdfAnnot instanceof PDFAnnotationMovie) {
			return ((PDFAnnotationMovie) pdfAnnot).getRotation();
		} else if (pdfAnnot instanceof PDFAnnotationScreen) {
			return ((PDFAnnotationScreen) pdfAnnot).getRotation();
		}
		return 0;
	}

	/**
	 * The four tests are independent ifs, so an annotation matching more than one type is rotated
	 * through each matching cast.
	 */
	public void setRotate(Integer val)
			throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {

		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			((PDFAnnotationFreeText) pdfAnnot).setRotation(val);
		}
		if (pdfAnnot instanceof PDFAnnotationCaret) {
			((PDFAnnotationCaret) pdfAnnot).setRotation(val);
		}
		if (pdfAnnot instanceof PDFAnnotationMovie) {
			((PDFAnnotationMovie) pdfAnnot).setRotation(val);
		}
		if (pdfAnnot instanceof PDFAnnotationScreen) {
			((PDFAnnotationScreen) pdfAnnot).setRotation(val);
		}

	}

	/**
	 * Passes through the sequence number reported by the wrapped annotation, without any subtype
	 * check.
	 */
	public int getSeqNum() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		return this.pdfAnnot.getSeqNum();
	}

	/**
	 * Returns the icon name for sound annotations only, and null for others.
	 */
	public String getSoundIcon() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationSound) {
			return ((PDFAnnotationSound) pdfAnnot).getIconName();
		}
		return null;
	}

	public void setSoundIcon(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationSound) {
			((PDFAnnotationSound) pdfAnnot).setIconName(val);
		}
	}

	/**
	 * State and state model are read only from text annotations; other subtypes give null.
	 */
	public String getState() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationText) {
			return ((PDFAnnotationText) pdfAnnot).getState();
		}
		return null;
	}

	public void setState(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationText) {
			((PDFAnnotationText) pdfAnnot).setState(val);
		}

	}

	public String getStateModel() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationText) {
			return ((PDFAnnotationText) pdfAnnot).getStateModel();
		}
		return null;
	}

	public void setStateModel(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationText) {
			((PDFAnnotationText) pdfAnnot).setStateModel(val);
		}

	}

	/**
	 * Reads the same markup color entry as getFillColor, so for markup annotations both properties
	 * report the same value.
	 */
	public Color getStrokeColor() throws PDFInvalidDocumentException, PDFInvalidParameterException,
			PDFUnableToCompleteOperationException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			Color c = new Color();
			c.setValue("RG", ((PDFAnnotationMarkup) pdfAnnot).getColor());
			this.strokeColor = c;
		}
		return this.strokeColor;
	}

	/**
	 * Sends the color to a different place for each subtype: widgets get a border color in their
	 * appearance characteristics, and free text gets a font color in its default appearance. Free
	 * text without a default appearance is left unchanged, and all other subtypes get the
	 * annotation color entry. Input that is not a NativeArray is cast to Object[].
	 */
	public void setStrokeColor(Object val)
			throws IllegalAccessException, NoSuchFieldException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		Color strokeColor = new Color();

		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			strokeColor.setValue(
					(Object[]) (Object[]) JSUtils.scriptableToJava(sArr, Context.getCurrentContext()), false);
		} else {
			strokeColor.setValue((Object[]) (Object[]) val, false);
		}

		if (pdfAnnot instanceof PDFAnnotationWidget) {
			((PDFAnnotationWidget) pdfAnnot).procureAppearanceCharacteristics()
					.setBorderColor(strokeColor.getColorValue());
		} else if (pdfAnnot instanceof PDFAnnotationFreeText) {
			PDFDefaultAppearance defaultAppearance = ((PDFAnnotationFreeText) pdfAnnot).getDefaultFreeTextAppearance();
			if (defaultAppearance != null) {
				PDFDefaultAppearance newDa;
				try {
					// The default appearance is rewritten through the wrapper and the new one is
					// set back; a wrapper failure is rethrown as PDFInvalidDocumentException with
					// the cause kept.
					newDa = new PDFDefaultAppearanceWrapper(defaultAppearance).setFontColor(strokeColor.getColorSpace(), strokeColor.getColorValue());
				} catch (PDFUnableToCompleteOperationException e) {
					throw new PDFInvalidDocumentException("Cannot instantiate default appearance.", e);
				}
				((PDFAnnotationFreeText) pdfAnnot).setDefaultAppearance(newDa);
			}

		} else {
			pdfAnnot.setColor(strokeColor.getColorValue());
		}
	}

	/**
	 * Returns an empty string, never null, when there is no border style or it has no style.
	 */
	public String getStyle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		PDFBorderStyle b = this.pdfAnnot.getBorderStyle();
		if (b != null) {
			Style s = b.getStyle();
			if (s != null)
				return s.toString();
		}
		return "";
	}

	/**
	 * Matches the full style name or its first letter, ignoring case, so "D" and "dashed" both
	 * select Dashed. Unknown strings change nothing, and a null value throws NullPointerException.
	 * Each matching branch procures the border style and attaches it before setting the style.
	 */
	public void setStyle(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (val.equalsIgnoreCase("beveled") || val.equalsIgnoreCase("b")) {
			PDFBorderStyle b = this.pdfAnnot.procureBorderStyle();
			this.pdfAnnot.setBorderStyle(b);
			b.setStyle(Style.Beveled);
		}
		if (val.equalsIgnoreCase("solid") || val.equalsIgnoreCase("s")) {
			PDFBorderStyle b = this.pdfAnnot.procureBorderStyle();
			this.pdfAnnot.setBorderStyle(b);
			b.setStyle(Style.Solid);
		}
		if (val.equalsIgnoreCase("inset") || val.equalsIgnoreCase("i")) {
			PDFBorderStyle b = this.pdfAnnot.procureBorderStyle();
			this.pdfAnnot.setBorderStyle(b);
			b.setStyle(Style.Inset);
		}

		if (val.equalsIgnoreCase("underline") || val.equalsIgnoreCase("u")) {
			PDFBorderStyle b = this.pdfAnnot.procureBorderStyle();
			this.pdfAnnot.setBorderStyle(b);
			b.setStyle(Style.Underline);
		}
		if (val.equalsIgnoreCase("dashed") || val.equalsIgnoreCase("d")) {
			PDFBorderStyle b = this.pdfAnnot.procureBorderStyle();
			this.pdfAnnot.setBorderStyle(b);
			b.setStyle(Style.Dashed);
		}
	}

	/**
	 * Returns the markup subject, or null for other subtypes.
	 */
	public String getSubject() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			return ((PDFAnnotationMarkup) pdfAnnot).getSubject();
		}
		return null;
	}

	public void setSubject(String val) throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationMarkup) {
			((PDFAnnotationMarkup) pdfAnnot).setSubject(val);
		}
	}

	/**
	 * For free text, reads the base font name from the default appearance. Without one, or for
	 * other subtypes, it falls back to the textFont field.
	 */
	public String getTextFont() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			PDFDefaultAppearance da = ((PDFAnnotationFreeText) pdfAnnot).getDefaultFreeTextAppearance();
			if (da != null) {
				try {
					return new PDFDefaultAppearanceWrapper(da).getBaseFontName();
				} catch (PDFUnableToCompleteOperationException e) {
					throw new PDFInvalidDocumentException("Cannot instantiate default appearance.", e);
				}
			}
		}
		return textFont;
	}

	/**
	 * Rewrites the free-text default appearance with the new base font; when there is no default
	 * appearance, nothing is written.
	 */
	public void setTextFont(String val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			PDFDefaultAppearance da = ((PDFAnnotationFreeText) pdfAnnot).getDefaultFreeTextAppearance();
			if (da != null) {
				try {
					PDFDefaultAppearance newDa = new PDFDefaultAppearanceWrapper(da).setBaseFontName(val);
					((PDFAnnotationFreeText) pdfAnnot).setDefaultAppearance(newDa);
				} catch (PDFUnableToCompleteOperationException e) {
					throw new PDFInvalidDocumentException("Cannot instantiate default appearance.", e);
				}
			}
		}
	}

	/**
	 * Acts only when the input is a script array and the annotation is free text with a default
	 * appearance. The color is written as the font color there, and any other input is ignored
	 * without error.
	 */
	public void setTextColor(Object val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IllegalAccessException, NoSuchFieldException {
		Color newColor = new Color();

		if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			newColor.setValue(
					(Object[]) (Object[]) JSUtils.scriptableToJava(sArr, Context.getCurrentContext()), false);

			if (pdfAnnot instanceof PDFAnnotationFreeText) {
				PDFDefaultAppearance defaultAppearance = ((PDFAnnotationFreeText) pdfAnnot).getDefaultFreeTextAppearance();
				if (defaultAppearance != null) {
					PDFDefaultAppearance newDa;
					try {
						newDa = new PDFDefaultAppearanceWrapper(defaultAppearance).setFontColor(newColor.getColorSpace(), newColor.getColorValue());
					} catch (PDFUnableToCompleteOperationException e) {
						throw new PDFInvalidDocumentException("Cannot instantiate default appearance.", e);
					}
					((PDFAnnotationFreeText) pdfAnnot).setDefaultAppearance(newDa);
				}
			}
		}
	}

	/**
	 * Reads the font size from the free-text default appearance, and otherwise falls back to the
	 * textSize field.
	 */
	public double getTextSize() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			PDFDefaultAppearance da = ((PDFAnnotationFreeText) pdfAnnot).getDefaultFreeTextAppearance();
			if (da != null) {
				try {
					return new PDFDefaultAppearanceWrapper(da).getFontSize();
				} catch (PDFUnableToCompleteOperationException e) {
					throw new PDFInvalidDocumentException("Cannot instantiate default appearance.", e);
				}
			}
		}
		return textSize;
	}

	/**
	 * Rewrites the default appearance with the new font size; when the free-text annotation has
	 * none, the size is not stored.
	 */
	public void setTextSize(Double val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationFreeText) {
			PDFDefaultAppearance da = ((PDFAnnotationFreeText) pdfAnnot).getDefaultFreeTextAppearance();
			if (da != null) {
				PDFDefaultAppearance newDa;
				try {
					newDa = new PDFDefaultAppearanceWrapper(da).setFontSize(val);
				} catch (PDFUnableToCompleteOperationException e) {
					throw new PDFInvalidDocumentException("Cannot instantiate default appearance.", e);
				}
				((PDFAnnotationFreeText) pdfAnnot).setDefaultAppearance(newDa);
			}
		}
	}

	/**
	 * Reads the annotation's invisible flag, the same flag setToggleNoView writes.
	 */
	public boolean istoggleNoView() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return this.pdfAnnot.isInvisible();
	}

	/**
	 * Writes the invisible flag, which is separate from the viewable flag behind noView.
	 */
	public void setToggleNoView(Boolean val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		this.pdfAnnot.setInvisible(val);
	}

	/**
	 * Returns the PDF subtype name, for example Text or FreeText, as a plain string.
	 */
	public String getType() throws PDFUnableToCompleteOperationException, PDFInvalidDocumentException,
			PDFIOException, PDFSecurityException {
		return this.pdfAnnot.getSubtype().asString();
	}

	/**
	 * Polylines are tested before polygons; other subtypes get the vertices field as a fallback.
	 */
	public Object getVertices() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (pdfAnnot instanceof PDFAnnotationPolyline) {
			return ((PDFAnnotationPolyline) pdfAnnot).getVertices();
		}
		if (pdfAnnot instanceof PDFAnnotationPolygon) {
			return ((PDFAnnotationPolygon) pdfAnnot).getVertices();
		}
		return vertices;
	}

	/**
	 * Takes only arrays of point arrays and flattens them, so [[0,0],[100,0],[100,100]] gives 0,
	 * 0, 100, 0, 100, 100. Top-level elements that are not arrays are skipped. Polylines and
	 * polygons receive a new PDFVertices built from the flat list.
	 */
	public void setVertices(Object val)
			throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		List<Object> array = new ArrayList<Object>();

		if (val instanceof Object[]) {
			for (int j = 0; j < ((Object[]) val).length; j++) {
				if (((Object[]) val)[j] instanceof Object[]) {
					int pLength = 0;
					for (int i = 0; i < ((Object[]) ((Object[]) val)[j]).length; i++) {
						array.add(Double.parseDouble(((Object[]) ((Object[]) val)[j])[i]
								.toString()));
					}
				}
			}
		} else if (val instanceof NativeArray) {
			NativeArray sArr = (NativeArray) val;
			for (int j = 0; j < sArr.getLength(); j++) {
				if (sArr.get(j, sArr) instanceof NativeArray) {
					NativeArray inner = (NativeArray) sArr.get(j, sArr);
					for (int i = 0; i < inner.getLength(); i++) {
						// Context.toString turns each script value into its JavaScript string form
						// before parsing, so numeric strings and numbers both work.
						array.add(Double.parseDouble(Context.toString(inner.get(i, inner))));
					}
				}
			}
		}

		if (pdfAnnot instanceof PDFAnnotationPolyline) {
			((PDFAnnotationPolyline) pdfAnnot)
					.setVertices(PDFVertices.newInstance(pdfAnnot.getPDFDocument(), array));
		} else if (pdfAnnot instanceof PDFAnnotationPolygon) {
			((PDFAnnotationPolygon) pdfAnnot)
					.setVertices(PDFVertices.newInstance(pdfAnnot.getPDFDocument(), array));
		}
	}

	/**
	 * Returns 0 when the annotation has no border entry.
	 */
	public double getWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

		if (this.pdfAnnot.hasBorder()) {
			return this.pdfAnnot.getBorder().getWidth();
		}
		return 0;
	}

	/**
	 * Uses the existing border when there is one; otherwise it procures a border, attaches it and
	 * then sets the width.
	 */
	public void setWidth(Double val) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if (this.pdfAnnot.hasBorder()) {
			this.pdfAnnot.getBorder().setWidth(val);
		} else {
			PDFBorder pb = this.pdfAnnot.procureBorder();

			this.pdfAnnot.setBorder(pb);
			pb.setWidth(val);
		}

	}

	// Annotation Methods

	public void destroy() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Requires the annotation to be on a page, since getPage is dereferenced before the null
		// check on the list. Removal detaches the annotation from the page, but this wrapper still
		// holds pdfAnnot.
		PDFAnnotationList al = this.pdfAnnot.getPage().getAnnotationList();
		if (al != null) {
			al.remove(this.pdfAnnot);
		}

	}

	/**
	 * Always throws, although getProps is registered as a script function.
	 */
	public void getProps() {
		throw new UnsupportedJavaScriptFeatureException(" Annotation.getProps() is not supported");

	}

	/**
	 * Takes either a script object of name/value pairs or an array of [name, value] pairs such as
	 * [["author","A"],["page",0]]. Values from PDFAnnotationDefaults come first, with quad-point
	 * defaults added for quad subtypes, and caller keys override them.
	 */
	@SuppressWarnings("unchecked")
	public void setProps(Object val)
			throws IllegalAccessException, NoSuchFieldException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
		HashMap<Object, Object> hmap = new HashMap<Object, Object>();
		// This conversion runs for every input, but its result is used only in the object branch
		// below.
		ScriptableObject so = (ScriptableObject) Context.jsToJava(val, Object.class);

		if (val instanceof NativeArray) {
			Object[] javaArr = (Object[]) JSUtils.scriptableToJava((NativeArray) val,
					Context.getCurrentContext());
			for (int i = 0; i < javaArr.length; i++) {
				Object[] objArr = (Object[]) javaArr[i];
				// Each pair contributes its first element as key and its second as value; a later
				// pair with the same key overwrites an earlier one.
				hmap.put(objArr[0], objArr[1]);
			}
		} else {
			hmap = (HashMap<Object, Object>) JSUtils.scriptableToJava(so, Context.getCurrentContext());
		}

		HashMap<String, Object> defaultsHmap = null;

		defaultsHmap = new PDFAnnotationDefaults().constructAnnotationDefaults();

		if (pdfAnnot instanceof PDFAnnotationWithQuadPoints) {
			defaultsHmap = new PDFAnnotationDefaults().addQuadPointsToDefaults(defaultsHmap);
		}

		// putAll lets caller values replace defaults under the same key.
		defaultsHmap.putAll((Map) hmap);
		HashMap<String, Object> finalHmap = defaultsHmap;
		// Properties are applied only when the merged map has a page key. setPage runs first so
		// that setters using getPage, such as setPopupRect, see the target page. The page value
		// goes through Double, so "2", 2 and 2.0 all give index 2.
		if (finalHmap.containsKey("page")) {
			this.setPage(new Double(finalHmap.get("page").toString()).intValue());

			// HashMap iteration order is unspecified, so properties are applied in no fixed order.
			// Setters that read other state, such as setArrowBegin reading the end ending, may see
			// either old or new values.
			for (Map.Entry<String, Object> entry : finalHmap.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// strip surrounding double quotes from string values
				if((value.toString()).startsWith("\"") && (value.toString()).endsWith("\"")) {
					value=value.toString().substring(1, value.toString().length()-1);
				}
				// Rhino's ScriptableObject.putProperty goes through this object's put path, the
				// same path a script assignment takes.
				Annotation.putProperty(this, key, value);
			}

			// Markup annotations other than free text get a popup when the caller gave no
			// popupRect. It copies the rect value when one was supplied, and otherwise uses 0, 0,
			// 100, 100.
			if (!finalHmap.containsKey("popupRect")) {
					if(!(pdfAnnot instanceof PDFAnnotationFreeText)) {
						if (pdfAnnot instanceof PDFAnnotationMarkup) {
							if(finalHmap.containsKey("rect")) {
								Annotation.putProperty(this, "popupRect", finalHmap.get("rect"));
							}else {
								//default value
								Annotation.putProperty(this, "popupRect", new Object[]{new Double(0),new Double(0),new Double(100),new Double(100)});
							}
							
						}
					}
			}
			
			if (!finalHmap.containsKey("strokeColor")) {
					// When the merged map has no strokeColor, the stroke color is set from
					// components 1, 1, 1 tagged "RGB".
					this.setStrokeColor(new Object[] {"RGB",new Double(1),new Double(1),new Double(1)});
			}
		}

		// The page is parsed again here because this step runs whether or not the properties above
		// were applied.
		Double pageNum = finalHmap.get("page") == null ? null : new Double(finalHmap.get("page").toString());
		if(pageNum!=null) {
			PDFPage pg = this.pdfAnnot.getPDFDocument().requirePages().get(pageNum.intValue());
			// The contains check keeps repeated setProps calls from adding the same annotation to
			// the page list twice.
			if (!pg.getAnnotationList().contains(this.getPdfAnnot())) {
				pg.getAnnotationList().add(this.getPdfAnnot());
			}	
			}else {
				// Without a page key, the annotation is added to the page it already reports
				// through getPage, if it is not in that page's list already.
				PDFPage pg = this.pdfAnnot.getPDFDocument().requirePages().get(this.getPage());
				if (pg != null) {
					if (!pg.getAnnotationList().contains(this.getPdfAnnot())) {
						pg.getAnnotationList().add(this.getPdfAnnot());
					}
				}
			}
	}
}
