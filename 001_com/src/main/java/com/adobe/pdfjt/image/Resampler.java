package com.adobe.pdfjt.image;

import com.adobe.internal.io.ByteArrayByteWriter;
import com.adobe.internal.io.DataBufferByteWriter;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.security.InvalidParameterException;

/**
 * Resampler resizes BufferedImage instances band by band using nearest neighbor,
 * linear or bicubic filtering.
 * Linear and bicubic resampling are done separably: the image is resized along one
 * axis and then along the other, using 14-bit fixed-point filter kernels.<p>
 * The destination image is backed by an ARGBImage raster.
 * @exclude
 */
public class Resampler
{
    /**
     * Linearly interpolates value v between 0 and 1, inclusive.
     * @param v The value to lerp.
     * @param min The minimum.
     * @param max The maximum.
     */ 
    private static final double lerp (double v, double min, double max)
    {
        // v is not limited to [0, 1]; values outside that range extrapolate past min or max.
        return min + (v * (max - min));
    }
    
    /**
     * Inverse linearly interpolates value v within range [min, max], 
     * returning a value [0, 1].
     * @param v The value to lerp.
     * @param min The minimum.
     * @param max The maximum.
     */ 
    private static final double inverseLerp (double v, double min, double max)
    {
        // Callers use this only inside loops that run when the size is positive, so max never
        // equals min here.
        return (v - min) / (max - min);
    }
    
    /**
     * Rounds a double to a long.
     * @param v The value to round.
     */
    private static final long roundToLong(double v)
    {
        // Rounds halves away from zero: 2.5 gives 3 and -2.5 gives -3.
        return (long)((v >=0.0) ? Math.floor (v + 0.5) : -Math.floor (-v + 0.5));
    }
    
    /**
     * Clamps value.
     * @param min The minimum.
     * @param v The value to clamp.
     * @param max The maximum.
     */
    private static final long clamp (long min, long v, long max)
    {
        // If min exceeds max, min wins.
        return Math.max (min, Math.min (v, max));
    }    
    
    /**
     * Clamps an integer to 0x00 to 0xFF range
     * @param v The value to clamp
     */
    private static final long clampToByte(long v)                
    {
        // Saturates to 0..255. Any bit above the low byte means v is out of range. Then ~v >> 31
        // is all ones for a positive v, giving 255 after the mask, and 0 for a negative v. This
        // holds while v lies within the int range, and the filtered sums stay inside it after the
        // 14-bit shift.
        return (((v & ~0xFF) != 0) ?
            (~v >> 31) : 
            v) & 0xFF;
    }
    
    /**
     * Resampling method - constant value "1".  
     * Nearest neighbor replication.  
     */
    public static final int kResampleNearestNeighbor = 1;

    /**
     * Resampling method - constant value "2".
     * Bicubic resampling, with a filter kernel chosen from the scale ratio 
     * along each axis.
     */
    public static final int kResampleBicubic = 2;
    
    /**
     * Resampling method - constant value "3".
     * Linear or bilinear resampling.
     */
    public static final int kResampleLinear = 3;    
    
    // 2-tap linear filter, 32 phases
    private static final int linearKernelSize = 2;

    /**
     * Row p (0..31) weights the taps at x and x+1 for a source position p/32 past x. Every row
     * sums to 0x4000, which is 1.0 in 14-bit fixed point, so a flat area keeps its value. Example:
     * row 16 is 0x2000, 0x2000, an even average.
     */
    private static final short linearWeights[] = 
    {
        0x4000, 0x0000,
        0x3E00, 0x0200,
        0x3C00, 0x0400,
        0x3A00, 0x0600,
        0x3800, 0x0800,
        0x3600, 0x0A00,
        0x3400, 0x0C00,
        0x3200, 0x0E00,

        0x3000, 0x1000,
        0x2E00, 0x1200,
        0x2C00, 0x1400,
        0x2A00, 0x1600,
        0x2800, 0x1800,
        0x2600, 0x1A00,
        0x2400, 0x1C00,
        0x2200, 0x1E00,

        0x2000, 0x2000,
        0x1E00, 0x2200,
        0x1C00, 0x2400,
        0x1A00, 0x2600,
        0x1800, 0x2800,
        0x1600, 0x2A00,
        0x1400, 0x2C00,
        0x1200, 0x2E00,

        0x1000, 0x3000,
        0x0E00, 0x3200,
        0x0C00, 0x3400,
        0x0A00, 0x3600,
        0x0800, 0x3800,
        0x0600, 0x3A00,
        0x0400, 0x3C00,
        0x0200, 0x3E00
    };
 
    // 4-tap 14-bit cubic-convolution filter
    private static final int cubicKernelSize4Tap = 4;
    
