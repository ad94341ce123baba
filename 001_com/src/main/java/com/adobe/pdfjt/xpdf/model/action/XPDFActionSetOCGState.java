/*
 * Converts a set-OCG-state action between its PDF dictionary and the XPDF 'SetOCGState' element,
 * whose 'State' child lists one 'Group' element per entry of the state array. Export maps each
 * name entry to a Mode attribute and each dictionary entry to a ref attribute holding its object
 * number, then writes the next actions. Import collects the Group elements into stateArray between
 * the State start and end tags, resolving each ref back to an indirect object of the same
 * document. The finished array is stored on the action when State ends, and the final check
 * reports a missing state.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionSetOCGState;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
* Reads and writes the XPDF 'SetOCGState' element of a set-OCG-state action.
*/
public class XPDFActionSetOCGState extends XPDFAction
{
    public XPDFActionSetOCGState(final PDFActionSetOCGState action)
    {
        super(action);
        ocgStateAction = action;
    }

    @Override
    public void toXPDF(final XPDFContentHandler ch,
                       final String elementName) throws PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                SAXException
    {
        ch.startElement(elementName);
        final AttributesImpl attrs = new AttributesImpl();

        // PreserveRB
        if (ocgStateAction.hasPreserveRB())
        {
            // PreserveRB is written only when the dictionary has the key, so an absent entry is
            // not turned into false.
            attrs.addAttribute("",
                               "PreserveRB",
                               "PreserveRB",
                               "CDATA",
                               ocgStateAction.getPreserveRB() ? "true" : "false");
        }

        ch.startElement("SetOCGState", attrs);
        // State
        if (ocgStateAction.hasState())
        {
            // XPDF XSI structure for the State dict is a sequence of elements
            // spec'ed by the Group complex type. Each object in the array is
            // an element in XPDF

            ch.startElement("State");

            final CosArray stateDict = ocgStateAction.getState();
            final int nStateDictLen = stateDict.size();
            // Entries map in order; for example, the array [/ON d12 /OFF d15], where d12 and d15
            // are dictionaries with object numbers 12 and 15, gives Groups Mode=ON, ref=12,
            // Mode=OFF, ref=15.
            for (int iStateDictIdx = 0; iStateDictIdx < nStateDictLen; ++iStateDictIdx)
            {
                // A fresh attribute set per entry keeps one Group's attributes out of the next.
                final AttributesImpl attrsGroup = new AttributesImpl();
                final CosObject currCosObj = stateDict.get(iStateDictIdx);

                // If current object is a name, then we're dealing with
                // a Mode specification
                if (currCosObj.getType() == CosObject.t_Name)
                {
                    final ASName mode = stateDict.getName(iStateDictIdx);
                    // Only ON, OFF and Toggle pass; any other name stops the export with an
                    // exception.
                    if (mode == ASName.k_ON ||
                        mode == ASName.k_OFF ||
                        mode == ASName.create("Toggle"))
                    {
                        attrsGroup.addAttribute("",
                                                "Mode",
                                                "Mode",
                                                "CDATA",
                                                mode.asString());
                    }
                    else
                    {
                        throw new PDFInvalidDocumentException("Acceptable values " +
                                                                      "for modes in state dictionary are ON, OFF and Toggle");
                    }
                }
                // If current object is a dict, then we're dealing with
                // a reference to an optional content group
                else if (currCosObj.getType() == CosObject.t_Dictionary)
                {
                    // The ref is the dictionary's object number, which import later looks up with
                    // getIndirectObjectByNumber.
                    final CosDictionary cosDict = stateDict.getCosDictionary(iStateDictIdx);
                    attrsGroup.addAttribute("",
                                            "ref",
                                            "ref",
                                            "CDATA",
                                            String.valueOf(cosDict.getObjNum()));
                }
                // An entry that is neither a name nor a dictionary still produces a Group, with no
                // attributes.
                ch.element("Group", attrsGroup);
            }
            ch.endElement("State");
            // Next actions follow State inside SetOCGState.
            super.exportNextToXPDF(ch, elementName);
        }
        else
        {
            throw new PDFInvalidDocumentException("Missing /State entry in Set-OCG-State Actions dictionary");
        }

        ch.endElement("SetOCGState");
        ch.endElement(elementName);
    }

