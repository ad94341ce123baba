package com.adobe.pdfjt.services.forms;

import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

/**
 * List box and combo box field options
 */
public class ListBoxOptions extends FieldOptions
{
    /**
     * All three flags default to false, so new options describe a single-select list box whose
     * items keep the order they were given in.
     */
    private boolean comboBox;
    private boolean multiSelect;
    private boolean sortItems;
    /**
     * Null until setFont is called, and getFont then returns null.
     */
    private PDFFont font;

    /**
     * If true, we are creating a combo box. If false, we are creating a list box.
     * @return If true, we are creating a combo box, if false, we are creating a list box
     */
    public boolean isComboBox()
    {
        return this.comboBox;
    }

    /**
     * If true, the list box allows multiple items to be selected
     * @return If true, the list box allows multiple items to be selected
     */
    public boolean isMultiSelect()
    {
        return this.multiSelect;
    }

    /**
     * If true, the items in the list box will be sorted
     * @return If true, the items in the list box will be sorted
     */
    public boolean isSortItems()
    {
        return this.sortItems;
    }

    /**
     * Get the PDFFont for the list box.
     * @return the PDFFont for the list box, or null if none was set
     */
    public PDFFont getFont()
    {
        return this.font;
    }

    /**
     * Set the PDFFont for the list box.
     * @param font the PDFFont for the list box
     */
    public void setFont(PDFFont font)
    {
        this.font = font;
    }

    /**
     * The list box is set to combo box if set to <code>true</code>, otherwise
     * it is set to <code>false</code> and created as a list with a scrollbar.
     * @param comboBox is true to create combo box, otherwise false.
     */
    public void setComboBox(boolean comboBox)
    {
        this.comboBox = comboBox;
    }

    /**
     * The list box created is set to allow multiple options to be selected if
     * set to <code>true</code>.
     * @param multiSelect is true to allow multiple options, otherwise false if
     * only single select is allowed.
     */
    public void setMultiSelect(boolean multiSelect)
    {
        // The three flags are set independently, and nothing here rejects any combination of them.
        this.multiSelect = multiSelect;
    }

    /**
     * The list box options are sorted in ascending if set to <code>true</code>.
     * Otherwise If set to false, the list of options for the list box are placed
     * in the new PDF in the order that matches the order of the String values in the
     * list.
     * @param sortItems is true to sort the list box items in ascending,
     * otherwise false.
     */
    public void setSortItems(boolean sortItems)
    {
        // When false, the options keep the order of the String list that was passed in.
        this.sortItems = sortItems;
    }

}
