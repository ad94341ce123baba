/*
 * Keeps one AcroForm field in step with its XFA form node by acting as a peer that receives change
 * notifications. updateFromPeer decodes the changed property tag and the event number. It maps
 * each handled change onto flags, appearance settings and values of the paired field, usually
 * regenerating its appearance afterwards. The handled changes are presence, alignment, access,
 * borders, colours, length limits, multiline and text-entry settings, button images, list items
 * and values. Access and presence changes on a subform are passed down through
 * propagateToListeners to the listeners of the subforms, exclusion groups and fields beneath it.
 * The remaining Peer methods forward to a PeerImpl that is built on first need.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.services.xfa.acroform.AFUtils;
import com.adobe.pdfjt.services.xfa.acroform.CPDField;
import com.adobe.pdfjt.services.xfa.acroform.CTextField;
import com.adobe.pdfjt.services.xfa.acroform.TextAppearance_t;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Element;
import com.adobe.xfa.Int;
import com.adobe.xfa.Measurement;
import com.adobe.xfa.Node;
import com.adobe.xfa.StringAttr;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.template.Items;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.containers.Container;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.template.containers.Subform;
import com.adobe.xfa.template.formatting.Border;
import com.adobe.xfa.template.formatting.Fill;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.Peer;
import com.adobe.xfa.ut.PeerImpl;

import java.util.StringTokenizer;

public class FormListener implements Peer
{
    /**
     * The AcroForm field this listener writes to; the branches of updateFromPeer that change the
     * field use it without a null check.
     */
    private CPDField pdField;
    /**
     * The XFA node this listener belongs to; presence, alignment and access are read from it
     * rather than from the notifying peer.
     */
    private Node node;
    /**
     * May be null; then subform presence changes are not propagated and kNoView is never cleared
     * on presence changes.
     */
    private TemplateModel templateModel;
    /**
     * Built on first need by the add, deafen and mute methods; while null the listener has no
     * peers and is neither deaf nor muted.
     */
    private PeerImpl peerImpl;

    public FormListener(CPDField pdField, Node node, TemplateModel template)
    {
        this.node = node;
        this.pdField = pdField;
        this.templateModel = template;
    }

    @Override
    public void updateFromPeer(Object peer, int event, String peerTag, Object value)
    {
        try
        {
            // A negative tag means peerTag is not an XFA property name; isXFAProp records this for
            // the stroke branch.
            final int peerTagVal = XFA.getTag(peerTag);
            final boolean isXFAProp = (peerTagVal >= 0);
            // A subform change is never applied to this listener's own field, only forwarded to
            // nested listeners.
            if (peer instanceof Subform)
            {
                // Access changes are always forwarded. Presence changes are forwarded only when
                // the template exists and does not request the V27 legacy scripting behaviour.
                if (event == 1 && (
                    peerTagVal == XFA.ACCESSTAG ||
                   (templateModel != null && !templateModel.getLegacySetting(AppModel.XFA_LEGACY_V27_SCRIPTING) &&
                    peerTagVal == XFA.PRESENCETAG)))
                {
                    propagateToListeners((Node)peer, event, peerTag, value);
                }
            }
            else if (peer instanceof Node)
            {
                if (event == 1)
                {
                    if (peerTagVal == XFA.PRESENCETAG)
                    {
                        if (node instanceof Container)
                        {
                            // The runtime presence is read from this listener's node, not from the
                            // notifying peer.
                            final int presenceVal = ((Container)node).getRuntimePresence(0);

                            // The first value clears kHidden, and also kNoView unless the V29
                            // legacy field-presence setting is on. The second sets only kHidden,
                            // and other presence values leave flags unchanged.
                            if (presenceVal == 1076494336)
                            {
                                int flags = PDFAnnotation.kHidden;
                                if (templateModel != null && !templateModel.getLegacySetting(AppModel.XFA_LEGACY_V29_FIELDPRESENCE)) 
                                    flags |= PDFAnnotation.kNoView;
                                
                                pdField.setFlags(CPDField.ClrFlagsAnnot, flags);
                            }
                            else if (presenceVal == 1076494337)
                            {
                                pdField.setFlags(CPDField.SetFlagsAnnot, PDFAnnotation.kHidden);
                            }
                        }
                    }
                    else if (peerTagVal == XFA.HALIGNTAG)
                    {
                        if (node instanceof Element)
                        {
                            // Alignment starts as left quadding, and only the two enum values
                            // tested below switch it to centre or right.
                            final int align = ((Element)node).getEnum(peerTagVal);

                            TextAppearance_t newDA = new TextAppearance_t();
                            newDA.quadding = TextAppearance_t.LeftQ;
                            if (align == 1441793)
                            {
                                newDA.quadding = TextAppearance_t.CenterQ;
                            }
                            else if (align == 1441794)
                            {
                                newDA.quadding = TextAppearance_t.RightQ;
                            }
                            // The new default appearance is applied and the widget appearance
                            // rebuilt straight away so the alignment shows.
                            pdField.setDefaultTextAppearances(newDA, 1024);
                            pdField.generateAppearances(null,false);
                        }
                    }
                    else if (peerTagVal == XFA.ACCESSTAG)
                    {
                        // accessVal stays 0 when the node is not a container or has no valid
                        // access property, and 0 matches neither branch, so read-only is left as
                        // is.
                        int accessVal = 0;
                        if (node instanceof Container &&
                            ((Container)node).isPropertyValid(XFA.ACCESSTAG))
                            accessVal = ((Container)node).getRuntimeAccess(0);

                        // One access value clears the read-only field flag, two others set it, and
                        // any other value changes nothing.
                        if (accessVal == 65537)
                        {
                            pdField.setFlags(CPDField.ClrFlagsField, PDFFieldNode.kReadOnly);
                        }
                        else if (accessVal == 65538 || accessVal == 65536)
                        {
                            pdField.setFlags(CPDField.SetFlagsField, PDFFieldNode.kReadOnly);
                        }
                    }
                }
                else if (event == 6)
                {
                    if (peerTagVal == XFA.STROKETAG)
                    {
                        // value is the stroke element that changed, and its parent supplies
                        // presence and hand; the casts assume both are elements.
                        final Node strokeNode = (Node)value;
                        final Node parentNode = strokeNode.getXFAParent();
                        // Presence is taken as the first tested value when the parent does not
                        // specify it.
                        int presence = 1076494336;
                        if (parentNode.isPropertySpecified(XFA.PRESENCETAG, true, 0))
                            presence = ((Element)parentNode).getEnum( XFA.PRESENCETAG);
                        
                        final int hand = ((Element) parentNode).getEnum(XFA.HANDTAG);

                        // The border style is updated only when presence and hand have the tested
                        // values and the tag is a known XFA property.
                        if((presence == 1076494336) && (hand == 1507329) && isXFAProp)
                        {
                            final int pen = ((Element) strokeNode).getEnum(peerTagVal);
                            AFUtils.AFPDWidgetBorderRec newBorder = new AFUtils.AFPDWidgetBorderRec();
                            // Solid is the default style, and three pen values pick dashed,
                            // beveled or inset instead.
                            newBorder.nStyle = PDFBorderStyle.Style.Solid;
                            newBorder.nWidth = -1;

                            if(pen == 3342337)
                                newBorder.nStyle = PDFBorderStyle.Style.Dashed;
                            else if(pen == 3342340)
                                newBorder.nStyle = PDFBorderStyle.Style.Beveled;
                            else if(pen == 3342339)
                                newBorder.nStyle = PDFBorderStyle.Style.Inset;

                            pdField.setBorders(newBorder);
                            pdField.generateAppearances(null,false);
                        }
                    }
                    else if ((peerTagVal == XFA.MAXCHARSTAG) 
                    		||(peerTagVal == XFA.MAXLENGTHTAG))
                    {
                        // Length limits apply only to text fields; other field kinds ignore them.
                        if (pdField instanceof CTextField)
                        {
                            CTextField tField = (CTextField) pdField;
                            // The limit is read from value's attribute for the tag that changed,
                            // so maxChars and maxLength share this code.
                            int len = ((Int)((Element)value).getAttribute(peerTagVal)).getValue();
                            tField.setMaxLen(len);
                            tField.generateAppearances(null, false);
                        }
                    }
                    else if (peerTagVal == XFA.TEXTENTRYTAG)
                    {
                        // Only combo boxes react. setFlags gets mode 4 when the text-entry enum
                        // equals the tested value and 5 otherwise, always for the same flag bit.
                        if (pdField.getType() == CPDField.k_ComboBox)
                        {
                            int val = ((Element)value).getEnum(peerTagVal);
                            pdField.setFlags(val == 1074003969 ? 4 : 5, 262144);
                        }
                    }
                    else if (peerTagVal == XFA.VALUETAG)
                    {
                        final Element colourSpec = (Element)value;
                        final String colourSpecStr = ((StringAttr)colourSpec.getAttribute(peerTagVal)).toString();
                        
                        TextAppearance_t.PDColorValueRec vc = new TextAppearance_t.PDColorValueRec();
                        vc.colorSpace = 1;

                        String buf = null;
                        // Up to three comma-separated components are read and each divided by 255,
                        // so "255,128,0" gives 1.0, about 0.502 and 0.0. Tokens beyond the third
                        // are ignored.
                        StringTokenizer st = new StringTokenizer(colourSpecStr, ",");

                        for(int i = 0; st.hasMoreTokens() && i < 3; )
                        {
                            buf = st.nextToken();
                            double dValue = Double.valueOf(buf).doubleValue() * 1 / 255;

                            vc.value[i++] = dValue;
                        }

                        Node parent = colourSpec.getXFAParent();

                        // A colour under a fill inside a border becomes the background colour, and
                        // a fill elsewhere becomes the text fill colour of the default appearance.
                        // A colour with any other parent sets the border colour.
                        if (parent instanceof Fill)
                        {
                            if(parent.getXFAParent() instanceof Border)
                            {
                                pdField.setBackgroundColors(vc);
                            }
                            else
                            {
                                TextAppearance_t newDA = new TextAppearance_t();
                                newDA.fillColor = vc;
                                pdField.setDefaultTextAppearances(newDA, 256);
                            }
                        }
                        else
                            pdField.setBorderColors(vc);

                        pdField.generateAppearances(null, false);
                    }
                    else if (peerTagVal == XFA.THICKNESSTAG)
                    {
                        Node parent = ((Node)value).getXFAParent();
                        // Presence is read from the parent directly here, with no default applied
                        // when it is unspecified.
                        int presence = ((Element)parent).getEnum( XFA.PRESENCETAG);

                        AFUtils.AFPDWidgetBorderRec newBorder = new AFUtils.AFPDWidgetBorderRec();
                        newBorder.nStyle = null;

                        // Any presence other than the tested value gives width 0, whatever the
                        // thickness.
                        if(presence != 1076494336)
                        { 
                            newBorder.nWidth = 0; 
                        }
                        else
                        {
                            double w = new Measurement(((Element)value).getAttribute(peerTagVal)).getValue();
                            // The measurement is bucketed into widths 0 to 3: a value of 0 or less
                            // gives 0, 1.5 gives 1, 2.0 gives 2 and 3.0 gives 3.
                            if(w <= 0.0)
                                newBorder.nWidth = 0;
                            else if(w <= 1.5)
                                newBorder.nWidth = 1;
                            else if(w <= 2.5)
                                newBorder.nWidth = 2;
                            else
                                newBorder.nWidth = 3;
                        }

                        pdField.setBorders(newBorder);
                        pdField.generateAppearances(null,false);
                    }
                    else if (peerTagVal == XFA.MULTILINETAG)
                    {
                        // Only text fields take the multiline flag; mode 4 or 5 is chosen by the
                        // multiline enum, as for text entry above.
                        if (pdField.getType() == ASName.k_Tx)
                        {
                            int multiline = 
                                ((Element)value).getEnum(peerTagVal);
                            pdField.setFlags(
                                multiline==1074003969 ? 4 : 
                                                        5, 4096);
                            pdField.generateAppearances(null,false);
                        }
                    }
                    else if (peerTagVal == XFA.HREFTAG)
                    {
                        // An href change on a button reloads its icons from the XFA image through
                        // FieldValueExchange.
                        if (pdField.getType() == CPDField.k_Button)
                        {
                            DocumentContext documentContext = DocumentContext.find(pdField.getCPDFields().getPDDoc(), false, null);
                            new FieldValueExchange(documentContext, 
                                                   pdField, node).updateAcroField();
                        }
                    }
                }
                else if (event == 9 || event == 5)
                {
                    // For these events a change to text or items means the choice-list contents
                    // changed. peer must then be a FormField, and the list is resynced only if a
                    // document context exists.
                    if(peerTagVal == XFA.TEXTTAG || peerTagVal == XFA.ITEMSTAG)
                    {
                        DocumentContext documentContext = DocumentContext.find(pdField.getCPDFields().getPDDoc(), false, null);
                        FormField pFormNode = (FormField)peer;
                        if (documentContext != null)
                            documentContext.syncChoiceList(pFormNode, true);
                    }
                }
                else if (event == 7)
                {
                    DocumentContext documentContext = DocumentContext.find(pdField.getCPDFields().getPDDoc(), false, null);

                    // value must be a Node here; a tooltip change sets the field's user name to
                    // the string passed as peerTag.
                    if (((Node)value).isSameClass(XFA.TOOLTIPTAG))
                    {
                        pdField.setUserName(peerTag);
                    }
                    else if (peerTagVal == XFA.TEXTTAG &&
                        value instanceof TextNode)
                    {
                        // Text inside an items element belongs to the choice-list field two levels
                        // up, which is resynced.
                        Node itemsNode = ((TextNode)value).getXFAParent();

                        if (itemsNode instanceof Items)
                        {
                            FormField node = (FormField)itemsNode.getXFAParent();

                            if (documentContext != null)
                                documentContext.syncChoiceList(node, true);
                        }
                    }

                    // After any such change the value is pushed to the AcroForm field, but only
                    // for documents that are not dynamic.
                    if (documentContext != null && !documentContext.isDocDynamic(true))
                    {
                        new FieldValueExchange(documentContext, pdField, node).updateAcroField();
                    }
                    
                }
            }
        }
        catch (PDFException e)
        {
            // PDF errors are rethrown as the unchecked XFA exception, since the Peer method
            // declares no checked exceptions.
            throw new ExFull(e);
        }
    }

    /**
     * Walks the children of peer depth first. Each subform, exclusion group or field child is
     * handed to its own FormListener, which for subforms continues the walk. Any other child is
     * searched recursively, and children without a FormListener peer are skipped.
     */
    void propagateToListeners(Node peer, int event, String peerTag, Object value)
    {
        Node pModelNode = null;
        int length = peer.getNodes().length();
        for (int j = 0; j < length; j++)
        {
            pModelNode = peer.getNodes().item(j);
            if (pModelNode != null)
            {
                if (pModelNode instanceof Subform ||
                    pModelNode instanceof ExclGroup ||
                    pModelNode instanceof Field)
                {
                    int i = 0;
                    FormListener formListener = null;
                    // Peers are scanned by index until getPeer returns null, and only the first
                    // FormListener found is used.
                    Peer temp = pModelNode.getPeer(i);
                    while (temp != null)
                    {
                        if (temp instanceof FormListener)
                        {
                            formListener = (FormListener)temp;
                            break;
                        }
                        i++;
                        temp = pModelNode.getPeer(i);
                    }

                    if (formListener != null)
                    {
                        formListener.updateFromPeer(pModelNode, event, peerTag, value);
                    }
                }
                else
                {
                    propagateToListeners(pModelNode, event, peerTag, value);
                }
            }
        }
    }

    @Override
    public void addPeer(Peer peer)
    {
        // Adding, registering, deafening and muting create the PeerImpl on first use. The query
        // and removal methods treat a missing one as empty.
        if (peerImpl==null)
            peerImpl = new PeerImpl(this);
        peerImpl.addPeer(peer);
    }

    @Override
    public void addPeeredNode(Peer peer)
    {
        if (peerImpl==null)
            peerImpl = new PeerImpl(this);
        peerImpl.addPeeredNode(peer);
    }

    @Override
    public void clearPeers()
    {
        if (peerImpl!=null)
            peerImpl.clearPeers();
    }

    @Override
    public void deafen()
    {
        if (peerImpl==null)
            peerImpl = new PeerImpl(this);
        peerImpl.deafen();
    }

    @Override
    public Peer getPeer(int i)
    {
        return peerImpl==null ? null : peerImpl.getPeer(i);
    }

    @Override
    public boolean isDeaf()
    {
        // Without a PeerImpl the listener reports itself as not deaf, and isMute likewise reports
        // not muted.
        return peerImpl==null ? false : peerImpl.isDeaf();
    }

    @Override
    public boolean isMute()
    {
        return peerImpl==null ? false : peerImpl.isMute();
    }

    @Override
    public void mute()
    {
        if (peerImpl==null)
            peerImpl = new PeerImpl(this);
        peerImpl.mute();
    }

    @Override
    public void notifyPeers(int event, String peerTag, Object value)
    {
        // With no peers registered there is nothing to notify.
        if (peerImpl==null)
            return;
        peerImpl.notifyPeers(event, peerTag, value);
    }

    /**
     * Removal notifications are ignored.
     */
    @Override
    public void peerRemoved(Peer peer)
    {
    }

    @Override
    public void removePeer(Peer peer)
    {
        if (peerImpl == null)
            return;
        peerImpl.removePeer(peer);
    }

    @Override
    public void removePeeredNode(Peer peer)
    {
        if (peerImpl == null)
            return;
        peerImpl.removePeeredNode(peer);
    }

    @Override
    public void unDeafen()
    {
        if (peerImpl==null)
            return;
        peerImpl.unDeafen();
    }

    @Override
    public void unMute()
    {
        if (peerImpl==null)
            return;
        peerImpl.unMute();
    }
}
