/*
 * Describes one argument of a scripted function: its Type, its 1-based position, whether it may be
 * omitted, string and number limits, and default, restrict and exclusion strings. Function passes
 * a Param array to toClassArray to find the Java method by reflection. At call time
 * JSMeshValidator reads the same objects to place, default, convert and range-check each argument,
 * with typeClassMap choosing the conversion. Setters change a Param in place, so a later change
 * affects validation but not a method already looked up.
 */
package com.adobe.pdfjt.services.javascript.model;

import com.adobe.pdfjt.services.javascript.Bookmark;
import com.adobe.pdfjt.services.javascript.CertificateSpecifier;
import com.adobe.pdfjt.services.javascript.Doc;
import com.adobe.pdfjt.services.javascript.Icon;
import com.adobe.pdfjt.services.javascript.Lock;
import com.adobe.pdfjt.services.javascript.ReadStream;
import com.adobe.pdfjt.services.javascript.SeedValue;
import com.adobe.pdfjt.services.javascript.TimeStamp;

import java.util.HashMap;

/**
 * This class represents a Parameter
 */
public class Param
{   
	
	/** 
	 * Used to specify parameter type
	 *
	 */
	public enum Type
	{
		Object,
		String,
		Integer,
		Double,
		Boolean,
		Bookmark,
		Icon,		
		Doc,
		ReadStream,
		Lock,
		SeedValue,
		CertificateSpecifier,
		TimeStamp,
		Number
	}
	private String name;
	private Type type;
	private Type element; //in case of a typed array
	//default value is 1
	private Integer index = 1;
	/**
	 * Null means required: the validator throws for a missing argument unless this is
	 * Boolean.TRUE.
	 */
	private Boolean optional;
	/**
	 * An exclusive limit: the validator rejects a String argument whose length reaches it, e.g. 10
	 * rejects a ten-character value.
	 */
	private Integer maxStringSize;
	/**
	 * Exclusive bounds, checked only for Type.Double; with max 100 and min 0, both 100 and 0 are
	 * rejected while 50 passes.
	 */
	private Double numberMaxValue;
	private Double numberMinValue;
	/**
	 * Used when an optional argument is absent or a supplied one is null, then converted like a
	 * script value, e.g. "0" for a Double parameter becomes 0.0.
	 */
	private String defaultValue;
	/**
	 * When the converted argument equals this string and bForceDefault is true, the argument is
	 * replaced by defaultValue as a raw string.
	 */
	private String restrictValue;
	/**
	 * A converted argument equal to this string skips the restrict and range checks.
	 */
	private String exclusionValue;
	private Boolean bForceDefault;
	
	private String safePathExt;
	private Boolean bIsFSParam;
	
	private Object restrictions;
	private Object argDoc;
	
	public Param(String name, Type type, Type element, Integer index, Boolean optional, 
			Integer maxStringSize, Double numberMaxValue, Double numberMinValue, 
			String defaultValue, String restrictValue, String exclusionValue, Boolean bForceDefault,
			String safePathExt, Boolean bIsFSParam,
			Object restrictions, Object argDoc) {
		super();
		this.name = name;
		this.type = type;
		this.element = element;
		this.index = index;
		this.optional = optional;
		this.maxStringSize = maxStringSize;
		this.numberMaxValue = numberMaxValue;
		this.numberMinValue = numberMinValue;
		this.defaultValue = defaultValue;
		this.restrictValue = restrictValue;
		this.exclusionValue = exclusionValue;
		this.bForceDefault = bForceDefault;
		this.safePathExt = safePathExt;
		this.bIsFSParam = bIsFSParam;
		
		this.restrictions = restrictions;
		this.argDoc = argDoc;
	}

