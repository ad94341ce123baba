package com.adobe.pdfjt.services.forms;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.List;
import java.util.Map;

/**
 * The FormFieldManager interface provides support for creating, removing,
 * getting and setting values on interactive form fields. It also provides
 * support for running JavaScript Calculate and Format event scripts
 */
public interface FormFieldManager
{
   /**
    * Create a new text field in the document.
    * @param name The name of the new text field
    * @param value The default text for the field
    * @param mediabox The PDFRectangle of size and location for the text field
    * @param pdfPage The PDFPage for the new field to be added to
    * @param options TextFieldOptions for the text field
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @see                 PDFRectangle
    * @see                 PDFPage
    * @see                 TextFieldOptions
    */
   public void addTextField(String name,
                            String value,
                            PDFRectangle mediabox,
                            PDFPage pdfPage,
                            TextFieldOptions options)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Create a new radio button in a radio button group.
    * @param name The name of the radio button group
    * @param exportValue The unique export value within the radio button group
    * @param mediabox The PDFRectangle of size and location for the radio button
    * @param pdfPage The PDFPage for the new field to be added to
    * @param checked Set to true to initially check the radio button
    * @param options The RadioButtonOptions
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @see                 RadioButtonOptions
    */
   public void addRadioButton(String name,
                              String exportValue,
                              PDFRectangle mediabox,
                              PDFPage pdfPage,
                              boolean checked,
                              RadioButtonOptions options)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Create a new check box in the document
    * @param name The name for the new check box
    * @param checked Set to true to initially check the form items
    * @param mediabox The PDFRectangle of size and location for the check box
    * @param pdfPage The PDFPage for the new field to be added to
    * @param options CheckBoxOptions for the check box
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @see                 PDFRectangle
    * @see                 PDFPage
    * @see                 CheckBoxOptions
    */
   public void addCheckBox(String name,
                           boolean checked,
                           PDFRectangle mediabox,
                           PDFPage pdfPage,
                           CheckBoxOptions options)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Create a new push button field on the page
    * @param name The name for the new push button field
    * @param mediabox The PDFRectangle of size and location for the push button
    * @param pdfPage The PDFPage for the new field to be added to
    * @param options PushButtonOptions for the push button
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @see                 PDFRectangle
    * @see                 PDFPage
    * @see                 PushButtonOptions
    */
   public void addPushButton(String name,
                             PDFRectangle mediabox,
                             PDFPage pdfPage,
                             PushButtonOptions options)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Create a new list field on the page
    * @param name The name for the new list field
    * @param options A list of strings defining the list options
    * @param mediabox The PDFRectangle of size and location for the list field
    * @param pdfPage The PDFPage for the new field to be added to
    * @param pdfListBoxFieldOptions ListBoxOptions for the new list box
    * @param selectedIndices Set the indexes (starting at zero) of the selected options
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @see                 PDFRectangle
    * @see                 PDFPage
    * @see                 ListBoxOptions
    */
   public void addListBox(String name,
                          List<String> options,
                          PDFRectangle mediabox,
                          PDFPage pdfPage,
                          ListBoxOptions pdfListBoxFieldOptions,
                          int... selectedIndices)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Gets the field type of the field
    * @param name The name of the field
    * @return The field type of the named field
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */
   public FieldType getFieldType(String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;
   /**
    * Remove a form field and its widget annotations(s) from a document
    * @param name The name of the field to be removed.
    * @return The boolean true if found/removed and false if no such field was found
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */
   public boolean removeField(String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Get the string value of a named text field.
    * @param name The name of the form field
    * @return A string that is the field's value
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    */
   public String getTextFieldValue(String name)
      throws PDFInvalidParameterException,
             PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException;

   /**
    * Get the boolean value of a named check box field.
    * @param name The name of the check box form field
    * @return True if the check box is checked, other wise false
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    */
   public boolean getCheckBoxValue(String name)
      throws PDFInvalidParameterException,
             PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException;

   /**
    * Get the selected index of an option in the radio button control
    * @param name The name of the radio button form field
    * @return An int value.
    *         &lt0            - if None of the radio buttons in the field is checked.
    *         &gt=0 and &ltn - The zero based index of the checked radio button in this
    *                          field.  Where n is the number of options
    * @throws NumberFormatException is thrown if the value is an invalid integer
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */

   public int getSelectedRadioButtonIndex(String name)
      throws   NumberFormatException,
               PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException;

   /**
    * Get a list of selected options in a list box.
    * @param name The name of the list box field
    * @return A List of Strings that are the selected options.
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */

   public List<String> getSelectedListBoxOptions(String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Sets the value of a radio button.
    * @param name The name of the radio button form field
    * @param value Zero based index of radio button value to check
    * @return True or false indicating if the value was set properly
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */
   public boolean setRadioButtonGroupValue(String name, int value)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Sets the value of a named text field
    * @param name The name of the text field form field
    * @param value The string value of the text field
    * @return True or false indicating if the value was set properly
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */
   public boolean setTextFieldValue(String name, String value)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * Sets the value of a named check box
    * @param name The name of the checkbox form field
    * @param value The boolean value of the checkbox
    * @return True or false indicating if the value was set properly
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */
   public boolean setCheckBoxValue(String name, boolean value)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;

   /**
    * For a named list box field, select the options identified by their indexes
    * @param name The name of the list box form field
    * @param selectedIndices Zero based indexes of the options to select
    * @return True or false indicating if the value was set properly
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    */
   public boolean setListBoxValue(String name, int... selectedIndices)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFInvalidParameterException;


   /**
    * Gets a list of fields and their associated Calculate scripts and
    * runs them in the order that is specified in the Collation Order
    * array. The new values of the fields are then set.
    * @throws PDFUnableToCompleteOperationException is thrown if there is Calculate
    *  script execution errors
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @throws PDFUnableToCompleteOperationException is thrown if the operation cannot be completed for any reason
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @throws PDFInvalidXMLException is thrown if the script has XML and it is malformed
    * @throws PDFConfigurationException is thrown if the JavaScriptHost is not properly configured
    */
   public void runCalculateScripts()
      throws   PDFUnableToCompleteOperationException,
               PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFConfigurationException,
               PDFInvalidXMLException;

   /**
    * Gets a list of fields and their associated Format scripts and
    * runs them in the order that is specified in the Collation Order
    * array. The new values of the fields are then set.
    * @return a Map that can be used to set the fields values on the PDF Document.
    * @throws PDFUnableToCompleteOperationException is thrown if there is Format
    *  script execution errors
    * @throws PDFInvalidDocumentException is thrown if the PDF Document has been corrupted
    * @throws PDFIOException is thrown when there is otherwise an error reading / writing a
    *  PDF document.
    * @throws PDFSecurityException is thrown when there is an exception with the document security.
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @throws PDFInvalidParameterException is thrown if any of the parameters are invalid
    * @throws PDFInvalidXMLException is thrown if the script has XML and it is malformed
    * @throws PDFConfigurationException is thrown if the JavaScriptHost is not properly configured
    * @see                 Map
    */
   @Deprecated
   public Map runFormatScripts()
      throws   PDFUnableToCompleteOperationException,
               PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFConfigurationException,
               PDFInvalidXMLException;
}
