/*
 * Parses XML text from a stream into a DOM, rebuilds it as an AFMLTree, formats the tree and wraps
 * it in a FormatXFAResultInfo. The public entry points differ in how fonts are supplied, whether
 * the result is rendered and how many panels are set up. All of them call buildResult, which
 * builds a fixed skeleton of shared data, layout, master sequencing and binding nodes, then walks
 * the DOM to hang content under the page sequence. Each node takes its attributes from the top of
 * one shared attribute stack, whose pushes and pops must pair up. The parser, tree and stack
 * persist between calls.
 */
package com.adobe.pdfjt.legacy.services.xfatext.es2;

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
 * Holds a parser, an AFMLTree and an attribute stack as fields, so an instance carries state from
 * one call to the next. The tree and stack made by the first buildResult call are reused by later
 * ones, and the tree keeps the font sources passed on that first call.
 */
public class FormatXFAText
{
    /**
     * JAXP parser made on the first buildResult call, with DOCTYPE declarations disallowed and
     * secure processing on; every later call on this instance reuses it.
     */
    private DocumentBuilder m_DocumentBuilder;

    /** AFMLTree constructed while processing the XFA text. */
    private AFMLTree m_Tree;

    /** AttributeStack used for preparing AFMLTree attributes. */
    private AFMLAttributeInheritanceStack m_AttributeStack;

    /**
     * Creates an instance with no parser, tree or stack; buildResult makes each of them the first
     * time it runs.
     */
    public FormatXFAText()
    {
    }

    /**
     * Formats a single panel whose fonts come from fontSet. xfaContent is passed as the panel's
     * style string, and the markup itself is read from inputStream. When targetHandle is non-null,
     * the formatted result is also rendered there at offset (0, 0). In every case the result is
     * returned, and it is null if no tree exists after buildResult.
     */
    public FormatXFAResultInfo processXFAText(String xfaContent,
                                      String styleText,
                                      InputStream inputStream,
                                      Object targetHandle,
                                      PDFFontSet fontSet)
        throws ParserConfigurationException, SAXException, IOException,
               FormattingException, AGMException, FontException,
               AFMLExceptionInvalidParameter, AFMLExceptionUnsupportedFeature,
               PDFFontException,
               PDFInvalidParameterException
    {
        // buildResult works on an array of panel style strings; a one-element array selects the
        // single-panel naming, "PDF-rich-form-field-panel" with no index suffix.
        String[] contentTexts = new String[1];
        contentTexts[0]=xfaContent;
        // The font descriptor and fallback set are null here, so a tree not yet built is made from
        // the CSS font set held by fontSet; panel 1 is requested for formatting.
        FormatXFAResultInfo resultInfo=buildResult(contentTexts,1,styleText,inputStream,fontSet,null,null);
        // Rendering is optional: with a null handle the caller gets a formatted but unrendered
        // result.
        if(targetHandle!=null)
        {
        	resultInfo.renderRegion(targetHandle,0,0);
        }
        return resultInfo;
    }

    /**
     * Same single-panel flow as processXFAText, but the tree's fonts come from a preferred Font
     * and a fallback set instead of a PDFFontSet. When the tree has not yet been built on this
     * instance, either font argument may be null as long as the other is not.
     */
    public FormatXFAResultInfo processPlainText(String xfaContent,
    				  String styleText,
                      InputStream inputStream,
                      Object targetHandle,
                      Font fontDescriptor,
                      FallbackFontSet fallbackFontSet)
		throws ParserConfigurationException, SAXException, IOException,
	   FormattingException, AGMException, FontException,
	   AFMLExceptionInvalidParameter, AFMLExceptionUnsupportedFeature,
	   PDFFontException,
	   PDFInvalidParameterException {
    	String[] contentTexts = new String[1];
        contentTexts[0]=xfaContent;
        // fontSet is passed as null so that buildResult takes the branch that builds the tree from
        // fontDescriptor and fallbackFontSet.
        FormatXFAResultInfo resultInfo=buildResult(contentTexts,1,styleText,inputStream,null,fontDescriptor,fallbackFontSet);
        if(targetHandle!=null)
        {
        	resultInfo.renderRegion(targetHandle,0,0);
        }
        return resultInfo;
    }

    /**
     * Lays out one panel per entry of xfaContentSet, all fed from the same markup stream, and
     * formats the panel numbered requestedPanel; nothing is rendered here. With two or more
     * entries, the panels are named with a 1-based suffix and referenced from a
     * repeatable-alternatives sequencing node.
     */
    public FormatXFAResultInfo processChainedPanelSet(
    								  String[] xfaContentSet,
    								  int requestedPanel,
    								  String styleText,
                                      InputStream inputStream,
                                      PDFFontSet fontSet)
		throws ParserConfigurationException, SAXException, IOException,
	   FormattingException, AGMException, FontException,
	   AFMLExceptionInvalidParameter, AFMLExceptionUnsupportedFeature,
	   PDFFontException
    {
    	// Returns whatever buildResult returns, which is null only when no tree exists after
    	// building.
    	return buildResult(xfaContentSet, requestedPanel, styleText, inputStream, fontSet, null, null);
    }

