/*
 * Blends one source pixel onto one backdrop pixel for a compositing step. forMode reads the
 * blending mode from a BlendingComposite and returns a new anonymous Blender for that mode; the
 * caller then calls blend per pixel. Each pixel is four ints: channels 0 to 2 are color and
 * channel 3 is alpha, with 255 treated as opaque. Most modes share two shortcuts (a fully
 * transparent source keeps the backdrop, an opaque white backdrop takes the source) and one alpha
 * rule. The hue, saturation, color and luminosity modes delegate their color math to ColorMath.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

/**
 * Holds no per-instance state, so one instance can serve every pixel of a composite; only the
 * static softLightTable is shared.
 */
abstract class Blender {

	// weight of the backdrop-scaled term in the overprint modes
	private static final double OPACITY_MULTIPLY = 0.95;

	/**
	 * Each call builds a fresh instance for the mode; any mode without a case below falls through
	 * to default and yields null, so callers must check the result before blending.
	 */
	static Blender forMode(BlendingComposite mode) {
		switch (mode.getBlendingMode()) {
			// Per-channel product of source and backdrop. Unlike most modes here, it has no
			// opaque-white-backdrop shortcut.
			case MULTIPLY:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {// if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else {
							// Shifting right by 8 divides by 256 rather than 255, so 255 times 255
							// gives 254; for source 200 over backdrop 100, 20000 >> 8 = 78.
							out[0] = srcOPAlpha[0] * dst[0] >> 8;
							out[1] = srcOPAlpha[1] * dst[1] >> 8;
							out[2] = srcOPAlpha[2] * dst[2] >> 8;
							// The alpha rule every mode ends with: an opaque source forces 255,
							// otherwise the union s + d - s*d/255 is capped at 255. For source 128
							// over backdrop 128: 256 - 16384/255 = 256 - 64 = 192.
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Screen inverts both channels, multiplies them, and inverts the product back.
			case SCREEN:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) { // if the dst is opaque white, the source color is used
							out[0] = srcOPAlpha[0];
							out[1] = srcOPAlpha[1];
							out[2] = srcOPAlpha[2];
							out[3] = srcOPAlpha[3];
						} else {
							// For source 100 over backdrop 50: 155 * 205 = 31775, >> 8 gives 124,
							// and 255 - 124 = 131. The divide by 256 makes black over black give
							// 255 - 254 = 1.
							out[0] = 255 - ((255 - srcOPAlpha[0]) * (255 - dst[0]) >> 8);
							out[1] = 255 - ((255 - srcOPAlpha[1]) * (255 - dst[1]) >> 8);
							out[2] = 255 - ((255 - srcOPAlpha[2]) * (255 - dst[2]) >> 8);
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Keeps the darker of each channel pair; like MULTIPLY it has no opaque-white-backdrop
			// shortcut.
			case DARKEN:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else {
							out[0] = Math.min(srcOPAlpha[0], dst[0]);
							out[1] = Math.min(srcOPAlpha[1], dst[1]);
							out[2] = Math.min(srcOPAlpha[2], dst[2]);
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Keeps the lighter of each channel pair, except over opaque white, where the shortcut
			// returns the source color rather than white.
			case LIGHTEN:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) { // if the dst is opaque white, the source color is used
							out[0] = srcOPAlpha[0];
							out[1] = srcOPAlpha[1];
							out[2] = srcOPAlpha[2];
							out[3] = srcOPAlpha[3];
						} else {
							out[0] = Math.max(srcOPAlpha[0], dst[0]);
							out[1] = Math.max(srcOPAlpha[1], dst[1]);
							out[2] = Math.max(srcOPAlpha[2], dst[2]);
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Absolute channel difference; backdrop 200 and source 50 give 150 either way round,
			// so the argument order does not matter.
			case DIFFERENCE:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) { // if the dst is opaque white, the source color is used
							out[0] = srcOPAlpha[0];
							out[1] = srcOPAlpha[1];
							out[2] = srcOPAlpha[2];
							out[3] = srcOPAlpha[3];
						} else {
							out[0] = Math.abs(dst[0] - srcOPAlpha[0]);
							out[1] = Math.abs(dst[1] - srcOPAlpha[1]);
							out[2] = Math.abs(dst[2] - srcOPAlpha[2]);
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Exclusion adds both channels and subtracts twice their product, with >> 7 dividing
			// by 128.
			case EXCLUSION:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) {// if the dst is opaque white, the source color is used
							out[0] = srcOPAlpha[0];
							out[1] = srcOPAlpha[1];
							out[2] = srcOPAlpha[2];
							out[3] = srcOPAlpha[3];
						} else {
							// For backdrop 200 and source 100: 20000 >> 7 = 156, so 300 - 156 =
							// 144.
							out[0] = dst[0] + srcOPAlpha[0] - (dst[0] * srcOPAlpha[0] >> 7);
							out[1] = dst[1] + srcOPAlpha[1] - (dst[1] * srcOPAlpha[1] >> 7);
							out[2] = dst[2] + srcOPAlpha[2] - (dst[2] * srcOPAlpha[2] >> 7);
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Color dodge divides the backdrop by the inverted source, brightening as the source
			// nears 255.
			case COLORDODGE:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) { // if the dst is opaque white, the source color is used
							out[0] = srcOPAlpha[0];
							out[1] = srcOPAlpha[1];
							out[2] = srcOPAlpha[2];
							out[3] = srcOPAlpha[3];
						} else {
							// A source of 255 is answered directly to avoid dividing by zero. The
							// integer division already truncates, so Math.round changes nothing.
							// For backdrop 50 and source 155: 12800 / 100 = 128; for backdrop 100
							// and the same source, 25600 / 100 = 256, capped to 255.
							out[0] = (srcOPAlpha[0] == 255) ? 255 : Math.min(Math.round((dst[0] << 8) / (255 - srcOPAlpha[0])), 255);
							out[1] = (srcOPAlpha[1] == 255) ? 255 : Math.min(Math.round((dst[1] << 8) / (255 - srcOPAlpha[1])), 255);
							out[2] = (srcOPAlpha[2] == 255) ? 255 : Math.min(Math.round((dst[2] << 8) / (255 - srcOPAlpha[2])), 255);
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Color burn divides the inverted backdrop by the source and inverts the quotient,
			// darkening as the source nears 0.
			case COLORBURN:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) { // if the dst is opaque white, the source color is used
							out[0] = srcOPAlpha[0];
							out[1] = srcOPAlpha[1];
							out[2] = srcOPAlpha[2];
							out[3] = srcOPAlpha[3];
						} else {
							// A source of 0 maps straight to 0 to avoid dividing by zero, and
							// negative results are floored at 0. For backdrop 200 and source 128:
							// 55 << 8 = 14080, divided by 128 is 110, giving 145.
							out[0] = (srcOPAlpha[0] == 0) ? 0 : Math.max(0, 255 - Math.round(((255 - dst[0]) << 8) / srcOPAlpha[0]));
							out[1] = (srcOPAlpha[1] == 0) ? 0 : Math.max(0, 255 - Math.round(((255 - dst[1]) << 8) / srcOPAlpha[1]));
							out[2] = (srcOPAlpha[2] == 0) ? 0 : Math.max(0, 255 - Math.round(((255 - dst[2]) << 8) / srcOPAlpha[2]));
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Hard light picks a branch per channel by the source value, not by the backdrop.
			case HARDLIGHT:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) { // if the dst is opaque white, the source color is used
							out[0] = srcOPAlpha[0];
							out[1] = srcOPAlpha[1];
							out[2] = srcOPAlpha[2];
							out[3] = srcOPAlpha[3];
						} else {
							// Below 128 it is a doubled multiply (>> 7), otherwise a doubled
							// screen. Source 64 over backdrop 200 gives 12800 >> 7 = 100; source
							// 192 over backdrop 100 gives 63 * 155 = 9765 >> 7 = 76, so 255 - 76 =
							// 179.
							out[0] = (srcOPAlpha[0] < 128) ? (dst[0] * srcOPAlpha[0] >> 7) : (255 - ((255 - srcOPAlpha[0]) * (255 - dst[0]) >> 7));
							out[1] = (srcOPAlpha[1] < 128) ? (dst[1] * srcOPAlpha[1] >> 7) : (255 - ((255 - srcOPAlpha[1]) * (255 - dst[1]) >> 7));
							out[2] = (srcOPAlpha[2] < 128) ? (dst[2] * srcOPAlpha[2] >> 7) : (255 - ((255 - srcOPAlpha[2]) * (255 - dst[2]) >> 7));
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			// Soft light also branches on the source channel; its upper branch reads
			// softLightTable at the backdrop value.
			case SOFTLIGHT:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
						} else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) { // if the dst is opaque white, the source color is used
							out[0] = srcOPAlpha[0];
							out[1] = srcOPAlpha[1];
							out[2] = srcOPAlpha[2];
							out[3] = srcOPAlpha[3];
						} else {
							// 65025 is 255 squared. Source 64 over backdrop 100 gives (19840 +
							// 25500) * 100 / 65025 = 69.7, truncated by the int cast to 69. In the
							// upper branch the backdrop channel indexes the table, so it must lie
							// within the table's bounds.
							out[0] = (int) ((srcOPAlpha[0] < 128) ? ((2 * srcOPAlpha[0] * (255 - dst[0]) + 255 * dst[0]) * dst[0] / 65025.0) : (dst[0] + ((2 * srcOPAlpha[0] - 255) * softLightTable[dst[0]] / 255.0)));
							out[1] = (int) ((srcOPAlpha[1] < 128) ? ((2 * srcOPAlpha[1] * (255 - dst[1]) + 255 * dst[1]) * dst[1] / 65025.0) : (dst[1] + ((2 * srcOPAlpha[1] - 255) * softLightTable[dst[1]] / 255.0)));
							out[2] = (int) ((srcOPAlpha[2] < 128) ? ((2 * srcOPAlpha[2] * (255 - dst[2]) + 255 * dst[2]) * dst[2] / 65025.0) : (dst[2] + ((2 * srcOPAlpha[2] - 255) * softLightTable[dst[2]] / 255.0)));
							if(srcOPAlpha[3]==255)
								out[3] = 255;
							else
                                out[3] = Math.min(255, srcOPAlpha[3] + dst[3] - (srcOPAlpha[3] * dst[3]) / 255);
						}
					}
				};
			case OVERLAY:
				return new Blender() {
					@Override
					public void blend(int[] srcOPAlpha, int[] dst, int[] out) {
						if (srcOPAlpha[3] == 0) {//if source color is totally transparent
							out[0] = dst[0];
							out[1] = dst[1];
							out[2] = dst[2];
							out[3] = dst[3];
                        } else if ((dst[0] == 255) && (dst[1] == 255) && (dst[2] == 255) && (dst[3] == 255)) { // if the dst is opaque white, the source color is used
                            out[0] = srcOPAlpha[0];
                            out[1] = srcOPAlpha[1];
                            out[2] = srcOPAlpha[2];
                            out[3] = srcOPAlpha[3];
						} else {
							// The backdrop channel picks the branch: 2ds/255 below 128, and 2(d+s) -
							// 2ds/255 - 255 otherwise. For example, backdrop 200 under source 100 gives 600
							// - 156 - 255 = 189.
							out[0] = (dst[0] < 128) ? ((dst[0] * srcOPAlpha[0] << 1) / 255) : (((dst[0] + srcOPAlpha[0]) << 1) - ((dst[0] * srcOPAlpha[0]) << 1) / 255 - 255);
							out[1] = (dst[1] < 128) ? ((dst[1] * srcOPAlpha[1] << 1) / 255) : (((dst[1] + srcOPAlpha[1]) << 1) - ((dst[1] * srcOPAlpha[1]) << 1) / 255 - 255);
							out[2] = (dst[2] < 128) ? ((dst[2] * srcOPAlpha[2] << 1) / 255) : (((dst[2] + srcOPAlpha[2]) << 1) - ((dst[2] * srcOPAlpha[2]) << 1) / 255 - 255);
							if (srcOPAlpha[3] == 255) {
								out[3] = 255;
							} else {
								out[3] = Math.min(255, dst[3] + srcOPAlpha[3] - (dst[3] * srcOPAlpha[3]) / 255);
							}
						}
					}
				};
			// Luminosity keeps the backdrop's color and gives it the source's luminance.
			case LUMINOSITY:
				return new Blender() {
					@Override
					public void blend(int[] srcOPacity, int[] dstColor, int[] outColor) {
                        if (srcOPacity[3] == 0) {// if source color is totally transparent
                            outColor[0] = dstColor[0];
                            outColor[1] = dstColor[1];
                            outColor[2] = dstColor[2];
                            outColor[3] = dstColor[3];
                            return;
                        }
                        if ((dstColor[0] == 255) && (dstColor[1] == 255) && (dstColor[2] == 255) && (dstColor[3] == 255)) { // if the dst is opaque white, the source color is used
                            outColor[0] = srcOPacity[0];
                            outColor[1] = srcOPacity[1];
                            outColor[2] = srcOPacity[2];
                            outColor[3] = srcOPacity[3];
                            return;
                        }
                        double red = srcOPacity[0];
						double green = srcOPacity[1];
						double blue = srcOPacity[2];
						double r_c = dstColor[0];
						double g_c = dstColor[1];
						double b_c = dstColor[2];

						// Here L_c1 is the backdrop luminance and L_c is the source luminance.
						// Each backdrop channel is shifted by their difference, and
						// ColorMath.clipColor receives the shifted channels together with the
						// source luminance as target.
						double L_c1 = ColorMath.luminance(r_c, g_c, b_c);
						double L_c = ColorMath.luminance(red, green, blue);
						double r = r_c + (L_c - L_c1);
						double g = g_c + (L_c - L_c1);
						double b = b_c + (L_c - L_c1);
						double[] color = ColorMath.clipColor(r, g, b, L_c);
						// clipColor returns doubles, which are rounded to the nearest int rather
						// than truncated as in the separable modes.
						outColor[0] = (int) Math.round(color[0]);
						outColor[1] = (int) Math.round(color[1]);
						outColor[2] = (int) Math.round(color[2]);
						if (srcOPacity[3] == 255) {
							outColor[3] = 255;
						} else {
							outColor[3] = Math.min(255, srcOPacity[3] + dstColor[3] - (srcOPacity[3] * dstColor[3]) / 255);
						}
					}
				};
			// Color is the reverse of luminosity: the source channels are shifted so that they
			// take on the backdrop's luminance L.
			case COLOR:
				return new Blender() {
					@Override
					public void blend(int[] srcOPacity, int[] dstColor, int[] outColor) {
                        if (srcOPacity[3] == 0) {// if source color is totally transparent
                            outColor[0] = dstColor[0];
                            outColor[1] = dstColor[1];
                            outColor[2] = dstColor[2];
                            outColor[3] = dstColor[3];
                            return;
                        }
                        if ((dstColor[0] == 255) && (dstColor[1] == 255) && (dstColor[2] == 255) && (dstColor[3] == 255)) { // if the dst is opaque white, the source color is used
                            outColor[0] = srcOPacity[0];
                            outColor[1] = srcOPacity[1];
                            outColor[2] = srcOPacity[2];
                            outColor[3] = srcOPacity[3];
                            return;
                        }
                        double r = srcOPacity[0];
						double g = srcOPacity[1];
						double b = srcOPacity[2];
						double L = ColorMath.luminance(dstColor[0], dstColor[1], dstColor[2]);
						double L_s = ColorMath.luminance(r, g, b);
						r = r + L - L_s;
						g = g + L - L_s;
						b = b + L - L_s;
						double[] color = ColorMath.clipColor(r, g, b, L);
						outColor[0] = (int) Math.round(color[0]);
						outColor[1] = (int) Math.round(color[1]);
						outColor[2] = (int) Math.round(color[2]);
						if (srcOPacity[3] == 255) {
							outColor[3] = 255;
						} else {
							outColor[3] = Math.min(255, srcOPacity[3] + dstColor[3] - (srcOPacity[3] * dstColor[3]) / 255);
						}
					}
				};
			// Saturation applies the source's saturation (max minus min channel) to the backdrop's
			// channels, then restores the backdrop luminance.
			case SATURATION:
				return new Blender() {
					@Override
					public void blend(int[] srcOPacity, int[] dstColor, int[] outColor) {
                        if (srcOPacity[3] == 0) {//if source color is totally transparent
							outColor[0] = dstColor[0];
							outColor[1] = dstColor[1];
							outColor[2] = dstColor[2];
							outColor[3] = dstColor[3];
							return;
						}
                        if ((dstColor[0] == 255) && (dstColor[1] == 255) && (dstColor[2] == 255) && (dstColor[3] == 255)) { // if the dst is opaque white, the source color is used
                            outColor[0] = srcOPacity[0];
                            outColor[1] = srcOPacity[1];
                            outColor[2] = srcOPacity[2];
                            outColor[3] = srcOPacity[3];
                            return;
                        }
						double r = srcOPacity[0];
						double g = srcOPacity[1];
						double b = srcOPacity[2];
						double r_c = dstColor[0];
						double g_c = dstColor[1];
						double b_c = dstColor[2];
						double L_c = ColorMath.luminance(r_c, g_c, b_c);
						double satSrc = Math.max(Math.max(r, g), b) - Math.min(Math.min(r, g), b);
						// The three index arguments are the positions of the largest, middle and
						// smallest backdrop channel. For backdrop (200, 50, 100) they are 0, 2 and
						// 1; with all channels equal, the ternaries give 2, 1 and 0.
						double[] RGB = ColorMath.adjustChannels(new double[]{r_c, g_c, b_c}, satSrc,
                                r_c > g_c ? (g_c > b_c ? 0 : (r_c > b_c ? 0 : 2)) : (r_c > b_c ? 1 : (g_c > b_c ? 1 : 2)),
								r_c > g_c ? (g_c > b_c ? 1 : (r_c > b_c ? 2 : 0)) : (r_c > b_c ? 0 : (g_c > b_c ? 2 : 1)),
								r_c > g_c ? (g_c > b_c ? 2 : 1) : (r_c > b_c ? 2 : 0));
						double newR = RGB[0];
						double newG = RGB[1];
						double newB = RGB[2];
						// The adjusted channels can drift in luminance, so they are shifted back
						// by L_c minus their new luminance before clipping.
						double newMaxLuminosity = ColorMath.luminance(newR, newG, newB);
						r = newR + (L_c - newMaxLuminosity);
						g = newG + (L_c - newMaxLuminosity);
						b = newB + (L_c - newMaxLuminosity);
                        double[] color = ColorMath.clipColor(r, g, b, L_c);
						outColor[0] = (int) Math.round(color[0]);
						outColor[1] = (int) Math.round(color[1]);
						outColor[2] = (int) Math.round(color[2]);
						if (srcOPacity[3] == 255) {
							outColor[3] = 255;
						} else {
							outColor[3] = Math.min(255, srcOPacity[3] + dstColor[3] - (srcOPacity[3] * dstColor[3]) / 255);
						}
					}
				};
			// Hue mirrors SATURATION with the roles swapped: the source channels are reshaped to
			// the backdrop's saturation, and the index arguments rank the source channels.
			case HUE:
				return new Blender() {
					@Override
					public void blend(int[] srcOPacity, int[] dstColor, int[] outColor) {
						if (srcOPacity[3] == 0) {//if source color is totally transparent
							outColor[0] = dstColor[0];
							outColor[1] = dstColor[1];
							outColor[2] = dstColor[2];
							outColor[3] = dstColor[3];
							return;
						}
						if ((dstColor[0] == 255) && (dstColor[1] == 255) && (dstColor[2] == 255) && (dstColor[3] == 255)) { // if the dst is opaque white, the source color is used
							outColor[0] = srcOPacity[0];
							outColor[1] = srcOPacity[1];
							outColor[2] = srcOPacity[2];
							outColor[3] = srcOPacity[3];
							return;
						}
						double r = srcOPacity[0];
						double g = srcOPacity[1];
						double b = srcOPacity[2];
						double r_c = dstColor[0];
						double g_c = dstColor[1];
						double b_c = dstColor[2];
						double L_c = ColorMath.luminance(r_c, g_c, b_c);
						double satDst = Math.max(Math.max(r_c, g_c), b_c) - Math.min(Math.min(r_c, g_c), b_c);
						// The indices name the largest, middle and smallest source channel, in the
						// same ternary order as in SATURATION.
						double[] RGB = ColorMath.adjustChannels(new double[]{r, g, b}, satDst,
								r > g ? (g > b ? 0 : (r > b ? 0 : 2)) : (r > b ? 1 : (g > b ? 1 : 2)),
								r > g ? (g > b ? 1 : (r > b ? 2 : 0)) : (r > b ? 0 : (g > b ? 2 : 1)),
								r > g ? (g > b ? 2 : 1) : (r > b ? 2 : 0));
						double newR = RGB[0];
						double newG = RGB[1];
						double newB = RGB[2];
						// The adjusted source color is moved onto the backdrop's luminance, so
						// only the source hue survives.
						double newMaxLuminosity = ColorMath.luminance(newR, newG, newB);
						r = newR + (L_c - newMaxLuminosity);
						g = newG + (L_c - newMaxLuminosity);
						b = newB + (L_c - newMaxLuminosity);
						double[] color = ColorMath.clipColor(r, g, b, L_c);
						outColor[0] = (int) Math.round(color[0]);
						outColor[1] = (int) Math.round(color[1]);
						outColor[2] = (int) Math.round(color[2]);
						if (srcOPacity[3] == 255) {
							outColor[3] = 255;
						} else {
							outColor[3] = Math.min(255, srcOPacity[3] + dstColor[3] - (srcOPacity[3] * dstColor[3]) / 255);
						}
					}
				};
			// Overprint lacks the transparent-source and white-backdrop shortcuts, so every call
			// computes the color channels. Each color channel scales the backdrop by the
			// normalized source channel with weight OPACITY_MULTIPLY, then adds the source itself
			// weighted by the remainder and the inverted source.
			case OVERPRINTDst:
				return new Blender() {
					@Override
					public void blend(int[] srcOPacity, int[] dstColor, int[] outColor) {
						double sR = srcOPacity[0] / 255.0;
						double sG = srcOPacity[1] / 255.0;
						double sB = srcOPacity[2] / 255.0;
						double A = srcOPacity[3] / 255.0;

						// For source 128 over backdrop 200: 0.95 * 0.502 * 200 = 95.4, plus 0.05 *
						// 0.498 * 128 = 3.2, rounding to 99; a source of 255 gives 0.95 * 200 =
						// 190.
						outColor[0] = (int) Math.round((OPACITY_MULTIPLY * sR * dstColor[0]) + ((1 - OPACITY_MULTIPLY) * (1 - sR) * srcOPacity[0]));
						outColor[1] = (int) Math.round((OPACITY_MULTIPLY * sG * dstColor[1]) + ((1 - OPACITY_MULTIPLY) * (1 - sG) * srcOPacity[1]));
						outColor[2] = (int) Math.round((OPACITY_MULTIPLY * sB * dstColor[2]) + ((1 - OPACITY_MULTIPLY) * (1 - sB) * srcOPacity[2]));
						outColor[3] = (int) Math.round((OPACITY_MULTIPLY * A * dstColor[3]) + ((1 - OPACITY_MULTIPLY) * (1 - A) * srcOPacity[3]));
						// Alpha ends up with the same union rule as the other modes, driven by the
						// source alpha.
						if (srcOPacity[3] == 255)
							outColor[3] = 255;
						else
							outColor[3] = Math.min(255, srcOPacity[3] + dstColor[3] - (srcOPacity[3] * dstColor[3]) / 255);
					}
				};
			// Same weighting as OVERPRINTDst, but the normalized backdrop channel now scales the
			// source. For backdrop 255 and source 100, the result is 0.95 * 100 = 95.
			case OVERPRINTSrc:
				return new Blender() {
					@Override
					public void blend(int[] srcOPacity, int[] dstColor, int[] outColor) {
						double sR = dstColor[0] / 255.0;
						double sG = dstColor[1] / 255.0;
						double sB = dstColor[2] / 255.0;
						double sA = dstColor[3] / 255.0;

						outColor[0] = (int) Math.round((OPACITY_MULTIPLY * sR * srcOPacity[0]) + ((1 - OPACITY_MULTIPLY) * (1 - sR) * dstColor[0]));
						outColor[1] = (int) Math.round((OPACITY_MULTIPLY * sG * srcOPacity[1]) + ((1 - OPACITY_MULTIPLY) * (1 - sG) * dstColor[1]));
						outColor[2] = (int) Math.round((OPACITY_MULTIPLY * sB * srcOPacity[2]) + ((1 - OPACITY_MULTIPLY) * (1 - sB) * dstColor[2]));
						outColor[3] = (int) Math.round((OPACITY_MULTIPLY * sA * srcOPacity[3]) + ((1 - OPACITY_MULTIPLY) * (1 - sA) * dstColor[3]));
						// Even with the roles swapped for color, the final alpha still follows the
						// source-alpha rule.
						if (srcOPacity[3] == 255)
							outColor[3] = 255;
						else
							outColor[3] = Math.min(255, srcOPacity[3] + dstColor[3] - (srcOPacity[3] * dstColor[3]) / 255);
					}
				};
			// Returning null rather than throwing means an unsupported mode only fails when the
			// caller uses the result.
			default:
				return null;
		}
	}

	/**
	 * Looked up only by the SOFTLIGHT upper branch, indexed by the backdrop channel value. It is
	 * initialized before any Blender runs, because the class initializer completes before forMode
	 * can be called.
	 */
	private static final int[] softLightTable = new int[]{0, 3, 6, 9, 11, 14,
			16, 19, 21, 23, 26, 28, 30, 32, 33, 35, 37, 39, 40, 42, 43, 45, 46,
			47, 48, 49, 51, 52, 53, 53, 54, 55, 56, 57, 57, 58, 58, 59, 60, 60,
			60, 61, 61, 62, 62, 62, 62, 63, 63, 63, 63, 63, 63, 63, 64, 64, 64,
			64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 63, 63,
			63, 63, 63, 63, 63, 63, 63, 63, 63, 62, 62, 62, 62, 62, 62, 62, 61,
			61, 61, 61, 61, 61, 60, 60, 60, 60, 60, 59, 59, 59, 59, 59, 58, 58,
			58, 58, 57, 57, 57, 57, 56, 56, 56, 56, 55, 55, 55, 55, 54, 54, 54,
			54, 53, 53, 53, 52, 52, 52, 51, 51, 51, 51, 50, 50, 50, 49, 49, 49,
			48, 48, 48, 47, 47, 47, 46, 46, 46, 45, 45, 45, 44, 44, 43, 43, 43,
			42, 42, 42, 41, 41, 40, 40, 40, 39, 39, 39, 38, 38, 37, 37, 37, 36,
			36, 35, 35, 35, 34, 34, 33, 33, 33, 32, 32, 31, 31, 31, 30, 30, 29,
			29, 28, 28, 28, 27, 27, 26, 26, 25, 25, 25, 24, 24, 23, 23, 22, 22,
			21, 21, 21, 20, 20, 19, 19, 18, 18, 17, 17, 16, 16, 15, 15, 15, 14,
			14, 13, 13, 12, 12, 11, 11, 10, 10, 9, 9, 8, 8, 7, 7, 6, 6, 5, 5, 4,
			4, 3, 3, 2, 2, 1, 1, 0, 0};

	/**
	 * Reads channels 0 to 3 of both inputs and writes channels 0 to 3 of out, so all three arrays
	 * need at least four entries. Every branch above writes all four outputs.
	 */
	abstract void blend(int[] srcOPAlpha, int[] dst, int[] out);

}