    /**
     * 32 phase rows of 4 weights for taps x-1..x+2. Every row sums to 16384, and row p mirrors row
     * 32-p. Row 0 passes the sample at x through unchanged. The negative outer weights can push
     * results past 0..255, and clampToByte absorbs that.
     */
    private static final short cubicWeights4Tap[] = 
    {    
            0, 16384,     0,     0,
         -360, 16349,   407,   -12,
         -675, 16245,   859,   -45,
         -946, 16077,  1351,   -98,
        -1176, 15848,  1880,  -168,
        -1367, 15562,  2442,  -253,
        -1521, 15223,  3033,  -351,
        -1641, 14834,  3650,  -459,
        -1728, 14400,  4288,  -576,
        -1785, 13924,  4944,  -699,
        -1815, 13409,  5615,  -825,
        -1819, 12860,  6296,  -953,
        -1800, 12280,  6984, -1080,
        -1760, 11673,  7675, -1204,
        -1701, 11043,  8365, -1323,
        -1626, 10393,  9051, -1434,
              
        -1536,  9728,  9728, -1536,
        -1434,  9051, 10393, -1626,
        -1323,  8365, 11043, -1701,
        -1204,  7675, 11673, -1760,
        -1080,  6984, 12280, -1800,
         -953,  6296, 12860, -1819,
         -825,  5615, 13409, -1815,
         -699,  4944, 13924, -1785,
         -576,  4288, 14400, -1728,
         -459,  3650, 14834, -1641,
         -351,  3033, 15223, -1521,
         -253,  2442, 15562, -1367,
         -168,  1880, 15848, -1176,
          -98,  1351, 16077,  -946,
          -45,   859, 16245,  -675,
          -12,   407, 16349,  -360,
    };
      
    // 6-tap 14-bit cubic-convolution filters
    private static final int cubicKernelSize6Tap = 6;

    /**
     * 6-tap rows for taps x-2..x+3, one row per 1/32 phase, each summing to 16384. Used for scale
     * ratios from 0.771 up to 0.917. Even phase 0 spreads weight to the neighbors.
     */
    private static final short cubicWeights6TapSoft[] =
    {    
         -706,  2077, 13642,  2077,  -706,     0,
         -618,  1681, 13625,  2492,  -796,     0,
         -531,  1303, 13574,  2924,  -886,     0,
         -447,   946, 13489,  3371,  -975,     0,
         -367,   612, 13369,  3831, -1061,     0,
         -292,   300, 13217,  4303, -1144,     0,
         -223,    15, 13030,  4784, -1222,     0,
         -161,  -244, 12812,  5272, -1295,     0,
         -107,  -475, 12561,  5765, -1360,     0,
          -63,  -681, 12283,  6262, -1417,     0,
          -30,  -863, 11980,  6762, -1465,     0,
           -9, -1021, 11654,  7263, -1503,     0,
            0, -1157, 11307,  7764, -1530,     0,
            0, -1271, 10937,  8261, -1543,     0,
            0, -1364, 10541,  8749, -1542,     0,
            0, -1436, 10121,  9223, -1524,     0,
            
            0, -1489,  9681,  9681, -1489,     0,
            0, -1524,  9223, 10121, -1436,     0,
            0, -1542,  8749, 10541, -1364,     0,
            0, -1543,  8261, 10937, -1271,     0,
            0, -1530,  7764, 11307, -1157,     0,
            0, -1503,  7263, 11654, -1021,    -9,
            0, -1465,  6762, 11980,  -863,   -30,
            0, -1417,  6262, 12283,  -681,   -63,
            0, -1360,  5765, 12561,  -475,  -107,
            0, -1295,  5272, 12812,  -244,  -161,
            0, -1222,  4784, 13030,    15,  -223,
            0, -1144,  4303, 13217,   300,  -292,
            0, -1061,  3831, 13369,   612,  -367,
            0,  -975,  3371, 13489,   946,  -447,
            0,  -886,  2924, 13574,  1303,  -531,
            0,  -796,  2492, 13625,  1681,  -618,
    };

