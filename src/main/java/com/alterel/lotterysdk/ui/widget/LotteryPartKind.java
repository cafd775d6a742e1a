package com.alterel.lotterysdk.ui.widget;

/**
 * MAX comes after every real part, so its ordinal, 6, equals the number of kinds.
 */
enum LotteryPartKind
{
	RAY,
	
	LIGHT,
	
	/** 最外层圈 */
	OUTSIDE,
	
	/** 轮盘 */
	SECTOR,
	
	/** 中心 */
	CENTER,
	
	/** 轮盘指针 */
	POINTER,
	
	MAX
}
