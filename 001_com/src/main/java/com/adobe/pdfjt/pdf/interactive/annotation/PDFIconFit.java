package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.ArrayList;

/**
 * Wraps an icon fit dictionary. Its keys are SW (scale condition), S (scale type), A (position)
 * and FB (fit bounds). Each getter supplies a default when its key is absent.
 */
public final class PDFIconFit extends PDFCosDictionary
{
    /**
     * Key for the scale condition, read and written through IconScaleCondition.
     */
    public static final ASName k_SW = ASName.create("SW");
    
    /**
     * Key for the boolean fit-bounds flag.
     */
    public static final ASName k_FB = ASName.create("FB");
    
    public static enum IconScaleCondition 
    {
        ALWAYS(ASName.k_A),
        SCALE_WHEN_BIG(ASName.k_B),
        SCALE_WHEN_SMALL(ASName.k_S),
        NEVER_SCALE(ASName.k_N);
        
        private ASName value;
        /**
         * Compares by reference against the ASName constants, so only those exact instances match.
         * Any other name, or null, gives null.
         */
        public static IconScaleCondition getInstance(ASName n)
        {
            if (n == ASName.k_A) {
                return ALWAYS;
            }
            if (n == ASName.k_B) {
                return SCALE_WHEN_BIG;
            }
            if (n == ASName.k_S) {
                return SCALE_WHEN_SMALL;
            }
            if (n == ASName.k_N) {
                return NEVER_SCALE;
            }
            return null;
        }
        IconScaleCondition(ASName value)
        {
            this.value = value;
        }
        public ASName getValue()
        {
            return value;
        }
    }
    
    public static enum IconScaleType 
    {
        ANAMORPHIC(ASName.k_A),
        PROPORTIONAL(ASName.k_P);
        
        private ASName value;
        /**
         * Same reference comparison as IconScaleCondition.getInstance. Names other than A and P
         * give null.
         */
        public static IconScaleType getInstance(ASName n)
        {
            if (n == ASName.k_A) {
                return ANAMORPHIC;
            }
            if (n == ASName.k_P) {
                return PROPORTIONAL;
            }
            return null;
        }
        IconScaleType(ASName value)
        {
            this.value = value;
        }
        public ASName getValue()
        {
            return value;
        }
    }
    
    private PDFIconFit(CosObject cos) throws PDFInvalidDocumentException
    {
        super(cos);
    }

