/*
 * Presents a PDF font descriptor through one API over two backings: a document-bound
 * PDFCosFontDescriptor, or a plain ASDictionary from PDFStandardFontDescriptors for standard
 * fonts. Each constructor sets one of the two fields and leaves the other null. Each getter and
 * setter for a descriptor entry tests cosDescriptor first, and otherwise reads or writes the
 * dictionary. The factories that take a PDFFontDescription work out the flags from the italic
 * angle and the base-14 name. They then copy the bounding box, angle, heights, ascent, descent and
 * StemV into a new document-bound descriptor. Entries the dictionary backing cannot hold, such as
 * embedded font files, CharSet and CIDSet, read as null or are ignored on write.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Rect;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.Hhea;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASDictionary;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.PDFStandardFontDescriptors;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

public class PDFFontDescriptor {

	// Font Flags
	public static final int kFixedPitch = 0001;
	/**
	 * The flag values are octal literals: kSerif 0002 is 2, kScript 0010 is 8, kNonsymbolic 00040
	 * is 32 and kForceBold 01000000 is 262144. Each constant is therefore a single bit that can be
	 * ORed into the Flags value.
	 */
	public static final int kSerif = 0002;
	public static final int kSymbolic = 0004;
	public static final int kScript = 0010;
	public static final int kNonsymbolic = 00040;
	public static final int kItalic = 00100;
	public static final int kAllCap = 0200000;
	public static final int kSmallCap = 0400000;
	public static final int kForceBold = 01000000;
    
	/**
	 * Private variables
	 */
	private final PDFCosFontDescriptor cosDescriptor;
	/**
	 * Only the ASDictionary constructor sets dictDescriptor, for standard-font descriptors. The
	 * other two constructors leave it null and fill cosDescriptor, which is the field the
	 * accessors check first.
	 */
	private final ASDictionary dictDescriptor;
	
	

	/**
	 * Constructs an empty FontDescriptor
	 * @throws PDFIOException 
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFSecurityException 
	 */
	private PDFFontDescriptor(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Creates a new descriptor object in doc, so setters called on this instance write into
		// that document.
		cosDescriptor = PDFCosFontDescriptor.newInstance(doc);
		dictDescriptor = null;
	}
	
	
	private PDFFontDescriptor(CosObject desc) throws PDFInvalidDocumentException {
		cosDescriptor = PDFCosFontDescriptor.getInstance(desc);
		dictDescriptor = null;
	}
	
	private PDFFontDescriptor(ASDictionary desc){
		// Writes /Type /FontDescriptor into the dictionary it is given, so the caller's dictionary
		// is modified here. setType never reaches this backing, so this is the only place the
		// dictionary gets its type.
		desc.put(ASName.k_Type, ASName.k_FontDescriptor);
		cosDescriptor = null;
		dictDescriptor = desc;
	}
	
	/**
	 * Returns a new, empty PDFFont Descriptor object
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public static PDFFontDescriptor newInstance(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		return new PDFFontDescriptor(doc);
	}

	public static PDFFontDescriptor newInstance(PDFDocument doc, ASName fontName, PDFFontDescription description) 
	         throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException, UnsupportedFontException {
	  // A null Hhea makes ascent and descent come from the font bounding box.
	  return newInstance(doc, fontName, description, (Hhea) null);
	}
	
	public static PDFFontDescriptor newInstance(PDFDocument doc, ASName fontName, PDFFontDescription description, Hhea hhea) 
	    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException, UnsupportedFontException {

	  int flags = 0;
	  // Math.round returns a long, so small angles count as upright: -0.4 rounds to 0 and sets no
	  // italic bit, while -0.6 rounds to -1 and sets kItalic.
	  if (Math.round(description.getItalicAngle()) != 0L) {
	    flags |= kItalic;
	  }
	  String base14Name = description.getBase14Name();
	  // nonsymbolic is default; only Symbol and ZapfDingbats are symbolic.
	  if (base14Name != null) {
	    // Only the exact strings Symbol and ZapfDingbats get kSymbolic. For example, Times-Roman
	    // with italic angle -12 gets 64 | 32 = 96.
	    if ("Symbol".equals(base14Name)) {
	      flags |= kSymbolic;
	    } else if ("ZapfDingbats".equals(base14Name)) {
	      flags |= kSymbolic;
	    } else {
	      flags |= kNonsymbolic;
	    }
	  } else {
	    flags |= kNonsymbolic;
	  }

	  // The computed bits are passed on unchanged; callers of the int overloads supply their own
	  // bits instead.
	  return newInstance(doc, fontName, description, flags, hhea);
	}
	
  public static PDFFontDescriptor newInstance(PDFDocument doc, ASName fontName, PDFFontDescription description, int flags) 
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException, UnsupportedFontException {
    return newInstance(doc, fontName, description, flags, null);
  }

  public static PDFFontDescriptor newInstance(PDFDocument doc, ASName fontName, PDFFontDescription description, int flags, Hhea hhea) 
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException, UnsupportedFontException {
	  // newInstance(doc) yields a document-backed descriptor, so every setter below takes the
	  // cosDescriptor branch.
	  PDFFontDescriptor newFontDescriptor = newInstance(doc);
		newFontDescriptor.setType(ASName.k_FontDescriptor);
		// A null fontName leaves the FontName entry unset.
		if ( fontName != null ) {
			newFontDescriptor.setFontName(fontName);
		}
		newFontDescriptor.setFlags(flags);
		
		// The bbox is converted once and reused both for FontBBox and for the fallback ascent and
		// descent.
		ASRectangle rect = toRectangle(description.getFontBBox());
		
		newFontDescriptor.setFontBBox(rect);
		
		newFontDescriptor.setItalicAngle(description.getItalicAngle());
		newFontDescriptor.setCapHeight(description.getCapHeight());
		newFontDescriptor.setXHeight(description.getXHeight());
		
		// The hhea values are used only when both are nonzero; if either is 0, the pair comes from
		// the bbox instead. For example, a bbox top of 901.5 and bottom of -211.2 give Ascent 902
		// and Descent -212.
		if (hhea != null && hhea.getAscender() != 0 && hhea.getDescender() != 0) {
		  newFontDescriptor.setAscent(hhea.getAscender());
		  newFontDescriptor.setDescent(hhea.getDescender());
		} else {
  		//Without usable hhea values, the font bbox is used instead of ascent/descent.
  		//Rounding the top up and the bottom down keeps the ascent at or above the bbox
  		//maximum and the descent at or below the bbox minimum.
		  newFontDescriptor.setAscent(Math.ceil(rect.top()));
  		newFontDescriptor.setDescent(Math.floor(rect.bottom()));
		}
		newFontDescriptor.setStemV(description.getStemV());
		
		return newFontDescriptor;
	}

	/**
	 * Copies the numeric metrics of an existing descriptor into a new descriptor created in
	 * document. The source may use either backing, because its getters handle both. FontName,
	 * FontFamily, Leading, MissingWidth, font files, CharSet and CIDSet are not copied.
	 */
	public static PDFFontDescriptor newInstance(PDFFontDescriptor descriptor, PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		PDFFontDescriptor newFontDescriptor = newInstance(document);
      newFontDescriptor.setType(ASName.create("FontDescriptor"));
      newFontDescriptor.setFlags(descriptor.getFlags());
      newFontDescriptor.setFontBBox(descriptor.getFontBBox());
      newFontDescriptor.setItalicAngle(descriptor.getItalicAngle());
      newFontDescriptor.setCapHeight(descriptor.getCapHeight());
      newFontDescriptor.setXHeight(descriptor.getXHeight());
      newFontDescriptor.setAscent(descriptor.getAscent());
      newFontDescriptor.setDescent(descriptor.getDescent());
      newFontDescriptor.setStemV(descriptor.getStemV());

		return newFontDescriptor;
	}

	/**
	 * Copies the four values of a font-engine Rect into an ASRectangle in xmin, ymin, xmax, ymax
	 * order. The fallback ascent and descent in the factory are read from its top and bottom.
	 */
	private static ASRectangle toRectangle(Rect rect) {
		double xmin = rect.xmin;
		double ymin = rect.ymin;
		double xmax = rect.xmax;
		double ymax = rect.ymax;
		return new ASRectangle(xmin, ymin, xmax, ymax);
	}

	/**
	 * This is a simple delegating proxy class that only wraps a CosDictionary in a meaningful Java model.
	 * @throws PDFInvalidDocumentException
	 */
	public static PDFFontDescriptor getInstance(CosObject desc) throws PDFInvalidDocumentException {
		return new PDFFontDescriptor(desc);
	}

	/**
	 * Returns a descriptor for a standard font
	 * @throws PDFInvalidParameterException 
	 */
	static PDFFontDescriptor newInstance(ASName standardFontName) throws PDFInvalidParameterException {
		if ( standardFontName != null) {
			return new PDFFontDescriptor (PDFStandardFontDescriptors.get(standardFontName));
		}
		return null;
	}
	
	/**
	 * Returns null for a dictionary-backed descriptor.
	 */
	public PDFCosFontDescriptor getPDFCosDescriptor() {
		return cosDescriptor;
	}
	
	/**
	 * Returns null for a document-backed descriptor, so callers can tell which backing is in use.
	 */
	public ASDictionary getPDFDictDescriptor(){
		return dictDescriptor;
	}
	

	public ASName getFontName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getFontName();
		}
		// Reaching this point means cosDescriptor is null, which only the ASDictionary constructor
		// allows, so dictDescriptor is set. A failed lookup is rethrown as
		// PDFInvalidContentException.
		try{
			return dictDescriptor.getName(ASName.k_FontName);
			
		}catch(PDFUnableToCompleteOperationException e){
			throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
		}		
	}
	
	public void setFontName(ASName fontName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setFontName(fontName);
		}else if(dictDescriptor != null){
			dictDescriptor.put(ASName.k_FontName, fontName);
		}		
	}	

	/**
	 * The dictionary branch returns null when there is no FontFamily entry; the document branch
	 * decides its own result for a missing entry.
	 */
	public ASString getFontFamily() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getFontFamily();
		}
		if(dictDescriptor.containsKey(ASName.k_FontFamily)){
			try{
				return dictDescriptor.getString(ASName.k_FontFamily);
			}catch(PDFUnableToCompleteOperationException e){
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}				
		}
		return null;
	}	

	public PDFFontStretch getFontStretch() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getFontStretch();
		}
		if(dictDescriptor.containsKey(ASName.k_FontStretch)){
			try{
				// The stored name is turned into a PDFFontStretch. A name it rejects surfaces as
				// PDFInvalidDocumentException rather than as a parameter error.
				return PDFFontStretch.newInstance(dictDescriptor.getName(ASName.k_FontStretch));
			}catch(PDFUnableToCompleteOperationException e){
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}catch (PDFInvalidParameterException e) {
				throw new PDFInvalidDocumentException("Invalid value for font stretch.", e);
			}				
		}
		return null;
	}
	
	public int getFontWeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// Only the dictionary branch returns 400, and only when FontWeight is absent; the document
		// branch returns whatever PDFCosFontDescriptor reports.
		int defaultWeight = 400;
		if(cosDescriptor != null){
			return cosDescriptor.getFontWeight();
		}
		if(dictDescriptor.containsKey(ASName.k_FontWeight)){
			try{
				return dictDescriptor.getNumber(ASName.k_FontWeight).intValue();
			}catch(PDFUnableToCompleteOperationException e){
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}				
		}
		return defaultWeight;
	}

	public int getFlags() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getFlags();
		}
		try{
			// A missing Flags entry reads as 0, meaning no flag bits are set. The number is looked
			// up twice: once to test it and once to convert it.
			if (dictDescriptor.getNumber(ASName.k_Flags) == null) {
			  return 0;
			} else {
			  return dictDescriptor.getNumber(ASName.k_Flags).intValue();
			}
			
		}catch(PDFUnableToCompleteOperationException e){
			throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
		}		
	}
	
	public void setFlags(int flags) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setFlags(flags);
		}else if(dictDescriptor != null){
			dictDescriptor.put(ASName.k_Flags, new ASNumber(flags));
		}		
	}


	public ASRectangle getFontBBox() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			try {
				// Builds a new ASRectangle from the stored rectangle's values. A
				// PDFInvalidParameterException here is treated as impossible and becomes an
				// unchecked RuntimeException.
				return new ASRectangle(cosDescriptor.getFontBBox().getValues());
			} catch (PDFInvalidParameterException e) {
				throw new RuntimeException("Internal programming error.", e);
			}
		}
		if(dictDescriptor.containsKey(ASName.k_FontBBox)){
			// The stored value is cast directly, so a FontBBox entry that is not an ASRectangle
			// fails with ClassCastException. A missing entry gives null.
			return (ASRectangle)dictDescriptor.get(ASName.k_FontBBox);
		}
		return null;
	}
	
	public void setFontBBox(ASRectangle bounds) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			// The document branch first wraps the bounds in a PDFRectangle bound to the
			// descriptor's own document, then stores it.
			PDFRectangle bBox = PDFRectangle.newInstance(cosDescriptor.getPDFDocument(), bounds);
			cosDescriptor.setFontBBox(bBox);	
		}else {
			dictDescriptor.put(ASName.k_FontBBox, bounds);
		}
	}
	
	public double getItalicAngle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getItalicAngle();
		}
		try{
			// Unlike the other numeric getters, this dictionary branch has no containsKey check
			// and no 0.0 default.
			return dictDescriptor.getNumber(ASName.k_ItalicAngle).doubleValue();
			
		}catch(PDFUnableToCompleteOperationException e){
			throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
		}		
	}

	public void setItalicAngle(double italicAngle) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setItalicAngle(italicAngle);
		}else {
			dictDescriptor.put(ASName.k_ItalicAngle, new ASNumber(italicAngle));
		}
	}

	/**
	 * Lets package callers tell a missing Ascent from a stored 0, since getAscent returns 0.0 in
	 * both cases for the dictionary backing. hasDescent does the same for Descent.
	 */
	boolean hasAscent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.hasAscent();
		}
		return dictDescriptor.containsKey(ASName.k_Ascent);
	}
	
	public double getAscent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getAscent();
		}
		if(dictDescriptor.containsKey(ASName.k_Ascent)){
			try{
				return dictDescriptor.getNumber(ASName.k_Ascent).doubleValue();				
			} catch (PDFUnableToCompleteOperationException e) {
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}
		}	
		return 0.0;
	}
		

	
	public void setAscent(double ascent) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setAscent(ascent);
		}else {
			dictDescriptor.put(ASName.k_Ascent, new ASNumber(ascent));
		}
	}


	boolean hasDescent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.hasDescent();
		}
		if(dictDescriptor.containsKey(ASName.k_Descent)){
			return true;
		}
		return false;
	}
	
	public double getDescent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getDescent();
		}
		if(dictDescriptor.containsKey(ASName.k_Descent)){
			try{
				return dictDescriptor.getNumber(ASName.k_Descent).doubleValue();				
			} catch (PDFUnableToCompleteOperationException e) {
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}
		}	
		return 0.0;
	}

	public void setDescent(double descent) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setDescent(descent);
		}else {
			dictDescriptor.put(ASName.k_Descent, new ASNumber(descent));
		}
	}

	/**
	 * This class has no setter for Leading. With the dictionary backing, a missing entry reads as
	 * 0.0.
	 */
	public double getLeading() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getLeading();
		}
		if(dictDescriptor.containsKey(ASName.k_Leading)){
			try{
				return dictDescriptor.getNumber(ASName.k_Leading).doubleValue();				
			} catch (PDFUnableToCompleteOperationException e) {
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}
		}	
		return 0.0;
	}

	public double getCapHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getCapHeight();
		}
		if(dictDescriptor.containsKey(ASName.k_CapHeight)){
			try{
				return dictDescriptor.getNumber(ASName.k_CapHeight).doubleValue();				
			} catch (PDFUnableToCompleteOperationException e) {
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}
		}	
		return 0.0;
	}
	
	public void setCapHeight(double capHeight) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setCapHeight(capHeight);
		}else {
			dictDescriptor.put(ASName.k_CapHeight, new ASNumber(capHeight));
		}
	}

	public double getXHeight() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getXHeight();
		}
		if(dictDescriptor.containsKey(ASName.k_XHeight)){
			try{
				return dictDescriptor.getNumber(ASName.k_XHeight).doubleValue();				
			} catch (PDFUnableToCompleteOperationException e) {
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}
		}	
		return 0.0;
	}	
	
	public void setXHeight(double xHeight) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setXHeight(xHeight);
		}else {
			dictDescriptor.put(ASName.k_XHeight, new ASNumber(xHeight));
		}
	}	

	public double getStemV() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getStemV();
		}
		if(dictDescriptor.containsKey(ASName.k_StemV)){
			try{
				return dictDescriptor.getNumber(ASName.k_StemV).doubleValue();				
			} catch (PDFUnableToCompleteOperationException e) {
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}
		}	
		return 0.0;
	}

	public void setStemV(double stemV) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setStemV(stemV);
		}else {
			dictDescriptor.put(ASName.k_StemV, new ASNumber(stemV));
		}
	}

	/**
	 * As with Leading, there is no matching setter, and an absent entry reads as 0.0.
	 */
	public double getMissingWidth() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getMissingWidth();
		}
		if(dictDescriptor.containsKey(ASName.k_MissingWidth)){
			try{
				return dictDescriptor.getNumber(ASName.k_MissingWidth).doubleValue();				
			} catch (PDFUnableToCompleteOperationException e) {
				throw new PDFInvalidContentException("Invalid Standard Font Dict", e);
			}
		}	
		return 0.0;
	}	
	
	/**
	 * Only a document-backed descriptor can report an embedded font; a dictionary-backed standard
	 * descriptor always returns false.
	 */
	public boolean containsEmbeddedFont() {
		if(cosDescriptor == null){
			return false;
		}
		return cosDescriptor.hasFontFile();
	}	

	/**
	 * The font file getters return null for the dictionary backing, and the setters below ignore
	 * the call there. An embedded font can therefore only be attached to a document-backed
	 * descriptor.
	 */
	public PDFFontFile getFontFile() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getFontFile();
		}
		return null; 
	}
	
	public PDFFontFile getFontFile2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		if(cosDescriptor != null){
			return cosDescriptor.getFontFile2();
		}
		return null;
	}
	
	public void setFontFile(PDFFontFile fontFile)    throws PDFInvalidDocumentException, 
															PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setFontFile(fontFile);
		}
	}
	
	public void setFontFile2(PDFFontFile fontFile2)   throws PDFInvalidDocumentException, 
															PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setFontFile2(fontFile2);
		}
	}

	public PDFFontFile getFontFile3() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		if(cosDescriptor != null){
			return cosDescriptor.getFontFile3();
		}
		return null;
	}
	
	public void setFontFile3(PDFFontFile fontFile)   throws PDFInvalidDocumentException, 
															PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			cosDescriptor.setFontFile3(fontFile);
		}
	}	
	
	/**
	 * The dictionary backing has no Lang support and always returns null.
	 */
	public ASName getLang() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getLang();
		}
		return null;
	}
	
	/**
	 * Ignored for the dictionary backing, which already received /Type in its constructor.
	 */
	public void setType(ASName type)throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		if(cosDescriptor != null){
			cosDescriptor.setType(type);
		}
	}
	
	/**
	 * CharSet and CIDSet exist only on the document backing. For a standard-font dictionary, reads
	 * return null and writes are ignored.
	 */
	public ASString getCharSet() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			return cosDescriptor.getDictionaryStringValue(ASName.k_CharSet);
		}
		return null;
	}
	
	public PDFCIDSet getCIDSet() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		if(cosDescriptor != null){
			// The CIDSet entry is fetched as a raw COS object and wrapped by
			// PDFCIDSet.getInstance, which decides how an absent entry is represented.
			return PDFCIDSet.getInstance(cosDescriptor.getDictionaryCosObjectValue(ASName.k_CIDSet));
		}
		return null;
	}
	
	public void setCharSet(String charSet) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		if(cosDescriptor != null){
			cosDescriptor.setDictionaryStringValue(ASName.k_CharSet, charSet);
		}		
	}
	
	public void setCIDSet(PDFCIDSet cidSet) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
		if(cosDescriptor != null){
			// Passing null removes the CIDSet entry rather than storing an empty value; otherwise
			// the set's stream is stored under CIDSet.
			if ( cidSet == null ) {
				cosDescriptor.removeValue(ASName.k_CIDSet);
			} else {
				cosDescriptor.setDictionaryStreamValue(ASName.k_CIDSet, cidSet.getCosStream());
			}
		}		
	}	
}
