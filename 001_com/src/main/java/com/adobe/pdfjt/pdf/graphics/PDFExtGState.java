package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.document.PDFValueContainer;
import com.adobe.pdfjt.pdf.document.PDFValueContainer.Type;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFactory;
import com.adobe.pdfjt.pdf.rendering.PDFHalfToneFactory;
import com.adobe.pdfjt.pdf.rendering.PDFHalftone;
import com.adobe.pdfjt.pdf.transparency.PDFSoftMask;

import java.util.ArrayList;

/**
 * The PDFExtGState represents a PDF extended graphics state parameter dictionary.
 * 
 * This object holds extended graphics state parameters. Extended graphics state parameters include line width, line
 * cap, line join, miter limit, dash pattern, rendering intent, stroke adjustment, black generation, undercolor
 * removal, transfer functions, halftones, and others.
 * 
 */

public class PDFExtGState extends PDFCosDictionary
{
    /**
     * This is a class used to hold the value for the "font" entry. It is constructed from a regular font and the
     * a size entry.
     * 
     */
    public static class PDFFontContainer
    {
        /**
         * Size is boxed, so a container built by callers can hold a null size; setFontContainer
         * writes it into the array as given.
         */
        PDFFont font;
        Integer size;
        
        public PDFFontContainer(PDFFont font, Integer size)
        {
            this.font = font;
            this.size = size;
        }
        
        public PDFFont getFont()
        {
            return this.font;
        }
        
        public Integer getSize()
        {
            return this.size;
        }
    }
    
    /**
     * Construct a PDFExtGState object from a CosObject representing a dictionary.
     * 
     * @param cosObj CosObject that represents the dictionary's underlying Cos data
     * @throws PDFInvalidDocumentException if the dictionary is invalid in some way
     */
    private PDFExtGState(CosObject cosObj) throws PDFInvalidDocumentException
    {
        // Private so that instances come only from getInstance or newInstance.
        super(cosObj);
    }

    /**
     * Obtain an existing PDFExtGState object that represents the underlying dictionary.
     * 
     * If no object exists, create one and wrap it around the dictionary.
     * 
     * @param cosObj CosObject that represents the dictionary's underlying Cos data
     * @return the PDFExtGState object to use.
     * @throws PDFInvalidDocumentException if the dictionary is invalid in some way
     */
    public static PDFExtGState getInstance(CosObject cosObj) throws PDFInvalidDocumentException
    {
        // When checkNullCosObject reports null, no wrapper is made and null is returned, so
        // callers must check the result.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
            return null;
        
        // Reuse the wrapper already cached for this Cos object; a new one is built only when none
        // is cached.
        PDFExtGState cosDictionaryObject = PDFCosObject.getCachedInstance(cosObj, PDFExtGState.class);
        
        if (cosDictionaryObject == null) {
            cosDictionaryObject = new PDFExtGState(cosObj);
        }
        
        return cosDictionaryObject;
    }

    /**
     * Creates a new PDFExtGState dictionary stored in the specified document.
     *
     * @param pdfDoc the PDFDocument holding this stream object
     *
     * @return the newly created PDFExtGState object
     * @throws PDFInvalidDocumentException if the newInstance method of PDFCosObject fails.
     * @throws PDFIOException if the newInstance method of PDFCosObject fails.
     * @throws PDFSecurityException if the newInstance method of PDFCosObject fails.
     */
    public static PDFExtGState newInstance(PDFDocument pdfDoc) throws PDFInvalidDocumentException, PDFIOException,
                                                                      PDFSecurityException
    {
        // Every new dictionary is tagged with Type ExtGState before wrapping, and it is wrapped
        // through getInstance so it follows the same cache path as existing dictionaries.
        CosDictionary dict = PDFCosObject.newCosDictionary(pdfDoc);
        dict.put(ASName.k_Type, ASName.k_ExtGState);
        return PDFExtGState.getInstance(dict);
    }

    /**
     * Test to see if the line width key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for line width in this dictionary, false if there is not.
     */
    public boolean hasLineWidth()
    {
        return getCosDictionary().containsKey(ASName.k_LW);
    }
    
    /**
     * Obtain the line width for this graphics state parameter dictionary.
     * 
     * @return the line width for this dictionary.
     * @throws PDFInvalidDocumentException if the getDouble method fails.
     * @throws PDFIOException if the getDouble method fails.
     * @throws PDFSecurityException if the getDouble method fails.
     */
    public double getLineWidth() throws PDFInvalidDocumentException, PDFIOException,
                                        PDFSecurityException
    {
        // This getter supplies no default of its own; check hasLineWidth() first when the entry
        // may be absent. The same applies to the other plain getters in this class.
        return getCosDictionary().getDouble(ASName.k_LW);
    }

    /**
     * Test to see if the line cap key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for line cap in this dictionary, false if there is not.
     */
    public boolean hasLineCap()
    {
        return getCosDictionary().containsKey(ASName.k_LC);
    }
    
