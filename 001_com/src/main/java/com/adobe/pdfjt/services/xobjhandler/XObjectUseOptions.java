/*
 * Holds the settings for placing a form XObject: foreground or background, view and print
 * visibility, a content type and an optional clip box. It turns these settings into optional
 * content. OCState keeps the view, print and foreground flags and builds a PDFOCUsage from them.
 * The outer setters create an OCState on first use, so calling any of them switches optional
 * content on. applyOptionalContent makes an optional content group named by the content type and
 * gives it that usage. It then registers View and Print usage applications in the document's
 * default configuration and attaches the group to the form as its membership.
 */
package com.adobe.pdfjt.services.xobjhandler;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCConfig;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroup;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCGroupArray;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCMembership;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCObject;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCProperties;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsage;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsageApp;
import com.adobe.pdfjt.pdf.graphics.optionalcontent.PDFOCUsageAppList;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;

import java.util.ArrayList;

public class XObjectUseOptions
{
    /**
     * Per-placement visibility flags. view starts true and the constructor sets printOn to true,
     * so a fresh state is visible both on screen and in print.
     */
    public static class OCState
    {
	OCState(boolean in_foreground)
	{
	    foreground = in_foreground;
	    printOn = true;
	}

	void setView(boolean in_view)
	{
	    view = in_view;
	}

	void setForeground(boolean in_foreground)
	{
	    foreground = in_foreground;
	}

	void setPrintOn2(boolean in_printOn)
	{
	    printOn = in_printOn;
	}

	/**
	 * Builds a new usage dictionary in pdf_doc on each call. Export is always on, the page element
	 * subtype is FG or BG according to foreground, and view and print are written from the two
	 * flags.
	 */
	PDFOCUsage createUsage(PDFDocument pdf_doc)
	    throws
	    PDFInvalidDocumentException,
	    PDFIOException,
	    PDFSecurityException
	{
	    PDFOCUsage usage = PDFOCUsage.newInstance(pdf_doc);

	    usage.setExport(true);

	    if (foreground)
	    {
		usage.setPageElementSubtype(PDFOCUsage.PageElementSubtype.FG);
	    }
	    else
	    {
		usage.setPageElementSubtype(PDFOCUsage.PageElementSubtype.BG);
	    }

	    // view and print states are always set explicitly

	    if (view)
	    {
		usage.setView(true);
	    }
	    else
	    {
		usage.setView(false);
	    }

	    if (printOn)
	    {
		usage.setPrintState(true);
	    }
	    else
	    {
		usage.setPrintState(false);
	    }

	    return usage;
	}

	private boolean view = true;
	private boolean foreground;
	private boolean printOn;
    }


    /**
     * The outer foreground flag and the OCState's own foreground flag are set separately here.
     * isForeground may therefore disagree with the subtype that createUsage writes, while
     * makeForeground and makeBackground set both together.
     */
    public XObjectUseOptions(boolean in_foreground, OCState in_ocState, XObjectContentType in_contentType)
    {
	foreground = in_foreground;
	ocState = in_ocState;
	contentType = in_contentType;
    }

    public XObjectUseOptions()
    {
	foreground = true;
	ocState = new OCState(true);
	contentType = XObjectContentType.General;
    }

    /**
     * Leaves ocState and contentType null, so hasOptionalContent and hasContentType report false
     * until a setter or applyOptionalContent fills them in.
     */
    public XObjectUseOptions(ASRectangle in_clipBox)
    {
	clipBox = in_clipBox;
	foreground = true;
    }

    public boolean hasOptionalContent()
    {
	if (ocState == null)
	    return false;
	return true;
    }

    /**
     * A default foreground OCState is created if none exists, so even turning printing off
     * switches optional content on for these options.
     */
    public void setPrintOn(boolean in_printOn)
    {
	if (ocState == null)
	    ocState = new OCState(true);
	ocState.setPrintOn2(in_printOn);
    }

    public void setViewOn(boolean in_view)
    {
	if (ocState == null)
	    ocState = new OCState(true);
	ocState.setView(in_view);
    }

    public void setContentType(XObjectContentType in_contentType)
    {
	contentType = in_contentType;
    }

    public void setClipBox(PDFRectangle in_clipBox)
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
    {
	if (in_clipBox != null)
	    clipBox = in_clipBox.getRectangle();
	else
	    clipBox = null;
    }

