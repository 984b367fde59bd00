/*
 * Named depth constants from 0 to 10; Root and Level0 share the value 0, so a comparison cannot
 * tell them apart.
 */
package com.brimemex.utility.utils.toclib;

public interface Level {

	public static final int Root=0;
	public static final int Level0=0;
	public static final int Level1=1;
	public static final int Level2=2;
	public static final int Level3=3;
	public static final int Level4=4;
	public static final int Level5=5;
	public static final int Level6=6;
	public static final int Level7=7;
	public static final int Level8=8;
	public static final int Level9=9;
	public static final int Level10=10;
}
