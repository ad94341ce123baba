/*
 * Choice-field logic that keeps three field entries in step: the /Opt options array, the /I array
 * of selected option indices and the /V value. setCosValue turns an incoming value into strings
 * and looks each one up among the options that loadChoices reads. Matching indices and values are
 * written together through setSelectedIndices; otherwise the raw value is stored with /I removed.
 * The setOptions overloads rebuild /Opt from a Cos array or an AFChoicesRec and always drop /I,
 * and options are read from the field or, when it has none, from its first widget annotation.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CChoiceBasedField extends CPDField
{
    // Cos object types used here: 0 null, 4 string, 5 array, 6 dictionary.

    CChoiceBasedField(CPDFields fields, PDFFieldNode node, String defaultAppStr)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(fields, node, defaultAppStr);
    }

    PDFFieldChoice getChoice() throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return (PDFFieldChoice)getPDFFieldNode();
    }

    @Override
    public String getValueAsEStr()
            throws PDFCosParseException, PDFInvalidDocumentException, 
                    PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException 
    {
        // val must be non-null; an array value, which setSelectedIndices stores for two or more
        // indices, yields no single string.
        CosObject val = getValue(ASName.k_V);
        if (val.getType() == CosObject.t_Array)
        {
            return null;
        }
        else
        {
            return super.getValueAsEStr();
        }
    }

    @Override
    boolean setCosValue(CosObject value, ASName key)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                   PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException
    {
        boolean didSet = false;
        boolean fAdjusted = false;
        AFChoicesRec chRec = new AFChoicesRec();
        // With no options nChoices stays 0, so the matching loop below never runs.
        loadChoices(chRec);
        
        String[]strs = toStringArray(value);
        // Index matching is tried for one string, or for several only when the field allows
        // multiple selection; otherwise the raw write below is used.
        if (strs.length == 1 || (strs.length > 1 && 
            (getChoice()).isMultipleSelectionAllowed()))
        {
            List <Integer> indices = new ArrayList<Integer> (strs.length);
            for (String s : strs)
            {
                for (int j = 0; j < chRec.nChoices; j++)
                {
                    // An option is matched by its export string when it has one, else by its
                    // display string. Only the first matching option counts, and strings with no
                    // match are skipped.
                    String strCmp= 
                            (chRec.esExports.get(j) != null) 
                                    ? chRec.esExports.get(j) 
                                    : chRec.esValues.get(j);
                    if (s.equals(strCmp))
                    {
                        indices.add(j);
                        break;
                    }
                }
            }
            if (!indices.isEmpty())
            {
                // Example: options [["a","Apple"], "Pear"] with value ["Pear","a"] on a
                // multi-select field give indices [1, 0], stored sorted as [0, 1].
                Collections.sort(indices);
                didSet = setSelectedIndices(indices);
                fAdjusted = true;
            }
        }
        if (!fAdjusted)
        {
            // No option matched, so any stale /I is removed before /V is written as given.
            getPDFFieldNode().removeValue(ASName.k_I);
            didSet = super.setCosValue(value, ASName.k_V);
        }
        return didSet;
    }

    /**
     * Each index must lie within the options array, which must be a Cos array because it is cast.
     */
    boolean setSelectedIndices(List<Integer> indices)
            throws PDFIOException, PDFSecurityException,
                   PDFInvalidDocumentException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException
    {
        boolean didSet = false;

        CosObject valObj = null;
        CosObject indicesObj = null;

        PDFFieldChoice choice = getChoice();
        if (indices != null && !indices.isEmpty())
        {
            indicesObj = getCosDoc().createCosArray();
            if (indices.size() > 1)
                valObj = getCosDoc().createCosArray();
            int i = 0;
            CosObject options = getOptions();
            for (i = 0; i < indices.size(); i++)
            {
                ((CosArray) indicesObj).add(getCosDoc().createCosNumeric(
                        indices.get(i)));
                CosObject optaccum =
                        ((CosArray) options).get(indices.get(i));
                CosObject option = null;
                // For an [export, display] pair the export string becomes the value, and each
                // option is cloned so /V never shares an object with /Opt. Example: index 2 with
                // option ["x","Ex"] gives /I [2] and /V "x".
                if (optaccum.getType() == CosObject.t_Array)
                    option = new CosCloneMgr(getCosDoc()).clone(((CosArray)optaccum).get(0));
                else
                    option = new CosCloneMgr(getCosDoc()).clone(optaccum);
                if (indices.size() == 1)
                    valObj = option;
                else
                    ((CosArray) valObj).add(option);
            }
            // When both new entries are equivalent to the current /I and /V, nothing is written
            // and false is returned, so callers see only real changes.
            if (AFCosObjEquivalent(indicesObj, choice.getCosDictionary().get(
                    ASName.k_I))
                    && AFCosObjEquivalent(valObj, choice.getCosDictionary().get(ASName.k_V)))
            {
                return false;
            }
            choice.getCosDictionary().put(ASName.k_I, indicesObj);
            choice.getCosDictionary().put(ASName.k_V, valObj);
            didSet = true;
        }
        else
        {
            // A null or empty list clears the selection: /I is removed and /V is set to a Cos
            // null.
            choice.removeValue(ASName.k_I);
            didSet = super.setCosValue(getCosDoc().createCosNull(), ASName.k_V);
        }

        return didSet;
    }

    String[] toStringArray(final CosObject valObj)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // A null value yields one empty string, a string yields one entry, and an array yields one
        // entry per element; a dictionary element is replaced by its /V entry before conversion.
        int objType = (valObj != null) ? valObj.getType() : CosObject.t_Null;
        String[] strs =
                new String[objType == CosObject.t_Array
                        ? ((CosArray) valObj).size()
                        : 1];

        for (int i = 0; i < strs.length; i++)
        {
            if (objType == CosObject.t_Null)
            {
                strs[i] = "";
            }
            else
            {
                CosObject obj =
                         objType == CosObject.t_String
                                 ? valObj
                                 : ((CosArray) valObj).get(i);
                if (obj.getType() == CosObject.t_Dictionary)
                    obj = ((CosDictionary) obj).get(ASName.k_V);
                strs[i] = AFUtils.getStringValue(obj);
            }
        }
        return strs;
    }

    String[] getValueStrings()
            throws PDFCosParseException, PDFIOException, PDFSecurityException,
                   PDFInvalidDocumentException, PDFInvalidParameterException, PDFFontException
    {
        return toStringArray(getValue(ASName.k_V));
    }

    void loadChoices(AFChoicesRec pChoices)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, 
                   PDFInvalidParameterException, PDFFontException 
    {
        // iDefault stays -1 unless an option matches the default string, and the rest of the
        // record is filled only when the options form a non-empty array.
        pChoices.iDefault = -1;

        CosObject options = getOptions();
        if (options != null && options.getType() == CosObject.t_Array)
        {
            pChoices.nChoices = ((CosArray) options).size();
            if (pChoices.nChoices > 0)
            {
                String[] values = getValueStrings();
                // toStringArray gives at least one string unless /V is an empty array, so /I is
                // normally read here; iValues stays null when /I is absent.
                if (values.length > 0)
                    pChoices.iValues = getSelectedIndices();
                String defStr = getDefaultString();
                pChoices.esValues = new ArrayList<String>(pChoices.nChoices);
                pChoices.esExports = new ArrayList<String>(pChoices.nChoices);

                for (int i = 0; i < pChoices.nChoices; i++)
                {
                    CosObject choiceObj = ((CosArray) options).get(i);
                    // A two-entry option array holds the export string first and the display
                    // string second; a plain option has no export string.
                    if (choiceObj.getType() == CosObject.t_Array)
                    {
                        pChoices.esExports.add(i, AFUtils
                                .getStringValue(((CosArray) choiceObj).get(0)));
                        pChoices.esValues.add(i, AFUtils
                                .getStringValue( ((CosArray) choiceObj).get(1)));
                    }
                    else
                    {
                        pChoices.esExports.add(i, null);
                        pChoices.esValues.add(i, AFUtils
                                .getStringValue(choiceObj));
                    }

                    // When /I gave nothing, the first option whose export string (or display
                    // string if none) equals the first value string becomes the sole selection;
                    // once iValues is set, later options no longer match. Example: options ["Red",
                    // ["g","Green"]] with /V "g" give iValues [1].
                    if ( (pChoices.iValues == null &&
                            values != null && values.length > 0) && 
                        (values[0].equals(pChoices.esExports.get(i) != null 
                                ? pChoices.esExports.get(i) 
                                : pChoices.esValues.get(i)))
                        )
                    {
                        pChoices.iValues = new Integer[1];
                        pChoices.iValues[0] = i;
                        pChoices.nValues = 1;
                    }

                    // The default index is the first option whose export string, or display string
                    // when it has none, equals the non-empty default string.
                    if (pChoices.iDefault == -1 && !AFUtils.isNullOrEmpty(defStr))
                    {
                        if (pChoices.esExports.get(i) != null)
                        {
                            if (defStr.equals(pChoices.esExports.get(i)))
                                pChoices.iDefault = i;
                        }
                        else if (defStr.equals(pChoices.esValues.get(i)))
                        {
                            pChoices.iDefault = i;
                        }
                    }
                }
            }
        }
    }

    private String getDefaultString() 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return AFUtils.getStringValue(getDefaultValue());
    }

    private Integer[] getSelectedIndices()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException 
    {
        // Each /I entry is cast to a numeric and read as an int; a missing or non-array /I gives
        // null.
        CosObject obj = getPDFFieldNode().getDictionaryCosObjectValue(ASName.k_I);
        if (obj != null && obj.getType() == CosObject.t_Array)
        {
            Integer[] indices = new Integer[((CosArray) obj).size()];
            for (int i = 0; i < indices.length; i++)
                indices[i] = ((CosNumeric) ((CosArray) obj).get(i))
                        .intValue();
            return indices;
        }
        return null;
    }

    CosObject getOptions()
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFFontException, 
                   PDFInvalidParameterException
    {
        // The result may still be null or a Cos null when neither the field nor its first widget
        // has /Opt.
        CosObject optObj = getPDFFieldNode().getDictionaryCosObjectValue(ASName.k_Opt);
        if (optObj == null || optObj.getType() == CosObject.t_Null)
        {
            CWidget widget = getWidget(0);
            if (widget != null)
            {
                optObj = widget.getPDAnnot().getDictionaryCosObjectValue(ASName.k_Opt);
            }
        }
        return optObj;
    }

    public void setOptions(final CosObject opts)
            throws PDFInvalidDocumentException, 
                   PDFIOException, 
                   PDFSecurityException, 
                   PDFFontException, 
                   PDFInvalidParameterException
    {
        PDFFieldNode node = getPDFFieldNode();
        // opts must be non-null. Only a non-empty array is stored; anything else removes /Opt from
        // both the field and its first widget.
        if (opts.getType() == CosObject.t_Array && ((CosArray) opts).size() > 0)
        {
            node.getCosDictionary().put(ASName.k_Opt, opts);
        }
        else
        {
            node.removeValue(ASName.k_Opt);
            CWidget widget = getWidget(0);
            if (widget != null)
                widget.getPDAnnot().removeValue(ASName.k_Opt);
        }
        // /I is always dropped because the old indices may not fit the new options.
        node.removeValue(ASName.k_I);
    }

    public void setOptions(AFChoicesRec pOpts)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, 
               PDFInvalidParameterException,
               PDFUnableToCompleteOperationException, 
               PDFFontException 
    {
        if (pOpts.nChoices == 0)
        {
            // The Cos null takes the removal path in setOptions, and the null list then clears /I
            // and /V.
            setOptions(getCosDoc().createCosNull());
            setSelectedIndices(null);
        }
        else
        {
            CosDocument doc = getCosDoc();
            CosObject obj = doc.createCosArray();
            for (int i = 0; i < pOpts.nChoices; i++)
            {
                CosObject objElem =
                        doc.createCosString(pOpts.esValues.get(i));
                // esExports may be null; an option with an export string is stored as [export,
                // display], otherwise as its display string alone.
                if (pOpts.esExports != null && pOpts.esExports.get(i) != null)
                {
                    CosObject pairObj = objElem;
                    objElem = doc.createCosArray();
                    CosObject exportStrObj = 
                            doc.createCosString(pOpts.esExports.get(i));
                    ((CosArray)objElem).add(0, exportStrObj);
                    ((CosArray)objElem).add(1, pairObj);
                }
                ((CosArray) obj).add(i, objElem); 
            }
            // /Opt is written first because setSelectedIndices reads it back through getOptions to
            // build /V; iValues must be non-null for Arrays.asList.
            setOptions(obj);
            setSelectedIndices(Arrays.asList(pOpts.iValues));
        }
    }

    /**
     * The lists are indexed by option position, with export strings null when absent; iValues
     * holds selected indices and iDefault is -1 when no option matches the default.
     */
    public static class AFChoicesRec
    {
        public List<String> esExports;
        public List<String> esValues;
        public Integer[] iValues;
        public int nValues;
        public int nChoices;
        public int iDefault;    
    } 
}