	public Type getElement() {
		return element;
	}
	public void setElement(Type element) {
		this.element = element;
	}
	public int getIndex() 
	{
		// The constructor may store null, and null reads as 1. The validator subtracts 1, so index
		// 3 fills slot 2 of an array sized to the Param count; each index must lie between 1 and
		// that count.
		return (this.index == null ? 1 : this.index);
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getRestrictValue() {
		return restrictValue;
	}
	public void setRestrictValue(String restrictValue) {
		this.restrictValue = restrictValue;
	}
	public String getExclusionValue() {
		return exclusionValue;
	}
	public void setExclusionValue(String exclusionValue) {
		this.exclusionValue = exclusionValue;
	}
	public Boolean getBForceDefault() {
		return bForceDefault;
	}
	public void setBForceDefault(Boolean forceDefault) {
		bForceDefault = forceDefault;
	}
	public String getSafePathExt() {
		return safePathExt;
	}
	public void setSafePathExt(String safePathExt) {
		this.safePathExt = safePathExt;
	}
	public boolean isBIsFSParam() {
		return Boolean.TRUE.equals(bIsFSParam);
	}
	public void setBIsFSParam(boolean isFSParam) {
		bIsFSParam = isFSParam;
	}
	public Object getRestrictions() {
		return restrictions;
	}
	public void setRestrictions(Object restrictions) {
		this.restrictions = restrictions;
	}
	public Object getArgDoc() {
		return argDoc;
	}
	public void setArgDoc(Object argDoc) {
		this.argDoc = argDoc;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(Type type) {
		this.type = type;
	}
	public void setOptional(Boolean optional) {
		this.optional = optional;
	}
	public void setMaxStringSize(Integer maxStringSize) {
		this.maxStringSize = maxStringSize;
	}
	public void setNumberMaxValue(Double numberMaxValue) {
		this.numberMaxValue = numberMaxValue;
	}
	public void setNumberMinValue(Double numberMinValue) {
		this.numberMinValue = numberMinValue;
	}
	public String getName() {
		return name;
	}
	public Type getType() {
		return type;
	}
	public Boolean isOptional() {
		return optional;
	}
	
	public Integer getMaxStringSize() {
		return maxStringSize;
	}
	public Double getNumberMaxValue() {
		return numberMaxValue;
	}
	public Double getNumberMinValue() {
		return numberMinValue;
	}
	
	/**
	 * Holds one entry per Type constant, so a lookup for a non-null Type never returns null.
	 * JSMeshValidator turns these classes into conversion tags, and Number and Double both give a
	 * double.
	 */
	static final HashMap<Type, Class> typeClassMap = new HashMap<Type, Class>(14) 
	{
        private static final long serialVersionUID = 1L;
        {
        put(Type.Object, Object.class);
        put(Type.String, String.class);
        put(Type.Integer, Integer.class);
        put(Type.Double, Double.class);
        put(Type.Boolean, Boolean.class);
        put(Type.Bookmark, Bookmark.class);
        put(Type.Icon, Icon.class);
        put(Type.Doc, Doc.class);
        put(Type.ReadStream, ReadStream.class);
        put(Type.Lock, Lock.class);
        put(Type.SeedValue, SeedValue.class);
        put(Type.CertificateSpecifier, CertificateSpecifier.class);
        put(Type.TimeStamp, TimeStamp.class);
        put(Type.Number, Number.class);
        }};
	
	   static Class[] toClassArray(Param[] params) {
	        // A null list, or one holding a single null Param, yields an empty array, so the
	        // method is looked up with no parameters.
	        if (params == null ||
	                (params.length == 1 && params[0] == null)) {
	            return new Class[0];
	        }

	        Class[] paramClasses = new Class[params.length];
	        // Classes follow array position, not getIndex, while the validator fills arguments by
	        // getIndex, so the two orders must agree for invoke to pass each value to the right
	        // parameter.
	        for (int i = 0; i < params.length; i++) {
	        	Type type = params[i].type;
	            if (type == null) {
	                paramClasses[i] = null;
	            } else {
	                paramClasses[i] = typeClassMap.get(type);
	            }
	        }
	        return paramClasses;
	    }
}
