/*
 * Holds fifty public integer constants whose names give each value and an ordinal among fields
 * that share it. CONST_128_3, for example, is the third field equal to 128. Several values repeat
 * as separate fields: 128, 4096 and 1024 appear seven, seven and six times.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public final class ProtocolConstants {
	/**
	 * These are compile-time constants, so Java inlines them into any class that reads them, and a
	 * changed value takes effect there only after that class is recompiled. Changing a value also
	 * leaves its name stating the old number, so a rename should go with it.
	 */
	public static final int CONST_1_1 = 1;
	public static final int CONST_2048_1 = 2048;
	public static final int CONST_128_1 = 128;
	public static final int CONST_1_2 = 1;
	public static final int CONST_1024_1 = 1024;
	public static final int CONST_128_2 = 128;
	public static final int CONST_0_1 = 0;
	public static final int CONST_2040_1 = 2040;
	public static final int CONST_128_3 = 128;
	public static final int CONST_32_1 = 32;
	public static final int CONST_0_2 = 0;
	public static final int CONST_255_1 = 255;
	public static final int CONST_12_1 = 12;
	public static final int CONST_64_1 = 64;
	public static final int CONST_192_1 = 192;
	public static final int CONST_128_4 = 128;
	public static final int CONST_192_2 = 192;
	public static final int CONST_128_5 = 128;
	public static final int CONST_256_1 = 256;
	public static final int CONST_128_6 = 128;
	public static final int CONST_0_3 = 0;
	public static final int CONST_4096_1 = 4096;
	public static final int CONST_128_7 = 128;
	public static final int CONST_101_1 = 101;
	public static final int CONST_2048_2 = 2048;
	public static final int CONST_512_1 = 512;
	public static final int CONST_1024_2 = 1024;
	public static final int CONST_4096_2 = 4096;
	public static final int CONST_256_2 = 256;
	public static final int CONST_1024_3 = 1024;
	public static final int CONST_2048_3 = 2048;
	public static final int CONST_160_1 = 160;
	public static final int CONST_512_2 = 512;
	public static final int CONST_1024_4 = 1024;
	public static final int CONST_4096_3 = 4096;
	public static final int CONST_160_2 = 160;
	public static final int CONST_160_3 = 160;
	public static final int CONST_1024_5 = 1024;
	public static final int CONST_4096_4 = 4096;
	public static final int CONST_1024_6 = 1024;
	public static final int CONST_4096_5 = 4096;
	public static final int CONST_160_4 = 160;
	public static final int CONST_160_5 = 160;
	public static final int CONST_8_1 = 8;
	public static final int CONST_4096_6 = 4096;
	public static final int CONST_160_6 = 160;
	public static final int CONST_8_2 = 8;
	public static final int CONST_4096_7 = 4096;
	public static final int CONST_64_2 = 64;
	public static final int CONST_571_1 = 571;

}