    @Override
    public void fromXPDFStart(final XPDFAttributes attrs,
                              final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                                       PDFIOException,
                                       PDFSecurityException,
                                       SAXException
    {
        final String str = attrs.getValue("PreserveRB");
        if (null != str)
        {
            if (!("true".equals(str)) && !("false".equals(str)))
            {
                // An unexpected value is reported, and the flag is then set to false unless eh
                // throws.
                eh.XPDFError("Invalid value ('" + str + "') for 'PreserveRB' attribute");
            }
            ocgStateAction.setPreserveRB("true".equals(str));
        }
    }

    /**
     * stateArray is non-null only from a State start tag until its end tag, and it collects the
     * Groups read in between.
     */
    private CosArray stateArray = null;

    @Override
    public XPDFHandler fromXPDFStartElement(final String localName,
                                            final XPDFAttributes attrs,
                                            final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                                                     PDFIOException,
                                                     PDFSecurityException,
                                                     SAXException
    {
        if ("State".equals(localName))
        {
            // No child handler is returned; Group elements are handled by the branch below.
            stateArray = ocgStateAction.getPDFDocument().getCosDocument().createCosArray();
            return null;
        }
        else if ("Group".equals(localName))
        {
            // A Group outside State finds stateArray null and is skipped without any error.
            if (stateArray != null)
            {
                final CosDocument cosDoc = ocgStateAction.getPDFDocument().getCosDocument();
                final String refStr = attrs.getValue("ref");
                if (refStr != null)
                {
                    // A non-numeric ref makes Integer.valueOf throw NumberFormatException, and a
                    // number that resolves to anything but a dictionary whose /Type is /OCG is
                    // dropped without a report.
                    final CosObject indObject = cosDoc.getIndirectObjectByNumber(Integer.valueOf(refStr));
                    if (indObject instanceof CosDictionary)
                    {
                        final CosDictionary cosDict = (CosDictionary) indObject;
                        final CosObject cosType = cosDict.get(ASName.k_Type);
                        if ((cosType instanceof CosName) && (cosType.nameValue() == ASName.k_OCG))
                        {
                            stateArray.add(cosDict);
                        }
                    }
                }
                else
                {
                    // ref wins when both attributes are present. Mode values are not checked here,
                    // so any name is added, unlike export, which accepts only ON, OFF and Toggle.
                    final String modeStr = attrs.getValue("Mode");
                    if (modeStr != null)
                    {
                        final CosName cosName = cosDoc.createCosName(ASName.create(modeStr));
                        stateArray.add(cosName);
                    }
                }
            }
            return null;
        }
        else
        {
            return super.fromXPDFStartElement(localName, attrs, eh);
        }
    }

    @Override
    public void fromXPDFEndElement(final String localName,
                                   final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                                            PDFIOException,
                                            PDFSecurityException
    {
        if ("State".equals(localName))
        {
            try
            {
                // A PDFInvalidParameterException from setState is rethrown wrapped in
                // PDFInvalidDocumentException.
                ocgStateAction.setState(stateArray);
            }
            catch (final PDFInvalidParameterException e)
            {
                throw new PDFInvalidDocumentException(e);
            }
            // Clearing the array makes any later Group outside a State element get ignored.
            stateArray = null;
        }
        else if ("Next".equals(localName))
        {
            // Ending a Next element clears the inherited processingNextActions flag; other end
            // tags are ignored here.
            processingNextActions = false;
        }
    }

    @Override
    public void fromXPDFEnd(final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                       PDFIOException,
                       PDFSecurityException,
                       SAXException
    {
        if (ocgStateAction.getState() == null)
        {
            eh.XPDFError("A 'State' child element is required");
        }
    }


    private PDFActionSetOCGState ocgStateAction;
}
