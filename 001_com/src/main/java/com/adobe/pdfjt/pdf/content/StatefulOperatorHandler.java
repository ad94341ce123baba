/*
 * Tracks graphics, path and text state while content-stream operators are dispatched to
 * one-method-per-operator handlers, so subclasses can read the current state at each operator.
 * Graphics state lives on a stack of GState copies: q pushes a copy of the top, Q pops it, and
 * every state-setting operator writes into the top. Path operators build one Path that is created
 * on first use, and painting operators discard it. Text operators update the TextState of the
 * current GState or the current TextObject, and do nothing once that object is flagged to be
 * skipped. Fonts resolved by Tf are cached per resources object and per font object number, and
 * XObjects run with the graphics stack saved before them and unwound after them.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.types.ASArray;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.content.processor.ActualText;
import com.adobe.pdfjt.pdf.content.processor.GState;
import com.adobe.pdfjt.pdf.content.processor.GStateStack;
import com.adobe.pdfjt.pdf.content.processor.Path;
import com.adobe.pdfjt.pdf.content.processor.StatefulContentStreamProcessor;
import com.adobe.pdfjt.pdf.content.processor.TextObject;
import com.adobe.pdfjt.pdf.content.processor.TextState;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFDashPattern;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.PDFLineCap;
import com.adobe.pdfjt.pdf.graphics.PDFLineJoin;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFRenderingIntent;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectMap;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.HashMap;

public abstract class StatefulOperatorHandler extends NoopOperatorHandler {
    /**
     * getResources reads the top entry, so operators that look up named resources (gs, Tf,
     * processXObject) depend on what the processor has pushed here.
     */
    protected ContentStack contentStack;
    /**
     * Its top is the current graphics state that getGState returns.
     */
    protected GStateStack gStateStack;

    protected Path currentPath;
    protected TextObject currentTextObj;

    /**
     * Attached to each font that Tf resolves on a cache miss.
     */
    protected PDFFontSet fontSet;
    /**
     * Set by TD and never reset in this class.
     */
    protected boolean isTD = false;

    /**
     * Maps each resources object to font resource names and then to the font dictionary's object
     * number. It is kept separate per resources object because the same name can refer to
     * different fonts in different resources.
     */
    protected HashMap<PDFResources, HashMap<String, Integer>> fontCache;
    /**
     * Shared across all resources, so one font dictionary reached under different names or
     * resources yields a single PDFFont instance.
     */
    protected HashMap<Integer, PDFFont> cosToFontMap;

    protected PDFPage currentPage;
    /**
     * Handed to each TextObject that BT creates.
     */
    private boolean ignoreErrors;
    /**
     * Optional; when null, processXObject does no cycle check.
     */
    protected XObjectsCycleDetector xobjectsCycleDetector;
    private ActualText actualText;

    /**
     * currentPage stays null here, and BT, the page fallback in Tf and processXObject all
     * dereference it, so a caller using this constructor must set currentPage before those
     * operators run.
     */
    public StatefulOperatorHandler() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // The stack starts with a default state so getGState works before any q.
        gStateStack = new GStateStack(new GState());

        contentStack = new ContentStack();
        fontCache = new HashMap<PDFResources, HashMap<String, Integer>>();
        cosToFontMap = new HashMap<Integer, PDFFont>();
    }

    protected StatefulOperatorHandler(PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        this();
        currentPage = page;
    }

    protected PDFResources getResources() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return contentStack.peek().getResources();
    }

    public ContentStack getContentStack() {
        return contentStack;
    }

    public GState getGState() {
        return gStateStack.peek();
    }

    /**
     * Pushes a copy instead of the same object, so changes made after q leave the saved state
     * intact for Q to restore.
     */
    public void pushGState() {
        GState nextState = new GState(gStateStack.peek());
        gStateStack.push(nextState);
    }

    public GState popGState() {
        return gStateStack.pop();
    }

    public void w(double lineW, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        getGState().setLineWidth(lineW);
    }
    
    public void J(PDFLineCap lineCap, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        getGState().setLineCap(lineCap);
    }

    public void j(PDFLineJoin lineJoin, Instruction op)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        getGState().setLineJoin(lineJoin);
    }

    public void M(double miterL, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {   
        getGState().setMiterLimit(miterL);
    }

    public void d(PDFDashPattern dp, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        getGState().setDashPattern(dp);
    }

    public void ri(PDFRenderingIntent ri, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        getGState().setRenderingIntent(ri);
    }

    public void i(double flatness, Instruction op)  throws PDFIOException {
        getGState().setFlatness(flatness);
    }

    /**
     * Merges the named ExtGState from the current resources into the top state only, so a later Q
     * undoes it.
     */
    public void gs(ASName name, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {    
        PDFExtGState gs = getResources().getExtGState(name);
        getGState().loadExtGState(gs);
    }


    public void q(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        pushGState();
    }

    public void Q(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        popGState();
    }

    /**
     * The operand matrix is concatenated with the existing CTM rather than replacing it, so
     * successive cm operators accumulate.
     */
    public void cm(double a, double b, double c, double d, double e, double f, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        ASMatrix cm = new ASMatrix(a, b, c, d, e, f);
        GState gstate = getGState();
        gstate.setCTM(cm.concat(gstate.getCTM()));
    } 

    /**
     * Path operators create the path lazily, so a content stream that starts with l or c without m
     * still has a Path to append to.
     */
    public void m(double x, double y, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.moveTo(new ASCoordinate(x, y));
    }

    public void l(double x, double y, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.lineTo(new ASCoordinate(x, y));
    }

    public void c(double x1, double y1, double x2, double y2, double x3, double y3, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.curveTo(new ASCoordinate(x1, y1),
                new ASCoordinate(x2, y2),
                new ASCoordinate(x3, y3));
    }

    public void v(double x2, double y2, double x3, double y3, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.curveToV(new ASCoordinate(x2, y2), new ASCoordinate(x3, y3));
    }
    
    public void y(double x1, double y1, double x3, double y3, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.curveToY(new ASCoordinate(x1, y1), new ASCoordinate(x3, y3));
    }
    
    public void h(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.close();
    }

    /**
     * re(10, 20, 30, 40), for example, adds the corners (10,20), (40,20), (40,60) and (10,60),
     * then closes the subpath.
     */
    public void re(double x, double y, double width, double height, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.moveTo(new ASCoordinate(x, y));
        currentPath.lineTo(new ASCoordinate((x + width), y));
        currentPath.lineTo(new ASCoordinate((x + width), (y + height)));
        currentPath.lineTo(new ASCoordinate(x, (y + height)));
        currentPath.close();
    }

    /**
     * New paths start with winding rule 0; only W changes it, to 1.
     */
    protected void createNewPath() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        currentPath = new Path();
        currentPath.setWindingRule(0);
    }

    /**
     * Dropping the path means the next path operator starts a fresh one.
     */
    protected void endPath() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        currentPath = null;
    }

    /**
     * When no path exists, an empty one is created and dropped at once, so currentPath is null
     * afterwards in either case.
     */
    public void S(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        endPath();
    }

    public void s(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {  
        if (currentPath == null) createNewPath();
        currentPath.close();
        endPath();
    }

    /**
     * Unlike the other painting operators, it does nothing at all when no path is open.
     */
    public void f(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath != null) {
            currentPath.close();
            endPath();
        }
    }

    public void fStar(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.close();
        endPath();
    }

    public void B(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        endPath();
    }

    public void BStar(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        endPath();
    }
    
    public void b(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.close();
        endPath();
    }

    public void bStar(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.close();
        endPath();
    }

    /**
     * Marks the path as not shown before discarding it.
     */
    public void n(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        if (currentPath == null) createNewPath();
        currentPath.setShow(false);
        endPath();
    }
   
    /**
     * The path is added to the clip of the current state but stays open. The painting operator
     * that follows ends it.
     */
    public void W(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.close();
        currentPath.setWindingRule(1);
        getGState().addPathToClip(currentPath);
    }

    public void WStar(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (currentPath == null) createNewPath();
        currentPath.close();
        currentPath.setWindingRule(0);
        getGState().addPathToClip(currentPath);
    }

    /**
     * A text object is flagged to be skipped when Tf cannot find its font. Until BT starts a new
     * object, text-state operators are ignored. Outside any text object they still apply.
     */
    public void Tc(double c, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
        getTextState().setCharSpacing(c);
    }

    public void Tw(double w, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
        getTextState().setWordSpacing(w);
    }

    public void Tz(double scaling, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
		getTextState().setHorizScaling(scaling);
    }

    public void TL(double leading, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
		getTextState().setLeading(leading);
    }

    /**
     * Name and size are stored before the lookup, so they change even when the font cannot be
     * found.
     */
    public void Tf(ASName name, double size, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
    	TextState textState = getTextState();
    	textState.setFontName(name);
    	textState.setFontSize(size);
    	PDFFont font = null;

    	PDFResources resourcesObj = getResources();
    	// Creates the per-resources name table on first use of these resources.
    	HashMap<String, Integer> resFonts = fontCache.get(resourcesObj);
    	if (resFonts == null) {
    		resFonts = new HashMap<String, Integer>();
    		fontCache.put(resourcesObj, resFonts);
    	}
    	
    	String fstr = name.asString();
    	
        PDFFontMap fontMap = null;
    	CosObject fontObject = null;
   		Integer key = null;
    	// On a cache miss, the name is looked up first in the current resources' font dictionary.
    	if (!resFonts.containsKey(fstr)) {
    		if (resourcesObj != null) {
	    		fontMap = PDFFontMap.getInstance(
	    				resourcesObj.getDictionaryCosObjectValue(ASName.k_Font));
	    		if (fontMap != null) {
	    			fontObject = fontMap.
	    				getDictionaryDictionaryValue(name);
	    		}
    		}
    		// Falls back to the page's own resources when the current ones lack the name.
    		if (fontObject == null) {
    			PDFResources currentPageRes = currentPage.getResources();
    			if (currentPageRes != null) {
    				fontMap = PDFFontMap.getInstance(
    					currentPageRes.getDictionaryCosObjectValue(ASName.k_Font));
    				if (fontMap != null) {
    					fontObject = fontMap.
    						getDictionaryDictionaryValue(name);
    					
    				}
    			}
    		}

    		// An unresolvable font flags the current text object to be skipped and leaves the
    		// previous font in the text state.
    		if (fontObject == null) {
    			if (currentTextObj != null) {
					currentTextObj.setSkipThisTextObject(true);
    			}
    			return;
    		}
    		key = fontObject.getObjNum();
    	
	    		// Reuses a PDFFont already built for this object number. Otherwise it builds one
	    		// from whichever font map found the name, which may be the page's.
	    		font = cosToFontMap.get(key);
	    		if (font == null) {
	    			font = fontMap.get(name);
	    			cosToFontMap.put(key, font);
	    		}
	    		// The font set is attached only here on a miss. Cache hits reuse the font as it
	    		// was.
	    		font.setFontSet(fontSet);
	    		
	    		resFonts.put(fstr, key);
	    		textState.setFont(font);
    	} else  {
    		// Cache hit: the name gives the object number, and the shared map gives the font.
    		key = resFonts.get(fstr);
    		font = cosToFontMap.get(key);
    		textState.setFont(font);
    	}
    }

    public void Tr(int mode, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
     	getTextState().setRenderingMode(mode);
    }

    public void Ts(double rise, Instruction op)  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
    	getTextState().setRise(rise);
    }

    public void BT(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Replacing the text object clears any skip flag and starts new text matrices. ET does not
        // clear it, so text operators after ET still act on the last object.
        currentTextObj = new TextObject(currentPage.getPDFDocument(), ignoreErrors);
    }

    public void ET(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        
    }

    /**
     * Assumes BT has run; the guard covers only the skip flag. The translation (x, y) is
     * premultiplied onto the line matrix, and both matrices take the result.
     */
    public void Td(double x, double y, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
    	TextObject textObject = this.getCurrentTextObject();
    	ASMatrix matrix = textObject.getTextLineMatrix().preMultiply(x, y);
    	textObject.setTextLineMatrix(matrix);
    	textObject.setTextMatrix(matrix);
    }

    /**
     * Leading becomes -y before moving. TD(0, -14), for example, sets leading 14 so a later T*
     * moves down by 14 again.
     */
    public void TD(double x, double y, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
    	isTD = true;
		TL(-y, null);
		Td(x, y, null);
    }

    /**
     * Unlike Td, it returns when there is no text object. Both matrices are replaced outright, not
     * combined with the old ones.
     */
    public void Tm(double a, double b, double c, double d, double e,
                         double f, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj == null || currentTextObj.skipThisTextObject()) {
    		return;
    	}
        ASMatrix tmatrix = new ASMatrix(a, b, c, d, e, f);
        ASMatrix lmatrix = tmatrix;
                        
        TextObject textObject = getCurrentTextObject();
        textObject.setTextMatrix(tmatrix);
        textObject.setTextLineMatrix(lmatrix);
    }


    /**
     * With leading 12, for example, this is Td(0, -12).
     */
    public void TStar(Instruction op)  throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
    	Td(0, -getTextState().getLeading(), null);
    }

    /**
     * Each run takes the current GState, which carries the text state and CTM at this moment.
     */
    public void Tj(ASString text, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj == null || currentTextObj.skipThisTextObject()) {
    		return;
    	}
		currentTextObj.addTextRun(text, getGState(), actualText);
    }

    /**
     * Moves to the next line and then shows the string through Tj, which repeats the text-object
     * checks.
     */
    public void SingleQuote(ASString text, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
    	TStar(null);
    	Tj(text, null);
    }

    /**
     * Spacing is set before the line move and the run, so the run uses the new spacing values.
     */
    public void DoubleQuote(double  wordSpacing, double charSpacing, ASString text, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
    	Tw(wordSpacing, null);
    	Tc(charSpacing, null);
    	TStar(null);
    	currentTextObj.addTextRun(text, getGState(), actualText);
    }

    /**
     * The array of strings and position adjustments goes to the text object in one piece.
     */
    public void TJ(ASArray text, Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {        
    	if (currentTextObj != null && currentTextObj.skipThisTextObject()) {
    		return;
    	}
    	currentTextObj.addTextRun(text, getGState(), actualText);
    }
    
    public TextState getTextState() {
        return getGState().getTextState();
    }

    public TextObject getCurrentTextObject() {
        return currentTextObj;
    }

    public void BI(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }
    
    public void EI(Instruction op) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
    }

    /**
     * Lookup order: if the current resources are null, only the page's resources are used.
     * Otherwise the current resources are tried first, with the page's as the fallback.
     */
    protected void processXObject(ASName name, Instruction operator, XObjectProcessingFunction func) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        PDFXObjectMap xobjectMap = null;
        PDFXObject xobject = null;
       
        PDFResources currentPageRes = null;
        PDFXObjectMap currentPageXObjectMap = null;
        PDFResources resourcesObj = getResources();
        int origGStateStackSize;
        
            // currentPage must be set; its resources are read before the branch.
            currentPageRes = currentPage.getResources();
        if(resourcesObj == null) {
            if(currentPageRes != null) {
                xobjectMap = currentPageRes.getXObjectMap();
                xobject = xobjectMap.get(name);
            }
        } else {
            xobjectMap = resourcesObj.getXObjectMap();
           
            if(xobjectMap != null) {
                xobject = xobjectMap.get(name);
            }

            if(xobject == null && currentPageRes != null) {
               currentPageXObjectMap = currentPageRes.getXObjectMap();
                if(currentPageXObjectMap != null)
                    xobject = currentPageXObjectMap.get(name);
            }
        }

        
        if(xobject != null) {
            // The size before the form's own save is recorded, so anything the form leaves pushed
            // can be unwound afterwards.
            origGStateStackSize = gStateStack.size();

            // save graphics state at the start of form
            q(null);

            // The check runs before this XObject is pushed, so it only matches an XObject that is
            // already open further up the chain.
            if(xobjectsCycleDetector != null) {    
                if(xobjectsCycleDetector.cycleDetected(xobject)) {
                    throw new PDFInvalidDocumentException("Cyclic dependency found while processing xobjects.");
                }
                xobjectsCycleDetector.push(xobject);
            }

            // The finally keeps the detector's stack in step with the nesting even when processing
            // throws.
            try {
                if (func != null) {
                    func.process(xobject);
                } else {
                    // Without a callback, only forms are run, by a nested processor that shares
                    // this handler so state carries over. Other XObject kinds get no processing
                    // here.
                    if (xobject instanceof PDFXObjectForm) {
                        PDFXObjectForm xForm = (PDFXObjectForm) xobject;
                        StatefulContentStreamProcessor csp = new StatefulContentStreamProcessor(this);
                        csp.process(Content.newInstance(xForm));
                    }
                }
            } finally {
                if(xobjectsCycleDetector != null) {
                    xobjectsCycleDetector.pop();
                }
            }
            
            // After the q above, the stack holds at least orig + 1 entries. Fewer means the form
            // popped past its own save. For example, with orig 3, q gives 4; one unmatched Q gives
            // 3, and 3 > 2 throws.
            if(origGStateStackSize > gStateStack.size() - 1) {
                throw new PDFInvalidDocumentException(
                    "Too many graphic state restore operators in form XObject.");
            }

            // restore graphics state to the start 
            while(origGStateStackSize < gStateStack.size()) {
                // Pops the form's own save plus any q the form left unmatched. For example, with
                // orig 3 and size 5, it pops twice.
                Q(null);
            }
        }
    }
    
    /**
     * Affects only text objects that later BT operators create.
     */
    public void setIgnoreErrors(boolean ignoreErrors) {
    	this.ignoreErrors = ignoreErrors;
    }
}