    public void setClipBox(double in_llx, double in_lly, double in_urx, double in_ury)
    {
	clipBox = new ASRectangle(in_llx, in_lly, in_urx, in_ury);
    }

    ASRectangle getClipBox()
    {
	return clipBox;
    }

    public void makeForeground()
    {
	foreground = true;

	// With no state yet, the new OCState already has foreground set to true. Otherwise only its
	// foreground flag changes, and its view and print flags stay as they were.
	if (ocState == null)
	    ocState = new OCState(true);
	else
	    ocState.setForeground(true);
    }

    public void makeBackground()
    {
	foreground = false;

	if (ocState == null)
	    ocState = new OCState(false);
	else
	    ocState.setForeground(false);
    }

    public boolean isForeground()
    {
	return foreground;
    }

    public boolean hasContentType()
    {
	if (contentType == null)
	    return false;
	else
	    return true;
    }

    /**
     * Falls back to General and stores it, so hasContentType returns true after this call.
     */
    public XObjectContentType getContentType()
    {
	if (contentType == null)
	    contentType = XObjectContentType.General;

	return contentType;
    }

    PDFOCUsage getOCUsage(PDFDocument pdf_doc)
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
    {
	if (ocState == null)
	    ocState = new OCState(true);

	return ocState.createUsage(pdf_doc);
    }

    /**
     * Each call builds a new group and appends new usage applications to the default
     * configuration, so applying the options to two forms gives two groups. A missing content type
     * or OCState is filled in through the getters first.
     */
    public void applyOptionalContent(PDFXObjectForm pdf_xobj_form)
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
    {
	PDFDocument pdf_doc   = pdf_xobj_form.getPDFDocument();
	XObjectContentType ct = getContentType();
	PDFOCUsage usage      = getOCUsage(pdf_doc);
	// The group is named by the string form of the content type's value.
	PDFOCGroup opt_group  = PDFOCGroup.newInstance(pdf_doc, ct.getValue().asString());
	PDFOCGroupArray ocgs  = null;

	if (usage != null)
	{
	    // set usage

	    opt_group.setUsage(usage);

	    // set in Configuration Dictionary

	    ArrayList categories = new ArrayList();

	    // The categories list records which usage entries apply, view and/or print. The same list
	    // object is handed to both the View and the Print applications created below.
	    ASName view_state = usage.getView();
	    if (view_state != null)
		categories.add(ASName.k_View);

	    ASName print_state = usage.getPrintState();
	    if (print_state != null)
		categories.add(ASName.k_Print);

	    PDFOCProperties oc_props = pdf_doc.requireCatalog().getOCProperties();
	    PDFOCConfig defaultConfig = oc_props.getDefaultOCConfigDict();
	    // A missing default configuration dictionary or AS list is created and stored, so the add
	    // calls below always have a list to append to.
	    if (defaultConfig == null)
	    {
		defaultConfig = PDFOCConfig.newInstance(pdf_doc);
		oc_props.setDefaultOCConfigDict(defaultConfig);
	    }

	    PDFOCUsageAppList asList = defaultConfig.getASList();
	    if (asList == null)
	    {
		asList = PDFOCUsageAppList.newInstance(pdf_doc);
		defaultConfig.setASList(asList);
	    }

	    // One group array is shared by both usage applications.
	    ocgs = PDFOCGroupArray.newInstance(pdf_doc, opt_group);

	    if (view_state != null)
	    {
		PDFOCUsageApp usage_app = PDFOCUsageApp.newInstance(pdf_doc, ASName.k_View, categories);
		usage_app.setOCGs(ocgs);
		asList.add(usage_app);
	    }

	    if (print_state != null)
	    {
		PDFOCUsageApp usage_app = PDFOCUsageApp.newInstance(pdf_doc, ASName.k_Print, categories);
		usage_app.setOCGs(ocgs);
		asList.add(usage_app);
	    }
	}

	// Create optional content membership and attach to XObject

	PDFOCMembership oc = PDFOCMembership.newInstance(pdf_doc);
	// The membership holds only this group, so the form's visibility follows this group alone.
	oc.addOCG(opt_group);

	PDFOCObject.setOC(pdf_xobj_form, oc);
    }


    private boolean foreground;
    private OCState ocState = null;
    private XObjectContentType contentType = null;
    private ASRectangle clipBox = null;
}
