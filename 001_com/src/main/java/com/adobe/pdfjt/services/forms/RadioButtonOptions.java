package com.adobe.pdfjt.services.forms;

/**
 * Radio button field options
 */
public class RadioButtonOptions extends FieldOptions
{

}