    /**
     * Same layout as the soft 6-tap table, with more weight on the neighbors. Used for ratios from
     * 0.648 up to 0.771.
     */
    private static final short cubicWeights6TapSharp[] =
    {    
        -1229,  3655, 11532,  3655, -1229,     0,
        -1199,  3325, 11520,  3991, -1253,     0,
        -1163,  3000, 11487,  4331, -1271,     0,
        -1122,  2682, 11430,  4674, -1280,     0,
        -1077,  2372, 11352,  5019, -1282,     0,
        -1027,  2069, 11251,  5366, -1275,     0,
         -973,  1775, 11130,  5712, -1259,    -1,
         -917,  1492, 10993,  6059, -1234,    -9,
         -858,  1219, 10839,  6407, -1198,   -25,
         -798,   959, 10669,  6754, -1152,   -48,
         -736,   710, 10484,  7098, -1094,   -78,
         -673,   476, 10279,  7439, -1024,  -113,
         -609,   255, 10060,  7774,  -941,  -155,
         -546,    50,  9825,  8101,  -845,  -201,
         -483,  -139,  9572,  8419,  -734,  -251,
         -422,  -312,  9306,  8726,  -609,  -305,
            
         -362,  -468,  9022,  9022,  -468,  -362,
         -305,  -609,  8726,  9306,  -312,  -422,
         -251,  -734,  8419,  9572,  -139,  -483,
         -201,  -845,  8101,  9825,    50,  -546,
         -155,  -941,  7774, 10060,   255,  -609,
         -113, -1024,  7439, 10279,   476,  -673,
          -78, -1094,  7098, 10484,   710,  -736,
          -48, -1152,  6754, 10669,   959,  -798,
          -25, -1198,  6407, 10839,  1219,  -858,
           -9, -1234,  6059, 10993,  1492,  -917,
           -1, -1259,  5712, 11130,  1775,  -973,
            0, -1275,  5366, 11251,  2069, -1027,
            0, -1282,  5019, 11352,  2372, -1077,
            0, -1280,  4674, 11430,  2682, -1122,
            0, -1271,  4331, 11487,  3000, -1163,
            0, -1253,  3991, 11520,  3325, -1199,
    };

    // 8-tap 14-bit cubic-convolution filters
    private static final int cubicKernelSize8Tap = 8;

    /**
     * 8-tap rows for taps x-3..x+4, one row per 1/32 phase, each summing to 16384. Used for ratios
     * from 0.545 up to 0.648.
     */
    private static final short cubicWeights8TapSoft[] =
    {
         -266,  -903,  4522,  9678,  4522,  -903,  -266,     0,
         -227,  -947,  4280,  9671,  4765,  -852,  -306,     0,
         -191,  -984,  4039,  9653,  5009,  -794,  -348,     0,
         -157, -1015,  3799,  9623,  5253,  -728,  -391,     0,
         -126, -1039,  3562,  9579,  5497,  -654,  -435,     0,
          -97, -1058,  3326,  9525,  5740,  -572,  -480,     0,
          -72, -1071,  3092,  9461,  5982,  -482,  -526,     0,
          -49, -1079,  2861,  9382,  6223,  -382,  -572,     0,
          -31, -1082,  2632,  9295,  6461,  -273,  -618,     0,
          -17, -1080,  2407,  9196,  6695,  -154,  -663,     0,
           -7, -1073,  2185,  9085,  6927,   -25,  -708,     0,
           -1, -1061,  1967,  8962,  7154,   115,  -752,     0,
            0, -1046,  1754,  8830,  7376,   264,  -794,     0,
            0, -1026,  1545,  8686,  7591,   423,  -835,     0,
            0, -1002,  1341,  8530,  7798,   591,  -874,     0,
            0,  -975,  1143,  8362,  7996,   768,  -910,     0,

            0,  -944,   952,  8184,  8184,   952,  -944,     0,
            0,  -910,   768,  7996,  8362,  1143,  -975,     0,
            0,  -874,   591,  7798,  8530,  1341, -1002,     0,
            0,  -835,   423,  7591,  8686,  1545, -1026,     0,
            0,  -794,   264,  7376,  8830,  1754, -1046,     0,
            0,  -752,   115,  7154,  8962,  1967, -1061,    -1,
            0,  -708,   -25,  6927,  9085,  2185, -1073,    -7,
            0,  -663,  -154,  6695,  9196,  2407, -1080,   -17,
            0,  -618,  -273,  6461,  9295,  2632, -1082,   -31,
            0,  -572,  -382,  6223,  9382,  2861, -1079,   -49,
            0,  -526,  -482,  5982,  9461,  3092, -1071,   -72,
            0,  -480,  -572,  5740,  9525,  3326, -1058,   -97,
            0,  -435,  -654,  5497,  9579,  3562, -1039,  -126,
            0,  -391,  -728,  5253,  9623,  3799, -1015,  -157,
            0,  -348,  -794,  5009,  9653,  4039,  -984,  -191,
            0,  -306,  -852,  4765,  9671,  4280,  -947,  -227,
    };

