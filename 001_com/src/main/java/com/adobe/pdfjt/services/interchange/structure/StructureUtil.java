/*
 * Finds the largest marked-content ID (MCID) in a document, shifts MCIDs in a content stream by an
 * offset, and makes structure IDs unique against an ID tree. The MCID scan reads each page's
 * content, then the form XObjects in its resources, recursing through their own resources. One
 * visited set of object numbers, shared across the whole scan, keeps any page, content stream or
 * resource dictionary from being read twice, which also ends cycles. Per-page results are cached
 * in the document's StructureListener.
 */
package com.adobe.pdfjt.services.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.OperandStack;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.document.PDFTree;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.interactive.markedcontent.PDFMCProperty;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureIDTree;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class StructureUtil
{
	/**
	 * Uses one visited set for all pages, so a form or resource dictionary shared by many pages is
	 * read once; returns 0 when no MCID is found.
	 */
	public static int getMaximumMCID( PDFDocument doc ) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {

		int maxMCID = 0;
		HashSet<Integer> pagesVisited = new HashSet<Integer>();

		Iterator<PDFPage> it = doc.requirePages().iterator();
		while (it.hasNext()) {
			PDFPage p = it.next();
			int next = getMaximumMCID(p, pagesVisited);
			maxMCID = Math.max(next, maxMCID);
		}

		return maxMCID;
	}

	public static int getMaximumMCID( PDFPage page, HashSet<Integer> visited ) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {

		int pageObjNum = page.getCosObject().getObjNum(); 
		int maxMCID = 0;
	    StructureListener listener = StructureListener.getInstance(page.getPDFDocument());
	    // Only a nonzero cached value ends the scan early; a page cached with 0 is scanned again.
	    maxMCID = listener.getCachedMaxMCID(pageObjNum);
	    if(maxMCID != 0)
	    	return maxMCID;
	    
	    // A page already scanned with this visited set adds nothing new, since its maximum is
	    // already counted by the caller.
	    if(visited.contains(pageObjNum))
	    {
	    	return 0;
	    }
	    visited.add(pageObjNum);

		Content content = Content.newInstance(page);
		maxMCID = Math.max(getMaxMCIDInContent(content, visited), maxMCID);
	    // The result is cached even when it is 0.
	    listener.cacheMaxMCID(pageObjNum, maxMCID);

	    return maxMCID;
	}

	/**
	 * The reader is built to filter on BDC, and MCIDs are taken only from BDC property
	 * dictionaries, either inline or named in the content's resources; the forms reachable from
	 * the resources are scanned afterwards.
	 */
	private static int getMaxMCIDInContent( Content content, HashSet<Integer> visited ) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {

		int maxMCID = 0;
		
		if(content == null)
			return 0;
		PDFContents contents = content.getContents();
		if(contents == null)
			return 0;

    	if(visited.contains(content.getContents().getCosObject().getObjNum()))
	    {
	    	return 0;
	    }
	    visited.add(content.getContents().getCosObject().getObjNum());

	    HashSet<ASName> opsToFilter = new HashSet<ASName>(); 
	    opsToFilter.add(ASName.k_BDC);
	    ContentReader contentReader = null;
	    
	    try
	    {
			   contentReader = ContentReader.newInstance(content, opsToFilter);
			   while (contentReader.hasNext()) {
				    Instruction instruction = contentReader.next();
				    
				    if(instruction.getOperator() == ASName.k_BDC) {
				    	OperandStack os = instruction.getOperands();
				    	
				    	Map propDict = null;
					    if (os.peekTypeIsName())
					    {
						    	ASName propName = os.peekName();
						    	PDFResources pdfResources = content.getResources();
						    	PDFMCProperty property = pdfResources.getMCProperty(propName);

						    	// An unknown property name leaves propDict null, so that BDC is
						    	// skipped.
						    	if(property != null)
								{
							    	CosDictionary props = property.getCosDictionary();
									propDict = (Map)props.getValue();
								}
						    }
					    else
					    {
						    	propDict = os.peekDictionary();
					    }

			    		if((propDict != null) && (propDict.containsKey(ASName.k_MCID)))
			    		{
			    			Object mcidObj = propDict.get(ASName.k_MCID);
			    			// The MCID value is cast to Number when the dictionary came from the
			    			// resources and to ASNumber when it is inline.
			    			if (os.peekTypeIsName())
			    			{
			    				maxMCID = Math.max(((Number)mcidObj).intValue(), maxMCID);
			    			}
			    			else
			    			{
			    				maxMCID = Math.max(((ASNumber)mcidObj).intValue(), maxMCID);
			    			}
			    		}
				    }
			   }
	    } finally {
            // The reader is closed even if reading throws; an IOException from close is dropped.
            if (contentReader != null)
            {
                try { contentReader.close(); } catch(IOException pe) {}
            }
	    }

	    // Reaches nested forms, because each form's content scan in turn reads that form's
	    // resources with the same visited set.
	    maxMCID = Math.max(getMaxMCIDInResources(content.getResources(), visited), maxMCID);
	    return maxMCID;
	}

	/**
	 * Only form XObjects are opened; any other XObject in the map is skipped.
	 */
	private static int getMaxMCIDInResources( PDFResources pdfResources, HashSet<Integer> visited ) throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException {

		int maxMCID = 0;

		if(pdfResources == null)
			return 0;
    	if(visited.contains(pdfResources.getCosObject().getObjNum()))
	    {
	    	return 0;
	    }
	    visited.add(pdfResources.getCosObject().getObjNum());

		PDFXObjectMap pdfXObj = pdfResources.getXObjectMap();
		if( pdfXObj != null)
		{
			for (ASName key : pdfXObj.keySet())
			{
				PDFXObject thisObj = pdfXObj.get(key);
				if( thisObj instanceof PDFXObjectForm)
				{
					// Form
					PDFXObjectForm oForm = (PDFXObjectForm)thisObj;
					Content content = Content.newInstance(oForm);
				    maxMCID = Math.max(maxMCID, getMaxMCIDInContent(content, visited));
				}
			}
		}

		return maxMCID;
	}
	
	/**
	 * Takes the text after the last '.' of each key, parses it as an integer, keeps the largest
	 * non-negative value and returns "." plus one more. Example: keys "P.3", "Fig.10", "Note" give
	 * 10, so ".11"; with no numeric suffix max stays -1, giving ".0".
	 */
	private static ASString nextUniqueKey(Iterator<PDFTree<ASString, PDFStructureElement>.Entry> iterator) throws PDFInvalidDocumentException, PDFIOException,  PDFSecurityException
	{
		int max = -1;
		if(iterator == null)
		{
			return null;
		}
		
		while(iterator.hasNext())
		{
			ASString key = iterator.next().getKey();
			int idx = key.lastIndexOf('.');
			if (idx >= 0)
			{
			    try
			    {
				    ASString key2 = key.substring(idx + 1);
				    if( key2 != null)
				    {
				        byte[] buf = key2.getBytes();
				        String str = new String(buf, 0, buf.length, "UTF-8");
				        int val = Integer.parseInt(str);

					    if (val >= 0)
					    {
						    max = Math.max(max, val);
					    }
					}
		  	    }
			    catch (UnsupportedEncodingException e)
	      	    {
			        // UTF-8 is a standard charset every Java runtime supports, so this path is not
			        // expected to run.
			        throw new RuntimeException("UTF-8 encoding not supported.", e);
			    }
			    catch (Exception ignore)
			    {
			        // Keys whose suffix is not a number are skipped.
			    }
			}
		}

		// Now use this to generate the suffix.
		//
		String suffix = "." + Integer.toString(max+1);
		return new ASString(suffix);
	}

	/**
	 * Returns id unchanged when the tree is empty or has no entry for it; otherwise appends
	 * newSuffix, or a computed one when newSuffix is null. Example: id "P" with tree keys "P" and
	 * "P.2" gets ".3", giving "P.3".
	 */
	public static ASString checkID(ASString id, ASString newSuffix, PDFStructureIDTree idTree)
	               throws PDFInvalidDocumentException, PDFIOException,
	                      PDFSecurityException
	{
		if (!idTree.isEmpty())
		{
    		if(idTree.getEntry(id) != null)
    		{
    		    if(newSuffix == null)
    		    {
    		        newSuffix = StructureUtil.nextUniqueKey(idTree.iterator());
    		    }
    		    id = id.concat(newSuffix);
    		}
		}
		return id;
	}

	/**
	 * Copies every instruction from in to out in order, adding offset to the MCID of each BDC.
	 * Example: MCID 4 with offset 10 becomes 14.
	 */
	public static void updateMCID( Content in, ModifiableContent out, int offset ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		ContentReader reader = ContentReader.newInstance(in);
    	ContentWriter writer = ContentWriter.newInstance(out);

		while (reader.hasNext())
        {
			Instruction inst;

			inst = reader.next();
			ASName op = inst.getOperator();

			if( op == ASName.k_BDC )
			{
				OperandStack os = inst.getOperands();

				ASDictionary dict = null;
				CosDictionary props = null;
				if (os.peekTypeIsName())
				{
		    		// named resource -- get prop list dict from resources
		    		ASName propName = os.peekName();
		    		PDFResources pdfResources = in.getResources();
		    		PDFMCProperty property = pdfResources.getMCProperty(propName);
                    // For a named property list the dictionary in the resources is changed in
                    // place, not the instruction's operand.
                    props = property.getCosDictionary();
		    	}
				else
				{
					dict = os.peekDictionary();
				}

                CosNumeric mcid = null;
                ASNumber mcid2 = null;
                if (props != null)
                {
                	mcid = (CosNumeric) props.get(ASName.k_MCID);
                	if (mcid != null)
                	{
                        props.put(ASName.k_MCID,
                                  mcid.intValue() + offset);
                	}
                }
				else
				{
					// An inline dictionary is updated in the operand itself, so the changed value
					// is what the writer receives below.
					mcid2 = (ASNumber) dict.get(ASName.k_MCID);
        			if (mcid2 != null)
            		{
            			dict.put(ASName.k_MCID, new ASNumber(mcid2.intValue() + offset));
            		}
				}
			}

			// Instructions that are not BDC, or carry no MCID, are written unchanged.
			writer.write(inst);
        }
		// Closing the writer is what finishes the output; it is not reached if reading or writing
		// throws.
		writer.close();
	}
}
