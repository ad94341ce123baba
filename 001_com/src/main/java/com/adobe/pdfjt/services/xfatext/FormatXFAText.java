package com.adobe.pdfjt.services.xfatext;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontException;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.inlineformatting.FallbackFontSet;
import com.adobe.fontengine.inlineformatting.FormattingException;
import com.adobe.internal.afml.AFMLAnomalies;
import com.adobe.internal.afml.AFMLAttributeInheritanceStack;
import com.adobe.internal.afml.AFMLAttribute_Length;
import com.adobe.internal.afml.AFMLAttribute__Abstract;
import com.adobe.internal.afml.AFMLAttribute__ClassId;
import com.adobe.internal.afml.AFMLAttribute__TypeId;
import com.adobe.internal.afml.AFMLExceptionInvalidParameter;
import com.adobe.internal.afml.AFMLExceptionUnsupportedFeature;
import com.adobe.internal.afml.AFMLTree;
import com.adobe.internal.afml.AFMLTreeNode_Element;
import com.adobe.internal.afml.AFMLTreeNode_Text;
import com.adobe.internal.afml.AFMLTreeNode__Abstract;
import com.adobe.internal.afml.AFMLTreeNode__TypeId;
import com.adobe.pdfjt.agm.AGMException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.services.ap.impl.TextFormatterCompatibility;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Each instance keeps its parser, attribute stack and tree between calls, so later calls on the
 * same instance reuse the tree built by the first call.
 */
public class FormatXFAText
{
    /**
     * Only this object's toString value is used, passed to the AFMLAttributeInheritanceStack
     * constructor when the stack is first created; it stays null when the no-argument constructor
     * is used.
     */
    private TextFormatterCompatibility formatter;
    /**
     * Created on the first call with DOCTYPE declarations disallowed and secure processing
     * enabled, then reused for every later parse on this instance.
     */
    private DocumentBuilder documentBuilder;
    /**
     * Built only once, on the first call, from whichever font source that call supplies; later
     * calls find it non-null and keep it, so their font arguments are not used to rebuild it.
     */
    private AFMLTree tree;
    /**
     * Holds the inherited formatting attributes while the tree is built: pushInheritable or
     * pushAll opens a level, the process* calls set values on the top level, getStackTop supplies
     * the attribute set handed to each new tree node, and pop closes the level. Every method here
     * assumes the pushes and pops pair up.
     */
    private AFMLAttributeInheritanceStack attributeStack;

    /**
     * Leaves formatter null, so the attribute stack is later created with a null formatter string.
     */
    public FormatXFAText()
    {
    }
    
    /**
     * The formatter given here only takes effect if no call has created the attribute stack yet,
     * which is always the case right after construction.
     */
    public FormatXFAText(TextFormatterCompatibility formatter)
    {
        this.formatter = formatter;
    }

    /**
     * Formats one panel using a PDFFontSet as the default font source. The single default style is
     * wrapped in a one-element array and the chained panel count is fixed at 1. The font-set
     * branch of the tree construction is taken only when this is the first call on the instance.
     */
    public FormatXFAResultInfo processXFAText
        (final String defaultStyle,
         final String inputStyle,
         final InputStream xmlInputStream,
         final Object context,
         final PDFFontSet defaultTextFont)
        throws ParserConfigurationException,
               SAXException,
               IOException,
               FormattingException,
               AGMException,
               FontException,
               AFMLExceptionInvalidParameter,
               AFMLExceptionUnsupportedFeature,
               PDFFontException,
               PDFInvalidParameterException
    {
        FormatXFAResultInfo result;
        String[] defaultStyles = new String[1];
        defaultStyles[0] = defaultStyle;
        result = internalProcessXFAText(defaultStyles, 1,
                                             inputStyle, xmlInputStream,
                                             defaultTextFont, null, null);
        if (context != null)
        {
            // Draws the formatted region at offset 0,0 into the caller's context; with a null
            // context the caller gets the formatted result without anything being drawn.
            result.renderRegion(context, 0, 0);
        }
        return result;
    }

    /**
     * Same flow as processXFAText, but supplies a preferred Font and a FallbackFontSet in place of
     * a PDFFontSet. Passing null for the font set makes the tree constructor take the
     * preferred-font branch, provided the tree has not been built by an earlier call.
     */
    public FormatXFAResultInfo processPlainText
        (final String defaultStyle,
         final String inputStyle,
         final InputStream xmlInputStream,
         final Object context,
         final Font defaultTextFont,
         final FallbackFontSet defaultFallbackFontSet)
        throws ParserConfigurationException,
               SAXException,
               IOException,
               FormattingException,
               AGMException,
               FontException,
               AFMLExceptionInvalidParameter,
               AFMLExceptionUnsupportedFeature,
               PDFFontException,
               PDFInvalidParameterException
    {
        FormatXFAResultInfo result;
        String[] defaultStyles = new String[1];
        defaultStyles[0] = defaultStyle;
        // The third argument is null on purpose, so the PDFFontSet branch is skipped and the
        // preferred and fallback fonts are used instead.
        result = internalProcessXFAText(defaultStyles, 1,
                                             inputStyle, xmlInputStream,
                                             null, defaultTextFont, defaultFallbackFontSet);
        if (context != null)
        {
            result.renderRegion(context, 0, 0);
        }
        return result;
    }
    
    /**
     * Formats text across several chained panels, one per entry in defaultStyles, and returns
     * without rendering. The array length sets how many panels and master references are built,
     * while chainedPanelCount is passed unchanged to formatAll; this method does not check the two
     * against each other.
     */
    public FormatXFAResultInfo processChainedPanelSet
        (final String[] defaultStyles,
         final int chainedPanelCount,
         final String inputStyle, 
         final InputStream xmlInputStream,
         final PDFFontSet defaultTextFont)
        throws ParserConfigurationException,
               SAXException,
               IOException,
               FormattingException,
               AGMException,
               FontException,
               AFMLExceptionInvalidParameter,
               AFMLExceptionUnsupportedFeature, 
               PDFFontException
    {
        FormatXFAResultInfo result;
        result = internalProcessXFAText(defaultStyles, chainedPanelCount,
                                             inputStyle, xmlInputStream,
                                             defaultTextFont, null, null);
        return result;
    }
    
