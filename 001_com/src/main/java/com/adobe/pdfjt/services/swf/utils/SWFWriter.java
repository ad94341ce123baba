/*
 * Wraps a sprite in a one-frame movie and encodes it to a stream. Frame rate, version, stage size
 * and depth are stored per writer, and the constructors fill whichever are not passed. write
 * places the sprite with a new Matrix at the stored depth; its size and rate parameters override
 * the stored values for that call only.
 */
package com.adobe.pdfjt.services.swf.utils;

import flash.swf.Frame;
import flash.swf.Movie;
import flash.swf.MovieEncoder;
import flash.swf.TagEncoder;
import flash.swf.tags.DefineSprite;
import flash.swf.tags.PlaceObject;
import flash.swf.types.Matrix;
import flash.swf.types.Rect;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes SWF files to an output stream
 */
public class SWFWriter 
{
	int frameRate, version, width, height, depth;

	public SWFWriter()
	{
		this.frameRate = 10;
		this.version = 12;
		this.width = 595;
		this.height = 500;
		this.depth = 0;
	}

	public SWFWriter(int width, int height) 
	{
		this.frameRate = 10;
		this.version = 12;
		this.width = width;
		this.height = height;
		this.depth = 0;
	}

	public SWFWriter(int width, int height, int frameRate) 
	{
		this.frameRate = frameRate;
		this.version = 12;
		this.width = width;
		this.height = height;
		this.depth = 0;
	}

	public SWFWriter(int width, int height, int frameRate, int version, int depth) 
	{
		this.frameRate = frameRate;
		this.version = version;
		this.width = width;
		this.height = height;
		this.depth = depth;
	}

	public void write(final DefineSprite s, final OutputStream os, int frameRate, int width, int height) throws IOException 
	{
		final Movie movie = new Movie();
		movie.a = frameRate;
		movie.e = version;
		movie.n = width;
		movie.o = height;
		// The stage rectangle is in twips, 20 per unit, so 595 by 500 gives 11900 by 10000.
		movie.d = new Rect(width*20, height*20);

		final Frame frame = new Frame();
		movie.l = new ArrayList();
		movie.l.add(frame);
		// create the object.
		final PlaceObject place = new PlaceObject(70);
		place.i = new Matrix();
		place.a(s);
		place.h = depth;
		frame.b.add(place);

		TagEncoder fb = new TagEncoder();
		new MovieEncoder(fb).a(movie);
		fb.a(os);
	}

	/**
	 * Uses the stored frame rate, width and height.
	 */
	public void write(final DefineSprite s, final OutputStream os) throws IOException
	{
		write (s, os, frameRate, width, height);        
	}
}