    /**
     * Same layout as the soft 8-tap table. Used for every ratio below 0.545, however small.
     */
    private static final short cubicWeights8TapSharp[] =
    {
         -768,     0,  4864,  8192,  4864,     0,  -768,     0,
         -743,   -93,  4695,  8187,  5031,    99,  -791,    -1,
         -717,  -180,  4525,  8174,  5197,   204,  -813,    -6,
         -690,  -262,  4354,  8154,  5360,   314,  -833,   -13,
         -662,  -338,  4183,  8123,  5522,   430,  -851,   -23,
         -632,  -408,  4010,  8085,  5680,   550,  -866,   -35,
         -602,  -473,  3837,  8038,  5837,   676,  -880,   -49,
         -571,  -533,  3665,  7983,  5990,   806,  -891,   -65,
         -540,  -588,  3492,  7924,  6140,   940,  -900,   -84,
         -508,  -638,  3320,  7854,  6287,  1079,  -906,  -104,
         -476,  -683,  3148,  7781,  6430,  1221,  -910,  -127,
         -444,  -724,  2977,  7699,  6569,  1367,  -910,  -150,
         -413,  -761,  2808,  7612,  6705,  1517,  -908,  -176,
         -381,  -792,  2639,  7518,  6835,  1669,  -902,  -202,
         -349,  -820,  2472,  7417,  6962,  1825,  -893,  -230,
         -318,  -844,  2307,  7311,  7083,  1983,  -880,  -258,

         -288,  -864,  2144,  7200,  7200,  2144,  -864,  -288,
         -258,  -880,  1983,  7083,  7311,  2307,  -844,  -318,
         -230,  -893,  1825,  6962,  7417,  2472,  -820,  -349,
         -202,  -902,  1669,  6835,  7518,  2639,  -792,  -381,
         -176,  -908,  1517,  6705,  7612,  2808,  -761,  -413,
         -150,  -910,  1367,  6569,  7699,  2977,  -724,  -444,
         -127,  -910,  1221,  6430,  7781,  3148,  -683,  -476,
         -104,  -906,  1079,  6287,  7854,  3320,  -638,  -508,
          -84,  -900,   940,  6140,  7924,  3492,  -588,  -540,
          -65,  -891,   806,  5990,  7983,  3665,  -533,  -571,
          -49,  -880,   676,  5837,  8038,  3837,  -473,  -602,
          -35,  -866,   550,  5680,  8085,  4010,  -408,  -632,
          -23,  -851,   430,  5522,  8123,  4183,  -338,  -662,
          -13,  -833,   314,  5360,  8154,  4354,  -262,  -690,
           -6,  -813,   204,  5197,  8174,  4525,  -180,  -717,
           -1,  -791,    99,  5031,  8187,  4695,   -93,  -743,
    };
    
    /**
     * The core method for the separable-optimized 2D resampling algorithm. 
     * This resizes an image horizontally.
     * @param src The source image
     * @param dstWidth The width of the destination image
     * @param dstHeight The height of the destination image
     * @param srcWidth The width of the source image
     * @param srcHeight The height of the source image
     * @param kernels The filters
     * @param kernelWidth The width of the filter kernels
     * @param channels The number of channels in the image
     */
    private static int[] resizeHorizontal2(
            int[] src, 
            int dstWidth, int dstHeight,
            int srcWidth, int srcHeight,
            short[] kernels, short kernelWidth,
            int channels) 
    {
        // check heights
        if (srcHeight != dstHeight)
        {
            // This pass changes only the width, so the row count must already match.
            throw new InvalidParameterException ("resizeHorizontal(): srcHeight != dstHeight");
        }

        // map the center of each destination column to a source position,
        // kept in fixed-point form with 5 fractional bits
        
        short resampleX_FixS5[] = new short[dstWidth];
        byte resampleM5[] = new byte[dstWidth];
               
        long dXc;
        for (dXc = 0; dXc < dstWidth; dXc++)
        {                  
            // Maps the center of destination column dXc back to source space. It subtracts half a
            // pixel so that a whole number lands on a source pixel's center, then scales by 32.
            // Example: srcWidth 4 and dstWidth 2 give 0.5 and 2.5, so s32 is 16 and 80, meaning
            // pixels 0 and 2, both at phase 16. When enlarging, the first columns map below 0 and
            // are pinned to pixel 0 at phase 0. The integer part is stored as a short, so source
            // sizes must stay below 32768.
            long s32 = clamp(
                0, roundToLong(
                    32.0 * (lerp(
                        inverseLerp(dXc + 0.5, 0, dstWidth), 0, srcWidth) 
                        - 0.5)), 
                srcWidth * 32);
            
            // integer part
            resampleX_FixS5[(int)dXc] = (short)(s32 >> 5);
            
            // 5-bit fractional part, selects the kernel phase
            resampleM5[(int)dXc] = (byte)(s32 & 0x1F);
        } 
        
        // Kernels wider than 8 taps are refused. Every table in this class has 2, 4, 6 or 8 taps.
        if (kernelWidth > 8)
        {
            throw new InvalidParameterException ("resizeHorizontal(): kernelWidth > 8");
        }
        // Offset of the first tap from the integer source position: 0 for 2 taps, -1 for 4, -2 for
        // 6 and -3 for 8. This puts tap kernelWidth/2 - 1 on the source pixel itself, which is
        // where each table's phase-0 row has its peak.
        long wdWidth = 1 - (kernelWidth/2);
        
        // One accumulator per 8-bit channel, reused for every destination pixel and zeroed before
        // each one.
        long[] rgba = new long[channels];    
               
        int buffer[] = new int[dstWidth * dstHeight];
            
        for (int dYc = 0; dYc < dstHeight; ++dYc)
        {
            for (dXc = 0; dXc < dstWidth; ++dXc)
            {                
                // determine weight for this x
                long kooo = resampleM5[(int)dXc] * kernelWidth;
                
                // first source pixel covered by the kernel for this dest pixel      
                long resampleXO = resampleX_FixS5[(int)dXc] + wdWidth;
                                                 
                for(int i = 0; i < channels; ++i)
                {
                    rgba[i] = 0; 
                }
               
                // apply filter and accumulate
                for(long kx=0; kx<kernelWidth; ++kx)
                {
                    short wc = kernels[(int)(kooo + kx)];
                        
                    // Taps past either end of the row are clamped to the first or last column, so
                    // edges repeat their outermost pixel.
                    int argbI
                         = src[
                             (dYc * srcWidth) + 
                             (int)clamp(
                                0, resampleXO + kx, (srcWidth - 1))];

                    for(int i = 0; i < channels; ++i)
                    {
                        // Channel i sits in bits 8i..8i+7 of the packed int.
                        int v = ((argbI >> (8 * i)) & 0xFF);
                            
                        rgba[i] += (v * wc);
                    }
                }

                // round 
                for(int i = 0; i < channels; ++i)
                {
                    // Adds half of 16384 before the 14-bit shift, so the result rounds to nearest.
                    // The arithmetic shift keeps negative sums negative for clampToByte. Example:
                    // (128 * 16384 + 8192) >> 14 = 128.
                    rgba[i] = (rgba[i] + 8192) >> 14;
                }

                // set dest pixel
                int colorI = 0;

                // With one channel, the value is copied into the low three bytes. Channel 0 still
                // holds it, so a later pass that reads only the low byte sees it unchanged.
                if (channels > 1)
                {
                    for(int i = 0; i < channels; ++i)
                    {
                        colorI |= clampToByte(rgba[i]) << (8 * i);
                    }
                }
                else
                {
                    for(int i = 0; i < 3; ++i)
                    {
                        colorI |= clampToByte(rgba[0]) << (8 * i);
                    }                    
                }                

                // Output is row-major, with dstWidth ints per row.
                buffer[(int)((dYc * dstWidth) + dXc)] = colorI;                    
            }        
        }

        return buffer;
    }