    /**
     * Builds and formats the tree in a fixed order: parse, set base defaults, build the tree if
     * needed, then add the shared, layout, master-sequencing and binding data, then the content,
     * and finally format. defaultStyles must hold at least one entry, because index 0 is read
     * unconditionally. The method returns null only when tree is still null at the end.
     */
    private FormatXFAResultInfo internalProcessXFAText
        (final String[] defaultStyles,
         final int chainedPanelCount,
         final String inputStyle,
         final InputStream xmlInputStream,
         final PDFFontSet defaultTextFont,
         final Font defaultTextPreferredFont,
         final FallbackFontSet defaultTextFallbackFonts)
        throws ParserConfigurationException,
               SAXException,
               IOException,
               FormattingException,
               AGMException,
               FontException,
               AFMLExceptionInvalidParameter,
               AFMLExceptionUnsupportedFeature,
               PDFFontException
    {
        FormatXFAResultInfo result = null;
        AFMLTreeNode_Element sharedDataNode;
        AFMLTreeNode_Element layoutDataNode;
        AFMLTreeNode_Element rootNode;
        AFMLTreeNode_Element masterDataNode;
        AFMLTreeNode_Element bindingDataNode;
        AFMLTreeNode_Element panelNode;
        AFMLTreeNode_Element typeNode;
        AFMLTreeNode_Element alternativesNode;
        AFMLTreeNode_Element tableNode;
        AFMLTreeNode_Element componentNode;
        AFMLTreeNode_Element sourceListNode;
        AFMLTreeNode_Element targetListNode;
        // The parser is configured once per instance; the features are set on the factory, so they
        // apply to every DocumentBuilder it creates here.
        if (this.documentBuilder == null)
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this parser feature enabled, any input that contains a DOCTYPE declaration
            // fails in parse with a SAXException instead of producing a document. For this reason
            // the DocumentType and Entity branches of appendNode are not expected to be reached.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            this.documentBuilder = factory.newDocumentBuilder();
        }
        // Reads the whole stream into a DOM. If parse throws, the close on the next line is
        // skipped and the stream is left open for the caller.
        Document domDocument = this.documentBuilder.parse(xmlInputStream);
        // The stream is closed here after a successful parse, so callers must not reuse it after
        // this method returns.
        xmlInputStream.close();
        if (domDocument != null)
        {
            // The document element is the content root; it is appended under the page sequence
            // near the end of this method, so its tag must be one of those accepted by
            // appendElement, such as body or StyledText.
            Element xdp = domDocument.getDocumentElement();
            if (attributeStack == null)
            {
                // Converts the optional formatter to a string for the stack constructor; null is
                // passed through when there is no formatter.
                String formatter = (this.formatter != null) ? this.formatter.toString() : null;
                attributeStack = new AFMLAttributeInheritanceStack(formatter);
            }
            // Opens the base level of the stack. It stays open for the whole build and is the last
            // level popped, just before the size check.
            attributeStack.pushInheritable();
            // Each listed attribute on the base level is set to "-default-", so the level starts
            // from the defaults rather than from anything left over from an earlier call. The only
            // exceptions are the two justification maximums, which get fixed values below.
            attributeStack.processAttributeBackgroundColor            ("-default-");
            attributeStack.processAttributeBaselineShift              ("-default-");
            attributeStack.processAttributeBidiDirection              ("-default-");
            attributeStack.processAttributeBidiInternalLevel          ("-default-");
            attributeStack.processAttributeBidiUnicodeBidi            ("-default-");
            attributeStack.processAttributeBlockProgressionDimension_Shorthand("-default-");
            attributeStack.processAttributeBlockVAlign                ("-default-");
            attributeStack.processAttributeBorder_Shorthand           ("-default-");
            attributeStack.processAttributeFontFamily                 ("-default-");
            attributeStack.processAttributeFontForceMonospacePitch    ("-default-");
            attributeStack.processAttributeFontSize                   ("-default-");
            attributeStack.processAttributeFontStretch                ("-default-");
            attributeStack.processAttributeFontStyle                  ("-default-");
            attributeStack.processAttributeFontVariant                ("-default-");
            attributeStack.processAttributeFontWeight                 ("-default-");
            attributeStack.processAttributeGraphic_GraphicContentHeight("-default-");
            attributeStack.processAttributeGraphic_GraphicContentWidth ("-default-");
            attributeStack.processAttributeGraphic_GraphicScaleToFitStrategy("-default-");
            attributeStack.processAttributeGraphic_GraphicScaleToFitEnable("-default-");
            attributeStack.processAttributeGraphic_GraphicScaleToFitMaximum("-default-");
            attributeStack.processAttributeGraphic_GraphicScaleToFitMinimum("-default-");
            attributeStack.processAttributeGraphic_GraphicScalingAllowedHeightFactors("-default-");
            attributeStack.processAttributeGraphic_GraphicScalingAllowedWidthFactors("-default-");
            attributeStack.processAttributeGraphic_GraphicScalingAspectRatio("-default-");
            attributeStack.processAttributeGraphic_GraphicScalingMethod("-default-");
            attributeStack.processAttributeGraphic_GraphicSource       ("-default-");
            attributeStack.processAttributeGraphic_GraphicSourcePage   ("-default-");
            attributeStack.processAttributeIndentStart                ("-default-");
            attributeStack.processAttributeIndentEnd                  ("-default-");
            attributeStack.processAttributeIndentFirst                ("-default-");
            attributeStack.processAttributeInlineProgressionDimension_Shorthand("-default-");
            attributeStack.processAttributeInlineText_SmallCapsPresetMethod("-default-");
            attributeStack.processAttributeInlineText_SmallCapsPresetSize("-default-");
            attributeStack.processAttributeInlineText_SubscriptPresetMethod("-default-");
            attributeStack.processAttributeInlineText_SubscriptPresetShift("-default-");
            attributeStack.processAttributeInlineText_SubscriptPresetSize("-default-");
            attributeStack.processAttributeInlineText_SuperscriptPresetMethod("-default-");
            attributeStack.processAttributeInlineText_SuperscriptPresetShift("-default-");
            attributeStack.processAttributeInlineText_SuperscriptPresetSize("-default-");
            attributeStack.processAttributeJustificationLetterspacing_Shorthand("-default-");
            // Caps justification letter spacing at 0.2em instead of the default; for a 10pt font
            // that allows at most 0.2 × 10 = 2pt of extra space per letter.
            String maxPermissibleLetterSpace = "0.2em";
            attributeStack.processAttributeJustificationLetterspacingMaximum(maxPermissibleLetterSpace);
            attributeStack.processAttributeJustificationStrategy      ("-default-");
            attributeStack.processAttributeJustificationWordspacing_Shorthand("-default-");
            // Caps justification word spacing at 4.0em; for a 10pt font that allows at most 4.0 ×
            // 10 = 40pt of extra space per word gap.
            String maxPermissibleWordSpace = "4.0em";
            attributeStack.processAttributeJustificationWordspacingMaximum(maxPermissibleWordSpace);
            attributeStack.processAttributeLeaderLength_Shorthand     ("-default-");
            attributeStack.processAttributeLeaderPattern_Shorthand    ("-default-");
            attributeStack.processAttributeLineHeight_Shorthand       ("-default-");
            attributeStack.processAttributeLineHeightPrecedenceOverride("-default-");
            attributeStack.processAttributeLocaleCountry              ("-default-");
            attributeStack.processAttributeLocaleKeywords             ("-default-");
            attributeStack.processAttributeLocaleLanguage             ("-default-");
            attributeStack.processAttributeLocaleScript               ("-default-");
            attributeStack.processAttributeLocaleVariant              ("-default-");
            attributeStack.processAttributeMargin_Shorthand           ("-default-");
            attributeStack.processAttributeOverflow                   ("-default-");
            attributeStack.processAttributeCollapsibleTrailingSpaces  ("-default-");
            attributeStack.processAttributeDeleteTrailingSpaces       ("-default-");
            attributeStack.processAttributeIncludeTrailingSpacesToComputeFontSize("-default-");
            attributeStack.processAttributePadding_Shorthand          ("-default-");
            attributeStack.processAttributeReferenceOrientation       ("-default-");
            attributeStack.processAttributeSpaceAfter_Shorthand       ("-default-");
            attributeStack.processAttributeSpaceBefore_Shorthand      ("-default-");
            attributeStack.processAttributeSpaceEnd_Shorthand         ("-default-");
            attributeStack.processAttributeSpaceStart_Shorthand       ("-default-");
            attributeStack.processAttributeTabInterval                ("-default-");
            attributeStack.processAttributeTabStops_Shorthand         ("-default-");
            attributeStack.processAttributeTabStopIndex               ("-default-");
            attributeStack.processAttributeTextAlign                  ("-default-");
            attributeStack.processAttributeBlockVAlign                ("-default-");
            attributeStack.processAttributeTextDecoration_Shorthand   ("-default-");
            attributeStack.processAttributeTextFillColor              ("-default-");
            attributeStack.processAttributeTextStrokeColor            ("-default-");
            attributeStack.processAttributeTextLigatures              ("-default-");
            attributeStack.processAttributeWrapOption                 ("-default-");
            attributeStack.processAttributeWritingMode                ("-default-");
            attributeStack.processAttributeXMLSpace_Shorthand         ("-default-");
            attributeStack.processAttributeXFASpaceRun_Shorthand      ("-default-");
            attributeStack.processAttributeBelowBaselineAdjustmentFactor("-default-");
            // The first default style is processed before the caller's input style, so when both
            // set the same property, the input style's value is processed last. An empty
            // defaultStyles array throws ArrayIndexOutOfBoundsException here.
            attributeStack.processAttributeStyle(defaultStyles[0]);
            attributeStack.processAttributeStyle(inputStyle);
            // The tree's root attributes come from the base level as it stands on the first call,
            // with the defaults and both styles applied; later calls reuse the tree without
            // rebuilding it from their own styles.
            if (tree == null)
            {
                if (defaultTextFont != null)
                {
                    // defaultTextFont must be a PDFFontSetImpl, because the cast would fail for
                    // any other PDFFontSet; its CSS 2.0 font set becomes the tree's font source.
                    tree = new AFMLTree(
                        attributeStack.getStackTop(),
                        ((PDFFontSetImpl)defaultTextFont).getCSS20FontSet());
                }
                else if ((defaultTextPreferredFont != null) || (defaultTextFallbackFonts != null))
                {
                    // Reached when there is no font set but at least one of the preferred font or
                    // fallback set is given; the other one may be null.
                    tree = new AFMLTree(
                        attributeStack.getStackTop(),
                        defaultTextPreferredFont,
                        defaultTextFallbackFonts);
                }
                else
                {
                    // Reported when none of the three font sources is provided and no tree exists
                    // yet from an earlier call.
                    AFMLAnomalies.AFMLErrorStop("FormatXFAText can't construct an AFMLTree, " +
                                                "because no CSS20FontSet, PlainTextPreferredFont, " +
                                                "or PlainTextFallbackFontSet was provided");
                }
            }      
            // A tree kept from an earlier call gets a new set of data nodes appended to the same
            // root, since nothing is removed from it here.
            rootNode = tree.getRootNode();
            // the shared data node holds the default property set
            attributeStack.pushInheritable();
            // The shared data node takes a snapshot of a fresh inheritable level that has no
            // attributes of its own set.
            sharedDataNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.SharedData_Data, attributeStack.getStackTop());
            // Both flags passed to addLastChildNode are the same ones that appendElement names
            // needsCleanForAppend and disableViewport; every call in this file passes false for
            // both.
            rootNode.addLastChildNode(sharedDataNode, false, false);
            attributeStack.pushInheritable();
            // The input style is applied a second time on this nested level, so the property set
            // named "default-properties" carries it.
            attributeStack.processAttributeStyle(inputStyle);
            attributeStack.processAttributePropertySetName("default-properties");
            sharedDataNode.addLastChildNode(            
                new AFMLTreeNode_Element(AFMLTreeNode__TypeId.SharedData_PropertySet, attributeStack.getStackTop()),
                false, false);
            // These two pops close the property-set level and the shared-data level, leaving only
            // the base level on the stack before the layout data is built.
            attributeStack.pop();
            attributeStack.pop();
            // the layout data contains all layout information     
            attributeStack.pushInheritable();
            // The layout-data level opened just above stays open through the whole panel loop and
            // is closed only by the pop after the loop.
            layoutDataNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Layout_Data, attributeStack.getStackTop());
            rootNode.addLastChildNode(layoutDataNode, false, false);
            // one panel per default style, each holding a positioned region inside the panel's padding
            for (int panelIndex = 0; panelIndex < defaultStyles.length; ++panelIndex)
            {
                // Panel level: box attributes are first reset, then the panel's own default style
                // is applied, and then margin, padding, background and border are forced back to
                // defaults or 0pt. The panel node therefore carries the style's sizes but no
                // padding, margin, border or background of its own; the padding from the style is
                // applied to the region instead, as the offsets computed below.
                attributeStack.pushInheritable();
                attributeStack.processAttributeBackgroundColor        ("-default-");
                attributeStack.processAttributeBorder_Shorthand        ("-default-");
                attributeStack.processAttributeBlockProgressionDimension_Shorthand("-default-");
                attributeStack.processAttributeInlineProgressionDimension_Shorthand("-default-");
                attributeStack.processAttributeMargin_Shorthand        ("-default-");
                attributeStack.processAttributeOverflow                ("-default-");
                attributeStack.processAttributeReferenceOrientation    ("-default-");
                attributeStack.processAttributeWritingMode             ("-default-");
                attributeStack.processAttributePaddingAfter            ("-default-");
                attributeStack.processAttributePaddingStart            ("-default-");
                attributeStack.processAttributePaddingEnd              ("-default-");
                attributeStack.processAttributePaddingBefore           ("-default-");
                // The style is applied once per panel; defaultStyles[panelIndex] lines up with the
                // master name built below, so panel i gets suffix i + 1.
                attributeStack.processAttributeStyle(defaultStyles[panelIndex]);
                attributeStack.processAttributeMargin_Shorthand         ("-default-");
                // The padding is set to 0pt after the style is applied, so this value is the last
                // one processed for padding on the panel level.
                attributeStack.processAttributePaddingAfter            ("0.0pt");
                attributeStack.processAttributePaddingStart            ("0.0pt");
                attributeStack.processAttributePaddingEnd              ("0.0pt");
                attributeStack.processAttributePaddingBefore           ("0.0pt");
                attributeStack.processAttributeBackgroundColor          ("-default-");
                attributeStack.processAttributeBorder_Shorthand         ("-default-");
                
                // With one style the name has no suffix; with, for example, three styles the
                // panels become "PDF-rich-form-field-panel-1", "-2" and "-3". These names must
                // match the master references built in the sequencing section below.
                if (defaultStyles.length == 1)
                {
                    attributeStack.processAttributeMasterName("PDF-rich-form-field-panel");
                }
                else
                {
                    attributeStack.processAttributeMasterName("PDF-rich-form-field-panel-" + (panelIndex + 1));
                }

                // The panel node takes its attributes from the current stack top, so it must be
                // created after all of the panel attribute calls above.
                panelNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.LayoutRegion_Panel,  attributeStack.getStackTop());
                // Panels are appended in array order, so the first style becomes the first panel
                // under the layout data.
                layoutDataNode.addLastChildNode(panelNode, false, false);
                // append region under this master
                attributeStack.pushInheritable();
                // Region level: the attributes are reset to defaults, and the panel's style is
                // then applied again so that the padding and dimension values read below come from
                // the style rather than from the zeroed panel padding.
                attributeStack.processAttributeBackgroundColor          ("-default-");
                attributeStack.processAttributeBorder_Shorthand         ("-default-");
                attributeStack.processAttributeBlockProgressionDimension_Shorthand("-default-");
                attributeStack.processAttributeInlineProgressionDimension_Shorthand("-default-");
                attributeStack.processAttributeMargin_Shorthand         ("-default-");
                attributeStack.processAttributeOverflow                 ("-default-");
                attributeStack.processAttributeReferenceOrientation    ("-default-");
                attributeStack.processAttributePaddingAfter            ("-default-");
                attributeStack.processAttributePaddingStart             ("-default-");
                attributeStack.processAttributePaddingEnd               ("-default-");
                attributeStack.processAttributePaddingBefore            ("-default-");
                attributeStack.processAttributeStyle(defaultStyles[panelIndex]);
                // the region is inset by the panel's padding
                double paddingAfterValue = 0.0;               
                // Looks up the resolved after-padding on the current top level, which has just had
                // the panel's style applied to it.
                AFMLAttribute__Abstract paddingAfterAttribute = attributeStack.getAttributeFromStackTop(
                    AFMLAttribute__TypeId.Area_PaddingAfterOptimum);
                if (paddingAfterAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
                {
                    paddingAfterValue = ((AFMLAttribute_Length)paddingAfterAttribute).getLength();
                }
                
                double paddingBeforeValue = 0.0;
               
                // The before-padding becomes the region's top offset below, and also reduces the
                // region height.
                AFMLAttribute__Abstract paddingBeforeAttribute = attributeStack.getAttributeFromStackTop(
                    AFMLAttribute__TypeId.Area_PaddingBeforeOptimum);
                if (paddingBeforeAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
                {
                    paddingBeforeValue = ((AFMLAttribute_Length)paddingBeforeAttribute).getLength();
                }

                double paddingEndValue = 0.0;
                // The end-padding is subtracted from the region width, together with the start
                // padding.
                AFMLAttribute__Abstract paddingEndAttribute = attributeStack.getAttributeFromStackTop(
                    AFMLAttribute__TypeId.Area_PaddingEndOptimum);
                if (paddingEndAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
                {
                    paddingEndValue = ((AFMLAttribute_Length)paddingEndAttribute).getLength();
                }

                double paddingStartValue = 0.0;
                // The start-padding becomes the region's left offset below, and also reduces the
                // region width.
                AFMLAttribute__Abstract paddingStartAttribute = attributeStack.getAttributeFromStackTop(
                    AFMLAttribute__TypeId.Area_PaddingStartOptimum);
                if (paddingStartAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
                {
                    paddingStartValue = ((AFMLAttribute_Length)paddingStartAttribute).getLength();
                }

                // The panel height, read as the block-progression dimension, falls back to 0.0
                // when it is not a length.
                double panelBlockProgressionDimesionValue = 0.0;
                AFMLAttribute__Abstract panelBlockProgressionDimensionAttribute = attributeStack.getAttributeFromStackTop(
                    AFMLAttribute__TypeId.Layout_BlockProgressionDimensionOptimum);
                if (panelBlockProgressionDimensionAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
                {
                    panelBlockProgressionDimesionValue = 
                        ((AFMLAttribute_Length)panelBlockProgressionDimensionAttribute).getLength();
                }
                // The region height is the panel height minus the before and after padding,
                // clamped. For example, 100pt with 4pt before and 6pt after gives 90pt; 8pt with
                // 5pt and 5pt gives -2pt, which clamps to 0.0.
                panelBlockProgressionDimesionValue = 
                    clampToTolerance(panelBlockProgressionDimesionValue - (paddingBeforeValue + paddingAfterValue));

                double inlineProgressionDimensionValue = 0.0;
                AFMLAttribute__Abstract inlineProgressionDimensionAttribute = attributeStack.getAttributeFromStackTop(
                    AFMLAttribute__TypeId.Layout_InlineProgressionDimensionOptimum);
                if (inlineProgressionDimensionAttribute.getAttributeClassId() == AFMLAttribute__ClassId.AttributeClassId_Length)
                {
                    inlineProgressionDimensionValue = 
                        ((AFMLAttribute_Length)inlineProgressionDimensionAttribute).getLength();
                }
                // The region width is the panel width minus the start and end padding. For
                // example, 200pt with 2pt on each side gives 196pt; any result below 0.001 becomes
                // 0.0.
                inlineProgressionDimensionValue = 
                    clampToTolerance(inlineProgressionDimensionValue - (paddingStartValue + paddingEndValue));

                // The region gets orientation 0, a top offset equal to the before padding and a
                // left offset equal to the start padding. For example, a before padding of 4.0 is
                // written as "4.0pt" by Double.toString.
                attributeStack.processAttributeReferenceOrientation("0");
                attributeStack.processAttributeAbsolutePositionTop_Shorthand(Double.toString(paddingBeforeValue) + "pt");
                attributeStack.processAttributeAbsolutePositionLeft_Shorthand(Double.toString(paddingStartValue) + "pt");
                // Because of the clamp, the dimension is either 0.0 or at least 0.001, and
                // Double.toString writes such values in plain decimal form up to 10^7, for example
                // "90.0pt".
                attributeStack.processAttributeBlockProgressionDimension_Shorthand(Double.toString(panelBlockProgressionDimesionValue) + "pt");
                attributeStack.processAttributeInlineProgressionDimension_Shorthand(Double.toString(inlineProgressionDimensionValue) + "pt");
                // "xfa" is the region that the binding target references and into which the flow
                // named "xfa" from body or StyledText is placed.
                attributeStack.processAttributeRegionName("xfa");
           
                // The positioned region is created from the region level and is the panel's only
                // child.
                panelNode.addLastChildNode(
                    new AFMLTreeNode_Element(AFMLTreeNode__TypeId.LayoutRegion_PositionedMinimal,
                                             attributeStack.getStackTop()),
                    false, false);
                // These two pops close the region level and the panel level, leaving the
                // layout-data level open for the next panel.
                attributeStack.pop();
                attributeStack.pop();
            }

            // Closes the layout-data level, so the stack is back to the base level before the
            // sequencing data is built.
            attributeStack.pop();
            
            // the master sequencing data consists of a single rule for iterating over the cycle of panels
            attributeStack.pushInheritable();
            // The master-sequencing data node takes a snapshot of a fresh inheritable level above
            // the base level.
            masterDataNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.MasterSequencing_Data, attributeStack.getStackTop());
            rootNode.addLastChildNode(masterDataNode, false, false);
            attributeStack.pushInheritable();
            // The sequencing rule is named "PDF-rich-form-field-sequence"; the page sequence at
            // the end refers to it by this name.
            attributeStack.processAttributeMasterName("PDF-rich-form-field-sequence");
            typeNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.MasterSequencing_MasterSequencingRule, attributeStack.getStackTop());
            masterDataNode.addLastChildNode(typeNode, false, false);
            // A single style produces one single reference to the unsuffixed panel name; several
            // styles produce repeatable alternatives with one reference per numbered panel.
            if (defaultStyles.length == 1)
            {
                // add single master rule here
                attributeStack.pushInheritable();
                // The reference name must match the master name given to the single panel in the
                // layout loop.
                attributeStack.processAttributeMasterNameReference("PDF-rich-form-field-panel");
                typeNode.addLastChildNode(new AFMLTreeNode_Element(AFMLTreeNode__TypeId.MasterSequencing_MasterSingleReference, attributeStack.getStackTop()), false, false);
                attributeStack.pop();
            }
            else
            {
                // add multi master rule here
                attributeStack.pushInheritable();
                // The alternatives node holds one conditional reference per style, added in array
                // order.
                alternativesNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.MasterSequencing_MasterRepeatableAlternatives, attributeStack.getStackTop());
                typeNode.addLastChildNode(alternativesNode, false, false);
                for (int panelIndex = 0; panelIndex < defaultStyles.length; ++panelIndex)
                {
                    // add reference to next panel here
                    attributeStack.pushInheritable();
                    // Each reference also carries its style; its name is built with the same
                    // 1-based suffix as the panel, so reference i points to panel i + 1.
                    attributeStack.processAttributeStyle(defaultStyles[panelIndex]);
                    attributeStack.processAttributeMasterNameReference("PDF-rich-form-field-panel-" + (panelIndex + 1));
                    alternativesNode.addLastChildNode(new AFMLTreeNode_Element(AFMLTreeNode__TypeId.MasterSequencing_MasterConditionalAlternativeReference, attributeStack.getStackTop()), false, false);
                    attributeStack.pop();
                }           
                // Closes the alternatives level; the rule level and the master-data level are
                // closed on the next two lines.
                attributeStack.pop();
            }
            // Closes the rule level, and the next pop closes the master-data level, so only the
            // base level remains before the binding data is built.
            attributeStack.pop();
            attributeStack.pop();
            // the binding data consists of a single sequencing run
            attributeStack.pushInheritable();
            // The binding data level stays open until after the page sequence, which is added as a
            // second child of this node.
            bindingDataNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Binding_Data, attributeStack.getStackTop());
            rootNode.addLastChildNode(bindingDataNode, false, false);
            attributeStack.pushInheritable();
            // The assignment table is named "PDF-rich-form-field-assignment"; the page sequence
            // refers to it by this name.
            attributeStack.processAttributeFlowAssignmentTableName("PDF-rich-form-field-assignment");
            tableNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Binding_FlowAssignmentTable, attributeStack.getStackTop());
            bindingDataNode.addLastChildNode(tableNode, false, false);
            attributeStack.pushInheritable();
            // Inside the table, one assignment component holds a source list and a target list as
            // its two children.
            componentNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Binding_FlowAssignmentComponent, attributeStack.getStackTop());
            tableNode.addLastChildNode(componentNode, false, false);
            attributeStack.pushInheritable();
            sourceListNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Binding_FlowAssignmentSourceListComponent, attributeStack.getStackTop());
            componentNode.addLastChildNode(sourceListNode, false, false);
            attributeStack.pushInheritable();
            // The source specifier names the flow "xfa", which is the flow name that appendElement
            // sets on body and StyledText elements.
            attributeStack.processAttributeFlowNameReference("xfa");
            sourceListNode.addLastChildNode(new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Binding_FlowAssignmentSourceSpecifierComponent, attributeStack.getStackTop()), false, false);
            // These two pops close the source specifier and source list levels, leaving the
            // component level open for the target list.
            attributeStack.pop();
            attributeStack.pop();
            attributeStack.pushInheritable();
            targetListNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Binding_FlowAssignmentTargetListComponent, attributeStack.getStackTop());
            componentNode.addLastChildNode(targetListNode, false, false);
            attributeStack.pushInheritable();
            // The target is region "xfa", the name given to the positioned region inside every
            // panel, on any page ordinal within the sequence.
            attributeStack.processAttributeRegionNameReference("xfa");
            attributeStack.processAttributePageOrdinalWithinSequence("any");
            targetListNode.addLastChildNode(new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Binding_FlowAssignmentTargetSpecifierComponent, attributeStack.getStackTop()), false, false);
            // These four pops close the target specifier, target list, component and table levels,
            // leaving the binding-data level open.
            attributeStack.pop();
            attributeStack.pop();
            attributeStack.pop();
            attributeStack.pop();
            // The page-sequence level opened here stays open while the document content is
            // appended, so every content node inherits from it.
            attributeStack.pushInheritable();
            // the page sequence holds the formatted content
            attributeStack.processAttributeMasterNameReference("PDF-rich-form-field-sequence");
            // Ties the page sequence to the sequencing rule and the assignment table by the names
            // given to them above.
            attributeStack.processAttributeFlowAssignmentTableNameReference("PDF-rich-form-field-assignment");
            attributeStack.processAttributeSequenceInitialPageNumber("-default-");
            attributeStack.processAttributeSequenceForcePageCount("-default-");
            // typeNode is reused here for the page sequence, which is the parent of all the
            // converted content.
            typeNode = new AFMLTreeNode_Element(AFMLTreeNode__TypeId.Binding_PageSequence, attributeStack.getStackTop());
            bindingDataNode.addLastChildNode(typeNode, false, false);
            if (xdp != null)
            {
                // Converts the document element and, recursively, all of its descendants into tree
                // nodes under the page sequence.
                appendNode(xdp, typeNode);
            }
            // These three pops close the page sequence, the binding data and the base level opened
            // at the start, in that order, which should leave the stack empty.
            attributeStack.pop();
            attributeStack.pop();
            attributeStack.pop();
    
            // A non-empty stack here means pushes and pops did not pair up somewhere during the
            // build; the report is followed by draining the stack.
            if (attributeStack.size() > 0) {
                AFMLAnomalies.AFMLErrorStop("internalProcessXFAText: DesignError -- Should never get here, stack should already be empty");
                // clean up any remaining entries
                while (attributeStack.size() > 0)
                {
                    // Popping the leftover levels means the next call on this instance starts with
                    // an empty stack.
                    attributeStack.pop();
                }
            }
        }
        // If parsing returned no document but a tree exists from an earlier call, that tree is
        // still formatted and returned.
        if (tree != null)
        {
            // Lays out the whole tree across the given number of chained panels; the result object
            // wraps the same tree.
            tree.formatAll(chainedPanelCount);
            result = new FormatXFAResultInfo(tree);
        }
        return result;
    }

    /**
     * Dispatches one DOM node by its runtime type. The order of the checks matters, because
     * CDATASection is a subtype of Text, and both Text and Comment are subtypes of CharacterData;
     * CDATA must be tested before Text, and the plain CharacterData branch only catches what is
     * left. Elements, text and CDATA add nodes, while notations, processing instructions and
     * comments are dropped.
     */
    private void appendNode(
        final Node domNode,
        final AFMLTreeNode__Abstract parent)
        throws
        UnsupportedFontException,
        InvalidFontException,
        FontLoadingException,
        AFMLExceptionInvalidParameter,
        AFMLExceptionUnsupportedFeature
    {
        // A full document node is not expected, because internalProcessXFAText passes the document
        // element rather than the document itself.
        if (domNode instanceof Document)
        {
            /* shouldn't get here */
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM Document node");
        }
        else if (domNode instanceof DocumentFragment)
        {
            /* shouldn't get here */
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM DocumentFragment node");
        }
        else if (domNode instanceof DocumentType)
        {
            /* shouldn't get here */
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM DocumentType node");
        }
        else if (domNode instanceof Entity)
        {
            /* shouldn't get here */
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM Entity node");
        }
        else if (domNode instanceof Element)
        {
            // Opens an inheritable level so that the element's own attributes apply to it and its
            // descendants, and are discarded by the pop once its subtree is done.
            attributeStack.pushInheritable();
            appendElement((Element)domNode, parent);
            attributeStack.pop();
        }
        else if (domNode instanceof Attr)
        {
            /* shouldn't get here */
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM Attr node");
        }
        else if (domNode instanceof EntityReference)
        {
            /* shouldn't get here */
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM EntityReference node");
        }
        else if (domNode instanceof Notation)
        {
            // Notations produce no tree node and do not touch the stack.
            ; // ignore notations
        }
        else if (domNode instanceof ProcessingInstruction)
        {
            ; // ignore processingInstructions
        }
        else if (domNode instanceof CDATASection)
        {
            // Text-like nodes use pushAll rather than pushInheritable, and the text node is built
            // from that level's stack top.
            attributeStack.pushAll();
            appendCDATA((CDATASection)domNode, parent);
            attributeStack.pop();
        }
        else if (domNode instanceof Text)
        {
            // The DOM text is rewritten in place before it is appended, so the DOM node's data no
            // longer holds the original string afterwards.
            try
            {
                ((Text)domNode).setData(XMLUtils.convertXMLStringToString(((Text)domNode).getData()));
            }
            catch (PDFInvalidXMLException e)
            {
                // Reported when the conversion rejects a character beyond the Unicode range.
                AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- XML character is bigger than allowed in Unicode.");
            }
            attributeStack.pushAll();
            appendText((Text)domNode, parent);
            attributeStack.pop();
        }
        else if (domNode instanceof Comment)
        {
            // Comments produce no tree node, so text on either side of a comment becomes two
            // separate text nodes.
            ; // ignore comments
        }
        else if (domNode instanceof CharacterData)
        {
            /* shouldn't get here */
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM CharacterData node");
        }
        else
        {
            /* shouldn't get here */
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Unknown node type");
        }
    }

    /**
     * Maps one XML attribute onto the matching stack setter on the current top level. Names are
     * compared case-insensitively, several aliases often lead to one setter, and a name that
     * matches no branch is ignored without any report. The raw value string is passed unchanged,
     * and the setter is left to parse it.
     */
    private void applyAttribute(Attr domAttr)
        throws AFMLExceptionInvalidParameter, AFMLExceptionUnsupportedFeature
    {
        String attributeNameText = domAttr.getNodeName();
        String attributeValueText = domAttr.getNodeValue();
        // Namespace declarations and version markers carry no formatting and are skipped.
        if (attributeNameText.equalsIgnoreCase("xmlns")
            || attributeNameText.equalsIgnoreCase("xmlns:xfa")
            || attributeNameText.equalsIgnoreCase("xfaAPIVersion")
            || attributeNameText.equalsIgnoreCase("xfa:spec"))
        {
            // no-op
        }
        else if (attributeNameText.equalsIgnoreCase("space")
            || attributeNameText.equalsIgnoreCase("xml-space")
            || attributeNameText.equalsIgnoreCase("xml:space"))
        {
            attributeStack.processAttributeXMLSpace_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("xfa:spacerun")
            || attributeNameText.equalsIgnoreCase("xfa-spacerun"))
        {
            attributeStack.processAttributeXFASpaceRun_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("xml:lang")
             || attributeNameText.equalsIgnoreCase("xml-lang")
             || attributeNameText.equalsIgnoreCase("lang")
             || attributeNameText.equalsIgnoreCase("locale"))
        {
             attributeStack.processAttributeLocale_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("style"))
        {
            attributeStack.processAttributeStyle(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("language")
            || attributeNameText.equalsIgnoreCase("locale-language")
            || attributeNameText.equalsIgnoreCase("locale.language"))
        {
            attributeStack.processAttributeLocaleLanguage(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("country")
            || attributeNameText.equalsIgnoreCase("locale-country")
            || attributeNameText.equalsIgnoreCase("locale.country"))
        {
            attributeStack.processAttributeLocaleCountry(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("script")
            || attributeNameText.equalsIgnoreCase("locale-script")
            || attributeNameText.equalsIgnoreCase("locale.script"))
        {
            attributeStack.processAttributeLocaleScript(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("locale-variant")
            || attributeNameText.equalsIgnoreCase("locale.variant"))
        {
            attributeStack.processAttributeLocaleVariant(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("locale-keywords")
            || attributeNameText.equalsIgnoreCase("locale.keywords"))
        {
            attributeStack.processAttributeLocaleKeywords(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("color"))
        {
            attributeStack.processAttributeTextFillColor(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("background-color"))
        {
            attributeStack.processAttributeBackgroundColor(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border"))
        {
            attributeStack.processAttributeBorder_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-after"))
        {
            attributeStack.processAttributeBorderAfter_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-after-color"))
        {
            attributeStack.processAttributeBorderAfterColor(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-after-style"))
        {
            attributeStack.processAttributeBorderAfterStyle(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-after-thickness"))
        {
            attributeStack.processAttributeBorderAfterThickness(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-before"))
        {
            attributeStack.processAttributeBorderBefore_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-before-color"))
        {
            attributeStack.processAttributeBorderBeforeColor(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-before-style"))
        {
            attributeStack.processAttributeBorderBeforeStyle(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-before-thickness"))
        {
            attributeStack.processAttributeBorderBeforeThickness(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-end"))
        {
            attributeStack.processAttributeBorderEnd_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-end-color"))
        {
            attributeStack.processAttributeBorderEndColor(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-end-style"))
        {
            attributeStack.processAttributeBorderEndStyle(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-end-thickness"))
        {
            attributeStack.processAttributeBorderEndThickness(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-start"))
        {
            attributeStack.processAttributeBorderStart_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-start-color"))
        {
            attributeStack.processAttributeBorderStartColor(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-start-style"))
        {
            attributeStack.processAttributeBorderStartStyle(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("border-start-thickness"))
        {
            attributeStack.processAttributeBorderStartThickness(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("direction"))
        {
            attributeStack.processAttributeBidiDirection(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("unicode-bidi"))
        {
            attributeStack.processAttributeBidiUnicodeBidi(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("font"))
        {
            attributeStack.processAttributeFont_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("font-family"))
        {
            attributeStack.processAttributeFontFamily(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("font-force-monospace-pitch"))
        {
            attributeStack.processAttributeFontForceMonospacePitch(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("font-size"))
        {
            attributeStack.processAttributeFontSize(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("font-stretch"))
        {
            attributeStack.processAttributeFontStretch(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("font-style"))
        {
            attributeStack.processAttributeFontStyle(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("font-variant"))
        {
            attributeStack.processAttributeFontVariant(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("font-weight"))
        {
            attributeStack.processAttributeFontWeight(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("leader-pattern")
            || attributeNameText.equalsIgnoreCase("leader-style"))
        {
            attributeStack.processAttributeLeaderPattern_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("leader-length"))
        {
            attributeStack.processAttributeLeaderLength_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("leader-length.maximum"))
        {
            attributeStack.processAttributeLeaderLengthMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("leader-length.minimum"))
        {
            attributeStack.processAttributeLeaderLengthMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("leader-length.optimum"))
        {
            attributeStack.processAttributeLeaderLengthOptimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("margin"))
        {
            attributeStack.processAttributeMargin_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("margin-bottom"))
        {
            attributeStack.processAttributeMarginBottom(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("margin-left"))
        {
            attributeStack.processAttributeMarginLeft(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("margin-right"))
        {
            attributeStack.processAttributeMarginRight(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("margin-top"))
        {
            attributeStack.processAttributeMarginTop(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding"))
        {
            attributeStack.processAttributePadding_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding-after"))
        {
            attributeStack.processAttributePaddingAfter(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding-start"))
        {
            attributeStack.processAttributePaddingStart(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding-end"))
        {
            attributeStack.processAttributePaddingEnd(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding-before"))
        {
            attributeStack.processAttributePaddingBefore(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding-bottom"))
        {
            attributeStack.processAttributePaddingAfter(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding-left"))
        {
            attributeStack.processAttributePaddingStart(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding-right"))
        {
            attributeStack.processAttributePaddingEnd(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("padding-top"))
        {
            attributeStack.processAttributePaddingBefore(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("below-baseline-adjustment-factor"))
        {
            attributeStack.processAttributeBelowBaselineAdjustmentFactor(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("tab-interval"))
        {
            attributeStack.processAttributeTabInterval(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("tab-stops"))
        {
            attributeStack.processAttributeTabStops_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("text-align")
            || attributeNameText.equalsIgnoreCase("inline-align"))
        {
            attributeStack.processAttributeTextAlign(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("text-decoration"))
        {
            attributeStack.processAttributeTextDecoration_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("text-decoration.underline"))
        {
            attributeStack.processAttributeTextDecorationUnderline_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("text-decoration.overline"))
        {
            attributeStack.processAttributeTextDecorationOverline_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("text-decoration.line-through"))
        {
            attributeStack.processAttributeTextDecorationLineThrough_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("line-height"))
        {
            attributeStack.processAttributeLineHeight_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("line-height.maximum"))
        {
            attributeStack.processAttributeLineHeightMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("line-height.minimum"))
        {
            attributeStack.processAttributeLineHeightMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("line-height.optimum"))
        {
            attributeStack.processAttributeLineHeightOptimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("line-height.conditionality"))
        {
            attributeStack.processAttributeLineHeightConditionality(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("line-height.precedence"))
        {
            attributeStack.processAttributeLineHeightPrecedence(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("line-height-precedence-override"))
        {
            attributeStack.processAttributeLineHeightPrecedenceOverride(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("letterspacing"))
        {
            attributeStack.processAttributeJustificationLetterspacing_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("letterspacing.maximum"))
        {
            attributeStack.processAttributeJustificationLetterspacingMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("letterspacing.minimum"))
        {
            attributeStack.processAttributeJustificationLetterspacingMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("letterspacing.optimum"))
        {
            attributeStack.processAttributeJustificationLetterspacingOptimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("letterspacing.conditionality"))
        {
            attributeStack.processAttributeJustificationLetterspacingConditionality(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("letterspacing.precedence"))
        {
            attributeStack.processAttributeJustificationLetterspacingPrecedence(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("wordspacing"))
        {
            attributeStack.processAttributeJustificationWordspacing_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("wordspacing.maximum"))
        {
            attributeStack.processAttributeJustificationWordspacingMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("wordspacing.minimum"))
        {
            attributeStack.processAttributeJustificationWordspacingMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("wordspacing.optimum"))
        {
            attributeStack.processAttributeJustificationWordspacingOptimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("wordspacing.conditionality"))
        {
            attributeStack.processAttributeJustificationWordspacingConditionality(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("wordspacing.precedence"))
        {
            attributeStack.processAttributeJustificationWordspacingPrecedence(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("justification-strategy"))
        {
            attributeStack.processAttributeJustificationStrategy(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-after"))
        {
            attributeStack.processAttributeSpaceAfter_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-after.maximum"))
        {
            attributeStack.processAttributeSpaceAfterMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-after.minimum"))
        {
            attributeStack.processAttributeSpaceAfterMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-after.optimum"))
        {
            attributeStack.processAttributeSpaceAfterOptimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-after.conditionality"))
        {
            attributeStack.processAttributeSpaceAfterConditionality(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-after.precedence"))
        {
            attributeStack.processAttributeSpaceAfterPrecedence(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-before"))
        {
            attributeStack.processAttributeSpaceBefore_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-before.maximum"))
        {
            attributeStack.processAttributeSpaceBeforeMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-before.minimum"))
        {
            attributeStack.processAttributeSpaceBeforeMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-before.optimum"))
        {
            attributeStack.processAttributeSpaceBeforeOptimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-before.conditionality"))
        {
            attributeStack.processAttributeSpaceBeforeConditionality(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-before.precedence"))
        {
            attributeStack.processAttributeSpaceBeforePrecedence(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-end"))
        {
            attributeStack.processAttributeSpaceEnd_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-end.maximum"))
        {
            attributeStack.processAttributeSpaceEndMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-end.minimum"))
        {
            attributeStack.processAttributeSpaceEndMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-end.optimum"))
        {
            attributeStack.processAttributeSpaceEndOptimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-end.conditionality"))
        {
            attributeStack.processAttributeSpaceEndConditionality(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-end.precedence"))
        {
            attributeStack.processAttributeSpaceEndPrecedence(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-start"))
        {
            attributeStack.processAttributeSpaceStart_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-start.maximum"))
        {
            attributeStack.processAttributeSpaceStartMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-start.minimum"))
        {
            attributeStack.processAttributeSpaceStartMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-start.optimum"))
        {
            attributeStack.processAttributeSpaceStartOptimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-start.conditionality"))
        {
            attributeStack.processAttributeSpaceStartConditionality(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("space-start.precedence"))
        {
            attributeStack.processAttributeSpaceStartPrecedence(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("start-indent")
            || attributeNameText.equalsIgnoreCase("indent-start"))
        {
            attributeStack.processAttributeIndentStart(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("end-indent")
            || attributeNameText.equalsIgnoreCase("indent-end"))
        {
            attributeStack.processAttributeIndentEnd(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("text-indent")
            || attributeNameText.equalsIgnoreCase("indent-first"))
        {
            attributeStack.processAttributeIndentFirst(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("text-valign")
            || attributeNameText.equalsIgnoreCase("display-align")
            || attributeNameText.equalsIgnoreCase("block-align"))
        {
            attributeStack.processAttributeBlockVAlign(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("vertical-align")
            || attributeNameText.equalsIgnoreCase("baseline-shift"))
        {
            attributeStack.processAttributeVerticalAlign_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("xfa-ligatures")
            || attributeNameText.equalsIgnoreCase("ligature-strategy")
            || attributeNameText.equalsIgnoreCase("text-ligatures"))
        {
            attributeStack.processAttributeTextLigatures(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("xfa-spacerun"))
        {
            attributeStack.processAttributeXFASpaceRun_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("xfa-tabcount"))
        {
            attributeStack.processAttributeTabStopIndex(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("wrap-option"))
        {
            attributeStack.processAttributeWrapOption(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("block-progression-dimension")
            || attributeNameText.equalsIgnoreCase("height")
            || attributeNameText.equalsIgnoreCase("page-height"))
        {
            attributeStack.processAttributeBlockProgressionDimension_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("inline-progression-dimension")
            || attributeNameText.equalsIgnoreCase("width")
            || attributeNameText.equalsIgnoreCase("page-width"))
        {
            attributeStack.processAttributeInlineProgressionDimension_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("overflow"))
        {
            attributeStack.processAttributeOverflow(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("collapsible-trailing-spaces"))
        {
            attributeStack.processAttributeCollapsibleTrailingSpaces(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("delete-trailing-spaces"))
        {
            attributeStack.processAttributeDeleteTrailingSpaces(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("include-trailing-spaces-to-compute-font-size"))
        {
            attributeStack.processAttributeIncludeTrailingSpacesToComputeFontSize(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("region-name"))
        {
            attributeStack.processAttributeRegionName(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("region-name-reference"))
        {
            attributeStack.processAttributeRegionNameReference(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("master-selector"))
        {
            attributeStack.processAttributeSelector_Shorthand(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("blank-or-not-blank"))
        {
            attributeStack.processAttributeSelectorBlankOrNotBlank(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("maximum-repeats"))
        {
            attributeStack.processAttributeSelectorMaximumRepeats(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("minimum-repeats"))
        {
            attributeStack.processAttributeSelectorMinimumRepeats(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("odd-or-even"))
        {
            attributeStack.processAttributeSelectorOddOrEven(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("odd-or-even-strategy"))
        {
            attributeStack.processAttributeSelectorOddOrEvenStrategy(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("page-position"))
        {
            attributeStack.processAttributeSelectorPagePosition(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("page-position-explicit"))
        {
            attributeStack.processAttributeSelectorPagePositionExplicit(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("page-position-strategy"))
        {
            attributeStack.processAttributeSelectorPagePositionStrategy(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("reference-orientation"))
        {
            attributeStack.processAttributeReferenceOrientation(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("writing-mode"))
        {
            attributeStack.processAttributeWritingMode(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("force-page-count"))
        {
            attributeStack.processAttributeSequenceForcePageCount(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("initial-page-number"))
        {
            attributeStack.processAttributeSequenceInitialPageNumber(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("external-destination"))
        {
            attributeStack.processAttributeUI_ExternalDestination(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-content-height"))
        {
            attributeStack.processAttributeGraphic_GraphicContentHeight(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-content-width"))
        {
            attributeStack.processAttributeGraphic_GraphicContentWidth(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-scale-to-fit-enable"))
        {
            attributeStack.processAttributeGraphic_GraphicScaleToFitEnable(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-scale-to-fit.maximum"))
        {
            attributeStack.processAttributeGraphic_GraphicScaleToFitMaximum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-scale-to-fit.minimum"))
        {
            attributeStack.processAttributeGraphic_GraphicScaleToFitMinimum(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-scale-to-fit-strategy"))
        {
            attributeStack.processAttributeGraphic_GraphicScaleToFitStrategy(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-scaling-allowed-height"))
        {
            attributeStack.processAttributeGraphic_GraphicScalingAllowedHeightFactors(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-scaling-allowed-width"))
        {
            attributeStack.processAttributeGraphic_GraphicScalingAllowedWidthFactors(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-scaling-aspect-ratio"))
        {
            attributeStack.processAttributeGraphic_GraphicScalingAspectRatio(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-scaling-method"))
        {
            attributeStack.processAttributeGraphic_GraphicScalingMethod(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-source"))
        {
            attributeStack.processAttributeGraphic_GraphicSource(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-source-page"))
        {
            attributeStack.processAttributeGraphic_GraphicSourcePage(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("graphic-source-type"))
        {
            attributeStack.processAttributeGraphic_GraphicSourceType(attributeValueText);
        }
        else if (attributeNameText.equalsIgnoreCase("internal-graphic-content-data-key"))
        {
            attributeStack.processAttributeGraphic_InternalGraphicContentDataKey(attributeValueText);
        }
    }

    /**
     * Maps a tag name, compared case-insensitively, to a node type, and resets the per-element
     * attributes for that type on the level already opened by appendNode. It then applies the
     * element's attributes, then the values implied by the tag, creates the node, and recurses
     * into the children. An unknown tag is reported, and neither it nor its children are added.
     */
    private void appendElement(
        Element domElement,
        final AFMLTreeNode__Abstract parent)
        throws UnsupportedFontException,
               InvalidFontException,
               FontLoadingException,
               AFMLExceptionInvalidParameter,
               AFMLExceptionUnsupportedFeature
    {
        String tagNameText;
        AFMLTreeNode__TypeId typeId = AFMLTreeNode__TypeId.unset;
        AFMLTreeNode_Element typeNode;
        tagNameText = domElement.getTagName();
        // body and StyledText both start the flow named "xfa", which the binding built in
        // internalProcessXFAText sends to the "xfa" region.
        if (tagNameText.equalsIgnoreCase("body") || tagNameText.equalsIgnoreCase("StyledText"))
        {
            typeId = AFMLTreeNode__TypeId.Content_FlowInstream;
            attributeStack.processAttributeFlowName("xfa");
        }
        else if (tagNameText.equalsIgnoreCase("p"))
        {
            // A paragraph resets background, border, margins, padding and tabs on its own level,
            // so values set on the enclosing element are not carried into the block before its own
            // attributes are applied.
            typeId = AFMLTreeNode__TypeId.Content_Block;
            attributeStack.processAttributeBackgroundColor("-default-");
            attributeStack.processAttributeBorder_Shorthand("-default-");
            attributeStack.processAttributeMarginBottom("-default-");
            attributeStack.processAttributeMargin_Shorthand("-default-");
            attributeStack.processAttributeMarginLeft("-default-");
            attributeStack.processAttributeMarginRight("-default-");
            attributeStack.processAttributeMarginTop("-default-");
            attributeStack.processAttributePaddingAfter("-default-");
            attributeStack.processAttributePaddingStart("-default-");
            attributeStack.processAttributePaddingEnd("-default-");
            attributeStack.processAttributePaddingBefore("-default-");
            attributeStack.processAttributeTabInterval("-default-");
            attributeStack.processAttributeTabStops_Shorthand("-default-");
        }
        else if (tagNameText.equalsIgnoreCase("span"))
        {
            // span, i, b, sub and sup all become inline nodes and reset the same four attributes;
            // they differ only in the values applied after the attributes further down.
            typeId = AFMLTreeNode__TypeId.Content_Inline;
            attributeStack.processAttributeBackgroundColor("-default-");
            attributeStack.processAttributeBorder_Shorthand("-default-");
            attributeStack.processAttributeMargin_Shorthand("-default-");
            attributeStack.processAttributeTabStopIndex("-default-");
        }
        else if (tagNameText.equalsIgnoreCase("i"))
        {
            typeId = AFMLTreeNode__TypeId.Content_Inline;
            attributeStack.processAttributeBackgroundColor("-default-");
            attributeStack.processAttributeBorder_Shorthand("-default-");
            attributeStack.processAttributeMargin_Shorthand("-default-");
            attributeStack.processAttributeTabStopIndex("-default-");
        }
        else if (tagNameText.equalsIgnoreCase("b"))
        {
            typeId = AFMLTreeNode__TypeId.Content_Inline;
            attributeStack.processAttributeBackgroundColor("-default-");
            attributeStack.processAttributeBorder_Shorthand("-default-");
            attributeStack.processAttributeMargin_Shorthand("-default-");
            attributeStack.processAttributeTabStopIndex("-default-");
        }
        else if (tagNameText.equalsIgnoreCase("sub"))
        {
            // sub and sup also reset vertical alignment, so a vertical-align inherited from the
            // parent is cleared before the tag's baseline shift is applied.
            typeId = AFMLTreeNode__TypeId.Content_Inline;
            attributeStack.processAttributeBackgroundColor("-default-");
            attributeStack.processAttributeBorder_Shorthand("-default-");
            attributeStack.processAttributeMargin_Shorthand("-default-");
            attributeStack.processAttributeTabStopIndex("-default-");
            attributeStack.processAttributeVerticalAlign_Shorthand("-default-");
        }
        else if (tagNameText.equalsIgnoreCase("sup"))
        {
            typeId = AFMLTreeNode__TypeId.Content_Inline;
            attributeStack.processAttributeBackgroundColor("-default-");
            attributeStack.processAttributeBorder_Shorthand("-default-");
            attributeStack.processAttributeMargin_Shorthand("-default-");
            attributeStack.processAttributeTabStopIndex("-default-");
            attributeStack.processAttributeVerticalAlign_Shorthand("-default-");
        }
        else if (tagNameText.equalsIgnoreCase("leader"))
        {
                // A leader becomes an inline leader node with the same resets as the inline tags.
                typeId = AFMLTreeNode__TypeId.Content_InlineLeader;
                attributeStack.processAttributeBackgroundColor("-default-");
                attributeStack.processAttributeBorder_Shorthand("-default-");
                attributeStack.processAttributeMargin_Shorthand("-default-");
                attributeStack.processAttributeTabStopIndex("-default-");
        }
        else if (tagNameText.equalsIgnoreCase("img")
                 || tagNameText.equalsIgnoreCase("image")
                 || tagNameText.equalsIgnoreCase("graphic"))
        {
            // img, image and graphic become a reference to an inline foreign object, with every
            // graphic attribute reset to its default before the element's own attributes supply
            // the source and scaling.
            typeId = AFMLTreeNode__TypeId.Content_InlineForeignObjectReference;
            attributeStack.processAttributeBackgroundColor("-default-");
            attributeStack.processAttributeBorder_Shorthand("-default-");
            attributeStack.processAttributeMargin_Shorthand("-default-");
            attributeStack.processAttributeTabStopIndex("-default-");
            attributeStack.processAttributeBlockVAlign ("-default-");
            attributeStack.processAttributeGraphic_GraphicContentHeight("-default-");
            attributeStack.processAttributeGraphic_GraphicContentWidth ("-default-");
            attributeStack.processAttributeGraphic_GraphicScaleToFitStrategy("-default-");
            attributeStack.processAttributeGraphic_GraphicScaleToFitEnable("-default-");
            attributeStack.processAttributeGraphic_GraphicScaleToFitMaximum("-default-");
            attributeStack.processAttributeGraphic_GraphicScaleToFitMinimum("-default-");
            attributeStack.processAttributeGraphic_GraphicScalingAllowedHeightFactors("-default-");
            attributeStack.processAttributeGraphic_GraphicScalingAllowedWidthFactors("-default-");
            attributeStack.processAttributeGraphic_GraphicScalingAspectRatio("-default-");
            attributeStack.processAttributeGraphic_GraphicScalingMethod("-default-");
            attributeStack.processAttributeGraphic_GraphicSource       ("-default-");
            attributeStack.processAttributeGraphic_GraphicSourcePage   ("-default-");
            attributeStack.processAttributeGraphic_InternalGraphicContentDataKey("-default-");
        }
        else if (tagNameText.equalsIgnoreCase("br"))
        {
            // br becomes a text break anchor with no resets; any attributes on it are still
            // applied.
            typeId = AFMLTreeNode__TypeId.Content_InlineTextBreakAnchor;
        }
        else if (tagNameText.equalsIgnoreCase("wrapper"))
        {
            // wrapper becomes a general wrapper node, with no resets of its own.
            typeId = AFMLTreeNode__TypeId.Content_WrapperGeneral;
        }
        else
        {
            // No tree node is created, and the return skips the element's children, so text inside
            // an unknown tag is dropped.
            AFMLAnomalies.AFMLInvalidParameterStop(
                "internalProcessElement: InvalidInput: Illegal element tag \"" +
                tagNameText + "\"");
            return;
        }
        if (typeId != AFMLTreeNode__TypeId.unset)
        {
            // The DOM does not define an order for the attributes in a NamedNodeMap, so when two
            // aliases of one property, such as width and page-width, appear on the same element,
            // which one is processed last is not fixed.
            NamedNodeMap attrList = domElement.getAttributes();
            for (int i = 0; i < attrList.getLength(); ++i)
            {
                Attr domAttr = (Attr)attrList.item(i);
                applyAttribute(domAttr);
            }
            // The tag-implied values are set after the element's attributes; for example, with <b
            // style="font-weight:normal">, the last value processed for the weight is bold.
            if (tagNameText.equalsIgnoreCase("i"))
            {
                attributeStack.processAttributeFontStyle  ("italic");
            }
            else if (tagNameText.equalsIgnoreCase("b"))
            {
                attributeStack.processAttributeFontWeight ("bold");
            }
            else if (tagNameText.equalsIgnoreCase("sub"))
            {
                // sub and sup set the baseline shift to the subscript or superscript presets,
                // which internalProcessXFAText resets on the base level.
                attributeStack.processAttributeBaselineShift("subscript");
            }
            else if (tagNameText.equalsIgnoreCase("sup"))
            {
                attributeStack.processAttributeBaselineShift("superscript");
            }
            
            // create the tree node for this element, then append its children
            typeNode = new AFMLTreeNode_Element(typeId, attributeStack.getStackTop());
            // The node is appended before its children are converted, so its children are added
            // under a parent that is already in the tree.
            boolean needsCleanForAppend = false;
            boolean disableViewport = false;
            parent.addLastChildNode(typeNode, needsCleanForAppend, disableViewport);
            // Children are converted while this element's level is still on the stack, since
            // appendNode pops it only after this method returns, so each child inherits from it.
            for (Node child = domElement.getFirstChild(); child != null; child = child.getNextSibling())
            {
                appendNode(child, typeNode);
            }
        }
    }

    /**
     * Adds the CDATA content as one text node under the current stack top. Unlike appendText, the
     * data is not converted or normalized, and a node is created even when the section is empty.
     */
    private void appendCDATA(CDATASection domCDATANode,
                             final AFMLTreeNode__Abstract parent)
        throws
        UnsupportedFontException,
        InvalidFontException,
        FontLoadingException,
        AFMLExceptionInvalidParameter,
        AFMLExceptionUnsupportedFeature
    {
        AFMLTreeNode_Text typeNode;
        String domCDATANodeData = domCDATANode.getData();
        typeNode = new AFMLTreeNode_Text(attributeStack.getStackTop(), domCDATANodeData);
        boolean needsCleanForAppend = false;
        boolean disableViewport = false;
        parent.addLastChildNode(typeNode, needsCleanForAppend, disableViewport);
    }
   
    /**
     * Builds a text node from a DOM text node whose data appendNode has already converted. The
     * data is copied into a StringBuilder and cleaned in place before the node is created.
     */
    private void appendText(Text domTextNode,
                            final AFMLTreeNode__Abstract parent)
        throws
        UnsupportedFontException,
        InvalidFontException,
        FontLoadingException,
        AFMLExceptionInvalidParameter,
        AFMLExceptionUnsupportedFeature
    {  
        // Normalize line breaks: \r\n and a lone \r become \n;
        // tab characters are replaced with a space
        StringBuilder domTextNodeDataStr = new StringBuilder(domTextNode.getData());
        // The length is read again on every pass because the buffer shrinks when a CR is deleted.
        // Deleting the CR of a CRLF leaves the LF at index i, and the loop's increment then steps
        // past it.
        for (int i = 0; i < domTextNodeDataStr.length(); i++)
        {
            char ch = domTextNodeDataStr.charAt(i);
            if (ch == '\r')
            {
                // For "a\r\nb", the CR at index 1 is followed by an LF, so it is deleted, giving
                // "a\nb"; the next index, 2, is then 'b'.
                if (i + 1 < domTextNodeDataStr.length() && domTextNodeDataStr.charAt(i + 1) == '\n')
                {
                    domTextNodeDataStr.deleteCharAt(i);
                }
                else
                {
                    // A lone CR becomes an LF; for example, "x\ty\rz" ends up as "x y\nz" after
                    // the tab is also replaced.
                    domTextNodeDataStr.replace(i, i+1, "\n");
                }
            }
            else if (ch == '\n')
            {
            }
            else if (ch == '\t')
            {
                // Each tab is replaced by a single space, so the length does not change and the
                // index stays aligned.
                domTextNodeDataStr.replace(i, i+1, " ");
            }
            else if (ch == ' ')
            {
            }
         }
        // Empty text adds no node; CRLF folding only shortens a string, so it never empties a
        // non-empty one.
        if (domTextNodeDataStr.length() > 0)
        {
            AFMLTreeNode_Text typeNode;
            // The node is built from the stack top that appendNode opened with pushAll for this
            // text.
            typeNode = new AFMLTreeNode_Text(attributeStack.getStackTop(),
                                             domTextNodeDataStr.toString());
            boolean needsCleanForAppend = false;
            boolean disableViewport = false;
            parent.addLastChildNode(typeNode, needsCleanForAppend, disableViewport);
        }
    }

    /**
     * Equals 10^-3, or 0.001; region dimensions below this are treated as zero.
     */
    private static final double tolerance = Math.pow(10, -3);

    /**
     * Returns 0.0 for any value below 0.001, including every negative value, and returns other
     * values unchanged. For example, 0.0005 and -2.0 both give 0.0, while 0.001 is kept because it
     * is not below the tolerance.
     */
    private static final double clampToTolerance(double value)
    {
        if (value < tolerance)
        {
            value = 0.0;
        }
        return value;
    }

}
