/*
 * Keeps a registry of the document's form fields as CPDField objects, indexed two ways: by dotted
 * qualified name in insertion order, and by COS object number. The constructor seeds the name map
 * with a root field under the empty name, so that entry is always first. On first need, loadFields
 * walks the interactive form's Fields array once, recursing through Kids via loadFieldArray. It
 * builds each entry with createField, which picks a subclass from the inherited FT and Ff entries.
 * Enumeration and both getCPDField lookups trigger that lazy load, and a guard flag refuses a
 * nested enumeration while one is running.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldChoice;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CPDFields
{
    /**
     * No form data is read here; fields load lazily on the first enumeration or name lookup. The
     * root CPDField has no field node and the empty name. Because it is inserted first into the
     * linked map, getRootField and the root skip in enumerateFields both rely on it being the
     * first entry.
     */
    CPDFields(PDFDocument pPDDoc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        mInitialized = false;
        mPDDoc = pPDDoc;
        mFieldsLoaded = false;
        String rootname = "";
        CPDField pRootCPDField = new CPDField(this, null, rootname);
        mFieldsByName.put(rootname, pRootCPDField);
        mEnumerating = false;
    }

    boolean isInitialized()
    {
        return mInitialized;
    }

    public PDFDocument getPDDoc()
    {
        return mPDDoc;
    }

    /**
     * Visits fields starting after the root entry, loading fields with their widget pass first.
     * Returns false if another enumeration is already running or if the callback returned false to
     * stop early.
     */
    public boolean enumCPDFields(boolean widgetsOnly, CPDFieldEnumProc pEnumProc, Object pClientData)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException,
            PDFUnableToCompleteOperationException, PDFFontException
    {
        boolean ok = true;
        ok = enumerateFields(widgetsOnly, pEnumProc, pClientData, null, false, true);
        return ok;
    }

    /**
     * A non-null pStartField resumes after that field's entry, and includeRootClone only matters
     * when no start field is given. Example: with entries root, a and a.b and pStartField a, only
     * a.b is visited.
     */
    boolean enumerateFields(boolean widgetsOnly, CPDFieldEnumProc pEnumProc, Object pClientData, CPDField pStartField,
            boolean includeRootClone, boolean loadWidgets)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException,
            PDFUnableToCompleteOperationException, PDFFontException
    {
        boolean ok = true;
        // Re-entrant calls, such as one made from inside the callback, return false without
        // visiting anything.
        if (mEnumerating)
        {
            return false;
        }
        else
        {
            mEnumerating = true;
            try
            {
            // The load finishes before the iterator is taken, because adding map entries
            // afterwards would invalidate a LinkedHashMap iterator.
            loadFields(loadWidgets);
            Iterator<Map.Entry<String, CPDField>> it = mFieldsByName.entrySet().iterator();
            if (pStartField != null)
            {
                // skip up to and including the start field
                while (it.hasNext())
                {
                    Map.Entry<String, CPDField> ent = it.next();
                    String name = ent.getKey();
                    // The match uses reference identity of the key string, so it depends on the
                    // start field's name being the same String instance that was stored as the map
                    // key.
                    if (name == pStartField.getName())
                    {
                        break;
                    }
                }
            }
            else if (!includeRootClone && it.hasNext())
            {
                // skip the root field
                it.next();
            }

            while (it.hasNext() && ok)
            {
                Map.Entry<String, CPDField> ent = it.next();
                CPDField pCurrCPDFld = ent.getValue();
                // Fields whose hasWidgets is false are skipped without stopping the walk.
                if (widgetsOnly && !pCurrCPDFld.hasWidgets())
                {
                    continue;
                }

                try
                {
                    // A false return from the callback ends the loop after this field, and that
                    // false becomes the result.
                    ok = pEnumProc.invoke(pCurrCPDFld, pClientData);
                } catch (PDFSecurityException e)
                {
                    mEnumerating = false;
                    throw e;
                }
            }

            mEnumerating = false;
            return ok;
            } finally
            {
                // This clears the guard on every exit, including exceptions thrown by loadFields
                // or by the callback.
                mEnumerating = false;
            }
        }
    }

    /**
     * Runs at most once per instance: mFieldsLoaded is set even when the document has no
     * interactive form, so a later call does not retry. doWidgets reaches createField as its addIt
     * argument.
     */
    private void loadFields(boolean doWidgets) throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException
    {
        if (!mFieldsLoaded)
        {
            PDFInteractiveForm pdInteractiveForm = mPDDoc.getInteractiveForm();
            if (pdInteractiveForm != null)
            {
                loadFieldArray(null, pdInteractiveForm.getDictionaryArrayValue(ASName.k_Fields), doWidgets);
            }

            mFieldsLoaded = true;
        }
    }

    /**
     * Builds qualified names depth-first: each kid's /T string is appended to the parent's name
     * with a dot, so parent "a" with kid "b" gives "a.b". Entries without a string /T are skipped
     * together with their subtrees. Each element is cast to CosDictionary, so a non-dictionary
     * element throws ClassCastException.
     */
    private void loadFieldArray(CPDField pParent, CosArray pKidsArray, boolean loadWidgets)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException,
            PDFUnableToCompleteOperationException, PDFFontException
    {
        if (pKidsArray != null)
        {
            int kCnt = pKidsArray.size();

            for (int k = 0; k < kCnt; ++k)
            {
                CosDictionary dict = (CosDictionary) pKidsArray.get(k);
                CosObject name = dict.get(ASName.k_T);
                // 4: string
                if (name != null && name.getType() == CosObject.t_String)
                {
                    String str = ((CosString) name).asString();
                    // Only the top-level call passes a null parent, so top-level names carry no
                    // prefix.
                    if (pParent != null)
                    {
                        String qualName = pParent.getName();
                        String toAppend = qualName + ".";
                        str = toAppend + str;
                    }

                    CPDField pCurrCPDField = createField(str, dict, loadWidgets);
                    // createField returns null for widget-only dictionaries, and their kids are
                    // not descended.
                    if (pCurrCPDField != null)
                    {
                        loadFieldArray(pCurrCPDField, dict.getCosArray(ASName.k_Kids), loadWidgets);
                    }
                }
            }

        }
    }

    /**
     * When the name is already registered, the existing entry is returned; a duplicate qualified
     * name therefore keeps the first field, and the second dictionary is not indexed by object
     * number. Otherwise an FT name (inherited through ancestors) selects the subclass. An FT name
     * other than Tx, Sig, Btn or Ch leaves the result null, and nothing is registered. When there
     * is no usable FT, widget-only dictionaries give null and anything else becomes a plain
     * CPDField.
     */
    private CPDField createField(String fieldName, CosDictionary dict, boolean addIt)
            throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException
    {
        CPDField pRetField = mFieldsByName.get(fieldName);
        if (pRetField != null)
        {
            return pRetField;
        }
        else
        {
            CosObject fieldType = AFUtils.findInheritedObject(dict, ASName.k_FT, false);
            int flags;
            // 3: name
            if (fieldType != null && fieldType.getType() == CosObject.t_Name)
            {
                ASName fft = ((CosName) fieldType).nameValue();
                if (fft == ASName.k_Tx)
                {
                    // A text field gets the DataPrep subclass when it has a PMD entry itself, or
                    // when it has a DataPrep entry and its first kid holds a PMD dictionary.
                    boolean bHasDataPrep = false;
                    if (dict.get(ASName.k_PMD) != null)
                    {
                        bHasDataPrep = true;
                    }
                    else if (dict.get(ASName.create("DataPrep")) != null)
                    {
                        CosArray pArrayKids = dict.getCosArray(ASName.k_Kids);
                        if (pArrayKids != null)
                        {
                            CosDictionary pDictKid0 = pArrayKids.getCosDictionary(0);
                            if (pDictKid0 != null && pDictKid0.getCosDictionary(ASName.k_PMD) != null)
                            {
                                bHasDataPrep = true;
                            }

                            assert bHasDataPrep;
                        }
                    }

                    if (bHasDataPrep)
                    {
                        pRetField =
                                new DataPrepTextField(this, PDFFieldNode.getInstance(dict, true), fieldName);
                    }
                    else
                    {
                        pRetField =
                                new CTextField(this, PDFFieldNode.getInstance(dict, true), fieldName);
                    }
                }
                else if (fft == ASName.k_Sig)
                {
                    pRetField =
                            new SignatureField(this, PDFFieldNode.getInstance(dict, true), fieldName);
                }
                else
                {
                    // Ff may come from an ancestor. A missing or non-numeric value leaves flags at
                    // zero, which makes a Btn a check box and a Ch a list box.
                    CosObject ffObj = AFUtils.findInheritedObject(dict, ASName.k_Ff, false);
                    flags = 0;
                    // 1: number
                    if (ffObj != null && ffObj.getType() == CosObject.t_Numeric)
                    {
                        flags = ffObj.intValue();
                    }

                    if (fft == ASName.k_Btn)
                    {
                        // The checks are ordered, so bit 65536 wins over 0x8000: Ff = 98304 has
                        // both bits and still yields a CButtonField, while Ff = 32768 yields a
                        // radio button.
                        if ((flags & 65536) > 0)
                        {
                            pRetField =
                                    new CButtonField(this, PDFFieldNode.getInstance(dict, true), fieldName);
                        }
                        else if ((flags & 0x8000) > 0)
                        {
                            pRetField =
                                    new CRadioButtonField(this, PDFFieldNode.getInstance(dict, true), fieldName);
                        }
                        else
                        {
                            pRetField =
                                    new CCheckBoxField(this, PDFFieldNode.getInstance(dict, true), fieldName);
                        }
                    }
                    else if (fft == ASName.k_Ch)
                    {
                        if ((flags & PDFFieldChoice.kCombo) > 0)
                        {
                            pRetField =
                                    new CComboBoxField(this, PDFFieldNode.getInstance(dict, true), fieldName);
                        }
                        else
                        {
                            pRetField =
                                    new CListBoxField(this, PDFFieldNode.getInstance(dict, true), fieldName);
                        }
                    }
                }

                // With addIt set, getWidget is called for each index from 0 to numWidgets - 1 and
                // each result is discarded; flags is reused as the loop counter.
                if (pRetField != null && addIt)
                {
                    int numWidgets = pRetField.getNumWidgets();
                    if (numWidgets >= 1)
                    {
                        for (flags = 0; flags < numWidgets; ++flags)
                        {
                            pRetField.getWidget(flags);
                        }
                    }
                }
            }
            else if (isWidgetOnly(dict))
            {
                pRetField = null;
            }
            else
            {
                pRetField =
                        new CPDField(this, PDFFieldNode.getInstance(dict, true), fieldName);
            }

            // Only a newly built, non-null field is indexed by both name and object number.
            // clearWidgets then runs on it, after any widget pass above.
            if (pRetField != null)
            {
                mFieldsByName.put(fieldName, pRetField);
                mFieldsByObjNum.put(dict.getObjNum(), pRetField);
                pRetField.clearWidgets();
            }

            return pRetField;
        }
    }

    /**
     * A dictionary with a non-empty Kids array counts as widget-only when its first kid lacks a
     * string /T and has Subtype Widget; only kid 0 is inspected. Without kids, the dictionary's
     * own subtype decides. A null argument returns false when assertions are disabled.
     */
    private boolean isWidgetOnly(CosDictionary pFldDict) throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        boolean isWO = false;
        if (pFldDict != null)
        {
            CosObject kidsArray = pFldDict.get(ASName.k_Kids);
            // 5: array
            boolean hasKids = kidsArray != null && kidsArray.getType() == CosObject.t_Array;
            int numKids;
            if (hasKids)
            {
                numKids = ((CosArray) kidsArray).size();
            }
            else
            {
                numKids = 0;
            }

            if (hasKids && numKids > 0)
            {
                CosDictionary kidZeroDict = ((CosArray) kidsArray).getCosDictionary(0);
                isWO = (kidZeroDict.get(ASName.k_T) == null || kidZeroDict.get(ASName.k_T).getType() != CosObject.t_String)
                        && kidZeroDict.getName(ASName.k_Subtype) == ASName.k_Widget;
            }
            else
            {
                isWO = pFldDict.get(ASName.k_Subtype) != null
                        && pFldDict.getName(ASName.k_SubType) == ASName.k_Widget;
            }
        }
        else
        {
            assert false;
        }

        return isWO;
    }

    /**
     * Returns the first inserted entry, which is the root because the constructor puts it there;
     * the map is never empty.
     */
    CPDField getRootField()
    {
        return mFieldsByName.values().iterator().next();
    }

    /**
     * Recurses up the Parent links first, then appends each level's /T text with a dot on the way
     * back down. Levels without a string /T add nothing, so the chain "a", then an unnamed level,
     * then "c" gives "a.c". The result is null only when no level has a name.
     */
    private String buildQualifiedName(CosDictionary pFieldDict)
            throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        String prefix = null;
        CosObject par = pFieldDict.get(ASName.k_Parent);
        // 6: dictionary
        if (par != null && par.getType() == CosObject.t_Dictionary)
        {
            prefix = buildQualifiedName((CosDictionary) par);
        }

        CosObject thisName = pFieldDict.get(ASName.k_T);
        if (thisName != null && thisName.getType() == CosObject.t_String)
        {
            String str = ((CosString) thisName).textValue();
            if (prefix != null)
            {
                String toAppend = prefix + ".";
                prefix = toAppend + str;
            }
            else
            {
                prefix = str;
            }
        }

        return prefix;
    }

    /**
     * On the first miss, all fields are loaded with their widget pass and the lookup is retried
     * once. After loading, a miss returns null without reloading. Checked load exceptions are
     * rethrown wrapped in RuntimeException, so this method declares none.
     */
    public CPDField getCPDField(String qualifiedName)
    {
        try
        {
            CPDField pFld = mFieldsByName.get(qualifiedName);
            if (pFld == null && !mFieldsLoaded)
            {
                loadFields(true);
                pFld = getCPDField(qualifiedName);
            }

            return pFld;
        } catch (PDFInvalidParameterException e)
        {
            throw new RuntimeException(e);
        } catch (PDFUnableToCompleteOperationException e)
        {
            throw new RuntimeException(e);
        } catch (PDFFontException e)
        {
            throw new RuntimeException(e);
        } catch (PDFSecurityException e)
        {
            throw new RuntimeException(e);
        } catch (PDFIOException e)
        {
            throw new RuntimeException(e);
        } catch (PDFInvalidDocumentException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps a field or widget dictionary to its CPDField. With buildName set, a dictionary carrying
     * a renaming or removed key yields null. A dictionary without /T is resolved through its
     * Parent, with buildName forced to true.
     */
    public CPDField getCPDField(CosDictionary pFieldDict, boolean buildName)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException,
            PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException
    {
        if (buildName && pFieldDict.containsKey(ASName.create("renaming")))
        {
            return null;
        }
        else if (buildName && pFieldDict.containsKey(ASName.create("removed")))
        {
            return null;
        }
        else if (pFieldDict.get(ASName.k_T) == null)
        {
            CosObject parent = pFieldDict.get(ASName.k_Parent);
            if (parent.getType() == CosObject.t_Dictionary)
            {
                return getCPDField((CosDictionary) parent, true);
            }
            else
            {
                return null;
            }
        }
        else
        {
            // The object-number index is tried first. A miss, or a hit whose stored COS object is
            // a different dictionary, rebuilds the qualified name from the Parent chain and goes
            // through createField without the widget pass.
            CPDField pFld = mFieldsByObjNum.get(pFieldDict.getObjNum());
            if (pFld == null)
            {
                String qName = buildQualifiedName(pFieldDict);
                if (qName == null)
                {
                    return null;
                }

                // createField may still return an entry already registered under the same name.
                pFld = createField(qName, pFieldDict, false);
            }
            else if (pFld.getCosObject() != pFieldDict)
            {
                String qName = buildQualifiedName(pFieldDict);
                if (qName == null)
                {
                    return null;
                }

                pFld = createField(qName, pFieldDict, false);
            }

            return pFld;
        }
    }

    /**
     * True only while enumerateFields runs; it blocks nested enumeration.
     */
    private boolean mEnumerating;
    private PDFDocument mPDDoc;
    private boolean mFieldsLoaded;
    /**
     * Insertion order follows the depth-first load, with parents before kids and the root first.
     */
    private LinkedHashMap<String, CPDField> mFieldsByName = new LinkedHashMap<>();
    /**
     * Keyed by the dictionary's object number and filled alongside the name map in createField.
     */
    private Map<Integer, CPDField> mFieldsByObjNum = new HashMap<>();

    private boolean mInitialized;
}
