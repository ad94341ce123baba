/*
 * Classifies each object that changed in a document since a given version by comparing it with a
 * second "rb" document, and records a bit mask per object number. The constructor does all the
 * work once. The is* queries then only test bits of that mask, while getObjID and getList expose
 * the changed-object list itself.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis.impl;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosList;
import com.adobe.pdfjt.core.cos.CosListInt;
import com.adobe.pdfjt.core.cos.CosObjectID;
import com.adobe.pdfjt.core.cos.CosObjectInfo;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.util.Iterator;

public final class DocModList
{
	private CosDocument rbCosDoc;
	private CosList list;
	private CosListInt objectFlags;
	
	/**
	 * Flag values are 1 when the number is absent from rbCosDoc, 2 when number and generation both
	 * match there, 5 (added plus deleted) when the number exists there with another generation,
	 * and 4 for a negative generation. Example: object 12 gen 1 changed and rbCosDoc holds 12 gen
	 * 0, so flag 5 makes isAdded and isDeleted true and isModified false.
	 */
	public DocModList(CosDocument document, CosDocument rbCosDoc, long sinceVersion) throws PDFCosParseException, PDFIOException, PDFSecurityException
	{
		// an array of int to track object status:
		// bit 0: added
		// bit 1: modified
		// bit 2: deleted
		this.rbCosDoc = rbCosDoc;
		this.list = document.getChangedObjects(sinceVersion);
		// With no changed objects, objectFlags is never created and no flag is computed.
		if(!list.isEmpty())
		{
			objectFlags = new CosListInt();
			Iterator it = list.iterator();
			while(it.hasNext())
			{
				CosObjectID objID = (CosObjectID)it.next();
				int objNum = objID.getObjNum();
				int objGen = objID.getObjGen();
				if(objGen<0)
				{
					objectFlags.add(objNum,4);// negative generation: treated as deleted
				}
				else
				{
					CosObjectInfo cosObjInfo = this.rbCosDoc.getIndirectObjectInfoByNumber(objNum);
					if(cosObjInfo==null)
					{
						objectFlags.add(objNum, 1); // new, no match in rb doc
					}
					else if(cosObjInfo.getObjGen()==objGen)
					{
						objectFlags.add(objNum,2); // modified, match rb doc
					}
					else
					{
						objectFlags.add(objNum,5);// added and appears to be deleted
					}
				}
			}
		}
	}
	
    public CosDocument getRbCosDoc()
    {
    	return rbCosDoc;
    }
	
	public boolean isAdded(int objNum)
	{
		return (objectFlags.get(objNum) & 1) != 0;
	}
	
	public boolean isModified(int objNum)
	{
		return (objectFlags.get(objNum) & 2) != 0;
	}
	
	/**
	 * True for flags 1, 2 and 5, since 5 includes bit 0.
	 */
	public boolean isAddedOrModified(int objNum)
	{
		return (objectFlags.get(objNum) & (1|2)) != 0;
	}
	
	public boolean isDeleted(int objNum)
	{
		return (objectFlags.get(objNum) & 4) != 0;
	}
	
	public CosObjectID getObjID(int objNum)
	{
		return (CosObjectID)list.get(objNum);
	}
	
	public CosList getList()
	{
		return list;
	}
}