    /**
     * The core method for the resampler. 
     * This resizes an image vertically.
     * @param src The source image
     * @param dstWidth The width of the destination image
     * @param dstHeight The height of the destination image
     * @param srcWidth The width of the source image
     * @param srcHeight The height of the source image
     * @param kernels The filters
     * @param kernelWidth The width of the filter kernels
     * @param channels The number of channels in the image
     */
    private static int[] resizeVertical2(
            int[] src, 
            int dstWidth, int dstHeight,
            int srcWidth, int srcHeight,
            short[] kernels, short kernelWidth,
            int channels) 
    {
        // check src widths
        if (srcWidth != dstWidth)
        {
            // This pass changes only the height, so the column count must already match.
            throw new InvalidParameterException ("resizeVertical(): srcWidth != dstWidth");
        }

        // map the center of each destination row to a source position,
        // kept in fixed-point form with 5 fractional bits
        
        short resampleY_FixS5[] = new short[dstHeight];
        byte resampleM5[] = new byte[dstHeight];
               
        long dYc;
        for (dYc = 0; dYc < dstHeight; dYc++)
        {                  
            // Same mapping as in resizeHorizontal2, applied to rows: the center of row dYc, less
            // half a pixel, times 32. The integer part goes in a short and the low 5 bits are the
            // phase.
            long s32 = clamp(
                0, roundToLong(
                    32.0 * (lerp(
                        inverseLerp(dYc + 0.5, 0, dstHeight), 0, srcHeight) 
                        - 0.5)), 
                srcHeight * 32);
            
            // integer part
            resampleY_FixS5[(int)dYc] = (short)(s32 >> 5);
            
            // 5-bit fractional part, selects the kernel phase
            resampleM5[(int)dYc] = (byte)(s32 & 0x1F);
        } 
        
        if (kernelWidth > 8)
        {
            throw new InvalidParameterException ("resizeVertical(): kernelWidth > 8");
        }
        long wdWidth = 1 - (kernelWidth/2);
        
        long[] rgba = new long[channels];    
               
        int buffer[] = new int[dstWidth * dstHeight];
            
        // Walks column by column, but the output is still stored row-major, as in
        // resizeHorizontal2.
        for (int dXc = 0; dXc < dstWidth; ++dXc)
        {
            for (dYc = 0; dYc < dstHeight; ++dYc)
            {             
                // determine weight for this y
                long kooo = resampleM5[(int)dYc] * kernelWidth;

                // first source pixel covered by the kernel for this dest pixel      
                long resampleYO = resampleY_FixS5[(int)dYc] + wdWidth;
                                                 
                for(int i = 0; i < channels; ++i)
                {
                    rgba[i] = 0; 
                }
               
                // apply filter and accumulate
                for(long ky=0; ky<kernelWidth; ++ky)
                {
                    short wc = kernels[(int)(kooo + ky)];
                        
                    // Rows outside the image are clamped to the first or last row, repeating the
                    // edge rows.
                    int argbI
                         = src[
                             (((int)clamp(
                                0, resampleYO + ky, (srcHeight - 1)) * srcWidth)) +
                                dXc];

                    for(int i = 0; i < channels; ++i)
                    {
                        int v = ((argbI >> (8 * i)) & 0xFF);
                            
                        rgba[i] += (v * wc);
                    }
                }

                // round 
                for(int i = 0; i < channels; ++i)
                {
                    rgba[i] = (rgba[i] + 8192) >> 14;
                }

                // set dest pixel
                int colorI = 0;

                if (channels > 1)
                {
                    for(int i = 0; i < channels; ++i)
                    {
                        colorI |= clampToByte(rgba[i]) << (8 * i);
                    }
                }
                else
                {
                    for(int i = 0; i < 3; ++i)
                    {
                        colorI |= clampToByte(rgba[0]) << (8 * i);
                    }                    
                }                

                buffer[(int)((dYc * dstWidth) + dXc)] = colorI;                    
            }        
        }

        return buffer;
    }    
    
