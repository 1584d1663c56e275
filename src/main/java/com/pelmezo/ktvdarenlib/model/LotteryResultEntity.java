/*
 * Declares result codes 0 to 3 for a draw and carries two public int fields, kpoint and index,
 * with no logic.
 */
package com.pelmezo.ktvdarenlib.model;

public class LotteryResultEntity implements IUnconfusable {

	/** 无法抽中(途中死掉) */
	public static final int RESULT_NO_CHANCE = 0;
	/** 抽中 */
	public static final int RESULT_OK = 1;
	/** 抽中，但机会已经用光 */
	public static final int RESULT_CHANCE_USED = 2;
	/** 抽中，但不是本圈次的 */
	public static final int RESULT_UNUSABLE = 3;
	
	public int kpoint;
	public int index;
	
}
