/*
 * Gathers four lists keyed by object number during an analysis and gives one verdict at the end
 * through matchLists. The walk may call addOk, addBad and the two register methods in any order. A
 * later match deletes an object from the unmatched list, and an unmatched registration is skipped
 * once the object is matched. allSettled also accepts matched objects, so the verdict does not
 * depend on the order of the calls. The DocModList given at construction decides which shared
 * objects count as changed.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis.impl;

import com.adobe.pdfjt.core.cos.CosList;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosObjectID;

import java.util.Iterator;

/**
 * Settles the changed objects the walk could not judge on its own. Objects are
 * recorded as ok or bad by the walk; pairs of objects found equal by the
 * comparison are registered as matched. A bad object, or a changed object that
 * both documents reference alike, passes only when it was matched or accepted.
 */
final class DocModMatch
{
	private final DocModList modList;
	/**
	 * The four lists map an object number to a CosObjectID; adding the same number again uses the
	 * same slot.
	 */
	private final CosList okList = new CosList();
	private final CosList badList = new CosList();
	private final CosList matchedList = new CosList();
	private final CosList unmatchedList = new CosList();

	DocModMatch(DocModList modList)
	{
		this.modList = modList;
	}

	/**
	 * Records a changed object that is accepted.
	 */
	void addOk(int objNum, CosObjectID rollbackID)
	{
		okList.add(objNum, rollbackID);
	}

	/**
	 * Records a changed object that is acceptable only when it is matched.
	 */
	void addBad(int objNum, CosObjectID rollbackID)
	{
		badList.add(objNum, rollbackID);
	}

	/**
	 * Registers a pair of objects that compared equal.
	 */
	void registerMatchedObjIDs(CosObject instanceObj, CosObject rollbackObj)
	{
		// When the instance object is missing or has number 0, the rollback object's number is
		// used instead. If both are 0 or missing, the pair is not recorded at all.
		int objNum = (instanceObj == null) ? 0 : instanceObj.getObjNum();
		if (objNum == 0 && rollbackObj != null)
			objNum = rollbackObj.getObjNum();
		if (objNum != 0)
		{
			// The generation comes from the instance object when it is present. Otherwise
			// rollbackObj is the source, and it is non-null here because objNum could only have
			// become non-zero through it.
			matchedList.add(objNum, new CosObjectID(objNum, instanceObj != null ? instanceObj.getObjGen() : rollbackObj.getObjGen()));
			unmatchedList.delete(objNum);
		}
	}

	/**
	 * Registers an object both documents reference alike; when it changed, it must
	 * still be matched.
	 */
	void registerUnmatchedIfModified(CosObject instanceObj, CosObject rollbackObj)
	{
		// instanceObj must not be null here, unlike in registerMatchedObjIDs.
		int objNum = instanceObj.getObjNum();
		// Objects numbered 0, objects the modification list does not show as added or modified,
		// and objects already matched are all skipped.
		if (objNum != 0 && modList.isAddedOrModified(objNum) && !matchedList.containsIndex(objNum))
			unmatchedList.add(objNum, new CosObjectID(objNum, instanceObj.getObjGen()));
	}

	/**
	 * True when every bad and every unmatched changed object was matched or
	 * accepted.
	 */
	boolean matchLists()
	{
		// Empty lists pass, so when nothing was recorded as bad or unmatched the result is true.
		return allSettled(badList) && allSettled(unmatchedList);
	}

	private boolean allSettled(CosList list)
	{
		Iterator iter = list.iterator();
		while (iter.hasNext())
		{
			CosObjectID id = (CosObjectID) iter.next();
			int objNum = id.getObjNum();
			// Example: a bad object 12 passes when 12 is in either okList or matchedList, and the
			// first object that is in neither makes the whole check false.
			if (!okList.containsIndex(objNum) && !matchedList.containsIndex(objNum))
				return false;
		}
		return true;
	}
}