    /** Creates an empty destination image backed by an ARGBImage raster, with a color
        model derived from the source image.
        Direct and indexed color models are replaced by a ComponentColorModel so that
        the resampled data can be written per component.
    */
    private static BufferedImage createScratchImage(
        BufferedImage bimg,
        int width,
        int height)
    {
        ByteArrayByteWriter baw = new ByteArrayByteWriter();

        ColorModel cm = bimg.getColorModel();
        // Keeps the color space, alpha and premultiplication of the direct model, but with one
        // byte per component, so each band can be written as separate samples.
        if (cm instanceof DirectColorModel)
        {
            cm = new ComponentColorModel(cm.getColorSpace(), cm.hasAlpha(), cm.isAlphaPremultiplied(), cm.getTransparency(), DataBuffer.TYPE_BYTE);
        }
        if (cm instanceof IndexColorModel)
        {
            // Indexed sources lose their palette. The destination is gray when isGrayscalePalette
            // holds and sRGB otherwise, with no alpha in either case. This mirrors the gray or RGB
            // expansion resampleImage applies to the same source.
            int theColorSpaceFamily = ColorSpace.CS_sRGB;
            if (isGrayscalePalette((IndexColorModel)cm))
                theColorSpaceFamily = ColorSpace.CS_GRAY;
            ColorSpace cs = ColorSpace.getInstance(theColorSpaceFamily);
            cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        }
        // The compatible raster supplies only the sample model and the buffer type and size. The
        // pixels live in the ARGBImage.DataRaster built below.
        WritableRaster wr = cm.createCompatibleWritableRaster(width, height);
        DataBufferByteWriter dbw = new DataBufferByteWriter(
            baw, wr.getDataBuffer().getDataType(), wr.getDataBuffer().getSize());
        ARGBImage.DataRaster dr = new ARGBImage.DataRaster(
            wr.getSampleModel(), dbw, new Point(0, 0));
            
        return new BufferedImage(cm, dr, false, null);
    }

    // true when every palette entry has equal red, green and blue values
    private static boolean isGrayscalePalette(IndexColorModel icm)
    {
        boolean isGrayScale = true;
        // Every palette entry is checked, used or not, and alpha is ignored. An empty palette
        // counts as gray.
        for(int i = 0; i < icm.getMapSize(); i++)
        {
            int r = icm.getRed(i);
            int g = icm.getGreen(i);
            int b = icm.getBlue(i);
            if ((r == g) && (g == b))
                continue;
            else
            {
                isGrayScale = false;
                break;
            }
        }
        return isGrayScale;
    }
    
    /**
     * The BufferedImage-based API for resampling.
     * @param image Input image
     * @param dstWidth Desired destination width. 
     * @param dstHeight Desired destination height.
     * @param resampleProc Which resampling method to use.
     */
    public static BufferedImage resampleImage (
        BufferedImage image,
        int dstWidth,
        int dstHeight,
        int resampleProc)
    {                        
        // get source dimensions
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] dstCmpt = null;
        ColorModel cmb = image.getColorModel();
        BufferedImage iimg = image;
        // Sized for one band of the source and refilled for each band below.
        int[] adata = new int[srcWidth * srcHeight];