    /**
     * Does all the work for the public methods in four stages: it parses inputStream, seeds the
     * attribute stack with defaults and the style strings, builds the tree skeleton plus the
     * content converted from the DOM, and formats the tree for requestedPanel. contentTexts must
     * be non-empty because entry 0 is read unconditionally. Each entry is only ever handed to
     * processAttributeStyle, so it acts as a per-panel style string. When the tree is first built,
     * fontSet wins if non-null; otherwise fontDescriptor and fallbackFontSet are used.
     */
    private FormatXFAResultInfo buildResult(String[] contentTexts,
    						      int           requestedPanel,
    						      String        styleText,
                                  InputStream   inputStream,
                                  PDFFontSet    fontSet,
                                  Font          fontDescriptor,
                                  FallbackFontSet fallbackFontSet)
		throws ParserConfigurationException, SAXException, IOException,
	   FormattingException, AGMException, FontException,
	   AFMLExceptionInvalidParameter, AFMLExceptionUnsupportedFeature,
	   PDFFontException
    {
    	// Stays null, and is returned as such, when m_Tree is still null at the end.
    	FormatXFAResultInfo result = null;

    	// Create a JAXP DocumentBuilder for parsing the data into a DOM tree.
        if(m_DocumentBuilder == null)
        {
            // The factory is set up only on the first call; m_DocumentBuilder then keeps the
            // configured builder.
            DocumentBuilderFactory documentBuilderFactory=DocumentBuilderFactory.newInstance();
            // To mitigate the XXE vulnerability, configure this factory to not process any DTDs at all
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            // setFeature throws ParserConfigurationException if the platform's parser does not
            // recognise a feature, and that exception passes straight out of the public methods.
            // With the doctype feature on, a document carrying a DOCTYPE declaration fails in
            // parse with a SAXException.
            documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            // newDocumentBuilder applies the features set above, so the builder stored here and
            // reused later keeps them.
            m_DocumentBuilder=documentBuilderFactory.newDocumentBuilder();
        }

   		// The whole stream is read here. A malformed document, or one with a DOCTYPE, ends the
   		// call with SAXException before any stack or tree state is touched.
   		Document document=m_DocumentBuilder.parse(inputStream);
		// This method closes the stream once it is parsed, so the caller must not read it
		// afterwards.
		inputStream.close();

        // The whole build depends on the parsed document, but the formatting step below runs on
        // m_Tree whether or not this block ran.
        if(document != null)
        {
        	// Captured before any tree work, but walked only at the end, once the page-sequence
        	// node that receives the content exists.
        	Element documentElement=document.getDocumentElement();

        	// Create AttributeStack for holding attribute values that will be used when constructing
        	// the AFMLTree nodes.
        	if(m_AttributeStack == null)
        	{
        		// Made once and kept on the instance. Every frame pushed in this method is popped
        		// before formatting, so a later call starts from the same depth.
        		m_AttributeStack = new AFMLAttributeInheritanceStack();
        	}

    	    // Root frame for this call, popped last after the page-sequence and binding frames.
    	    // The "-default-" calls that follow give it a starting value for each listed property
    	    // before any style string is layered on.
    	    m_AttributeStack.pushInheritable();

    	    // Before we get started:  CSS-1 "UA-defaults":
    	    m_AttributeStack.processAttributeBackgroundColor("-default-");
    	    m_AttributeStack.processAttributeBaselineShift("-default-");

			// Bidi direction, unicode-bidi and the internal level all start at defaults; of these,
			// only direction and unicode-bidi have element attribute names in
			// processAttributeNode.
			m_AttributeStack.processAttributeBidiDirection("-default-");
            m_AttributeStack.processAttributeBidiInternalLevel("-default-");
            m_AttributeStack.processAttributeBidiUnicodeBidi("-default-");

			m_AttributeStack.processAttributeBlockProgressionDimension_Shorthand("-default-");
            m_AttributeStack.processAttributeBlockVAlign("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");

            m_AttributeStack.processAttributeFontFamily("-default-");
            m_AttributeStack.processAttributeFontForceMonospacePitch("-default-");
            m_AttributeStack.processAttributeFontSize("-default-");
            m_AttributeStack.processAttributeFontStretch("-default-");
            m_AttributeStack.processAttributeFontStyle("-default-");
            m_AttributeStack.processAttributeFontVariant("-default-");
            m_AttributeStack.processAttributeFontWeight("-default-");

            m_AttributeStack.processAttributeGraphic_GraphicContentHeight("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicContentWidth("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScaleToFitStrategy("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScaleToFitEnable("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScaleToFitMaximum("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScaleToFitMinimum("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScalingAllowedHeightFactors("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScalingAllowedWidthFactors("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScalingAspectRatio("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScalingMethod("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicSource("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicSourcePage("-default-");

            m_AttributeStack.processAttributeIndentStart("-default-");
            m_AttributeStack.processAttributeIndentEnd("-default-");
            m_AttributeStack.processAttributeIndentFirst("-default-");

            m_AttributeStack.processAttributeInlineProgressionDimension_Shorthand("-default-");

            m_AttributeStack.processAttributeInlineText_SmallCapsPresetMethod("-default-");
            m_AttributeStack.processAttributeInlineText_SmallCapsPresetSize("-default-");

            m_AttributeStack.processAttributeInlineText_SubscriptPresetMethod("-default-");
            m_AttributeStack.processAttributeInlineText_SubscriptPresetShift("-default-");
            m_AttributeStack.processAttributeInlineText_SubscriptPresetSize("-default-");

            m_AttributeStack.processAttributeInlineText_SuperscriptPresetMethod("-default-");
            m_AttributeStack.processAttributeInlineText_SuperscriptPresetShift("-default-");
            m_AttributeStack.processAttributeInlineText_SuperscriptPresetSize("-default-");

            m_AttributeStack.processAttributeJustificationLetterspacing_Shorthand("-default-");
            // Unlike its neighbours, the maximum letter spacing gets an explicit 0.2em rather than
            // "-default-", and the maximum word spacing below likewise gets 4.0em. Markup can
            // still change both through the letterspacing.maximum and wordspacing.maximum
            // attributes.
            m_AttributeStack.processAttributeJustificationLetterspacingMaximum("0.2em");
            m_AttributeStack.processAttributeJustificationStrategy("-default-");
            m_AttributeStack.processAttributeJustificationWordspacing_Shorthand("-default-");
            m_AttributeStack.processAttributeJustificationWordspacingMaximum("4.0em");

            m_AttributeStack.processAttributeLeaderLength_Shorthand("-default-");
            m_AttributeStack.processAttributeLeaderPattern_Shorthand("-default-");

            m_AttributeStack.processAttributeLineHeight_Shorthand("-default-");
            m_AttributeStack.processAttributeLineHeightPrecedenceOverride("-default-");

            m_AttributeStack.processAttributeLocaleCountry("-default-");
            m_AttributeStack.processAttributeLocaleKeywords("-default-");
            m_AttributeStack.processAttributeLocaleLanguage("-default-");
            m_AttributeStack.processAttributeLocaleScript("-default-");
            m_AttributeStack.processAttributeLocaleVariant("-default-");

            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeOverflow("-default-");
            m_AttributeStack.processAttributePadding_Shorthand("-default-");
            m_AttributeStack.processAttributeReferenceOrientation("-default-");
            m_AttributeStack.processAttributeSpaceAfter_Shorthand("-default-");
            m_AttributeStack.processAttributeSpaceBefore_Shorthand("-default-");
            m_AttributeStack.processAttributeSpaceEnd_Shorthand("-default-");
            m_AttributeStack.processAttributeSpaceStart_Shorthand("-default-");

            m_AttributeStack.processAttributeTabInterval("-default-");
            m_AttributeStack.processAttributeTabStops_Shorthand("-default-");
            m_AttributeStack.processAttributeTabStopIndex("-default-");

            m_AttributeStack.processAttributeTextAlign("-default-");
            m_AttributeStack.processAttributeBlockVAlign("-default-");
            m_AttributeStack.processAttributeTextDecoration_Shorthand("-default-");
            m_AttributeStack.processAttributeTextFillColor("-default-");
            m_AttributeStack.processAttributeTextStrokeColor("-default-");
            m_AttributeStack.processAttributeTextLigatures("-default-");
            m_AttributeStack.processAttributeWrapOption("-default-");
            m_AttributeStack.processAttributeWritingMode("-default-");

            // Both whitespace settings can later be changed per element by xml:space and
            // xfa:spacerun attributes, which processAttributeNode routes to the same setters.
            m_AttributeStack.processAttributeXMLSpace_Shorthand("-default-");
            m_AttributeStack.processAttributeXFASpaceRun_Shorthand("-default-");
            m_AttributeStack.processAttributeBelowBaselineAdjustmentFactor("-default-");

			// CSS-1:
    	    m_AttributeStack.processAttributeStyle(contentTexts[0]);

    	    // The first panel's style string is applied to the root frame, then styleText is
    	    // applied after it. Every node built during this call sits on top of this frame.
    	    // styleText is applied once more below, for the shared property set.
    	    m_AttributeStack.processAttributeStyle(styleText);

    		// Create the Tree and its root node, then set up to build out the
            // Tree.
            if (m_Tree == null) {
				// Only reached when no tree exists on this instance. A non-null fontSet is chosen
				// even if a descriptor or fallback set is also given, and it must be a
				// PDFFontSetImpl or the cast throws ClassCastException. The root attributes are
				// the current stack top: the defaults plus both style strings.
				if (fontSet != null) {
					m_Tree = new AFMLTree(m_AttributeStack.getStackTop(),
							((PDFFontSetImpl) fontSet).getCSS20FontSet());
				} else if (fontDescriptor!=null || fallbackFontSet!=null){
					// Path used by processPlainText: either font argument may be null here as long
					// as the other is not.
					m_Tree = new AFMLTree(m_AttributeStack.getStackTop(),fontDescriptor,fallbackFontSet);
				} else {
	            	// Reached when no font source of any kind was supplied; the message is
	            	// reported through AFMLAnomalies and m_Tree is left null.
	            	AFMLAnomalies.AFMLErrorStop("FormatXFAText can't construct an AFMLTree, because no CSS20FontSet, PlainTextPreferredFont, or PlainTextFallbackFontSet was provided");
	            }
            }

            // AFMLTree Root node
    		AFMLTreeNode_Element rootNode = m_Tree.getRootNode();

            // AFMLTree[StylesheetData]
            m_AttributeStack.pushInheritable();

			// First child of the root: a shared-data node built from a fresh frame that sets
			// nothing of its own before the node is made.
			AFMLTreeNode_Element stylesheetData = new AFMLTreeNode_Element(
					AFMLTreeNode__TypeId.SharedData_Data, // regardless of the
														  // shared data
														  // sub-type, this node
														  // represents shared
														  // data as a whole
					m_AttributeStack.getStackTop());
			// The root's children are appended in the order this method builds them: shared data,
			// layout, master sequencing, then binding.
			rootNode.addLastChildNode(stylesheetData, false, false);

			// AFMLTree[StylesheetData /
            //         SharedData_PropertySet]
			m_AttributeStack.pushInheritable();

            // Give this PropertySet a NAME attribute.  Here the name is chosen
            // arbitrarily as "default-properties".
            m_AttributeStack.processAttributeStyle(styleText);
			// The property set's own frame gets styleText once more and the name
			// "default-properties" before the node is built from it.
			m_AttributeStack.processAttributePropertySetName("default-properties");

			AFMLTreeNode_Element propertySet = new AFMLTreeNode_Element(
					AFMLTreeNode__TypeId.SharedData_PropertySet, m_AttributeStack.getStackTop());
			stylesheetData.addLastChildNode(propertySet, false, false);
            // Both pops run right after the property-set node is added, returning the stack to the
            // root frame before the layout section starts.
            m_AttributeStack.pop();  // propertySet
			m_AttributeStack.pop();  // stylesheet data

			// AFMLTree[LayoutData]
            m_AttributeStack.pushInheritable();
			// Layout node built from a fresh frame on the root. The panels are added under it
			// inside the loop, and its frame stays open until the loop ends.
			AFMLTreeNode_Element layoutData = new AFMLTreeNode_Element(
					AFMLTreeNode__TypeId.Layout_Data,
					m_AttributeStack.getStackTop());
            rootNode.addLastChildNode(layoutData, false, false);

            // AFMLTree[LayoutData/
            //					LayoutRegion_Panel]
        	// For each supplied content string, we will generate a
            // LayoutRegion_Panel and a single LayoutRegion_PositionedMinimal
            // within it.
            for(int panelIndex=0; panelIndex < contentTexts.length; panelIndex++)
            {
            	// Frame for one LayoutRegion_Panel. It is popped together with the nested
            	// positioned-region frame at the end of each iteration, so panel settings do not
            	// reach the next panel.
            	m_AttributeStack.pushInheritable();

            	// The panel itself has essentially zero space.
        	    m_AttributeStack.processAttributeBackgroundColor("-default-");
        	    m_AttributeStack.processAttributeBorder_Shorthand("-default-");
        	    m_AttributeStack.processAttributeBlockProgressionDimension_Shorthand("-default-");
        	    m_AttributeStack.processAttributeInlineProgressionDimension_Shorthand("-default-");
        	    m_AttributeStack.processAttributeMargin_Shorthand("-default-");

        	    m_AttributeStack.processAttributeOverflow("-default-");

        	    m_AttributeStack.processAttributeReferenceOrientation("-default-");
        	    m_AttributeStack.processAttributeWritingMode("-default-");

        	    m_AttributeStack.processAttributePaddingAfter("-default-");
        	    m_AttributeStack.processAttributePaddingStart("-default-");
        	    m_AttributeStack.processAttributePaddingEnd("-default-");
        	    m_AttributeStack.processAttributePaddingBefore("-default-");

        		// CSS-1:
        	    m_AttributeStack.processAttributeStyle(contentTexts[panelIndex]);

        	    // This LayoutRegion_Panel margin, padding and border. We make
                // sure we have none.
        	    m_AttributeStack.processAttributeMargin_Shorthand("-default-");
        		// The panel's style string was just applied, so any padding or margin it sets
        		// would land on the panel. These calls override that with zero padding on all four
        		// sides and default margin, background and border. The style's padding and size
        		// are read again in the nested frame and turned into the positioned region's
        		// offset and size.
        		m_AttributeStack.processAttributePaddingAfter("0.0pt");
        		m_AttributeStack.processAttributePaddingStart("0.0pt");
        		m_AttributeStack.processAttributePaddingEnd("0.0pt");
        		m_AttributeStack.processAttributePaddingBefore("0.0pt");
        	    m_AttributeStack.processAttributeBackgroundColor("-default-");
        	    m_AttributeStack.processAttributeBorder_Shorthand("-default-");

        	    // Give the layout region a name.
        	    if( contentTexts.length == 1 ) {
        	    	// Use simple name
        	    	m_AttributeStack.processAttributeMasterName("PDF-rich-form-field-panel");
        	    }
        	    else {
        	    	// Use complex name with panel index
        	    	m_AttributeStack.processAttributeMasterName("PDF-rich-form-field-panel-"+(panelIndex+1));
        	    }

                // Master name example: with three content strings the panels are named
                // PDF-rich-form-field-panel-1, -2 and -3, and with one string the name has no
                // suffix. These exact strings must match the master name references built in the
                // sequencing section.
                AFMLTreeNode_Element region = new AFMLTreeNode_Element(
                        AFMLTreeNode__TypeId.LayoutRegion_Panel,
                        m_AttributeStack.getStackTop());
                // Panels are appended in contentTexts order, so the numeric suffix and the child
                // position agree.
                layoutData.addLastChildNode(region, false, false);

                // Nested frame for the positioned region inside this panel. It resets size,
                // padding, margin and the other listed properties to defaults, then applies the
                // panel's style string again so those values come from the style alone.
                m_AttributeStack.pushInheritable();

	            m_AttributeStack.processAttributeBackgroundColor("-default-");
        	    m_AttributeStack.processAttributeBorder_Shorthand("-default-");
        	    m_AttributeStack.processAttributeBlockProgressionDimension_Shorthand("-default-");
        	    m_AttributeStack.processAttributeInlineProgressionDimension_Shorthand("-default-");
        	    m_AttributeStack.processAttributeMargin_Shorthand("-default-");

        	    m_AttributeStack.processAttributeOverflow("-default-");

        	    m_AttributeStack.processAttributeReferenceOrientation("-default-");

        	    m_AttributeStack.processAttributePaddingAfter("-default-");
        	    m_AttributeStack.processAttributePaddingStart("-default-");
        	    m_AttributeStack.processAttributePaddingEnd("-default-");
        	    m_AttributeStack.processAttributePaddingBefore("-default-");

        		// CSS-1:
        	    m_AttributeStack.processAttributeStyle(contentTexts[panelIndex]);

                // Move the padding to the
                // LayoutRegion_PositionedMinimal.
				AFMLAttribute__Abstract paddingAfter_Short =
									m_AttributeStack.getAttributeFromStackTop(AFMLAttribute__TypeId.Area_PaddingAfterOptimum);
				// Each padding side is read back from the stack top after the style was applied.
				// Only a value whose attribute class is Length is used; any other class counts as
				// 0.0. The block and inline dimensions below follow the same rule.
				double afterLength = 0.0;
                if( paddingAfter_Short.getAttributeClassId() ==
                         AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                	afterLength =((AFMLAttribute_Length) paddingAfter_Short).getLength();
                }
                AFMLAttribute__Abstract paddingBefore_Short = m_AttributeStack.getAttributeFromStackTop(
                                             AFMLAttribute__TypeId.Area_PaddingBeforeOptimum);
                double beforeLength = 0.0;
                if( paddingBefore_Short.getAttributeClassId() ==
                        AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                	beforeLength =((AFMLAttribute_Length) paddingBefore_Short).getLength();
                }
                AFMLAttribute__Abstract paddingEnd_Short = m_AttributeStack.getAttributeFromStackTop(
                                                         AFMLAttribute__TypeId.Area_PaddingEndOptimum);
                double endLength = 0.0;
                if( paddingEnd_Short.getAttributeClassId() ==
                        AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                	endLength =((AFMLAttribute_Length) paddingEnd_Short).getLength();
                }
                AFMLAttribute__Abstract paddingStart_Short = m_AttributeStack.getAttributeFromStackTop(
                                                         AFMLAttribute__TypeId.Area_PaddingStartOptimum);
                double startLength = 0.0;
                if( paddingStart_Short.getAttributeClassId() ==
                          AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                	 startLength =((AFMLAttribute_Length) paddingStart_Short).getLength();
                }
                AFMLAttribute__Abstract blockHeight_Short = m_AttributeStack.getAttributeFromStackTop(
								 AFMLAttribute__TypeId.Layout_BlockProgressionDimensionOptimum
            	                      );
                double blockHeight = 0.0;
                if( blockHeight_Short.getAttributeClassId() ==
                       AFMLAttribute__ClassId.AttributeClassId_Length )
                {
                	blockHeight =((AFMLAttribute_Length) blockHeight_Short).getLength();
                }
                // Worked example: with a block dimension of 200, padding-before 10 and
                // padding-after 5, beforeLength is 10, afterLength is 5, and availableHeight is
                // 200 - (10 + 5) = 185. If the dimension is not a Length, blockHeight stays 0 and
                // the result is negative by the padding total.
                double availableHeight = blockHeight - (beforeLength + afterLength);

                AFMLAttribute__Abstract inlineWidth_Short = m_AttributeStack.getAttributeFromStackTop(
                                                               AFMLAttribute__TypeId.Layout_InlineProgressionDimensionOptimum
                		                                        );
                double inlineWidth = 0.0;
                if( inlineWidth_Short.getAttributeClassId() ==
                   AFMLAttribute__ClassId.AttributeClassId_Length )
                {
					inlineWidth = ((AFMLAttribute_Length) inlineWidth_Short)
							.getLength();
                }
                // The same arithmetic applies across the line: an inline dimension of 300 with
                // padding-start 20 and padding-end 20 gives availableWidth 260.
                double availableWidth = inlineWidth - ( startLength + endLength );
                // The positioned region is given reference orientation "0" explicitly, instead of
                // the panel's value.
                m_AttributeStack.processAttributeReferenceOrientation("0");
                // Double.toString keeps a decimal part, so 10 becomes "10.0" and the attribute
                // text written below reads "10.0pt".
                String beforeLengthStr = Double.toString(beforeLength);
				String startLengthStr = Double.toString(startLength);
				String availableHeightStr = Double.toString(availableHeight);
				String availableWidthStr = Double.toString(availableWidth);
                // The padding becomes the region's offset: top is the before padding and left is
                // the start padding. With the numbers above, the region sits 10.0pt down and
                // 20.0pt in.
                m_AttributeStack.processAttributeAbsolutePositionTop_Shorthand(beforeLengthStr+"pt");
                m_AttributeStack.processAttributeAbsolutePositionLeft_Shorthand(startLengthStr+"pt");

                // The size is the panel dimension minus the padding, and it replaces the size the
                // style string set in this frame.
                m_AttributeStack.processAttributeBlockProgressionDimension_Shorthand(availableHeightStr+"pt");
				m_AttributeStack.processAttributeInlineProgressionDimension_Shorthand(availableWidthStr+"pt");

				// we hardcode the region name to xfa
				m_AttributeStack.processAttributeRegionName("xfa");

                // Carries the region name "xfa" set just above; the target specifier built in the
                // binding section refers to the same name.
                AFMLTreeNode_Element layoutRegionPositioned =
                      new AFMLTreeNode_Element(
                               AFMLTreeNode__TypeId.LayoutRegion_PositionedMinimal,
                               m_AttributeStack.getStackTop());
                region.addLastChildNode(layoutRegionPositioned, false, false);

                // Closes the positioned-region frame, then the panel frame, leaving the layout
                // frame on top for the next panel.
                m_AttributeStack.pop();
            	m_AttributeStack.pop();

            } // end: for each region.

            // Closes the layout frame, so the root frame is again on top.
            m_AttributeStack.pop();

			// AFMLTree[MasterSequencingData]
            m_AttributeStack.pushInheritable();
            // Master-sequencing section: a data node holding a rule node named
            // PDF-rich-form-field-sequence, which the page sequence below references by that name.
            AFMLTreeNode_Element masterSequencingData =
					new AFMLTreeNode_Element(
								AFMLTreeNode__TypeId.MasterSequencing_Data,
					            m_AttributeStack.getStackTop());
            rootNode.addLastChildNode(masterSequencingData,false, false);

            m_AttributeStack.pushInheritable();
			AFMLTreeNode_Element masterSequencingRule = null;

			m_AttributeStack.processAttributeMasterName("PDF-rich-form-field-sequence");

			masterSequencingRule =
				new AFMLTreeNode_Element(AFMLTreeNode__TypeId.MasterSequencing_MasterSequencingRule,
				                         m_AttributeStack.getStackTop());
			masterSequencingData.addLastChildNode(masterSequencingRule,false, false);


			// Set up the exceedingly simple layout master sequence.
			if( contentTexts.length == 1 ) {
				// only one panel to lay out
				m_AttributeStack.pushInheritable();
				// Single panel: one single-reference node naming the unsuffixed panel master.
				m_AttributeStack.processAttributeMasterNameReference("PDF-rich-form-field-panel");
    			AFMLTreeNode_Element masterSingleReference =
								new AFMLTreeNode_Element(
									AFMLTreeNode__TypeId.MasterSequencing_MasterSingleReference,
				                    m_AttributeStack.getStackTop());
                masterSequencingRule.addLastChildNode(masterSingleReference, false, false);
                m_AttributeStack.pop();
			}
			else {
				m_AttributeStack.pushInheritable();
				// Several panels: one repeatable-alternatives node, holding one conditional
				// alternative reference per panel in contentTexts order.
				AFMLTreeNode_Element masterRepeatableAlternatives =
							  new AFMLTreeNode_Element(
									  AFMLTreeNode__TypeId.MasterSequencing_MasterRepeatableAlternatives,
				                      m_AttributeStack.getStackTop());
				masterSequencingRule.addLastChildNode(masterRepeatableAlternatives, false, false);

				for(int panelIndex=0; panelIndex < contentTexts.length; ++panelIndex ) {
					m_AttributeStack.pushInheritable();
					// Each alternative reference gets that panel's style string in its own frame,
					// along with a suffixed master name reference; for example, entry index 1
					// refers to PDF-rich-form-field-panel-2.
					m_AttributeStack.processAttributeStyle(contentTexts[panelIndex]);
					// Name the master(panel) being referenced based on panel index
					m_AttributeStack.processAttributeMasterNameReference("PDF-rich-form-field-panel-"+(panelIndex+1));
					AFMLTreeNode_Element masterAlternativeReference =
							new AFMLTreeNode_Element(
								AFMLTreeNode__TypeId.MasterSequencing_MasterConditionalAlternativeReference,
								m_AttributeStack.getStackTop());
					masterRepeatableAlternatives.addLastChildNode(masterAlternativeReference, false, false);
					m_AttributeStack.pop();
				}

				// Closes the alternatives frame. The single-panel branch closes its own frame
				// inside the if, so both branches leave the rule frame on top.
				m_AttributeStack.pop();
			}

            // These two pops close the rule frame and the master-sequencing data frame, returning
            // to the root frame before binding data starts.
            m_AttributeStack.pop();

            m_AttributeStack.pop();

			// AFMLTree[BindingData]
            m_AttributeStack.pushInheritable();
            // Binding section: a data node holding a flow assignment table and, after it, the page
            // sequence that receives the content.
            AFMLTreeNode_Element bindingData =
				new AFMLTreeNode_Element(
							AFMLTreeNode__TypeId.Binding_Data,
							m_AttributeStack.getStackTop());
            rootNode.addLastChildNode(bindingData, false, false);

            // Create the FlowAssignmentTable
            m_AttributeStack.pushInheritable();

        	// The page sequence refers to this table later by this name, through
        	// processAttributeFlowAssignmentTableNameReference.
        	m_AttributeStack.processAttributeFlowAssignmentTableName("PDF-rich-form-field-assignment");
			AFMLTreeNode_Element flowAssignmentTable =
				new AFMLTreeNode_Element(
						AFMLTreeNode__TypeId.Binding_FlowAssignmentTable,
						m_AttributeStack.getStackTop());
			bindingData.addLastChildNode(flowAssignmentTable, false, false);

			// Create the FlowAssignmentComponent.
			m_AttributeStack.pushInheritable();
			// The single assignment component has two children, a source list and a target list,
			// and each list holds one specifier.
			AFMLTreeNode_Element flowAssignmentComponent =
				new AFMLTreeNode_Element(
						AFMLTreeNode__TypeId.Binding_FlowAssignmentComponent,
						m_AttributeStack.getStackTop());
			flowAssignmentTable.addLastChildNode(flowAssignmentComponent, false, false);

			// Create the FlowAssignmentTable/FlowAssignmentComponent/
            //           SourceListComponent.
            m_AttributeStack.pushInheritable();
            AFMLTreeNode_Element sourceListComponent =
				new AFMLTreeNode_Element(
					AFMLTreeNode__TypeId.Binding_FlowAssignmentSourceListComponent,
							m_AttributeStack.getStackTop());
            flowAssignmentComponent.addLastChildNode(sourceListComponent, false, false);

			// FlowAssignmentTable/FlowAssignmentComponent/SourceListComponent/
			//           SourceSpecifierComponent
        	m_AttributeStack.pushInheritable();
        	// The source specifier refers to the flow named "xfa", the same flow name
        	// processElement gives to a body or StyledText element.
        	m_AttributeStack.processAttributeFlowNameReference("xfa");

            AFMLTreeNode_Element treeNode__abstract = new AFMLTreeNode_Element(
                    AFMLTreeNode__TypeId.Binding_FlowAssignmentSourceSpecifierComponent,
                    m_AttributeStack.getStackTop());

            sourceListComponent.addLastChildNode(treeNode__abstract, false, false);
            m_AttributeStack.pop(); // source specifier component.
            m_AttributeStack.pop(); // source list component.

			// FlowAssignmentTable/FlowAssignmentComponent/TargetListComponent
            m_AttributeStack.pushInheritable();
            AFMLTreeNode_Element targetListComponent = new AFMLTreeNode_Element(
                    AFMLTreeNode__TypeId.Binding_FlowAssignmentTargetListComponent,
                    m_AttributeStack.getStackTop());
            flowAssignmentComponent.addLastChildNode(targetListComponent, false, false);
			// FlowAssignmentTable/FlowAssignmentComponent/TargetListComponent/
			//                                             TargetSpecifierComponent
	        m_AttributeStack.pushInheritable();
	        // The target specifier refers to the region name "xfa" given to every positioned
	        // region, together with the page ordinal "any".
	        m_AttributeStack.processAttributeRegionNameReference("xfa");
            m_AttributeStack.processAttributePageOrdinalWithinSequence("any");

            treeNode__abstract = new AFMLTreeNode_Element(
                    AFMLTreeNode__TypeId.Binding_FlowAssignmentTargetSpecifierComponent,
                    m_AttributeStack.getStackTop());

            targetListComponent.addLastChildNode(treeNode__abstract, false, false);

            // Closes the target specifier and target list frames. The next two pops close the
            // component and table frames, leaving the binding-data frame open for the page
            // sequence.
            m_AttributeStack.pop();
            m_AttributeStack.pop();

            m_AttributeStack.pop();
            m_AttributeStack.pop();

			// Page-sequence frame. It stays open while the whole DOM is walked, so the content is
			// built on top of it, and it is popped only afterwards.
			m_AttributeStack.pushInheritable();
			// The page sequence ties the sections together by name: it references the master
			// sequencing rule and the flow assignment table created above.
			m_AttributeStack.processAttributeMasterNameReference("PDF-rich-form-field-sequence");

			m_AttributeStack.processAttributeFlowAssignmentTableNameReference("PDF-rich-form-field-assignment");

			m_AttributeStack.processAttributeSequenceInitialPageNumber("-default-");
			m_AttributeStack.processAttributeSequenceForcePageCount("-default-");

			AFMLTreeNode_Element pageSequence =
				new AFMLTreeNode_Element(
						AFMLTreeNode__TypeId.Binding_PageSequence,
						m_AttributeStack.getStackTop());
			bindingData.addLastChildNode(pageSequence, false, false);
			// AFMLTree/BindingData/PageSequence

            // Recurse over the DOM tree, and process it to create the AFMLTree.
			if ( documentElement != null ) {
				// Content starts at the document element and is added under the page sequence.
				// Root, binding and page-sequence frames are open here, and evaluateDOMNode pushes
				// and pops one more frame per element or text node.
				evaluateDOMNode(documentElement, pageSequence);
			}

            // Pops the page-sequence, binding-data and root frames, in that order.
            m_AttributeStack.pop();
			m_AttributeStack.pop();
			m_AttributeStack.pop();

            // Empty the AttributeStack.  It should be empty already; while it's
            // an error if not,  we treat it as a recoverable error, and keep
			// marching.
			if (0 < m_AttributeStack.size()) {
				// The problem is reported through AFMLAnomalies, and the loop below then empties
				// the stack so the next call starts from size zero. The pushes and pops in this
				// method pair up, so this runs only when frames were already on the stack when the
				// call began.
				AFMLAnomalies.AFMLErrorStop(
						"internalProcessXFAText: DesignError -- Should never get here, stack should already be empty");
				while (0 < m_AttributeStack.size()) {
					m_AttributeStack.pop();
				}
			}
        } // end: If document != null

        //
    	//  Format the tree!
        //
        if(m_Tree != null)
        {
            // Runs whenever a tree exists, even if the document block was skipped; requestedPanel
            // is 1 for the single-panel entry points.
            m_Tree.formatAll(requestedPanel);

            // Create a FormatXFAResultInfo to hold the results
        	final FormatXFAResultInfo formatXFAResultInfo = new FormatXFAResultInfo(m_Tree);
        	// The result is built from m_Tree, the same tree object this instance keeps for later
        	// calls.
        	result=formatXFAResultInfo;
        }


    	return result;
    }

	/**
	 * Dispatches one DOM node by its type. Elements and text-bearing nodes get a stack frame
	 * around the handler that adds their AFMLTree nodes under enclosingNode. Comments, notations
	 * and processing instructions are skipped, and every other type is reported through
	 * AFMLAnomalies without producing a node. processElement calls back here for each child, so
	 * the walk goes depth first in document order.
	 */
	private void evaluateDOMNode(Node node, AFMLTreeNode__Abstract enclosingNode) throws UnsupportedFontException,
                                                    InvalidFontException,
                                                    FontLoadingException,
                                                    AFMLExceptionInvalidParameter,
                                                    AFMLExceptionUnsupportedFeature
    {
    	if(node instanceof Document)
        {
			// Not expected here: the document element is passed in directly.
    		AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM Document node");
        } else if(node instanceof DocumentFragment)
        {
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM DocumentFragment node");
        } else if(node instanceof DocumentType)
        {
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM DocumentType node");
        } else if(node instanceof Entity)
        {
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM Entity node");
        } // end: Entity
        else if(node instanceof Element)
        {
			// Declare a scope frame for push/pop purposes.
            m_AttributeStack.pushInheritable();

			// Process this element (recurses to process descendents) to
			// construct nodes in the AFMLTree.
			processElement((Element) node, enclosingNode);

			// de-declare a scope frame (that undoes whatever was done during
            // processElement()).
            m_AttributeStack.pop();
        } // end: Element
        else if(node instanceof Attr)
        {
			// Element attribute maps are inspected during the processElement()
            // call, and each attr is processed there.
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM Attr node");
        } // end: Attr
        else if (node instanceof EntityReference)
        {
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM EntityReference node");
        } // end EntityReference
        else if (node instanceof Notation  ||
                 node instanceof ProcessingInstruction )
        {
            // Ignore these node-types.
        } // end: various ignoreable node-types.
        else if (node instanceof CDATASection)
        {
            // Declare a scope frame for push/pop purposes.
            m_AttributeStack.pushAll();
			// CDATASection extends Text in the DOM interfaces, so this branch has to stay ahead of
			// the Text branch. Placed after it, CDATA content would go through character-reference
			// expansion and line-break normalisation. Text-bearing nodes open their frame with
			// pushAll, not the pushInheritable used for elements.
			processCDATASection((CDATASection) node, enclosingNode);

			// de-declare the scope frame.
            m_AttributeStack.pop();
        } // end: CDATASection
        else if (node instanceof Text)
        {
            // The converted text is written back into the DOM node with setData, so
            // processTextNode reads the expanded string.
            try
            {
            	// Expand character references into the character data.
            	String str = XMLUtils.convertXMLStringToString(((Text)node).getData());
            	((Text)node).setData(str);
            } catch (PDFInvalidXMLException e)
            {
            	// When conversion fails, setData is skipped and the node keeps its unconverted
            	// data.
            	AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- "
            			                    +"XML character is bigger than allowed in Unicode.");
            }

            // Declare a scope frame for push/pop purposes.
            m_AttributeStack.pushAll();
			// The text node is built inside a pushAll frame that sits on the enclosing element's
			// frame, where that element's attributes were already applied.
			processTextNode((Text)node, enclosingNode);

			// de-declare the scope frame.
            m_AttributeStack.pop();
		}
        else if (node instanceof Comment)
        {
        	// Comments are ignored.
        } // end: Comment
        else if (node instanceof CharacterData)
        {
			// All known subclasses of CharacterData are handled above.
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Do not expect incoming DOM CharacterData node");
        } else
        {
            // Branch order matters: Comment, Text and CDATASection all extend CharacterData, so
            // they must be tested before the CharacterData branch. Any node type not matched is
            // reported here with no frame pushed.
            AFMLAnomalies.AFMLErrorStop("internalEvaluateDOMNode: DesignError -- Unknown node type");
        }
    }

	/**
	 * Maps one DOM attribute onto the matching setter of m_AttributeStack, comparing names
	 * case-insensitively, so STYLE and style behave alike. Branches are tested in order and the
	 * first match wins. Several spellings can reach one setter; for example, padding-bottom and
	 * padding-after both set the after padding. Names matching no branch are ignored, and values
	 * are passed on as given.
	 */
	private void processAttributeNode(Attr attributeNode)
            throws AFMLExceptionInvalidParameter, AFMLExceptionUnsupportedFeature
    {
        // getNodeName returns the qualified name including any prefix, which is why branches test
        // forms such as xml:lang and xmlns:xfa literally.
        String attributeName = attributeNode.getNodeName();
        String attributeValue = attributeNode.getNodeValue();

	    if( attributeName.equalsIgnoreCase("xmlns")         ||
            attributeName.equalsIgnoreCase("xmlns:xfa")     ||
            attributeName.equalsIgnoreCase("xfaAPIVersion") ||
            attributeName.equalsIgnoreCase("xfa:spec")
          )
	    {
	    	// Ignore namespace and version information.
	    }
        else if(
			attributeName.equalsIgnoreCase("space") ||
			attributeName.equalsIgnoreCase("xml-space") ||
            attributeName.equalsIgnoreCase("xml:space")
           )
	    {
            // Three spellings of xml:space, with or without the prefix, all reach the same
            // whitespace shorthand setter.
            m_AttributeStack.processAttributeXMLSpace_Shorthand(attributeValue);
	    }
	    else if(
	    	   attributeName.equalsIgnoreCase("xfa:spacerun") ||
               attributeName.equalsIgnoreCase("xfa-spacerun")
              )
	    {
			m_AttributeStack.processAttributeXFASpaceRun_Shorthand(attributeValue);
        }
	    //
	    // Language
	    //
        else if( attributeName.equalsIgnoreCase("xml:lang") ||
                 attributeName.equalsIgnoreCase("xml-lang") ||
                 attributeName.equalsIgnoreCase("lang")  ||
                 attributeName.equalsIgnoreCase("locale")
                )
        {
            // These four names set the whole locale through the shorthand setter. The branches
            // below set language, country, script, variant and keywords one part at a time.
            m_AttributeStack.processAttributeLocale_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("style") )
        {
            // An inline style attribute goes through the same style setter as the style strings
            // applied in buildResult, but only within this element's frame.
            m_AttributeStack.processAttributeStyle(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("language")         ||
                 attributeName.equalsIgnoreCase("locale-language")  ||
                 attributeName.equalsIgnoreCase("locale.language")
               )
        {
            m_AttributeStack.processAttributeLocaleLanguage(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("country")        ||
                 attributeName.equalsIgnoreCase("locale-country")  ||
                 attributeName.equalsIgnoreCase("locale.country")
        )
        {
            m_AttributeStack.processAttributeLocaleCountry(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("script")        ||
                 attributeName.equalsIgnoreCase("locale-script")  ||
                 attributeName.equalsIgnoreCase("locale.script")
        )
        {
            m_AttributeStack.processAttributeLocaleScript(attributeValue);
        }
		else if( attributeName.equalsIgnoreCase("locale-variant")  ||
				attributeName.equalsIgnoreCase("locale.variant")
		)
		{
			m_AttributeStack.processAttributeLocaleVariant(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("locale-keywords")  ||
					attributeName.equalsIgnoreCase("locale.keywords")
		)
		{
			m_AttributeStack.processAttributeLocaleKeywords(attributeValue);
		}
        //
        // CSS-1 Attribute Processing ...
        //
        else if( attributeName.equalsIgnoreCase("color") )
        {
            // CSS color maps to the text fill colour; no attribute name in this method sets the
            // stroke colour, which keeps the value from buildResult.
            m_AttributeStack.processAttributeTextFillColor(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("background-color") )
        {
        	m_AttributeStack.processAttributeBackgroundColor(attributeValue);
        }

        //
        // Border (common properties only)
        //
        else if(attributeName.equalsIgnoreCase("border")) {
        	// Borders accept the overall shorthand, a shorthand per side, and colour, style and
        	// thickness per side. Sides are named after, before, end and start rather than top,
        	// bottom, left and right.
        	m_AttributeStack.processAttributeBorder_Shorthand(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-after")) {
        	m_AttributeStack.processAttributeBorderAfter_Shorthand(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-after-color")) {
        	m_AttributeStack.processAttributeBorderAfterColor(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-after-style")) {
        	m_AttributeStack.processAttributeBorderAfterStyle(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-after-thickness")) {
        	m_AttributeStack.processAttributeBorderAfterThickness(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-before")) {
        	m_AttributeStack.processAttributeBorderBefore_Shorthand(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-before-color")) {
        	m_AttributeStack.processAttributeBorderBeforeColor(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-before-style")) {
        	m_AttributeStack.processAttributeBorderBeforeStyle(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-before-thickness")) {
        	m_AttributeStack.processAttributeBorderBeforeThickness(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-end")) {
        	m_AttributeStack.processAttributeBorderEnd_Shorthand(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-end-color")) {
        	m_AttributeStack.processAttributeBorderEndColor(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-end-style")) {
        	m_AttributeStack.processAttributeBorderEndStyle(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-end-thickness")) {
        	m_AttributeStack.processAttributeBorderEndThickness(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-start")) {
        	m_AttributeStack.processAttributeBorderStart_Shorthand(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-start-color")) {
        	m_AttributeStack.processAttributeBorderStartColor(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-start-style")) {
        	m_AttributeStack.processAttributeBorderStartStyle(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("border-start-thickness")) {
        	m_AttributeStack.processAttributeBorderStartThickness(attributeValue);
        }
        //
        // CSS-2 Bidi Attribute Processing ...
        //
        else if( attributeName.equalsIgnoreCase("direction") )
        {
            // Bidi handling: only direction and unicode-bidi are accepted as attributes.
            m_AttributeStack.processAttributeBidiDirection(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("unicode-bidi") )
        {
            m_AttributeStack.processAttributeBidiUnicodeBidi(attributeValue);
        }
		//
		// CSS-1 Attribute Processing (cont ...)
		//
        else if( attributeName.equalsIgnoreCase("font") )
        {
            // The font name goes to a shorthand setter, while each font-* name below sets one
            // property.
            m_AttributeStack.processAttributeFont_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("font-family") )
        {
            m_AttributeStack.processAttributeFontFamily(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("font-force-monospace-pitch") )
        {
        	m_AttributeStack.processAttributeFontForceMonospacePitch(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("font-size") )
        {
            m_AttributeStack.processAttributeFontSize(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("font-stretch") )
        {
            m_AttributeStack.processAttributeFontStretch(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("font-style") )
        {
            m_AttributeStack.processAttributeFontStyle(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("font-variant") )
        {
            m_AttributeStack.processAttributeFontVariant(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("font-weight") )
        {
            m_AttributeStack.processAttributeFontWeight(attributeValue);
        }
        //
        // Leaders
        //
        else if( attributeName.equalsIgnoreCase("leader-pattern") ||
                 attributeName.equalsIgnoreCase("leader-style")
               )
        {
            // leader-style is accepted as another name for leader-pattern.
            m_AttributeStack.processAttributeLeaderPattern_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("leader-length") )
        {
            m_AttributeStack.processAttributeLeaderLength_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("leader-length.maximum") )
        {
            m_AttributeStack.processAttributeLeaderLengthMaximum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("leader-length.minimum") )
        {
            m_AttributeStack.processAttributeLeaderLengthMinimum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("leader-length.optimum") )
        {
            m_AttributeStack.processAttributeLeaderLengthOptimum(attributeValue);
        }

        //
        // Margin Attribute Processing ...
        //

        else if(attributeName.equalsIgnoreCase("margin"))
        {
        	// Margins use physical names (top, bottom, left, right), unlike padding, which accepts
        	// both physical and flow-relative names.
        	m_AttributeStack.processAttributeMargin_Shorthand(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("margin-bottom"))
        {
        	m_AttributeStack.processAttributeMarginBottom(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("margin-left"))
        {
        	m_AttributeStack.processAttributeMarginLeft(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("margin-right"))
        {
        	m_AttributeStack.processAttributeMarginRight(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("margin-top"))
        {
        	m_AttributeStack.processAttributeMarginTop(attributeValue);
        }
        //
		// Padding Attribute Processing ...
		//
        else if(attributeName.equalsIgnoreCase("padding"))
        {
        	m_AttributeStack.processAttributePadding_Shorthand(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("padding-after"))
        {
        	m_AttributeStack.processAttributePaddingAfter(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("padding-start"))
        {
        	m_AttributeStack.processAttributePaddingStart(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("padding-end"))
        {
        	m_AttributeStack.processAttributePaddingEnd(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("padding-before"))
        {
        	m_AttributeStack.processAttributePaddingBefore(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("padding-bottom"))
        {
        	// Physical padding names are folded onto the flow-relative setters: bottom to after,
        	// left to start, right to end and top to before. So padding-bottom="5pt" reaches the
        	// same setter, with the same value, as padding-after="5pt".
        	m_AttributeStack.processAttributePaddingAfter(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("padding-left"))
        {
        	m_AttributeStack.processAttributePaddingStart(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("padding-right"))
        {
        	m_AttributeStack.processAttributePaddingEnd(attributeValue);
        }
        else if(attributeName.equalsIgnoreCase("padding-top"))
        {
        	m_AttributeStack.processAttributePaddingBefore(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("below-baseline-adjustment-factor") )
		{
			m_AttributeStack.processAttributeBelowBaselineAdjustmentFactor(attributeValue);
		}
		//
		// Tabbing
		//
        else if( attributeName.equalsIgnoreCase("tab-interval") )
        {
            m_AttributeStack.processAttributeTabInterval(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("tab-stops") )
        {
            m_AttributeStack.processAttributeTabStops_Shorthand(attributeValue);
        }
		//
		// text alignment (paragraph-level):
		//
        else if( attributeName.equalsIgnoreCase("text-align") ||
				 attributeName.equalsIgnoreCase("inline-align") )
        {
            // inline-align is accepted as another name for text-align.
            m_AttributeStack.processAttributeTextAlign(attributeValue);
        }
        //
        // Decoration (underline, strikethrough, overline) (text style)
        //
        else if( attributeName.equalsIgnoreCase("text-decoration") )
        {
            // Decorations can be set as a whole or per kind: underline, overline and line-through
            // each have their own shorthand setter.
            m_AttributeStack.processAttributeTextDecoration_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("text-decoration.underline") )
        {
            m_AttributeStack.processAttributeTextDecorationUnderline_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("text-decoration.overline") )
        {
                m_AttributeStack.processAttributeTextDecorationOverline_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("text-decoration.line-through") )
        {
                m_AttributeStack.processAttributeTextDecorationLineThrough_Shorthand(attributeValue);
        }
        //
        // Line-height leading
        //
        else if( attributeName.equalsIgnoreCase("line-height") )
        {
        	// line-height sets the value as a whole, and the dotted names set single components
        	// (maximum, minimum, optimum, conditionality, precedence). The same pattern repeats
        	// for letter spacing, word spacing and the four space-* properties below.
        	m_AttributeStack.processAttributeLineHeight_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("line-height.maximum") )
        {
            m_AttributeStack.processAttributeLineHeightMaximum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("line-height.minimum") )
        {
            m_AttributeStack.processAttributeLineHeightMinimum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("line-height.optimum") )
        {
            m_AttributeStack.processAttributeLineHeightOptimum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("line-height.conditionality") )
        {
            m_AttributeStack.processAttributeLineHeightConditionality(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("line-height.precedence") )
        {
            m_AttributeStack.processAttributeLineHeightPrecedence(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("line-height-precedence-override"))
        {
        	m_AttributeStack.processAttributeLineHeightPrecedenceOverride(attributeValue);
        }
		//
		// Character spacing
		//
        else if( attributeName.equalsIgnoreCase("letterspacing") )
        {
        	// The attribute name is letterspacing, with no hyphen, and it feeds the justification
        	// letter-spacing setters; the maximum starts at 0.2em in buildResult.
        	m_AttributeStack.processAttributeJustificationLetterspacing_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("letterspacing.maximum") )
        {
            m_AttributeStack.processAttributeJustificationLetterspacingMaximum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("letterspacing.minimum") )
        {
            m_AttributeStack.processAttributeJustificationLetterspacingMinimum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("letterspacing.optimum") )
        {
            m_AttributeStack.processAttributeJustificationLetterspacingOptimum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("letterspacing.conditionality") )
        {
            m_AttributeStack.processAttributeJustificationLetterspacingConditionality(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("letterspacing.precedence") )
        {
            m_AttributeStack.processAttributeJustificationLetterspacingPrecedence(attributeValue);
        }
		//
		// Inter-word spacing
		//
		else if( attributeName.equalsIgnoreCase("wordspacing") )
		{
			// Likewise, wordspacing has no hyphen; its maximum starts at 4.0em in buildResult.
			m_AttributeStack.processAttributeJustificationWordspacing_Shorthand(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("wordspacing.maximum") )
		{
			m_AttributeStack.processAttributeJustificationWordspacingMaximum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("wordspacing.minimum") )
		{
			m_AttributeStack.processAttributeJustificationWordspacingMinimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("wordspacing.optimum") )
		{
			m_AttributeStack.processAttributeJustificationWordspacingOptimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("wordspacing.conditionality") )
		{
			m_AttributeStack.processAttributeJustificationWordspacingConditionality(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("wordspacing.precedence") )
		{
			m_AttributeStack.processAttributeJustificationWordspacingPrecedence(attributeValue);
		}
		//
		// Justification behaviour optimisation
		//
		else if( attributeName.equalsIgnoreCase("justification-strategy") )
		{
			m_AttributeStack.processAttributeJustificationStrategy(attributeValue);
		}
        //
        // Space-before/space-after disjunctive alternatives.
        //
		else if( attributeName.equalsIgnoreCase("space-after") )
        {
        	m_AttributeStack.processAttributeSpaceAfter_Shorthand(attributeValue);
        }
		else if( attributeName.equalsIgnoreCase("space-after.maximum") )
		{
			m_AttributeStack.processAttributeSpaceAfterMaximum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-after.minimum") )
		{
			m_AttributeStack.processAttributeSpaceAfterMinimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-after.optimum") )
		{
			m_AttributeStack.processAttributeSpaceAfterOptimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-after.conditionality") )
		{
			m_AttributeStack.processAttributeSpaceAfterConditionality(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-after.precedence") )
		{
			m_AttributeStack.processAttributeSpaceAfterPrecedence(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-before") )
        {
        	m_AttributeStack.processAttributeSpaceBefore_Shorthand(attributeValue);
        }
		else if( attributeName.equalsIgnoreCase("space-before.maximum") )
		{
			m_AttributeStack.processAttributeSpaceBeforeMaximum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-before.minimum") )
		{
			m_AttributeStack.processAttributeSpaceBeforeMinimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-before.optimum") )
		{
			m_AttributeStack.processAttributeSpaceBeforeOptimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-before.conditionality") )
		{
			m_AttributeStack.processAttributeSpaceBeforeConditionality(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-before.precedence") )
		{
			m_AttributeStack.processAttributeSpaceBeforePrecedence(attributeValue);
		}
        //
        // Space-* disjunctive alternatives
        //
		else if( attributeName.equalsIgnoreCase("space-end") )
		{
			m_AttributeStack.processAttributeSpaceEnd_Shorthand(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-end.maximum") )
		{
			m_AttributeStack.processAttributeSpaceEndMaximum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-end.minimum") )
		{
			m_AttributeStack.processAttributeSpaceEndMinimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-end.optimum") )
		{
			m_AttributeStack.processAttributeSpaceEndOptimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-end.conditionality") )
		{
			m_AttributeStack.processAttributeSpaceEndConditionality(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-end.precedence") )
		{
			m_AttributeStack.processAttributeSpaceEndPrecedence(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-start") )
		{
			m_AttributeStack.processAttributeSpaceStart_Shorthand(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-start.maximum") )
		{
			m_AttributeStack.processAttributeSpaceStartMaximum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-start.minimum") )
		{
			m_AttributeStack.processAttributeSpaceStartMinimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-start.optimum") )
		{
			m_AttributeStack.processAttributeSpaceStartOptimum(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-start.conditionality") )
		{
			m_AttributeStack.processAttributeSpaceStartConditionality(attributeValue);
		}
		else if( attributeName.equalsIgnoreCase("space-start.precedence") )
		{
			m_AttributeStack.processAttributeSpaceStartPrecedence(attributeValue);
		}
		//
		// Start/end indent
		//
        else if( attributeName.equalsIgnoreCase("start-indent") ||
		         attributeName.equalsIgnoreCase("indent-start"))
        {
            // Each indent accepts two spellings, with the word order either way round.
            m_AttributeStack.processAttributeIndentStart(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("end-indent") ||
	         attributeName.equalsIgnoreCase("indent-end"))
        {
        	m_AttributeStack.processAttributeIndentEnd(attributeValue);
        }
        //
        // First-line indent
        //
        else if( attributeName.equalsIgnoreCase("text-indent") ||
        		attributeName.equalsIgnoreCase("indent-first")
               )
        {
        	// CSS text-indent and indent-first both set the first-line indent.
        	m_AttributeStack.processAttributeIndentFirst(attributeValue);
        }
		//
		// Vertical "Alignment"
		//
        else if( attributeName.equalsIgnoreCase("text-valign") ||
                 attributeName.equalsIgnoreCase("display-align") ||
					attributeName.equalsIgnoreCase("block-align")
                )
        {
        	// text-valign, display-align and block-align all reach the block vertical-alignment
        	// setter, which is distinct from the one vertical-align uses below.
        	m_AttributeStack.processAttributeBlockVAlign(attributeValue);
    	}
        //
        // CSS
        //
        else if( attributeName.equalsIgnoreCase("vertical-align") ||
					attributeName.equalsIgnoreCase("baseline-shift")
               )
        {
            // vertical-align and baseline-shift share the vertical-align shorthand. A sub or sup
            // element also sets its own baseline shift, after its attributes, in processElement.
            m_AttributeStack.processAttributeVerticalAlign_Shorthand(attributeValue);
        }
		//
		// Ligatures Control
		//
        else if( attributeName.equalsIgnoreCase("xfa-ligatures") ||
                 attributeName.equalsIgnoreCase("ligature-strategy") ||
				 attributeName.equalsIgnoreCase("text-ligatures")
               )
        {
        	// Three names for the same ligature setting.
        	m_AttributeStack.processAttributeTextLigatures(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("xfa-spacerun") )
        {
            m_AttributeStack.processAttributeXFASpaceRun_Shorthand(attributeValue);
        }
		//
        // Tab stop references and wrapping options
        //
        else if( attributeName.equalsIgnoreCase("xfa-tabcount") )
        {
            // xfa-tabcount sets the tab-stop index. The span, i, b, sub, sup, leader and image
            // elements reset this index to its default before their attributes are read.
            m_AttributeStack.processAttributeTabStopIndex(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("wrap-option") )
        {
        	m_AttributeStack.processAttributeWrapOption(attributeValue);
        }

        //
        // XFA Sizing and Origin
        //
		else if( attributeName.equalsIgnoreCase("block-progression-dimension")    ||
                 attributeName.equalsIgnoreCase("height") ||
                 attributeName.equalsIgnoreCase("page-height")
               )
		{
			// Sizes accept XSL names as well as plain height and width; page-height and page-width
			// map to the same block and inline dimensions.
			m_AttributeStack.processAttributeBlockProgressionDimension_Shorthand(attributeValue);
        }
		else if( attributeName.equalsIgnoreCase("inline-progression-dimension")    ||
                 attributeName.equalsIgnoreCase("width") ||
                 attributeName.equalsIgnoreCase("page-width")
               )
		{
			m_AttributeStack.processAttributeInlineProgressionDimension_Shorthand(attributeValue);
        }

        //
        // Overflow, and scrolling direction
        //
		else if( attributeName.equalsIgnoreCase("overflow") )
		{
			m_AttributeStack.processAttributeOverflow(attributeValue);
        }

        //
        // Region Name consistency
        //
        else if( attributeName.equalsIgnoreCase("region-name") )
        {
            // region-name and region-name-reference reach the same setters that buildResult fills
            // with "xfa" on the positioned region and the target specifier.
            m_AttributeStack.processAttributeRegionName(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("region-name-reference") )
        {
            m_AttributeStack.processAttributeRegionNameReference(attributeValue);
        }

        //
        // Selectors
        //
        else if( attributeName.equalsIgnoreCase("master-selector") )
        {
            // master-selector is a shorthand, and the selector names after it each reach one
            // specific selector setter.
            m_AttributeStack.processAttributeSelector_Shorthand(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("blank-or-not-blank") )
	    {
	        m_AttributeStack.processAttributeSelectorBlankOrNotBlank(attributeValue);
	    }
        else if( attributeName.equalsIgnoreCase("maximum-repeats") )
        {
            m_AttributeStack.processAttributeSelectorMaximumRepeats(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("minimum-repeats") )
        {
            m_AttributeStack.processAttributeSelectorMinimumRepeats(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("odd-or-even") )
        {
            m_AttributeStack.processAttributeSelectorOddOrEven(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("odd-or-even-strategy") )
        {
            m_AttributeStack.processAttributeSelectorOddOrEvenStrategy(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("page-position") )
        {
            m_AttributeStack.processAttributeSelectorPagePosition(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("page-position-explicit") )
        {
            m_AttributeStack.processAttributeSelectorPagePositionExplicit(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("page-position-strategy") )
        {
            m_AttributeStack.processAttributeSelectorPagePositionStrategy(attributeValue);
        }

        //
        // Mechanical and other attribute-level rendering:
        //

        // Reference Rendering Orientation:
        else if( attributeName.equalsIgnoreCase("reference-orientation") )
        {
        	// reference-orientation and writing-mode reach the setters that buildResult resets per
        	// panel; here they apply to the element's own frame.
        	m_AttributeStack.processAttributeReferenceOrientation(attributeValue);
        // writing-mode attribute:
        } else if( attributeName.equalsIgnoreCase("writing-mode") )
        {
        	m_AttributeStack.processAttributeWritingMode(attributeValue);
        }

        //
        // Sequencing Options:
        //
        else if( attributeName.equalsIgnoreCase("force-page-count")  )
        {
        	    // These set the same sequence attributes that buildResult gives "-default-" in the
        	    // page-sequence frame.
        	    m_AttributeStack.processAttributeSequenceForcePageCount(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("initial-page-number")  )
        {
        	    m_AttributeStack.processAttributeSequenceInitialPageNumber(attributeValue);
        }

        //
        // External destination:
        //
        else if( attributeName.equalsIgnoreCase("external-destination")  )
        {
        	// external-destination goes to a UI setter.
        	m_AttributeStack.processAttributeUI_ExternalDestination(attributeValue);
        }

        //
        // Graphics:
        //
        else if( attributeName.equalsIgnoreCase("graphic-content-height")  )
        {
        	// The image, img and graphic elements reset each graphic setting except
        	// graphic-source-type to "-default-" in processElement before this attribute loop
        	// runs.
        	m_AttributeStack.processAttributeGraphic_GraphicContentHeight(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-content-width")  )
        {
        	m_AttributeStack.processAttributeGraphic_GraphicContentWidth(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-scale-to-fit-enable")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicScaleToFitEnable(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-scale-to-fit.maximum")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicScaleToFitMaximum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-scale-to-fit.minimum")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicScaleToFitMinimum(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-scale-to-fit-strategy")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicScaleToFitStrategy(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-scaling-allowed-height")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicScalingAllowedHeightFactors(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-scaling-allowed-width")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicScalingAllowedWidthFactors(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-scaling-aspect-ratio")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicScalingAspectRatio(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-scaling-method")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicScalingMethod(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-source")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicSource(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-source-page")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicSourcePage(attributeValue);
        }
        else if( attributeName.equalsIgnoreCase("graphic-source-type")  )
        {
        	    m_AttributeStack.processAttributeGraphic_GraphicSourceType(attributeValue);
        }

        //
        // Internal graphic content key:
        //
        else if( attributeName.equalsIgnoreCase("internal-graphic-content-data-key")  )
        {
        	    // internal-graphic-content-data-key is also reset to its default for each image
        	    // element in processElement.
        	    m_AttributeStack.processAttributeGraphic_InternalGraphicContentDataKey(attributeValue);
        }
        else
		{
			// Unrecognised attributes are ignored.
		}
    }

	/**
	 * Turns one DOM element into an AFMLTree element node under enclosingNode, then recurses into
	 * its children. It runs inside the frame evaluateDOMNode pushed. First the tag name picks the
	 * node type and resets the listed properties to defaults, then the element's attributes are
	 * applied, then the tag's implied styling is added, and finally the node is built from the
	 * resulting stack top. Tag names compare case-insensitively. An unknown tag is reported, and
	 * the element, with all its attributes and descendants, produces nothing.
	 */
	private void processElement(Element elementNode,
                                AFMLTreeNode__Abstract enclosingNode)
                                throws UnsupportedFontException,
                                       InvalidFontException,
                                       FontLoadingException,
                                       AFMLExceptionInvalidParameter,
                                       AFMLExceptionUnsupportedFeature
	{
    	AFMLTreeNode__TypeId treeNodeTypeId = AFMLTreeNode__TypeId.unset;
    	// Stays null for an unknown tag, but that path returns before newNode is used.
    	AFMLTreeNode_Element newNode = null;

		// Walk down the DOM Element --- fetch out attribute settings, and
		// process the tag name for the AFMLTree node to be built.

        // Identify the AFMLTree node type:
		String tagname = elementNode.getTagName();
		// body and StyledText become the instream flow. The flow name "xfa" set here is the name
		// the source specifier in buildResult refers to.
		if( tagname.equalsIgnoreCase("body") ||
            tagname.equalsIgnoreCase("StyledText")
          )
		{
            treeNodeTypeId = AFMLTreeNode__TypeId.Content_FlowInstream;
            m_AttributeStack.processAttributeFlowName("xfa");
        }
        else if( tagname.equalsIgnoreCase("p") )
        {
            // A p element becomes a block. Besides the shorthands, each margin side, each padding
            // side and the tab settings are reset to defaults in this element's frame before its
            // own attributes are applied.
            treeNodeTypeId = AFMLTreeNode__TypeId.Content_Block;
                    				// Have to process shorthand attributes
                    				// not in set in case of inheritance:
            m_AttributeStack.processAttributeBackgroundColor("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");
            m_AttributeStack.processAttributeMarginBottom("-default-");
            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeMarginLeft("-default-");
            m_AttributeStack.processAttributeMarginRight("-default-");
            m_AttributeStack.processAttributeMarginTop("-default-");
            m_AttributeStack.processAttributePaddingAfter("-default-");
            m_AttributeStack.processAttributePaddingStart("-default-");
            m_AttributeStack.processAttributePaddingEnd("-default-");
            m_AttributeStack.processAttributePaddingBefore("-default-");
            m_AttributeStack.processAttributeTabInterval("-default-");
            m_AttributeStack.processAttributeTabStops_Shorthand("-default-");
        }
        else if( tagname.equalsIgnoreCase("span") )
        {
            // span, i and b build the same inline node type; i and b differ only in the font style
            // or weight added after the attribute loop.
            treeNodeTypeId = AFMLTreeNode__TypeId.Content_Inline;
                    				// Have to process shorthand attributes
                    				// not in set in case of inheritance:
            m_AttributeStack.processAttributeBackgroundColor("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");
            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeTabStopIndex("-default-");
        }
        else if(tagname.equalsIgnoreCase("i"))
		{
            treeNodeTypeId = AFMLTreeNode__TypeId.Content_Inline;
                    				// Have to process shorthand attributes not in
                    				// set in case of inheritance:
            m_AttributeStack.processAttributeBackgroundColor("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");
            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeTabStopIndex("-default-");
        }
        else if( tagname.equalsIgnoreCase("b"))
                {
            treeNodeTypeId = AFMLTreeNode__TypeId.Content_Inline;
                    				// Have to process shorthand attributes not in
                    				// set in case of inheritance:
            m_AttributeStack.processAttributeBackgroundColor("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");
            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeTabStopIndex("-default-");
        }
        else if( tagname.equalsIgnoreCase("sub"))
                {
        	// Have to process shorthand attributes not in set in case of inheritance:
    		// Tag content may reset this value, if baseline-shift attribute is present:
            treeNodeTypeId = AFMLTreeNode__TypeId.Content_Inline;
            // sub and sup also reset vertical-align to its default, and after their attributes
            // they set a subscript or superscript baseline shift.
            m_AttributeStack.processAttributeBackgroundColor("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");
            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeTabStopIndex("-default-");
            m_AttributeStack.processAttributeVerticalAlign_Shorthand("-default-");
        }
        else if( tagname.equalsIgnoreCase("sup"))
                {
        	// Have to process shorthand attributes not in set
    		// in case of inheritance:
    		// Tag content may reset this value, if baseline-shift attribute is present:

            treeNodeTypeId = AFMLTreeNode__TypeId.Content_Inline;

            m_AttributeStack.processAttributeBackgroundColor("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");
            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeTabStopIndex("-default-");
            m_AttributeStack.processAttributeVerticalAlign_Shorthand("-default-");
        }
        else if( tagname.equalsIgnoreCase("leader") )
                {
            // leader gets its own inline-leader node type; its pattern and length come from the
            // leader-* attributes.
            treeNodeTypeId = AFMLTreeNode__TypeId.Content_InlineLeader;
                    				// Have to process shorthand attributes not in
                    				// set in case of inheritance:
            m_AttributeStack.processAttributeBackgroundColor("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");
            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeTabStopIndex("-default-");
        }
        else if( tagname.equalsIgnoreCase("img") ||
                 tagname.equalsIgnoreCase("image") ||
                 tagname.equalsIgnoreCase("graphic")
                )
        {
			// Three tag names for an inline foreign-object reference. This is the only tag that
			// resets block vertical alignment and the graphic settings, so each image starts those
			// settings from defaults in its own frame.
			treeNodeTypeId = AFMLTreeNode__TypeId.Content_InlineForeignObjectReference;
                    				// Have to process shorthand attributes not in set in case of inheritance:
            m_AttributeStack.processAttributeBackgroundColor("-default-");
            m_AttributeStack.processAttributeBorder_Shorthand("-default-");
            m_AttributeStack.processAttributeMargin_Shorthand("-default-");
            m_AttributeStack.processAttributeTabStopIndex("-default-");
            m_AttributeStack.processAttributeBlockVAlign("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicContentHeight("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicContentWidth("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScaleToFitStrategy("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScaleToFitEnable("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScaleToFitMaximum("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScaleToFitMinimum("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScalingAllowedHeightFactors("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScalingAllowedWidthFactors("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScalingAspectRatio("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicScalingMethod("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicSource("-default-");
            m_AttributeStack.processAttributeGraphic_GraphicSourcePage("-default-");
            m_AttributeStack.processAttributeGraphic_InternalGraphicContentDataKey("-default-");
        }
        else if(tagname.equalsIgnoreCase("br"))
        {
                // br and wrapper reset nothing, so their nodes carry the stack beneath plus any
                // attributes they have.
                treeNodeTypeId = AFMLTreeNode__TypeId.Content_InlineTextBreakAnchor;
        }
        else if( tagname.equalsIgnoreCase("wrapper") )
        {
                treeNodeTypeId = AFMLTreeNode__TypeId.Content_WrapperGeneral;
        }
        else
		{
			/* This error results in no processing being done for this node. */
			AFMLAnomalies.AFMLInvalidParameterStop(
                "internalProcessElement: InvalidInput: "+
                    "Illegal element tag \"" + tagname + "\"");
			// When the report returns, this return adds nothing to the tree and skips the
			// children; evaluateDOMNode still pops the frame it pushed.
			return;
        }

		// Now, prepare context and create a node instance ...
		if (treeNodeTypeId != AFMLTreeNode__TypeId.unset ) {

			// Attributes are applied in the order getAttributes lists them, and a DOM NamedNodeMap
			// does not tie that order to source order.
			NamedNodeMap attributeMap = elementNode.getAttributes();
			for (int i = 0; i < attributeMap.getLength(); i++) {
				// The cast holds because an element's attribute map contains only Attr nodes.
				processAttributeNode((Attr) attributeMap.item(i));
			}

			// Styling implied by the tag itself:
			if (tagname.equalsIgnoreCase("i")) {
				// The tag-implied styling comes after the attribute loop, so the italic, bold or
				// baseline-shift setting is the last one made on this frame.
				m_AttributeStack.processAttributeFontStyle("italic");
			} else if (tagname.equalsIgnoreCase("b")) {
				m_AttributeStack.processAttributeFontWeight("bold");
			} else if (tagname.equalsIgnoreCase("sub")) {
				m_AttributeStack.processAttributeBaselineShift("subscript");
			} else if (tagname.equalsIgnoreCase("sup")) {
				m_AttributeStack.processAttributeBaselineShift("superscript");
			}

			// The node is built from the stack top once defaults, attributes and implied styling
			// are all in place. Children built later push their frames above this element's frame.
			newNode = new AFMLTreeNode_Element(treeNodeTypeId, m_AttributeStack.getStackTop());
			// Appending keeps DOM order among siblings, since the children are visited first to
			// last below.
			enclosingNode.addLastChildNode(newNode, false, false);

		 // Recursively process the child nodes of the subtree:
		Node innerNode = elementNode.getFirstChild();
		// The sibling link is read after the recursive call. evaluateDOMNode may change a text
		// node's data but never removes or moves nodes, so the walk stays valid.
		while (innerNode != null) {
			evaluateDOMNode(innerNode, newNode); // recurse
			// When the element has no children, the loop does not run and the new node is left as
			// a leaf.
			innerNode = innerNode.getNextSibling();
	     	}
	 	} // end:

 	}

 	/**
 	 * CDATA content becomes a text node holding its data exactly as parsed, with no
 	 * character-reference expansion and no line-break or tab normalisation, unlike
 	 * processTextNode. An empty section still produces a node.
 	 */
 	private void processCDATASection(CDATASection cdataNode,
                                     AFMLTreeNode__Abstract enclosingNode)
                                     throws UnsupportedFontException,
                                            InvalidFontException,
                                            FontLoadingException,
                                            AFMLExceptionInvalidParameter,
                                            AFMLExceptionUnsupportedFeature
 	{
        AFMLTreeNode_Text newNode = null;

        // Built from the stack top of the pushAll frame opened in evaluateDOMNode.
        newNode = new AFMLTreeNode_Text(m_AttributeStack.getStackTop(), cdataNode.getData());
        enclosingNode.addLastChildNode(newNode, false, false);
 	}

 	/**
 	 * Normalises line endings and tabs in a DOM text node's data and adds the result as an
 	 * AFMLTree text node under enclosingNode. Empty data adds nothing, while whitespace-only data
 	 * still becomes a node. Worked example: "a\r\nb\rc\td" becomes "a\nb\nc d", because the CR
 	 * before LF is deleted, the lone CR becomes LF and the tab becomes a blank.
 	 */
 	private void processTextNode(Text dataNode,
                                 AFMLTreeNode__Abstract enclosingNode)
                                 throws UnsupportedFontException,
                                        InvalidFontException,
                                        FontLoadingException,
                                        AFMLExceptionInvalidParameter,
                                        AFMLExceptionUnsupportedFeature
	{
        AFMLTreeNode_Text newNode = null;

        // The buffer is edited in place, so its length shrinks as CRs are deleted, and the loop
        // bound is read again on every pass.
        StringBuffer stringBuffer = new StringBuffer(dataNode.getData());
        // Normalise line breaks: a CR LF pair drops the CR, a lone CR
        // becomes LF, and tabs become blanks.
        for( int i = 0; i < stringBuffer.length(); i++ ) {
        	// After deleteCharAt, the LF moves to index i and the next pass starts at i+1, so the
        	// LF is kept without being examined twice. The i+1 bound check turns a CR at the very
        	// end into an LF.
        	if( stringBuffer.charAt(i) == (char)0x0d ) {
        		// we may be seeing CR LF, but let's check:
        		if( i+1 < stringBuffer.length() &&
        			stringBuffer.charAt(i+1) == (char)0x0a ) {
        			// a combination of CR LF: drop the former;
        			stringBuffer.deleteCharAt(i);
        		}
        		else {
        			// replace the line break with LF
        			stringBuffer.replace(i, i+1, "\n");
        		}
        	}
        	else if( stringBuffer.charAt(i) == (char)0x0a ) {
        		// keep LF as is
        	}
        	else if( stringBuffer.charAt(i) == (char)0x09 ) {
        		// replace the tab with a blank
                stringBuffer.replace(i, i+1, " ");
        	}
        	else if( stringBuffer.charAt(i) == ' ' ) {
        		// do nothing
        	}
        }

        // Only empty data is skipped. Normalisation cannot empty a non-empty string, because a CR
        // is deleted only when an LF follows it.
        if ( stringBuffer.length() > 0 ) {
        	// copy the stringBuffer to a new String that will be used for creating the node
        	String newString = stringBuffer.toString();
            // Like the CDATA case, the node takes the stack top of the pushAll frame opened in
            // evaluateDOMNode.
            newNode = new AFMLTreeNode_Text(m_AttributeStack.getStackTop(), newString);
            enclosingNode.addLastChildNode(newNode, false, false);
        }
	}

}