    /**
     * Obtain the line cap for this graphics state parameter dictionary.
     * 
     * @return the line cap for this dictionary.
     * @throws PDFInvalidDocumentException if the getInt method fails.
     * @throws PDFIOException if the getInt method fails.
     * @throws PDFSecurityException if the getInt method fails.
     */
    public int getLineCap() throws PDFInvalidDocumentException, PDFIOException,
                                       PDFSecurityException
    {
        return getCosDictionary().getInt(ASName.k_LC);
    }

    /**
     * Test to see if the line join key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for line join in this dictionary, false if there is not.
     */
    public boolean hasLineJoin()
    {
        return getCosDictionary().containsKey(ASName.k_LJ);
    }
    
    /**
     * Obtain the line join for this graphics state parameter dictionary.
     * 
     * @return the line join for this dictionary.
     * @throws PDFInvalidDocumentException if the getInt method fails.
     * @throws PDFIOException if the getInt method fails.
     * @throws PDFSecurityException if the getInt method fails.
     */
    public int getLineJoin() throws PDFInvalidDocumentException, PDFIOException,
                                        PDFSecurityException
    {
        return getCosDictionary().getInt(ASName.k_LJ);
    }
    
    /**
     * Test to see if the miter limit key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for miter limit in this dictionary, false if there is not.
     */
    public boolean hasMiterLimit()
    {
        return getCosDictionary().containsKey(ASName.k_ML);
    }
    
    /**
     * Obtain the miter limit for this graphics state parameter dictionary.
     * 
     * @return the miter limit for this dictionary.
     * @throws PDFInvalidDocumentException if the getDouble method fails.
     * @throws PDFIOException if the getDouble method fails.
     * @throws PDFSecurityException if the getDouble method fails.
     */
    public double getMiterLimit() throws PDFInvalidDocumentException, PDFIOException,
                                         PDFSecurityException
    {
        return getCosDictionary().getDouble(ASName.k_ML);
    }
    
    /**
     * Test to see if the line dash key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for line dash in this dictionary, false if there is not.
     */
    public boolean hasDashPattern()
    {
        return getCosDictionary().containsKey(ASName.k_D);
    }
    