        if (cmb instanceof IndexColorModel)
        {
            IndexColorModel icm = (IndexColorModel)cmb;
            if (isGrayscalePalette(icm))
            {
                // Gray palettes are expanded to their gray levels in a one-band image. Red, green
                // and blue are equal there, so the green table holds the levels.
                iimg = new BufferedImage(srcWidth, srcHeight, BufferedImage.TYPE_BYTE_GRAY);
                adata = image.getRaster().getSamples(0, 0, srcWidth, srcHeight, 0, adata);
                byte[] grays = new byte[icm.getMapSize()];
                icm.getGreens(grays);
                // replace palette indices by their gray levels
                for (int i = 0; i < adata.length; i++)
                {
                    // Masking with 0xFF undoes byte sign extension, so levels above 127 stay
                    // positive. Each palette index must be below the map size.
                    adata[i] = grays[adata[i]] & 0xFF;
                }
                iimg.getRaster().setSamples(0, 0, srcWidth, srcHeight, 0, adata);
            }
            else
            {
                // Other palettes expand to direct RGB data, with one band per component.
                iimg = icm.convertToIntDiscrete(image.getRaster(), false);
            }
        }

        // Band count of the expanded image. Bands beyond those of the destination, such as palette
        // alpha, are not written.
        int nBands = iimg.getColorModel().getNumComponents();

        // get dest buffered image
        BufferedImage bufferedImageScaled = createScratchImage(image, dstWidth, dstHeight);
        nBands = Math.min(nBands, bufferedImageScaled.getRaster().getNumBands());

        // Each band is resampled on its own as a single channel, so alpha is filtered like any
        // color band and is not premultiplied first.
        for(int bandIdx = 0; bandIdx < nBands; ++bandIdx)
        {
            iimg.getRaster().getSamples(0, 0, srcWidth, srcHeight, bandIdx, adata);
            switch (resampleProc)
            {
                case kResampleNearestNeighbor:
                    dstCmpt = resampleNearest(dstWidth, dstHeight, srcWidth, srcHeight, adata);
                    break;
                case kResampleBicubic:
                    // Both filtered methods get channels = 1, since each band arrives as one
                    // sample per int.
                    dstCmpt = downSampleWithBicubicMethod (dstWidth, dstHeight, srcWidth, srcHeight, adata, 1);
                    break;
                case kResampleLinear:
                    dstCmpt = resampleSeparable(dstWidth, dstHeight, srcWidth, srcHeight, adata, 1);
                    break;
                default:
                    break;
            }
            
            // write the resampled band into the destination image
            bufferedImageScaled.getRaster().setSamples(0, 0, dstWidth, dstHeight, bandIdx, dstCmpt);
        }                
        
