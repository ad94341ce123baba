package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice field (FT Ch), shown as a combo box or a list box. Its behaviour lives in field-flag
 * bits, its options in Opt, and its selected indices in I. When this dictionary is an Acrobat
 * annotation, Opt and TI fall back to the parent field node.
 */
public class PDFFieldChoice extends PDFFieldWithOptions
{
    /**
     * Each constant is a single bit of the field flags, for example kCombo = 1 << 17 = 131072. The
     * setters OR the mask in or AND its complement out, so the other bits are kept.
     */
    public static final int kCombo    = 1 << 17;
    public static final int kEdit     = 1 << 18;
    public static final int kSort     = 1 << 19;
    public static final int kMultiSelect = 1 << 21;
    public static final int kDoNotSpellCheck = 1 << 22;
    public static final int kCommitOnSelChange = 1 << 26;
    
    private PDFFieldChoice(final CosObject instance)
        throws PDFInvalidDocumentException
    {
        super(instance);
    }
    
    /**
     * Returns the cached wrapper when one exists, so one dictionary maps to one instance. Returns
     * null when checkNullCosObject yields null.
     */
    public static PDFFieldChoice getInstance(final CosObject obj)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(obj) == null) {
            return null;
        }

        PDFFieldChoice fld =
            PDFCosObject.getCachedInstance(obj, PDFFieldChoice.class);

        if (fld == null) {
            fld = new PDFFieldChoice(obj);
        }
        
        return fld;
    }
    
    /**
     * Creates a new bare-bones interactive choice form field.
     * <p>
     * No checks are made to ensure that the fully
     * qualified name does <i>not</i> already exist.
     * 
     * @param fqFieldName the fully qualified name of the form field
     * @param page the page the field will appear on
     * @param bbox the field's bounding box
     * @param defaultAppearance the field's default appearance
     * @param usePageDimensions {@code true} if the page dimensions and rotation
     *                          will be used to transform the {@code bbox}
     *                          into the page's user space, {@code false}
     *                          otherwise
     * 
     * @return the field
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException 
     */
    public static PDFFieldChoice newInstance(String fqFieldName,
                                             PDFPage page,
                                             PDFRectangle bbox,
                                             PDFDefaultAppearance defaultAppearance,
                                             boolean usePageDimensions)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        if (page == null) {
            throw new PDFInvalidParameterException("A page must be provided for the annotation when creating fields.");
        }
        
        if (bbox == null) {
            throw new PDFInvalidParameterException("An annotation rectangle must be specified when creating fields.");
        }

        // The dictionary is created in the page's document. The parent node comes from
        // procureIntermediateFieldNodes for the full name, and the partial name comes from
        // getLastNonEmptyPart.
        CosDictionary instance = PDFCosObject.newCosDictionary(page.getPDFDocument());
        PDFFieldChoice choiceField = new PDFFieldChoice(instance);
        
        choiceField.setUpChoiceField(
                page.getPDFDocument().requireCatalog().procureInteractiveForm().procureIntermediateFieldNodes(fqFieldName),
                PDFFieldUtils.getLastNonEmptyPart(fqFieldName),
                page,
                bbox,
                usePageDimensions,
                defaultAppearance);
        return choiceField;
    }

    /**
     * Creates a new bare-bones interactive choice form field.
     * <p>
     * No checks are made to ensure that the fully
     * qualified name does <i>not</i> already exist.
     * <p>
     * 
     * @param parentNode       the parent field node
     * @param page             the page the field appear on
     * @param bbox             the field's bounding box
     * @param defaultAppearance the field's default appearance
     * @param usePageDimensions
     *                         {@code true} if the page dimensions and rotation
     *                         will be used to transform the {@code bbox}
     *                         into the page's user space, {@code false}
     *                         otherwise
     * 
     * @return the field
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException 
     */
    public static PDFFieldChoice newInstance(PDFFieldNode parentNode,
                                             PDFPage page,
                                             PDFRectangle bbox,
                                             PDFDefaultAppearance defaultAppearance,
                                             boolean usePageDimensions)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        if (parentNode == null) {
            throw new PDFInvalidParameterException("A parent field node must be specified when creating fields.");
        }
        
        if (page == null) {
            throw new PDFInvalidParameterException("A page must be provided for the annotation when creating fields.");
        }
        
        if (bbox == null) {
            throw new PDFInvalidParameterException("An annotation rectangle must be specified when creating fields.");
        }

        CosDictionary instance = PDFCosObject.newCosDictionary(page.getPDFDocument());
        PDFFieldChoice choiceField = new PDFFieldChoice(instance);
        // No partial name is passed on this path; only the given parent node is used.
        choiceField.setUpChoiceField(parentNode, null, page, bbox, usePageDimensions, defaultAppearance);

        return choiceField;
    }
    
    private void setUpChoiceField(PDFFieldNode parentNode,
                                  String name,
                                  PDFPage page,
                                  PDFRectangle bbox,
                                  boolean usePageDimensions,
                                  PDFDefaultAppearance defaultAppearance)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // FT is written after init and createWidget, so it always ends as Ch whatever init stored.
        init(parentNode, name, "Button", defaultAppearance, false);
        
        // Create a widget for the field
        createWidget(page, bbox, usePageDimensions);
        
        setDictionaryNameValue(ASName.k_FT, ASName.k_Ch);
    }
    
    /**
     * Checks if the choice field has a combo box
     * 
     * @return true if the choice field has a combo box
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public boolean isComboBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return (getFlags() & kCombo) != 0;
    }

    /**
     * Sets whether the choice field is a combo box
     * 
     * @param combo sets the field as combo / list box
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public void setComboBox(boolean combo)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (combo) {
        	setFlags(getFlags() | kCombo);
        } else {
        	setFlags(getFlags() & ~kCombo);
        }
    }
    
    /**
     * Checks if the choice field has an editable combo box
     * 
     * @return true if the choice field has an editable combo box
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public boolean hasEditableTextBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The Edit bit counts only when the Combo bit is also set. A list box with a stray Edit
        // bit reports false.
        return isComboBox() && (getFlags() & kEdit) != 0;
    }

    /**
     * Sets whether the combo box is editable; has no effect on a list box
     * 
     * @param editable if true allows the user to type in a non-list item
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public void setEditable(boolean editable)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // On a list box this call changes nothing, and an existing Edit bit is not cleared.
        if (isComboBox()) {
            if (editable) {
            	setFlags(getFlags() | kEdit);
            } else {
            	setFlags(getFlags() & ~kEdit);
            }
        }
    }
    
    /**
     * Checks if the choice field has items are sorted alphabetically
     * 
     * @return if the items are sorted alphabetically
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public boolean shouldSort() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return (getFlags() & kSort) != 0;
    }

    /**
     *  Sets whether the choice field's items are sorted alphabetically
     * 
     * @param sort if true sort the items alphabetically 
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public void setSort(boolean sort)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (sort) {
        	setFlags(getFlags() | kSort);
        } else {
        	setFlags(getFlags() & ~kSort);
        }
    }
    
    /**
     *  Checks if the choice field should allow multiple selections
     * 
     * @return true if multiple selection is allowed
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */  
    public boolean isMultipleSelectionAllowed() 
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return (getFlags() & kMultiSelect) != 0;
    }
    
    /**
     * Sets whether the choice field allows multiple selections.
     * 
     * @param commit if true multiple selection is allowed
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */    
    public void setMultipleSelectionAllowed(boolean commit)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (commit) {
        	setFlags(getFlags() | kMultiSelect);
        } else {
        	setFlags(getFlags() & ~kMultiSelect);
        }
    }
    
    /**
     * Sets selected value changes to be committed without exiting the field.
     * 
     * @param commit if true value changes are committed on selection change
     * @throws PDFSecurityException
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */    
    public void setcommitOnSelChange(boolean commit)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (commit) {
        	setFlags(getFlags() | kCommitOnSelChange);
        } else {
        	setFlags(getFlags() & ~kCommitOnSelChange);
        }
    }
    
    /**
     * Checks if the text entered in the field is not spell-checked.
     * This flag is meaningful only if the kEdit flag is set.
     * 
     *  @return true if the text entered in the field is not spell-checked
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public boolean shouldNotSpellCheck()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns true only for an editable combo box with the DoNotSpellCheck bit set.
        return (isComboBox() && hasEditableTextBox()) && (getFlags() & kDoNotSpellCheck) != 0;
    }

    /**
     * Get the data which represents the possible selectable options.
     * May be an array of strings (or arrays).
     * 
     * @return data which represents the possible selection options
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFCosParseException
     * @throws PDFInvalidDocumentException 
     */
    @Override
    public CosObject getOptionValue()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFCosParseException
    {
        CosObject cosObj = getDictionaryCosObjectValue(ASName.k_Opt);

        // This dictionary's Opt wins. The parent's Opt is used only when this one is absent and
        // this dictionary is an Acrobat annotation.
        if (cosObj == null && isAcrobatAnnotation()) {
            PDFFieldNode parentNode = getParent();
            if (parentNode != null) {
                cosObj = parentNode.getDictionaryCosObjectValue(ASName.k_Opt);
            }
        }

        return cosObj;
    }

    /**
     * Get the total number of items in the list.
     * 
     * @return the number of choice items in list
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFCosParseException 
     * @throws PDFInvalidDocumentException 
     */
    public int getOptionValueSize()
    	throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Precondition: the resolved Opt must be an array.
        CosArray opt = (CosArray) getOptionValue();
        return opt.size();
    }
    
    /**
     * Set the data which represents the possible selectable options.
     * 
     * @param opt data which represents the possible selection options
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFCosParseException 
     * @throws PDFInvalidDocumentException 
     */
    protected void setOptionValue(CosObject opt)
    	throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_Opt, opt);
    }
  
    public boolean commitOnSelectionChange() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return (getFlags() & kCommitOnSelChange) != 0;
    }

    /**
     * Check if the field has a TI (Top Index) property
     * 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public boolean hasTopIndex()
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_TI);
    }
    
    /**
     * Get the Top Index property, a zero-based index in the list of options
     * indicating the first visible option in a selectable list.
     * 
     * @return a zero-based index
     * @throws PDFIOException 
     * @throws PDFCosParseException 
     * @throws PDFInvalidDocumentException 
     */
    public int getTopIndex()
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Number topIndex = getDictionaryNumericValue(ASName.k_TI);
        
        // TI uses the same parent fallback. When it is absent everywhere the result is 0, so
        // hasTopIndex is needed to tell unset from 0. hasTopIndex looks only at this dictionary.
        if (topIndex == null && isAcrobatAnnotation()) {
            PDFFieldNode parentNode = getParent();
            if (parentNode != null) {
                topIndex = parentNode.getDictionaryNumericValue(ASName.k_TI);
            }
        }
        return topIndex == null ? 0 : topIndex.intValue();
    }
    
    /**
     * Set the Top Index property, a zero-based index in the list of options
     * indicating the first visible option in a selectable list.
     * 
     * @param index the zero-based index to set
     * @throws PDFIOException 
     * @throws PDFSecurityException 
     * @throws PDFInvalidDocumentException 
     */
    public void setTopIndex(int index)
    	throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    	// Negative values are rejected; there is no upper bound against the number of options.
    	if (index < 0) {
    		throw new PDFInvalidParameterException("Invalid value of TopIndex: " + index);
    	}
    	
        setDictionaryIntValue(ASName.k_TI, index);
    }

    /**
     * Checks if the choice field has any selected indices
     * 
     * @return true if any indices are set
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public boolean hasIndexArray()
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFCosUtils.containsInheritableKey(ASName.k_I, ASName.k_Parent, this);
    }
    
    /**
     * Sets the selected indices on the field  
     * 
     * @param indices indices
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     */
    public void setIndexArray(int[] indices)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
 	
    	// A null or empty array removes I, and V is left unchanged.
    	if (indices == null || indices.length == 0) {
    		removeValue(ASName.k_I);
    	} else { 
        	
        	CosArray indexArray = PDFCosObject.newCosArray(getPDFDocument());
        	for (int i = 0; i < indices.length; i++) {
                // Indices are stored in the given order. Duplicates and out-of-range values are
                // kept as given.
                indexArray.addInt(i, indices[i]);
			}
        	
        	setDictionaryArrayValue(ASName.k_I, indexArray);
        	setStringValue(getSelectedItem().toString());
    	}
    }
    
    /**
     * Gets the array of selected indices  
     * 
     * @return array of indices, null if there are none
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException 
     * @throws PDFSecurityException
     */
    public int[] getIndexArray()
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject co = PDFCosUtils.getInheritableValue(ASName.k_I, ASName.k_Parent, this);

        if (!(co instanceof CosArray)) {
            return null;
        }

        CosArray ca = (CosArray) co;
        
        if (ca == null || ca.size() == 0) {
            return null;
        }

        int[] indexArray = null;
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < ca.size(); i++) {
            CosObject indexObject = ca.get(i);
            if (indexObject instanceof CosNumeric) {
                list.add(indexObject.intValue());
            }
        }
        
        if (list.isEmpty()) {
        	return null;
        }
        
        indexArray = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            indexArray[i] = list.get(i);
        }

        return indexArray;
    }
    
    /**
     * A method of inserting an item in the choice field
     * 
     * @param index the index where the option should be inserted
     * @param label the label of the item to be inserted
     * @param value the value for the item to be inserted
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public void insertItemAt(int index, String label, String value)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Procured first, so an indirect Opt is copied into this dictionary before it is edited.
        final CosObject optionsArrayObject = procureOptionValue();
        ASString option = new ASString(label);
        CosArray paddedOption = getPDFDocument().getCosDocument().createCosArray();
        
        if (optionsArrayObject instanceof CosArray) {
        	// Every existing entry containing the label is removed before the insert. The label
        	// ends up in one entry only, and index counts positions after the removals. Existing
        	// entries may be pairs or plain strings.
        	this.removeOptionEntries((CosArray)optionsArrayObject, option);
            
            // The new entry is [value label]. Element 0 holds the value and element 1 the label,
            // which extractOptionText reads.
            paddedOption.addString(new ASString(value));
            paddedOption.addString(option);
            
            ((CosArray) optionsArrayObject).add(index, paddedOption);
        } else {
        	
        	// With no Opt array yet, a new one is stored on this dictionary before the entry is
        	// added.
        	CosArray newOptionsArray = PDFCosObject.newCosArray(getPDFDocument());
            setOptionValue(newOptionsArray);
            
            paddedOption.addString(new ASString(value));
            paddedOption.addString(option);
            
            newOptionsArray.add(index, paddedOption);
        }
        
        // V is refreshed from the current selection and left as it is when that resolves to null.
        Object newSelection = getSelectedItem();
        if (newSelection != null) {
        	setStringValue(newSelection.toString());
        }
    }
    
    /**
     * Finds all entries in the {@code CosArray} {@code arrayContainer} and removes
     * them if they match the specified {@code ASString} label contained in option
     */
    private int removeOptionEntries (CosArray arrayContainer, ASString option)
    	throws PDFCosParseException, PDFIOException, PDFSecurityException	
    {
    	final int NOT_FOUND = -1;
    	int found = NOT_FOUND;
    	
    	// i is stepped back after each removal so the entry that shifted into slot i is tested
    	// too. For example, matches at 2 and 3 are both removed.
    	for (int i = 0; i < arrayContainer.size(); i++) {
    		CosObject entry = arrayContainer.get(i);
    		if ((entry instanceof CosArray && ((CosArray) entry).findString(option) != NOT_FOUND)
    				|| (entry instanceof CosString && ((CosString) entry).stringValue().equals(option))) {
    			arrayContainer.remove(i);
    			// the next entry has moved into position i
    			i--;
    		}
    	}
    	return found;
    }
    
    /**
     * Text of the first selected index. Without Opt or I, the first Opt entry is used. With both,
     * index[0] is looked up in the option list. Returns null when Opt is not an array.
     */
    public Object getSelectedItem() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
   	
    	Object selectedIndex = null;
    	Object selectedItem = null;
    	CosObject options = getOptionValue();
    	
    	int[] index = getIndexArray();

		if (options == null || index == null)
		{
			// if there is no Opt, or no I then we take the first item in the Opt
	        if (options instanceof CosArray)
	        {
	           // This path takes element 0 of a pair, whereas the indexed path below takes element
	           // 1.
	           CosObject selectedCosItem = ((CosArray)options).get(0);
	           if (selectedCosItem instanceof CosArray) {
	               selectedItem =((CosArray)selectedCosItem).get(0).textValue();
	           } else {
	               selectedItem = selectedCosItem.textValue();
	           }
	        }
		} 
		else
		{
	
    		// get the first selectable item index
	    	selectedIndex = index[0];
	    	int indexToInt = (int) selectedIndex;
	    	// does the option list have an entry at this index
	        List listOfOptionsIndex = this.getOptionList();
	    	// Example: with three entries, index 5 is not found here and falls to the lookup
	    	// inside the first entry.
	    	if (listOfOptionsIndex.size() > indexToInt)
	    	{
	    		Object item = this.getOptionList().get(indexToInt);
	    		selectedItem = extractOptionText(item, this.getQualifiedName());
	    	} else {
	    		// no such entry in the option list, so look the index up
	    		// within the first entry when that entry is itself a list
	    		if (listOfOptionsIndex.get(0) instanceof List) {
	    			Object item = ((List)listOfOptionsIndex.get(0)).get(indexToInt);
		    		selectedItem = extractOptionText(item, this.getQualifiedName());
	    		}
	    	}
	    }
        
      return selectedItem;
    }
    
    /**
     * Check if the item is a String or ArrayList and get its text.
     * 
     * @param item the item to check
     * @param fieldName the field name
     * @throws PDFInvalidDocumentException 
     */
    private String extractOptionText(Object item, String fieldName)
    	throws PDFInvalidDocumentException
    {

		// A String is returned as is. A one-element list gives that element, and a two-element
		// list gives the second. An empty list or any other type gives null, and more than two
		// elements throws.
		String returnItem = null;
		if (item instanceof String)
		{
			returnItem = (String) item;
		} 
		
		if (item instanceof ArrayList)
		{
	    	if (item != null && ((ArrayList<String>) item).size() > 0)
	    	{
	    		//sanity check, an Opt entry holds at most 2 elements
	    		if (	((ArrayList<String>) item).size() > 2 ) {
	    			throw new PDFInvalidDocumentException("More than 2 elements in Opt array for choice field " + fieldName + ".");
	    		} else if (	((ArrayList<String>) item).size() == 1 ) { 
	    			// single entry is always the readable string
	    			returnItem =  ((ArrayList<String>) item).get(0);
	    		} else {
	    			// otherwise the second element is used
	    			returnItem =  ((ArrayList<String>) item).get(1);
	    		}
	    	}		
		}
		
 		return returnItem;
    }

    /**
     * For a pair, exportValue true gives element 0 and false gives element 1. A plain string entry
     * is returned either way. Gives null when Opt is not an array; index is not range-checked.
     */
    public Object getItemAt(int index, boolean exportValue)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Object itemAt= null;
        CosObject options = getOptionValue();
        if (options instanceof CosArray)
        {
        	CosObject selectedCosItem = ((CosArray) options).get(index);
            if (selectedCosItem instanceof CosArray) {
                if (exportValue) {                
                	itemAt = ((CosArray) selectedCosItem).get(0).textValue();
                } else {
                	itemAt = ((CosArray) selectedCosItem).get(1).textValue();
                }
            } else {
                itemAt = selectedCosItem.textValue();
            }
        }

		return itemAt;
    }
    
    /**
     * A method of deleting an item in the choice field at the given index
     * 
     * @param index the index of the item to be removed.
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void deleteItemAt(int index)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosObject optionsArrayObject = procureOptionValue();
        if (optionsArrayObject instanceof CosArray) {
            ((CosArray) optionsArrayObject).remove(index);
        }
    }
    
    /**
     * A method of deleting all of the items from the text choice field.
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void removeAllItems()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosObject optionsArrayObject = procureOptionValue();
        if (optionsArrayObject instanceof CosArray) {
            ((CosArray) optionsArrayObject).clear();
        }
        removeValue(ASName.k_V);
        removeValue(ASName.k_DV);
        removeValue(ASName.k_I);
    }
    
    /**
     * Sets if the choice field's text value should be spellChecked
     * @param doNotSpellCheck true if the text value should not be spell-checked
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setdoNotSpellCheck(boolean doNotSpellCheck)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        isComboBox();
        if (doNotSpellCheck) {
            setFlags(getFlags() | kDoNotSpellCheck);
        } else {
            setFlags(getFlags() & ~kDoNotSpellCheck);
        }
    }
    
    /**
     * Returns the selected <i>display</i> values of the field.
     * 
     * @return the selected values
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public Object getValue()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getSelectedItem();
    }

    private CosObject procureOptionValue()
        throws PDFCosParseException, PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // An indirect Opt may be referenced elsewhere. It is cloned with CosCloneMgr and stored on
        // this dictionary, so edits stay local. A direct Opt found only on the parent is returned
        // without copying, so edits go to the parent's array.
        boolean alienOptions = false;
        CosObject optionsArrayObject = getDictionaryCosObjectValue(ASName.k_Opt);
        if (optionsArrayObject != null) {
            alienOptions = optionsArrayObject.isIndirect();
        } else {
            optionsArrayObject = getOptionValue();
            if (optionsArrayObject != null) {
                alienOptions = optionsArrayObject.isIndirect();
            }
        }

        if (alienOptions) {
            optionsArrayObject = new CosCloneMgr(getPDFDocument().getCosDocument()).clone(optionsArrayObject);
            setOptionValue(optionsArrayObject);
        }

        return optionsArrayObject;
    }

    /**
     * Match the values in V with the values in Opt.  
     * This is given by the I parameter.
     * Call this method to set I. 
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public void setOptIndex()
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    
    	List<?> vList = getValueList();
    	List<?> opt = getOptionList();
    			
    	// each string in V is matched against the first element of each Opt entry
    	
    	if (vList == null || opt == null) {
    		return;
    	}
    	
       	String[] priorityValues = new String[opt.size()];
    	
       	for (int i = 0; i < opt.size(); i++) {
    		Object obj = opt.get(i);
    		// for an array entry the first element is used
    		if (obj instanceof ArrayList) {
    			obj = ((ArrayList<?>) obj).get(0);
    		}
    		// Opt entries, or their first elements, must be strings here.
    		priorityValues[i] = (String)obj; 	
    	}
    	
    	List<Integer> indexList = new ArrayList<Integer>(priorityValues.length);
        for (Object val : vList) {
        	if (val instanceof String) {
        		int ind = PDFUtil.findStringInArray((String) val, priorityValues);
        		if (ind >= 0) {
        			indexList.add(ind);
        		}
        	}
        }
    	
        setDictionaryArrayValue(ASName.k_I, indexList);
    }

    /**
     * Check if the field has an option list to choose from
     * 
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    @Override
    public boolean hasOptionList()
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Checks only this dictionary; unlike getOptionValue there is no parent fallback.
        return super.getCosDictionary().get(ASName.k_Opt) != null;
    }

    /*
     * Gets the option list elements. Returns a list as follows: <ul>
     * <li>If the val array contains strings, return a List containing the
     * strings.</li>
     * <li>If the val array contains arrays, return a List containing Lists of
     * Strings.</li>
     * </ul>
     */
    @Override
    @SuppressWarnings("rawtypes")
	public List getOptionList()
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject statesArrayObject = getOptionValue();
        if (statesArrayObject == null) {
            return null;
        }
        return collectOptionStrings(null, statesArrayObject);
    }

    /* Recursively collect option string entries */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private List collectOptionStrings(ArrayList container, CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Type 4 is a string and type 5 an array, as the inline comments say; other types are
        // skipped. Example: Opt [(a) [(x) (X)]] gives ["a", ["x", "X"]], and a single string Opt
        // gives a one-element list.
        if (obj.getType() == CosObject.t_String) { // string
            PDFText pdfText = PDFText.getInstance(obj);
            if (container == null) {
                container = new ArrayList<String>();
            }
            container.add(pdfText.stringValue());
        } else if (obj.getType() == CosObject.t_Array) { // array
            CosArray array = (CosArray) obj;
            ArrayList<String> itemsList = new ArrayList<String>(2);
            for (int i=0; i<array.size(); i++) {
                collectOptionStrings(itemsList, array.get(i));
            }
            if (container == null) {
                container = itemsList;
            } else {
                container.add(itemsList);
            }
        }
        return container;
    }

    /**
     * Set the list of option list elements.
     * The input values are as follows: <ul>
     * <li>For a simple string case, input parameter is a List of String
     * objects.</li>
     * <li>For a String/String[] list, the input parameter is a List of items
     * where each item implements List, and contains strings.</li>
     * </ul>
     */
    @Override
    @SuppressWarnings("rawtypes")
	public void setOptionList(List optionList)
        throws PDFIOException, PDFInvalidParameterException,
               PDFInvalidDocumentException, PDFSecurityException
    {
        // The list is written as given, with no check of its shape.
        setDictionaryArrayValue(ASName.k_Opt, optionList);
    }

    @Override
    public void setOptionList(String filename)
    	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    		// Opt then holds a single string, which getOptionList returns as a one-element list.
    		this.setDictionaryStringValue(ASName.k_Opt, filename);
    }

}
