/*
 * Builds the lookup table from content-stream operator names to the objects that process them.
 * bindCallbackObjects fills a map supplied by the caller, keyed by ASName, with one operator
 * object per name, grouped by operator category. Within a category each object gets a type number
 * counting up from 1, which lets a shared operator class tell its operators apart. Any entry
 * already stored under one of these names is overwritten.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.types.ASName;

import java.util.HashMap;

public class ContentOperators
{
    public ContentOperators()
    {
    }

    /* 
     * registers the content operator for each operator name
     */
    public static void bindCallbackObjects(HashMap knownFilters)
    {
        // Graphics state, types 1 to 8: line width, line cap, line join, miter limit, dash
        // pattern, rendering intent, flatness and the named ExtGState.
        knownFilters.put(ASName.k_w, new GraphicsStateOperator(1, ASName.k_w));
        knownFilters.put(ASName.k_J, new GraphicsStateOperator(2, ASName.k_J));
        knownFilters.put(ASName.k_j, new GraphicsStateOperator(3, ASName.k_j));
        knownFilters.put(ASName.k_M, new GraphicsStateOperator(4, ASName.k_M));
        knownFilters.put(ASName.k_d, new GraphicsStateOperator(5, ASName.k_d));
        knownFilters.put(ASName.k_ri, new GraphicsStateOperator(6, ASName.k_ri));
        knownFilters.put(ASName.k_i, new GraphicsStateOperator(7, ASName.k_i));
        knownFilters.put(ASName.k_gs, new GraphicsStateOperator(8, ASName.k_gs));
        // Save q and restore Q share one class with cm, the matrix concatenation, as types 1 to 3.
        knownFilters.put(ASName.k_q, new GraphicsStackOperator(1, ASName.k_q));
        knownFilters.put(ASName.k_Q, new GraphicsStackOperator(2, ASName.k_Q));
        knownFilters.put(ASName.k_cm, new GraphicsStackOperator(3, ASName.k_cm));
        // Path construction, types 1 to 7: move, line, the three Bezier curve forms c, v and y,
        // close path and rectangle.
        knownFilters.put(ASName.k_m, new PathConstructionOperator(1, ASName.k_m));
        knownFilters.put(ASName.k_l, new PathConstructionOperator(2, ASName.k_l));
        knownFilters.put(ASName.k_c, new PathConstructionOperator(3, ASName.k_c));
        knownFilters.put(ASName.k_v, new PathConstructionOperator(4, ASName.k_v));
        knownFilters.put(ASName.k_y, new PathConstructionOperator(5, ASName.k_y));
        knownFilters.put(ASName.k_h, new PathConstructionOperator(6, ASName.k_h));
        knownFilters.put(ASName.k_re, new PathConstructionOperator(7, ASName.k_re));
        // Path painting, types 1 to 10: stroke, close and stroke, the two nonzero fill spellings f
        // and F, even-odd fill, fill and stroke under both rules, their closing variants b and b*,
        // and n, which ends a path without painting it.
        knownFilters.put(ASName.k_S, new PathPaintingOperator(1, ASName.k_S));
        knownFilters.put(ASName.k_s, new PathPaintingOperator(2, ASName.k_s));
        knownFilters.put(ASName.k_f, new PathPaintingOperator(3, ASName.k_f));
        knownFilters.put(ASName.k_F, new PathPaintingOperator(4, ASName.k_F));
        knownFilters.put(ASName.k_fStar, new PathPaintingOperator(5, ASName.k_fStar));
        knownFilters.put(ASName.k_B, new PathPaintingOperator(6, ASName.k_B));
        knownFilters.put(ASName.k_BStar, new PathPaintingOperator(7, ASName.k_BStar));
        knownFilters.put(ASName.k_b, new PathPaintingOperator(8, ASName.k_b));
        knownFilters.put(ASName.k_bStar, new PathPaintingOperator(9, ASName.k_bStar));
        knownFilters.put(ASName.k_n, new PathPaintingOperator(10, ASName.k_n));
        // Clipping W uses the nonzero rule, and W* uses the even-odd rule.
        knownFilters.put(ASName.k_W, new ClippingOperator(1, ASName.k_W));
        knownFilters.put(ASName.k_WStar, new ClippingOperator(2, ASName.k_WStar));
        // BT and ET begin and end a text object.
        knownFilters.put(ASName.k_BT, new TextObjectOperator(1, ASName.k_BT));
        knownFilters.put(ASName.k_ET, new TextObjectOperator(2, ASName.k_ET));
        // Text state, types 1 to 7: character spacing, word spacing, horizontal scaling, leading,
        // font and size, render mode and rise.
        knownFilters.put(ASName.k_Tc, new TextStateOperator(1, ASName.k_Tc));
        knownFilters.put(ASName.k_Tw, new TextStateOperator(2, ASName.k_Tw));
        knownFilters.put(ASName.k_Tz, new TextStateOperator(3, ASName.k_Tz));
        knownFilters.put(ASName.k_TL, new TextStateOperator(4, ASName.k_TL));
        knownFilters.put(ASName.k_Tf, new TextStateOperator(5, ASName.k_Tf));
        knownFilters.put(ASName.k_Tr, new TextStateOperator(6, ASName.k_Tr));
        knownFilters.put(ASName.k_Ts, new TextStateOperator(7, ASName.k_Ts));
        // Text positioning: Td moves, TD moves and also sets leading, Tm sets the text matrix, and
        // T* goes to the next line.
        knownFilters.put(ASName.k_Td, new TextPositionOperator(1, ASName.k_Td));
        knownFilters.put(ASName.k_TD, new TextPositionOperator(2, ASName.k_TD));
        knownFilters.put(ASName.k_Tm, new TextPositionOperator(3, ASName.k_Tm));
        knownFilters.put(ASName.k_TStar, new TextPositionOperator(4, ASName.k_TStar));
        // Text showing: Tj shows a string, TJ an array with positioning, and the two quote forms
        // move to the next line first, with the double quote also setting spacing.
        knownFilters.put(ASName.k_Tj, new TextShowOperator(1, ASName.k_Tj));
        knownFilters.put(ASName.k_TJ, new TextShowOperator(2, ASName.k_TJ));
        knownFilters.put(ASName.k_SingleQuote, new TextShowOperator(3, ASName.k_SingleQuote));
        knownFilters.put(ASName.k_DoubleQuote, new TextShowOperator(4, ASName.k_DoubleQuote));
        // d0 and d1 set glyph widths inside Type 3 glyph procedures.
        knownFilters.put(ASName.k_d0, new GlyphMetricsOperator(1, ASName.k_d0));
        knownFilters.put(ASName.k_d1, new GlyphMetricsOperator(2, ASName.k_d1));
        // Color, types 1 to 12: stroking and nonstroking color spaces, then uppercase stroking and
        // lowercase nonstroking pairs for color in the current space, gray, RGB and CMYK.
        knownFilters.put(ASName.k_CS, new ColorOperator(1, ASName.k_CS));
        knownFilters.put(ASName.k_cs, new ColorOperator(2, ASName.k_cs));
        knownFilters.put(ASName.k_SC, new ColorOperator(3, ASName.k_SC));
        knownFilters.put(ASName.k_SCN, new ColorOperator(4, ASName.k_SCN));
        knownFilters.put(ASName.k_sc, new ColorOperator(5, ASName.k_sc));
        knownFilters.put(ASName.k_scn, new ColorOperator(6, ASName.k_scn));
        knownFilters.put(ASName.k_G, new ColorOperator(7, ASName.k_G));
        knownFilters.put(ASName.k_g, new ColorOperator(8, ASName.k_g));
        knownFilters.put(ASName.k_RG, new ColorOperator(9, ASName.k_RG));
        knownFilters.put(ASName.k_rg, new ColorOperator(10, ASName.k_rg));
        knownFilters.put(ASName.k_K, new ColorOperator(11, ASName.k_K));
        knownFilters.put(ASName.k_k, new ColorOperator(12, ASName.k_k));
        knownFilters.put(ASName.k_sh, new ShadingOperator(1, ASName.k_sh));
        // BI, ID and EI mark the start, the data and the end of an inline image, as types 1 to 3.
        knownFilters.put(ASName.k_BI, new InlineImageOperator(1, ASName.k_BI));
        knownFilters.put(ASName.k_ID, new InlineImageOperator(2, ASName.k_ID));
        knownFilters.put(ASName.k_EI, new InlineImageOperator(3, ASName.k_EI));
        knownFilters.put(ASName.k_Do, new XObjectOperator(1, ASName.k_Do));
        // Marked content: MP and DP are points, while BMC and BDC open a sequence that EMC closes.
        knownFilters.put(ASName.k_MP, new MarkedContentOperator(1, ASName.k_MP));
        knownFilters.put(ASName.k_DP, new MarkedContentOperator(2, ASName.k_DP));
        knownFilters.put(ASName.k_BMC, new MarkedContentOperator(3, ASName.k_BMC));
        knownFilters.put(ASName.k_BDC, new MarkedContentOperator(4, ASName.k_BDC));
        knownFilters.put(ASName.k_EMC, new MarkedContentOperator(5, ASName.k_EMC));
        // BX and EX bracket sections in which unknown operators are tolerated.
        knownFilters.put(ASName.k_BX, new CompatibilityOperator(1, ASName.k_BX));
        knownFilters.put(ASName.k_EX, new CompatibilityOperator(2, ASName.k_EX));
    }
    
}
