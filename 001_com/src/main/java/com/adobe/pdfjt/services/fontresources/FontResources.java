/*
 * Finds font-engine fonts that match PDF fonts, and writes subsetted font programs and their PDF
 * metadata into a document. The parameter-based findFont tries a PostScript-name match in the font
 * set, then a Base-14 font, then a locale fallback font. The name-based findFont reads the
 * interactive form's font map, loads the embedded font program (cached per descriptor object
 * number through the document's PDFFontListener), then falls back to name matching and, for simple
 * fonts, to a faux font. embedFont builds a Type0 font's descendant, widths, CIDSet and ToUnicode
 * CMap in a fixed order, because embedCIDSet reads the descendant font that embedFont attaches
 * first.
 */
package com.adobe.pdfjt.services.fontresources;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.LineMetrics;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Subset;
import com.adobe.fontengine.font.SubsetSimpleTrueType;
import com.adobe.fontengine.font.SubsetSimpleType1;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.Cmap;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.fontengine.fontmanagement.Base14Font;
import com.adobe.fontengine.fontmanagement.FontLoader;
import com.adobe.internal.io.ByteBufferByteReader;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.graphics.font.CMapObject;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSet;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFCosFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFEncodingDifferences;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.PDFToUnicodeCMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.CharSetEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.MacExpertEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.MacRomanEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.SymbolEncoding;
import com.adobe.pdfjt.pdf.graphics.font.encodings.WinAnsiEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.AdobeGlyphList;
import com.adobe.pdfjt.pdf.graphics.font.impl.CMapsUtil;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.pdf.graphics.font.impl.StandardFontUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FontResources {
   public static final String Helvetica = "Helvetica";
   public static final String MyriadPro = "MyriadPro-Regular";

   /**
    * Tries the Type0 path first: the descendant font's CIDSystemInfo ordering maps Japan1, Korea1,
    * CNS1 and GB1 to their locales. Any other ordering, a missing descendant or system info, or a
    * non-Type0 font falls through to the ToUnicode CMap's locale. The result is null when neither
    * source gives a locale.
    */
   public static Locale getFontLocale(PDFFont font) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      Locale locale = null;
      if(font instanceof PDFFontType0) {
         PDFFontType0 type0 = (PDFFontType0)font;
         PDFCIDFont cidFont = type0.getDescendantFont();
         if(cidFont != null) {
            PDFCIDSystemInfo cidSysInfo = cidFont.getCIDSystemInfo();
            if(cidSysInfo != null) {
               String order = cidSysInfo.getOrdering().asString();
               if("Japan1".equals(order)) {
                  locale = Locale.JAPANESE;
               } else if("Korea1".equals(order)) {
                  locale = Locale.KOREAN;
               } else if("CNS1".equals(order)) {
                  locale = Locale.TRADITIONAL_CHINESE;
               } else if("GB1".equals(order)) {
                  locale = Locale.SIMPLIFIED_CHINESE;
               }
            }
         }
      }

      if(locale == null) {
         // The stream check keeps getToUnicodeCMap from being called when /ToUnicode is absent or
         // is not a stream; in both cases the locale stays null.
         PDFToUnicodeCMap cMap = hasToUnicodeStream(font)?font.getToUnicodeCMap():null;
         if(cMap != null) {
            locale = cMap.getLocale();
         }
      }

      return locale;
   }

   /**
    * Only a CosStream value counts, so a missing /ToUnicode entry or one holding a name or other
    * object gives false.
    */
   private static boolean hasToUnicodeStream(PDFFont font) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      return font.getDictionaryCosObjectValue(ASName.k_ToUnicode) instanceof CosStream;
   }

   /**
    * A name match wins outright. Only when it fails is the locale fallback used: the locale from
    * the parameters, or else the document locale, but only when allowLocaleFallback is true.
    * Example: no match, no locale in the parameters, flag true and a Japanese document locale
    * gives the font set's Japanese fallback font. With the flag false and no parameter locale, the
    * result is null.
    */
   public static Font findFont(PDFDocument pdfDoc, PDFFontSetImpl fontSet, FontMatchingParameters fontParameters, boolean allowLocaleFallback) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
      String fontName = fontParameters.getFontPostscriptName();
      Font impl1 = findFontByPostscriptName(fontSet, fontName, fontParameters.isUseAliasStandardFontNames());
      if(impl1 == null) {
         Locale desiredLocale = fontParameters.getLocale();
         if(desiredLocale == null && allowLocaleFallback) {
            desiredLocale = pdfDoc.getDocumentLocale();
         }

         if(desiredLocale != null) {
            impl1 = fontSet.getFallbackFont(desiredLocale);
         }
      }

      return impl1;
   }

   /**
    * A null name returns null. Otherwise the name loses its spaces and any subset tag, may be
    * expanded into the standard aliases, and each candidate is tried in the font set. The stripped
    * name is tried as a Base-14 font last.
    */
   private static Font findFontByPostscriptName(PDFFontSetImpl fontSet, String fontName, boolean useAliases) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
      Font impl = null;
      if(fontName != null) {
         // Spaces are removed before any lookup, so "Arial Bold" is looked up as "ArialBold"; this
         // form is also the one passed to the subset-tag test and to the Base-14 lookup.
         fontName = fontName.replaceAll(" ", "");
         if(PDFFontUtils.isSubsetFontName(fontName)) {
            // drop the subset tag prefix, e.g. "ABCDEF+"
            fontName = (new StringBuilder(fontName)).delete(0, 7).toString();
         }

         String[] names = null;
         // getStandardFontNames may give null for a name with no standard aliases; the null branch
         // below then looks up the plain name instead.
         if(useAliases) {
            ASName asName = ASName.create(fontName);
            names = StandardFontUtils.getStandardFontNames(asName);
         } else {
            names = new String[]{fontName};
         }

         if(names != null) {
            // The loop stops at the first hit, so earlier aliases in the returned array take
            // priority over later ones.
            for(int i = 0; i < names.length && impl == null; ++i) {
               impl = fontSet.getPSFont(names[i], null, false);
            }
         } else {
            impl = fontSet.getPSFont(fontName, null, false);
         }

         // Used only when no font-set lookup found anything.
         if(impl == null) {
            impl = StandardFontUtils.getBase14Font(fontName, true);
         }
      }

      return impl;
   }

   /**
    * Without an interactive form or its resources, or when no descriptor is found for the name in
    * the form's font map, this is just a Base-14 lookup. Otherwise it tries, in order: the font
    * program embedded in the PDF, a name match on the PDF font's BaseFont, and a faux font built
    * from a simple PDF font. It returns null when all of these fail for a Type0 font.
    */
   public static Font findFont(String fontName, PDFDocument pdfDoc, PDFFontSetImpl fontSet, HashMap fauxMap) throws PDFFontException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      Font impl = null;
      ASName baseFontName = ASName.create(fontName);
      if(pdfDoc.getInteractiveForm() == null || pdfDoc.getInteractiveForm().getResources() == null) {
         return StandardFontUtils.getBase14Font(fontName, true);
      } else {
         PDFFontMap fontMap = pdfDoc.getInteractiveForm().getResources().getFontMap();
         PDFFontDescriptor fontDesc = null;
         PDFFont pdfFont = null;
         if(fontMap != null) {
            pdfFont = fontMap.get(baseFontName);
            // The descriptor decides the path: without one the code never tries embedded loading
            // or fauxing.
            fontDesc = PDFFontUtils.getPDFFontDescriptor(pdfFont);
         }

         if(fontDesc == null) {
            return StandardFontUtils.getBase14Font(fontName, true);
         } else {
            impl = loadEmbeddedFont(fontDesc, pdfDoc);
            if(impl == null) {
               // The match uses the PDF font's own BaseFont with no locale, and with aliasing
               // turned off and locale fallback disabled. It can only succeed through an exact
               // font-set name or a Base-14 name.
               FontMatchingParameters fontMatchingParameters = new FontMatchingParameters(pdfFont.getBaseFont().asString(true), null);
               fontMatchingParameters.setUseAliasStandardFontNames(false);
               impl = findFont(pdfDoc, fontSet, fontMatchingParameters, false);
            }

            // Fauxing applies to simple fonts only; a Type0 font that reaches here with no match
            // stays null.
            if(impl == null && pdfFont instanceof PDFFontSimple) {
               impl = createFauxFont(pdfDoc, (PDFFontSimple)pdfFont, fontDesc);
               if(fauxMap == null) {
                  fauxMap = new HashMap();
               }

               // Each faux font is recorded as a key, with the PDF font it was built from as its
               // value. If createFauxFont throws, nothing is stored.
               fauxMap.put(impl, pdfFont);
            }

            return impl;
         }
      }
   }

   /**
    * Uses the descriptor's Cos object number as the cache key in the document's PDFFontListener.
    * On a cache miss it reads the FontFile stream, loads it with FontLoader, and stores the
    * result. It returns null when the descriptor has no font file or the font engine rejects the
    * data; I/O failures become PDFIOException.
    */
   private static Font loadEmbeddedFont(PDFFontDescriptor fontDesc, PDFDocument pdfDoc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      PDFCosFontDescriptor fontDescCos = fontDesc.getPDFCosDescriptor();
      // Zero stands for a descriptor without a Cos object; the cache is still queried with it, but
      // the store step below never writes under key 0.
      int objNum = 0;
      if(fontDescCos != null) {
         objNum = fontDescCos.getCosObject().getObjNum();
      }

      PDFFontListener fontListener = PDFFontListener.getFontListener(pdfDoc);
      Font impl = fontListener == null?null:fontListener.getFontFromCache(objNum);
      if(impl != null) {
         return impl;
      } else {
         if(fontDesc != null) {
            PDFFontFile fontFile = PDFFontUtils.getFontFileFromFontDescriptor(fontDesc);
            if(fontFile == null) {
               return null;
            }

            FontLoader loader = new FontLoader();
            InputByteStream str = null;
            InputStream ins = null;

            try {
               str = fontFile.getStream();
               long streamLength = str.length();
               ins = str.toInputStream();
               impl = loader.load(ins, (int)streamLength, true);
            } catch (FontEngineException e) {
               return null;
            } catch (IOException e) {
               throw new PDFIOException("Error loading font from file.", e);
            } finally {
               if(ins != null) {
                  try {
                     ins.close();
                  } catch (IOException e) {
                     throw new PDFIOException(e);
                  }
               }

               if(str != null) {
                  try {
                     str.close();
                  } catch (IOException e) {
                     throw new PDFIOException("Error loading font from file.", e);
                  }
               }

            }
         }

         // Caching needs both a real object number and a listener; without a listener every call
         // reloads the font program.
         if(objNum != 0 && fontListener != null) {
            fontListener.cacheFont(objNum, impl);
         }

         return impl;
      }
   }

   /**
    * Builds a FauxFontSource from the PDF font and its descriptor and lets FontLoader turn it into
    * a Font. Invalid data becomes PDFFontException, and unsupported data becomes
    * PDFUnsupportedFeatureException.
    */
   private static Font createFauxFont(PDFDocument pdfDoc, PDFFontSimple fauxFont, PDFFontDescriptor fontDesc) throws PDFFontException {
      Font impl = null;

      try {
         FauxFontSource fauxFontSource = new FauxFontSource(pdfDoc, fauxFont, fontDesc);
         FontLoader fontLoader = new FontLoader();
         impl = fontLoader.load(fauxFontSource);
         return impl;
      } catch (InvalidFontException e) {
         throw new PDFFontException("Error in font fauxing.", e);
      } catch (UnsupportedFontException e) {
         throw new PDFUnsupportedFeatureException("Error in font fauxing.", e);
      }
   }

   /**
    * Wraps the selection in a SubsetSimpleType1, streams the subsetted program into ostr, and
    * returns the subset object, which the caller can query after streaming.
    */
   public static Object getSubsettedFontType1Stream(String[] selection, Font impl, OutputStream ostr) throws InvalidFontException, UnsupportedFontException, IOException, FontLoadingException {
      SubsetSimpleType1 subsetSimpleType1 = new SubsetSimpleType1(selection);
      PDFFontDescription description = impl.getPDFFontDescription();
      description.subsetAndStream(subsetSimpleType1, ostr);
      return subsetSimpleType1;
   }

   /**
    * Passes the compress flag straight to the font description's subsetAndStream; the caller owns
    * ostr and closes it.
    */
   public static void getSubsettedCIDFontStream(Font font, OutputStream ostr, Subset subset, boolean compress) throws InvalidFontException, UnsupportedFontException, IOException, FontLoadingException {
      PDFFontDescription fpdf = font.getPDFFontDescription();
      fpdf.subsetAndStream(subset, ostr, compress);
   }

   /**
    * Creates a subset from the font and asks it for the subset glyph ID of each original glyph ID.
    * It returns a map from original ID to subset ID, for example {57→1, 12→2} when the subset
    * assigns those numbers. The map is filled before the stream is written, so the stream reflects
    * the subset after all these getSubsetGid calls. Font-engine errors become PDFFontException,
    * and I/O errors become PDFIOException.
    */
   public static Map<Integer, Integer> getSubsettedCIDFontStream(Set<Integer> gids, Font impl, OutputStream ostr, boolean compress) throws PDFFontException, PDFIOException, PDFInvalidParameterException {
      Map orig2EmbdGlyphIdMap = new HashMap();
      try {
         Subset subset = impl.createSubset();
         Iterator iterator = gids.iterator();

         while(iterator.hasNext()) {
            int pg = ((Integer)iterator.next()).intValue();
            int sg = subset.getSubsetGid(pg);
            orig2EmbdGlyphIdMap.put(Integer.valueOf(pg), Integer.valueOf(sg));
         }

         getSubsettedCIDFontStream(impl, ostr, subset, compress);
         return orig2EmbdGlyphIdMap;
      } catch (FontLoadingException e) {
         throw new PDFFontException(e);
      } catch (InvalidFontException e) {
         throw new PDFFontException(e);
      } catch (UnsupportedFontException e) {
         throw new PDFFontException(e);
      } catch (IOException e) {
         throw new PDFIOException(e);
      }
   }

   /**
    * Streams a TrueType subset built from the chosen glyph IDs, the cmap platform and encoding
    * IDs, and optional glyph names, then returns the SubsetSimpleTrueType object.
    */
   public static Object getSubsettedFontTrueTypeStream(int[] selectedGlyphIDs, Font impl, OutputStream ostr, int platformID, int specificID, String[] names) throws InvalidFontException, UnsupportedFontException, FontLoadingException, IOException {
      PDFFontDescription description = impl.getPDFFontDescription();
      SubsetSimpleTrueType subsetSimpleTrueType = new SubsetSimpleTrueType(platformID, specificID, selectedGlyphIDs, names);
      description.subsetAndStream(subsetSimpleTrueType, ostr);
      return subsetSimpleTrueType;
   }

   /**
    * Requires the Font to be a FontImpl whose data is an OpenTypeFont; non-OpenType data gives
    * PDFInvalidParameterException. It picks the cmap subtable to keep and then delegates with no
    * glyph names.
    */
   public static void getSubsettedFontTrueTypeStream(int[] selectedGlyphIDs, Font impl, OutputStream ostr, PDFFontUtils.OpenTypeCmapSubTableType subType) throws PDFFontException, PDFIOException, PDFInvalidParameterException {
      FontData fontData;
      try {
         fontData = ((FontImpl)impl).getFontData();
      } catch (UnsupportedFontException e) {
         throw new PDFFontException(e);
      } catch (InvalidFontException e) {
         throw new PDFFontException(e);
      } catch (FontLoadingException e) {
         throw new PDFFontException(e);
      }

      if(!(fontData instanceof OpenTypeFont)) {
         throw new PDFInvalidParameterException("OpenType font expected");
      } else {
         OpenTypeFont otfd = (OpenTypeFont)fontData;
         Cmap cmap = otfd.cmap;
         int platformID = -1;
         int specificID = -1;

         try {
            // The (3,1) probe runs whatever subtable type was requested; its result is used only
            // in the ThreeOne branch.
            PDFFontUtils.OpenTypeCmapPlatform platform = PDFFontUtils.probeThreeOneCmap(otfd);
            // Selection example: ThreeZero requested but no (3,0) subtable, or ThreeOne requested
            // and the probe offset is -1, both fall to the last branch. That branch accepts only a
            // (1,0) subtable and throws PDFFontException otherwise.
            if(subType == PDFFontUtils.OpenTypeCmapSubTableType.ThreeZero && cmap.probe(3, 0) != -1) {
               platformID = 3;
               specificID = 0;
            } else if(subType == PDFFontUtils.OpenTypeCmapSubTableType.ThreeOne && platform.getOffset() != -1) {
               platformID = platform.getPlatformID();
               specificID = platform.getPlatformSpecificID();
            } else {
               if(cmap.probe(1, 0) == -1) {
                  throw new PDFFontException(subType + " Unsupported Font - platform & encoding id could not be found in Cmap.");
               }

               platformID = 1;
               specificID = 0;
            }

            getSubsettedFontTrueTypeStream(selectedGlyphIDs, impl, ostr, platformID, specificID, null);
         } catch (InvalidFontException e) {
            throw new PDFFontException(e);
         } catch (UnsupportedFontException e) {
            throw new PDFFontException(e);
         } catch (FontLoadingException e) {
            throw new PDFFontException(e);
         } catch (IOException e) {
            throw new PDFIOException(e);
         }
      }
   }

   /**
    * Order matters here. The font file and descriptor are built first, then the CID font, which
    * gets a fixed registry with ordering Identity and supplement 1. Its widths are set and it
    * becomes the descendant before embedCIDSet, which reads the descendant font and its
    * descriptor. The ToUnicode CMap is added last, and only when isToUnicodeCmapRequired says so.
    * Any other font-engine error is reported as PDFFontException.
    */
   public static void embedFont(PDFFontType0 pdfFont, Font impl, Subset subset, TreeMap<Integer, byte[]> charToCidMap) throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException, PDFInvalidParameterException {
      try {
         PDFDocument pdfDocument = pdfFont.getPDFDocument();
         ASName baseFontName = pdfFont.getBaseFont();
         PDFFontDescription fontDescription = impl.getPDFFontDescription();
         PDFFontFile fontFile = createEmbeddedFontFile(pdfFont, impl, subset);
         PDFCIDSystemInfo cidSystemInfo = PDFCIDSystemInfo.newInstance(pdfDocument, new ASString("Adobe"), new ASString("Identity"), 1);
         PDFFontDescriptor fontDescriptor = PDFFontDescriptor.newInstance(pdfDocument, baseFontName, fontDescription, 6, PDFFontUtils.getFontHorizontalHeader(impl));
         if(impl.getLineMetrics() != null) {
            LineMetrics lineMetrics = impl.getLineMetrics();
            // Only positive line metrics replace the ascent and descent that
            // PDFFontDescriptor.newInstance produced; zero or negative values leave them as they
            // were.
            if(lineMetrics.ascender > 0.0D) {
               fontDescriptor.setAscent(lineMetrics.ascender);
            }

            if(lineMetrics.descender > 0.0D) {
               fontDescriptor.setDescent(lineMetrics.descender);
            }
         }

         PDFCIDFont cidFont1 = PDFFontUtils.createPDFCIDFont(fontFile, pdfFont, fontDescription, 0, null, baseFontName, fontDescriptor);
         cidFont1.setCIDSystemInfo(cidSystemInfo);
         // Widths are indexed by subset glyph ID and read from the full font. For example, subset
         // glyph 2 with full glyph ID 57 gets widths[2] = getAdvance(57). The W array then starts
         // at CID 0.
         double[] widths = new double[subset.getNumGlyphs()];

         for(int i = 0; i < subset.getNumGlyphs(); ++i) {
            int fullGid = subset.getFullGid(i);

            try {
               widths[i] = fontDescription.getAdvance(fullGid);
            } catch (UnsupportedFontException e) {
               throw new PDFUnsupportedFeatureException("Attempt to use unsupported font.", e);
            } catch (InvalidFontException e) {
               throw new PDFFontException("Invalid Font in the Font Set.", e);
            }
         }

         PDFCIDFontWidths cidFontWidths = PDFCIDFontWidths.newInstance(pdfDocument, widths, 0);
         cidFont1.setW(cidFontWidths);
         pdfFont.setDescendantFont(cidFont1);
         // Each key is passed through the Type0 encoding's getCID; entries come out in ascending
         // key order because the map is a TreeMap. The array has one slot per map entry.
         int[] cIDs1 = new int[charToCidMap.size()];
         int index = 0;
         Iterator iterator = charToCidMap.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            int cid = pdfFont.getEncoding().getCID((Integer)entry.getKey());
            cIDs1[index++] = cid;
         }

         // An empty map gives an empty array, which makes embedCIDSet fall back to its glyph- or
         // CMap-based branches.
         embedCIDSet(pdfFont, subset, cIDs1);
         if(isToUnicodeCmapRequired(pdfFont)) {
            createToUnicodeCMap(pdfFont, charToCidMap);
         }

      } catch (FontEngineException e) {
         throw new PDFFontException("Invalid Font in the Font Set.", e);
      }
   }

   /**
    * A null map does nothing. Otherwise each entry becomes a one-code range [key, key] mapped to
    * the entry's bytes. These ranges are merged into the font's existing ToUnicode CMap, or into a
    * new one when there is none. The CMap is then written out and set on the font.
    */
   public static void createToUnicodeCMap(PDFFont embeddedFont, TreeMap<Integer, byte[]> charToCidMap) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
      if(charToCidMap != null) {
         Iterator iterator = charToCidMap.entrySet().iterator();
         byte[] bytes = null;
         ArrayList<PDFToUnicodeCMap.CMapCodeMapping> codeMappings = new ArrayList<PDFToUnicodeCMap.CMapCodeMapping>();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Integer cid = (Integer)entry.getKey();
            bytes = (byte[])entry.getValue();
            // CMapCodeMapping takes a list of destinations, so each single byte array is wrapped
            // in a one-element list.
            ArrayList byteList = new ArrayList(1);
            byteList.add(bytes);
            PDFToUnicodeCMap.CMapCodeMapping codeMapping = new PDFToUnicodeCMap.CMapCodeMapping(cid.intValue(), cid.intValue(), byteList);
            codeMappings.add(codeMapping);
         }

         PDFToUnicodeCMap toUnicodeCMap = embeddedFont.getToUnicodeCMap();
         if(toUnicodeCMap == null) {
            toUnicodeCMap = PDFToUnicodeCMap.newInstance(embeddedFont.getPDFDocument());
         }

         toUnicodeCMap.mergeToUnicodeCMap(codeMappings);

         try {
            // The CMap is serialized before it is attached; a write failure leaves the font's
            // ToUnicode entry unchanged.
            toUnicodeCMap.writeToStream();
         } catch (IOException e) {
            throw new PDFIOException(e);
         }

         embeddedFont.setToUnicodeCMap(toUnicodeCMap);
      }
   }

   /**
    * For simple fonts the answer is false unless the encoding exists, is not MacRoman, MacExpert
    * or WinAnsi, and has a Differences entry that fails the glyph-name test. For Type0 fonts it is
    * false when the CMap is a permitted predefined non-Identity CMap, or when the descendant uses
    * one of the four listed orderings under the fixed registry. Fonts of any other kind, and Type0
    * fonts matching neither rule, give true.
    */
   public static boolean isToUnicodeCmapRequired(PDFFont pdfFont) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if(pdfFont instanceof PDFFontSimple) {
         PDFSimpleFontEncoding encoding = ((PDFFontSimple)pdfFont).getEncoding();
         if(encoding != null && !encoding.isMacRomanEncoding() && !encoding.isMacExpertEncoding() && !encoding.isWinAnsiEncoding()) {
            PDFEncodingDifferences differences = encoding.getDifferences();
            if(differences != null) {
               CharSetEncoding macRomanEncoding = MacRomanEncoding.getEncoding();
               CharSetEncoding winAnsiEncoding = WinAnsiEncoding.getEncoding();
               CharSetEncoding symbolEncoding = SymbolEncoding.getEncoding();
               Iterator iterator = differences.entrySet().iterator();

               while(iterator.hasNext()) {
                  Map.Entry entry = (Map.Entry)iterator.next();
                  ASName value = (ASName)entry.getValue();
                  String glyphName = value.asString();
                  // A Differences name is accepted only if MacRoman, WinAnsi and Symbol all give
                  // it a nonzero code and MacExpert contains it. The first name that fails any of
                  // these tests makes the method return true. A missing Differences array gives
                  // false.
                  if(macRomanEncoding.fromGlyphName(glyphName) != 0 && winAnsiEncoding.fromGlyphName(glyphName) != 0 && symbolEncoding.fromGlyphName(glyphName) != 0 && MacExpertEncoding.contains(glyphName)) {
                     continue;
                  }

                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      } else {
         if(pdfFont instanceof PDFFontType0) {
            PDFFontType0 type0Font = (PDFFontType0)pdfFont;
            ASName cMapName = type0Font.getEncoding().getCMapName();
            if(cMapName != ASName.k_Identity_H && cMapName != ASName.k_Identity_V && CMapsUtil.isPredefinedCmapPermitted(cMapName)) {
               return false;
            }

            PDFCIDFont descendantFont = type0Font.getDescendantFont();
            if(descendantFont != null) {
               PDFCIDSystemInfo cidSystemInfo = descendantFont.getCIDSystemInfo();
               if(cidSystemInfo.getRegistry().asString().equals("Adobe")) {
                  String ordering = cidSystemInfo.getOrdering().asString();
                  if("GB1".equals(ordering) || "CNS1".equals(ordering) || "Japan1".equals(ordering) || "Korea1".equals(ordering)) {
                     return false;
                  }
               }
            }
         }

         return true;
      }
   }

   /**
    * Simple fonts give false when there is no encoding, when the encoding is MacRoman, MacExpert
    * or WinAnsi, or when a TrueType font has the Nonsymbolic flag. For Type1 and Type3 fonts it
    * gives true as soon as one used character's glyph name is outside the glyph list or has no
    * positive Symbol code; it gives false when all pass or usedChars is empty. Other simple fonts,
    * such as symbolic TrueType, fall through to true, as do Type0 fonts without a listed ordering.
    */
   public static boolean isToUnicodeCmapRequiredForPDFA(PDFFont pdfFont, Set<Integer> usedChars) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      PDFSimpleFontEncoding encoding;
      if(pdfFont instanceof PDFFontSimple) {
         PDFFontSimple simpleFont = (PDFFontSimple)pdfFont;
         encoding = simpleFont.getEncoding();
         if(encoding == null) {
            return false;
         }

         if(encoding.isMacRomanEncoding() || encoding.isMacExpertEncoding() || encoding.isWinAnsiEncoding()) {
            return false;
         }

         if(pdfFont.getSubtype() == ASName.k_TrueType) {
            PDFFontDescriptor fontDescriptor = simpleFont.getFontDescriptor();
            // The flag word is masked, so other bits in Flags do not affect the test.
            if(fontDescriptor != null && (fontDescriptor.getFlags() & PDFFontDescriptor.kNonsymbolic) == PDFFontDescriptor.kNonsymbolic) {
               return false;
            }
         }

         if(pdfFont.getSubtype() == ASName.k_Type1 || pdfFont.getSubtype() == ASName.k_Type3) {
            SymbolEncoding symbolEncoding = SymbolEncoding.getEncoding();
            Iterator iterator = usedChars.iterator();

            while(iterator.hasNext()) {
               int charCode = ((Integer)iterator.next()).intValue();
               String glyphName0 = null;

               try {
                  glyphName0 = simpleFont.charCode2glyphName(charCode);
               } catch (PDFFontException e) {
                  // A failed code-to-name lookup is reported as an invalid document instead of a
                  // font error.
                  throw new PDFInvalidDocumentException("Exception occured while getting glyph name.", e);
               }

               if(!AdobeGlyphList.hasGlyphName(glyphName0)) {
                  return true;
               }

               if(symbolEncoding.fromGlyphName(glyphName0) <= 0) {
                  return true;
               }
            }

            return false;
         }
      }

      if(pdfFont instanceof PDFFontType0) {
         PDFFontType0 type0Font = (PDFFontType0)pdfFont;
         PDFCIDFont descendantFont = type0Font.getDescendantFont();
         if(descendantFont != null) {
            PDFCIDSystemInfo cidSystemInfo = descendantFont.getCIDSystemInfo();
            if("Adobe".equals(cidSystemInfo.getRegistry().asString())) {
               String ordering = cidSystemInfo.getOrdering().asString();
               if("GB1".equals(ordering) || "CNS1".equals(ordering) || "Japan1".equals(ordering) || "Korea1".equals(ordering)) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Base-14 fonts are never reported as embeddable; for any other font the answer is the font's
    * own print-and-preview embedding permission.
    */
   public static boolean isAFEFontEmbeddable(Font font) throws PDFUnsupportedFeatureException, InvalidFontException, FontLoadingException, UnsupportedFontException {
      return font instanceof Base14Font?false:font.canEmbedForPrintAndPreview();
   }

   /**
    * A font description with no ROS counts as name-keyed; any ROS value makes it CID-keyed.
    */
   public static boolean isNameKeyedFont(PDFFontDescription pdfFontDescription) throws InvalidFontException, UnsupportedFontException, FontLoadingException {
      return pdfFontDescription.getROS() == null;
   }

   /**
    * With exactly one font, returns 0 without checking the glyph. Otherwise it returns the index
    * of the first font whose simple encoding gives a nonzero code for the glyph's name, and
    * pdfFonts.size() when none does. Example: three fonts with the glyph encoded only in the third
    * gives 2, and none gives 3; an empty list gives 0. Every font is cast to PDFFontSimple, and a
    * code of 0 counts as not encoded.
    */
   public static int getFontIndexForGlyph(int glyphId, Font font, List<PDFFont> pdfFonts) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException, UnsupportedFontException, FontLoadingException {
      if(pdfFonts.size() == 1) {
         return 0;
      } else {
         int idx = 0;
         PDFFontDescription desc = font.getPDFFontDescription();

         PDFFont pdfFont;
         // idx grows in the loop update, so a break leaves it at the matching font's position.
         for(Iterator iterator = pdfFonts.iterator(); iterator.hasNext(); ++idx) {
            pdfFont = (PDFFont)iterator.next();
            PDFSimpleFontEncoding encoding = ((PDFFontSimple)pdfFont).getEncoding();
            String glyphName = desc.getGlyphName(glyphId);
            int charCode = encoding.fromGlyphName(glyphName);
            if(charCode != 0) {
               break;
            }
         }

         return idx;
      }
   }

   /**
    * Joins every non-null glyph name, in glyph-ID order, into a CharSet string such as "/A/B" for
    * glyphs named A and B. The string is stored on the font descriptor. It returns true only when
    * the string is non-empty and a descriptor exists to receive it.
    */
   public static boolean embedCharsetString(PDFFontSimple simpleFont) throws FontLoadingException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException, UnsupportedFontException {
      Font font = simpleFont.getAFEFont();
      if(font != null) {
         PDFFontDescription desc = font.getPDFFontDescription();
         if(desc != null) {
            StringBuilder charSet = new StringBuilder();

            for(int i = 0; i < desc.getNumGlyphs(); ++i) {
               String glyphName = desc.getGlyphName(i);
               if(glyphName != null) {
                  charSet.append('/').append(glyphName);
               }
            }

            String charSetStr = charSet.toString();
            if(charSetStr.length() > 0) {
               PDFFontDescriptor fontDescriptor = simpleFont.getFontDescriptor();
               if(fontDescriptor != null) {
                  fontDescriptor.setCharSet(charSetStr);
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * gids and cids are parallel arrays, and cids must be at least as long as gids. Each pair
    * writes the CID as two big-endian bytes at offset gid*2. For example, gid 3 with cid 0x0102
    * stores 0x01 at offset 6 and 0x02 at offset 7. Negative gids are skipped. The stream is placed
    * on the descendant font's CIDToGIDMap entry, and the method returns false only when the font
    * has no font-engine font.
    */
   public static boolean embedCIDToGIDMap(PDFFontType0 pdfFont, int[] gids, int[] cids) throws PDFIOException, PDFSecurityException, FontLoadingException, PDFInvalidDocumentException {
      GrowableByteBuffer outStream = new GrowableByteBuffer();
      CosStream cosStream = pdfFont.getCosObject().getDocument().createCosStream();
      if(pdfFont.getAFEFont() == null) {
         return false;
      } else {
         for(int i = 0; i < gids.length; ++i) {
            int gid = gids[i];
            int cid = cids[i];
            if(gid >= 0) {
               byte highByte = (byte)(cid >> 8 & 255);
               byte lowByte = (byte)(cid & 255);
               outStream.setByte(highByte, gid * 2);
               outStream.setByte(lowByte, gid * 2 + 1);
            }
         }

         try {
            byte[] bytes = new byte[outStream.getLength()];
            System.arraycopy(outStream.getData(), 0, bytes, 0, outStream.getLength());
            ByteBufferByteReader reader = new ByteBufferByteReader(bytes);
            // The data is handed over in decoded form, and the Filter entry then marks the stream
            // as FlateDecode.
            cosStream.newDataDecoded(pdfFont.getStreamManager().getInputByteStream(reader));
            cosStream.put(ASName.create("Filter"), ASName.create("FlateDecode"));
         } catch (IOException e) {
            throw new PDFIOException(e);
         }

         pdfFont.getDescendantFont().getCosDictionary().put(ASName.k_CIDToGIDMap, cosStream);
         return true;
      }
   }

   /**
    * For Identity-H and Identity-V, every glyph index from 0 to numGlyphs-1 is taken as used. For
    * any other CMap, the character-code CMap is enumerated, and CidCollector keeps each source
    * code whose single destination resolves to a glyph in the font data.
    */
   private static Set<Integer> collectUsedCids(PDFFontType0 pdfFont) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontEngineException {
      Set cids = new HashSet();
      FontData fontData = pdfFont.getAFEFontData();
      FontResources.CidCollector cidCollector = new FontResources.CidCollector(cids, fontData);
      PDFType0FontEncoding encoding = pdfFont.getEncoding();
      if(encoding.getCMapName() != ASName.k_Identity_H && encoding.getCMapName() != ASName.k_Identity_V) {
         CMapObject cMap = encoding.getPDFCMap().getCharCodeCMap();
         cMap.enumerateValues(cidCollector);
      } else {
         for(int i = 0; i < fontData.getNumGlyphs(); ++i) {
            cids.add(Integer.valueOf(i));
         }
      }

      return cids;
   }

   /**
    * Chooses the CID source in priority order: the given CIDs when non-empty; for CIDFontType0,
    * the font-engine font's glyphs; otherwise the CIDs collected from the CMap, plus CID 0. The
    * bits are stored in a FlateDecode stream on the descendant font's descriptor. It returns false
    * when the font-engine font or its description is missing, or when there is no descriptor.
    */
   public static boolean embedCIDSet(PDFFontType0 pdfFont, Subset subset, int[] cids) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException {
      PDFCIDFont descendantFont = pdfFont.getDescendantFont();
      GrowableByteBuffer outStream = new GrowableByteBuffer();
      CosStream cosStream = pdfFont.getCosObject().getDocument().createCosStream();
      if(cids != null && cids.length > 0) {
         int length = cids.length;

         for(int i = 0; i < length; ++i) {
            int cid = cids[i];
            setBit(outStream, Integer.valueOf(cid).intValue());
         }
      } else if(descendantFont.getSubType() == ASName.k_CIDFontType0) {
         Font afeFont = pdfFont.getAFEFont();
         if(afeFont == null) {
            return false;
         }

         PDFFontDescription fontDescription = afeFont.getPDFFontDescription();
         if(fontDescription == null) {
            return false;
         }

         int numGlyphs = fontDescription.getNumGlyphs();

         for(int i = 0; i < numGlyphs; ++i) {
            int gid = i;
            if(subset != null) {
               // With a subset, only glyphs already in it count, and their subset glyph ID
               // replaces i; a negative result means the glyph was not kept.
               gid = subset.getExistingSubsetGid(i);
               if(gid < 0) {
                  continue;
               }
            }

            // A name-keyed font sets the bit at its glyph ID (the subset ID when a subset is
            // given). A CID-keyed font sets the bit at the CID of full glyph i.
            setBit(outStream, fontDescription.getROS() == null?gid:fontDescription.getGlyphCid(i));
         }
      } else {
         Iterator iterator = collectUsedCids(pdfFont).iterator();

         while(iterator.hasNext()) {
            int cid = ((Integer)iterator.next()).intValue();
            setBit(outStream, cid);
         }

         // CID 0 is set in this branch even when no CMap mapping produced it.
         setBit(outStream, 0);
      }

      try {
         byte[] bytes = new byte[outStream.getLength()];
         System.arraycopy(outStream.getData(), 0, bytes, 0, outStream.getLength());
         ByteBufferByteReader reader = new ByteBufferByteReader(bytes);
         cosStream.newDataDecoded(pdfFont.getStreamManager().getInputByteStream(reader));
         cosStream.put(ASName.create("Filter"), ASName.create("FlateDecode"));
      } catch (IOException e) {
         throw new PDFIOException(e);
      }

      PDFFontDescriptor fontDescriptor = pdfFont.getDescendantFont().getFontDescriptor();
      if(fontDescriptor != null) {
         fontDescriptor.setCIDSet(PDFCIDSet.getInstance(cosStream));
         return true;
      } else {
         return false;
      }
   }

   // Marks the CID in the bit set, most significant bit first within each byte.
   private static void setBit(GrowableByteBuffer buf, int cid) {
      // Example: cid 10 falls in byte 1 with mask 1<<(7-2) = 0x20. The new bit is ORed with the
      // existing byte, so earlier bits stay and repeating a CID changes nothing.
      int index = cid / 8;
      byte value = (byte)((byte) (1 << 7 - cid % 8) | buf.getByte(index));
      buf.setByte(value, index);
   }

   /**
    * Streams the subsetted program with compression off into a growable document stream, then
    * turns the output into an input stream. It wraps that stream as a PDFFontFile and sets a Flate
    * filter on it, so compression is left to the PDF stream. I/O errors become PDFIOException.
    */
   private static PDFFontFile createEmbeddedFontFile(PDFFontType0 pdfFont, Font impl, Subset subset) throws InvalidFontException, UnsupportedFontException, FontLoadingException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      try {
         PDFDocument pdfDocument = pdfFont.getPDFDocument();
         PDFFontDescription fontDescription = impl.getPDFFontDescription();
         OutputByteStream outstream = pdfDocument.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, -1L);
         fontDescription.subsetAndStream(subset, outstream.toOutputStream(), false);
         InputByteStream fontStream = outstream.closeAndConvert();
         PDFFontFile fontFile = PDFFontFile.newInstance(pdfDocument, fontStream);
         fontFile.setFilter(PDFFilterFlate.newInstance(fontFile.getPDFDocument(), null));
         return fontFile;
      } catch (IOException e) {
         throw new PDFIOException(e);
      }
   }

   /**
    * Only Type1, TrueType and Type0 fonts are tested, by the subset tag in their BaseFont name;
    * null and all other font types give false.
    */
   public static boolean isSubSetFont(PDFFont pdfFont) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
      if(pdfFont != null) {
         ASName subType = pdfFont.getSubtype();
         if(subType == ASName.k_Type1 || subType == ASName.k_TrueType || pdfFont instanceof PDFFontType0) {
            return PDFFontUtils.isSubsetFontName(pdfFont.getBaseFont().asString());
         }
      }

      return false;
   }

   /**
    * Enumeration callback for collectUsedCids that adds source codes to the set it shares with
    * that method. It checks each destination against the font data.
    */
   private static class CidCollector implements CMapObject.CMapValueConsumer {
      private Set<Integer> cids;
      private FontData fontData;

      CidCollector(Set<Integer> cids, FontData fontData) {
         this.cids = cids;
         this.fontData = fontData;
      }

      @Override
      public void value(long source, int dest) throws FontEngineException {
         // A negative glyph means the font has no glyph for this destination, so the source code
         // is left out.
         int gid = this.fontData.getGlyphForChar(dest);
         if(gid >= 0) {
            this.cids.add(Integer.valueOf((int)source));
         }

      }

      @Override
      public void value(long source, int[] dest) throws FontEngineException {
      }
   }
}
