package com.adobe.pdfjt.pdf.graphics.font.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.pdf.graphics.font.CMapObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CMapObjectCache {

	/**
	 * Cache from name to parsed CMap; null means the resource has not been loaded yet.
	 */
	private static HashMap<String, CMapObject> cmapObjects;

	private static String resourcePath = "/resources/mergedcmaps.zip";
	private static String cmapIndexEntry = "cmapmap";
	private static String mergedMapsEntry = "mergedmaps";
	/**
	 * Character offset of each CMap within the merged text, read from the cmapmap entry.
	 */
	private static HashMap<String,Long> entryOffsets;

	private static void loadMergedMaps(CMapResourceBuilder builder, HashMap<Long, Integer> loadCache) throws IOException, ClassNotFoundException
	{
		cmapObjects = new HashMap<String,CMapObject>();
		InputStream is = CMapObjectCache.class.getResourceAsStream(resourcePath);
		ZipInputStream zis = null;
		InputStreamReader isr = null;
		ObjectInputStream ois = null;
		try
		{
			zis = new ZipInputStream(is);
			ZipEntry e;
			// Entries are matched by name, so the two can appear in either order and any other
			// entry is skipped.
			while ((e = zis.getNextEntry()) != null)
			{
				if (e.toString().equals(cmapIndexEntry))
				{
					// The ObjectInputStream reads straight from the current zip entry, and the
					// cast expects that entry to hold a serialized HashMap<String, Long>.
					ois = new ObjectInputStream(zis);
					entryOffsets = (HashMap<String, Long>)ois.readObject();
				}
				else if (e.toString().equals(mergedMapsEntry))
				{
					isr = new InputStreamReader(zis);
					CMapLineReader rdr = new CMapLineReader(isr);
					// One reader spans the whole entry, and startNextCMap moves it to the next
					// CMap before each parse; a CMap with no name is parsed but not cached.
					while (!rdr.isAtEnd())
					{
						rdr.startNextCMap();
						CMapObjectImpl obj = (CMapObjectImpl)builder.parseCMap(rdr, null, false, loadCache, false);
						String cmapName = rdr.getCMapName();
						if (cmapName != null)
							cmapObjects.put(cmapName, obj);
					}
				}
			}
		}
		finally
		{
			if (zis != null)
			{
				// closeEntry sits in its own try so that close still runs if closeEntry throws.
				try
				{
					zis.closeEntry();
				}
				finally
				{
					zis.close();
				}
			}
			if (ois != null)
			{
				ois.close();
			}
			if (isr != null)
			{
				isr.close();
			}
		}
	}

	static synchronized CMapObject getCMap(String cmapName, CMapResourceBuilder builder, HashMap<Long, Integer> loadCache) throws IOException, ClassNotFoundException
	{
		// The resource is loaded only on the first call, using that call's builder and loadCache;
		// later calls just look up the name, and an unknown name gives null. synchronized keeps
		// the one-time load from running twice.
		if (cmapObjects == null)
			loadMergedMaps(builder, loadCache);

		return cmapObjects.get(cmapName);
	}

	static InputByteStream writeCMapData(String cmapName, OutputByteStream os) throws IOException
	{
		// A name missing from the index yields a null Long here, and unboxing it throws
		// NullPointerException.
		long offset = entryOffsets.get(cmapName).longValue();
		InputStream is = CMapObjectCache.class.getResourceAsStream(resourcePath);
		ZipInputStream zis = null;
		InputStreamReader isr = null;
		CMapLineReader rdr = null;
		try
		{
			zis = new ZipInputStream(is);

			// Only the first entry in the archive is opened and the offset is applied to it, so
			// mergedmaps has to be that first entry.
			zis.getNextEntry();
			isr = new InputStreamReader(zis);
			// Reader.skip counts decoded chars, so the stored offsets are character positions
			// within the merged text.
			isr.skip(offset);
			rdr = new CMapLineReader(isr);
			String s = null;
			String copyrightTag = "%%Copyright: -----------------------------------------------------------\n"+
					"%%Copyright: Copyright 1990-2009 Examplecorp Type Works.\n"+
					"%%Copyright: All rights reserved.\n"+
					"%%Copyright:\n"+
					"%%Copyright: Redistribution and use in source and binary forms, with or\n"+
					"%%Copyright: without modification, are permitted provided that the\n"+
					"%%Copyright: following conditions are met:\n"+
					"%%Copyright:\n"+
					"%%Copyright: Redistributions of source code must retain the above\n"+
					"%%Copyright: copyright notice, this list of conditions and the following\n"+
					"%%Copyright: disclaimer.\n"+
					"%%Copyright:\n"+
					"%%Copyright: Redistributions in binary form must reproduce the above\n"+
					"%%Copyright: copyright notice, this list of conditions and the following\n"+
					"%%Copyright: disclaimer in the documentation and/or other materials\n"+
					"%%Copyright: provided with the distribution. \n"+
					"%%Copyright:\n"+
					"%%Copyright: Neither the name of Examplecorp Type Works nor the names\n"+
					"%%Copyright: of its contributors may be used to endorse or promote\n"+
					"%%Copyright: products derived from this software without specific prior\n"+
					"%%Copyright: written permission. \n"+
					"%%Copyright:\n"+
					"%%Copyright: THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND\n"+
					"%%Copyright: CONTRIBUTORS \"AS IS\" AND ANY EXPRESS OR IMPLIED WARRANTIES,\n"+
					"%%Copyright: INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF\n"+
					"%%Copyright: MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE\n"+
					"%%Copyright: DISCLAIMED. IN NO EVENT SHALL THE COPYRIGHT HOLDER OR\n"+
					"%%Copyright: CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL,\n"+
					"%%Copyright: SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT\n"+
					"%%Copyright: NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES;\n"+
					"%%Copyright: LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION)\n"+
					"%%Copyright: HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN\n"+
					"%%Copyright: CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR\n"+
					"%%Copyright: OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS\n"+
					"%%Copyright: SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.\n"+
					"%%Copyright: -----------------------------------------------------------";
			os.write(copyrightTag.getBytes());

			// balance angle brackets on each line
			while ( (s = rdr.readLine()) != null )
			{
				// A line with any angle bracket is made to start with '<', and if its bracket
				// count is then odd it gets a closing '>'; for example, "0041> <0041>" gains a
				// leading '<' for four brackets and no suffix, while "<20> <7e> <0020" has five
				// and gains a closing '>'. Lines without brackets pass through unchanged.
				int left = 0;
				int right = 0;
				char[] arr = s.toCharArray();
				for (char c: arr)
				{
					if (c == '<') left++;
					if (c == '>') right++;
				}
				if (left+right > 0)
				{
					if (!s.startsWith("<"))
					{
						s = "<" + s;
						left++;
					}
					if ((left+right) % 2 == 1)
						s = s + ">";
				}
				os.write((s+"\n").getBytes());
			}
			os.write("%%EOF\n".getBytes());
		}
		finally
		{
			if (zis != null)
			{
				try
				{
					zis.closeEntry();
				}
				finally
				{
					zis.close();
				}
			}
			if (is != null)
				is.close();
			if (isr != null)
				isr.close();
			if (rdr != null)
				rdr.close();
		}
		return os.closeAndConvert();
	}
}
