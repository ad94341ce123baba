// Stand-in for com.adobe.fontengine.fontmanagement.FontLoader (Adobe's font engine AFE, not served by any registry):
// loads fonts and makes the engine's font sets. A loaded program is kept whole; OpenType/TrueType programs
// are read by OpenTypeFont, Type 1 programs by Type1Font and bare CFF programs by CFFFont. Other formats
// are refused.
package com.adobe.fontengine.fontmanagement;

import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.cff.CFFFont;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.fontengine.font.type1.Type1Font;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontDescription;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontResolver;
import com.adobe.fontengine.fontmanagement.platform.PlatformFontSearchAttributes;
import com.adobe.fontengine.fontmanagement.postscript.PSNameResolver;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.fontengine.inlineformatting.css20.FamilyNameNormalizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontLoader {
    public FontLoader() {
    }

    /**
     * Reads a font program of the given length from the stream. A program that cannot be read, is
     * truncated or is of a format the engine does not know gives FontLoadingException.
     */
    public Font load(InputStream in, int length, boolean embedded) throws IOException, FontLoadingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 0));
        byte[] buf = new byte[8192];
        int n;
        while (out.size() < length && (n = in.read(buf, 0, Math.min(buf.length, length - out.size()))) > 0) {
            out.write(buf, 0, n);
        }
        if (out.size() < length) {
            throw new FontLoadingException("The font stream ended after " + out.size() + " of " + length + " bytes.");
        }
        try {
            return new MemoryFont(parse(out.toByteArray()), embedded);
        } catch (InvalidFontException | UnsupportedFontException e) {
            throw new FontLoadingException(e.getMessage(), e);
        }
    }

    /** Makes a faux font from the values of a simple PDF font. */
    public Font load(PDFSimpleFontValuesAccessor values) throws InvalidFontException, UnsupportedFontException {
        return new MemoryFont(new FauxFontData(values), false);
    }

    public static PSNameResolver getPSNameResolverInstance() {
        return new PSNames(null);
    }

    public static PSNameResolver getPSNameResolverInstance(PSNameResolver other) {
        return new PSNames(other instanceof PSNames ? ((PSNames) other).map : null);
    }

    public static PlatformFontResolver getPlatformFontResolverInstance(FamilyNameNormalizer normalizer) {
        return new PlatformNames(normalizer, null);
    }

    public static PlatformFontResolver getPlatformFontResolverInstance(PlatformFontResolver other) {
        PlatformNames o = other instanceof PlatformNames ? (PlatformNames) other : null;
        return new PlatformNames(o == null ? null : o.normalizer, o == null ? null : o.map);
    }

    private static FontData parse(byte[] p) throws InvalidFontException, UnsupportedFontException {
        if (p.length >= 4) {
            int tag = u32(p, 0);
            if (tag == 0x00010000 || tag == 0x74727565 /* true */ || tag == 0x4F54544F /* OTTO */) {
                return OpenTypeFont.read(p);
            }
            if ((p[0] & 0xFF) == 0x80 && p[1] == 1 || p[0] == '%' && p[1] == '!') {
                return Type1Font.read(p);
            }
            if (p[0] == 1 && p[1] == 0) {
                return CFFFont.read(p);
            }
        }
        throw new UnsupportedFontException("The font format is not supported by the font engine stand-in.");
    }

    private static int u32(byte[] p, int pos) {
        return ((p[pos] & 0xFF) << 24) | ((p[pos + 1] & 0xFF) << 16) | ((p[pos + 2] & 0xFF) << 8) | (p[pos + 3] & 0xFF);
    }

    /** The PostScript-name font set. */
    private static final class PSNames implements PSNameResolver {
        private static final long serialVersionUID = 1L;

        private final NamedFontMap map;

        PSNames(NamedFontMap other) {
            map = new NamedFontMap(other);
        }

        @Override
        public FontResolutionPriority setResolutionPriority(FontResolutionPriority priority) {
            return map.setResolutionPriority(priority);
        }

        @Override
        public void addFont(Font font) throws UnsupportedFontException, InvalidFontException, FontLoadingException {
            for (PostscriptFontDescription d : font.getPostscriptFontDescription()) {
                addFont(d, font);
            }
        }

        @Override
        public void addFont(PostscriptFontDescription description, Font font) {
            map.add(description.getPSName(), font);
        }

        @Override
        public Font findFont(PostscriptFontDescription description) {
            return map.find(description.getPSName());
        }

        @Override
        public String toString() {
            return "PSNameResolver " + map;
        }
    }

    /** The platform-name font set; names are filed and searched in the normalizer's form. */
    private static final class PlatformNames implements PlatformFontResolver {
        private static final long serialVersionUID = 1L;

        private final FamilyNameNormalizer normalizer;
        private final NamedFontMap map;

        PlatformNames(FamilyNameNormalizer normalizer, NamedFontMap other) {
            this.normalizer = normalizer;
            this.map = new NamedFontMap(other);
        }

        private String key(String name) {
            return name == null || normalizer == null ? name : normalizer.normalize(name);
        }

        @Override
        public FontResolutionPriority setResolutionPriority(FontResolutionPriority priority) {
            return map.setResolutionPriority(priority);
        }

        @Override
        public void addFont(Font font) throws UnsupportedFontException, InvalidFontException, FontLoadingException {
            for (PlatformFontDescription d : font.getPlatformFontDescription()) {
                map.add(key(d.getPlatformName()), font);
            }
        }

        @Override
        public Font findFont(PlatformFontSearchAttributes attributes) {
            return map.find(key(attributes.getFamilyName()));
        }

        @Override
        public String toString() {
            return "PlatformFontResolver " + map;
        }
    }
}