    /**
     * Obtain the line dash pattern for this graphics state parameter dictionary.
     * 
     * @return the line dash pattern for this dictionary - this is an array consisting of a dash array and a phase.
     * @throws PDFCosParseException if the getCosArray method fails.
     * @throws PDFIOException if the getCosArray method fails.
     * @throws PDFSecurityException if the getCosArray method fails.
     */
    public CosArray getDashPattern() throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        // Returned as the raw Cos array of dash array and phase; it is not converted to a
        // PDFDashPattern here.
        return getCosDictionary().getCosArray(ASName.k_D);
    }
    
    /**
     * Test to see if the rendering intent key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for rendering intent in this dictionary, false if there is not.
     */
    public boolean hasRenderingIntent()
    {
        return getCosDictionary().containsKey(ASName.k_RI);
    }
    
    /**
     * Obtain the rendering intent for this graphics state parameter dictionary.
     * 
     * @return the rendering intent for this graphics state - this is the value associated with the key
     * as its equivalent ASName.
     * @throws PDFInvalidDocumentException if the getName method fails.
     * @throws PDFIOException if the getName method fails.
     * @throws PDFSecurityException if the getName method fails.
     */
    public ASName getRenderingIntent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getName(ASName.k_RI);
    }
    
    /**
     * Set the rendering intent for this graphics state parameter dictionary.
     * 
     * @param value the value to set the rendering intent key with.
     * @throws PDFInvalidDocumentException if the setDictionaryNameValue method fails.
     * @throws PDFIOException if the setDictionaryNameValue method fails.
     * @throws PDFSecurityException if the setDictionaryNameValue method fails.
     */
    public void setRenderingIntent(PDFRenderingIntent value) throws PDFInvalidDocumentException, PDFIOException,
                                                                    PDFSecurityException
    {
        // The value must not be null; only the name from its getValue() is stored.
        setDictionaryNameValue(ASName.k_RI, value.getValue());
    }
    
    /**
     * Test to see if the overprint stroke key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for overprint stroke in this dictionary, false if there is not.
     */
    public boolean hasOverprintStroke()
    {
        return getCosDictionary().containsKey(ASName.k_OP);
    }
    
    /**
     * Obtain the overprint stroke for this graphics state parameter dictionary.
     * 
     * @return the overprint stroke for this dictionary.
     * @throws PDFInvalidDocumentException if the getBoolean method fails.
     * @throws PDFIOException if the getBoolean method fails.
     * @throws PDFSecurityException if the getBoolean method fails.
     */
    public boolean getOverprintStroke() throws PDFInvalidDocumentException, PDFIOException,
                                               PDFSecurityException
    {
        return getCosDictionary().getBoolean(ASName.k_OP);
    }

    /**
     * Test to see if the overprint fill key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for overprint fill in this dictionary, false if there is not.
     */
    public boolean hasOverprintFill()
    {
        // The lower-case op key is for fill, while the upper-case OP key read by
        // getOverprintStroke is for stroking; swapping the constants swaps the two settings.
        return getCosDictionary().containsKey(ASName.k_op);
    }
    
    /**
     * Obtain the overprint fill for this graphics state parameter dictionary.
     * 
     * @return the overprint fill for this dictionary.
     * @throws PDFInvalidDocumentException if the getBoolean method fails.
     * @throws PDFIOException if the getBoolean method fails.
     * @throws PDFSecurityException if the getBoolean method fails.
     */
    public boolean getOverprintFill() throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        return getCosDictionary().getBoolean(ASName.k_op);
    }
    
    /**
     * Test to see if the overprint mode key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for overprint mode in this dictionary, false if there is not.
     */
    public boolean hasOverprintMode()
    {
        return getCosDictionary().containsKey(ASName.k_OPM);
    }

    /**
     * Obtain the overprint mode for this graphics state parameter dictionary.
     * 
     * @return the overprint mode for this dictionary.
     * @throws PDFInvalidDocumentException if the getInt method fails.
     * @throws PDFIOException if the getInt method fails.
     * @throws PDFSecurityException if the getInt method fails.
     */
    public int getOverprintMode() throws PDFInvalidDocumentException, PDFIOException,
                                         PDFSecurityException
    {
        return getCosDictionary().getInt(ASName.k_OPM);
    }
    
    /**
     * Test to see if the font key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for font in this dictionary, false if there is not.
     */
    public boolean hasFont()
    {
        return getCosDictionary().containsKey(ASName.k_Font);
    }

    /**
     * Obtain the font for this graphics state parameter dictionary.
     * 
     * @return the font for this dictionary - the value has to be in an array with another value for size.
     * @throws PDFInvalidDocumentException if the getCosArray method fails.
     * @throws PDFIOException if the getCosArray method fails.
     * @throws PDFSecurityException if the getCosArray method fails.
     */
    public PDFFontContainer getFontContainer() throws PDFIOException, PDFSecurityException,
                                             PDFInvalidDocumentException
    {
        // Expects the Font entry to be an array with the font at index 0 and the size at index 1,
        // the order setFontContainer writes. Check hasFont() first.
        CosArray cosArray = getCosDictionary().getCosArray(ASName.k_Font);
        
        // The size is read as an int and boxed, so a container returned here never holds a null
        // size.
        return new PDFFontContainer((PDFFont)PDFFontFactory.getInstance(cosArray.get(0)), cosArray.get(1).intValue());
    }

    /**
     * Set the font for this graphics state parameter dictionary.
     * 
     * @param fontContainer the font value to associate with the font key in the dictionary.
     * @throws PDFInvalidDocumentException if the newCosArray of PDFCosUtils method fails.
     * @throws PDFIOException if the newCosArray of PDFCosUtils method fails.
     * @throws PDFSecurityException if the newCosArray of PDFCosUtils method fails.
     * @throws PDFInvalidDocumentException if the setDictionaryArrayValue method of PDFExtGState fails.
     */
    public void setFontContainer(PDFFontContainer fontContainer) throws PDFInvalidDocumentException, PDFIOException,
                                                           PDFSecurityException
    {
        // Order matters: font first, then size, matching what getFontContainer reads back. A raw
        // list is used because the two elements differ in type.
        ArrayList list = new ArrayList();
        list.add(fontContainer.getFont());
        list.add(fontContainer.getSize());
        setDictionaryArrayValue(ASName.k_Font, PDFCosUtils.newCosArray(getPDFDocument(), list));
    }

    /**
     * Test to see if the black generation key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for black generation in this dictionary, false if there is not.
     */
    public boolean hasBGFunction()
    {
        // True if either the BG or the BG2 key exists, whatever its value.
        return getCosDictionary().containsKey(ASName.k_BG)
            || getCosDictionary().containsKey(ASName.k_BG2);
    }
    
    /**
     * Obtain the black generation function for this graphics state parameter dictionary.
     * 
     * @return the black generation for this dictionary - the function is returned in the generic PDFValueContainer.
     * @throws PDFInvalidDocumentException if the getDictionaryValue method fails.
     * @throws PDFIOException if a retrieval method is invoked it fails.
     * @throws PDFSecurityException if a retrieval method is invoked it fails.
     */
    public PDFValueContainer<PDFValueContainer.Type, Object> getBGFunction()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        //First check for BG2

        CosObject cosValue = getDictionaryValue(ASName.k_BG2);
        // BG2 takes precedence: BG is read only when BG2 yields null.
        if (cosValue == null) {

            //If BG2 doesn't exist, check for BG
            cosValue = getDictionaryValue(ASName.k_BG);
        }

        // A dictionary becomes a function through PDFFunctionFactory; a name is returned as the
        // name itself.
        if (cosValue instanceof CosDictionary) {
            return new PDFValueContainer<PDFValueContainer.Type, Object>(PDFValueContainer.Type.Function,
                                    PDFFunctionFactory.getInstance(cosValue));
        }
        else if (cosValue instanceof CosName) {
            return new PDFValueContainer<Type, Object>(PDFValueContainer.Type.Name,
                                    cosValue.nameValue());
        }

        // Reached when the chosen value is neither a dictionary nor a name, including when both
        // keys are absent.
        return null;
    }

    /**
     * Checks if the black generation entry is absent or set to /Default
     * @return True if there is no black generation entry or the BG2 value is Default. Else false
     */
    public boolean isBGDefault() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Absence of both keys counts as default. When BG2 has a value, only the name Default
        // counts; any other BG2 value, a function included, does not.
        boolean result = false;

        if(!hasBGFunction()) {
            return true;
        }

        //First check for BG2
        CosObject cosValue = getDictionaryValue(ASName.k_BG2);
        if(cosValue != null) {
            // Names are compared with ==, so this relies on ASName giving one shared instance per
            // name; the other == name checks in this class rely on the same.
            if((cosValue instanceof CosName) && (cosValue.nameValue() == ASName.k_Default)) {
                result = true;
            }
        }
        else if(getCosDictionary().containsKey(ASName.k_BG)) {
            // With no BG2 value, any BG entry counts as non-default, whatever it holds.
            result = false;
        }
        else {
            // Reached when a key was found but BG2 yields no value and BG is absent; treated as
            // default.
            result = true;
        }


        return result;
    }

    /**
     * Test to see if the undercolor removal key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for undercolor removal in this dictionary, false if there is not.
     */
    public boolean hasUCRFunction()
    {
        // True if either the UCR or the UCR2 key exists, whatever its value.
        return getCosDictionary().containsKey(ASName.k_UCR)
            || getCosDictionary().containsKey(ASName.k_UCR2);
    }
    
    /**
     * Obtain the undercolor removal function for this graphics state parameter dictionary.
     * 
     * @return the undercolor removal for this dictionary - the function is returned in the generic PDFValueContainer.
     * @throws PDFInvalidDocumentException if the getDictionaryValue method fails
     * @throws PDFIOException if a retrieval method is invoked it fails.
     * @throws PDFSecurityException if a retrieval method is invoked it fails.
     */
    public PDFValueContainer<PDFValueContainer.Type, Object> getUCRFunction()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        //First check for UCR2

        CosObject cosValue = getDictionaryValue(ASName.k_UCR2);
        // UCR2 is tried first. Unlike getBGFunction, a UCR2 value that is neither a dictionary nor
        // a name does not stop the lookup; UCR is then tried.
        if ((cosValue instanceof CosDictionary)) {
            return new PDFValueContainer<PDFValueContainer.Type, Object>(
                    PDFValueContainer.Type.Function,PDFFunctionFactory.getInstance(cosValue));
        } else if (cosValue instanceof CosName) {
            return new PDFValueContainer<Type, Object>(PDFValueContainer.Type.Name, cosValue.nameValue());
        }

        //If UCR2 doesn't exist, check for UCR

        cosValue = getDictionaryValue(ASName.k_UCR);
        if (cosValue instanceof CosDictionary) {
            return new PDFValueContainer<PDFValueContainer.Type, Object>(
                    PDFValueContainer.Type.Function, PDFFunctionFactory.getInstance(cosValue));
        } else if(cosValue instanceof CosName){
            return new PDFValueContainer<Type, Object>(PDFValueContainer.Type.Name,
                                    cosValue.nameValue());
        }
        // Null when neither key holds a dictionary or a name.
        return null;
    }

    public boolean isUCRDefault() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean result = false;

        // Same rules as isBGDefault: absence counts as default, a UCR2 value counts only if it is
        // the name Default, and with no UCR2 value any UCR entry means non-default.
        if(!hasUCRFunction()) {
            return true;
        }

        //First check for UCR2
        CosObject cosValue = getDictionaryValue(ASName.k_UCR2);
        if(cosValue != null) {
            if((cosValue instanceof CosName) && (cosValue.nameValue() == ASName.k_Default)) {
                result = true;
            }
        }
        else if(getCosDictionary().containsKey(ASName.k_UCR)) {
            result = false;
        }
        else {
            result = true;
        }


        return result;
    }

    /**
     * Test to see if the transfer function key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for transfer function in this dictionary, false if there is not.
     */
    public boolean hasTransferFunction()
    {
        return getCosDictionary().containsKey(ASName.k_TR)
            || getCosDictionary().containsKey(ASName.k_TR2);
    }

    /**
     * Checks for presence of a TR/TR2 object corresponding to the Identity ASName. This will avoid
     * the creation of PDFFunction objects corresponding to the Identity function.
     */
    public boolean isTRIdentity() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        boolean result = false;

        // Absence of both TR and TR2 counts as identity, so no function objects need to be built.
        if((!hasTransferFunction())) {
        
            return true;
        
        }else {
            
            //First check for TR2

            CosObject cosValue2 = getDictionaryValue(ASName.k_TR2);
            CosObject cosValue1 = getDictionaryValue(ASName.k_TR);

            // TR2 decides whenever it has a value, even if TR names Identity; only the name
            // Identity counts, so any function or array gives false.
            if(cosValue2 != null) {
                if((cosValue2 instanceof CosName) && (cosValue2.nameValue() == ASName.k_Identity)) {
                    result = true;
                }
            }
            else {
                // With no TR2 value, the same test is applied to TR.
                if(cosValue1 != null) {
                    if((cosValue1 instanceof CosName) && (cosValue1.nameValue() == ASName.k_Identity)) {
                        result = true;
                    }
                }
                else {
                        // Reached when a key was found but neither yields a value; treated as
                        // identity.
                        result = true;
                    
                }
            }
        }

        return result;
    }

    /**
     * Obtain the transfer function for this graphics state parameter dictionary.
     * 
     * @return the transfer function for this dictionary.
     * @throws PDFInvalidDocumentException if the geyDictionaryValue method fails.
     * @throws PDFIOException if a retrieval method is invoked if it fails.
     * @throws PDFSecurityException if a retrieval method is invoked it fails.
     */
    public PDFValueContainer<PDFValueContainer.Type, Object> getTransferFunction()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        //First check for TR2

        CosObject cosValue = getCosDictionary().get(ASName.k_TR2);
        // TR2 takes precedence; TR is read only when TR2 yields null.
        if (cosValue == null) {

            //If TR2 doesn't exist, check for TR
            cosValue = getCosDictionary().get(ASName.k_TR);
        }

        if (cosValue != null) {
            int type = cosValue.getType();
            // 3 = name, 6 = dictionary, 5 = array; a stream-based function is taken with the dictionaries
            if( type == CosObject.t_Name) {
                return new PDFValueContainer<PDFValueContainer.Type, Object>(
                        PDFValueContainer.Type.Name, cosValue.nameValue());
            }
            else if( type == CosObject.t_Dictionary || cosValue instanceof CosStream) {
                    return new PDFValueContainer<PDFValueContainer.Type, Object>(
                        PDFValueContainer.Type.Function, PDFFunctionFactory.getInstance(cosValue));
            }
            else if( type == CosObject.t_Array) {

                // Each array element becomes its own function, in order; four elements give four
                // functions, and an empty array gives a zero-length array rather than null.
                CosArray cosArray = (CosArray)cosValue;
                int sizeFunctions = cosArray.size();
                PDFFunction[] functions = new PDFFunction[sizeFunctions];
                for (int count = 0; count < sizeFunctions; count++) {
                    functions[ count ] = PDFFunctionFactory.getInstance(cosArray.get(count));
                }
                return new PDFValueContainer<Type, Object>(PDFValueContainer.Type.FunctionArray, functions );
            }
        }
        // Null when neither key is present or the value is of another type.
        return null;
    }

    /**
     * Test to see if the halftone key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for halftone in this dictionary, false if there is not.
     */
    public boolean hasHalftone()
    {
        return getCosDictionary().containsKey(ASName.k_HT);
    }
    
    /**
     * Obtain the halftone for this graphics state parameter dictionary.
     * 
     * @return the halftone for this dictionary.
     * @throws PDFInvalidDocumentException if the geyDictionaryValue method fails.
     * @throws PDFIOException if a retrieval method it invoked if it fails.
     * @throws PDFSecurityException if a retrieval method is fails it fails.
     */
    public PDFHalftone getHT() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFHalfToneFactory.getInstance(getDictionaryValue(ASName.k_HT));
    }

    /**
     * Checks if the value for HT is "/Default", in which case the default halftone is used.
     * @return True if HT is absent or has a value "/Default",else false
     */

    public boolean isHalftoneDefault() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Absence counts as default; a non-name HT, or a name other than Default, does not.
        if(!hasHalftone()) {
            return true;
        }
        CosObject cosValue = getDictionaryValue(ASName.k_HT);

        if((cosValue instanceof CosName) && (cosValue.nameValue() == ASName.k_Default)) {
            return true;
        }
        return false;
    }

    /**
     * Test to see if the flatness tolerance key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for flatness tolerance in this dictionary, false if there is not.
     */
    public boolean hasFlatness()
    {
        return getCosDictionary().containsKey(ASName.k_FL);
    }

    /**
     * Obtain the flatness tolerance for this graphics state parameter dictionary.
     * 
     * @return the flatness tolerance for this dictionary.
     * @throws PDFInvalidDocumentException if the getDouble method fails
     * @throws PDFIOException if the getDouble method fails.
     * @throws PDFSecurityException if the getDouble method fails.
     */
    public double getFlatness() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getDouble(ASName.k_FL);
    }

    /**
     * Test to see if the smoothness tolerance key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for smoothness tolerance in this dictionary, false if there is not.
     */
    public boolean hasSmoothness()
    {
        return getCosDictionary().containsKey(ASName.k_SM);
    }

    /**
     * Obtain the smoothness tolerance for this graphics state parameter dictionary.
     * 
     * @return the smoothness tolerance for this dictionary.
     * @throws PDFInvalidDocumentException if the getDouble method fails.
     * @throws PDFIOException if the getDouble method fails.
     * @throws PDFSecurityException if the getDouble method fails.
     */
    public double getSmoothness() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getDouble(ASName.k_SM);
    }

    /**
     * Test to see if the stroke adjustment key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for stroke adjustment in this dictionary, false if there is not.
     */
    public boolean haStrokeAdjustment()
    {
        return getCosDictionary().containsKey(ASName.k_SA);
    }

    /**
     * Obtain the stroke adjustment for this graphics state parameter dictionary.
     * 
     * @return the stroke adjustment for this dictionary.
     * @throws PDFInvalidDocumentException if the getBoolean method fails.
     * @throws PDFIOException if the getBoolean method fails.
     * @throws PDFSecurityException if the getBoolean method fails.
     */
    public boolean getStrokeAdjustment() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getBoolean(ASName.k_SA);
    }

    /**
     * Test to see if the blend mode key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for blend mode in this dictionary, false if there is not.
     */
    public boolean hasBlendMode()
    {
        return getCosDictionary().containsKey(ASName.k_BM);
    }

    /**
     * Obtain the blend mode for this graphics state parameter dictionary.
     * 
     * @return the blend mode for this dictionary.
     * @throws PDFInvalidDocumentException if the get method fails.
     * @throws PDFIOException if the get method fails.
     * @throws PDFSecurityException if the get method fails.
     */
    public ASName[] getBlendMode() throws PDFInvalidDocumentException, PDFIOException,
                                          PDFSecurityException
    {
        CosObject value = getCosDictionary().get(ASName.k_BM);
        ASName[] cosValue = null;
        // An array yields one name per element, in order; an empty array yields a zero-length
        // result.
        if (value instanceof CosArray) {
            CosArray cosArray = (CosArray) value;
            int size = cosArray.size();
            cosValue = new ASName[size];
            for (int i=0; i < size; i++) {
                cosValue[i] = cosArray.getName(i);
            }
        }
        else if (value instanceof CosName) {
            // Wrap in Array
            cosValue = new ASName[1];
            // A single name is returned as a one-element array, so callers handle both forms
            // alike.
            cosValue[0] = value.nameValue();
        }
        // Null when BM is absent or is neither an array nor a name.
        return cosValue;
    }

    /**
     * Set the blend mode for this graphics state parameter dictionary.
     * 
     * @param nameValue the new value to be used for the blend mode.
     * @throws PDFInvalidDocumentException if the setDictionaryNameValue method fails
     * @throws PDFIOException if the setDictionaryNameValue method fails.
     * @throws PDFSecurityException if the setDictionaryNameValue method fails.
     */
    public void setBlendMode(ASName nameValue) throws PDFInvalidDocumentException, PDFIOException,
                                                      PDFSecurityException
    {
        // Writes a single name; the array form that getBlendMode also accepts is not written here.
        setDictionaryNameValue(ASName.k_BM, nameValue);
    }

    /**
     * Test to see if the blend mode has a Normal value.
     * 
     * @return true if there is no blend mode entry or it is set to Normal, false if not.
     */
    public boolean isBMNormal() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Absence counts as Normal.
        if(!hasBlendMode()) {
            return true;
        }

        CosObject value = getDictionaryValue(ASName.k_BM);
        // Only a single name counts; an array form returns false even if it contains Normal.
        if(!(value instanceof CosName)) {
            return false;
        }
        if(ASName.k_Normal != value.nameValue()) {
            return false;
        }

        return true;
    }

    /**
     * Test to see if the Soft Mask key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for Soft Mask in this dictionary, false if there is not.
     */
    public boolean hasSoftMask()
    {
        return getCosDictionary().containsKey(ASName.k_SMask);
    }
    
    /**
     * Checks if Soft Mask is a dictionary or not .
     * @return True if SM is a dictionary object, false if it is an ASName object and null otherwise.
     * @throws PDFIOException if retrieval of SMask entry from the CosDictionary fails.
     * @throws PDFSecurityException if retrieval of SMask entry from the CosDictionary fails.
     * @throws PDFInvalidDocumentException if the SM entry is neither a dictionary nor a name.
     */
    public Boolean isSoftMaskDictionary() throws PDFIOException,
                                         PDFSecurityException, PDFInvalidDocumentException
    {
        // Three results: true for a dictionary, false for a name and null when SMask is absent;
        // any other type throws.
        CosObject cosObj = getCosDictionary().get(ASName.k_SMask);

        if (cosObj != null) {

            if (cosObj instanceof CosDictionary) {
                return true;
            }
            else if (cosObj instanceof CosName) {
                return false;
            }
            else {

                /**
                 * Soft mask can either be a name or a dictionary. Else the file is invalid.
                 */

                throw new PDFInvalidDocumentException(
                        "Soft mask should either be a name or dictionary.");
            }
        }
        return null;
    }

    /**
     * Obtain the Soft Mask for this graphics state parameter dictionary.
     * 
     * @return the Soft Mask for this dictionary - returned as a generic PDFValueContainer.
     * @throws PDFIOException if the get method fails.
     * @throws PDFSecurityException if the get method fails.
     * @throws PDFInvalidDocumentException if the getInstance method fails.
     */
    public PDFValueContainer<PDFValueContainer.Type, Object> getSoftMask() throws PDFIOException,
                                                                        PDFSecurityException,
                                                                        PDFInvalidDocumentException
    {
        CosObject cosObj = getCosDictionary().get(ASName.k_SMask);
        if (cosObj != null) {
            // Unlike isSoftMaskDictionary, an SMask of another type returns null here instead of
            // throwing.
            int cosObjType = cosObj.getType();
            // 6 = dictionary, 3 = name
            if( cosObjType == CosObject.t_Dictionary ) {
                return new PDFValueContainer<PDFValueContainer.Type, Object>(
                        PDFValueContainer.Type.SoftMask, PDFSoftMask.getInstance(cosObj));
            }
            else if( cosObjType == CosObject.t_Name){
                    return new PDFValueContainer<Type, Object>(PDFValueContainer.Type.Name,
                                            cosObj.nameValue());
            }
        }

        return null;
    }
    
    /**
     * Set the SM graphics state parameter.
     * @param value the new value for the SMask key.
     * @throws PDFIOException if the setDictionaryValue method fails.
     * @throws PDFSecurityException if the setDictionaryValue method fails
     * @throws PDFInvalidDocumentException if the setDictionaryValue method fails.
     */
    public void setSoftMask( PDFSoftMask value ) throws PDFIOException,
                               PDFSecurityException, PDFInvalidDocumentException
    {
        setDictionaryValue(ASName.k_SMask, value);
    }
    
    /**
     * Set the SM graphics state parameter.
     * @param value the new value for the SMask key.
     * @throws PDFIOException if the setDictionaryNameValue method fails.
     * @throws PDFSecurityException if the setDictionaryNameValue method fails.
     * @throws PDFInvalidDocumentException if the setDictionaryNameValue method fails.
     */
    public void setSoftMask( ASName value ) throws PDFIOException,
                               PDFSecurityException, PDFInvalidDocumentException
    {
        // Both setSoftMask overloads write the same SMask key, so the last call replaces the
        // earlier value in either form.
        setDictionaryNameValue(ASName.k_SMask, value);
    }
    
    /**
     * Checks if the Soft Mask is absent or set to /None.
     */
    public boolean isSoftMaskNone() throws PDFInvalidDocumentException,
                    PDFIOException, PDFSecurityException
    {
        boolean result = false;

        // Absence counts as None; a soft mask dictionary, or any name other than None, returns
        // false.
        if(!hasSoftMask()) {
            return true;
        }

        CosObject cosval = getDictionaryValue(ASName.k_SMask);
        if((cosval instanceof CosName) && (cosval.nameValue() == ASName.k_None)) {
            result = true;
        }

        return result;

    }

    /**
     * Test to see if the Stroking CA key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for Stroking CA in this dictionary, false if there is not.
     */
    public boolean hasOpacityStroke()
    {
        return getCosDictionary().containsKey(ASName.k_CA);
    }

    /**
     * Obtain the Stroking CA for this graphics state parameter dictionary.
     * 
     * @return the Stroking CA for this dictionary.
     * @throws PDFInvalidDocumentException if the method getDouble fails.
     * @throws PDFIOException if the method getDouble fails.
     * @throws PDFSecurityException if the method getDouble fails.
     */
    public double getOpacityStroke() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getDouble(ASName.k_CA);
    }

    /**
     * Set the stroking CA graphics state parameter.
     * @param value the new value for the CA key.
     * @throws PDFInvalidDocumentException is thrown by the method setDictionaryDoubleValue()
     * @throws PDFIOException is thrown by the method setDictionaryDoubleValue()
     * @throws PDFSecurityException is thrown by the method setDictionaryDoubleValue()
     */
    public void setOpacityStroke( double value ) throws PDFInvalidDocumentException, PDFIOException,
                                                        PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_CA, value);
    }

    /**
     * Test to see if the Fill CA key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for Fill CA in this dictionary, false if there is not.
     */
    public boolean hasOpacityFill()
    {
        // The lower-case ca key is the fill opacity, while the upper-case CA key is for stroking;
        // the two must not be swapped.
        return getCosDictionary().containsKey(ASName.k_ca);
    }

    /**
     * Obtain the Fill CA for this graphics state parameter dictionary.
     * 
     * @return the Fill CA for this dictionary.
     * @throws PDFInvalidDocumentException if the method getDouble fails.
     * @throws PDFIOException if the method getDouble fails.
     * @throws PDFSecurityException if the method getDouble fails.
     */
    public double getOpacityFill() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getDouble(ASName.k_ca);
    }

    /**
     * Set the filling CA graphics state parameter.
     * @param value the new value for the ca key.
     * @throws PDFInvalidDocumentException is thrown by the method setDictionaryDoubleValue()
     * @throws PDFIOException is thrown by the method setDictionaryDoubleValue()
     * @throws PDFSecurityException is thrown by the method setDictionaryDoubleValue()
     */
    public void setOpacityFill( double value ) throws PDFInvalidDocumentException, PDFIOException,
                                                      PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_ca, value);
    }

    /**
     * Test to see if the alpha source key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for alpha source in this dictionary, false if there is not.
     */
    public boolean hasAlphaSource()
    {
        return getCosDictionary().containsKey(ASName.k_AIS);
    }

    /**
     * Obtain the value of the alphas source for this graphics state parameter dictionary.
     * 
     * @return the value of the alpha source for this dictionary.
     * @throws PDFInvalidDocumentException if the method getBoolean fails.
     * @throws PDFIOException if the method getBoolean fails.
     * @throws PDFSecurityException if the method getBoolean fails.
     */
    public boolean getAlphaSource() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getCosDictionary().getBoolean(ASName.k_AIS);
    }

    /**
     * Test to see if the text knockout key is present in this graphics state parameter dictionary.
     * 
     * @return true if there is an entry for text knockout in this dictionary, false if there is not.
     */
    public boolean hasTextKnockout()
    {
        return getCosDictionary().containsKey(ASName.k_TK);
    }

    /**
     * Obtain the value of the text knockout for this graphics state parameter dictionary.
     * 
     * @return the value of the text knockout for this dictionary.
     * @throws PDFInvalidDocumentException if the method getBoolean fails.
     * @throws PDFIOException if the method getBoolean fails.
     * @throws PDFSecurityException if the method getBoolean fails.
     */
    public boolean getTextKnockout() throws PDFInvalidDocumentException, PDFIOException,
                                            PDFSecurityException
    {
        return getCosDictionary().getBoolean(ASName.k_TK);
    }

    public PDFHalftone getHalfTone() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFHalfToneFactory.getInstance(getDictionaryCosObjectValue(ASName.k_HT));
    }
    public void setHT( PDFHalftone value ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // All setHT overloads write the same HT key, replacing whatever form, dictionary, stream
        // or name, was there before.
        setDictionaryValue(ASName.k_HT, value);
    }

    /**
     * Get the halftone dictionary as a name. This name normally only has one value : Default.
     * 
     * @return ASName corresponding to Ht Key
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException if the getDictionaryNameValue method fails.
     * @throws PDFSecurityException if the getDictionaryNameValue method fails.
     */
    public ASName getHTAsName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_HT);
    }
    public void setHT( ASName value ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_HT, value);
    }

    /**
     * If the type returned by {@link #getHT()} is a stream, then this is a better way to retrieve the HT stream.
     * 
     * @return PDFStream
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException if the getDictionaryValue method fails.
     */
    public PDFStream getHTAsStream() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFStream.getInstance(getDictionaryValue(ASName.k_HT));
    }
    public void setHT( PDFStream value ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
         setDictionaryValue( ASName.k_HT, value);
    }

    /**
     * Check if there is a halftone dictionary in this graphics state parameter dictionary.
     * 
     * @return true if there is a halftone dictionary in this dictionary, false if not.
     */

    public boolean hasHT() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Goes through dictionaryContains and can throw, whereas hasHalftone checks the Cos
        // dictionary directly and cannot.
        return dictionaryContains( ASName.k_HT );
    }

    public ASName getUseBlackPTComp() throws PDFInvalidDocumentException, PDFIOException,
                                                PDFSecurityException
    {
        ASName cosValue = getCosDictionary().getName( ASName.k_UseBlackPTComp );
        // An absent entry reads as Default, so this never returns null.
        if ( cosValue == null ) cosValue = ASName.k_Default;
        return cosValue;
    }
    public void setUseBlackPTComp( ASName value ) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Only ON, OFF and Default are written; any other value, null included, is ignored and
        // leaves the entry unchanged.
        if (value == ASName.k_ON || value == ASName.k_OFF || value == ASName.k_Default) {
            setDictionaryNameValue( ASName.k_UseBlackPTComp, value );
        }
    }
}
