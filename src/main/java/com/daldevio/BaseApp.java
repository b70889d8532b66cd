/*
 * Shared constants: string keys and values for stored settings, and two integer limits.
 * BaoZouActivity uses SHARE_IDSTART as the preference key for its saved fetch offset.
 */
package com.daldevio;

public interface BaseApp 
{

	public static final int NO_AD_SPEND_PER_DAY = 25;
	
	public static final int NO_AD_FOREVER_SPEND_MAX = 100;
	
	/**
	 * Key of the preference that BaoZouActivity writes as selectDate + "#" + offset and reads back
	 * with a startsWith check on the current day.
	 */
	public static final String SHARE_IDSTART = "SHARE_IDSTART";
	
	public static final String SHARE_PIC_LOADMODE = "pic_loadmode";
	
	public static final String SHARE_PIC_LOADMODE_AUTO = "自动";
	
	public static final String SHARE_PIC_LOADMODE_NIGHT = "夜间";
	
	public static final String SHARE_PIC_LOADMODE_WIFI = "WIFI";
	
	public static final String SHARE_READ_LOADMODE_DAY = "白天";// 白天读取
	
	public static final String SHARE_CREDITS_LAST_TIME = "credits_time";// 上次领取积分日期
	
	public static final String SHARE_COPY_MODE = "copy_loadmode";
	
	public static final String SHARE_Front_Size = "Front_Size";// 字体大小
	
	public static final String SHARE_Front_Size_Default = "2";// 字体大小值
	
	public static final String SHARE_GUIDANGDAY = "guidangday";// 存档日期
	
	public static final String GUIDANGRECORD_DAY= "guidangrecord_day";// 存档日期
	
	public static final String GUIDANGRECORD_PAGE= "guidangrecord_page";// 存档页码
	
	
}
