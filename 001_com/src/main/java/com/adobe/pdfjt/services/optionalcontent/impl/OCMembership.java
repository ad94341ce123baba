package com.adobe.pdfjt.services.optionalcontent.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCBaseState;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfigList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupList;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCMembership;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCVExpression;

import java.util.Iterator;

/**
 * Decides whether a membership dictionary's visibility can differ across the document's optional
 * content configurations.
 */
public class OCMembership extends PDFOCMembership
{
    //---------
    // Factory
    //---------

    public static OCMembership getInstance(CosObject dict)
    throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(dict) == null)
            return null;

        OCMembership ocMembership =
            PDFCosObject.getCachedInstance(
                dict, OCMembership.class);

        if (ocMembership == null)
            ocMembership = new OCMembership(dict);

        return ocMembership;
    }


    //--------------
    // Construction
    //--------------

    public OCMembership(CosObject dict)
    throws PDFInvalidDocumentException
    {
        super(dict);
    }


    //------------------------
    // Override PDFOCMembership
    //------------------------

    @Override
    public ASName getVisibilityPolicy()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The default visibility policy is AnyOn
        ASName visibilityPolicy = getDictionaryNameValue(ASName.k_P);
        if (visibilityPolicy == null)
            visibilityPolicy = ASName.k_AnyOn;

        return visibilityPolicy;
    }


    //-----------------
    // Dynamic Content
    //-----------------

    public boolean isDynamic()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Any visibility expression makes the membership dynamic without consulting a
        // configuration.
        if (getVisibilityExpression() != null)
            return true;

        // The membership is dynamic if it is not visible under the
        // document's default configuration
        PDFOCProperties pdfOCProperties =
            getPDFDocument().requireCatalog().getOCProperties();

        // The same properties dictionary is wrapped again to reach hasDynamicOCConfig's sibling
        // helpers and cached instances.
        OCProperties ocProperties =
            (pdfOCProperties == null)
                ? null
                : OCProperties.getInstance(pdfOCProperties.getCosObject());

        if (ocProperties == null)
            return false;

        PDFOCConfig pdfDefaultOCConfig = ocProperties.getDefaultOCConfigDict();
        if (pdfDefaultOCConfig == null)
            return false;

        // The default configuration passes true, so a missing BaseState counts as ON.
        if (!evaluateVisibility(OCConfig.getInstance(
            pdfDefaultOCConfig.getCosObject()), true))
        {
            return true;
        }

        // If the group is not visible in all OC Configs listed in the
        // OC Configs array of the document property list, the group
        // is dynamic

        PDFOCConfigList ocConfigs = ocProperties.getOCConfigsArray();
        if (ocConfigs == null)
            return false;

        // Alternates pass false, so a missing BaseState is Unchanged and group flags carry over
        // from the previous evaluation. Each element is wrapped as an OCConfig.
        for (PDFOCConfig oc : (Iterable<PDFOCConfig>) (Iterable) ocConfigs)
        {
            if (!evaluateVisibility(OCConfig.getInstance(oc.getCosObject()), false))
                return true;
        }

        return false;
    }


    //------------
    // Visibility
    //------------

    private boolean evaluateVisibility(OCConfig oc, boolean initiallyVisible)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // If there is a visibility expression, evaluate that
        PDFOCVExpression visibilityExpression = getVisibilityExpression();
        if (visibilityExpression != null)
        {
            TruthHolder visibility = new TruthHolder(false);
            // An expression that yields no result counts as visible.
            if (evaluateExpression(visibilityExpression, oc, visibility))
                return visibility.getValue();
            else
                return true;
        }

        // If there is no list of OCGs, assume visible
        PDFOCGroupList ocGs = getOCGs();
        // A missing or empty OCGs list means visible, and no base state is applied.
        if (ocGs == null)
            return true;

        // If the OCG list is empty, assume visible
        if (ocGs.size() == 0)
            return true;

        // Apply the base state
        applyBaseState(oc, ocGs, initiallyVisible);

        // Apply any visibility policy
        ASName visibilityPolicy = getVisibilityPolicy();
        boolean isVisible;
        // Names are compared with ==, so a policy matches only when it is the same ASName
        // instance. For example, with A visible and B hidden, AllOn gives false, AnyOn true,
        // AnyOff true and AllOff false. Each loop stops as soon as its answer is fixed.
        if (visibilityPolicy == ASName.k_AllOn)
        {
            isVisible = true;
            Iterator itr = ocGs.iterator();
            while (itr.hasNext() && isVisible)
            {
                if (!OCGroup.getInstance(((PDFOCGroup)itr.next()).
                    getCosObject()).isVisible())
                {
                    isVisible = false;
                }
            }
        }
        else if (visibilityPolicy == ASName.k_AnyOn)
        {
            isVisible = false;
            Iterator itr = ocGs.iterator();
            while (itr.hasNext() && !isVisible)
            {
                if (OCGroup.getInstance(((PDFOCGroup)itr.next()).getCosObject()).
                        isVisible())
                {
                    isVisible = true;
                }
            }
        }
        else if (visibilityPolicy == ASName.k_AnyOff)
        {
            isVisible = false;
            Iterator itr = ocGs.iterator();
            while (itr.hasNext() && !isVisible)
            {
                if (!OCGroup.getInstance(((PDFOCGroup)itr.next()).getCosObject()).
                        isVisible())
                {
                    isVisible = true;
                }
            }
        }
        else if (visibilityPolicy == ASName.k_AllOff)
        {
            isVisible = true;
            Iterator itr = ocGs.iterator();
            while (itr.hasNext() && isVisible)
            {
                if (OCGroup.getInstance(((PDFOCGroup)itr.next()).getCosObject()).
                        isVisible())
                {
                    isVisible = false;
                }
            }
        }
        else
        {
            // Any other policy name is rejected rather than defaulted.
            throw new PDFInvalidDocumentException("Invalid OCMD Visibility Policy");
        }

        return isVisible;
    }


    //-------------
    // Apply State
    //-------------

    private void applyBaseState(OCConfig oc,
                                PDFOCGroupList ocGs,
                                boolean initiallyVisible)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Apply the base state
        PDFOCBaseState pdfBaseState = oc.getBaseState();
        // Only this membership's groups are touched, not every group in the document.
        if (pdfBaseState == null)
        {
            // A missing base state is ON for the default configuration
            // and Unchanged otherwise
            if (initiallyVisible)
                pdfBaseState = PDFOCBaseState.ON;
            else
                pdfBaseState = PDFOCBaseState.Unchanged;
        }

        // ON and OFF set every group to that state. Unchanged sets no flags, so groups keep their
        // current values, which are true unless set earlier.
        if (pdfBaseState != PDFOCBaseState.Unchanged)
        {
            // Calculate initial state
            Iterator itr = ocGs.iterator();
            while (itr.hasNext())
            {
                PDFOCGroup ocG = (PDFOCGroup)itr.next();
                // Null entries in the list are skipped.
                if (ocG != null)
                    OCGroup.getInstance(ocG.getCosObject()).setVisible(pdfBaseState == PDFOCBaseState.ON);
            }
        }

        // The ON array is applied first, then the OFF array, so OFF
        // wins for a group listed in both arrays

        // Apply turn ON array
        PDFOCGroupArray onArray = oc.getONList();
        // Apply ON before OFF, so a group listed in both arrays ends up hidden.
        if (onArray != null)
        {
            for (PDFOCGroup ocG : onArray)
            {
                if (ocG != null)
                    OCGroup.getInstance(ocG.getCosObject()).setVisible(true);
            }
        }

        // Apply turn OFF array
        PDFOCGroupArray offArray = oc.getOFFList();
        if (offArray != null)
        {
            for (PDFOCGroup ocG : offArray)
            {
                if (ocG != null)
                    OCGroup.getInstance(ocG.getCosObject()).setVisible(false);
            }
        }
    }


    //----------------------
    // Evaluate Expressions
    //----------------------

    private boolean evaluateExpression(PDFOCVExpression expression,
                                       OCConfig oc,
                                       TruthHolder visibility)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // If visibility expression is a reference to an OCG Dict, get it
        if (expression.getCosObject() instanceof CosDictionary)
        {
            // A true return means a result was written to visibility. On false the holder is left
            // untouched. A dictionary operand is taken as a group, and its current flag is used.
            OCGroup ocGroup = OCGroup.getInstance(expression.getCosObject());
            if (ocGroup == null)
                return false;

            visibility.setValue(ocGroup.isVisible());
            return true;
        }

        // If this is not a CosArray, just bail
        if (!(expression.getCosObject() instanceof CosArray))
            return false;

        // Remember this is a 1 based array since position 0 is the operator
        if (expression.getCosArray().size() <= 1)
            return false;

        // Get the operator
        ASName op = expression.getOperator();
        if (op == null)
            return false;

        boolean calculated = false;

        // If this is a NOT operator, invert the calculated visibility
        if (op == ASName.k_Not)
        {
            // Evaluate only if unary (NOT takes a single expression)
            if (expression.getCosArray().size() != 2)
                return false;

            PDFOCVExpression innerExpression =
                PDFOCVExpression.getInstance(expression.getCosArray().get(1));

            TruthHolder innerVisibility = new TruthHolder(false);
            calculated = evaluateExpression(innerExpression, oc, innerVisibility);
            if (calculated)
                visibility.setValue(!innerVisibility.getValue());
        }

        // If this is an AND operator, AND the calculated visibility of
        // the remainder of the contents
        else if (op == ASName.k_And)
        {
            int lim = expression.getCosArray().size();

            // Start out as true...
            boolean isVisible = true;
            // One holder is reused across operands. Every true return sets it, so a stale value is
            // never read.
            TruthHolder innerVisibility = new TruthHolder(false);
            // Stops after the first false operand. Operands that yield no result are skipped
            // rather than counted as false. For example, [And A x] with A visible and x
            // unevaluable gives true.
            for (int i = 1; i < lim && isVisible; i++)
            {
                PDFOCVExpression operand =
                    PDFOCVExpression.getInstance(expression.
                        getCosArray().get(i));

                if (evaluateExpression(operand, oc, innerVisibility))
                {
                    calculated = true;
                    isVisible &= innerVisibility.getValue();
                }
            }

            if (calculated)
                visibility.setValue(isVisible);
        }

        // If this is an OR operator, OR the calculated visibility of
        // the remainder of the contents
        else if (op == ASName.k_Or)
        {
            int lim = expression.getCosArray().size();

            // Start out as false
            boolean isVisible = false;
            TruthHolder innerVisibility = new TruthHolder(false);
            // Stops after the first true operand. Operands with no result are skipped.
            for (int i = 1; i < lim && !isVisible; i++)
            {
                PDFOCVExpression operand =
                    PDFOCVExpression.getInstance(expression.getCosArray().get(i));

                if (evaluateExpression(operand, oc, innerVisibility))
                {
                    calculated = true;
                    isVisible |= innerVisibility.getValue();
                }
            }

            if (calculated)
                visibility.setValue(isVisible);
        }

        // An operator other than Not, And or Or produces no result.
        return calculated;
    }


    //-------------------
    // Holding visibility
    //-------------------

    private static class TruthHolder
    {
        /**
         * Mutable out-parameter, so a recursive call can return both "calculated" and the
         * visibility value.
         */
        private TruthHolder(boolean truth)
        {
            mTruth = truth;
        }

        private boolean getValue()
        {
            return mTruth;
        }

        private void setValue(boolean truth)
        {
            mTruth = truth;
        }

        private boolean mTruth;
    }
}