        return bufferedImageScaled;
    }

    /**
     * Nearest neighbor resampling of a single band.
     *  
     * @param dstWidth The width of the destination image
     * @param dstHeight The height of the destination image
     * @param srcWidth The width of the source image
     * @param srcHeight The height of the source image
     * @param src The source samples
     * @return The destination samples
     */
    static int[] resampleNearest(
            final int dstWidth, final int dstHeight,
            final int srcWidth, final int srcHeight,             
            final int[] src)
    {
        int[] xMap = new int[dstWidth];
        int[] yMap = new int[dstHeight];

        double scalex = (double)dstWidth/srcWidth;
        double scaley = (double)dstHeight/srcHeight;

        int x, y;
        for(x = 0; x < dstWidth; x++)
        {
            // Uses the left edge of each destination pixel, not its center as the filtered paths
            // do, so x maps to floor(x * srcWidth / dstWidth). Example: srcWidth 2 and dstWidth 4
            // map 0, 1, 2, 3 to 0, 0, 1, 1.
            xMap[x] = (int)Math.floor((x/scalex));
        }
        for(y = 0; y < dstHeight; y++)
        {
            yMap[y] = (int)Math.floor(y/scaley);
        }

        int[] pixels =new int[dstHeight*dstWidth];
        
        for(y = 0; y < dstHeight; y++) 
        {
            for(x = 0; x < dstWidth; x++) 
            {
                // Whole ints are copied, so packed channels need no unpacking here.
                int newPixel = src[yMap[y] * srcWidth + xMap[x]];
                pixels[y * dstWidth + x] = newPixel;
            }
        }
        
        return pixels;
    }
    
    /**
     * Separable linear resampling.
     *
     * When the horizontal scale factor is not larger than the vertical one,
     * the image is resized horizontally first and then vertically; otherwise
     * it is resized vertically first and then horizontally.
     * 
     * @param dstWidth The width of the destination image
     * @param dstHeight The height of the destination image
     * @param srcWidth The width of the source image
     * @param srcHeight The height of the source image
     * @param src The source image
     * @param channels The number of channels in the image
     */
    static int[] resampleSeparable(
        final int dstWidth, final int dstHeight,
        final int srcWidth, final int srcHeight,
        final int[] src, final int channels)
    {
        int[] dstData = null;
                
        // Compares dstWidth/srcWidth with dstHeight/srcHeight without dividing. The axis with the
        // smaller ratio is resized first, so the intermediate buffer is the smaller of the two
        // possible ones. Example: 100x50 to 50x50 goes horizontal first, through a 50x50 buffer.
        if((dstWidth * srcHeight) <= (srcWidth * dstHeight))
        {
            // The intermediate result has already been rounded and clamped to 8 bits. The second
            // pass therefore filters 0..255 values, not the raw overshoot of the first.
            dstData = resizeVertical2(
                resizeHorizontal2(
                    src, 
                    dstWidth, srcHeight, 
                    srcWidth, srcHeight, 
                    linearWeights, (short)linearKernelSize, 
                    channels), 
                dstWidth, dstHeight, 
                dstWidth, srcHeight, 
                linearWeights, (short)linearKernelSize, channels);
        }
        else
        {
            dstData = resizeHorizontal2(
                resizeVertical2(
                    src,
                    srcWidth, dstHeight,
                    srcWidth, srcHeight,
                    linearWeights, (short)linearKernelSize, 
                    channels), 
                dstWidth, dstHeight, 
                srcWidth, dstHeight, 
                linearWeights, (short)linearKernelSize, channels);
        }
        
        return dstData;                
    }

    /**
     * Core method for the bicubic resampling.
     * 
     * @param dstWidth The width of the destination image
     * @param dstHeight The height of the destination image
     * @param srcWidth The width of the source image
     * @param srcHeight The height of the source image
     * @param src The source image
     * @param channels The number of channels in the image
     */    
    public static int[] downSampleWithBicubicMethod(
        final int dstWidth,
        final int dstHeight,
        final int srcWidth,
        final int srcHeight,
        final int[] src,
        final int channels)
    {
        short[] kernelX = null;
        int sizeX = 0;
        short[] kernelY = null;
        int sizeY = 0;

        // A ratio above 1 (enlarging) uses the 4-tap kernel, and smaller ratios pick wider
        // kernels. Example: 0.5 selects the 8-tap sharp table and 0.7 the 6-tap sharp table.
        double ratioX = ((double)dstWidth)/srcWidth;
        // set filter to use in X direction
        if(ratioX >= 0.917)
        {
            kernelX = cubicWeights4Tap;
            sizeX = cubicKernelSize4Tap;
        }
        else if(ratioX >= 0.771)
        {
            kernelX = cubicWeights6TapSoft;
            sizeX = cubicKernelSize6Tap;
        }
        else if(ratioX >= 0.648)
        {
            kernelX = cubicWeights6TapSharp;
            sizeX = cubicKernelSize6Tap;
        }
        else if(ratioX >= 0.545)
        {
            kernelX = cubicWeights8TapSoft;
            sizeX = cubicKernelSize8Tap;
        }
        else
        {
            kernelX = cubicWeights8TapSharp;
            sizeX = cubicKernelSize8Tap;
        }

        // Chosen independently, so the two axes may use different kernels.
        double ratioY = ((double)dstHeight)/srcHeight;
        // set filter to use in Y direction
        if(ratioY >= 0.917)
        {
            kernelY = cubicWeights4Tap;
            sizeY = cubicKernelSize4Tap;
        }
        else if(ratioY >= 0.771)
        {
            kernelY = cubicWeights6TapSoft;
            sizeY = cubicKernelSize6Tap;
        }
        else if(ratioY >= 0.648)
        {
            kernelY = cubicWeights6TapSharp;
            sizeY = cubicKernelSize6Tap;
        }
        else if(ratioY >= 0.545)
        {
            kernelY = cubicWeights8TapSoft;
            sizeY = cubicKernelSize8Tap;
        }
        else
        {
            kernelY = cubicWeights8TapSharp;
            sizeY = cubicKernelSize8Tap;
        }

        int[] dstData = null;
                        
        // Same axis order as resampleSeparable. kernelX always goes with the horizontal pass and
        // kernelY with the vertical one.
        if((dstWidth * srcHeight) <= (srcWidth * dstHeight))
        {
            dstData = resizeVertical2(
                resizeHorizontal2(
                    src,
                    dstWidth, srcHeight,
                    srcWidth, srcHeight,
                    kernelX, (short)sizeX,
                    channels),
                dstWidth, dstHeight, // dst x,y
                dstWidth, srcHeight, // src for dst x,y
                kernelY, (short)sizeY, channels);
        }
        else
        {
            dstData = resizeHorizontal2(
                resizeVertical2(
                    src,
                    srcWidth, dstHeight,
                    srcWidth, srcHeight,
                    kernelY, (short)sizeY,
                    channels),
                dstWidth, dstHeight, // dst x,y
                srcWidth, dstHeight, // src for dst x,y
                kernelX, (short)sizeX, channels);
        }
        
        return dstData;
    }
}