    /**
     * A null cos gives null. A wrapper already cached for this cos object is reused rather than
     * built again.
     */
    public static PDFIconFit getInstance(CosObject cos) throws PDFInvalidDocumentException
    {
        if (checkNullCosObject(cos) == null) { return null; }
        PDFIconFit iconFit = getCachedInstance(cos, PDFIconFit.class);
        if (iconFit == null) {
            iconFit  = new PDFIconFit(cos);
        }
        return iconFit;
    }
    /**
     * Always builds a new empty dictionary in doc. None of the keys are set, so every getter
     * returns its default.
     */
    public static PDFIconFit newInstance(PDFDocument doc) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        CosDictionary cos = newCosDictionary(doc);
        PDFIconFit iconFit  = new PDFIconFit(cos);
        return iconFit;
    }

    /** (Optional) A name specifying the circumstances
     *  when the icon should be scaled to fit in the annotation 
     *  rectangle.
     *  Valid values shall be: K_A: Always scale . K_B: Scale only 
     * when the icon is bigger than the annotation rectangle.
     * K_S: Scale only when the icon is smaller than the annotation.
     * K_N: Never scale.
     * @return ALWAYS if not set.
     */
    public IconScaleCondition getIconScaleCondition() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // An absent SW gives ALWAYS, but a present SW with an unrecognized name gives null, so
        // callers must handle both.
        if (!containsKey(k_SW)) {
            return IconScaleCondition.ALWAYS;
        }
        ASName scaleconditionname =  getDictionaryNameValue(k_SW);
        return IconScaleCondition.getInstance(scaleconditionname);
    }
    
    /** (Optional) A name specifying the circumstances
     *  when the icon should be scaled to fit in the annotation 
     *  rectangle.
     *  Valid values shall be: K_A: Always scale . K_B: Scale only 
     * when the icon is bigger than the annotation rectangle.
     * K_S: Scale only when the icon is smaller than the annotation.
     * K_N: Never scale.
     */
    public void setIconScaleCondition(IconScaleCondition scaleconditionname) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // A null condition passes a null name on instead of dereferencing it.
        setDictionaryNameValue(k_SW, scaleconditionname == null ? null : scaleconditionname.getValue());
    }
    /** (Optional) A name specifying the type of scaling that
     * should be used if the icon needs to be scaled to fit in 
     * the annotation rectangle. Valid values shall be: 
     * K_A: Anamorphic (scale icon to fill annotation rectangle, 
     * even if it means distorting the icon's proportions) . 
     * K_P: Proportional (scale icon to fill annotation rectangle, 
     * but maintain the icon's original proportions).
     * @return PROPORTIONAL if not set.
     */
    public IconScaleType getIconScaleType() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // The scale type is stored under S, not under a key of its own. If S is absent the result
        // is PROPORTIONAL; an unrecognized name gives null.
        if (!containsKey(ASName.k_S)) {
            return IconScaleType.PROPORTIONAL;
        }
        ASName scaletypename =  getDictionaryNameValue(ASName.k_S);
        return IconScaleType.getInstance(scaletypename);
    }
    
    /** (Optional) A name specifying the type of scaling that
     * should be used if the icon needs to be scaled to fit in 
     * the annotation rectangle. Valid values shall be: 
     * K_A: Anamorphic (scale icon to fill annotation rectangle, 
     * even if it means distorting the icon's proportions) . 
     * K_P: Proportional (scale icon to fill annotation rectangle, 
     * but maintain the icon's original proportions).
     */
    public void setIconScaleType(IconScaleType scaletypename) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // A null type passes a null name on instead of dereferencing it.
        setDictionaryNameValue(ASName.k_S, scaletypename == null ? null : scaletypename.getValue());
    }

    /** An array of two numbers between 0.0 and 1.0 
     * indicating the fraction of leftover space
     *  to allocate at the left and bottom of the icon. 
     *  A value of (0.0, 0.0) shall position the icon at 
     *  the bottom-left corner of the 
     * annotation rectangle. A value of (0.5, 0.5) shall 
     * center it within the rectangle. This entry is used only 
     * if the icon is scaled proportionally. Default value: [0.5 0.5]
     * @return[0.5 0.5] if not set.
     */
    public double[] getIconScalePosition() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double[] position;
        // A fresh array is returned each time, so callers may change it without touching the
        // dictionary.
        if (!containsKey(ASName.k_A)) {
            position = new double[] {0.5, 0.5};
            return position;
        }
        CosArray scalepositionarray =  getDictionaryArrayValue(ASName.k_A);
        ArrayList scalepositions =  (ArrayList)scalepositionarray.getValue();
        // Any length other than 2 is treated as a malformed document rather than padded or
        // truncated.
        if (scalepositions.size() != 2) {
            throw new PDFInvalidDocumentException("Scale Positon array size is not 2.");
        }
        // Each element is cast to Number, so a non-numeric entry fails with a ClassCastException,
        // not PDFInvalidDocumentException.
        position = new double[] {((Number) scalepositions.get(0)).doubleValue(), ((Number) scalepositions.get(1)).doubleValue()};
        return position;
    }
    
    /**
     * Reads the whole position array, so it throws just as getIconScalePosition does when A has
     * the wrong length.
     */
    public double getScalePositionX() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double[] position;
        position = getIconScalePosition();
        return position[0];
    }
    
    /**
     * Reads the whole position array, so it throws just as getIconScalePosition does when A has
     * the wrong length.
     */
    public double getScalePositionY() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        double[] position;
        position = getIconScalePosition();
        return position[1];
    }
    
    
    /** An array of two numbers between 0.0 and 1.0 
     * indicating the fraction of leftover space
     *  to allocate at the left and bottom of the icon. 
     *  A value of (0.0, 0.0) shall position the icon at 
     *  the bottom-left corner of the 
     * annotation rectangle. A value of (0.5, 0.5) shall 
     * center it within the rectangle. This entry is used only 
     * if the icon is scaled proportionally. Default value: [0.5 0.5]
     */
    public void setIconScalePosition(double[] position) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // Null skips the length check and is passed on. Only a non-null array of another length is
        // rejected.
        if (position != null && position.length != 2) {
            throw new PDFInvalidParameterException("Scale Positon array size is not 2.");
        }
        setDictionaryArrayValue(ASName.k_A, position);
    }
    
    @SuppressWarnings("unchecked")
    public void setScalePositionX(double x) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        CosNumeric xnum = getPDFDocument().getCosDocument().createCosNumeric(x);
        // An existing A array is changed in place at index 0, leaving Y as stored.
        if( containsKey(ASName.k_A)) {
            CosArray position = getDictionaryArrayValue(ASName.k_A);
            position.set(0, xnum);
        } else {
            // Without an A entry, Y takes the default 0.5. For example, setScalePositionX(0.0)
            // gives [0.0 0.5], the left edge, centred vertically.
            double[] position = new double[] {x, 0.5}; 
            setDictionaryArrayValue(ASName.k_A, position);
        }
    }
    
    @SuppressWarnings("unchecked")
    public void setScalePositionY(double y) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosNumeric xnum = getPDFDocument().getCosDocument().createCosNumeric(y);
        // An existing A array is changed in place at index 1, leaving X as stored.
        if( containsKey(ASName.k_A)) {
            CosArray position = getDictionaryArrayValue(ASName.k_A);
            position.set(1, xnum);
        } else {
            // Without an A entry, X takes the default 0.5. For example, setScalePositionY(1.0)
            // gives [0.5 1.0].
            double[] position = new double[] {0.5, y}; 
            setDictionaryArrayValue(ASName.k_A, position);
        }
    }
    
    /**  (Optional) A flag indicating whether to 
     * shrink the icon, if necessary, to fit 
     * inside the annotation rectangle but
     * never enlarge the icon. Default value: false.
     * @return false if not set.
     */
    public boolean getScaleFit() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean scalefit = false;
        // An absent FB reads as false.
        if (dictionaryContains(k_FB)) {
            scalefit = getDictionaryBooleanValue(k_FB);
        }
        return scalefit;
    }
    
    /** A flag indicating whether to 
     * shrink the icon, if necessary, to fit 
     * inside the annotation rectangle but
     * never enlarge the icon. Default value: false.
     * 
     */
    public void setScaleFit(Boolean scalefit) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Takes a boxed Boolean, so null is passed on as is rather than turned into false.
        setDictionaryBooleanValue(k_FB, scalefit);
    }

}
