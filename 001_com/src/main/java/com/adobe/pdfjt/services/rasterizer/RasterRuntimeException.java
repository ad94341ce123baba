/*
 * Unchecked exception that RasterDocumentContext.handleError throws when a drawing error occurs
 * and errors are not ignored.
 */
package com.adobe.pdfjt.services.rasterizer;

public class RasterRuntimeException extends RuntimeException{
	private static final long serialVersionUID = 5130968669163679573L;

	private RasterRuntimeException(){}
	public RasterRuntimeException(String string){
		super(string);
	}
	public RasterRuntimeException(String string,Exception e){
		super(e);
	}
}
