/*
 * Reports whether an optional content configuration dictionary lets a viewer change group
 * visibility. getInstance reuses a cached wrapper for the Cos object or builds a new one.
 * hasDynamicGroups first rules out configurations whose base state is OFF, that lack an Order
 * array, or that have a non-empty OFF array. It then hands the Order tree and the Locked array to
 * hasGroupOutside, which walks nested order lists depth first and stops at the first group not
 * found in the Locked array.
 */
package com.adobe.pdfjt.services.optionalcontent.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCBaseState;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCOrderList;

import java.util.HashSet;
import java.util.Iterator;

class OCConfig extends PDFOCConfig
{
    //---------
    // Factory
    //---------

    public static OCConfig getInstance(CosObject object)
    throws PDFInvalidDocumentException
    {
        // A null Cos object yields null rather than a wrapper.
        if (PDFCosObject.checkNullCosObject(object) == null)
            return null;

        OCConfig ocConf =
            PDFCosObject.getCachedInstance(object, OCConfig.class);

        if (ocConf == null)
            ocConf = new OCConfig(object);

        return ocConf;
    }


    //--------------
    // Construction
    //--------------

    private OCConfig(CosObject dict)
    throws PDFInvalidDocumentException
    {
        super(dict);
    }


    //------------------------
    // Dynamic Group Handling
    //------------------------

    public boolean hasDynamicGroups()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFOCBaseState baseState = getBaseState();
        if (baseState != null && baseState.isEqual(PDFOCBaseState.OFF))
            return false;

        PDFOCOrderList orderList = getOrderList();
        if (orderList == null)
            return false;

        PDFOCGroupArray offArray = getOFFList();
        // Any OFF entry makes the configuration non-dynamic, even when the Order tree holds
        // unlocked groups.
        if (offArray != null && offArray.size() > 0)
            return false;

        // Tracks visited order lists so that cycles end the search
        HashSet visitedOrderLists = new HashSet();
        // With no Locked array, every group in the Order tree counts as unlocked.
        PDFOCGroupArray lockedArray = getLocked();

        // If at least one group in the order array is not locked,
        // the configuration is dynamic
        if (hasGroupOutside(orderList, lockedArray, visitedOrderLists))
            return true;

        return false;
    }


    /**
     * Example: Order [A, [B]] with Locked [A] skips A, recurses into [B] and returns true for B;
     * with Locked [A, B] it returns false. Entries that are neither groups nor order lists are
     * skipped.
     */
    private boolean hasGroupOutside(PDFOCOrderList orderList,
                                    PDFOCGroupArray pdfOptionalGroups,
                                    HashSet visitedOrderLists)
    {
        // check for circular reference
        if (visitedOrderLists.contains(orderList))
            return false;
        else
            visitedOrderLists.add(orderList);

        // A null pdfOptionalGroups holds no groups, so any group found lies outside it.
        Iterator itr = orderList.iterator();
        while (itr.hasNext())
        {
            Object nextElem = itr.next();

            if (nextElem instanceof PDFOCGroup)
            {
                if (pdfOptionalGroups == null || !pdfOptionalGroups.contains(nextElem))
                    return true;
            }
            else if (nextElem instanceof PDFOCOrderList)
            {
                boolean hasGroupOutside =
                        hasGroupOutside((PDFOCOrderList)nextElem,
                                        pdfOptionalGroups,
                                        visitedOrderLists);

                // A true result from a nested list ends the whole walk, while a false one lets the
                // loop continue with the next sibling.
                if (hasGroupOutside)
                    return hasGroupOutside;
            }
        }

        // Reached when the list is empty, or when every group in this list and in its unvisited
        // nested lists is locked.
        return false;
    }
}
